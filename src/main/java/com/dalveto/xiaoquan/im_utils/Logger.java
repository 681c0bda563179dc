/*
 * Provides static wrappers over android.util.Log for the verbose, debug, info, warn, error and wtf
 * levels. Every wrapper first checks isDebug, which returns false, so none of them writes
 * anything. Overloads without a tag build one from the calling class, method and line, prefixed
 * with "HubIM". Overloads given a tag pass it through unchanged.
 */
package com.dalveto.xiaoquan.im_utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * Non-empty, so every generated tag carries this prefix.
     */
    public static final String customTagPrefix = "HubIM";

    /**
     * Produces tags like "HubIM:GifUtils.getDrawable(L:n)" for the code that called the public log
     * method.
     */
    private static String generateTag() {
        // Frame 0 is this method and frame 1 is the public log method, so frame 2 is its caller;
        // this only works when the call is made directly from one of the wrappers.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String tag = "%s.%s(L:%d)";
        String callerClazzName = caller.getClassName();
        // Keeps the simple class name; when there is no dot, lastIndexOf gives -1 and the whole
        // name is kept.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(customTagPrefix)) {
            tag = customTagPrefix + ":" + tag;
        }
        return tag;
    }

    /**
     * Constant false, which disables all output, including the stack walk in generateTag.
     */
    private static boolean isDebug() {
        return false;
    }

    public static void v(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.v(tag, content);
        }
    }

    public static void v(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.v(tag, content, tr);
        }
    }

    /**
     * Explicit-tag overloads skip generateTag and its stack trace.
     */
    public static void v(String tag, String content) {
        if (isDebug()) {
            Log.v(tag, content);
        }
    }

    public static void v(String tag, String content, Throwable tr) {
        if (isDebug()) {
            Log.v(tag, content, tr);
        }
    }

    public static void d(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.d(tag, content);
        }
    }

    public static void d(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.d(tag, content, tr);
        }
    }

    public static void d(String tag, String content) {
        if (isDebug()) {
            Log.d(tag, content);
        }
    }

    public static void d(String tag, String content, Throwable tr) {
        if (isDebug()) {
            Log.d(tag, content, tr);
        }
    }

    public static void i(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.i(tag, content);
        }
    }

    public static void i(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.i(tag, content, tr);
        }
    }

    public static void i(String tag, String content) {
        if (isDebug()) {
            Log.i(tag, content);
        }
    }

    public static void i(String tag, String content, Throwable tr) {
        if (isDebug()) {
            Log.i(tag, content, tr);
        }
    }

    public static void w(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.w(tag, content);
        }
    }

    public static void w(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.w(tag, content, tr);
        }
    }

    public static void w(String tag, String content) {
        if (isDebug()) {
            Log.w(tag, content);
        }
    }

    public static void w(String tag, String content, Throwable tr) {
        if (isDebug()) {
            Log.w(tag, content, tr);
        }
    }

    public static void e(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.e(tag, content);
        }
    }

    public static void e(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.e(tag, content, tr);
        }
    }

    public static void e(String tag, String content) {
        if (isDebug()) {
            Log.e(tag, content);
        }
    }

    public static void e(String tag, String content, Throwable tr) {
        if (isDebug()) {
            Log.e(tag, content, tr);
        }
    }

    public static void wtf(String content) {
        if (isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, content);
        }
    }

    public static void wtf(String content, Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, content, tr);
        }
    }

    /**
     * Logs only the throwable, under a generated tag.
     */
    public static void wtf(Throwable tr) {
        if (isDebug()) {
            String tag = generateTag();
            Log.wtf(tag, tr);
        }
    }
}
