/*
 * Lets the user make a circle private (perm 0) or public (perm 1). The two radio buttons write
 * perm and the explanatory text. After the space info loads, setPerm checks the matching button.
 * The action bar's save button sends perm to the backend only once it holds 0 or 1, then updates
 * the loaded QXSpace and closes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * description：隐私设置的页面
 */
public class SecuritySettingActivity extends BaseActivity {

    private RadioButton radio_privatecircle, radio_publiccircle;
    private TextView text_through_content;
    private ImageView image_through_back;
    private TextView text_through_succ, text_throughtitle_name;
    private String spaceId;
    /**
     * -1 means no choice yet, and barRightClick refuses to save in that state.
     */
    private int perm = -1;
    QXSpace spaceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.throughcreatefragment);
        spaceId = getIntent().getStringExtra("SPACE_ID");
        createActionBar().createLeftBtn().createMainTitle("修改圈子隐私性").createRightMainBtn("保存");
        text_through_content = (TextView) findViewById(R.id.text_through_content);
        radio_privatecircle = (RadioButton) findViewById(R.id.radio_privatecircle);
        radio_publiccircle = (RadioButton) findViewById(R.id.radio_publiccircle);

        // Each listener acts only on becoming checked, so perm always reflects the last button
        // checked.
        radio_privatecircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    text_through_content.setText("只有圈内人才能看到私密圈子里的事情\n私密圈子不能再改为公开圈子");
                    perm = 0;
                }
            }
        });

        radio_publiccircle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    text_through_content.setText("公开圈子可被圈外人直接访问\n公开圈子可以再改为私密圈子");
                    perm = 1;
                }
            }
        });
        // Requested after the listeners are attached, so the setChecked calls in setPerm trigger
        // them and fill in perm and the text.
        getSpaceInfo();
    }

    /**
     * Right action-bar button handler.
     */
    @Override
    protected void barRightClick() {
        // 保存
        if (perm == 0 || perm == 1) {
            save();
        } else {
            Toast.makeText(getApplicationContext(), "请选择圈子的私密性", Toast.LENGTH_SHORT).show();
        }
    }

    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, spaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // The response is mapped into QXSpace, and its name becomes the subtitle.
                spaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                createSubTitle(spaceInfo.getName());
                setPerm();
            }

            // On failure nothing is loaded, perm stays -1 and spaceInfo stays null until the user
            // picks a button.
            @Override
            public void onFail(String code) {
            }

        });
    }

    private void save() {
        // Sends perm as "0" or "1".
        HubRequestHelper.setSpaceToPrivate(this, spaceId, String.valueOf(perm), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_LONG).show();
                // spaceInfo is null if the info request failed or has not answered yet.
                if (spaceInfo != null) {
                    spaceInfo.setIsPrivate(String.valueOf(perm));
                }
                finish();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(SecuritySettingActivity.this, code);
            }
        });
    }

    private void setPerm() {
        // Only "1" counts as public; any other value, including null, selects private. perm is set
        // directly because setChecked does not fire the listener when the button is already
        // checked.
        if ("1".equals(spaceInfo.getIsPrivate())) {
            radio_publiccircle.setChecked(true);
            radio_privatecircle.setChecked(false);
        } else {
            radio_publiccircle.setChecked(false);
            radio_privatecircle.setChecked(true);
            perm = 0;
        }
    }
}
