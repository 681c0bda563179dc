/*
 * Stand-in for the app's backend server (not the real service): buying gold coins (/payment/v1/...).
 *
 * wxBuyGold and aliBuyGold make an order for the coins the user asked for ("count"; 10 coins are 1 yuan) and
 * answer what the WeChat or Alipay SDK needs to start paying. No payment provider is reached: every order stays
 * unpaid (queryOrder answers status UNPAID) and no coin is credited for it. paid(...) is the provider's "paid"
 * notice of a real server; nothing in the stand-in calls it (a test may).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PaymentApi
{
	/** Order status as queryOrder answers it; GoldCoinChargeActivity takes 3 as paid. */
	static final int UNPAID = 1;
	static final int PAID = 3;

	/** The app's WeChat app id (WXPayUtil registers the same placeholder). */
	static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	static class Order
	{
		String id;
		String userId;
		String channel;
		long count;
		int status = UNPAID;
		long at = System.currentTimeMillis();
	}

	private static final Map<Store, PaymentApi> ALL = new WeakHashMap<>();

	private final Store store;
	private final Map<String, Order> orders = new LinkedHashMap<>();
	/** The key the stand-in signs its answers with. */
	private final String key;

	private PaymentApi(Store store)
	{
		this.store = store;
		key = store.randomHex(16);
	}

	static PaymentApi of(Store store)
	{
		synchronized (ALL)
		{
			PaymentApi a = ALL.get(store);
			if (a == null)
			{
				a = new PaymentApi(store);
				ALL.put(store, a);
			}
			return a;
		}
	}

	public static void register(HubServer server, Store store)
	{
		PaymentApi a = of(store);
		server.add("/payment/v1/wxBuyGold", a::wxBuyGold);
		server.add("/payment/v1/aliBuyGold", a::aliBuyGold);
		server.add("/payment/v1/queryOrder", a::queryOrder);
	}

	/** The provider's notice that an order was paid: credits its coins once. */
	public static void paid(Store store, String orderId)
	{
		synchronized (store)
		{
			PaymentApi a = of(store);
			Order o = a.orders.get(orderId);
			Store.User u = o == null ? null : store.user(o.userId);
			if (u == null || o.status == PAID)
			{
				return;
			}
			o.status = PAID;
			GoldApi.of(store).earn(u, o.count, GoldApi.CHARGE, "充值 " + o.count + " 金币");
			MsgApi.notify(store, u.id, MsgApi.RECHARGE, null, null, "orderId", o.id, "gold", String.valueOf(o.count));
		}
	}

	/** count: the coins to buy, 10 to 1000000 (GoldCoinChargeActivity's limits). */
	private Order order(JSONObject p, String channel) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		long count = Util.longValue(p.getString("count"), -1);
		if (count < 10 || count > 1000000)
		{
			throw new HubServer.ApiError(10107);
		}
		Order o = new Order();
		o.id = store.newId() + store.randomHex(4);
		o.userId = u.id;
		o.channel = channel;
		o.count = count;
		orders.put(o.id, o);
		return o;
	}

	private Object wxBuyGold(JSONObject p) throws HubServer.ApiError
	{
		Order order = order(p, "wx");
		String prepayId = "wx" + store.randomHex(12);
		String nonce = store.randomHex(8);
		String timeStamp = String.valueOf(order.at / 1000);
		JSONObject o = new JSONObject();
		o.put("appId", WX_APP_ID);
		o.put("package", "prepay_id=" + prepayId);
		o.put("nonceStr", nonce);
		o.put("timeStamp", timeStamp);
		o.put("signType", "SHA256");
		o.put("paySign", Store.sha256(WX_APP_ID + prepayId + nonce + timeStamp + key));
		o.put("orderId", order.id);
		return o;
	}

	private Object aliBuyGold(JSONObject p) throws HubServer.ApiError
	{
		Order order = order(p, "ali");
		String info = "out_trade_no=" + order.id + "&subject=金币" + order.count + "&total_amount=" + String.format("%.2f", order.count / 10.0);
		JSONObject o = new JSONObject();
		o.put("orderId", order.id);
		o.put("orderInfo", info + "&sign=" + Store.sha256(info + key));
		return o;
	}

	/** order: the order id from wxBuyGold/aliBuyGold; only its owner may ask. */
	private Object queryOrder(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		String id = p.getString("order");
		if (id == null || id.isEmpty())
		{
			throw new HubServer.ApiError(10031);
		}
		Order order = orders.get(id);
		if (order == null || !order.userId.equals(u.id))
		{
			throw new HubServer.ApiError(10145);
		}
		JSONObject o = new JSONObject();
		o.put("orderId", order.id);
		o.put("status", order.status);
		o.put("count", order.count);
		return o;
	}
}
