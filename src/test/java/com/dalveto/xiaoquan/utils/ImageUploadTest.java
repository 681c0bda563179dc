/*
 * Writes a few bytes to a temp file, uploads it through ImageUtil.uploadImage under a chosen name,
 * and waits for the callback. It then reads the file back over HTTP and compares the bytes. A
 * signed-in user and a started request queue are set up first, before the upload call.
 */
package com.dalveto.xiaoquan.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** An avatar or cover upload: the image goes to KS3 signed by the backend and is served back under its name. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest
{
	@Test
	public void uploadedImageIsServedBackUnderItsName() throws Exception
	{
		SignedIn.user("Uploader");
		// as after a login (LoginFragment)
		HubRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().start();
		// The exact bytes written to the file, compared at the end with what is served back.
		final byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5};
		File file = File.createTempFile("crop", ".JPG");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(bytes);
		}
		// Slot 0 gets the uuid from onData and slot 1 the failure message; the wait below ends
		// once either is set.
		final String[] result = new String[2];
		ImageUtil.uploadImage(RuntimeEnvironment.getApplication(), file, "cafe01", new HubRequestHelper.OnDataBack<JSONObject>()
		{
			@Override
			public void onData(JSONObject data)
			{
				result[0] = data.getString("uuid");
			}

			@Override
			public void onFail(String message)
			{
				result[1] = message;
			}
		});
		// Checking result[1] against null first makes a failed upload show its message instead of
		// a bare uuid mismatch.
		Backend.waitFor(() -> result[0] != null || result[1] != null);
		assertEquals(null, result[1]);
		// The uuid reported back is the name passed in, which is the name the image is fetched
		// under below.
		assertEquals("cafe01", result[0]);

		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// at the address the screens show it under (e.g. MeAllProfileActivity)
		try (InputStream in = new URL("http://s3-01.kssws.ks-cdn.com/cafe01").openStream())
		{
			byte[] buf = new byte[256];
			// Reads in 256-byte chunks and appends each one until read reports the end of the
			// stream.
			for (int n; (n = in.read(buf)) > 0; )
			{
				served.write(buf, 0, n);
			}
		}
		assertArrayEquals(bytes, served.toByteArray());
	}
}
