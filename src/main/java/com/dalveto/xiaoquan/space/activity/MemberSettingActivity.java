/*
 * Loads a space's member list from the server, stores it in a local database keyed by the space
 * id, and reads it back to fill a manager list and an ordinary-member list, each shown in its own
 * list view. A search field queries the server and shows the matches in a third list. All three
 * lists use one inner adapter class. Its check button moves a member between managerList and
 * memberList by changing the member's type, and tapping an avatar fetches that member's details
 * before opening the user-info screen. onCreate must run first, because it reads the space id and
 * builds the adapters that every network callback later refreshes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.ConvertData;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.stickylistview.StickyListHeadersAdapter;
import com.dalveto.xiaoquan.utils.view.stickylistview.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the three search controls registered in onCreate: the search bar, the clear
 * icon and the cancel button.
 */
public class MemberSettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout lly_content, linear1;
    private RelativeLayout linear2, line_search;
    private EditText edit_member_search;
    private ImageView img_clear_search;
    private Button but_cancel_search;
    private TextView txt_not_data;

    /**
     * Set only by the getSpaceInfo callback, and only its name is read, for the subtitle.
     */
    QXSpace qxSpaceInfo;

    /**
     * allMember holds the last database read, and managerList and memberList are split from it.
     * The adapters keep references to these exact list objects, so once the adapters exist the
     * lists are cleared and refilled, never replaced.
     */
    private ArrayList<QXMember> allMember = new ArrayList<>();
    private ArrayList<QXMember> managerList = new ArrayList<>();
    private ArrayList<QXMember> memberList = new ArrayList<>();

    MemberSettingAdapter managerAdapter;
    ListView managerListView;

    MemberSettingAdapter memberAdapter;
    StickyListHeadersListView memberListV;

    /**
     * Only the id of this copy is read, in setMembers, to find the current user's own entry.
     */
    private QXUser userInfo;
    private String name;

    /**
     * Filled by the searchMember callback and drawn by searchMemberAdapter, which is built over
     * this same object.
     */
    private ArrayList<QXMember> searchList = new ArrayList<>();
    private MemberSettingAdapter searchMemberAdapter;
    private ListView seatch_listView;
    /**
     * Read from the "SPACE_ID" extra and parsed with Long.valueOf in several places, so a missing
     * or non-numeric extra throws NumberFormatException when it is first parsed.
     */
    private String mSpaceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_setting);
        createActionBar().createLeftBtn();
        userInfo = CurrentUser.getUser().clone();

        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        Bundle bundle = getIntent().getExtras();

        searchMemberAdapter = new MemberSettingAdapter(this, searchList, false);

        managerListView = (ListView) findViewById(R.id.manager_list);
        memberListV = (StickyListHeadersListView) findViewById(R.id.member_list);
        line_search = (RelativeLayout) findViewById(R.id.line_search);
        edit_member_search = (EditText) findViewById(R.id.edit_member_search);
        img_clear_search = (ImageView) findViewById(R.id.img_clear_search);
        but_cancel_search = (Button) findViewById(R.id.but_cancel_search);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (RelativeLayout) findViewById(R.id.linear2);
        txt_not_data = (TextView) findViewById(R.id.txt_not_data);
        lly_content = (LinearLayout) findViewById(R.id.lly_content);

        // These assignments happen before the adapters at 103 and 106 capture the lists, so the
        // adapters and the activity share the same objects.
        allMember = new ArrayList<>();
        managerList = new ArrayList<>();
        memberList = new ArrayList<>();

        managerAdapter = new MemberSettingAdapter(this, managerList, true);
        managerListView.setAdapter(managerAdapter);

        memberAdapter = new MemberSettingAdapter(this, memberList, false);
        memberListV.setAdapter(memberAdapter);

        line_search.setOnClickListener(this);
        img_clear_search.setOnClickListener(this);
        but_cancel_search.setOnClickListener(this);

        seatch_listView = (ListView) findViewById(R.id.seatch_listView);
        seatch_listView.setAdapter(searchMemberAdapter);

        // All three adapters send an avatar tap to getMemberDetail with the member's id, the
        // current space and the member's type string.
        managerAdapter.setChatOneCallBack(new OnChatOneCallBack() {
            @Override
            public void chatButtonOne(QXMember item) {
                getMemberDetail(item.getId(), mSpaceId, item.getMemberType());
            }
        });
        memberAdapter.setChatOneCallBack(new OnChatOneCallBack() {
            @Override
            public void chatButtonOne(QXMember item) {
                getMemberDetail(item.getId(), mSpaceId, item.getMemberType());
            }
        });
        searchMemberAdapter.setChatOneCallBack(new OnChatOneCallBack() {
            @Override
            public void chatButtonOne(QXMember item) {
                getMemberDetail(item.getId(), mSpaceId, item.getMemberType());
            }
        });
        // Every edit fires all three callbacks, so one keystroke can start up to three searches,
        // and beforeTextChanged passes the text as it was before the edit. The keyword check
        // inside searchMember's callback discards replies that no longer match the field.
        edit_member_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchMember(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchMember(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchMember(s);
            }
        });

        // The two requests run independently, and the order of their replies is not fixed.
        getSpaceInfo();
        getSpaceMember();
    }

    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // The id comes from the intent rather than the parsed JSON, so the object always
                // carries the id that was requested.
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                createSubTitle(qxSpaceInfo.getName());
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    // 获取圈成员列表，存入本地数据库后从数据库读取
    private void getSpaceMember() {
        // On success the space's old rows are deleted, the fresh list is inserted, and the screen
        // reads back from the database. If the delete or the insert fails, onFail is called with
        // "-10002", which shows a toast and still reads whatever rows the database holds, so
        // cached members appear when the request or the cache write fails.
        HubRequestHelper.getIMSpaceMemberList(this, Long.valueOf(mSpaceId), new HubRequestHelper
                .OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {

                // The member array is taken from the "spaceList" key of the response.
                ArrayList<QXMember> list = (ArrayList<QXMember>) JSON.parseArray(pData.getString("spaceList"), QXMember
                        .class);

                boolean isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).deleteMemberBySpaceId
                        (mSpaceId.toString());

                if (isSuccess) {
                    if (!XQSpaceMemberDao.getInstance(getApplicationContext()).insertSpaceMembers(list, mSpaceId
                            .toString())) {
                        onFail("-10002");
                    } else {
                        getSpaceMemberListFormDB();
                    }
                } else {
                    onFail("-10002");
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                getSpaceMemberListFormDB();
            }
        });
    }

    /**
     * When the query returns null, the three lists keep their previous contents, but both adapters
     * are still notified.
     */
    private void getSpaceMemberListFormDB() {
        List<QXMember> list = XQSpaceMemberDao.getInstance(getApplicationContext()).queryMembersBySpaceId(mSpaceId);

        if (list != null) {

            allMember.clear();
            memberList.clear();
            managerList.clear();

            allMember.addAll(list);
            // This sets the title from the count of type "3" members, and setMembers immediately
            // sets it again, so the title left on screen is the one from setMembers.
            getAdministratorNum(allMember);

            setMembers();
        }

        managerAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Members of type "1" go to memberList, and every other type, including owner "2" and admin
     * "3", goes to managerList. The title counts managerList minus one: an owner plus two admins
     * gives 3 - 1 = 2 managers, and an empty space gives -1.
     */
    private void setMembers() {
        if (allMember.size() > 0) {
            for (QXMember member : allMember) {
                if ("1".equals(member.getMemberType())) {
                    memberList.add(member);
                } else {
                    managerList.add(member);
                }

                // A match by id records the current user's member name in the name field.
                if (userInfo.getId() == member.getId()) {
                    name = member.getName();
                }

                ArrayList<QXMember> temp = new ArrayList<>();

                // The converted list is copied back into the same memberList object, so the member
                // adapter keeps drawing the list it was given. This runs once per member in
                // allMember.
                List<QXMember> tMemberList = ConvertData.convert(memberList);
                memberList.clear();
                memberList.addAll(tMemberList);
            }
        }
        createMainTitle((managerList.size() - 1) + "个管理员");
        managerAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * 统计原数据集合里的管理员数量并显示在标题中
     *
     * @param allMember
     */
    private void getAdministratorNum(ArrayList<QXMember> allMember) {
        // Counts only type "3" entries, so the owner (type "2") is not included. An entry with a
        // null member type throws NullPointerException at the equals call.
        int num = 0;
        for (int i = 0; i < allMember.size(); i++) {
            QXMember temp = allMember.get(i);
            if (temp.getMemberType().equals("3")) {
                num++;
            }
        }
        createMainTitle(num + "个管理员");
    }

    /**
     * Maps "1" to ordinary member, "2" to circle owner and "3" to administrator, and returns any
     * other code unchanged as text. A null type throws NullPointerException, because switch on a
     * null String throws.
     */
    private String transType(String type) {
        String typeString;

        switch (type) {
            case "1":
                typeString = "普通成员";
                break;
            case "2":
                typeString = "圈主";
                break;
            case "3":
                typeString = "管理员";
                break;
            default:
                typeString = "" + type;
                break;
        }
        return typeString;
    }

    private void commit(final long uid, final int type) {
    }

    /**
     * 获取成员详情
     *
     * @param spaceId
     */
    private void getMemberDetail(final long Uid, String spaceId, final String type) {

        // The user id is sent as a string, and the space id as the parameter concatenated to an
        // empty string.
        HubRequestHelper.getSpaceUserInfo(this, String.valueOf(Uid), "" + spaceId, new HubRequestHelper
                .OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {

                QXUser user = JSON.toJavaObject(pData, QXUser.class);
                // The member type comes from the tapped row, not from the response, so the opened
                // profile reflects the role shown in the list. HubUtil.showUserInfo is passed the
                // returned user's id and the activity's space id.
                user.setMemberType(type);
                user.setUid(Uid);
                if (user != null) {
                    HubUtil.showUserInfo(MemberSettingActivity.this, user.getId().toString(), mSpaceId);
                }
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Enters search mode: the cancel button appears, linear1 is swapped for linear2, and
            // the field becomes focusable so it can take typing.
            case R.id.line_search:
                but_cancel_search.setVisibility(View.VISIBLE);
                linear1.setVisibility(View.GONE);
                linear2.setVisibility(View.VISIBLE);
                edit_member_search.setFocusable(true);
                edit_member_search.setFocusableInTouchMode(true);
                break;
            case R.id.but_cancel_search:
                // Clearing the text first goes through the TextWatcher, which hides the clear
                // icon, restores lly_content and hides the results. The remaining lines then leave
                // search mode and close the keyboard.
                edit_member_search.setText("");
                but_cancel_search.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);
                linear2.setVisibility(View.GONE);
                edit_member_search.setFocusable(false);
                edit_member_search.setFocusableInTouchMode(false);
                seatch_listView.setVisibility(View.GONE);
                txt_not_data.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.img_clear_search:
                // Only empties the field; the TextWatcher's empty-text branch does the view
                // changes.
                edit_member_search.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Empty text restores the normal member lists. Any other text hides them and asks the server
     * for matches within this space.
     */
    private void searchMember(CharSequence keywords) {
        if (TextUtils.isEmpty(keywords.toString())) {
            img_clear_search.setVisibility(View.GONE);
            lly_content.setVisibility(View.VISIBLE);
            seatch_listView.setVisibility(View.GONE);
        } else {
            img_clear_search.setVisibility(View.VISIBLE);
            lly_content.setVisibility(View.GONE);

            final String keyword = keywords.toString();
            HubRequestHelper.searchMember(this, Long.valueOf(mSpaceId), keyword, new HubRequestHelper
                    .OnDataBack<JSONObject>() {
                @Override
                public void onData(@NonNull JSONObject pData) {
                    // An answer for a keyword that is no longer in the field, or was cleared, is dropped.
                    if (!keyword.equals(edit_member_search.getText().toString())) {
                        return;
                    }
                    // The old results are cleared only after the keyword check passes, so a stale
                    // reply leaves the current results in place.
                    searchList.clear();
                    if (pData != null) {
                        // Matches are read from the "memberList" key. If there are none, the "no
                        // data" text replaces the results list.
                        List<QXMember> list = JSON.parseArray(pData.getString("memberList"), QXMember.class);

                        Log.i("list", "!!!" + (list == null ? 0 : list.size()));

                        if (list != null && list.size() > 0) {
                            searchList.addAll(list);
                            // searchList is the object the adapter already holds, so this call
                            // does not change which list is drawn.
                            searchMemberAdapter.setList(searchList);
                            txt_not_data.setVisibility(View.GONE);
                            seatch_listView.setVisibility(View.VISIBLE);
                        } else {
                            seatch_listView.setVisibility(View.GONE);
                            txt_not_data.setVisibility(View.VISIBLE);
                        }
                        searchMemberAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(String code) {
                    ToastHelper.show(getApplicationContext(), code);
                }
            });
        }
    }

    /**
     * Used for the manager, member and search lists. The isManager flag passed to the constructor
     * is a shared field that getView overwrites for every row from that row's member type, so what
     * is drawn depends only on the member.
     */
    class MemberSettingAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        ArrayList<QXMember> dataList;
        private LayoutInflater mInflater;
        boolean isManager;
        /**
         * One holder field is shared by all rows and is rebound to the current row's holder on
         * each getView call.
         */
        private ViewHolder holder;

        private OnChatOneCallBack chatOneCallBack;

        public MemberSettingAdapter(Context context, ArrayList<QXMember> data, boolean isManager) {
            this.dataList = data;
            this.mInflater = LayoutInflater.from(context);
            this.isManager = isManager;
        }

        /**
         * A null argument is ignored, and the adapter keeps its current list.
         */
        public void setList(ArrayList<QXMember> list) {
            if (list != null) {
                this.dataList = list;
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public QXMember getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final QXMember item;
            // Rows are built only when the list is non-empty; otherwise getView returns null.
            if (getCount() >= 1) {
                item = dataList.get(position);
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.member_setting_list_item, null);
                    holder = new ViewHolder();
                    holder.checkBtn = (ImageView) convertView.findViewById(R.id.member_option);
                    holder.image = (CircleImageView) convertView.findViewById(R.id.circle_item_image);
                    holder.memberName = (TextView) convertView.findViewById(R.id.circle_name);
                    holder.userTypeView = convertView.findViewById(R.id.userTypeView);
                    holder.userTypeText = (TextView) convertView.findViewById(R.id.userTypeText);
                    holder.memberTitle = (TextView) convertView.findViewById(R.id.member_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().displayImage(item.getPhoto(), holder.image, ImageUtil.options);

                // The listener captures this row's member. If setChatOneCallBack was never called
                // on this adapter, a tap throws NullPointerException.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatOneCallBack.chatButtonOne(item);
                    }
                });

                //职称
                if (!TextUtils.isEmpty(item.getMemberTitle())) {
                    holder.memberTitle.setVisibility(View.VISIBLE);
                    holder.memberTitle.setText(item.getMemberTitle());
                } else {
                    holder.memberTitle.setVisibility(View.GONE);
                }

                /**
                 * 根据成员类型显示角色，判断是圈主、管理员还是普通成员
                 */
                holder.userTypeText.setText(transType(item.getMemberType()));
                // The owner ("2") and admins ("3") get a role label with its own text and
                // background, and every other type hides the label view. A null member type throws
                // NullPointerException here.
                if (item.getMemberType().equals("2")) {
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeText.setText(getString(R.string.circle_main));
                    holder.userTypeText.setBackground(getResources().getDrawable(R.drawable.circle_main));
                    isManager = true;
                } else if (item.getMemberType().equals("3")) {
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeText.setText(getString(R.string.administrator));
                    holder.userTypeText.setBackground(getResources().getDrawable(R.drawable.administrator));
                    isManager = true;
                } else {
                    holder.userTypeView.setVisibility(View.GONE);
                    isManager = false;
                }
                // The row's status is copied into a final local because the shared isManager field
                // is overwritten when the next row is drawn, and the click listener must act on
                // this row's status.
                final boolean itemIsManager = isManager;

                if (isManager) {
                    // 除了圈主其它管理员显示状态为选中
                    if ("2".equals(item.getMemberType())) {
                        holder.checkBtn.setVisibility(View.INVISIBLE);
                    } else {
                        holder.checkBtn.setImageResource(R.drawable.xuanzhong);
                        holder.checkBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.checkBtn.setImageResource(R.drawable.weixuanzhong);
                    holder.checkBtn.setVisibility(View.VISIBLE);
                }

                holder.checkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The member is looked up in dataList at click time, by the row position
                        // captured when the row was drawn.
                        QXMember member = dataList.get(position);
                        if (itemIsManager) {
                            // 该管理员已经是管理员，点击后取消管理员
                            commit(member.getId(), 1);

                            // Demotion sets the type to "1" locally, adds the member to
                            // memberList, rebuilds memberList in place through ConvertData, and
                            // then removes the first managerList entry with the same id.
                            member.setMemberType("1");
                            memberList.add(member);

                            List<QXMember> tMemberList = ConvertData.convert(memberList);
                            memberList.clear();
                            memberList.addAll(tMemberList);

                            // 管理员列表删除
                            removeMemberInList(managerList, member);

                        } else {
                            // 该用户不是管理员，
                            if (managerList != null && managerList.size() < 6) {
                                // 设置为管理员
                                member.setMemberType("3");
                                // Promotion sets the type to "3" locally, appends the member to
                                // managerList and removes the matching id from memberList. It is
                                // allowed only while managerList, which includes the owner, has
                                // fewer than 6 entries: an owner plus four admins is 5 entries, so
                                // a fifth admin can still be added.
                                commit(member.getId(), 3);
                                managerList.add(member);

                                // 普通用户列表删除
                                removeMemberInList(memberList, member);
                            } else {
                                // Reached once managerList already holds 6 entries, such as the
                                // owner plus five admins.
                                Toast.makeText(MemberSettingActivity.this, "最多设置5个管理员", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // 刷新数据，显示到View中
                        managerAdapter.notifyDataSetChanged();
                        // All three adapters are refreshed because a member toggled from the
                        // search results is the search list's own object, now added to or removed
                        // from the main lists.
                        memberAdapter.notifyDataSetChanged();
                        searchMemberAdapter.notifyDataSetChanged();
                    }
                });

                holder.memberName.setText(item.getName());
                view = convertView;
            }
            return view;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder headerHolder;
            if (convertView == null) {
                headerHolder = new HeaderHolder();
                convertView = mInflater.inflate(R.layout.item_delete_member_header, null);
                headerHolder.delHeaderTextView = (TextView) convertView.findViewById(R.id.delHeaderTextView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
            // The header text is the firstLetter value of this adapter's own item at that
            // position.
            headerHolder.delHeaderTextView.setText(getItem(position).getFirstLetter());
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the first character of firstLetter for the activity's memberList
            // entry at this position, whichever adapter is asking. For example, a firstLetter of
            // "Z" gives the char value 90, so consecutive rows with the same letter share one
            // sticky header.
            return memberList.get(position).getFirstLetter().subSequence(0, 1).charAt(0);
        }

        public void setChatOneCallBack(OnChatOneCallBack callBack) {
            this.chatOneCallBack = callBack;
        }

        class ViewHolder {
            CircleImageView image;
            ImageView checkBtn;
            TextView memberName;
            View userTypeView;
            TextView userTypeText;
            TextView memberTitle;
        }

        class HeaderHolder {
            TextView delHeaderTextView;
        }
    }

    /**
     * Removes only the first entry whose id matches, comparing with longValue so distinct Long
     * objects that hold the same number still match. A null list or member returns false and
     * changes nothing.
     */
    private boolean removeMemberInList(ArrayList<QXMember> list, QXMember member) {
        if (list == null || member == null) {
            return false;
        }

        int index = 0;
        for (index = 0; index < list.size(); index++) {
            QXMember mMember = list.get(index);
            if (mMember.getId().longValue() == member.getId().longValue()) {
                list.remove(index);
                break;
            }
        }

        return index != list.size();
    }

    /**
     * Each adapter holds one of these, set from onCreate, and calls it when a row's avatar is
     * tapped.
     */
    public interface OnChatOneCallBack {
        void chatButtonOne(QXMember item);
    }
}
