package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.hms.agent.HMSAgent;

import meltera.rt.IVal;

import game.activity.AMonthCard;
import game.activity.AType3;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SActorSelect;
import game.scene.SMain;
import game.scene.SPay;
import game.scene.SSelf;
import game.scene.SShop;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.GameServer;
import standin.Shops;

/**
 * Shops, payment, gifts, activities and daily rewards, played from
 * the hub. Taps are at the centres of the buttons where the scene code puts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest
{
	// SMain
	static final int[] SHOP = { 352, 492 }, PAY = { 438, 82 }, BUY = { 438, 160 }, FP = { 364, 82 }, DFP = { 364, 160 },
			LETTER = { 42, 192 }, ACTIVITY = { 116, 192 }, TASK = { 190, 192 }, LINE = { 42, 266 }, SEVEN = { 42, 455 },
			SIGN = { 42, 677 };
	// OGetItem's OK; OMessageBox's OK
	static final int[] GOT_OK = { 240, 430 }, BOX_OK = { 196, 484 };

	Device d;
	GameServer s;

	@After
	public void unpaid()
	{
		HMSAgent.Pay.answer = HMSAgent.Pay.UNPAID;
	}

	void hub(int level)
	{
		// Frames keep their pace here, so a tap waits for the server's answer in real time.
		d = Device.hub(level);
		s = d.server;
	}

	void tap(int[] p)
	{
		d.tap(p[0], p[1]);
		d.waitIdle(600);
		// windows open with a short animation
		d.frames(30);
	}

	void tap(int x, int y)
	{
		tap(new int[] { x, y });
	}

	/** Taps a hub button that changes the scene, and waits until the new scene takes input. */
	void open(int[] p, Class<?> scene)
	{
		d.tap(p[0], p[1]);
		assertTrue(d.waitFor(scene, 600));
		d.waitIdle(600);
		d.frames(90);
	}

	/** How many of a plain item the server's account holds. */
	int items(int id) throws Exception
	{
		JSONArray a = s.user.getJSONObject("bag").getJSONArray("item");
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i).getInt("num");
		}
		return 0;
	}

	boolean sent(String php)
	{
		for (String r : s.requests())
		{
			if (r.startsWith("/" + php))
				return true;
		}
		return false;
	}

	/** The billing stand-in pays every order, as the platform would tell the server. */
	void payAll()
	{
		HMSAgent.Pay.answer = (req, h) -> {
			Shops.paid(s, req.extReserved);
			h.onResult(HMSAgent.SUCCESS);
		};
	}

	// ===== shop =====

	@Test
	public void luckyBagFreeDraw() throws Exception
	{
		hub(1);
		open(SHOP, SShop.class);
		tap(425, 265); // the normal bag's info (OCardMsg)
		tap(220, 408); // its OK
		int n = items(3);
		tap(350, 655); // the normal bag, free the first time
		assertTrue(s.requests().toString().contains("b_shop_card.php?token=" + s.token + "&type=5"));
		assertEquals(n + 1, items(3));
		assertEquals(4, RV.User.moneyCardTimes);
		assertEquals(1000, RV.User.money);
		tap(GOT_OK);
		tap(360, 305); // the VIP bag
		assertEquals("贵宾12才能抽取贵宾福袋", d.lastToast());
	}

	@Test
	public void dailyGoodsWithCountAndRefusal() throws Exception
	{
		hub(1);
		open(SHOP, SShop.class);
		tap(181, 151); // tab 日常用品
		d.frames(30);
		tap(401, 287); // row 0: item 3 for 10 gems -> OUseitem
		tap(359, 446); // max: 99 for 990 gems
		tap(321, 484); // OK
		assertEquals("钻石不足", d.lastToast());
		assertEquals(100, s.user.getInt("gem"));
		int n = items(3);
		tap(401, 287);
		tap(321, 484); // OK: 1
		assertEquals(90, s.user.getInt("gem"));
		assertEquals(90, RV.User.gem);
		assertEquals(n + 1, items(3));
	}

	@Test
	public void vipBags() throws Exception
	{
		hub(1);
		open(SHOP, SShop.class);
		tap(281, 151); // tab 贵宾礼包
		d.frames(30);
		int n = items(13);
		tap(403, 339); // the VIP0 bag, 0 gems: 1 of item 13
		assertEquals("[1]", s.user.getJSONArray("shop_vip_gift").toString());
		assertEquals(n + 1, items(13));
		tap(GOT_OK);
		tap(403, 510); // the VIP1 bag: VIP 0 is refused by the client
		assertEquals("您的VIP等级不足，请先充值。", d.lastToast());
	}

	// ===== exchange =====

	@Test
	public void exchangeGemsForGoldFromTitle() throws Exception
	{
		hub(1);
		open(SHOP, SShop.class);
		tap(291, 105); // the gold counter's "+" -> OMessageBox
		tap(BOX_OK); // the first exchange costs 0 gems
		assertEquals("兑换成功", d.lastToast());
		assertEquals(51000, s.user.getInt("money"));
		assertEquals(1, s.user.getJSONObject("times_make").getInt("exchange_money"));
		tap(291, 105);
		tap(BOX_OK); // the second costs 20 gems
		assertEquals(80, RV.User.gem);
	}

	// ===== pay, gifts, the sale =====

	@Test
	public void purchaseAnsweredUnpaid() throws Exception
	{
		hub(1);
		open(PAY, SPay.class);
		tap(100, 260); // goods 0 (6 yuan)
		assertEquals("支付未完成", d.lastToast());
		assertFalse(sent("b_pay_find.php"));
		tap(440, 49); // refresh: nothing paid
		assertEquals("没有新的订单", d.lastToast());
		assertEquals(100, RV.User.gem);
	}

	@Test
	public void paidPurchaseRaisesVipThenVipDailyGift() throws Exception
	{
		hub(1);
		payAll();
		open(PAY, SPay.class);
		tap(420, 260); // goods 1: 30 yuan, 300 gems
		assertEquals(400, RV.User.gem);
		assertEquals(3, RV.player.vipLevel.level.level);
		assertEquals(300, RV.player.cost);
		assertEquals(1, s.user.getInt("fp"));
		int n = items(3);
		tap(292, 109); // the VIP daily gift (VIP3's day items: 2 of item 3)
		assertEquals(n + 2, items(3));
		assertEquals(2, RV.User.vipDayGift);
	}

	@Test
	public void paidOrdersOpenTheVipBagAndTheRechargeTier() throws Exception
	{
		hub(1);
		payAll();
		open(PAY, SPay.class);
		for (int i = 0; i < 4; i++)
		{
			tap(420, 260); // 4 x 30 yuan: VIP 12
		}
		assertEquals(12, RV.player.vipLevel.level.level);
		open(new int[] { 90, 49 }, SMain.class);
		open(SHOP, SShop.class);
		int n = items(13);
		tap(360, 305); // the VIP bag, free from VIP 12 -> the light, then OGetCard
		d.frames(150);
		assertTrue(s.requests().toString().contains("b_shop_card.php?token=" + s.token + "&type=7"));
		assertEquals(n + 1, items(13));
		assertTrue(field(field(IVal.scene, "extratChap"), "cardGet") != null);
		tap(240, 530); // OGetCard's OK
		open(new int[] { 89, 50 }, SMain.class); // SShop's return
		open(ACTIVITY, SActivity.class);
		tap(277, 167); // AType2 fetches the totals (ac_2): 120 yuan recharged
		tap(37, 167); // AType1: the 6 yuan tier
		int n3 = items(3);
		tap(390, 497);
		assertEquals(n3 + 2, items(3));
		assertEquals("[1,0]", s.user.getJSONArray("activity").getJSONObject(0).getJSONArray("get").toString());
	}

	@Test
	public void specialSale() throws Exception
	{
		hub(1);
		tap(BUY); // -> OBuy
		int n = items(3);
		tap(75, 435); // offer 1: 5 of item 3 for 40 gems
		assertEquals(60, s.user.getInt("gem"));
		assertEquals(n + 5, items(3));
		assertEquals(1, RV.User.getTimesMaker("buy_1"));
		tap(GOT_OK);
		tap(235, 435); // offer 2: 1500 gold, 1000 held
		assertEquals("金币不足", d.lastToast());
		tap(395, 435); // offer 3: cash, answered unpaid
		assertEquals("支付未完成", d.lastToast());
	}

	@Test
	public void firstPayGifts() throws Exception
	{
		hub(1);
		payAll();
		tap(FP); // not paid yet: OFirstPay's button leads to SPay
		tap(310, 581);
		assertTrue(d.waitFor(SPay.class, 600));
		d.waitIdle(600);
		d.frames(60);
		tap(100, 260); // paid: 6 yuan
		assertEquals(1, s.user.getInt("fp"));
		open(new int[] { 90, 49 }, SMain.class); // SPay's return
		// The flags come with the actor at the next start
		startAgain();
		int n = items(3);
		tap(FP);
		tap(310, 581); // 领取
		assertEquals(2, s.user.getInt("fp"));
		assertEquals(n + 2, items(3));
		tap(GOT_OK);
		tap(DFP);
		tap(310, 582);
		assertEquals(2, RV.User.dfp);
		assertEquals(n + 4, items(3));
	}

	@Test
	public void firstPayClaimRefusedLeavesTheHubWorking() throws Exception
	{
		d = Device.hub("{\"level\":1,\"fp\":1}");
		s = d.server;
		s.user.put("fp", 2); // claimed meanwhile on another device
		tap(FP);
		tap(310, 581); // 领取
		assertEquals("已经领取过了", d.lastToast());
		assertEquals(null, field(IVal.scene, "oFirstPay"));
		tap(LETTER);
		assertTrue(field(IVal.scene, "oLetter") != null);
	}

	/** From SMain: profile, 角色管理, start the character again (the actor is read anew). */
	void startAgain()
	{
		open(new int[] { 150, 110 }, SSelf.class);
		tap(86, 545);
		tap(BOX_OK);
		assertTrue(d.waitFor(SActorSelect.class, 600));
		d.waitIdle(600);
		open(new int[] { 347, 500 }, SMain.class);
		d.frames(60);
	}

	// ===== activities =====

	@Test
	public void activityTabsClaimExchangeFood() throws Exception
	{
		hub(1);
		open(ACTIVITY, SActivity.class);
		int n3 = items(3), n13 = items(13);
		tap(117, 167); // AType4: the one-off gift, 1 each of items 3 and 13
		tap(240, 735);
		assertEquals("奖励领取成功，请在背包中查看", d.lastToast());
		assertEquals(n3 + 1, items(3));
		tap(197, 167); // AType5: 2 of item 3 for 1 of item 13
		d.frames(30);
		tap(390, 487);
		assertEquals(n3 - 1, items(3));
		assertEquals(n13 + 2, items(13));
		tap(GOT_OK);
		tap(437, 167); // AHi: the energy meal
		tap(252, 750);
		assertEquals("成功领取50点体力", d.lastToast());
		assertEquals(110, RV.User.nowEnergy);
		tap(277, 167); // AType2 asks for the spending totals
		assertTrue(sent("ac_2.php"));
		tap(357, 167); // AType3: a notice with its end countdown, nothing to claim
		assertTrue(field(IVal.scene, "nowAction") instanceof AType3);
	}

	/** Scrolls SActivity's tab strip to its end: tab i (month 6 .. gem 10) then sits at x 416 - (10 - i) * 80. */
	void scrollTabs()
	{
		d.drag(440, 167, 40, 167, 20);
		d.frames(30);
		d.drag(440, 167, 40, 167, 20);
		d.frames(60);
	}

	@Test
	public void monthCardBuyReturnsToItsTabLevelGiftGemDraw() throws Exception
	{
		hub(1);
		open(ACTIVITY, SActivity.class);
		scrollTabs();
		tap(128, 167); // AMonthCard
		open(new int[] { 134, 578 }, SPay.class); // buy the month card -> SPay("SActivity1")
		open(new int[] { 90, 49 }, SActivity.class); // SPay's return lands on the month card tab
		assertTrue(field(IVal.scene, "nowAction") instanceof AMonthCard);
		scrollTabs();
		tap(368, 167); // ALevel: the level 10 gift at level 1
		tap(395, 425);
		assertEquals("等级不足", d.lastToast());
		tap(448, 167); // AGem: the lever, then OK: 100 gems in, 150 back
		tap(420, 585);
		tap(BOX_OK);
		d.frames(300);
		assertEquals(150, s.user.getInt("gem"));
		assertEquals(1, s.user.getInt("active_lb"));
	}

	@Test
	public void paidCardsClaimedInvestmentOpenedAndReturned() throws Exception
	{
		hub(20);
		payAll();
		open(PAY, SPay.class);
		tap(100, 380); // goods 2: the month card, 120 gems at once
		tap(100, 500); // goods 4: the life card, 600 gems at once; VIP 7
		assertEquals(820, RV.User.gem);
		open(new int[] { 90, 49 }, SMain.class);
		open(ACTIVITY, SActivity.class);
		scrollTabs();
		tap(288, 167); // AInvest: 投资, VIP 2 and up
		tap(100, 715);
		assertEquals("您已经投资成功了", d.lastToast());
		tap(288, 167); // the tab again: the level 20 return is due
		tap(390, 433);
		assertEquals("领取成功", d.lastToast());
		assertEquals(920, s.user.getInt("gem"));
		assertEquals(2, RV.User.bankMark[0]);
		// The cards come with the actor at the next start
		open(new int[] { 93, 50 }, SMain.class); // SActivity's return
		startAgain();
		open(ACTIVITY, SActivity.class);
		scrollTabs();
		tap(128, 167); // AMonthCard: today's 60 gems
		tap(106, 583);
		assertEquals("领取成功，获得60钻石", d.lastToast());
		assertEquals(980, s.user.getInt("gem"));
		int n = items(70);
		tap(208, 167); // ALifeCard: today's items
		tap(236, 743);
		assertEquals(n + 10, items(70));
		assertEquals(2, RV.User.lifeCard.read);
	}

	static Object field(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ===== letters and the TV line =====

	@Test
	public void letterClaimAndTvLine() throws Exception
	{
		hub(1);
		assertTrue(RV.tvs.size() < 2); // SMain's ticker took the first line
		int n = items(3);
		tap(LETTER);
		tap(80, 90); // letter 1 -> OLetterMain
		tap(240, 685); // claim its items: 2 of item 3 and equipment 1242
		assertEquals(n + 2, items(3));
		assertEquals(1, s.letters.length());
		assertEquals(1, RV.letters.size());
		JSONArray equip = s.user.getJSONObject("bag").getJSONArray("equip");
		assertEquals(1242, equip.getJSONObject(equip.length() - 1).getInt("id"));
	}

	// ===== sign-in, seven-day, online gift, daily tasks =====

	@Test
	public void signInComboAndMakeUp() throws Exception
	{
		hub(8);
		int n = items(101);
		tap(SIGN);
		tap(149, 282); // today
		assertEquals("领取成功", d.lastToast());
		assertEquals("[3,2,0]", s.user.getJSONObject("sgin").getJSONArray("sgin_table").toString());
		tap(361, 165); // the combo reward, now due
		assertEquals(n + 1, items(101));
		tap(64, 282); // make up the missed day: VIP 5 only
		assertEquals("贵宾五才可以补签哦", d.lastToast());
	}

	@Test
	public void sevenDayGiftOfThePickedDay() throws Exception
	{
		d = Device.hub("{\"level\":6,\"seven_gitf_mark\":[1,1,1,0,0,0,0]}");
		s = d.server;
		int n = items(3);
		tap(SEVEN);
		tap(292, 200); // the 第三天 tab
		tap(240, 645);
		assertEquals("[1,1,2,0,0,0,0]", s.user.getJSONArray("seven_gitf_mark").toString());
		assertEquals(n + 3, items(3));
	}

	@Test
	public void onlineGift() throws Exception
	{
		hub(5);
		int n = items(3);
		tap(LINE);
		tap(240, 335);
		assertEquals(1, s.user.getInt("lineGiftTimes"));
		assertEquals(1, RV.User.lineGiftTimes);
		assertEquals(n + 1, items(3));
	}

	@Test
	public void dailyTaskAndChest() throws Exception
	{
		d = Device.hub("{\"level\":43,\"expMax\":5000}");
		s = d.server;
		int n = items(3);
		tap(TASK);
		tap(380, 257); // the login task: level x its 10 exp, as OTask shows
		assertEquals(50, RV.User.dayTaskAdd);
		assertEquals(430, RV.User.level.nowExp);
		tap(224, 149); // the first chest, at 50 points
		assertEquals("[1,0,0]", s.user.getJSONArray("dayTaskMark").toString());
		assertEquals(n + 1, items(3));
	}
}
