/*
 * Implements a vertical picker that draws its adapter's views itself instead of hosting them as
 * children. The position is currentItem plus scrollingOffset in pixels. doScroll changes the
 * offset, moves currentItem whenever a whole row has passed, and notifies listeners on each
 * change. Drags call doScroll directly, while flings and the final settling run a Scroller that
 * animationRunnable steps frame by frame. On release, justify animates any leftover offset to a
 * row boundary. Item views are built once per index and cached until resetItems drops them. The
 * row height comes from an exact height divided by visibleItems, or else from measuring item 0.
 */
package com.dalveto.xiaoquan.utils.WheelWeidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of its adapter's views with the current item
 * in the middle between two lines; dragging or flinging turns the wheel and it settles on the
 * nearest item, a tap on a row above or below turns to that row. Every change of the current item,
 * by touch or by setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * 0 means not yet known; getItemHeight fills it in lazily, and onMeasure and resetItems set it
     * back to 0.
     */
    private int itemHeight = 0;
    /** how far (px) the rows are moved down from their resting place */
    private int scrollingOffset = 0;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    /**
     * Views are cached by index, and getItem receives a null convertView, so views are never
     * recycled between indexes.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Scroller's Y at the previous animation step; the difference from the next step is fed to
     * doScroll.
     */
    private int lastScrollY;
    /**
     * True while a drag is in progress; onScroll sets it, while a fling and finger release clear
     * it, and a tap is ignored while it is set.
     */
    private boolean isScrollingPerformed;
    private final Paint linePaint = new Paint();

    /**
     * Any change from the adapter rebuilds the rows from scratch.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // Moving the Scroller toward smaller Y gives a positive delta, which moves the rows
            // down, matching the direction of a drag.
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // While the Scroller runs, the step reposts itself for the next frame. When it stops
            // with rows off their resting place, justify starts a new scroll that this runnable
            // continues; otherwise any leftover offset is dropped.
            if (running && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0 && !isScrollingPerformed) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling or settle stops it at once.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    removeCallbacks(animationRunnable);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                isScrollingPerformed = true;
                // distanceY is the previous Y minus the current Y, so a finger moving down gives a
                // positive delta and moves the rows down.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Clearing the flag lets animationRunnable justify once the fling ends; the bounds
                // are unlimited because doScroll itself clamps at the first and last items.
                isScrollingPerformed = false;
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(animationRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isScrollingPerformed && getItemHeight() > 0) {
                    // The tap is measured from the middle row in whole rows: with a height of 500
                    // and rows of 100, a tap at y 380 is 130 px down and rounds to 1, so the next
                    // item becomes current; setCurrentItem clamps overshoots.
                    float distance = e.getY() - getHeight() / 2f;
                    int items = Math.round(distance / getItemHeight());
                    if (items != 0) {
                        setCurrentItem(currentItem + items);
                    }
                }
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height depends on the row count, so a new layout is needed.
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // The observer moves from the old adapter to the new one, so only the adapter on
            // display can reset the rows.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        resetItems();
    }

    /**
     * Drops the built rows and keeps the current item within the adapter's items.
     */
    private void resetItems() {
        itemViews.clear();
        itemHeight = 0;
        int count = getItemsCount();
        // The index is clamped to the new item count; an index stored while there was no adapter
        // is clamped here too.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        if (currentItem < 0) {
            currentItem = 0;
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Turns the wheel to the item. Without an adapter the index is only kept, to be used once one
     * is set.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the index is not clamped; resetItems clamps it later.
        if (count == 0) {
            currentItem = index;
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }
        // Any fling or settle is stopped and the offset dropped, so the chosen item rests exactly
        // in the middle.
        scroller.forceFinished(true);
        removeCallbacks(animationRunnable);
        scrollingOffset = 0;
        // Listeners hear only of real changes, with the old and new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // Callers reach this only when the item count is positive, so viewAdapter is not null
            // here.
            view = viewAdapter.getItem(index, null, null);
            itemViews.put(index, view);
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int height = 0;
        if (getItemsCount() > 0) {
            View view = getItemView(0);
            // Before the first layout getWidth is 0, so the width just recorded in onMeasure is
            // used; with neither, item 0 is measured unconstrained.
            int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
            view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }
        // When there are no items or item 0 measures 0 px high, the row height falls back to 40
        // dp.
        if (height <= 0) {
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ITEM_HEIGHT_DP,
                    getResources().getDisplayMetrics());
        }
        itemHeight = height;
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // 宽度取各项中最宽的
            width = 0;
            int count = getItemsCount();
            for (int i = 0; i < count; i++) {
                View view = getItemView(i);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, view.getMeasuredWidth());
            }
            width += getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // Recording the width early lets getItemHeight, called below, measure item 0 at this
        // width.
        setMeasuredDimension(width, 0);
        itemHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
            // An exact height is shared evenly: 500 px over 5 visible items gives rows of 100 px.
            // A share that rounds to 0 leaves itemHeight for getItemHeight to measure.
            if (visibleItems > 0 && heightSize / visibleItems > 0) {
                itemHeight = heightSize / visibleItems;
            }
        } else {
            // Otherwise the height fits visibleItems rows plus vertical padding: 5 rows of 100 px
            // with padding of 10 and 10 give 520.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getItemHeight();
        int center = getHeight() / 2;
        int count = getItemsCount();
        int width = getWidth();
        // One extra row is drawn on each side so rows sliding in during a scroll appear; 5 visible
        // items draw current - 3 to current + 3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, rowHeight);
            // With a height of 500 and rows of 100, the current row's top is 250 - 50 = 200, and
            // the next row's is 300, both shifted by scrollingOffset.
            int top = center - rowHeight / 2 + (i - currentItem) * rowHeight + scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            if (i != currentItem) {
                // 非选中项淡一些
                canvas.saveLayerAlpha(0, 0, width, rowHeight, 110);
                view.draw(canvas);
                canvas.restore();
            } else {
                view.draw(canvas);
            }
            canvas.restore();
        }
        // The two lines lie on the current row's top and bottom edges at rest.
        canvas.drawLine(0, center - rowHeight / 2f, width, center - rowHeight / 2f, linePaint);
        canvas.drawLine(0, center + rowHeight / 2f, width, center + rowHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The wheel still consumes the event when disabled or empty, so touches do not pass
        // through to views behind it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Stops a scrolling parent from taking over the gesture once the finger moves.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A drag that ended without a fling leaves the Scroller finished, so settling starts
            // here; after a fling it starts when the fling ends.
            if (isScrollingPerformed) {
                isScrollingPerformed = false;
                if (scroller.isFinished()) {
                    justify();
                }
            } else if (scroller.isFinished() && scrollingOffset != 0) {
                justify();
            }
        }
        return true;
    }

    /**
     * Moves the rows by delta px (down when positive); whole rows passed change the current item.
     * At the first and last item the rows move at most half a row past their place.
     */
    private void doScroll(int delta) {
        int rowHeight = getItemHeight();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division counts only the whole rows passed. With rows of 100, currentItem 3 and
        // offset 30, a delta of 150 gives 180, target 2 and offset 80; a delta of -210 gives -180,
        // target 4 and offset -80.
        int target = currentItem - scrollingOffset / rowHeight;
        if (target < 0) {
            target = 0;
        } else if (target >= count) {
            target = count - 1;
        }
        // Subtracting the rows passed keeps the offset within one row of the new current item.
        scrollingOffset -= (currentItem - target) * rowHeight;
        // At either end the offset stops at half a row, 50 px for rows of 100, so no space beyond
        // the last item shows more than that.
        if (target == 0 && scrollingOffset > rowHeight / 2) {
            scrollingOffset = rowHeight / 2;
        }
        if (target == count - 1 && scrollingOffset < -rowHeight / 2) {
            scrollingOffset = -rowHeight / 2;
        }
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    /**
     * Turns the wheel until the nearest item rests in the middle.
     */
    private void justify() {
        int rowHeight = getItemHeight();
        int count = getItemsCount();
        int targetOffset = 0;
        // The wheel moves on to the neighbouring row only when more than half of it has passed and
        // that row exists. With rows of 100, currentItem 3 and offset 70, the target is 100, the
        // distance is -30, and the animation feeds doScroll +30 in total, ending on item 2 with
        // offset 0.
        if (scrollingOffset > rowHeight / 2 && currentItem > 0) {
            targetOffset = rowHeight;
        } else if (scrollingOffset < -rowHeight / 2 && currentItem < count - 1) {
            targetOffset = -rowHeight;
        }
        int distance = scrollingOffset - targetOffset;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        // The scroll runs from 0 to distance, and animationRunnable turns each step into a
        // doScroll by the opposite amount, so the offset reaches targetOffset.
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(animationRunnable);
    }

    private void finishScrolling() {
        // The offset is dropped without going through doScroll, so currentItem stays where it is
        // and listeners are not told.
        if (scrollingOffset != 0) {
            scrollingOffset = 0;
            invalidate();
        }
    }
}
