/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the answer to a conversation
 * query; the list is null when nothing matched.
 * Like every IM stand-in callback it runs on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.List;

public abstract class AVIMConversationQueryCallback {

    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
