/*
 * Spins while started by redrawing itself every animation frame. start and stop only flip isStart
 * and invalidate. Each onDraw draws the arcs at mAngle, advances the angle and schedules the next
 * frame, so the loop ends at the first draw after stop.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Loading spinner: two arcs turning round the centre between start() and stop(); nothing is drawn
 * while stopped.
 */
public class RotateLoading extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean isStart = false;
    private float mAngle = 0;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 48 dp square unless the parent's measure spec fixes or limits the size.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStart) {
            return;
        }
        float stroke = mPaint.getStrokeWidth();
        // The arc box is the shorter side less two stroke widths, centred, so the round-capped
        // stroke stays inside the view; e.g. 144 px with a 9 px stroke gives a 126 px box at
        // offset 9.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        // Two 100-degree arcs, half a turn apart.
        canvas.drawArc(mRect, mAngle, 100, false, mPaint);
        canvas.drawArc(mRect, mAngle + 180, 100, false, mPaint);
        // Advances 10 degrees per frame, wrapped to stay below 360.
        mAngle = (mAngle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
