/*
 * Holds the app's configuration and local state in one process-wide object. Persisted values live
 * in the SharedPreferences file YLAppSP, which init opens, and in-memory counters and caches are
 * filled by the fetch methods. Each fetch sends a request through ApiManager, stores or caches a
 * successful result, sends local broadcasts such as UpdateAnswerTipNums or
 * UpdateUserStatusInfoSuccess, and forwards every stage to the caller's callback. AppConfig
 * overrides route host events to fragments, the IM module and WXEntryActivity.
 * updateTopTipWithText turns the stored user and authentication status into a banner, and
 * clearLoginState wipes what login stored and zeroes the in-memory copies.
 */
package cn.fenvatec.app.base;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.consultation.PresPatientActivity;
import cn.fenvatec.app.consultation.PresPatientFragment;
import cn.fenvatec.app.result.AnswerTipNumsResult;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.ContactResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserPhoneResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.workstation.WSHelpContentFragment;
import cn.fenvatec.app.wxapi.WXEntryActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.im.IM;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AgreementUrls;
import unnamed.CacheCleaner;
import unnamed.DownloadRequest;
import unnamed.HostFragment;
import unnamed.PermissionChecker;
import unnamed.ResponseCallback;
import unnamed.ShortVideoErrorDialog;
import unnamed.StoragePermission;
import unnamed.ThreadUtils;
import unnamed.WSInputHelpNoteDialog;

/**
 * 类名称：SP
 * 描 述：APP配置
 */
public final class SP extends AppConfig {

    //----------------------配置Getter & Setter方法----------------------

    @Override
    public String getAppKey() { return "2100005"; }

    /** The app's numeric id, which the voice input passes with the app key. */
    public int getAppId() { return 2100005; }

    @Override
    public String getAppSecret() { return "250004"; }

    @Override
    public String getBaseUrl() { return "250003"; }

    @Override
    public String getServerUrl() { return "YOUR_QQ_APP_ID"; }

    @Override
    public String getSandboxUrl() { return AgreementUrls.SANDBOX_URL; }

    /**
     * Reads the channel text from resources, so context must not be null.
     */
    @Override
    public String getChannelName(Context context) { return context.getString(R.string.tip_text_y); }

    @Override
    public String getUserAgent() { return "邀请您一起加入\"示例平台\"的专家团队，为您的毕生所学带来价值！"; }

    /**
     * Returns the uid of the stored auth info. It is null only when that JSON cannot be parsed.
     * After clearLoginState the info parses from "{}", so the uid is whatever default UserAuthInfo
     * gives an unset field.
     */
    @Override
    public String getAppName() {
        UserInfoResult.UserAuthInfo userAuthInfo = getUserAuthInfo();
        if (null == userAuthInfo) return null;
        return userAuthInfo.getUid();
    }

    @Override
    public int getVersionCode() { return R.drawable.ic_share_icon; }

    /**
     * Opens the help dialog only when the host's activity is a BaseActivity. host itself is used
     * without a null check, so it must not be null.
     */
    @Override
    public void startAuth(final HostFragment host) {
        FragmentActivity f = host.getActivity();
        if (f instanceof BaseActivity) showHelpContent((BaseActivity) f);
    }

    /**
     * Hands the WebView to WXEntryActivity; releaseWebView gives it back through detachWebView, so
     * a view attached here should be released there.
     */
    @Override
    public void initWebView(WebView webView) {
        WXEntryActivity.attachWebView(webView);
    }


    @Override
    public void releaseWebView(WebView webView) {
        WXEntryActivity.detachWebView(webView);
    }

    /**
     * The base handling runs first. The extra tracking event fires only when the context is a
     * BaseActivity and the non-empty content contains the fixed rejection phrase, so a push
     * delivered with an application context is never tracked here.
     */
    @Override
    public void onPushMessage(Context context, String title, String content, String more) {
        super.onPushMessage(context, title, content, more);
        if (context instanceof BaseActivity && !TextUtils.isEmpty(content) && content.contains("审核不通过")) {
            ((BaseActivity) context).trackEvent("cf_018");
        }
    }

    /**
     * Passes YLApplication.getQuestionerCallback() in the request slot with no callback, so the
     * result is only stored and broadcast by saveUserStatusInfo.
     */
    @Override
    public void refreshUserStatus() {
        fetchUserStatus(YLApplication.getQuestionerCallback(), null);
    }

    @Override
    public void onPayResult(final HostFragment host, Bundle payResult) {
        if (null != host) {
            Bundle bundle = new Bundle();
            // Type falls back to 2 when payResult is null or has no Type entry; for example, an
            // empty Bundle yields Type 2.
            bundle.putInt("Type", null == payResult ? 2 : payResult.getInt("Type", 2));
            host.startFragment(UCDoctorAuthVideoFragment.class, bundle);
        }
    }

    @Override
    public void onAdClick(final HostFragment host, final Bundle adData) {
        // A null host or an activity that is not a BaseActivity does nothing; otherwise
        // openImConsultation decides from the bundle whether a chat opens.
        FragmentActivity f = null == host ? null : host.getActivity();
        if (f instanceof BaseActivity) openImConsultation((BaseActivity) f, adData);
    }

    @Override
    public void onAdShow(final HostFragment host, final Bundle adData) {
        if (null != host) {
            // A null adData counts as an empty Type, which opens the default list below.
            String moreType = null == adData ? "" : adData.getString("Type", "");
            // Maps Type to a list tab. Empty or fw_list opens the list with no tab argument, and
            // jisu_list, zhuanjia_list, taking_list and over_list select tabs 0, 1, 2 and 3. Any
            // other value opens nothing, but the event below is still tracked.
            if (TextUtils.isEmpty(moreType) || "fw_list".equals(moreType)) {
                host.startFragment(ConsListFragment.class);
            } else if ("jisu_list".equals(moreType)) {
                Bundle bundle = new Bundle();
                bundle.putInt("SelectedTabIndex", 0);
                host.startFragment(ConsListFragment.class, bundle);
            } else if ("zhuanjia_list".equals(moreType)) {
                Bundle bundle = new Bundle();
                bundle.putInt("SelectedTabIndex", 1);
                host.startFragment(ConsListFragment.class, bundle);
            } else if ("taking_list".equals(moreType)) {
                Bundle bundle = new Bundle();
                bundle.putInt("SelectedTabIndex", 2);
                host.startFragment(ConsListFragment.class, bundle);
            } else if ("over_list".equals(moreType)) {
                Bundle bundle = new Bundle();
                bundle.putInt("SelectedTabIndex", 3);
                host.startFragment(ConsListFragment.class, bundle);
            }
            host.trackEvent("2100004");
        }
    }

