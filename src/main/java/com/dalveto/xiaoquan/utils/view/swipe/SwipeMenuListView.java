/*
 * Adds swipe-to-reveal menus to each row of a pull list. On ACTION_DOWN, onInterceptTouchEvent
 * records the row under the finger and its current offset. If the touch lands outside an open
 * menu, it closes that menu and swallows the rest of the gesture. A horizontal move past the touch
 * slop turns the gesture into a swipe, which is taken from the row's children and cancels the
 * list's own handling. Each move then shifts the row by the drag distance, and on release the row
 * snaps open or closed. mTouchView, mOpenedView, mSwiping and mSwallow carry this state between
 * the two touch methods.
 */
package com.dalveto.xiaoquan.utils.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.dalveto.xiaoquan.utils.view.WrappingListAdapter;

import java.util.List;

/**
 * AbPullListView whose rows slide left under a horizontal swipe to reveal a menu of buttons. The
 * SwipeMenuCreator builds one menu per row; a tap on a button closes the menu and reports the
 * row's position in the set adapter (list headers not counted) and the button's index.
 */
public class SwipeMenuListView extends AbPullListView {

    /**
     * Asked to fill a menu only when a new row layout is built, not for recycled rows.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Distance in pixels, scaled for the screen, that a horizontal move must exceed before it
     * counts as a swipe.
     */
    private int mTouchSlop;
    /**
     * Down coordinates: the origin of dx/dy in detectSwipe and of the drag distance in
     * onTouchEvent.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Row under the finger at down. It stays null when the touch hits no SwipeMenuLayout, for
     * example a list header view.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * Row last left open. It is closed when another row starts swiping or when a down lands
     * outside its buttons.
     */
    private SwipeMenuLayout mOpenedView;
    /**
     * Offset the row had at down, so dragging an already open row continues from its open
     * position.
     */
    private int mStartOffset;
    /**
     * Set by detectSwipe; cleared at each down and at the end of a swipe.
     */
    private boolean mSwiping;
    /** a touch that only closed an open menu; the rest of its gesture is dropped */
    private boolean mSwallow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping every adapter makes each adapter row a SwipeMenuLayout, which onSwipeDown
        // relies on.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    private void onSwipeDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchView = null;
        // pointToPosition gives a list position. Subtracting the first visible position turns it
        // into a child index.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SwipeMenuLayout) {
                mTouchView = (SwipeMenuLayout) child;
                mStartOffset = mTouchView.getOffset();
            }
        }
    }

    /**
     * Decides once per gesture. With slop 16: dx -30, dy 10 starts a swipe; dx 10 does not; dx 30,
     * dy 40 is vertical and does not. A swipe on another row first closes the open one, so only
     * one row is left open.
     */
    private boolean detectSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Rows with no buttons never swipe.
        if (!mSwiping && mTouchView != null && mTouchView.hasMenu()
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            if (mOpenedView != null && mOpenedView != mTouchView) {
                mOpenedView.close();
                mOpenedView = null;
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mSwallow = false;
            onSwipeDown(ev);
            // The down hit another row, or the open row to the left of its buttons. A down on the
            // buttons themselves passes through, so their click still works.
            if (mOpenedView != null && mOpenedView.isOpen()
                    && (mTouchView != mOpenedView || ev.getX() < mOpenedView.getMenuLeft())) {
                // 点在打开的菜单之外：收起菜单，这次触摸不再做别的
                mOpenedView.close();
                mOpenedView = null;
                mSwallow = true;
                // Intercepting sends the rest of the gesture to onTouchEvent, where mSwallow drops
                // it.
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && detectSwipe(ev)) {
            // From the move that starts a swipe on, the gesture is taken from the row's children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Every event of a swallowed gesture is consumed, until up or cancel ends it.
        if (mSwallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwallow = false;
            }
            return true;
        }
        // Catches a swipe that starts here rather than in onInterceptTouchEvent, as happens when
        // no child took the down.
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && detectSwipe(ev)) {
            // the list may have begun its own scroll or press: cancel it
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Offset is the start offset plus the leftward drag. Example: start 0, down at x
                // 300, now at x 180 gives 120, which swipe clamps to [0, menu width]. Dragging
                // right on an open row lowers it.
                mTouchView.swipe(mStartOffset + (int) (mDownX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Snaps to open or closed. Only an open result is recorded as the opened row.
                mTouchView.settle();
                if (mTouchView.isOpen()) {
                    mOpenedView = mTouchView;
                }
                mSwiping = false;
            }
            // Swipe events are all consumed so the list does not scroll during them.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 菜单按钮的点击
     */
    public interface OnMenuItemClickListener {
        /**
         * index is the button's place in the menu, from 0, in the order the items were added.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the set adapter in a SwipeMenuLayout with the row's menu.
     */
    private class SwipeMenuAdapter extends WrappingListAdapter<ListAdapter> {

        SwipeMenuAdapter(ListAdapter adapter) {
            super(adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled layout keeps the menu it was built with, and the creator is not called
            // again. It is closed so a reused row never appears open at its new position.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.close();
                // The old content view is offered back as convertView. setContentView swaps only
                // if the adapter returns a different view.
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                layout.setContentView(content);
            } else {
                View content = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                // The view type is set before create so the creator can build different menus per
                // type.
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // Refreshed on every bind because recycled layouts move between positions. The click
            // listener reports this value.
            layout.setPosition(position);
            return layout;
        }
    }

    /**
     * One row: the adapter's view, with the menu buttons laid out to its right. Swiping moves both
     * left by the offset, from 0 (closed) to the menu width (open).
     */
    private class SwipeMenuLayout extends ViewGroup {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private int mPosition;
        /**
         * How far the row is shifted left, kept within [0, menuWidth()] by swipe.
         */
        private int mOffset;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Each button takes its item's width and fills the menu's height, which onMeasure
                // sets to the content height.
                mMenuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            setContentView(contentView);
            // Content sits at index 0 (see setContentView) and the menu after it.
            addView(mMenuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            itemView.setTextColor(item.getTitleColor());
            // A size of 0 or less keeps the TextView default.
            if (item.getTitleSize() > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            itemView.setBackground(item.getBackground());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes and is dropped as the opened row before the listener runs.
                    close();
                    if (mOpenedView == SwipeMenuLayout.this) {
                        mOpenedView = null;
                    }
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            return itemView;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // The adapter returned the same view for a recycled row, so nothing changes.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            // A view still attached elsewhere is detached first, since addView rejects a view that
            // has a parent.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            addView(contentView, 0);
        }

        void setPosition(int position) {
            mPosition = position;
        }

        boolean hasMenu() {
            return mMenuView.getChildCount() > 0;
        }

        int getOffset() {
            return mOffset;
        }

        int getMenuLeft() {
            // X of the menu's left edge inside the row. Example: width 720, offset 200 gives 520.
            return getWidth() - mOffset;
        }

        /**
         * Recomputed from the items on each call as the sum of the button widths.
         */
        private int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        boolean isOpen() {
            // Open means fully shifted. mOffset > 0 keeps a zero-width menu from counting as open.
            return mOffset > 0 && mOffset >= menuWidth();
        }

        void swipe(int offset) {
            mOffset = Math.max(0, Math.min(offset, menuWidth()));
            placeChildren();
        }

        void settle() {
            // Snaps past half. With a menu of 200, offset 120 opens to 200, while 100 closes,
            // since the test is strict.
            swipe(mOffset > menuWidth() / 2 ? menuWidth() : 0);
        }

        void close() {
            swipe(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 内容占满行宽，高度按它自己的布局参数
            LayoutParams lp = mContentView.getLayoutParams();
            // The content gets an exact height only for a positive pixel height. match_parent and
            // wrap_content (both negative) are measured unbounded.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The content is forced to the full row width unless the width is unspecified.
            int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? widthMeasureSpec
                    : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            mContentView.measure(childWidthSpec, childHeightSpec);
            int width = mContentView.getMeasuredWidth();
            int height = mContentView.getMeasuredHeight();
            // Buttons get their total width and the content's height.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                    ? MeasureSpec.getSize(widthMeasureSpec) : width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        /**
         * Called from swipe as well as onLayout, so a drag moves the children directly without a
         * new layout pass. Example: width 720, offset 200 puts the content at -200..520 and the
         * menu at 520..720.
         */
        private void placeChildren() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContentView.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + menuWidth(), height);
            invalidate();
        }
    }
}
