/*
 * Reads an invite code from a PasswordView and checks it with the server. On success it opens
 * JoinSpaceActivity with the returned space id, join route "1" and the code, then finishes. On
 * failure it clears the input and shows the returned message.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.PasswordView;

public class SpacePasswordActivity extends BaseActivity implements PasswordView.InputPasswordListener {

    private PasswordView passwordView;

    private DialogUtil loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_password);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("邀请码进圈");
        passwordView = (PasswordView) findViewById(R.id.passwordView);
        passwordView.setInputPasswordListener(this);
    }

    @Override
    public void afterInputPassword(final String pass) {
        hideKeyboard();
        // A new loading dialog is created for each submitted code and is dismissed in both
        // callbacks.
        loadingDialog = DialogUtil.showLoadingDialog(this);
        loadingDialog.show();
        HubRequestHelper.checkCommand(this, pass, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                DialogUtil.dismissDialog(loadingDialog);
                // The input is cleared before navigating, so the code is not left in the view.
                passwordView.clearEdit();

                Intent mIntent = new Intent(SpacePasswordActivity.this, JoinSpaceActivity.class);
                mIntent.putExtra("SPACE_ID", pData.getString("spaceId"));
                mIntent.putExtra("KEY_JOIN_ROUTE", "1");//1代表从邀请码进圈子
                // The entered code is passed on so the join screen has it along with the space id.
                mIntent.putExtra("KEY_SPACE_PASSWORD", pass);
                startActivity(mIntent);

                // Finishing removes this screen from the back stack, so pressing back from the
                // join screen skips it.
                finish();
            }
            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                passwordView.clearEdit();
                ToastHelper.show(SpacePasswordActivity.this, code);
            }
        });
    }
    @Override
    protected void barLeftClick() {
        // The left bar button acts the same as the system back button.
        onBackPressed();
    }
}
