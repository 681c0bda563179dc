/*
 * Drives chat jobs end to end through the app's screens against the local backend and its IM
 * service. Each test seeds users and a space, and signedIn() waits until the IM client is
 * connected as the current user. A test reaches a chat through SearchFromNet.openSingleChat or the
 * message tab, then checks the messages DatabaseManager has stored. To see the receiving side,
 * othersChat closes the sender's screens, ends the IM session and signs the other member in on the
 * same device. Clicks are followed by idling the looper.
 */
package com.dalveto.xiaoquan.im_activity;

import static com.dalveto.xiaoquan.Screens.answerImagePicker;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.find;
import static com.dalveto.xiaoquan.Screens.first;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.items;
import static com.dalveto.xiaoquan.Screens.rowText;
import static com.dalveto.xiaoquan.Screens.jpeg;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.texts;
import static com.dalveto.xiaoquan.Screens.waitForColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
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
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_service.SearchFromNet;
import com.dalveto.xiaoquan.me.activity.SendGiftActivity;
import com.dalveto.xiaoquan.space.activity.ReadyTreasureBoxActivity;
import com.dalveto.xiaoquan.space.activity.TreasureBoxActivity;
import com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import org.obrovo.app.imagelib.widget.PicSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import backend.Store;

/**
 * Chat jobs through the app's screens: an image from the project's picker reaching the other member's conversation list
 * and the photo viewer, voice, smileys, gifts and gold boxes in a chat, forwarding, a notification while in the
 * background, and group chats with members of a space (settings, members, name).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest
{
	/**
	 * Each test instance starts the backend and keeps its Store. Balances are set and read under
	 * synchronized(store).
	 */
	private final Store store = Backend.start().getStore();

	/** The device's notification sound, which rings for a message that comes in. */
	@Before
	public void notificationSound()
	{
		// Registers a 500 ms media entry for the default notification URI. Robolectric's media
		// player shadow rejects a data source it has no info for, so the ring for an incoming
		// message needs this entry.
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
		SignedIn.join(space, bob);
		SignedIn.join(space, cat);
		MainActivity main = signedIn();
		click(main.findViewById(R.id.messageTab));
		// The message tab's right button starts the space picker for a new group chat.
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
		// The member list shows the space's two other members, bob and cat, and not the signed-in
		// owner. Waiting for exactly 2 rows ensures both are in before rows are clicked.
		Backend.waitFor(() -> memberList.getAdapter().getCount() == 2);
		click(row(memberList, "阿博").findViewById(R.id.id_fl));
		click(row(memberList, "阿猫").findViewById(R.id.id_fl));
		click(members.findViewById(R.id.confirm_action));
		// Confirming creates the conversation on the IM service, so the chat intent appears only
		// after its answer. peek leaves the intent in place for the get that follows.
		Backend.waitFor(() -> shadowOf(members).peekNextStartedActivity() != null);
		next = shadowOf(members).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constant.CONVERSATION_TYPE_GROUP, next.getIntExtra("type", 0));
		String convId = next.getStringExtra("ConvId");
		AVIMConversation conv = ConversationManager.getInstance().lookUpConversationById(convId, false);
		// The conversation found by the intent's id has 3 members: the two picked plus the
		// creator.
		assertEquals(3, conv.getMembers().size());
		assertTrue(conv.getMembers().contains(bob.id) && conv.getMembers().contains(cat.id));

		// the chat's settings: rename the group
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		idle();
		assertEquals("(3" + chat.getString(R.string.people) + ")", ((TextView) chat.findViewById(R.id.people_count_textview)).getText().toString());
		// The settings menu item is passed straight to onOptionsItemSelected, which starts
		// ChatSetActivity.
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		next = shadowOf(chat).getNextStartedActivity();
		ChatSetActivity settings = Robolectric.buildActivity(ChatSetActivity.class, next).setup().get();
		idle();
		// its members
		click(settings.findViewById(R.id.id_layout_member_list_item));
		next = shadowOf(settings).getNextStartedActivity();
		ConvMemberListActivity convMemberList = Robolectric.buildActivity(ConvMemberListActivity.class, next).setup().get();
		final ListView convMembers = (ListView) convMemberList.findViewById(R.id.members_listview);
		// texts() gathers the rows' texts, so each of the three names is looked for within it.
		Backend.waitFor(() -> texts(convMembers).contains("阿博") && texts(convMembers).contains("阿猫") && texts(convMembers).contains("阿美"));

		// The settings screen is still live after starting the member list, so its rename row is
		// clicked next.
		click(settings.findViewById(R.id.id_layout_rename));
		next = shadowOf(settings).getNextStartedActivity();
		ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class, next).setup().get();
		((EditText) rename.findViewById(R.id.edit_change_name)).setText("周末登山");
		click(rename.findViewById(R.id.commit_btn));
		// The new name reaches the open chat's title only after the server accepts it, hence the
		// wait. Both the conversation object and the stored IMConv row must then carry the name.
		Backend.waitFor(() -> "周末登山".equals(((TextView) chat.findViewById(R.id.main_title_textview)).getText().toString()));
		assertEquals("周末登山", conv.getName());
		IMConv stored = null;
		// loadConvs returns every stored conversation, so it is scanned for the one with this id.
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
		SignedIn.join(space, bob);
		MainActivity main = signedIn();
		// The returned intent's ConvId names the conversation whose stored messages are checked on
		// both sides.
		Intent next = openSingleChat(main, bob, space, "阿博");
		String convId = next.getStringExtra("ConvId");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
		idle();

		// the project's picker hands back one photo
		click(chat.get().findViewById(R.id.id_showAddBtn));
		click(chat.get().findViewById(R.id.id_selectImages));
		// The image button opens a dialog whose 从相册获取 entry starts the project's
		// PicSelectActivity.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		Intent pick = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is an 800×600 JPEG written to the cache directory.
		answerImagePicker(chat.get(), pick, jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.jpg"), 800, 600));
		waitForOneSentMessage(convId);
		// On the sender's side the stored message is IMAGE_MINE. After the switch, the same
		// conversation id holds one IMAGE_OTHERS message whose url is a local file.
		assertEquals(IMMsgType.IMAGE_MINE, DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).type);
		ChatActivity bobsChat = othersChat(chat, main, bob, "[图片]");
		RecyclerView messages = (RecyclerView) bobsChat.findViewById(R.id.id_recyclerview_main);
		List<IMMsg> received = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
		assertEquals(1, received.size());
		assertEquals(IMMsgType.IMAGE_OTHERS, received.get(0).type);
		assertTrue(new File(received.get(0).getUrl()).isFile());
		// Opening the chat from the list clears the unread count that othersChat saw as 1.
		assertEquals(0, DatabaseManager.getInstance().queryConversation(convId).getUnreadCount());

		// the picture opens in the viewer
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 2000);
		click(messages.getChildAt(0).findViewById(R.id.bubble_imageview));
		next = shadowOf(bobsChat).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), next.getComponent().getClassName());
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, next).setup().get();
		// The viewer's counter reads picture 1 of 1, matching the single image in the chat.
		assertEquals("第1张/共1张", ((TextView) viewer.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void giftInChat() throws Exception
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "花友会");
		SignedIn.join(space, bob);
		synchronized (store)
		{
			// The gift screen shows a balance of 10000 as 10,000, the text awaited below.
			amy.gold = 10000;
		}
		MainActivity main = signedIn();
		Intent next = openSingleChat(main, bob, space, "阿博");
		final String convId = next.getStringExtra("ConvId");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
		// the chat offers gifts once the IM login has brought the user's spaces
		Backend.waitFor(() -> DatabaseManager.getInstance().getImSpaceInfo(space.id) != null);
		click(chat.get().findViewById(R.id.id_showAddBtn));
		click(chat.get().findViewById(R.id.id_selectGift));
		next = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(SendGiftActivity.class.getName(), next.getComponent().getClassName());
		// The gift screen learns who gets the gift through USER_ID.
		assertEquals(bob.id, next.getStringExtra("USER_ID"));

		SendGiftActivity gifts = Robolectric.buildActivity(SendGiftActivity.class, next).setup().get();
		final HeaderGridView grid = (HeaderGridView) gifts.findViewById(R.id.gridview);
		// the gifts (the grid's footer row counts before they come) and the balance (the cells' prices share its id)
		final TextView balance = (TextView) ((View) gifts.findViewById(R.id.goRecharge).getParent()).findViewById(R.id.gold);
		Backend.waitFor(() -> grid.getAdapter().getItem(0) != null && "10,000".equals(balance.getText().toString()));
		// Clicking the first cell selects that gift. 赠送 then asks for confirmation in an
		// AlertDialog, and its positive button sends the gift.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		clickText(gifts.getWindow().getDecorView(), "赠送");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForOneSentMessage(convId);
		// The sent message's text is [礼物], the gift screen finishes, and amy's balance drops below
		// 10000.
		assertEquals("[礼物]", DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).text);
		assertTrue(gifts.isFinishing());
		synchronized (store)
		{
			assertTrue(amy.gold < 10000);
		}
		// the gift's picture in both members' bubbles
		String picture = DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).getUrl();
		waitForPicture((RecyclerView) chat.get().findViewById(R.id.id_recyclerview_main), picture);
		waitForPicture((RecyclerView) othersChat(chat, main, bob, "[礼物]").findViewById(R.id.id_recyclerview_main), picture);
	}

	@Test
	public void forwardMessageToAnotherConversation()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User cat = SignedIn.user("阿猫");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "爬山群");
		SignedIn.join(space, bob);
		SignedIn.join(space, cat);
		MainActivity main = signedIn();
		// Two chats are opened and each gets one text. The chat with bob, where 周六爬山 was sent, is
		// the one found through ChatActivity.getInstance() below.
		String catConv = chatAndSend(main, cat, space, "阿猫", "在吗");
		String bobConv = chatAndSend(main, bob, space, "阿博", "周六爬山");
		// the forward screen lists the stored conversations once, with the titles they have by then
		Backend.waitFor(() -> "阿猫".equals(DatabaseManager.getInstance().queryConversation(catConv).getConvTitle()));

		// long press the message, forward it, pick the chat with 阿猫
		ChatActivity chat = ChatActivity.getInstance();
		RecyclerView messages = (RecyclerView) chat.findViewById(R.id.id_recyclerview_main);
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 2000);
		// A long press on the message content opens a dialog, and its forwarding row starts
		// SelectConversationActivity.
		row(messages, "周六爬山").findViewById(R.id.msg_content_layout).performLongClick();
		idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.forwarding_layout));
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(SelectConversationActivity.class.getName(), next.getComponent().getClassName());
		SelectConversationActivity select = Robolectric.buildActivity(SelectConversationActivity.class, next).setup().get();
		ListView convs = (ListView) select.findViewById(R.id.members_listview);
		View catRow = row(convs, "阿猫");
		// The row's position and item id are passed so the list's click handler sees the same item
		// a tap would.
		int position = convs.getPositionForView(catRow);
		convs.performItemClick(catRow, position, convs.getItemIdAtPosition(position));
		// The forward counts as done when cat's conversation holds a SENT message with the same
		// text. Bob's conversation still holds only its one message.
		Backend.waitFor(() -> DatabaseManager.getInstance().loadMsgs(catConv, 0, 10).stream()
				.anyMatch(m -> "周六爬山".equals(m.text) && m.status == IMMsgStatus.SENT));
		assertTrue(select.isFinishing());
		assertEquals(1, DatabaseManager.getInstance().loadMsgs(bobConv, 0, 10).size());
	}

	@Test
	public void messageWhileInBackgroundShowsNotification()
	{
		final Store.User amy = SignedIn.user("阿美");
		Store.User bob = SignedIn.user("阿博");
		Store.Space space = SignedIn.space(amy, "茶话会");
		SignedIn.join(space, bob);
		Application app = RuntimeEnvironment.getApplication();
		signedIn();
		// the app goes to the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

		// 阿美 writes from her own device
		final AVIMClient amys = AVIMClient.getInstance(amy.id, "Mobile");
		amys.open(null);
		idle();
		Map<String, Object> attributes = new HashMap<>();
		// The conversation attributes carry the single-chat type and the space id. The message
		// attrs carry infoID, which is amy's id and the space id joined by an underscore, plus the
		// nickname that the notification shows as its title.
		attributes.put("type", Constant.CONVERSATION_TYPE_SINGLE);
		attributes.put("spaceId", space.id);
		final AVIMTextMessage text = new AVIMTextMessage();
		text.setText("在家吗");
		Map<String, Object> attrs = new HashMap<>();
		attrs.put("infoID", amy.id + "_" + space.id);
		attrs.put("nickname", "阿美");
		text.setAttrs(attrs);
		amys.createConversation(Arrays.asList(amy.id, bob.id), attributes, new AVIMConversationCreatedCallback()
		{
			@Override
			public void done(AVIMConversation conversation, AVIMException e)
			{
				conversation.sendMessage(text, 17, null);
			}
		});
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			// Exactly one notification is awaited. amy's client is closed in finally so that it
			// does not stay open even when the wait fails.
			Backend.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		}
		finally
		{
			amys.close(null);
			idle();
		}
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("阿美", shadowOf(shown).getContentTitle().toString());
		assertEquals("你收到了一条新消息", shadowOf(shown).getContentText().toString());
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// targetSdk 34: a PendingIntent must say whether it is mutable
		assertTrue(shadowOf(shown.contentIntent).isImmutable());
	}

	@Test
	public void voiceMessage() throws Exception
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "合唱团");
		SignedIn.join(space, bob);
		MainActivity main = signedIn();
		ChatActivity chat = openChat(main, bob, space, "阿博");
		final String convId = chat.getIntent().getStringExtra("ConvId");
		// The voice button brings up the hold-to-record button.
		click(chat.findViewById(R.id.id_showVoiceBtn));
		View record = chat.findViewById(R.id.id_recordBtn);
		assertEquals(View.VISIBLE, record.getVisibility());

		// hold the button, speak for two seconds (the microphone fills the file), let go
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// audioPath, read by reflection, is the file the button records into. An AMR header line
		// and 2000 bytes are written there while the button is held.
		String file = ReflectionHelpers.getField(record, "audioPath");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write("#!AMR\n".getBytes("US-ASCII"));
			out.write(new byte[2000]);
		}
		// Robolectric reports a 2000 ms duration for that file. The looper clock is advanced 2 s,
		// so the release at event time 2000 ends a two-second hold.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		waitForOneSentMessage(convId);
		IMMsg sent = DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0);
		assertEquals(IMMsgType.AUDIO_MINE, sent.type);
		// The duration attribute is in seconds: the 2000 ms recording gives about 2.0, checked
		// within 0.5.
		assertEquals(2.0, ((Number) sent.getAttr("duration")).doubleValue(), 0.5);
	}

	@Test
	public void smileyFromPanel()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "笑话群");
		SignedIn.join(space, bob);
		MainActivity main = signedIn();
		ChatActivity chat = openChat(main, bob, space, "阿博");
		final String convId = chat.getIntent().getStringExtra("ConvId");
		click(chat.findViewById(R.id.id_showEmotionBtn));
		View panel = chat.findViewById(R.id.id_chatSmileyPanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// the emoji tab's icon, the first tab's
		ViewGroup tabIcons = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.tabs)).getChildAt(0);
		// The tab icon is polled until it has this colour, so the panel is drawn before its grid
		// is read.
		waitForColour((ImageView) tabIcons.getChildAt(0), Color.rgb(0xf0, 0xd0, 0x60));
		GridView emojis = first(panel, GridView.class);
		// The first emoji is clicked; it lands in the text field and is then sent as the message
		// text.
		Emojicon smile = (Emojicon) emojis.getItemAtPosition(0);
		emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
		idle();
		assertEquals(smile.getEmoji(), ((EditText) chat.findViewById(R.id.id_chat_textedit)).getText().toString());
		click(chat.findViewById(R.id.id_sendBtn));
		waitForOneSentMessage(convId);
		assertEquals(smile.getEmoji(), DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0).text);
	}

	@Test
	public void smileyPackAddedAndItsGifSent() throws Exception
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "斗图群");
		SignedIn.join(space, bob);
		MainActivity main = signedIn();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, openSingleChat(main, bob, space, "阿博")).setup();
		idle();
		final String convId = chat.get().getIntent().getStringExtra("ConvId");

		// the panel's manage icon: the packs that the server offers; one is added
		final ListView packs = smileyPacks(chat.get());
		// texts() joins the row texts with |, giving two packs, each with a name, a description
		// and a 下载 action. Tapping row 0's state button adds the first pack, and its action turns
		// to 删除.
		Backend.waitFor(() -> texts(packs).equals("圆点|会动的圆点|下载|方块|会动的方块|下载|"));
		packs.getAdapter().getView(0, null, packs).findViewById(R.id.id_state).performClick();
		Backend.waitFor(() -> texts(packs).startsWith("圆点|会动的圆点|删除|"));
		((Activity) packs.getContext()).finish();

		// its tab in the panel; one of its smileys is sent
		final ViewPager tabs = (ViewPager) chat.get().findViewById(R.id.id_chatSmileyPanel).findViewById(R.id.viewpager);
		// Each poll moves to the last tab and lays the pager out at 480×400 so the tab's cells
		// exist. Polling stops once a cell labelled 微笑 appears.
		Backend.waitFor(() -> {
			// the last tab, the added pack's
			tabs.setCurrentItem(tabs.getAdapter().getCount() - 1, false);
			tabs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			tabs.layout(0, 0, 480, 400);
			return find(tabs, "微笑") != null;
		});
		// find answers the label view. Its parent is the grid cell, and the cell's parent is the
		// GridView whose position for the cell goes with the click.
		View cell = (View) find(tabs, "微笑").getParent();
		GridView grid = (GridView) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		waitForOneSentMessage(convId);
		IMMsg sent = DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0);
		assertEquals("[动态表情]", sent.text);
		// A pack smiley is sent as [动态表情] with its .gif url, and bob's bubble must show that
		// picture too.
		assertTrue(sent.getUrl().endsWith(".gif"));

		waitForPicture((RecyclerView) othersChat(chat, main, bob, "[动态表情]").findViewById(R.id.id_recyclerview_main), sent.getUrl());
	}

	@Test
	public void removedSmileyPackStaysRemovedAfterSigningInAgain()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "斗图群");
		SignedIn.join(space, bob);
		MainActivity main = signedIn();
		// Adding and then removing the first pack leaves it offered for download again.
		ListView packs = smileyPacks(openChat(main, bob, space, "阿博"));
		packs.getAdapter().getView(0, null, packs).findViewById(R.id.id_state).performClick();
		Backend.waitFor(() -> texts(packs).startsWith("圆点|会动的圆点|删除|"));
		packs.getAdapter().getView(0, null, packs).findViewById(R.id.id_state).performClick();
		Backend.waitFor(() -> texts(packs).startsWith("圆点|会动的圆点|下载|"));

		// bob signs in on this device, then amy again: her packs are read from what was kept
		for (Store.User u : new Store.User[] {bob, amy})
		{
			// Each pass finishes main and ends the IM session before signing the next user in, as
			// othersChat does.
			main.finish();
			HubIM.logoutEnd();
			idle();
			SignedIn.as(u);
			main = signedIn();
		}
		ChatActivity chat = openChat(main, bob, space, "阿博");
		ListView again = smileyPacks(chat);
		Backend.waitFor(() -> texts(again).equals("圆点|会动的圆点|下载|方块|会动的方块|下载|"));
		// the panel: the emoji and game tabs only
		ViewPager tabs = (ViewPager) chat.findViewById(R.id.viewpager);
		// With no pack added, the pager holds only its two built-in tabs.
		Backend.waitFor(() -> tabs.getAdapter().getCount() == 2);
	}

	/** The chat's smiley panel opened, and from its manage icon the packs that the server offers. */
	private static ListView smileyPacks(ChatActivity chat)
	{
		click(chat.findViewById(R.id.id_showEmotionBtn));
		click(chat.findViewById(R.id.id_chatSmileyPanel).findViewById(R.id.id_smileyManage));
		SmileyManageActivity manage = startNext(chat, SmileyManageActivity.class);
		final ListView packs = (ListView) manage.findViewById(R.id.id_listview);
		// The list is ready once any row shows an action, either 下载 or 删除.
		Backend.waitFor(() -> texts(packs).contains("下载") || texts(packs).contains("删除"));
		return packs;
	}

	@Test
	public void goldBoxInChat()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "寻宝队");
		SignedIn.join(space, bob);
		synchronized (store)
		{
			// amy gets 1000 gold and 1000 goldIngot, so the box of 100 can be paid.
			amy.gold = 1000;
			amy.goldIngot = 1000;
		}
		MainActivity main = signedIn();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, openSingleChat(main, bob, space, "阿博")).setup();
		idle();
		final String convId = chat.get().getIntent().getStringExtra("ConvId");
		click(chat.get().findViewById(R.id.id_showAddBtn));
		click(chat.get().findViewById(R.id.id_selectGoldBox));
		Intent next = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ReadyTreasureBoxActivity.class.getName(), next.getComponent().getClassName());
		ReadyTreasureBoxActivity box = Robolectric.buildActivity(ReadyTreasureBoxActivity.class, next).setup().get();
		idle();
		((EditText) box.findViewById(R.id.box_count)).setText("1");
		((EditText) box.findViewById(R.id.total_gold_count)).setText("100");
		// One box holding 100 gold is put in. The chat message reads [宝箱], and the box screen
		// finishes.
		click(box.findViewById(R.id.btn_put_coin_into_box));
		waitForOneSentMessage(convId);
		IMMsg sent = DatabaseManager.getInstance().loadMsgs(convId, 0, 10).get(0);
		assertEquals("[宝箱]", sent.text);
		assertTrue(box.isFinishing());

		// Bob taps the box in his chat: the box dialog opens, he takes his grab, and the box page shows it
		ChatActivity bobsChat = othersChat(chat, main, bob, "[宝箱]");
		RecyclerView messages = (RecyclerView) bobsChat.findViewById(R.id.id_recyclerview_main);
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 2000);
		// bob taps the box picture in his bubble. The dialog is ready once its sender_name reads
		// 阿美的宝箱.
		click(messages.getChildAt(0).findViewById(R.id.gif_imageview));
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sender_name) != null
				&& "阿美的宝箱".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sender_name)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.open_box).performClick();
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals. Each poll advances the looper 100 ms so that delayed work
		// after the open can run.
		Intent[] opened = new Intent[1];
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			opened[0] = shadowOf(bobsChat).getNextStartedActivity();
			return opened[0] != null;
		});
		assertEquals(TreasureBoxActivity.class.getName(), opened[0].getComponent().getClassName());
		synchronized (store)
		{
			// With a single share, bob's grab is the whole 100 gold, so his balance reads 100.
			assertEquals(100, bob.gold);
		}
		TreasureBoxActivity boxPage = Robolectric.buildActivity(TreasureBoxActivity.class, opened[0]).setup().get();
		final ListView grabs = (ListView) boxPage.findViewById(R.id.grab_coin_list);
		Backend.waitFor(() -> items(grabs).getCount() == 1);
		// The grab list has header views, so the first grab row sits at getHeaderViewsCount().
		assertEquals("阿博", rowText(grabs, grabs.getHeaderViewsCount(), R.id.member_name));
		assertEquals("100金币", rowText(grabs, grabs.getHeaderViewsCount(), R.id.coin_number));
	}

	/** Opens the chat with u from the space as the app does (SearchFromNet); answers the intent of the chat screen. */
	private static Intent openSingleChat(MainActivity main, Store.User u, Store.Space space, String name)
	{
		SearchFromNet.openSingleChat(main, u.id, space.id, name, null);
		// The chat intent appears only after the conversation exists, so it is awaited with peek
		// and then taken.
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The chat with u from the space, opened as the app opens it. */
	private static ChatActivity openChat(MainActivity main, Store.User u, Store.Space space, String name)
	{
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, openSingleChat(main, u, space, name)).setup().get();
		idle();
		return chat;
	}

	/**
	 * The chat is closed and its other member signs in on this device: the chat is in his conversation list, unread,
	 * with its last message's text; answers his chat, opened from there, once it shows the message.
	 */
	private static ChatActivity othersChat(ActivityController<ChatActivity> chat, MainActivity main, Store.User other, String text)
	{
		// The conversation id is read before the chat is destroyed.
		String convId = chat.get().getIntent().getStringExtra("ConvId");
		// The sender's chat goes through pause, stop and destroy, and the IM session ends, before
		// the other member signs in on this device.
		chat.pause().stop().destroy();
		main.finish();
		HubIM.logoutEnd();
		idle();
		SignedIn.as(other);
		MainActivity others = signedIn();
		click(others.findViewById(R.id.messageTab));
		final ListView convs = (ListView) others.findViewById(R.id.id_listview_message);
		Backend.waitFor(() -> texts(convs).contains(text));
		View row = row(convs, text);
		// The one incoming message shows as unread count 1 on the row, and the opened chat
		// receives it as unread_count.
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_count_textview)).getText().toString());
		int position = convs.getPositionForView(row);
		convs.performItemClick(row, position, convs.getItemIdAtPosition(position));
		Intent next = shadowOf(others).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(convId, next.getStringExtra("ConvId"));
		assertEquals(1, next.getIntExtra("unread_count", 0));
		ChatActivity othersChat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		idle();
		final RecyclerView messages = (RecyclerView) othersChat.findViewById(R.id.id_recyclerview_main);
		// The chat is returned once its list holds at least one message.
		Backend.waitFor(() -> messages.getAdapter().getItemCount() > 0);
		return othersChat;
	}

	/** Waits until the bubble of the chat's one message shows the picture at its address (not a stand-by image). */
	private static void waitForPicture(RecyclerView messages, String url) throws IOException
	{
		messages.measure(0, 0);
		messages.layout(0, 0, 480, 2000);
		final int colour;
		// The reference colour is the first pixel of the picture fetched from its url. The bubble
		// counts as showing the picture only when its bitmap has the same first pixel.
		try (InputStream in = new URL(url).openStream())
		{
			colour = BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
		final ImageView picture = (ImageView) messages.getChildAt(0).findViewById(R.id.gif_imageview);
		Backend.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == colour);
	}

	/** Waits until the conversation holds one message, and that one sent. */
	private static void waitForOneSentMessage(final String convId)
	{
		Backend.waitFor(() -> {
			List<IMMsg> msgs = DatabaseManager.getInstance().loadMsgs(convId, 0, 10);
			// The wait needs exactly one message, and that one SENT, so a message still sending or
			// a duplicate keeps it waiting.
			return msgs.size() == 1 && msgs.get(0).status == IMMsgStatus.SENT;
		});
	}

	/** Opens the chat with u from the space as the app does, and sends a text there; answers the conversation id. */
	private static String chatAndSend(MainActivity main, Store.User u, Store.Space space, String name, final String text)
	{
		ChatActivity chat = openChat(main, u, space, name);
		final String convId = chat.getIntent().getStringExtra("ConvId");
		((EditText) chat.findViewById(R.id.id_chat_textedit)).setText(text);
		click(chat.findViewById(R.id.id_sendBtn));
		waitForOneSentMessage(convId);
		return convId;
	}

	/** MainActivity signed in, its IM client open. */
	private static MainActivity signedIn()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions matter after a user switch: a connected client could still belong to the
		// previous user, so the self id must also equal the current user's id.
		Backend.waitFor(() -> ChatManager.getInstance().isConnect()
				&& String.valueOf(com.dalveto.xiaoquan.utils.CurrentUser.getUser().getId()).equals(ChatManager.getInstance().getSelfId()));
		return main;
	}

	/** The child of the laid-out list (a ListView or a RecyclerView) that shows the text. */
	private static View row(ViewGroup list, String text)
	{
		// The list is laid out 4000 pixels tall so that enough rows are created to find the text;
		// when no row has it, an AssertionError is thrown.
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

	/** A click; the looper is idled after it (ButterKnife's debouncer). */
	private static void click(View v)
	{
		v.performClick();
		idle();
	}
}
