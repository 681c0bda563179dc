/*
 * Robolectric tests for the member screens of a space and for profile editing, all run against the
 * in-process backend's Store. Each test seeds users, a space and members directly in the store
 * while holding its lock. It then builds the screen from the intent the app would send, waits with
 * Backend.waitFor for the lists to load, acts through rows and buttons, and checks both the views
 * and the store. Robolectric only records the activities an activity starts, so where a screen
 * opens another one for a result, the test builds that activity from the recorded intent itself.
 * When it is done, the test hands its result back with deliverResult.
 */
package com.dalveto.xiaoquan.member;

import static com.dalveto.xiaoquan.Screens.click;
import static com.dalveto.xiaoquan.Screens.deliverResult;
import static com.dalveto.xiaoquan.Screens.fillSelfInfo;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.openInSpace;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.text;
import static com.dalveto.xiaoquan.Screens.type;
import static com.dalveto.xiaoquan.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.member.activity.EditUserInfoActivity;
import com.dalveto.xiaoquan.member.activity.InputMemberDesActivity;
import com.dalveto.xiaoquan.member.activity.InputNameActivity;
import com.dalveto.xiaoquan.member.activity.MeAllProfileActivity;
import com.dalveto.xiaoquan.member.activity.MemberInfoActivity;
import com.dalveto.xiaoquan.member.activity.SelectCityActvity;
import com.dalveto.xiaoquan.member.activity.SelectCountryActivity;
import com.dalveto.xiaoquan.member.activity.SelectPrivenceActivity;
import com.dalveto.xiaoquan.member.activity.SelfInfoActivity;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.AtMemberListActivity;
import com.dalveto.xiaoquan.space.activity.DeleteSpaceMemberActivity;
import com.dalveto.xiaoquan.space.activity.MemberSettingActivity;
import com.dalveto.xiaoquan.space.activity.SpaceMemberListActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSearchActivity;
import com.dalveto.xiaoquan.space.activity.TransferSpace;
import com.dalveto.xiaoquan.space.activity.XQMemberListWhenSearchActivity;
import com.dalveto.xiaoquan.space.activity.XQSetMemberTitleListActivity;
import com.dalveto.xiaoquan.space.activity.XQSetTitleActivity;
import com.dalveto.xiaoquan.space.activity.XQSpaceSetManagerActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

