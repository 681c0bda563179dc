/*
 * Message kinds, split into the user's own and others', stored by ordinal; valueOf(int) returns
 * UNKNOWN for any out-of-range number.
 */
package com.dalveto.xiaoquan.im_data;

public enum IMMsgType {
    UNKNOWN,
    SYSTEM_MSG,
    TEXT_MINE,
    TEXT_OTHERS,
    IMAGE_MINE,
    IMAGE_OTHERS,
    AUDIO_MINE,
    AUDIO_OTHERS,
    VIDEO_MINE,
    VIDEO_OTHERS;

    public static IMMsgType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return UNKNOWN;
        }
        return values()[ordinal];
    }
}
