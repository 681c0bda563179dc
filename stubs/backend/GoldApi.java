/*
 * Stand-in for the app's backend server (not the real service): gold (/goldExchange/v1/...).
 *
 * Two balances per user (Store.User): gold coins (金币, bought and spent) and gold ingots (金元宝/yuanbao, earned
 * from gifts and cashed out). 10 coins or 10 ingots are 1 yuan. A gift costs the sender price x count coins; the
 * space owner takes the space's commission (Store.Space.giftRatio, percent) as ingots and the receiver gets the
 * rest as ingots. Every coin movement is written to the user's coin records (record(...), used by the box,
 * payment and event work too). Cash out needs an SMS code the server made (Store.newCode, logged) and is allowed
 * once a week, from 2000 ingots up.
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
import java.util.WeakHashMap;

public class GoldApi
{
	/** Coin record types, as RechargeRecordAdapter names them. */
	static final String CHARGE = "1";
	static final String SEND_BOX = "2";
	static final String OPEN_BOX = "3";
	static final String GIVE_GIFT = "4";
	static final String BOX_BACK = "5";
	static final String EVENT_FEE = "7";
	static final String EVENT_FEE_IN = "9";

	/** Cash out: the least amount and the fee rate the preview uses. */
	static final long MIN_CASH_OUT = 2000;
	static final double RATE = 0.115;

	/** One coin movement of a user. */
	static class Record
	{
		String userId;
		String type;
		long coin;
		String content;
		long at = System.currentTimeMillis();
	}

	static class Gift
	{
		long id;
		String name;
		long price;
		String image;

		Gift(long id, String name, long price, String image)
		{
			this.id = id;
			this.name = name;
			this.price = price;
			this.image = image;
		}
	}

	/** One giveGift: what the sender paid, what the receiver and the space owner got. */
	static class Purchase
	{
		String id;
		String senderId;
		String receiverId;
		String spaceId;
		String ownerId;
		Gift gift;
		long count;
		long gold;
		long yuanbao;
		long ownerYuanbao;
		int ratio;
		String informType;
		long at = System.currentTimeMillis();
	}

	static class CashOut
	{
		String userId;
		long yuanbao;
		long at = System.currentTimeMillis();
	}

	private static final Map<Store, GoldApi> ALL = new WeakHashMap<>();

	private final Store store;
	private final List<Gift> gifts = new ArrayList<>();
	private final List<Record> records = new ArrayList<>();
	private final List<Purchase> purchases = new ArrayList<>();
	private final List<CashOut> cashOuts = new ArrayList<>();
	/** The bank details of a user's last cash out, by user id. */
	private final Map<String, JSONObject> banks = new LinkedHashMap<>();

	private GoldApi(Store store)
	{
		this.store = store;
		gifts.add(new Gift(1, "玫瑰", 10, Store.url("gift_rose.png")));
		gifts.add(new Gift(2, "棒棒糖", 20, Store.url("gift_lollipop.png")));
		gifts.add(new Gift(3, "香吻", 50, Store.url("gift_kiss.png")));
		gifts.add(new Gift(4, "蛋糕", 100, Store.url("gift_cake.png")));
		gifts.add(new Gift(5, "钻戒", 520, Store.url("gift_ring.png")));
		gifts.add(new Gift(6, "跑车", 1000, Store.url("gift_car.png")));
		gifts.add(new Gift(7, "游艇", 5000, Store.url("gift_yacht.png")));
		gifts.add(new Gift(8, "城堡", 10000, Store.url("gift_castle.png")));
	}

	static GoldApi of(Store store)
	{
		synchronized (ALL)
		{
			GoldApi g = ALL.get(store);
			if (g == null)
			{
				g = new GoldApi(store);
				ALL.put(store, g);
			}
			return g;
		}
	}

	public static void register(HubServer server, Store store)
	{
		GoldApi g = of(store);
		server.add("/goldExchange/v1/getUserMoneyInfo", g::getUserMoneyInfo);
		server.add("/goldExchange/v1/getUserGoldingot", g::getUserGoldingot);
		server.add("/goldExchange/v1/getGiftInfo", g::getGiftInfo);
		server.add("/goldExchange/v1/giveGift", g::giveGift);
		server.add("/goldExchange/v1/getReceiveGiftList", g::getReceiveGiftList);
		server.add("/goldExchange/v1/getSendGiftList", g::getSendGiftList);
		server.add("/goldExchange/v1/getSpaceOwnerFeeList", g::getSpaceOwnerFeeList);
		server.add("/goldExchange/v1/getGiftPurchaseRecord", g::getGiftPurchaseRecord);
		server.add("/goldExchange/v1/getUserSendReceiveGiftCount", g::getUserSendReceiveGiftCount);
		server.add("/goldExchange/v1/getSpaceGiftStatisticsList", g::getSpaceGiftStatisticsList);
		server.add("/goldExchange/v1/getTransferTransanctionRecordList", g::getTransferTransanctionRecordList);
		server.add("/goldExchange/v1/getUserChargeRecordList", g::getUserChargeRecordList);
		server.add("/goldExchange/v1/getUserIsCashOutInWeek", g::getUserIsCashOutInWeek);
		server.add("/goldExchange/v1/sendCashMsg", g::sendCashMsg);
		server.add("/goldExchange/v1/cashOut", g::cashOut);
		server.add("/goldExchange/v1/cashOutRecordList", g::cashOutRecordList);
		server.add("/goldExchange/v1/getRate", g::getRate);
		server.add("/goldExchange/v1/getBindBankInfo", g::getBindBankInfo);
	}

	/** Writes a coin movement (negative: spent) to the user's records; the balance is changed by the caller. */
	void record(String userId, String type, long coin, String content)
	{
		Record r = new Record();
		r.userId = userId;
		r.type = type;
		r.coin = coin;
		r.content = content;
		records.add(0, r);
	}

	/** Takes coins from the user, 10109 when the balance is short. */
	void spend(Store.User u, long coin, String type, String content) throws HubServer.ApiError
	{
		if (coin < 0 || u.gold < coin)
		{
			throw new HubServer.ApiError(10109);
		}
		u.gold -= coin;
		record(u.id, type, -coin, content);
	}

	void earn(Store.User u, long coin, String type, String content)
	{
		u.gold += coin;
		record(u.id, type, coin, content);
	}

	private Store.User me(JSONObject p) throws HubServer.ApiError
	{
		return store.userByToken(p.getString("token"));
	}

	private Object getUserMoneyInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		BoxApi.of(store).expire();
		long sent = 0;
		long received = 0;
		for (Purchase x : purchases)
		{
			if (u.id.equals(x.senderId))
			{
				sent += x.count;
			}
			if (u.id.equals(x.receiverId))
			{
				received += x.count;
			}
		}
		JSONObject o = balance(u);
		o.put("sendCount", sent);
		o.put("receiveCount", received);
		return o;
	}

	private Object getUserGoldingot(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		BoxApi.of(store).expire();
		return balance(u);
	}

	/** The user's gold and ingots (yuanbao, as text). */
	private static JSONObject balance(Store.User u)
	{
		JSONObject o = new JSONObject();
		o.put("gold", u.gold);
		o.put("yuanbao", String.valueOf(u.goldIngot));
		return o;
	}

	private Object getGiftInfo(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		JSONArray a = new JSONArray();
		for (Gift g : gifts)
		{
			JSONObject o = new JSONObject();
			o.put("id", g.id);
			o.put("name", g.name);
			o.put("price", g.price);
			o.put("image", g.image);
			a.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("gifts", a);
		return o;
	}

	private Gift gift(long id)
	{
		for (Gift g : gifts)
		{
			if (g.id == id)
			{
				return g;
			}
		}
		return null;
	}

	/** spaceId, giftId, count, targetId, imFlag (1 from chat, 2 from the space), informType. */
	private Object giveGift(JSONObject p) throws HubServer.ApiError
	{
		Store.User sender = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		Store.User receiver = store.user(p.getString("targetId"));
		Gift gift = gift(Util.longValue(p.getString("giftId"), -1));
		long count = Util.longValue(p.getString("count"), 1);
		if (receiver == null)
		{
			throw new HubServer.ApiError(Store.NO_ACCOUNT);
		}
		if (gift == null || count < 1)
		{
			throw new HubServer.ApiError(10110);
		}
		long total = gift.price * count;
		spend(sender, total, GIVE_GIFT, "送给 " + Util.name(store, space.id, receiver.id) + " " + gift.name + " x " + count);
		Purchase x = new Purchase();
		x.id = store.newId();
		x.senderId = sender.id;
		x.receiverId = receiver.id;
		x.spaceId = space.id;
		x.ownerId = space.ownerId;
		x.gift = gift;
		x.count = count;
		x.gold = total;
		x.ratio = Math.max(0, Math.min(100, space.giftRatio));
		x.ownerYuanbao = total * x.ratio / 100;
		x.yuanbao = total - x.ownerYuanbao;
		x.informType = p.getString("informType");
		receiver.goldIngot += x.yuanbao;
		Store.User owner = store.user(space.ownerId);
		if (owner != null)
		{
			owner.goldIngot += x.ownerYuanbao;
		}
		else
		{
			receiver.goldIngot += x.ownerYuanbao;
		}
		purchases.add(0, x);
		space.giftTotal += x.gold;
		MsgApi.notify(store, receiver.id, MsgApi.GIFT, sender, space, "giftName", gift.name, "giftPurchaseId", x.id);
		JSONObject o = new JSONObject();
		o.put("giftPurchaseId", x.id);
		o.put("gold", sender.gold);
		return o;
	}

	/** A gift as QXGiftHistoryRecord reads it. */
	private JSONObject purchaseJson(Purchase x)
	{
		JSONObject o = new JSONObject();
		o.put("giftPurchaseId", x.id);
		o.put("image", x.gift.image);
		o.put("giftName", x.gift.name);
		o.put("giftAmount", String.valueOf(x.count));
		o.put("gold", String.valueOf(x.gold));
		o.put("yuanbao", String.valueOf(x.yuanbao));
		o.put("ownerYuanBao", String.valueOf(x.ownerYuanbao));
		o.put("senderId", x.senderId);
		o.put("senderName", Util.name(store, x.spaceId, x.senderId));
		o.put("uId", x.receiverId);
		o.put("receiverName", Util.name(store, x.spaceId, x.receiverId));
		o.put("spaceId", x.spaceId);
		o.put("spaceName", Util.spaceName(store, x.spaceId));
		o.put("time", Util.time(x.at));
		return o;
	}

	/**
	 * Gifts the user received (getType 1; 3 when the user also owns the space and keeps the commission) and the
	 * commissions from gifts between others in spaces the user owns (getType 2). total: the user's ingots.
	 */
	private Object getReceiveGiftList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		List<JSONObject> all = new ArrayList<>();
		for (Purchase x : purchases)
		{
			boolean receiver = u.id.equals(x.receiverId);
			boolean owner = u.id.equals(x.ownerId);
			if (!receiver && !owner)
			{
				continue;
			}
			JSONObject o = purchaseJson(x);
			o.put("getType", receiver && owner ? "3" : receiver ? "1" : "2");
			all.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("receiveList", Store.array(Util.page(all, p)));
		o.put("total", String.valueOf(u.goldIngot));
		return o;
	}

	/** Gifts the user sent; the row names the receiver (GiftDetailAdapter shows "送给 <name>"). */
	private Object getSendGiftList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		List<JSONObject> all = new ArrayList<>();
		for (Purchase x : purchases)
		{
			if (u.id.equals(x.senderId))
			{
				JSONObject o = purchaseJson(x);
				o.put("senderName", Util.name(store, x.spaceId, x.receiverId));
				o.put("getType", "1");
				all.add(o);
			}
		}
		JSONObject o = new JSONObject();
		o.put("sendList", Store.array(Util.page(all, p)));
		o.put("total", String.valueOf(u.goldIngot));
		return o;
	}

	/** The commissions the user got as a space owner, of one space or ("") of all. */
	private Object getSpaceOwnerFeeList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		String spaceId = p.getString("spaceId");
		List<JSONObject> all = new ArrayList<>();
		long total = 0;
		for (Purchase x : purchases)
		{
			if (u.id.equals(x.ownerId) && (spaceId == null || spaceId.isEmpty() || spaceId.equals(x.spaceId)))
			{
				JSONObject o = purchaseJson(x);
				o.put("getType", "2");
				all.add(o);
				total += x.ownerYuanbao;
			}
		}
		JSONObject o = new JSONObject();
		o.put("feeList", Store.array(Util.page(all, p)));
		o.put("total", total);
		return o;
	}

	private Purchase purchase(String id)
	{
		for (Purchase x : purchases)
		{
			if (x.id.equals(id))
			{
				return x;
			}
		}
		return null;
	}

	private Object getGiftPurchaseRecord(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		Purchase x = purchase(p.getString("giftPurchaseId"));
		if (x == null)
		{
			throw new HubServer.ApiError(10111);
		}
		JSONObject o = new JSONObject();
		o.put("giftPurchaseId", x.id);
		o.put("spaceId", x.spaceId);
		o.put("spaceName", Util.spaceName(store, x.spaceId));
		o.put("time", Util.time(x.at));
		o.put("senderId", x.senderId);
		o.put("senderName", Util.name(store, x.spaceId, x.senderId));
		o.put("senderImage", Util.photo(store, x.spaceId, x.senderId));
		o.put("receiverId", x.receiverId);
		o.put("receiverName", Util.name(store, x.spaceId, x.receiverId));
		o.put("giftName", x.gift.name);
		o.put("giftImage", x.gift.image);
		o.put("giftCount", String.valueOf(x.count));
		o.put("gain", String.valueOf(x.receiverId.equals(x.ownerId) ? x.yuanbao + x.ownerYuanbao : x.yuanbao));
		o.put("ratio", String.valueOf(x.ratio));
		return o;
	}

	private Object getUserSendReceiveGiftCount(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		String spaceId = p.getString("spaceId");
		long sent = 0;
		long received = 0;
		for (Purchase x : purchases)
		{
			if (spaceId != null && !spaceId.isEmpty() && !spaceId.equals(x.spaceId))
			{
				continue;
			}
			if (u.id.equals(x.senderId))
			{
				sent += x.count;
			}
			if (u.id.equals(x.receiverId))
			{
				received += x.count;
			}
		}
		JSONObject o = new JSONObject();
		o.put("sendCount", sent);
		o.put("receiveCount", received);
		return o;
	}

	/**
	 * A space's gift flow between st and et (seconds), in yuan: type "1" by sender, "2" by receiver, ranked by
	 * amount; total is the sum of the whole period. Only the space's owner and admins see it.
	 */
	private Object getSpaceGiftStatisticsList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		if (!Store.isManager(store.member(space.id, u.id)))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		long st = Util.seconds(p.getString("st"), 0);
		long et = Util.seconds(p.getString("et"), Long.MAX_VALUE);
		boolean bySender = "1".equals(p.getString("type"));
		final Map<String, Long> sums = new LinkedHashMap<>();
		long total = 0;
		for (Purchase x : purchases)
		{
			if (space.id.equals(x.spaceId) && x.at >= st && x.at < et)
			{
				String who = bySender ? x.senderId : x.receiverId;
				Long before = sums.get(who);
				sums.put(who, (before == null ? 0 : before) + x.gold);
				total += x.gold;
			}
		}
		List<String> ids = new ArrayList<>(sums.keySet());
		Collections.sort(ids, new Comparator<String>()
		{
			@Override
			public int compare(String a, String b)
			{
				return Long.compare(sums.get(b), sums.get(a));
			}
		});
		List<JSONObject> all = new ArrayList<>();
		for (String id : ids)
		{
			JSONObject o = new JSONObject();
			o.put("id", Long.valueOf(id));
			o.put("name", Util.name(store, space.id, id));
			o.put("image", Util.photo(store, space.id, id));
			o.put("price", sums.get(id) / 10);
			all.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("total", String.valueOf(total / 10));
		o.put("list", Store.array(Util.page(all, p)));
		return o;
	}

	private JSONObject recordJson(Record r)
	{
		JSONObject o = new JSONObject();
		o.put("type", r.type);
		o.put("coin", String.valueOf(r.coin));
		o.put("content", r.content);
		o.put("time", Util.time(r.at));
		return o;
	}

	private Object getTransferTransanctionRecordList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		BoxApi.of(store).expire();
		List<JSONObject> all = new ArrayList<>();
		for (Record r : records)
		{
			if (u.id.equals(r.userId))
			{
				all.add(recordJson(r));
			}
		}
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(all, p)));
		return o;
	}

	private Object getUserChargeRecordList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		List<JSONObject> all = new ArrayList<>();
		for (Record r : records)
		{
			if (u.id.equals(r.userId) && CHARGE.equals(r.type))
			{
				all.add(recordJson(r));
			}
		}
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(all, p)));
		return o;
	}

	private boolean cashedOutThisWeek(Store.User u)
	{
		long from = Util.weekStart();
		for (CashOut c : cashOuts)
		{
			if (u.id.equals(c.userId) && c.at >= from)
			{
				return true;
			}
		}
		return false;
	}

	private Object getUserIsCashOutInWeek(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		if (cashedOutThisWeek(u))
		{
			throw new HubServer.ApiError(10163);
		}
		JSONObject o = new JSONObject();
		o.put("isCashOut", "0");
		return o;
	}

	/** The code goes to the account's own phone, whatever tel the app sends. */
	private Object sendCashMsg(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		store.newCode(u.tel);
		return null;
	}

	private Object cashOut(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		String code = store.lastCode(u.tel);
		if (code == null || !code.equals(p.getString("verifyCode")))
		{
			throw new HubServer.ApiError(10029);
		}
		long amount = Util.longValue(p.getString("goldingot"), -1);
		if (amount < 0 || amount > u.goldIngot)
		{
			throw new HubServer.ApiError(10165);
		}
		if (amount < MIN_CASH_OUT)
		{
			throw new HubServer.ApiError(10161);
		}
		if (cashedOutThisWeek(u))
		{
			throw new HubServer.ApiError(10163);
		}
		for (String key : new String[] {"userBankName", "userBank", "userBankBranchName", "userBankAccountNumber", "userIDNumber"})
		{
			AccountApi.required(p, key);
		}
		store.dropCode(u.tel);
		u.goldIngot -= amount;
		CashOut c = new CashOut();
		c.userId = u.id;
		c.yuanbao = amount;
		cashOuts.add(0, c);
		JSONObject bank = new JSONObject();
		for (String key : new String[] {"userBankName", "userBank", "userBankBranchName", "userBankAccountNumber", "userBankMobileNumber", "userIDNumber"})
		{
			bank.put(key, p.getString(key));
		}
		banks.put(u.id, bank);
		System.out.println("cash out of " + u.tel + ": " + amount + " ingots, " + String.format("%.2f", amount * (1 - RATE) / 10) + " yuan to " + p.getString("userBankAccountNumber"));
		JSONObject o = new JSONObject();
		o.put("yuanbao", String.valueOf(u.goldIngot));
		return o;
	}

	private Object cashOutRecordList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		List<JSONObject> all = new ArrayList<>();
		for (CashOut c : cashOuts)
		{
			if (u.id.equals(c.userId))
			{
				JSONObject o = new JSONObject();
				o.put("yuanbao", String.valueOf(c.yuanbao));
				o.put("time", Util.time(c.at));
				all.add(o);
			}
		}
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(all, p)));
		return o;
	}

	private Object getRate(JSONObject p) throws HubServer.ApiError
	{
		me(p);
		JSONObject o = new JSONObject();
		o.put("rate", RATE);
		return o;
	}

	private Object getBindBankInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		JSONObject bank = banks.get(u.id);
		return bank == null ? new JSONObject() : bank.clone();
	}
}
