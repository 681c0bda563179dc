/*
 * Stand-in for the app's cloud file storage (KS3) on the backend stand-in's side (not the real service):
 * objects PUT under /ks3/... are kept in memory and served back by GET at the same path, or by their key (the
 * last part of the path) alone, the name the app and the backend know a file by; the smaller copies of a picture
 * that the app asks for at a derived address are scaled from it when asked. It also keeps the files that the
 * stand-in serves at the app's other fixed addresses, by path.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FileStore
{
	/** The largest width and height of a medium copy (_m). */
	static final int MEDIUM = 320;

	public static class Object
	{
		public byte[] bytes;
		public String type;
	}

	private final Map<String, Object> objects = new LinkedHashMap<>();
	private final Map<String, Object> byKey = new LinkedHashMap<>();

	/** Answers PUT and GET under /ks3/, and GET of a file kept at another path; null otherwise (or for an unknown object). */
	public synchronized Object handle(String method, String path, byte[] body)
	{
		if (path == null || !path.startsWith("/ks3/"))
		{
			return "GET".equals(method) ? objects.get(path) : null;
		}
		if ("PUT".equals(method))
		{
			put(path, body);
			byKey.put(key(path), objects.get(path));
			Object answer = new Object();
			answer.bytes = new byte[0];
			answer.type = "text/plain";
			return answer;
		}
		if ("GET".equals(method))
		{
			Object o = find(path);
			return o != null ? o : smaller(path);
		}
		return null;
	}

	private Object find(String path)
	{
		Object o = objects.get(path);
		return o != null ? o : byKey.get(key(path));
	}

	/**
	 * The copies the storage makes of a stored picture: <name>_m.<ext> a medium one of <name>.<ext> (at most
	 * MEDIUM wide and high), <address>@base@tag=imgScale&...&w=W[&h=H] one fitted within W (and H), keeping the
	 * ratio; a picture smaller already is answered as it is. Null for other paths and unknown pictures.
	 */
	private Object smaller(String path)
	{
		int at = path.indexOf("@base@tag=imgScale");
		Matcher m = Pattern.compile("(.*)_m(\\.\\w+)$").matcher(path);
		Object o = at >= 0 ? find(path.substring(0, at)) : m.matches() ? find(m.group(1) + m.group(2)) : null;
		if (o == null)
		{
			return null;
		}
		int w = at >= 0 ? parameter(path.substring(at), "w") : MEDIUM;
		int h = at >= 0 ? parameter(path.substring(at), "h") : MEDIUM;
		try
		{
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(o.bytes));
			double scale = Math.min(w > 0 ? (double) w / image.getWidth() : 1, h > 0 ? (double) h / image.getHeight() : 1);
			if (scale >= 1)
			{
				return o;
			}
			int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = copy.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(copy, o.type.substring(o.type.indexOf('/') + 1), bytes);
			Object answer = new Object();
			answer.bytes = bytes.toByteArray();
			answer.type = o.type;
			return answer;
		}
		catch (IOException | RuntimeException e)
		{
			return o;
		}
	}

	private static int parameter(String query, String name)
	{
		Matcher m = Pattern.compile("[@&]" + name + "=(\\d+)").matcher(query);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static String key(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Keeps a small solid-colour PNG under /ks3/<key> (the system covers the backend offers). */
	public void putPlaceholder(String key, int shade)
	{
		putPicture(key, new Color(0x40 + (shade * 37) % 0xb0, 0x90, 0xd0 - (shade * 23) % 0x80));
	}

	/** Keeps a small picture of one solid colour under /ks3/<key>: a GIF for a name ending in .gif, else a PNG. */
	public synchronized void putPicture(String key, Color colour)
	{
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(image, key.endsWith(".gif") ? "gif" : "png", bytes);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		put("/ks3/" + key, bytes.toByteArray());
		byKey.put(key, objects.get("/ks3/" + key));
	}

	/** Keeps the file under the path, served by GET there (a storage object, or a file at one of the app's fixed addresses). */
	public synchronized void put(String path, byte[] bytes)
	{
		Object o = new Object();
		o.bytes = bytes;
		o.type = typeOf(path);
		objects.put(path, o);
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
		if (p.endsWith(".apk"))
		{
			return "application/vnd.android.package-archive";
		}
		return "image/jpeg";
	}
}
