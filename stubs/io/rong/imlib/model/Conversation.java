/*
 * Stand-in for RongCloud's IM SDK (imlib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imlib.model;

/** One conversation in the local store: its latest message and its unread count. */
public class Conversation {
    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group"),
        CHATROOM("chatroom"),
        DISCUSSION("discussion"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The lower-case name used in conversation links (rong://pkg/conversation/private). */
        public String getName() {
            return name;
        }

        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private int unreadMessageCount;
    private Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(Message latestMessage) {
        this.latestMessage = latestMessage;
    }
}
