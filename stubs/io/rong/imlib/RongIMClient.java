/*
 * Stand-in for RongCloud's IM SDK (imlib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.server.RongCloudServer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

/**
 * The IM client: the connection to {@link RongCloudServer} and the local store of conversations
 * and messages (kept in memory for the connected user). A token is accepted only when the app's
 * backend stand-in gave it out. Listener calls reach the main thread, after the call that caused
 * them, as the network SDK's do.
 */
public final class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            UNCONNECTED,
            NETWORK_UNAVAILABLE,
            TIMEOUT,
            TOKEN_INCORRECT,
            CONN_USER_BLOCKED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            SIGN_OUT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of the same batch follow. */
        boolean onReceived(Message message, int left);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT
    }

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends MessageContent>> mMessageTypes = new HashMap<>();
    private final Map<String, Conversation> mConversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> mMessages = new HashMap<>();
    private final List<Runnable> mStoreObservers = new ArrayList<>();
    private final List<String> mChatRooms = new ArrayList<>();
    private Context mContext;
    private String mAppKey;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private ConnectionStatusListener mStatusListener;
    private OnReceiveMessageListener mReceiveListener;
    private String mUserId;
    private String mOpenConversation;
    private int mConnectAttempt;
    private int mLastMessageId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag != null) mMessageTypes.put(tag.value(), type);
    }

    /** A text body of the registered {@link MessageTag#TEXT} class, or null when none is registered. */
    public MessageContent newTextContent(String text) {
        Class<? extends MessageContent> type = mMessageTypes.get(MessageTag.TEXT);
        if (type == null) return null;
        try {
            Constructor<? extends MessageContent> constructor = type.getConstructor(String.class);
            return constructor.newInstance(text);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        mStatusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        mReceiveListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
        if (mStatus == status) return;
        mStatus = status;
        mHandler.post(() -> {
            if (mStatusListener != null) mStatusListener.onChanged(status);
        });
    }

    /** Connects with a token that the app's backend gave out; the user id is the one it names. */
    public void connect(final String token, final ConnectCallback callback) {
        final int attempt = ++mConnectAttempt;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        mHandler.post(() -> {
            if (attempt != mConnectAttempt) return;
            String userId = TextUtils.isEmpty(token) ? null : BackendServer.userIdForImToken(token);
            if (userId == null) {
                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                if (callback != null) callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                return;
            }
            // Another user's data is never shown: the store belongs to one user.
            if (!userId.equals(mUserId)) {
                mConversations.clear();
                mMessages.clear();
            }
            mUserId = userId;
            List<Message> offline = RongCloudServer.online(userId);
            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            if (callback != null) {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(userId);
            }
            for (int i = 0; i < offline.size(); i++) {
                onServerMessage(offline.get(i), offline.size() - 1 - i);
            }
        });
    }

    /** Leaves the server; pushes still reach this device. */
    public void disconnect() {
        mConnectAttempt++;
        if (mUserId != null) RongCloudServer.offline(mUserId, true);
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    /** Leaves the server and stops pushes to this device. */
    public void logout() {
        mConnectAttempt++;
        if (mUserId != null) RongCloudServer.offline(mUserId, false);
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    /** Forgets the store and the connection, as on a fresh install (the server's reset). */
    public void clearLocalData() {
        mConnectAttempt++;
        mStatus = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        mUserId = null;
        mOpenConversation = null;
        mConversations.clear();
        mMessages.clear();
        mChatRooms.clear();
    }

    /** Server side: the same user signed in elsewhere. */
    public void onKickedOffline() {
        mConnectAttempt++;
        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    /** Server side: a message for the connected user. */
    public void onServerMessage(Message message, int left) {
        message.setMessageId(++mLastMessageId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        // A kind this app never registered arrives without a body (shown as unsupported).
        if (message.getContent() != null && !mMessageTypes.containsValue(message.getContent().getClass())) {
            message.setContent(null);
        }
        Conversation conversation = store(message);
        if (keyOf(message.getConversationType(), message.getTargetId()).equals(mOpenConversation)) {
            message.setRead(true);
        } else {
            message.setRead(false);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        if (mReceiveListener != null) mReceiveListener.onReceived(message, left);
        notifyStoreChanged();
    }

    /** Sends through the server; the message is kept either way, FAILED when not connected. */
    public Message sendMessage(Message message) {
        message.setMessageId(++mLastMessageId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(mUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setRead(true);
        boolean sent = mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED
                && RongCloudServer.accept(message.copy());
        message.setSentStatus(sent ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        store(message);
        notifyStoreChanged();
        return message;
    }

    /** Keeps a message in the local store only, as if the current user had sent it. */
    public Message insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                         Message.SentStatus sentStatus, MessageContent content, long sentTime) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageId(++mLastMessageId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(mUserId);
        message.setSentStatus(sentStatus);
        message.setSentTime(sentTime);
        message.setRead(true);
        store(message);
        notifyStoreChanged();
        return message;
    }

    public void setMessageReadTime(long messageId, long timestamp, OperationCallback callback) {
        for (List<Message> messages : mMessages.values()) {
            for (Message message : messages) {
                if (message.getMessageId() == messageId) message.setReadTime(timestamp);
            }
        }
        if (callback != null) mHandler.post(callback::onSuccess);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        String key = keyOf(type, targetId);
        Conversation conversation = mConversations.get(key);
        if (conversation == null) return;
        List<Message> messages = mMessages.get(key);
        if (messages != null) {
            for (Message message : messages) message.setRead(true);
        }
        if (conversation.getUnreadMessageCount() == 0) return;
        conversation.setUnreadMessageCount(0);
        notifyStoreChanged();
    }

    public void clearConversations(Conversation.ConversationType... types) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Conversation> e : mConversations.entrySet()) {
            for (Conversation.ConversationType type : types) {
                if (e.getValue().getConversationType() == type) keys.add(e.getKey());
            }
        }
        for (String key : keys) {
            mConversations.remove(key);
            mMessages.remove(key);
        }
        if (!keys.isEmpty()) notifyStoreChanged();
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        final boolean connected = mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (connected && !mChatRooms.contains(chatRoomId)) mChatRooms.add(chatRoomId);
        if (callback == null) return;
        mHandler.post(() -> {
            if (connected) callback.onSuccess();
            else callback.onError(ErrorCode.NOT_CONNECTED);
        });
    }

    /** Newest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : mConversations.values()) {
            for (Conversation.ConversationType type : types) {
                if (conversation.getConversationType() == type) list.add(conversation);
            }
        }
        Collections.sort(list, (a, b) -> b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId());
        return list;
    }

    /** Oldest first, in the order they were stored. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = mMessages.get(keyOf(type, targetId));
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    /** The conversation shown on screen; its new messages arrive already read. Null for none. */
    public void setOpenConversation(Conversation.ConversationType type, String targetId) {
        mOpenConversation = type == null ? null : keyOf(type, targetId);
    }

    /** Runs on the main thread after every change of the store. */
    public void addStoreObserver(Runnable observer) {
        if (!mStoreObservers.contains(observer)) mStoreObservers.add(observer);
    }

    public void removeStoreObserver(Runnable observer) {
        mStoreObservers.remove(observer);
    }

    private void notifyStoreChanged() {
        for (Runnable observer : new ArrayList<>(mStoreObservers)) observer.run();
    }

    private Conversation store(Message message) {
        String key = keyOf(message.getConversationType(), message.getTargetId());
        Conversation conversation = mConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            mConversations.put(key, conversation);
        }
        conversation.setLatestMessage(message);
        List<Message> messages = mMessages.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            mMessages.put(key, messages);
        }
        messages.add(message);
        return conversation;
    }

    private static String keyOf(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }
}
