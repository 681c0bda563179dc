/*
 * Shows a paged ranking of a space's members by gold coins received, under a list header that
 * summarizes the current user's own figures. Loading is driven by the pull view's header-refresh
 * and footer-load callbacks. A header refresh fetches the space info for the subtitle and page 1
 * of the ranking, and a footer load fetches the page held in page. Every ranking request covers a
 * window from the same day of the previous month to today, as computed once in initView. Each
 * response appends its rows and moves page forward. A response that arrives while the pull view
 * reports a refresh first clears the list.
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

public class XQFastHandListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private ListView grabCoinHistoryList;
    private CommonAdapter grabCoinHistoryAdapter;
    /**
     * Shared with the adapter, which renders it directly, so each change must be followed by
     * notifyDataSetChanged.
     */
    private List<QXRobBoxHistoryRecord> dataList;
    private String mSpaceId;
    //领取积分总数
    private TextView receiveAmount;
    //排名
    private TextView txtRanking;
    //本月抢箱总数
    private TextView robCount;
    //单次最多抢箱数
    private TextView robMaxCount;
    //页码
    private int page = 1;
    //开始日期
    private String startTime = "";
    //结束日期
    private String endTime = "";
    private AbPullToRefreshView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_hand_list);

        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        dataList = new ArrayList<>();

        createActionBar().createLeftBtn().createMainTitle("快手榜");

        grabCoinHistoryList = (ListView) findViewById(R.id.listview);
        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);

        // Each row shows the member name, the received coin total with "0" substituted when it is
        // null, and the avatar loaded through ImageLoader.
        grabCoinHistoryAdapter = new CommonAdapter<QXRobBoxHistoryRecord>(this, dataList, R.layout.fast_hand_list_item) {
            @Override
            public void convert(ViewHolder helper, QXRobBoxHistoryRecord item) {
                TextView mMemberName = helper.getView(R.id.member_name);
                TextView coinNumber = helper.getView(R.id.coin_number);
                CircleImageView memberHead = helper.getView(R.id.member_head);

                mMemberName.setText(item.getName());
                coinNumber.setText(StringUtil.convertZEROWhenNull(item.getReceiveTotalAmount()) + "金币");
                ImageLoader.getInstance().displayImage(item.getImage(), memberHead, ImageUtil.options);
            }
        };
        grabCoinHistoryList.setAdapter(grabCoinHistoryAdapter);

        View v = LayoutInflater.from(this).inflate(R.layout.header_fast_hand_list,
                null);
        receiveAmount = (TextView) v.findViewById(R.id.receive_amount);
        txtRanking = (TextView) v.findViewById(R.id.ranking);
        robCount = (TextView) v.findViewById(R.id.rob_count);
        robMaxCount = (TextView) v.findViewById(R.id.rob_max_count);
        // The header is added as non-selectable, so its summary fields scroll with the list but do
        // not react to taps.
        grabCoinHistoryList.addHeaderView(v, null, false);

        // Both bounds are built as Chinese-format date strings from the current year, month and
        // day, then converted by getTimeDatetamp. startTime uses the month minus one.
        startTime = StringUtil.getTimeDatetamp(StringUtil.getYear() + "年" + (StringUtil.getMonth() - 1) + "月" + StringUtil.getDay() + "日");
        endTime = StringUtil.getTimeDatetamp(StringUtil.getYear() + "年" + (StringUtil.getMonth()) + "月" + StringUtil.getDay() + "日");

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterLoadListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loading is started through the pull view's header refresh rather than by calling
        // getGoldBoxInfo directly.
        refreshView.headerRefreshing();
    }

    /**
     * 获取金币箱排行
     *
     * @param pageNumber
     */
    private void getGoldBoxInfo(int pageNumber) {
        HubRequestHelper.getReceiveBoxRanking(this, mSpaceId, startTime, endTime, String.valueOf(pageNumber), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                List<QXRobBoxHistoryRecord> tList = JSON.parseArray(pData.getString("list"), QXRobBoxHistoryRecord.class);
                // On a refresh the list is cleared and page reset before appending; a first page
                // of 20 rows then leaves page at 2 for the next footer load.
                if (refreshView.ismPullRefreshing()) {
                    dataList.clear();
                    page = 1;
                }

                dataList.addAll(tList);
                grabCoinHistoryAdapter.notifyDataSetChanged();

                //如果返回的数据集大于0，则页码+1
                if (tList.size() > 0) {
                    page++;
                }

                // If "me" is missing or not an object, the header keeps whatever values it showed
                // before.
                Object meData = pData.get("me");

                if (meData instanceof JSONObject) {
                    JSONObject meObj = (JSONObject) meData;

                    receiveAmount.setText(StringUtil.convertZEROWhenNull(meObj.getString("receiveAmount")));
                    txtRanking.setText("本圈排行 " + meObj.getString("ranking"));
                    robCount.setText(StringUtil.convertZEROWhenNull(meObj.getString("receiveMaxCount")));
                    robMaxCount.setText(StringUtil.convertZEROWhenNull(meObj.getString("receiveBestCount")));
                }

                // Both indicators are finished on every outcome because the same request serves
                // header refreshes and footer loads.
                refreshView.onHeaderRefreshFinish();
                refreshView.onFooterLoadFinish();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(XQFastHandListActivity.this, code);

                refreshView.onHeaderRefreshFinish();
                refreshView.onFooterLoadFinish();
            }
        });
    }

    /**
     * 获取圈子详情
     */
    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                QXSpace qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // The space name becomes the action bar subtitle; this request runs independently
                // of the ranking request.
                createSubTitle(qxSpaceInfo.getName());
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(XQFastHandListActivity.this, code);
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        getGoldBoxInfo(page);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getSpaceInfo();
        // Always requests page 1; resetting page to 1 happens in the response handler when the
        // pull view is still refreshing.
        getGoldBoxInfo(1);
    }
}