/** The members of a space and profiles: list and search, remove, titles, admins, transfer, profiles. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest
{
	/**
	 * Shared with the backend; join and the assertions lock it before touching its objects.
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void memberListAndSearch()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		join(s, "Zoe");
		join(s, "Bob");

		// as SpaceDetailFragment opens it from the space page's menu
		SpaceMemberListActivity list = open(SpaceMemberListActivity.class, s.id);
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		// Four rows for three members: row 0 is not a member, then the owner, then Bob before Zoe.
		Backend.waitFor(() -> listView.getAdapter().getCount() == 4);
		assertEquals("小明", name(listView, 1));
		assertEquals("Bob", name(listView, 2));
		assertEquals("Zoe", name(listView, 3));
		// Typing "zo" leaves only Zoe, at row 0, so the filter ignores case and drops the leading
		// row.
		type(list, R.id.editView, "zo");
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Zoe", name(listView, 0));

		// the space search's "more members", as SpaceSearchActivity opens it
		Intent more = new Intent(RuntimeEnvironment.getApplication(), XQMemberListWhenSearchActivity.class);
		more.putExtra(SpaceSearchActivity.SEARCH_KEY_WORDS, "b");
		more.putExtra("SPACE_ID", s.id);
		XQMemberListWhenSearchActivity found = Robolectric.buildActivity(XQMemberListWhenSearchActivity.class, more).setup().get();
		final ListView foundView = (ListView) found.findViewById(R.id.memberListView);
		// members() counts only QXMember items, so rows of other kinds do not count; "b" matches
		// Bob alone among 小明, Zoe and Bob.
		Backend.waitFor(() -> members(foundView).size() == 1);
		assertEquals("Bob", members(foundView).get(0).getName());

		// the member settings' search, cancelled before its answers come: they show no results over the lists
		MemberSettingActivity setting = open(MemberSettingActivity.class, s.id);
		final ListView results = (ListView) setting.findViewById(R.id.seatch_listView);
		click(setting, R.id.line_search);
		// The mark lets waitForAnswers wait for the search request sent after it, so its late
		// answer does arrive after the cancel and the results must still stay hidden.
		int mark = Backend.requestMark();
		type(setting, R.id.edit_member_search, "Bob");
		click(setting, R.id.but_cancel_search);
		Backend.waitForAnswers(mark);
		assertEquals(View.GONE, results.getVisibility());
		// After the cancel, a fresh search still works and shows Bob's single match.
		type(setting, R.id.edit_member_search, "Bob");
		Backend.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
	}

	@Test
	public void ownerRemovesAMember()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User zoe = join(s, "Zoe");
		Store.User bob = join(s, "Bob");

		// a plain member may not remove others
		JSONArray memberIds = new JSONArray(java.util.Collections.singletonList(Long.valueOf(bob.id)));
		// Zoe has a token but is a plain member, so the call must return the store's NO_PERMISSION
		// code.
		assertEquals(Store.NO_PERMISSION, SignedIn.call("/brandSpace/v1/delBrandSpaceMember", zoe, "spaceId", s.id, "memberIds", memberIds).getIntValue("code"));

		// as SpaceMemberPermActivity opens it
		DeleteSpaceMemberActivity delete = open(DeleteSpaceMemberActivity.class, s.id);
		final ListView listView = (ListView) delete.findViewById(R.id.stickyListview);
		// Only the two members other than the owner are listed, Bob first.
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Bob", name(listView, 0));
		// The option in the row marks Bob; the action bar's right button then sends the removal.
		clickInRow(listView, 0, R.id.member_option);
		delete.getRightBtn().performClick();
		waitForToast("移除成功");
		Backend.waitFor(() -> listView.getAdapter().getCount() == 1);
		assertEquals("Zoe", name(listView, 0));
		synchronized (store)
		{
			// After the removal the store has no member record left for Bob in this space.
			assertNull(store.member(s.id, bob.id));
		}
	}

	@Test
	public void giveAMemberATitle()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		join(s, "Zoe");
		Store.User bob = join(s, "Bob");

		XQSetMemberTitleListActivity titles = open(XQSetMemberTitleListActivity.class, s.id);
		final ListView listView = (ListView) titles.findViewById(R.id.member_list);
		// The adapter is null until the first load, so it is checked before the count; all three
		// members are listed here, owner included.
		Backend.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
		assertEquals("Bob", name(listView, 0));
		row(listView, 0).performClick();
		// The row's tap starts XQSetTitleActivity for a result; it is checked that this is the
		// screen started, and it is then built from that intent.
		ShadowActivity.IntentForResult request = shadowOf(titles).getNextStartedActivityForResult();
		assertEquals(XQSetTitleActivity.class.getName(), request.intent.getComponent().getClassName());
		XQSetTitleActivity set = Robolectric.buildActivity(XQSetTitleActivity.class, request.intent).setup().get();
		type(set, R.id.member_title, "队长");
		set.getRightBtn().performClick();
		// The screen finishes only after the backend confirms the new title, so the test waits
		// before taking its result.
		Backend.waitFor(set::isFinishing);
		deliverResult(titles, request.intent, set);

		// the titled member comes first
		Backend.waitFor(() -> "队长".equals(((QXMember) listView.getAdapter().getItem(0)).getMemberTitle()));
		assertEquals("Bob", name(listView, 0));
		synchronized (store)
		{
			assertEquals("队长", store.member(s.id, bob.id).memberTitle);
		}
	}

	@Test
	public void ownerMakesAnAdmin()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User bob = join(s, "Bob");

		XQSpaceSetManagerActivity admins = open(XQSpaceSetManagerActivity.class, s.id);
		final ListView listView = (ListView) admins.findViewById(R.id.listview);
		// the title is set once the list is loaded and sorted
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2 && "0个管理员".equals(title(admins)));
		// Two rows: the owner and then Bob at row 1.
		assertEquals("Bob", name(listView, 1));
		clickInRow(listView, 1, R.id.member_option);
		// Making Bob an admin must update the count in the title from 0 to 1 without reopening the
		// screen.
		Backend.waitFor(() -> "1个管理员".equals(title(admins)));
		synchronized (store)
		{
			// The store records the new admin's member type as "3".
			assertEquals("3", store.member(s.id, bob.id).memberType);
		}
	}

	@Test
	public void ownerHandsTheSpaceOver()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User zoe = join(s, "Zoe");
		join(s, "Bob");

		TransferSpace transfer = open(TransferSpace.class, s.id);
		final ListView listView = (ListView) transfer.findViewById(R.id.stickyListview);
		// The owner is not offered as a new owner; Zoe is at row 1 of the two other members.
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Zoe", name(listView, 1));
		clickInRow(listView, 1, R.id.member_option);
		transfer.getRightBtn().performClick();
		waitForToast("移交成功");
		// The screen closes itself once the transfer succeeds.
		assertTrue(transfer.isFinishing());
		synchronized (store)
		{
			assertEquals(zoe.id, s.ownerId);
			// Ownership moves in the store: the space's ownerId becomes Zoe, her type becomes "2",
			// and the old owner gets "1", the same type join gives plain members.
			assertEquals("2", store.member(s.id, zoe.id).memberType);
			assertEquals("1", store.member(s.id, owner.id).memberType);
		}
	}

	@Test
	public void aMembersProfileInTheSpace()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User bob = join(s, "Bob");
		synchronized (store)
		{
			Store.Member m = store.member(s.id, bob.id);
			m.memberTitle = "队长";
			// Bob's title and description in this space, which the profile screen must show.
			m.memberDes = "控球后卫";
		}

		// a tap on Bob in the member list
		SpaceMemberListActivity list = open(SpaceMemberListActivity.class, s.id);
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		Backend.waitFor(() -> listView.getAdapter().getCount() == 3);
		// Row 2 of three is Bob; the view, position and id are passed as the list's item click
		// would pass them.
		listView.performItemClick(row(listView, 2), 2, 2);
		MemberInfoActivity info = startNext(list, MemberInfoActivity.class);
		Backend.waitFor(() -> "Bob".equals(text(info, R.id.txt_user_name)));
		assertEquals("队长", text(info, R.id.memberTitle));
		assertEquals("控球后卫", text(info, R.id.memberDes_txt));
		// This bottom layout is visible when viewing another member's profile.
		assertEquals(View.VISIBLE, info.findViewById(R.id.bottom_lay).getVisibility());
	}

	@Test
	public void editOwnProfileInTheSpace()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");

		// one's own profile, as HubUtil.showUserInfo opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoActivity.class);
		intent.putExtra("SPACE_ID", s.id);
		intent.putExtra("USER_ID", owner.id);
		// These extras are the ones the app uses when opening one's own profile in a space.
		intent.putExtra("KEY_IS_SPACE_OWNER", true);
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
		Backend.waitFor(() -> "小明".equals(text(info, R.id.txt_user_name)));
		// The right view opens EditUserInfoActivity for a result, so the edited values come back
		// to this screen.
		click(info, R.id.rightView);
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit.intent).setup().get();

		input(editor, R.id.nickname_txt, InputNameActivity.class, R.id.edit_change_name, "明哥");
		input(editor, R.id.self_introduction, InputMemberDesActivity.class, R.id.edit_change_des, "周末打球");

		editor.getRightBtn().performClick();
		waitForToast("修改成功");
		assertTrue(editor.isFinishing());
		// Handing back the editor's result must refresh the name and description shown here, which
		// the next two asserts check.
		deliverResult(info, edit.intent, editor);
		assertEquals("明哥", text(info, R.id.txt_user_name));
		assertEquals("周末打球", text(info, R.id.memberDes_txt));
		synchronized (store)
		{
			Store.Member m = store.member(s.id, owner.id);
			// The store's display name for the member shows the new nickname.
			assertEquals("明哥", store.displayName(m));
			assertEquals("周末打球", m.memberDes);
		}
	}

	@Test
	public void editOwnProfileWithArea()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		synchronized (store)
		{
			u.sex = "1";
			u.birth = "1990-05-01";
			Store.Member m = store.member(s.id, u.id);
			m.memberName = "明哥";
			// Bob's member name 明哥 belongs to this space only, so the space row shows 明哥 while the
			// user's own nickname stays 小明.
			m.isUseBaseInfo = "0";
		}

		// the app's start, signed in: the Me tab's profile row
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the signed-in user's data first; as firstProfileFromTheMeTab shows, a user
		// without a name or sex gets SelfInfoActivity from the same row.
		Backend.waitFor(() -> "1".equals(CurrentUser.getUser().getSex()));
		click(main, R.id.meTab);
		click(main, R.id.rela_myinfo);
		MeAllProfileActivity profile = startNext(main, MeAllProfileActivity.class);
		final ListView listView = (ListView) profile.findViewById(R.id.myprofileListview);
		// the user's row, then one row per space with the profile there
		Backend.waitFor(() -> listView.getAdapter().getCount() == 4);
		assertEquals("明哥", text(row(listView, 2), R.id.space_nic));
		assertEquals("小明", text(profile, R.id.edit_profile_nickname));

		type(profile, R.id.edit_profile_nickname, "阿明");
		click(profile, R.id.area_lay);
		// Country, province and city are a chain of screens each opened for a result.
		ShadowActivity.IntentForResult countryRequest = shadowOf(profile).getNextStartedActivityForResult();
		SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class, countryRequest.intent).setup().get();
		ListView countries = (ListView) country.findViewById(R.id.mylist);
		Backend.waitFor(() -> countries.getAdapter().getCount() > 1);
		pick(countries, "中国");
		ShadowActivity.IntentForResult provinceRequest = shadowOf(country).getNextStartedActivityForResult();
		SelectPrivenceActivity province = Robolectric.buildActivity(SelectPrivenceActivity.class, provinceRequest.intent).setup().get();
		pick((ListView) province.findViewById(R.id.mylist), "广东");
		ShadowActivity.IntentForResult cityRequest = shadowOf(province).getNextStartedActivityForResult();
		SelectCityActvity city = Robolectric.buildActivity(SelectCityActvity.class, cityRequest.intent).setup().get();
		pick((ListView) city.findViewById(R.id.mylist), "深圳");
		// The results are handed back innermost first: city to province, province to country, and
		// country to the profile.
		deliverResult(province, cityRequest.intent, city);
		deliverResult(country, provinceRequest.intent, province);
		deliverResult(profile, countryRequest.intent, country);
		// The three names are joined with two spaces each, as in "中国  广东  深圳".
		assertEquals("中国  广东  深圳", text(profile, R.id.area_text));

		profile.getRightBtn().performClick();
		waitForToast("修改成功");
		// The locally cached user takes the new name as well as the store.
		assertEquals("阿明", CurrentUser.getUser().getName());
		synchronized (store)
		{
			assertEquals("阿明", u.name);
			// The sex was not edited, so the save must keep the stored "1".
			assertEquals("1", u.sex);
			assertEquals("中国", u.country);
			assertEquals("广东", u.province);
			assertEquals("深圳", u.city);
		}

		// a tap on the space's row opens the profile in that space
		listView.performItemClick(row(listView, 2), 2, 2);
		EditUserInfoActivity editor = startNext(profile, EditUserInfoActivity.class);
		Backend.waitFor(() -> "明哥".equals(text(editor, R.id.nickname_txt)));
	}

	@Test
	public void newNicknameKeepsTheStoredArea()
	{
		Store.User u = SignedIn.user("小明");
		synchronized (store)
		{
			u.sex = "1";
			u.birth = "1990-05-01";
			u.country = "中国";
			u.province = "广东";
			u.city = "深圳";
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting until the stored city has loaded, so saving only a new nickname must send back
		// the area that was read.
		Backend.waitFor(() -> "深圳".equals(CurrentUser.getUser().getCity()));
		click(main, R.id.meTab);
		click(main, R.id.rela_myinfo);
		MeAllProfileActivity profile = startNext(main, MeAllProfileActivity.class);
		type(profile, R.id.edit_profile_nickname, "阿明");
		profile.getRightBtn().performClick();
		waitForToast("修改成功");
		synchronized (store)
		{
			assertEquals("阿明", u.name);
			assertEquals("中国", u.country);
			assertEquals("广东", u.province);
			assertEquals("深圳", u.city);
		}
	}

	@Test
	public void firstProfileFromTheMeTab() throws Exception
	{
		// An empty name makes the Me tab's profile row lead to the first-time profile screen.
		Store.User u = SignedIn.user("");

		// the Me tab's profile row, for a user with no name, sex or photo yet
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.meTab);
		click(main, R.id.rela_myinfo);
		SelfInfoActivity self = startNext(main, SelfInfoActivity.class);
		idle();

		// the name, sex and birthday, and an avatar from the gallery, cropped and uploaded
		String birth = fillSelfInfo(self, "小红", R.id.radio_woman, "content://media/external/images/media/8");

		click(self, R.id.button_succ);
		waitForToast("已保存");
		assertTrue(self.isFinishing());
		synchronized (store)
		{
			assertEquals("小红", u.name);
			// Choosing radio_woman is stored as sex "0".
			assertEquals("0", u.sex);
			assertEquals(birth, u.birth);
			// The photo only needs to be set and not empty after the upload; its value is not
			// checked.
			assertTrue(u.photo != null && !u.photo.isEmpty());
		}
	}

	@Test
	public void pickAMemberToMention()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		join(s, "Zoe");
		Store.User bob = join(s, "Bob");

		// as NewForwardPostActivity opens it when "@" is typed
		AtMemberListActivity at = open(AtMemberListActivity.class, s.id);
		final ListView listView = (ListView) at.findViewById(R.id.at_member_list);
		// All three members are listed, and Bob is at row 2.
		Backend.waitFor(() -> listView.getAdapter().getCount() == 3);
		assertEquals("Bob", text(row(listView, 2), R.id.circle_name));
		// Picking a member finishes the screen at once with RESULT_OK and the chosen QXMember
		// under "checkedItem".
		clickInRow(listView, 2, R.id.member_option);
		assertTrue(at.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
		assertEquals(Long.valueOf(bob.id), ((QXMember) shadowOf(at).getResultIntent().getSerializableExtra("checkedItem")).getId());
	}

	// ---- helpers

	/** A tap on the row showing text (the area lists have a header row). */
	private static void pick(ListView list, String text)
	{
		// Items are compared with equals, so a header row whose item is not the given text is
		// skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (text.equals(list.getAdapter().getItem(i)))
			{
				// idle lets the start of the next screen be recorded before the caller reads it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		// Fails the test if no row shows the text, rather than going on without a choice.
		throw new AssertionError("no row " + text);
	}

	/** A screen of a space opened with SPACE_ID, as the app's screens open them. */
	private static <T extends Activity> T open(Class<T> screen, String spaceId)
	{
		T a = openInSpace(screen, spaceId);
		// idle lets the screen send its first requests before the caller waits for them.
		idle();
		return a;
	}

	/** A tap on the editor's row opens an input screen for a result; the text typed there comes back to the editor. */
	private static <T extends BaseActivity> void input(Activity editor, int row, Class<T> screen, int field, String text)
	{
		click(editor, row);
		// The tap must have started a screen for a result; its intent is used to build that screen
		// here.
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		T input = Robolectric.buildActivity(screen, request.intent).setup().get();
		type(input, field, text);
		input.getRightBtn().performClick();
		deliverResult(editor, request.intent, input);
	}

	/**
	 * Adds a user to the store with a token, so the user can call the backend as SignedIn.call
	 * does for Zoe, and makes them a member of type "1". The store's lock is held for all four
	 * steps.
	 */
	private Store.User join(Store.Space s, String name)
	{
		Store.User u;
		synchronized (store)
		{
			u = store.addUser(null, "86");
			u.name = name;
			store.newToken(u);
			store.addMember(s, u, "1");
		}
		return u;
	}

	private static java.util.List<QXMember> members(ListView list)
	{
		java.util.List<QXMember> out = new java.util.ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list rather than an exception, since the list may not have
		// loaded yet.
		for (int i = 0; a != null && i < a.getCount(); i++)
		{
			if (a.getItem(i) instanceof QXMember)
			{
				out.add((QXMember) a.getItem(i));
			}
		}
		return out;
	}

	private static String name(ListView list, int position)
	{
		// The cast fails on rows that are not members, such as row 0 of the member list, so
		// callers pass member positions only.
		return ((QXMember) list.getAdapter().getItem(position)).getName();
	}

	private static View row(ListView list, int position)
	{
		// A fresh view for the row, made with no view to reuse; clicks on it reach the same
		// listeners the adapter sets up.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickInRow(ListView list, int position, int id)
	{
		// performClick returns true only when a click listener ran, so this fails when the row's
		// view has no listener.
		assertTrue(row(list, position).findViewById(id).performClick());
		idle();
	}

	private static String title(Activity a)
	{
		// Reads the title from the custom view in the screen's action bar.
		return ((TextView) ((BaseActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.maintitle)).getText().toString();
	}
}
