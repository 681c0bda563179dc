/*
 * Stand-in for the app's backend server (not the real service): small helpers shared by the API classes of this
 * folder (paging, times, how a user shows inside a space, owner-only spaces, uploaded photos).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class Util
{
	private Util()
	{
	}

	/** pageNumber counts from 1; pageSize is 30 unless sent (HubRequestHelper.addToken), sometimes as a string. */
	static <T> List<T> page(List<T> all, JSONObject p)
	{
		int number = Math.max(1, intValue(p.getString("pageNumber"), 1));
		int size = intValue(p.getString("pageSize"), 30);
		if (size <= 0)
		{
			size = 30;
		}
		int from = (number - 1) * size;
		if (from >= all.size())
		{
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static int intValue(String s, int otherwise)
	{
		if (s == null)
		{
			return otherwise;
		}
		try
		{
			return (int) Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	static long longValue(String s, long otherwise)
	{
		if (s == null)
		{
			return otherwise;
		}
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	/** A whole number the request must carry; BAD_PARAM otherwise. */
	static long number(JSONObject p, String key) throws HubServer.ApiError
	{
		String s = p.getString(key);
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (RuntimeException e)
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
	}

	static String time(long millis)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A "yyyy-MM-dd HH:mm:ss" time as milliseconds; otherwise when it does not parse. */
	static long millis(String time, long otherwise)
	{
		if (time == null)
		{
			return otherwise;
		}
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		}
		catch (ParseException e)
		{
			return otherwise;
		}
	}

	/** The st/et the app sends: seconds since the epoch, as text; otherwise when absent. */
	static long seconds(String s, long otherwise)
	{
		long v = longValue(s, -1);
		return v < 0 ? otherwise : v * 1000;
	}

	/** Midnight on the Monday of the current week. */
	static long weekStart()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -back);
		return c.getTimeInMillis();
	}

	/** The user as shown in a space: the member's in-space name/photo when set, else the base profile. */
	static JSONObject person(Store store, String spaceId, String userId)
	{
		Store.Member m = store.member(spaceId, userId);
		if (m != null)
		{
			return store.memberJson(m);
		}
		Store.User u = store.user(userId);
		if (u == null)
		{
			JSONObject o = new JSONObject();
			o.put("id", Long.valueOf(userId));
			o.put("name", "");
			o.put("photo", "");
			return o;
		}
		return store.userJson(u);
	}

	static String name(Store store, String spaceId, String userId)
	{
		String n = person(store, spaceId, userId).getString("name");
		return n == null ? "" : n;
	}

	static String photo(Store store, String spaceId, String userId)
	{
		String n = person(store, spaceId, userId).getString("photo");
		return n == null ? "" : n;
	}

	/** The space p names (spaceId), of which u must be the owner; NO_PERMISSION otherwise. */
	static Store.Space ownedSpace(Store store, JSONObject p, Store.User u) throws HubServer.ApiError
	{
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (!Store.isOwner(store.memberOrFail(s.id, u.id)))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		return s;
	}

	/** A photo uploaded by userId from what the app sends: {image, size}. */
	static Store.Photo newPhoto(Store store, JSONObject image, String userId)
	{
		Store.Photo photo = new Store.Photo();
		photo.id = store.newId();
		photo.image = Store.name(image.getString("image"));
		photo.size = image.getString("size");
		photo.userId = userId;
		return photo;
	}

	static String spaceName(Store store, String spaceId)
	{
		Store.Space s = store.space(spaceId);
		return s == null || s.name == null ? "" : s.name;
	}
}
