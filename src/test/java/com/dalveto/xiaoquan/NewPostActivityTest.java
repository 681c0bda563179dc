package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.space.activity.NewPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
		intent.putExtra("type", "copy");
		intent.putExtra("SPACE_ID", s.id);
		final NewPostActivity activity = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.postContentEdit)).setText("周六下午打球");
		activity.click(activity.getRightBtn());
		Backend.waitFor(() -> activity.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JSONObject p = new JSONObject();
		p.put("token", u.token);
		p.put("spaceId", s.id);
		p.put("pageNumber", "1");
		JSONObject list = SignedIn.call("/brandSpacePost/v1/getBrandSpacePostListByBrandSpaceId", p).getJSONObject("data");
		assertEquals("周六下午打球", list.getJSONArray("spacePost_arr").getJSONObject(0).getString("content"));
	}
}
