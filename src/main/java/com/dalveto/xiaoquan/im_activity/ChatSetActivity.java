/*
 * Shows and edits the settings of one chat conversation, whose id, name, type, space id, member
 * count and member-id JSON arrive as intent extras. The conversation type decides which rows are
 * visible and whether up to five member avatars appear in a grid. The two switches read and write
 * per-conversation flags in DatabaseManager. Clearing history or leaving the chat is confirmed in
 * a dialog and then queued as a ClearRecordOrExitRunable, whose result returns as a message to the
 * main-thread handler. An EventBus subscription reloads the members and group name on each
 * conversation update, and the static instance field exposes this screen while it is alive.
 */
package com.dalveto.xiaoquan.im_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.ConverationAndMebeProThread;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.im_view.AAGridView;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 聊天设置主界面
 */
public class ChatSetActivity extends AppCompatActivity {


    /**
     * Both are read from the intent in initViewData. convId keys every database call and
     * conversation lookup, and mSpaceId keys the avatar and space-info lookups.
     */
    private String convId, mSpaceId;

    /**
     * type holds one of the Constant.CONVERSATION_TYPE_* values and picks the visible rows.
     * memberCount starts from the intent and is later replaced by the size of the live member
     * list.
     */
    private int type, memberCount;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * initViewData sets this from the intent, and for group chats onEventMainThread overwrites it
     * with the conversation's current name.
     */
    public String convName = "";

    private MyAdapter myAdapter;

    /**
     * JSON form of memberlist, kept in step with it so it can be handed to ConvMemberListActivity
     * as is.
     */
    private String memberIdArray;

    /**
     * Member ids that feed MyAdapter. For single chats this stays null until an update event fills
     * it.
     */
    private List<String> memberlist;

    /**
     * Shared codes: the runnable takes one of these as its job kind and sends the same value back
     * as the handler message.
     */
    public static final int CLEAR_RECORD = 563;

    public static final int EXIT_CHAT = 564;

    @Bind(R.id.id_recyclerview_main)
    AAGridView idRecyclerviewMain;

    @Bind(R.id.id_chat_btn_exit_chat)
    Button idChatBtnExitChat;

    @Bind(R.id.id_layout_member_list)
    View idLayoutMemberList;

    @Bind(R.id.id_layout_add_member)
    View idLayoutAddMember;

    @Bind(R.id.id_layout_rename)
    View idLayoutRename;

    @Bind(R.id.switch_btn_to_top)
    SwitchButton switchButtonTop;

    @Bind(R.id.switch_btn_close_msg)
    SwitchButton switchButtonCloseMsg;

    @Bind(R.id.id_layout_clear_record)
    View idLayoutClearRecord;

    @Bind(R.id.id_layout_member_list_item)
    View idLayoutMemberListItem;

    @Bind(R.id.id_tv_member_num)
    TextView textViewMemberNum;

    @Bind(R.id.id_chat_set_goup_name)
    TextView textViewGroupName;

    private DialogUtil loadingDialog;

