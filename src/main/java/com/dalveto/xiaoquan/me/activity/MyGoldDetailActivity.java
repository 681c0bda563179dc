/*
 * Shows the user's yuanbao balance and its RMB value, and opens a withdrawal request. onCreate
 * hooks the pull-to-refresh header to this activity and starts a header refresh. onHeaderRefresh
 * then loads the balance into gold and the text views. A tap on withdrawalsText checks the
 * balance, then the weekly cash-out check, before launching ApplyCashActivity. A RESULT_OK coming
 * back from it closes this screen.
 */
package com.dalveto.xiaoquan.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;

public class MyGoldDetailActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

    private View showGoldDetailView;
    private TextView goldText;
    private TextView yuanbaoText;
    private View withdrawalsText;
    private AbPullToRefreshView refreshView;
    /**
     * Holds the balance as the server string. It starts at "0", so a withdrawal tap before the
     * first load fails the 2000 threshold.
     */
    private String gold = "0";
    private DialogUtil loadingDialog;
    private long countNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gold_detail);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("我的元宝").createRightMainBtn("提取记录");
        showGoldDetailView = findViewById(R.id.showGoldDetailView);
        showGoldDetailView.setVisibility(View.GONE);
        goldText = (TextView) findViewById(R.id.goldText);
        withdrawalsText = findViewById(R.id.withdrawalsText);
        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
        refreshView.setLoadMoreEnable(false);
        yuanbaoText = (TextView) findViewById(R.id.yuanbaoText);

        // Cached once so that show and dismiss act on the same dialog.
        loadingDialog = getBusyDialog();

        // The listener is set before headerRefreshing so that the refresh started on entry reaches
        // onHeaderRefresh.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.headerRefreshing();

    }

    /**
     * Both callbacks finish the header refresh, so the spinner stops whether or not the request
     * succeeds.
     */
    private void getUserGoldInGot() {
        HubRequestHelper.getUserGoldInGot(getApplicationContext(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // The balance is also saved to shared preferences, and the RMB value is the count
                // divided by 10. For example, "2500" shows 2,500 yuanbao worth 250.0.
                gold = pData.getString("yuanbao");
                SharedPreferencesUtils.setUserGoldInGot(getApplicationContext(), gold);
                yuanbaoText.setText("当前拥有元宝:" + StringUtil.decimalFormat(Long.valueOf(gold)));
                double goldNum = Double.valueOf(gold);
                goldText.setText(StringUtil.rmbFormat(goldNum / 10.0));
                refreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFail(String code) {
                refreshView.onHeaderRefreshFinish();
                if (getApplicationContext() != null) {
                    ToastHelper.show(getApplicationContext(), code);
                }
            }
        });
    }

    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.withdrawalsText:
                // Balances below 2000 are refused with message code 10161 and never reach the
                // server check.
                if (Long.valueOf(gold) < 2000) {
                    ToastHelper.show(getApplicationContext(), 10161);
                    return;
                }
                getUserIsCashOutInWeek();
                break;
            default:
                super.click(view);
                break;
        }
    }

    @Override
    protected void barRightClick() {
        Intent mIntent = new Intent(getApplicationContext(), XQGoldWithdrawalsHistoryActivity.class);
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen on RESULT_OK for any request code, whatever the result came from.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getUserGoldInGot();
    }

    /**
     * 看用户本周是否已经提取现金
     */
    private void getUserIsCashOutInWeek() {
        // The loading dialog is closed in both callbacks before anything else runs.
        loadingDialog.show();
        HubRequestHelper.getUserIsCashOutInWeek(getApplicationContext(), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                DialogUtil.dismissDialog(loadingDialog);
                Intent mIntent = new Intent(getApplicationContext(), ApplyCashActivity.class);
                // Passes the balance string on under the "KEY_READ_COUNT" key, with request code
                // 1.
                mIntent.putExtra("KEY_READ_COUNT", gold);
                startActivityForResult(mIntent, 1);
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

}
