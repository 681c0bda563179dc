/*
 * Builds an AtLinkText over a TextView from content holding one mention anchor and one bare URL.
 * It checks that both the shown text and replaceAt drop the anchor markup. It then clicks every
 * ClickableSpan so the listener records the uid and the url.
 */
package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post's @-mentions (sent as <a href='uid:..'>@name</a>) show as "@name" and a tap opens that member. */
@RunWith(RobolectricTestRunner.class)
public class AtLinkTextTest
{
	@Test
	public void mentionShowsTheNameAndTapGivesTheUid()
	{
		String content = "hi <a href='uid:42'>@Tom</a> see http://x.example/a";
		// Slot 0 gets the uid from atClick and slot 1 the url from linkCilck; the anonymous
		// listener can write into an array.
		final String[] clicked = new String[2];
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		new AtLinkText(RuntimeEnvironment.getApplication(), view, content, new AtLinkText.TextClickListener()
		{
			@Override
			public void atClick(String uid)
			{
				clicked[0] = uid;
			}

			@Override
			public void linkCilck(String url)
			{
				clicked[1] = url;
			}
		});
		assertEquals("hi @Tom see http://x.example/a", view.getText().toString());
		assertEquals("hi @Tom see http://x.example/a", AtLinkText.replaceAt(content));
		Spanned text = (Spanned) view.getText();
		// Each span is clicked in turn; a missing span leaves its slot null, and the asserts below
		// fail.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
		{
			span.onClick(view);
		}
		assertEquals("42", clicked[0]);
		assertEquals("http://x.example/a", clicked[1]);
	}
}
