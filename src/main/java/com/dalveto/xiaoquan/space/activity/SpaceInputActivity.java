/*
 * Lets the user rename a space that arrives as the "SPACE_DATA" serializable extra. The right-hand
 * "修改" button stays disabled until the text is non-empty and differs from the current name.
 * Pressing it sends the new name together with the space's other stored fields. On success it
 * returns the updated QXSpace to the caller as RESULT_OK under the same extra key.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.ClearCharEditText;

/**
 * 圈子名称修改界面
 */
public class SpaceInputActivity extends BaseActivity implements TextWatcher {
    private ClearCharEditText editText;

    private QXSpace qxSpaceInfo;

    /**
     * This busy dialog is shown while the update request runs and is dismissed on both success and
     * failure.
     */
    private DialogUtil loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_input);
        initView();
        initData();
    }

    private void initView() {
        editText = (ClearCharEditText) findViewById(R.id.editText);

        loadingDialog = getBusyDialog();
    }

    private void initData() {
        // The extra must be present, because its name is read immediately below.
        qxSpaceInfo = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");

        createActionBar().createLeftBtn().createMainTitle("修改圈子名称").createRightMainBtn("修改");
        // The button starts disabled because the text equals the original name until it is edited.
        setMainRightEnabled(false);

        // 设置初始文字
        editText.setText(qxSpaceInfo.getName());
        // Places the cursor after the last character, or at 0 when the name is null.
        editText.setSelection(qxSpaceInfo.getName() != null ? qxSpaceInfo.getName().length() : 0);

        editText.setFocusable(true);
        editText.addTextChangedListener(this);
    }

    @Override
    protected void barRightClick() {
        // 请求接口
        loadingDialog.show();

        // Only the name comes from the edit box; the description, address and coordinates are
        // resent from the original object, with lng and lat turned into strings by concatenation.
        HubRequestHelper.updateSpaceInfo(this, qxSpaceInfo.getId().toString(),
                editText.getText().toString(), null, qxSpaceInfo.getDescription(),
                qxSpaceInfo.getSpaceAddress(),
                qxSpaceInfo.getLng() + "", qxSpaceInfo.getLat() + "", new HubRequestHelper.OnDataBack<JSON>() {

                    @Override
                    public void onData(@NonNull JSON pData) {
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissDialog(loadingDialog);

                        // The local copy is updated only after success, so the caller receives the
                        // name the server accepted.
                        qxSpaceInfo.setName(editText.getText().toString());

                        // The launching intent is reused as the result data, which replaces its
                        // SPACE_DATA extra with the renamed space.
                        Intent mIntent = getIntent();
                        mIntent.putExtra("SPACE_DATA", qxSpaceInfo);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }

                    @Override
                    public void onFail(String code) {
                        ToastHelper.show(getApplicationContext(), code);
                        DialogUtil.dismissDialog(loadingDialog);
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With the name "abc", typing "abcd" enables the button, while "" or "abc" disables it.
        if (s.length() >= 1 && !s.toString().equals(qxSpaceInfo.getName())) {
            setMainRightEnabled(true);
        } else {
            setMainRightEnabled(false);
        }
    }
}
