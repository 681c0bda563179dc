/*
 * Shows two paged lists of gift records, received and sent, in one pull-to-refresh list that swaps
 * between two adapters. onCreate builds the views and then the lists and adapters, and onResume
 * starts the first load. Refresh and load-more callbacks pick the tab from the header radio
 * buttons and call that tab's fetch method; its response fills that tab's list, advances its page
 * counter and updates the gold total. A second copy of the tab buttons sits outside the list,
 * shown by the scroll listener once the in-list tabs scroll away; clicks on either copy keep both
 * checked alike.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.adapter.GiftDetailAdapter;
import com.dalveto.xiaoquan.model.QXGiftHistoryRecord;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物详情：收到和送出的礼物记录
 */
public class GiftDetailActivity extends BaseActivity implements AbOnListViewListener, View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Tab identifiers, stored in flag for the active tab and passed to each GiftDetailAdapter as
     * its row type.
     */
    private static final int RECIVER_GIFT_TYPE = 1;
    private static final int SEND_GIFT_TYPE = 2;
    private View headViewBg, headViewTab, footEmptyView;
    private TextView goldText,emptyText;

    /**
     * Static, so it is shared across instances and outlives this activity; while true, the next
     * onResume starts an auto refresh and clears it. initData sets it true, which makes the first
     * onResume load the received tab.
     */
    public static boolean isRefresh = true;
    private AbPullListView giftListview;
    private View switchTabView;
    private View showGoldDetailView;
    /**
     * reciverBtn and sendBtn live in the list header, and reciverSBtn and sendSBtn live in the
     * fixed switchTabView. onRefresh, onLoadMore and refreshEmptyView read only the header pair,
     * so both pairs must be kept in step.
     */
    private RadioButton reciverBtn, sendBtn, reciverSBtn, sendSBtn;
    private List<QXGiftHistoryRecord> reciverGiftList;
    private List<QXGiftHistoryRecord> sendGiftList;
    private GiftDetailAdapter reciverGiftAdapter;
    private GiftDetailAdapter sendGiftAdapter;

    /**
     * Next page to request for each tab, starting at 1. It is reset to 1 on refresh and advanced
     * only after a non-empty page arrives.
     */
    private int reciverPage = 1;
    private int sendPage = 1;
    private String count = "0";
    /**
     * Active tab. It starts as received to match the adapter initData installs, and it guards
     * onClick so tapping the tab that is already active does nothing.
     */
    private int flag = RECIVER_GIFT_TYPE;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_detail);

        // initView must run first: it creates giftListview and adds the header views before
        // initData sets the adapter, the order ListView requires on older Android versions.
        initView();
        initData();
    }

    private void initData() {
        reciverGiftList = new ArrayList<QXGiftHistoryRecord>();
        sendGiftList = new ArrayList<QXGiftHistoryRecord>();
        reciverGiftAdapter = new GiftDetailAdapter(getApplicationContext(), reciverGiftList, RECIVER_GIFT_TYPE);
        sendGiftAdapter = new GiftDetailAdapter(getApplicationContext(), sendGiftList, SEND_GIFT_TYPE);
        giftListview.setAdapter(reciverGiftAdapter);
        isRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            giftListview.autoRefresh();
            isRefresh = false;
        }
    }

    private void initView() {
        createActionBar().createMainTitle("礼物详情").createLeftBtn();
        giftListview = (AbPullListView) findViewById(R.id.giftListview);
        headViewBg = getLayoutInflater().inflate(R.layout.item_gift_detail_header_bg, null);
        goldText = (TextView) headViewBg.findViewById(R.id.goldText);
        showGoldDetailView = headViewBg.findViewById(R.id.showGoldDetailView);
        headViewTab = getLayoutInflater().inflate(R.layout.item_gift_detail_header_tab, null);
        reciverBtn = (RadioButton) headViewTab.findViewById(R.id.reciverBtn);
        sendBtn = (RadioButton) headViewTab.findViewById(R.id.sendBtn);
        switchTabView = findViewById(R.id.switchTabView);
        reciverSBtn = (RadioButton) findViewById(R.id.reciverSBtn);
        sendSBtn = (RadioButton) findViewById(R.id.sendSBtn);
        footEmptyView = getLayoutInflater().inflate(R.layout.view_empty_text, null);
        emptyText = (TextView) footEmptyView.findViewById(R.id.emptyText);

        // Both headers are added as non-selectable rows, so gift rows start at list positions
        // after them.
        giftListview.addHeaderView(headViewBg, null, false);
        giftListview.addHeaderView(headViewTab, null, false);

        reciverBtn.setOnClickListener(this);
        reciverSBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        sendSBtn.setOnClickListener(this);
        showGoldDetailView.setOnClickListener(this);
        giftListview.setAbOnListViewListener(this);
        giftListview.setOnScrollListener(this);
    }

    @Override
    public void onRefresh() {
        // The checked header button decides which tab reloads. Its page goes back to 1 so that the
        // response replaces the list instead of appending to it.
        if (sendBtn.isChecked()) {
            sendPage = 1;
            getSendGift();
        } else if (reciverBtn.isChecked()) {
            reciverPage = 1;
            getReciverGift();
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, the page is not reset, so the request asks for the page after the last
        // non-empty one.
        if (sendBtn.isChecked()) {
            getSendGift();
        } else if (reciverBtn.isChecked()) {
            getReciverGift();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reciverBtn:
            case R.id.reciverSBtn:
                // Order matters here: both radio copies are checked first because refreshEmptyView
                // reads reciverBtn and sendBtn, and only then is the adapter swapped. A fetch
                // starts only when no pull refresh is running and this tab has no rows, so
                // switching back to a loaded tab keeps its pages and its page counter.
                if (flag != RECIVER_GIFT_TYPE) {
                    flag = RECIVER_GIFT_TYPE;
                    reciverSBtn.setChecked(true);
                    reciverBtn.setChecked(true);
                    refreshEmptyView();
                    giftListview.setAdapter(reciverGiftAdapter);
                    if (!giftListview.ismPullRefreshing() && reciverGiftList.size() < 1) {
                        giftListview.autoRefresh();
                    }
                }
                break;
            case R.id.sendBtn:
            case R.id.sendSBtn:
                if (flag != SEND_GIFT_TYPE) {
                    flag = SEND_GIFT_TYPE;
                    sendSBtn.setChecked(true);
                    sendBtn.setChecked(true);
                    refreshEmptyView();
                    giftListview.setAdapter(sendGiftAdapter);
                    if (!giftListview.ismPullRefreshing() && sendGiftList.size() < 1) {
                        giftListview.autoRefresh();
                    }
                }
                break;
            case R.id.showGoldDetailView:
                Intent mIntent = new Intent(getApplicationContext(), MyGoldDetailActivity.class);
                startActivity(mIntent);
                break;
        }
    }


    private void getReciverGift() {
        // The requested page is captured here so the callback knows whether it answered a
        // first-page request, even if reciverPage changes in the meantime.
        final int page = reciverPage;
        HubRequestHelper.getGainGiftHistory(getApplicationContext(), reciverPage, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Whether to replace or append is decided by the page requested: a first-page
                // request clears the list, otherwise the page is appended.
                if (page == 1) {
                    // The list is cleared only when the first-page response arrives, so old rows
                    // stay visible during a refresh. Results always go to the received list,
                    // whichever tab is visible by then.
                    reciverGiftList.clear();
                    reciverGiftAdapter.notifyDataSetChanged();
                }

                List<QXGiftHistoryRecord> list = JSON.parseArray(pData.getString("receiveList"), QXGiftHistoryRecord.class);
                // An empty page leaves reciverPage unchanged, so the next load-more asks for the
                // same page again. For example, page 1 returning 10 records sets reciverPage to 2,
                // and an empty page 2 keeps it at 2.
                if (list.size() > 0) {
                    reciverGiftList.addAll(list);
                    reciverGiftAdapter.notifyDataSetChanged();
                    reciverPage++;
                }

                // Responses for both tabs carry a total, which updates the header gold text and
                // the locally stored gold value.
                setGoldText(pData.getString("total"));
                SharedPreferencesUtils.setUserGoldInGot(getApplicationContext(), pData.getString("total"));  //将金币数量存储到本地

                stopRefreshOrLoadmore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                // A failure still stops the refresh and load-more indicators, and the list and
                // page are left as they were.
                stopRefreshOrLoadmore();
            }
        });
    }

    private void setGoldText(String gold) {
        count = gold;
        // The total is parsed as a double for formatting, so it must be a numeric string;
        // Double.valueOf throws on null or non-numeric text.
        goldText.setText(StringUtil.rmbFormat(Double.valueOf(gold)));
    }

    private void getSendGift() {
        // Same flow as getReciverGift, except that it reads sendList, advances sendPage and writes
        // only to the sent list.
        final int page = sendPage;
        HubRequestHelper.getSendGiftList(getApplicationContext(), sendPage, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                if (page == 1) {
                    sendGiftList.clear();
                    sendGiftAdapter.notifyDataSetChanged();
                }

                List<QXGiftHistoryRecord> list = JSON.parseArray(pData.getString("sendList"), QXGiftHistoryRecord.class);
                if (list.size() > 0) {
                    sendGiftList.addAll(list);
                    sendGiftAdapter.notifyDataSetChanged();
                    sendPage++;
                }

                setGoldText(pData.getString("total"));
                SharedPreferencesUtils.setUserGoldInGot(getApplicationContext(), pData.getString("total"));  //将金币数量存储到本地
                stopRefreshOrLoadmore();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                stopRefreshOrLoadmore();
            }
        });
    }

    private void stopRefreshOrLoadmore() {
        // Called from every response path. The empty view is updated first from the new list
        // contents, and then both indicators are stopped, since callers do not track whether a
        // refresh or a load-more started the request.
        refreshEmptyView();
        giftListview.stopLoadMore();
        giftListview.stopRefresh();
    }

    /**
     * 设置是否在列表底部显示 “还没送出(收到)任何礼物”，有数据则不显示。
     * 显示与否通过是否添加 footEmptyView 来控制。
     */
    private void refreshEmptyView() {
        // One footEmptyView is shared by both tabs, with only its text swapped. A footer count
        // below 2 is taken to mean it is not attached, so the check assumes the list already holds
        // one other footer. The empty view is added only if missing and removed only once that tab
        // has rows.
        if (sendBtn.isChecked()) {
            emptyText.setText("还没送出任何礼物");
            if (sendGiftList.size() < 1) {
                if (giftListview.getFooterViewsCount() < 2)
                    giftListview.addFooterView(footEmptyView, null, false);
            } else if (giftListview.getFooterViewsCount() > 1) {
                giftListview.removeFooterView(footEmptyView);
            }
        } else if (reciverBtn.isChecked()) {
            emptyText.setText("还没收到任何礼物");
            if (reciverGiftList.size() < 1) {
                if (giftListview.getFooterViewsCount() < 2)
                    giftListview.addFooterView(footEmptyView, null, false);
            } else if (giftListview.getFooterViewsCount() > 1) {
                giftListview.removeFooterView(footEmptyView);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    //firstVisibleItem第一个可见表项的下标,visibleItemCount当前屏幕可见表项的总个数,totalItemCount列表项的总数
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        giftListview.mTotalItemCount = totalItemCount;

        // The fixed tab bar appears once list position 2 or later is at the top. Otherwise the
        // second visible child's bottom is compared with the bar height: with a 120 px bar, a
        // bottom at 100 shows the bar and a bottom at 300 hides it. With fewer than two children,
        // the visibility is left as it was.
        if (firstVisibleItem >= 2) {
            switchTabView.setVisibility(View.VISIBLE);
        } else {
            View v = view.getChildAt(1);
            if (v != null) {
                int top = v.getBottom();
                if (top <= switchTabView.getHeight()) {
                    switchTabView.setVisibility(View.VISIBLE);
                } else {
                    switchTabView.setVisibility(View.GONE);
                }
            }
        }
    }
}
