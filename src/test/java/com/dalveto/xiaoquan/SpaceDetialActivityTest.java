/*
 * Seeds a signed-in user with one space holding one post, then opens the space page the way the
 * space list does. It checks that the card list shows that post. The list's adapter wraps the
 * posts behind header views, so the check reads the wrapped adapter.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The space page, opened from the space list, shows the space's posts. */
@RunWith(RobolectricTestRunner.class)
public class SpaceDetialActivityTest
{
	@Test
	public void showsThePostsOfTheSpace()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		SignedIn.post(u, s, "周六下午打球");

		// as XQSpaceListFragment opens it
		SpaceDetialActivity activity = Screens.openSpacePage(s);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.card_listView)).getAdapter();
		// The posts arrive from the backend off the main thread, so the count is polled until the
		// single seeded post is in.
		Backend.waitFor(() -> adapter.getWrappedAdapter().getCount() == 1);
		assertEquals("周六下午打球", ((QXPost) adapter.getWrappedAdapter().getItem(0)).getContent());
	}
}
