/*
 * Lets the host supply its own notification hook through ChatManager.setChatManagerAdapter. The
 * hook receives the context, own client id, conversation and message.
 */
package com.dalveto.xiaoquan.im_controller;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.im_data.IMMsg;

/**
 * ChatManagerAdapter
 *  ChatManagerAdapter接口将某些功能开放给开发者使用
 */
public interface ChatManagerAdapter {
    void shouldShowNotification(Context context, String selfId, AVIMConversation conversation, IMMsg message);
}
