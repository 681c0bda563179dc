package com.dalveto.xiaoquan.utils.view.AbPullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout that wraps one scrolling child (a list, grid or scroll view) between a header
 * and a footer of its own. Pulling the child down from its top past the threshold, or
 * headerRefreshing(), shows the header and calls onHeaderRefresh until onHeaderRefreshFinish();
 * pulling it up from its end calls onFooterLoad until onFooterLoadFinish(). One runs at a time.
 */
public class AbPullToRefreshView extends LinearLayout {

    /** 拉开到这个高度（dp）后松手才会刷新或加载 */
    private static final int PULL_DISTANCE_DP = 60;
    private static final float OFFSET_RADIO = 1.8f;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooterView;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    private int mPullDistance;
    private int mTouchSlop;
    private int mHeaderHeight = 0;
    private int mFooterHeight = 0;
    private float mLastY;
    private float mDownY;
    /** 1 while pulling the header, -1 while pulling the footer, 0 otherwise */
    private int mPullMode = 0;

    public AbPullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
                context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        LinearLayout headerRow = PullStateRow.create(context, mPullDistance);
        mHeaderProgress = (ProgressBar) headerRow.getChildAt(0);
        mHeaderText = (TextView) headerRow.getChildAt(1);
        mHeaderView.addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance));
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setHeaderText();

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterView.setGravity(Gravity.TOP);
        LinearLayout footerRow = PullStateRow.create(context, mPullDistance);
        mFooterProgress = (ProgressBar) footerRow.getChildAt(0);
        mFooterText = (TextView) footerRow.getChildAt(1);
        mFooterView.addView(footerRow, new LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance));
        setFooterText();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 底部放在布局里的内容之后
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Built in code (not inflated): the footer goes after whatever was added by then.
        if (mFooterView.getParent() == null) {
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mOnFooterLoadListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mEnableLoadMore = enable;
    }

    /**
     * True from the start of a header refresh until onHeaderRefreshFinish().
     */
    public boolean ismPullRefreshing() {
        return mPullRefreshing;
    }

    /**
     * Shows the header as refreshing and calls onHeaderRefresh, as a pull down would.
     */
    public void headerRefreshing() {
        mPullRefreshing = true;
        setHeaderHeight(mPullDistance);
        setHeaderText();
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerLoading() {
        mPullLoading = true;
        setFooterHeight(mPullDistance);
        setFooterText();
        if (mOnFooterLoadListener != null) {
            mOnFooterLoadListener.onFooterLoad(this);
        }
    }

    /**
     * 刷新完成，收起头部
     */
    public void onHeaderRefreshFinish() {
        mPullRefreshing = false;
        setHeaderHeight(0);
        setHeaderText();
    }

    /**
     * 加载完成，收起底部
     */
    public void onFooterLoadFinish() {
        mPullLoading = false;
        setFooterHeight(0);
        setFooterText();
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height < 0 ? 0 : height;
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private void setFooterHeight(int height) {
        mFooterHeight = height < 0 ? 0 : height;
        if (mFooterView.getParent() == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) mFooterView.getLayoutParams();
        lp.height = mFooterHeight;
        mFooterView.setLayoutParams(lp);
    }

    private void setHeaderText() {
        PullStateRow.show(mHeaderProgress, mHeaderText, mPullRefreshing, mHeaderHeight >= mPullDistance,
                "正在刷新...", "松开刷新", "下拉刷新");
    }

    private void setFooterText() {
        PullStateRow.show(mFooterProgress, mFooterText, mPullLoading, mFooterHeight >= mPullDistance,
                "正在加载...", "松开加载更多", "上拉加载更多");
    }

    /**
     * The scrolling child: the first child that is neither the header nor the footer.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private boolean isContentAtTop() {
        View content = getContentView();
        if (content == null) {
            return true;
        }
        if (content instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) content;
            if (adapterView.getCount() == 0 || adapterView.getChildCount() == 0) {
                return true;
            }
            return adapterView.getFirstVisiblePosition() == 0
                    && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() <= 0;
        }
        return !content.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        View content = getContentView();
        if (content == null) {
            return true;
        }
        if (content instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) content;
            if (adapterView.getCount() == 0 || adapterView.getChildCount() == 0) {
                return true;
            }
            View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
            return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
                    && last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
        }
        if (content instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) content;
            View child = scrollView.getChildAt(0);
            return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
        }
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mLastY = mDownY;
                mPullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mDownY;
                if (mPullRefreshing || mPullLoading) {
                    break;
                }
                if (deltaY > mTouchSlop && mEnablePullRefresh && isContentAtTop()) {
                    mPullMode = 1;
                    mLastY = ev.getRawY();
                    return true;
                }
                if (deltaY < -mTouchSlop && mEnableLoadMore && isContentAtBottom()) {
                    mPullMode = -1;
                    mLastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return mPullMode != 0;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullMode == 1) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    setHeaderText();
                } else if (mPullMode == -1) {
                    setFooterHeight(mFooterHeight + (int) (-deltaY / OFFSET_RADIO));
                    setFooterText();
                }
                return mPullMode != 0;
            default:
                if (mPullMode == 1) {
                    if (mHeaderHeight >= mPullDistance) {
                        headerRefreshing();
                    } else {
                        setHeaderHeight(0);
                        setHeaderText();
                    }
                } else if (mPullMode == -1) {
                    if (mFooterHeight >= mPullDistance) {
                        footerLoading();
                    } else {
                        setFooterHeight(0);
                        setFooterText();
                    }
                }
                boolean handled = mPullMode != 0;
                mPullMode = 0;
                return handled;
        }
    }

    /**
     * 下拉刷新的监听
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    /**
     * 上拉加载的监听
     */
    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }
}
