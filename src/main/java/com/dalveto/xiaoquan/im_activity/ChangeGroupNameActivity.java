/*
 * Lets the user rename a group conversation. onCreate reads convName and convId from the launching
 * intent, binds the views and prefills the edit box. A commit tap trims the text and, when it is
 * not empty, looks up the conversation by id, sets the new name and saves it in the background. On
 * success it stores the id and title in the local database, posts an UpdataConversation event so
 * other screens refresh, and finishes. If the save fails or the conversation is not found, it
 * shows a network error toast and stays open.
 */
package com.dalveto.xiaoquan.im_activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_service.ConversationManager;

import de.greenrobot.event.EventBus;

/**
 * 更改群名称 activity
 */
public class ChangeGroupNameActivity extends BaseActivity {

    @Bind(R.id.close_btn)
    LinearLayout close_btn;
    @Bind(R.id.commit_btn)
    TextView commit_btn;
    @Bind(R.id.edit_change_name)
    EditText edit_change_name;

    private String convName;
    private String convId;
    AVIMConversation conversation;
    /**
     * Posts go to the shared default bus, so any subscriber to UpdataConversation hears about the
     * rename.
     */
    private EventBus eventBus = EventBus.getDefault();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_change_group_name);
        // Binding comes after setContentView because the views are searched in that layout.
        ButterKnife.bind(this);

        //获取数据
        convName = getIntent().getStringExtra("convName");
        convId = getIntent().getStringExtra("convId");

        //初始化界面
        edit_change_name.setText(convName + "");
        // Puts the cursor after the prefilled name, so typing extends it rather than inserting at
        // the start.
        edit_change_name.setSelection(edit_change_name.getText().length());

    }

    /**
     * 返回
     */
    @OnClick(R.id.close_btn)
    protected void onCloseBtn() {
        finish();
    }

    /**
     * 确认更改名字
     */
    @OnClick(R.id.commit_btn)
    protected void onCommitBtn() {
        String editUName = edit_change_name.getText().toString().trim();
        // Whitespace-only input is rejected. For example, "   " trims to "" with length 0, so the
        // toast is shown and nothing is sent.
        if (editUName.trim().length() > 0) {
            toChangeGroupName(editUName);
        } else {
            //提示输入昵称
            Toast.makeText(ChangeGroupNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
        }
    }


    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 修改群名称
     *
     * @param newName
     */
    public void toChangeGroupName(String newName) {
        // The conversation is kept in a field so the async callback below can read its saved id
        // and name.
        conversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
        if (conversation != null) {
            //修改名称
            conversation.setName(newName);

            // done runs later, after the server answers; the activity only finishes inside it on
            // success.
            conversation.updateInfoInBackground(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e != null) {
                        //提示网络连接错误
                        Toast.makeText(ChangeGroupNameActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    } else {
                        //更新内存和本地数据库

                        IMConv conv = new IMConv();
                        // The record is built from the conversation's own id and name after the
                        // save, not from newName.
                        conv.setConvId(conversation.getConversationId());
                        conv.setConvTitle(conversation.getName());
                        // Only the id and title are set on the record, and the unread count is
                        // passed as UNREAD_COUNT_UNCHANGED.
                        DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_UNCHANGED);
                        // The event carries no fields, so subscribers must reload conversation
                        // data themselves.
                        EventBusNotice.UpdataConversation updataConversation = new EventBusNotice.UpdataConversation();
                        //更新当前会话信息
                        eventBus.post(updataConversation);
                        finish();
                    }

                }
            });
        } else {
            // A conversation missing from the lookup gives the same toast as a failed save.
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }


    }
}
