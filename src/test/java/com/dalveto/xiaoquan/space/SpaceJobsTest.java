/*
 * Robolectric tests drive the app's space screens end to end against an in-process backend, whose
 * Store is seeded through SignedIn and checked afterwards. Each test creates users and spaces
 * first, then opens an activity, clicks or types through the Screens helpers, and follows each
 * started activity with startNext. Backend replies arrive asynchronously, so the tests poll the
 * screen or the store with Backend.waitFor instead of asserting at once. The two join tests share
 * applyOnJoinPage for the applicant and applicationsOf for the owner's side. person fills in a
 * profile both in the store and in CurrentUser before any screen opens.
 */
package com.dalveto.xiaoquan.space;

import static com.dalveto.xiaoquan.Screens.answerGalleryAndCrop;
import static com.dalveto.xiaoquan.Screens.click;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.deliverResult;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.items;
import static com.dalveto.xiaoquan.Screens.openInSpace;
import static com.dalveto.xiaoquan.Screens.openMain;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.text;
import static com.dalveto.xiaoquan.Screens.type;
import static com.dalveto.xiaoquan.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.discover.activity.SearchSpaceActivity;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.notice.activity.MessageActivity;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.activity.CreateCircleActivity;
import com.dalveto.xiaoquan.space.activity.InputintroduceActivity;
import com.dalveto.xiaoquan.space.activity.InviteFriendsCircleActivity;
import com.dalveto.xiaoquan.space.activity.JoinSpaceActivity;
import com.dalveto.xiaoquan.space.activity.JoinSpaceValidationActivity;
import com.dalveto.xiaoquan.space.activity.ShowJoinApplyActivity;
import com.dalveto.xiaoquan.space.activity.PermitionSettingActivity;
import com.dalveto.xiaoquan.space.activity.SpaceBaseSettingActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDataActivity;
import com.dalveto.xiaoquan.space.activity.SpaceInputActivity;
import com.dalveto.xiaoquan.space.activity.SpaceLocationActivity;
import com.dalveto.xiaoquan.space.activity.SpaceMemberPermActivity;
import com.dalveto.xiaoquan.space.activity.SpacePasswordActivity;
import com.dalveto.xiaoquan.space.activity.SpaceNotifyActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSettingActivity;
import com.dalveto.xiaoquan.space.activity.XQCommissionSetActivity;
import com.dalveto.xiaoquan.me.activity.NewGiftIncomeActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The space jobs from the app's start: the space list and pinning, creating, joining, the settings. */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest
{
	/**
	 * The backend's own Store, which the app's requests read and change. Every read or write in
	 * these tests holds its monitor, so it never interleaves with other code that locks the same
	 * store.
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void spaceListPinsToTop()
	{
		Store.User other = SignedIn.user("小红");
		Store.Space followed = SignedIn.space(other, "摄影圈");
		Store.User u = SignedIn.user("小明");
		Store.Space older = SignedIn.space(u, "篮球圈");
		Store.Space newer = SignedIn.space(u, "读书会");
		// The two own spaces get different pass times so their order is known: 读书会 (February) must
		// come before 篮球圈 (January). The third space is only followed, so it belongs in the list
		// below the grid, not in the grid.
		synchronized (store)
		{
			store.member(older.id, u.id).passTime = "2020-01-01 10:00:00";
			store.member(newer.id, u.id).passTime = "2020-02-01 10:00:00";
			followed.followers.add(u.id);
		}

		MainActivity main = openMain();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The grid counts 2 once the two own spaces have loaded, which is what the order checks
		// below need.
		Backend.waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getCount() == 2);
		GridView grid = (GridView) pager.getChildAt(0);
		assertEquals("读书会", ((QXSpace) grid.getAdapter().getItem(0)).getName());
		assertEquals("篮球圈", ((QXSpace) grid.getAdapter().getItem(1)).getName());
		ListView list = (ListView) main.findViewById(R.id.spaceListView);
		// Header rows come first in the list's adapter, so the first real space sits at index
		// getHeaderViewsCount().
		assertEquals("摄影圈", ((QXSpace) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());

		// a long press on the older space offers to pin it
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
		// The long press opens a dialog, and the option is found by its visible text in that
		// dialog's window.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "置顶");
		waitForToast("圈子置顶成功");
		synchronized (store)
		{
			// The server marks the pinned membership with isTop "1".
			assertEquals("1", store.member(older.id, u.id).isTop);
		}
		// Once pinned, the older space moves ahead of the newer one, so index 0 of the reloaded
		// grid becomes 篮球圈.
		Backend.waitFor(() -> "篮球圈".equals(((QXSpace) ((GridView) pager.getChildAt(0)).getAdapter().getItem(0)).getName()));
	}

	@Test
	public void createSpace() throws Exception
	{
		Store.User u = person("小明");
		MainActivity main = openMain();
		// the menu of the space tab: 创建圈子
		main.click(main.getRightBtn());
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.Linear_createcircle).performClick());
		idle();
		final CreateCircleActivity create = startNext(main, CreateCircleActivity.class);

		// public, a name and an own cover from the gallery
		create.findViewById(R.id.radio_publiccircle).performClick();
		create.click(create.getRightBtn());
		idle();
		final HorizontalListView covers = (HorizontalListView) create.findViewById(R.id.hori_default);
		// The default covers come from the server, and the next steps run only after at least one
		// has arrived.
		Backend.waitFor(() -> covers.getAdapter().getCount() > 0);
		type(create, R.id.edit_create, "篮球圈");
		click(create, R.id.rela_create_cover);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		// the cropper writes the square picture where it is asked to
		answerGalleryAndCrop(create, "content://media/external/images/media/7", 1080);
		Backend.waitFor(() -> !create.getBusyDialog().isShowing());
		create.click(create.getRightBtn());
		idle();

		// the introduction; joining without validation
		InputintroduceActivity intro = startNext(create, InputintroduceActivity.class);
		type(intro, R.id.inputEdit, "周末一起打球");
		((CompoundButton) intro.findViewById(R.id.joinVerifyButton)).setChecked(false);
		intro.click(intro.getRightBtn());
		idle();

		// the owner's profile in the space, then the space is made
		final NewCreateSelfInfoInSpaceActivity self = startNext(intro, NewCreateSelfInfoInSpaceActivity.class);
		click(self, R.id.send_btn);
		// Sending the owner's profile creates the space and finishes the screen. The invite screen
		// it starts carries the new space's id in SPACE_ID.
		Backend.waitFor(self::isFinishing);
		Intent invite = shadowOf(self).getNextStartedActivity();
		assertEquals(InviteFriendsCircleActivity.class.getName(), invite.getComponent().getClassName());
		synchronized (store)
		{
			Store.Space s = store.space(invite.getStringExtra("SPACE_ID"));
			assertEquals("篮球圈", s.name);
			assertEquals("周末一起打球", s.description);
			assertEquals(u.id, s.ownerId);
			assertTrue(s.isPublic());
			assertEquals("0", s.canJoin());
			// The cover is stored under s.image, and a non-null answer from the file store for GET
			// /ks3/<image> shows the upload reached the backend.
			assertNotNull("the cover was uploaded", store.files.handle("GET", "/ks3/" + s.image, null));
		}
	}

	@Test
	public void joinPrivateSpaceByInviteCommand()
	{
		Store.User owner = SignedIn.user("小红");
		Store.Space s = SignedIn.space(owner, "摄影圈");
		JSONObject p = new JSONObject();
		p.put("token", owner.token);
		p.put("spaceId", s.id);
		// The same value that the search test writes straight into isPrivate, here set through the
		// owner's own API call.
		p.put("private", "0");
		SignedIn.call("/brandSpace/v1/setBrandSpacePrivate", p);
		// The invite command is read from data.command of the genCommand response.
		String command = SignedIn.call("/brandSpace/v1/genCommand", p).getJSONObject("data").getString("command");
		Store.User u = person("小明");

		// 邀请码进圈 from the menu of the space tab
		MainActivity main = openMain();
		main.click(main.getRightBtn());
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.Linear_passwordjoinspace).performClick());
		idle();
		SpacePasswordActivity password = startNext(main, SpacePasswordActivity.class);
		// a wrong command is refused
		type(password, R.id.passEdit, command.equals("000000") ? "000001" : "000000");
		waitForToast("口令无效");
		// A refused command starts no further screen.
		assertNull(shadowOf(password).getNextStartedActivity());
		type(password, R.id.passEdit, command);
		// The right command finishes the password screen and starts the join page.
		Backend.waitFor(password::isFinishing);

		// the invitation shows the private space; joining asks for validation
		applyOnJoinPage(startNext(password, JoinSpaceActivity.class), "摄影圈", "我是小明");
		synchronized (store)
		{
			// A validated space does not make a membership on applying. Only the application with
			// its message is stored, keyed by the applicant's id.
			assertNull(store.member(s.id, u.id));
			assertEquals("我是小明", s.applications.get(u.id).content);
		}

		// the owner sees the application among the join applications and lets him in
		MessageActivity applications = applicationsOf(owner, u);
		ListView list = (ListView) applications.findViewById(R.id.listview);
		// The row is found by sender id rather than by a fixed index, because other messages may
		// come before it.
		int at = position(list, u.id);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
		final ShowJoinApplyActivity apply = startNext(applications, ShowJoinApplyActivity.class);
		assertEquals("我是小明", text(apply, R.id.apply_info));
		// The approve and reject buttons show only once the application's state has loaded from
		// the server.
		Backend.waitFor(() -> apply.findViewById(R.id.showbtn_lay).getVisibility() == View.VISIBLE);
		click(apply, R.id.btn_ok);
		Backend.waitFor(() -> "圈主小红已通过".equals(text(apply, R.id.joinState)));
		synchronized (store)
		{
			// After approval the applicant becomes a member with memberType "1".
			assertEquals("1", store.member(s.id, u.id).memberType);
		}
	}

	@Test
	public void applyToPrivateSpaceFoundBySearch()
	{
		Store.User owner = SignedIn.user("小红");
		Store.Space s = SignedIn.space(owner, "湖畔私密摄影圈");
		synchronized (store)
		{
			// The flag is written straight into the store, with no API call, before the searcher
			// opens anything.
			s.isPrivate = "0";
		}
		Store.User u = person("小明");

		// as XQSpaceListFragment's search box opens it; the space's row opens its join page
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSpaceActivity.class);
		intent.putExtra("SEARCH_SPACE", "湖畔私密摄影圈");
		SearchSpaceActivity search = Robolectric.buildActivity(SearchSpaceActivity.class, intent).setup().get();
		final ListView found = (ListView) search.findViewById(R.id.searchListview);
		// The search box's text arrives through the SEARCH_SPACE extra. The search runs on start,
		// and exactly one space matches.
		Backend.waitFor(() -> items(found).getCount() == 1);
		found.performItemClick(found.getChildAt(2), 2, 2);
		applyOnJoinPage(startNext(search, JoinSpaceActivity.class), "湖畔私密摄影圈", "我想加入");
		synchronized (store)
		{
			assertEquals("我想加入", s.applications.get(u.id).content);
		}
		// the owner sees it among the join applications
		applicationsOf(owner, u);
	}

	@Test
	public void spaceSettingsOfTheOwner()
	{
		Store.User admin = SignedIn.user("小红");
		Store.User owner = person("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		synchronized (store)
		{
			// A second member of type "3" is added so the end of the test can show that this
			// member is refused a rename.
			store.addMember(s, admin, "3");
		}
		// as the menu of the space page opens it
		final SpaceSettingActivity settings = openInSpace(SpaceSettingActivity.class, s.id);
		Backend.waitFor(() -> settings.findViewById(R.id.spaceBaseView).getVisibility() == View.VISIBLE);

		// 置顶 on, then off again in the same visit: the space ends unpinned
		CompoundButton top = (CompoundButton) settings.findViewById(R.id.topSpaceSwitch);
		// Each click sends the new state, and both waits check the server's isTop, not the switch.
		// Turned on and then off, it must end at "0".
		top.performClick();
		Backend.waitFor(() -> isTop(s, owner).equals("1"));
		top.performClick();
		Backend.waitFor(() -> isTop(s, owner).equals("0"));

		// the space's data: a new name
		click(settings, R.id.spaceDataView);
		final SpaceDataActivity data = startNext(settings, SpaceDataActivity.class);
		Backend.waitFor(() -> "篮球圈".equals(text(data, R.id.spaceNameText)));
		click(data, R.id.updateSpaceName);
		// The rename screen is started for a result, so it is built by hand from the started
		// intent. deliverResult then hands its result back to the data screen.
		Intent rename = shadowOf(data).getNextStartedActivity();
		SpaceInputActivity input = Robolectric.buildActivity(SpaceInputActivity.class, rename).setup().get();
		type(input, R.id.editText, "篮球俱乐部");
		input.click(input.getRightBtn());
		Backend.waitFor(input::isFinishing);
		deliverResult(data, rename, input);
		assertEquals("篮球俱乐部", text(data, R.id.spaceNameText));
		// and its place, picked near where the phone is
		click(data, R.id.location_lay);
		Intent where = shadowOf(data).getNextStartedActivity();
		final SpaceLocationActivity location = Robolectric.buildActivity(SpaceLocationActivity.class, where).setup().get();
		final ListView places = (ListView) location.findViewById(R.id.listview);
		// The place list fills only after a nearby search, so the first place is picked once the
		// adapter has rows.
		Backend.waitFor(() -> places.getAdapter().getCount() > 0);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, places.getAdapter().getItemId(0));
		Backend.waitFor(location::isFinishing);
		deliverResult(data, where, location);
		final String place = text(data, R.id.location_name);
		// Whatever place was picked, its shown name must be non-empty and must match spaceAddress
		// in the store at the end.
		assertTrue(place.length() > 0);

		// the base settings: nobody may join any more
		click(settings, R.id.spaceBaseView);
		final SpaceBaseSettingActivity base = startNext(settings, SpaceBaseSettingActivity.class);
		// A space made with SignedIn.space starts as needing validation, and the dialog changes it
		// to let nobody join.
		Backend.waitFor(() -> "需要验证身份".equals(text(base, R.id.joinState)));
		click(base, R.id.joinSpaceCheckView);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不允许任何人加圈");
		Backend.waitFor(() -> "不允许任何人加圈".equals(text(base, R.id.joinState)));

		// the permissions: only the owner changes the name and the cover
		click(settings, R.id.spaceMemberAndPerView);
		final SpaceMemberPermActivity members = startNext(settings, SpaceMemberPermActivity.class);
		Backend.waitFor(() -> members.findViewById(R.id.permManager).getVisibility() == View.VISIBLE);
		// the member-title switch shows the server's flag; each change is sent
		final CompoundButton titles = (CompoundButton) members.findViewById(R.id.topSpaceSwitch);
		// The switch starts checked because the server's showMemberTitleFlag is "1". Each click
		// then flips the stored flag, to "0" and back to "1".
		Backend.waitFor(titles::isChecked);
		titles.performClick();
		Backend.waitFor(() -> option(s, "showMemberTitleFlag").equals("0"));
		titles.performClick();
		Backend.waitFor(() -> option(s, "showMemberTitleFlag").equals("1"));
		click(members, R.id.permManager);
		final PermitionSettingActivity perms = startNext(members, PermitionSettingActivity.class);
		Backend.waitFor(() -> "圈主&管理员".equals(text(perms, R.id.permition_name_and_cover)));
		click(perms, R.id.permition_name_and_cover_v);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仅圈主");
		Backend.waitFor(() -> "仅圈主".equals(text(perms, R.id.permition_name_and_cover)));

		synchronized (store)
		{
			assertEquals("篮球俱乐部", s.name);
			assertEquals(place, s.spaceAddress);
			// After 不允许任何人加圈 the store reports canJoin "2", where the open space in createSpace
			// reported "0".
			assertEquals("2", s.canJoin());
			assertEquals(Store.OWNER_ONLY, s.perms.get("nameOrCover"));
		}
		// the admin may no longer rename the space
		assertEquals(Store.NO_PERMISSION, SignedIn.call("/brandSpace/v1/setBrandSpaceInfo", admin, "spaceId", s.id, "name", "小红的圈").getIntValue("code"));
	}

	@Test
	public void ownerSetsCommission()
	{
		Store.User owner = person("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		final SpaceSettingActivity settings = openInSpace(SpaceSettingActivity.class, s.id);
		// the gift income of the space this month, for its owner
		Backend.waitFor(() -> "本月 0 元".equals(text(settings, R.id.spaceGiftText)));
		click(settings, R.id.spaceGiftView);
		NewGiftIncomeActivity income = startNext(settings, NewGiftIncomeActivity.class);
		income.click(income.getRightBtn());
		idle();
		final XQCommissionSetActivity commission = startNext(income, XQCommissionSetActivity.class);
		final TextView percent = (TextView) commission.findViewById(R.id.comm_persent);
		// the ratio is loaded (its busy dialog is gone) before the bar is dragged
		Backend.waitFor(() -> "0%".equals(percent.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());

		// dragged to 10%
		SeekBar bar = (SeekBar) commission.findViewById(R.id.seekbar_comm);
		// setProgress alone does not update the label, so the listener callbacks are called in the
		// order a drag would make them. A progress of 2 is shown as 10%.
		commission.onStartTrackingTouch(bar);
		bar.setProgress(2);
		commission.onProgressChanged(bar, 2, true);
		commission.onStopTrackingTouch(bar);
		assertEquals("10%", percent.getText().toString());
		commission.click(commission.getRightBtn());
		idle();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("操作成功");
		synchronized (store)
		{
			assertEquals(10, s.giftRatio);
		}
	}

	@Test
	public void memberTurnsOffNoticesOfSpace()
	{
		Store.User owner = SignedIn.user("小红");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User u = person("小明");
		SignedIn.join(s, u);
		final SpaceSettingActivity settings = openInSpace(SpaceSettingActivity.class, s.id);
		// A plain member sees 退出圈子 on the exit row. The owner's base settings and gift income rows
		// are hidden from this member.
		Backend.waitFor(() -> "退出圈子".equals(text(settings, R.id.exitSpace)));
		assertEquals(View.GONE, settings.findViewById(R.id.spaceBaseView).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.spaceGiftView).getVisibility());

		click(settings, R.id.spaceNotifyView);
		final SpaceNotifyActivity notices = startNext(settings, SpaceNotifyActivity.class);
		// every kind is on at first
		final CompoundButton at = (CompoundButton) notices.findViewById(R.id.toggle_setting_aite);
		Backend.waitFor(at::isChecked);
		at.performClick();
		// Switching off the first kind sends a request behind the busy dialog, and the master
		// switch is clicked only after it closes.
		Backend.waitFor(() -> !notices.getBusyDialog().isShowing());
		notices.findViewById(R.id.toggle_notifi).performClick();
		// Turning off the master switch hides the per-kind settings.
		Backend.waitFor(() -> notices.findViewById(R.id.notifiction_detial).getVisibility() == View.GONE);
		synchronized (store)
		{
			Store.Member m = store.member(s.id, u.id);
			// Two kinds read "0" after the two clicks, while the kind keyed "4" keeps its default
			// of "1".
			assertEquals("0", m.noti.get("5"));
			assertEquals("0", m.noti.get("1"));
			assertEquals("1", m.noti.get("4"));
		}
	}

	/** The join page once it shows the space: 加入, the validation message and the profile in the space. */
	private static void applyOnJoinPage(final JoinSpaceActivity join, String space, String message)
	{
		// Clicking 加入 before the space has loaded would act on an empty page, so the space's name
		// is awaited first.
		Backend.waitFor(() -> space.equals(text(join, R.id.joinSpaceNmaeText)));
		click(join, R.id.join_button);
		JoinSpaceValidationActivity validation = startNext(join, JoinSpaceValidationActivity.class);
		type(validation, R.id.editinfo, message);
		validation.click(validation.getRightBtn());
		idle();
		final NewCreateSelfInfoInSpaceActivity self = startNext(validation, NewCreateSelfInfoInSpaceActivity.class);
		click(self, R.id.send_btn);
		// The toast shows the application was sent and now waits for the owner's review.
		waitForToast("申请加圈成功,等待审核");
	}

	/** The owner's join applications, once the user's application shows there. */
	private static MessageActivity applicationsOf(Store.User owner, Store.User u)
	{
		// The message screen loads the signed-in user's messages, so the owner must be signed in
		// before it is built.
		SignedIn.as(owner);
		MessageActivity applications = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = (ListView) applications.findViewById(R.id.listview);
		// The application is fetched asynchronously, so the screen is returned only once a row
		// from the applicant is shown.
		Backend.waitFor(() -> position(list, u.id) >= 0);
		return applications;
	}

	/**
	 * The membership's isTop, read under the store's lock. It is called again and again from
	 * waitFor while the app writes the same record.
	 */
	private String isTop(Store.Space s, Store.User u)
	{
		synchronized (store)
		{
			return store.member(s.id, u.id).isTop;
		}
	}

	/**
	 * One named option of the space, read under the store's lock for polling, as isTop is.
	 */
	private String option(Store.Space s, String name)
	{
		synchronized (store)
		{
			return s.options.get(name);
		}
	}

	/** Where the list shows the application of the user, or -1. */
	private static int position(ListView list, String userId)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			// Rows that are not notify messages are skipped. The sender is turned into a string
			// with String.valueOf before it is compared to the user's id.
			if (item instanceof QXNotifyMessage && userId.equals(String.valueOf(((QXNotifyMessage) item).getSender())))
			{
				return i;
			}
		}
		return -1;
	}

	/** A signed-in user with the whole profile of a sign-up (name, sex, birthday). */
	private Store.User person(String name)
	{
		Store.User u = SignedIn.user(name);
		synchronized (store)
		{
			u.sex = "1";
			u.birth = "1995-06-01";
			u.photo = "avatar" + u.id;
			// A placeholder file is stored under the photo's key so the avatar's URL answers like
			// a real upload.
			store.files.putPlaceholder(u.photo, 1);
		}
		// as the login leaves it
		QXUser me = CurrentUser.getUser();
		// The cached signed-in user gets the same sex and birth as the store's record, and the
		// photo as its full URL from Store.url.
		me.setSex(u.sex);
		me.setBirth(u.birth);
		me.setPhoto(Store.url(u.photo));
		return u;
	}
}
