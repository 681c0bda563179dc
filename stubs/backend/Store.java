/*
 * Stand-in for the app's backend server (not the real service): the data the backend stand-in holds in memory.
 *
 * For the API classes of this folder (every handler runs under synchronized (store), see HubServer.serve):
 *   User   userByToken(String token) throws HubServer.ApiError   the signed-in user; 10030 when the token is unknown
 *   User   user(String id)                  a user by id, or null
 *   User   userByTel(String tel)            a user by phone number, or null
 *   Space  space(String id)                 a space by id, or null
 *   Space  spaceOrFail(String id)           a space by id; ApiError(Store.NOT_FOUND = 10008) when unknown
 *   Member member(String spaceId, String userId)   the membership, or null when the user is no member
 *   Member memberOrFail(String spaceId, String userId)   ApiError(Store.NOT_MEMBER = 10006) when no member
 *   List<Member> members(String spaceId)    the members of a space, in joining order
 *   List<Member> memberships(String userId) the spaces a user is member of (Member rows)
 *   static boolean isOwner(Member m), isManager(Member m)   owner ("2"); owner or admin ("3")
 *   static boolean can(Space s, Member m, String perm)   whether m holds a space permission (see Space.perms)
 *   void require(Space s, Member m, String perm)   ApiError(Store.NO_PERMISSION = 10012) unless can(...)
 *   String newId()                          a new numeric id (as a string), unique over all kinds
 *   static String now()                     the time as "yyyy-MM-dd HH:mm:ss"
 *   static String url(String name)          an uploaded file's name (as the app sends it) as the URL the app shows
 *   static String name(String url)          the reverse: the file name the app sent
 *   String lastCode(String tel)             the last SMS verify code made for tel (null if none)
 *   String displayName(Member m), displayPhoto(Member m)   the name/photo URL a member shows in that space
 *   JSONObject userJson(User u)             the user's base profile as the app's QXMember/QXUser read it
 *   JSONObject memberJson(Member m, User viewer)   a member as QXMember / IMDataHelper.MemberInfo read it
 *                                           (memberJson(m): as seen by others, without a hidden phone number)
 *   JSONObject spaceJson(Space s, User viewer)     a space as QXSpace / IMDataHelper.SpaceDetailInfo read it
 *   static JSONArray array(List<JSONObject> list)   the list as a JSONArray
 *   static JSONArray page(List<?> all, JSONObject p)   one page by "pageNumber" (from 1) and "pageSize"
 *   List<Event> events / event(...)         what happened in spaces (join applications, joins, removals...),
 *                                           for the notice/message APIs to turn into the app's messages
 * Ids are numeric strings (the app parses them into Long). Member types: "1" member, "2" owner, "3" admin.
 * Flags the app reads as strings are kept as strings ("0"/"1"). A space's isPrivate keeps the app's own value:
 * "1" for a public space, "0" for a private one (see ThroughCreateFragment and SecuritySettingActivity).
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store
{
	/*
	 * Codes as the app's ToastHelper names them.
	 */
	/** 部分内容为必填项 (a required field is missing) */
	public static final int BAD_PARAM = 10001;
	/** 部分输入内容无效 (a field is invalid) */
	public static final int INVALID = 10002;
	/** 用户已退出此圈 (the user is no member of the space) */
	public static final int NOT_MEMBER = 10006;
	/** 抱歉，圈子已不存在 (space unknown) */
	public static final int NOT_FOUND = 10008;
	/** 抱歉，该账户不存在 */
	public static final int NO_ACCOUNT = 10010;
	/** 抱歉，您没有权限做此操作 (no permission) */
	public static final int NO_PERMISSION = 10012;
	/** 抱歉，该内容已被删除 (post/reply unknown) */
	public static final int DELETED = 10019;
	/** Token unknown or destroyed: the app sends the user to log in. */
	public static final int BAD_TOKEN = 10030;

	/**
	 * The app's files are named by a key (a uuid) and shown under this fixed host, which the app prefixes itself
	 * in places (QXMember.setPhotoName, CreateCircleFragment...); the files themselves are kept in {@link #files}.
	 */
	public static final String CDN = "http://s3-01.kssws.ks-cdn.com/";

	/** Space permissions in the order of their type codes 1..8 (PermitionSettingActivity, setSpacePerm). */
	public static final String[] PERMS = {"nameOrCover", "reportPost", "editAlbum", "postTop", "delPostOrReply",
			"agreeJoinSpace", "kickMember", "memberTitleFlag"};
	/** Who holds a permission: "1" only the owner, "2" owner and admins, "3" every member. */
	public static final String OWNER_ONLY = "1", MANAGERS = "2", ALL_MEMBERS = "3";

	public static class User
	{
		public String id;
		public String tel;
		public String countryCode;
		/** The salt the client hashes the password with (handed out by getSalt). */
		public String salt;
		/** The server's own salt and the hash of (its salt + the client's hash). */
		public String serverSalt;
		public String hash;
		public String token;
		public String name;
		/** File name of the avatar (see url()). */
		public String photo;
		/** "1" man, "0" woman */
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
		/** File name of the cover (see url()). */
		public String image;
		public String description;
		public String ownerId;
		/** The app's flag: "1" public, "0" private (a private one cannot become public again). */
		public String isPrivate = "1";
		/** For a public space: "0" anyone joins at once, "1" joining needs validation. Private ones always need it. */
		public String needJoinCheck = "1";
		public String spaceAddress;
		public double lat;
		public double lng;
		public String createTime = now();
		/** Commission ratio in percent (XQCommissionSetActivity) and when it was last changed. */
		public int giftRatio;
		public long giftRatioTime;
		/** Gift income of the space in gold ingots (goldExchange/getSpaceGiftStatisticsTotal). */
		public long giftTotal;
		/** When the space was last handed over (transferSpace), 0 if never. */
		public long transferTime;
		/**
		 * Options set by updateSpaceOption, by name: canSearch, canOpenTel, canGenNewerPost, birthdayPostFlag,
		 * nobodyAllowJoinFlag, showMemberTitleFlag, showGoldRank ("0"/"1").
		 */
		public final Map<String, String> options = new LinkedHashMap<>();
		/** Permission levels by name (see PERMS): OWNER_ONLY, MANAGERS or ALL_MEMBERS. */
		public final Map<String, String> perms = new LinkedHashMap<>();
		/** Members in joining order, keyed by user id. */
		public final Map<String, Member> members = new LinkedHashMap<>();
		/** Join applications, keyed by user id (the last one of each user). */
		public final Map<String, Application> applications = new LinkedHashMap<>();
		/** Users following the space (not members). */
		public final Set<String> followers = new LinkedHashSet<>();
		/** Photo album, oldest first. */
		public final List<Photo> photos = new ArrayList<>();

		public Space()
		{
			options.put("canSearch", "1");
			options.put("canOpenTel", "0");
			options.put("canGenNewerPost", "1");
			options.put("birthdayPostFlag", "1");
			options.put("nobodyAllowJoinFlag", "0");
			options.put("showMemberTitleFlag", "1");
			options.put("showGoldRank", "1");
			for (String perm : PERMS)
			{
				perms.put(perm, "reportPost".equals(perm) ? ALL_MEMBERS : MANAGERS);
			}
		}

		public boolean isPublic()
		{
			return "1".equals(isPrivate);
		}

		/** As JoinSpaceActivity reads it: "0" join at once, "1" validation, "2" nobody may join. */
		public String canJoin()
		{
			if ("1".equals(options.get("nobodyAllowJoinFlag")))
			{
				return "2";
			}
			return isPublic() ? needJoinCheck : "1";
		}
	}

	public static class Member
	{
		public String spaceId;
		public String userId;
		/** "1" member, "2" owner, "3" admin */
		public String memberType = "1";
		public String memberTitle;
		/** The in-space profile (setSpaceMemberInfo), shown when isUseBaseInfo is "0". */
		public String memberName;
		public String memberImage;
		public String memberDes;
		public String isUseBaseInfo = "1";
		public String canShowTel = "0";
		public String canShowBirth = "0";
		public String canShowSex = "0";
		public final List<Photo> media = new ArrayList<>();
		public String passTime = now();
		/** Who invited this member (user id), or null; how they came (joinRoute). */
		public String inviter;
		public String joinRoute;
		public String isTop = "0";
		public String topTime;
		/** Update time of the row (ms), for getMemberInfoByTimeSpaceId. */
		public long updated = System.currentTimeMillis();
		/** Notice settings by type 1..6 (main switch, new content, like, reply, @, system): "0"/"1". */
		public final Map<String, String> noti = new LinkedHashMap<>();

		public Member()
		{
			for (int type = 1; type <= 6; type++)
			{
				noti.put(String.valueOf(type), "1");
			}
		}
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
		/** Who handled it: user id and member type at that time. */
		public String operatorId;
		public String operatorType;
		/** The in-space profile sent with the application, applied when it is agreed. */
		public JSONObject profile;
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
		/** File name as the app sent it (see url()). */
		public String image;
		public String size;
		public String userId;
		public String time = now();

		/** As QXMediaClip reads it. */
		public JSONObject json()
		{
			JSONObject o = new JSONObject();
			o.put("photoId", id);
			o.put("url", url(image));
			if (size != null && size.contains("_"))
			{
				o.put("size", size);
			}
			return o;
		}
	}

	/** Something that happened in a space, for notices (type names below). */
	public static class Event
	{
		public String id;
		/** joinApply, joinAgree, joinReject, join, quit, remove, admin, title, transfer, delete */
		public String type;
		public String spaceId;
		/** who did it */
		public String userId;
		/** whom it concerns (the applicant, the removed member...) */
		public String targetId;
		public String content;
		public String time = now();
	}

	public final FileStore files = new FileStore();
	/** Invite commands by command text. */
	public final Map<String, Command> commands = new LinkedHashMap<>();
	public final List<Event> events = new ArrayList<>();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> usersByToken = new LinkedHashMap<>();
	private final Map<String, Space> spaces = new LinkedHashMap<>();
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

	public Event event(String type, String spaceId, String userId, String targetId, String content)
	{
		Event e = new Event();
		e.id = newId();
		e.type = type;
		e.spaceId = spaceId;
		e.userId = userId;
		e.targetId = targetId;
		e.content = content;
		events.add(e);
		return e;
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

	/** Gives the user a new session token (u.token is the latest; earlier sessions go on until destroyed). */
	public String newToken(User u)
	{
		u.token = randomHex(16);
		usersByToken.put(u.token, u);
		return u.token;
	}

	/** Ends the session of this token (log out). */
	public void dropToken(String token)
	{
		User u = usersByToken.remove(token);
		if (u != null && token.equals(u.token))
		{
			u.token = null;
		}
	}

	/** Ends every session of the user (password changed). */
	public void dropTokens(User u)
	{
		usersByToken.values().removeIf(x -> x == u);
		u.token = null;
	}

	/** Keeps the password as the client sent it (already hashed with the user's salt), hashed again. */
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

	/** A new space with owner as its owner member. isPrivate is the app's flag ("1" public, "0" private). */
	public Space addSpace(User owner, String name, String image, String isPrivate)
	{
		Space s = new Space();
		s.id = newId();
		s.name = name;
		s.image = image;
		s.isPrivate = "0".equals(isPrivate) ? "0" : "1";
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
		s.followers.remove(u.id);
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
			throw new HubServer.ApiError(NOT_MEMBER);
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

	public static boolean isOwner(Member m)
	{
		return m != null && "2".equals(m.memberType);
	}

	public static boolean isManager(Member m)
	{
		return m != null && ("2".equals(m.memberType) || "3".equals(m.memberType));
	}

	public static boolean can(Space s, Member m, String perm)
	{
		if (m == null)
		{
			return false;
		}
		String level = s.perms.get(perm);
		if (ALL_MEMBERS.equals(level))
		{
			return true;
		}
		return OWNER_ONLY.equals(level) ? isOwner(m) : isManager(m);
	}

	public void require(Space s, Member m, String perm) throws HubServer.ApiError
	{
		if (!can(s, m, perm))
		{
			throw new HubServer.ApiError(NO_PERMISSION);
		}
	}

	// ---- JSON views

	public JSONObject userJson(User u)
	{
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(u.id));
		o.put("tel", u.tel);
		o.put("name", u.name == null ? "" : u.name);
		o.put("photo", url(u.photo));
		o.put("sex", u.sex == null ? "" : u.sex);
		o.put("birth", u.birth == null ? "" : u.birth);
		o.put("country", u.country == null ? "" : u.country);
		o.put("province", u.province == null ? "" : u.province);
		o.put("city", u.city == null ? "" : u.city);
		return o;
	}

	public String displayName(Member m)
	{
		if ("0".equals(m.isUseBaseInfo) && m.memberName != null && !m.memberName.isEmpty())
		{
			return m.memberName;
		}
		String name = user(m.userId).name;
		return name == null ? "" : name;
	}

	public String displayPhoto(Member m)
	{
		if ("0".equals(m.isUseBaseInfo) && m.memberImage != null && !m.memberImage.isEmpty())
		{
			return url(m.memberImage);
		}
		return url(user(m.userId).photo);
	}

	/** memberJson(m, null): as another member sees it. */
	public JSONObject memberJson(Member m)
	{
		return memberJson(m, null);
	}

	/** A member as QXMember and IMDataHelper.MemberInfo read it; the phone only when shown or to oneself. */
	public JSONObject memberJson(Member m, User viewer)
	{
		User u = user(m.userId);
		Space s = space(m.spaceId);
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(u.id));
		o.put("uid", Long.valueOf(u.id));
		o.put("name", displayName(m));
		o.put("photo", displayPhoto(m));
		o.put("image", displayPhoto(m));
		o.put("memberType", m.memberType);
		o.put("type", m.memberType);
		o.put("memberTitle", m.memberTitle == null ? "" : m.memberTitle);
		o.put("memberDes", m.memberDes == null ? "" : m.memberDes);
		o.put("isUseBaseInfo", "0".equals(m.isUseBaseInfo) ? 0 : 1);
		o.put("canShowTel", m.canShowTel);
		o.put("canShowBirth", m.canShowBirth);
		o.put("canShowSex", m.canShowSex);
		o.put("tel_perm", Integer.valueOf(m.canShowTel));
		o.put("birth_perm", Integer.valueOf(m.canShowBirth));
		o.put("sex_perm", Integer.valueOf(m.canShowSex));
		boolean self = viewer != null && viewer.id.equals(u.id);
		if (self || "1".equals(m.canShowTel))
		{
			o.put("tel", u.tel);
		}
		if (u.sex != null && !u.sex.isEmpty())
		{
			o.put("sex", u.sex);
		}
		o.put("birth", u.birth == null ? "" : u.birth);
		o.put("country", u.country == null ? "" : u.country);
		o.put("province", u.province == null ? "" : u.province);
		o.put("city", u.city == null ? "" : u.city);
		o.put("passTime", m.passTime);
		o.put("spaceId", m.spaceId);
		o.put("spaceName", s == null ? "" : s.name);
		o.put("lastTime", String.valueOf(m.updated));
		JSONArray media = new JSONArray();
		for (Photo p : m.media)
		{
			media.add(p.json());
		}
		o.put("memberImages", media);
		return o;
	}

	/** A space as QXSpace and IMDataHelper.SpaceDetailInfo read it, with the viewer's relation to it. */
	public JSONObject spaceJson(Space s, User viewer)
	{
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(s.id));
		o.put("spaceId", Long.valueOf(s.id));
		o.put("name", s.name);
		o.put("spaceName", s.name);
		o.put("image", url(s.image));
		o.put("pit1", url(s.image));
		o.put("description", s.description == null ? "" : s.description);
		o.put("isPrivate", s.isPrivate);
		o.put("spacePrivate", s.isPrivate);
		o.put("isPublic", s.isPrivate);
		o.put("canJoin", s.canJoin());
		o.put("spaceStatus", "1");
		o.put("memberCount", String.valueOf(s.members.size()));
		o.put("memberLen", String.valueOf(s.members.size()));
		o.put("followCount", String.valueOf(s.followers.size()));
		o.put("spaceAddress", s.spaceAddress == null ? "" : s.spaceAddress);
		o.put("lat", s.lat);
		o.put("long", s.lng);
		for (Map.Entry<String, String> e : s.options.entrySet())
		{
			o.put(e.getKey(), e.getValue());
		}
		o.put("hasNews", 0);
		o.put("hasNewPhoto", "0");
		o.put("unreadNoticeCount", 0);
		o.put("isPartner", "0");
		Member m = viewer == null ? null : s.members.get(viewer.id);
		o.put("isJoined", m != null);
		o.put("isFollowed", viewer != null && s.followers.contains(viewer.id));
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

	/** One page of all: "pageNumber" counts from 1, "pageSize" defaults to 30. */
	public static JSONArray page(List<?> all, JSONObject p)
	{
		int number = Math.max(1, intOf(p, "pageNumber", 1));
		int size = Math.max(1, intOf(p, "pageSize", 30));
		JSONArray a = new JSONArray();
		for (int i = (number - 1) * size; i < all.size() && i < number * size; i++)
		{
			a.add(all.get(i));
		}
		return a;
	}

	/** A number the app sends as a number or as a string; def when absent or not a number. */
	public static int intOf(JSONObject p, String key, int def)
	{
		try
		{
			String v = p.getString(key);
			return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}
}
