/*
 * Declares one compile-time int constant, DEBUG, fixed at 0.
 */
package com.dalveto.xiaoquan.utils;

public class Version {

    public static final int DEBUG = 0;

}
