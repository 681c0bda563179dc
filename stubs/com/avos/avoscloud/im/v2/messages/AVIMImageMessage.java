/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): an image message (type -2). Made
 * from a local file, which sending stores and turns into the file url; made without one (the
 * app's subclass for images already online), it has no file url.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMTypedMessage {

    protected AVIMImageMessage() {
    }

    public AVIMImageMessage(String localPath) throws IOException {
        if (!new File(localPath).isFile()) {
            throw new FileNotFoundException(localPath);
        }
        localFilePath = localPath;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
