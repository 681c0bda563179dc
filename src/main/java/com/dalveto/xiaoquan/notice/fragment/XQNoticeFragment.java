/*
 * Shows the user's notification messages from the local MyMsgDao store in a swipe-to-delete list,
 * loads more of them ten at a time, and refreshes them from the server on pull-down. A fixed
 * header row carries the unread join-request badge and opens MessageActivity. A refresh downloads
 * the message list, stores it locally, reloads the first page from the store and then reports the
 * downloaded ids as read. Every path changes infoList before calling notifyDataSetChanged on the
 * adapter built over it. The host must be a MainActivity, whose bar and message callbacks this
 * fragment registers in onResume and drops in onStop.
 */
package com.dalveto.xiaoquan.notice.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.SelectSpaceActivity;
import com.dalveto.xiaoquan.me.activity.RechargeRecordActvity;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.notice.activity.MessageActivity;
import com.dalveto.xiaoquan.notice.adapter.RemindNoticeAdapter;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DeviceInfo;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.DraggableFlagView;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenu;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuCreator;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuItem;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class XQNoticeFragment extends BaseFragment implements BaseActivity.ActionBarListener,
        AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener,
        AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener,
        MainActivity.MessageListener {

    /**
     * Page size passed to MyMsgDao.queryPage, both for the first page and for each footer load.
     */
    private static final long LIMIT = 10L;

    private RemindNoticeAdapter adapter;
    private List<QXNotifyMessage> infoList;
    private SwipeMenuListView listView;
    private MainActivity baseActivity;
    private AbPullToRefreshView refreshView;
    /**
     * Offset used when reloading after a server refresh or failure; nothing in this class changes
     * it, so those reloads always take the first page.
     */
    private long offset = 0;
    private DraggableFlagView applyFlagView;

    private View joinSpaceApplyView;
    /**
     * Starts true so that the first onResume triggers a header refresh; later resumes refresh only
     * when the stored notice unread count is above zero.
     */
    private boolean isRefresh = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host is not a MainActivity; onResume and
        // onStop depend on its listener registration methods.
        this.baseActivity = (MainActivity) context;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_notice, null);
        joinSpaceApplyView = inflater.inflate(R.layout.item_notice_header,
                null);
        refreshView = (AbPullToRefreshView) view
                .findViewById(R.id.refreshView);
        listView = (SwipeMenuListView) view
                .findViewById(R.id.listView);
        applyFlagView = (DraggableFlagView) joinSpaceApplyView
                .findViewById(R.id.applyFlagView);

        // The list's own pull handling is switched off; refresh and load-more arrive through the
        // refreshView listeners set on the next lines.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        listView.setMenuCreator(createSwipeMenu());
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        infoList = new ArrayList<QXNotifyMessage>();
        // Added as non-selectable, so a tap on the header reaches only its own click listener and
        // never onItemClick.
        listView.addHeaderView(joinSpaceApplyView, null, false);

        adapter = new RemindNoticeAdapter(getContext(), infoList);
        listView.setAdapter(adapter);
        joinSpaceApplyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清空申请未读消息
                SharedPreferencesUtils.setApplyReadCount(getContext(), 0);
                // Sent after the stored count is zeroed, so any receiver of UNREAD_COUNT_UPDATED
                // reads the cleared value.
                LocalBroadcastManager.getInstance(baseActivity).sendBroadcast(
                        new Intent("UNREAD_COUNT_UPDATED"));
                Intent mIntent = new Intent(getContext(), MessageActivity.class);
                startActivity(mIntent);
            }
        });

        // Fills the list from the local store straight away, before any server refresh has run.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays true if it is already set; otherwise it becomes true only when unread notices are
        // recorded. For example, a count of 3 triggers a refresh and a count of 0 does not.
        isRefresh = isRefresh ? isRefresh : SharedPreferencesUtils.getNoticeReadCount(getContext()) > 0;
        if (isRefresh) {
            // Cleared before the refresh starts, so the next resume does not repeat it unless new
            // unread notices are recorded.
            isRefresh = false;
            refreshView.headerRefreshing();
        }
        // The badge is recomputed from the stored count on each resume.
        applyMessage();
        baseActivity.registBarListener(this);
        baseActivity.registMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        baseActivity.unRegistBarListener();
        baseActivity.unRegistMessageListener();
    }

    private void initData() {
        infoList.addAll(query(0));
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter hides the offset field; callers pass 0, infoList.size() or that field.
     */
    private List<QXNotifyMessage> query(long offset) {
        List<QXNotifyMessage> infoList = MyMsgDao.getInstance(getContext())
                .queryPage(offset, LIMIT, false);
        return infoList;
    }

    /**
     * 创建侧滑菜单
     */
    private SwipeMenuCreator createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.style_color_primary);
                // set item width
                deleteItem.setWidth(DeviceInfo.dip2px(getContext(), 60));
                // set item title
                deleteItem.setTitle(getString(R.string.del));
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title fontsize
                deleteItem.setTitleSize(16);
                menu.addMenuItem(deleteItem);
            }
        };

        return creator;
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Uses the number of loaded rows as the offset. For example, with 20 rows loaded it asks
        // the store for rows 20 to 29.
        infoList.addAll(query(infoList.size()));
        adapter.notifyDataSetChanged();
        refreshView.onFooterLoadFinish();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        //清空通知未读消息
        SharedPreferencesUtils.setNoticeReadCount(getContext(), 0);
        // The notice count is cleared and announced before the fetch starts, so the badge drops
        // even if the request then fails.
        LocalBroadcastManager.getInstance(baseActivity).sendBroadcast(
                new Intent("UNREAD_COUNT_UPDATED"));
        getMyMsgFromNet();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Looks the message up through parent's adapter, which resolves the position, instead of
        // indexing infoList directly.
        QXNotifyMessage message = (QXNotifyMessage) parent.getAdapter()
                .getItem(position);
        gotoPostDetail(message);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        try {
            // The row is deleted from the database first; infoList and the view change only if
            // that succeeds. Otherwise the exception is printed and the list stays as it was.
            MyMsgDao.getInstance(baseActivity).getDao()
                    .delete(infoList.get(position));
            infoList.remove(position);
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void right() {
        MobclickAgent.onEvent(getActivity(), "msg_menu");
        Intent intent = new Intent(getActivity(), SelectSpaceActivity.class);
        // NO_HISTORY keeps SelectSpaceActivity out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void subRight() {

    }

    private void gotoPostDetail(QXNotifyMessage msgInfo) {
        // Routes by message type. Types 5 to 10 and 18 open the post, 12 opens the space, 2 opens
        // the space only when the text starts with 同意 (agree), and 21 opens the recharge records.
        // Any other type does nothing.
        switch (msgInfo.getMsgType()) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 18:
                // 跳转到帖子详情
                Intent mIntent = new Intent(getContext(),
                        PostDetailActivity.class);
                mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
                mIntent.putExtra("POST_ID", msgInfo.getPostId());
                startActivity(mIntent);
                break;
            case 12:

                // mIntent is declared under the first case label but is in scope for the whole
                // switch, so the later cases only assign it.
                mIntent = new Intent(getContext(), SpaceDetialActivity.class);
                mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
                startActivity(mIntent);

                break;
            case 2:

                // A type 2 message needs a non-null text here, or startsWith throws.
                if (msgInfo.getMessage().startsWith("同意")) {
                    mIntent = new Intent(getContext(),
                            SpaceDetialActivity.class);
                    mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
                    startActivity(mIntent);
                }
                break;
            case 21:
                mIntent = new Intent(getContext(), RechargeRecordActvity.class);
                startActivity(mIntent);
                break;

            default:
        }

    }

    public void getMyMsgFromNet() {
        HubRequestHelper.getMyMsgList(getContext(), CurrentUser.getUser()
                .getToken(), "2", new HubRequestHelper.OnDataBack<JSONObject>() {

            @Override
            public void onData(JSONObject obj) {
                // Results are applied only while the pull refresh is still showing; in either case
                // the refresh indicator is closed at the end.
                if (refreshView.ismPullRefreshing()) {
                    List<QXNotifyMessage> list = JSON.parseArray(obj
                            .getString("msgList").toString(), QXNotifyMessage.class);

                    // An empty download leaves the current list untouched.
                    if (list.size() > 0) {
                        infoList.clear();
                        // Ids are gathered from the download before sorting and are sent to
                        // batchUpdateMsgStatus after the store is updated.
                        List<Long> msgIds = new ArrayList<Long>();
                        for (QXNotifyMessage info : list) {
                            msgIds.add(info.getMsgId());
                        }
                        list = HubUtil.sortMsgInfo(list);
                        // 存入数据库
                        MyMsgDao.getInstance(baseActivity).insertData(list);
                        // 重新查询
                        infoList.addAll(query(offset));
                        adapter.notifyDataSetChanged();

                        // 将查询到的消息标记为已读
                        HubRequestHelper.batchUpdateMsgStatus(baseActivity, msgIds, CurrentUser
                                .getUser().getToken(), new HubRequestHelper.OnDataBack<JSON>() {
                            @Override
                            public void onData(JSON data) {
                            }

                            @Override
                            public void onFail(String code) {
                            }
                        });

                    }
                }
                refreshView.onHeaderRefreshFinish();

            }

            @Override
            public void onFail(String code) {
                // On failure the list is rebuilt from the local store, so the previously stored
                // messages still show.
                infoList.clear();
                infoList.addAll(query(offset));
                adapter.notifyDataSetChanged();
                refreshView.onHeaderRefreshFinish();
            }
        });

    }

    @Override
    public void applyMessage() {
        // Sets the badge text: 0 hides the badge, 1 to 99 shows the number, and 100 or more shows
        // "99+", so 150 gives "99+".
        int applyNoRead = SharedPreferencesUtils.getApplyReadCount(getContext());
        if (applyNoRead != 0) {
            applyFlagView.setVisibility(View.VISIBLE);
            if (applyNoRead < 100) {
                applyFlagView.setText(applyNoRead + "");
            } else {
                applyFlagView.setText("99+");
            }
        } else {
            applyFlagView.setVisibility(View.GONE);
        }
    }
}
