package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Name input with a clear button; the same field as DeleteEditText.
 */
public class ClearCharEditText extends DeleteEditText {

    public ClearCharEditText(Context context) {
        super(context);
    }

    public ClearCharEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearCharEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
