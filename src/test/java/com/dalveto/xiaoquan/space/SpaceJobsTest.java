package com.dalveto.xiaoquan.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.member.activity.NewCreateSelfInfoInSpaceActivity;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.CreateCircleActivity;
import com.dalveto.xiaoquan.space.activity.InputintroduceActivity;
import com.dalveto.xiaoquan.space.activity.InviteFriendsCircleActivity;
import com.dalveto.xiaoquan.utils.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

/** The space jobs from the app's start: the space list and pinning, creating, joining, the settings. */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest
{
	private final Store store = Backend.start().getStore();

	@Test
	public void spaceListPinsToTop()
	{
		Store.User other = SignedIn.user("小红");
		Store.Space followed = SignedIn.space(other, "摄影圈");
		Store.User u = SignedIn.user("小明");
		Store.Space older = SignedIn.space(u, "篮球圈");
		Store.Space newer = SignedIn.space(u, "读书会");
		synchronized (store)
		{
			store.member(older.id, u.id).passTime = "2020-01-01 10:00:00";
			store.member(newer.id, u.id).passTime = "2020-02-01 10:00:00";
			followed.followers.add(u.id);
		}

		MainActivity main = openMain();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		Backend.waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getCount() == 2);
		GridView grid = (GridView) pager.getChildAt(0);
		assertEquals("读书会", ((QXSpace) grid.getAdapter().getItem(0)).getName());
		assertEquals("篮球圈", ((QXSpace) grid.getAdapter().getItem(1)).getName());
		ListView list = (ListView) main.findViewById(R.id.spaceListView);
		assertEquals("摄影圈", ((QXSpace) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());

		// a long press on the older space offers to pin it
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "置顶");
		Backend.waitFor(() -> ShadowToast.showedToast("圈子置顶成功"));
		synchronized (store)
		{
			assertEquals("1", store.member(older.id, u.id).isTop);
		}
		Backend.waitFor(() -> "篮球圈".equals(((QXSpace) ((GridView) pager.getChildAt(0)).getAdapter().getItem(0)).getName()));
	}

	@Test
	public void createSpace() throws Exception
	{
		Store.User u = SignedIn.user("小明");
		MainActivity main = openMain();
		// the menu of the space tab: 创建圈子
		main.click(main.getRightBtn());
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.Linear_createcircle).performClick());
		idle();
		final CreateCircleActivity create = start(main, CreateCircleActivity.class);

		// public, a name and an own cover from the gallery
		create.findViewById(R.id.radio_publiccircle).performClick();
		create.click(create.getRightBtn());
		idle();
		final HorizontalListView covers = (HorizontalListView) create.findViewById(R.id.hori_default);
		Backend.waitFor(() -> covers.getAdapter().getCount() > 0);
		type(create, R.id.edit_create, "篮球圈");
		click(create, R.id.rela_create_cover);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		Intent pick = shadowOf(create).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(create).getNextStartedActivity();
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath())))
		{
			Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, null);
		Backend.waitFor(() -> !create.getBusyDialog().isShowing());
		create.click(create.getRightBtn());
		idle();

		// the introduction; joining without validation
		InputintroduceActivity intro = start(create, InputintroduceActivity.class);
		type(intro, R.id.inputEdit, "周末一起打球");
		((CompoundButton) intro.findViewById(R.id.joinVerifyButton)).setChecked(false);
		intro.click(intro.getRightBtn());
		idle();

		// the owner's profile in the space, then the space is made
		final NewCreateSelfInfoInSpaceActivity self = start(intro, NewCreateSelfInfoInSpaceActivity.class);
		click(self, R.id.send_btn);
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
			assertNotNull("the cover was uploaded", store.files.handle("GET", "/ks3/" + s.image, null));
		}
	}

	/** The app's start, signed in: the launcher with the space tab. */
	private static MainActivity openMain()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Starts the screen the activity started last, as the system would. */
	private static <T extends Activity> T start(Activity from, Class<T> type)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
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

	/** Clicks the visible view showing the text (or the one holding it), as a finger would. */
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
		if (v.getVisibility() != View.VISIBLE)
		{
			return null;
		}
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
}
