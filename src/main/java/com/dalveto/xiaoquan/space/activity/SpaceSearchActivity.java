/*
 * Searches one space for posts and members that match a keyword, and lets the user act on the
 * results. Pressing Enter or the search button reads the trimmed keyword, then refreshes the paged
 * post list and separately requests a preview of up to three members. The two request callbacks
 * fill lists shared with their adapters, and both call checkIsHaveData, which shows the "no
 * results" image only when both lists are empty. Post taps and adapter callbacks for likes, links
 * and user profiles are gated on the QXPermission passed in the intent. Non-members are sent to
 * the join screen. The intent must carry a numeric SPACE_ID, because every request parses it to a
 * long.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.adapter.MemberSearchAdapter;
import com.dalveto.xiaoquan.space.adapter.PostSearchAdapter;
import com.dalveto.xiaoquan.space.adapter.SpaceHistoryAdapter;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.dalveto.xiaoquan.utils.view.DeleteEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for list refresh and paging, item taps, post-row actions from
 * SpaceHistoryAdapter, member header taps and plain view clicks, so every callback shares the
 * fields below.
 */
public class SpaceSearchActivity extends BaseActivity implements AbOnListViewListener, AdapterView.OnItemClickListener, SpaceHistoryAdapter.SpacePostHistroyViewClickListener, MemberSearchAdapter.HeaderClickListener, View.OnClickListener {

    /**
     * Intent extra key under which the current keyword is handed to the full member search screen.
     */
    public static final String SEARCH_KEY_WORDS = "SEARCH_KEY_WORDS";

    private DeleteEditText search_edit;
    private PostSearchAdapter adapter;
    private MemberSearchAdapter memberSearchAdapter;

