/*
 * Stand-in for the app's backend server (not the real service): spaces (/brandSpace/v1/...) — the lists, creating,
 * joining (invite commands, validation, applications), settings and permissions, notice settings — with the space
 * photo album (/photoAlbum/v1/...), the KS3 upload signature (/upload/v1/genKs3Signature) and the space's gift
 * total (/goldExchange/v1/getSpaceGiftStatisticsTotal). The answers carry the field names the app's screens read.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SpaceApi
{
	/** Space options by their updateSpaceOption type code 1..8 (SpaceBaseSettingActivity). */
	static final String[] OPTIONS = {"canSearch", "needJoinCheck", "canOpenTel", "canGenNewerPost", "birthdayPostFlag",
			"nobodyAllowJoinFlag", "showMemberTitleFlag", "showGoldRank"};
	/** The system covers by getSysBrandSpaceCoverByType's type "1".."3"; the generic list is all of them. */
	static final String[][] COVERS = {{"cover_group_1.png", "cover_group_2.png"}, {"cover_class_1.png", "cover_class_2.png"},
			{"cover_team_1.png", "cover_team_2.png"}};
	/** Invite commands hold for a day (QXCommand.effectTime). */
	static final long COMMAND_LIFE = 24L * 3600 * 1000;
	/** The KS3 key pair the signature is made with (the upload stand-in's account). */
	static final String KS3_ACCESS_KEY = "hub-standin";
	private final byte[] ks3Secret;

	private final Store store;

	private SpaceApi(Store store)
	{
		this.store = store;
		this.ks3Secret = store.randomHex(20).getBytes(StandardCharsets.UTF_8);
		int shade = 0;
		for (String[] covers : COVERS)
		{
			for (String cover : covers)
			{
				store.files.putPlaceholder(cover, shade++);
			}
		}
	}

	public static void register(HubServer server, Store store)
	{
		SpaceApi a = new SpaceApi(store);
		server.add("/brandSpace/v1/getBrandSpaceListByUserSelfAndUserJoin", a::spaceList);
		server.add("/brandSpace/v1/getHomeSpaceList", a::homeSpaceList);
		server.add("/brandSpace/v1/getAllMySpace", a::allMySpace);
		server.add("/brandSpace/v1/setTopBrandSpace", a::setTop);
		server.add("/brandSpace/v1/getSysBrandSpaceCover", a::covers);
		server.add("/brandSpace/v1/getSysBrandSpaceCoverByType", a::covers);
		server.add("/brandSpace/v1/createBrandSpace", a::create);
		server.add("/brandSpace/v1/getSpaceInfo", a::spaceInfo);
		server.add("/brandSpace/v1/getSpacePermOrRelation", a::permOrRelation);
		server.add("/brandSpace/v1/genCommand", a::genCommand);
		server.add("/brandSpace/v1/checkCommand", a::checkCommand);
		server.add("/brandSpace/v1/joinBrandSpace", a::join);
		server.add("/brandSpace/v1/joinBrandSpaceAgree", a::agree);
		server.add("/brandSpace/v1/joinBrandSpaceReject", a::reject);
		server.add("/brandSpace/v1/getMemberJoinInfo", a::memberJoinInfo);
		server.add("/brandSpace/v1/quitBrandSpace", a::quit);
		server.add("/brandSpace/v1/delBrandSpace", a::delete);
		server.add("/brandSpace/v1/setBrandSpaceInfo", a::setInfo);
		server.add("/brandSpace/v1/updateSpaceOption", a::updateOption);
		server.add("/brandSpace/v1/setBrandSpacePrivate", a::setPrivate);
		server.add("/brandSpace/v1/getSpacePerm", a::getPerm);
		server.add("/brandSpace/v1/setSpacePerm", a::setPerm);
		server.add("/brandSpace/v1/getSpaceGiftRatio", a::getGiftRatio);
		server.add("/brandSpace/v1/setSpaceGiftRatio", a::setGiftRatio);
		server.add("/brandSpaceMsg/v1/getBrandSpaceNotiStatus", a::getNoti);
		server.add("/brandSpaceMsg/v1/setBrandSpaceNotiStatus", a::setNoti);
		server.add("/goldExchange/v1/getSpaceGiftStatisticsTotal", a::giftTotal);
		server.add("/upload/v1/genKs3Signature", a::ks3Signature);
		server.add("/brandSpace/v1/searchSpaceList", a::search);
		server.add("/brandSpace/v1/getAroundSpaceList", a::around);
		server.add("/photoAlbum/v1/getPhotoList2Album", a::photoList);
		server.add("/photoAlbum/v1/uploadPhoto2Album", a::uploadPhotos);
		server.add("/photoAlbum/v1/delPhoto2Album", a::deletePhotos);
	}

	private Store.User me(JSONObject p) throws HubServer.ApiError
	{
		return store.userByToken(p.getString("token"));
	}

	static String text(JSONObject p, String key)
	{
		String v = p.getString(key);
		return v == null ? null : v.trim();
	}

	static boolean empty(String s)
	{
		return s == null || s.isEmpty();
	}

	// ---- lists

	/** The user's spaces, pinned ones first (newest pin first), then by joining time, newest first. */
	private List<Store.Member> mySpaces(Store.User u)
	{
		List<Store.Member> list = store.memberships(u.id);
		Collections.reverse(list);
		Collections.sort(list, new Comparator<Store.Member>()
		{
			@Override
			public int compare(Store.Member a, Store.Member b)
			{
				boolean ta = "1".equals(a.isTop), tb = "1".equals(b.isTop);
				if (ta != tb)
				{
					return ta ? -1 : 1;
				}
				return ta ? b.topTime.compareTo(a.topTime) : 0;
			}
		});
		return list;
	}

	private Object spaceList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		List<JSONObject> all = new ArrayList<>();
		for (Store.Member m : mySpaces(u))
		{
			all.add(store.spaceJson(store.space(m.spaceId), u));
		}
		JSONObject o = new JSONObject();
		o.put("space_arr", Store.page(all, p));
		return o;
	}

	private Object homeSpaceList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		JSONArray joined = new JSONArray();
		for (Store.Member m : mySpaces(u))
		{
			joined.add(store.spaceJson(store.space(m.spaceId), u));
		}
		JSONArray followed = new JSONArray();
		for (Store.Space s : store.spaces())
		{
			if (s.followers.contains(u.id))
			{
				followed.add(store.spaceJson(s, u));
			}
		}
		JSONObject o = new JSONObject();
		o.put("joinList", joined);
		o.put("followList", followed);
		o.put("lastTime", String.valueOf(System.currentTimeMillis()));
		return o;
	}

	/** The user's spaces with the user's profile in each (QXUserInSpace, IMDataHelper.IMSpaceInfo). */
	private Object allMySpace(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		JSONArray list = new JSONArray();
		for (Store.Member m : mySpaces(u))
		{
			Store.Space s = store.space(m.spaceId);
			JSONObject o = new JSONObject();
			o.put("spaceId", Long.valueOf(s.id));
			o.put("spaceName", s.name);
			o.put("spaceImage", Store.url(s.image));
			o.put("memberName", store.displayName(m));
			o.put("memberImage", store.displayPhoto(m));
			o.put("isUseBaseInfo", m.isUseBaseInfo);
			o.put("memberType", m.memberType);
			list.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("mySpaceList", list);
		return o;
	}

	/** type 1 pins the space in the user's list, 0 unpins; members only (10060 as the lists expect); answers topTime. */
	private Object setTop(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		store.spaceOrFail(p.getString("spaceId"));
		Store.Member m = store.member(p.getString("spaceId"), u.id);
		if (m == null)
		{
			throw new HubServer.ApiError(10060);
		}
		if ("1".equals(p.getString("type")))
		{
			m.isTop = "1";
			m.topTime = Store.now();
		}
		else
		{
			m.isTop = "0";
			m.topTime = null;
		}
		JSONObject o = new JSONObject();
		o.put("topTime", m.topTime);
		return o;
	}

	private Object covers(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		int type = Store.intOf(p, "type", 0);
		JSONArray list = new JSONArray();
		for (int i = 0; i < COVERS.length; i++)
		{
			if (type < 1 || type > COVERS.length || type == i + 1)
			{
				for (String cover : COVERS[i])
				{
					list.add(Store.url(cover));
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("coverList", list);
		return o;
	}

	// ---- creating and joining

	/**
	 * NewCreateSelfInfoInSpaceActivity sends private (the app's flag, "1" public), needJoinCheck, spaceName,
	 * spaceDes, spacePhoto, spaceAddress, long, lat and the owner's in-space profile; HubRequestHelper.createBrandSpace
	 * sends private, name and imageIds.
	 */
	private Object create(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		String name = p.containsKey("spaceName") ? text(p, "spaceName") : text(p, "name");
		if (empty(name))
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		String image = text(p, "spacePhoto");
		JSONArray imageIds = p.getJSONArray("imageIds");
		if (empty(image) && imageIds != null && !imageIds.isEmpty())
		{
			image = imageIds.getString(0);
		}
		Store.Space s = store.addSpace(u, name, Store.name(image), p.getString("private"));
		s.description = text(p, "spaceDes");
		if ("0".equals(p.getString("needJoinCheck")))
		{
			s.needJoinCheck = "0";
		}
		setLocation(s, p);
		MemberApi.applyProfile(store, s.members.get(u.id), p);
		return created(s);
	}

	private static JSONObject created(Store.Space s)
	{
		JSONObject o = new JSONObject();
		o.put("spaceId", s.id);
		return o;
	}

	static void setLocation(Store.Space s, JSONObject p)
	{
		if (p.getString("spaceAddress") != null)
		{
			s.spaceAddress = p.getString("spaceAddress");
		}
		try
		{
			if (!empty(p.getString("lat")) && !empty(p.getString("long")))
			{
				s.lat = Double.parseDouble(p.getString("lat"));
				s.lng = Double.parseDouble(p.getString("long"));
			}
		}
		catch (NumberFormatException e)
		{
			// keeps the last place
		}
	}

	/**
	 * Whether u may see a space: members, anyone for a public space or one that search and nearby lists show
	 * (canSearch); another private one only with an invitation (type "1": a valid invite command, type "2":
	 * attach = the inviting member's id) or an application.
	 */
	private boolean maySee(Store.Space s, Store.User u, String type, String attach)
	{
		if (s.isPublic() || "1".equals(s.options.get("canSearch")) || s.members.containsKey(u.id) || s.applications.containsKey(u.id))
		{
			return true;
		}
		if ("1".equals(type))
		{
			Store.Command c = attach == null ? null : store.commands.get(attach);
			return c != null && c.spaceId.equals(s.id) && c.effectUntil > System.currentTimeMillis();
		}
		return "2".equals(type) && attach != null && s.members.containsKey(attach);
	}

	private Object spaceInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (!maySee(s, u, p.getString("type"), p.getString("attach")))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		return store.spaceJson(s, u);
	}

	/** isJoin: 0 not joined, 1 member, 2 waiting for validation; the flags are the viewer's permissions. */
	private Object permOrRelation(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member m = s.members.get(u.id);
		Store.Application a = s.applications.get(u.id);
		JSONObject o = new JSONObject();
		o.put("uid", Long.valueOf(u.id));
		o.put("spaceId", Long.valueOf(s.id));
		o.put("name", s.name);
		o.put("image", Store.url(s.image));
		o.put("isPublic", s.isPrivate);
		o.put("memberType", m == null ? "0" : m.memberType);
		o.put("isJoin", m != null ? "1" : a != null && "0".equals(a.status) ? "2" : "0");
		o.put("isFollowFlag", s.followers.contains(u.id) ? "1" : "0");
		for (String perm : Store.PERMS)
		{
			o.put(perm, Store.can(s, m, perm) ? "1" : "0");
		}
		o.put("canSetNotice", Store.isManager(m) ? "1" : "0");
		return o;
	}

	/** A new invite command for a space, for its members (QXCommand: command, effectTime); six digits (PasswordView). */
	private Object genCommand(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		Store.Command c = new Store.Command();
		do
		{
			c.command = String.format("%06d", store.randomInt(1000000));
		}
		while (store.commands.containsKey(c.command));
		c.spaceId = s.id;
		c.userId = u.id;
		c.effectUntil = System.currentTimeMillis() + COMMAND_LIFE;
		store.commands.put(c.command, c);
		JSONObject o = new JSONObject();
		o.put("command", c.command);
		o.put("effectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(c.effectUntil)));
		o.put("spaceId", s.id);
		return o;
	}

	/** A valid command answers its space (SpacePasswordActivity); unknown or expired: 10104 口令无效. */
	private Object checkCommand(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		String command = text(p, "command");
		Store.Command c = command == null ? null : store.commands.get(command);
		if (c == null || c.effectUntil < System.currentTimeMillis() || store.space(c.spaceId) == null)
		{
			throw new HubServer.ApiError(10104);
		}
		JSONObject o = new JSONObject();
		o.put("spaceId", c.spaceId);
		o.put("inviterId", c.userId);
		return o;
	}

	/**
	 * NewCreateSelfInfoInSpaceActivity sends spaceId, verifyMsg, inviterId, joinRoute and the in-space profile.
	 * A space open to all takes the user at once; one that needs validation keeps an application for the owner
	 * and admins (event "joinApply").
	 */
	private Object join(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (s.members.containsKey(u.id))
		{
			throw new HubServer.ApiError(10007);
		}
		Store.Application pending = s.applications.get(u.id);
		if (pending != null && "0".equals(pending.status))
		{
			throw new HubServer.ApiError(10009);
		}
		String inviter = text(p, "inviterId");
		if (u.id.equals(inviter))
		{
			throw new HubServer.ApiError(10106);
		}
		String canJoin = s.canJoin();
		if ("2".equals(canJoin))
		{
			throw new HubServer.ApiError(10164);
		}
		if ("0".equals(canJoin))
		{
			Store.Member m = store.addMember(s, u, "1");
			m.inviter = empty(inviter) ? null : inviter;
			m.joinRoute = p.getString("joinRoute");
			MemberApi.applyProfile(store, m, p);
			store.event("join", s.id, u.id, u.id, null);
			return created(s);
		}
		Store.Application a = new Store.Application();
		a.id = store.newId();
		a.spaceId = s.id;
		a.userId = u.id;
		a.content = p.getString("verifyMsg");
		a.inviter = empty(inviter) ? null : inviter;
		a.profile = p;
		s.applications.put(u.id, a);
		store.event("joinApply", s.id, u.id, u.id, a.content);
		return created(s);
	}

	/** The pending application of targetId; 10007 when already a member, 10068 when refused, 10096 when none. */
	private Store.Application pendingApplication(Store.Space s, String targetId) throws HubServer.ApiError
	{
		if (s.members.containsKey(targetId))
		{
			throw new HubServer.ApiError(10007);
		}
		Store.Application a = s.applications.get(targetId);
		if (a == null)
		{
			throw new HubServer.ApiError(10096);
		}
		if ("2".equals(a.status))
		{
			throw new HubServer.ApiError(10068);
		}
		return a;
	}

	private Object agree(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member me = store.memberOrFail(s.id, u.id);
		store.require(s, me, "agreeJoinSpace");
		Store.Application a = pendingApplication(s, p.getString("targetId"));
		Store.User applicant = store.user(a.userId);
		if (applicant == null)
		{
			throw new HubServer.ApiError(Store.NO_ACCOUNT);
		}
		a.status = "1";
		a.operatorId = u.id;
		a.operatorType = me.memberType;
		Store.Member m = store.addMember(s, applicant, "1");
		m.inviter = a.inviter;
		m.joinRoute = a.profile.getString("joinRoute");
		MemberApi.applyProfile(store, m, a.profile);
		store.event("joinAgree", s.id, u.id, applicant.id, null);
		return null;
	}

	private Object reject(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member me = store.memberOrFail(s.id, u.id);
		store.require(s, me, "agreeJoinSpace");
		Store.Application a = pendingApplication(s, p.getString("targetId"));
		a.status = "2";
		a.operatorId = u.id;
		a.operatorType = me.memberType;
		store.event("joinReject", s.id, u.id, a.userId, null);
		return null;
	}

	/**
	 * ShowJoinApplyActivity: an empty array while the application waits (the buttons stay); once handled, who
	 * handled it (operaterType, operaterName) and how (joinStatus "1" agreed, "2" refused).
	 */
	private Object memberJoinInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		Store.Application a = s.applications.get(p.getString("targetId"));
		if (a == null || "0".equals(a.status))
		{
			return new JSONArray();
		}
		Store.Member operator = s.members.get(a.operatorId);
		Store.User operatorUser = store.user(a.operatorId);
		JSONObject o = new JSONObject();
		o.put("spaceId", s.id);
		o.put("targetId", a.userId);
		o.put("joinStatus", a.status);
		o.put("operaterId", a.operatorId);
		o.put("operaterType", a.operatorType);
		o.put("operaterName", operator != null ? store.displayName(operator) : operatorUser == null ? "" : operatorUser.name);
		o.put("validateContent", a.content == null ? "" : a.content);
		o.put("createTime", a.time);
		return o;
	}

	/** A member leaves; the owner cannot (hands the space over or deletes it). */
	private Object quit(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member m = store.memberOrFail(s.id, u.id);
		if (Store.isOwner(m))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		store.removeMember(s, u.id);
		store.event("quit", s.id, u.id, u.id, null);
		return null;
	}

	/** The owner deletes the space once nobody else is in it (10069). */
	private Object delete(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		if (s.members.size() > 1)
		{
			throw new HubServer.ApiError(10069);
		}
		store.removeSpace(s);
		store.event("delete", s.id, u.id, null, null);
		return null;
	}

	// ---- settings

	/** SpaceDataActivity, SpaceInputActivity, InputintroduceActivity, SpaceLocationActivity; needs nameOrCover. */
	private Object setInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.require(s, store.memberOrFail(s.id, u.id), "nameOrCover");
		if (p.containsKey("name"))
		{
			String name = text(p, "name");
			if (empty(name))
			{
				throw new HubServer.ApiError(Store.BAD_PARAM);
			}
			s.name = name;
		}
		if (!empty(text(p, "image")))
		{
			s.image = Store.name(text(p, "image"));
		}
		if (p.getString("spaceDes") != null)
		{
			s.description = p.getString("spaceDes");
		}
		setLocation(s, p);
		return store.spaceJson(s, u);
	}

	/** Owner only; type 1..8 as OPTIONS, flag 0/1. Type 2 (direct join or validation) only for public spaces. */
	private Object updateOption(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		int type = Store.intOf(p, "type", 0);
		String flag = Store.intOf(p, "flag", 0) == 1 ? "1" : "0";
		if (type < 1 || type > OPTIONS.length)
		{
			throw new HubServer.ApiError(10045);
		}
		if (type == 2)
		{
			if (!s.isPublic())
			{
				throw new HubServer.ApiError(10045);
			}
			s.needJoinCheck = flag;
			s.options.put("nobodyAllowJoinFlag", "0");
		}
		else
		{
			s.options.put(OPTIONS[type - 1], flag);
		}
		return null;
	}

	/** Owner only; "0" private, "1" public; a private space cannot become public (10039). */
	private Object setPrivate(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		String flag = p.getString("private");
		if (!"0".equals(flag) && !"1".equals(flag))
		{
			throw new HubServer.ApiError(Store.INVALID);
		}
		if (!s.isPublic() && "1".equals(flag))
		{
			throw new HubServer.ApiError(10039);
		}
		s.isPrivate = flag;
		return null;
	}

	/** The permission levels ("1" owner, "2" owner and admins, "3" all members) for the members of the space. */
	private Object getPerm(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		JSONObject o = new JSONObject();
		o.put("spaceId", Long.valueOf(s.id));
		for (String perm : Store.PERMS)
		{
			o.put(perm, s.perms.get(perm));
		}
		return o;
	}

	/** Owner only; type 1..8 as Store.PERMS, status 1..3; only posting (type 2) may be opened to all members. */
	private Object setPerm(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		int type = Store.intOf(p, "type", 0);
		int status = Store.intOf(p, "status", 0);
		if (type < 1 || type > Store.PERMS.length || status < 1 || status > 3)
		{
			throw new HubServer.ApiError(Store.INVALID);
		}
		if (status == 3 && type != 2)
		{
			throw new HubServer.ApiError(10054);
		}
		s.perms.put(Store.PERMS[type - 1], String.valueOf(status));
		return null;
	}

	private Object getGiftRatio(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		JSONObject o = new JSONObject();
		o.put("ratio", s.giftRatio);
		return o;
	}

	/** Owner only; a multiple of 5 up to 100 (10150), at most once in 72 hours (10151). */
	private Object setGiftRatio(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = Util.ownedSpace(store, p, u);
		int ratio = Store.intOf(p, "ratio", -1);
		if (ratio < 0 || ratio > 100 || ratio % 5 != 0)
		{
			throw new HubServer.ApiError(10150);
		}
		long now = System.currentTimeMillis();
		if (s.giftRatioTime != 0 && now - s.giftRatioTime < 72L * 3600 * 1000)
		{
			throw new HubServer.ApiError(10151);
		}
		s.giftRatio = ratio;
		s.giftRatioTime = now;
		JSONObject o = new JSONObject();
		o.put("ratio", ratio);
		return o;
	}

	/** QXSpaceStatus: mainOnOff, spaceNewContent, favorite, reply, at, system (types 1..6). */
	private Object getNoti(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Member m = store.memberOrFail(store.spaceOrFail(p.getString("spaceId")).id, u.id);
		JSONObject o = new JSONObject();
		o.put("mainOnOff", m.noti.get("1"));
		o.put("spaceNewContent", m.noti.get("2"));
		o.put("favorite", m.noti.get("3"));
		o.put("reply", m.noti.get("4"));
		o.put("at", m.noti.get("5"));
		o.put("system", m.noti.get("6"));
		return o;
	}

	private Object setNoti(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Member m = store.memberOrFail(store.spaceOrFail(p.getString("spaceId")).id, u.id);
		int type = Store.intOf(p, "type", 0);
		if (type < 1 || type > 6)
		{
			throw new HubServer.ApiError(10061);
		}
		m.noti.put(String.valueOf(type), Store.intOf(p, "flag", 0) == 1 ? "1" : "0");
		return null;
	}

	/** The space's gift income (SpaceSettingActivity), for its owner and admins. */
	private Object giftTotal(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (!Store.isManager(store.memberOrFail(s.id, u.id)))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		JSONObject o = new JSONObject();
		o.put("total", s.giftTotal);
		return o;
	}

	// ---- uploads and album

	/**
	 * Signs a KS3 request for a signed-in user: data is the Authorization value "KSS accessKey:signature", the
	 * signature being base64(HMAC-SHA1(secret, toSign)).
	 */
	private Object ks3Signature(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		String toSign = p.getString("toSign");
		if (toSign == null)
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(ks3Secret, "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
			return "KSS " + KS3_ACCESS_KEY + ":" + signature;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** keyWord: spaces whose name holds it, of those that let themselves be found (canSearch); pages of pageSize. */
	private Object search(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		String key = text(p, "keyWord");
		if (empty(key))
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		List<JSONObject> all = new ArrayList<>();
		for (Store.Space s : store.spaces())
		{
			if ("1".equals(s.options.get("canSearch")) && s.name.toLowerCase().contains(key.toLowerCase()))
			{
				all.add(store.spaceJson(s, u));
			}
		}
		JSONObject o = new JSONObject();
		o.put("spaceList", Store.page(all, p));
		return o;
	}

	/** lat, long: the spaces that have a location and let themselves be found, nearest first; range in metres. */
	private Object around(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		final double lat = p.getDoubleValue("lat");
		final double lng = p.getDoubleValue("long");
		List<Store.Space> located = new ArrayList<>();
		for (Store.Space s : store.spaces())
		{
			if ((s.lat != 0 || s.lng != 0) && "1".equals(s.options.get("canSearch")))
			{
				located.add(s);
			}
		}
		Collections.sort(located, new Comparator<Store.Space>()
		{
			@Override
			public int compare(Store.Space a, Store.Space b)
			{
				return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
			}
		});
		List<JSONObject> all = new ArrayList<>();
		for (Store.Space s : located)
		{
			JSONObject o = store.spaceJson(s, u);
			o.put("range", String.valueOf(Math.round(distance(lat, lng, s.lat, s.lng))));
			all.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("spaceList", Store.page(all, p));
		return o;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Members see the album of their space, anyone that of a public space; newest first, pages of pageSize. */
	private Object photoList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		if (!s.isPublic())
		{
			store.memberOrFail(s.id, u.id);
		}
		List<JSONObject> all = new ArrayList<>();
		for (int i = s.photos.size() - 1; i >= 0; i--)
		{
			all.add(clip(s.photos.get(i)));
		}
		JSONObject o = new JSONObject();
		o.put("photo_arr", Store.page(all, p));
		return o;
	}

	/** An album photo as SpacePhotoActivity reads it: the grid shows its path ("pit1" sets path and uri). */
	private static JSONObject clip(Store.Photo photo)
	{
		JSONObject o = photo.json();
		o.put("pit1", Store.url(photo.image));
		return o;
	}

	/** imageIds: [{image, size}]; members only; answers the new clips (SpacePhotoActivity.doChange). */
	private Object uploadPhotos(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(s.id, u.id);
		JSONArray images = p.getJSONArray("imageIds");
		if (images == null || images.isEmpty())
		{
			throw new HubServer.ApiError(10088);
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < images.size(); i++)
		{
			JSONObject image = images.getJSONObject(i);
			if (empty(image.getString("image")))
			{
				throw new HubServer.ApiError(10003);
			}
			Store.Photo photo = Util.newPhoto(store, image, u.id);
			s.photos.add(photo);
			out.add(clip(photo));
		}
		return out;
	}

	/** imageIds: photo ids; one's own photos, or any with the delPostOrReply or editAlbum permission. */
	private Object deletePhotos(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space s = store.spaceOrFail(p.getString("spaceId"));
		Store.Member m = store.memberOrFail(s.id, u.id);
		boolean manage = Store.can(s, m, "delPostOrReply") || Store.can(s, m, "editAlbum");
		JSONArray ids = p.getJSONArray("imageIds");
		if (ids == null || ids.isEmpty())
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		List<Store.Photo> gone = new ArrayList<>();
		for (Store.Photo photo : s.photos)
		{
			if (ids.contains(photo.id))
			{
				if (!manage && !u.id.equals(photo.userId))
				{
					throw new HubServer.ApiError(Store.NO_PERMISSION);
				}
				gone.add(photo);
			}
		}
		if (gone.size() != ids.size())
		{
			throw new HubServer.ApiError(10033);
		}
		s.photos.removeAll(gone);
		return null;
	}
}
