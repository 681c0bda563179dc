/*
 * Exercises the gold and gift screens reached from the Me tab against the test backend. Each test
 * builds its data in the Store directly (other users, a space with members, coin balances, the
 * owner's commission) and makes gifts or orders through SignedIn.call. It then opens the screen
 * and waits until a list or text shows the expected value, since the screens fill from the server
 * after they start. The amounts follow a few fixed relations seen across the tests: 10 coins per
 * yuan, gifts 1, 2, 3 and 4 costing 10, 20, 50 and 100 coins, and the owner's commission taken as
 * a percent of the price.
 */
package com.dalveto.xiaoquan.me;

import static com.dalveto.xiaoquan.Screens.click;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.items;
import static com.dalveto.xiaoquan.Screens.meTab;
import static com.dalveto.xiaoquan.Screens.rowText;
import static com.dalveto.xiaoquan.Screens.text;
import static com.dalveto.xiaoquan.Screens.type;
import static com.dalveto.xiaoquan.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.MainActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.me.activity.ApplyCashActivity;
import com.dalveto.xiaoquan.me.activity.ApplySendCodeActivity;
import com.dalveto.xiaoquan.me.activity.GiftDetailActivity;
import com.dalveto.xiaoquan.me.activity.GoldActivity;
import com.dalveto.xiaoquan.me.activity.GoldCoinChargeActivity;
import com.dalveto.xiaoquan.me.activity.MyGoldDetailActivity;
import com.dalveto.xiaoquan.me.activity.NewGiftIncomeActivity;
import com.dalveto.xiaoquan.me.activity.RechargeRecordActvity;
import com.dalveto.xiaoquan.me.activity.SendGiftActivity;
import com.dalveto.xiaoquan.me.activity.ShowGiftActivity;
import com.dalveto.xiaoquan.me.activity.XQGoldWithdrawalsHistoryActivity;
import com.dalveto.xiaoquan.utils.view.AbPullListView.HeaderGridView;
import com.dalveto.xiaoquan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.PaymentApi;
import backend.Store;

/** Gold from the Me tab: coins and gifts, recharge (unpaid unless a test pays), records, gifts, income, cash out. */
@RunWith(RobolectricTestRunner.class)
public class GoldJobsTest
{
	/**
	 * Counter for the other users' numbers: 137 plus the counter padded to eight digits, the first
	 * being 13700000001.
	 */
	private static int tels = 0;

