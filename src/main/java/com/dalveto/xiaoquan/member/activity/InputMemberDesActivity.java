/*
 * Edits the user's self-introduction. The caller passes the current text as the OLD_DES extra, and
 * the screen pre-fills the input box with it. The right action-bar button returns the trimmed text
 * as NEW_DES with RESULT_OK and closes the screen.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;

/**
 * 修改个人介绍
 */
public class InputMemberDesActivity extends BaseActivity implements View.OnClickListener {
    private String mUserDes;
    private EditText edit_change_des;
    /**
     * Public request code tied to this screen. Its value 0x200 differs from
     * InputNameActivity.CHANGE_NAME (0x100), so one onActivityResult can tell the two results
     * apart.
     */
    public static final int CHANGE_DES = 0x200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_memberdes_activity);

        mUserDes = getIntent().getStringExtra("OLD_DES");

        createActionBar()
                .createLeftBtn()
                .createMainTitle("个人介绍")
                .createRightMainBtn("完成");
        initView();
        edit_change_des.setOnClickListener(this);
        edit_change_des.setText(mUserDes);
    }

    private void initView() {
        edit_change_des = (EditText) findViewById(R.id.edit_change_des);
    }

    @Override
    protected void barRightClick() {
        // Unlike the nickname screen, any result is accepted, including an empty one. A
        // description of only spaces comes back as an empty string.
        String editUName = edit_change_des.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("NEW_DES", editUName);
            setResult(RESULT_OK, intent);
            finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_change_des:
                edit_change_des.setCursorVisible(true);
                break;
            default:
                break;
        }

    }
}
