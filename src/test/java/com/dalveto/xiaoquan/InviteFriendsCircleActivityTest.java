/*
 * Opens the invite screen for a new space of a signed-in user and waits for the code the screen
 * fetches to appear. It then sends that code to the server's checkCommand path and checks that the
 * answer names the same space.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.space.activity.InviteFriendsCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Inviting friends shows an invite code that leads into the space. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsCircleActivityTest
{
	@Test
	public void showsInviteCodeOfTheSpace()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		// as SpaceSettingActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsCircleActivity.class);
		intent.putExtra("SPACE_ID", s.id);
		InviteFriendsCircleActivity activity = Robolectric.buildActivity(InviteFriendsCircleActivity.class, intent).setup().get();
		final TextView commandText = (TextView) activity.findViewById(R.id.commandText);
		// The code comes from a request; waitFor runs the main looper until the text view is no
		// longer empty, and fails after ten seconds.
		Backend.waitFor(() -> commandText.getText().length() > 0);

		JSONObject p = new JSONObject();
		p.put("token", u.token);
		p.put("command", commandText.getText().toString());
		// The server itself resolves the shown text, so any code that it maps to s.id passes.
		JSONObject answer = SignedIn.call("/brandSpace/v1/checkCommand", p);
		assertEquals(s.id, answer.getJSONObject("data").getString("spaceId"));
	}
}
