/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the answer to creating a conversation.
 * Like every IM stand-in callback it runs on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMConversation;

public abstract class AVIMConversationCreatedCallback {

    public abstract void done(AVIMConversation conversation, AVIMException e);
}
