package com.dalveto.xiaoquan.im_view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dalveto.xiaoquan.listener.OnRecyclerViewScrollLocationListener;

/**
 * LinearLayoutManager that tells whether its list is at the top or the bottom, and reports to a
 * listener when a scroll stops at either end and when the user scrolls down to the bottom.
 */
public class ABaseLinearLayoutManager extends LinearLayoutManager {

    public ABaseLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * True when the list cannot scroll further down (it shows its end, or it is empty).
     */
    public boolean isBottom(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * True when the list cannot scroll further up.
     */
    public boolean isTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    public void setOnRecyclerViewScrollLocationListener(RecyclerView recyclerView,
                                                        final OnRecyclerViewScrollLocationListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isTop(recyclerView)) {
                        listener.onTopWhenScrollIdle(recyclerView);
                    }
                    if (isBottom(recyclerView)) {
                        listener.onBottomWhenScrollIdle(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 用户把列表滚到底部
                if (dy > 0 && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && isBottom(recyclerView)) {
                    listener.onScrollToBottom();
                }
            }
        });
    }
}
