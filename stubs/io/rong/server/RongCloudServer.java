/*
 * Stand-in for RongCloud's IM server, written for this project; it is not the vendor's code.
 * The README lists it. The SDK stand-in talks to it in memory; tests play the far side
 * (patients, the system, the called user) through its static methods.
 */
package io.rong.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes messages: to the connected user at once, else into that user's offline queue (handed
 * over on the next connect) plus a push when this device is signed in as that user.
 */
public final class RongCloudServer {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, List<Message>> sOffline = new HashMap<>();
    private static final List<Message> sAccepted = new ArrayList<>();
    private static final List<String> sPushClicks = new ArrayList<>();
    private static final List<String> sReadReceipts = new ArrayList<>();
    private static String sOnlineUserId;
    private static String sPushUserId;
    private static RongCallSession sCall;
    private static int sLastPushId;

    private RongCloudServer() {
    }

    // ---- The SDK's side ----

    /** The user is connected; returns the messages that waited for it. */
    public static List<Message> online(String userId) {
        sOnlineUserId = userId;
        sPushUserId = userId;
        List<Message> waiting = sOffline.remove(userId);
        return waiting == null ? new ArrayList<>() : waiting;
    }

    /** keepPush: the device still gets this user's pushes (a disconnect, not a logout). */
    public static void offline(String userId, boolean keepPush) {
        if (userId.equals(sOnlineUserId)) sOnlineUserId = null;
        if (!keepPush && userId.equals(sPushUserId)) sPushUserId = null;
    }

    /** A message that the connected user sent. */
    public static boolean accept(Message message) {
        sAccepted.add(message);
        return true;
    }

    public static void readReceipt(String readerId, String targetId) {
        sReadReceipts.add(readerId + "->" + targetId);
    }

    public static void recordPushClick(String pushId) {
        sPushClicks.add(pushId);
    }

    public static void ring(RongCallSession session) {
        sCall = session;
    }

    public static void callEnded(RongCallSession session) {
        if (sCall == session) sCall = null;
    }

    // ---- The far side (tests) ----

    public static Message sendMessage(String fromUserId, String toUserId, Conversation.ConversationType type, MessageContent content) {
        return sendMessage(fromUserId, toUserId, type, content, "");
    }

    /** From fromUserId (the conversation's target on the receiving side); pushData goes with a push. */
    public static Message sendMessage(final String fromUserId, final String toUserId, final Conversation.ConversationType type,
                                      MessageContent content, final String pushData) {
        final Message message = Message.obtain(fromUserId, type, content);
        message.setSenderUserId(fromUserId);
        message.setSentTime(System.currentTimeMillis());
        sHandler.post(() -> {
            if (toUserId.equals(sOnlineUserId)) {
                RongIMClient.getInstance().onServerMessage(message, 0);
                return;
            }
            List<Message> queue = sOffline.get(toUserId);
            if (queue == null) {
                queue = new ArrayList<>();
                sOffline.put(toUserId, queue);
            }
            queue.add(message);
            Context context = RongIMClient.getInstance().getContext();
            if (toUserId.equals(sPushUserId) && context != null) {
                String text = RongContext.getInstance().getContentSummary(message.getContent()).toString();
                RongPushClient.deliver(context, new PushNotificationMessage("push-" + (++sLastPushId), text, pushData,
                        RongPushClient.ConversationType.valueOf(type.name()), fromUserId));
            }
        });
        return message;
    }

    /** What the connected user sent to userId, oldest first. */
    public static List<Message> getMessagesSentTo(String userId) {
        List<Message> list = new ArrayList<>();
        for (Message message : sAccepted) {
            if (userId.equals(message.getTargetId())) list.add(message);
        }
        return list;
    }

    public static List<String> getPushClicks() {
        return new ArrayList<>(sPushClicks);
    }

    public static boolean hasRead(String readerId, String targetId) {
        return sReadReceipts.contains(readerId + "->" + targetId);
    }

    /** The user signed in on another device. */
    public static void kickOffline(String userId) {
        if (!userId.equals(sOnlineUserId)) return;
        sOnlineUserId = null;
        sHandler.post(() -> RongIMClient.getInstance().onKickedOffline());
    }

    /** The call that is ringing or connected, or null. */
    public static RongCallSession getCall() {
        return sCall;
    }

    public static void acceptCall() {
        RongCallClient.getInstance().onRemoteAccepted();
    }

    public static void rejectCall() {
        RongCallClient.getInstance().onRemoteRejected();
    }

    public static void hangUpCall() {
        RongCallClient.getInstance().onRemoteHangUp();
    }

    /** Forgets everything, the SDK's local data and call included (between tests). */
    public static void reset() {
        RongIMClient.getInstance().clearLocalData();
        RongCallClient.getInstance().clearCall();
        sOffline.clear();
        sAccepted.clear();
        sPushClicks.clear();
        sReadReceipts.clear();
        sOnlineUserId = null;
        sPushUserId = null;
        sCall = null;
    }
}
