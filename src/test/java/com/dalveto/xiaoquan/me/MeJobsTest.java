package com.dalveto.xiaoquan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.me.activity.NoticeActivity;
import com.dalveto.xiaoquan.me.activity.OtherActivity;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The Me tab and its settings screen: income figure, update check, feedback, new-message notice switches. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest
{
	private final Store store = Backend.start().getStore();

	@Test
	public void meTabShowsGiftIncome()
	{
		Store.User me = SignedIn.user("小明");
		synchronized (store)
		{
			me.goldIngot = 1250;
		}
		// a fresh start of the app: nothing fetched yet in this process
		SharedPreferencesUtils.goldRefreshTime = 0;
		MainActivity main = meTab();
		Backend.waitFor(() -> text(main, R.id.inComeText).endsWith("125.00"));
	}

	@Test
	public void checkForUpdateFromSettings()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		click(other, R.id.checkVersion);
		Backend.waitFor(() -> ShadowToast.showedToast("当前已是最新版本"));
	}

	@Test
	public void feedbackFromSettings()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		clickText(other.getWindow().getDecorView(), "意见反馈");
		ConversationActivity feedback = Robolectric.buildActivity(ConversationActivity.class, nextStarted(other, ConversationActivity.class)).setup().get();
		View root = feedback.getWindow().getDecorView();
		EditText input = (EditText) first(root, EditText.class);
		input.setText("金币充值页希望支持更多金额");
		first(root, Button.class).performClick();
		idle();
		ListView thread = (ListView) first(root, ListView.class);
		assertEquals("金币充值页希望支持更多金额", thread.getAdapter().getItem(thread.getAdapter().getCount() - 1));
	}

	@Test
	public void newMessageNoticeSwitchesAreKept()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		click(other, R.id.newnotice_lay);
		Intent intent = nextStarted(other, NoticeActivity.class);
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		CompoundButton sound = (CompoundButton) notice.findViewById(R.id.switch_message_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		idle();
		assertFalse(User.isNotifyRingtone());

		NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.switch_message_sound)).isChecked());
	}

	private static MainActivity meTab()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		click(main, R.id.meTab);
		return main;
	}

	private static OtherActivity settings()
	{
		MainActivity main = meTab();
		click(main, R.id.rela_onthers);
		return Robolectric.buildActivity(OtherActivity.class, nextStarted(main, OtherActivity.class)).setup().get();
	}

	private static Intent nextStarted(Activity from, Class<?> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Clicks the view showing the text (or the one holding it), as a finger would. */
	private static void clickText(View root, String text)
	{
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
		{
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static View find(View v, String text)
	{
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the type on the screen (the feedback screen has no ids). */
	private static View first(View v, Class<? extends View> type)
	{
		if (type.isInstance(v))
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
