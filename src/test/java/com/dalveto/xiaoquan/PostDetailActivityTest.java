package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.model.QXComment;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		JSONObject p = new JSONObject();
		p.put("token", u.token);
		p.put("spaceId", s.id);
		p.put("content", "周六下午打球");
		p.put("imageIds", new JSONArray());
		String postId = SignedIn.call("/brandSpacePost/v1/reportPost", p).getJSONObject("data").getString("id");

		// as the space page opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
		intent.putExtra("POST_ID", postId);
		intent.putExtra("SPACE_ID", s.id);
		PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		final FrameLayout postView = (FrameLayout) activity.findViewById(R.id.postView);
		Backend.waitFor(() -> postView.getChildCount() == 1);

		((EditText) activity.findViewById(R.id.commentEdit)).setText("我也来");
		activity.findViewById(R.id.sendCommentText).performClick();
		ListView listView = (ListView) activity.findViewById(R.id.commentListView);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
		Backend.waitFor(() -> adapter.getWrappedAdapter().getCount() == 1);
		assertEquals("我也来", ((QXComment) adapter.getWrappedAdapter().getItem(0)).getContent());
	}
}
