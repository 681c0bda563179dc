/*
 * Logs an uncaught exception and appends its time, thread name and stack trace to crash.log in the
 * cache directory. It then hands the exception to whichever handler was installed before. Only
 * getInstance creates the single instance, so registration happens once.
 */
package com.dalveto.xiaoquan.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入缓存目录下的 crash.log，再交给系统原来的处理器。
 * getInstance() 第一次调用时注册为默认的未捕获异常处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // The earlier handler is saved before it is replaced, so it can still be called; it may be
        // null.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        saveCrashInfo(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        try {
            File dir = new File(FileUtils.getCachePath());
            dir.mkdirs();
            // The file is opened in append mode, so each crash adds to it instead of overwriting
            // earlier ones.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
            try {
                writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // A failure to write is only logged, so the crash still reaches the earlier handler.
            Log.e(TAG, "cannot write crash.log", e);
        }
    }
}
