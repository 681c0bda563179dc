/*
 * Stand-in for the app's cloud file storage (KS3) on the backend stand-in's side (not the real service):
 * objects PUT under /ks3/... are kept in memory and served back by GET at the same path.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileStore
{
	public static class Object
	{
		public byte[] bytes;
		public String type;
	}

	private final Map<String, Object> objects = new LinkedHashMap<>();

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
			Object answer = new Object();
			answer.bytes = new byte[0];
			answer.type = "text/plain";
			return answer;
		}
		if ("GET".equals(method))
		{
			return objects.get(path);
		}
		return null;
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
