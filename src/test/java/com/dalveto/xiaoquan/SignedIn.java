package com.dalveto.xiaoquan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubRequestQueue;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Store;

/**
 * Test harness: a user with a token on the backend stand-in, kept as the app's current user (as a login
 * leaves it), spaces of that user, and a direct call to a backend path for what a test prepares or checks.
 */
public final class SignedIn
{
	private static int tel = 0;

	private SignedIn()
	{
	}

	public static Store.User user(String name)
	{
		Store store = Backend.start().getStore();
		Store.User u;
		synchronized (store)
		{
			u = store.addUser(String.format("139%08d", ++tel), "86");
			u.name = name;
			store.newToken(u);
		}
		return as(u);
	}

	/** Makes u (a user of the backend with a token) the app's current user again. */
	public static Store.User as(Store.User u)
	{
		// HubApp does this when the app starts; it keeps the instance it already has
		CurrentUser.loadFromLocal(RuntimeEnvironment.getApplication());
		QXUser user = new QXUser();
		user.setId(Long.valueOf(u.id));
		user.setName(u.name);
		user.setTel(u.tel);
		user.setToken(u.token);
		CurrentUser.setCurrentUser(user);
		// after the user is set: the app's request queue, made on first use, stops itself for a blank user
		endPreviousSession();
		return u;
	}

	/**
	 * What an earlier test's session still has under way (requests in flight with its token)
	 * ends here, as a logout would end it, so that no late answer reaches the next user's session.
	 */
	static void endPreviousSession()
	{
		Backend.waitFor(() -> true);
		HubRequestQueue queue = HubRequestQueue.getInstance(RuntimeEnvironment.getApplication());
		queue.getRequestQueue().cancelAll(request -> true);
		queue.getLoginRequestQueue().cancelAll(request -> true);
	}

	public static Store.Space space(Store.User owner, String name)
	{
		Store store = Backend.start().getStore();
		synchronized (store)
		{
			return store.addSpace(owner, name, null, "1");
		}
	}

	/** A new user as user(name) makes it (so the app's current user), a plain member of the space. */
	public static Store.User member(Store.Space s, String name)
	{
		Store.User u = user(name);
		join(s, u);
		return u;
	}

	/** Adds the user to the space as a plain member. */
	public static void join(Store.Space s, Store.User u)
	{
		Store store = Backend.start().getStore();
		synchronized (store)
		{
			store.addMember(s, u, "1");
		}
	}

	/** A post of the user in the space, through the server; answers its id. */
	public static String post(Store.User u, Store.Space s, String content)
	{
		return call("/brandSpacePost/v1/reportPost", u, "spaceId", s.id, "content", content, "imageIds", new JSONArray()).getJSONObject("data")
				.getString("id");
	}

	/** The first page of the space's posts, as the user sees them. */
	public static JSONArray feed(Store.User u, Store.Space s)
	{
		return call("/brandSpacePost/v1/getBrandSpacePostListByBrandSpaceId", u, "spaceId", s.id, "pageNumber", "1").getJSONObject("data")
				.getJSONArray("spacePost_arr");
	}

	/** A call to the path with the user's token and the keys and values given in turn; answers the whole answer. */
	public static JSONObject call(String path, Store.User u, Object... keyValues)
	{
		JSONObject p = new JSONObject();
		p.put("token", u.token);
		for (int i = 0; i < keyValues.length; i += 2)
		{
			p.put((String) keyValues[i], keyValues[i + 1]);
		}
		return call(path, p);
	}

	/** Posts p to the path as the app does (form field "p") and answers the whole answer. */
	public static JSONObject call(String path, JSONObject p)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hub.server") + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream())
			{
				out.write(("p=" + URLEncoder.encode(p.toJSONString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream())
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
				{
					answer.write(buf, 0, n);
				}
			}
			return JSON.parseObject(new String(answer.toByteArray(), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
