package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		JSONObject p = new JSONObject();
		p.put("token", u.token);
		p.put("spaceId", s.id);
		p.put("content", "周六下午打球");
		p.put("imageIds", new JSONArray());
		SignedIn.call("/brandSpacePost/v1/reportPost", p);

		// as XQSpaceListFragment opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceDetialActivity.class);
		intent.putExtra("SPACE_ID", s.id);
		SpaceDetialActivity activity = Robolectric.buildActivity(SpaceDetialActivity.class, intent).setup().get();
		Backend.waitFor(() -> activity.findViewById(R.id.card_listView) != null);
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.card_listView)).getAdapter();
		Backend.waitFor(() -> adapter.getWrappedAdapter().getCount() == 1);
		assertEquals("周六下午打球", ((QXPost) adapter.getWrappedAdapter().getItem(0)).getContent());
	}
}
