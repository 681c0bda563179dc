/*
 * Starts the web page screen with a title and an address in its extras, as the register screen
 * does for the terms. It then checks two things: that the web view's last loaded address is
 * exactly the one given, and that the action bar's custom title view shows the given title.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalveto.xiaoquan.utils.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page opened by URL, under the title the caller gives. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest
{
	@Test
	public void opensTheUrlUnderItsTitle()
	{
		SignedIn.user("小明");
		// as RegisterFragment opens the terms
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
		intent.putExtra("title", "服务与隐私条款");
		intent.putExtra("url", "http://127.0.0.1/privacyProtocol");
		// setup() runs the screen through create, start, resume and visible, so the page load has
		// already been requested when the web view is read.
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1/privacyProtocol", shadowOf(webView).getLastLoadedUrl());
		TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.maintitle);
		assertEquals("服务与隐私条款", title.getText().toString());
	}
}