	/**
	 * The same backend the app calls; balances and commission are set and read under its store's
	 * lock.
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void goldScreenShowsCoinsAndGiftCounts()
	{
		Store.User friend = other("阿花", 100);
		Store.User me = SignedIn.user("小明");
		Store.Space s = space(friend, me);
		coins(me, 500);
		// Three of gift 1 at 10 coins each take me from 500 to 470, the balance the gold screen
		// waits for.
		give(me, friend, s, 1, 3);
		give(friend, me, s, 2, 2);

		GoldActivity gold = goldScreen("470");
		ListView list = (ListView) gold.findViewById(R.id.goldListView);
		// Row 2 holds the gift counts: the 2 gifts received from the friend and the 3 sent.
		assertEquals("2 个", rowText(list, 2, R.id.goldCount));
		assertEquals("3 个", rowText(list, 2, R.id.giftcount));
	}

	@Test
	public void weChatRechargeCancelledCreditsNothing()
	{
		Store.User me = SignedIn.user("小明");
		GoldCoinChargeActivity charge = openCharge();
		type(charge, R.id.charge_amount, "100");
		// 100 coins at 10 per yuan show as 10.00.
		assertEquals("10.00", text(charge, R.id.rmb));
		click(charge, R.id.wx_pay);

		// WeChat (the stand-in) answers the pay callback: cancelled
		Intent answer = nextStarted(charge, WXEntryActivity.class);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		waitForToast("支付已取消");
		// The server still reports the order with status 1, and no coins are credited.
		assertEquals(1, (int) order(me, charge.orderId).getInteger("status"));
		assertEquals(0, coins(me));

		// an answer with WeChat's general error closes the callback screen as well
		answer.putExtra(StandInWXAPI.EXTRA_ERR_CODE, -1);
		// The same intent with error code -1 builds a second callback screen, which must also
		// finish.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
	}

	@Test
	public void alipayRechargeStaysUnpaid()
	{
		Store.User me = SignedIn.user("小明");
		GoldCoinChargeActivity charge = openCharge();
		type(charge, R.id.charge_amount, "50");
		click(charge, R.id.ali_pay);
		// The Alipay path ends with the unpaid toast, no coins and an empty charge record list on
		// the server.
		waitForToast("支付未完成");
		assertEquals(0, coins(me));
		assertTrue(SignedIn.call("/goldExchange/v1/getUserChargeRecordList", me).getJSONObject("data").getJSONArray("list").isEmpty());
	}

	@Test
	public void weChatRechargePaidByTestIsCredited()
	{
		Store.User me = SignedIn.user("小明");
		GoldCoinChargeActivity charge = openCharge();
		type(charge, R.id.charge_amount, "100");
		click(charge, R.id.wx_pay);
		Intent answer = nextStarted(charge, WXEntryActivity.class);

		// only here is the order paid: the provider's notice to the server and WeChat's "paid" answer
		PaymentApi.paid(store, charge.orderId);
		answer.putExtra(StandInWXAPI.EXTRA_ERR_CODE, 0);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		// The success message comes in an alert dialog once the answer is handled, so the test
		// polls until one is showing.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("支付已成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The paid 100-coin order is credited in full.
		assertEquals(100, coins(me));
	}

	@Test
	public void coinRecordsListChargesAndGifts()
	{
		Store.User friend = other("阿花", 0);
		Store.User me = SignedIn.user("小明");
		Store.Space s = space(friend, me);
		// A 100-coin order paid through the server, then a 30-coin gift, so the gold screen shows
		// 100 − 30 = 70.
		String order = SignedIn.call("/payment/v1/wxBuyGold", me, "count", 100).getJSONObject("data").getString("orderId");
		PaymentApi.paid(store, order);
		give(me, friend, s, 1, 3);

		GoldActivity gold = goldScreen("70");
		ListView goldList = (ListView) gold.findViewById(R.id.goldListView);
		// Row 1 of the gold list opens the coin records.
		goldList.performItemClick(null, 1, 0);
		RechargeRecordActvity records = started(gold, RechargeRecordActvity.class);
		ListView list = (ListView) records.findViewById(R.id.listview);
		// Two records are expected, the later gift listed above the earlier charge.
		Backend.waitFor(() -> items(list).getCount() == 2);
		View gift = row(list, 0);
		assertEquals("赠送礼物", text(gift, R.id.goldTitleText));
		assertEquals("-30", text(gift, R.id.goldNumText));
		View charged = row(list, 1);
		assertEquals("金币充值", text(charged, R.id.goldTitleText));
		assertEquals("100", text(charged, R.id.goldNumText));
	}

	@Test
	public void sendGiftFromMemberProfile()
	{
		Store.User owner = other("圈主", 0);
		Store.User friend = other("阿花", 0);
		Store.User me = SignedIn.user("小明");
		Store.Space s = space(owner, friend, me);
		// The owner takes 10% of each gift in this space.
		giftRatio(s, 10);
		coins(me, 100);

		// as MemberInfoActivity starts it from the friend's profile in the space
		Intent intent = new Intent().putExtra("SPACE_ID", s.id).putExtra("USER_ID", friend.id).putExtra("SPACE_NAME", s.name);
		// The extras name the space and the receiver; the gift grid and the balance load from the
		// server after start.
		SendGiftActivity send = Robolectric.buildActivity(SendGiftActivity.class, intent).setup().get();
		HeaderGridView grid = (HeaderGridView) send.findViewById(R.id.gridview);
		// the balance (the gift cells show their prices under the same id)
		View balance = (View) send.findViewById(R.id.goRecharge).getParent();
		// the gifts (the grid's footer row counts before they come) and the balance
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItem(1) != null && "100".equals(text(balance, R.id.gold)));
		// Grid position 1 is a gift shown at 20 coins.
		grid.performItemClick(null, 1, 1);
		idle();
		assertEquals("20", text(send, R.id.consumeGoldText));
		clickText(send.getWindow().getDecorView(), "赠送");
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("赠送成功");
		assertTrue(send.isFinishing());
		synchronized (store)
		{
			// Worked split: the 20-coin gift leaves me 100 − 20 = 80; the 10% commission gives the
			// owner 2 gold ingots and the friend the other 18.
			assertEquals(80, me.gold);
			assertEquals(18, friend.goldIngot);
			assertEquals(2, owner.goldIngot);
		}
	}

	@Test
	public void giftDetailsShowReceivedCommissionsAndSent()
	{
		Store.User a = other("阿花", 1000);
		Store.User b = other("阿草", 0);
		Store.User me = SignedIn.user("圈主");
		Store.Space s = space(me, a, b);
		// 20% commission in this space, where the signed-in user is the owner.
		giftRatio(s, 20);
		coins(me, 100);
		// One gift 4 at 100 coins between two members earns me 20% of it, 20 ingots, as
		// commission.
		give(a, b, s, 4, 1);
		give(a, me, s, 1, 2);
		// My own gift goes into a second space owned by b and costs 20 coins, so my balance shows
		// 100 − 20 = 80.
		give(me, b, space(b, me), 2, 1);

		GoldActivity gold = goldScreen("80");
		ListView goldList = (ListView) gold.findViewById(R.id.goldListView);
		// Row 2 opens the gift details, which first list the received gifts and the commissions.
		goldList.performItemClick(null, 2, 1);
		GiftDetailActivity detail = started(gold, GiftDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.giftListview);
		Backend.waitFor(() -> items(list).getCount() == 2);
		View mine = row(list, 0);
		assertEquals("阿花 送给我的礼物", text(mine, R.id.sendGiftTitleText));
		assertEquals("金元宝 +20", text(mine, R.id.goldNumberText));
		View fee = row(list, 1);
		assertEquals("阿花 送给 阿草 的礼物", text(fee, R.id.sendGiftTitleText));
		assertEquals("抽成金元宝 +20", text(fee, R.id.goldNumberText));

		detail.findViewById(R.id.sendBtn).performClick();
		Backend.waitFor(() -> items(list).getCount() == 1);
		View sent = row(list, 0);
		assertEquals("送给 阿草 的礼物", text(sent, R.id.sendGiftTitleText));
		assertEquals("金币 -20", text(sent, R.id.goldNumberText));
	}

	@Test
	public void giftShownFromChat()
	{
		Store.User owner = other("圈主", 0);
		Store.User friend = other("阿花", 100);
		Store.User me = SignedIn.user("小明");
		Store.Space s = space(owner, friend, me);
		giftRatio(s, 10);
		// One gift 3 from the friend to me; its purchase id becomes the link's p parameter.
		String purchase = give(friend, me, s, 3, 1);

		// the gift message's link, as SendGiftActivity puts it in the chat and IMDataHelper.startShowGift opens it
		Intent intent = new Intent().putExtra("SPACE_COVER", "appscheme://action.imgift.app.example/?p=" + purchase);
		ShowGiftActivity show = Robolectric.buildActivity(ShowGiftActivity.class, intent).setup().get();
		Backend.waitFor(() -> "阿花".equals(text(show, R.id.senduser_name)));
		assertEquals(s.name, text(show, R.id.space_name_txt));
		assertEquals("香吻", text(show, R.id.sendgift_name));
		assertEquals("圈主抽成后,你将得到 45 金元宝", text(show, R.id.show_tip_txt));
		// The tip icon opens a dialog whose text names the same 10% commission.
		show.findViewById(R.id.show_tip_img).performClick();
		assertEquals("收到的礼物折合为金元宝，圈主抽成10%，其余归你所有。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_txt)).getText().toString());
	}

	@Test
	public void spaceGiftIncomeRanksReceiversAndSenders()
	{
		Store.User a = other("阿花", 1000);
		Store.User b = other("阿草", 0);
		Store.User c = other("阿木", 1000);
		Store.User me = SignedIn.user("圈主");
		Store.Space s = space(me, a, b, c);
		// Received in the space: b gets 100 + 50 = 150 coins and a gets 2 × 100 = 200; sent: c
		// gives 50 + 200 = 250 and a gives 100.
		give(a, b, s, 4, 1);
		give(c, b, s, 1, 5);
		give(c, a, s, 4, 2);

		// as SpaceSettingActivity starts it
		Intent intent = new Intent().putExtra("SPACE_ID", s.id).putExtra("SPACE_NAME", s.name);
		NewGiftIncomeActivity income = Robolectric.buildActivity(NewGiftIncomeActivity.class, intent).setup().get();
		ListView list = (ListView) income.findViewById(R.id.listview);
		// The total of 350 coins shows as 35; the test also waits for the adapter's item 1 to stop
		// being 0 before reading the receiver rows.
		Backend.waitFor(() -> "35".equals(text(income, R.id.price_txt)) && items(list).getItem(1) != Integer.valueOf(0));
		// Receivers are ranked by amount: a with 200 coins, shown as 20 yuan, before b with 150.
		assertEquals("阿花", text(row(list, 0), R.id.userNameText));
		assertEquals("20 元", text(row(list, 0), R.id.price_txt));
		assertEquals("阿草", text(row(list, 1), R.id.userNameText));

		// the senders, once the screen has them
		income.findViewById(R.id.sendSBtn).performClick();
		// Senders: c with 250 coins, 25 yuan, first, then a with 100.
		Backend.waitFor(() -> items(list).getCount() == 2 && "阿木".equals(text(row(list, 0), R.id.userNameText)));
		assertEquals("25 元", text(row(list, 0), R.id.price_txt));
		assertEquals("阿花", text(row(list, 1), R.id.userNameText));
	}

	@Test
	public void cashOutChecksIdCardTakesServerCodeOncePerWeek()
	{
		Store.User me = SignedIn.user("小明");
		synchronized (store)
		{
			// 5000 ingots, which the detail screen shows as 5,000.
			me.goldIngot = 5000;
		}
		MainActivity main = meTab();
		MyGoldDetailActivity detail = open(main, R.id.meIncome, MyGoldDetailActivity.class);
		Backend.waitFor(() -> text(detail, R.id.yuanbaoText).endsWith("5,000"));
		// A mark taken before the click lets waitForAnswers wait for the answers to the requests
		// the withdrawal screen makes.
		int mark = Backend.requestMark();
		click(detail, R.id.withdrawalsText);
		ApplyCashActivity apply = started(detail, ApplyCashActivity.class);
		// the bank that the server keeps for the user (none yet) fills the form once it is answered
		Backend.waitForAnswers(mark);
		// a 0 typed and taken back does not eat the first digit of the next amount
		type(apply, R.id.cash_num_edit, "0");
		type(apply, R.id.cash_num_edit, "");
		type(apply, R.id.cash_num_edit, "25");
		assertEquals("25", text(apply, R.id.cash_num_edit));
		// Asks for 3000 of the 5000 ingots, leaving 2000.
		type(apply, R.id.cash_num_edit, "3000");
		click(apply, R.id.bank_name);
		// Accepting the bank picker fills the bank name field.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		idle();
		assertEquals("中国工商银行", text(apply, R.id.bank_name));
		type(apply, R.id.bank_location, "北京海淀支行");
		type(apply, R.id.bank_card_num, "6222020200112233445");
		type(apply, R.id.bank_card_name, "小明");
		// This ID number fails the app's check, which blocks the next screen; the one ending in X
		// passes.
		type(apply, R.id.card_num, "110105194912310021");
		click(apply, R.id.next_Button);
		waitForToast("请输入有效的身份证号码");
		assertNull(shadowOf(apply).getNextStartedActivity());
		type(apply, R.id.card_num, "11010519491231002X");
		click(apply, R.id.next_Button);

		Intent codeIntent = nextStarted(apply, ApplySendCodeActivity.class);
		ApplySendCodeActivity code = Robolectric.buildActivity(ApplySendCodeActivity.class, codeIntent).setup().get();
		// The code the server sent to my number.
		type(code, R.id.code_EditText, Backend.verifyCode(me.tel));
		click(code, R.id.up_Button);
		waitForToast("提现申请成功");
		assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
		synchronized (store)
		{
			// 5000 − 3000 = 2000 ingots remain.
			assertEquals(2000, me.goldIngot);
		}

		// a second cash out in the same week is refused by the server
		MyGoldDetailActivity again = open(main, R.id.meIncome, MyGoldDetailActivity.class);
		Backend.waitFor(() -> text(again, R.id.yuanbaoText).endsWith("2,000"));
		click(again, R.id.withdrawalsText);
		// The server refuses the second request with the once-a-week toast, and no form opens.
		waitForToast("一周仅能提现一次");
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void cashOutRecordsFromGoldDetail()
	{
		Store.User me = SignedIn.user("小明");
		synchronized (store)
		{
			me.goldIngot = 4000;
		}
		// The code is sent and 2500 of 4000 ingots cashed out directly through the server, so only
		// the history screen is driven through the UI.
		SignedIn.call("/goldExchange/v1/sendCashMsg", me);
		SignedIn.call("/goldExchange/v1/cashOut", me, "goldingot", "2500", "verifyCode", Backend.verifyCode(me.tel), "userBankName", "小明",
				"userBank", "招商银行", "userBankBranchName", "深圳分行", "userBankAccountNumber", "6225880112233445", "userIDNumber", "11010519491231002X");

		MyGoldDetailActivity detail = open(meTab(), R.id.meIncome, MyGoldDetailActivity.class);
		// The title bar's right button opens the withdrawal history.
		detail.click(detail.getRightBtn());
		XQGoldWithdrawalsHistoryActivity history = started(detail, XQGoldWithdrawalsHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.listView);
		Backend.waitFor(() -> items(list).getCount() == 1);
		assertEquals("2500元宝", text(row(list, 0), R.id.yuanbaoText));
	}

	/* ---- the app's screens ---- */

