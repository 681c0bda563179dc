/*
 * Lets the user reorder grid cells by long press and drag. dispatchTouchEvent sees every touch
 * first. On down it records the pressed cell and posts mLongClickRunnable. A move past the touch
 * slop, an up or a cancel withdraws it before it fires. When it fires, startDrag snapshots the
 * cell, hides it and cancels the grid's own touch handling. From then on onTouchEvent consumes the
 * gesture and updates the finger position that dispatchDraw uses to paint the snapshot over the
 * children. On up, stopDrag shows the cell again and only then does the listener hear of the drop.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView whose cells can be reordered: a long press lifts the cell, which then follows the finger;
 * dropping it on another cell reports onChange(from, to) once, and the listener reorders its data.
 * A drop outside the cells or on the same cell reports nothing.
 */
public class DragGridView extends GridView {

    /**
     * Hold time before a press becomes a drag; a finger that moves past the touch slop sooner
     * cancels it.
     */
    private static final long DRAG_RESPONSE_MS = 600;

    private OnChanageListener onChanageListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mDragPaint = new Paint();
    private final int mTouchSlop;

    /**
     * True only between startDrag and stopDrag; while set, onTouchEvent takes every event and
     * dispatchDraw paints the snapshot.
     */
    private boolean isDrag = false;
    private int mDownX;
    private int mDownY;
    /**
     * Latest finger position in view coordinates; it starts at the down point, so the snapshot
     * first appears exactly over the lifted cell.
     */
    private int moveX;
    private int moveY;
    private int mStartPosition = INVALID_POSITION;
    private View mStartDragItemView;
    private Bitmap mDragBitmap;
    /** touch point within the lifted cell */
    private int mPoint2ItemLeft;
    private int mPoint2ItemTop;

    private final Runnable mLongClickRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                moveX = mDownX;
                moveY = mDownY;
                mStartPosition = pointToPosition(mDownX, mDownY);
                if (mStartPosition != INVALID_POSITION) {
                    // Child indices count from the first visible cell, so the adapter position is
                    // offset by it; e.g. position 14 with first visible 12 is child 2.
                    mStartDragItemView = getChildAt(mStartPosition - getFirstVisiblePosition());
                    // The finger's offset inside the cell, kept so the snapshot stays under the
                    // finger at the spot where it was grabbed.
                    mPoint2ItemLeft = mDownX - mStartDragItemView.getLeft();
                    mPoint2ItemTop = mDownY - mStartDragItemView.getTop();
                    mHandler.postDelayed(mLongClickRunnable, DRAG_RESPONSE_MS);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Before a drag starts, movement past the slop on either axis means a scroll, so
                // the pending drag is withdrawn; once dragging, movement is handled in
                // onTouchEvent.
                if (!isDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongClickRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag() {
        // A cell with no size cannot be snapshotted, so the press stays an ordinary press.
        if (mStartDragItemView == null || mStartDragItemView.getWidth() <= 0 || mStartDragItemView.getHeight() <= 0) {
            return;
        }
        isDrag = true;
        mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getWidth(), mStartDragItemView.getHeight(),
                Bitmap.Config.ARGB_8888);
        mStartDragItemView.draw(new Canvas(mDragBitmap));
        mStartDragItemView.setVisibility(View.INVISIBLE);
        // 取消 GridView 自己正在进行的点击
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, moveX, moveY, 0);
        // Calling super directly skips this class's onTouchEvent, which with isDrag already set
        // would take the cancel as the end of the drag.
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
    }

    private void stopDrag() {
        isDrag = false;
        if (mStartDragItemView != null) {
            mStartDragItemView.setVisibility(View.VISIBLE);
        }
        mDragBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isDrag) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    int from = mStartPosition;
                    stopDrag();
                    // From cell 2 released over cell 5 reports onChange(2, 5); released over cell
                    // 2 or over a gap it reports nothing.
                    if (to != INVALID_POSITION && to != from && onChanageListener != null) {
                        onChanageListener.onChange(from, to);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopDrag();
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot floats above every cell; finger at (300, 420),
        // grabbed 40, 30 into the cell, draws it at (260, 390).
        super.dispatchDraw(canvas);
        if (isDrag && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, moveX - mPoint2ItemLeft, moveY - mPoint2ItemTop, mDragPaint);
        }
    }

    /**
     * 拖动完成后交换位置的监听
     */
    public interface OnChanageListener {
        void onChange(int from, int to);
    }
}
