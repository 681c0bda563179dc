/*
 * Works through the account screens by their widgets, starting from the launcher as the app does,
 * and checks each result both in CurrentUser and in the backend's Store. Each test takes a fresh
 * phone number from a counter, and the @Before step replaces the current user with an empty one so
 * each test starts signed out. Steps that need a verification code read it from the backend; Store
 * fields are read under the store's lock. Answers arrive after the click, so results are awaited
 * through Backend.waitFor, waitForView or waitForToast rather than read at once.
 */
package com.dalveto.xiaoquan.login;

import static com.dalveto.xiaoquan.Screens.acceptUpdate;
import static com.dalveto.xiaoquan.Screens.click;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.deliverResult;
import static com.dalveto.xiaoquan.Screens.fillSelfInfo;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.text;
import static com.dalveto.xiaoquan.Screens.type;
import static com.dalveto.xiaoquan.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.login.activity.SelectAreaCodeActivity;
import com.dalveto.xiaoquan.me.activity.OtherActivity;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Store;

/**
 * The account jobs from the app's start: sign up, log in (an outdated app is asked to upgrade) and out, reset a
 * forgotten password, pick an area code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	/**
	 * Counter for fresh phone numbers: 136 followed by the counter padded to eight digits, so the
	 * first one made is 13600000001.
	 */
	private static int tels = 0;

	/**
	 * The backend the app talks to; its Store holds the users, tokens and codes, and the helpers
	 * lock it before reading them.
	 */
	private final Store store = Backend.start().getStore();

	@Before
	public void signedOut()
	{
		// Saved state is loaded first and then overwritten with a blank QXUser; the tests compare
		// the token with "" to mean no one is signed in.
		CurrentUser.loadFromLocal(RuntimeEnvironment.getApplication());
		CurrentUser.setCurrentUser(new QXUser());
	}

	@Test
	public void signUp() throws Exception
	{
		String tel = String.format("136%08d", ++tels);
		LoginActivity login = openLogin();
		click(login, R.id.regist_text);
		type(login, R.id.phone_EditText, tel);
		click(login, R.id.next_Button);
		waitForToast("验证码已发送");
		assertEquals(tel, text(login, R.id.tel_TextView));
		// The code typed is the one sent again after the countdown, not the first, so the resend
		// path is exercised as well.
		type(login, R.id.code_EditText, resend(login, tel));
		click(login, R.id.reg_submit_Button);
		waitForView(login, R.id.pwd_submit_Button);
		type(login, R.id.password, "secret1");
		type(login, R.id.confirm_password, "secret1");
		click(login, R.id.pwd_submit_Button);
		waitForView(login, R.id.button_succ);
		// The server's record of the new account; its token must equal the one the app now holds.
		Store.User u = user(tel);
		assertEquals(token(u), CurrentUser.getUser().getToken());

		// the profile: name, sex, birthday, and an avatar picked from the gallery and cropped
		String birth = fillSelfInfo(login, "阿圈", R.id.radio_man, "content://media/external/images/media/7");
		click(login, R.id.button_succ);
		waitForToast("已保存");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The profile was written on the server side, so its fields are read under the store's
		// lock; "1" is what the man button stores as the sex.
		synchronized (store)
		{
			assertEquals("阿圈", u.name);
			assertEquals("1", u.sex);
			assertEquals(birth, u.birth);
			assertNotNull(u.photo);
		}
	}

	@Test
	public void logInFromAnAppOlderThanTheServerServesAsksForTheUpgrade()
	{
		String tel = String.format("136%08d", ++tels);
		Backend.account(tel, "right123");
		LoginActivity login = openLogin();
		// The minimum version is raised for this test only, and the finally block clears it so the
		// other tests log in normally.
		System.setProperty("hub.minVersion", "1.5.0");
		try
		{
			logIn(login, tel, "right123");
			// acceptUpdate answers the upgrade prompt and must return a non-empty string; the
			// token stays empty because the login never completed.
			assertTrue(acceptUpdate(login, "版本过低,需要升级!").length() > 0);
		}
		finally
		{
			System.clearProperty("hub.minVersion");
		}
		assertEquals("", CurrentUser.getUser().getToken());
	}

	@Test
	public void logInRefusesWrongPassword()
	{
		String tel = String.format("136%08d", ++tels);
		Store.User u = Backend.account(tel, "right123");
		LoginActivity login = openLogin();
		// A wrong password must leave the user signed out and start no screen; the same screen
		// then accepts the right one.
		logIn(login, tel, "wrong123");
		waitForToast("密码错误，请重试");
		assertEquals("", CurrentUser.getUser().getToken());
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, tel, "right123");
		waitForToast("登录成功");
		assertEquals(token(u), CurrentUser.getUser().getToken());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A successful login starts MainActivity and also finishes the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logOutFromSettings()
	{
		String tel = String.format("136%08d", ++tels);
		Store.User u = Backend.account(tel, "right123");
		LoginActivity login = openLogin();
		logIn(login, tel, "right123");
		waitForToast("登录成功");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		click(main, R.id.meTab);
		click(main, R.id.rela_onthers);
		OtherActivity other = startNext(main, OtherActivity.class);

		// Logging out asks for confirmation, and in this dialog it is the negative button that
		// logs out.
		clickText(other.getWindow().getDecorView(), "退出登录");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Logout completes asynchronously, so the test polls until the local token is empty, then
		// idles once more so the screen can start LoginActivity.
		Backend.waitFor(() -> "".equals(CurrentUser.getUser().getToken()));
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		// The server has dropped the user's token too.
		assertNull(token(u));
	}

	@Test
	public void resetForgottenPassword()
	{
		String tel = String.format("136%08d", ++tels);
		Backend.account(tel, "old12345");
		LoginActivity login = openLogin();
		click(login, R.id.forget_TextView);
		type(login, R.id.reset_EditText, tel);
		click(login, R.id.reset_Button);
		waitForToast("验证码已发送");
		type(login, R.id.code_EditText, resend(login, tel));
		click(login, R.id.reg_submit_Button);
		waitForView(login, R.id.pwd_submit_Button);
		type(login, R.id.password, "new12345");
		type(login, R.id.confirm_password, "new12345");
		click(login, R.id.pwd_submit_Button);
		waitForToast("密码修改成功");

		// back on the login screen: the old password is refused, the new one signs in
		waitForView(login, R.id.login_Button);
		logIn(login, tel, "old12345");
		waitForToast("密码错误，请重试");
		logIn(login, tel, "new12345");
		waitForToast("登录成功");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickAreaCode()
	{
		LoginActivity login = openLogin();
		click(login, R.id.select_areacode);
		Intent request = shadowOf(login).getNextStartedActivity();
		assertEquals(SelectAreaCodeActivity.class.getName(), request.getComponent().getClassName());
		// typed as the screen opens, before the list has come
		ActivityController<SelectAreaCodeActivity> opening = Robolectric.buildActivity(SelectAreaCodeActivity.class, request).create();
		type(opening.get(), R.id.searchEditView, "美");
		SelectAreaCodeActivity area = opening.start().postCreate(null).resume().visible().get();
		final ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		// The full name leaves a single row, whose click finishes the picker; deliverResult hands
		// its result back to the login screen, which then shows +1.
		type(area, R.id.searchEditView, "美国");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		assertTrue(area.isFinishing());
		deliverResult(login, request, area);
		assertEquals("+1", text(login, R.id.select_areacode));
	}

	/** The app's start: the launcher, which with no one signed in opens the login screen. */
	private static LoginActivity openLogin()
	{
		// MainActivity is only created, not fully set up; with no one signed in the intent it
		// starts must be for LoginActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Runs what the login screen posted while starting, before the test types into it.
		idle();
		return login;
	}

	private static void logIn(Activity login, String tel, String password)
	{
		type(login, R.id.phone_login, tel);
		type(login, R.id.pwd_login, password);
		click(login, R.id.login_Button);
	}

	/** After the countdown, 重新发送 makes the server send a new code; answers that code. */
	private String resend(LoginActivity login, String tel)
	{
		String first = Backend.verifyCode(tel);
		// Moves the main looper 61 seconds ahead, past the resend countdown, so the resend button
		// sends a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(login, R.id.again_Button);
		// Polls until the store's latest code for the number differs from the first, so the code
		// returned is the resent one.
		Backend.waitFor(() -> {
			synchronized (store)
			{
				return !first.equals(store.lastCode(tel));
			}
		});
		return Backend.verifyCode(tel);
	}

	private String token(Store.User u)
	{
		synchronized (store)
		{
			return u.token;
		}
	}

	private Store.User user(String tel)
	{
		synchronized (store)
		{
			return store.userByTel(tel);
		}
	}

	private static void waitForView(final Activity a, final int id)
	{
		// Polls because the next form appears only after the server has answered.
		Backend.waitFor(() -> a.findViewById(id) != null);
	}
}
