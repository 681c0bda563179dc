/*
 * Turns touch events into one recording session with MediaRecorder. Finger down starts an AMR file
 * in the chat directory, finger movement decides cancel by how far the finger has risen, and
 * finger up or a cancelled touch ends the session. finishRecording is the single exit, shared by
 * the touch handler and the one-minute timer; it releases the recorder and sets it to null, so a
 * second call only resets the button. Only an uncancelled recording of at least a second reaches
 * the listener; every other one has its file deleted.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.dalveto.xiaoquan.im_utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Hold-to-talk button: pressing it starts recording from the microphone into a chat file, lifting
 * the finger ends the recording and hands its path and length (seconds) to the listener. Sliding
 * the finger up off the button before lifting it cancels; recordings under a second are dropped.
 * Recording stops by itself after a minute.
 */
public class RecordButton extends Button {

    private static final long MIN_RECORD_MS = 1000;
    private static final long MAX_RECORD_MS = 60 * 1000;
    private static final int CANCEL_DISTANCE_DP = 50;

    private RecordEventListener recordEventListener;
    private MediaRecorder recorder;
    private String audioPath;
    private long startTime;
    private float downY;
    private boolean cancel;

    /**
     * Fires at the one-minute limit and finishes with send true, so a recording that hits the
     * limit is sent, not dropped.
     */
    private final Runnable maxTimeRunnable = new Runnable() {
        @Override
        public void run() {
            finishRecording(true);
        }
    };

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setText("按住 说话");
    }

    public void setRecordEventListener(RecordEventListener listener) {
        this.recordEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                cancel = false;
                setPressed(true);
                setText("松开 结束");
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                float cancelDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CANCEL_DISTANCE_DP,
                        getResources().getDisplayMetrics());
                // Only upward movement counts. At density 2, 50dp is 100px, so a finger 120px
                // above its down point cancels, and moving back within 100px undoes the cancel.
                cancel = downY - event.getY() > cancelDistance;
                if (recorder != null) {
                    // The hint only changes while a recording is running; after a failed start the
                    // button keeps its text.
                    setText(cancel ? "松开手指，取消发送" : "松开 结束");
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Lifting the finger sends unless the last move left the finger in the cancel
                // zone.
                finishRecording(!cancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A touch taken away by a parent or by the system always discards the recording.
                finishRecording(false);
                return true;
            default:
                return true;
        }
    }

    private void startRecording() {
        // Each recording gets a new file named by a random UUID, which keeps its dashes.
        audioPath = PathUtils.getChatFilePath(UUID.randomUUID().toString());
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // The recorder is released and set to null, so the finger-up that follows finds no
            // recorder and only resets the button.
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        // The limit timer starts only after recording has really begun.
        postDelayed(maxTimeRunnable, MAX_RECORD_MS);
        if (recordEventListener != null) {
            recordEventListener.onStartRecord();
        }
    }

    private void finishRecording(boolean send) {
        // The timer is removed first, so it cannot fire after an early finish.
        removeCallbacks(maxTimeRunnable);
        setPressed(false);
        setText("按住 说话");
        if (recorder == null) {
            return;
        }
        // Length is measured on elapsedRealtime, which is not moved by changes to the wall clock.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 没录到数据
            send = false;
        }
        recorder.release();
        recorder = null;
        // 2500 ms reaches the listener as 2.5 seconds. 800 ms is deleted with the "too short"
        // toast, and a cancel is deleted silently.
        if (send && duration >= MIN_RECORD_MS) {
            if (recordEventListener != null) {
                recordEventListener.onFinishedRecord(audioPath, duration / 1000.0);
            }
        } else {
            new File(audioPath).delete();
            if (send) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface RecordEventListener {
        void onStartRecord();

        void onFinishedRecord(String audioPath, double secs);
    }
}
