// Stand-in for the IM SDK's Conversation: the messages with one target, its latest message and unread count.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public enum ConversationType { PRIVATE, SYSTEM }

    private final ConversationType conversationType;
    private final String targetId;
    private String senderUserId;
    private long sentTime;
    private int latestMessageId;
    private int unreadMessageCount;
    private MessageContent latestMessage;
    private final transient List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
    }

    /** Stores a message (unless its type is not persisted) and counts it unread when asked and its type is counted. */
    public void add(Message m, boolean unread) {
        MessageTag tag = m.content.getClass().getAnnotation(MessageTag.class);
        if ((tag.flag() & MessageTag.ISPERSISTED) == 0) return;
        messages.add(m);
        latestMessage = m.content;
        latestMessageId = m.messageId;
        senderUserId = m.senderUserId;
        sentTime = m.sentTime;
        if (unread && (tag.flag() & MessageTag.ISCOUNTED) != 0) unreadMessageCount++;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void clearUnread() {
        unreadMessageCount = 0;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
