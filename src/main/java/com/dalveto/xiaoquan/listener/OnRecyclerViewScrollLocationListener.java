package com.dalveto.xiaoquan.listener;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView位置相关滚动监听
 */
public interface OnRecyclerViewScrollLocationListener {

    /**
     * 滚动到底部
     */
    void onScrollToBottom();

    /**
     * 早scrollState为idle时触发，当前recyclerView滚动到了顶部。
     */
    void onTopWhenScrollIdle(RecyclerView recyclerView);

    /**
     * 早scrollState为idle时触发，当前recyclerView滚动到了底部。
     */
    void onBottomWhenScrollIdle(RecyclerView recyclerView);
}
