/*
 * Shows the join-request notifications kept in a local message table as a paged list, with a
 * pull-to-refresh header that fetches new ones from the server. On create it clears the unread
 * count of the matching conversation, loads the first page of LIMIT rows from the table, and puts
 * the view into header refresh. getMyMsgFromNet fills display fields, stores the new messages,
 * reports their ids to the server and reloads the first page. Reaching the footer appends the next
 * page from the table. Tapping a row opens ShowJoinApplyActivity with that message, and the swipe
 * menu deletes a row from both the table and the list.
 */
package com.dalveto.xiaoquan.notice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_utils.MD5;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.notice.adapter.MessageTAdapter;
import com.dalveto.xiaoquan.space.activity.ShowJoinApplyActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.XmlPullUtil;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenu;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuCreator;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuItem;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 加入圈子申请
 */
public class MessageActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, SwipeMenuListView.OnMenuItemClickListener{
	/**
	 * Start row for page reloads; nothing here changes it, so every reload reads from the top.
	 */
	private long offset = 0;
	private static final long LIMIT = 10;
	/**
	 * Backing list shared with messageAdapter. It is changed in place and then
	 * notifyDataSetChanged is called, so it must stay the instance the adapter was built with.
	 */
	private List<QXNotifyMessage> msgInfoList;
	private SwipeMenuListView listView;
	private AbPullToRefreshView refreshView;
	private Dao myMsgDao;
	private MessageTAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		initData();
	}

	private void initData() {
		// Resets the unread count of the conversation keyed by the MD5 of a fixed string. It then
		// refreshes the message list fragment if one exists and rechecks unread messages.
		DatabaseManager.getInstance().resetConvUnreadCount(MD5.md5("com.dalveto.xiaoquan.application"));
		if (MessageListFragment.getInstance() != null) {
			MessageListFragment.getInstance().refreshData();
		}
		ChatManager.getInstance().checkUnreadMessage();
		// The list starts from the first locally stored page; server data is added later by
		// getMyMsgFromNet.
		msgInfoList = query(offset, LIMIT);
		messageAdapter = new MessageTAdapter(this, msgInfoList);
		listView.setAdapter(messageAdapter);
		refreshView.setOnFooterLoadListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// Puts the view into header-refresh state, which getMyMsgFromNet reads through
		// ismPullRefreshing to decide whether to empty the list.
		refreshView.headerRefreshing();
	}

	private List<QXNotifyMessage> query(long offset, long limit) {
		// Reads one page of LIMIT rows starting at offset. This screen passes true as the last
		// flag where RemindNoticeActivity passes false to the same DAO.
		List<QXNotifyMessage> infoList = MyMsgDao.getInstance(this).queryPage(
				offset, LIMIT, true);
		return infoList;
	}

	private void initView() {
		createActionBar().createMainTitle("加入圈子申请").createLeftBtn();
		refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
		listView = (SwipeMenuListView) findViewById(R.id.listview);

		// The list's own pull features are off because refreshView supplies the header and footer.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		listView.setMenuCreator(createSwipeMenu());
		listView.setOnMenuItemClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row's message is passed whole as the "POST_DATA" extra, so QXNotifyMessage
				// must be storable in an Intent.
				QXNotifyMessage info = (QXNotifyMessage) adapterView
						.getAdapter().getItem(position);
				Intent intent = new Intent(MessageActivity.this,
						ShowJoinApplyActivity.class);
				intent.putExtra("POST_DATA", info);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void barLeftClick() {
		finish();
	}

	public void getMyMsgFromNet() {
		// Requests category "1" messages for the current user's token. Both callbacks end by
		// stopping the header and footer spinners.
		HubRequestHelper.getMyMsgList(this, CurrentUser.getUser().getToken(),
				"1", new HubRequestHelper.OnDataBack<JSONObject>() {
					@Override
					public void onData(JSONObject obj) {
						if (obj != null) {
							List<QXNotifyMessage> list = JSON.parseArray(obj.getString("msgList"), QXNotifyMessage.class);
							// Only during a pull refresh is the list emptied before the reload
							// below; otherwise the reloaded page is appended to the rows already
							// shown.
							if(refreshView.ismPullRefreshing()){
								msgInfoList.clear();
								messageAdapter.notifyDataSetChanged();
							}
							if(list.size()>0){
								List<Long> msgIds = new ArrayList<Long>();
								for (QXNotifyMessage info : list) {
									// Fills icon, nickname and text from the XML content before
									// saving, so stored rows can be shown without parsing again.
									RemindNoticeActivity.splitMsgInfo(info, XmlPullUtil.getMapFromXml(info.getContent()));
									msgIds.add(info.getMsgId());
								}
								MyMsgDao.getInstance(MessageActivity.this).insertData(list);
								// Reports the fetched ids to the server. Success is ignored, and a
								// failure only shows the returned code.
								HubRequestHelper.batchUpdateMsgStatus(MessageActivity.this, msgIds, CurrentUser.getUser().getToken(), new HubRequestHelper.OnDataBack<JSON>() {

									@Override
									public void onData(JSON data) {
									}
									
									@Override
									public void onFail(String code) {
										ToastHelper.show(getApplicationContext(), code);
									}
								});
							}
							// The page shown is reread from the local table rather than taken from
							// the server list, so new rows appear in the table's query order.
							msgInfoList.addAll(query(offset, LIMIT));
							messageAdapter.notifyDataSetChanged();
						}
						refreshView.onFooterLoadFinish();
						refreshView.onHeaderRefreshFinish();
					}
					
					@Override
					public void onFail(String code) {
						ToastHelper.show(getApplicationContext(), code);
						// On failure the list falls back to the first locally stored page.
						msgInfoList.clear();
						msgInfoList.addAll(query(offset, LIMIT));
						messageAdapter.notifyDataSetChanged();
						refreshView.onFooterLoadFinish();
						refreshView.onHeaderRefreshFinish();
					}
				});
	}
	
	private SwipeMenuCreator createSwipeMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplication().getApplicationContext());
				deleteItem.setBackground(R.color.style_color_primary);
				// 60 dp converted to pixels for the screen density, e.g. 120 px at density 2.0.
				deleteItem.setWidth(dp2px(60));
				deleteItem.setTitle(getString(R.string.del));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(16);
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		try {
			// Deletes the database row before removing it from the list; if the delete throws
			// SQLException, the list keeps the row.
			MyMsgDao.getInstance(getApplicationContext()).getDao().delete(msgInfoList.get(position));
			msgInfoList.remove(position);
			messageAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The offset is the number of rows already shown. With 10 shown, the next page starts at
		// row 10. The query returns directly, so both spinners are stopped right after.
		msgInfoList.addAll(query(msgInfoList.size(), LIMIT));
		messageAdapter.notifyDataSetChanged();
		refreshView.onFooterLoadFinish();
		refreshView.onHeaderRefreshFinish();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		getMyMsgFromNet();
	}
	
}
