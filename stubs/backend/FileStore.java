/*
 * Stand-in for the app's cloud file storage (KS3) on the backend stand-in's side (not the real service):
 * objects PUT under /ks3/... are kept in memory and served back by GET at the same path, or by their key (the
 * last part of the path) alone, the name the app and the backend know a file by.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class FileStore
{
	public static class Object
	{
		public byte[] bytes;
		public String type;
	}

	private final Map<String, Object> objects = new LinkedHashMap<>();
	private final Map<String, Object> byKey = new LinkedHashMap<>();

	/** Answers PUT and GET under /ks3/; null for any other path (or an unknown object). */
	public synchronized Object handle(String method, String path, byte[] body)
	{
		if (path == null || !path.startsWith("/ks3/"))
		{
			return null;
		}
		if ("PUT".equals(method))
		{
			Object o = new Object();
			o.bytes = body;
			o.type = typeOf(path);
			objects.put(path, o);
			byKey.put(key(path), o);
			Object answer = new Object();
			answer.bytes = new byte[0];
			answer.type = "text/plain";
			return answer;
		}
		if ("GET".equals(method))
		{
			Object o = objects.get(path);
			return o != null ? o : byKey.get(key(path));
		}
		return null;
	}

	private static String key(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Keeps a small solid-colour PNG under /ks3/<key> (the system covers the backend offers). */
	public synchronized void putPlaceholder(String key, int shade)
	{
		Object o = new Object();
		o.bytes = solidPng(16, 16, 0x40 + (shade * 37) % 0xb0, 0x90, 0xd0 - (shade * 23) % 0x80);
		o.type = "image/png";
		objects.put("/ks3/" + key, o);
		byKey.put(key, o);
	}

	private static byte[] solidPng(int width, int height, int r, int g, int b)
	{
		try
		{
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++)
			{
				raw.write(0);
				for (int x = 0; x < width; x++)
				{
					raw.write(r);
					raw.write(g);
					raw.write(b);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!deflater.finished())
			{
				packed.write(buf, 0, deflater.deflate(buf));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[]{8, 2, 0, 0, 0});
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", packed.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	private static String typeOf(String path)
	{
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
		{
			return "image/png";
		}
		if (p.endsWith(".gif"))
		{
			return "image/gif";
		}
		if (p.endsWith(".mp4"))
		{
			return "video/mp4";
		}
		if (p.endsWith(".amr"))
		{
			return "audio/amr";
		}
		return "image/jpeg";
	}
}
