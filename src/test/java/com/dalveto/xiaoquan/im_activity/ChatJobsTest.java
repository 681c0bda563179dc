package com.dalveto.xiaoquan.im_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.me.activity.SendGiftActivity;
import com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.obrovo.app.imagelib.widget.PicSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Chat from the Message tab: group chats with members of a space, their settings and name. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest
{
	private final Store store = Backend.start().getStore();

	/** The device's notification sound, which rings for a message that comes in. */
	@Before
	public void notificationSound()
	{
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void groupChatWithSpaceMembersAndRename()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User cat = SignedIn.user("阿猫");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "登山队");
		synchronized (store)
		{
			store.addMember(space, bob, "1");
			store.addMember(space, cat, "1");
		}
		MainActivity main = signedIn();
		click(main.findViewById(R.id.messageTab));
		main.click(main.findViewById(R.id.rightBtn));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectSpaceActivity.class.getName(), next.getComponent().getClassName());

		// pick the space, then two of its members
		SelectSpaceActivity spaces = Robolectric.buildActivity(SelectSpaceActivity.class, next).setup().get();
		final RecyclerView spaceList = (RecyclerView) spaces.findViewById(R.id.id_recyclerview_message);
		Backend.waitFor(() -> spaceList.getAdapter().getItemCount() > 0);
		click(row(spaceList, "登山队").findViewById(R.id.id_fl));
		next = shadowOf(spaces).getNextStartedActivity();
		SpaceMemberConvActivity members = Robolectric.buildActivity(SpaceMemberConvActivity.class, next).setup().get();
		final ListView memberList = (ListView) members.findViewById(R.id.id_recyclerview_message);
		Backend.waitFor(() -> memberList.getAdapter().getCount() == 2);
		click(item(memberList, "阿博").findViewById(R.id.id_fl));
		click(item(memberList, "阿猫").findViewById(R.id.id_fl));
		click(members.findViewById(R.id.confirm_action));
		Backend.waitFor(() -> shadowOf(members).peekNextStartedActivity() != null);
		next = shadowOf(members).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constant.CONVERSATION_TYPE_GROUP, next.getIntExtra("type", 0));
		String convId = next.getStringExtra("ConvId");
		AVIMConversation conv = ConversationManager.getInstance().lookUpConversationById(convId, false);
		assertEquals(3, conv.getMembers().size());
		assertTrue(conv.getMembers().contains(bob.id) && conv.getMembers().contains(cat.id));

		// the chat's settings: rename the group
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		idle();
		assertEquals("(3" + chat.getString(R.string.people) + ")", ((TextView) chat.findViewById(R.id.people_count_textview)).getText().toString());
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		next = shadowOf(chat).getNextStartedActivity();
		ChatSetActivity settings = Robolectric.buildActivity(ChatSetActivity.class, next).setup().get();
		idle();
		click(settings.findViewById(R.id.id_layout_rename));
		next = shadowOf(settings).getNextStartedActivity();
		ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class, next).setup().get();
		((EditText) rename.findViewById(R.id.edit_change_name)).setText("周末登山");
		click(rename.findViewById(R.id.commit_btn));
		Backend.waitFor(() -> "周末登山".equals(((TextView) chat.findViewById(R.id.main_title_textview)).getText().toString()));
		assertEquals("周末登山", conv.getName());
		IMConv stored = null;
		for (IMConv c : DatabaseManager.getInstance().loadConvs())
		{
			if (convId.equals(c.getConvId()))
			{
				stored = c;
			}
		}
		assertNotNull(stored);
		assertEquals("周末登山", stored.getConvTitle());
	}

	@Test
	public void imageFromPickerShowsInTheOthersConversationList() throws Exception
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "摄影社");
		synchronized (store)
		{
			store.addMember(space, bob, "1");
		}
		MainActivity main = signedIn();
		SearchFromNet.openSingleChat(main, bob.id, space.id, "阿博", null);
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		String convId = next.getStringExtra("ConvId");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
		idle();

		// the project's picker hands back one photo
		click(chat.get().findViewById(R.id.id_showAddBtn));
		click(chat.get().findViewById(R.id.id_selectImages));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		Intent pick = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.jpg");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<ImageBean> images = new ArrayList<>();
		images.add(new ImageBean(photo.getPath()));
		shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", images));
		Backend.waitFor(() -> {
			List<IMMsg> sent = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
			return sent.size() == 1 && sent.get(0).status == IMMsgStatus.SENT;
		});
		assertEquals(IMMsgType.IMAGE_MINE, DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).type);
		chat.pause().stop().destroy();
		main.finish();
		HubIM.logoutEnd();
		idle();

		// Bob signs in: the chat is in his conversation list, unread, and opens from there
		SignedIn.as(bob);
		MainActivity bobs = signedIn();
		click(bobs.findViewById(R.id.messageTab));
		final ListView convs = (ListView) bobs.findViewById(R.id.id_listview_message);
		Backend.waitFor(() -> texts(convs).contains("[图片]"));
		View row = item(convs, "[图片]");
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_count_textview)).getText().toString());
		int position = convs.getPositionForView(row);
		convs.performItemClick(row, position, convs.getItemIdAtPosition(position));
		next = shadowOf(bobs).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(convId, next.getStringExtra("ConvId"));
		assertEquals(1, next.getIntExtra("unread_count", 0));
		ChatActivity bobsChat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		idle();
		final RecyclerView messages = (RecyclerView) bobsChat.findViewById(R.id.id_recyclerview_main);
		Backend.waitFor(() -> messages.getAdapter().getItemCount() > 0);
		List<IMMsg> received = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
		assertEquals(1, received.size());
		assertEquals(IMMsgType.IMAGE_OTHERS, received.get(0).type);
		assertTrue(new File(received.get(0).getUrl()).isFile());
		assertEquals(0, DatabaseManager.getInstance().queryConversation(convId).getUnreadCount());
	}

	@Test
	public void giftInChat()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "花友会");
		synchronized (store)
		{
			store.addMember(space, bob, "1");
			amy.gold = 10000;
		}
		MainActivity main = signedIn();
		SearchFromNet.openSingleChat(main, bob.id, space.id, "阿博", null);
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		final String convId = next.getStringExtra("ConvId");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		idle();
		click(chat.findViewById(R.id.id_showAddBtn));
		click(chat.findViewById(R.id.id_selectGift));
		next = shadowOf(chat).getNextStartedActivity();
		assertEquals(SendGiftActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bob.id, next.getStringExtra("USER_ID"));

		SendGiftActivity gifts = Robolectric.buildActivity(SendGiftActivity.class, next).setup().get();
		final HeaderGridView grid = (HeaderGridView) gifts.findViewById(R.id.gridview);
		Backend.waitFor(() -> grid.getAdapter().getCount() > 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		clickText(gifts.getWindow().getDecorView(), "赠送");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> {
			List<IMMsg> msgs = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
			return msgs.size() == 1 && msgs.get(0).status == IMMsgStatus.SENT;
		});
		assertEquals("[礼物]", DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).text);
		assertTrue(gifts.isFinishing());
		synchronized (store)
		{
			assertTrue(amy.gold < 10000);
		}
	}

	private static void clickText(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
		{
			click(v);
			return;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/** MainActivity signed in, its IM client open. */
	private static MainActivity signedIn()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> ChatManager.getInstance().isConnect()
				&& String.valueOf(com.dalveto.xiaoquan.utils.CurrentUser.getUser().getId()).equals(ChatManager.getInstance().getSelfId()));
		return main;
	}

	private static View row(RecyclerView list, String text)
	{
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (texts(list.getChildAt(i)).contains(text))
			{
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static View item(ListView list, String text)
	{
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (texts(list.getChildAt(i)).contains(text))
			{
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static String texts(View v)
	{
		if (v instanceof TextView)
		{
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** A click; the looper is idled after it (ButterKnife's debouncer). */
	private static void click(View v)
	{
		v.performClick();
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
