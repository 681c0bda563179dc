/*
 * Adds no behaviour of its own: each constructor passes straight to RoundImageView, so a chat
 * image gets whatever rounding that class draws, under a name that layouts can use.
 */
package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalveto.xiaoquan.utils.RoundImageView;

/**
 * Image of a chat message, drawn inside a rounded bubble.
 */
public class BubbleImageView extends RoundImageView {

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
