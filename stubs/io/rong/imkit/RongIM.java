/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.server.RongCloudServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The IM kit: the client calls plus the screens. Conversation screens are the app's own
 * activities, reached by an ACTION_VIEW intent on rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..
 * and rong://&lt;package&gt;/conversationlist.
 */
public class RongIM {
    public interface OnSendMessageListener {
        /** May change the message; null cancels the send. */
        Message onSend(Message message);

        /** errorCode is null when the message reached the server. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> mUnreadObservers = new LinkedHashMap<>();
    private final Map<IUnReadMessageObserver, Integer> mReportedUnread = new HashMap<>();
    private Conversation.ConversationType[] mReadReceiptTypes = new Conversation.ConversationType[0];

    private RongIM() {
        RongIMClient.getInstance().addStoreObserver(this::reportUnreadCounts);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.getInstance().init(context, appKey);
        RongExtensionManager.getInstance().addDefaultModule();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    public static void registerMessageTemplate(MessageItemProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    /** timeLimit (seconds) is not needed here: the answer never waits on a network. */
    public static void connect(String token, int timeLimit, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void clearConversations(final RongIMClient.ResultCallback<Boolean> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().clearConversations(types);
        if (callback != null) mHandler.post(() -> callback.onSuccess(true));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        if (Arrays.asList(mReadReceiptTypes).contains(type)) {
            RongCloudServer.readReceipt(RongIMClient.getInstance().getCurrentUserId(), targetId);
        }
        if (callback != null) mHandler.post(() -> callback.onSuccess(true));
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType[] types) {
        mReadReceiptTypes = types == null ? new Conversation.ConversationType[0] : types;
    }

    /** The observer hears the unread total of the given types now and whenever it changes. */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        mUnreadObservers.put(observer, types);
        mReportedUnread.remove(observer);
        mHandler.post(this::reportUnreadCounts);
    }

    private void reportUnreadCounts() {
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : new LinkedHashMap<>(mUnreadObservers).entrySet()) {
            int count = RongIMClient.getInstance().getUnreadCount(e.getValue());
            Integer last = mReportedUnread.get(e.getKey());
            if (last != null && last == count) continue;
            mReportedUnread.put(e.getKey(), count);
            e.getKey().onCountChanged(count);
        }
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinExistChatRoom(chatRoomId, defMessageCount, callback);
    }

    /** Sends from the conversation screen, through the app's OnSendMessageListener. */
    public Message sendMessage(Message message) {
        final OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) return null;
        }
        final Message sent = RongIMClient.getInstance().sendMessage(message);
        if (listener != null) {
            final SentMessageErrorCode code = sent.getSentStatus() == Message.SentStatus.FAILED
                    ? SentMessageErrorCode.NOT_CONNECTED : null;
            mHandler.post(() -> listener.onSent(sent, code));
        }
        return sent;
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, final RongIMClient.ResultCallback<Message> callback) {
        final Message message = RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, sentTime);
        if (callback != null) mHandler.post(() -> callback.onSuccess(message));
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle extras) {
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        start(context, uri, extras);
    }

    /** supportedConversation: type name to "aggregated" (the list shows each conversation either way). */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        Uri.Builder builder = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> e : supportedConversation.entrySet()) {
                builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        start(context, builder.build(), null);
    }

    private static void start(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (extras != null) intent.putExtras(extras);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
