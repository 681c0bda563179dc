/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the answer to opening or closing a client.
 * Like every IM stand-in callback it runs on the main thread.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientCallback {

    public abstract void done(AVIMClient client, AVIMException e);
}
