/*
 * Collects a contact phone number and remarks for signing up to an event, submits them through
 * HubRequestHelper.eventReservation, and returns the reservation to the caller. intview builds the
 * form from the EVENT_ID, POST_ID and KEY_EVENT_MONERY intent extras and pre-fills the current
 * user's phone number. onClick either submits at once or, when a fee applies, asks for
 * confirmation first. The join button is disabled before each request and re-enabled in the
 * callbacks. On success the activity sets result code 1 with isjoin and reservationId extras and
 * finishes; on failure it shows a dialog or a toast and leaves the form open.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.activity.GoldActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * 填写报名信息
 */

public class JoinEventActivity extends BaseActivity implements View.OnClickListener {
    private EditText phone_num;
    private ImageView clear_img;
    private EditText remarks;
    private Button join_btn;
    private String eventid = "";
    private String postId;
    /**
     * Fee as text, normalised in intview so that an empty string means no fee; onClick relies on
     * that to decide whether to skip the confirmation dialog.
     */
    private String eventValues;//报名所需的金额
    private RelativeLayout event_value_lay;
    private TextView event_monery_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joincampaign_layout);
        intview();
    }

    private void intview() {
        createActionBar().createLeftBtn().createMainTitle("我要报名");
        phone_num = (EditText) findViewById(R.id.phone_num);
        phone_num.addTextChangedListener(new MyTextWatcher());
        clear_img = (ImageView) findViewById(R.id.clear_img);
        clear_img.setOnClickListener(this);
        remarks = (EditText) findViewById(R.id.remarks);
        join_btn = (Button) findViewById(R.id.join_btn);
        join_btn.setOnClickListener(this);
        eventid = getIntent().getStringExtra("EVENT_ID");
        postId = getIntent().getStringExtra("POST_ID");
        eventValues = getIntent().getStringExtra("KEY_EVENT_MONERY");
        // A missing extra becomes empty, so the equals checks below and in onClick always compare
        // against a non-null string.
        if (eventValues == null) {
            eventValues = "";
        }
        event_value_lay = (RelativeLayout) findViewById(R.id.event_value_lay);
        event_monery_txt = (TextView) findViewById(R.id.event_monery_txt);
        phone_num.setText(CurrentUser.getUser().getTel());
        // Puts the cursor after the pre-filled number; for example, an 11-digit number gets
        // selection 11.
        phone_num.setSelection(CurrentUser.getUser().getTel().toString().length());
        // Only a fee other than empty or "0" shows the fee row. "0" is rewritten to empty so that
        // onClick treats a free event the same as one without a fee extra.
        if (eventValues != null && !"".equals(eventValues) && !"0".equals(eventValues)) {
            event_value_lay.setVisibility(View.VISIBLE);
            event_monery_txt.setText("报名费" + eventValues + " 金币");
        } else {
            eventValues = "";
            event_value_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_img:
                // Clearing the field also hides the clear icon straight away.
                phone_num.setText("");
                clear_img.setVisibility(View.GONE);
                break;
            case R.id.join_btn:
                // With no fee the request is sent at once. With a fee the user must first confirm
                // the coin amount; pressing 取消 sends nothing and leaves the button enabled.
                if ("".equals(eventValues)) {
                    join_btn.setEnabled(false);
                    JoinEvent();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("提示");
                    alert.setMessage("报名活动需要支付" + eventValues + "金币,确认要进行报名吗？");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            join_btn.setEnabled(false);
                            JoinEvent();
                        }

                    })
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
        }
    }

    /**
     * Shows the clear icon while the phone field has text and hides it when the field is empty,
     * using the sequence captured in beforeTextChanged.
     */
    class MyTextWatcher implements TextWatcher {

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                clear_img.setVisibility(View.VISIBLE);
            } else {
                clear_img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the event id, phone, remarks, post id and fee (empty when free) in a single
     * reservation request; the callbacks below handle the outcome.
     */
    private void JoinEvent() {
        HubRequestHelper.eventReservation(this, eventid, phone_num.getText().toString(), remarks.getText().toString(), postId, eventValues, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                Toast.makeText(JoinEventActivity.this, "活动报名成功", Toast.LENGTH_SHORT).show();
                // Only non-null data sets result code 1 with the isjoin and reservationId extras
                // for the starting screen and closes this one; the success toast is shown either
                // way.
                if (pData != null) {
                    JSONObject js = JSON.parseObject(pData.toJSONString());
                    Intent intent = new Intent();
                    intent.putExtra("isjoin", "1");
                    intent.putExtra("reservationId", js.getString("reservationId"));
                    JoinEventActivity.this.setResult(1, intent);
                    join_btn.setEnabled(true);
                    JoinEventActivity.this.finish();
                }
            }

            @Override
            public void onFail(String code) {
                // Code 10109 offers a jump to GoldActivity to top up coins, 10169 shows a plain
                // notice, and any other code is shown as a toast.
                if ("10109".equals(code)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(JoinEventActivity.this);
                    alert.setTitle("提示");
                    alert.setMessage("你当前的金币数不足");
                    alert.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(JoinEventActivity.this, GoldActivity.class));
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else if ("10169".equals(code)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(JoinEventActivity.this);
                    alert.setTitle("提示");
                    alert.setMessage("你无法再报名此活动");
                    alert.setNegativeButton("知道了", null)
                            .show();
                } else {
                    ToastHelper.show(JoinEventActivity.this, code);
                }
                // The button is re-enabled after every failure so the user can retry, for example
                // after topping up.
                join_btn.setEnabled(true);
            }
        });
    }
}
