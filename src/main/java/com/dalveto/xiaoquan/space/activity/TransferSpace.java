/*
 * Lets the user pick one member of a space and hand the space over to that member. On start it
 * loads the space info from the server. On success it fetches the member list, rewrites the local
 * database copy on a background thread and reloads from the database; any network failure falls
 * back to the database copy. Loaded members are sorted by first letter into sourceDateList, which
 * backs the main adapter, while search shows a temporary filtered adapter over the same member
 * objects, so selection flags are shared. The right action-bar button sends the hand-over request
 * for the selected member.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.adapter.NewMemberListAdapter;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 小圈移交
 */
public class TransferSpace extends BaseActivity implements CopyIosSearchView.CopyIosSearchViewListener, NewMemberListAdapter.OnClickCallBack {
    private Hanyu mHanyuHelper;
    private NewMemberListAdapter adapter;
    /**
     * The one list instance handed to the main adapter; later loads clear and refill it instead of
     * replacing it, so the adapter keeps reading the current data.
     */
    private List<QXMember> sourceDateList;
    private QXSpace qxSpaceInfo;
    private String mSpaceId;
    private ListView stickyListview;
    private DialogUtil loadingDialog;
    private CopyIosSearchView searchView;
    private SideBar sideBar;

    public TransferSpace() {
        mHanyuHelper = new Hanyu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_space_member);
        initView();
        // Runs after initView because the network callbacks write into sourceDateList and the
        // adapter created there.
        getSpaceInfo();
    }

    private void initView() {
        sourceDateList = new ArrayList<>();
        // Later parsed with Long.valueOf, so a missing or non-numeric extra makes those calls
        // throw.
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        createActionBar().createLeftBtn().createRightMainBtn("移交圈子").createMainTitle("0个成员").createSubTitle("小圈");
        stickyListview = (ListView) findViewById(R.id.stickyListview);
        loadingDialog = DialogUtil.showLoadingDialog(this);
        searchView = (CopyIosSearchView) findViewById(R.id.searchView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (sourceDateList == null || sourceDateList.size() != 0) {
                    // Finds the first list position in the section for the touched letter; -1
                    // means no member falls under that letter, so the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        stickyListview.setSelection(position);
                    }
                }
            }
        });
        searchView.setCopyIosSearchViewListener(this);
        // Mode "1" over sourceDateList; passing this as the callback routes row actions to
        // clickButtonOne and selectMember.
        adapter = new NewMemberListAdapter(this, sourceDateList, "1", this);
        stickyListview.setAdapter(adapter);
    }

    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // The server object is mapped onto QXSpace and its id is taken from the extra.
                // Members are requested only after this succeeds; otherwise the failure path reads
                // the database directly.
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                createSubTitle(qxSpaceInfo.getName());
                getSpaceMember();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                /**
                 * 联网失败, 查数据库
                 */
                getSpaceMemberListFormDB();
            }
        });
    }

    @Override
    protected void barRightClick() {
        submit();
    }

    /**
     * 提交移交申请
     */
    private void submit() {
        loadingDialog.show();
        // getToId is evaluated when the request is built; with no member selected it yields null,
        // and that is what is sent.
        HubRequestHelper.handOverSpace(this, Long.valueOf(mSpaceId), getToId(), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                DialogUtil.dismissDialog(loadingDialog);
                Toast.makeText(getApplicationContext(), "移交成功", Toast.LENGTH_LONG).show();
                Intent intent = getIntent();
                // Returns the intent that started this screen with RESULT_OK, so the caller learns
                // the hand-over succeeded.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }

    /**
     * 获取要移交到的用户ID
     *
     * @return id
     */
    private String getToId() {
        // The first member flagged 1 wins. selectMember leaves at most one flag set, so this is
        // the chosen member.
        for (QXMember member : sourceDateList) {
            if (member.getIsSelect() == 1) {
                return member.getId().toString();
            }
        }
        return null;
    }

    /**
     * 获取小圈成员
     */
    private void getSpaceMember() {
        HubRequestHelper.getIMSpaceMemberList(this, Long.valueOf(mSpaceId), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull final JSONObject pData) {
                // The database rewrite and reload run on a new thread, and the reload posts its UI
                // update back with runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        List<QXMember> qxMemberList = JSON.parseArray(pData.getString("spaceList"), QXMember.class);
                        // The update time from "lastTime" is stored before the database rewrite,
                        // whether or not the rewrite succeeds.
                        SharedPreferencesUtils.setSpaceMemberUpdateTime(getApplicationContext(), mSpaceId.toString(), pData.getString("lastTime"));
                        // Replaces the cached members by deleting every row for this space and
                        // then inserting the fresh list. If either step reports failure,
                        // onFail("-10002") shows the code and reloads whatever the database now
                        // holds.
                        boolean isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).deleteMemberBySpaceId(mSpaceId.toString());
                        if (isSuccess) {
                            isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).insertSpaceMembers(qxMemberList, mSpaceId.toString());
                            if (!isSuccess) {
                                onFail("-10002");
                            } else {
                                getSpaceMemberListFormDB();
                            }
                        } else {
                            onFail("-10002");
                        }
                    }
                }.start();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(TransferSpace.this, code);
                getSpaceMemberListFormDB();
            }
        });
    }

    /**
     * 从数据库读取小圈成员
     */
    private void getSpaceMemberListFormDB() {
        final List<QXMember> tempList;
        // May run on the worker thread or on the main thread from a failure callback. A null
        // result leaves the current list untouched.
        tempList = XQSpaceMemberDao.getInstance(getApplicationContext()).queryMembersBySpaceId(mSpaceId.toString());
        if (tempList != null) {
            if (tempList != null) {
                final List<QXMember> sortedList = new ArrayList<>();
                for (QXMember m : tempList) {
                    // Members whose type is "2" are left out, so they can't be picked and are not
                    // counted in the title.
                    if (!("2".equals(m.getMemberType()))) {
                        m.setSortLetters(setSortLetters(m.getName()));
                        sortedList.add(m);
                    }
                }
                //对list进行排序,升序
                Collections.sort(sortedList, new Comparator<QXMember>() {
                    @Override
                    public int compare(QXMember lhs, QXMember rhs) {
                        // "#" sorts after every letter and two "#" compare equal; letters compare
                        // with String.compareTo, giving for example A, B, Z, then #.
                        switch (lhs.getSortLetters()) {
                            case "#":
                                return "#".equals(rhs.getSortLetters()) ? 0 : 1;
                            default:
                                return "#".equals(rhs.getSortLetters()) ? -1 : lhs.getSortLetters().compareTo(rhs.getSortLetters());
                        }
                    }
                });
                // Mutating the adapter's list and notifying it must happen on the UI thread, since
                // this method may be running on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sourceDateList.clear();
                        sourceDateList.addAll(sortedList);
                        TransferSpace.this.createMainTitle(sourceDateList.size() + "个成员");
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * 设置首字母
     *
     * @param name 名称
     * @return 首字母
     */
    private String setSortLetters(String name) {
        if (name != null && name.length() > 0) {
            // A first character in the CJK range U+4E00–U+9FA5 yields the upper-cased first letter
            // of the string getStringPinYin returns for it. An ASCII letter is upper-cased, so
            // "alice" gives "A". Anything else, including a null or empty name, gives "#", so
            // "7up" gives "#".
            if (name.substring(0, 1).toUpperCase().matches("[\u4E00-\u9FA5]")) {
                String letters = mHanyuHelper.getStringPinYin(name.substring(0, 1));
                return letters.substring(0, 1).toUpperCase();
            } else {
                if (name.substring(0, 1).matches("[A-Za-z]")) {
                    return name.substring(0, 1).toUpperCase();
                }
            }
        }
        return "#";
    }

    @Override
    public void textChanged(Editable s) {
        // Non-blank text hides the side bar and shows filtered results. Blank text restores the
        // main adapter only when the side bar was hidden, so repeated empty callbacks don't reset
        // the list.
        if (s != null && s.toString().trim().length() > 0) {
            sideBar.setVisibility(View.GONE);
            searchMember(s.toString());
        } else {
            if (sideBar.getVisibility() != View.VISIBLE) {
                sideBar.setVisibility(View.VISIBLE);
                stickyListview.setAdapter(adapter);
            }
        }
    }

    /**
     * 根据关键字查找
     *
     * @param keywords 关键字
     */
    private void searchMember(String keywords) {
        final List<QXMember> tempMemberList = new ArrayList<>();
        for (QXMember member : sourceDateList) {
            if (member.getName() != null) {
                // Case-insensitive substring match on the name, so "AN" matches "Dan"; members
                // with no name never match.
                if (member.getName().toLowerCase().contains(keywords.toLowerCase())) {
                    tempMemberList.add(member);
                }
            }
        }
        // A new adapter in mode "2" is created for every change of the text. It holds the same
        // member objects as sourceDateList, so selections show in both views.
        stickyListview.setAdapter(new NewMemberListAdapter(getApplicationContext(), tempMemberList, "2", this));
    }

    @Override
    public void clickButtonOne(QXMember qxMember) {
        HubUtil.showUserInfo(this, qxMember.getId().toString(), mSpaceId);
    }

    @Override
    public void selectMember(QXMember qxMember) {
        // Clears every flag, then sets one, keeping the selection single. A member picked in the
        // filtered view is the same object as in sourceDateList.
        for (QXMember member : sourceDateList) {
            member.setIsSelect(0);
        }
        qxMember.setIsSelect(1);
        ((BaseAdapter) stickyListview.getAdapter()).notifyDataSetChanged();
        // Both adapters are refreshed because the list may currently be showing the filtered one.
        adapter.notifyDataSetChanged();
    }
}
