/*
 * Shows one space post with its vote or event panel and a paged comment list, and handles the
 * reader's and the owner's actions on it. onCreate reads the space id, post id and flags from the
 * Intent, builds a list whose fixed header holds the post, vote and event views, then asks for the
 * caller's space permission and starts a list refresh. Each refresh fetches the post and the first
 * comment page; the post callback then fetches vote or event detail only when the post carries
 * one. Actions that change the post share one callback that refetches the post and sets
 * SpaceDetailFragment.isFlush. The top-right menu opens only once both mPost and mPermission have
 * loaded.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.me.activity.ReportPostAvtivity;
import com.dalveto.xiaoquan.model.QXComment;
import com.dalveto.xiaoquan.model.QXEvent;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXPermission;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.adapter.PostDetailAdapter;
import com.dalveto.xiaoquan.space.adapter.SpaceDetailAdapter;
import com.dalveto.xiaoquan.space.fragment.SpaceDetailFragment;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.PostDetailPopupWindow;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情：帖子内容（与圈子动态同样显示）、投票（选项、投票和取消、发起人结束投票）、活动（时间、地点、
 * 报名和取消报名、报名列表、发起人截止或重新开始报名）、评论列表和评论输入，右上角为帖子操作菜单。
 */
public class PostDetailActivity extends BaseActivity implements AbOnListViewListener,
        SpaceDetailAdapter.SpaceDetailViewClickListener, PostDetailAdapter.ItemClickListener,
        PostDetailPopupWindow.PopupWindowClickListener {
    /**
     * Index onRefresh passes to getComments to ask for the first page.
     */
    private static final Long NO_DATA = 0L;
    /**
     * Request code for JoinEventActivity, matched again in onActivityResult.
     */
    private static final int JOIN_EVENT = 1;
    /**
     * Kept as a String from the Intent; many requests parse it with Long.valueOf, so a missing or
     * non-numeric id throws at those calls.
     */
    private String mSpaceId;
    private String mPostId;
    /**
     * 从圈子内打开时为true，菜单中不显示进入圈子
     */
    private boolean isInSpace;
    /**
     * Null until the first post response and replaced on each refresh; most click handlers read it
     * and so depend on the post having loaded.
     */
    private QXPost mPost;
    /**
     * Loaded in onCreate and requested again from barRightClick while still null; used for the
     * menu and for the right to delete others' comments.
     */
    private QXPermission mPermission;
    /**
     * 回复对象的id，评论帖子时为空
     */
    private String targetId = "";

    private AbPullListView listView;
    private FrameLayout postView;
    private TextView favoriteListText, readListText;
    private View voteLayout, eventLayout;
    private LinearLayout voteOptionLayout;
    private TextView voteNameText, closeVoteText;
    private TextView eventTimeText, eventPlaceText, joinCountText, joinEventText, eventOverText;
    /**
     * Set only by the event detail response; showEvent, which makes the event panel visible, runs
     * only after it is set.
     */
    private QXEvent mEvent;
    private EditText commentEdit;
    /**
     * Holds at most the current post, so the feed adapter can render it as row 0 inside the
     * header.
     */
    private List<QXPost> postList;
    private SpaceDetailAdapter postAdapter;
    /**
     * Filled page by page; emptied only when a pull refresh response arrives.
     */
    private List<QXComment> commentList;
    private PostDetailAdapter commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getSpacePermOrRelation, because that request's callback uses
        // postAdapter, which initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        createActionBar().createLeftBtn().createMainTitle("详情").createRightMainBtn(R.drawable.kuo_zhan_selector);
        mSpaceId = getIntent().getStringExtra("SPACE_ID");
        mPostId = getIntent().getStringExtra("POST_ID");
        isInSpace = getIntent().getBooleanExtra("KEY_BOOL_VALUE", false);
        initView();
        getSpacePermOrRelation();
        // This activity is registered as the list listener in initView, so the refresh loads the
        // post and comments through onRefresh.
        listView.autoRefresh();
        // 从评论按钮进入时直接输入评论
        if (getIntent().getBooleanExtra("KEY_OPEN_INPUT", false)) {
            commentEdit.requestFocus();
            // Asks for the keyboard to be shown as soon as the window has focus, so the focused
            // comment box is ready to type in.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void initView() {
        listView = (AbPullListView) findViewById(R.id.commentListView);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        findViewById(R.id.sendCommentText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // Inflated with no parent because addHeaderView attaches it to the list further down.
        View header = getLayoutInflater().inflate(R.layout.header_post_detail, null);
        postView = (FrameLayout) header.findViewById(R.id.postView);
        favoriteListText = (TextView) header.findViewById(R.id.favoriteListText);
        readListText = (TextView) header.findViewById(R.id.readListText);
        favoriteListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, PostFavoriteListActivity.class);
                intent.putExtra("postid", mPostId);
                intent.putExtra("spaceId", mSpaceId);
                startActivity(intent);
            }
        });
        initVoteView(header);
        initEventView(header);
        readListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, PostReadListActivity.class);
                intent.putExtra("POST_ID", mPostId);
                intent.putExtra("SPACE_ID", mSpaceId);
                // The read count is taken from the loaded post, so this handler needs mPost to be
                // set.
                intent.putExtra("KEY_READ_COUNT", mPost.getReadNoticeCount());
                startActivity(intent);
            }
        });

        postList = new ArrayList<>();
        postAdapter = new SpaceDetailAdapter(this, postList, this);
        commentList = new ArrayList<>();
        commentAdapter = new PostDetailAdapter(this, commentList, this);
        // The header is added as not selectable, so only comment rows react to taps.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(commentAdapter);
        listView.setAbOnListViewListener(this);
        // 点击评论即回复该评论的人
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses parent.getAdapter() instead of commentAdapter because header rows shift
                // positions; the header's item is null, so the instanceof check skips it.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof QXComment) {
                    QXComment comment = (QXComment) item;
                    // Storing the author's id makes the next sendComment a reply to that person
                    // instead of a comment on the post.
                    targetId = comment.getFromId().toString();
                    commentEdit.setHint("回复 " + comment.getFromName());
                    showInput();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof QXComment) {
                    showCommentMenu((QXComment) item);
                    return true;
                }
                // Returning false leaves long presses on non-comment rows unhandled.
                return false;
            }
        });
    }

    @Override
    protected void barRightClick() {
        // 帖子和权限都取到后才能操作
        if (mPost == null || mPermission == null) {
            // Only the permission is requested again here; a missing post is left to the next
            // refresh.
            if (mPermission == null) {
                getSpacePermOrRelation();
            }
            return;
        }
        // isInSpace is passed so the menu can leave out the entry that opens the space.
        PopupWindow pop = PostDetailPopupWindow.extensionPop(this, mPost, mPermission, isInSpace, this);
        pop.showAsDropDown(getRightBtn(), 0, 0);
    }

    @Override
    public void onRefresh() {
        // The post and the first comment page are requested separately, and each callback updates
        // its own views.
        getPostDetail();
        getComments(NO_DATA);
    }

    @Override
    public void onLoadMore() {
        // 以最后一条评论的id为下一页的起点
        if (commentList.size() > 0) {
            getComments(commentList.get(commentList.size() - 1).getId());
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * 获取帖子详情
     */
    private void getPostDetail() {
        HubRequestHelper.getPostDetail(this, mPostId, 0, new ToastBack() {
            @Override
            public void onData(JSONObject obj) {
                // Each response replaces mPost, then showPost redraws the header before vote or
                // event detail is fetched.
                mPost = JSON.toJavaObject(obj, QXPost.class);
                showPost();
                // Vote and event detail are fetched only when the post carries them, so their
                // panels stay in the layout's own state otherwise.
                if (mPost.getVote() != null) {
                    getVoteDetail();
                }
                if (mPost.getEventInfo() != null) {
                    getEventDetail();
                }
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param index 上一页最后一条评论的id，第一页为0
     */
    private void getComments(Long index) {
        HubRequestHelper.getComment(this, Long.valueOf(mPostId), index, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject obj) {
                // Old comments are dropped only when a pull refresh is in progress, so load-more
                // responses append to the list instead of replacing it.
                if (listView.ismPullRefreshing()) {
                    commentList.clear();
                }
                // The page arrives as a JSON string field, parsed into comment objects and
                // appended after those already shown.
                commentList.addAll(JSON.parseArray(obj.getString("commentList"), QXComment.class));
                commentAdapter.notifyDataSetChanged();
                // Both indicators are stopped because the same callback serves refresh and
                // load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onFail(String code) {
                // A failed page leaves the shown comments unchanged and shows no message, unlike
                // ToastBack.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * 获取自己在圈子中的权限
     */
    private void getSpacePermOrRelation() {
        HubRequestHelper.getSpacePermOrRelation(this, mSpaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                // Later renders by postAdapter use this permission; the header already built by
                // showPost is not rebuilt here.
                mPermission = JSON.toJavaObject(pData, QXPermission.class);
                postAdapter.setQxPermission(mPermission);
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(PostDetailActivity.this, code);
            }
        });
    }

    /**
     * 显示帖子内容、点赞人数和公告已读人数
     */
    private void showPost() {
        // The list is cleared first so it never holds more than the current post.
        postList.clear();
        postList.add(mPost);
        // Old views are removed so repeated calls do not stack copies; getView gets no
        // convertView, so a fresh view is built each time.
        postView.removeAllViews();
        postView.addView(postAdapter.getView(0, null, postView));
        // Example: praise count 4 shows "4人赞过"; a count of 0 hides the line.
        if (mPost.getPraiseCount() > 0) {
            favoriteListText.setVisibility(View.VISIBLE);
            favoriteListText.setText(mPost.getPraiseCount() + "人赞过");
        } else {
            favoriteListText.setVisibility(View.GONE);
        }
        // The read count is shown only for posts whose isNotice is 1.
        if (mPost.getIsNotice() == 1) {
            readListText.setVisibility(View.VISIBLE);
            readListText.setText(mPost.getReadNoticeCount() + "人已读");
        } else {
            readListText.setVisibility(View.GONE);
        }
    }

    private boolean isPostOwner() {
        // Ids are compared as strings; the result decides whether the owner-only vote and event
        // controls appear.
        return mPost.getOwnerId().toString().equals(CurrentUser.getUser().getId().toString());
    }

    // ---------- 投票 ----------

    private void initVoteView(View header) {
        // The vote views live in the list header and are filled in by showVote.
        voteLayout = header.findViewById(R.id.voteLayout);
        voteNameText = (TextView) header.findViewById(R.id.voteNameText);
        voteOptionLayout = (LinearLayout) header.findViewById(R.id.voteOptionLayout);
        closeVoteText = (TextView) header.findViewById(R.id.closeVoteText);
        closeVoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the vote, then reloads, so showVote hides this button once the vote comes
                // back ended.
                HubRequestHelper.endVote(PostDetailActivity.this, mPost.getVote().getId(), Long.valueOf(mSpaceId), reloadBack);
            }
        });
    }

    /**
     * 失败时提示服务器返回的信息
     */
    private abstract class ToastBack implements HubRequestHelper.OnDataBack<JSONObject> {
        @Override
        public void onFail(String code) {
            ToastHelper.show(PostDetailActivity.this, code);
        }
    }

    /**
     * 帖子有变动（投票、活动报名等）：圈子动态需刷新，并重新获取帖子
     */
    private void reloadPost() {
        // Sets the static flag read by SpaceDetailFragment before refetching, so the feed reloads
        // even if this screen is closed at once.
        SpaceDetailFragment.isFlush = true;
        getPostDetail();
    }

    /**
     * 投票、取消投票、结束投票，报名、取消报名、截止或重新开始报名之后重新获取帖子和投票/活动
     */
    private final HubRequestHelper.OnDataBack<JSONObject> reloadBack = new ToastBack() {
        @Override
        public void onData(JSONObject pData) {
            reloadPost();
        }
    };

    /**
     * 获取投票详情：各选项的票数、自己投的选项，非匿名投票时还有投票人
     */
    private void getVoteDetail() {
        // Besides the vote id, the request sends the space id and the post id.
        HubRequestHelper.getVoteDetail(this, mPost.getVote().getId(), Long.valueOf(mSpaceId), mPost.getId(), new ToastBack() {
            @Override
            public void onData(JSONObject obj) {
                showVote(obj);
            }
        });
    }

    /**
     * 显示投票的选项：点击未投的选项投票，点击已投的选项取消；发起人可结束投票
     */
    private void showVote(JSONObject vote) {
        // Example: name "Lunch", isEnd 1, total 5 gives the title "Lunch（投票已结束）  5人已投票".
        final Long voteId = vote.getLong("id");
        final boolean isEnd = vote.getIntValue("isEnd") == 1;
        voteLayout.setVisibility(View.VISIBLE);
        voteNameText.setText(vote.getString("name") + (isEnd ? "（投票已结束）" : "") + "  " + vote.getIntValue("total") + "人已投票");
        // Option rows are rebuilt from scratch on every call, so a reload never duplicates them.
        voteOptionLayout.removeAllViews();
        JSONArray options = vote.getJSONArray("options");
        for (int i = 0; i < options.size(); i++) {
            JSONObject option = options.getJSONObject(i);
            final Long choiceId = option.getLong("id");
            // isVote marks the options the current user chose; it decides whether a tap votes or
            // cancels.
            final boolean isVote = option.getIntValue("isVote") == 1;
            View row = getLayoutInflater().inflate(R.layout.vote_option_item, voteOptionLayout, false);
            ((TextView) row.findViewById(R.id.voteOptionText)).setText(option.getString("name"));
            ((TextView) row.findViewById(R.id.voteCountText)).setText((isVote ? "已投 " : "") + option.getIntValue("count") + "票");
            // Example: an option the user chose with 3 votes shows "已投 3票"; without members the
            // member line keeps its layout default.
            JSONArray members = option.getJSONArray("members");
            if (members != null && members.size() > 0) {
                StringBuilder names = new StringBuilder();
                for (int j = 0; j < members.size(); j++) {
                    // Example: members A, B, C give "A、B、C"; the separator is added before every
                    // name except the first.
                    names.append(j == 0 ? "" : "、").append(members.getJSONObject(j).getString("name"));
                }
                TextView membersText = (TextView) row.findViewById(R.id.voteMembersText);
                membersText.setVisibility(View.VISIBLE);
                membersText.setText(names);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ended check comes first, so no vote or cancel request is sent once the
                    // vote is over.
                    if (isEnd) {
                        Toast.makeText(PostDetailActivity.this, "投票已结束", Toast.LENGTH_SHORT).show();
                    } else if (isVote) {
                        HubRequestHelper.userCancleVote(PostDetailActivity.this, voteId, choiceId, reloadBack);
                    } else {
                        HubRequestHelper.getUserVote(PostDetailActivity.this, voteId, choiceId, reloadBack);
                    }
                }
            });
            voteOptionLayout.addView(row);
        }
        // Only the post owner sees the end button, and only while the vote is still open.
        closeVoteText.setVisibility(isPostOwner() && !isEnd ? View.VISIBLE : View.GONE);
    }

    // ---------- 活动 ----------

    private void initEventView(View header) {
        eventLayout = header.findViewById(R.id.eventLayout);
        eventTimeText = (TextView) header.findViewById(R.id.eventTimeText);
        eventPlaceText = (TextView) header.findViewById(R.id.eventPlaceText);
        joinCountText = (TextView) header.findViewById(R.id.joinCountText);
        joinEventText = (TextView) header.findViewById(R.id.joinEventText);
        eventOverText = (TextView) header.findViewById(R.id.eventOverText);
        // 活动地点：在地图上查看
        eventPlaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, PostShowLocationActivity.class);
                // The map screen gets the venue, the address and the coordinates from the loaded
                // event.
                intent.putExtra("KEY_LOCATION", mEvent.getEventVenue());
                intent.putExtra("KEY_ADDRESS", mEvent.getEventAddress());
                intent.putExtra("KEY_LAT", mEvent.getLat());
                intent.putExtra("KEY_LNG", mEvent.getLongitude());
                startActivity(intent);
            }
        });
        // 已报名的成员
        joinCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, SportRegisterdActivity.class);
                intent.putExtra("EVENT_ID", mEvent.getEventId());
                intent.putExtra("SPACE_ID", mSpaceId);
                intent.putExtra("POST_ID", mPostId);
                intent.putExtra("OWNER_ID", mPost.getOwnerId().toString());
                // The join count is sent under the key KEY_READ_COUNT, the same key the read list
                // screen receives.
                intent.putExtra("KEY_READ_COUNT", mEvent.getJoinCount());
                startActivity(intent);
            }
        });
        // 报名，已报名时取消报名
        joinEventText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joined users are checked before the deadline, so someone who signed up can still
                // cancel after sign-up has closed.
                if ("1".equals(mEvent.getIsJoin())) {
                    HubRequestHelper.cancelEventReservation(PostDetailActivity.this, mEvent.getEventId(), mEvent.getReservationId(), reloadBack);
                } else if ("1".equals(mEvent.getIsEnd())) {
                    Toast.makeText(PostDetailActivity.this, "报名已截止", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PostDetailActivity.this, JoinEventActivity.class);
                    intent.putExtra("EVENT_ID", mEvent.getEventId());
                    intent.putExtra("POST_ID", mPostId);
                    intent.putExtra("KEY_EVENT_MONERY", mEvent.getEventDeposit());
                    // Started for a result so that a successful sign-up reloads the post in
                    // onActivityResult.
                    startActivityForResult(intent, JOIN_EVENT);
                }
            }
        });
        // 发起人截止报名或重新开始报名
        eventOverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current isEnd: closed sign-up is restarted, open sign-up is
                // closed.
                if ("1".equals(mEvent.getIsEnd())) {
                    HubRequestHelper.restartEvent(PostDetailActivity.this, mEvent.getEventId(), reloadBack);
                } else {
                    HubRequestHelper.eventReservationOver(PostDetailActivity.this, mEvent.getEventId(), reloadBack);
                }
            }
        });
    }

    private void getEventDetail() {
        // The event id comes from the post's event info; the space and post ids are sent too.
        HubRequestHelper.eventDetail(this, mPost.getEventInfo().getEventId(), mSpaceId, mPostId, new ToastBack() {
            @Override
            public void onData(JSONObject obj) {
                mEvent = JSON.toJavaObject(obj, QXEvent.class);
                showEvent();
            }
        });
    }

    /**
     * Fills the event panel from mEvent; example: join count 3 with total "20" gives "已报名(3)
     * 限20人".
     */
    private void showEvent() {
        eventLayout.setVisibility(View.VISIBLE);
        eventTimeText.setText(mEvent.getStartTime() + " 至 " + mEvent.getEndTime());
        eventPlaceText.setText(mEvent.getEventVenue() + "  " + mEvent.getEventAddress());
        // 人数上限为 "0" 时不限人数
        joinCountText.setText("已报名(" + mEvent.getJoinCount() + ")"
                + ("0".equals(mEvent.getTotalCount()) ? "" : " 限" + mEvent.getTotalCount() + "人"));
        // The button label follows the same precedence as its click handler: cancel, then closed,
        // then sign up.
        if ("1".equals(mEvent.getIsJoin())) {
            joinEventText.setText("取消报名");
        } else if ("1".equals(mEvent.getIsEnd())) {
            joinEventText.setText("报名已截止");
        } else {
            joinEventText.setText("我要报名");
        }
        // Only the owner sees the close/restart control, and its label reflects the current isEnd.
        if (isPostOwner()) {
            eventOverText.setVisibility(View.VISIBLE);
            eventOverText.setText("1".equals(mEvent.getIsEnd()) ? "重新开始报名" : "截止报名");
        } else {
            eventOverText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // JoinEventActivity 报名成功时以 1 返回
        if (requestCode == JOIN_EVENT && resultCode == 1) {
            // reloadPost both refetches the event through the post and marks the feed for refresh.
            reloadPost();
        }
    }

    /**
     * 发表评论或回复
     */
    private void sendComment() {
        // Trimming means a comment made only of spaces counts as empty and is not sent.
        String content = commentEdit.getText().toString().trim();
        if ("".equals(content)) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty targetId sends a comment on the post; a comment author's id sends a reply to
        // that comment.
        HubRequestHelper.commentPublished(this, Long.valueOf(mSpaceId), Long.valueOf(mPostId), targetId, content, new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                // Input, hint and reply target are reset so the next send is a plain comment
                // again.
                commentEdit.setText("");
                commentEdit.setHint("评论");
                targetId = "";
                hideKeyboard();
                SpaceDetailFragment.isFlush = true;
                // Refreshing reloads the post and the first comment page, so the new comment
                // appears in place.
                listView.autoRefresh();
            }
        });
    }

    /**
     * 长按评论：复制，自己的评论或有删除权限时可删除
     */
    private void showCommentMenu(final QXComment comment) {
        // Deletion is allowed for the user's own comments, or for any comment when the loaded
        // permission has delPostOrReply "1".
        final boolean canDelete = comment.getFromId().toString().equals(CurrentUser.getUser().getId().toString())
                || (mPermission != null && "1".equals(mPermission.getDelPostOrReply()));
        // Copy is always at index 0, so in the click handler any other index can only be delete.
        String[] items = canDelete ? new String[]{"复制", "删除"} : new String[]{"复制"};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("comment", comment.getContent()));
                    Toast.makeText(PostDetailActivity.this, "已复制", Toast.LENGTH_SHORT).show();
                } else {
                    deleteComment(comment);
                }
            }
        }).show();
    }

    private void deleteComment(final QXComment comment) {
        // On success the comment is removed from the local list without a refresh; this relies on
        // it being the same object that is in commentList.
        HubRequestHelper.deleteReply(this, Long.valueOf(mSpaceId), comment.getId().toString(), new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                commentList.remove(comment);
                commentAdapter.notifyDataSetChanged();
                SpaceDetailFragment.isFlush = true;
            }
        });
    }

    private void showInput() {
        // Focus comes first so the soft keyboard has the comment box to attach to.
        commentEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---------- 帖子内容的点击 ----------

    @Override
    public void closeInviteClick() {
    }

    /**
     * Invite actions from the feed adapter do nothing on this screen.
     */
    @Override
    public void inviteClick() {
    }

    @Override
    public void atClick(String uid) {
        // Mentions and links open through shared HubUtil helpers, with the space id passed for
        // mentions.
        HubUtil.atClick(this, uid, mSpaceId);
    }

    @Override
    public void linkClick(String url) {
        HubUtil.linkClick(this, url);
    }

    @Override
    public void commentClick(QXPost qxPost) {
        // Clearing the reply target turns the next send into a comment on the post.
        targetId = "";
        commentEdit.setHint("评论");
        showInput();
    }

    /**
     * Example: with isPraise 0 the request sends 1 and, on success, the count goes from 4 to 5 and
     * isPraise becomes 1; the post is updated locally and redrawn, not refetched.
     */
    @Override
    public void praiseClick(final QXPost qxPost) {
        // 1 - isPraise：未赞时点赞，已赞时取消
        HubRequestHelper.favirutePost(this, Long.valueOf(mSpaceId), qxPost.getId(), 1L - qxPost.getIsPraise(), new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                if (qxPost.getIsPraise() == 0L) {
                    qxPost.setPraiseCount(qxPost.getPraiseCount() + 1L);
                    qxPost.setIsPraise(1L);
                } else {
                    qxPost.setPraiseCount(qxPost.getPraiseCount() - 1L);
                    qxPost.setIsPraise(0L);
                }
                SpaceDetailFragment.isFlush = true;
                showPost();
            }
        });
    }

    @Override
    public void showImageGallery(List<QXMediaClip> mediaList, int position) {
        // Image, video and profile taps inside the post go to shared HubUtil helpers.
        HubUtil.showImage(this, mediaList, position);
    }

    @Override
    public void showUserInfo(String uid) {
        // The space id is passed along with the user id for profile pages.
        HubUtil.showUserInfo(this, uid, mSpaceId);
    }

    @Override
    public void playVideo(QXMediaClip qxMediaClip) {
        HubUtil.playVideo(this, qxMediaClip);
    }

    @Override
    public void showPerson(String userId) {
        // Same as showUserInfo: the profile opens with the space id.
        HubUtil.showUserInfo(this, userId, mSpaceId);
    }

    // ---------- 右上角菜单 ----------

    @Override
    public void pop_clickTop() {
        // Example: isTop 0 gives type 1 (pin), and any other value gives 0 (unpin); the same type
        // is stored locally on success.
        final int type = mPost.getIsTop() == 0 ? 1 : 0;
        HubRequestHelper.topPost(this, type, mPost.getId(), new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                // Stored locally and redrawn instead of refetching the post.
                mPost.setIsTop((long) type);
                SpaceDetailFragment.isFlush = true;
                showPost();
                Toast.makeText(PostDetailActivity.this, type == 1 ? "置顶成功" : "取消置顶成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void pop_clickCopy() {
        // 选择圈子后把帖子复制为新帖
        chooseSpaceFor("copy");
    }

    @Override
    public void pop_clickRelay() {
        // Forwarding uses the same space picker as copying, told apart by the type string.
        chooseSpaceFor("forward");
    }

    /**
     * 选择圈子，再把帖子复制（copy）或转发（forward）过去
     */
    private void chooseSpaceFor(String forwardType) {
        // The picker receives the whole loaded post, so mPost must be set.
        Intent intent = new Intent(this, MySpaceListActivity.class);
        intent.putExtra("FORWARD_POST_TYPE", forwardType);
        intent.putExtra("POST_DATA", mPost);
        startActivity(intent);
    }

    @Override
    public void pop_clickReport() {
        Intent intent = new Intent(this, ReportPostAvtivity.class);
        intent.putExtra("POST_ID", mPostId);
        startActivity(intent);
    }

    @Override
    public void pop_clickDelete() {
        // Deletion happens only after the user confirms; "取消" just closes the dialog.
        new AlertDialog.Builder(this).setMessage("确定删除该帖子？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePost();
                    }
                }).show();
    }

    private void deletePost() {
        HubRequestHelper.deletePost(this, Long.valueOf(mSpaceId), mPost.getId(), "/brandSpacePost/v1/delBrandSpacePost", new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                // The feed is marked for refresh and the screen closes, since the post no longer
                // exists.
                SpaceDetailFragment.isFlush = true;
                finish();
            }
        });
    }

    @Override
    public void pop_cliclNotice(int isNotice) {
        // Example: a current isNotice of 0 sends 1 (set as notice); any other value sends 0.
        final int type = isNotice == 0 ? 1 : 0;
        HubRequestHelper.noticePost(this, type, mPost.getId(), mSpaceId, new ToastBack() {
            @Override
            public void onData(JSONObject pData) {
                // Stored locally, and showPost then shows or hides the read-count line to match.
                mPost.setIsNotice(type);
                SpaceDetailFragment.isFlush = true;
                showPost();
                Toast.makeText(PostDetailActivity.this, type == 1 ? "已设为公告" : "已取消公告", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void jumpSpace() {
        // Opens the post's space; the menu offers this only when the screen was not opened from
        // inside the space.
        Intent intent = new Intent(this, SpaceDetialActivity.class);
        intent.putExtra("SPACE_ID", mSpaceId);
        startActivity(intent);
    }
}
