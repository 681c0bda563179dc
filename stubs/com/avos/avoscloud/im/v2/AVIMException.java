/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the error the in-process IM
 * stand-in reports, e.g. for a client that is not open or a conversation it does not know.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    public AVIMException(String message) {
        super(message);
    }
}
