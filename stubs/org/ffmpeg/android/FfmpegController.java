/*
 * Stand-in for the ffmpeg wrapper's controller (not the real library; there is no ffmpeg binary here).
 * Probing reads the video's metadata with Android's MediaMetadataRetriever; the first frame is taken with
 * it too, turned by the rotation and written as JPEG; "conversion" copies the file unchanged (the camera
 * already records MP4). Each run reports a line and its exit value (0 done, 1 failed) to the callback.
 */
package org.ffmpeg.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FfmpegController
{
	public FfmpegController(Context context, File fileTmp) throws IOException
	{
	}

	public Clip getInfo(Clip in) throws IOException, InterruptedException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(in.path);
			in.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
			in.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			in.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			in.rotate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		} catch (RuntimeException e)
		{
			throw new IOException("cannot read " + in.path, e);
		} finally
		{
			retriever.release();
		}
		return in;
	}

	public void fristFrame(Clip in, String outPath, int rotate, ShellUtils.ShellCallback callback) throws IOException, InterruptedException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int exit = 1;
		try
		{
			retriever.setDataSource(in.path);
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame != null)
			{
				if (rotate != 0)
				{
					Matrix matrix = new Matrix();
					matrix.postRotate(rotate);
					frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
				}
				OutputStream out = new FileOutputStream(outPath);
				try
				{
					frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally
				{
					out.close();
				}
				exit = 0;
			}
			callback.shellOut(exit == 0 ? "frame of " + in.path + " written to " + outPath : "no frame in " + in.path);
		} catch (RuntimeException e)
		{
			callback.shellOut("cannot read " + in.path + ": " + e);
		} finally
		{
			retriever.release();
		}
		callback.processComplete(exit);
	}

	public void convertToMP4Stream(Clip in, String outPath, String size, int rotate, ShellUtils.ShellCallback callback) throws IOException, InterruptedException
	{
		int exit = 0;
		InputStream input = null;
		OutputStream output = null;
		try
		{
			input = new FileInputStream(in.path);
			output = new FileOutputStream(outPath);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, n);
			}
			callback.shellOut(in.path + " copied to " + outPath);
		} catch (IOException e)
		{
			exit = 1;
			callback.shellOut("cannot copy " + in.path + ": " + e);
		} finally
		{
			if (input != null)
			{
				input.close();
			}
			if (output != null)
			{
				output.close();
			}
		}
		callback.processComplete(exit);
	}

	private static double parse(String value)
	{
		return value == null ? 0 : Double.parseDouble(value);
	}
}
