/*
 * Declares the callback that receives a list of typed IM messages, or an exception, from a query.
 */
package com.dalveto.xiaoquan.im_controller;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.List;

public interface AVIMTypedMessagesArrayCallback {
    void done(List<AVIMTypedMessage> messages, AVException exception);
}
