/*
 * Sets up the app's processes and holds app-wide callbacks. On start it creates two notification
 * channels in every process. In the main process only, it also initialises the settings store SP,
 * the API layer, the two OSS uploaders and the IM listeners; the push process only logs. Most
 * other hooks first check isMainProcess, which reads the process name from /proc, so their work
 * runs only in the main process. Both uploaders share ossTokenProvider, which caches one
 * federation token in tokenTime, tokenExpiration and ossToken and fetches it with
 * questionerCallback, while the static helpers reach the instance through
 * BaseApplication.getInstance() and cast it to this class.
 */
package cn.fenvatec.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.yl.beijing.xijingid.BuildConfig;
import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsPushMessageReceiver;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.result.AliOSSParamsResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.result.YLResult;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMReceiveMessageListener;
import com.dalritec.core.im.PatientInfoMessage;
import com.dalritec.core.im.TextMessage;

import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsManager;
import unnamed.ApiManager;
import unnamed.ApiOptions;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AudioPlayerManager;
import unnamed.BaseFragmentPresenter;
import unnamed.DownloadRequest;
import unnamed.NotificationHelper;
import unnamed.OssMediaUploader;
import unnamed.OssUploader;

public class YLApplication extends BaseApplication<BaseFragmentPresenter> {
    /**
     * Wall-clock milliseconds when ossToken was last fetched; the token provider refetches once
     * more than 600,000 ms have passed since then.
     */
    public long tokenTime;
    /**
     * Expiry taken from the cached token's getExpiration() and compared with the current time
     * divided by 1000, so it is treated as seconds.
     */
    public long tokenExpiration;
    /**
     * Federation token shared by both uploaders through ossTokenProvider; null before the first
     * fetch and again after any failed fetch.
     */
    public OSSFederationToken ossToken;
    /**
     * Filled lazily by questionerCallback.giveRequestId() and then reused by every later call.
     */
    public String requestId;

