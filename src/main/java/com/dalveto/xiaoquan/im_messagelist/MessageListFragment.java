/*
 * Shows the conversation list on the main screen and keeps it in step with the database through
 * EventBus events. onCreate builds the adapter, registers for events and sets itself as the static
 * instance. onViewCreated then wires up the swipe list, loads the data and attaches the adapter.
 * Swiping a row offers a delete action that clears its messages and conversation on a worker
 * thread; a Handler then refreshes the list through the static instance and closes the loading
 * dialog. The action bar's right button opens space selection while the fragment is between
 * onResume and onStop.
 */
package com.dalveto.xiaoquan.im_messagelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.avos.avoscloud.AVUtils;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.im_activity.SelectSpaceActivity;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_controller.ConverationAndMebeProThread;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.MessageEvent;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.notice.fragment.XQNoticeFragment;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenu;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuCreator;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuItem;
import com.dalveto.xiaoquan.utils.view.swipe.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 消息列表页，其中的对话数据都是从Database中获取的。
 */
public class MessageListFragment extends Fragment implements SwipeMenuListView.OnMenuItemClickListener,
		BaseActivity.ActionBarListener {
	public final static int CLEAR_CONVERSATION			= 1;

	private SwipeMenuListView				mListView;
	private MessageListAdapter              mAdapter;
	private BaseActivity                    baseActivity;

	//eventbus
	private EventBus eventBus = EventBus.getDefault();
	private ClearConversationHandler    clearHandler;
	private DialogUtil                  loadingDialog;
	public static MessageListFragment instance;

	/**
	 * Returns the last fragment that ran onCreate, or null if none has.
	 */
	public static MessageListFragment getInstance() {
		if (null != instance) return instance;

		return null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseActivity, and refreshIMStatus also casts it to MainActivity, so
		// any other host throws ClassCastException.
		baseActivity = (BaseActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		instance = this;
		mAdapter = new MessageListAdapter(getActivity());
		eventBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.im_message_main, container, false);
		// 使用 ButterKnife 初始化界面的 view
		ButterKnife.bind(this, contentView);
		refreshIMStatus();
		return contentView;
	}


	public void refreshIMStatus() {
		String                      title       = "";
		MainActivity mainActivity = ((MainActivity) baseActivity);
		// A status title is set only when the fragment in the content container is this list or
		// the notice fragment; otherwise an empty title is passed.
		Fragment frg = mainActivity.getSupportFragmentManager().findFragmentById(R.id.content);
		if(frg instanceof MessageListFragment || frg instanceof XQNoticeFragment){
			boolean isNetConnect = AVUtils.isConnected(baseActivity);
			boolean isIMConnect = ChatManager.getInstance().isConnect();
			Logger.d(String.format("network: %s im: %s",String.valueOf(isNetConnect), String.valueOf(isIMConnect)));
			/** 网络连接*/
			if(!isNetConnect){
				title = "未连接";
			} else {
				if(!isIMConnect){
					title = "连接中...";
				}
			}

		}

		baseActivity.createLeftTitle(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the provider's current data without reloading it, then takes over the
		// action bar callbacks until onStop.
		if (null != mAdapter) mAdapter.notifyDataSetChanged();
		baseActivity.registBarListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		baseActivity.unRegistBarListener();
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}


	/**
	 * 这个eventbus , 在收到一条消息后，会做一个刷新，主要应该是告诉adapter 数据发生了改变。
     */
	public void onEventMainThread(MessageEvent event) {
		// Only redraws; the provider is not reloaded, so new or removed conversations need one of
		// the refresh events below.
		if (null != mAdapter)
			mAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(EventBusNotice.UpdataConversation updataConversation) {
		refreshData();
	}

	public void onEventMainThread(IMConv conv) {
		refreshData();
	}

	/**
	 * Reloads before notifying. The null check covers events that arrive after onDestroyView has
	 * dropped the adapter, since the event registration lasts until onDestroy.
	 */
	public void refreshData(){
		if (null != mAdapter) {
			mAdapter.refreshFromDatabase();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rebuilds the adapter when onDestroyView dropped it and the view is being created again.
		if (null == mAdapter) mAdapter = new MessageListAdapter(getActivity());
		mListView = (SwipeMenuListView) getView().findViewById(R.id.id_listview_message);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// The adapter itself handles row clicks, while swipe menu clicks come back to
		// onMenuItemClick.
		mListView.setOnItemClickListener(mAdapter);
		mListView.setMenuCreator(createSwipeMenu());
		mListView.setOnMenuItemClickListener(this);
		mAdapter.refreshFromDatabase();
		mListView.setAdapter(mAdapter);
	}

	private SwipeMenuCreator createSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(R.color.style_color_primary);
				// set item width
				deleteItem.setWidth(Utils.dip2px(getContext(), 60));
				// set item title
				deleteItem.setTitle(getString(R.string.del));
				// set item title color and fontsize
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(16);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	@Override
	public void onDestroyView() {
		// With the adapter dropped, the event handlers and refreshData do nothing until
		// onViewCreated runs again.
		mAdapter = null;
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	public void notifyItemInserted(int position){
		mAdapter.notifyDataSetChanged();
		mListView.smoothScrollToPosition(position);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the only item, the delete item from createSwipeMenu. Here the position is
		// used directly, with no shift as in the adapter's click handler.
		IMConv conv = (IMConv)mAdapter.getItem(position);
		switch (index) {
			case 0:
				loadingDialog = DialogUtil.showLoadingDialog(baseActivity);
				loadingDialog.show();
				clearHandler = new ClearConversationHandler(loadingDialog);
				// The clear is queued on the ConverationAndMebeProThread. The handler is created
				// here on the main thread, so its reply is handled there.
				ConverationAndMebeProThread.getInstance().addRunable(new ClearConversationRunable(conv.convId ,clearHandler));
				break;
		}
	}

	@Override
	public void right() {
		MobclickAgent.onEvent(getActivity(),"msg_menu");
		Intent intent = new Intent(getActivity(), SelectSpaceActivity.class);
		// NO_HISTORY keeps the space picker off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	@Override
	public void subRight() {
	}

	/**
	 * 清除会话记录的任务，完成后通知 handler
	 */
	public static class ClearConversationRunable implements Runnable{

		private  String convId;
		private Handler handler;

		public ClearConversationRunable(String convId,Handler handler){
			this.convId = convId;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Messages are cleared before the conversation is deleted. The handler is notified
			// even when DatabaseManager was null and nothing was removed.
			toClearRecord(convId);
			if(handler != null){
				handler.sendEmptyMessage(CLEAR_CONVERSATION);
			}
		}

		/**
		 * 清除消息并删除会话
		 */
		private void toClearRecord(String convId){
			DatabaseManager dbMan = DatabaseManager.getInstance();
			if (dbMan != null) {
				dbMan.clearMsgs(convId, false);
				dbMan.deleteConversation(convId);
			}
		}
	}

	private static class ClearConversationHandler extends Handler {
		private DialogUtil loadingDialog;
		public ClearConversationHandler(DialogUtil loadingDialog){
			this.loadingDialog = loadingDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case CLEAR_CONVERSATION:
					// Goes through the static instance rather than holding the fragment, so the
					// reply refreshes whichever list is current.
					if(null != MessageListFragment.getInstance()) {
						MessageListFragment.getInstance().refreshData();
					}
					if(loadingDialog != null){
						if(loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

}
