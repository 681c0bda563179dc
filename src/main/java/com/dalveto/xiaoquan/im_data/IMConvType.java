/*
 * Kinds of conversation, kept as ordinals; valueOf(int) maps any out-of-range number to UNKNOWN.
 */
package com.dalveto.xiaoquan.im_data;

public enum IMConvType{
    UNKNOWN,
    CHAT,
    APPLICATION,
    NOTICE;
    public static IMConvType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return UNKNOWN;
        }
        return values()[ordinal];
    }
}
