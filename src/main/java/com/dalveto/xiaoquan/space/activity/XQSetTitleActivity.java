/*
 * Edits one member's title. The member arrives as a serialized extra, its current title is
 * prefilled with the cursor at the end, and save stays disabled until the text differs from that
 * title. Each edit is checked against a pattern of letters, digits and CJK ideographs, and save
 * refuses titles longer than six characters after trimming. Otherwise it sends the space id,
 * member id and title, and finishes with RESULT_OK.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

public class XQSetTitleActivity extends BaseActivity implements TextWatcher {
    public static final String CLICK_MEMBER_TITLE = "click_member_title";
    /**
     * Intent extra key under which the caller puts the QXMember to edit; it is read back as a
     * Serializable.
     */
    public static final String MEMBER_USER_OBJ = "member_user_obj";

    private QXMember memberUser;
    private EditText memberTitle;
    private DialogUtil loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_title);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("设置成员头衔").createRightMainBtn("保存");
        // Save starts disabled; only afterTextChanged enables it, once the text differs from the
        // original title.
        setMainRightEnabled(false);
        loadingDialog = getBusyDialog();
        memberTitle = (EditText) findViewById(R.id.member_title);
        memberUser = (QXMember) getIntent().getSerializableExtra(MEMBER_USER_OBJ);
        memberTitle.setText(memberUser.getMemberTitle());
        // A null title puts the cursor at position 0.
        memberTitle.setSelection((memberUser.getMemberTitle() != null) ? memberUser.getMemberTitle().length() : 0);
        memberTitle.setFocusable(true);
        memberTitle.addTextChangedListener(this);
    }


    @Override
    protected void barRightClick() {
        save();
    }

    private void save() {
        String title = memberTitle.getText().toString();
        // Six characters pass, while seven are refused with a toast and no request is sent; the
        // typing check alone allows up to 15.
        if (title.trim().length() > 6) {
            Toast.makeText(this, "头衔长度不能超过6个", Toast.LENGTH_SHORT).show();
        } else {
            String mSpaceId = getIntent().getStringExtra("SPACE_ID");
            loadingDialog.show();
            HubRequestHelper.setSpaceMemberTitle(this, mSpaceId, memberUser.getId().toString(), title, new HubRequestHelper.OnDataBack<JSON>() {
                @Override
                public void onData(@NonNull JSON pData) {
                    // Dismissal, the result and finish happen only for a non-null response; the
                    // caller reloads its list on RESULT_OK.
                    if (pData != null) {
                        DialogUtil.dismissDialog(loadingDialog);
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    }
                }

                @Override
                public void onFail(String code) {
                    ToastHelper.show(getApplicationContext(), code);
                    DialogUtil.dismissDialog(loadingDialog);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = memberTitle.getSelectionStart();
        int selectionEnd = memberTitle.getSelectionEnd();
        // When the whole text stops matching, because of a disallowed character or more than 15
        // characters, the character just before the cursor is removed and the cursor moves to the
        // end. For example, typing "!" at the end of "ab" leaves "ab".
        if (s.length() >= 1 && !s.toString().matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,15}$")) {
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = s.length();
            memberTitle.setSelection(tempSelection);
            memberTitle.setTextKeepState(s);
        }
        // Text equal to the original title disables save, even when the user types it back after
        // editing.
        if (s.toString().equals(memberUser.getMemberTitle())) {
            setMainRightEnabled(false);
        } else {
            setMainRightEnabled(true);
        }
    }
}
