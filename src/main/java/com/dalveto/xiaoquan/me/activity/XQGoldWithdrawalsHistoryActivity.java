/*
 * Shows the user's withdrawal records in a pull-to-refresh list that loads pages from the server.
 * A refresh always requests page 1, and load-more requests the current value of page, which rises
 * after each non-empty result. The callback clears the shared list first when a pull refresh is in
 * progress and then appends the new records. The list and the adapter are therefore updated
 * through the same list object.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class XQGoldWithdrawalsHistoryActivity extends BaseActivity implements AbOnListViewListener {
    private AbPullListView listView;
    private XQGoldWithdrawalsHistoryAdapter adapter;
    private List<XQCashOutRecord> xqCashOutRecords;
    /**
     * Next page for load-more. After the first refresh returns records it is 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_withdrawals_history);
        initView();
        initData();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("提取记录");
        listView = (AbPullListView) findViewById(R.id.listView);
        listView.setAbOnListViewListener(this);
    }

    private void initData() {
        xqCashOutRecords = new ArrayList<>();
        // This same list object is later cleared and appended to, with notifyDataSetChanged after
        // each change.
        adapter = new XQGoldWithdrawalsHistoryAdapter(getApplicationContext(), xqCashOutRecords);
        listView.setAdapter(adapter);
        listView.autoRefresh();
    }

    @Override
    public void onRefresh() {
        cashOutRecordList(1);
    }

    @Override
    public void onLoadMore() {
        cashOutRecordList(page);
    }

    private void cashOutRecordList(int pageNumber) {
        HubRequestHelper.cashOutRecordList(getApplicationContext(), pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Only a pull refresh resets the page and drops old rows, so a load-more result is
                // appended to what is already shown.
                if (listView.ismPullRefreshing()) {
                    page = 1;
                    xqCashOutRecords.clear();
                    adapter.notifyDataSetChanged();
                }
                List<XQCashOutRecord> list = JSON.parseArray(pData.getString("list"), XQCashOutRecord.class);
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // page again. Example: a refresh with 10 rows sets page to 2, and if page 2 is
                // empty the next load-more still asks for 2.
                if (list.size() > 0) {
                    page++;
                    xqCashOutRecords.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // Both indicators are stopped whatever started the request, so neither spinner is
                // left running.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                // Failure stops the same indicators and keeps the records already shown.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

}
