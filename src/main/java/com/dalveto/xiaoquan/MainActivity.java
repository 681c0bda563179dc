/*
 * Builds the main four-tab screen once a saved token exists, and otherwise hands off to the login
 * screen. onCreate creates each tab fragment a single time; a tap on a tab goes through selectTab,
 * which rebuilds the title bar and shows that fragment in R.id.content. In parallel it refreshes
 * the user from the server and starts the IM login. The message tab remembers whether the chat or
 * the notice page was picked last. Unread marks are recomputed on start and on every
 * "UNREAD_COUNT_UPDATED" local broadcast, and the one registered MessageListener is told about
 * each refresh.
 */
package com.dalveto.xiaoquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.discover.fragment.DiscoverTabFragment;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.me.fragment.MeTabFragment;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.notice.fragment.XQNoticeFragment;
import com.dalveto.xiaoquan.space.fragment.XQSpaceListFragment;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.view.CustomMessageTitleView;

/**
 * 主界面：圈子、发现、消息、我 四个标签，内容放在 R.id.content 中。
 * 消息标签的标题栏可在会话与通知之间切换。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		CustomMessageTitleView.CustomMessageTitleListener
{
	/**
	 * The four tab views; selectTab marks exactly the tapped one as selected. messageFlagView is
	 * the dot on the message tab, visible while there is any unread chat or notice.
	 */
	private View spaceTab, discoverTab, messageTab, meTab;
	private View messageFlagView;
	private CustomMessageTitleView messageTitleView;

	/**
	 * The fragments are created once in onCreate, and those same instances are passed to replace
	 * on every tab switch.
	 */
	private XQSpaceListFragment spaceFragment;
	private DiscoverTabFragment discoverFragment;
	private MessageListFragment chatFragment;
	private XQNoticeFragment noticeFragment;
	private MeTabFragment meFragment;
	/**
	 * 消息标签当前显示的页面：会话或通知
	 */
	private Fragment messageFragment;
	/**
	 * Holds at most one listener: a later registMessageListener replaces the earlier one.
	 */
	private MessageListener messageListener;

	/**
	 * Registered in onCreate after the views exist, because refreshUnread writes to
	 * messageTitleView and messageFlagView.
	 */
	private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshUnread();
		}
	};

	/**
	 * 未读消息数变化时通知当前的消息页面
	 */
	public interface MessageListener
	{
		void applyMessage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 未登录时进入登录界面
		if (TextUtils.isEmpty(CurrentUser.getUser().getToken()))
		{
			startActivity(new Intent(this, LoginActivity.class));
			// Returning here skips setContentView and all view setup, so no other method of this
			// screen may run on these fields.
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		spaceTab = findViewById(R.id.spaceTab);
		discoverTab = findViewById(R.id.discoverTab);
		messageTab = findViewById(R.id.messageTab);
		meTab = findViewById(R.id.meTab);
		messageFlagView = findViewById(R.id.messageFlagView);
		spaceTab.setOnClickListener(this);
		discoverTab.setOnClickListener(this);
		messageTab.setOnClickListener(this);
		meTab.setOnClickListener(this);

		messageTitleView = new CustomMessageTitleView(this);
		messageTitleView.setListener(this);

		spaceFragment = new XQSpaceListFragment();
		discoverFragment = new DiscoverTabFragment();
		chatFragment = new MessageListFragment();
		noticeFragment = new XQNoticeFragment();
		meFragment = new MeTabFragment();
		// The message tab first shows the chat list; chatClick and noticeClick change this later.
		messageFragment = chatFragment;

		// Registered only after messageTitleView and messageFlagView are set, so a broadcast can
		// never reach refreshUnread while those views are null.
		LocalBroadcastManager.getInstance(this).registerReceiver(mUnreadReceiver, new IntentFilter("UNREAD_COUNT_UPDATED"));
		// tokenLogin is asynchronous, so the first tab and the unread marks below are shown from
		// locally stored data before the server answers.
		tokenLogin();
		selectTab(spaceTab);
		refreshUnread();
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadReceiver);
		super.onDestroy();
	}

	/**
	 * 用保存的token登录，刷新用户信息并登录IM
	 */
	private void tokenLogin()
	{
		HubRequestHelper.tokenLogin(this, new HubRequestHelper.OnDataBack<JSONObject>()
		{
			@Override
			public void onData(JSONObject obj)
			{
				QXUser user = CurrentUser.getUser();
				// Merges the server's fields into the stored user object, and setCurrentUser then
				// saves the merged user.
				user.update(JSON.toJavaObject(obj, QXUser.class));
				CurrentUser.setCurrentUser(user);
				HubIM.loginEnd(String.valueOf(CurrentUser.getUser().getId()));
			}

			@Override
			public void onFail(String code)
			{
				// 10030 时 HubRequestHelper 已转到登录界面
				if (!"10030".equals(code))
				{
					// For any other failure code the IM login still goes ahead, using the id of
					// the locally stored user.
					HubIM.loginEnd(String.valueOf(CurrentUser.getUser().getId()));
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		selectTab(v);
	}

	/**
	 * 切换标签：设置标题栏并显示对应的页面
	 */
	private void selectTab(View tab)
	{
		spaceTab.setSelected(tab == spaceTab);
		discoverTab.setSelected(tab == discoverTab);
		messageTab.setSelected(tab == messageTab);
		meTab.setSelected(tab == meTab);
		Fragment fragment;
		// The action bar is rebuilt on every switch, so each case only has to add its own title
		// and right button.
		createActionBar();
		// Any view whose id is not one of the first three cases falls into default and opens the
		// "我" tab.
		switch (tab.getId())
		{
		case R.id.spaceTab:
			createMainTitle("小圈").createRightMainBtn(R.drawable.kuo_zhan_selector);
			fragment = spaceFragment;
			break;
		case R.id.discoverTab:
			createMainTitle("发现").createRightMainBtn(R.mipmap.btn_refresh);
			fragment = discoverFragment;
			break;
		case R.id.messageTab:
			createCustomTitle(messageTitleView).createRightMainBtn(R.drawable.talk);
			// Uses messageFragment rather than chatFragment, so coming back to the message tab
			// restores whichever page, chat or notice, was last picked.
			fragment = messageFragment;
			break;
		default:
			createMainTitle("我");
			fragment = meFragment;
			break;
		}
		showFragment(fragment);
	}

	private void showFragment(Fragment fragment)
	{
		// Skips the transaction when the container already holds this fragment, so tapping the
		// current tab again leaves the content as it is.
		if (getSupportFragmentManager().findFragmentById(R.id.content) != fragment)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
		}
	}

	@Override
	public void chatClick()
	{
		// messageFragment is updated before showing, so a later selectTab(messageTab) returns to
		// this page.
		messageFragment = chatFragment;
		showFragment(messageFragment);
	}

	@Override
	public void noticeClick()
	{
		messageFragment = noticeFragment;
		showFragment(messageFragment);
	}

	/**
	 * 刷新会话与通知的未读标记
	 */
	private void refreshUnread()
	{
		// The chat mark comes from the user's noRead count, and the notice mark from the sum of
		// the two saved counts. For example, with noRead 0, notice 0 and apply 2, the chat flag is
		// hidden, the notice flag is shown and the tab dot is visible.
		boolean chatUnread = CurrentUser.getUser().getNoRead() > 0;
		boolean noticeUnread = SharedPreferencesUtils.getNoticeReadCount(this) + SharedPreferencesUtils.getApplyReadCount(this) > 0;
		messageTitleView.setChatFlagView(chatUnread);
		messageTitleView.setNoticeFlagViewVisible(noticeUnread);
		messageFlagView.setVisibility(chatUnread || noticeUnread ? View.VISIBLE : View.GONE);
		// The listener runs after the flags are set, so it sees the new state.
		if (messageListener != null)
		{
			messageListener.applyMessage();
		}
	}

	public void registMessageListener(MessageListener messageListener)
	{
		this.messageListener = messageListener;
	}

	/**
	 * Clears whichever listener is registered, regardless of who registered it.
	 */
	public void unRegistMessageListener()
	{
		this.messageListener = null;
	}
}
