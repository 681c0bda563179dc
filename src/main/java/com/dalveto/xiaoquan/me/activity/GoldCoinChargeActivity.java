/*
 * Charges gold coins through WeChat Pay or Alipay and then confirms the order with the server.
 * onClick validates the typed amount, shows the busy dialog and hands off to the chosen payment
 * helper. The result comes back as a local "PAY_RESULT" broadcast, which mPaidReceiver routes into
 * checkOrder or a toast. A TextWatcher keeps the RMB preview in step with the amount field. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.dalveto.xiaoquan.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.AlipayUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.WXPayUtil;

import java.text.DecimalFormat;

public class GoldCoinChargeActivity extends BaseActivity {
    private EditText chargeAmountEditText;
    private TextView rmbTextView;
    public String orderId;
    /**
     * Closes the busy dialog that onClick opened, or passes it on to checkOrder, which closes it.
     * The "PAY" extra picks the provider and "RESULT" carries its code.
     */
    private final BroadcastReceiver mPaidReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("PAY")) {
                case "alipay":

                    // Code 9000 goes straight to server verification, allowing 3 retries, using
                    // the order id carried in the broadcast.
                    if (intent.getIntExtra("RESULT", 6002) == 9000) {
                        checkOrder(intent.getStringExtra("ORDER_ID"), 3);
                        break;
                    }
                    // Code 8000 also goes to verification, after a toast saying payment is being
                    // confirmed.
                    if (intent.getIntExtra("RESULT", 6002) == 8000) {
                        Toast.makeText(GoldCoinChargeActivity.this, "支付正在确认中", Toast.LENGTH_SHORT).show();
                        checkOrder(intent.getStringExtra("ORDER_ID"), 3);
                        break;
                    }
                    // Any other code lands here, including a missing "RESULT" extra, which reads
                    // as the default 6002. The dialog is closed because no verification will
                    // follow to close it.
                    Toast.makeText(GoldCoinChargeActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    getBusyDialog().dismiss();
                    break;
                case "wxpay":
                    if (intent.getIntExtra("RESULT", 6002) == 9000) {
                        // Unlike the Alipay branch, this uses the activity's orderId field rather
                        // than an "ORDER_ID" extra.
                        checkOrder(orderId, 3);
                        break;
                    }
                    // Code 7000 gets a "cancelled" toast. Every other code gets the "not
                    // completed" toast below.
                    if (intent.getIntExtra("RESULT", 6002) == 7000) {
                        Toast.makeText(GoldCoinChargeActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();
                        getBusyDialog().dismiss();
                        break;
                    }

                    Toast.makeText(GoldCoinChargeActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                    getBusyDialog().dismiss();
                    break;

                // Unknown providers show no message; they only release the busy dialog.
                default:
                    getBusyDialog().dismiss();
                    break;
            }
        }
    };


    /**
     * Asks the server for the order's status and retries at once, with no delay, while it is not
     * 3. Starting with tries = 3 allows up to 4 requests (3, 2, 1, 0) before the "still
     * processing" toast. A failed request is not retried.
     */
    private void checkOrder(final String orderId, final int tries) {
        HubRequestHelper.checkOrder(this, orderId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Each response closes the dialog, so it is already gone while any retries run.
                getBusyDialog().dismiss();
                if (pData.getInteger("status") == 3) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(GoldCoinChargeActivity.this)
                                    .setTitle("支付结果").setMessage("支付已成功").setPositiveButton("确定", null);
                    builder.create().show();
                } else {
                    if (tries > 0) {
                        checkOrder(orderId, tries - 1);
                    } else {
                        Toast.makeText(GoldCoinChargeActivity.this, "系统正在为你处理,请稍候查询充值结果." +
                                "若30分钟后仍未到账请联系小圈客服.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                getBusyDialog().dismiss();
                ToastHelper.show(GoldCoinChargeActivity.this, code);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_coin_payment_activity);
        // Must stay paired with the unregister in onDestroy so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaidReceiver, new IntentFilter("PAY_RESULT"));
        createActionBar().createLeftBtn().createMainTitle("金币充值");
        chargeAmountEditText = ((EditText) findViewById(R.id.charge_amount));
        rmbTextView = ((TextView) findViewById(R.id.rmb));
        chargeAmountEditText.addTextChangedListener(mTextChanged);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaidReceiver);
        super.onDestroy();
    }

    /**
     * Looks up the same view as chargeAmountEditText again on every call.
     */
    private EditText getChargeAmount() {
        return (EditText) findViewById(R.id.charge_amount);
    }

    /**
     * Valid amounts run from 10 to 1000000 coins inclusive. For example, "5" and "-20" both parse
     * and fail the lower bound, while text too long to fit a long hits the NumberFormatException
     * path and clears the field.
     */
    public void onClick(View v) {
        if (getChargeAmount().getText().toString().isEmpty()) {
            Toast.makeText(GoldCoinChargeActivity.this, "请输入需要充值的金币数", Toast.LENGTH_SHORT).show();
        } else {
            long amount = 0;
            try {
                amount = Long.parseLong(getChargeAmount().getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(GoldCoinChargeActivity.this, "请输入需要充值的金币数不是数字", Toast.LENGTH_SHORT).show();
                getChargeAmount().setText("");
                return;
            }
            if (amount < 10) {
                Toast.makeText(GoldCoinChargeActivity.this, "一次充值金币数10枚或以上", Toast.LENGTH_SHORT).show();
            } else if (amount > 1000000) {
                Toast.makeText(GoldCoinChargeActivity.this, "一次充值金币数不能超过1000000枚", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown before the payment call so a slow handoff still looks busy.
                // Making it cancelable lets the user back out if no broadcast ever arrives.
                getBusyDialog().setCancelable(true);
                getBusyDialog().show();
                switch (v.getId()) {
                    case R.id.wx_pay:
                        WXPayUtil payUtil = new WXPayUtil(this);
                        // A non-zero return means the WeChat request was not sent, so no broadcast
                        // will come to close the dialog.
                        if (payUtil.doBuyGoldPayReq(String.valueOf(getChargeAmount().getText().toString())) != 0) {
                            getBusyDialog().dismiss();
                        }
                        break;
                    case R.id.ali_pay:
                        AlipayUtil alipayUtil = new AlipayUtil(this);
                        // No return value is checked here; the dialog stays up until the broadcast
                        // arrives.
                        alipayUtil.doBuyGold(String.valueOf(getChargeAmount().getText().toString()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private final TextWatcher mTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field from the catch below re-enters this method with empty text, which
            // lands in this branch.
            if (s.toString().isEmpty()) {
                rmbTextView.setText("");
            } else {
                try {
                    long amount = Long.parseLong(s.toString());
                    // Ten coins cost one yuan, so 25 coins give 2.5, shown as "2.50". The float
                    // cast can lose cents for very large amounts.
                    float rmb = (float) (amount / 10.0);
                    rmbTextView.setText(new DecimalFormat("0.00").format(rmb));
                } catch (NumberFormatException e) {
                    // Fires when a digit string is too large for a long, or the text is otherwise
                    // not a number.
                    chargeAmountEditText.setText("");
                    rmbTextView.setText("");
                }
            }
        }
    };
}
