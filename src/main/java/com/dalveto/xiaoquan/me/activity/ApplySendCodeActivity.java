/*
 * Second step of a withdrawal. It receives the QXApplyCash built by the form, adds the current
 * user's phone number to it, and sends an SMS code as soon as it opens. A successful send starts a
 * 60-second countdown, driven by mHandler messages, that keeps the resend button disabled.
 * Submitting a non-empty code calls cashOut. Success returns RESULT_OK, raises the
 * GiftDetailActivity flag and closes the screen, while failure shows the returned message.
 */
package com.dalveto.xiaoquan.me.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXApplyCash;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.StringUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * 申请提现
 */

public class ApplySendCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView phone_num;
    private TextView send_code;
    private EditText code_EditText;
    private Button up_Button;
    private QXApplyCash ApplyCash;
    private DialogUtil loadingDialog;

    private boolean flag_send = false;
    /**
     * Seconds remaining. The count is decremented before it is displayed, so the first tick shows
     * 59, and it is reset to 60 when it reaches 0.
     */
    private int num = 60;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each message 1 counts down one second and posts the next one a second later. At 0
            // the chain stops and the resend button is enabled again.
            if (msg.what == 1 && num >= 0) {
                num--;
                if (num == 0) {
                    flag_send = false;
                    send_code.setEnabled(true);
                    send_code.setText("重发验证码");
                    send_code.setTextColor(getResources().getColor(
                            R.color.quanzhu));
                    send_code
                            .setBackgroundResource(R.drawable.send_code_no_click);
                    num = 60;
                } else {
                    send_code.setText(num + "s");
                    send_code.setBackgroundResource(R.drawable.send_code_click);
                    send_code.setTextColor(getResources().getColor(
                            R.color.white));
                    mHandler.sendEmptyMessageDelayed(1, 1000);

                }
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_send_code_layout);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("验证手机短信");
        ApplyCash = (QXApplyCash) getIntent().getSerializableExtra(
                "KEY_POST_CASH_DATA");

        loadingDialog = DialogUtil.showLoadingDialog(this);

        phone_num = (TextView) findViewById(R.id.phone_num);
        code_EditText = (EditText) findViewById(R.id.code_EditText);
        send_code = (TextView) findViewById(R.id.send_code);
        send_code.setOnClickListener(this);

        up_Button = (Button) findViewById(R.id.up_Button);
        up_Button.setOnClickListener(this);

        String phoneNum = CurrentUser.getUser().getTel();
        if (ApplyCash != null) {

            ApplyCash.setUserBankMobileNumber(phoneNum);
        }
        phone_num.setText(StringUtil.getPhoneNumTamp(phoneNum));
        // Stays disabled until sendCashMsg either starts the countdown or fails, so a second send
        // cannot start while the first is pending.
        send_code.setEnabled(false);
        sendCashMsg();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                send_code.setEnabled(false);
                sendCashMsg();
                break;
            case R.id.up_Button:
                String code = code_EditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    cashOut(code);
                }
                break;

            default:
                break;
        }

    }

    private void sendCashMsg() {

        HubRequestHelper.sendCashMsg(getApplicationContext(),CurrentUser.getUser().getTel(), new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON pData) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(String code) {
                send_code.setEnabled(true);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the countdown from updating views after the activity is
        // destroyed.
        if (mHandler != null)
            mHandler.removeMessages(1);
    }

    private void cashOut(String code) {
        // The loading dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.show();
        HubRequestHelper.cashOut(getApplicationContext(),ApplyCash, code, new HubRequestHelper.OnDataBack() {
            @Override
            public void onData(@NonNull JSON pData) {
                DialogUtil.dismissDialog(loadingDialog);
                Toast.makeText(getApplicationContext(), "提现申请成功", Toast.LENGTH_SHORT)
                        .show();
                setResult(RESULT_OK);
                // Raises the static isRefresh flag on GiftDetailActivity. The OK result also makes
                // ApplyCashActivity finish.
                GiftDetailActivity.isRefresh = true;
                finish();
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }
}
