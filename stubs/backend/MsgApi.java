/*
 * Stand-in for the app's backend server (not the real service): notices (/brandSpaceMsg/v1/...).
 *
 * The server writes a notice for the events that make one (MsgApi.notify, called by the other API classes: an
 * application to join, its answer, a comment, a like, a mention, a gift, a notice post ...). A notice is kept
 * unread until the app reports it fetched (batchUpdateMsgStatus); getMyMsgList hands out the unread ones of a
 * category: "1" applications to join (msgType 1), "2" every other kind. The notice's content is the XML the app
 * reads with XmlPullUtil (<root><spaceName>..</spaceName><nickName>..</nickName>...</root>).
 * The space events the space APIs log (Store.events: applications, answers, removals...) become notices too.
 * A member can switch a space's notices off (SpaceApi's get/setBrandSpaceNotiStatus, Store.Member.noti by type).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MsgApi
{
	/** Notice kinds (msgType), as RemindNoticeActivity.splitMsgInfo reads them. */
	public static final int APPLY = 1;
	public static final int JOIN_RESULT = 2;
	public static final int QUIT = 3;
	public static final int POST_DELETED = 4;
	public static final int REPLY = 5;
	public static final int FAVORITE = 6;
	public static final int AT = 7;
	public static final int VOTE_RESULT = 10;
	public static final int KICKED = 11;
	public static final int ADMIN = 12;
	public static final int GIFT = 17;
	public static final int NOTICE_POST = 18;
	public static final int RECHARGE = 21;
	public static final int NEW_CONTENT = 99;

	static class Msg
	{
		long id;
		String toUserId;
		int msgType;
		String senderId;
		String senderName;
		String senderImage;
		String spaceId;
		String spaceName;
		String postId;
		String content;
		String createTime = Store.now();
		/** "0" unread, "1" fetched by the app */
		String status = "0";
	}

	private static final Map<Store, MsgApi> ALL = new WeakHashMap<>();

	private final Store store;
	private final List<Msg> msgs = new ArrayList<>();
	/** How many of Store.events were turned into notices already. */
	private int eventsSeen;

	private MsgApi(Store store)
	{
		this.store = store;
	}

	static MsgApi of(Store store)
	{
		synchronized (ALL)
		{
			MsgApi a = ALL.get(store);
			if (a == null)
			{
				a = new MsgApi(store);
				ALL.put(store, a);
			}
			return a;
		}
	}

	public static void register(HubServer server, Store store)
	{
		MsgApi a = of(store);
		server.add("/brandSpaceMsg/v1/getMyMsgList", a::getMyMsgList);
		server.add("/brandSpaceMsg/v1/batchUpdateMsgStatus", a::batchUpdateMsgStatus);
		server.add("/brandSpaceMsg/v1/getSimpleMsgByIM", a::getSimpleMsgByIM);
	}

	/**
	 * Writes a notice to a user. sender: who caused it (null for the system); space: where; keyValues: more
	 * fields of the content, in pairs (e.g. "postId", "12", "postContent", "..."). Nothing is written to the
	 * sender himself, nor when the user switched the space's notices of that kind off.
	 */
	public static void notify(Store store, String toUserId, int msgType, Store.User sender, Store.Space space, String... keyValues)
	{
		of(store).send(toUserId, msgType, sender, space, keyValues);
	}

	void send(String toUserId, int msgType, Store.User sender, Store.Space space, String... keyValues)
	{
		if (toUserId == null || store.user(toUserId) == null || (sender != null && sender.id.equals(toUserId)))
		{
			return;
		}
		if (space != null && !wanted(store.member(space.id, toUserId), msgType))
		{
			return;
		}
		Msg m = new Msg();
		m.id = Long.parseLong(store.newId());
		m.toUserId = toUserId;
		m.msgType = msgType;
		StringBuilder xml = new StringBuilder("<root>");
		if (space != null)
		{
			m.spaceId = space.id;
			m.spaceName = space.name;
			field(xml, "spaceId", space.id);
			field(xml, "spaceName", space.name);
			field(xml, "icon", Store.url(space.image));
		}
		if (sender != null)
		{
			m.senderId = sender.id;
			m.senderName = space == null ? sender.name : Util.name(store, space.id, sender.id);
			m.senderImage = space == null ? Store.url(sender.photo) : Util.photo(store, space.id, sender.id);
			field(xml, "nickName", m.senderName);
			if (m.senderImage != null && !m.senderImage.isEmpty())
			{
				field(xml, "icon", m.senderImage);
			}
		}
		for (int i = 0; i + 1 < keyValues.length; i += 2)
		{
			field(xml, keyValues[i], keyValues[i + 1]);
			if ("postId".equals(keyValues[i]))
			{
				m.postId = keyValues[i + 1];
			}
		}
		m.content = xml.append("</root>").toString();
		msgs.add(m);
	}

	/** Turns the space events logged since the last call into notices. */
	private void sync()
	{
		while (eventsSeen < store.events.size())
		{
			Store.Event e = store.events.get(eventsSeen++);
			Store.Space space = store.space(e.spaceId);
			Store.User actor = store.user(e.userId);
			if (space == null)
			{
				continue;
			}
			switch (e.type)
			{
				case "joinApply":
					for (Store.Member m : store.members(space.id))
					{
						if (Store.can(space, m, "agreeJoinSpace"))
						{
							send(m.userId, APPLY, actor, space, "validateContent", e.content == null ? "" : e.content);
						}
					}
					break;
				case "joinAgree":
					send(e.targetId, JOIN_RESULT, actor, space, "joinResult", "同意");
					break;
				case "joinReject":
					send(e.targetId, JOIN_RESULT, actor, space, "joinResult", "拒绝");
					break;
				case "quit":
					send(space.ownerId, QUIT, actor, space);
					break;
				case "remove":
					send(e.targetId, KICKED, actor, space);
					break;
				case "admin":
					if ("3".equals(e.content))
					{
						send(e.targetId, ADMIN, actor, space);
					}
					break;
				default:
					break;
			}
		}
	}

	/** Whether the member's switches let this kind of notice through (a non-member gets every kind). */
	private static boolean wanted(Store.Member member, int msgType)
	{
		if (member == null)
		{
			return true;
		}
		if ("0".equals(member.noti.get("1")))
		{
			return false;
		}
		String type;
		switch (msgType)
		{
			case NEW_CONTENT:
			case NOTICE_POST:
				type = "2";
				break;
			case FAVORITE:
				type = "3";
				break;
			case REPLY:
				type = "4";
				break;
			case AT:
				type = "5";
				break;
			default:
				type = "6";
				break;
		}
		return !"0".equals(member.noti.get(type));
	}

	private static void field(StringBuilder xml, String name, String value)
	{
		xml.append('<').append(name).append('>');
		if (value != null)
		{
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		xml.append("</").append(name).append('>');
	}

	private JSONObject json(Msg m)
	{
		JSONObject o = new JSONObject();
		o.put("msgId", m.id);
		o.put("msgType", m.msgType);
		o.put("sender", m.senderId == null ? null : Long.valueOf(m.senderId));
		o.put("senderName", m.senderName);
		o.put("senderImage", m.senderImage);
		o.put("spaceId", m.spaceId);
		o.put("spaceName", m.spaceName);
		o.put("postId", m.postId);
		o.put("content", m.content);
		o.put("createTime", m.createTime);
		o.put("status", m.status);
		o.put("flag", 0);
		return o;
	}

	private static boolean inCategory(Msg m, String type)
	{
		return "1".equals(type) ? m.msgType == APPLY : m.msgType != APPLY;
	}

	/** token, type ("1" applications, "2" the rest): the unread notices, newest first. */
	private Object getMyMsgList(JSONObject p) throws HubServer.ApiError
	{
		sync();
		Store.User u = store.userByToken(p.getString("token"));
		String type = p.getString("type");
		JSONArray a = new JSONArray();
		for (int i = msgs.size() - 1; i >= 0; i--)
		{
			Msg m = msgs.get(i);
			if (u.id.equals(m.toUserId) && "0".equals(m.status) && inCategory(m, type))
			{
				a.add(json(m));
			}
		}
		JSONObject o = new JSONObject();
		o.put("msgList", a);
		return o;
	}

	private Object batchUpdateMsgStatus(JSONObject p) throws HubServer.ApiError
	{
		sync();
		Store.User u = store.userByToken(p.getString("token"));
		JSONArray ids = p.getJSONArray("msgIds");
		List<String> read = new ArrayList<>();
		if (ids != null)
		{
			for (Object id : ids)
			{
				read.add(String.valueOf(id));
			}
		}
		for (Msg m : msgs)
		{
			if (u.id.equals(m.toUserId) && read.contains(String.valueOf(m.id)))
			{
				m.status = "1";
			}
		}
		return null;
	}

	/** The counts of unread notices: applications to join and the rest. */
	private Object getSimpleMsgByIM(JSONObject p) throws HubServer.ApiError
	{
		sync();
		Store.User u = store.userByToken(p.getString("token"));
		int apply = 0;
		int notice = 0;
		for (Msg m : msgs)
		{
			if (u.id.equals(m.toUserId) && "0".equals(m.status))
			{
				if (m.msgType == APPLY)
				{
					apply++;
				}
				else
				{
					notice++;
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("applyCount", apply);
		o.put("noticeCount", notice);
		return o;
	}
}
