package com.dalveto.xiaoquan.utils.view.AbPullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. A header (list position 0) and a footer are added
 * once in the constructor and stay in the list: disabling a direction only hides them.
 * <p>
 * A pull down from the top past the threshold, or autoRefresh(), starts a refresh and calls
 * onRefresh; ismPullRefreshing() stays true until stopRefresh(). A pull up at the end of the list
 * past the threshold, a scroll up that stops at the end of a list longer than the screen, or a tap
 * on the footer starts a load-more and calls onLoadMore; no other load-more starts until
 * stopLoadMore(). Neither gesture starts while the other one is running.
 */
public class AbPullListView extends ListView implements AbsListView.OnScrollListener {

    /** 头部/底部拉开到这个高度（dp）后松手才会刷新或加载 */
    private static final int PULL_DISTANCE_DP = 60;
    /** 手指移动距离与拉开高度之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private AbOnListViewListener mListViewListener;
    /** the caller's scroll listener; this list is its own listener and forwards to it */
    private OnScrollListener mScrollListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    private int mPullDistance;
    private int mHeaderHeight = 0;
    private int mFooterPull = 0;
    private float mLastY = -1;
    private boolean mUserScrolled = false;
    /**
     * Row count (header and footer included) from the last onScroll; the end of the list is its
     * last row. A caller that takes over the scroll callbacks keeps it up to date.
     */
    public int mTotalItemCount;
    /** whether the finger last moved up, so a scroll that stops at the end was heading there */
    private boolean mMovedUp = false;

    public AbPullListView(Context context) {
        super(context);
        initView(context);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
                context.getResources().getDisplayMetrics());

        // 头部：高度随下拉变化，内容贴底显示
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        LinearLayout headerContent = PullStateRow.create(context, mPullDistance);
        mHeaderProgress = (ProgressBar) headerContent.getChildAt(0);
        mHeaderText = (TextView) headerContent.getChildAt(1);
        mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance));
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        addHeaderView(mHeaderView, null, false);

        // 底部：点击或上拉加载更多
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = PullStateRow.create(context, mPullDistance);
        mFooterProgress = (ProgressBar) mFooterContent.getChildAt(0);
        mFooterText = (TextView) mFooterContent.getChildAt(1);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance * 3 / 4));
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        addFooterView(mFooterView, null, false);

        super.setOnScrollListener(this);
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.mScrollListener = l;
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以加载更多；关闭时底部隐藏，但仍留在列表中
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            mPullLoading = false;
            setFooterPull(0);
        }
        setFooterState(STATE_NORMAL);
    }

    /**
     * True from the start of a refresh (pull or autoRefresh) until stopRefresh().
     */
    public boolean ismPullRefreshing() {
        return mPullRefreshing;
    }

    /**
     * Shows the header as refreshing and calls onRefresh, as a pull down would.
     */
    public void autoRefresh() {
        mPullRefreshing = true;
        if (mEnablePullRefresh) {
            setHeaderHeight(mPullDistance);
            setSelection(0);
        }
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
            setHeaderState(STATE_NORMAL);
        }
    }

    /**
     * 停止加载更多，底部恢复
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void startRefresh() {
        if (!mEnablePullRefresh || mPullRefreshing || mPullLoading) {
            setHeaderHeight(0);
            return;
        }
        mPullRefreshing = true;
        setHeaderHeight(mPullDistance);
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height < 0 ? 0 : height;
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private void setFooterPull(int pull) {
        mFooterPull = pull < 0 ? 0 : pull;
        mFooterView.setPadding(0, 0, 0, mFooterPull);
    }

    private void setHeaderState(int state) {
        PullStateRow.show(mHeaderProgress, mHeaderText, state == STATE_LOADING, state == STATE_READY,
                "正在刷新...", "松开刷新", "下拉刷新");
    }

    private void setFooterState(int state) {
        PullStateRow.show(mFooterProgress, mFooterText, state == STATE_LOADING, state == STATE_READY,
                "正在加载...", "松开加载更多", "加载更多");
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0;
    }

    private boolean isAtBottom() {
        return getLastVisiblePosition() == mTotalItemCount - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (deltaY != 0) {
                    mMovedUp = deltaY < 0;
                }
                if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading && isAtTop()
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    // 下拉：头部随手指拉开
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    setHeaderState(mHeaderHeight >= mPullDistance ? STATE_READY : STATE_NORMAL);
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && isAtBottom()
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // 上拉：底部随手指拉开
                    setFooterPull(mFooterPull + (int) (-deltaY / OFFSET_RADIO));
                    setFooterState(mFooterPull >= mPullDistance ? STATE_READY : STATE_NORMAL);
                    setSelection(getCount() - 1);
                }
                break;
            default:
                mLastY = -1;
                if (!mPullRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight >= mPullDistance) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        setHeaderState(STATE_NORMAL);
                    }
                }
                if (mFooterPull > 0) {
                    boolean ready = mFooterPull >= mPullDistance;
                    setFooterPull(0);
                    if (ready) {
                        startLoadMore();
                    } else if (!mPullLoading) {
                        setFooterState(STATE_NORMAL);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            mUserScrolled = true;
        } else if (mUserScrolled) {
            mUserScrolled = false;
            // 向上滚动停在列表末尾时加载更多（列表装得下时只认上拉）
            if (mMovedUp && isAtBottom() && canScrollVertically(-1)) {
                startLoadMore();
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
