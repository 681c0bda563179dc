/*
 * Lists the members of a space that match search keywords passed in through the intent, with
 * paging driven by the pull list's refresh and load-more callbacks. searchMember requests the page
 * held in page, appends any results to the shared list and advances page only when rows came back.
 * A refresh clears the list, resets page to 1 and searches again. Tapping a member's header opens
 * that user's profile within the same space.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.adapter.MemberSearchAdapter;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class XQMemberListWhenSearchActivity extends BaseActivity implements MemberSearchAdapter.HeaderClickListener, AbOnListViewListener {
    private AbPullListView memberListView;
    /**
     * Same list instance given to the adapter and passed again through setList after each append.
     */
    List<QXMember> memberList;
    private int page = 1;
    private String mSpaceId;
    private String mSearchKeyWords;
    private MemberSearchAdapter memberSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_search_member_list);
        initView();
    }

    private void initView() {
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        //获得搜索关键字
        mSearchKeyWords = getIntent().getStringExtra("SEARCH_KEY_WORDS");

        createActionBar().createLeftBtn().createMainTitle("相关成员列表");
        memberListView = (AbPullListView) findViewById(R.id.memberListView);

        memberList = new ArrayList<>();
        searchMember();
        memberSearchAdapter = new MemberSearchAdapter(this, memberList, this);
        memberListView.setAdapter(memberSearchAdapter);
        memberListView.setAbOnListViewListener(this);
    }

    private void searchMember() {
        // The "SPACE_ID" extra must parse as a long and "SEARCH_KEY_WORDS" must be present;
        // otherwise Long.valueOf or toString throws before any request is sent.
        HubRequestHelper.searchMember(this, page, Long.valueOf(mSpaceId), mSearchKeyWords.toString(),
                new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(@NonNull JSONObject pData) {
                        if (pData != null) {
                            List<QXMember> newList = JSON.parseArray(pData.getString("memberList"), QXMember.class);

                            // An empty result leaves the list and page as they were, but both
                            // loading indicators are still stopped below.
                            if (newList.size() > 0) {
                                memberList.addAll(newList);
                                //加载成功，页码自增1
                                page++;
                                memberSearchAdapter.setList(memberList);
                                memberSearchAdapter.notifyDataSetChanged();
                            }
                            memberListView.stopLoadMore();
                            memberListView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        ToastHelper.show(getApplicationContext(), code);
                        memberListView.stopLoadMore();
                        memberListView.stopRefresh();
                    }
                });
    }

    @Override
    public void click(QXMember spaceMember) {
        //查看详情
        String mSpaceId = getIntent().getStringExtra("SPACE_ID");
        HubUtil.showUserInfo(this, spaceMember.getId().toString(), mSpaceId);
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying before the request blanks the list while page 1 is reloaded.
        memberList.clear();
        memberSearchAdapter.notifyDataSetChanged();
        page = 1;
        searchMember();
    }

    @Override
    public void onLoadMore() {
        // Continues from page, which already points past the last non-empty page received.
        searchMember();
    }
}
