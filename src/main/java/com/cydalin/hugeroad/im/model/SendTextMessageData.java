/*
 * Write-only holder: each field is filled through its setter and the class itself never reads any
 * of them back, so their values leave the object only through the serializer.
 */
package com.cydalin.hugeroad.im.model;

/**
 * One conversation summary for JS; Gson writes its fields.
 */
public class SendTextMessageData {
    private String content;
    private String senderUserId;
    private long sentTime;
    private String targetId;
    /**
     * In the conversation-list tests a received message gives 1 here and a house message the user
     * sent gives 0.
     */
    private int unreadMessageCount;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