	private static <T extends Activity> T open(Activity from, int id, Class<T> screen)
	{
		click(from, id);
		return started(from, screen);
	}

	private static <T extends Activity> T started(Activity from, Class<T> screen)
	{
		return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
	}

	/** The screen the app starts next (it waits for it: some start after the server answers). */
	private static Intent nextStarted(Activity from, Class<?> screen)
	{
		// A one-slot array lets the lambda keep the intent it finds.
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one found is kept in the
		// array instead of being asked for twice.
		Backend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The gold screen from the Me tab, once it shows the coins. */
	private static GoldActivity goldScreen(final String coins)
	{
		GoldActivity gold = open(meTab(), R.id.rela_gold, GoldActivity.class);
		final ListView list = (ListView) gold.findViewById(R.id.goldListView);
		// Row 1 of the gold list holds the coin balance; the screen is returned only once it
		// equals the expected text.
		Backend.waitFor(() -> coins.equals(rowText(list, 1, R.id.goldCount)));
		return gold;
	}

	/** The charge screen as the gold screen's "充值" opens it. */
	private static GoldCoinChargeActivity openCharge()
	{
		GoldActivity gold = open(meTab(), R.id.rela_gold, GoldActivity.class);
		ListView list = (ListView) gold.findViewById(R.id.goldListView);
		// The recharge button lives in row 1, so the adapter builds that row and its button is
		// clicked there.
		list.getAdapter().getView(1, null, list).findViewById(R.id.addGold).performClick();
		return started(gold, GoldCoinChargeActivity.class);
	}

	/* ---- the backend ---- */

	/** Another user with a token and coins, not signed in here. */
	private Store.User other(String name, long gold)
	{
		synchronized (store)
		{
			// A 137 number with country code 86, plus a token so the server accepts calls made as
			// this user.
			Store.User u = store.addUser(String.format("137%08d", ++tels), "86");
			u.name = name;
			u.gold = gold;
			store.newToken(u);
			return u;
		}
	}

	/** A space of the owner with the others as members. */
	private Store.Space space(Store.User owner, Store.User... members)
	{
		// The owner makes the space through SignedIn.space; the others are then added to it in the
		// store.
		Store.Space s = SignedIn.space(owner, "礼物圈" + owner.id);
		synchronized (store)
		{
			for (Store.User m : members)
			{
				store.addMember(s, m, "1");
			}
		}
		return s;
	}

	private void coins(Store.User u, long gold)
	{
		synchronized (store)
		{
			u.gold = gold;
		}
	}

	/** The owner's commission on the gifts in the space, in percent. */
	private void giftRatio(Store.Space s, int percent)
	{
		synchronized (store)
		{
			s.giftRatio = percent;
		}
	}

	private long coins(Store.User u)
	{
		synchronized (store)
		{
			return u.gold;
		}
	}

	/** A gift through the server; answers the purchase id. */
	private static String give(Store.User from, Store.User to, Store.Space s, long giftId, int count)
	{
		JSONObject answer = SignedIn.call("/goldExchange/v1/giveGift", from, "spaceId", s.id, "giftId", giftId, "count", count, "targetId", to.id,
				"imFlag", 2, "informType", "0");
		// Any code other than 200 fails the test with the whole answer as the message.
		assertEquals(answer.toJSONString(), 200, (int) answer.getInteger("code"));
		return answer.getJSONObject("data").getString("giftPurchaseId");
	}

	private static JSONObject order(Store.User u, String orderId)
	{
		// The server's view of an order, used for its status.
		return SignedIn.call("/payment/v1/queryOrder", u, "order", orderId).getJSONObject("data");
	}

	/* ---- small helpers ---- */

	/** The row of the list's own adapter, as it makes it. */
	private static View row(ListView list, int position)
	{
		// Asks the adapter for a new row with no view to recycle, so the texts come from its
		// current data.
		return items(list).getView(position, null, list);
	}
}
