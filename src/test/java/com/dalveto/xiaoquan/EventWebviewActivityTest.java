/*
 * Opens the event web page screen with an event link and checks that its web view loaded that
 * link. It then presses the bar's right button, checks that a scan screen was started for a
 * result, and feeds back a result whose link the same web view then loads.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalveto.xiaoquan.discover.fragment.EventWebviewActivity;
import com.dalveto.xiaoquan.space.activity.EncodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An event page: a scanned event page opens in its place. */
@RunWith(RobolectricTestRunner.class)
public class EventWebviewActivityTest
{
	@Test
	public void scannedEventPageOpensInPlace()
	{
		SignedIn.user("小明");
		// as HubUtil.linkClick opens an event link
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventWebviewActivity.class);
		intent.putExtra("EventWebViewUrl", "http://qr.circle-app.example/event/1");
		EventWebviewActivity activity = Robolectric.buildActivity(EventWebviewActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Robolectric's web view renders nothing; its shadow only records the last URL passed to
		// it, and that is what is compared.
		assertEquals("http://qr.circle-app.example/event/1", shadowOf(webView).getLastLoadedUrl());

		activity.click(activity.getRightBtn());
		// This takes the recorded start-for-result, so scan is null and the next line fails if the
		// button started nothing that way.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EncodeActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(709, scan.intent.getIntExtra("WebViewType", 0));
		// EncodeActivity hands the scanned page back as result 306
		shadowOf(activity).receiveResult(scan.intent, 306,
				new Intent().putExtra("EventWebViewUrl", "http://qr.circle-app.example/event/2"));
		// The same web view, not a new screen, now holds the second link.
		assertEquals("http://qr.circle-app.example/event/2", shadowOf(webView).getLastLoadedUrl());
	}
}
