/*
 * Lists the posts that one user (the "USER_ID" extra) made in one space ("SPACE_ID"), in a
 * pull-to-refresh list with load-more paging. A refresh fetches the space info and the viewer's
 * permission at the same time, and the first page of posts is requested only once the space info
 * arrives. Later pages use the id of the last loaded post as the cursor. Tapping a row either
 * opens the post detail or, for a post with a box, runs the draw when the cached permission allows
 * it. Row widgets call back through the adapter listener methods for profiles, links, media,
 * praise and comments.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.adapter.SpaceHistoryAdapter;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 圈子中发帖历史界面
 */
public class SpaceHistoryActivity extends BaseActivity implements AbOnListViewListener, SpaceHistoryAdapter.SpacePostHistroyViewClickListener {
    /**
     * Cursor for the first page; onLoadMore passes a post id in its place for later pages.
     */
    private static final Long NO_DATA = 0L;
    private List<QXPost> infoList;
    private AbPullListView listview;

    private QXSpace qxSpaceInfo;
    private SpaceHistoryAdapter adapter;
    private int index = -1;

    /**
     * Gate that lets only one row tap through at a time; after an accepted tap, a task scheduled
     * on timer reopens it 500 ms later.
     */
    private Boolean canClick = true;
    Timer timer = new Timer();

    private DialogUtil dialogUtil;

    private Intent mIntent;

