/*
 * Shows one registrant's name, contact and comments. They are fetched once when the screen is
 * created, using the event, space, post and target ids from the intent. A failed fetch shows the
 * code, and the fields keep their laid-out text.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

public class SportRegisterdInfoActivity extends BaseActivity {

    private TextView nike_name, user_phone, des;
    private String eventId, spaceId, postId, targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_registerd_info_layout);
        initView();
    }

    private void initView() {
        createActionBar().createMainTitle("报名信息").createLeftBtn();
        nike_name = (TextView) findViewById(R.id.nike_name);
        user_phone = (TextView) findViewById(R.id.user_phone);
        des = (TextView) findViewById(R.id.des);

        eventId = getIntent().getStringExtra("EVENT_ID");
        spaceId = getIntent().getStringExtra("SPACE_ID");
        postId = getIntent().getStringExtra("POST_ID");
        targetId = getIntent().getStringExtra("TARGET_ID");
        // Runs after the four ids are read, because the request needs all of them.
        getEventReservationInfo();
    }

    private void getEventReservationInfo() {
        HubRequestHelper.getEventReservationInfo(this, eventId, spaceId, postId, targetId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject data) {
                // Each value is read as a string by key; a missing key gives null.
                String name = data.getString("name");
                String contact = data.getString("contact");
                String comments = data.getString("comments");
                nike_name.setText(name);
                user_phone.setText(contact);
                des.setText(comments);
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(SportRegisterdInfoActivity.this, code);
            }
        });
    }
}
