/*
 * Robolectric tests that drive the Me tab and its settings screen against the in-process backend
 * that Backend.start() provides. Each test signs a user in through SignedIn, opens screens with
 * the Screens helpers, and polls with Backend.waitFor until the asynchronous answers reach the
 * views before asserting. The Store is changed only inside synchronized blocks on it. The static
 * values that tests change, the hub.curVersion system property and
 * SharedPreferencesUtils.goldRefreshTime, are either cleared afterwards or set before use, so the
 * order of tests does not matter.
 */
package com.dalveto.xiaoquan.me;

import static com.dalveto.xiaoquan.Screens.acceptUpdate;
import static com.dalveto.xiaoquan.Screens.click;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.first;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.meTab;
import static com.dalveto.xiaoquan.Screens.nextStarted;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import com.dalveto.xiaoquan.me.activity.UserFeedbackActivity;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The Me tab and its settings screen: income figure, update check and download, feedback, new-message notice switches. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest
{
	/**
	 * The backend's store; every read or write of its objects here is done while holding its lock.
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void meTabShowsGiftIncome()
	{
		Store.User me = SignedIn.user("小明");
		synchronized (store)
		{
			// With 1250 stored, the income text must end in "125.00", so the screen shows a tenth
			// of the stored count with two decimals.
			me.goldIngot = 1250;
		}
		// a fresh start of the app: nothing fetched yet in this process
		SharedPreferencesUtils.goldRefreshTime = 0;
		MainActivity main = meTab();
		// The figure is fetched asynchronously, so the test polls; endsWith allows for whatever
		// text comes before the number.
		Backend.waitFor(() -> text(main, R.id.inComeText).endsWith("125.00"));
	}

	@Test
	public void checkForUpdateFromSettings()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		click(other, R.id.checkVersion);
		// When hub.curVersion is not set, the check ends in the "already the latest version" toast
		// rather than an offer.
		Backend.waitFor(() -> ShadowToast.showedToast("当前已是最新版本"));
	}

	@Test
	public void updateOfferedAndDownloadedWhenTheServerHasANewerVersion()
	{
		SignedIn.user("小明");
		// This raises the version the backend reports, so the check finds a newer one; the finally
		// clears it so later tests in the same JVM get the up-to-date path again.
		System.setProperty("hub.curVersion", "1.5.0");
		try
		{
			OtherActivity other = settings();
			click(other, R.id.checkVersion);
			// the offer closed with back; asked again, it is offered again
			Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
			idle();
			// Without the reset, getLatestAlertDialog would still return the dialog dismissed
			// above, and acceptUpdate would act on the old offer instead of the new one.
			ShadowAlertDialog.reset();
			click(other, R.id.checkVersion);
			// acceptUpdate accepts the dialog that shows this message; the test needs only that
			// the text it returns is not empty.
			assertTrue(acceptUpdate(other, "发现新版本,是否升级?").length() > 0);
		}
		finally
		{
			System.clearProperty("hub.curVersion");
		}
	}

	@Test
	public void feedbackFromSettings()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		clickText(other.getWindow().getDecorView(), "意见反馈");
		// The feedback row starts the feedback library's ConversationActivity, and its views are
		// found by type because the test does not use their ids.
		ConversationActivity feedback = startNext(other, ConversationActivity.class);
		View root = feedback.getWindow().getDecorView();
		EditText input = first(root, EditText.class);
		input.setText("金币充值页希望支持更多金额");
		first(root, Button.class).performClick();
		idle();
		ListView thread = first(root, ListView.class);
		// The message just sent must be the last item in the conversation's adapter.
		assertEquals("金币充值页希望支持更多金额", thread.getAdapter().getItem(thread.getAdapter().getCount() - 1));

		// the app's own feedback screen: its title, and a send button that starts disabled
		View bar = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get().getSupportActionBar().getCustomView();
		assertEquals("意见反馈", ((TextView) bar.findViewById(R.id.maintitle)).getText().toString());
		assertEquals("发送", ((TextView) bar.findViewById(R.id.rightBtn)).getText().toString());
		assertFalse(bar.findViewById(R.id.rightBtn).isEnabled());
	}

	@Test
	public void newMessageNoticeSwitchesAreKept()
	{
		SignedIn.user("小明");
		OtherActivity other = settings();
		// The sound switch starts on; one click must turn off the stored ringtone flag that User
		// reports.
		click(other, R.id.newnotice_lay);
		Intent intent = nextStarted(other, NoticeActivity.class);
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		CompoundButton sound = (CompoundButton) notice.findViewById(R.id.switch_message_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		idle();
		assertFalse(User.isNotifyRingtone());

		// A second screen built from the same intent reads the flag again, so an unchecked switch
		// proves the setting was kept and is not just the first screen's view state.
		NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.switch_message_sound)).isChecked());
	}

	/**
	 * Opens the settings screen: from the Me tab, a tap on the rela_onthers row, and the
	 * OtherActivity it starts.
	 */
	private static OtherActivity settings()
	{
		MainActivity main = meTab();
		click(main, R.id.rela_onthers);
		return startNext(main, OtherActivity.class);
	}
}
