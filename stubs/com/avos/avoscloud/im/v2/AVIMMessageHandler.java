/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): what AVIMMessageManager hands a
 * message to. onMessage gets a message for one of the open clients of this process (with that
 * client's view of the conversation); onMessageReceipt tells the sender's client that a member's
 * client received its message. Both run on the main thread.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {

    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
