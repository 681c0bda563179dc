/*
 * Drives the notice screens of the main activity under Robolectric against a test server, with
 * users, spaces, posts and join requests made through SignedIn and direct server calls. Each test
 * builds its data first, opens the Message tab and its notice view through openNotices, then taps
 * a row and checks the Intent left on the activity's shadow. call asserts a 200 code and unwraps
 * the answer's data, unread reads the server's counts, and rowOf lays a list out so clicks reach
 * real child views. The last test sends broadcasts to HUBPushReceiver and checks the flags and the
 * sign-out that follow.
 */
package com.dalveto.xiaoquan.notice;

import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.openMain;
import static com.dalveto.xiaoquan.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.HUBPushReceiver;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.notice.activity.MessageActivity;
import com.dalveto.xiaoquan.notice.fragment.XQNoticeFragment;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.ShowJoinApplyActivity;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.utils.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Notices from the Message tab: what others did (a comment, a mention) and applications to join, fetched, shown and marked read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest
{
	private final Store store = Backend.start().getStore();

	@Test
	public void commentAndMentionShowInNoticeTab()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "读书会");
		SignedIn.join(space, bob);
		// The post id comes from the answer's data; the comment below points at it with an empty
		// targetId, and bob's second post mentions amy through a "uid:" marker holding her id.
		String postId = call("/brandSpacePost/v1/reportPost", amy, "spaceId", space.id, "content", "周六见").getString("id");
		call("/brandSpacePostReply/v1/reportComment", bob, "spaceId", space.id, "postId", postId, "targetId", "", "content", "我来");
		call("/brandSpacePost/v1/reportPost", bob, "spaceId", space.id, "content", "@阿美 uid:" + amy.id + " 带书");

		XQNoticeFragment notices = openNotices();
		final ListView list = (ListView) notices.getView().findViewById(R.id.listView);
		// Besides the two row texts, amy's server-side noticeCount must be 0, so the wait also
		// covers the screen marking the notices read.
		Backend.waitFor(() -> texts(list).contains("阿博 等1人回复了 我来") && texts(list).contains("提到了你")
				&& unread(amy).getIntValue("noticeCount") == 0);

		// the comment row opens its post
		int row = rowOf(list, 5);
		// rowOf has already laid the list out at 480 by 4000 from the top, so getChildAt(row) is a
		// real child; the position doubles as the id.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf(notices.getActivity()).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(postId, next.getStringExtra("POST_ID"));
	}

	@Test
	public void applicationToJoinShowsInApplications()
	{
		Store.User bob = SignedIn.user("阿博");
		Store.User amy = SignedIn.user("阿美");
		Store.Space space = SignedIn.space(amy, "羽毛球");
		call("/brandSpace/v1/joinBrandSpace", bob, "spaceId", space.id, "verifyMsg", "我是阿博");

		XQNoticeFragment notices = openNotices();
		ListView list = (ListView) notices.getView().findViewById(R.id.listView);
		// the row under the pull header: applications to join
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(notices.getActivity()).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		MessageActivity applications = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		final ListView rows = (ListView) applications.findViewById(R.id.listview);
		// As in the notice test, the wait also needs amy's applyCount on the server to drop to 0.
		Backend.waitFor(() -> texts(rows).contains("阿博|在 ") && texts(rows).contains("申请加入羽毛球")
				&& unread(amy).getIntValue("applyCount") == 0);

		int row = rowOf(rows, 1);
		rows.performItemClick(rows.getChildAt(row), row, row);
		next = shadowOf(applications).getNextStartedActivity();
		assertEquals(ShowJoinApplyActivity.class.getName(), next.getComponent().getClassName());
		// The application travels as a Serializable QXNotifyMessage under POST_DATA; its space id
		// and message must match what joinBrandSpace was sent.
		QXNotifyMessage application = (QXNotifyMessage) next.getSerializableExtra("POST_DATA");
		assertEquals(space.id, application.getSpaceId());
		assertEquals("我是阿博", application.getValidateContent());
	}

	@Test
	public void pushRaisesUnreadAndForcedLogoutSignsOut()
	{
		SignedIn.user("阿美");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.messageFlagView).getVisibility());

		// push idles the looper, so the type 1 push has already shown the message flag; opening
		// the Message tab then shows the notice flag too.
		push("{\"tag\":{\"type\":1}}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.messageFlagView).getVisibility());
		main.findViewById(R.id.messageTab).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.noticeFlagView).getVisibility());

		// After the type 98 push the token is empty, main is finishing and the login screen was
		// started from the application context, which is why the application's shadow is asked.
		push("{\"tag\":{\"type\":98}}");
		assertEquals("", CurrentUser.getUser().getToken());
		assertTrue(main.isFinishing());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A push as LeanCloud hands it to the app's receiver. */
	private static void push(String data)
	{
		Application app = RuntimeEnvironment.getApplication();
		// The explicit component sends the broadcast straight to HUBPushReceiver, with the channel
		// and the JSON payload under the keys shown; idle lets it run before the caller asserts.
		app.sendBroadcast(new Intent("com.dalveto.xiaoquan.PUSH").setComponent(new ComponentName(app, HUBPushReceiver.class))
				.putExtra("com.avos.avoscloud.Channel", "user").putExtra("com.avos.avoscloud.Data", data));
		idle();
	}

	private static XQNoticeFragment openNotices()
	{
		MainActivity main = openMain();
		main.findViewById(R.id.messageTab).performClick();
		// Each idle lets the work queued by the click before it run, so the fragment is in
		// R.id.content when it is looked up.
		idle();
		main.findViewById(R.id.noticeView).performClick();
		idle();
		return (XQNoticeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The unread counts the server holds for the user. */
	private static JSONObject unread(Store.User u)
	{
		return call("/brandSpaceMsg/v1/getSimpleMsgByIM", u);
	}

	/** A call with the user's token that the server must answer with 200; answers its data. */
	private static JSONObject call(String path, Store.User u, Object... keyValues)
	{
		JSONObject answer = SignedIn.call(path, u, keyValues);
		// The whole answer is the failure message, so a non-200 code shows what the server said.
		assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
		// An answer without a data object gives an empty JSONObject, so callers read fields with
		// no null check; fastjson's getIntValue then gives 0.
		return answer.getJSONObject("data") == null ? new JSONObject() : answer.getJSONObject("data");
	}

	/** The list position of the first row of that notice kind. */
	private static int rowOf(ListView list, int msgType)
	{
		// The answer is an adapter position; it equals the child index only because the list has
		// just been laid out from its top.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof QXNotifyMessage && ((QXNotifyMessage) item).getMsgType() == msgType)
			{
				return i;
			}
		}
		// A missing kind fails the test here instead of letting a click land on some other row.
		throw new AssertionError("no notice of type " + msgType);
	}
}
