package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.AudioHelper;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;

/**
 * Play button of a voice message; it is its own click listener. A click plays the message through
 * AudioHelper, or stops it when it is the one playing. Playing a received message for the first
 * time marks it read (in memory and in the database) and hides its unread dot. While the message
 * plays, the button blinks.
 */
public class PlayButton extends ImageView implements View.OnClickListener {

    private static final long BLINK_MS = 300;

    private IMMsg mMsg;
    private boolean mIsLeft;
    private ImageView mReadImageView;
    private boolean mPlaying;

    private final Runnable mBlink = new Runnable() {
        @Override
        public void run() {
            if (mPlaying) {
                setAlpha(getAlpha() < 1f ? 1f : 0.4f);
                postDelayed(this, BLINK_MS);
            }
        }
    };

    public PlayButton(Context context) {
        super(context);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (getDrawable() == null) {
            setImageResource(R.drawable.play);
        }
        setOnClickListener(this);
    }

    /**
     * Binds the button to a message; isLeft is true for a received message, whose unread dot is
     * readImageView.
     */
    public void initPlayButtonAttribute(boolean isLeft, IMMsg msg, ImageView readImageView) {
        mIsLeft = isLeft;
        mMsg = msg;
        mReadImageView = readImageView;
        AudioHelper helper = AudioHelper.getInstance();
        if (helper.isPlaying() && helper.getMsgID().equals(msg.msgId)) {
            startPlayAnim();
        } else {
            stopPlayAnim();
        }
    }

    @Override
    public void onClick(View v) {
        AudioHelper helper = AudioHelper.getInstance();
        if (helper.isPlaying() && helper.getMsgID().equals(mMsg.msgId)) {
            helper.stopPlayer();
            stopPlayAnim();
            return;
        }
        if (mIsLeft && mMsg.readCount == 0) {
            mMsg.readCount = 1;
            DatabaseManager.getInstance().setMsgAsRead(mMsg.msgId);
            if (mReadImageView != null) {
                mReadImageView.setVisibility(View.GONE);
            }
        }
        startPlayAnim();
        final IMMsg playingMsg = mMsg;
        helper.playAudio(mMsg, mIsLeft, new Runnable() {
            @Override
            public void run() {
                // 播放结束；按钮已换绑别的消息时不动它
                if (mMsg == playingMsg) {
                    stopPlayAnim();
                }
            }
        });
    }

    private void startPlayAnim() {
        if (!mPlaying) {
            mPlaying = true;
            post(mBlink);
        }
    }

    private void stopPlayAnim() {
        mPlaying = false;
        removeCallbacks(mBlink);
        setAlpha(1f);
    }
}
