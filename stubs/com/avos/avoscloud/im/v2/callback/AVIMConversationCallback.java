/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the answer to a change to a conversation or a sent message.
 * Like every IM stand-in callback it runs on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
