/*
 * Stand-in for the landscape video capture library's recording screen (not the real library). There is
 * no camera to record with, so it records nothing and ends at once with RESULT_CANCELED, as when the user
 * leaves without recording.
 */
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.os.Bundle;

public class VideoCaptureActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
