/*
 * Wraps the RongIM chat SDK behind one process-wide instance that fetches credentials, connects,
 * and passes SDK events on to app listeners. init reads a cached app key and token from the
 * "AppIM" preferences. With a token it reconnects directly. Without one it asks the server,
 * through an OnCreateCallListener call or the apiClass "getIMInfos" endpoint, for user id, app key
 * and token, then stores them, initializes the SDK and connects. Status, receive and send
 * listeners are held through SoftReferences and pruned of collected ones before those
 * notifications, and message extras are JSON strings read and written by reflection on the
 * content's getExtra/setExtra methods.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.result.IMInfoResult;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.ReflectUtils;
import unnamed.AppUtils;
import unnamed.DownloadRequest;
import unnamed.ApiManager;
import unnamed.ResponseCallback;

public final class IM {
    /**
     * Cache of UserInfo by user id that the SDK's user info provider reads. It is filled by
     * putUserInfo and by placeholders for senders of messages with JSON extras, and lookups for
     * unknown ids return null.
     */
    private static final Map<String, UserInfo> sUserInfos = new HashMap<>();
    /**
     * Conversation types whose unread messages are counted by the observer and whose conversations
     * logout clears.
     */
    private static final ConversationType[] sConversationTypes = new ConversationType[]{
            ConversationType.PRIVATE,
            ConversationType.GROUP,
            ConversationType.CHATROOM,
            ConversationType.DISCUSSION,
    };

    /**
     * True only after initRongIM has run. logout resets it, so logout skips SDK calls when the SDK
     * was never initialized.
     */
    private boolean mInited;
    /**
     * Private "AppIM" preferences holding "RongAppKey", "RongUserId" and "RongToken". It is null
     * until init, and only getUserId and logout check for that.
     */
    private SharedPreferences mSP;
    private String mMiAppId;
    private String mMiAppKey;
    private String mOppoAppKey;
    private String mOppoAppSecret;
    /**
     * Request context set by check and used for the credential API call. Because it is held
     * softly, a new SimpleQuestioner stands in when it has been cleared.
     */
    private SoftReference<DownloadRequest> mQuestioner;
    private OnCreateCallListener mOnCreateCallListener;
    private OnIMConnectSuccessListener mOnIMConnectSuccessListener;
    /**
     * The listener lists hold SoftReferences, so a listener the app stops referencing can be
     * collected and later pruned. Adding does not check for duplicates.
     */
    private final List<SoftReference<IMStatusChangedListener>> mIMStatusChangedListeners = new ArrayList<>();
    private final List<SoftReference<IMReceiveMessageListener>> mIMReceiveMessageListeners = new ArrayList<>();
    private final List<SoftReference<IMSendMessageListener>> mIMSendMessageListeners = new ArrayList<>();
    private SoftReference<IMCreateMessageExtraListener> mIMCreateMessageExtraListener = null;

    private final RongIMClient.ConnectionStatusListener mRongConnectionStatusListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            // Drops collected status listeners, then maps each SDK status onto one of four
            // callbacks: connecting, connected, disconnected or offline.
            checkNullIMStatusChangedListener();
            switch (connectionStatus) {
                case CONNECTING:
                    for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                        IMStatusChangedListener listener = ref.get();
                        if (listener != null)
                            listener.onIMConnecting();
                    }
                    AppUtils.log("IM", "RongIM ConnectionStatus: CONNECTING.");
                    break;
                case CONNECTED:
                    for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                        IMStatusChangedListener listener = ref.get();
                        if (listener != null)
                            listener.onIMConnected();
                    }
                    AppUtils.log("IM", "RongIM ConnectionStatus: CONNECTED.");
                    break;
                // TOKEN_INCORRECT wipes the cached token and falls through with no break, so
                // listeners still get onIMDisConnected. The next updateRongIMTokenAndConnect then
                // finds no token and requests a new one.
                case TOKEN_INCORRECT:
                    mSP.edit().putString("RongToken", "").apply();
                case UNCONNECTED:
                case NETWORK_UNAVAILABLE:
                case TIMEOUT:
                    for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                        IMStatusChangedListener listener = ref.get();
                        if (listener != null)
                            listener.onIMDisConnected();
                    }
                    AppUtils.log("IM", "RongIM ConnectionStatus: DISCONNECTED.");
                    break;
                // Blocked, kicked by another client and signed out report onIMOffline. Unlike
                // TOKEN_INCORRECT, these keep the cached token.
                case CONN_USER_BLOCKED:
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                case SIGN_OUT:
                    for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                        IMStatusChangedListener listener = ref.get();
                        if (listener != null)
                            listener.onIMOffline();
                    }
                    AppUtils.log("IM", "RongIM ConnectionStatus: OFFLINE.");
                    break;
            }
        }
    };

    /**
     * Only TextMessage contents are checked for an extra here. Any other content leaves extra as
     * "" and skips the placeholder step. Always returns false after notifying receive listeners.
     */
    private final RongIMClient.OnReceiveMessageListener mOnReceiveMessageListener = (message, i) -> {
        if (message == null) return false;
        MessageContent content = message.getContent();
        String extra = "";
        if (content != null && content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            extra = textMessage.getExtra();
        }
        AppUtils.log("IM", "Message Extra is " + extra);

        JSONObject jsonObj = null;
        // A malformed extra is ignored and leaves jsonObj null, the same as having no extra.
        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObj = new JSONObject(extra);
            } catch (JSONException e) {
                // Nothing
            }
        }

        // A sender whose name is known keeps it.
        if (jsonObj != null && !sUserInfos.containsKey(message.getTargetId())) {
            String targetId = message.getTargetId();
            // The placeholder has an empty name and no portrait. It goes into both the local map
            // and RongUserInfoManager, so the SDK has an entry for this sender.
            UserInfo info = new UserInfo(targetId, "", null);
            sUserInfos.put(targetId, info);
            RongUserInfoManager.getInstance().setUserInfo(info);
        }

        // Messages from this fixed target id, or whose extra marks them as admin, are stamped read
        // on the object and through RongIMClient. Their private conversation's unread status is
        // then cleared. isAdminMessage reads extras from any content type, not only TextMessage.
        if ("fenvatec_mine".equals(message.getTargetId()) || isAdminMessage(message)) {
            message.setReadTime(System.currentTimeMillis());
            RongIMClient.getInstance().setMessageReadTime(message.getMessageId(), System.currentTimeMillis(), null);
            RongIM.getInstance().clearMessagesUnreadStatus(ConversationType.PRIVATE, message.getTargetId(), null);
        }

        checkNullIMReceiveMessageListener();
        for (SoftReference<IMReceiveMessageListener> ref : mIMReceiveMessageListeners) {
            IMReceiveMessageListener listener = ref.get();
            if (listener != null)
                listener.onRongMessageReceived(message);
        }
        return false;
    };

    private final RongIM.OnSendMessageListener mOnSendMessageListener = new RongIM.OnSendMessageListener() {
        @Override
        public Message onSend(Message message) {
            // A null message is handed back unchanged.
            if (message == null) return message;
            if (mIMCreateMessageExtraListener != null) {
                IMCreateMessageExtraListener listener = mIMCreateMessageExtraListener.get();
                // When the extra listener was set but has been collected, extra is "" and nothing
                // is attached.
                String extra = listener == null ? "" : listener.onCreateIMMessageExtra(message);
                // 创建消息附加数据
                if (!TextUtils.isEmpty(extra)) {
                    // The extra goes on both the Message and its content. A content class with no
                    // setExtra(String), or whose call throws, keeps only the Message extra.
                    message.setExtra(extra);
                    MessageContent content = message.getContent();
                    // 通过反射机制为消息实体添加extra
                    if (content != null) {
                        Method methodSetExtra = ReflectUtils.findMethod(content.getClass(), "setExtra", String.class);
                        if (methodSetExtra != null) {
                            try {
                                methodSetExtra.setAccessible(true);
                                methodSetExtra.invoke(content, extra);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                // Nothing
                            }
                        }
                    }
                }
            }

            // 消息对象创建后触发 Listener
            checkNullIMSendMessageListener();
            // Send listeners run after the extra is attached, so they see the message as it will
            // be sent.
            for (SoftReference<IMSendMessageListener> ref : mIMSendMessageListeners) {
                IMSendMessageListener listener = ref.get();
                if (listener != null) listener.onIMSendMessage(message);
            }
            // The same object is returned, modified in place.
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
            // 消息发送完成后触发 Listener
            checkNullIMSendMessageListener();
            for (SoftReference<IMSendMessageListener> ref : mIMSendMessageListeners) {
                IMSendMessageListener listener = ref.get();
                if (listener != null) listener.onIMSendMessageCompleted(message, errorCode);
            }
            // Always returns false after notifying send listeners of the result and error code.
            return false;
        }
    };

    /**
     * Latest unread total from the SDK observer. getUnReadMessageCount returns it, and logout
     * resets it to 0.
     */
    private int mUnReadMessageCount = 0;
    private final IUnReadMessageObserver mIUnReadMessageObserver = i -> {
        mUnReadMessageCount = i;
        // The count is always stored but only announced while connecting or connected. Here status
        // listeners are not pruned first.
        if (isConnected()) {
            for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                IMStatusChangedListener listener = ref.get();
                if (listener != null)
                    listener.onUnReadMessageCountChanged(mUnReadMessageCount);
            }
        }
    };

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    public static class SingletonHolder {
        private static final IM INSTANCE = new IM();

        private SingletonHolder() {
        }
    }

    private IM() {
    }

    public static IM getInstance() {
        return IM.SingletonHolder.INSTANCE;
    }

    /**
     * 获取融云用户 ID
     */
    public static String getUserId() {
        IM im = IM.getInstance();
        String userID = "";
        // Returns "" before init, or when no user id has been stored.
        if (im.mSP != null) userID = im.mSP.getString("RongUserId", "");
        return userID;
    }

    /**
     * 判断融云是否已经连接成功
     */
    public static boolean isConnected() {
        ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        // CONNECTING counts as connected, so checkReconnectRongIM does not restart a connection
        // that is still being set up.
        return status == ConnectionStatus.CONNECTING
                || status == ConnectionStatus.CONNECTED;
    }

    /**
     * 添加用户 UserInfo
     */
    public static void putUserInfo(String key, String value) {
        // An empty or null key is ignored. The value becomes the display name and replaces any
        // earlier entry, placeholders included.
        if (TextUtils.isEmpty(key)) return;
        sUserInfos.put(key, new UserInfo(key, value, null));
    }

    private void checkIMConnection() {
        checkReconnectRongIM();
    }

    private void checkNullIMSendMessageListener() {
        // Uses two passes because removing from an ArrayList inside its own for-each loop throws
        // ConcurrentModificationException.
        List<SoftReference<IMSendMessageListener>> removeList = new ArrayList<>();
        for (SoftReference<IMSendMessageListener> ref : mIMSendMessageListeners) {
            IMSendMessageListener listener = ref.get();
            if (listener == null) removeList.add(ref);
        }
        for (SoftReference<IMSendMessageListener> ref : removeList) {
            mIMSendMessageListeners.remove(ref);
        }
    }

    private void checkNullIMReceiveMessageListener() {
        List<SoftReference<IMReceiveMessageListener>> removeList = new ArrayList<>();
        for (SoftReference<IMReceiveMessageListener> ref : mIMReceiveMessageListeners) {
            IMReceiveMessageListener listener = ref.get();
            if (listener == null) removeList.add(ref);
        }
        for (SoftReference<IMReceiveMessageListener> ref : removeList) {
            mIMReceiveMessageListeners.remove(ref);
        }
    }

    private void checkNullIMStatusChangedListener() {
        List<SoftReference<IMStatusChangedListener>> removeList = new ArrayList<>();
        for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
            IMStatusChangedListener listener = ref.get();
            if (listener == null) removeList.add(ref);
        }
        for (SoftReference<IMStatusChangedListener> ref : removeList) {
            mIMStatusChangedListeners.remove(ref);
        }
    }

    private void checkReconnectRongIM() {
        Log.i("asher", "rong is connect -" + isConnected());
        // The null apiClass means that, when no token is cached, the fetch only happens if an
        // OnCreateCallListener supplies the call.
        if (!isConnected()) updateRongIMTokenAndConnect(null);
    }

    /**
     * 初始化
     */
    public void init(BaseApplication application,
                     String buildType,
                     String oauthClientId,
                     String host,
                     String miAppId,
                     String miAppKey,
                     String oppoAppKey,
                     final String oppoAppSecret,
                     final Class apiClass) {
        // Push credentials are stored first because initRongIM reads them into the push config.
        mMiAppId = miAppId;
        mMiAppKey = miAppKey;
        mOppoAppKey = oppoAppKey;
        mOppoAppSecret = oppoAppSecret;

        Context context = application.getApplicationContext();

        mSP = context.getSharedPreferences(
                "AppIM", Context.MODE_PRIVATE);
        String cacheRongAppKey = mSP.getString("RongAppKey", "");
        // A cached app key lets the SDK start at once, before any network request. On first launch
        // it is empty, and the SDK starts only after the credential fetch succeeds.
        if (!TextUtils.isEmpty(cacheRongAppKey)) initRongIM(context, cacheRongAppKey);

        if (TextUtils.isEmpty(cacheRongAppKey) && !AppUtils.isDebuggable()) {
            "release".equals(buildType);
        }

        updateRongIMTokenAndConnect(apiClass);
    }

    private void initRongIM(Context context, String appKey) {
        // 融云 SDK 推送初始化
        RongPushClient.setPushConfig(new PushConfig.Builder()
                .setAppKey(appKey)
                .enableHWPush(true)
                .enableMiPush(mMiAppId, mMiAppKey)
                .enableOppoPush(mOppoAppKey, mOppoAppSecret)
                .build());

        // 融云 SDK 初始化
        RongIM.init(context, appKey);

        // 融云消息类型注册
        RongIM.registerMessageType(TextMessage.class);
        RongIM.registerMessageType(TextMultiImageMessage.class);
        RongIM.registerMessageType(TipMessage.class);
        RongIM.registerMessageType(MedRecoMessage.class);
        RongIM.registerMessageType(PatientInfoMessage.class);
        RongIM.registerMessageType(RecallMessage.class);
        RongIM.registerMessageType(VideoThumbMessage.class);
        // 自定义融云消息 Provider
        RongIM.registerMessageTemplate(new TextMessageItemProvider());
        RongIM.registerMessageTemplate(new TextMultiImageMessageItemProvider());
        RongIM.registerMessageTemplate(new TipMessageItemProvider());
        RongIM.registerMessageTemplate(new MedRecoMessageItemProvider());
        RongIM.registerMessageTemplate(new PatientInfoMessageItemProvider());
        RongIM.registerMessageTemplate(new RecallMessageItemProvider());
        RongIM.registerMessageTemplate(new ConsVideoCallEndMessageItemProvider());
        RongIM.registerMessageTemplate(new VideoThumbMessageItemProvider());

        // 注册连接状态监听器
        RongIM.setConnectionStatusListener(mRongConnectionStatusListener);

        // 注册消息接收监听器
        RongIM.setOnReceiveMessageListener(mOnReceiveMessageListener);

        // The provider answers from sUserInfos alone, so ids never added there resolve to null.
        RongIM.setUserInfoProvider(sUserInfos::get, false);

        // 注册未读消息监听器
        RongIM.getInstance().addUnReadMessageCountChangedObserver(
                mIUnReadMessageObserver, sConversationTypes);

        // 设置需要已读回执的会话类型
        ConversationType[] conversationTypes = {ConversationType.PRIVATE};
        // Only private conversations are set to use read receipts.
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);


        // 扩展信息添加
        RongContext.getInstance().setOnSendMessageListener(mOnSendMessageListener);

        // Set last, after every registration has been made.
        mInited = true;
    }

    private void updateRongIMTokenAndConnect(final Class apiClass) {
        // With a cached token it disconnects any current session and connects again. Without one
        // it asks the server after a 1000 ms delay on the main thread.
        String cacheRongToken = mSP.getString("RongToken", "");
        // Logs only whether a token is cached, never its value.
        AppUtils.logError("rong", "cache RongToken - " + (TextUtils.isEmpty(cacheRongToken) ? "empty" : "present"));
        if (TextUtils.isEmpty(cacheRongToken)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRongUserIdToken(apiClass);
                }
            }, 1000);
        } else {
            RongIM.getInstance().disconnect();
            reconnectRongIM();
        }
    }

    private void reconnectRongIM() {
        // Reads the token again from preferences. When it is empty, the method only logs.
        String rongToken = mSP.getString("RongToken", "");
        if (!TextUtils.isEmpty(rongToken)) {
            RongIM.connect(rongToken, 300, new RongIMClient.ConnectCallback() {
                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {

                }

                @Override
                public void onSuccess(String s) {
                    if (mOnIMConnectSuccessListener != null)
                        mOnIMConnectSuccessListener.onIMConnectSuccess(s);
                    AppUtils.log("IM", "RongIM onSuccess: " + s);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    // An incorrect token is dropped and the current status is replayed to
                    // listeners. Other errors are only logged, and the token is kept.
                    if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                        mSP.edit().putString("RongToken", "").apply();
                        requestConnectionStatus();
                        AppUtils.log("IM", "RongIM onTokenIncorrect ...");
                    }
                    AppUtils.log("IM", "RongIM onError: " + errorCode);
                }
            });
        } else {
            AppUtils.logInfo("IM", "ReconnectRongIM Token is Empty.");
        }
    }

    /**
     * 请求融云 UserId/Token
     */
    private void requestRongUserIdToken(Class apiClass) {
        DownloadRequest questioner = null;
        if (mQuestioner != null) questioner = mQuestioner.get();
        // Falls back to a new SimpleQuestioner when check was never called or its questioner was
        // collected.
        if (questioner == null) {
            questioner = new SimpleQuestioner();
            AppUtils.logInfo("IM", "RequestRongUserIdToken Questioner is null");
        }

        ApiCall<IMInfoResult> call = null;
        // A call from the registered OnCreateCallListener takes priority. The fallback is apiClass
        // "getIMInfos" with no params, and with neither available the request is skipped.
        if (mOnCreateCallListener != null) call = mOnCreateCallListener.onCreateCall();
        if (call == null) {
            if (apiClass == null) return;
            HashMap<String, String> params = new HashMap<>();
            call = ApiManager.getInstance().createCall(questioner, apiClass, "getIMInfos", params);
            AppUtils.logInfo("IM", "RequestRongUserIdToken Call is null");
        }

        ApiManager.getInstance().enqueue(questioner, call, new ResponseCallback<IMInfoResult>() {
            @Override
            public void onRequest(ApiCall<IMInfoResult> call) {

            }

            @Override
            public void onWaiting(ApiCall<IMInfoResult> call) {

            }

            @Override
            public void onResponse(ApiCall<IMInfoResult> call, IMInfoResult response) {
                // Unsuccessful responses, no network and failures are ignored, leaving cached
                // state as it was.
                if (response != null && response.isSuccess()) {
                    // logout runs before the new values are written because it clears the whole
                    // preferences file and resets mInited. Writing afterwards keeps the new
                    // credentials from being wiped.
                    logout();
                    String userID = response.getRongUserId();
                    String appKey = response.getRongAppKey();
                    String token = response.getRongToken();
                    mSP.edit()
                            .putString("RongAppKey", appKey)
                            .putString("RongUserId", userID)
                            .putString("RongToken", token)
                            .apply();
                    // Example: on first launch there is no key or token, so after 1000 ms this
                    // response stores key K and token T. initRongIM(K) then runs, and
                    // updateRongIMTokenAndConnect finds T and takes the reconnect branch. If the
                    // response token is empty, another request follows only when an
                    // OnCreateCallListener exists.
                    initRongIM(BaseApplication.getInstance().getApplicationContext(), appKey);
                    updateRongIMTokenAndConnect(null);
                }
            }

            @Override
            public void onNoNetwork(ApiCall<IMInfoResult> call) {

            }

            @Override
            public void onFailure(ApiCall<IMInfoResult> call, Throwable t) {

            }
        });
    }

    /**
     * 启动 IM Conversations 会话列表页面
     */
    public void startIMConsListFragment(Context context) {
        if (context == null) return;
        Map<String, Boolean> conversations = new HashMap<>();
        // Only private conversations are listed. Any Throwable from the SDK is swallowed.
        conversations.put(ConversationType.PRIVATE.getName(), false);
        try {
            RongIM.getInstance().startConversationList(context, conversations);
        } catch (Throwable e) {
            // Nothing
        }
    }


    /**
     * 启动 IM Conversation 会话详情页面
     */
    public void startIMConsDetailFragment(Context context, String targetId, Bundle localBundle) {
        if (context == null) return;
        try {
            // Opens a private conversation with an empty title. Any Throwable is swallowed.
            RongIM.getInstance().startConversation(
                    context, ConversationType.PRIVATE, targetId, "", localBundle);
        } catch (Throwable e) {
            // Nothing
        }
    }

    /**
     * 加入 IM chatRoomId 的聊天室
     */
    public void joinChatRoom(String chatRoomId) {
        // An empty or null id is ignored, and the join result is only logged.
        if (TextUtils.isEmpty(chatRoomId)) return;
        RongIM.getInstance().joinExistChatRoom(chatRoomId, 20, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                AppUtils.log("IM", "joinExistChatRoom success.");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                AppUtils.log("IM", "joinExistChatRoom fail. " + errorCode);
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // SDK teardown happens only after init. Local state is reset either way, and clearing all
        // preferences makes the next init fetch credentials before starting the SDK.
        if (mInited) {
            RongIM.getInstance().disconnect();
            RongIM.getInstance().clearConversations(null, sConversationTypes);
            RongIM.getInstance().logout();
        }
        if (mSP != null) mSP.edit().clear().apply();
        mUnReadMessageCount = 0;
        mQuestioner = null;
        mInited = false;
    }

    /**
     * 断开融云连接
     */
    public void disconnect() {
        // Unlike logout, this keeps conversations and mInited but clears all cached credentials,
        // app key included. mSP must already be set by init.
        mSP.edit().clear().apply();
        RongIM.getInstance().disconnect();
    }

    /**
     * 检查IM连接并连接
     */
    public void check(DownloadRequest questioner, OnCreateCallListener onCreateCallListener) {
        // Stores the questioner and call factory that a later credential fetch will use.
        mQuestioner = new SoftReference<>(questioner);
        mOnCreateCallListener = onCreateCallListener;

        // Reconnects only if neither connected nor connecting, then replays the current status so
        // listeners learn it at once.
        checkIMConnection();
        requestConnectionStatus();
    }

    /**
     * 获取融云连接状态回调
     */
    public void requestConnectionStatus() {
        // Pushes the current status through the same listener, so callbacks fire even without a
        // status change. A replayed TOKEN_INCORRECT also clears the token again.
        mRongConnectionStatusListener.onChanged(RongIM.getInstance().getCurrentConnectionStatus());
    }

    /**
     * 添加一个IM状态变化监听器
     * 1.断开或连接；
     * 2.离线
     */
    public void addStatusChangedListener(IMStatusChangedListener listener) {
        if (listener != null)
            mIMStatusChangedListeners.add(new SoftReference<>(listener));
    }

    /**
     * 删除一个IM状态变化监听器
     */
    public void removeStatusChangedListener(IMStatusChangedListener listener) {
        if (listener != null) {
            // Matches by identity and removes every reference to this listener if it was added
            // more than once. Collected references are pruned as well.
            checkNullIMStatusChangedListener();
            List<SoftReference<IMStatusChangedListener>> removeList = new ArrayList<>();
            for (SoftReference<IMStatusChangedListener> ref : mIMStatusChangedListeners) {
                if (ref.get() == listener) removeList.add(ref);
            }
            for (SoftReference<IMStatusChangedListener> ref : removeList) {
                mIMStatusChangedListeners.remove(ref);
            }
        }
    }

    /**
     * 添加一个IM消息接收监听器
     */
    public void addReceiveMessageListener(IMReceiveMessageListener listener) {
        if (listener != null)
            mIMReceiveMessageListeners.add(new SoftReference<>(listener));
    }

    /**
     * 删除一个IM消息接收监听器
     */
    public void removeReceiveMessageListener(IMReceiveMessageListener listener) {
        if (listener != null) {
            // Same identity-based removal as for status listeners, applied to receive listeners.
            checkNullIMReceiveMessageListener();
            List<SoftReference<IMReceiveMessageListener>> removeList = new ArrayList<>();
            for (SoftReference<IMReceiveMessageListener> ref : mIMReceiveMessageListeners) {
                if (ref.get() == listener) removeList.add(ref);
            }
            for (SoftReference<IMReceiveMessageListener> ref : removeList) {
                mIMReceiveMessageListeners.remove(ref);
            }
        }
    }

    /**
     * 添加一个IM消息发送监听器
     */
    public void addSendMessageListener(IMSendMessageListener listener) {
        if (listener != null)
            mIMSendMessageListeners.add(new SoftReference<>(listener));
    }

    /**
     * 删除一个IM消息发送监听器
     */
    public void removeSendMessageListener(IMSendMessageListener listener) {
        if (listener != null) {
            // Same identity-based removal, applied to send listeners.
            checkNullIMSendMessageListener();
            List<SoftReference<IMSendMessageListener>> removeList = new ArrayList<>();
            for (SoftReference<IMSendMessageListener> ref : mIMSendMessageListeners) {
                if (ref.get() == listener) removeList.add(ref);
            }
            for (SoftReference<IMSendMessageListener> ref : removeList) {
                mIMSendMessageListeners.remove(ref);
            }
        }
    }

    /**
     * 获取当前未读消息数
     */
    public int getUnReadMessageCount() {
        return mUnReadMessageCount;
    }

    /**
     * 设置一个IM消息创建监听器
     */
    public void setIMCreateMessageExtraListener(IMCreateMessageExtraListener listener) {
        // Only one extra listener is kept, and setting replaces the previous one. A null listener
        // leads to no extra being attached.
        mIMCreateMessageExtraListener = new SoftReference<>(listener);
    }

    /**
     * Forgets the message creation listener, if it is still this one.
     */
    public void removeIMCreateMessageExtraListener(IMCreateMessageExtraListener listener) {
        // Clears only when the current listener is this same instance, so a newer listener set by
        // other code survives.
        if (mIMCreateMessageExtraListener != null && mIMCreateMessageExtraListener.get() == listener) {
            mIMCreateMessageExtraListener = null;
        }
    }

    /**
     * 更新扩展菜单
     */
    public void updateExtensionModule(IMExtensionModuleListener listener) {
        // Unregisters every DefaultExtensionModule and IMExtensionModule, then registers one new
        // IMExtensionModule for this listener. When the manager returns null, nothing changes and
        // nothing is registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            List<IExtensionModule> removeExtensionModule = new ArrayList<>();
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule || module instanceof IMExtensionModule)
                    removeExtensionModule.add(module);
            }
            for (IExtensionModule module : removeExtensionModule) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
            }
            IMExtensionModule im = new IMExtensionModule(listener);
            RongExtensionManager.getInstance().registerExtensionModule(im);
        }
    }

    /**
     * ConsDetail界面中是否是管理员Message
     */
    public boolean isAdminMessage(Message message) {
        if (message == null) return false;
        String extra = "";
        MessageContent obj = message.getContent();
        if (obj != null) {
            // Content classes without a getExtra method, or whose call throws, leave extra as "".
            Method getExtra = ReflectUtils.findMethod(obj.getClass(), "getExtra");
            if (getExtra != null) {
                try {
                    getExtra.setAccessible(true);
                    extra = (String) getExtra.invoke(obj);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    extra = "";
                }
            }
        }
        AppUtils.log("MessageListAdapter", "Message Extra is " + extra);

        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObj = new JSONObject(extra);
            } catch (JSONException e) {
                // Nothing
            }
        }
        if (jsonObj != null) {
            // Example: {"userType":3} gives true, and so does {"userType":"3"} since optInt
            // converts numeric strings. A missing or non-numeric value falls back to 0 and gives
            // false.
            int userType = jsonObj.optInt("userType", 0);
            return userType == 3;
        }
        return false;
    }

    /**
     * ConsDetail界面中是否是病情描述Message
     */
    public boolean isDiseDescMessage(Message message) {
        if (message == null) return false;
        String extra = "";
        MessageContent obj = message.getContent();
        if (obj != null) {
            // Reads the extra the same reflective way as isAdminMessage.
            Method getExtra = ReflectUtils.findMethod(obj.getClass(), "getExtra");
            if (getExtra != null) {
                try {
                    getExtra.setAccessible(true);
                    extra = (String) getExtra.invoke(obj);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    extra = "";
                }
            }
        }
        AppUtils.log("MessageListAdapter", "Message Extra is " + extra);

        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObj = new JSONObject(extra);
            } catch (JSONException e) {
                // Nothing
            }
        }
        if (jsonObj != null) {
            // Example: {"send":"a"} gives true, and {"send":1} also gives true because optString
            // turns it into "1". {"send":""} or a missing key gives false.
            String send = jsonObj.optString("send", "");
            return !TextUtils.isEmpty(send);
        }
        return false;
    }

    /**
     * Supplies the credential request. Returning null falls back to the apiClass endpoint.
     */
    public interface OnCreateCallListener {
        ApiCall<IMInfoResult> onCreateCall();
    }

    public interface OnIMConnectSuccessListener {
        /**
         * Receives the string that the SDK's connect onSuccess passes.
         */
        void onIMConnectSuccess(String IM_USER_ID);
    }

    public void setOnIMConnectSuccessListener(OnIMConnectSuccessListener onIMConnectSuccessListener) {
        // Only one success listener is kept, held strongly, unlike the soft-referenced listener
        // lists.
        mOnIMConnectSuccessListener = onIMConnectSuccessListener;
    }
}
