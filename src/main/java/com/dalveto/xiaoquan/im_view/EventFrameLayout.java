/*
 * Forwards each size change of the layout to one optional listener after the normal FrameLayout
 * handling. A chat screen can use this to react when its height changes, as when the soft keyboard
 * opens. Setting a new listener replaces the old one, and null turns reporting off.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its size changes (such as the soft keyboard opening) to a listener.
 */
public class EventFrameLayout extends FrameLayout {

    private OnSizeChangedListener mOnSizeChangedListener;

    public EventFrameLayout(Context context) {
        super(context);
    }

    public EventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // super runs first, so FrameLayout's own handling of the new size is done before the
        // listener hears of it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
