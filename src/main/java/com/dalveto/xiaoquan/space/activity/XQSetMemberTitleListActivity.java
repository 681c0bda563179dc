/*
 * Lists a space's members so a title can be assigned to one of them. Members who already hold a
 * title come first, followed by the rest sorted by the first letter of their name's spelling. A
 * side bar jumps to a letter, and a search box filters the list. getSpaceMember fetches the
 * members, filledData splits and orders them into SourceDateList, and a fresh adapter is installed
 * over that list. The title action starts XQSetTitleActivity for a result, and a RESULT_OK return
 * reloads everything.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.adapter.NewSetMemberTitleAdapter;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.PinyinQXmember;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.areacode.CharacterParser;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.view.CopyIosSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XQSetMemberTitleListActivity extends BaseActivity implements NewSetMemberTitleAdapter.NewHeaderClickListener, CopyIosSearchView.CopyIosSearchViewListener {
    private final static int REQUEST_CODE_SET_TITLE = 0x01;
    private ListView memberListV;
    private NewSetMemberTitleAdapter adapter;
    private String mSpaceId;
    private DialogUtil loadingDialog;
    private CopyIosSearchView searchView;
    private SideBar sideBar;
    /**
     * Full ordered member list: titled members first, then the sorted untitled ones. Adapters and
     * the filter read from it, and it is cleared and refilled in place on every load.
     */
    private List<QXMember> SourceDateList = new ArrayList<>();
    private CharacterParser characterParser;
    private PinyinQXmember pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_member_title_list);
        initView();

    }

    private void initView() {
        createActionBar().createMainTitle("设置成员头衔").createLeftBtn();
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinQXmember();
        memberListV = (ListView) findViewById(R.id.member_list);
        loadingDialog = DialogUtil.showLoadingDialog(this);
        searchView = (CopyIosSearchView) findViewById(R.id.searchView);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps are skipped while SourceDateList is empty, including before the first load
                // completes, when adapter is still unset.
                if (SourceDateList == null || SourceDateList.size() != 0) {
                    int position;
                    // The special symbol entry maps to position 0, where titled members sit. Other
                    // letters use the adapter's section lookup, and -1 (no member under that
                    // letter) leaves the scroll unchanged.
                    if (s.equals("♚")) {
                        position = 0;
                    } else {
                        position = adapter.getPositionForSection(s.charAt(0));
                    }
                    if (position != -1) {
                        memberListV.setSelection(position);
                    }
                }
            }
        });
        searchView.setCopyIosSearchViewListener(this);
        getSpaceMember();
    }

    private void getSpaceMember() {
        // Both callbacks dismiss the dialog, so each call shows it once and hides it once.
        loadingDialog.show();
        HubRequestHelper.getMemberListWithTitle(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                DialogUtil.dismissDialog(loadingDialog);
                initViewDate(pData);
            }

            @Override
            public void onFail(String code) {
                DialogUtil.dismissDialog(loadingDialog);
                ToastHelper.show(XQSetMemberTitleListActivity.this, code);
            }
        });
    }

    private void initViewDate(JSONObject pData) {
        List<QXMember> list = JSON.parseArray(pData.getString("list"), QXMember.class);

        filledData(list);

    }

    private void filledData(List<QXMember> mList) {
        // Cleared first so that a reload after a title change replaces the previous members
        // instead of duplicating them.
        SourceDateList.clear();
        List<QXMember> TitalList = new ArrayList<>();
        List<QXMember> dataList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            QXMember sortModel = mList.get(i);
            // Untitled members get the upper-cased first character of getSelling(name), or "#"
            // when that character is not A–Z; titled members get an empty sort letter. For
            // example, a spelling starting with "z" gives "Z", and one starting with a digit gives
            // "#". substring(0, 1) requires a non-empty spelling.
            if (TextUtils.isEmpty(sortModel.getMemberTitle())) {
                String sortString = characterParser.getSelling(mList.get(i).getName()).substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                dataList.add(sortModel);
            } else {
                sortModel.setSortLetters("");
                TitalList.add(sortModel);
            }
        }
        // Only untitled members are sorted; titled members keep their server order at the head of
        // the list.
        Collections.sort(dataList, pinyinComparator);
        SourceDateList.addAll(TitalList);
        SourceDateList.addAll(dataList);
        // A new adapter is created on every load, and filterData and textChanged work with
        // whichever adapter is current.
        adapter = new NewSetMemberTitleAdapter(this, SourceDateList, this);
        memberListV.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void click(QXMember spaceMember) {
        HubUtil.showUserInfo(this, spaceMember.getId().toString(), mSpaceId);
    }

    @Override
    public void openSetMemberTitle(QXMember spaceMember) {
        Intent intent = new Intent(this, XQSetTitleActivity.class);
        intent.putExtra(XQSetTitleActivity.MEMBER_USER_OBJ, spaceMember);
        intent.putExtra("SPACE_ID", mSpaceId);
        startActivityForResult(intent, REQUEST_CODE_SET_TITLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a save that returned RESULT_OK triggers a reload; backing out leaves the list as it
        // is.
        if (requestCode==REQUEST_CODE_SET_TITLE&&resultCode== Activity.RESULT_OK){
            getSpaceMember();
        }
    }

    @Override
    public void textChanged(Editable s) {
        // Whitespace-only input counts as empty, but a non-empty search filters by the untrimmed
        // text.
        if (s != null && s.toString().trim().length() > 0) {
            sideBar.setVisibility(View.GONE);
            filterData(s.toString());
        } else {
            // The full list is restored only when the side bar is hidden, that is, when leaving a
            // search, so repeated empty-text events do not rebuild the adapter.
            if (sideBar.getVisibility() != View.VISIBLE) {
                sideBar.setVisibility(View.VISIBLE);
                adapter = new NewSetMemberTitleAdapter(this, SourceDateList, this);
                memberListV.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<QXMember> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            // A member matches when the text occurs anywhere in the name or the name's spelling
            // starts with it; both checks are case-sensitive. For example, "li" matches a name
            // containing "li" or a spelling beginning "li".
            for (QXMember sortModel : SourceDateList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }

            // Matches are re-sorted with the comparator used for untitled members instead of
            // keeping SourceDateList order.
            Collections.sort(filterDateList, pinyinComparator);
        }

        // Only the adapter receives the filtered list; SourceDateList is left untouched so that
        // clearing the search can restore it.
        adapter.updateListView(filterDateList);
    }
}
