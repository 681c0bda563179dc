package com.dalveto.xiaoquan.im_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.AudioHelper;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.GifUtils;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.utils.ActionSheetDialog;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * mainActivity 聊天界面 convId保存会话Id，
 */
public class ChatActivity extends AppCompatActivity {
    /**
     * Read from the "ConvId" extra. Used for lookup, unread reset, event refresh and the settings
     * screen.
     */
    private String convId;
    //会话聊天类型（群，单聊）
    private int type;
    /**
     * Shown only until initData replaces it with the "ConvName" extra.
     */
    private String convName = "...";
    private int memberCount;
    private String memberIdArray;
    private int unreadCount;
    private int unreadAtMember;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while a chat is in the
     * foreground.
     */
    private static String currentChatConvid;
    /**
     * Assigned in onCreate and refers to the most recently created chat screen.
     */
    private static ChatActivity instance;
    private String mSpaceId = "";
    private AVIMConversation conversation;

    @Bind(R.id.people_count_textview)
    TextView peopleCountTextview;
    @Bind(R.id.main_title_textview)
    TextView mainTitleTextview;
    @Bind(R.id.cancel_cancel)
    TextView cancelAction;
    @Bind(R.id.confirm_action)
    TextView confirmAction;

    //chatFragment
    private ChatFragment chatFragment;
    private boolean isEditorMode = false;


    public static String getCurrentChatConvid() {
        return currentChatConvid;
    }

    public static void setCurrentChatConvid(String currentChatConvid) {
        ChatActivity.currentChatConvid = currentChatConvid;
    }

    public static ChatActivity getInstance() {
        return instance;
    }

    public int getChatType() {
        return type;
    }

