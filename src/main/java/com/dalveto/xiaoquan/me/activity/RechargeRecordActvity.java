/*
 * Shows a pull-to-refresh, load-more list of gold coin records fetched one page at a time. The
 * list view, adapter and one shared ArrayList are set up together, and refresh and load-more both
 * go through one request method that picks the page, fills the shared list and redraws. The page
 * counter moves forward only after a successful response.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXGoldChargeRecord;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RechargeRecordActvity extends BaseActivity implements AbOnListViewListener {
    private AbPullListView listview;
    private List<QXGoldChargeRecord> qxGoldChargeRecordList;
    private RechargeRecordAdapter adapter;
    /**
     * Next page to ask for on load-more; set to the fetched page plus one after each success.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("金币记录");
        // The adapter keeps this same list instance, so the clear and addAll calls below are what
        // it shows.
        qxGoldChargeRecordList = new ArrayList<QXGoldChargeRecord>();
        listview = (AbPullListView) findViewById(R.id.listview);
        listview.setAbOnListViewListener(this);
        adapter = new RechargeRecordAdapter(this, qxGoldChargeRecordList);
        listview.setAdapter(adapter);
        // Runs after the listener and adapter are attached, so the refresh it starts reaches
        // onRefresh.
        listview.autoRefresh();
    }

    @Override
    public void onRefresh() {
        getTransferTransanctionRecordList();
    }

    @Override
    public void onLoadMore() {
        getTransferTransanctionRecordList();
    }

    private void getTransferTransanctionRecordList() {
        // A pull refresh always restarts at page 1; otherwise page is used, e.g. 3 once pages 1
        // and 2 have loaded.
        final int requestPage = listview.ismPullRefreshing() ? 1 : page;
        HubRequestHelper.getTransferTransanctionRecordList(this, requestPage, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                if (listview.ismPullRefreshing()) {
                    // Only a refresh drops old rows; load-more appends.
                    qxGoldChargeRecordList.clear();
                }
                page = requestPage + 1;
                qxGoldChargeRecordList.addAll(Arrays.asList(JSON.toJavaObject(pData.getJSONArray("list"), QXGoldChargeRecord[].class)));
                adapter.notifyDataSetChanged();
                listview.stopRefresh();
                listview.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                // page is left as it was, so the next load-more asks for the same page again.
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        });
    }
}
