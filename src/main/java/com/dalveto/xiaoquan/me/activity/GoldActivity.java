/*
 * Shows the user's gold and gift summary as two rows from GoldAdapter in a pull-to-refresh list
 * with load-more turned off. initView builds the list and calls onRefresh at once. getUserMoney
 * writes the gold and gift counts into the shared CurrentUser object and notifies the adapter,
 * which reads those values when it redraws. Row taps and a drop-down menu behind the right bar
 * button, built on first use, both open the recharge record or gift detail screens.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

/**
 * 我的 - 金币和礼物
 */
public class GoldActivity extends BaseActivity implements AbOnListViewListener {

    private GoldAdapter adapter;
    private AbPullListView goldListView;
    private PopupWindow popupWindow;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold);

        initView();
    }

    private void getUserMoney() {
        HubRequestHelper.getUserMoney(this, new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(@NonNull JSONObject pData) {
                // The pull indicator is stopped first on both success and failure, so an error
                // while reading the response cannot leave it spinning.
                goldListView.stopRefresh();
                CurrentUser.getUser().setGold(pData.getLong("gold"));
                CurrentUser.getUser().setReceiveCount(pData.getLong("receiveCount"));
                CurrentUser.getUser().setSendCount(pData.getLong("sendCount"));
                SharedPreferencesUtils.setUserGoldInGot(getApplicationContext(), pData.getString("yuanbao"));
                // The adapter holds no data of its own; this redraw makes it reread CurrentUser.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code) {
                goldListView.stopRefresh();
                ToastHelper.show(GoldActivity.this, code);
            }
        });
    }


    private void initView() {

        createActionBar().createLeftBtn().createMainTitle("金币和礼物").createRightMainBtn(R.mipmap.extended);

        goldListView = (AbPullListView) findViewById(R.id.goldListView);
        // Only two fixed rows exist, so load-more stays off and onLoadMore is left empty.
        goldListView.setPullLoadEnable(false);
        goldListView.setAbOnListViewListener(this);
        adapter = new GoldAdapter(this);
        goldListView.setAdapter(adapter);

        goldListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 opens the recharge records, and every other position opens the gift
                // details.
                if (position == 1) {
                    startActivity(new Intent(getApplicationContext(), RechargeRecordActvity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), GiftDetailActivity.class));
                }
            }
        });

        onRefresh();
    }

    @Override
    protected void barRightClick() {

        // The popup is built on the first tap and reused on every later one.
        if (popupWindow == null) {
            popupWindow = createRightPop();
        }
        popupWindow.showAsDropDown(getRightBtn(), 0, 0);
    }

    private PopupWindow createRightPop() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_gold, null, false);
        View goldText = view.findViewById(R.id.goldText);
        View giftText = view.findViewById(R.id.giftText);

        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 设置弹窗外可点击
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // Making the popup focusable lets it take key input, so the back key dismisses it.
        pop.setFocusable(true);

        goldText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Each entry dismisses the popup before starting the next screen, so it is not
                // still open when the user returns.
                if (pop.isShowing())
                    pop.dismiss();
                startActivity(new Intent(getApplicationContext(), RechargeRecordActvity.class));
            }

        });

        giftText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (pop.isShowing())
                    pop.dismiss();
                startActivity(new Intent(getApplicationContext(), GiftDetailActivity.class));
            }

        });

        return pop;
    }


    @Override
    public void onRefresh() {
        getUserMoney();
    }

    @Override
    public void onLoadMore() {

    }
}
