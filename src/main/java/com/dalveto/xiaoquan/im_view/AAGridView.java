package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, so it can sit inside a scrolling page without
 * scrolling itself.
 */
public class AAGridView extends GridView {

    public AAGridView(Context context) {
        super(context);
    }

    public AAGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AAGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
