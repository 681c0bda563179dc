/*
 * Signs in a user who owns a new space, opens the new post screen, types a text and presses send.
 * It waits for the screen to finish, then reads the space's feed from the server to check that the
 * text was stored.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dalveto.xiaoquan.space.activity.NewPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** A new post's text goes to the space. */
@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest
{
	@Test
	public void postsTextToTheSpace()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		// as SpaceDetailFragment opens it
		final NewPostActivity activity = Screens.openNewPost(s);
		((EditText) activity.findViewById(R.id.postContentEdit)).setText("周六下午打球");
		activity.click(activity.getRightBtn());
		// Finishing is the sign that the send completed, so the latest toast is checked only after
		// it.
		Backend.waitFor(() -> activity.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The space is fresh and holds only this post, so index 0 is it.
		assertEquals("周六下午打球", SignedIn.feed(u, s).getJSONObject(0).getString("content"));
	}
}
