/*
 * Inflates each R.layout entry that has a matching XML under src/main/res/layout, inside a themed
 * AppCompatActivity. It gathers every failure into one message, so a single run lists all broken
 * layouts.
 */
package com.dalveto.xiaoquan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** Every layout of the app (src/main/res/layout) inflates under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest
{
	@Test
	public void everyLayoutInflates() throws Exception
	{
		// the scan screen's reader view opens the device's camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Registers camera 0, so the reader view's camera open finds a device.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme is set before setup runs onCreate, so the AppCompat attributes that the
		// layouts refer to resolve.
		controller.get().setTheme(R.style.AppTheme);
		AppCompatActivity activity = controller.setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		StringBuilder failures = new StringBuilder();
		int count = 0;
		for (Field field : R.layout.class.getFields())
		{
			// R.layout also holds the support libraries' layouts: only the app's own are checked
			if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists())
				continue;
			count++;
			try
			{
				// Each layout is attached to a fresh FrameLayout, so root layout params and merge
				// roots have a parent to go into.
				inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
			}
			catch (Throwable e)
			{
				// The innermost cause is reported, since an inflation error wraps the exception
				// that made it fail.
				Throwable cause = e;
				while (cause.getCause() != null)
					cause = cause.getCause();
				failures.append('\n').append(field.getName()).append(": ").append(cause);
			}
		}
		// A run from a directory without src/main/res/layout skips every field; this guard keeps
		// that from passing as success.
		assertTrue("no layout found", count > 0);
		assertTrue("layouts that do not inflate:" + failures, failures.length() == 0);
	}
}