    /**
     * The same list instance is given to PostSearchAdapter, so the code clears and appends to it
     * in place and then notifies the adapter rather than replacing it.
     */
    private List<QXPost> qxPostList;
    private String keywords;
    /**
     * Next page number to request; onRefresh resets it to 1 and getTimeLine advances it only when
     * a page returns posts.
     */
    private int page = 1;
    private int index = -1;
    private TextView mDataCountTip;
    private LinearLayout llt_look_more;//查看更多用户
    private LinearLayout llt_member_list;
    private LinearLayout llt_post_list;
    private AbPullListView spaceSearchListView;
    private ListView memberListView;
    /**
     * Kept as a string from the intent and parsed with Long.valueOf or Long.parseLong on each
     * request, so a missing or non-numeric value fails there.
     */
    private String mSpaceId;
    /**
     * Null when the intent has no KEY_SPACE_PERMISSION extra; every join-gated action then returns
     * without doing anything.
     */
    private QXPermission qxPermission;
    /**
     * Holds at most three members, the preview cut from the member search response.
     */
    private List<QXMember> qxMemberList;
    private ImageView img_search_none;//搜索无结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_search);
        // initView must run after setContentView because it looks up views in that layout;
        // initData only reads intent extras.
        initView();
        initData();
    }

    /**
     * 初始化数据<br>
     */
    private void initData() {
        qxPermission = (QXPermission) getIntent().getSerializableExtra("KEY_SPACE_PERMISSION");
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
    }

    /**
     * 初始化UI<Br>
     */
    private void initView() {
        search_edit = (DeleteEditText) findViewById(R.id.search_edit);
        mDataCountTip = (TextView) findViewById(R.id.data_count_tip);
        spaceSearchListView = (AbPullListView) findViewById(R.id.spaceSearchListView);
        memberListView = (ListView) findViewById(R.id.memberListView);
        llt_look_more = (LinearLayout) findViewById(R.id.look_more);
        llt_member_list = (LinearLayout) findViewById(R.id.llt_member_list);
        llt_post_list = (LinearLayout) findViewById(R.id.llt_post_list);
        img_search_none = (ImageView) findViewById(R.id.img_search_none);
        // Both result lists are created here and shared with their adapters for the whole life of
        // the screen.
        qxPostList = new ArrayList<>();
        adapter = new PostSearchAdapter(getApplicationContext(), qxPostList);
        qxMemberList = new ArrayList<>();
        memberSearchAdapter = new MemberSearchAdapter(getApplicationContext(),qxMemberList,this);
        spaceSearchListView.setAdapter(adapter);
        memberListView.setAdapter(memberSearchAdapter);
        spaceSearchListView.setAbOnListViewListener(this);
        spaceSearchListView.setOnItemClickListener(this);
        search_edit.setOnKeyListener(onKeyListener);
        llt_look_more.setOnClickListener(this);
    }
    /**
     * 搜索用户（取前3个用户）
     */
    private void searchMember(){
        // Requests members matching the current keyword; callers only reach here after checking
        // that keywords is non-empty.
        HubRequestHelper.searchMember(this,Long.valueOf(mSpaceId),keywords.toString(),new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Cleared before parsing so a new search replaces the previous preview, even when
                // the response has no members. On failure, the old preview stays.
                qxMemberList.clear();
                if(pData != null){
                    List<QXMember> list = JSON.parseArray(pData.getString("memberList"), QXMember.class);
                    if(list != null && list.size() >0){
                        llt_member_list.setVisibility(View.VISIBLE);
                        // A list of 5 members shows the first 3 with "look more"; exactly 3 also
                        // shows "look more"; a list of 2 shows both and hides it.
                        if(list.size()>=3) {
                            qxMemberList.addAll(list.subList(0, 3));
                            llt_look_more.setVisibility(View.VISIBLE);
                        }else{
                            qxMemberList.addAll(list.subList(0,list.size()));
                            llt_look_more.setVisibility(View.GONE);
                        }
                        memberSearchAdapter.setList(qxMemberList);
                        memberSearchAdapter.notifyDataSetChanged();
                    }else{
                        llt_member_list.setVisibility(View.GONE);
                    }
                    // Called from both callbacks because the post and member responses arrive
                    // independently; whichever comes last sets the empty-state image from both
                    // lists.
                    checkIsHaveData();
                }

            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(),code);
            }
        });
    }

    /**
     * Only the key-down of Enter starts a search, so the matching key-up does not fire it twice.
     * Enter is consumed by returning true, while other keys return false and reach the edit text.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Trimmed, so input made only of spaces is treated as empty and starts nothing.
                keywords = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    // Posts are reloaded through the list view's refresh, and members by a
                    // separate request, so a search issues two calls.
                    spaceSearchListView.autoRefresh();
                    searchMember();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View view) {
        // The default case throws, so any further view given this listener needs its own case
        // here.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.search:
                keywords = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    spaceSearchListView.autoRefresh();
                    searchMember();
                }
                break;
            case R.id.look_more:
                // Hands the current keyword and space id to the full member list screen opened
                // from "look more".
                Intent intent = new Intent(SpaceSearchActivity.this,XQMemberListWhenSearchActivity.class);
                intent.putExtra(SEARCH_KEY_WORDS,keywords);
                intent.putExtra("SPACE_ID",mSpaceId);
                startActivity(intent);
                break;
            default:
                throw new RuntimeException("not found");
        }
    }

    private void getTimeLine() {
        // Fetches page `page` of posts for the current keyword and appends it to qxPostList; used
        // both for the first page after a refresh and for every load-more.
        HubRequestHelper.seachSpaceDetail(SpaceSearchActivity.this,page,Long.parseLong(mSpaceId),keywords,new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                List<QXPost> newPostList = JSON.parseArray(pData.getString("postList"), QXPost.class);
                // 判断是否为空
                if (newPostList.size() > 0) {
                    qxPostList.addAll(newPostList);
                    page++;
                    adapter.notifyDataSetChanged();
                }
                // Both indicators are stopped whether this call came from a refresh or a
                // load-more.
                spaceSearchListView.stopLoadMore();
                spaceSearchListView.stopRefresh();
                if(qxPostList == null || qxPostList.size() == 0){
                    llt_post_list.setVisibility(View.GONE);
                }else{
                    llt_post_list.setVisibility(View.VISIBLE);
                }
                checkIsHaveData();
                // A returned page with fewer than 10 posts, for example 7, shows the count tip; a
                // full page of 10 hides it.
                if (newPostList != null && newPostList.size() < 10) {
                    mDataCountTip.setVisibility(View.VISIBLE);
                } else {
                    mDataCountTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String code) {
                // On failure, page and the list are left as they were, and only the indicators are
                // stopped so the list does not keep spinning.
                ToastHelper.show(SpaceSearchActivity.this, code);
                spaceSearchListView.stopLoadMore();
                spaceSearchListView.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        //列表刷新
        keywords = search_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(keywords)) { // 判断关键字是否为空
            // Resetting page and clearing the list before the request makes the results replace
            // the old ones; notifying empties the visible list at once.
            page = 1;// 初始化页面
            qxPostList.clear();// 清空列表
            adapter.notifyDataSetChanged();
            getTimeLine();
            // The post section is shown while loading; getTimeLine hides it again if the search
            // returns no posts.
            llt_post_list.setVisibility(View.VISIBLE);
        } else {
            // With no keyword there is nothing to load, so the pull indicators are simply stopped.
            spaceSearchListView.stopLoadMore();
            spaceSearchListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        //列表加载更多
        getTimeLine();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Double-checked guard on canClick, so taps are ignored until the timer below resets the
        // flag 500 ms after a handled tap.
        if (canClick) {
            synchronized (canClick) {
                if (canClick) {
                    canClick = false;
                    // The item id reported by the list's adapter for the tapped position is used
                    // as the index into qxPostList.
                    final QXPost qxPost = qxPostList.get((int) spaceSearchListView.getAdapter().getItemId(position));
                    // 判断是否有红包，如果有红包进行相应的操作
                    if (!"0".equals(qxPost.getHasBox())) {
                        // 判断权限是否存在，存在情况下判断是否加入本圈
                        if (qxPermission == null) {
                            // The flag is restored here because this return skips the timer that
                            // would otherwise re-enable clicks.
                            canClick = true;
                            return;
                        }
                        if ("1".equals(qxPermission.getIsJoin())) {
                            // 已加入本圈，直接拆开
                            QXMember spaceMember = new QXMember();
                            spaceMember.setName(qxPost.getOwnerName());
                            spaceMember.setImage(qxPost.getOwnerImage());
                            spaceMember.setId(qxPost.getOwnerId());
                            // A joined user opens the box at once, with the post's owner passed as
                            // the member.
                            HubUtil.drawLots(SpaceSearchActivity.this, mSpaceId, qxPost.getBoxInfo().getId(), "3", "", spaceMember);
                        } else {
                            //判断红包是否有要求关注
                            if ("1".equals(qxPost.getBoxInfo().getFollowFlag())) {
                                // 有关注
                                if ("1".equals(qxPermission.getIsFollowFlag())) {
                                    QXMember spaceMember = new QXMember();
                                    spaceMember.setName(qxPost.getOwnerName());
                                    spaceMember.setImage(qxPost.getOwnerImage());
                                    spaceMember.setId(qxPost.getOwnerId());
                                    // A user who has not joined may still open a box that requires
                                    // following, as long as the permission shows they follow the
                                    // space.
                                    HubUtil.drawLots(SpaceSearchActivity.this, mSpaceId, qxPost.getBoxInfo().getId(), "3", "", spaceMember);
                                } else {
                                    // 需要关注后才能参加还没有关注，提示信息
                                    Toast.makeText(getApplicationContext(), "需要关注本圈后才能参加", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 需要加入本圈提示信息
                                Toast.makeText(getApplicationContext(), "需要加入本圈后才能参加", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // 不是红包进入详情页面
                        Intent intent = new Intent(this, PostDetailActivity.class);
                        // The post id and space id go to the detail screen; unlike commentClick,
                        // this passes KEY_BOOL_VALUE instead of KEY_OPEN_INPUT.
                        intent.putExtra("POST_ID", qxPost.getId().toString());
                        intent.putExtra("SPACE_ID", mSpaceId);
                        intent.putExtra("KEY_BOOL_VALUE", true);
                        startActivity(intent);

                    }
                }
                // Scheduled for every handled tap, including those that only showed a toast. The
                // reset runs on the Timer's own thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 500L);
            }

        }
    }

    /**
     * One timer serves all click debounces, and onDestroy cancels it.
     */
    Timer timer = new Timer();
    private Boolean canClick = true;

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending re-enable task so nothing runs after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The image is shown only when both lists are empty; for example, 0 posts with 2 members hides
     * it.
     */
    private void checkIsHaveData(){
        if((qxPostList == null || qxPostList.size() == 0) && (qxMemberList == null || qxMemberList.size()==0)){
            img_search_none.setVisibility(View.VISIBLE);
        }else{
            img_search_none.setVisibility(View.GONE);
        }
    }


    /**
     * Same gating as linkClick and praiseClick: nothing happens without a permission, a non-member
     * is sent to joinSpace, and a member gets the action.
     */
    @Override
    public void showUserInfo(String uid) {
        if (qxPermission == null) return;
        //  判断是否加入本圈没有加入本圈提示加入本圈
        if (!"1".equals(qxPermission.getIsJoin())) {
            joinSpace();
        } else {
            HubUtil.showUserInfo(SpaceSearchActivity.this,uid,mSpaceId);
        }

    }

    @Override
    public void atClick(String uid) {
        // Tapping an @-mention is handled exactly like tapping a user.
        showUserInfo(uid);
    }

    @Override
    public void linkClick(String link) {
        if (qxPermission == null) return;
        //  判断是否加入本圈没有加入本圈提示加入本圈
        if (!"1".equals(qxPermission.getIsJoin())) {
            joinSpace();
        } else {
            HubUtil.linkClick(SpaceSearchActivity.this,link);
        }
    }
    @Override
    public void praiseClick(final QXPost qxPost) {
        if (qxPermission == null) return;
        //  判断是否加入本圈没有加入本圈提示加入本圈
        if (!"1".equals(qxPermission.getIsJoin())) {
            joinSpace();
        } else {
            // Sends the opposite of the current state: isPraise 0 sends 1 to like, and 1 sends 0
            // to unlike.
            HubRequestHelper.favirutePost(getApplicationContext(), Long.valueOf(mSpaceId), qxPost.getId(), 1 - qxPost.getIsPraise(), new HubRequestHelper.OnDataBack<JSON>() {
                @Override
                public void onData(JSON pData) {
                    // 操作成功进行数字的修改
                    if (qxPost.getIsPraise() == 0) {
                        // The local count changes only after the server accepts the request; for
                        // example, count 5 with isPraise 0 becomes 6 with isPraise 1.
                        qxPost.setPraiseCount(qxPost.getPraiseCount() + 1);
                        qxPost.setIsPraise(1L);
                    } else {
                        qxPost.setPraiseCount(qxPost.getPraiseCount() - 1);
                        qxPost.setIsPraise(0L);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(String code) {
                    ToastHelper.show(getApplicationContext(), code);
                }
            });
        }
    }

    @Override
    public void showImageGallery(List<QXMediaClip> qxMediaClipList, int position) {
        // Media taps are not join-gated and go straight to the image viewer or video player.
        HubUtil.showImage(SpaceSearchActivity.this,qxMediaClipList,position);
    }

    @Override
    public void playVideo(QXMediaClip qxMediaClip) {
        HubUtil.playVideo(SpaceSearchActivity.this,qxMediaClip);
    }

    @Override
    public void commentClick(QXPost qxPost) {
        // 进入详情直接输入
        Intent intent = new Intent(this, PostDetailActivity.class);
        intent.putExtra("POST_ID", qxPost.getId().toString());
        intent.putExtra("SPACE_ID", mSpaceId);
        // Opens the post detail with input open, instead of the plain detail opened by a row tap.
        intent.putExtra("KEY_OPEN_INPUT", true);
        startActivity(intent);
    }

    @Override
    public void closeInviteClick() {

    }

    @Override
    public void inviteClick() {

    }

    /**
     * 加入本圈<br>
     */
    private void joinSpace() {
        // Records an analytics event before opening the join screen.
        MobclickAgent.onEvent(getApplicationContext(),"dis_qr_join");
        Intent mIntent = new Intent(getApplicationContext(), JoinSpaceActivity.class);
        mIntent.putExtra("KEY_JOIN_ROUTE", "3");
        mIntent.putExtra("SPACE_ID", mSpaceId);
        // Passes join route "3" and the space id, and starts the screen for a result with request
        // code 0.
        startActivityForResult(mIntent, 0);
    }

    @Override
    public void click(QXMember spaceMember) {
        // Unlike showUserInfo, a tap in the member preview opens the profile without any
        // permission or join check.
        HubUtil.showUserInfo(SpaceSearchActivity.this,spaceMember.getId().toString(),mSpaceId);
    }
}
