/*
 * Drives a SideBar and an AbPullListView with synthetic MotionEvents under Robolectric and checks
 * the callbacks they fire. touch sends one event at x 10 and a given y, and drag builds a down, a
 * series of 30 px moves and an up from it. The side bar is laid out by hand, so each letter gets a
 * fixed band of height. The pull list is attached to an activity and the main looper is idled
 * before any drag. The test then counts the onLoadMore and onRefresh calls across full pulls,
 * short pulls and a refresh.
 */
package com.dalveto.xiaoquan.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the list views that screens rely on: the side bar's letter pick and the pull list's load-more. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest
{
	private static void touch(View view, int action, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0; the event is recycled after
		// dispatch because obtain hands out pooled instances.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the finger from y by dy in steps of 30 px, then lifts it. */
	private static void drag(View view, float y, float dy)
	{
		touch(view, MotionEvent.ACTION_DOWN, y);
		// Only whole 30 px moves are made: dy -60 gives two moves and lifts at y-60, while dy -50
		// would give one move and lift at y-30.
		int steps = (int) Math.abs(dy / 30);
		for (int i = 1; i <= steps; i++)
			touch(view, MotionEvent.ACTION_MOVE, y + Math.signum(dy) * 30 * i);
		// The up goes at the last move's y, so lifting adds no extra distance.
		touch(view, MotionEvent.ACTION_UP, y + Math.signum(dy) * 30 * steps);
	}

	@Test
	public void sideBarReportsTheLetterUnderTheFingerOncePerLetter()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SideBar sideBar = new SideBar(activity);
		TextView bigLetter = new TextView(activity);
		final List<String> picked = new ArrayList<String>();
		sideBar.setTextView(bigLetter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				picked.add(s);
			}
		});
		// 28 letters (♚, A-Z, #), 20 px each
		sideBar.layout(0, 0, 30, 560);

		// y 5 is in the first band (0 to 20), the crown; 30 and 35 both fall in A's band (20 to
		// 40), so A is reported only once.
		touch(sideBar, MotionEvent.ACTION_DOWN, 5);
		touch(sideBar, MotionEvent.ACTION_MOVE, 30);
		touch(sideBar, MotionEvent.ACTION_MOVE, 35);
		// 530 / 20 = 26.5, which is band 26, Z; the big letter shows it while the finger stays
		// down.
		touch(sideBar, MotionEvent.ACTION_MOVE, 530);
		assertEquals("Z", bigLetter.getText().toString());
		assertEquals(View.VISIBLE, bigLetter.getVisibility());
		// 555 falls in the last band, #, and the up that follows hides the big letter.
		touch(sideBar, MotionEvent.ACTION_MOVE, 555);
		touch(sideBar, MotionEvent.ACTION_UP, 555);

		assertEquals(Arrays.asList("♚", "A", "Z", "#"), picked);
		assertFalse(bigLetter.getVisibility() == View.VISIBLE);
	}

	@Test
	public void pullListLoadsMoreOnAFullPullUpOneLoadAtATime()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AbPullListView list = new AbPullListView(activity);
		final int[] loads = new int[1];
		final int[] refreshes = new int[1];
		list.setAbOnListViewListener(new AbOnListViewListener()
		{
			@Override
			public void onRefresh()
			{
				refreshes[0]++;
			}

			@Override
			public void onLoadMore()
			{
				loads[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		// Runs the pending layout so the list has a size before it is dragged.
		shadowOf(Looper.getMainLooper()).idle();

		// a short pull does nothing, a full one loads the next page
		drag(list, 300, -60);
		// A 60 px pull up (two moves) is too short to call onLoadMore.
		assertEquals(0, loads[0]);
		drag(list, 300, -300);
		assertEquals(1, loads[0]);
		// no second load before the first has stopped
		drag(list, 300, -300);
		// The first load has not been stopped yet, so a full pull starts no second one.
		assertEquals(1, loads[0]);
		list.stopLoadMore();
		drag(list, 300, -300);
		assertEquals(2, loads[0]);
		list.stopLoadMore();

		// while a refresh runs there is no load-more, and the refresh lasts until stopRefresh
		list.autoRefresh();
		// autoRefresh calls onRefresh at once and leaves the list in the refreshing state.
		assertEquals(1, refreshes[0]);
		assertTrue(list.ismPullRefreshing());
		drag(list, 300, -300);
		// The count stays at 2 because a pull up during a refresh does not load more.
		assertEquals(2, loads[0]);
		list.stopRefresh();
		assertFalse(list.ismPullRefreshing());
	}
}
