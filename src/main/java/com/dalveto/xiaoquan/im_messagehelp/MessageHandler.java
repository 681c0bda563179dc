/*
 * Passes received messages and delivery receipts to ChatManager, but only for the client whose id
 * equals ChatManager's current self id. Both messages and receipts are cast to AVIMTypedMessage
 * before being handed on.
 */
package com.dalveto.xiaoquan.im_messagehelp;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.dalveto.xiaoquan.im_controller.ChatManager;

/**
 * 接收消息的入口，由 ChatManager.init 为 AVIMTypedMessage 注册到 AVIMMessageManager。
 * 只转交给当前登录用户的客户端收到的消息，其他客户端（如退出前未关闭的）的消息不处理。
 */
public class MessageHandler extends AVIMMessageHandler {

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (isCurrentClient(client)) {
            ChatManager.getInstance().onMessage((AVIMTypedMessage) message, conversation);
        }
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (isCurrentClient(client)) {
            ChatManager.getInstance().onMessageReceipt((AVIMTypedMessage) message, conversation);
        }
    }

    private boolean isCurrentClient(AVIMClient client) {
        // If getSelfId is null, as after logout, equals returns false and the message is ignored.
        return client.getClientId().equals(ChatManager.getInstance().getSelfId());
    }
}
