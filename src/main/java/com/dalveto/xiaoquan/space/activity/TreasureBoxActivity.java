/*
 * Shows one gold treasure box of a space: a header with the sender, description, content and
 * progress, above a paged pull list of the members who grabbed from it. A refresh first fetches
 * the box info and, only when a box comes back, requests record page 1. Loading more requests the
 * page stored in page. The source extra decides whether the two buttons leading to other lists are
 * shown.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.activity.GoldActivity;
import com.dalveto.xiaoquan.model.QXGoldBox;
import com.dalveto.xiaoquan.model.QXRobBoxRecord;
import com.dalveto.xiaoquan.space.adapter.CommonAdapter;
import com.dalveto.xiaoquan.space.adapter.ViewHolder;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 抢金币界面
 */
public class TreasureBoxActivity extends Activity implements View.OnClickListener, AbOnListViewListener {
    private AbPullListView grabCoinListView;
    private CommonAdapter<QXRobBoxRecord> grabCoinListAdapter;
    private TextView rightBtn;
    private TextView rightSubBtn;
    private TextView closeBtn;
    private List<QXRobBoxRecord> dataList;
    private String mSpaceId;
    private TextView senderName;
    private TextView boxDes;
    private TextView boxGold;
    private TextView robTip;
    private View bottomView;
    private CircleImageView senderHead;
    private String boxId;
    /**
     * The next record page to request. The response handler sets it back to 1 on a refresh and
     * then adds 1 only when a page returned records. For example, a refresh with 10 records leaves
     * 2, a load-more with 10 leaves 3, and a later empty page leaves it at 3.
     */
    private int page = 1;
    private String mSource;
    private TextView lookMyWealth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_box);
        initView();
        initData();
    }

    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        boxId = getIntent().getStringExtra("KEY_BOX_ID");
        mSource = getIntent().getStringExtra("KEY_SOURCE");
        dataList = new ArrayList<>();
        grabCoinListView = (AbPullListView) findViewById(R.id.grab_coin_list);
        rightBtn = (TextView) findViewById(R.id.rightBtn);
        rightSubBtn = (TextView) findViewById(R.id.rightSubBtn);
        closeBtn = (TextView) findViewById(R.id.leftBtn);
        // Only source "1" shows the two right-hand buttons; any other value, including a missing
        // extra, hides them.
        if ("1".equals(mSource)) {
            rightBtn.setVisibility(View.VISIBLE);
            rightSubBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
            rightSubBtn.setVisibility(View.GONE);
        }
        grabCoinListAdapter = new CommonAdapter<QXRobBoxRecord>(this, dataList, R.layout.grab_gold_list_item) {
            @Override
            public void convert(ViewHolder helper, QXRobBoxRecord item) {
                CircleImageView memberHead = helper.getView(R.id.member_head);
                TextView mMemberName = helper.getView(R.id.member_name);
                TextView mGrabTime = helper.getView(R.id.grab_time);
                TextView coinNum = helper.getView(R.id.coin_number);
                TextView bestLuck = helper.getView(R.id.best_luck);
                // Converts server time "yyyy-MM-dd HH:mm:ss" to "MM/dd HH:mm", dropping the year
                // and seconds. If parsing fails, the time text is cleared.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = null;
                try {
                    date = dateFormat.parse(item.getTime());
                    dateFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                    mGrabTime.setText(dateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    mGrabTime.setText("");
                }
                mMemberName.setText(item.getName());
                // The gold amount is shown with a fixed 金币 suffix.
                coinNum.setText(item.getGold() + "金币");
                // The best-luck badge is shown only when the flag is the string "1".
                if ("1".equals(item.getIsBest())) {
                    bestLuck.setVisibility(View.VISIBLE);
                } else {
                    bestLuck.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(item.getImage(), memberHead, ImageUtil.options);
            }
        };
        grabCoinListView.setAdapter(grabCoinListAdapter);
        rightBtn.setOnClickListener(this);
        rightSubBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        // The box details live in a list header, not the page layout, so they scroll with the
        // records.
        View v = LayoutInflater.from(this).inflate(R.layout.header_treasure_box, null);
        senderHead = (CircleImageView) v.findViewById(R.id.head_sender);
        senderName = (TextView) v.findViewById(R.id.sender_name);
        boxDes = (TextView) v.findViewById(R.id.box_des);
        boxGold = (TextView) v.findViewById(R.id.box_gold);
        robTip = (TextView) v.findViewById(R.id.rob_tip);
        bottomView = v.findViewById(R.id.bottomView);
        lookMyWealth = (TextView) v.findViewById(R.id.look_my_wealth);
        lookMyWealth.setOnClickListener(this);
        grabCoinListView.addHeaderView(v);
        grabCoinListView.setAbOnListViewListener(this);
    }

    private void initData() {
        grabCoinListView.autoRefresh();
    }

    private void getRobGoldBoxRecordList(final int pageNumber) {
        HubRequestHelper.getRobGoldBoxRecordList(this, mSpaceId, boxId, String.valueOf(pageNumber), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                List<QXRobBoxRecord> tList = JSON.parseArray(pData.getString("list"), QXRobBoxRecord.class);
                // Whether to start over depends on the list's refresh state when the response
                // arrives, not on the page requested. A refresh response clears the list and sets
                // page to 1 before appending.
                if (grabCoinListView.ismPullRefreshing()) {
                    page = 1;
                    dataList.clear();
                }
                if (tList != null && tList.size() > 0) {
                    page += 1;
                }
                if (tList != null) {
                    dataList.addAll(tList);
                }
                // Hands the adapter the same list it was built with, then redraws.
                grabCoinListAdapter.setmDatas(dataList);
                grabCoinListAdapter.notifyDataSetChanged();
                // Both indicators are stopped whatever started the request, so neither refresh nor
                // load-more stays spinning.
                grabCoinListView.stopLoadMore();
                grabCoinListView.stopRefresh();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(TreasureBoxActivity.this, code);
                grabCoinListView.stopLoadMore();
                grabCoinListView.stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The right buttons and the header's wealth link each open another screen with the same
        // space id.
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn: {
                final Intent intent = new Intent(TreasureBoxActivity.this, XQFastHandListActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
            }
            break;
            case R.id.rightSubBtn: {
                final Intent intent = new Intent(TreasureBoxActivity.this, XQRankingListActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
            }
            break;
            case R.id.look_my_wealth: {
                final Intent intent = new Intent(TreasureBoxActivity.this, GoldActivity.class);
                intent.putExtra("SPACE_ID", mSpaceId);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 获取宝箱信息
     */
    private void getGoldBoxInfo() {
        HubRequestHelper.getRobRecordByBoxId(this, mSpaceId, boxId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                QXGoldBox goldBoxInfo = JSON.toJavaObject(pData, QXGoldBox.class);
                if (goldBoxInfo != null) {
                    ImageLoader.getInstance().displayImage(goldBoxInfo.getSenderImage(), senderHead,ImageUtil.options);
                    senderName.setText(goldBoxInfo.getSenderName() + "的宝箱");
                    boxDes.setText(goldBoxInfo.getBoxDes());
                    // Null or empty content hides the gold text. Otherwise bottomView and the gold
                    // text are shown; bottomView is never hidden here.
                    if (goldBoxInfo.getBoxContent() == null || "".equals(goldBoxInfo.getBoxContent())) {
                        boxGold.setVisibility(View.GONE);
                    } else {
                        bottomView.setVisibility(View.VISIBLE);
                        boxGold.setVisibility(View.VISIBLE);
                        boxGold.setText("" + goldBoxInfo.getBoxContent());
                    }
                    // All bags taken is checked before expiry, so a fully taken box never shows as
                    // expired. Otherwise it shows progress: with 10 bags and 3 left it reads
                    // 已抽7/10份.
                    if (goldBoxInfo.getLeftBagCount() == 0) {
                        robTip.setText("共" + goldBoxInfo.getTotalBagCount() + "份， " + goldBoxInfo.getTimeBitween() + "已抽完");
                    } else if ("1".equals(goldBoxInfo.getIsOverDue())) {
                        robTip.setText("宝箱已失效");
                    } else {
                        robTip.setText("共" + goldBoxInfo.getTotalBagCount() + "份, 已抽" + (goldBoxInfo.getTotalBagCount() - goldBoxInfo.getLeftBagCount()) + "/" + goldBoxInfo.getTotalBagCount() + "份");
                    }
                    // Records are loaded only after the box info succeeds. When ismPullRefreshing
                    // reports true, the records response restarts the list from page 1.
                    getRobGoldBoxRecordList(1);
                } else {
                    // With no box returned, the refresh indicator is stopped and no records are
                    // requested.
                    grabCoinListView.stopRefresh();
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(TreasureBoxActivity.this, code);
                grabCoinListView.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        getGoldBoxInfo();
    }

    @Override
    public void onLoadMore() {
        // Continues from the page counter kept by the records response.
        getRobGoldBoxRecordList(page);
    }
}
