/*
 * Collects a verification message for joining a space that needs approval, then hands it on to
 * NewCreateSelfInfoInSpaceActivity. initView reads the SPACE_ID, SPACE_DATA, KEY_JOIN_ROUTE and
 * KEY_INVITER_ID extras, and the right action-bar button forwards all of them together with the
 * message as KEY_VERIFY_MSG. A RESULT_OK from the next screen is passed back to the caller and
 * this screen finishes. A text watcher keeps a character counter shown against 50.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXSpace;

/**
 * 验证信息
 */
public class JoinSpaceValidationActivity extends BaseActivity {
    private EditText editinfo;
    private QXSpace mSpace;
    private String mSpaceId = "";
    /**
     * Default route "3", replaced in initView by the KEY_JOIN_ROUTE extra.
     */
    private String joinRoute = "3";
    private TextView content_num;
private String inviterId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_validatedinfo_layout);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("验证信息").createRightMainBtn("下一步");
        editinfo = (EditText) findViewById(R.id.editinfo);
        content_num=(TextView)findViewById(R.id.content_num);
        editinfo.addTextChangedListener(new MyTextWatcher());
        mSpaceId = (String) getIntent().getSerializableExtra("SPACE_ID");
        mSpace = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");
        mSpaceId = (String) getIntent().getSerializableExtra("SPACE_ID");
        joinRoute = getIntent().getStringExtra("KEY_JOIN_ROUTE");
        inviterId = getIntent().getStringExtra("KEY_INVITER_ID");
    }

    @Override
    protected void barRightClick() {
        Intent mIntent = new Intent(JoinSpaceValidationActivity.this, NewCreateSelfInfoInSpaceActivity.class);
        mIntent.putExtra("KEY_VERIFY_MSG", editinfo.getText().toString());
        mIntent.putExtra("SPACE_DATA", mSpace);
        mIntent.putExtra("KEY_JOIN_ROUTE", joinRoute);
        mIntent.putExtra("KEY_INVITER_ID", inviterId);
        mIntent.putExtra("SPACE_ID", mSpaceId);
        startActivityForResult(mIntent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK back up lets the calling JoinSpaceActivity close as well.
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the counter as length/50; for example, 12 characters show "12/50". The 50 is only
     * displayed here and is not enforced by this watcher.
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
            content_num.setText(temp.length()+"/50");
        }
    }
}
