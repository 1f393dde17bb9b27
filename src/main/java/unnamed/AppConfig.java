/*
 * Serves as the app-wide configuration base. A subclass registered through setInstance supplies
 * the build, server, account, WebView and SDK, share, ad and payment hooks. This class stores
 * local settings in the SharedPreferences held in prefs, creates the external-storage app and
 * cache directories, and builds an AudioProcessor.ProcessConfig from stored audio settings. Every
 * preference accessor dereferences prefs, so prefs must be assigned before any of them is called.
 * For logs, downloadAndDecryptLog saves a file into the cache directory and passes it to
 * decryptLogFile or decryptLogBlock, which decrypt Base64 text found between dashed marker lines
 * and report through DecryptCallback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalritec.core.base.NUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * app配置信息
 */

public abstract class AppConfig {

    /**
     * 内部唯一实例
     */
    public static AppConfig instance;
    public static boolean flag;
    /**
     * The singleton is a plain static field with no locking and no null check: each setInstance
     * call replaces the previous value, and getInstance returns null until the first call.
     */
    public static void setInstance(AppConfig appConfig) { instance = appConfig; }
    public static AppConfig getInstance() { return instance; }

    /**
     * 获取应用版本号
     *
     * @return 应用版本号
     */
    public abstract int getVersionCode();

    /**
     * 获取图片质量
     *
     * @return 图片质量
     */
    public int getImageQuality() {
        // The base returns a fixed quality of 80; subclasses override this to use another value.
        return 80;
    }

    /**
     * 获取用户代理
     *
     * @return 用户代理
     */
    public abstract String getUserAgent();

    /**
     * 联网授权
     *
     * @param fragment 回调宿主
     */
    public abstract void startAuth(HostFragment fragment);

    /**
     * 登出帐号
     */
    public abstract void onLogout();

    /** Fetches the signed-in doctor's status again. */
    public abstract void refreshUserStatus();

