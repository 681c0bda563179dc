/*
 * Lists a space's members so admin rights can be granted or removed, with search and a letter
 * sidebar. Space info only sets the subtitle. The member list is fetched and written to the local
 * member table on a worker thread. It is then read back, given sort letters, sorted and handed to
 * the UI thread, which refills the list the main adapter holds and sets the admin count in the
 * title. Changing a member's role calls the server and then repeats the member fetch, so the list
 * and the count are rebuilt from the cache.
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
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.db.XQSpaceMemberDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XQSpaceSetManagerActivity extends BaseActivity implements CopyIosSearchView.CopyIosSearchViewListener, XQSpaceSetManagerAdapter.AdapterListener, SideBar.OnTouchingLetterChangedListener {

    /**
     * Converts a leading Chinese character to pinyin when sort letters are assigned.
     */
    private Hanyu mHanyuHelper;

    private String mSpaceId;
    private AbPullToRefreshView refreshView;
    private ListView listview;
    private CopyIosSearchView searchView;
    private SideBar sidrbar;//创建一个侧边栏


    private XQSpaceSetManagerAdapter adapter;

    /**
     * Shared with the main adapter. It is refilled in place on the UI thread and never reassigned,
     * so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<QXMember> qxMemberList;

    private DialogUtil loadingDialog;
    private QXSpace qxSpaceInfo;
    /**
     * Number of type "3" members from the last cache read. selectMember refuses a promotion once
     * it reaches 5.
     */
    private int adimCount = 0;

    public XQSpaceSetManagerActivity() {
        mHanyuHelper = new Hanyu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_manager);
        initView();
        initData();
    }

    private void initView() {
        createActionBar()
                .createLeftBtn()
                .createMainTitle("0个管理员")
                .createSubTitle("小圈");

        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
        searchView = (CopyIosSearchView) findViewById(R.id.searchView);
        listview = (ListView) findViewById(R.id.listview);
        sidrbar = (SideBar) findViewById(R.id.sidrbar);
        loadingDialog = getBusyDialog();

        searchView.setCopyIosSearchViewListener(this);
        sidrbar.setOnTouchingLetterChangedListener(this);

        // Both pull gestures are off, so the list refreshes only on start and after an admin
        // change succeeds.
        refreshView.setLoadMoreEnable(false);
        refreshView.setPullRefreshEnable(false);
    }

    private void initData() {
        qxMemberList = new ArrayList<>();

        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        adapter = new XQSpaceSetManagerAdapter(getApplicationContext(),
                qxMemberList,
                XQSpaceSetManagerAdapter.TYPE_ALL, this);
        listview.setAdapter(adapter);
        getSpaceInfo();
        getSpaceMember();


    }


    /**
     * 获取圈子信息
     */
    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(getApplicationContext(), mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // The id comes from the SPACE_ID extra, which must be a decimal long; otherwise
                // Long.valueOf throws NumberFormatException.
                qxSpaceInfo.setId(Long.valueOf(mSpaceId));
                createSubTitle(qxSpaceInfo.getName());
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
            }
        });

    }


    private void getSpaceMember() {
        HubRequestHelper.getIMSpaceMemberList(getApplicationContext(), Long.valueOf(mSpaceId), new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull final JSONObject pData) {
                // Parsing and the database writes run off the main thread. Only the final read
                // posts its result back, through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        ArrayList<QXMember> list = (ArrayList<QXMember>) JSON.parseArray(pData.getString("spaceList"), QXMember.class);
                        // The cache for this space is replaced: old rows are deleted first, and
                        // new ones are inserted only if that worked. Either failure reports -10002
                        // through onFail, and the list is then read from whatever the table holds.
                        boolean isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).deleteMemberBySpaceId(mSpaceId);

                        if (isSuccess) {
                            isSuccess = XQSpaceMemberDao.getInstance(getApplicationContext()).insertSpaceMembers(list, mSpaceId);
                            if (!isSuccess) {
                                onFail("-10002");
                            }

                        } else {
                            onFail("-10002");
                        }
                        getSpaceMemberListFormDB();
                    }
                }.start();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);
                // Even when the fetch fails, the list is filled from the local table, so
                // previously cached members still show.
                getSpaceMemberListFormDB();
            }
        });
    }


    /**
     * Reads the cached members, counts the type "3" entries, tags each member with a sort letter
     * and sorts them. It can run on a worker thread, so the shared list, the count and the title
     * are touched only inside runOnUiThread.
     */
    private void getSpaceMemberListFormDB() {

        final List<QXMember> memberList = new ArrayList<>();
        memberList.addAll(XQSpaceMemberDao.getInstance(getApplicationContext()).queryMembersBySpaceId(mSpaceId));
        int count = 0;

        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                QXMember m = memberList.get(i);
                if ("3".equals(m.getMemberType())) {
                    count++;
                }
                memberList.get(i).setSortLetters(setSortLetters(m.getName(), m.getMemberType()));
            }
            // Rows with "!" come first and rows with "#" come last; the rest are ordered by
            // String.compareTo of their letter. For letters "#", "B", "!", "A" the result is "!",
            // "A", "B", "#". Equal letters compare as 0, and Collections.sort is stable, so rows
            // within a group keep the table's order.
            Collections.sort(memberList, new Comparator<QXMember>() {
                @Override
                public int compare(QXMember lhs, QXMember rhs) {
                    int i;
                    switch (lhs.getSortLetters()) {
                        case "!":
                            i = "!".equals(rhs.getSortLetters()) ? 0
                                    : -1;
                            break;
                        case "#":
                            i = "#".equals(rhs.getSortLetters()) ? 0
                                    : 1;
                            break;
                        default:
                            i = "!".equals(rhs.getSortLetters()) ? 1
                                    : "#".equals(rhs.getSortLetters()) ? -1
                                    : lhs.getSortLetters().compareTo(rhs.getSortLetters());
                            break;
                    }
                    return i;
                }
            });
        }
        final int adminTotal = count;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                qxMemberList.clear();
                qxMemberList.addAll(memberList);
                adimCount = adminTotal;
                createMainTitle(adimCount + "个管理员");
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * 排序用的首字母
     */
    private String setSortLetters(String userName, String memberType) {
        // Types "2" and "3" both map to "!", so they form the single top group. A name starting
        // with A-Z in either case gives that letter uppercased, e.g. "bob" gives "B". A leading
        // character in U+4E00..U+9FA5 gives the uppercased first letter of its pinyin. Anything
        // else, including a null or empty name or one like "3d", gives "#".
        String returnStr;
        if ("2".equals(memberType)) {
            returnStr = "!";
        } else if ("3".equals(memberType)) {
            returnStr = "!";
        } else {
            if (userName != null && userName.length() > 0) {
                // 首字为汉字时取拼音首字母，为英文字母时取其大写
                if (userName.substring(0, 1).toUpperCase().matches("[\\u4E00-\\u9FA5]")) {
                    String pinyin = mHanyuHelper.getStringPinYin(userName.substring(0, 1));
                    returnStr = pinyin.substring(0, 1).toUpperCase();
                } else if (userName.substring(0, 1).matches("[A-Za-z]")) {
                    returnStr = userName.substring(0, 1).toUpperCase();
                } else {
                    returnStr = "#";
                }
            } else {
                returnStr = "#";
            }
        }
        return returnStr;
    }


    @Override
    public void textChanged(Editable s) {
        // Non-blank text switches to search mode. The untrimmed text is the keyword, so
        // surrounding spaces must match too. Blank text restores the main adapter only if the
        // sidebar is hidden, since a hidden sidebar marks that search mode was on.
        if (s != null && s.toString().trim().length() > 0) {
            sidrbar.setVisibility(View.GONE);
            searchMember(s.toString());
        } else {
            if (sidrbar.getVisibility() != View.VISIBLE) {
                sidrbar.setVisibility(View.VISIBLE);
                listview.setAdapter(adapter);
            }
        }
    }

    /**
     * 查找群成员
     */
    private void searchMember(String keywords) {
        // Case-insensitive substring match on the name over the currently loaded list, skipping
        // null names. The result goes into a new TYPE_SEARCH adapter, so it has no group headers
        // and does not follow later reloads of the main list.
        List<QXMember> tempMemberList = new ArrayList<>();
        for (QXMember member : qxMemberList) {
            if (member.getName() != null && member.getName().toLowerCase().contains(keywords.toLowerCase()))
                tempMemberList.add(member);

        }
        listview.setAdapter(new XQSpaceSetManagerAdapter(this.getApplicationContext(), tempMemberList, XQSpaceSetManagerAdapter.TYPE_SEARCH, this));
    }

    @Override
    public void showUserInfo(QXMember member) {
        HubUtil.showUserInfo(this, member.getId().toString(), mSpaceId);
    }

    @Override
    public void selectMember(QXMember member) {
        // The option button is hidden for type "2" rows, so only type "3" members and the rest
        // reach this point. Type "3" members are sent with 1; the others are sent with 3, but only
        // while fewer than five are counted.
        if ("3".equals(member.getMemberType()))     //去掉管理员权限
            setAdmin(member.getId().toString(), 1);
        else {
            if (adimCount < 5) {      //设置为管理员
                setAdmin(member.getId().toString(), 3);
            } else
                Toast.makeText(getApplicationContext(), "最多设置5个管理员", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 设置或取消管理员
     */
    private void setAdmin(String uid, int type) {
        // The busy dialog is closed in both callbacks. On success the member list is fetched
        // again, which recomputes the admin count, and the search text is cleared if search mode
        // is on.
        loadingDialog.show();
        HubRequestHelper.setAdministrator(getApplicationContext(), Long.valueOf(mSpaceId), uid, type, new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(@NonNull JSON pData) {
                DialogUtil.dismissDialog(loadingDialog);
                getSpaceMember();
                if (sidrbar.getVisibility() != View.VISIBLE)
                    searchView.clearText();
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(getApplicationContext(), code);
            }
        });
    }


    @Override
    public void onTouchingLetterChanged(String s) {
        // Skips the jump when the loaded list is empty. Sections are the char code of a sort
        // letter, and "♚" is looked up as section 33 instead. A result of -1 means no row carries
        // that letter, so the list stays where it is.
        if (qxMemberList == null || qxMemberList.size() != 0) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            if (s.equals("♚")) {
                position = adapter.getPositionForSection(33);
            }
            if (position != -1) {
                listview.setSelection(position);
            }
        }
    }
}
