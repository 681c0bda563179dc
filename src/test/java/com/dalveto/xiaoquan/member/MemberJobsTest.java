package com.dalveto.xiaoquan.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.member.activity.EditUserInfoActivity;
import com.dalveto.xiaoquan.member.activity.InputMemberDesActivity;
import com.dalveto.xiaoquan.member.activity.InputNameActivity;
import com.dalveto.xiaoquan.member.activity.MemberInfoActivity;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.space.activity.DeleteSpaceMemberActivity;
import com.dalveto.xiaoquan.space.activity.SpaceMemberListActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSearchActivity;
import com.dalveto.xiaoquan.space.activity.TransferSpace;
import com.dalveto.xiaoquan.space.activity.XQMemberListWhenSearchActivity;
import com.dalveto.xiaoquan.space.activity.XQSetMemberTitleListActivity;
import com.dalveto.xiaoquan.space.activity.XQSetTitleActivity;
import com.dalveto.xiaoquan.space.activity.XQSpaceSetManagerActivity;
import com.dalveto.xiaoquan.utils.HubUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The members of a space and profiles: list and search, remove, titles, admins, transfer, profiles. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest
{
	private final Store store = Backend.start().getStore();

	@org.junit.Before
	public void log()
	{
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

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
		Backend.waitFor(() -> listView.getAdapter().getCount() == 4);
		assertEquals("小明", name(listView, 1));
		assertEquals("Bob", name(listView, 2));
		assertEquals("Zoe", name(listView, 3));
		type(list, R.id.editView, "zo");
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Zoe", name(listView, 0));

		// the space search's "more members", as SpaceSearchActivity opens it
		Intent more = new Intent(RuntimeEnvironment.getApplication(), XQMemberListWhenSearchActivity.class);
		more.putExtra(SpaceSearchActivity.SEARCH_KEY_WORDS, "b");
		more.putExtra("SPACE_ID", s.id);
		XQMemberListWhenSearchActivity found = Robolectric.buildActivity(XQMemberListWhenSearchActivity.class, more).setup().get();
		final ListView foundView = (ListView) found.findViewById(R.id.memberListView);
		Backend.waitFor(() -> members(foundView).size() == 1);
		assertEquals("Bob", members(foundView).get(0).getName());
	}

	@Test
	public void ownerRemovesAMember()
	{
		Store.User owner = SignedIn.user("小明");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User zoe = join(s, "Zoe");
		Store.User bob = join(s, "Bob");

		// a plain member may not remove others
		JSONObject p = new JSONObject();
		p.put("token", zoe.token);
		p.put("spaceId", s.id);
		p.put("memberIds", new JSONArray(java.util.Collections.singletonList(Long.valueOf(bob.id))));
		assertEquals(Store.NO_PERMISSION, SignedIn.call("/brandSpace/v1/delBrandSpaceMember", p).getIntValue("code"));

		// as SpaceMemberPermActivity opens it
		DeleteSpaceMemberActivity delete = open(DeleteSpaceMemberActivity.class, s.id);
		final ListView listView = (ListView) delete.findViewById(R.id.stickyListview);
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Bob", name(listView, 0));
		clickInRow(listView, 0, R.id.member_option);
		delete.getRightBtn().performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("移除成功"));
		Backend.waitFor(() -> listView.getAdapter().getCount() == 1);
		assertEquals("Zoe", name(listView, 0));
		synchronized (store)
		{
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
		Backend.waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
		assertEquals("Bob", name(listView, 0));
		row(listView, 0).performClick();
		ShadowActivity.IntentForResult request = shadowOf(titles).getNextStartedActivityForResult();
		assertEquals(XQSetTitleActivity.class.getName(), request.intent.getComponent().getClassName());
		XQSetTitleActivity set = Robolectric.buildActivity(XQSetTitleActivity.class, request.intent).setup().get();
		type(set, R.id.member_title, "队长");
		set.getRightBtn().performClick();
		Backend.waitFor(set::isFinishing);
		shadowOf(titles).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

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
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Bob", name(listView, 1));
		clickInRow(listView, 1, R.id.member_option);
		Backend.waitFor(() -> "1个管理员".equals(title(admins)));
		synchronized (store)
		{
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
		Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("Zoe", name(listView, 1));
		clickInRow(listView, 1, R.id.member_option);
		transfer.getRightBtn().performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("移交成功"));
		assertTrue(transfer.isFinishing());
		synchronized (store)
		{
			assertEquals(zoe.id, s.ownerId);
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
			m.memberDes = "控球后卫";
		}

		// a tap on Bob in the member list
		SpaceMemberListActivity list = open(SpaceMemberListActivity.class, s.id);
		final ListView listView = (ListView) list.findViewById(R.id.listview);
		Backend.waitFor(() -> listView.getAdapter().getCount() == 3);
		listView.performItemClick(row(listView, 2), 2, 2);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MemberInfoActivity.class.getName(), intent.getComponent().getClassName());
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
		Backend.waitFor(() -> "Bob".equals(text(info, R.id.txt_user_name)));
		assertEquals("队长", text(info, R.id.memberTitle));
		assertEquals("控球后卫", text(info, R.id.memberDes_txt));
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
		intent.putExtra("KEY_IS_SPACE_OWNER", true);
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
		Backend.waitFor(() -> "小明".equals(text(info, R.id.txt_user_name)));
		click(info, R.id.rightView);
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit.intent).setup().get();

		click(editor, R.id.nickname_txt);
		ShadowActivity.IntentForResult nameRequest = shadowOf(editor).getNextStartedActivityForResult();
		InputNameActivity nameInput = Robolectric.buildActivity(InputNameActivity.class, nameRequest.intent).setup().get();
		type(nameInput, R.id.edit_change_name, "明哥");
		nameInput.getRightBtn().performClick();
		shadowOf(editor).receiveResult(nameRequest.intent, shadowOf(nameInput).getResultCode(), shadowOf(nameInput).getResultIntent());

		click(editor, R.id.self_introduction);
		ShadowActivity.IntentForResult desRequest = shadowOf(editor).getNextStartedActivityForResult();
		InputMemberDesActivity desInput = Robolectric.buildActivity(InputMemberDesActivity.class, desRequest.intent).setup().get();
		type(desInput, R.id.edit_change_des, "周末打球");
		desInput.getRightBtn().performClick();
		shadowOf(editor).receiveResult(desRequest.intent, shadowOf(desInput).getResultCode(), shadowOf(desInput).getResultIntent());

		editor.getRightBtn().performClick();
		Backend.waitFor(() -> ShadowToast.showedToast("修改成功"));
		assertTrue(editor.isFinishing());
		shadowOf(info).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("明哥", text(info, R.id.txt_user_name));
		assertEquals("周末打球", text(info, R.id.memberDes_txt));
		synchronized (store)
		{
			Store.Member m = store.member(s.id, owner.id);
			assertEquals("明哥", store.displayName(m));
			assertEquals("周末打球", m.memberDes);
		}
	}

	// ---- helpers

	/** A screen of a space opened with SPACE_ID, as the app's screens open them. */
	private static <T extends Activity> T open(Class<T> screen, String spaceId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("SPACE_ID", spaceId);
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return a;
	}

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
		return ((QXMember) list.getAdapter().getItem(position)).getName();
	}

	private static View row(ListView list, int position)
	{
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickInRow(ListView list, int position, int id)
	{
		assertTrue(row(list, position).findViewById(id).performClick());
		idle();
	}

	private static String title(Activity a)
	{
		return ((TextView) ((BaseActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.maintitle)).getText().toString();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	private static void click(Activity a, int id)
	{
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
