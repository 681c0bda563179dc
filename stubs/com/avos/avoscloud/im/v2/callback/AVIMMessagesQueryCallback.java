/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the answer to a history query, oldest message first.
 * Like every IM stand-in callback it runs on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {

    public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