    /**
     * The handler is created on the main thread together with the activity, so handleMessage runs
     * on the main looper even though the queued runnable sends the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // History is now cleared locally. The open chat screen reloads, the
                // UpdataConversation post lets subscribers (this activity included) refresh, and
                // the loading dialog shown by onLayoutClearRecord is closed.
                case CLEAR_RECORD:
                    if (ChatFragment.getInstance() != null) {
                        ChatFragment.getInstance().updataAllChatContent();
                    }
                    eventBus.post(new EventBusNotice.UpdataConversation());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ChatSetActivity.this, "清除成功", Toast.LENGTH_LONG).show();
                    break;
                case EXIT_CHAT:
                    // Only conversations that are not single chats quit on the server, and only
                    // when ConversationManager still finds the conversation.
                    if (type != Constant.CONVERSATION_TYPE_SINGLE) {
                        AVIMConversation avimConversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
                        if (avimConversation != null) {
                            avimConversation.quit(null);
                        }
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // The local data is already gone at this point. This screen closes, the
                    // message list reloads, and the chat screen behind this one is closed too.
                    finish();
                    if (MessageListFragment.getInstance() != null) {
                        MessageListFragment.getInstance().refreshData();
                    }
                    if (ChatActivity.getInstance() != null) {
                        ChatActivity.getInstance().finish();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(com.dalveto.xiaoquan.R.id.toolbar_actionbar);
        // getSupportActionBar returns this toolbar's action bar only after setSupportActionBar has
        // run.
        setSupportActionBar(mToolbar);

        //获取到ActionBar
        ActionBar actionBar = getSupportActionBar();
        //打开或关闭ActionBar标题上的返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);
        //打开或关闭ActionBar标题上程序图标的显示。如果程序图标显示，它将显示在左侧。默认true显示
        actionBar.setDisplayShowHomeEnabled(true);
        //当ActionBar后退按钮，也就是应用程序图标的一部分，可点击的。当设置为true时ActionBar的后退按钮将会有一个点击选中状态
        actionBar.setHomeButtonEnabled(true);
        // 如果这是一项功能，将显示应用标题。
        // 这将设置应用程序标签或在setwindowtitle()中的顶部区域
        // 指定的自定义标题字符串。
        actionBar.setDisplayShowTitleEnabled(true);
        //展示自定义视图，显示或隐藏自定义视图。
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_set_main);
        initActionBar();
        setTitle(getString(R.string.chat_set));
        // The static instance is set here and cleared in onDestroy.
        instance = this;
        // Views must be bound before initViewData, which sets their visibility and text. They must
        // also be bound before register, because update events write to textViewMemberNum.
        ButterKnife.bind(ChatSetActivity.this);
        initViewData();
        eventBus.register(ChatSetActivity.this);
    }

    /**
     * Other classes reach the live screen through this field. It is null before the first onCreate
     * and after the owning instance is destroyed.
     */
    public static ChatSetActivity instance;

    /**
     * Reads the launch extras and shapes the screen by type. A single chat shows only
     * clear-history. A space chat adds the member list. A group chat also shows add member, rename
     * and exit. A type that matches none of the three changes no visibility and sets no adapter.
     * The two switches are set up in every case.
     */
    private void initViewData() {

        convId = getIntent().getStringExtra("convId");
        convName = getIntent().getStringExtra("convName");
        // A missing type extra defaults to a single chat, and a missing member_count defaults to
        // 0.
        type = getIntent().getIntExtra("type", Constant.CONVERSATION_TYPE_SINGLE);
        mSpaceId = getIntent().getStringExtra("spaceId");
        memberCount = getIntent().getIntExtra("member_count", 0);
        memberIdArray = getIntent().getStringExtra("member_id");


        if (type == Constant.CONVERSATION_TYPE_SINGLE) {
            idLayoutMemberList.setVisibility(View.GONE);
            idLayoutAddMember.setVisibility(View.GONE);
            idLayoutRename.setVisibility(View.GONE);
            idLayoutClearRecord.setVisibility(View.VISIBLE);
            idChatBtnExitChat.setVisibility(View.GONE);
        } else if (type == Constant.CONVERSATION_TYPE_SPACE) {
            idLayoutMemberList.setVisibility(View.VISIBLE);
            idLayoutAddMember.setVisibility(View.GONE);
            idLayoutRename.setVisibility(View.GONE);
            idLayoutClearRecord.setVisibility(View.VISIBLE);
            idChatBtnExitChat.setVisibility(View.GONE);

            // The label shows the full count from the extra while the grid shows at most five
            // avatars. For example, 12 members give "成员列表（12）" and five avatars.
            textViewMemberNum.setText("成员列表（" + memberCount + "）");
            // The JSON string is parsed into a raw List of member ids for MyAdapter.
            memberlist = JsonUtils.fromJsonString(memberIdArray, List.class);
            myAdapter = new MyAdapter();
            idRecyclerviewMain.setAdapter(myAdapter);

        } else if (type == Constant.CONVERSATION_TYPE_GROUP) {
            idLayoutMemberList.setVisibility(View.VISIBLE);
            idLayoutAddMember.setVisibility(View.VISIBLE);
            idLayoutRename.setVisibility(View.VISIBLE);
            idLayoutClearRecord.setVisibility(View.VISIBLE);
            idChatBtnExitChat.setVisibility(View.VISIBLE);

            textViewGroupName.setText(convName);
            textViewMemberNum.setText("成员列表（" + memberCount + "）");

            memberlist = JsonUtils.fromJsonString(memberIdArray, List.class);
            myAdapter = new MyAdapter();
            idRecyclerviewMain.setAdapter(myAdapter);

        }

        setSwitchButtonTop();
        setSwitchButtonNotifyMsg();
    }