    public String getConvName() {
        return convName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getMemberIdArray() {
        return memberIdArray;
    }

    public String getSpaceId() {
        return mSpaceId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getUnreadAtMember() {
        return unreadAtMember;
    }


    public boolean IsEditorMode() {
        return isEditorMode;
    }

    /**
     * Editor mode shows cancel and confirm, hides the up arrow and rebuilds the menu, which hides
     * the menu items. chatFragment must already exist.
     */
    public void switchMode(boolean editorMode)   //切换编辑模式
    {
        isEditorMode = editorMode;
        int buttonVisibility = isEditorMode ? View.VISIBLE : View.GONE;
        cancelAction.setVisibility(buttonVisibility);
        confirmAction.setVisibility(buttonVisibility);

        //显示返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!isEditorMode);
        }

        supportInvalidateOptionsMenu();
        chatFragment.refreshRecyclerView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_main);
        // Set before initData so code reached from the fragment can already call getInstance.
        instance = this;
        initActionBar();
        ButterKnife.bind(this);
        initData(savedInstanceState);
        // Registered after initData, so an arriving UpdataConversation event already has convId to
        // look up.
        eventBus.register(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initData read the new extras. Passing null creates a new fragment that
        // replaces the old one.
        setIntent(intent);
        initData(null);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The theme must provide an action bar; a null one would fail here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.white_backimage_click);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.im_chat_actionbar_title);
    }

    private void initData(Bundle savedInstanceState) {
        mSpaceId = getIntent().getStringExtra("spaceId");
        convId = getIntent().getStringExtra("ConvId");
        type = getIntent().getIntExtra("type", Constant.CONVERSATION_TYPE_SPACE);    //默认空间群
        convName = getIntent().getStringExtra("ConvName");
        memberCount = getIntent().getIntExtra("member_count", 0);
        memberIdArray = getIntent().getStringExtra("member_id");
        // When the conversation is found, its member list overrides the "member_count" extra.
        conversation = ConversationManager.getInstance().lookUpConversationById(convId, true);
        if (conversation != null) {
            memberCount = conversation.getMembers().size();
        }
        unreadCount = getIntent().getIntExtra("unread_count", 0);
        unreadAtMember = getIntent().getIntExtra("unread_at_member", 0);

        setTitle();
        // After a restore the FragmentManager re-adds the previous fragment, so it is looked up
        // instead of a second one being added.
        if (savedInstanceState == null) {
            chatFragment = ChatFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment).commit();
        } else {
            //恢复时取回已有的聊天 fragment
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }


    public void setTitle() {
        //更新聊天界面头部
        if (type == Constant.CONVERSATION_TYPE_GROUP || type == Constant.CONVERSATION_TYPE_SPACE) {
            //设置主title,peopleCountTextview
            String people = "";
            // A count of 0 shows "..." instead. For example, 5 members gives "(5" + people text +
            // ")".
            if (memberCount != 0) {
                people = "(" + memberCount + getString(R.string.people) + ")";
            } else {
                people = "...";
            }
            peopleCountTextview.setText(people);
            mainTitleTextview.setText(convName);

        } else if (type == Constant.CONVERSATION_TYPE_SINGLE) {
            peopleCountTextview.setVisibility(View.GONE);
            mainTitleTextview.setText(convName);
        }

    }

    /**
     * 更新会话名称
     *
     * @param updataConversation
     */
    public void onEventMainThread(EventBusNotice.UpdataConversation updataConversation) {
        //获取会话
        conversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
        if (conversation != null) {


            //更新会话人数
            memberCount = conversation.getMembers().size();
            peopleCountTextview.setText("(" + memberCount + getString(R.string.people) + ")");

            // Members are stored as a JSON string because they are passed on to ChatSetActivity as
            // an extra.
            memberIdArray = JsonUtils.toJsonString(conversation.getMembers());

            //如果不为单聊，更改会话名称
            if (type != Constant.CONVERSATION_TYPE_SINGLE) {
                convName = conversation.getName();
                mainTitleTextview.setText(convName);
            }
        }
    }

    @OnClick(R.id.cancel_cancel)
    protected void OnCancelAction() {
        switchMode(false);
    }

    @OnClick(R.id.confirm_action)
    protected void OnConfirmAction() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.addSheetItem("删除选中消息", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
            public void onClick(int which) {
                chatFragment.removeMsgs();
            }
        });

        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as open before its unread count is reset and the list is
        // refreshed.
        setCurrentChatConvid(convId);
        //清除消息数量
        DatabaseManager.getInstance().resetConvUnreadCount(convId);

        ChatManager.getInstance().checkUnreadMessage();
        //刷新消息列表，展示当前已读状态
        if (MessageListFragment.getInstance() != null) {
            MessageListFragment.getInstance().refreshData();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        setCurrentChatConvid(null);
        // Audio is stopped when the screen leaves the foreground, not only when it is destroyed.
        AudioHelper.getInstance().stopPlayer();
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the views after they are
        // released.
        eventBus.unregister(this);
        GifUtils.getInstance().cancelAllTask();
        AudioHelper.getInstance().stopPlayer();

        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.im_menu_chat, menu);

        MenuItem chatSettingItem = menu.findItem(R.id.action_settings);
        MenuItem goSpaceItem = menu.findItem(R.id.action_what);
        if (null != goSpaceItem) {
            if (type == Constant.CONVERSATION_TYPE_SINGLE) {
                goSpaceItem.setVisible(false);
            }
        }

        chatSettingItem.setVisible(!isEditorMode);
        goSpaceItem.setVisible(!isEditorMode);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The space detail uses mSpaceId as passed in the intent.
        if (id == R.id.action_what) {
            //进入空间详情
            MobclickAgent.onEvent(this, "msg_chat_menu1");
            IMDataHelper.startSpaceDetail(this, mSpaceId);
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_settings) {
            MobclickAgent.onEvent(this, "msg_chat_menu2");
            //进入会话设置,点击跳转到新的页面
            Intent intent = new Intent(this, ChatSetActivity.class);
            intent.putExtra("convId", convId);
            intent.putExtra("convName", convName);
            intent.putExtra("type", type);
            intent.putExtra("spaceId", mSpaceId);
            intent.putExtra("member_count", memberCount);
            intent.putExtra("member_id", memberIdArray);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves editor mode. Then the fragment may consume it, and only after that
        // does the activity close.
        if (isEditorMode) {
            switchMode(false);
        } else if (!chatFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
