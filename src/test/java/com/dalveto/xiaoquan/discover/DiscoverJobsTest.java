/*
 * Drives the discover tab and the space-finding screens against the local backend. Each test seeds
 * users and spaces through SignedIn or directly in the shared Store, and builds the activity under
 * Robolectric. Backend.waitFor polls for answers that arrive off the main thread, and each test
 * then follows the intent the screen starts to the next screen. The nearby test steers the
 * location through a system property and clears it again in a finally block.
 */
package com.dalveto.xiaoquan.discover;

import static com.dalveto.xiaoquan.Screens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.discover.activity.SearchSpaceActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.space.activity.XQNearbySpaceActivity;
import com.dalveto.xiaoquan.space.activity.baidumap.LocationActivity;
import com.dalveto.xiaoquan.space.activity.baidumap.NewPoiSearchActivity;
import com.dalveto.xiaoquan.utils.view.SearchEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The discover tab, space search, nearby spaces and the place picker. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest
{
	/**
	 * Each test instance starts the backend and keeps its Store, so seeded objects can be changed
	 * and read back directly; changes are made under synchronized(store).
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void discoverTabLoadsItsPageAndOpensSpaceLinks()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.discoverTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) main.findViewById(R.id.discoverWebView);
		// The discover page address carries the signed-in user's token as its t parameter, so it
		// is compared against u.token.
		assertEquals("http://discovery.sample.example?t=" + u.token, shadowOf(web).getLastLoadedUrl());

		// Calls the page's link handler directly with an action link ending in the space id. The
		// handler answers by starting the space page with that id as SPACE_ID.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://action.sample.example/space/" + s.id);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SpaceDetialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(s.id, next.getStringExtra("SPACE_ID"));
	}

	@Test
	public void searchFindsSpacesByName()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space found = SignedIn.space(u, "周末篮球圈");
		Store.Space hidden = SignedIn.space(u, "周末篮球队");
		SignedIn.space(u, "周末足球圈");
		synchronized (store)
		{
			// Marking the second match unsearchable leaves 周末篮球圈 as the only space that both
			// contains 周末篮球 and may be found; 周末足球圈 does not contain the text.
			hidden.options.put("canSearch", "0");
		}
		// as XQSpaceListFragment's search box opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSpaceActivity.class);
		intent.putExtra("SEARCH_SPACE", "周末篮球");
		SearchSpaceActivity search = Robolectric.buildActivity(SearchSpaceActivity.class, intent).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchListview);
		// Once the single result is in, the adapter holds four rows, with the result at position
		// 2. Waiting for more than three rows keeps the check from reading the list before the
		// answer arrives.
		Backend.waitFor(() -> list.getAdapter().getCount() > 3);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("周末篮球圈", rowText(list, 2, R.id.spaceNameText));

		// Clicking position 2 starts the found space's page with its id as SPACE_ID.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SpaceDetialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(found.id, next.getStringExtra("SPACE_ID"));
	}

	@Test
	public void nearbySpacesNearestFirst()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space far = SignedIn.space(owner, "远一点的圈");
		Store.Space near = SignedIn.space(owner, "楼下的圈");
		Store.User u = SignedIn.user("小明");
		synchronized (store)
		{
			// Worked distances from the location 45.0,100.0 set below: near lies 0.005 degrees of
			// longitude east, about 393 metres at latitude 45, and far lies 0.02 degrees of
			// latitude north, about 2.22 km. That is why near is expected first, with the rows
			// reading 393米 and 2.22千米.
			far.lat = 45.02;
			far.lng = 100.0;
			near.lat = 45.0;
			near.lng = 100.005;
			near.isPrivate = "0";
			store.addMember(near, u, "1");
		}
		// The device location is set through this property; the finally block clears it so that
		// later tests in the same JVM do not see it.
		System.setProperty("hub.location", "45.0,100.0");
		try
		{
			SearchSpaceActivity search = Robolectric.buildActivity(SearchSpaceActivity.class).setup().get();
			ListView searchList = (ListView) search.findViewById(R.id.searchListview);
			// With no search text, row 1 of the search list is the entry to nearby spaces;
			// building its view and clicking it starts XQNearbySpaceActivity.
			searchList.getAdapter().getView(1, null, searchList).performClick();
			Intent nearby = shadowOf(search).getNextStartedActivity();
			assertEquals(XQNearbySpaceActivity.class.getName(), nearby.getComponent().getClassName());

			XQNearbySpaceActivity activity = Robolectric.buildActivity(XQNearbySpaceActivity.class, nearby).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.listView);
			// Waits until both seeded spaces are listed before the rows are read.
			Backend.waitFor(() -> list.getAdapter().getCount() >= 2);
			assertEquals("楼下的圈", rowText(list, 0, R.id.spaceNameText));
			assertEquals("393米", rowText(list, 0, R.id.spaceIsJoinText));
			assertEquals("远一点的圈", rowText(list, 1, R.id.spaceNameText));
			assertEquals("2.22千米", rowText(list, 1, R.id.spaceIsJoinText));

			// a private space the user has joined opens at once
			list.performItemClick(null, 0, 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(SpaceDetialActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(near.id, next.getStringExtra("SPACE_ID"));
		}
		finally
		{
			System.clearProperty("hub.location");
		}
	}

	@Test
	public void placePickedFromTheSearch()
	{
		SignedIn.user("小明");
		// SendEventActivity opens it for a result
		Activity event = Robolectric.buildActivity(Activity.class).setup().get();
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class,
				new Intent(event, LocationActivity.class)).setup().get();
		ListView places = (ListView) picker.findViewById(R.id.listview);
		// The place list loads around the current position, and its first row is expected to be
		// 人民广场.
		Backend.waitFor(() -> places.getAdapter().getCount() > 0);
		assertEquals("人民广场", rowText(places, 0, R.id.poi_name));

		SearchEditView searchEdit = (SearchEditView) picker.findViewById(R.id.searchEditView);
		searchEdit.setText("博物馆");
		// Submitting the search box starts the place search screen, which receives the typed text
		// and shows it in its own field.
		searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent searchIntent = shadowOf(picker).getNextStartedActivity();
		assertEquals(NewPoiSearchActivity.class.getName(), searchIntent.getComponent().getClassName());

		NewPoiSearchActivity search = Robolectric.buildActivity(NewPoiSearchActivity.class, searchIntent).setup().get();
		assertEquals("博物馆", ((EditText) search.findViewById(R.id.searchEditText)).getText().toString());
		ListView found = (ListView) search.findViewById(R.id.searchListview);
		// More than two rows are awaited so that row 1, 上海博物馆, is present. Clicking that row
		// finishes the search screen with the place name as KEY_LOCATION.
		Backend.waitFor(() -> found.getAdapter().getCount() > 2);
		assertEquals("上海博物馆", rowText(found, 1, R.id.poi_name));
		found.performItemClick(null, 1, 1);
		assertTrue(search.isFinishing());
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals("上海博物馆", picked.getStringExtra("KEY_LOCATION"));

		// back in the picker the list shows the places around the picked one; the nearest is confirmed
		shadowOf(picker).receiveResult(searchIntent, shadowOf(search).getResultCode(), picked);
		Backend.waitFor(() -> places.getAdapter().getCount() > 0 && "上海博物馆".equals(rowText(places, 0, R.id.poi_name)));
		places.performItemClick(null, 0, 0);
		// Confirming with the right button finishes the picker with RESULT_OK and the chosen
		// place's name, address and latitude; the latitude is compared to within 1e-6.
		picker.click(picker.getRightBtn());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("上海博物馆", result.getStringExtra("KEY_LOCATION"));
		assertEquals("黄浦区人民大道201号", result.getStringExtra("KEY_ADDRESS"));
		assertEquals(31.234530, result.getDoubleExtra("KEY_LAT", 0), 1e-6);
	}
}
