/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): a message with its conversation,
 * sender, id and time. Sending through AVIMConversation gives it the server's id and time and the
 * sender's client id; every member gets its own copy, as over a network.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage implements Cloneable {
    private String conversationId;
    private String messageId;
    private long timestamp;
    private String from;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    /**
     * The copy a store or a receiver keeps, independent of the sender's object.
     */
    AVIMMessage copy() {
        try {
            return (AVIMMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
