/*
 * Draws a loading wheel, 48dp by default: a faint white ring with a white arc over it. While
 * progress is 0 or less, a 90-degree arc moves 8 degrees each frame and the view keeps asking for
 * redraws as long as it is visible. A positive progress stops the spin and draws a fixed arc from
 * the top.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Loading wheel: a faint ring with an arc on it. Until a progress is set the arc runs round; with
 * setProgress (0 to 360 degrees) it grows clockwise from the top to show how much is loaded.
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Start angle of the spinning arc in degrees, kept in 0..359 by the modulo in onDraw.
     */
    private float mAngle = 0;
    /** loaded part in degrees, 0 while unknown */
    private int mProgress = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(stroke);
        mRimPaint.setColor(0x44FFFFFF);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        // resolveSize honours exact or at-most sizes from the parent and uses 48dp only when the
        // parent leaves the size open.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mBarPaint.getStrokeWidth();
        // The square is inset so the stroke, half of which falls outside the arc's path, stays
        // inside the view. A 144px view with a 9px stroke gives size 126 and a rect from 9 to 135.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        canvas.drawArc(mRect, 0, 360, false, mRimPaint);
        if (mProgress > 0) {
            // Angle 0 in drawArc is three o'clock, so -90 starts at the top. Progress 180 fills
            // the right half clockwise.
            canvas.drawArc(mRect, -90, mProgress, false, mBarPaint);
            return;
        }
        canvas.drawArc(mRect, mAngle, 90, false, mBarPaint);
        // The next frame is only scheduled while visible, so a hidden wheel stops itself. A later
        // redraw starts the cycle again from the saved angle.
        if (getVisibility() == View.VISIBLE) {
            mAngle = (mAngle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
