package com.dalveto.xiaoquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test; run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false):
 * the backend stand-in on loopback (the app's fixed web addresses reach it through the proxy setting), then the
 * launcher activity under Robolectric; it follows the activities the launcher opens and prints what the screen
 * shows: the texts and hints of the visible views, by depth.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Backend.start();
		System.out.println("backend stand-in on " + System.getProperty("hub.server"));
		Activity activity = open(MainActivity.class, null);
		while (activity.isFinishing())
		{
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null)
			{
				break;
			}
			activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// let the answers to the screen's first requests arrive
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		System.out.print(lines(activity.getWindow().getDecorView(), 1));
	}

	/** Creates the activity; one that finishes in onCreate (as a launcher that hands over) goes no further. */
	private static Activity open(Class<? extends Activity> type, Intent intent)
	{
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create();
		if (!c.get().isFinishing())
		{
			c.start().postCreate(null).resume().visible();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The visible views that show a text or hint, and the containers holding them, one a line, indented by depth. */
	private static String lines(View v, int depth)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			return "";
		}
		String indent = new String(new char[depth * 2]).replace('\0', ' ');
		if (v instanceof TextView)
		{
			TextView t = (TextView) v;
			String text = t.getText() == null ? "" : t.getText().toString();
			String hint = t.getHint() == null ? "" : t.getHint().toString();
			if (text.isEmpty() && hint.isEmpty())
			{
				return "";
			}
			return indent + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\"")
					+ (hint.isEmpty() ? "" : " [" + hint + "]") + "\n";
		}
		if (!(v instanceof ViewGroup))
		{
			return "";
		}
		StringBuilder inner = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
		{
			inner.append(lines(((ViewGroup) v).getChildAt(i), depth + 1));
		}
		return inner.length() == 0 ? "" : indent + v.getClass().getSimpleName() + name(v) + "\n" + inner;
	}

	private static String name(View v)
	{
		try
		{
			return v.getId() == View.NO_ID ? "" : " (" + v.getResources().getResourceEntryName(v.getId()) + ")";
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}
}
