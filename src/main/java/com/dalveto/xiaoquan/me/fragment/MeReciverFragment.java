/*
 * Shows the gifts the user received as a paged pull-to-refresh list, rendered by GiftDetailAdapter
 * in mode 1. initView finds the views and binds the adapter to reciverList. onRefresh and
 * onLoadMore both fetch through getReciverGift, which appends each page's records and advances
 * reciverPage.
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

public class MeReciverFragment extends BaseFragment implements AbOnListViewListener {
    private GiftDetailAdapter adapter;
    private View emptyView;
    private AbPullListView listview;
    /**
     * Next page to request; advanced only when a page brings records, reset to 1 by onRefresh.
     */
    private int reciverPage = 1;
    private List<QXGiftHistoryRecord> reciverList;
    private static final int RECVIER_TYPE = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_reciver_gift, null);
        emptyView = view.findViewById(R.id.emptyView);
        listview = (AbPullListView) view.findViewById(R.id.listview);
        initData();

        return view;
    }

    private void initData() {
        reciverList = new ArrayList<>();
        adapter = new GiftDetailAdapter(getContext(), reciverList, RECVIER_TYPE);
        listview.setAbOnListViewListener(this);
        listview.setAdapter(adapter);
        listview.setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while nothing is loaded, so coming back to the screen keeps the pages
        // already shown.
        if (reciverList.size() < 1) {
            listview.autoRefresh();
        }
    }

    private void getReciverGift() {
        HubRequestHelper.getGainGiftHistory(getActivity(), reciverPage, new HubRequestHelper.OnDataBack<JSONObject>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onData(@NonNull JSONObject pData) {
                // A first-page or pull-refresh result replaces the list instead of being added
                // after the old rows.
                if (listview.ismPullRefreshing() || reciverPage == 1) {
                    reciverList.clear();
                    adapter.notifyDataSetChanged();
                }
                List<QXGiftHistoryRecord> list = JSON.parseArray(pData.getString("receiveList"), QXGiftHistoryRecord.class);
                if (list.size() > 0) {
                    reciverList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // E.g. page 1 brings 10 records, so the next load-more asks for page 2; an
                    // empty page leaves the counter, so the same page is asked again.
                    reciverPage++;
                }
                // Both spinners are stopped because the callback does not track which gesture
                // started the request.
                listview.stopLoadMore();
                listview.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getActivity(), code);
                listview.stopLoadMore();
                listview.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset before fetching so onData sees page 1 and clears the old rows.
        reciverPage = 1;
        getReciverGift();
    }

    @Override
    public void onLoadMore() {
        getReciverGift();
    }
}
