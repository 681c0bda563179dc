/*
 * Edits the user's nickname. The caller's OLD_NAME extra pre-fills a clearable input box. The
 * right action-bar button hands the trimmed name back as NEW_NAME with RESULT_OK, and blank input
 * is refused with a toast, so the screen stays open.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.view.ClearCharEditText;

/**
 * 修改昵称
 */
public class InputNameActivity extends BaseActivity implements View.OnClickListener {
    private String mUserName;
    private ClearCharEditText edit_change_name;
    /**
     * Public request code tied to this screen. 0x100 keeps it apart from the description screen's
     * 0x200.
     */
    public static final int CHANGE_NAME = 0x100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_name_activity);

        mUserName = getIntent().getStringExtra("OLD_NAME");

        createActionBar()
                .createLeftBtn()
                .createMainTitle("修改昵称")
                .createRightMainBtn("完成");
        initView();
        edit_change_name.setOnClickListener(this);
        // A missing OLD_NAME extra becomes an empty string, so the box starts blank.
        if (mUserName == null) {
            mUserName = "";
        }
        edit_change_name.setText(mUserName);
    }

    private void initView() {
        edit_change_name = (ClearCharEditText) findViewById(R.id.edit_change_name);
    }

    @Override
    protected void barRightClick() {
        String editUName = edit_change_name.getText().toString().trim();
        // The text is already trimmed, so this rejects both empty and whitespace-only names. For
        // example, "   " trims to "" with length 0, and the toast is shown instead of finishing.
        if(editUName.trim().length() > 0){
            Intent intent = new Intent();
            intent.putExtra("NEW_NAME", editUName);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_change_name:
                edit_change_name.setCursorVisible(true);
                break;
            default:
                break;
        }

    }
}
