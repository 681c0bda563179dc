package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalveto.xiaoquan.utils.view.DeleteEditText;

/**
 * Filter input of the member picker, with a clear button; the same field as DeleteEditText.
 */
public class ClearEditText extends DeleteEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
