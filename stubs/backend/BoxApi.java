/*
 * Stand-in for the app's backend server (not the real service): treasure boxes (/box/v1/...).
 *
 * A gold box takes its gold from the sender's coins when it is made and splits it into "count" shares: equal
 * shares (type "2": "gold" is one share) or random ones (type "1": "gold" is the whole, every share at least 1).
 * Each allowed member grabs one share, once; the sender gets back what nobody grabbed within two days. A words
 * box (拼手气/draw) holds ballots instead: each paper line "count" times; a grab draws one of those left at random.
 * Boxes sent in a chat (source other than "1"/"3") are open to the chat's members (userIds) only; others to the
 * space's members, and a draw posted on the timeline (source "3") to the space's followers too when
 * isAllowFollower is "1". Rankings add up the gold boxes of a space between two days.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

public class BoxApi
{
	/** How long a box can be grabbed. */
	static final long LIFETIME = 2L * 24 * 60 * 60 * 1000;
	static final long DAY = 24L * 60 * 60 * 1000;

	static class Grab
	{
		String userId;
		long gold;
		int ballot;
		long at = System.currentTimeMillis();
	}

	static class Box
	{
		String id;
		String spaceId;
		String senderId;
		boolean words;
		/** gold boxes: "1" random shares, "2" equal shares */
		String type;
		String source;
		String describe;
		/** who may grab (a chat's members); null: the space's members */
		List<String> userIds;
		String convId;
		String isAllowFollower = "2";
		long gold;
		int count;
		/** gold boxes: the shares not grabbed yet */
		final List<Long> shares = new ArrayList<>();
		/** words boxes: the paper lines, and the ballots (1-based line numbers) not drawn yet */
		final List<String> ballots = new ArrayList<>();
		final List<Integer> pool = new ArrayList<>();
		final List<Grab> grabs = new ArrayList<>();
		long at = System.currentTimeMillis();
		boolean settled;

		int left()
		{
			return words ? pool.size() : shares.size();
		}

		boolean overdue()
		{
			return System.currentTimeMillis() > at + LIFETIME;
		}

		Grab grabOf(String userId)
		{
			for (Grab g : grabs)
			{
				if (g.userId.equals(userId))
				{
					return g;
				}
			}
			return null;
		}
	}

	private static final Map<Store, BoxApi> ALL = new WeakHashMap<>();

	private final Store store;
	private final Map<String, Box> boxes = new LinkedHashMap<>();

	private BoxApi(Store store)
	{
		this.store = store;
	}

	static BoxApi of(Store store)
	{
		synchronized (ALL)
		{
			BoxApi a = ALL.get(store);
			if (a == null)
			{
				a = new BoxApi(store);
				ALL.put(store, a);
			}
			return a;
		}
	}

	public static void register(HubServer server, Store store)
	{
		BoxApi a = of(store);
		server.add("/box/v1/genGoldBox", a::genGoldBox);
		server.add("/box/v1/getBoxDetail", a::getBoxDetail);
		server.add("/box/v1/robGoldBox", a::robGoldBox);
		server.add("/box/v1/getUserGoldBoxRelation", a::getUserGoldBoxRelation);
		server.add("/box/v1/getRobGoldBoxRecordList", a::getRobGoldBoxRecordList);
		server.add("/box/v1/getRobRecordByBoxId", a::getBoxDetail);
		server.add("/box/v1/getReceiveBoxRanking", a::getReceiveBoxRanking);
		server.add("/box/v1/getSendBoxRanking", a::getSendBoxRanking);
		server.add("/box/v1/genWordsBox", a::genWordsBox);
		server.add("/box/v1/robWordsBox", a::robWordsBox);
		server.add("/box/v1/getRobWordsBoxRecordList", a::getRobWordsBoxRecordList);
	}

	/** Gives the senders of overdue gold boxes back what was not grabbed. */
	void expire()
	{
		for (Box b : boxes.values())
		{
			if (!b.words && !b.settled && b.overdue())
			{
				b.settled = true;
				long back = 0;
				for (Long s : b.shares)
				{
					back += s;
				}
				Store.User sender = store.user(b.senderId);
				if (back > 0 && sender != null)
				{
					GoldApi.of(store).earn(sender, back, GoldApi.BOX_BACK, "宝箱未领取的 " + back + " 金币退回");
				}
			}
		}
	}

	private List<String> userIds(JSONObject p)
	{
		JSONArray a = p.getJSONArray("userIds");
		if (a == null)
		{
			return null;
		}
		List<String> ids = new ArrayList<>();
		for (Object o : a)
		{
			ids.add(String.valueOf(o));
		}
		return ids;
	}

	/** spaceId, userIds (not for source "1"), describe, type, source, count, gold. */
	private Object genGoldBox(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(space.id, u.id);
		Box b = new Box();
		b.type = "2".equals(p.getString("type")) ? "2" : "1";
		b.source = p.getString("source");
		b.userIds = "1".equals(b.source) ? null : userIds(p);
		b.count = Util.intValue(p.getString("count"), 0);
		long gold = Util.longValue(p.getString("gold"), 0);
		if (b.count < 1 || gold < 1)
		{
			throw new HubServer.ApiError(10152);
		}
		if (b.userIds != null && b.count > b.userIds.size())
		{
			throw new HubServer.ApiError(10171);
		}
		if ("2".equals(b.type) && gold > 2000)
		{
			throw new HubServer.ApiError(10172);
		}
		b.gold = "2".equals(b.type) ? gold * b.count : gold;
		if (b.gold < 10 || b.gold > 50000)
		{
			throw new HubServer.ApiError(10170);
		}
		if (b.gold < b.count)
		{
			throw new HubServer.ApiError(10152);
		}
		GoldApi.of(store).spend(u, b.gold, GoldApi.SEND_BOX, "在 " + space.name + " 发宝箱");
		if ("2".equals(b.type))
		{
			for (int i = 0; i < b.count; i++)
			{
				b.shares.add(gold);
			}
		}
		else
		{
			b.shares.addAll(split(b.gold, b.count));
		}
		b.id = store.newId();
		b.spaceId = space.id;
		b.senderId = u.id;
		b.describe = p.getString("describe");
		b.convId = p.getString("convId");
		boxes.put(b.id, b);
		JSONObject o = new JSONObject();
		o.put("boxId", b.id);
		return o;
	}

	/** total into count random shares of at least 1, in random order. */
	private List<Long> split(long total, int count)
	{
		TreeSet<Long> cuts = new TreeSet<>();
		while (cuts.size() < count - 1)
		{
			cuts.add(1 + (long) store.randomInt((int) total - 1));
		}
		List<Long> shares = new ArrayList<>();
		long last = 0;
		for (Long c : cuts)
		{
			shares.add(c - last);
			last = c;
		}
		shares.add(total - last);
		Collections.shuffle(shares);
		return shares;
	}

	/**
	 * A draw: paper is a list of {content, count}; count copies of each line become ballots. Used by genWordsBox
	 * and by a post that carries a draw (PostApi).
	 */
	Box wordsBox(Store.User u, Store.Space space, List<String> userIds, String convId, String source, JSONArray paper, String isAllowFollower) throws HubServer.ApiError
	{
		if (paper == null || paper.size() < 2)
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		if (paper.size() > 10)
		{
			throw new HubServer.ApiError(10174);
		}
		Box b = new Box();
		b.words = true;
		for (int i = 0; i < paper.size(); i++)
		{
			JSONObject line = paper.getJSONObject(i);
			String content = line.getString("content");
			if (content == null || content.trim().isEmpty())
			{
				throw new HubServer.ApiError(Store.BAD_PARAM);
			}
			b.ballots.add(content);
			int n = Math.max(1, Util.intValue(line.getString("count"), 1));
			for (int k = 0; k < n; k++)
			{
				b.pool.add(i + 1);
			}
		}
		if (userIds != null && b.pool.size() > userIds.size())
		{
			throw new HubServer.ApiError(10171);
		}
		b.count = b.pool.size();
		b.id = store.newId();
		b.spaceId = space.id;
		b.senderId = u.id;
		b.source = source;
		b.userIds = userIds;
		b.convId = convId;
		if (isAllowFollower != null)
		{
			b.isAllowFollower = isAllowFollower;
		}
		boxes.put(b.id, b);
		return b;
	}

	Box box(String id)
	{
		return id == null ? null : boxes.get(id);
	}

	/** spaceId, userIds (not for source "1"), paper, conversationId, source. */
	private Object genWordsBox(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		store.memberOrFail(space.id, u.id);
		String source = p.getString("source");
		Box b = wordsBox(u, space, "1".equals(source) ? null : userIds(p), p.getString("conversationId"), source, p.getJSONArray("paper"), null);
		JSONObject o = new JSONObject();
		o.put("boxId", b.id);
		return o;
	}

	private Box boxOrFail(JSONObject p) throws HubServer.ApiError
	{
		expire();
		Box b = box(p.getString("boxId"));
		if (b == null)
		{
			throw new HubServer.ApiError(10154);
		}
		return b;
	}

	/** How long the box took to be emptied, as the app shows it ("共5份，3分钟已抽完"). */
	private static String timeBetween(Box b)
	{
		if (b.left() > 0 || b.grabs.isEmpty())
		{
			return "";
		}
		long s = (b.grabs.get(b.grabs.size() - 1).at - b.at) / 1000;
		if (s < 60)
		{
			return Math.max(1, s) + "秒";
		}
		if (s < 3600)
		{
			return s / 60 + "分钟";
		}
		return s / 3600 + "小时";
	}

	/** A box as QXGoldBox reads it; boxContent: what the viewer grabbed (gold, or the ballot's line number). */
	private JSONObject boxJson(Box b, Store.User viewer)
	{
		JSONObject o = new JSONObject();
		o.put("boxId", b.id);
		o.put("boxDes", b.describe == null ? "" : b.describe);
		o.put("boxType", b.words ? "3" : b.type);
		o.put("boxSource", b.source);
		o.put("boxStatus", b.left() == 0 ? "2" : b.overdue() ? "3" : "1");
		o.put("senderId", b.senderId);
		o.put("senderName", Util.name(store, b.spaceId, b.senderId));
		o.put("senderImage", Util.photo(store, b.spaceId, b.senderId));
		o.put("isOverDue", b.overdue() ? "1" : "0");
		o.put("count", String.valueOf(b.count));
		o.put("gold", String.valueOf(b.gold));
		o.put("timeBitween", timeBetween(b));
		o.put("totalBagCount", b.count);
		o.put("leftBagCount", b.left());
		if (b.words)
		{
			o.put("ballotArr", new JSONArray(new ArrayList<Object>(b.ballots)));
		}
		Grab mine = viewer == null ? null : b.grabOf(viewer.id);
		o.put("boxContent", mine == null ? "" : String.valueOf(b.words ? mine.ballot : mine.gold));
		return o;
	}

	private Object getBoxDetail(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		return boxJson(boxOrFail(p), u);
	}

	/** Whether u may grab from b: the chat's members, else the space's (and its followers for an open draw). */
	private void mayGrab(Box b, Store.User u) throws HubServer.ApiError
	{
		if (b.userIds != null)
		{
			if (!b.userIds.contains(u.id))
			{
				throw new HubServer.ApiError(10175);
			}
		}
		else if (store.member(b.spaceId, u.id) == null && !(b.words && "1".equals(b.isAllowFollower) && followed(b.spaceId, u)))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
	}

	private boolean followed(String spaceId, Store.User u)
	{
		Store.Space space = store.space(spaceId);
		return space != null && space.followers.contains(u.id);
	}

	private Grab grab(Box b, Store.User u) throws HubServer.ApiError
	{
		mayGrab(b, u);
		if (b.grabOf(u.id) != null)
		{
			throw new HubServer.ApiError(10156);
		}
		if (b.left() == 0)
		{
			throw new HubServer.ApiError(10155);
		}
		if (b.overdue())
		{
			throw new HubServer.ApiError(10178);
		}
		Grab g = new Grab();
		g.userId = u.id;
		if (b.words)
		{
			g.ballot = b.pool.remove(store.randomInt(b.pool.size()));
		}
		else
		{
			g.gold = b.shares.remove(0);
		}
		b.grabs.add(g);
		return g;
	}

	private Object robGoldBox(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Box b = boxOrFail(p);
		if (b.words)
		{
			throw new HubServer.ApiError(10154);
		}
		Grab g = grab(b, u);
		GoldApi.of(store).earn(u, g.gold, GoldApi.OPEN_BOX, "开 " + Util.name(store, b.spaceId, b.senderId) + " 的宝箱");
		JSONObject o = new JSONObject();
		o.put("gold", String.valueOf(g.gold));
		o.put("boxContent", String.valueOf(g.gold));
		return o;
	}

	private Object robWordsBox(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Box b = boxOrFail(p);
		if (!b.words)
		{
			throw new HubServer.ApiError(10154);
		}
		Grab g = grab(b, u);
		JSONObject o = new JSONObject();
		o.put("ballotType", g.ballot);
		o.put("boxContent", String.valueOf(g.ballot));
		o.put("content", b.ballots.get(g.ballot - 1));
		return o;
	}

	private Object getUserGoldBoxRelation(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Box b = boxOrFail(p);
		JSONObject o = new JSONObject();
		o.put("isRob", b.grabOf(u.id) == null ? "0" : "1");
		o.put("leftCount", String.valueOf(b.left()));
		o.put("isOverDue", b.overdue() ? "1" : "0");
		return o;
	}

	/** The grabs, newest first; a finished random box marks its largest share as the best luck. */
	private List<JSONObject> grabsJson(Box b)
	{
		Grab best = null;
		if (!b.words && "1".equals(b.type) && b.left() == 0)
		{
			for (Grab g : b.grabs)
			{
				if (best == null || g.gold > best.gold)
				{
					best = g;
				}
			}
		}
		List<JSONObject> all = new ArrayList<>();
		for (int i = b.grabs.size() - 1; i >= 0; i--)
		{
			Grab g = b.grabs.get(i);
			JSONObject o = new JSONObject();
			o.put("userId", g.userId);
			o.put("name", Util.name(store, b.spaceId, g.userId));
			o.put("image", Util.photo(store, b.spaceId, g.userId));
			o.put("time", Util.time(g.at));
			if (b.words)
			{
				o.put("ballotType", g.ballot);
			}
			else
			{
				o.put("gold", String.valueOf(g.gold));
				o.put("isBest", g == best ? "1" : "0");
			}
			all.add(o);
		}
		return all;
	}

	private Object getRobGoldBoxRecordList(JSONObject p) throws HubServer.ApiError
	{
		store.userByToken(p.getString("token"));
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(grabsJson(boxOrFail(p)), p)));
		return o;
	}

	private Object getRobWordsBoxRecordList(JSONObject p) throws HubServer.ApiError
	{
		store.userByToken(p.getString("token"));
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(grabsJson(boxOrFail(p)), p)));
		return o;
	}

	/** A user's totals in a ranking: the amount, the count, and the best lucks (grabs) or the largest box (sends). */
	private static class Tally
	{
		long amount;
		long count;
		long extra;
	}

	private List<Box> goldBoxes(String spaceId)
	{
		List<Box> out = new ArrayList<>();
		for (Box b : boxes.values())
		{
			if (!b.words && b.spaceId.equals(spaceId))
			{
				out.add(b);
			}
		}
		return out;
	}

	private JSONObject ranking(JSONObject p, Map<String, Tally> tallies, String spaceId, Store.User u, String amountKey) throws HubServer.ApiError
	{
		final Map<String, Tally> t = tallies;
		List<String> ids = new ArrayList<>(t.keySet());
		Collections.sort(ids, new Comparator<String>()
		{
			@Override
			public int compare(String a, String b)
			{
				return Long.compare(t.get(b).amount, t.get(a).amount);
			}
		});
		List<JSONObject> all = new ArrayList<>();
		for (String id : ids)
		{
			JSONObject o = new JSONObject();
			o.put("id", Long.valueOf(id));
			o.put("name", Util.name(store, spaceId, id));
			o.put("image", Util.photo(store, spaceId, id));
			o.put(amountKey, String.valueOf(t.get(id).amount));
			all.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(all, p)));
		int rank = ids.indexOf(u.id);
		JSONObject me = new JSONObject();
		me.put("ranking", rank < 0 ? "-" : String.valueOf(rank + 1));
		o.put("me", me);
		return o;
	}

	/** st and et: the first and the last day of the period (midnight, in seconds); et's day counts too. */
	private Object getReceiveBoxRanking(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		expire();
		long st = Util.seconds(p.getString("st"), 0);
		long et = Util.seconds(p.getString("et"), System.currentTimeMillis()) + DAY;
		Map<String, Tally> tallies = new LinkedHashMap<>();
		for (Box b : goldBoxes(space.id))
		{
			Grab best = null;
			for (Grab g : b.grabs)
			{
				if (best == null || g.gold > best.gold)
				{
					best = g;
				}
			}
			for (Grab g : b.grabs)
			{
				if (g.at < st || g.at >= et)
				{
					continue;
				}
				Tally t = tallies.get(g.userId);
				if (t == null)
				{
					t = new Tally();
					tallies.put(g.userId, t);
				}
				t.amount += g.gold;
				t.count++;
				if ("1".equals(b.type) && b.left() == 0 && g == best)
				{
					t.extra++;
				}
			}
		}
		JSONObject o = ranking(p, tallies, space.id, u, "receiveTotalAmount");
		Tally mine = tallies.get(u.id);
		JSONObject me = o.getJSONObject("me");
		me.put("receiveAmount", String.valueOf(mine == null ? 0 : mine.amount));
		me.put("receiveMaxCount", String.valueOf(mine == null ? 0 : mine.count));
		me.put("receiveBestCount", String.valueOf(mine == null ? 0 : mine.extra));
		return o;
	}

	private Object getSendBoxRanking(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		long st = Util.seconds(p.getString("st"), 0);
		long et = Util.seconds(p.getString("et"), System.currentTimeMillis()) + DAY;
		Map<String, Tally> tallies = new LinkedHashMap<>();
		for (Box b : goldBoxes(space.id))
		{
			if (b.at < st || b.at >= et)
			{
				continue;
			}
			Tally t = tallies.get(b.senderId);
			if (t == null)
			{
				t = new Tally();
				tallies.put(b.senderId, t);
			}
			t.amount += b.gold;
			t.count++;
			t.extra = Math.max(t.extra, b.gold);
		}
		JSONObject o = ranking(p, tallies, space.id, u, "sendTotalAmount");
		Tally mine = tallies.get(u.id);
		JSONObject me = o.getJSONObject("me");
		me.put("sendAmount", String.valueOf(mine == null ? 0 : mine.amount));
		me.put("sendBoxCount", String.valueOf(mine == null ? 0 : mine.count));
		me.put("sendMaxAmount", String.valueOf(mine == null ? 0 : mine.extra));
		return o;
	}
}
