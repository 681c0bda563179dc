package com.dalveto.xiaoquan.utils.view.AbPullListView;

/**
 * Callbacks of AbPullListView: a pull down (or autoRefresh) asks for a refresh, a pull up at the
 * end of the list (or a tap on its footer) asks for the next page.
 */
public interface AbOnListViewListener {

    /**
     * 下拉刷新
     */
    void onRefresh();

    /**
     * 加载更多
     */
    void onLoadMore();
}
