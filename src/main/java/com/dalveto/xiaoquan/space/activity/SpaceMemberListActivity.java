/*
 * Shows the members of one space in a list sorted by initial letter, with a letter side bar, a
 * search box and a bar button for member settings. On create it asks the server for the members. A
 * new thread then replaces this space's stored rows, and the list is reloaded from local storage;
 * on any failure the error is toasted and local storage is read anyway. Loaded members get a sort
 * letter ("!" for member types 2 and 3, an initial letter, or "#"), are sorted, and a default
 * member is put first. A separate permission request adds the right bar button only when kick or
 * member-title rights are "1". Typing a query hides the side bar and swaps in a filtered adapter,
 * and clearing it restores the full list.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.adapter.SearchSpaceMemberAdapter;
import com.dalveto.xiaoquan.space.adapter.SpaceMemberAdapter;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 群成员列表
 */
public class SpaceMemberListActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, CopyIosSearchView.CopyIosSearchViewListener, SpaceMemberAdapter.MemberAdapterListener {
    public static final String TAG = ".SpaceMemberListActivity";

    private ListView listview;
    private SideBar sidrbar;
    private AbPullToRefreshView refreshView;
    private CopyIosSearchView searchView;
    private DialogUtil loadingDialog;

    private SpaceMemberAdapter memberAdapter;
    /**
     * Backs memberAdapter and is refilled in place (cleared, then added to) on the UI thread;
     * searchMember filters from it.
     */
    private List<QXMember> mMemberList;
    /**
     * Taken from the "SPACE_ID" extra; getMemberList parses it with Long.valueOf, so a non-numeric
     * value throws NumberFormatException.
     */
    private String mSpaceId;
    private QXUser qxUser = new QXUser();
    private QXPermission qxPermission;
    private DialogUtil dialog;
    /**
     * Used by setSortLetters to turn a leading Chinese character into pinyin.
     */
    private Hanyu mHanyuHelper = new Hanyu();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_member_list);
        initView();
        // initView must run first: initData uses listview and searchView, and getMemberList shows
        // loadingDialog.
        initData();
    }

    /**
     * data初始化
     */
    private void initData() {
        mMemberList = new LinkedList<QXMember>();
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        qxUser = CurrentUser.getUser().clone();
        memberAdapter = new SpaceMemberAdapter(this, mMemberList, this);
        listview.setAdapter(memberAdapter);
        getMemberList();
        // Runs independently of the member request; either may finish first.
        getSpacePermissin();
        searchView.setCopyIosSearchViewListener(this);
    }

    @Override
    protected void barRightClick() {
        Intent intent = new Intent(this, SpaceMemberPermActivity.class);
        intent.putExtra("SPACE_ID", "" + mSpaceId);
        startActivity(intent);
    }

    /**
     * init控件
     */
    private void initView() {
        createActionBar().createMainTitle("圈子成员").createLeftBtn();
        loadingDialog = this.getBusyDialog();
        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
        listview = (ListView) findViewById(R.id.listview);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        searchView = (CopyIosSearchView) findViewById(R.id.searchView);
        sidrbar.setOnTouchingLetterChangedListener(this);

        // The list is loaded once per screen, so pull-to-refresh and load-more are both turned
        // off.
        refreshView.setPullRefreshEnable(false);
        refreshView.setLoadMoreEnable(false);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                QXMember qxMember = (QXMember) parent.getAdapter().getItem(position);
                // Casting to long boxes -1 as a Long, so equals compares Long values; an int -1
                // would box to Integer and never be equal. An item with id -1 opens the invite
                // screen instead of a profile.
                if (qxMember.getId().equals((long) -1)) {
                    Intent intent = new Intent(getApplicationContext(), InviteFriendsCircleActivity.class);
                    intent.putExtra("SPACE_ID", mSpaceId);
                    startActivity(intent);
                    return;
                }
                HubUtil.showUserInfo(SpaceMemberListActivity.this, qxMember.getId().toString(), mSpaceId);
            }
        });
    }

    /**
     * 跳转到历史消息
     *
     * @param qxMember
     */
    private void intentHistory(QXMember qxMember) {
        // Passes both ids as strings and turns off the transition animation.
        Intent intent = new Intent(this, SpaceHistoryActivity.class);
        intent.putExtra("SPACE_ID", String.valueOf(mSpaceId));
        intent.putExtra("USER_ID", String.valueOf(qxMember.getId()));
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * 从本地获取成员列表
     */
    private void getMemberListFromLocation() {
        // Copies the stored members into a new list, so the sort and the insert at index 0 never
        // reorder the list returned by the DAO.
        final List<QXMember> members = new ArrayList<QXMember>();
        members.addAll(XQSpaceMemberDao.getInstance(this.getApplicationContext()).queryMembersBySpaceId(mSpaceId));
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                QXMember mMember = members.get(i);
                // Each sort letter must be set before sorting, since the comparator reads only
                // getSortLetters.
                mMember.setSortLetters(setSortLetters(mMember.getName(), mMember.getMemberType()));
            }
            // Example: sort letters B, !, #, A come out as !, A, B, #.
            Collections.sort(members, new Comparator<QXMember>() {

                @Override
                public int compare(QXMember lhs, QXMember rhs) {
                    int result = 0;
                    switch (lhs.getSortLetters()) {
                        case "!":
                            result = "!".equals(rhs.getSortLetters()) ? 0 : -1;
                            break;
                        case "#":
                            result = "#".equals(rhs.getSortLetters()) ? 0 : 1;
                            break;
                        default:
                            // "!" 排在最前，"#" 排在最后，其余按字母排序
                            result = "!".equals(rhs.getSortLetters()) ? 1 : "#".equals(rhs.getSortLetters()) ? -1 : lhs.getSortLetters()
                                    .compareTo(rhs.getSortLetters());
                            break;
                    }
                    return result;
                }
            });
            // Closes the dialog shown in getMemberList once the sort is done.
            loadingDialog.dismiss();
        }
        // A default-constructed member always sits at position 0, above all sorted members.
        members.add(0, new QXMember());
        // The list is replaced and the adapter notified on the UI thread because this method can
        // run on a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMemberList.clear();
                mMemberList.addAll(members);
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置排序字母
     *
     * @param name
     * @param roleType
     * @return
     */
    private String setSortLetters(String name, String roleType) {
        String sLetters;
        String xqMembertype = roleType;
        // Member types "2" and "3" get "!" so they sort first; the side bar's "♚" entry jumps to
        // them.
        if ("2".equals(xqMembertype) || "3".equals(xqMembertype)) {
            sLetters = "!";
        } else {
            if (name != null && name.length() > 0) {
                // The range matches one CJK ideograph; upper-casing leaves such a character as it
                // is. Examples: "alice" gives "A", "3abc" gives "#", and a null or empty name
                // gives "#".
                if (name.substring(0, 1)
                        .toUpperCase().matches("[\u4E00-\u9FA5]")) {
                    String strPinyin = mHanyuHelper.getStringPinYin(name
                            .substring(0, 1));
                    // Only the first letter of the pinyin is kept, upper-cased.
                    sLetters = strPinyin.substring(0, 1).toUpperCase();
                } else if (name.substring(0, 1).matches("[A-Za-z]")) {
                    sLetters = name.substring(0, 1).toUpperCase();
                } else {
                    sLetters = "#";
                }
            } else {
                sLetters = "#";
            }
        }
        return sLetters;
    }

    /**
     * 从Net获取成员列表
     */
    private void getMemberList() {
        loadingDialog.show();
        HubRequestHelper.getIMSpaceMemberList(this, Long.valueOf(mSpaceId), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(final JSONObject pData) {
                // The JSON parse and database writes run on a new thread, off the thread that
                // delivers the callback.
                new Thread() {
                    @Override
                    public void run() {
                        List<QXMember> qxMemberList = JSON.parseArray(pData.getString("spaceList"), QXMember.class);
                        // Stores the server's "lastTime" for this space before the stored rows are
                        // replaced.
                        SharedPreferencesUtils.setSpaceMemberUpdateTime(getApplicationContext(), mSpaceId.toString(), pData.getString("lastTime"));
                        // Old rows are deleted first. If the delete returns false or the insert
                        // fails, onFail toasts "-10002" and falls back to whatever is stored
                        // locally.
                        boolean isExist = XQSpaceMemberDao.getInstance(getApplicationContext()).deleteMemberBySpaceId(mSpaceId);
                        if (isExist) {
                            boolean isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext())
                                    .insertSpaceMembers(qxMemberList, mSpaceId);
                            if (!isSuccess) {
                                onFail("-10002");
                                return;
                            }
                        } else {
                            onFail("-10002");
                            return;
                        }
                        // Reloads from the database so the list shows exactly the stored rows,
                        // sorted.
                        getMemberListFromLocation();
                    }
                }.start();
            }

            @Override
            public void onFail(String pError) {
                ToastHelper.show(getApplicationContext(), pError);
                // On any failure the list still shows the locally stored members.
                getMemberListFromLocation();
            }
        });
    }

    /**
     * 搜索成员列表
     *
     * @param s
     */
    private void searchMember(String s) {
        List<QXMember> tempMemberList = new ArrayList<QXMember>();
        for (QXMember qxMember : mMemberList) {
            // Case-insensitive substring match on the name, and members with no name are skipped;
            // e.g. the query "LI" matches "Alice".
            if (qxMember.getName() != null && qxMember.getName().toLowerCase().contains(s.toLowerCase())) {
                tempMemberList.add(qxMember);
            }
        }
        // Search results use their own adapter; textChanged puts memberAdapter back when the query
        // is cleared.
        listview.setAdapter(new SearchSpaceMemberAdapter(getApplicationContext(), tempMemberList));
    }

    /**
     * 获取群权限
     */
    public void getSpacePermissin() {
        new Thread() {
            @Override
            public void run() {
                // The request is started from a new thread, and the button change is posted back
                // to the UI thread.
                HubRequestHelper.getSpacePermOrRelation(getApplicationContext(), String.valueOf(mSpaceId), new HubRequestHelper.OnDataBack() {
                    @Override
                    public void onData(@NonNull JSON pData) {
                        qxPermission = JSON.toJavaObject(pData, QXPermission.class);
                        // Shows the bar button that opens SpaceMemberPermActivity when this user
                        // may kick members or set member titles.
                        if ("1".equals(qxPermission.getKickMember()) || "1".equals(qxPermission.getMemberTitleFlag())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createRightMainBtn(R.mipmap.chengyuanshezhi);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String pError) {
                    }
                });
            }
        }.start();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mMemberList == null || mMemberList.size() != 0) {
            // 该字母首次出现的位置
            int position = memberAdapter.getPositionForSection(s.charAt(0));
            // 群主字位置
            if (s.equals("♚")) {
                position = memberAdapter.getPositionForSection((int) '!');
            }
            // -1 means no member has that letter, so the list does not move.
            if (position != -1) {
                listview.setSelection(position);
            }
        }
    }

    @Override
    public void textChanged(Editable s) {
        // An empty or blank query restores the full list. The adapter is reset only while the bar
        // is hidden, which is only after a search.
        if (s == null || s.toString().trim().length() <= 0) {
            if (sidrbar.getVisibility() != View.VISIBLE) {
                sidrbar.setVisibility(View.VISIBLE);
                listview.setAdapter(memberAdapter);
            }
        } else {
            // Any non-blank text hides the bar and filters with the untrimmed text.
            sidrbar.setVisibility(View.GONE);
            searchMember(s.toString());
        }
    }

    @Override
    public void chatCallBack(final QXMember qxMember) {
        // Opens a one-to-one chat with the member within this space; on success this screen
        // closes, and on error "-2" is toasted.
        SearchFromNet.openSingleChat(this, String.valueOf(qxMember.getId()), mSpaceId, qxMember.getName(), new SearchFromNet.FunctionRunResult() {
            @Override
            public void done(Exception e) {
                if (e == null) {
                    finish();
                } else {
                    ToastHelper.show(getApplicationContext(), "-2");
                }
            }
        });
    }

    @Override
    public void settingCallBack() {
        Intent intent = new Intent();
        intent.setClass(this, SpaceSettingActivity.class);
        intent.putExtra("SPACE_ID", mSpaceId);
        startActivity(intent);
    }

}