    /**
     * 获取当前统一唯一标识
     *
     * @return 统一唯一标识
     */
    public String getAccessToken() {
        // The base has no token and returns an empty string, so callers see an empty token unless
        // a subclass overrides this.
        return "";
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    public abstract String getServerUrl();

    /**
     * 获取沙盒服务器地址
     *
     * @return 沙盒服务器地址
     */
    public abstract String getSandboxUrl();

    /**
     * 获取基地址
     *
     * @return 基地址
     */
    public abstract String getBaseUrl();

    /**
     * 获取公钥
     *
     * @return 公钥
     */
    public String getPublicKey() {
        // Returns a constant Base64 string; subclasses may override this to supply a different
        // key.
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC3XbHBySevy0FkcBLhPnAejWZYUXZ5RQjkTtZr3ZFQW0h97SHhVseNT7WSsgNDYEvP5kIeSr4lKLAe5zPVLF31BxNIzJaiTVcA+N/iQip7IGa1Y1xI+N4e58mlldX/fFBTx9NbiQzn5FC6UPpgDISAo947YftWMTnjw+PH918TUwIDAQAB";
    }

    /**
     * 获取当前app渠道名称
     */
    public abstract String getChannelName(Context context);

    /**
     * 获取当前app名字
     */
    public abstract String getAppName();

    /**
     * 处理push消息
     *
     * @param title   推送标题
     * @param content 推送内容
     * @param data    推送数据
     */
    public void onPushMessage(Context context, String title, String content, String data) {

    }

    /**
     * 处理Intent中的Bundle参数
     */
    public abstract void handleIntent(Bundle bundle);

    /**
     * 初始化webView
     */
    public abstract void initWebView(WebView webView);

    /**
     * 释放WebView
     */
    public abstract void releaseWebView(WebView webView);

    /**
     * 微信SDK登入/分享结果返回
     */
    public void onWeChatResp(HostFragment fragment, Bundle bundle) {

    }

    /**
     * SDK请求
     */
    public void onSdkRequest(HostFragment fragment, Bundle bundle) {

    }

    /**
     * SDK请求，通用返回
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public abstract void onSdkResponse(HostFragment fragment, Bundle bundle);

    /**
     * 分享消息返回：取消
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public void onShareCancel(HostFragment fragment, Bundle bundle) {

    }

    /**
     * 分享消息返回：成功
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public void onShareSuccess(HostFragment fragment, Bundle bundle) {

    }

    /**
     * 分享消息返回：失败
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public void onShareFail(HostFragment fragment, Bundle bundle) {

    }

    /**
     * 广告点击，通用返回
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public abstract void onAdClick(HostFragment fragment, Bundle bundle);

    /**
     * 广告曝光展示，通用返回
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public abstract void onAdShow(HostFragment fragment, Bundle bundle);

    /**
     * 广告关闭，通用返回
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public abstract void onAdClose(HostFragment fragment, Bundle bundle);

    /**
     * 支付完成，通用返回
     *
     * @param fragment 该回调的HostFragment
     * @param bundle   参数
     */
    public abstract void onPayResult(HostFragment fragment, Bundle bundle);

    //用于分享到微信
    public abstract void shareToWeChat(SendMessageToWX.Req req);

    /**
     * The base returns an empty string for both extra values; only a subclass override changes
     * that.
     */
    public String getExtraParam() {
        return "";
    }

    public String getExtraData() {
        return "";
    }

    /**
     * 获取app的AppKey
     *
     * @return AppKey
     */
    public abstract String getAppKey();

    /**
     * 获取app的AppSecret
     *
     * @return AppSecret
     */
    public abstract String getAppSecret();

    //--------------------------
    //---- create app dirs & files
    //--------------------------

    /**
     * 应用文件夹路径
     */
    public final String appDir = Environment.getExternalStorageDirectory()
            .toString() + "/sampleapp";
    /**
     * 应用cache目录路径
     */
    public final String cacheDir = appDir + "/cache";
    /**
     * 创建应用目录
     */
    public void createAppDirs() {
        // Without storage permission nothing is created and the method returns quietly. The
        // boolean results of exists and mkdirs are not reported back, so callers cannot tell
        // whether the directories now exist.
        boolean granted = PermissionChecker.isStorageGranted(new StoragePermission());
        if (granted) {
            File appPathFile = new File(appDir);
            if (!appPathFile.exists()) {
                // appDir is created before cacheDir because the cache directory sits inside it.
                // For a storage root of /sdcard, the two paths are /sdcard/sampleapp and
                // /sdcard/sampleapp/cache.
                appPathFile.mkdirs();
            }
            File cachePathFile = new File(cacheDir);
            if (!cachePathFile.exists()) {
                cachePathFile.mkdirs();
            }
        }
    }
    /**
     * 获取应用cache目录
     *
     * @return 应用cache目录
     */
    public String getCacheDir() {
        // Returns the configured path without checking that it exists; createAppDirs is what
        // creates it. downloadAndDecryptLog and getRecordPcmPath build their file paths on this
        // value.
        return cacheDir;
    }

    //--------------------------
    //---- sharedPreferences
    //--------------------------

    //应用设置
    public SharedPreferences prefs;
    /**
     * Used only by generateRandomCode. prefs, declared above, has no initializer, so it must be
     * set before any preference method runs, or those methods throw NullPointerException.
     */
    public Random random = new Random();

    //--------------------------
    //---- is_login: 是否登录状态
    //--------------------------
    private static final String KEY_IS_LOGIN = "is_login";

    public boolean isLogin() {
        // Returns false when the key has never been written; this class only reads the key and has
        // no setter for it.
        return prefs.getBoolean(KEY_IS_LOGIN, false);
    }

    //--------------------------
    //---- app_url_type: 接口地址类型
    //--------------------------
    private static final String KEY_APP_URL_TYPE = "app_url_type";

    public String getAppUrlType() {
        // The literal "default" is both the fallback for a missing key and a marker meaning
        // "follow the build". For example, on a fresh install of a release build the result is
        // "release". After setUrlTypeSandbox has run, the result is "sandbox" whatever the build,
        // and "sandbox" can only be reached through that stored value.
        String type = prefs.getString(KEY_APP_URL_TYPE, "default");
        if ("default".equals(type)) {
            if (AppUtils.isReleaseBuild()) return "release";
            else if (AppUtils.isTest()) return "test";
            else return "develop";
        }
        return type;
    }

    public void setUrlTypeDevelop() {
        // Every setter here uses apply(): the new value is visible at once to later reads of the
        // same SharedPreferences, while the write to disk happens in the background.
        prefs.edit().putString(KEY_APP_URL_TYPE, "develop").apply();
    }

    public void setUrlTypeTest() {
        prefs.edit().putString(KEY_APP_URL_TYPE, "test").apply();
    }

    public void setUrlTypeSandbox() {
        prefs.edit().putString(KEY_APP_URL_TYPE, "sandbox").apply();
    }

    public void setUrlTypeRelease() {
        prefs.edit().putString(KEY_APP_URL_TYPE, "release").apply();
    }

    //--------------------------
    //---- msg_notify_first_open: 新消息提示
    //--------------------------
    private static final String KEY_MSG_NOTIFY_FIRST_OPEN = "msg_notify_first_open";

    public boolean isMsgNotifyFirstOpen() {
        // Defaults differ by key. This flag, consultation history, audio hardware codec, show
        // proto, the network tip and the authing close action default to true; the other boolean
        // flags default to false.
        return prefs.getBoolean(KEY_MSG_NOTIFY_FIRST_OPEN, true);
    }

    public void setMsgNotifyFirstOpen(boolean open) {
        prefs.edit().putBoolean(KEY_MSG_NOTIFY_FIRST_OPEN, open).apply();
    }

    //--------------------------
    //---- cons_history_open: 咨询历史
    //--------------------------

    private static final String KEY_CONS_HISTORY_OPEN = "cons_history_open";

    public boolean isConsHistoryOpen() {
        return prefs.getBoolean(KEY_CONS_HISTORY_OPEN, true);
    }

    public void setConsHistoryOpen(boolean open) {
        prefs.edit().putBoolean(KEY_CONS_HISTORY_OPEN, open).apply();
    }

    //--------------------------
    //---- focus_mode_fixed_open: 对焦模式
    //--------------------------
    private static final String KEY_FOCUS_MODE_FIXED_OPEN = "focus_mode_fixed_open";

    public boolean isFocusModeFixedOpen() {
        return prefs.getBoolean(KEY_FOCUS_MODE_FIXED_OPEN, false);
    }

    public void setFocusModeFixedOpen(boolean open) {
        prefs.edit().putBoolean(KEY_FOCUS_MODE_FIXED_OPEN, open).apply();
    }

    //--------------------------
    //---- video_hwcodec_open: 视频硬编
    //--------------------------
    private static final String KEY_VIDEO_HWCODEC_OPEN = "video_hwcodec_open";

    public boolean isVideoHwcodecOpen() {
        return prefs.getBoolean(KEY_VIDEO_HWCODEC_OPEN, false);
    }

    public void setVideoHwcodecOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VIDEO_HWCODEC_OPEN, open).apply();
    }

    //--------------------------
    //---- audio_hwcodec_open2: 音频硬编
    //--------------------------
    private static final String KEY_AUDIO_HWCODEC_OPEN = "audio_hwcodec_open2";

    public boolean isAudioHwcodecOpen2() {
        // Reads the key ending in "2", with a default of true, unlike the video hardware codec
        // flag, which defaults to false.
        return prefs.getBoolean(KEY_AUDIO_HWCODEC_OPEN, true);
    }

    public void setAudioHwcodecOpen2(boolean open) {
        prefs.edit().putBoolean(KEY_AUDIO_HWCODEC_OPEN, open).apply();
    }

    //--------------------------
    //---- need_check_bluetooth_sco: 需要Bluetooth Sco
    //--------------------------
    private static final String KEY_NEED_CHECK_BLUETOOTH_SCO = "need_check_bluetooth_sco";

    public boolean isNeedCheckBluetoothSco() {
        return prefs.getBoolean(KEY_NEED_CHECK_BLUETOOTH_SCO, false);
    }

    public void setNeedCheckBluetoothSco(boolean open) {
        prefs.edit().putBoolean(KEY_NEED_CHECK_BLUETOOTH_SCO, open).apply();
    }

    //--------------------------
    //---- video_mix_ns_audio_open: 视频混合降噪
    //--------------------------
    private static final String KEY_VIDEO_MIX_NS_AUDIO_OPEN = "video_mix_ns_audio_open";

    public boolean isVideoMixNsAudioOpen() {
        return prefs.getBoolean(KEY_VIDEO_MIX_NS_AUDIO_OPEN, false);
    }

    public void setVideoMixNsAudioOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VIDEO_MIX_NS_AUDIO_OPEN, open).apply();
    }

    //--------------------------
    //---- video_ns_open: 视频后处理降噪
    //--------------------------
    private static final String KEY_VIDEO_NS_OPEN = "video_ns_open";

    public boolean isVideoNsOpen() {
        return prefs.getBoolean(KEY_VIDEO_NS_OPEN, false);
    }

    public void setVideoNsOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VIDEO_NS_OPEN, open).apply();
    }

    //--------------------------
    //---- video_ns_realtime_open: 视频实时降噪
    //--------------------------
    private static final String KEY_VIDEO_NS_REALTIME_OPEN = "video_ns_realtime_open";

    public void setVideoNsRealtimeOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VIDEO_NS_REALTIME_OPEN, open).apply();
    }

    //--------------------------
    //---- video_ffmpeg_audio_open: FFMPEG音频处理
    //--------------------------
    private static final String KEY_VIDEO_FFMPEG_AUDIO_OPEN = "video_ffmpeg_audio_open";

    public void setVideoFfmpegAudioOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VIDEO_FFMPEG_AUDIO_OPEN, open).apply();
    }

    //--------------------------
    //---- show_proto
    //--------------------------
    private static final String KEY_SHOW_PROTO = "show_proto";

    public boolean isShowProto() {
        return prefs.getBoolean(KEY_SHOW_PROTO, true);
    }

    public void hideProto() {
        // This change is one-way: no method in this class writes true back to this key, and the
        // same holds for the other two hide methods.
        prefs.edit().putBoolean(KEY_SHOW_PROTO, false).apply();
    }

    //--------------------------
    //---- show_network_mobile_tip: 显示网络数据消耗提示
    //--------------------------
    private static final String KEY_SHOW_NETWORK_MOBILE_TIP = "show_network_mobile_tip";

    public boolean isShowNetworkMobileTip() {
        return prefs.getBoolean(KEY_SHOW_NETWORK_MOBILE_TIP, true);
    }

    public void hideNetworkMobileTip() {
        prefs.edit().putBoolean(KEY_SHOW_NETWORK_MOBILE_TIP, false).apply();
    }

    //--------------------------
    //---- show_authing_close_action: 显示认证关闭操作
    //--------------------------
    private static final String KEY_SHOW_AUTHING_CLOSE_ACTION = "show_authing_close_action";

    public boolean isShowAuthingCloseAction() {
        return prefs.getBoolean(KEY_SHOW_AUTHING_CLOSE_ACTION, true);
    }

    public void hideAuthingCloseAction() {
        prefs.edit().putBoolean(KEY_SHOW_AUTHING_CLOSE_ACTION, false).apply();
    }

    //--------------------------
    //---- pcm_volume_max_db: 添加到PCM数据转换中音量参数
    //--------------------------
    private static final String KEY_PCM_VOLUME_MAX_DB = "pcm_volume_max_db";

    public float getPcmVolumeMaxDb() {
        // Falls back to -13 when nothing is stored; createAudioConfig passes this value on as
        // pcmVolumeMaxDb.
        return prefs.getFloat(KEY_PCM_VOLUME_MAX_DB, -13f);
    }

    //--------------------------
    //---- pcm_adjust_volume_factor: 添加到PCM数据转换中音量最后处理参数
    //--------------------------
    private static final String KEY_PCM_ADJUST_VOLUME_FACTOR = "pcm_adjust_volume_factor";
    private static final String KEY_PCM_ADJUST_VOLUME_FACTOR_F = "pcm_adjust_volume_factor_f";
    public float getPcmAdjustVolumeFactor() {
        // The old key may hold a value that is not an int. getInt then throws, the Throwable is
        // swallowed, and f stays 0, so no migration takes place.
        int f = 0;
        try { f = prefs.getInt(KEY_PCM_ADJUST_VOLUME_FACTOR, 0); } catch (Throwable e) { }
        // 旧的int值迁移到float键
        if (f > 0) {
            prefs.edit().remove(KEY_PCM_ADJUST_VOLUME_FACTOR).apply();
            setPcmAdjustVolumeFactorF(f);
        }
        return prefs.getFloat(KEY_PCM_ADJUST_VOLUME_FACTOR_F, getDefaultVolumeFactor());
    }

    /**
     * Being final, this default of 1 cannot be changed by a subclass; a stored float always takes
     * precedence over it.
     */
    public final float getDefaultVolumeFactor() {
        return 1f;
    }

    public void setPcmAdjustVolumeFactorF(float f) {
        prefs.edit().putFloat(KEY_PCM_ADJUST_VOLUME_FACTOR_F, f).apply();
    }

    //--------------------------
    //---- pcm_adjust_volume_normal_factor_f: 添加到PCM数据转换中音量常规调整参数
    //--------------------------
    private static final String KEY_PCM_ADJUST_VOLUME_NORMAL_FACTOR_F = "pcm_adjust_volume_normal_factor_f";
    public float getPcmAdjustVolumeNormalFactorF() {
        // Unlike the adjust factor, this value has no old int key to migrate and falls back
        // directly to 1.
        return prefs.getFloat(KEY_PCM_ADJUST_VOLUME_NORMAL_FACTOR_F, getDefaultNormalFactor());
    }

    public final float getDefaultNormalFactor() {
        return 1f;
    }

    public void setPcmAdjustVolumeNormalFactorF(float f) {
        prefs.edit().putFloat(KEY_PCM_ADJUST_VOLUME_NORMAL_FACTOR_F, f).apply();
    }

    //--------------------------
    //---- voice_ffmpeg_params: FFMPEG音频配置信息
    //--------------------------
    private static final String KEY_VOICE_FFMPEG_PARAMS = "voice_ffmpeg_params";

    public String getVoiceFfmpegParams() {
        // Defaults to an empty string; createAudioConfig passes the stored text through unchanged
        // as ffmpegAudioFilter.
        return prefs.getString(KEY_VOICE_FFMPEG_PARAMS, "");
    }

    public void setVoiceFfmpegParams(String params) {
        prefs.edit().putString(KEY_VOICE_FFMPEG_PARAMS, params).apply();
    }

    //--------------------------
    //---- voice_ns_mode: 语音后处理降噪模式
    //--------------------------
    private static final String KEY_VOICE_NS_MODE = "voice_ns_mode";

    public int getVoiceNsMode() {
        // Defaults to mode 2; the stored int is used as voiceNsLevel without any range check.
        return prefs.getInt(KEY_VOICE_NS_MODE, 2);
    }

    public void setVoiceNsMode(int mode) {
        prefs.edit().putInt(KEY_VOICE_NS_MODE, mode).apply();
    }

    //--------------------------
    //---- voice_ns_open: 语音后处理降噪
    //--------------------------
    private static final String KEY_VOICE_NS_OPEN = "voice_ns_open";

    public boolean isVoiceNsOpen() {
        return prefs.getBoolean(KEY_VOICE_NS_OPEN, false);
    }

    public void setVoiceNsOpen(boolean open) {
        prefs.edit().putBoolean(KEY_VOICE_NS_OPEN, open).apply();
    }

    //--------------------------
    //---- upload_router_open: 上传路由开关
    //--------------------------
    private static final String KEY_UPLOAD_ROUTER_OPEN = "upload_router_open";

    public boolean isUploadRouterOpen() {
        return prefs.getBoolean(KEY_UPLOAD_ROUTER_OPEN, false);
    }

    public void setUploadRouterOpen(boolean open) {
        prefs.edit().putBoolean(KEY_UPLOAD_ROUTER_OPEN, open).apply();
    }

    //--------------------------
    //---- vr_basic_on: VR基础功能开关
    //--------------------------
    private static final String KEY_VR_BASIC_ON = "vr_basic_on";

    public void setVrBasicOn(boolean on) {
        prefs.edit().putBoolean(KEY_VR_BASIC_ON, on).apply();
    }

    //--------------------------
    //---- vr_basic_beautify: VR基础美化等级
    //--------------------------
    private static final String KEY_VR_BASIC_BEAUTIFY = "vr_basic_beautify";

    public float getVrBasicBeautify() {
        // The VR levels default per key to 0.6, 0.2, 0.2, 0.3, 0.5, 0.2, 0.1 and 0.1. Each setter
        // stores whatever float it is given, with no clamping.
        return prefs.getFloat(KEY_VR_BASIC_BEAUTIFY, 0.6f);
    }

    public void setVrBasicBeautify(float beautify) {
        prefs.edit().putFloat(KEY_VR_BASIC_BEAUTIFY, beautify).apply();
    }

    //--------------------------
    //---- vr_basic_whiten: VR基础美白等级
    //--------------------------
    private static final String KEY_VR_BASIC_WHITE = "vr_basic_whiten";

    public float getVrBasicWhiten() {
        return prefs.getFloat(KEY_VR_BASIC_WHITE, 0.2f);
    }

    public void setVrBasicWhiten(float whiten) {
        prefs.edit().putFloat(KEY_VR_BASIC_WHITE, whiten).apply();
    }

    //--------------------------
    //---- vr_basic_redden: VR基础红润等级
    //--------------------------
    private static final String KEY_VR_BASIC_RED = "vr_basic_redden";

    public float getVrBasicRedden() {
        return prefs.getFloat(KEY_VR_BASIC_RED, 0.2f);
    }

    public void setVrBasicRedden(float redden) {
        prefs.edit().putFloat(KEY_VR_BASIC_RED, redden).apply();
    }

    //--------------------------
    //---- vr_effect_smooth: VR特效磨皮等级
    //--------------------------
    private static final String KEY_VR_EFFECT_SMOOTH = "vr_effect_smooth";

    public float getVrEffectSmooth() {
        return prefs.getFloat(KEY_VR_EFFECT_SMOOTH, 0.3f);
    }

    public void setVrEffectSmooth(float smooth) {
        prefs.edit().putFloat(KEY_VR_EFFECT_SMOOTH, smooth).apply();
    }

    //--------------------------
    //---- vr_effect_whiten: VR特效美白等级
    //--------------------------
    private static final String KEY_VR_EFFECT_WHITE = "vr_effect_whiten";

    public float getVrEffectWhiten() {
        return prefs.getFloat(KEY_VR_EFFECT_WHITE, 0.5f);
    }

    public void setVrEffectWhiten(float whiten) {
        prefs.edit().putFloat(KEY_VR_EFFECT_WHITE, whiten).apply();
    }

    //--------------------------
    //---- vr_effect_sharp: VR特效锐化等级
    //--------------------------
    private static final String KEY_VR_EFFECT_SHARP = "vr_effect_sharp";

    public float getVrEffectSharp() {
        return prefs.getFloat(KEY_VR_EFFECT_SHARP, 0.2f);
    }

    public void setVrEffectSharp(float sharp) {
        prefs.edit().putFloat(KEY_VR_EFFECT_SHARP, sharp).apply();
    }

    //--------------------------
    //---- vr_effect_eye: VR特效大眼等级
    //--------------------------
    private static final String KEY_VR_EFFECT_EYE = "vr_effect_eye";

    public float getVrEffectEye() {
        return prefs.getFloat(KEY_VR_EFFECT_EYE, 0.1f);
    }

    public void setVrEffectEye(float eye) {
        prefs.edit().putFloat(KEY_VR_EFFECT_EYE, eye).apply();
    }

    //--------------------------
    //---- vr_effect_overall: VR特效瘦脸等级
    //--------------------------
    private static final String KEY_VR_EFFECT_OVERALL = "vr_effect_overall";

    public float getVrEffectOverall() {
        return prefs.getFloat(KEY_VR_EFFECT_OVERALL, 0.1f);
    }

    public void setVrEffectOverall(float overall) {
        prefs.edit().putFloat(KEY_VR_EFFECT_OVERALL, overall).apply();
    }

    //--------------------------
    //---- 日志解密
    //--------------------------

    // 取哈希结果的第7到15位并转为小写
    public String shortHash(String text) {
        // Null or empty input is returned unchanged, so null can come back. Otherwise NUtils.md5
        // must return at least 15 characters, or substring throws. The result is always 8
        // characters.
        if (TextUtils.isEmpty(text)) return text;
        String hash = NUtils.md5(text);
        return hash.substring(7, 15).toLowerCase();
    }

    public String generateRandomCode() {
        StringBuilder sb = new StringBuilder();
        // Produces 7 decimal digits, each drawn from 0 to 9, so 10,000,000 codes are possible. The
        // result is a String and may start with zero, for example "0381925", so converting it to
        // an int loses the leading zeros.
        int length = 7;
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(10);//0~9
            sb.append(number);
        }
        return sb.toString();
    }

    /**
     * Receives the log path and all the text gathered so far. decryptLogBlock can call it twice,
     * and decryptLogFile calls it once; either way it runs on the thread that called the decrypt
     * method.
     */
    public interface DecryptCallback {
        void onDecrypted(String path, String content);
    }

    public void decryptLogBlock(String key, String path, final DecryptCallback callback) {
        // An empty key or path, or a missing file, ends the call silently, and the callback is
        // never invoked.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            StringBuilder origText = new StringBuilder();
            String line;
            boolean parseKey = false;
            StringBuilder keyText = new StringBuilder();
            // Reading stops at the second marker line; anything after it is never read. For the
            // lines "hdr", marker, "Ab", "Cd", marker, "tail", origText becomes "hdr", marker,
            // "Ab", "Cd" and marker, one per line, while k is "AbCd". If the file has no marker
            // line, the whole file ends up in origText and k is empty.
            while ((line = bufferedReader.readLine()) != null) {
                origText.append(line);
                origText.append('\n');
                if (!parseKey) {
                    if ("--------------------------------------".equals(line)) parseKey = true;
                } else {
                    if ("--------------------------------------".equals(line)) break;
                    // Key lines are joined with no separator, so Base64 that was wrapped over
                    // several lines is rebuilt as one string, and blank lines are dropped.
                    if (!TextUtils.isEmpty(line)) keyText.append(line);
                }
            }
            String k = keyText.toString();
            AppUtils.log("ISP", "decryptRecordAdBLogContent: " + k);
            // The raw text is delivered before decryption, so the caller still gets it when
            // decryption fails.
            if (callback != null)
                callback.onDecrypted(path, origText.toString());
            try {
                // The decrypted bytes are decoded with the platform default charset. If decoding
                // or decryption fails, the error is only printed, so the callback has already run
                // once and does not run again.
                byte[] bytes = CipherUtil.decrypt(Base64Util.decode(k), key);
                String d = new String(bytes, Charset.defaultCharset());
                origText.append(d);
                origText.append('\n');
                AppUtils.log("ISP", "decryptRecordAdBLogContent: " + d);
                if (callback != null)
                    callback.onDecrypted(path, origText.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void decryptLogFile(String key, String path, final DecryptCallback callback) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            StringBuilder origText = new StringBuilder();
            // Each pass of the outer loop reads one section: it skips to a marker line, collects
            // lines until the next marker, then decrypts. Only decrypted text is kept, and each
            // section is followed by four newlines.
            for (; ; ) {
                String line;
                boolean parseKey = false;
                StringBuilder keyText = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    if (!parseKey) {
                        // parseKey is reset for every section, so a marker that closes one section
                        // cannot also open the next. With the lines marker, A, marker, B, marker,
                        // section A is decrypted. The third marker then opens B, the file ends
                        // before B is closed, and B is dropped.
                        if ("--------------------------------------".equals(line)) parseKey = true;
                    } else {
                        if ("--------------------------------------".equals(line)) break;
                        if (!TextUtils.isEmpty(line)) keyText.append(line);
                    }
                }
                // Reaching end of file inside a section, or before any marker appears, ends the
                // loop without decrypting whatever partial key text was collected.
                if (line == null) break;
                String k = keyText.toString();
                AppUtils.log("ISP", "decryptRecordAdBLogContent: " + k);
                // A section that fails to decode or decrypt is skipped after its stack trace is
                // printed, and the sections after it are still processed.
                try {
                    byte[] bytes = CipherUtil.decrypt(Base64Util.decode(k), key);
                    String d = new String(bytes, Charset.defaultCharset());
                    origText.append(d);
                    origText.append('\n');
                    origText.append('\n');
                    origText.append('\n');
                    origText.append('\n');
                    AppUtils.log("ISP", "decryptRecordAdBLogContent: " + d);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Called exactly once when the file has been read, even if no section decrypted; in
            // that case the callback receives an empty string.
            if (callback != null)
                callback.onDecrypted(path, origText.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void downloadAndDecryptLog(String key, DownloadRequest request, String url, DecryptCallback callback) {
        // Returns silently on an empty key, an empty URL or a null request, and the callback is
        // not called.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) return;
        if (request == null) return;
        Uri uri = Uri.parse(url);
        List<String> paths = uri.getPathSegments();
        if (paths != null && paths.size() > 0) {
            // The file is saved under the URL's last path segment: for a URL path of
            // /logs/a_lg.txt, the destination is cacheDir + "/a_lg.txt". A URL with no path
            // segments downloads nothing.
            String path = paths.get(paths.size() - 1);
            String desPath = String.format(Locale.CHINESE, "%s/%s", getCacheDir(), path);
            // The start, progress and failure callbacks do nothing, so a failed download never
            // reaches DecryptCallback, and the caller receives no signal.
            ApiManager.getInstance().download(request, url, desPath, null, new DownloadListener() {
                @Override
                public void onDownloadStart(String url) {

                }

                @Override
                public void onDownloadProgress(String url, long current, long total) {

                }

                @Override
                public void onDownloadComplete(String file) {
                    // The test looks for "lg" anywhere in the string passed as file, directory
                    // names included. Paths that match go to decryptLogFile, which handles
                    // multiple sections; all others go to decryptLogBlock, which handles one
                    // section and also returns the raw text.
                    if (file.contains("lg"))
                        decryptLogFile(key, file, callback);
                    else
                        decryptLogBlock(key, file, callback);
                }

                @Override
                public void onDownloadFail(String url, Exception e) {

                }
            });
        }
    }

    /**
     * Combines fixed values (mic 0, speaker 255, mix adjust 20, resample quality 3, mixing and
     * FFmpeg enabled) with stored preferences. Reading the adjust factor may migrate the old int
     * key, which writes to prefs as a side effect.
     */
    public AudioProcessor.ProcessConfig createAudioConfig() {
        int micVolumeLevel = 0;
        int speakVolumeLevel = 255;
        int pcmDataMixMaxAdjust = 20;
        boolean pcmDataMixEnable = true;
        int resampleQuality = 3;
        boolean needBluetoothSco = isNeedCheckBluetoothSco();

        float pcmVolumeMaxDb = getPcmVolumeMaxDb();
        float pcmAdjustVolumeFactor = getPcmAdjustVolumeFactor();
        float pcmAdjustVolumeNormalFactor = getPcmAdjustVolumeNormalFactorF();

        boolean ffmpegAudioEnable = true;
        //语音后处理降噪
        boolean voiceNsEnable = isVoiceNsOpen();
        int voiceNsLevel = getVoiceNsMode();
        //FFMPEG音频配置
        String ffmpegAudioFilter = getVoiceFfmpegParams();

        // Arguments are passed by position and do not follow the order of the local declarations
        // above: the normal factor comes before the adjust factor, and the max dB value comes
        // after both.
        return new AudioProcessor.ProcessConfig(
                micVolumeLevel,
                speakVolumeLevel,
                pcmDataMixMaxAdjust,
                pcmDataMixEnable,
                resampleQuality,
                needBluetoothSco,
                pcmAdjustVolumeNormalFactor,
                pcmAdjustVolumeFactor,
                pcmVolumeMaxDb,
                ffmpegAudioEnable,
                voiceNsEnable,
                voiceNsLevel,
                ffmpegAudioFilter
        );
    }

    public String getImei() {
        // "----" is returned when the device info cannot be parsed as JSON, because the exception
        // is swallowed, and also when the IMEI field is absent.
        String imei = "----";
        String deviceInfo = ApiManager.getInstance().getDeviceInfo();
        try {
            imei = new JSONObject(deviceInfo).optString("IMEI", "----");
        } catch (Throwable e) {
        }
        return imei;
    }

    public String getRecordPcmPath() {
        // Only builds the path under the cache directory; neither the file nor its directory is
        // created here.
        return getCacheDir() + "/sa_audio_record.pcm";
    }

}