    /**
     * EventBus calls this on the main thread for each UpdataConversation post while the activity
     * is registered. It re-reads the cached conversation. When the member list is non-null,
     * memberlist, memberCount and memberIdArray are replaced together; when it is null, the old
     * count is kept but the label is still redrawn. If the conversation is not found, nothing
     * changes.
     */
    public void onEventMainThread(EventBusNotice.UpdataConversation updataConversation) {
        AVIMConversation conversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
        if (conversation != null) {
            memberlist = conversation.getMembers();
            if (memberlist != null) {
                memberCount = memberlist.size();
                memberIdArray = JsonUtils.toJsonString(memberlist);
            }
            textViewMemberNum.setText("成员列表（" + memberCount + "）");
            // 单聊没有成员列表适配器
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }

            // Only group chats show the name row, so only they take the conversation's name.
            if (type == Constant.CONVERSATION_TYPE_GROUP) {
                convName = conversation.getName();
                textViewGroupName.setText(convName);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops update events from reaching views that are being torn down.
        eventBus.unregister(ChatSetActivity.this);
        // A newer ChatSetActivity may already have replaced instance. Clearing only our own
        // reference keeps that newer screen reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * The switch shows the stored notify flag for convId, and each later toggle is written
     * straight back to DatabaseManager.
     */
    private void setSwitchButtonNotifyMsg() {
        boolean isNotifyMsg = com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().getConvMsgNotify(convId);
        if (isNotifyMsg) {
            switchButtonCloseMsg.setChecked(true);
        } else {
            switchButtonCloseMsg.setChecked(false);
        }
        // The listener is attached after setChecked, so showing the stored value does not write
        // that same value back.
        switchButtonCloseMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().setConvMsgNotify(convId, isChecked);
            }
        });

    }


    /**
     * Same pattern as the notify switch: checked mirrors isConversationTop. Each toggle also
     * refreshes the message list, when it exists, so it reflects the new flag.
     */
    private void setSwitchButtonTop() {
        boolean isTop = com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().isConversationTop(convId);
        if (isTop) {
            switchButtonTop.setChecked(true);
        } else {
            switchButtonTop.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so it does not store the
        // flag or refresh the list on open.
        switchButtonTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().setConversationTop(convId, true);
                    if (MessageListFragment.getInstance() != null) {
                        MessageListFragment.getInstance().refreshData();
                    }
                } else {
                    com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().setConversationTop(convId, false);
                    if (MessageListFragment.getInstance() != null) {
                        MessageListFragment.getInstance().refreshData();
                    }
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The toolbar's back arrow arrives as android.R.id.home and simply closes the screen.
        // Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Job queued on ConverationAndMebeProThread for both clearing and exiting. Its type field
     * holds a message code (CLEAR_RECORD or EXIT_CHAT), not a conversation type, and it shadows
     * the activity's type.
     */
    public class ClearRecordOrExitRunable implements Runnable {

        private String convId;
        Handler handler;
        int type;

        public ClearRecordOrExitRunable(String convId, Handler handler, int type) {
            this.convId = convId;
            this.handler = handler;
            this.type = type;
        }

        @Override
        public void run() {
            // Messages are cleared for both jobs, so exiting also deletes history before the
            // conversation record is removed.
            toClearRecord(convId);
            // Any other type value clears the messages but sends no message, so no handler branch
            // runs.
            if (type == CLEAR_RECORD) {
                if (handler != null) {
                    handler.sendEmptyMessage(CLEAR_RECORD);
                }
            } else if (type == EXIT_CHAT) {
                // Exiting removes the local conversation record after its messages, then asks the
                // handler to quit on the server and close the screens.
                toClearConversation(convId);
                if (handler != null) {
                    handler.sendEmptyMessage(EXIT_CHAT);
                }
            }
        }

        private void toClearRecord(String convId) {
            DatabaseManager tempInstance = DatabaseManager.getInstance();
            if (tempInstance != null) {
                tempInstance.clearMsgs(convId);
            }
        }

        private void toClearConversation(String convId) {
            DatabaseManager.getInstance().deleteConversation(convId);
        }

    }

    /**
     * Grid adapter for the member avatar preview. It reads memberlist from the enclosing activity
     * on every call. The circleImageView field is only a scratch reference that each getView
     * resets.
     */
    public class MyAdapter extends BaseAdapter {

        CircleImageView circleImageView;

        @Override
        public int getCount() {
            // The preview is capped at five: null gives 0, 3 members give 3, and 8 members give 5.
            int count = 0;
            if (memberlist == null) {
                count = 0;
            } else if (memberlist.size() <= 5) {
                count = memberlist.size();
            } else {
                count = 5;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return memberlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not stay stable when memberlist changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view carries its CircleImageView in its tag, which avoids a findViewById
            // on each reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.im_circle_imageview, null);
                circleImageView = (CircleImageView) convertView.findViewById(R.id.id_chat_set_circleimage);
                convertView.setTag(circleImageView);
            } else {
                circleImageView = (CircleImageView) convertView.getTag();
            }
            // Avatar info is looked up by member id within this space. A missing entry leaves
            // memberImage null.
            IMUserInfo tempInfo = UserInfoCacheManager.getInstance().getImUserInfo(memberlist.get(position),
                    mSpaceId);

            String memberImage = null;
            if(tempInfo != null){
                memberImage = tempInfo.getHeadPortraitUrl();
            }

            if (Utils.checkStrinIsNull(memberImage)) {
                memberImage = "http://";
            }

            PhotoUtils.displayAvatarImage(circleImageView, memberImage);
            return convertView;
        }
    }

    /**
     * Acts only in group chats, and only when space info for mSpaceId is stored locally; otherwise
     * the tap does nothing. The space name is read here so that SpaceMemberConvActivity receives
     * it along with both ids.
     */
    @OnClick(R.id.id_layout_add_member) protected void onLayoutAddMember() {
        if (type == Constant.CONVERSATION_TYPE_GROUP) {
            IMDataHelper.IMSpaceInfo tempMyConvInfo = com.dalveto.xiaoquan.im_dbmanager.DatabaseManager.getInstance().getImSpaceInfo(mSpaceId);
            if (tempMyConvInfo != null) {
                String spaceName = tempMyConvInfo.getSpaceName();
                Bundle bundle = new Bundle();
                bundle.putString("convId", convId);
                bundle.putString("spaceName", spaceName);
                bundle.putString("spaceId", mSpaceId);
                Intent intent = new Intent(ChatSetActivity.this, SpaceMemberConvActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the full member list. These extras use snake_case keys, unlike the camelCase keys of
     * the other launches. memberIdArray is the latest JSON kept by onEventMainThread.
     */
    @OnClick(R.id.id_layout_member_list_item) protected void onLayoutMemberListItem() {
        Bundle bundle = new Bundle();
        bundle.putString("space_id", mSpaceId);
        bundle.putString("conv_id", convId);
        bundle.putString("member_id_array", memberIdArray);
        Intent intent = new Intent(ChatSetActivity.this, ConvMemberListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Passes the current name, which onEventMainThread keeps in step with the conversation for
     * group chats.
     */
    @OnClick(R.id.id_layout_rename) protected void onLayoutGroupRename() {
        Bundle bundle = new Bundle();
        bundle.putString("convId", convId);
        bundle.putString("convName", convName);
        Intent intent = new Intent(ChatSetActivity.this, ChangeGroupNameActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then shows a loading dialog and queues a CLEAR_RECORD job. The dialog
     * is kept in loadingDialog so the handler can dismiss it when the job reports back.
     */
    @OnClick(R.id.id_layout_clear_record) protected void onLayoutClearRecord() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("是否清空聊天记录？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadingDialog = DialogUtil.showLoadingDialog(ChatSetActivity.this);
                                loadingDialog.show();
                                ConverationAndMebeProThread.getInstance().addRunable(
                                        new ClearRecordOrExitRunable(convId, handler, CLEAR_RECORD));
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }


    @OnClick(R.id.id_chat_btn_exit_chat)
    protected void exitChat() {
        // Leaving requires being logged in. When offline, a toast is shown and no dialog opens.
        if(!User.getLoginState()){
            Toast.makeText(ChatSetActivity.this, "离线状态无法进行此操作", Toast.LENGTH_SHORT).show();
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("是否退出聊天？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadingDialog = DialogUtil.showLoadingDialog(ChatSetActivity.this);
                                loadingDialog.show();
                                // The EXIT_CHAT job clears the messages and deletes the local
                                // conversation before the handler quits on the server and closes
                                // the screens.
                                ConverationAndMebeProThread.getInstance().addRunable(
                                        new ClearRecordOrExitRunable(convId, handler, EXIT_CHAT));

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }


}
