/*
 * Lists the gifts the user sent, page by page, with pull-to-refresh and load-more, drawn by
 * GiftDetailAdapter in mode 2 as gold spent. sendList is the adapter's backing list. getSendGift
 * requests page sendPage, appends the parsed "sendList" array and moves the page forward.
 */
package com.dalveto.xiaoquan.me.fragment;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.adapter.GiftDetailAdapter;
import com.dalveto.xiaoquan.model.QXGiftHistoryRecord;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class MeSendGiftFragment extends BaseFragment implements AbOnListViewListener {
    private AbPullListView listview;
    private GiftDetailAdapter adapter;
    private List<QXGiftHistoryRecord> sendList;
    /**
     * 1-based page for the next request.
     */
    private int sendPage = 1;
    private View emptyView;
    /**
     * Mode 2 makes the adapter title rows by receiver and show gold with a minus sign.
     */
    private static final int SEND_TYPE = 2;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_send_gift, null);
        listview = (AbPullListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.emptyView);
        initData();

        return view;
    }

    private void initData() {
        sendList = new ArrayList<>();
        adapter = new GiftDetailAdapter(getContext(), sendList, SEND_TYPE);
        listview.setAbOnListViewListener(this);
        listview.setAdapter(adapter);
        listview.setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the list's refresh only when no record is loaded yet.
        if (sendList.size() < 1) {
            listview.autoRefresh();
        }
    }

    private void getSendGift() {
        HubRequestHelper.getSendGiftList(getActivity(), sendPage, new HubRequestHelper.OnDataBack<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onData(@NonNull JSONObject pData) {
                // On page 1 or a pull refresh, the old rows are cleared first so they are not
                // repeated.
                if (listview.ismPullRefreshing() || sendPage == 1) {
                    sendList.clear();
                    adapter.notifyDataSetChanged();
                }
                List<QXGiftHistoryRecord> list = JSON.parseArray(pData.getString("sendList"), QXGiftHistoryRecord.class);
                if (list.size() > 0) {
                    sendList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Moves on only after a non-empty page; with 0 records the next load-more
                    // repeats the same page.
                    sendPage++;
                }
                listview.stopLoadMore();
                listview.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                // The failure code is shown as a toast; sendPage is unchanged, so a retry requests
                // the same page.
                ToastHelper.show(getActivity(), code);
                listview.stopLoadMore();
                listview.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        sendPage = 1;
        // sendPage is 1 by now, so the response replaces the list.
        getSendGift();
    }

    @Override
    public void onLoadMore() {
        getSendGift();
    }
}
