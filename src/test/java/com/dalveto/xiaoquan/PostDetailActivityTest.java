/*
 * Creates a post through the server and opens its detail screen. It then writes and sends a
 * comment and waits until the comment list holds that one comment.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalveto.xiaoquan.model.QXComment;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** A post's detail shows its comments, and a comment written there joins them. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest
{
	@Test
	public void commentIsAddedToThePost()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		// The post goes through the server's reportPost path, so it has a real id that the detail
		// screen can load.
		String postId = SignedIn.post(u, s, "周六下午打球");

		// as the space page opens it
		PostDetailActivity activity = Screens.openPostDetail(s, postId);

		((EditText) activity.findViewById(R.id.commentEdit)).setText("我也来");
		activity.findViewById(R.id.sendCommentText).performClick();
		ListView listView = (ListView) activity.findViewById(R.id.commentListView);
		// The list's adapter is a HeaderViewListAdapter; counting the wrapped adapter leaves the
		// header out, so a count of 1 means exactly the new comment.
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
		Backend.waitFor(() -> adapter.getWrappedAdapter().getCount() == 1);
		assertEquals("我也来", ((QXComment) adapter.getWrappedAdapter().getItem(0)).getContent());
	}
}
