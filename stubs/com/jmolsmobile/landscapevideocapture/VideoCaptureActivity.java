/*
 * Stand-in for the landscape video capture library's recording screen (not the real library). There is
 * no camera to record with: a "recording" is the placeholder video shipped beside this class (placeholder.mp4,
 * one second of a plain slate-grey 640x480 picture, the configuration's 480p) written to a new file named by
 * the time in the external storage, where the library leaves its recordings. The screen ends at once with
 * RESULT_OK and that file's path in EXTRA_OUTPUT_FILENAME, as the library does after a recording.
 */
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoCaptureActivity extends Activity
{
	public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		File file = new File(Environment.getExternalStorageDirectory(), "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4");
		try (InputStream in = VideoCaptureActivity.class.getResourceAsStream("placeholder.mp4"); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, file.getPath()));
		} catch (IOException e)
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
