/*
 * Draws a badge sized to its text. setText stores the text and asks for a new layout and redraw.
 * onMeasure derives the size from the text metrics, and onDraw fills the whole view with a rounded
 * rectangle and centres the text in it.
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
 * Red unread badge: a round (or, for longer text, pill-shaped) red mark with white text.
 */
public class DraggableFlagView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private String mText = "";
    private int mPadding;

    public DraggableFlagView(Context context) {
        super(context);
        init();
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBgPaint.setColor(Color.rgb(0xF9, 0x3F, 0x25));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        // Null becomes empty text, which measures as a plain circle one text line high plus
        // padding.
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + mPadding * 2;
        // Width is never below height, so short text gives a circle and longer text a pill; e.g. a
        // 16 px line and 4 px padding give height 24, and 30 px of text gives width 38.
        int width = Math.max(height, (int) Math.ceil(mTextPaint.measureText(mText)) + mPadding * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the shorter side rounds the short ends fully.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Moves the baseline by half of ascent plus descent so the glyph box is centred; ascent is
        // negative, so the baseline lands below the middle.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
    }
}
