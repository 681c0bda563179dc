/*
 * Lets the user pick members of a space, either to start a conversation or to add people to an
 * existing group conversation. onCreate reads the space name, space id and optional conversation
 * id from the intent, then loads the space's members asynchronously. It removes the current user
 * (kept for titles), drops anyone already in the conversation, gives each remaining member an
 * index letter and sorts them for the list, the letter side bar and the search filter. On confirm,
 * add mode adds the selected members to the existing conversation; otherwise one pick opens a
 * single chat and several create a group and open it. A loading dialog covers each network step
 * and is hidden again in its callbacks and early returns.
 */
package com.dalveto.xiaoquan.im_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_adapter.SortAdapter;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.MD5;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.areacode.CharacterParser;
import com.dalveto.xiaoquan.im_view.ClearEditText;
import com.dalveto.xiaoquan.im_view.PinyinComparator;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpaceMemberConvActivity extends AppCompatActivity {

    @Bind(R.id.filter_edit)
    ClearEditText filterEdit;
    @Bind(R.id.id_select_text)
    TextView selectTextView;
    @Bind(R.id.sidrbar)
    SideBar sidrbar;
    @Bind(R.id.confirm_action)
    TextView confirmAction;
    @Bind(R.id.id_tv_no_member)
    TextView idTvNoMember;
    @Bind(R.id.id_layout_members)
    FrameLayout idLayoutMembers;
    @Bind(R.id.id_recyclerview_message)
    ListView idRecyclerviewMessage;
    /**
     * Parsed with Long.valueOf for the member query, so it must be numeric; it is also the user
     * cache key and a conversation attribute.
     */
    private String spaceId;

    /**
     * Set only if the loaded list contains the current user; group titles and the invitation
     * message read its name.
     */
    private IMDataHelper.MemberInfo memberInfoForme;       //我的个人信息
    /**
     * Derived from whether convId is present and chooses between adding to that conversation and
     * creating a new one.
     */
    private boolean isAddMemberToGroup;             // 是否是添加成员操作
    private String convId;

    private String spaceName;
    /**
     * The same instance is handed to the sort adapter, so in-place additions and sorting followed
     * by a notify update the list.
     */
    private ArrayList<IMDataHelper.MemberInfo> infos = new ArrayList<>();
    private EventBus eventBus = EventBus.getDefault();
    private DialogUtil loadingDialog;

    private SortAdapter sortAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SelectSpaceAdapter selectSpaceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_select_member);
        // Runs before initData so the setTitle call there lands on the installed toolbar.
        initActionBar();

        // Must precede initData, which uses the bound side bar, list view and filter field.
        ButterKnife.bind(this);
        initData();
        // Created after initData has started the member load; showLoadingDialog reuses this
        // instance and rebuilds it only when it is null.
        loadingDialog = DialogUtil.showLoadingDialog(this);
    }


    /**
     * Lazily recreates the dialog, so callers need not know whether onCreate has run it yet.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showLoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog is absent or already hidden, so every callback can call it
     * whatever happened before.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Installs the layout's toolbar as the action bar, so getSupportActionBar returns it, and
     * shows the custom back arrow that onOptionsItemSelected maps to finish.
     */
    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //给左上角图标的左边加上一个返回的图标
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.back_button);
    }

    /**
     * Passes infos, the full loaded list, so the selection flags of every member are checked,
     * including members currently hidden by the search filter.
     */
    @OnClick(R.id.confirm_action)
    public void onConfirm(View view) {
        selectMember(infos);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isfinish = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isfinish = true;
                break;
            default:
                isfinish = super.onOptionsItemSelected(item);
                break;
        }
        return isfinish;
    }


    /**
     * Used when add mode leaves nobody to add. INVISIBLE keeps the list, search and confirm areas
     * in the layout while the no-member text shows.
     */
    private void hideMembersView() {
        confirmAction.setVisibility(View.INVISIBLE);
        idLayoutMembers.setVisibility(View.INVISIBLE);
        filterEdit.setVisibility(View.INVISIBLE);
        idTvNoMember.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the intent, wires the side bar and adapter, requests the members and attaches the
     * search watcher; with no space id it stops early and leaves the list empty.
     */
    private void initData() {
        spaceName = getIntent().getStringExtra("spaceName");
        spaceId = getIntent().getStringExtra("spaceId");
        convId = getIntent().getStringExtra("convId");
        isAddMemberToGroup = !Utils.checkStrinIsNull(convId);
        setTitle(spaceName);

        // Without a space id no adapter, side bar listener or text watcher is set up, and confirm
        // then only finds an empty list.
        if (spaceId == null || spaceId.equals("")) {
            return;
        }

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        sidrbar.setTextView(selectTextView);
        sidrbar.setOnTouchingLetterChangedListener(new SideBar
                .OnTouchingLetterChangedListener()

        {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    idRecyclerviewMessage.setSelection(position);
                }

            }
        });
        sortAdapter = new SortAdapter(SpaceMemberConvActivity.this, infos);
        idRecyclerviewMessage.setAdapter(sortAdapter);

        IMDataHelper.getMembersBySpace(this, Long.valueOf(spaceId), new IMDataHelper.IMDataCallback<IMDataHelper.MemberInfo>() {
            @Override
            public void onData(ArrayList<IMDataHelper.MemberInfo> list) {
                // A null result leaves the list empty and does not switch to the no-member view.
                if (list != null) {
                    //在成员列表中去掉自己的信息
                    Iterator<IMDataHelper.MemberInfo> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        IMDataHelper.MemberInfo memberInfo = iterator.next();
                        if (memberInfo.getUid() == null)
                            continue;
                        // Uids are compared as strings with the current user id. The loop breaks
                        // right after list.remove, because continuing with this iterator after a
                        // direct removal would throw ConcurrentModificationException, so only the
                        // first match is removed.
                        String memberId = "" + memberInfo.getUid();
                        if (memberId.equals(User.getCurrentUserId())) {
                            memberInfoForme = memberInfo;
                            list.remove(memberInfo);
                            break;
                        }
                    }

                    // Stays empty in create mode, so nobody is excluded; in add mode it becomes
                    // the ids of the conversation's current members when the lookup finds the
                    // conversation.
                    List<String> convMemberList = new ArrayList<>();
                    if (isAddMemberToGroup) {
                        AVIMConversation avimConversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
                        if (avimConversation != null) {
                            convMemberList = avimConversation.getMembers();
                        }
                    }

                    for (IMDataHelper.MemberInfo memberInfo : list) {
                        // Every remaining member is cached under this space, including those left
                        // out below because they are already in the conversation.
                        UserInfoCacheManager.getInstance().insertCacheData(spaceId, memberInfo.getUid() + "", memberInfo.getName(),
                                memberInfo.getMemberTitle(), memberInfo.getType(), memberInfo.getImage());
                        // The index letter is the uppercased first character of the spelling:
                        // "zhang" gives "Z", while a spelling starting with a digit or symbol, or
                        // an empty spelling, gives "#".
                        String pinyin = characterParser.getSelling(memberInfo.getName());
                        if (pinyin.length() > 0) {
                            String sortString = pinyin.substring(0, 1).toUpperCase();

                            if (sortString.matches("[A-Z]")) {
                                memberInfo.sortLetters = sortString.toUpperCase();
                            } else {
                                memberInfo.sortLetters = "#";
                            }
                        } else {
                            memberInfo.sortLetters = "#";
                        }

                        // Ids are compared as strings; an existing member stays cached but is not
                        // listed, so they cannot be selected twice.
                        if (!convMemberList.contains(String.valueOf(memberInfo.getUid()))) {
                            infos.add(memberInfo);
                        }
                    }


                    // 根据a-z进行排序
                    Collections.sort(infos, pinyinComparator);

                    // infos was changed in place, so the adapter only needs a refresh.
                    sortAdapter.notifyDataSetChanged();

                    // Only add mode switches to the no-member view; in create mode an empty list
                    // keeps its normal layout.
                    if (isAddMemberToGroup && infos.isEmpty()) {
                        hideMembersView();
                    }
                }
            }
        });

        // Each keystroke, including clearing the field, refilters through filterData.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                //根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 根据输入框中的值来过滤数据并更新listView
     */
    private void filterData(String filterStr) {
        // An empty query shows all of infos again and sorts that list in place. Otherwise a member
        // matches when the query occurs anywhere in the name or starts its spelling: "zh" matches
        // a spelling "zhangsan" but not "lizhi". The check is case-sensitive.
        List<IMDataHelper.MemberInfo> filterDateList = new ArrayList<IMDataHelper.MemberInfo>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = infos;
        } else {
            filterDateList.clear();
            for (IMDataHelper.MemberInfo sortModel : infos) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter shows the filtered list, while infos keeps every member for selection.
        sortAdapter.updateListView(filterDateList);
    }


    private class SelectSpaceAdapter extends RecyclerView.Adapter<MyViewHolder> {
        public void setList(ArrayList<IMDataHelper.MemberInfo> list_) {
            if (infos != null) {
                infos.clear();
            }
            infos = list_;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.im_selectspace_item, parent, false);
            return new MyViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            PhotoUtils.displayAvatarImage(holder.idSelectitemListFace, infos.get(position).getImage());
            holder.idSelectitemListText.setText(infos.get(position).getName());
            if (infos.get(position).isSelect)
                holder.idImageView.setImageResource(R.mipmap.select_member_ic_select);
            else
                holder.idImageView.setImageResource(R.mipmap.select_member_ic_normal);

            holder.fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infos.get(position).isSelect = !infos.get(position).isSelect;
                    notifyItemChanged(position);
                }
            });
        }


        @Override
        public int getItemCount() {
            return infos != null ? infos.size() : 0;
        }
    }

    /**
     * Row holder for the member picker; binding happens in the constructor, so the fields are
     * ready once the holder exists.
     */
    protected static class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.id_selectitem_list_face)
        CircleImageView idSelectitemListFace;
        @Bind(R.id.id_selectitem_list_text)
        TextView idSelectitemListText;
        @Bind(R.id.id_selectitem_list_select_image)
        ImageView idImageView;
        @Bind(R.id.id_fl)
        FrameLayout fl;
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.bind(this, itemView);
            // The selection icon is made visible on every new holder, so each row can show its
            // selected or normal image.
            idImageView.setVisibility(View.VISIBLE);
        }
    }


    // 用选中成员的昵称拼接会话标题
    private String getMembersTitle(Map<String, String> members) {
        // Joins the nicknames with "、" in HashMap iteration order, so the name order is not
        // predictable: {"1":"A","2":"B"} may give "A、B" or "B、A".
        StringBuilder titleBuilder = new StringBuilder();

        Collection<String> nicks = members.values();
        for (String nickName : nicks) {
            if (!titleBuilder.toString().equals("")) {
                titleBuilder.append("、");
            }
            titleBuilder.append(nickName);
        }
        return titleBuilder.toString();
    }

    /**
     * Same joining as getMembersTitle, but it skips ids already in the conversation; a null
     * exclusion list excludes nobody. If every selected id is excluded it returns "", which
     * addMemberToGroup treats as nothing to add.
     */
    private String getTitleWithExclusive(Map<String, String> members, List<String> exclusiveMembers) {
        StringBuilder titleBuilder = new StringBuilder();

        if (exclusiveMembers == null) {
            exclusiveMembers = new ArrayList<>();
        }

        Iterator<String> iterator = members.keySet().iterator();
        while (iterator.hasNext()) {
            String userId = iterator.next();

            if (exclusiveMembers.contains(userId)) {
                continue;
            }

            String nickName = members.get(userId);

            if (!titleBuilder.toString().equals("")) {
                titleBuilder.append("、");
            }
            titleBuilder.append(nickName);
        }
        return titleBuilder.toString();
    }

    //处理成员选择事件
    private void selectMember(ArrayList<IMDataHelper.MemberInfo> callback) {
        // Builds a list of ids and an id-to-name map from rows flagged as selected that have a
        // uid; rows without a uid are ignored even if flagged.
        if (callback != null) {
            Map<String, String> members = new HashMap<>();

            ArrayList<String> memberList = new ArrayList();

            for (IMDataHelper.MemberInfo memberInfo : callback) {
                if (memberInfo.isSelect && memberInfo.getUid() != null) {
                    memberList.add(String.valueOf(memberInfo.getUid()));
                    members.put(String.valueOf(memberInfo.getUid()), memberInfo.getName());
                }
            }

            // Nothing selected shows a hint and returns before the loading dialog appears.
            if (memberList.isEmpty()) {
                Toast.makeText(this, "请先选择成员", Toast.LENGTH_LONG).show();
                return;
            }

            showLoadingDialog();

            if (isAddMemberToGroup) {
                // The conversation is looked up again at confirm time; if it is not found the
                // dialog is hidden and nothing else happens.
                AVIMConversation avimConversation = ConversationManager.getInstance().lookUpConversationById(convId, false);
                if (avimConversation != null) {
                    addMemberToGroup(avimConversation, memberList, getTitleWithExclusive(members, avimConversation.getMembers()));
                } else {
                    hideLoadingDialog();
                }
            } else {
                String conversationTitle = getMembersTitle(members);

                //选中一个用户
                if (memberList.size() == 1) {
                    // One selection opens a one-to-one chat titled with that member's name; the
                    // activity finishes on success and stays open with a toast on failure.
                    SearchFromNet.openSingleChat(this, memberList.get(0), spaceId, conversationTitle, new SearchFromNet.FunctionRunResult() {
                        @Override
                        public void done(Exception e) {
                            hideLoadingDialog();
                            if (e == null) {
                                finish();
                            } else {
                                ToastHelper.show(getApplicationContext(), "-2");
                            }
                        }
                    });
                } else {
                    // Several selections add the current user as a member and put their name
                    // first. The user picking B and C gets the title "A、B、C" (B and C in map
                    // order) and the ids [B, C, A]. This needs memberInfoForme, which is set only
                    // when the space list contained the current user.
                    conversationTitle = memberInfoForme.getName() + "、" + conversationTitle;
                    memberList.add(memberInfoForme.getUid() + "");
                    createGroup(conversationTitle, memberList);
                }
            }
        }
    }


    /**
     * Creates a group conversation tagged with the group type and space id. It is created with an
     * empty client list, and the chosen members are added afterwards in
     * addMemberAndOpenChatActivity.
     */
    private void createGroup(final String name, final ArrayList<String> list) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", Constant.CONVERSATION_TYPE_GROUP);
        map.put("spaceId", spaceId);

        final List<String> clientIds = new ArrayList<>();
        // Without an IM client no request is made; only the dialog is hidden.
        if (ChatManager.getInstance().getImClient() != null) {
            ChatManager.getInstance().getImClient().createConversation(clientIds, name, map, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    // A null conversation means creation failed: the dialog is hidden and the
                    // activity stays open. On success spaceId is also set as an attribute on the
                    // returned object before members are added.
                    if (avimConversation != null) {
                        avimConversation.setAttribute("spaceId", spaceId);
                        addMemberAndOpenChatActivity(avimConversation, list);
                    } else {
                        hideLoadingDialog();
                    }
                }
            });
        } else {
            hideLoadingDialog();
        }
    }

    private void addMemberToGroup(final AVIMConversation avimConversation, List<String> memberUidlist, final String membersName) {
        // An empty title means every selected user is already a member, so no request is sent.
        if (membersName.equals("")) {
            hideLoadingDialog();
            return;
        }

        if (memberUidlist == null) {
            hideLoadingDialog();
            return;
        }
        // 邀请成员加入群会话，发送系统消息，并且记录群内成员

        avimConversation.addMembers(memberUidlist, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException error) {
                // On error only the stack trace is printed; the dialog is hidden below and the
                // activity stays open for another try.
                if (error != null) {
                    error.printStackTrace();
                } else {
                    //开始更新数据 添加成员到Group中
                    IMConv conv = new IMConv();
                    conv.setConvId(avimConversation.getConversationId());
                    conv.setMemberNum(avimConversation.getMembers().size());
                    conv.setMemberIdList(JsonUtils.toJsonString(avimConversation.getMembers()));

                    // Announces the invitees' names and the inviter's name in the chat through
                    // ChatFragment's message agent.
                    String systemMsg = String.format("%s被 %s 邀请加入讨论组", membersName, memberInfoForme.getName());
                    ChatFragment.getInstance().getMessageAgent().sendSystemMsg(systemMsg);

                    // UNREAD_COUNT_UNCHANGED stores the updated record without changing its unread
                    // count, and the event then lets conversation lists reload.
                    DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_UNCHANGED);

                    eventBus.post(new EventBusNotice.UpdataConversation());
                    finish();
                }
                // Runs on both outcomes, so the dialog never stays up after the callback.
                hideLoadingDialog();
            }
        });
    }


    //添加需要聊天的成员到聊天群中去
    private void addMemberAndOpenChatActivity(final AVIMConversation avimConversation, List<String> memberUidlist) {

        if (memberUidlist == null) {
            hideLoadingDialog();
            return;
        }
        avimConversation.addMembers(memberUidlist, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException error) {
                if (error != null) {
                    Log.e("error->", error + "   " + spaceId);
                    error.printStackTrace();
                } else {
                    IMMsg imMsg = new IMMsg(avimConversation.getConversationId());
                    // The placeholder message id is the MD5 of the current millisecond time
                    // string, and the message is stamped as sent by the current user at that time.
                    imMsg.msgId = MD5.md5(System.currentTimeMillis() + "");
                    imMsg.readCount = 0;
                    imMsg.sendTime = System.currentTimeMillis();
                    imMsg.senderId = User.getCurrentUserId();
                    imMsg.text = "还没有人发言哦~";
                    imMsg.type = IMMsgType.TEXT_MINE;
                    imMsg.status = IMMsgStatus.SENT;

                    MessageHelp messageHelp = new MessageHelp();

                    IMConv conv = messageHelp.createConvData(avimConversation, imMsg);

                    // UNREAD_COUNT_RESET stores the new conversation with its unread count reset,
                    // since the creator opens it immediately.
                    DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_RESET);

                    eventBus.post(new EventBusNotice.UpdataConversation());

                    // Registering the conversation with ConversationManager makes it available to
                    // later lookUpConversationById calls, such as add mode on this screen.
                    ConversationManager.getInstance().registerConversation(avimConversation);

                    // ChatActivity receives id, type, title, member count and member id list from
                    // the stored record, plus the space id, so it can open without another lookup.
                    Bundle bundle = new Bundle();
                    bundle.putString("ConvId", conv.getConvId());
                    bundle.putInt("type", conv.getChatType());
                    bundle.putString("ConvName", conv.getConvTitle());
                    bundle.putInt("member_count", conv.getMemberNum());
                    bundle.putString("member_id", conv.getMemberIdList() + "");
                    bundle.putString("spaceId", spaceId + "");

                    Intent intent = new Intent(SpaceMemberConvActivity.this, ChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }

                // Hidden after both success and error, after finish has been requested on success.
                hideLoadingDialog();
            }
        });
    }


}
