/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): a message with a type code (from
 * its class's AVIMMessageType), a text and free attributes. File messages (image, audio) also
 * carry the local file they were made from; sending "uploads" it into the stand-in's file store
 * and sets the file url every member then reads.
 */
package com.avos.avoscloud.im.v2;

import java.util.HashMap;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
    private String text;
    private Map<String, Object> attrs;
    /** Local file a file message was made from; null for other messages. */
    protected String localFilePath;
    /** Where the sent file can be read; set when the message is sent. */
    protected String fileUrl;

    public int getMessageType() {
        AVIMMessageType type = getClass().getAnnotation(AVIMMessageType.class);
        return type == null ? 0 : type.type();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    AVIMMessage copy() {
        AVIMTypedMessage copy = (AVIMTypedMessage) super.copy();
        if (attrs != null) {
            copy.attrs = new HashMap<>(attrs);
        }
        return copy;
    }
}
