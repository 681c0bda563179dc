/*
 * Shows a paged ranking of one space's members in a pull-to-refresh list, with a header above the
 * rows that summarises the current user's own figures. onCreate builds the views and then puts the
 * refresh view into its header-refreshing state. A header refresh reloads the space name and page
 * 1, while a footer load requests the page held in the page counter. The shared dataList backs the
 * adapter, so each response either replaces its contents during a pull refresh or appends to them,
 * and the adapter is notified in both cases.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXRobBoxHistoryRecord;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.adapter.CommonAdapter;
import com.dalveto.xiaoquan.space.adapter.ViewHolder;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class XQRankingListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    private AbPullToRefreshView refreshView;
    private ListView grabCoinHistoryList;
    /**
     * Backs rankingListAdapter directly; it is cleared and refilled in place and never replaced,
     * so the adapter always sees the same list instance.
     */
    private List<QXRobBoxHistoryRecord> dataList;
    private TextView sendTotalAmount, txtRanking, sendBoxCount, sendMaxAmount;
    private CommonAdapter rankingListAdapter;

    /**
     * Next page to request on a footer load. It is reset to 1 on a pull refresh and advanced only
     * when a response brings at least one record, so after an empty page the next footer load asks
     * for the same page again.
     */
    private int page = 1;
    /**
     * Bounds of the ranking query, set once in initView and sent unchanged with every page
     * request.
     */
    private String startTime = "", endTime = "";
    private String mSpaceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_hand_list);
        initView();
        initData();
    }

    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        dataList = new ArrayList<>();
        createActionBar().createLeftBtn().createMainTitle("排壕榜");


        grabCoinHistoryList = (ListView) findViewById(R.id.listview);
        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
        // Each row shows the member name, the total sent amount with null turned into zero and a
        // fixed suffix appended, and the avatar loaded through the shared ImageLoader.
        rankingListAdapter = new CommonAdapter<QXRobBoxHistoryRecord>(this, dataList, R.layout.fast_hand_list_item) {
            @Override
            public void convert(ViewHolder helper, QXRobBoxHistoryRecord item) {
                TextView mMemberName = helper.getView(R.id.member_name);
                TextView coinNumber = helper.getView(R.id.coin_number);
                CircleImageView memberHead = helper.getView(R.id.member_head);
                mMemberName.setText(item.getName());
                coinNumber.setText(StringUtil.convertZEROWhenNull(item.getSendTotalAmount()) + "金币");
                ImageLoader.getInstance().displayImage(item.getImage(), memberHead, ImageUtil.options);
            }
        };
        grabCoinHistoryList.setAdapter(rankingListAdapter);

        // The header is inflated without a parent and added as not selectable, so taps on it are
        // ignored; it sits at list position 0, ahead of the ranked rows.
        View v = LayoutInflater.from(this).inflate(R.layout.header_ranking_list, null);
        sendTotalAmount = (TextView) v.findViewById(R.id.send_total_amount);
        txtRanking = (TextView) v.findViewById(R.id.ranking);
        sendBoxCount = (TextView) v.findViewById(R.id.send_box_count);
        sendMaxAmount = (TextView) v.findViewById(R.id.send_max_amount);
        grabCoinHistoryList.addHeaderView(v, null, false);

        // The start bound keeps today's year and day but subtracts one from the month before
        // conversion. For example, year Y, month 5, day 20 becomes the string for year Y, month 4,
        // day 20.
        startTime = StringUtil.getTimeDatetamp(StringUtil.getYear() + "年" + (StringUtil.getMonth() - 1) + "月" +
                StringUtil.getDay() + "日");
        endTime = StringUtil.getTimeDatetamp(StringUtil.getYear() + "年" + StringUtil.getMonth() + "月" + StringUtil.getDay() + "日");
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    private void initData() {
        // This is the only initial-load step; onCreate makes no direct call to getGoldBoxInfo.
        refreshView.headerRefreshing();
    }

    private void getGoldBoxInfo(final int pageNumber) {
        HubRequestHelper.getSendeBoxRanking(this, mSpaceId, startTime, endTime, pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(@NonNull JSONObject pData) {
                // The page reset below depends on refreshView still reporting a pull refresh when
                // this response arrives.
                List<QXRobBoxHistoryRecord> tList = JSON.parseArray(pData.getString("list"), QXRobBoxHistoryRecord.class);
                // During a pull refresh the response replaces the list instead of appending to it.
                // page drops to 1 and then becomes 2 if records came back, so the next footer load
                // asks for page 2.
                if (refreshView.ismPullRefreshing()) {
                    page = 1;
                    dataList.clear();
                }
                if (tList.size() > 0) {
                    page++;
                }
                dataList.addAll(tList);
                rankingListAdapter.notifyDataSetChanged();

                // The "me" entry is used only when it is a JSON object; any other value, or no
                // entry, leaves the header texts as they were. The ranking value is shown as
                // returned, without zero substitution.
                Object meData = pData.get("me");
                if (meData instanceof JSONObject) {
                    JSONObject meObj = (JSONObject) meData;
                    sendTotalAmount.setText(StringUtil.convertZEROWhenNull(meObj.getString("sendAmount")));
                    txtRanking.setText("本圈排行 " + meObj.getString("ranking"));
                    sendBoxCount.setText(StringUtil.convertZEROWhenNull(meObj.getString("sendBoxCount")));
                    sendMaxAmount.setText(StringUtil.convertZEROWhenNull(meObj.getString("sendMaxAmount")));
                }
                // Both finish calls run whichever gesture started the request, so neither
                // indicator is left spinning; onFail does the same.
                refreshView.onHeaderRefreshFinish();
                refreshView.onFooterLoadFinish();

            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(XQRankingListActivity.this, code);
                refreshView.onHeaderRefreshFinish();
                refreshView.onFooterLoadFinish();
            }
        });

    }

    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(@NonNull JSONObject pData) {

                QXSpace qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // Only the space's name is used, and it is shown as the action bar subtitle.
                createSubTitle(qxSpaceInfo.getName());

            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(XQRankingListActivity.this, code);
            }
        });

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Requests the counter's current value, which after a non-empty load is one past the last
        // page fetched.
        getGoldBoxInfo(page);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull refresh fires two independent requests, so the subtitle and the ranking page can
        // complete in either order.
        getSpaceInfo();
        getGoldBoxInfo(1);
    }
}
