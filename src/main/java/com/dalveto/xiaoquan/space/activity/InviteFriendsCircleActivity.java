/*
 * Shows a circle's invite code. onCreate reads the circle id, builds the action bar and views,
 * then asks the server for a code. The reply becomes a QXCommand whose code and validity text fill
 * the two text views, and the copy button works only once that reply has arrived.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXCommand;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * 邀请好友：显示圈子的邀请码，好友用邀请码进圈（SpacePasswordActivity）。
 */
public class InviteFriendsCircleActivity extends BaseActivity {
    /**
     * Set from the SPACE_ID extra and passed unchanged to the request, which receives null if the
     * extra is missing.
     */
    private String mSpaceId;
    /**
     * Null until the request succeeds, and still null after a failure; copyCommand checks exactly
     * this.
     */
    private QXCommand mCommand;
    private TextView commandText, effectTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_circle);
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        // 刚创建的圈子
        boolean isNewSpace = getIntent().getBooleanExtra("NEWSPACE", false);
        // The title depends only on the NEWSPACE extra, which defaults to false.
        createActionBar().createLeftBtn().createMainTitle(isNewSpace ? "圈子创建成功" : "邀请好友");
        commandText = (TextView) findViewById(R.id.commandText);
        effectTimeText = (TextView) findViewById(R.id.effectTimeText);
        findViewById(R.id.copyCommandText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCommand();
            }
        });
        // Called last so that commandText and effectTimeText are bound before the callback can
        // write to them.
        genCommand();
    }

    /**
     * 生成邀请码
     */
    private void genCommand() {
        // The busy dialog is dismissed on both the data path and the failure path below.
        getBusyDialog().show();
        HubRequestHelper.genCommand(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                getBusyDialog().dismiss();
                mCommand = JSON.toJavaObject(pData, QXCommand.class);
                commandText.setText(mCommand.getCommand());
                effectTimeText.setText("有效期：" + mCommand.getEffectTime());
            }

            @Override
            public void onFail(String code) {
                getBusyDialog().dismiss();
                // Shows the failure code exactly as HubRequestHelper passes it.
                ToastHelper.show(InviteFriendsCircleActivity.this, code);
            }
        });
    }

    private void copyCommand() {
        // Before the reply arrives, or after a failed one, a tap does nothing and shows no
        // message.
        if (mCommand != null) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies only the code, not the validity text.
            cm.setPrimaryClip(ClipData.newPlainText("command", mCommand.getCommand()));
            Toast.makeText(this, "邀请码已复制", Toast.LENGTH_SHORT).show();
        }
    }
}