    /**
     * Regular channel with id "xijing"; onCreate calls this in every process.
     */
    public final void createNotificationChannel() {
        final String channelId = "xijing";
        String channelName = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_desc);
        NotificationHelper.createChannel(this, channelId, channelName, description);
    }

    /**
     * Same name and description as the regular channel, but created through createSilentChannel
     * under its own id, "xijing.Silent".
     */
    public final void createSilentNotificationChannel() {
        final String channelId = "xijing.Silent";
        String channelName = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_desc);
        NotificationHelper.createSilentChannel(this, channelId, channelName, description);
    }

    @Override
    public BaseFragmentPresenter createComponent() {
        return new BaseFragmentPresenter();
    }

    @Override
    public int getStatusBarColor() {
        // 状态栏颜色：Android 6.0 以下为深灰色，以上为白色
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0xFF666666 : Color.WHITE;
    }

    /**
     * Runs for every created activity. In the main process it records activity time and hands any
     * activity whose toString() starts with the checked package prefix to the analytics manager.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isMainProcess()) {
            SP.getInstance2().updateActiveTime();
            // 仅限 cn.org.bjca 包下的 Activity
            if (activity.toString().startsWith("cn.org.bjca")) {
                AnalyticsManager.getInstance().attach(activity);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Read once here and passed to ApiManager.init as its last argument.
        boolean debuggable = AppUtils.isDebuggable();
        Log.d("YLApplication", "Debuggable: " + debuggable);

        // 注册推送服务渠道
        createNotificationChannel();
        // Both channels are created before any process check, so every process of the app creates
        // them, :push included.
        createSilentNotificationChannel();

        // Only the main process sets up services. SP.init must stay first because each later step
        // reads from SP: the environment name and both ApiManager provider callbacks.
        if (isMainProcess()) {
            // 初始化设置存储单元
            SP.getInstance2().init(this);

            // 初始化接口服务
            String s = SP.getInstance2().getAppUrlType();
            // 未知的环境名称
            if (!AppUtils.isDevBuild() && !"release".equals(s) && !"develop".equals(s)
                    && !"test".equals(s) && !"sandbox".equals(s)) {
                // Outside dev builds, any stored environment name other than release, develop,
                // test or sandbox is reset. A null name also takes this path because the equals
                // calls are made on the literals.
                AppUtils.resetEnvironment();
            }
            // The base URL is fixed here; the stored environment name only decides the reset
            // above.
            String baseUrl = "https://api.service.example/";
            AppUtils.log("YLApplication", "data base url: " + baseUrl);
            // The anonymous provider gives ApiManager a log folder and the device id, both read
            // from SP each time they are asked for. The log folder is whatever buildCnkPath
            // returns for the record folder, with "/log" appended.
            ApiManager.getInstance().init(this, 15, baseUrl, "API_SECRET_PLACEHOLDER", null, new ApiOptions.Provider() {
                @Override
                public String getLogFolder(String packageName) {
                    String baseFolder = SP.getInstance2().buildRecordFolderPath(YLApplication.this);
                    String cancerFolder = SP.getInstance2().buildCnkPath(baseFolder);
                    String path = cancerFolder + "/log";
                    return path;
                }

                @Override
                public String getDeviceId() {
                    return SP.getInstance2().getDeviceId();
                }
            }, 500, debuggable);

            // 初始化阿里云平台
            OssUploader.getInstance().init(this, BuildConfig.ABU, BuildConfig.ABN, ossTokenProvider);
            // Both uploaders receive the same ossTokenProvider, so they share one cached token.
            // The field is already set here because instance initialisers run during construction,
            // before onCreate.
            OssMediaUploader.getInstance().init(this, BuildConfig.AVBU, BuildConfig.AVBN, ossTokenProvider);

            // 添加 Rong Cloud 收信监听器
            IM.getInstance().addReceiveMessageListener(messageListener);
            // 添加 IMConnectSuccessListener
            IM.getInstance().setOnIMConnectSuccessListener(connectSuccessListener);
        }

        // Checked separately from the main-process block; in the :push process nothing but this
        // log line runs.
        if (isPushProcess()) {
            // :push
            AppUtils.log("YLApplication", ":push process start ...");
        }
    }

    /**
     * Builds push parameters from the stored auth info. uid and token are each added only when
     * non-empty, so a logged-out user or any non-main process yields an empty map.
     */
    @Override
    public Map<String, Object> getPushParams() {
        Map<String, Object> params = new HashMap<>();
        if (isMainProcess()) {
            UserInfoResult.UserAuthInfo authInfo = SP.getInstance2().getUserAuthInfo();
            String uid = null == authInfo ? "" : authInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }
            String token = null == authInfo ? "" : authInfo.getToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
        }
        return params;
    }

    @Override
    public String getLastLoginName() {
        return SP.getInstance2().getLastLoginName();
    }

    @Override
    public int getNoNetworkLayout() {
        return R.layout.view_no_network;
    }

    @Override
    public int getNetworkErrorActionId() {
        return R.id.network_error_action_reload;
    }

    @Override
    public void onLevelChanged(int level) {
        super.onLevelChanged(level);
        // AppConfig.getInstance() can be null here. Only when the config reports the upload router
        // open is a background recheck started, and both callback outcomes are ignored.
        if (AppConfig.getInstance() != null && AppConfig.getInstance().isUploadRouterOpen()) {
            OssMediaUploader.getInstance().checkRouterAsync(new OssMediaUploader.RouterCallback() {
                @Override
                public void onFailure() {
                    // Empty.
                }

                @Override
                public void onResult(boolean isUploadRouterOpen) {
                    // Empty.
                }
            });
        }
    }

    @Override
    public void onForceLogout(int errorCode, String errorMsg) {
        // Clears all login state before opening LoginActivity. "From" names the reason only for
        // shot-off, banned or rejected codes and is absent for any other code. "Msg" is always
        // put, even when errorMsg is null.
        if (isMainProcess()) {
            YLApplication.logoutAll();
            Bundle bundle = new Bundle();
            if (YLResult.isShotOff(errorCode)) {
                bundle.putString("From", "YLApplication.ShotOff");
            } else if (YLResult.isBanned(errorCode)) {
                bundle.putString("From", "YLApplication.Banned");
            } else if (YLResult.isReject(errorCode)) {
                bundle.putString("From", "YLApplication.Reject");
            }
            bundle.putString("Msg", errorMsg);
            YLApplication.getInstance().launchActivity(LoginActivity.class, bundle);
        }
    }

    @Override
    public void onSessionChanged(String sessionId, boolean recoverable) {
        // Every call refreshes the active time, but a new API session starts only for a non-null
        // id. So a null token, as updateUserAuthInfo passes for null auth info, only marks
        // activity.
        if (isMainProcess()) {
            SP.getInstance2().updateActiveTime();
            if (sessionId != null) ApiManager.getInstance().beginSession();
        }
    }

    /**
     * Returns null when the running application is not a YLApplication.
     */
    public static DownloadRequest getQuestionerCallback() {
        BaseApplication app = BaseApplication.getInstance();
        return (app instanceof YLApplication ? ((YLApplication) app).questionerCallback : null);
    }

    /**
     * An empty or null target gives false. For the package name itself, a process whose name
     * cannot be read (null) counts as the main process. Any other target, such as
     * "<package>:push", must equal the read name exactly. Each call reads /proc and logs three
     * lines again.
     */
    public final boolean isProcess(String targetProcess) {
        if (!TextUtils.isEmpty(targetProcess)) {
            // 获得当前包名
            String packageName = getApplicationContext().getPackageName();
            // 获得当前进程名
            String processName = getProcessName(android.os.Process.myPid());
            AppUtils.log("YLApplication", "package: " + packageName);
            AppUtils.log("YLApplication", "process: " + processName);
            AppUtils.log("YLApplication", "build type: " + AppUtils.getBuildType());
            if (targetProcess.equals(packageName)) {
                return (null == processName || processName.equals(packageName));
            } else {
                return targetProcess.equals(processName);
            }
        }
        return false;
    }

    public final boolean isMainProcess() {
        return isProcess(getApplicationContext().getPackageName());
    }

    public final boolean isPushProcess() {
        return isProcess(getApplicationContext().getPackageName() + ":push");
    }

    /**
     * /proc/<pid>/cmdline ends the name with NUL bytes and has no newline, so readLine returns the
     * name plus trailing NULs. String.trim() removes them because it strips every char up to
     * U+0020. Any failure to read gives null.
     */
    public static String getProcessName(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Empty.
        }
        return null;
    }

    /**
     * The cast throws ClassCastException under any other Application class. In the main process,
     * teardown runs in this order: API session, audio player, stored login state, IM connection,
     * analytics.
     */
    public static void logoutAll() {
        if (((YLApplication) BaseApplication.getInstance()).isMainProcess()) {
            ApiManager.getInstance().clearSession();
            AudioPlayerManager.getInstance().release();
            SP.getInstance2().clearLoginState();
            IM.getInstance().logout();
            AnalyticsManager.getInstance().reset();
        }
    }

    public static void killApp() {
        if (((YLApplication) BaseApplication.getInstance()).isMainProcess()) {
            logoutAll();
            BaseApplication.getInstance().finishAllActivities();
            // After logout and finishAllActivities are requested, the kill -9 on this pid is
            // posted 500 ms later to the main looper. An IOException from exec is swallowed, and
            // the process then keeps running.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // kill
                try {
                    Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
                } catch (IOException ignore) {
                    // Empty.
                }
            }, 500);
        }
    }

    /**
     * Saves the auth info, null included, then reports a session change with its token, or with
     * null when the info itself is null.
     */
    public static void updateUserAuthInfo(UserInfoResult.UserAuthInfo userAuthInfo) {
        if (((YLApplication) BaseApplication.getInstance()).isMainProcess()) {
            SP.getInstance2().saveUserAuthInfo(userAuthInfo);
            BaseApplication.getInstance().onSessionChanged(null == userAuthInfo ? null : userAuthInfo.getToken(), false);
        }
    }

    public static void goToLogin() {
        goToLoginWithBundle(null);
    }

    /**
     * A null bundle, as sent by goToLogin, reaches launchActivity unchanged. Logout runs before
     * the launch, so the login screen starts with no session.
     */
    public static void goToLoginWithBundle(Bundle bundle) {
        if (((YLApplication) BaseApplication.getInstance()).isMainProcess()) {
            logoutAll();
            BaseApplication.getInstance().launchActivity(LoginActivity.class, bundle);
        }
    }

    /**
     * Chat-room messages return at once, with no notification and no message-time update.
     */
    public final IMReceiveMessageListener messageListener = (message -> {
        // Push
        Conversation.ConversationType type = message.getConversationType();

        // 如果是 ChatRoom 则不弹 push
        if (type == Conversation.ConversationType.CHATROOM) {
            return;
        }

        // A system message from sender im_disable or im_enable also broadcasts
        // UpdateConsDetailState, then falls through to the notification logic.
        if (type == Conversation.ConversationType.SYSTEM) {
            String targetId = message.getSenderUserId();
            // 如果是问诊已禁用文本输入/语音输入消息
            if ("im_disable".equals(targetId) || "im_enable".equals(targetId)) {
                YLApplication.this.sendLocalBroadcast("UpdateConsDetailState", null);
            }
        }

        // A notification needs both the message-notify setting and the app being in the
        // background.
        if (SP.getInstance2().isMsgNotifyFirstOpen()) {
            // 应用在后台时弹出通知
            if (SystemUtils.isInBackground(YLApplication.this)) {
                // The title is always str_52. The second line pt is str_53 for a patient-info
                // message and str_52 otherwise. The body is the text of a TextMessage and empty
                // otherwise; for example, a TextMessage "hi" gives (str_52, str_52, "hi").
                MessageContent messageContent = message.getContent();
                String title = getString(R.string.str_52);
                String pt = "";
                String msg = "";
                if (messageContent instanceof TextMessage) {
                    msg = ((TextMessage) messageContent).getContent();
                } else if (messageContent instanceof PatientInfoMessage) {
                    pt = getString(R.string.str_53);
                }
                if (TextUtils.isEmpty(pt)) {
                    pt = getString(R.string.str_52);
                }
                if (TextUtils.isEmpty(msg)) {
                    // A null text becomes an empty string, so the body handed on is never null.
                    msg = "";
                }
                // PRIVATE and SYSTEM conversations pass their target id to the notification; every
                // other type gets the default notification without one.
                if (type == Conversation.ConversationType.PRIVATE) {
                    // 单聊
                    ConsPushMessageReceiver.showPrivateNotification(title, pt, msg, message.getTargetId());
                } else if (type == Conversation.ConversationType.SYSTEM) {
                    // 系统消息
                    ConsPushMessageReceiver.showSystemNotification(title, pt, msg, message.getTargetId(), "");
                } else {
                    ConsPushMessageReceiver.showDefaultNotification(title, pt, msg);
                }
            }
        }
        // Reached for every message except chat-room ones, whether or not a notification was
        // shown.
        SP.getInstance2().updateMessageTime();
    });

    /**
     * On IM connect, registers the user id with the stored display name, or with an empty name
     * when no status info is saved.
     */
    public final IM.OnIMConnectSuccessListener connectSuccessListener = userId -> {
        UserInfoResult.UserStatusInfo userInfo = SP.getInstance2().getUserStatusInfo();
        IM.putUserInfo(userId,null == userInfo ? "" : userInfo.getName());
    };

    public OssUploader.TokenProvider ossTokenProvider = new OssUploader.TokenProvider() {
        @Override
        public OSSFederationToken getToken() {
            long now = System.currentTimeMillis();
            // The token is stale once the current second reaches tokenExpiration or more than 600
            // s have passed since tokenTime. Example: fetched at 1,000,000 ms with expiration
            // 5,000 s. At 1,600,001 ms its age is 600,001 ms, above 600,000, so it refetches even
            // though 1,600 is below 5,000.
            boolean isTokenOverdued = (now / 1000 >= tokenExpiration || now - tokenTime > 600 * 1000);
            if (ossToken == null || isTokenOverdued) {
                // The parameter request is sent with an empty map.
                HashMap<String, Object> hashMap = new HashMap<>();
                try {
                    AliOSSParamsResult aliOSSParamsResult = (AliOSSParamsResult) ApiManager.getInstance()
                            .createCall(questionerCallback, AppCBSApi.class, "getAliOSSParams", hashMap).execute()
                            .body();
                    if (aliOSSParamsResult != null && aliOSSParamsResult.isSuccess()) {
                        ossToken = new OSSFederationToken(
                                aliOSSParamsResult.getAccessKeyId(),
                                aliOSSParamsResult.getAccessKeySecret(),
                                aliOSSParamsResult.getSecurityToken(),
                                aliOSSParamsResult.getExpiration());

                        // tokenExpiration and tokenTime change only on success, together with the
                        // token.
                        tokenExpiration = ossToken.getExpiration();
                        tokenTime = System.currentTimeMillis();
                    } else {
                        // A failed response or an IOException clears the token, so the caller gets
                        // null and the next call fetches again. Other exceptions are not caught
                        // here and propagate to the caller.
                        ossToken = null;
                    }
                } catch (IOException e) {
                    ossToken = null;
                }
            }
            return ossToken;
        }
    };

    /**
     * Request callback that the token provider passes to createCall and that getQuestionerCallback
     * exposes; both result hooks do nothing.
     */
    public DownloadRequest questionerCallback = new DownloadRequest() {
        @Override
        public boolean questionerResponsable() {
            return false;
        }

        @Override
        public boolean responseCallbackable() {
            return true;
        }

        @Override
        public String giveRequestId() {
            // The id is built once as "<anonymous class name>-Questioner-<millis>" and stored in
            // requestId, so every later request gets the same value.
            if (TextUtils.isEmpty(requestId)) {
                requestId = getClass().getName() + "-Questioner-" +
                        System.currentTimeMillis();
            }
            return requestId;
        }

        @Override
        public void onQuestionerResponseSuccess() {
            // Empty.
        }

        @Override
        public void onQuestionerError(int errno, String error) {
            // Empty.
        }
    };
}
