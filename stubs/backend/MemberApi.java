/*
 * Stand-in for the app's backend server (not the real service): the members of a space (/brandSpace/v1/...) —
 * lists and search, the member lists the chat screens keep, removing members, titles, admins, handing a space
 * over, and a member's profile in a space. The answers carry the field names the app's screens read.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MemberApi
{
	/** A handed-over space stays with its new owner at least this long (10041). */
	static final long TRANSFER_LOCK = 7L * 24 * 3600 * 1000;
	static final int MAX_ADMINS = 5;
	static final int MAX_TITLE = 6;

	private final Store store;

	private MemberApi(Store store)
	{
		this.store = store;
	}

	public static void register(HubServer server, Store store)
	{
		MemberApi a = new MemberApi(store);
		server.add("/brandSpace/v1/getBrandSpaceMemberListBySpaceId", a::memberList);
		server.add("/brandSpace/v1/searchSpaceMemberList", a::search);
		server.add("/brandSpace/v1/getMemberInfoBySpaceIds", a::profileInSpaces);
		server.add("/brandSpace/v1/getMemberInfoByTimeSpaceId", a::updatedMembers);
		server.add("/brandSpace/v1/delBrandSpaceMember", a::remove);
		server.add("/brandSpace/v1/getMemberWithTitleList", a::titleList);
		server.add("/brandSpace/v1/setSpaceMemberTitle", a::setTitle);
		server.add("/brandSpace/v1/setSpaceAdmin", a::setAdmin);
		server.add("/brandSpace/v1/transferSpace", a::transfer);
		server.add("/brandSpace/v1/getSpaceMemberInfo", a::memberInfo);
		server.add("/brandSpace/v1/setSpaceMemberInfo", a::setMemberInfo);
	}

	/**
	 * Sets a member's profile in a space from what the app sends on creating, joining (userName, userPhoto) and
	 * editing it (name, photo): profileDes, isUseBaseInfo, birth_perm, tel_perm, sex_perm, profileImageIds
	 * [{image, size}].
	 */
	static void applyProfile(Store store, Store.Member m, JSONObject p)
	{
		String name = p.containsKey("userName") ? p.getString("userName") : p.getString("name");
		if (name != null && !name.trim().isEmpty())
		{
			m.memberName = name.trim();
		}
		String photo = p.containsKey("userPhoto") ? p.getString("userPhoto") : p.getString("photo");
		if (photo != null && !photo.isEmpty() && !"-1".equals(photo) && !"null".equals(photo))
		{
			m.memberImage = Store.name(photo);
		}
		if (p.getString("profileDes") != null)
		{
			m.memberDes = p.getString("profileDes");
		}
		if (p.getString("isUseBaseInfo") != null)
		{
			m.isUseBaseInfo = "0".equals(p.getString("isUseBaseInfo")) ? "0" : "1";
		}
		m.canShowBirth = flag(p, "birth_perm", m.canShowBirth);
		m.canShowTel = flag(p, "tel_perm", m.canShowTel);
		m.canShowSex = flag(p, "sex_perm", m.canShowSex);
		JSONArray images = p.getJSONArray("profileImageIds");
		if (images != null)
		{
			m.media.clear();
			for (int i = 0; i < images.size(); i++)
			{
				m.media.add(Util.newPhoto(store, images.getJSONObject(i), m.userId));
			}
		}
		m.updated = System.currentTimeMillis();
	}

	private static String flag(JSONObject p, String key, String def)
	{
		String v = p.getString(key);
		return v == null ? def : "1".equals(v) ? "1" : "0";
	}

	private Store.User me(JSONObject p) throws HubServer.ApiError
	{
		return store.userByToken(p.getString("token"));
	}

	/** The space, for its members; a public one's members are open to anyone signed in. */
	private Store.Space visibleSpace(JSONObject p, Store.User u) throws HubServer.ApiError
	{
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (!s.isPublic())
		{
			store.memberOrFail(s.id, u.id);
		}
		return s;
	}

	/** The label UserInfoCacheManager turns back into a level. */
	private static String typeLabel(Store.Member m)
	{
		return "2".equals(m.memberType) ? "圈主" : "3".equals(m.memberType) ? "管理员" : "成员";
	}

	/** As IMDataHelper.IMMemberList reads it. */
	private JSONObject imMember(Store.Member m)
	{
		JSONObject o = new JSONObject();
		o.put("uid", Long.valueOf(m.userId));
		o.put("spaceId", m.spaceId);
		o.put("name", store.displayName(m));
		o.put("image", store.displayPhoto(m));
		o.put("type", typeLabel(m));
		o.put("memberTitle", m.memberTitle == null ? "" : m.memberTitle);
		return o;
	}

	/**
	 * All members (spaceList) with the time of the answer (lastTime), as the member screens store them; without
	 * their photos (memberImages), which only the profile (getSpaceMemberInfo) carries.
	 */
	private Object memberList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = visibleSpace(p, u);
		JSONArray list = new JSONArray();
		for (Store.Member m : s.members.values())
		{
			JSONObject o = store.memberJson(m, u);
			o.remove("memberImages");
			list.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("spaceList", list);
		o.put("lastTime", String.valueOf(System.currentTimeMillis()));
		return o;
	}

	/** Members whose name in the space or title holds keyWord (memberList), a page at a time. */
	private Object search(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = visibleSpace(p, u);
		String key = p.getString("keyWord");
		key = key == null ? "" : key.trim().toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		for (Store.Member m : s.members.values())
		{
			String title = m.memberTitle == null ? "" : m.memberTitle.toLowerCase();
			if (store.displayName(m).toLowerCase().contains(key) || (!key.isEmpty() && title.contains(key)))
			{
				found.add(store.memberJson(m, u));
			}
		}
		JSONObject o = new JSONObject();
		o.put("memberList", Store.page(found, p));
		return o;
	}

	/** The signed-in user's profile in each of spaceIds that they are a member of. */
	private Object profileInSpaces(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		JSONArray ids = p.getJSONArray("spaceIds");
		JSONArray out = new JSONArray();
		if (ids != null)
		{
			for (int i = 0; i < ids.size(); i++)
			{
				Store.Member m = store.member(ids.getString(i), u.id);
				if (m != null)
				{
					out.add(imMember(m));
				}
			}
		}
		return out;
	}

	/** Members changed since "time" (ms; "0" for all), with the time to ask from next (UserInfoCacheManager). */
	private Object updatedMembers(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		long since;
		try
		{
			since = Long.parseLong(p.getString("time"));
		}
		catch (NumberFormatException | NullPointerException e)
		{
			since = 0;
		}
		long now = System.currentTimeMillis();
		JSONArray list = new JSONArray();
		for (Store.Member m : s.members.values())
		{
			if (m.updated > since)
			{
				list.add(imMember(m));
			}
		}
		JSONObject o = new JSONObject();
		o.put("list", list);
		o.put("time", now);
		return o;
	}

	/**
	 * DeleteSpaceMemberActivity: memberIds; needs kickMember. Nobody removes themselves (10067) or the owner
	 * (10012); an admin must first be made a plain member (10070).
	 */
	private Object remove(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.require(s, store.memberOrFail(s.id, u.id), "kickMember");
		JSONArray ids = p.getJSONArray("memberIds");
		if (ids == null || ids.isEmpty())
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		List<String> gone = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++)
		{
			String id = ids.getString(i);
			Store.Member m = s.members.get(id);
			if (u.id.equals(id))
			{
				throw new HubServer.ApiError(10067);
			}
			if (m == null)
			{
				throw new HubServer.ApiError(Store.NOT_MEMBER);
			}
			if (Store.isOwner(m))
			{
				throw new HubServer.ApiError(Store.NO_PERMISSION);
			}
			if ("3".equals(m.memberType))
			{
				throw new HubServer.ApiError(10070);
			}
			gone.add(id);
		}
		for (String id : gone)
		{
			store.removeMember(s, id);
			store.event("remove", s.id, u.id, id, null);
		}
		return null;
	}

	/** Members with a title first, then the others (list). */
	private Object titleList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		JSONArray titled = new JSONArray();
		JSONArray others = new JSONArray();
		for (Store.Member m : s.members.values())
		{
			(m.memberTitle == null || m.memberTitle.isEmpty() ? others : titled).add(store.memberJson(m, u));
		}
		titled.addAll(others);
		JSONObject o = new JSONObject();
		o.put("list", titled);
		return o;
	}

	/** Needs memberTitleFlag; at most 6 characters (10092); an empty title takes it away. */
	private Object setTitle(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.require(s, store.memberOrFail(s.id, u.id), "memberTitleFlag");
		Store.Member target = store.memberOrFail(s.id, p.getString("targetId"));
		String title = p.getString("title");
		title = title == null ? "" : title.trim();
		if (title.length() > MAX_TITLE)
		{
			throw new HubServer.ApiError(10092);
		}
		target.memberTitle = title;
		target.updated = System.currentTimeMillis();
		store.event("title", s.id, u.id, target.userId, title);
		return null;
	}

	/** Owner only: type 3 makes targetId an admin (at most 5), type 1 a plain member again. */
	private Object setAdmin(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		Store.Member target = store.memberOrFail(s.id, p.getString("targetId"));
		if (Store.isOwner(target))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		String type = p.getString("type");
		if ("3".equals(type))
		{
			int admins = 0;
			for (Store.Member m : s.members.values())
			{
				if ("3".equals(m.memberType))
				{
					admins++;
				}
			}
			if (!"3".equals(target.memberType) && admins >= MAX_ADMINS)
			{
				throw new HubServer.ApiError(Store.INVALID);
			}
		}
		else if (!"1".equals(type))
		{
			throw new HubServer.ApiError(Store.INVALID);
		}
		target.memberType = type;
		target.updated = System.currentTimeMillis();
		store.event("admin", s.id, u.id, target.userId, type);
		return null;
	}

	/** Owner only: targetId becomes the owner, the old owner a plain member; not again within 7 days (10041). */
	private Object transfer(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member owner = store.memberOrFail(s.id, u.id);
		if (!Store.isOwner(owner))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		String targetId = p.getString("targetId");
		if (targetId == null || targetId.equals(u.id))
		{
			throw new HubServer.ApiError(Store.INVALID);
		}
		Store.Member target = store.memberOrFail(s.id, targetId);
		long now = System.currentTimeMillis();
		if (s.transferTime != 0 && now - s.transferTime < TRANSFER_LOCK)
		{
			throw new HubServer.ApiError(10041);
		}
		target.memberType = "2";
		owner.memberType = "1";
		target.updated = now;
		owner.updated = now;
		s.ownerId = target.userId;
		s.transferTime = now;
		store.event("transfer", s.id, u.id, target.userId, null);
		return null;
	}

	/** A member's profile in a space (QXMember); 10006 when targetId is no member of it. */
	private Object memberInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		return store.memberJson(store.memberOrFail(s.id, p.getString("targetId")), u);
	}

	/** EditUserInfoActivity: one's own profile in the space. */
	private Object setMemberInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member m = store.memberOrFail(s.id, u.id);
		if (p.containsKey("name") && (p.getString("name") == null || p.getString("name").trim().isEmpty()))
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		applyProfile(store, m, p);
		return store.memberJson(m, u);
	}
}
