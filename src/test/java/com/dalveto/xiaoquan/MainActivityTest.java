package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.me.fragment.MeTabFragment;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.space.fragment.XQSpaceListFragment;
import com.dalveto.xiaoquan.utils.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The launcher: signed out it leads to the login screen, signed in it logs in by token and shows the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void signedOutOpensLogin()
	{
		CurrentUser.loadFromLocal(RuntimeEnvironment.getApplication());
		CurrentUser.setCurrentUser(new QXUser());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signedInLogsInByTokenAndShowsTabs()
	{
		final Store.User u = SignedIn.user("小明");
		Store store = Backend.start().getStore();
		synchronized (store)
		{
			store.user(u.id).name = "小明同学";
		}
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof XQSpaceListFragment);
		// the token login brings the user's profile from the server
		Backend.waitFor(() -> "小明同学".equals(CurrentUser.getUser().getName()));

		activity.findViewById(R.id.meTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MeTabFragment);
	}

	/** What the token login merges into the stored user: a join time comes in as such and leaves the password. */
	@Test
	public void passTimeIsMergedApartFromThePassword()
	{
		QXUser stored = new QXUser();
		stored.setPassword("kept");
		QXUser answer = new QXUser();
		answer.setPassTime("2026-12-01 10:00:00");
		stored.update(answer);
		assertEquals("kept", stored.getPassword());
		assertEquals("2026-12-01 10:00:00", stored.getPassTime());
	}
}
