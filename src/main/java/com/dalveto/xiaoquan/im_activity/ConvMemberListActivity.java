/*
 * Shows a conversation's members in a swipeable list, used either to pick a member to mention or
 * to browse members and, for a group admin, remove them. onCreate binds views; initData then reads
 * the intent extras, parses and sorts the member ids, and decides the mode and the delete
 * permission; initView builds the list from that state. MemberAdapter draws each row from
 * mMemberlist using cached user info. Removal goes through a swipe menu, a confirm dialog and
 * kickMember, which changes mMemberlist only after the server call succeeds.
 */
package com.dalveto.xiaoquan.im_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_bean.Conversation;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenu;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuCreator;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuItem;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 群成员列表表, 显示和@用户 共用
 * 
 */
public class ConvMemberListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Intent extra keys: MEMBER_ID_ARRAY carries the member ids as a JSON array string, and
     * AT_MEMBER_MODE switches the screen to picking a member to mention.
     */
    public final static String SPACE_ID = "space_id";
    public final static String CONV_ID = "conv_id";
    public final static String AT_MEMBER_MODE = "at_member_mode";
    public final static String MEMBER_ID_ARRAY = "member_id_array";

    private String         mConvId;
    private String         mSpaceId;
    /**
     * Member ids in ascending order; adapter rows, isAdmin and kickMember all index into this one
     * list.
     */
    private List<String>  mMemberlist;
    private MemberAdapter mAdapter;
    private boolean        mIsAtMemberMode;

    @Bind(R.id.members_listview)
    SwipeMenuListView membersListview;

    /**
     * Set only in initData, and only for a group chat whose admin is the current user; initView
     * reads it to decide whether to attach the swipe menu.
     */
    private boolean mCanDelMember = false;// 默认没有删除群成员的权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conv_member_list);
        ButterKnife.bind(this);
        // initData must run after binding and before initView, because the title and swipe menu
        // depend on the mode and permission it sets, and initView uses the bound list view.
        initData();
        initView();
    }

    /**
     * The toolbar stands in for the action bar and shows a custom back arrow; the title text is
     * set later in initView.
     */
    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true); // 设置已按钮是否有效。如果无效的话，点击后将什么都没有变化
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setDisplayShowCustomEnabled(false);

        actionBar.setHomeAsUpIndicator(R.drawable.back_button);

    }

    /**
     * Reads the locally stored conversation, parses its attrs JSON and returns true only when
     * space_type equals the group type; a missing conversation, unparsable attrs or an absent key
     * all give false.
     */
    private boolean isGroupChat() {
        DatabaseManager manager = DatabaseManager.getInstance();
        Conversation conversation = manager.queryConversation(mConvId);
        if (conversation != null) {
            HashMap attrsMap = JsonUtils.fromJsonString(conversation.getAttrs(),HashMap.class);
            if (attrsMap != null && attrsMap.get("space_type") != null) {
                int type = (Integer) attrsMap.get("space_type");
                if (type == Constant.CONVERSATION_TYPE_GROUP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks a single admin: the creator if the creator is still in mMemberlist, otherwise the
     * first id of the sorted list. For example, members [a, b, c] with creator b make b the admin;
     * with creator d, who is no longer listed, a is the admin. Returns false when
     * ConversationManager has no such conversation or the list is empty.
     */
    private boolean isAdmin(String userId) {
        AVIMConversation avimConversation = ConversationManager.getInstance().lookUpConversationById(mConvId, false);
        if (avimConversation != null) {
            String creator = avimConversation.getCreator();
            String firstUserId = mMemberlist.isEmpty() ? null : mMemberlist.get(0);
            if (mMemberlist.contains(creator) ? creator.equals(userId) : firstUserId != null && firstUserId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void initData() {
        mSpaceId = getIntent().getStringExtra(SPACE_ID);
        mConvId = getIntent().getStringExtra(CONV_ID);
        mIsAtMemberMode = getIntent().getBooleanExtra(AT_MEMBER_MODE, false);
        String mMemberIds = getIntent().getStringExtra(MEMBER_ID_ARRAY);
        mMemberlist = JsonUtils.fromJsonString(mMemberIds, List.class);
        // 防止数据异常
        if (mMemberlist == null) {
            mMemberlist = new ArrayList<String>();
        }
        // Sorting makes the row order and isAdmin's first-member fallback independent of the order
        // the caller sent; it must happen before isAdmin is called below.
        Collections.sort(mMemberlist);
        if (mIsAtMemberMode) {
            // The current user is dropped so they cannot mention themselves; in this mode no
            // delete permission is worked out.
            mMemberlist.remove(User.getCurrentUserId());
        } else {
            if (isGroupChat() && isAdmin(User.getCurrentUserId())) {//如果是这个界面里面的人,并且是群创建人才可以删除群成员
                mCanDelMember = true;
            }
        }
    }

    private void initView() {
        initActionBar();
        // Pull-to-load and pull-to-refresh are off because the whole list comes from the intent.
        membersListview.setPullLoadEnable(false);
        membersListview.setPullRefreshEnable(false);
        membersListview.setOnItemClickListener(this);
        if (mIsAtMemberMode) {
            setTitle("选择提醒成员");
        } else {
            setTitle("成员列表");
            if (mCanDelMember) {
                // Only admins outside mention mode get the swipe menu and its click handler, so
                // other users never see the delete action.
                membersListview.setMenuCreator(createSwipeMenu());
                membersListview.setOnMenuItemClickListener(this);
            }
        }
        mAdapter = new MemberAdapter();
        membersListview.setAdapter(mAdapter);
    }

    private SwipeMenuCreator createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Runs per view type: only DELTE_MEMBER_VIEW rows, meaning members other than the
                // current user, get a delete item, so an admin cannot swipe to remove themselves.
                // The 60dp width is converted to pixels for the device.
                switch (menu.getViewType()) {
                case MemberAdapter.DELTE_MEMBER_VIEW://删除成员item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(ConvMemberListActivity.this);
                    deleteItem.setBackground(R.color.style_color_primary);
                    deleteItem.setWidth(Utils.dip2px(ConvMemberListActivity.this,60));
                    deleteItem.setTitle(getString(R.string.del));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(16);
                    menu.addMenuItem(deleteItem);
                    break;
                }

            }

        };
        return creator;
    }

    /**
     * Maps the clicked list position to a member by subtracting one, so list position 1 is
     * mMemberlist index 0. In mention mode it returns the member; otherwise it opens the member's
     * profile.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 去查看成员的真是资料
        String userId = mMemberlist.get(position - 1);
        if (mIsAtMemberMode) {
            TextView idTextName = (TextView) view.findViewById(R.id.name_textview);
            String nickname = idTextName.getText().toString();
            // The name is read from the row itself, and a row whose user info was not cached shows
            // an empty name, so tapping such a row returns nothing.
            if (!nickname.equals("")) {
                Intent intent = new Intent();
                intent.putExtra("member_name", nickname);
                intent.putExtra("member_id", userId);
                // The caller receives member_name and member_id with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            try {
                // A failure to open the profile is only logged, and the list stays open.
                IMDataHelper.startMemberInfo(this, mSpaceId, userId);
            } catch (Exception e) {
                Logger.e("View user info failed", e);
            }
        }
    }

    /**
     * index is not read because each swipe menu holds a single delete item. Offline users get only
     * a toast; otherwise removal waits for the dialog's confirm button.
     */
    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {

        if (!User.getLoginState()){
            Toast.makeText(ConvMemberListActivity.this,"离线状态无法进行该操作",Toast.LENGTH_LONG).show();
            return;
        }

        new AlertDialog.Builder(ConvMemberListActivity.this)
                .setTitle("确定将该成员移除吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        kickMember(position);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Does nothing when ConversationManager has no such conversation. The menu position indexes
     * mMemberlist directly, and userId is captured before the async call so the callback still
     * refers to the removed member.
     */
    private void kickMember(final int position) {
        AVIMConversation avimConversation = ConversationManager.getInstance().lookUpConversationById(mConvId, false);
        if (avimConversation != null) {
            final String userId = mMemberlist.get(position);
            //踢出群成员
            avimConversation.kickMembers(Collections.singletonList(userId), new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        Logger.d("member kicked complete");
                        // The local list and adapter change only after the server confirms, so the
                        // rows stay in step with the conversation.
                        mMemberlist.remove(position);
                        mAdapter.notifyDataSetChanged();
                        ConversationManager.getInstance().lookUpConversationById(mConvId, true);//刷新 Conv 缓存

                        //发送系统消息
                        IMUserInfo tempInfo = UserInfoCacheManager.getInstance().getImUserInfo(userId,mSpaceId);
                        // The removal notice is sent to the chat only when the removed user's
                        // nickname is cached and non-empty.
                        if (tempInfo!=null) {
                            String nickName = tempInfo.getNickName();
                            if (!TextUtils.isEmpty(nickName)){
                                String systemMsg = String.format("%s被管理员移出了讨论组",nickName);
                                ChatFragment.getInstance().getMessageAgent().sendSystemMsg(systemMsg);
                            }
                        }
                    } else {
                        // On failure the list is left unchanged.
                        Toast.makeText(ConvMemberListActivity.this, "删除成员失败", Toast.LENGTH_SHORT).show();
                        Logger.d("failed", e);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows map one-to-one onto mMemberlist; the two view types let the swipe menu creator tell the
     * current user's row from the others.
     */
    public class MemberAdapter extends BaseAdapter {

        private final static int DEFAULT_VIEW      = 0;
        private final static int DELTE_MEMBER_VIEW = 1;
        /**
         * Must equal the number of distinct values getItemViewType returns.
         */
        private static final int VIEW_TYPE_COUNT = 2;
        /**
         * Reassigned on every getView call, so it only holds the holder of the row being bound.
         */
        private ViewHolder       viewHolder;

        @Override
        public int getCount() {
            return mMemberlist == null ? 0 : mMemberlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mMemberlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, then reused through the tag holder when the list
                // recycles the row.
                convertView = getLayoutInflater().inflate(R.layout.im_conv_memberlist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatarImageview = (CircleImageView) convertView.findViewById(R.id.avatar_imageview);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textview);
                viewHolder.titleTextview = (TextView) convertView.findViewById(R.id.title_textview);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            String memberImage=null;
            IMUserInfo tempInfo = UserInfoCacheManager.getInstance().getImUserInfo(mMemberlist.get(position),mSpaceId);
            if (tempInfo != null) {//刷新
                memberImage = tempInfo.getHeadPortraitUrl();
                viewHolder.nameTextView.setText("" + tempInfo.getNickName());
                showUserTitle(tempInfo,viewHolder.titleTextview);
            } else {
                // Unknown users get a blank name and a hidden title, which also clears values left
                // on a recycled row.
                viewHolder.nameTextView.setText("");
                viewHolder.titleTextview.setVisibility(View.GONE);
            }

            // An empty or missing avatar URL is replaced with the bare scheme string before
            // display.
            if (Utils.checkStrinIsNull(memberImage))
                memberImage = "http://";
            PhotoUtils.displayAvatarImage(viewHolder.avatarImageview, memberImage);
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            String userId = mMemberlist.get(position);
            // The current user's row gets DEFAULT_VIEW, which createSwipeMenu leaves without a
            // delete item.
            return userId.equals(User.getCurrentUserId()) ? DEFAULT_VIEW : DELTE_MEMBER_VIEW;
        }
        public class ViewHolder {
            TextView nameTextView;
            TextView titleTextview;
            CircleImageView avatarImageview;
        }
    }

    /**
     * In a group chat only the member isAdmin picks gets a blue 管理员 badge; otherwise the level
     * type gives a red 圈主 badge or a blue 管理员 badge. An empty title hides the view. isGroupChat is
     * evaluated again for every bound row.
     */
    public void showUserTitle(IMUserInfo userInfo, TextView titleView){
        String userTitle = "";
        GradientDrawable shape = new GradientDrawable();
        // Rounded badge background with 8-pixel corners; its color is set below according to the
        // title.
        shape.setCornerRadius(8);

        if (isGroupChat()){
            if (isAdmin(userInfo.getPersonalUid())){
                userTitle = "管理员";
                shape.setColor(Color.parseColor("#0495f5"));
            }
        }else{// 圈子
            if (userInfo.getLevelType() == Constant.LEVEL_TYPE_MASTER){
                shape.setColor(Color.parseColor("#eb6851"));
                userTitle = "圈主";
            }else if (userInfo.getLevelType() == Constant.LEVEL_TYPE_MANAGER){
                shape.setColor(Color.parseColor("#0495f5"));
                userTitle = "管理员";
            }
        }

        if (Utils.checkStrinIsNull(userTitle)) {
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setBackground(shape);
            titleView.setText(userTitle);
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