    private String spaceId;
    private String targetId;
    /**
     * Stays null until getSpacePermOrRelation succeeds; the box branch of the row click reads it
     * and drops taps while it is still null.
     */
    private QXPermission qxPermission;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_history);
        initView();
        initData();
    }

    private void initData() {
        mIntent = getIntent();
        spaceId = mIntent.getStringExtra("SPACE_ID");
        targetId = mIntent.getStringExtra("USER_ID");

        // The adapter is built over infoList itself, so the in-place clear and addAll in
        // getSpaceDetail, followed by notifyDataSetChanged, are how the rows update.
        adapter = new SpaceHistoryAdapter(this, infoList, this);
        listview.setAdapter(adapter);

        listview.autoRefresh();
    }


    /**
     * 获取圈子信息
     */
    private void getSpaceInfo() {
        HubRequestHelper.getSpaceInfo(getApplicationContext(), spaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                qxSpaceInfo = JSON.toJavaObject(pData, QXSpace.class);
                // The id comes from the spaceId extra rather than from the response; praiseClick
                // reads it back through getId.
                qxSpaceInfo.setId(Long.valueOf(spaceId));

                // Posts are requested only after the space info has arrived, so if that call fails
                // no posts are requested and the list only stops its refresh and load-more
                // indicators.
                getSpaceDetail(NO_DATA);
            }

            @Override
            public void onFail(String code) {
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        });
    }

    @Override
    protected void barLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer first drops any pending canClick reset, so no task runs after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        createActionBar()
                .createLeftBtn()
                .createMainTitle("发帖历史");

        infoList = new ArrayList<>();
        listview = (AbPullListView) findViewById(R.id.listview);
        listview.setAbOnListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canClick) {
                    synchronized (canClick) {
                        if (canClick) {
                            canClick = false;
                            // The row's adapter item id, not the raw position, is used as the
                            // index into infoList.
                            QXPost qxPost = infoList.get((int) listview.getAdapter().getItemId(position));
                            // 抽奖帖
                            if (!"0".equals(qxPost.getHasBox())) {

                                // 圈子权限尚未获取
                                if (null == qxPermission) {
                                    // The gate is reopened right away because this return skips
                                    // the timer below; the tap is simply ignored until the
                                    // permission request has answered.
                                    canClick = true;
                                    return;
                                }

                                // 已经加入了圈子
                                if ("1".equals(qxPermission.getIsJoin())) {
                                    // A member goes straight to the draw, with the post owner
                                    // passed to drawLots as the member.
                                    QXMember member = new QXMember();
                                    member.setName(qxPost.getOwnerName());
                                    member.setImage(qxPost.getOwnerImage());
                                    member.setId(qxPost.getOwnerId());
                                    // 在圈子范围内的抽奖帖子
                                    HubUtil.drawLots(SpaceHistoryActivity.this, spaceId, qxPost.getBoxInfo().getId(), "3", "", member);

                                } else {
                                    // 是否被圈主摘取关注
                                    if ("1".equals(qxPost.getBoxInfo().getFollowFlag())) {
                                        // 自己有关注圈子
                                        if ("1".equals(qxPermission.getIsFollowFlag())) {
                                            // Reached only by a non-member who follows the space,
                                            // on a box whose follow flag is "1"; the same
                                            // owner-based member is passed as in the member
                                            // branch.
                                            QXMember member = new QXMember();
                                            member.setName(qxPost.getOwnerName());
                                            member.setImage(qxPost.getOwnerImage());
                                            member.setId(qxPost.getOwnerId());

                                            HubUtil.drawLots(SpaceHistoryActivity.this, spaceId, qxPost.getBoxInfo().getId(), "3", "", member);

                                            // 自己没有关注圈子
                                        } else {
                                            Toast.makeText(getApplicationContext(), "需要关注本圈后才能参加", Toast.LENGTH_SHORT).show();
                                        }

                                        // 圈主没有摘取关注
                                    } else {
                                        Toast.makeText(getApplicationContext(), "需要加入本圈后才能参加", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // A post whose box flag is "0" opens the detail screen instead,
                                // passing the post and space ids along with KEY_BOOL_VALUE set to
                                // true.
                                Intent intent = new Intent(SpaceHistoryActivity.this, PostDetailActivity.class);
                                intent.putExtra("POST_ID", qxPost.getId().toString());
                                intent.putExtra("SPACE_ID", spaceId);
                                intent.putExtra("KEY_BOOL_VALUE", true);

                                startActivity(intent);
                            }
                        }
                        // Every tap that passed the outer check, other than the null-permission
                        // return, schedules this, including the toast paths, so the gate reopens
                        // 500 ms later on the timer's own thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                canClick = true;
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both requests start together and nothing orders them, so qxPermission may still be null
        // when the first page appears.
        getSpaceInfo();
        getSpacePermOrRelation();
    }

    @Override
    public void onLoadMore() {
        // An empty list gives no cursor, so load-more does nothing; otherwise the last post's id,
        // say 1042, is sent as the index for the next request.
        if (infoList.size() > 0) {
            getSpaceDetail(adapter.getItem(infoList.size() - 1).getId());
        }
    }

    /**
     * 获取圈子权限或者关注关系
     */
    private void getSpacePermOrRelation() {
        HubRequestHelper.getSpacePermOrRelation(getApplicationContext(), spaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // The permission is only stored here; a failure just shows the returned code.
                qxPermission = JSON.toJavaObject(pData, QXPermission.class);
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(SpaceHistoryActivity.this, code);
            }
        });
    }

    /**
     * 获取帖子列表
     */
    private void getSpaceDetail(Long index) {
        HubRequestHelper.getTargetPostList(this, spaceId, targetId, index, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject obj) {
                // A pull-refresh replaces the list while a load-more appends to it; the response's
                // "postList" field is parsed into QXPost items.
                if (listview.ismPullRefreshing()) {
                    infoList.clear();
                }
                infoList.addAll(JSON.parseArray(obj.getString("postList"), QXPost.class));

                adapter.notifyDataSetChanged();
                listview.stopRefresh();
                listview.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                listview.stopRefresh();
                listview.stopLoadMore();
            }
        });
    }

    @Override
    public void showUserInfo(String uid) {
        // The profile is opened in the context of this space.
        HubUtil.showUserInfo(this, uid, spaceId);
    }

    @Override
    public void atClick(String uid) {
        showUserInfo(uid);
    }

    @Override
    public void linkClick(String link) {
        HubUtil.linkClick(this, link);
    }

    @Override
    public void praiseClick(final QXPost qxPost) {
        // The expression 1L - isPraise flips the flag to send: 0 asks to praise (sends 1) and 1
        // asks to undo (sends 0). The local flag and count change only after the server answers,
        // for example count 5 with isPraise 0 becomes 6 with isPraise 1. This reads qxSpaceInfo,
        // which is set only once getSpaceInfo has succeeded.
        HubRequestHelper.favirutePost(getApplicationContext(), qxSpaceInfo.getId(), qxPost.getId(), 1L - qxPost.getIsPraise(), new HubRequestHelper.OnDataBack<JSON>() {
            @Override
            public void onData(JSON pData) {
                if (qxPost.getIsPraise() == 0L) {
                    qxPost.setPraiseCount(qxPost.getPraiseCount() + 1L);
                    qxPost.setIsPraise(1L);

                } else {
                    qxPost.setPraiseCount(qxPost.getPraiseCount() - 1L);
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

    /**
     * Invite actions do nothing on this screen.
     */
    @Override
    public void closeInviteClick() {

    }

    @Override
    public void inviteClick() {

    }

    @Override
    public void showImageGallery(List<QXMediaClip> qxMediaClipList, int position) {
        HubUtil.showImage(this, qxMediaClipList, position);
    }

    @Override
    public void playVideo(QXMediaClip qxMediaClip) {
        HubUtil.playVideo(this, qxMediaClip);
    }

    @Override
    public void commentClick(QXPost qxPost) {
        Intent intent = new Intent(SpaceHistoryActivity.this, PostDetailActivity.class);
        intent.putExtra("POST_ID", qxPost.getId().toString());
        intent.putExtra("SPACE_ID", spaceId);
        // Opens the same detail screen as a row tap, but sets KEY_OPEN_INPUT instead of
        // KEY_BOOL_VALUE.
        intent.putExtra("KEY_OPEN_INPUT", true);
        startActivity(intent);
    }
}
