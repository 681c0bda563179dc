/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): a video message (type -4). The app
 * only reads such messages (it sends none), so it has no file of its own here: no url, size 0,
 * duration 0.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

@AVIMMessageType(type = -4)
public class AVIMVideoMessage extends AVIMTypedMessage {

    public String getFileUrl() {
        return fileUrl;
    }

    public long getSize() {
        return 0;
    }

    public double getDuration() {
        return 0;
    }
}