    @Override
    public void onAdClose(final HostFragment host, final Bundle adData) {
        // Needs both host and adData. Each of the four keys defaults to an empty string, so the
        // prescription screen always receives all four arguments even when the data lacks them,
        // and the event is tracked only when the screen is started.
        if (null != host && null != adData) {
            Bundle bundle = new Bundle();
            bundle.putString("OrderId", adData.getString("order_id", ""));
            bundle.putString("OrderNo", adData.getString("order_no", ""));
            bundle.putString("RefusedPresId", adData.getString("pres_id", ""));
            bundle.putString("RefusedPresType", adData.getString("pres_type", ""));
            host.startFragmentInActivity(PresPatientFragment.class, PresPatientActivity.class, bundle);
            host.trackEvent("cf_017");
        }
    }

    //----------------------事件处理：分享到微信----------------------

    @Override
    public void handleIntent(Bundle intent) {
        // Delegates straight to WXEntryActivity; the bundle is passed as received, null included.
        WXEntryActivity.handleBundle(intent);
    }

    @Override
    public void shareToWeChat(SendMessageToWX.Req req) {
        WXEntryActivity.sendRequest(req);
    }

    @Override
    public void onSdkResponse(final HostFragment host, final Bundle response) {
        // A null response gives an empty url, and the web fragment is opened with it anyway.
        final String url = null == response ? "" : response.getString("url", "");
        SimpleWebFragment.open(host, url);
    }

    //----------------------配置字符串相关----------------------

    public String getVoiceRecordTip() {
        // Falls back to the built-in tip until a value is stored under tip_time_voice_record.
        return prefs.getString("tip_time_voice_record", "请佩戴耳机录制，时长1-3分钟");
    }

    public long getPopularizationCount() {
        // Returns the int popularizationValue widened to long. It is 0 until fetchAnswerTipNums
        // succeeds, and again after clearLoginState.
        return popularizationValue;
    }

    /**
     * In-memory copies of the last successful answer tip fetch. Nothing here persists them, so
     * they start at 0 in each process and clearLoginState zeroes them again.
     */
    public int textCount = 0;
    public int voiceCount = 0;
    public int knowledgeCount = 0;
    public int totalCount = 0;
    public long lastNoticeTime = 0;
    public long interestNoticeTime = 0;
    public int popularizationValue = 0;

    public int getTextCount() {
        return textCount;
    }

