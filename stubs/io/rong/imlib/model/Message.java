// Stand-in for the IM SDK's Message: a content sent to or received from a target, with sender and time.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public class Message {
    int messageId;
    Conversation.ConversationType conversationType;
    String targetId;
    String senderUserId;
    long sentTime;
    MessageContent content;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message m = new Message();
        m.targetId = targetId;
        m.conversationType = type;
        m.content = content;
        return m;
    }

    public static String objectName(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    public String getObjectName() {
        return content == null ? null : objectName(content.getClass());
    }

    /**
     * Not part of the SDK's Message; the client stub calls it to set the id, the sender and a
     * local-clock send time.
     */
    public void stamp(int messageId, String senderUserId) {
        this.messageId = messageId;
        this.senderUserId = senderUserId;
        sentTime = System.currentTimeMillis();
    }

    public MessageContent getContent() {
        return content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }
}
