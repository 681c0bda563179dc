/*
 * Plays voice messages one at a time through a single shared MediaPlayer. playAudio takes a
 * message and resolves a local file for it: a cached copy, a download, or a local path taken from
 * the message URL. A download hands the file back through the FileDownLoader listener methods, and
 * playback starts only if startState is still true. Each way that playback ends (completion, stop,
 * pause, failure, or switching to another message) goes through tryRunFinishCallback. That call
 * releases the proximity sensor and wake lock and runs the pending finish callback once. The
 * proximity sensor switches between speaker and earpiece routing while audio plays.
 */
package com.dalveto.xiaoquan.im_controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.PathUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.im_utils.file_download.FileDownLoader;

import java.io.File;
import java.io.IOException;

/**
 * 此类为Audio的文件操作类
 */
public class AudioHelper implements FileDownLoader.FileDownloadingListener, SensorEventListener {

    /**
     * Lazily created single instance; getInstance creates it on first call.
     */
    private static AudioHelper audioHelper;
    /**
     * True from the moment a play is requested, including while its file is still downloading,
     * until playback ends, fails, stops or pauses; onLoadingComplete checks it before starting a
     * downloaded file.
     */
    private boolean startState = false;
    private String msgID;
    /**
     * At most one pending callback; it is run and cleared by tryRunFinishCallback, so each
     * callback runs at most once.
     */
    private Runnable finishCallback;
    private MediaPlayer mediaPlayer;
    private boolean bAutoPlayerNextMsg = false;
    private FileDownLoader mFileDownLoader = new FileDownLoader(true);

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private PowerManager localPowerManager;
    private PowerManager.WakeLock localWakeLock;
    AudioManager audioManager;

    private AudioHelper() {

    }

    public static AudioHelper getInstance() {

        if (audioHelper == null) {
            audioHelper = new AudioHelper();
        }

        return audioHelper;
    }

    /**
     * Must run before the sensor methods do anything: registerSensorListener and
     * releaseSensorListener return early while the sensor manager or wake lock is still null.
     */
    public void initSensor(Context context) {
        //获取传感器管理服务
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //获取距离感应器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        localPowerManager = (PowerManager) HubIM.getContext().getSystemService(Context.POWER_SERVICE);

        localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyWakeLock");
        // Without reference counting, a single release() undoes any number of acquire() calls, so
        // repeated sensor events cannot leave the lock held.
        localWakeLock.setReferenceCounted(false);
    }