    public int getVoiceCount() {
        return voiceCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Due when nothing is stored yet or the stored time is older than the one last fetched.
     * Example: stored 100 and fetched 200 gives true; after saveLastNoticeTime stores 200 it gives
     * false until a later fetch brings a larger value.
     */
    public boolean isLastNoticeDue() {
        long lastNoticeTimeRecord = prefs.getLong("last_notice_time", 0);
        return 0 == lastNoticeTimeRecord || lastNoticeTimeRecord < lastNoticeTime;
    }

    public void saveLastNoticeTime() {
        // Stores the in-memory value, so calling this before any successful fetch writes 0, and
        // isLastNoticeDue then reports due again.
        prefs.edit().putLong("last_notice_time", lastNoticeTime).apply();
    }

    public boolean isInterestNoticeDue() {
        // Same rule as isLastNoticeDue, applied to the interest notice time and its own key.
        long interestNoticeTimeRecord = prefs.getLong("interest_notice_time", 0);
        return 0 == interestNoticeTimeRecord || interestNoticeTimeRecord < interestNoticeTime;
    }

    public void saveInterestNoticeTime() {
        prefs.edit().putLong("interest_notice_time", interestNoticeTime).apply();
    }

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    //----------------------取回答提示数量相关----------------------

    public boolean isAnswerRequired() {
        // False when no status info can be parsed; otherwise the stored status flag decides.
        UserInfoResult.UserStatusInfo statusInfo = getInstance2().getUserStatusInfo();
        return null != statusInfo && statusInfo.isRequiredAnswer();
    }

    public void setDebugIgnoreRequiredAnswer(boolean ignore) {
        // Persisted with apply, so the flag survives restarts and also survives clearLoginState,
        // which does not write this key.
        prefs.edit().putBoolean("debug_ignore_required_answer", ignore).apply();
    }

    public boolean isDebugIgnoreRequiredAnswer() {
        return prefs.getBoolean("debug_ignore_required_answer", false);
    }

    public void fetchAnswerTipNums(DownloadRequest request, ResponseCallback<AnswerTipNumsResult> callback) {
        // Returns before any request, and without calling callback, when the stored status is
        // missing or has no doctor id. This is the state right after clearLoginState writes "{}".
        UserInfoResult.UserStatusInfo userStatusInfo = getUserStatusInfo();
        if (null == userStatusInfo) return;
        final String doctorId = userStatusInfo.getDoctorId();
        if (TextUtils.isEmpty(doctorId)) return;
        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", doctorId);
        // The caller's callback receives every stage except onNoNetwork, which is dropped here, so
        // with no network the caller hears nothing.
        ApiManager.getInstance().request(request, AppCBSApi.class, "getAnswerTipNums", map, new ResponseCallback<AnswerTipNumsResult>() {
            @Override
            public void onNoNetwork(ApiCall<AnswerTipNumsResult> call) {

            }

            @Override
            public void onWaiting(ApiCall<AnswerTipNumsResult> call) {
                if (null != callback) callback.onWaiting(call);
            }

            @Override
            public void onRequest(ApiCall<AnswerTipNumsResult> call) {
                if (null != callback) callback.onRequest(call);
            }

            @Override
            public void onResponse(ApiCall<AnswerTipNumsResult> call, AnswerTipNumsResult response) {
                // Only a successful response updates the counters and sends UpdateAnswerTipNums.
                // The caller's onResponse runs afterwards in either case, so on success it already
                // sees the new counters.
                if (null != response && response.isSuccess()) {
                    textCount = response.getCharactersNum();
                    voiceCount = response.getVoiceNum();
                    knowledgeCount = response.getOutpatientNum();
                    totalCount = response.getTotalNum();
                    lastNoticeTime = response.getLastNoticeTime();
                    interestNoticeTime = response.getInterestNoticeTime();
                    popularizationValue = response.getPopularizationValue();
                    Bundle bundle = new Bundle();
                    bundle.putInt("TextNum", textCount);
                    bundle.putInt("VoiceNum", voiceCount);
                    bundle.putInt("KnowledgeNum", knowledgeCount);
                    bundle.putInt("TotalNum", totalCount);
                    bundle.putLong("LastNoticeTime", lastNoticeTime);
                    bundle.putLong("InterestNoticeTime", interestNoticeTime);
                    // popularizationValue is an int but goes into the bundle as a long, so
                    // receivers must read PopularizationValue with getLong.
                    bundle.putLong("PopularizationValue", popularizationValue);
                    BaseApplication.getInstance().sendLocalBroadcast("UpdateAnswerTipNums", bundle);
                }
                if (null != callback) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(ApiCall<AnswerTipNumsResult> call, Throwable throwable) {
                if (null != callback) callback.onFailure(call, throwable);
            }
        });
    }

    //----------------------Banner数据相关----------------------

    public void fetchBanners(DownloadRequest request, final ResponseCallback<BannerResult> callback) {
        // Offline, the cached copy replaces the request. onRequest(null) is posted to the main
        // thread, then onResponse(null, cache) follows 500 ms later, so callbacks must accept a
        // null call. The cache is null when nothing was ever stored.
        if (!isNetworkConnected()) {
            // 无网络时返回缓存的Banner
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) callback.onRequest(null);
                }
            });
            String banners = prefs.getString("app_banners", "");
            // After clearLoginState the stored value is "{}", which is not empty, so
            // BannerResult.jsonTo is still called on it.
            final BannerResult cache = TextUtils.isEmpty(banners) ? null : BannerResult.jsonTo(banners);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) callback.onResponse(null, cache);
                }
            }, 500);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The banner request sends an empty parameter map; unlike the doctor-scoped fetches, it
        // does not need a doctor id.
        ApiManager.getInstance().request(request, AppCBSApi.class, "getBanners", map, new ResponseCallback<BannerResult>() {
            @Override
            public void onNoNetwork(ApiCall<BannerResult> call) {

            }

            @Override
            public void onWaiting(ApiCall<BannerResult> call) {
                if (null != callback) callback.onWaiting(call);
            }

            @Override
            public void onRequest(ApiCall<BannerResult> call) {
                if (null != callback) callback.onRequest(call);
            }

            @Override
            public void onResponse(ApiCall<BannerResult> call, BannerResult response) {
                if (null != response && response.isSuccess()) {
                    // Only a successful response replaces the offline cache; a failure keeps the
                    // previous banners for later offline use.
                    prefs.edit().putString("app_banners", response.getJSonString()).apply();
                }
                if (null != callback) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(ApiCall<BannerResult> call, Throwable throwable) {
                if (null != callback) callback.onFailure(call, throwable);
            }
        });
    }

    //----------------------缓存相关----------------------

    public void checkClearCache() {
        // Without storage permission, nothing is measured or cleared and only a warning is logged.
        boolean granted = PermissionChecker.isStorageGranted(new StoragePermission());
        if (!granted) {
            AppUtils.logWarn("SP", "CheckClearCache - No Storage Permission.");
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Measured on a background thread because getDirSizeMb walks the whole tree.
                // Example: 600.0 MB exceeds the limit and starts clearCache with no callbacks;
                // exactly 500.0 does not.
                float size = getDirSizeMb(new File(getCacheDir()));
                AppUtils.log("SP", "Cache: " + size + "M");
                // 超过500M时清理缓存
                if (size > 500.0f) {
                    clearCache(null, null);
                }
            }
        });
    }

    /**
     * Runs at most one clear at a time, using the ready flag. When a clear is already running or
     * permission is missing, neither runnable runs. Otherwise runnable runs at once on the
     * caller's thread, and finishRunnable runs after the background deletion.
     */
    public void clearCache(Runnable runnable, final Runnable finishRunnable) {
        boolean granted = PermissionChecker.isStorageGranted(new StoragePermission());
        if (!granted) {
            AppUtils.logWarn("SP", "ClearCache - No Storage Permission.");
            return;
        }

        boolean start;
        // The check and the set happen under the same monitor, so two threads calling together
        // cannot both see ready as false and start two clears.
        synchronized (this) {
            start = !ready;
            if (start) ready = true;
        }
        if (start) {
            if (null != runnable) runnable.run();
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Reads the directory through the singleton. Only direct children of the cache
                    // directory are visited.
                    File dir = new File(SP.getInstance2().getCacheDir());
                    if (dir.exists() && dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        if (null != files) for (File file : files) {
                            // 保留日志文件
                            if (!file.getAbsolutePath().contains("log-pk") && file.exists()) {
                                // A child whose absolute path contains log-pk is kept, wherever
                                // that text appears in the path.
                                file.delete();
                            }
                        }
                    }
                    // CacheCleaner is cleared after the files, still on the background thread.
                    CacheCleaner.getInstance().clear();
                    // The flag is reset before finishRunnable runs, so finishRunnable may start
                    // another clear. finishRunnable runs inside the background task, not on the
                    // caller's thread.
                    synchronized (SP.this) {
                        ready = false;
                    }
                    if (null != finishRunnable) finishRunnable.run();
                }
            });
        }
    }

    /**
     * Monitors for the static getters below; reading under staticLock lets them see values written
     * under the same lock by other threads.
     */
    public static final byte[] staticLock = {0};
    public static final byte[] extraLock = {0};
    public static boolean debugFlag = false;
    public static int offsetLow = -40;
    public static int offsetHigh = -40;

    public static int getOffsetLow() {
        synchronized (staticLock) {
            return offsetLow;
        }
    }

    public static int getOffsetHigh() {
        synchronized (staticLock) {
            return offsetHigh;
        }
    }

    /**
     * Returns debugFlag, read under staticLock like the offsets.
     */
    public static boolean isReady() {
        synchronized (staticLock) {
            return debugFlag;
        }
    }

    //----------------------计算文件夹大小相关----------------------

    public static float getDirSizeMb(File cacheDir) {
        // Every recursive call repeats the permission check. A path that does not exist, or
        // missing permission, counts as 0.
        boolean granted = PermissionChecker.isStorageGranted(new StoragePermission());
        if (!granted) {
            AppUtils.logWarn("SP", "GetDirFileSize - No Storage Permission.");
            return 0;
        }

        if (cacheDir.exists()) {
            if (cacheDir.isDirectory()) {
                float size = 0;
                // listFiles returns null for a directory that cannot be read, and such a directory
                // then counts as 0 MB.
                File[] files = cacheDir.listFiles();
                if (null != files) {
                    for (File file : files) {
                        size += getDirSizeMb(file);
                    }
                }
                return size;
            } else {
                // Converts bytes to megabytes; for example, a file of 1,572,864 bytes gives
                // 1,572,864 / 1024 / 1024 = 1.5.
                return cacheDir.length() / 1024.0f / 1024.0f;
            }
        } else {
            return 0;
        }
    }

    //----------------------其余设置----------------------

    /** Set while a cache clear runs, so that a second clear does nothing meanwhile. */
    public boolean ready = false;

    @Override
    public void onLogout() {
        // Logging out only clears stored login state. Privacy consent and the device id are kept,
        // because clearLoginState does not write those keys.
        clearLoginState();
    }

    /** The privacy dialog shows until the user agrees once. */
    public boolean shouldShowPrivacy() {
        return !prefs.getBoolean("privacy_agreed", false);
    }

    public void setPrivacyAgreed() {
        prefs.edit().putBoolean("privacy_agreed", true).apply();
    }

    public void updateActiveTime() {
        prefs.edit().putLong("active_time", System.currentTimeMillis()).apply();
    }

    public void updateMessageTime() {
        prefs.edit().putLong("message_time", System.currentTimeMillis()).apply();
    }

    /** The name of the doctor who signed in last, from the stored status. */
    public String getLastLoginName() {
        UserInfoResult.UserStatusInfo info = getUserStatusInfo();
        // Returns an empty string rather than null when there is no status or no name.
        return null == info || null == info.getName() ? "" : info.getName();
    }

    /** A random id made on first use and kept for the installation. */
    public String getDeviceId() {
        String id = prefs.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            // clearLoginState does not write device_id, so the id survives logout and changes only
            // if the app's data is wiped.
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The OSS object prefix of a doctor: the short hash of the id followed by 10000. */
    public String getDoctorObjectPrefix(String doctorId) {
        // Same format as buildDoctorCode, but for the given id instead of the signed-in doctor's;
        // for a hash h, the result is h followed by 10000.
        return String.format(Locale.CHINESE, "%s%d", shortHash(doctorId), 10000);
    }

    public String getPhotoDir() {
        // Every call runs mkdirs, so the folder is created on first use and recreated if it was
        // removed.
        return makeDir(appDir + "/photo");
    }

    public String getMediaFolderPath() {
        return makeDir(appDir + "/media");
    }

    public String getRecordDir() {
        return makeDir(appDir + "/record");
    }

    /** Ends each recording's file name, so that files of different doctors never clash. */
    public String getRecordSuffix() {
        // With no signed-in doctor, getDoctorId returns an empty string, so the suffix is just an
        // underscore.
        return "_" + getDoctorId();
    }

    public static String makeDir(String path) {
        // The mkdirs result is not checked; the path is returned whether or not the folder exists
        // afterwards.
        new File(path).mkdirs();
        return path;
    }

    public boolean isVoiceAnswerDebug() {
        return prefs.getBoolean("debug_voice_answer", false);
    }

    public void setSaveRecordEnabled(boolean enabled) {
        prefs.edit().putBoolean("debug_save_record", enabled).apply();
    }

    public void setRecordDebugEnabled(boolean enabled) {
        prefs.edit().putBoolean("debug_record", enabled).apply();
    }

    public void setAudioProcessEnabled(boolean enabled) {
        prefs.edit().putBoolean("debug_audio_process", enabled).apply();
    }

    public void setVideoUploadS3Enabled(boolean enabled) {
        prefs.edit().putBoolean("debug_video_upload_s3", enabled).apply();
    }

    public void setVideoDebugEnabled(boolean enabled) {
        prefs.edit().putBoolean("debug_video", enabled).apply();
    }

    //----------------------取用自己（单例）相关----------------------

    public static SP getInstance2() {
        // SingletonHolder is initialised by the JVM on first access, so the shared instance is
        // created lazily, once per class loader.
        return SingletonHolder.get();
    }

    public static class SingletonHolder {
        /**
         * Building the instance runs the constructor, which registers it with
         * AppConfig.setInstance. prefs is assigned only in init, so preference methods rely on
         * init having run.
         */
        public static final SP instance = new SP();
        public static SP get() {
            return instance;
        }
    }

    //----------------------数据保存相关----------------------

    public void clearLoginState() {
        // Written as one edit, so all keys change together. The user JSON keys become "{}" instead
        // of being removed, so their getters then return empty objects, not null. Guides and tips
        // are re-armed with true, and notice times and headset counts drop to 0.
        prefs.edit()
                .putBoolean("is_login", false)
                .putBoolean("show_record_guide", true)
                .putBoolean("show_knowledge_guide", true)
                .putBoolean("show_network_mobile_tip", true)
                .putInt("doctor_apply_iid", 0)
                .putInt("doctor_apply_fid", 0)
                .putString("user_auth_info", "{}")
                .putString("user_status_info", "{}")
                .putString("user_info", "{}")
                .putBoolean("show_authing_close_action", true)
                .putLong("last_notice_time", 0)
                .putLong("interest_notice_time", 0)
                .putString("app_banners", "{}")
                .putInt("ask_headset_count", 0)
                .putInt("ask_headset_prize_count", 0)
                .apply();

        // The in-memory counters are reset as well, so due checks and shown counts start over
        // until the next fetch.
        textCount = 0;
        voiceCount = 0;
        knowledgeCount = 0;
        totalCount = 0;
        lastNoticeTime = 0;
        interestNoticeTime = 0;
        popularizationValue = 0;

        // Dropping the phone cache forces the next fetchUserPhone call to request again.
        userPhone = null;
        phoneFetchTime = 0;
    }

    /**
     * The last phone response and the time it arrived, in milliseconds; fetchUserPhone reuses
     * userPhone without a request for 60 s after phoneFetchTime.
     */
    public UserPhoneResult userPhone;
    public long phoneFetchTime;

    public UserInfoResult.UserAuthInfo getUserAuthInfo() {
        // Gson turns "{}" into an object with default fields, so the result is null only when the
        // stored JSON is malformed and JsonSyntaxException is caught.
        try {
            Gson gson = new Gson();
            String jsonString = prefs.getString("user_auth_info", "{}");
            return gson.fromJson(jsonString, UserInfoResult.UserAuthInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void saveUserAuthInfo(UserInfoResult.UserAuthInfo userAuthInfo) {
        String userAuthInfoString;
        // A null argument stores "{}", yet is_login is still set to true in the same edit.
        if (null == userAuthInfo) {
            userAuthInfoString = "{}";
        } else {
            Gson gson = new Gson();
            userAuthInfoString = gson.toJson(userAuthInfo);
        }
        prefs.edit().putBoolean("is_login", true).putString("user_auth_info", userAuthInfoString).apply();
    }

    public UserInfoResult.UserStatusInfo getUserStatusInfo() {
        // As in getUserAuthInfo, "{}" gives an object with empty fields, so callers check the
        // doctor id rather than null alone.
        try {
            Gson gson = new Gson();
            String jsonString = prefs.getString("user_status_info", "{}");
            return gson.fromJson(jsonString, UserInfoResult.UserStatusInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void saveUserStatusInfo(UserStatusResult userStatusResult) {
        // An unsuccessful or null result leaves the stored status untouched and sends no
        // broadcast. apply updates the in-memory preferences at once, so receivers of the
        // broadcast already read the new value.
        if (null != userStatusResult && userStatusResult.isSuccess()) {
            prefs.edit().putString("user_status_info", userStatusResult.getUserStatusJsonString()).apply();
            BaseApplication.getInstance().sendLocalBroadcast("UpdateUserStatusInfoSuccess", null);
        }
    }

    public UserInfoResult.UserInfo getUserInfo() {
        try {
            Gson gson = new Gson();
            String jsonString = prefs.getString("user_info", "{}");
            return gson.fromJson(jsonString, UserInfoResult.UserInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public void saveUserInfo(UserInfoResult userInfoResult) {
        // Same rule as saveUserStatusInfo: only success writes, and UpdateUserInfoSuccess follows
        // the write.
        if (null != userInfoResult && userInfoResult.isSuccess()) {
            prefs.edit().putString("user_info", userInfoResult.getUserInfoJsonString()).apply();
            BaseApplication.getInstance().sendLocalBroadcast("UpdateUserInfoSuccess", null);
        }
    }

    public String getDoctorId() {
        // Reads through the singleton rather than this. Returns an empty string when there is no
        // status or no id, and buildDoctorCode and getRecordSuffix then use that empty value.
        UserInfoResult.UserStatusInfo userStatusInfo = getInstance2().getUserStatusInfo();
        return (null == userStatusInfo || null == userStatusInfo.getDoctorId()) ? "" : userStatusInfo.getDoctorId();
    }

    /**
     * Guards recordDuration, so that reads and writes from different threads are ordered and each
     * sees the latest value.
     */
    public static final byte[] tipLock = new byte[1];

    public Map<View, Drawable> viewDrawables = new HashMap<>();
    public Map<View, Drawable> viewBackgrounds = new HashMap<>();
    public Map<View, Drawable> viewForegrounds = new HashMap<>();
    public Map<View, Runnable> viewRunnables = new HashMap<>();

    public String recordDuration = "0";

    public int parseRecordDuration() {
        synchronized (tipLock) {
            try {
                // Any value that cannot be parsed gives 0 because every exception is caught; for
                // example, "45" gives 45, while "4.5", "" or null give 0.
                return Integer.parseInt(recordDuration);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public void setRecordDuration(String recordDuration) {
        synchronized (tipLock) {
            this.recordDuration = recordDuration;
        }
    }

    //----------------------医生状态是否需要显示通知红点命令----------------------

    public boolean shouldShowRedPointTip() {
        return prefs.getBoolean("show_ic_redpoint_tip", true);
    }

    public void dismissRedPointTip() {
        prefs.edit().putBoolean("show_ic_redpoint_tip", false).apply();
    }

    public boolean shouldShowAuthRedpoint() {
        // True only when the red point tip is still armed, a doctor id exists and no bank card is
        // stored. Example: an id with an empty bank card gives true; after dismissRedPointTip the
        // result is false regardless.
        boolean showIcon = shouldShowRedPointTip();
        if (!showIcon) return false;

        UserInfoResult.UserStatusInfo userStatusInfo = getInstance2().getUserStatusInfo();
        boolean hasIid = null != userStatusInfo && userStatusInfo.hasDoctorId();
        String bankCardId = null == userStatusInfo ? "" : userStatusInfo.getBankcardId();
        if (hasIid && TextUtils.isEmpty(bankCardId)) return true;
        return false;
    }

    public void resetAskHeadsetCount() {
        // Writes 10000 here, while clearLoginState writes 0 to the same key.
        prefs.edit().putInt("ask_headset_count", 10000).apply();
    }

    public void resetAskHeadsetPrizeCount() {
        prefs.edit().putInt("ask_headset_prize_count", 10000).apply();
    }

    public void dismissPopPolicy() {
        prefs.edit().putBoolean("show_pop_policy", false).apply();
    }

    // 只返回一次 true
    public boolean consumeShowRecordGuide() {
        // Reads and clears in one call, so the first caller after a reset gets true and every
        // later caller gets false; clearLoginState re-arms the flag for the next login.
        boolean showRecordGui = prefs.getBoolean("show_record_guide", true);
        prefs.edit().putBoolean("show_record_guide", false).apply();
        return showRecordGui;
    }

    //----------------------视频录制相关----------------------

    public boolean shouldShowVideoRecordPassTip() {
        return prefs.getBoolean("show_video_record_pass_tip", true);
    }

    public void dismissVideoRecordPassTip() {
        prefs.edit().putBoolean("show_video_record_pass_tip", false).apply();
    }

    //----------------------语音KdxfDwa开关设置相关----------------------

    public boolean isVoiceKdxfDwaOpen() {
        // Defaults to open when the key has never been written.
        return prefs.getBoolean("voice_kdxf_dwa_open", true);
    }

    public void setVoiceKdxfDwaOpen(boolean open) {
        prefs.edit().putBoolean("voice_kdxf_dwa_open", open).apply();
    }

    //----------------------自定义配置----------------------

    public void init(BaseApplication application) {
        Context context = application.getApplicationContext();
        // prefs, which every preference method here reads, is assigned from the application
        // context, so this must run before them; MODE_PRIVATE keeps the file private to this app.
        prefs = context.getSharedPreferences("YLAppSP", Context.MODE_PRIVATE);
        createAppDirs();
    }

    public boolean isNetworkConnected() {
        Application app = BaseApplication.getInstance();
        // Without an application instance the method reports connected, so fetchBanners then
        // attempts a real request; a missing ConnectivityManager reports disconnected.
        if (null == app) return true;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when no network is active, and that counts as offline.
            return null != activeNetwork && activeNetwork.isConnected();
        }
        return false;
    }

    public void openImConsultation(BaseActivity activity, Bundle bundle) {
        if (null != activity) {
            // Nothing opens unless the bundle carries a non-empty lishi_to_uid, and a null
            // activity also does nothing.
            String imUserId = null == bundle ? "" : bundle.getString("lishi_to_uid", "");
            if (!TextUtils.isEmpty(imUserId)) {
                Bundle args = new Bundle();
                args.putBoolean("Historiable", false);
                args.putString("From", "");
                args.putString("IMUserId", imUserId);
                // Name and order id default to empty strings when the bundle lacks them;
                // Historiable is always false and From is always empty.
                args.putString("Name", null == bundle ? "" : bundle.getString("lishi_name", ""));
                args.putString("OrderId", null == bundle ? "" : bundle.getString("lishi_oid", ""));
                IM.getInstance().startIMConsDetailFragment(activity, imUserId, args);
            }
        }
    }

    public void fetchUserStatus(DownloadRequest request, final ResponseCallback<UserStatusResult> callback) {
        HashMap<String, String> map = new HashMap<>();
        ApiManager.getInstance().request(request, AppCBSApi.class, "getUserStatus", map, new ResponseCallback<UserStatusResult>() {
            @Override
            public void onNoNetwork(ApiCall<UserStatusResult> call) {
                if (null != callback) callback.onNoNetwork(call);
            }

            @Override
            public void onWaiting(ApiCall<UserStatusResult> call) {
                if (null != callback) callback.onWaiting(call);
            }

            @Override
            public void onRequest(ApiCall<UserStatusResult> call) {
                if (null != callback) callback.onRequest(call);
            }

            @Override
            public void onResponse(ApiCall<UserStatusResult> call, UserStatusResult response) {
                // Stores the status through saveUserStatusInfo before calling the caller's
                // onResponse, so the callback already reads the new status from preferences.
                saveUserStatusInfo(response);
                if (null != callback) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(ApiCall<UserStatusResult> call, Throwable throwable) {
                if (null != callback) callback.onFailure(call, throwable);
            }
        });
    }

    public void fetchUserInfo(DownloadRequest request, final ResponseCallback<UserInfoResult> callback) {
        HashMap<String, String> map = new HashMap<>();
        ApiManager.getInstance().request(request, AppCBSApi.class, "getUserInfo", map, new ResponseCallback<UserInfoResult>() {
            @Override
            public void onNoNetwork(ApiCall<UserInfoResult> call) {
                if (null != callback) callback.onNoNetwork(call);
            }

            @Override
            public void onWaiting(ApiCall<UserInfoResult> call) {
                if (null != callback) callback.onWaiting(call);
            }

            @Override
            public void onRequest(ApiCall<UserInfoResult> call) {
                if (null != callback) callback.onRequest(call);
            }

            @Override
            public void onResponse(ApiCall<UserInfoResult> call, UserInfoResult response) {
                // Same order as fetchUserStatus: store and broadcast first, then forward.
                saveUserInfo(response);
                if (null != callback) callback.onResponse(call, response);
            }

            @Override
            public void onFailure(ApiCall<UserInfoResult> call, Throwable throwable) {
                if (null != callback) callback.onFailure(call, throwable);
            }
        });
    }

    public void fetchUserPhone(DownloadRequest request, final ResponseCallback<UserPhoneResult> callback) {
        long now = System.currentTimeMillis();
        // 60 秒内直接使用缓存的号码
        if (null == userPhone || TextUtils.isEmpty(userPhone.getPhone()) || now - phoneFetchTime > 60 * 1000) {
            UserInfoResult.UserStatusInfo userStatusInfo = getUserStatusInfo();
            // Without a stored doctor id the method returns, and the callback is never called.
            if (null == userStatusInfo) return;
            final String doctorId = userStatusInfo.getDoctorId();
            if (TextUtils.isEmpty(doctorId)) return;
            Map<String, String> map = new HashMap<>();
            map.put("doctor_id", doctorId);
            ApiManager.getInstance().request(request, AppCBSApi.class, "getUserPhone", map, new ResponseCallback<UserPhoneResult>() {
                @Override
                public void onNoNetwork(ApiCall<UserPhoneResult> call) {
                    if (null != callback) callback.onNoNetwork(call);
                }

                @Override
                public void onWaiting(ApiCall<UserPhoneResult> call) {
                    if (null != callback) callback.onWaiting(call);
                }

                @Override
                public void onRequest(ApiCall<UserPhoneResult> call) {
                    if (null != callback) callback.onRequest(call);
                }

                @Override
                public void onResponse(ApiCall<UserPhoneResult> call, UserPhoneResult response) {
                    // Every response is cached with the current time; one whose phone is null or
                    // empty is requested again on the next call by the check above.
                    userPhone = response;
                    phoneFetchTime = System.currentTimeMillis();
                    if (null != callback) callback.onResponse(call, response);
                }

                @Override
                public void onFailure(ApiCall<UserPhoneResult> call, Throwable throwable) {
                    if (null != callback) callback.onFailure(call, throwable);
                }
            });
        } else {
            // The cached path replays the request stages on the main thread: onWaiting(null) runs
            // immediately on the caller's thread, onRequest(null) after 100 ms and
            // onResponse(null, userPhone) after 600 ms, so callbacks must accept a null call.
            Handler handler = new Handler(Looper.getMainLooper());
            if (null != callback) callback.onWaiting(null);
            if (null != callback) handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onRequest(null);
                }
            }, 100);
            if (null != callback) handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(null, userPhone);
                }
            }, 600);
        }
    }

    public void showShortVideoError(HostFragment host, String error, final Runnable callback) {
        // With a null host no dialog is shown and callback never runs; otherwise callback runs
        // when the dialog is dismissed.
        if (null != host) {
            String action = host.getResString(R.string.video_record_str_32);
            Bundle bundle = new Bundle();
            bundle.putString("Action", action);
            bundle.putString("Message", error);
            ShortVideoErrorDialog dialog = new ShortVideoErrorDialog();
            dialog.setArguments(bundle);
            dialog.setOnDismissCallback(() -> {
                if (null != callback) callback.run();
            });
            // Uses the host's child fragment manager, so the dialog belongs to the host fragment
            // rather than the activity.
            dialog.show(host.getChildFragmentManager(), "ShortVideoErrorDialog");
        }
    }

    public void updateTopTip(
            DownloadRequest request,
            View container,
            TextView content,
            TextView action,
            ImageView close,
            View.OnClickListener refreshClickListener) {
        // Same banner logic with an empty override text, so only the stored status decides.
        updateTopTipWithText(request, container, content, action, close, "", refreshClickListener);
    }

    public void updateTopTipWithText(
            DownloadRequest request,
            View container,
            TextView content,
            TextView action,
            ImageView close,
            String text,
            View.OnClickListener refreshClickListener) {
        SP appPreferences = SP.getInstance2();
        UserInfoResult.UserStatusInfo userStatusInfo = appPreferences.getUserStatusInfo();
        // Nothing changes when any view is null or no status can be parsed.
        if ( null == userStatusInfo
                || null == container
                || null == content
                || null == action
                || null == close
                ) return;

        // A non-empty text takes precedence over every status. It is shown alone as HTML, and the
        // container is tagged RedPacketTip, which parseFloatOrZero later reads as 0.
        if (!TextUtils.isEmpty(text)) {
            content.setText(Html.fromHtml(text));
            content.setVisibility(View.VISIBLE);
            action.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.setTag("RedPacketTip");
            return;
        }

        // userStatus 0 and 6 choose different wording for the same authenStatus codes 0 to 3; any
        // other userStatus hides the banner.
        int userStatus = userStatusInfo.getUserStatus();
        if (0 == userStatus) {
            // authenStatus 0 and 3 send the user to authentication with the Auth tag. 1 asks for a
            // bank card unless one is stored, 2 shows a closable notice, and any other value hides
            // the banner.
            int authenStatus = userStatusInfo.getAuthenStatus();
            if (0 == authenStatus) {
                String contentStr = container.getResources().getString(R.string.ws_item_top_auth0_tip);
                String actionStr = container.getResources().getString(R.string.ws_item_top_auth0_goto);
                String presentationColor = "#43adc8";
                // The font tag makes Html.fromHtml colour the action #43adc8. The container click
                // goes to the caller's refresh listener, and the tag records which case was shown.
                String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                // The trailing " &nbsp " keeps a gap between the content text and the separate
                // action text.
                content.setText(Html.fromHtml(contentStr + " &nbsp "));
                action.setText(Html.fromHtml(actionStr2));
                content.setVisibility(View.VISIBLE);
                action.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                container.setTag("Auth");
                container.setOnClickListener(refreshClickListener);
            } else if (1 == authenStatus) {
                String bankCardId = userStatusInfo.getBankcardId();
                // With a bank card already stored there is nothing to ask for, so the banner hides
                // and its tag stays as it was.
                if (!TextUtils.isEmpty(bankCardId)) {
                    container.setVisibility(View.GONE);
                } else {
                    String contentStr = container.getResources().getString(R.string.ws_item_top_auth4_tip);
                    String actionStr = container.getResources().getString(R.string.ws_item_top_auth4_goto);
                    String presentationColor = "#43adc8";
                    String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                    content.setText(Html.fromHtml(contentStr));
                    action.setText(Html.fromHtml(actionStr2));
                    content.setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    container.setTag("SetBankCard");
                    container.setOnClickListener(refreshClickListener);
                }
            } else if (2 == authenStatus) {
                String contentStr = container.getResources().getString(R.string.ws_item_top_auth2_tip);
                String actionStr = container.getResources().getString(R.string.ws_item_top_auth2_goto);
                String presentationColor = "#43adc8";
                String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                content.setText(Html.fromHtml(contentStr + " &nbsp "));
                action.setText(Html.fromHtml(actionStr2));
                content.setVisibility(View.VISIBLE);
                action.setVisibility(View.VISIBLE);
                // When closable, the close button hides the banner, records the choice through
                // hideAuthingCloseAction and broadcasts HideAuthingTip. The container click is
                // removed so that only the button acts. When isShowAuthingCloseAction is false,
                // the banner is hidden instead.
                if (isShowAuthingCloseAction()) {
                    container.setVisibility(View.VISIBLE);
                    container.setOnClickListener(null);
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAuthingCloseAction();
                            container.setVisibility(View.GONE);
                            BaseApplication.getInstance().sendLocalBroadcast("HideAuthingTip", null);
                        }
                    });
                } else {
                    container.setVisibility(View.GONE);
                }
            } else if (3 == authenStatus) {
                // An empty reason shows the generic rejection text; otherwise the reason is
                // formatted into the auth7 string.
                String failReason = userStatusInfo.getAuthenResaon();
                if (TextUtils.isEmpty(failReason)) {
                    String contentStr = container.getResources().getString(R.string.ws_item_top_auth1_tip);
                    String actionStr = container.getResources().getString(R.string.ws_item_top_auth1_goto);
                    String presentationColor = "#43adc8";
                    String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                    content.setText(Html.fromHtml(contentStr + " &nbsp "));
                    action.setText(Html.fromHtml(actionStr2));
                    content.setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    container.setTag("Auth");
                    container.setOnClickListener(refreshClickListener);
                } else {
                    String contentStr = container.getResources().getString(R.string.ws_item_top_auth7_tip, failReason);
                    String actionStr = container.getResources().getString(R.string.ws_item_top_auth7_goto);
                    String presentationColor = "#43adc8";
                    String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                    content.setText(Html.fromHtml(contentStr + " &nbsp "));
                    action.setText(Html.fromHtml(actionStr2));
                    content.setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    container.setTag("Auth");
                    container.setOnClickListener(refreshClickListener);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        } else if (6 == userStatus) {
            // 视图的 tag 可能带有金额
            String tag = (String) container.getTag();
            float money = parseFloatOrZero(tag);

            // Unlike userStatus 0, an authenStatus outside 0 to 3 has no branch here, so the
            // banner keeps its previous state.
            int authenStatus = userStatusInfo.getAuthenStatus();
            if (0 == authenStatus) {
                String contentStr = money > 0 ?
                        container.getResources().getString(R.string.ws_item_top_auth8_tip, String.valueOf(money)) :
                        container.getResources().getString(R.string.ws_item_top_auth_tip);
                String actionStr = container.getResources().getString(R.string.ws_item_top_auth_goto);
                String presentationColor = "#43adc8";
                String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                content.setText(Html.fromHtml(contentStr + " &nbsp "));
                action.setText(Html.fromHtml(actionStr2));
                content.setVisibility(View.VISIBLE);
                action.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                container.setTag("Auth");
                container.setOnClickListener(refreshClickListener);
            } else if (1 == authenStatus) {
                // Under userStatus 6, authenStatus 1 always hides the banner, whether or not a
                // bank card is stored.
                container.setVisibility(View.GONE);
            } else if (2 == authenStatus) {
                // With money above 0, both the content and the action switch to the auth8 pair;
                // otherwise the auth6 pair is used.
                String contentStr = money > 0 ?
                        container.getResources().getString(R.string.ws_item_top_auth8_tip, String.valueOf(money)) :
                        container.getResources().getString(R.string.ws_item_top_auth6_tip);
                String actionStr = money > 0 ?
                        container.getResources().getString(R.string.ws_item_top_auth8_goto) :
                        container.getResources().getString(R.string.ws_item_top_auth6_goto);
                String presentationColor = "#43adc8";
                String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                content.setText(Html.fromHtml(contentStr + " &nbsp "));
                action.setText(Html.fromHtml(actionStr2));
                content.setVisibility(View.VISIBLE);
                action.setVisibility(View.VISIBLE);
                if (isShowAuthingCloseAction()) {
                    container.setVisibility(View.VISIBLE);
                    container.setOnClickListener(null);
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAuthingCloseAction();
                            container.setVisibility(View.GONE);
                            BaseApplication.getInstance().sendLocalBroadcast("HideAuthingTip", null);
                        }
                    });
                } else {
                    container.setVisibility(View.GONE);
                }
            } else if (3 == authenStatus) {
                String failReason = userStatusInfo.getAuthenResaon();
                if (TextUtils.isEmpty(failReason)) {
                    String contentStr = container.getResources().getString(R.string.ws_item_top_auth1_tip);
                    String actionStr = container.getResources().getString(R.string.ws_item_top_auth1_goto);
                    String presentationColor = "#43adc8";
                    String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                    content.setText(Html.fromHtml(contentStr + " &nbsp "));
                    action.setText(Html.fromHtml(actionStr2));
                    content.setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    container.setTag("Auth");
                    container.setOnClickListener(refreshClickListener);
                } else {
                    String contentStr = container.getResources().getString(R.string.ws_item_top_auth7_tip, failReason);
                    String actionStr = container.getResources().getString(R.string.ws_item_top_auth7_goto);
                    String presentationColor = "#43adc8";
                    String actionStr2 = "<font color='" + presentationColor + "'>" + actionStr + "</font>";
                    content.setText(Html.fromHtml(contentStr + " &nbsp "));
                    action.setText(Html.fromHtml(actionStr2));
                    content.setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    container.setTag("Auth");
                    container.setOnClickListener(refreshClickListener);
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    public void applyBeautifySettings(VideoRecordCheckResult eligibleResult) {
        // A null result leaves every stored setting unchanged; otherwise all nine basic and effect
        // values are overwritten together.
        if (null == eligibleResult) return;
        setVrBasicOn(eligibleResult.isBeautifyOn());
        setVrBasicBeautify(eligibleResult.getBeautify());
        setVrBasicWhiten(eligibleResult.getWhiten());
        setVrBasicRedden(eligibleResult.getRedden());
        setVrEffectSharp(eligibleResult.getSharpIntensity());
        setVrEffectWhiten(eligibleResult.getWhitenIntensity());
        setVrEffectSmooth(eligibleResult.getSmoothIntensity());
        setVrEffectEye(eligibleResult.getEyeIntensity());
        setVrEffectOverall(eligibleResult.getOverallIntensity());
    }

    public void applyVideoNsLevel(VideoRecordCheckResult eligibleResult) {
        if (null == eligibleResult) return;
        // Copies the result's video NS level into the voice NS mode; a null result does nothing.
        setVoiceNsMode(eligibleResult.getVideoNSLevel());
    }

    public final void sendContactMessage(
            final BaseActivity activity,
            int type,
            String content) {
        // type and content go to the contact API as strings. activity must not be null, because
        // the request is sent through it.
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        map.put("content", content);
        activity.request(AppCBSApi.class, "contact", map, new ResponseCallback<ContactResult>() {
            @Override
            public void onNoNetwork(ApiCall<ContactResult> call) {

            }

            @Override
            public void onWaiting(ApiCall<ContactResult> call) {
                AppUtils.log("SP", call.toString());
                // onWaiting and onRequest both show the loading dialog, and onResponse and
                // onFailure close it; no-network is ignored, so neither a dialog nor a toast
                // appears then.
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onRequest(ApiCall call) {
                AppUtils.log("SP", call.toString());
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall call, ContactResult data) {
                AppUtils.log("SP", call.toString());
                activity.closeSimpleLoadDialog();
                // A null result is shown as a network error, a failed one shows the server's
                // message, and success shows the thank-you tip.
                if (null != data) {
                    if (data.isSuccess()) {
                        activity.showToast(activity.getString(R.string.ws_help_ok_tip));
                    } else {
                        activity.showToast(data.getMsg());
                    }
                } else {
                    activity.showToast(activity.getString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(ApiCall call, Throwable t) {
                AppUtils.log("SP", call.toString());
                activity.closeSimpleLoadDialog();
                activity.showToast(activity.getString(cn.fenvatec.common.R.string.error_network_error_tip));
            }
        });
    }

    public String buildCnkPath(String subPath) {
        // An empty subPath returns an empty string without computing the code; otherwise "img",
        // for example, gives "img/" followed by the doctor code.
        if (TextUtils.isEmpty(subPath)) return "";
        String doctorCode = buildDoctorCode();
        return String.format(Locale.CHINESE, "%s/%s", subPath, doctorCode);
    }

    public String buildPhotoFolderPath(Context context) {
        // Without a context the date part is "0", giving cnkfile1/M04/0; otherwise today's date in
        // yyyy-MM-dd form is used, in the device's time zone.
        String timeStr = "0";
        if (null != context) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            timeStr = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "%s/%s", "cnkfile1/M04", timeStr);
    }

    public String buildRecordFolderPath(Context context) {
        // Builds the same path as buildPhotoFolderPath, by the same steps.
        String timeStr = "0";
        if (null != context) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            timeStr = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "%s/%s", "cnkfile1/M04", timeStr);
    }

    public String buildDateFolderPath(Context context) {
        // Builds the same path as buildPhotoFolderPath, by the same steps.
        String timeStr = "0";
        if (null != context) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            timeStr = sdf.format(new Date());
        }
        return String.format(Locale.CHINESE, "%s/%s", "cnkfile1/M04", timeStr);
    }

    public String buildDoctorCode() {
        // Same format as getDoctorObjectPrefix, applied to getDoctorId(), so it follows whichever
        // doctor is currently stored.
        return String.format(Locale.CHINESE,
                "%s%d",
                getInstance2().shortHash(getDoctorId()),
                10000);
    }

    public String buildVersionFolderPath(Context context) {
        // versionCode stays 0 when context is null or the package is not found, which gives
        // cnkfile1/M03/0.
        int versionCode = 0;
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return String.format(Locale.CHINESE, "%s/%s", "cnkfile1/M03", String.valueOf(versionCode));
    }

    public final void requestCallback(BaseActivity activity) {
        // Sends contact type 1 with a fixed request text. The event is tracked right away, before
        // the request completes.
        sendContactMessage(activity, 1, "请给我回电话");
        activity.trackEvent("260003");
    }

    public void showHelpContent(BaseActivity activity) {
        // Wires the three help actions, then shows the dialog and tracks that it opened.
        WSHelpContentFragment fragment = new WSHelpContentFragment();
        fragment.setOnActionClickListener(new WSHelpContentFragment.OnActionClickListener() {
            @Override
            public void onCallPhone() {
                final String serviceNumber = "4000000000";
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call; NEW_TASK lets the intent start from any context.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.trackEvent("260002");
            }

            @Override
            public void onRequestCallback() {
                // Runs on the listener's callback and reuses the fixed callback request, so the
                // same contact path and dialogs apply.
                SP.this.requestCallback(activity);
            }

            @Override
            public void onInputHelp() {
                SP.this.showInputHelpNote(activity);
            }
        });
        activity.showDialogFragment(fragment);
        activity.trackEvent("260001");
    }

    public final void showInputHelpNote(BaseActivity activity) {
        WSInputHelpNoteDialog dialog = new WSInputHelpNoteDialog();
        dialog.setOnActionClickListener(new WSInputHelpNoteDialog.OnActionClickListener() {
            @Override
            public void onActionClick(WSInputHelpNoteDialog dlg, String note) {
                // The dialog closes before the note is sent, and the note is passed on as given,
                // even when empty.
                dlg.dismiss();
                SP.this.sendHelpMessage(activity, note);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "WSInputHelpNoteDialog");
    }

    public final void sendHelpMessage(BaseActivity activity, String content) {
        // Uses the same contact type 1 as requestCallback, with the user's note as content, and
        // tracks its own event.
        sendContactMessage(activity, 1, content);
        activity.trackEvent("260004");
    }

    // 默认构造函数
    public SP() {
        // Each construction registers this object through AppConfig.setInstance; getInstance2
        // returns the holder's instance.
        super();
        AppConfig.setInstance(this);
    }

    public static float parseFloatOrZero(String tag) {
        // Examples: null or "" give 0, "12.5" gives 12.5, and a tag such as "Auth" fails to parse
        // and gives 0.
        if (TextUtils.isEmpty(tag)) {
            return 0;
        } else {
            try {
                return Float.parseFloat(tag);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Answers only through getType. For the SharedPreferences authority with path /isLogin, it
     * returns the login flag as "true" or "false". Every other URI and every other operation
     * returns null or 0 and changes nothing, so the flag is read through getType rather than a
     * cursor.
     */
    public static final class SPContentProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; SP is reached through its singleton when getType runs.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Both authority and path must match exactly; a trailing slash or another path returns
            // null.
            if ("cn.yl.beijing.xijingid.SharedPreferences".equals(uri.getAuthority())) {
                if ("/isLogin".equals(uri.getPath())) {
                    return String.valueOf(SP.getInstance2().isLogin());
                }
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }

}
