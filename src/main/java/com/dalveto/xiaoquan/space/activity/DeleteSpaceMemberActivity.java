/*
 * Lets the user select members of a space and remove them. Loading runs in a chain: getSpaceInfo
 * sets the title and then calls getSpaceMember. On a background thread, getSpaceMember replaces
 * the stored members for the space in the local database and reloads them through
 * getSpaceMemberListFormDB. If space info fails, the database is read directly. The loaded
 * members, minus those of type "2", get a first-letter key, are sorted with "#" last, and are
 * copied into sourceDateList, the list the adapter shares. The right bar button deletes the
 * selected ids and reloads. Search text swaps in a filtered adapter.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.adapter.NewDeleteSpaceMemberAdapter;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.areacode.CharacterParser;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 删除圈子成员
 */
public class DeleteSpaceMemberActivity extends BaseActivity implements NewDeleteSpaceMemberAdapter.HeaderClickListener, CopyIosSearchView.CopyIosSearchViewListener {

    private String mSpaceId;
    private CharacterParser characterParser;
    private ListView stickyListview;
    private SideBar sideBar;
    private List<QXMember> sourceDateList;
    private NewDeleteSpaceMemberAdapter adapter;
    private DialogUtil loadingDialog;
    /**
     * Converts the first Chinese character of a name to pinyin for the sort key.
     */
    private Hanyu mHanyuHelper = new Hanyu();
    private QXSpace qxSpaceInfo;
    private CopyIosSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_space_member);
        initView();
        initData();
    }

    private void initView() {
        // The title starts as "0个成员" and is replaced once the space info and the member count
        // load.
        createActionBar().createLeftBtn().createRightMainBtn("删除").createMainTitle("0个成员").createSubTitle("小圈");
        characterParser = CharacterParser.getInstance();
        stickyListview = (ListView) findViewById(R.id.stickyListview);
        loadingDialog = DialogUtil.showLoadingDialog(this);
        searchView = (CopyIosSearchView) findViewById(R.id.searchView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is used. getPositionForSection
                // returns -1 when no row has that letter, and the list then stays where it is.
                if (sourceDateList == null || sourceDateList.size() != 0) {
                    char code = s.charAt(0);
                    int position = adapter.getPositionForSection(code);
                    if (position != -1) {
                        stickyListview.setSelection(position);
                    }
                }
            }
        });
        searchView.setCopyIosSearchViewListener(this);
    }

    private void initData() {
        sourceDateList = new ArrayList<>();
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        // The adapter is given sourceDateList itself, so the later clear/addAll on that same list
        // plus notifyDataSetChanged refreshes it without a new adapter.
        adapter = new NewDeleteSpaceMemberAdapter(this, sourceDateList, "1", this);
        stickyListview.setAdapter(adapter);
        getSpaceInfo();
    }

    @Override
    protected void barRightClick() {
        // getIds shows its own toast and returns null when nothing is selected, so no request is
        // sent and no dialog is shown.
        ArrayList<Long> list = getIds();
        if (list != null) {
            loadingDialog.show();
            // The space id goes through Long.valueOf, which throws on a non-numeric SPACE_ID. The
            // ids are sent as an Object[] of Long values.
            HubRequestHelper.getDeleteMember(this, Long.valueOf(mSpaceId), list.toArray(), new HubRequestHelper.OnDataBack<JSON>() {
                @Override
                public void onData(@NonNull JSON pData) {
                    if (pData != null) {
                        DialogUtil.dismissDialog(loadingDialog);
                        Toast.makeText(DeleteSpaceMemberActivity.this, "移除成功", Toast.LENGTH_LONG).show();
                        // After a removal the whole member list is fetched again from the server,
                        // so removed members disappear once the database is rewritten.
                        getSpaceMember();
                    }
                }

                @Override
                public void onFail(String code) {
                    DialogUtil.dismissDialog(loadingDialog);
                    ToastHelper.show(DeleteSpaceMemberActivity.this, code);
                }
            });
        }
    }


    private ArrayList<Long> getIds() {
        int isSelect;
        ArrayList<Long> idList = new ArrayList<>();
        QXMember member;
        // Example: members with isSelect 1, 0, 1 yield the ids of the first and third members.
        for (int i = 0; i < sourceDateList.size(); i++) {
            member = sourceDateList.get(i);
            isSelect = member.getIsSelect();
            if (isSelect == 1) {
                idList.add(member.getId());
            }
        }
        if (idList.size() < 1) {
            Toast.makeText(this, "请先选择成员", Toast.LENGTH_LONG).show();
            idList = null;
        }
        return idList;
    }


    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // The id from the intent overrides whatever id the response carries.
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                createMainTitle(qxSpaceInfo.getName());
                // Members are fetched from the server only after space info succeeds; on failure
                // the cached database rows are shown instead.
                getSpaceMember();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(DeleteSpaceMemberActivity.this, code);
                getSpaceMemberListFormDB();
            }
        });
    }

    private void getSpaceMember() {
        HubRequestHelper.getIMSpaceMemberList(this, Long.valueOf(mSpaceId), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull final JSONObject pData) {
                // Parsing and database writes run off the UI thread. getSpaceMemberListFormDB
                // posts its results back with runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        List<QXMember> list = JSON.parseArray(pData.getString("spaceList"), QXMember.class);
                        // The server's "lastTime" is stored per space as the member update time.
                        SharedPreferencesUtils.setSpaceMemberUpdateTime(getApplicationContext(), mSpaceId, pData.getString("lastTime"));
                        // The old rows for the space are deleted before the new ones are inserted.
                        // If the delete fails, the insert is skipped and "-10002" is passed to
                        // onFail.
                        boolean isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).deleteMemberBySpaceId(mSpaceId);
                        if (isSuccess) {
                            isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).insertSpaceMembers(list, mSpaceId);
                            if (!isSuccess) {
                                onFail("-10002");
                            } else {
                                getSpaceMemberListFormDB();
                            }
                        } else {
                            onFail("-10002");
                        }
                        super.run();
                    }
                }.start();
            }
            @Override
            public void onFail(String code) {
                ToastHelper.show(DeleteSpaceMemberActivity.this, code);
            }
        });
    }

    private void getSpaceMemberListFormDB() {

        // This is also reached on the UI thread from the getSpaceInfo failure path. A null result
        // leaves the current list and title untouched.
        List<QXMember> list = XQSpaceMemberDao.getInstance(getApplicationContext()).queryMembersBySpaceId(mSpaceId);

        if (list != null) {
            final List<QXMember> sortedList = new ArrayList<>();
            QXMember spaceMemberItem;
            for (QXMember m : list) {

                // Members whose type is "2" never appear in this list, so they cannot be selected
                // for removal.
                if ("2".equals(m.getMemberType())) {
                    continue;
                }
                spaceMemberItem = m;
                // The sort key is written into the QXMember object returned by the DAO rather than
                // into a copy.
                spaceMemberItem.setSortLetters(setSortLetters(m.getName()));
                sortedList.add(spaceMemberItem);
            }
            // "#" sorts after all letters
            Collections.sort(sortedList, new Comparator<QXMember>() {
                @Override
                public int compare(QXMember lhs, QXMember rhs) {
                    // Two "#" keys compare equal, and Collections.sort is stable, so members
                    // without a letter keep their database order. Example: "#" against "A" gives
                    // 1, and "B" against "A" gives a positive value.
                    int i = 0;
                    switch (lhs.getSortLetters()) {
                        case "#":
                            if (!"#".equals(rhs.getSortLetters())) {
                                i = 1;
                            }
                            break;
                        default:
                            i = "#".equals(rhs.getSortLetters()) ? -1 : lhs.getSortLetters().compareTo(rhs.getSortLetters());
                            break;
                    }
                    return i;
                }
            });

            // The list was built on the calling thread. It is copied in, and the title and adapter
            // are updated, on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sourceDateList.clear();
                    sourceDateList.addAll(sortedList);
                    // The title is replaced with the count of members actually listed, which
                    // excludes type "2".
                    createMainTitle(sourceDateList.size() + "个成员");
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A name whose first character is in the CJK range is keyed by the upper-cased first letter of
     * its pinyin. A Latin first letter is upper-cased, so "bob" gives "B". Null or empty names,
     * and names starting with anything else such as "3x", give "#".
     */
    private String setSortLetters(String name) {
        if (name != null && name.length() > 0) {
            if (name.substring(0, 1).toUpperCase().matches("[\u4e00-\u9fa5]")) {
                String pinyin = mHanyuHelper.getStringPinYin(name.substring(0, 1));
                return pinyin.substring(0, 1).toUpperCase();
            } else {
                if (name.substring(0, 1).matches("[A-Za-z]")) {
                    return name.substring(0, 1).toUpperCase();
                }
            }
        }
        return "#";
    }

    @Override
    public void click(QXMember spaceMember) {
        // Tapping an item opens that member's profile within this space.
        HubUtil.showUserInfo(this, spaceMember.getId().toString(), mSpaceId);
    }

    @Override
    public void textChanged(Editable s) {
        // Non-blank text hides the side bar and filters the list. Blank text restores the side bar
        // and the full adapter, but only when the side bar was not already visible.
        if (s != null && s.toString().trim().length() > 0) {
            if (sideBar.getVisibility() != View.GONE) {
                sideBar.setVisibility(View.GONE);
            }
            searchMember(s.toString());
        } else {
            if (sideBar.getVisibility() != View.VISIBLE) {
                sideBar.setVisibility(View.VISIBLE);
                stickyListview.setAdapter(adapter);
            }
        }
    }

    private void searchMember(String keywords) {
        List<QXMember> tempMemberList = new ArrayList<>();
        for (QXMember member : sourceDateList) {
            if (member.getName() == null) {
                continue;
            }
            // The match is a case-insensitive substring test, so "an" matches "Ann". Members with
            // a null name are skipped.
            if (member.getName().toLowerCase().contains(keywords.toLowerCase())) {
                tempMemberList.add(member);
            }
        }
        // The filtered list holds the same QXMember objects as sourceDateList, so a change made to
        // a member here is seen by getIds.
        stickyListview.setAdapter(new NewDeleteSpaceMemberAdapter(getApplicationContext(), tempMemberList, "2", this));
    }

}
