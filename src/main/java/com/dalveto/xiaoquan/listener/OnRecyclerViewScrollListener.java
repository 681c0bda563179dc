package com.dalveto.xiaoquan.listener;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView滚动监听
 */
public interface OnRecyclerViewScrollListener {

    /**
     * scrollState改变时调用(当scrollState发生改变时触发该回调。)
     */
    void onScrollStateChanged(RecyclerView recyclerView, int scrollState);

    /**
     * 当recyclerView正在滚动时调用(当recyclerView滚动的时候触发该回调。
     * 该回调不会指示当前recyclerView是否这终于滚动停止，如果你想监听当前recyclerView是否已经停止滚动，看onScrollStateChanged())
     */
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
