/*
 * Stand-in for the ffmpeg wrapper's controller (not the real library; there is no ffmpeg binary here).
 * Probing reads the video's metadata with Android's MediaMetadataRetriever, or where it gives none (as under
 * Robolectric) the MP4 header's duration (mvhd) and picture size (tkhd); the first frame is taken with the
 * retriever too, or is a plain slate-grey picture of the video's size where it gives none, turned by the
 * rotation and written as JPEG; "conversion" copies the file unchanged (the camera already records MP4).
 * Each run reports a line and its exit value (0 done, 1 failed) to the callback.
 */
package org.ffmpeg.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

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
		if (in.width == 0)
		{
			RandomAccessFile file = new RandomAccessFile(in.path, "r");
			try
			{
				readBoxes(file, 0, file.length(), in);
			} finally
			{
				file.close();
			}
		}
		return in;
	}

	/** Reads the duration and the first track with a picture size from the MP4 boxes between start and end. */
	private static void readBoxes(RandomAccessFile file, long start, long end, Clip in) throws IOException
	{
		for (long at = start, size; at + 8 <= end; at += size)
		{
			file.seek(at);
			size = file.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			file.readFully(type);
			String name = new String(type, "US-ASCII");
			long header = size == 1 ? 16 : 8;
			size = size == 1 ? file.readLong() : size == 0 ? end - at : size;
			if (size < header)
			{
				return;
			}
			if (name.equals("moov") || name.equals("trak"))
			{
				readBoxes(file, at + header, at + size, in);
			} else if (name.equals("mvhd"))
			{
				boolean version1 = file.read() == 1;
				file.skipBytes(version1 ? 19 : 11);
				double timescale = file.readInt();
				in.duration = (version1 ? file.readLong() : file.readInt() & 0xffffffffL) / timescale;
			} else if (name.equals("tkhd") && in.width == 0)
			{
				file.seek(at + size - 8);
				in.width = file.readInt() >> 16;
				in.height = file.readInt() >> 16;
			}
		}
	}

	public void fristFrame(Clip in, String outPath, int rotate, ShellUtils.ShellCallback callback) throws IOException, InterruptedException
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int exit = 1;
		try
		{
			retriever.setDataSource(in.path);
			Bitmap frame = retriever.getFrameAtTime(0);
			if (frame == null)
			{
				frame = Bitmap.createBitmap(in.width, in.height, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.rgb(0x50, 0x5a, 0x64));
			}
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
			callback.shellOut("frame of " + in.path + " written to " + outPath);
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
