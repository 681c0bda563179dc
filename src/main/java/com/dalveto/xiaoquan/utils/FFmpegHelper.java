/*
 * Wraps one shared FfmpegController for three video jobs: reading duration, extracting a first
 * frame, and re-encoding to an MP4 stream. The frame and convert methods first probe the clip for
 * its rotation and pass it to the command. They then block the caller on a latch until the process
 * reports completion, turning the callback API into synchronous calls.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

/**
 * 音视频转换类
 */
public class FFmpegHelper {

    private static final String TAG = "FFmpegHelper";

    private static FFmpegHelper mFFmpegHelper = null;
    private FfmpegController mffmpeg;

    private FFmpegHelper(Context context) throws IOException {
        mffmpeg = new FfmpegController(context, null);
    }

    /**
     * Created once, so only the first call's context reaches the controller; later arguments are
     * ignored.
     */
    public static synchronized FFmpegHelper getInstance(Context context) throws IOException {
        if (mFFmpegHelper == null) {
            mFFmpegHelper = new FFmpegHelper(context);
        }

        return mFFmpegHelper;
    }

    public void getFirstFrame(String inPath, String imgPath) throws Exception {
        // 获得视频信息，旋转角度
        Clip mediaIn = new Clip();
        mediaIn.path = inPath;

        mediaIn = mffmpeg.getInfo(mediaIn);
        final int rotate = mediaIn.rotate;

        // Released only by processComplete, and the exit value is not examined.
        final CountDownLatch cd = new CountDownLatch(1);
        mffmpeg.fristFrame(mediaIn, imgPath, rotate, new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String shellLine) {
                Log.i(TAG, shellLine);
            }

            @Override
            public void processComplete(int exitValue) {
                cd.countDown();
            }
        });

        // Blocks the calling thread until the shell process finishes, so call this off the UI
        // thread.
        cd.await();
    }

    public double getDuration(String inPath) throws IOException, InterruptedException {
        // 获得视频信息，时长
        Clip mediaIn = new Clip();
        mediaIn.path = inPath;

        double duration = mffmpeg.getInfo(mediaIn).duration;

        return duration;
    }

    public void convertTo(String inPath, String outPath) throws Exception {
        // 获得视频信息，旋转角度
        Clip mediaIn = new Clip();
        mediaIn.path = inPath;

        mediaIn = mffmpeg.getInfo(mediaIn);
        final int rotate = mediaIn.rotate;
        // Keeps the source resolution, e.g. width 1280 and height 720 give "1280x720".
        final String size = mediaIn.width + "x" + mediaIn.height;

        final CountDownLatch cd = new CountDownLatch(1);
        mffmpeg.convertToMP4Stream(mediaIn, outPath, size, rotate, new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String shellLine) {
                Log.i(TAG, shellLine);
            }

            @Override
            public void processComplete(int exitValue) {
                cd.countDown();
            }
        });

        // Blocks like getFirstFrame until the conversion process completes.
        cd.await();
    }

}
