/*
 * Lifecycle states of a message, stored by ordinal; valueOf(int) returns UNKNOWN for any number
 * outside the range.
 */
package com.dalveto.xiaoquan.im_data;

public enum IMMsgStatus {
    UNKNOWN,
    SENDING,
    SENT,
    FAILED,
    RECEIVED,
    READ,
    NOTIFIED,
    DELETED;

    public static IMMsgStatus valueOf(int ordinal){
        if( ordinal<0 || ordinal >= values().length ){
            return UNKNOWN;
        }
        return values()[ordinal];
    }
}
