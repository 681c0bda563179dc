/*
 * Draws a ListView whose rows come from a StickyListHeadersAdapter. Each row is wrapped in a
 * vertical layout that holds the row's header view above its item view, and the header is hidden
 * unless the row's header id differs from the previous row's. After the rows are drawn,
 * dispatchDraw paints the header of the top visible row over the list. When the next row starts a
 * new section, the pinned header is shifted up so the incoming header pushes it out. setAdapter
 * stores the adapter that both the wrapper and the pinned header read.
 */
package com.dalveto.xiaoquan.utils.view.stickylistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalveto.xiaoquan.utils.view.WrappingListAdapter;

/**
 * ListView for a StickyListHeadersAdapter. A row whose header id differs from the row before it
 * shows that header above itself; the header of the top visible row stays pinned at the top of the
 * list and is pushed up by the next section's header. Positions stay those of the adapter.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * Read by startsSection and dispatchDraw; while it is null, no pinned header is drawn.
     */
    private StickyListHeadersAdapter mStickyAdapter;
    /**
     * Pinned header view, passed back to the adapter as its convertView on each draw. It is reset
     * to null when the adapter changes, so a view from the old adapter is never offered to the new
     * one.
     */
    private View mStickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the adapter and hands the list a SectionAdapter wrapping it. Null clears both.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        mStickyAdapter = adapter;
        mStickyHeader = null;
        super.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
    }

    private boolean startsSection(int position) {
        // Position 0 always starts a section. For example, header ids 5, 5, 7 mean positions 0 and
        // 2 start sections. Needs 0 <= position < count and a non-null adapter.
        return position == 0 || mStickyAdapter.getHeaderId(position) != mStickyAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header is painted on top of them.
        super.dispatchDraw(canvas);
        if (mStickyAdapter == null || getChildCount() == 0) {
            return;
        }
        // Turns the list position into an adapter position by taking off the list's header views.
        // While a list header view is topmost, this is negative and nothing is pinned.
        int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
        if (firstPosition < 0 || firstPosition >= mStickyAdapter.getCount()) {
            return;
        }
        mStickyHeader = mStickyAdapter.getHeaderView(firstPosition, mStickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The header is not a child of the list, so it is measured and laid out here: exact inner
        // width, unbounded height, placed at the origin and moved into place by the canvas
        // translation.
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());

        // 下一组的头部顶上来时，把固定的头部往上推
        int top = getPaddingTop();
        // The header is pushed only when the second visible row starts a section. Example: header
        // height 40, top padding 0, next row's top at 25 gives top = -15, so the header is drawn
        // 15px above the list edge.
        if (getChildCount() > 1 && firstPosition + 1 < mStickyAdapter.getCount() && startsSection(firstPosition + 1)) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < top + mStickyHeader.getMeasuredHeight()) {
                top = nextTop - mStickyHeader.getMeasuredHeight();
            }
        }
        // save/restore keeps the translation from affecting later drawing on this canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Wraps each row in a vertical layout: a header slot, shown when the row starts a section, then
     * the adapter's row view.
     */
    private class SectionAdapter extends WrappingListAdapter<StickyListHeadersAdapter> {

        SectionAdapter(StickyListHeadersAdapter adapter) {
            super(adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View oldHeader = null;
            View oldItem = null;
            // Only rows built here are taken apart. Their old header and item views are handed
            // back to the adapter for reuse.
            if (convertView instanceof SectionRow) {
                row = (LinearLayout) convertView;
                oldHeader = row.getChildAt(0);
                oldItem = row.getChildAt(1);
                // The children are detached first so the adapter may return the same views, which
                // could not be added again while they still have a parent.
                row.removeAllViews();
            } else {
                row = new SectionRow(getContext());
            }
            View header = mAdapter.getHeaderView(position, oldHeader, row);
            View item = mAdapter.getView(position, oldItem, row);
            row.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Every row holds a header, but GONE makes it take no space in rows that do not start
            // a section.
            header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
            return row;
        }
    }

    /**
     * A distinct type, so getView can recognise convertViews it built itself. Vertical orientation
     * puts the header above the item.
     */
    private static class SectionRow extends LinearLayout {
        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
