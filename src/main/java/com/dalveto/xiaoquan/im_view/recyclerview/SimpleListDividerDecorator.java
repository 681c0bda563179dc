package com.dalveto.xiaoquan.im_view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider below each row of a vertical RecyclerView. With overlap the divider is drawn over
 * the bottom of the row; otherwise each row is given room for it.
 */
public class SimpleListDividerDecorator extends RecyclerView.ItemDecoration {

    private final Drawable mDividerDrawable;
    private final int mDividerHeight;
    private final boolean mOverlap;

    public SimpleListDividerDecorator(Drawable divider, boolean overlap) {
        mDividerDrawable = divider;
        mDividerHeight = Math.max(1, divider.getIntrinsicHeight());
        mOverlap = overlap;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int ty = (int) (child.getTranslationY() + 0.5f);
            int top = (mOverlap ? child.getBottom() - mDividerHeight : child.getBottom()) + ty;
            mDividerDrawable.setBounds(child.getLeft(), top, child.getRight(), top + mDividerHeight);
            mDividerDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mOverlap ? 0 : mDividerHeight);
    }
}
