/*
 * Lists the members registered for an event in a pull-to-refresh list that the server pages. A
 * refresh asks for page "1", and load-more asks for the current page counter. The response handler
 * clears the list and resets the counter on a pull refresh, then appends and advances the counter,
 * so page is 2 after the first page arrives. Tapping an avatar opens that user's profile, and the
 * detail link opens SportRegisterdInfoActivity with the event, space, post and target ids.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class SportRegisterdActivity extends BaseActivity implements AbOnListViewListener, SportRegisterdAdapter.SportRegisterClickListener {

    private AbPullListView listview;
    private SportRegisterdAdapter adapter;
    private List<QXMember> qxMemberList;
    private String eventId, ownerId, postId, spaceId;
    /**
     * The next page load-more will request; the response handler resets and advances it.
     */
    private int page = 1;
    private String joinCount;
    private static final String REFRESH_NUMBER = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_registerd);
        initView();
        initData();
    }

    private void initView() {
        createActionBar().createLeftBtn();
        listview = (AbPullListView) findViewById(R.id.listview);
    }

    private void initData() {

        eventId = getIntent().getStringExtra("EVENT_ID");
        spaceId = getIntent().getStringExtra("SPACE_ID");
        postId = getIntent().getStringExtra("POST_ID");
        ownerId = getIntent().getStringExtra("OWNER_ID");
        joinCount=getIntent().getStringExtra("KEY_READ_COUNT");
        // Shows the count passed in, e.g. "已报名(12)", until responses arrive.
        createMainTitle("已报名(" + joinCount + ")");
        qxMemberList = new ArrayList<>();
        // The adapter holds this same list, so changing it and calling notifyDataSetChanged
        // redraws the rows.
        adapter = new SportRegisterdAdapter(getApplicationContext(), qxMemberList, ownerId, this);

        listview.setAbOnListViewListener(this);
        listview.setAdapter(adapter);
        listview.autoRefresh();
    }

    @Override
    public void onRefresh() {
        getEventReservationList(REFRESH_NUMBER);
    }

    @Override
    public void onLoadMore() {
        getEventReservationList(String.valueOf(page));
    }

    private void getEventReservationList(String pageNumber) {
        HubRequestHelper.getEventReservationList(getApplicationContext(), eventId, spaceId, postId, pageNumber, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON data) {


                // Tells a refresh response from a load-more response: only a refresh drops the old
                // rows.
                if (listview.ismPullRefreshing()) {
                    qxMemberList.clear();
                    page = 1;
                }
                qxMemberList.addAll(JSON.parseArray(data.toString(), QXMember.class));
                // Below 11 the title shows how many rows have loaded. With joinCount "8" and 8
                // loaded it reads "已报名(8)"; at 11 or more it keeps the passed count. joinCount is
                // parsed again on each response.
                if (Integer.valueOf(joinCount)<11) {
                    createMainTitle("已报名(" + qxMemberList.size() + ")");
                }
                // A refresh sets page to 1 and this makes it 2, so load-more then asks for "2".
                page++;
                adapter.notifyDataSetChanged();
                // Both indicators are stopped after either kind of request, on success and on
                // failure.
                listview.stopLoadMore();
                listview.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                listview.stopLoadMore();
                listview.stopRefresh();
            }
        });
    }

    @Override
    public void detailClick(String targetId) {
        Intent intent = new Intent(this, SportRegisterdInfoActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("SPACE_ID", spaceId);
        intent.putExtra("POST_ID", postId);
        intent.putExtra("TARGET_ID", targetId);
        startActivity(intent);
    }

    @Override
    public void headClick(String targetId) {
        HubUtil.showUserInfo(this, targetId, spaceId);
    }
}
