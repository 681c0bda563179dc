/*
 * Shows reminder notifications (replies, likes, mentions, votes, admin changes and similar) from
 * the local message table, refreshes them from the server on pull, and opens the screen each type
 * points to when tapped. On create it resets the matching unread count, loads the first page of
 * LIMIT rows and calls autoRefresh. onRefresh runs getMyMsgFromNet, which merges replies and likes
 * per post with sortMsgInfo, stores the result and reloads the first page. splitMsgInfo turns a
 * message's parsed XML content into display icon, nickname, post id and text, and MessageActivity
 * calls it too. Load-more appends the next page, and the swipe menu deletes a row from the table
 * and the list.
 */
package com.dalveto.xiaoquan.notice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.dalveto.xiaoquan.me.activity.RechargeRecordActvity;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.notice.adapter.RemindNoticeAdapter;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.XmlPullUtil;
import com.dalveto.xiaoquan.utils.db.MyMsgDao;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenu;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuCreator;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuItem;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒
 *
 */
public class RemindNoticeActivity extends BaseActivity implements AbOnListViewListener{
	/**
	 * Start row for page reloads; nothing here changes it, so reloads always read from the top.
	 */
	private long offset = 0;
	private static final long LIMIT = 10;//每页几条
	/**
	 * Adapter's backing list, changed in place and indexed directly by the click and delete
	 * handlers.
	 */
	private List<QXNotifyMessage> infoList;
	private SwipeMenuListView listView;
	private RemindNoticeAdapter remindNoticeAdapter;
	private Dao myMsgDao;
	/**
	 * Created on the first post-based tap in gotoPostDetail and reused for later taps.
	 */
	private DialogUtil loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initView();
		initSwipeMenu();
		initData();
	}

	private void initData() {
		// Same unread reset as in MessageActivity, but keyed by the MD5 of a different fixed
		// string.
		DatabaseManager.getInstance().resetConvUnreadCount(MD5.md5("com.dalveto.xiaoquan.notice"));
		if (MessageListFragment.getInstance() != null) {
			MessageListFragment.getInstance().refreshData();
		}
		ChatManager.getInstance().checkUnreadMessage();
		
		infoList = query(offset, LIMIT);
		remindNoticeAdapter = new RemindNoticeAdapter(this,infoList);
		listView.setAdapter(remindNoticeAdapter);
		listView.autoRefresh();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row index comes from the adapter's getItemId for the clicked position and is
				// used to pick the message from infoList.
				final QXNotifyMessage msgInfo = infoList.get((int) (((SwipeMenuListView)parent).getAdapter().getItemId(position)));
				gotoPostDetail(msgInfo);
			}

		});
	}

	/**
	 * 跳转详情
	 */
	private void gotoPostDetail(final QXNotifyMessage msgInfo) {
		// Each msgType picks a destination. Types not listed, such as 1, 3, 4, 11, 17 and 99, do
		// nothing on tap.
		switch (msgInfo.getMsgType()) {
		case 2://加入新空间同意通知
			// Only flag 1 opens the space; any other flag leaves the tap without effect.
			if(msgInfo.getFlag()==1){
				Intent mIntent =new Intent(getApplicationContext(),SpaceDetialActivity.class);
				mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
				startActivity(mIntent);
			}
			break;
		case 5:// 回复加入的话题
		case 6:// 点赞
		case 7:// 艾特
		case 8:
		case 9:
		case 10:// 投票提醒
		case 18://群公告
			// Post-based types first fetch the post detail under a loading dialog, and open
			// PostDetailActivity only when the server returns data.
			if (loadingDialog == null) {
				loadingDialog = DialogUtil.showLoadingDialog(this);
			}
			loadingDialog.show();
			HubRequestHelper.getPostDetail(this, msgInfo.getPostId(), 0, new HubRequestHelper.OnDataBack<JSONObject>() {
						@Override
						public void onData(JSONObject obj) {
							if (obj != null) {
								QXPost post = JSON.toJavaObject(obj, QXPost.class);
								Intent mIntent =new Intent(RemindNoticeActivity.this,PostDetailActivity.class);
								mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
								mIntent.putExtra("POST_ID", msgInfo.getPostId());
								startActivity(mIntent);
								// The dialog is dismissed after the next screen has been started.
								DialogUtil.dismissDialog(loadingDialog);
							}
						}
						@Override
						public void onFail(String code) {
							DialogUtil.dismissDialog(loadingDialog);
						}
					});
			break;
		case 12://被设置为管理员
			Intent mIntent =new Intent(getApplicationContext(),SpaceDetialActivity.class);
			mIntent.putExtra("SPACE_ID", msgInfo.getSpaceId());
			startActivity(mIntent);
			break;
		case 21:
			// Type 21 opens the recharge record screen without passing any message data.
			Intent rechargeIntent =new Intent(getApplicationContext(),RechargeRecordActvity.class);
			startActivity(rechargeIntent);
			break;
		default:
			break;
		}
	}

	private List<QXNotifyMessage> query(long offset, long limit) {
		List<QXNotifyMessage> infoList = MyMsgDao.getInstance(this).queryPage(offset, LIMIT, false);
		return infoList;
	}

	private void initView() {
		createActionBar().createLeftBtn().createMainTitle("提醒通知");
		listView = (SwipeMenuListView) findViewById(R.id.listview);
		// Routes the list's pull-refresh and load-more to onRefresh and onLoadMore.
		listView.setAbOnListViewListener(this);
	}
	
	@Override
	protected void barLeftClick() {
		finish();
	}
	
	private void initSwipeMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,0x25)));
				// 90 dp delete button; at density 3.0, dp2px gives 270 px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				try {
					// The row is deleted from the database first; a SQLException leaves the list
					// untouched.
					MyMsgDao.getInstance(RemindNoticeActivity.this)
							.getDao().delete(infoList.get(position));
					infoList.remove(position);
					remindNoticeAdapter.notifyDataSetChanged();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRefresh() {
		getMyMsgFromNet();
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already shown, so with 20 shown it reads rows 20 to 29.
		infoList.addAll(query(infoList.size(), LIMIT));
		remindNoticeAdapter.notifyDataSetChanged();
		listView.stopLoadMore();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	public void getMyMsgFromNet() {
		// Requests category "2" messages. Results are processed only while the list is in
		// pull-refresh state, and the refresh is stopped in either case.
		HubRequestHelper.getMyMsgList(this, CurrentUser.getUser().getToken(),
				"2", new HubRequestHelper.OnDataBack<JSONObject>() {
					@Override
					public void onData(JSONObject obj) {
						if(RemindNoticeActivity.this.listView.ismPullRefreshing()){
							List<QXNotifyMessage> list = JSON.parseArray(obj.getString("msgList").toString(), QXNotifyMessage.class);
							// An empty server list keeps the current rows; only a non-empty one
							// clears and reloads the first page.
							if(list.size()>0){
								infoList.clear();
								// Ids are collected before sortMsgInfo merges messages, so
								// messages that get merged away are still reported to the server.
								List<Long> msgIds = new ArrayList<Long>();
								for (QXNotifyMessage info : list) {
									msgIds.add(info.getMsgId());
								}
								// Merged and formatted messages are stored, then the first page is
								// reread from the table.
								list = sortMsgInfo(list);
								MyMsgDao.getInstance(getApplicationContext()).insertData(list);
								infoList.addAll(query(offset, LIMIT));
								remindNoticeAdapter.notifyDataSetChanged();
								// The status update result is not used; both callbacks are empty.
								HubRequestHelper.batchUpdateMsgStatus(RemindNoticeActivity.this, msgIds, CurrentUser.getUser().getToken(), new HubRequestHelper.OnDataBack<JSON>() {
									@Override
									public void onData(JSON data) {
									}
									@Override
									public void onFail(String code) {
									}
								});
							}
						}
						RemindNoticeActivity.this.listView.stopRefresh();
					}
					@Override
					public void onFail(String code) {
						// On failure the list is rebuilt from the first locally stored page.
						infoList.clear();
						infoList.addAll(query(offset, LIMIT));
						remindNoticeAdapter.notifyDataSetChanged();
						listView.stopRefresh();
					}
				});
	}

	/**
	 * Collapses reply (type 5) and like (type 6) messages to one entry per post and type, and
	 * formats every message with splitMsgInfo. Other messages keep their input order and come
	 * first. The merged entries follow in HashMap iteration order, which is not defined.
	 */
	private List<QXNotifyMessage> sortMsgInfo(List<QXNotifyMessage> infoList) {
		Map<String, QXNotifyMessage> map = new HashMap<>();
		List<QXNotifyMessage> tempInfo = new ArrayList<>();
		for (QXNotifyMessage info : infoList) {
			Map<String, String> contentMap = XmlPullUtil.getMapFromXml(info.getContent());

			// The merge key is postId, ":" and the type. Example: replies from A and then B on
			// post 42 give A the message "A/" and the key "42:5". B then gets "B/A/" and replaces
			// A in the map, so only B's message remains.
			if (info.getMsgType()==5 || info.getMsgType()==6) {// 回复、点赞合并
				info.setMessage(
						contentMap.get("nickName")
								+ "/"
								+ (map.containsKey(contentMap.get("postId") + ":" + info.getMsgType()) ? map.get(contentMap.get("postId") + ":" + info.getMsgType()).getMessage() : ""));
				// postId is overwritten with the merge key here; splitMsgInfo later sets it back
				// to the real postId from the content.
				info.setPostId(contentMap.get("postId") + ":" + info.getMsgType());
				map.put(info.getPostId(), info);
			} else {
				tempInfo.add(info);
				splitMsgInfo(info, contentMap);
			}
		}
		
		// Each surviving merged entry is formatted only now, once its message holds the chain of
		// sender names.
		for(String setKey: map.keySet()){
			Map<String, String> contentMap = XmlPullUtil.getMapFromXml(map.get(setKey).getContent());
			splitMsgInfo(map.get(setKey), contentMap);
			tempInfo.add(map.get(setKey));
		}
		return tempInfo;
	}

	/**
	 * Fills display fields from the parsed content map. Every type gets spaceName and spaceId,
	 * then the msgType switch sets icon, nickname, post id and text. Types 5 and 6 split the
	 * message at "/" and keep the first name, which sortMsgInfo puts there as the latest sender.
	 */
	public static void splitMsgInfo(QXNotifyMessage info,
			Map<String, String> contentMap) {
		info.setSpaceName(contentMap.get("spaceName"));
		info.setSpaceId(contentMap.get("spaceId"));
		switch (info.getMsgType()) {
		case 1:
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("nickName"));
			info.setValidateContent(contentMap.get("validateContent"));
			break;
		case 2:
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("spaceName"));
			// The joinResult value is placed in front of the fixed suffix, so the text reads as
			// that result followed by 了你的加入请求.
			info.setMessage(contentMap.get("joinResult") + "了你的加入请求");
			break;
		case 3:
			// Type 3 takes the icon from the sender image instead of the content map, as type 10
			// does.
			info.setIcon(info.getSenderImage());
			info.setNickName(contentMap.get("nickName"));
			info.setMessage("退出了" + contentMap.get("spaceName"));
			break;
		case 4: // 话题删除
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("spaceName"));
			info.setMessage("你发布的"
					+ (contentMap.get("postContent") != null ? contentMap
							.get("postContent") : "内容") + "被删除了");
			break;
		case 5:// 回复
			String[] usernames = info.getMessage().split("/");
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("nickName"));
			info.setPostId(contentMap.get("postId"));
			// A reply count of "0" is shown as 1, e.g. "B 等1人回复了 hi"; any other count is used as
			// given.
			info.setMessage(usernames[0]
					+ " 等"
					+ ("0".equals(contentMap.get("postReplyCount")) ? "1"
							: contentMap.get("postReplyCount")) + "人回复了 "
					+ (contentMap.get("replyContent") != null ? contentMap
							.get("replyContent") : ""));
			break;
		case 6: // 点赞
			info.setIcon(contentMap.get("icon"));
			String[] names = info.getMessage().split("/");
			info.setNickName(contentMap.get("nickName"));
			info.setPostId(contentMap.get("postId"));
			// Same pattern as replies, using postFavoriteCount and the post content.
			info.setMessage(names[0]
					+ " 等"
					+ ("0".equals(contentMap.get("postFavoriteCount")) ? "1"
							: contentMap.get("postFavoriteCount")) + "人赞了"
					+ (contentMap.get("postContent") != null ? contentMap
							.get("postContent") : ""));
			break;
		case 7: // 艾特
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("nickName"));
			info.setPostId(contentMap.get("postId"));
			info.setMessage("提到了你 "
					+ (contentMap.get("postContent") != null ? contentMap.get("postContent") : ""));
			break;
		case 10: // 投票提醒
			info.setIcon(info.getSenderImage());
			info.setNickName(info.getSenderName());
			info.setPostId(contentMap.get("postId"));
			info.setMessage(contentMap.get("votePostName") + "的投票结果出来了");
			break;
		case 11:
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("spaceName"));
			info.setMessage("你已被开除出圈子");
			break;
		case 12:
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("spaceName"));
			info.setMessage("你已被设置为管理员");
			break;
		case 17:
			info.setNickName(contentMap.get("nickName"));
			info.setIcon(contentMap.get("icon"));
			info.setMessage(contentMap.get("nickName") + "赠送给你一个" + contentMap.get("giftName"));
			break;
		case 18: // 群公告
			info.setNickName(contentMap.get("nickName"));
			info.setIcon(contentMap.get("icon"));
			info.setPostId(contentMap.get("postId"));
			// The ": " prefix is added only when postContent exists; otherwise the text ends after
			// the space.
			info.setMessage("在圈内发布了公告" + " " + (contentMap.get("postContent") != null ? ": " + contentMap.get("postContent") : ""));
			break;
		case 99:
			info.setIcon(contentMap.get("icon"));
			info.setNickName(contentMap.get("spaceName"));
			info.setMessage(contentMap.get("nickName") + "发布了新内容" + contentMap.get("postContent"));
			break;
		default:
			break;
		}
	}

}