    public void registerSensorListener() {
        if (mSensorManager != null) {
            //注册事件监听器
            //SensorEventListener：用来获取传感器事件监听器，注意第一个参数是SensorEventListener对象名称，可以用this代替。
            //第二个参数是获取的传感器类型，
            //第三个参数是指定获取传感器的频率(频率太快会降低Android的性能)，可以使用以下四个参数或者直接输入数值：
            /**
             SensorManager.SENSOR_DELAY_FASTEST      // 0毫秒　最快的频率
             SensorManager.SENSOR_DELAY_GAME        // 20毫秒　游戏的频率
             SensorManager.SENSOR_DELAY_UI         // 60毫秒   一般的用户界面频率
             SensorManager.SENSOR_DELAY_NORMAL     //200毫秒   比较慢的频率，普通
             */
            mSensorManager.registerListener(this, mSensor, mSensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    public void releaseSensorListener() {
        // Nothing was set up if initSensor never ran, so there is nothing to undo and audioManager
        // may still be null.
        if (localWakeLock == null || mSensorManager == null) {
            return;
        }
        if (localWakeLock.isHeld()) {
            localWakeLock.release();
        }
        mSensorManager.unregisterListener(this);
        // Leaves the audio in normal routing even if the sensor had switched it to in-call
        // (earpiece) mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    //得到当前播放的消息id
    public String getMsgID() {
        return msgID != null ? msgID : "";
    }

    //停止当前的播放器
    public void stopPlayer() {
        // Runs the finish callback before the player is stopped and released; a later
        // restartPlayer does nothing because the player is then null.
        if (mediaPlayer != null) {
            tryRunFinishCallback();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        startState = false;
        // Also cancels a pending download, so a file that arrives later is not played.
        mFileDownLoader.cancelTask();

    }

    //暂停当前的播放器
    public void pausePlayer() {
        // The finish callback runs only if audio was actually playing; the player is kept, so
        // restartPlayer can resume it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            tryRunFinishCallback();
            mediaPlayer.pause();
        }
        startState = false;
        mFileDownLoader.cancelTask();

    }

    public boolean isPlaying() {
        return startState;
    }

    /**
     * Resumes only an existing, non-playing player; after stopPlayer the player is null and this
     * does nothing.
     */
    public void restartPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startState = true;
        }
    }

    /**
     * Does not replace a callback that is already pending; the first one given wins.
     */
    public void appendFinishCallback(Runnable runnable) {
        if (finishCallback == null) {
            finishCallback = runnable;
        }
    }

    public synchronized void playAudio(IMMsg message, boolean bAutoPlayerNextMsg, Runnable runnable) {
        this.bAutoPlayerNextMsg = bAutoPlayerNextMsg;
        //当前在播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Drops any download started for the previous request before starting a new one.
        mFileDownLoader.cancelTask();
        // The previous message's callback is run only when a different message is requested.
        // Replaying the same id overwrites its callback without running it.
        if (!message.msgId.equals(msgID)) {
            tryRunFinishCallback();

        }
        finishCallback = runnable;
        msgID = message.msgId;
        startState = true;
        String audioPath = getAudioFilePath(message);
        if (!Utils.checkStrinIsNull(audioPath)) {
            playAudio(audioPath);
        }
    }

    //若文件已经保存,则返回文件保存的地址,否则先下载文件然后再播放
    private String getAudioFilePath(IMMsg message) {

        // The cache file is used only when it is non-empty; a zero-length or missing file falls
        // through to the URL.
        String audioPath = PathUtils.getChatFilePath(message.msgId);
        if (new File(audioPath).length() > 0) {
            return audioPath;
        } else {
            String url = message.getUrl();
            if (!Utils.checkStrinIsNull(url)) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // The download is asynchronous. Returning null here makes the caller skip
                    // playback, and onLoadingComplete plays the file later on the main looper.
                    mFileDownLoader.downloadFile(url, audioPath, new Handler(Looper.getMainLooper()), this);
                    return null;
                } else {
                    // A URL without an http(s) scheme is treated as a local file path and is used
                    // only if that file is non-empty.
                    audioPath = url;
                    if (new File(audioPath).length() > 0) {
                        return audioPath;
                    }

                }
            }
        }
        // Reached when no playable source exists, for example an empty URL or an empty local file;
        // the request ends at once through the finish callback.
        startState = false;
        tryRunFinishCallback();
        return null;
    }


    //开始音频的播放
    private void playAudio(String audioPath) {

        if (!Utils.checkStrinIsNull(audioPath)) {
            // One MediaPlayer is reused across messages; reset() below returns it to the idle
            // state that setDataSource requires.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                registerSensorListener();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioPath);
                // prepare() is synchronous, so start() below can follow it directly.
                mediaPlayer.prepare();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startState = false;
                        tryRunFinishCallback();
                        // Auto-advance starts from the id of the message that just finished;
                        // ChatFragment picks the next one.
                        if (bAutoPlayerNextMsg && ChatFragment.getInstance() != null) {
                            ChatFragment.getInstance().playNextNoReadAudioMsg(AudioHelper.this.msgID);
                        }

                    }
                });

                mediaPlayer.start();
            } catch (IOException e) {
                Logger.e("failed", e);
                startState = false;
                tryRunFinishCallback();
            }
        }
    }

    // 音频播放完成回调函数
    public void tryRunFinishCallback() {
        // Releasing the sensor first means each end of playback restores normal routing and frees
        // the wake lock, whether or not a callback is pending.
        releaseSensorListener();
        if (finishCallback != null) {
            finishCallback.run();
            finishCallback = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // A reading equal to the sensor's maximum range means nothing is near, so the speaker is
        // used. Any smaller reading switches to in-call mode and holds the proximity wake lock so
        // the screen turns off.
        if (distance == mSensor.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (localWakeLock.isHeld())
                localWakeLock.release();
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            if (!localWakeLock.isHeld()) {
                localWakeLock.acquire();//申请设备电源锁
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //精度改变

    }

    @Override
    public void onLoadingComplete(String imageUri, String localUri) {
        // A download that finishes after stop or pause finds startState false and is not played.
        if (startState) {
            playAudio(localUri);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri) {

    }

    @Override
    public void onLoadingFailed(String imageUri, String failReson) {
        // A failed download ends the request the same way as a missing file.
        startState = false;
        tryRunFinishCallback();
    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int progress) {

    }

    @Override
    public void onLoadingStop(String imageUri, String msg) {

    }
}
