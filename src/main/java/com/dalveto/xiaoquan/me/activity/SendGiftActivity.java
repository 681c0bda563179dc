/*
 * Lets the user pick a gift and a count, then send it to a target user and optionally announce it
 * in a space. initView creates the views first, then initData reads the intent extras, wires the
 * gift grid and its count footer, and starts two requests: the gift list and the gold balance.
 * Tapping a gift moves the one selection mark and recomputes the total cost. The send button
 * checks for a selected gift, a loaded balance and enough gold before asking for confirmation. A
 * confirmed send makes the gift request, posts a chat message carrying the returned purchase id
 * and closes the screen.
 */
package com.dalveto.xiaoquan.me.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.model.QXGift;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView;
import com.dalveto.xiaoquan.utils.view.SendGiftCountView;

import java.util.ArrayList;
import java.util.List;

public class SendGiftActivity extends BaseActivity implements SendGiftCountView.SendGiftCountListener {

    private static final String IMAGE_URL = "http://s3-01.kssws.ks-cdn.com/libao.png";
    private static final String IM_URL = "appscheme://action.imgift.app.example/?p=";
    private android.widget.TextView goldText;
    private android.widget.TextView goRecharge;
    private com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView gridview;
    private List<QXGift> qxGiftList;
    private SendGiftAdapter adapter;
    private TextView consumeGoldText;
    private CheckBox sendGiftCheck;
    private SendGiftCountView sendGiftCountView;
    /**
     * Set from the "kEY_FROM_IM" extra; sent to the server as 1 when true, otherwise 2.
     */
    private boolean isFromIM = false;
    private String mSpaceId;
    private String targetUid;
    private String mSpaceName;
    /**
     * Gold balance; stays null until getUserMoney succeeds, and sendGift checks this before
     * comparing prices.
     */
    private Long gold;
    /**
     * One non-cancelable dialog is shown for both the gift-list request and the send request, so
     * the user waits for each reply.
     */
    private DialogUtil loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        initView();
        // initData uses gridview, sendGiftCheck and sendGiftCountView, which initView creates, so
        // this order is required.
        initData();
    }


    private void initData() {
        targetUid = getIntent().getStringExtra("USER_ID");
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        mSpaceName = getIntent().getStringExtra("SPACE_NAME");
        isFromIM = getIntent().getBooleanExtra("kEY_FROM_IM", false);
        qxGiftList = new ArrayList<QXGift>();
        adapter = new SendGiftAdapter(this, qxGiftList);
        // The count view is added as a non-selectable footer before setAdapter is called.
        gridview.addFooterView(sendGiftCountView, null, false);
        gridview.setAdapter(adapter);
        // Falls back to a generic circle label when no space name was passed.
        sendGiftCheck.setText("让 " + (mSpaceName != null ? mSpaceName : "圈子") + " 的小伙伴都知道");
        sendGiftCountView.setListener(this);
        getGiftList();
        getUserMoney();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("赠送礼物");
        goldText = (TextView) findViewById(R.id.gold);
        goRecharge = (TextView) findViewById(R.id.goRecharge);
        gridview = (HeaderGridView) findViewById(R.id.gridview);
        sendGiftCheck = (CheckBox) findViewById(R.id.sendGiftCheck);
        consumeGoldText = (TextView) findViewById(R.id.consumeGoldText);
        sendGiftCountView = new SendGiftCountView(getApplicationContext());
        loadingDialog = DialogUtil.showLoadingDialog(this);
        loadingDialog.setCancelable(false);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears at most one earlier mark, which keeps a single gift marked.
                for (QXGift gift : qxGiftList) {
                    if (gift.getIsSelect() == 1) {
                        gift.setIsSelect(0);
                        break;
                    }
                }
                // The selection is stored before checkCount, which reads it to show price times
                // the current count.
                adapter.setSelectGift((QXGift) parent.getAdapter().getItem(position));
                checkCount(sendGiftCountView.getCount());
                ((QXGift) parent.getAdapter().getItem(position)).setIsSelect(1);
                // Redrawing makes getView show the new mark, and getView also stores the marked
                // gift as the adapter's selection.
                adapter.notifyDataSetChanged();
            }
        });

        goRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SendGiftActivity.this, GoldCoinChargeActivity.class));
            }
        });

    }

    private void getUserMoney() {
        HubRequestHelper.getUserMoney(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                gold = Long.valueOf(pData.getString("gold"));
                goldText.setText(StringUtil.decimalFormat(gold));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(SendGiftActivity.this, code);
            }
        });
    }

    public void sendGift(View view) {
        // The button is disabled while the checks run, and every branch turns it back on before
        // any dialog opens.
        view.setEnabled(false);
        final QXGift gift = adapter.getSelectGift();
        if (gift == null) {
            Toast.makeText(this, "请先选择礼品", Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
        } else if (gold == null) {
            Toast.makeText(this, "正在获取金币余额,请稍后再试", Toast.LENGTH_SHORT).show();
            // A tap while the balance is still missing also starts the balance request again.
            getUserMoney();
            view.setEnabled(true);
        } else if (gold < gift.getPrice() * sendGiftCountView.getCount()) {
            view.setEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(SendGiftActivity.this)
                    .setTitle("金币不足,请先充值").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("充值", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(SendGiftActivity.this, GoldCoinChargeActivity.class));
                        }
                    });
            builder.show();
        } else {
            view.setEnabled(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("确认赠送礼物?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("赠送", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends the gift captured when the button was tapped, even if the
                            // selection changes while the dialog is open.
                            sendGift(gold, gift);
                        }
                    });
            builder.create().show();
        }
    }

    private void sendGift(Long gold, final QXGift gift) {
        loadingDialog.show();
        // Sends the source flag (1 from chat, 2 otherwise), "1" or "0" for the announce box, and
        // the chosen count.
        HubRequestHelper.sendGift(this, gift.getId(), targetUid, mSpaceId,
                isFromIM ? 1 : 2, sendGiftCheck.isChecked() ? "1" : "0", sendGiftCountView.getCount(),
                new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(@NonNull JSONObject pData) {
                        DialogUtil.dismissDialog(loadingDialog);
                        Toast.makeText(SendGiftActivity.this, "赠送成功", Toast.LENGTH_SHORT).show();
                        // The chat message link is IM_URL followed by the purchase id from the
                        // response. The screen closes only on this success path.
                        SearchFromNet.sendGiftToChat(targetUid, mSpaceId, IMAGE_URL, IM_URL + pData.getString("giftPurchaseId"), false, 675, 285);
                        finish();
                    }

                    @Override
                    public void onFail(String code) {
                        // On failure the dialog closes and the screen stays open for another try.
                        ToastHelper.show(getApplicationContext(), code);
                        DialogUtil.dismissDialog(loadingDialog);
                    }
                });
    }

    private void getGiftList() {
        loadingDialog.show();
        HubRequestHelper.getGiftList(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                DialogUtil.dismissDialog(loadingDialog);
                // Gifts are added to the shared list that the adapter reads, and notify shows
                // them.
                qxGiftList.addAll(JSON.parseArray(pData.getString("gifts"), QXGift.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                DialogUtil.dismissDialog(loadingDialog);
            }
        });
    }

    @Override
    public void checkCount(int count) {
        if (adapter.getSelectGift() != null) {
            consumeGoldText.setText(StringUtil.decimalFormat(Long.valueOf(adapter.getSelectGift().getPrice().longValue() * count)));
        } else {
            consumeGoldText.setText("0");
        }
    }

}
