/*
 * Lists the announcement posts of the space whose id arrives as "SPACE_ID", in a pull-to-refresh
 * list with paging. Both pull refresh and load-more call getSpaceNotice, which either replaces or
 * extends the shared list that the adapter reads. The first resume, and the next resume after a
 * space info update, start an automatic refresh. Tapping a post marks it read locally and on the
 * server, then opens its detail screen.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class SpaceAnnouncementActivity extends BaseActivity implements AbOnListViewListener, AdapterView.OnItemClickListener {

    private static final int NO_DATA = 1;

    private AbPullListView listview;
    private SpaceAnnouncementAdapter adapter;
    private List<QXPost> qxPostList;
    /**
     * Next page to request on load-more; a refresh resets it so the following load-more asks for
     * page 2.
     */
    private int page = 1;
    /**
     * Starts true so the first onResume loads data; it is cleared before refreshing so returning
     * to the screen does not reload.
     */
    private boolean isRefresh = true;

    private String mSpaceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_announcement);
        initView();
        initData();
    }

    private void initView() {
        createActionBar().createMainTitle("圈子公告").createLeftBtn();
        listview = (AbPullListView)findViewById(R.id.listview);
    }

    private void initData() {
        qxPostList = new ArrayList<>();
        // The adapter keeps this same list object, so clearing or adding here and then notifying
        // is enough to redraw.
        adapter = new SpaceAnnouncementAdapter(getApplicationContext(), qxPostList);

        mSpaceId = getIntent().getStringExtra("SPACE_ID");

        listview.setAbOnListViewListener(this);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            listview.autoRefresh();
        }
    }

    @Override
    public void onRefresh() {
        getSpaceNotice(1);
    }

    @Override
    public void onLoadMore() {
        getSpaceNotice(page);
    }

    private void getSpaceNotice(int pageNumber) {
        HubRequestHelper.getSpaceNoticePostList(getApplicationContext(), mSpaceId,pageNumber, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON pData) {
                List<QXPost> tempList = JSON.parseArray(pData.toJSONString(), QXPost.class);
                // When a pull refresh is running the old rows are dropped; page goes 1 then 2
                // below. After a load-more of page 3, page becomes 4.
                if (listview.ismPullRefreshing()){
                    qxPostList.clear();
                    page = 1;
                }
                page++;
                qxPostList.addAll(tempList);
                adapter.notifyDataSetChanged();

                // Both indicators are stopped whichever one started the request, on success and on
                // failure.
                listview.stopRefresh();
                listview.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        });

    }

    /**
     * list的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        QXPost qxPost = (QXPost) parent.getAdapter().getItem(position);
        // The server read call ignores both its result and its errors, while the unread dot is
        // cleared locally right away.
        setNotiReadStaut(qxPost.getId().toString());
        qxPost.setReadFlag("1");
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(getApplicationContext(), PostDetailActivity.class);

        intent.putExtra("POST_ID", ((QXPost) parent.getAdapter().getItem(position)).getId().toString());
        intent.putExtra("SPACE_ID", mSpaceId);
        startActivity(intent);
    }

    public void setNotiReadStaut(String postId) {
        HubRequestHelper.setNoticeReadStatus(getApplicationContext(), postId, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON pData) {
            }

            @Override
            public void onFail(String code) {
            }
        });
    }

    @Override
    protected void onSpaceInfoUpdated(String spaceId) {
        super.onSpaceInfoUpdated(spaceId);
        // Setting the flag only queues a reload; it runs on the next onResume.
        isRefresh = true;
    }
}
