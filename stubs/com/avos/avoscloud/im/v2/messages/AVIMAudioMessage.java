/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): a voice message (type -3). Made
 * from a local file, whose size and duration (read by the device's MediaMetadataRetriever; 0
 * where it cannot tell) it carries; sending stores the file and turns it into the file url.
 */
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaMetadataRetriever;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMTypedMessage {
    private long size;
    private double duration;

    protected AVIMAudioMessage() {
    }

    public AVIMAudioMessage(String localPath) throws IOException {
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(localPath);
        }
        localFilePath = localPath;
        size = file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localPath);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                duration = Long.parseLong(millis) / 1000.0;
            }
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            retriever.release();
        }
    }

    public String getFileUrl() {
        return fileUrl;
    }

    /** In bytes. */
    public long getSize() {
        return size;
    }

    /** In seconds. */
    public double getDuration() {
        return duration;
    }
}
