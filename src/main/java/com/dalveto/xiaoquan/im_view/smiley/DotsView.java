/*
 * Keeps one ImageView per page as its children, in page order, so dotSelect can find a dot by
 * child index. setCount rebuilds the row from scratch and leaves every dot unselected until
 * dotSelect is called. An index outside 0..count-1 leaves every dot normal.
 */
package com.dalveto.xiaoquan.im_view.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalveto.xiaoquan.R;

/**
 * Row of page dots under a pager: setCount makes one dot per page, dotSelect marks the current one.
 */
public class DotsView extends LinearLayout {

    public DotsView(Context context) {
        super(context);
        init();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        // Old dots are removed first, so calling setCount again does not add a second set of dots.
        removeAllViews();
        // A 3dp margin on each side of a dot puts 6dp between neighbouring dots.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.icon_page_dot_normal);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
    }

    public void dotSelect(int index) {
        // Every dot is set on each call, so only the one at index is left selected.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index
                    ? R.drawable.icon_page_dot_select : R.drawable.icon_page_dot_normal);
        }
    }
}
