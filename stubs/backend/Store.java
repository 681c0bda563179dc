/*
 * Stand-in for the app's backend server (not the real service): the data the backend stand-in holds in memory.
 *
 * For the API classes of this folder (every handler runs under synchronized (store), see HubServer.serve):
 *   User   userByToken(String token) throws HubServer.ApiError   the signed-in user; 10030 when the token is unknown
 *   User   user(String id)                  a user by id, or null
 *   User   userByTel(String tel)            a user by phone number, or null
 *   Space  space(String id)                 a space by id, or null
 *   Space  spaceOrFail(String id)           a space by id; ApiError(Store.NOT_FOUND) when unknown
 *   Member member(String spaceId, String userId)   the membership, or null when the user is no member
 *   Member memberOrFail(String spaceId, String userId)   ApiError(Store.NO_PERMISSION) when no member
 *   List<Member> members(String spaceId)    the members of a space, in joining order
 *   List<Member> memberships(String userId) the spaces a user is member of (Member rows)
 *   boolean isManager(Member m)             owner ("2") or admin ("3")
 *   boolean can(Space s, Member m, String perm)   whether m holds a space permission (see Space.perms)
 *   String newId()                          a new numeric id (as a string), unique over all kinds
 *   static String now()                     the time as "yyyy-MM-dd HH:mm:ss"
 *   static String url(String name)          an uploaded file's name (as the app sends it) as the URL the app shows
 *   static String name(String url)          the reverse: the file name the app sent
 *   String lastCode(String tel)             the last SMS verify code made for tel (null if none)
 *   JSONObject userJson(User u)             the user's base profile as the app's QXMember/QXUser read it
 *   JSONObject memberJson(Member m)         a member as the app's QXMember reads it (in-space name/photo)
 *   JSONObject spaceJson(Space s, User viewer)   a space as the app's QXSpace reads it
 * Ids are numeric strings (the app parses them into Long). Member types: "1" member, "2" owner, "3" admin.
 * Numbers/flags the app reads as strings are kept as strings ("0"/"1").
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
	/*
	 * Codes as the app's ToastHelper names them.
	 */
	/** 抱歉，圈子已不存在 (space unknown) */
	public static final int NOT_FOUND = 10008;
	/** 抱歉，您没有权限做此操作 (no member, no permission) */
	public static final int NO_PERMISSION = 10012;
	/** 部分内容为必填项 (a required field is missing) */
	public static final int BAD_PARAM = 10001;
	/** 部分输入内容无效 (a field is invalid) */
	public static final int INVALID = 10002;
	/** 抱歉，该账户不存在 */
	public static final int NO_ACCOUNT = 10010;
	/** 抱歉，该内容已被删除 (post/reply unknown) */
	public static final int DELETED = 10019;
	/** Token unknown or destroyed: the app sends the user to log in. */
	public static final int BAD_TOKEN = 10030;

	/**
	 * The app's files are named by a key (a uuid) and shown under this fixed host, which the app prefixes itself
	 * in places (QXMember.setPhotoName, CreateCircleFragment...); the files themselves are kept in {@link #files}.
	 */
	public static final String CDN = "http://s3-01.kssws.ks-cdn.com/";

	public static class User
	{
		public String id;
		public String tel;
		public String countryCode;
		/** The salt the client hashes the password with (handed out by getSalt). */
		public String salt;
		/** The server's own salt and the hash of (what the client sent + serverSalt). */
		public String serverSalt;
		public String hash;
		public String token;
		public String name;
		public String photo;
		public String sex;
		public String birth;
		public String country;
		public String province;
		public String city;
		public String deviceId;
		public String createTime = now();
		/** 金币 (gold coins) and 元宝 (gold ingots), for the gold/gift APIs. */
		public long gold;
		public long goldIngot;
	}

	public static class Space
	{
		public String id;
		public String name;
		public String image;
		public String description;
		public String ownerId;
		/** "1" private (joining needs validation), "0" public */
		public String isPrivate = "0";
		public String spaceAddress;
		public double lat;
		public double lng;
		public String createTime = now();
		/** Member limit (PeopleLimitActivity); 0 = none. */
		public int memberLimit;
		/** Commission ratio in percent (XQCommissionSetActivity). */
		public int giftRatio;
		/**
		 * Options set by updateSpaceOption: type -> flag ("0"/"1"), e.g. canSearch, canJoin, canOpenTel,
		 * canGenNewerPost, birthdayPostFlag, nobodyAllowJoinFlag, showMemberTitleFlag, showGoldRank.
		 */
		public final Map<String, String> options = new LinkedHashMap<>();
		/**
		 * Permissions held by ordinary members as well ("1") or by managers only ("0"): nameOrCover, reportPost,
		 * editAlbum, postTop, delPostOrReply, agreeJoinSpace, kickMember, memberTitleFlag, canSetNotice.
		 */
		public final Map<String, String> perms = new LinkedHashMap<>();
		/** Members in joining order, keyed by user id. */
		public final Map<String, Member> members = new LinkedHashMap<>();
		/** Pending applications (private spaces), keyed by user id. */
		public final Map<String, Application> applications = new LinkedHashMap<>();
		/** Photo album entries. */
		public final List<Photo> photos = new ArrayList<>();
	}

	public static class Member
	{
		public String spaceId;
		public String userId;
		/** "1" member, "2" owner, "3" admin */
		public String memberType = "1";
		public String memberTitle;
		/** In-space name/photo/description (setSpaceMemberInfo); used when isUseBaseInfo is "0". */
		public String memberName;
		public String memberImage;
		public String memberDes;
		public String isUseBaseInfo = "1";
		public String canShowTel = "1";
		public String canShowBirth = "1";
		public String canShowSex = "1";
		public String passTime = now();
		/** Who invited this member (user id), or null. */
		public String inviter;
		/** The text the member sent with the application, if any. */
		public String joinContent;
		public String isTop = "0";
		public String topTime;
		/** Update time of the row, for the lastTime/time paged member lists. */
		public long updated = System.currentTimeMillis();
		/** Notice settings (brandSpaceMsg get/setBrandSpaceNotiStatus): type -> "0"/"1". */
		public final Map<String, String> noti = new LinkedHashMap<>();
	}

	public static class Application
	{
		public String id;
		public String spaceId;
		public String userId;
		public String content;
		public String inviter;
		public String time = now();
		/** "0" pending, "1" agreed, "2" refused */
		public String status = "0";
	}

	public static class Command
	{
		public String command;
		public String spaceId;
		public String userId;
		public long effectUntil;
	}

	public static class Photo
	{
		public String id;
		public String image;
		public String size;
		public String userId;
		public String time = now();
	}

	public final FileStore files = new FileStore();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> usersByToken = new LinkedHashMap<>();
	private final Map<String, Space> spaces = new LinkedHashMap<>();
	/** Invite commands by command text. */
	public final Map<String, Command> commands = new LinkedHashMap<>();
	/** tel -> last SMS verify code sent (register or reset). */
	private final Map<String, String> codes = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 10000;

	public synchronized String newId()
	{
		return String.valueOf(++nextId);
	}

	public static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String url(String name)
	{
		if (name == null || name.isEmpty() || "-1".equals(name))
		{
			return "";
		}
		return name.startsWith("http://") || name.startsWith("https://") ? name : CDN + name;
	}

	public static String name(String url)
	{
		return url == null ? null : url.replace(CDN, "");
	}

	public String randomHex(int bytes)
	{
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
		{
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	public int randomInt(int bound)
	{
		return random.nextInt(bound);
	}

	// ---- users

	public User userByToken(String token) throws HubServer.ApiError
	{
		User u = token == null ? null : usersByToken.get(token);
		if (u == null)
		{
			throw new HubServer.ApiError(BAD_TOKEN);
		}
		return u;
	}

	public User user(String id)
	{
		return id == null ? null : users.get(id);
	}

	public User userByTel(String tel)
	{
		if (tel == null)
		{
			return null;
		}
		for (User u : users.values())
		{
			if (tel.equals(u.tel))
			{
				return u;
			}
		}
		return null;
	}

	public List<User> users()
	{
		return new ArrayList<>(users.values());
	}

	public User addUser(String tel, String countryCode)
	{
		User u = new User();
		u.id = newId();
		u.tel = tel;
		u.countryCode = countryCode;
		users.put(u.id, u);
		return u;
	}

	/** Gives the user a new token (the old one stops working). */
	public String newToken(User u)
	{
		if (u.token != null)
		{
			usersByToken.remove(u.token);
		}
		u.token = randomHex(16);
		usersByToken.put(u.token, u);
		return u.token;
	}

	public void dropToken(User u)
	{
		if (u.token != null)
		{
			usersByToken.remove(u.token);
			u.token = null;
		}
	}

	/** Keeps the password as sent by the client, hashed again with a new server salt. */
	public void setPassword(User u, String pw)
	{
		u.serverSalt = randomHex(8);
		u.hash = sha256(u.serverSalt + pw);
	}

	public boolean checkPassword(User u, String pw)
	{
		return u.hash != null && pw != null && u.hash.equals(sha256(u.serverSalt + pw));
	}

	public static String sha256(String s)
	{
		try
		{
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
			StringBuilder out = new StringBuilder();
			for (byte x : d)
			{
				out.append(String.format("%02x", x & 0xff));
			}
			return out.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---- verify codes

	/** Makes a new random 6-digit code for tel, logs it and keeps it. */
	public String newCode(String tel)
	{
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		System.out.println("verify code for " + tel + ": " + code);
		return code;
	}

	public String lastCode(String tel)
	{
		return codes.get(tel);
	}

	/** A code serves once: register and reset drop it. */
	public void dropCode(String tel)
	{
		codes.remove(tel);
	}

	// ---- spaces and members

	public Space space(String id)
	{
		return id == null ? null : spaces.get(id);
	}

	public Space spaceOrFail(String id) throws HubServer.ApiError
	{
		Space s = space(id);
		if (s == null)
		{
			throw new HubServer.ApiError(NOT_FOUND);
		}
		return s;
	}

	public List<Space> spaces()
	{
		return new ArrayList<>(spaces.values());
	}

	public Space addSpace(User owner, String name, String image, String isPrivate)
	{
		Space s = new Space();
		s.id = newId();
		s.name = name;
		s.image = image;
		s.isPrivate = "1".equals(isPrivate) ? "1" : "0";
		s.ownerId = owner.id;
		spaces.put(s.id, s);
		addMember(s, owner, "2");
		return s;
	}

	public void removeSpace(Space s)
	{
		spaces.remove(s.id);
	}

	public Member addMember(Space s, User u, String memberType)
	{
		Member m = new Member();
		m.spaceId = s.id;
		m.userId = u.id;
		m.memberType = memberType;
		s.members.put(u.id, m);
		s.applications.remove(u.id);
		return m;
	}

	public void removeMember(Space s, String userId)
	{
		s.members.remove(userId);
	}

	public Member member(String spaceId, String userId)
	{
		Space s = space(spaceId);
		return s == null || userId == null ? null : s.members.get(userId);
	}

	public Member memberOrFail(String spaceId, String userId) throws HubServer.ApiError
	{
		Member m = member(spaceId, userId);
		if (m == null)
		{
			throw new HubServer.ApiError(NO_PERMISSION);
		}
		return m;
	}

	public List<Member> members(String spaceId)
	{
		Space s = space(spaceId);
		return s == null ? new ArrayList<Member>() : new ArrayList<>(s.members.values());
	}

	public List<Member> memberships(String userId)
	{
		List<Member> out = new ArrayList<>();
		for (Space s : spaces.values())
		{
			Member m = s.members.get(userId);
			if (m != null)
			{
				out.add(m);
			}
		}
		return out;
	}

	public static boolean isManager(Member m)
	{
		return m != null && ("2".equals(m.memberType) || "3".equals(m.memberType));
	}

	/** Owner and admins hold every permission; members hold those the space opened to all ("1"). */
	public static boolean can(Space s, Member m, String perm)
	{
		if (m == null)
		{
			return false;
		}
		return isManager(m) || "1".equals(s.perms.get(perm));
	}

	// ---- JSON views

	public JSONObject userJson(User u)
	{
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(u.id));
		o.put("tel", u.tel);
		o.put("name", u.name);
		o.put("photo", url(u.photo));
		o.put("sex", u.sex);
		o.put("birth", u.birth);
		o.put("country", u.country == null ? "" : u.country);
		o.put("province", u.province == null ? "" : u.province);
		o.put("city", u.city == null ? "" : u.city);
		return o;
	}

	/** A member as QXMember reads it: the base profile, with the in-space name/photo when not using it. */
	public JSONObject memberJson(Member m)
	{
		User u = user(m.userId);
		JSONObject o = userJson(u);
		if ("0".equals(m.isUseBaseInfo))
		{
			if (m.memberName != null && !m.memberName.isEmpty())
			{
				o.put("name", m.memberName);
			}
			if (m.memberImage != null && !m.memberImage.isEmpty())
			{
				o.put("photo", url(m.memberImage));
			}
		}
		o.put("spaceId", m.spaceId);
		o.put("memberType", m.memberType);
		o.put("memberTitle", m.memberTitle == null ? "" : m.memberTitle);
		o.put("memberDes", m.memberDes == null ? "" : m.memberDes);
		o.put("isUseBaseInfo", Integer.valueOf("0".equals(m.isUseBaseInfo) ? 0 : 1));
		o.put("canShowTel", m.canShowTel);
		o.put("canShowBirth", m.canShowBirth);
		o.put("canShowSex", m.canShowSex);
		o.put("passTime", m.passTime);
		o.put("lastTime", String.valueOf(m.updated));
		o.put("gold", u.gold);
		o.put("yuanbao", u.goldIngot);
		if (!"1".equals(m.canShowTel))
		{
			o.remove("tel");
		}
		return o;
	}

	public JSONObject spaceJson(Space s, User viewer)
	{
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(s.id));
		o.put("name", s.name);
		o.put("image", url(s.image));
		o.put("description", s.description == null ? "" : s.description);
		o.put("isPrivate", s.isPrivate);
		o.put("isPublic", "1".equals(s.isPrivate) ? "0" : "1");
		o.put("memberCount", String.valueOf(s.members.size()));
		o.put("spaceAddress", s.spaceAddress == null ? "" : s.spaceAddress);
		o.put("lat", s.lat);
		o.put("lng", s.lng);
		for (Map.Entry<String, String> e : s.options.entrySet())
		{
			o.put(e.getKey(), e.getValue());
		}
		Member m = viewer == null ? null : s.members.get(viewer.id);
		o.put("isJoined", m != null);
		o.put("isTop", m != null && "1".equals(m.isTop) ? 1 : 0);
		o.put("topFlag", m != null ? m.isTop : "0");
		if (m != null)
		{
			o.put("joinTime", m.passTime);
			if (m.topTime != null)
			{
				o.put("topTime", m.topTime);
			}
		}
		return o;
	}

	public static JSONArray array(List<JSONObject> list)
	{
		JSONArray a = new JSONArray();
		a.addAll(list);
		return a;
	}
}
