/*
 * Paints a nine-patch behind each visible child in RecyclerView's onDraw pass, which runs before
 * the rows draw, so rows cover its middle and only its edges show. Its rectangle is the child's
 * bounds grown by the drawable's padding and moved by the child's translation, so the shadow
 * follows rows while they are animated.
 */
package com.dalveto.xiaoquan.im_view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a nine-patch shadow behind each visible row of a RecyclerView; the nine-patch's padding is
 * how far the shadow reaches out of the row.
 */
public class ItemShadowDecorator extends RecyclerView.ItemDecoration {

    private final NinePatchDrawable mShadowDrawable;
    private final Rect mShadowPadding = new Rect();

    public ItemShadowDecorator(NinePatchDrawable shadow) {
        mShadowDrawable = shadow;
        // Padding is read once here. A nine-patch with 8px padding on every side makes the shadow
        // reach 8px past each edge of a row.
        mShadowDrawable.getPadding(mShadowPadding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Adding 0.5 before the cast rounds a positive translation, so 3.6 becomes 4.
            int tx = (int) (child.getTranslationX() + 0.5f);
            int ty = (int) (child.getTranslationY() + 0.5f);
            mShadowDrawable.setBounds(child.getLeft() - mShadowPadding.left + tx,
                    child.getTop() - mShadowPadding.top + ty,
                    child.getRight() + mShadowPadding.right + tx,
                    child.getBottom() + mShadowPadding.bottom + ty);
            mShadowDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No room is reserved for the shadow, so it spreads into whatever gap or neighbour lies
        // next to the row.
        outRect.set(0, 0, 0, 0);
    }
}
