// A plain stand-in for the game's server: the requests of shops, payment, gifts, activities and daily rewards.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop draws and buys, gem exchanges, payments and the pay gifts, the activity tabs, letters,
 * sign-in, the seven-day, online and daily-task rewards. Prices are the ones the client shows;
 * price codes are 0 gems, 1 gold, 2 pet tickets, 3 equip tickets. Each gift is given once and
 * then marked taken.
 */
public class Shops implements GameServer.Feature
{
	/** Lucky bags (ShopSecond): normal 10000 gold, premium 280 gems, VIP 2280 gems; free every 10 min, 32 h, 5 days. */
	static final int CARD_MONEY = 10000, CARD_GEM = 280, CARD_VIP = 2280;
	static final int CARD_MONEY_WAIT = 600, CARD_GEM_WAIT = 60 * 60 * 32, CARD_VIP_WAIT = 60 * 60 * 24 * 5;
	/** AGem's draw costs by draws used; a draw gives back half as much again. */
	static final int[] LB_COST = { 100, 220, 500, 1100, 2500, 5500, 12000, 26500, 63500 };
	/** OLineGift's waits before each online gift. */
	static final int[] LINE_WAIT = { 0, 300, 600, 1200, 1800, 1800, 2400, 2400, 3600 };
	/** The first-pay gift the client lists itself (Llogin: RV.datasFP). */
	static final String[][] FIRST_PAY = { { "e1246", "1" }, { "e1242", "1" }, { "3", "2" }, { "13", "3" },
			{ "23", "2" }, { "30", "5" }, { "101", "1" }, { "82", "2" } };
	/** Item type codes of ItemList entries, as reward prefixes (0 item, 1 equip, 2 jewel, 3 dress, 4 chip, 5 pet-use). */
	static final String[] PREFIX = { "", "e", "j", "s", "c", "p" };

	/** Orders the billing platform reported paid and findPay has not credited yet, per server. */
	static final Map<GameServer, List<String>> ORDERS = new WeakHashMap<GameServer, List<String>>();

	/**
	 * The billing platform telling the server that the order for goodsId (a cof_pay_goods id, or
	 * "item*mark" of a cash offer) was paid; the next b_pay_find.php credits it. Tests only.
	 */
	public static synchronized void paid(GameServer s, String goodsId)
	{
		ORDERS.computeIfAbsent(s, k -> new ArrayList<String>()).add(goodsId);
	}

	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		switch (php)
		{
		case "b_shop_card":
		case "b_shop_buy":
		case "b_exchange":
		case "b_pay_gift":
		case "b_pay_find":
		case "b_fp":
		case "b_dfp":
		case "b_buy":
		case "ac_1":
		case "ac_2":
		case "ac_3":
		case "ac_4":
		case "a_tl":
		case "b_month_card":
		case "a_bank_open":
		case "a_bank_get":
		case "a_level":
		case "a_lb":
		case "b_letter":
		case "b_sgin_get":
		case "b_sgin_combo":
		case "b_seven":
		case "b_lineGift":
		case "b_task_over":
		case "b_task_all":
			break;
		default:
			return null;
		}
		JSONObject u = s.user(p);
		if (u == null)
			return s.fail("登录已失效");
		synchronized (Shops.class)
		{
			switch (php)
			{
			case "b_shop_card":
				return shopCard(s, u, GameServer.num(p, "type"));
			case "b_shop_buy":
				return shopBuy(s, u, GameServer.num(p, "id"), GameServer.num(p, "type"), GameServer.num(p, "num"));
			case "b_exchange":
				return exchange(s, u, GameServer.num(p, "type"));
			case "b_pay_gift":
				return payGift(s, u);
			case "b_pay_find":
				return payFind(s, u);
			case "b_fp":
			case "b_dfp":
				return firstPay(s, u, php.substring(2));
			case "b_buy":
				return buy(s, u, GameServer.num(p, "id"));
			case "ac_1":
			case "ac_3":
			case "ac_4":
				return activity(s, u, php, GameServer.num(p, "id"), php.equals("ac_3") ? 0 : GameServer.num(p, "index"));
			case "ac_2":
				return s.ok(new JSONObject().put("activity", u.getJSONArray("activity")));
			case "a_tl":
				if (u.getInt("hi") != 1)
					return s.fail("今天已经领取过了");
				u.put("energy", u.getInt("energy") + 50).put("hi", 0);
				return s.ok(new JSONObject().put("energy", u.getInt("energy")).put("hi", 0));
			case "b_month_card":
				return monthCard(s, u, GameServer.num(p, "type"));
			case "a_bank_open":
				if (s.player.getInt("vip_level") < 2)
					return s.fail("贵宾2以上才能来投资哦~");
				if (u.getBoolean("bank_open"))
					return s.fail("您已经投资过了");
				u.put("bank_open", true);
				return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("bank_open", true));
			case "a_bank_get":
				return bankGet(s, u, GameServer.num(p, "index"));
			case "a_level":
				return levelGift(s, u, GameServer.num(p, "index"), GameServer.num(p, "type"));
			case "a_lb":
				return gemDraw(s, u);
			case "b_letter":
				return letter(s, u, p.get("id"));
			case "b_sgin_get":
			case "b_sgin_combo":
				return sign(s, u, php.equals("b_sgin_combo") ? 0 : GameServer.num(p, "type"),
						php.equals("b_sgin_combo") ? 0 : GameServer.num(p, "index"));
			case "b_seven":
				return seven(s, u, GameServer.num(p, "day"));
			case "b_lineGift":
				return lineGift(s, u);
			case "b_task_over":
				return taskOver(s, u, GameServer.num(p, "id"));
			default:
				return taskChest(s, u, GameServer.num(p, "id"));
			}
		}
	}

	// ===== shop =====

	JSONObject shopCard(GameServer s, JSONObject u, int type) throws JSONException
	{
		int now = s.now();
		JSONArray money = u.getJSONArray("shop_money_card");
		String err = null;
		switch (type)
		{
		case 1:
			err = spend(s, u, 1, CARD_MONEY);
			break;
		case 5:
			// The first draw is free, later ones while free draws are left and 10 minutes passed.
			if (money.getInt(1) != 0 && (now - money.getInt(1) <= CARD_MONEY_WAIT || money.getInt(0) <= 0))
				return s.fail("还不能免费抽取");
			u.put("shop_money_card", new JSONArray().put(Math.max(0, money.getInt(0) - 1)).put(now));
			break;
		case 3:
			err = spend(s, u, 0, CARD_GEM);
			break;
		case 6:
			if (u.getLong("shop_gem_card") != 0 && now - u.getLong("shop_gem_card") <= CARD_GEM_WAIT)
				return s.fail("还不能免费抽取");
			u.put("shop_gem_card", now);
			break;
		case 4:
		case 7:
			if (s.player.getInt("vip_level") < 12)
				return s.fail("贵宾12才能抽取贵宾福袋");
			if (type == 4)
				err = spend(s, u, 0, CARD_VIP);
			else if (u.getLong("shop_vip_card") != 0 && now - u.getLong("shop_vip_card") <= CARD_VIP_WAIT)
				return s.fail("还不能免费抽取");
			else
				u.put("shop_vip_card", now);
			break;
		default:
			return s.fail("福袋不存在");
		}
		if (err != null)
			return s.fail(err);
		// A bag gives one of each of its card list's entries.
		JSONArray cards = s.cof.getJSONArray(type == 1 || type == 5 ? "cof_card_money" : "cof_card_gem");
		JSONArray got = new JSONArray();
		for (int i = 0; i < cards.length(); i++)
		{
			got.put(give(s, u, cards.getJSONObject(i).getInt("type"), cards.getJSONObject(i).getInt("eid"), 1));
		}
		return s.ok(new JSONObject().put("money", u.getInt("money")).put("gem", u.getInt("gem"))
				.put("item", u.getJSONObject("bag")).put("gitem", got).put("shop_gem_card", u.getLong("shop_gem_card"))
				.put("shop_money_card", u.getJSONArray("shop_money_card")).put("shop_vip_card", u.getLong("shop_vip_card")));
	}

	/** type 1: the 1-based row of cof_shop_goods, num of it; 2: a cof_shop_pack id; 3: the VIP bag of row id of cof_vip. */
	JSONObject shopBuy(GameServer s, JSONObject u, int id, int type, int num) throws JSONException
	{
		String err;
		if (type == 1)
		{
			JSONArray goods = s.cof.getJSONArray("cof_shop_goods");
			if (id < 1 || id > goods.length() || num < 1)
				return s.fail("商品不存在");
			JSONObject g = goods.getJSONObject(id - 1);
			// The price ShopItemBuy shows: a tenth off from VIP 6.
			int price = g.getInt("price");
			if (u.getInt("vipLevel") >= 6)
				price = Math.max(1, (int) (price * 0.9f));
			err = spend(s, u, g.getInt("type"), price * num);
			if (err == null)
				give(s, u, g.getInt("etype"), g.getInt("eid"), num);
		}
		else if (type == 2)
		{
			JSONObject g = s.find("cof_shop_pack", id);
			if (g == null)
				return s.fail("礼包不存在");
			if (contains(u.getJSONArray("shop_gift_make"), g.getString("tag")))
				return s.fail("已经购买过了");
			err = spend(s, u, g.getInt("type"), g.getInt("price"));
			if (err == null)
			{
				give(s, u, 0, g.getInt("eid"), 1);
				u.getJSONArray("shop_gift_make").put(g.getString("tag"));
			}
		}
		else if (type == 3)
		{
			JSONArray vip = s.cof.getJSONArray("cof_vip");
			if (id < 1 || id > vip.length())
				return s.fail("礼包不存在");
			JSONObject v = vip.getJSONObject(id - 1);
			if (s.player.getInt("vip_level") < v.getInt("level"))
				return s.fail("您的VIP等级不足，请先充值。");
			if (contains(u.getJSONArray("shop_vip_gift"), id))
				return s.fail("已经购买过了");
			// ShopFouth's price: row i costs i*20*i gems.
			err = spend(s, u, 0, (id - 1) * 20 * (id - 1));
			if (err == null)
			{
				giveList(s, u, v.getJSONArray("shop"));
				u.getJSONArray("shop_vip_gift").put(id);
			}
		}
		else
			return s.fail("商品不存在");
		if (err != null)
			return s.fail(err);
		return s.ok(money(u, new JSONObject()).put("item", u.getJSONObject("bag"))
				.put("shop_gift_make", u.getJSONArray("shop_gift_make")).put("shop_vip_gift", u.getJSONArray("shop_vip_gift")));
	}

	/** OTitle "+": 1 energy, 2 gold, 3 pet tickets, 4 equip tickets, at the rates RF's dialogs show. */
	JSONObject exchange(GameServer s, JSONObject u, int type) throws JSONException
	{
		JSONObject times = u.getJSONObject("times_make");
		JSONObject vip = vip(s);
		String err;
		if (type == 1 || type == 2)
		{
			String key = type == 1 ? "exchange_energy" : "exchange_money";
			int n = times.optInt(key);
			if (n >= vip.getInt(type == 1 ? "energy" : "money"))
				return s.fail("今日兑换次数已用完");
			err = spend(s, u, 0, type == 1 ? 100 + 50 * n : 20 * n);
			if (err != null)
				return s.fail(err);
			times.put(key, n + 1);
			if (type == 1)
				u.put("energy", u.getInt("energy") + 120);
			else
				u.put("money", u.getInt("money") + 25000 * u.getInt("jobLevel") + 50000);
		}
		else if (type == 3 || type == 4)
		{
			err = spend(s, u, 0, 500);
			if (err != null)
				return s.fail(err);
			String key = type == 3 ? "petMoney" : "equipMoney";
			u.put(key, u.getInt(key) + 500);
		}
		else
			return s.fail("兑换类型错误");
		return s.ok(money(u, new JSONObject()).put("times_make", times).put("energy", u.getInt("energy")));
	}

	/** OBuy: a sale offer of cof_buy_list paid in game money, up to its daily limit. */
	JSONObject buy(GameServer s, JSONObject u, int id) throws JSONException
	{
		JSONObject offer = offer(s, "id", id);
		if (offer == null)
			return s.fail("商品不存在");
		if (offer.getInt("type") == 10)
			return s.fail("请通过充值购买");
		JSONObject times = u.getJSONObject("times_make");
		if (times.optInt(offer.getString("mark")) >= offer.getInt("limit"))
			return s.fail("今日购买已达最大上限");
		String err = spend(s, u, offer.getInt("type"), offer.getInt("price_now"));
		if (err != null)
			return s.fail(err);
		giveOffer(s, u, offer);
		return s.ok(money(u, new JSONObject().put("bag", u.getJSONObject("bag")).put("times_make", times)));
	}

	// ===== payment and its gifts =====

	/** Credits the paid orders: gems, VIP exp (the gems bought), first-pay marks, recharge totals (yuan). */
	JSONObject payFind(GameServer s, JSONObject u) throws JSONException
	{
		List<String> orders = ORDERS.remove(s);
		if (orders == null)
			return s.fail("没有新的订单");
		for (String id : orders)
		{
			int price;
			if (id.contains("*"))
			{
				// A cash sale offer: "item*mark"
				JSONObject offer = offer(s, "mark", id.substring(id.indexOf('*') + 1));
				price = offer.getInt("price_now");
				giveOffer(s, u, offer);
			}
			else
			{
				JSONObject g = null;
				JSONArray goods = s.cof.getJSONArray("cof_pay_goods");
				for (int i = 0; i < goods.length(); i++)
				{
					if (goods.getJSONObject(i).getString("id").equals(id))
						g = goods.getJSONObject(i);
				}
				price = g.getInt("price");
				u.put("gem", u.getInt("gem") + g.getInt("gem"));
				s.player.put("cost", s.player.getInt("cost") + g.getInt("gem"));
				if (!contains(u.getJSONArray("pay_mark"), Integer.parseInt(id)))
					u.getJSONArray("pay_mark").put(Integer.parseInt(id));
				if (g.has("card"))
					openCard(s, u, g.getString("card"));
			}
			for (String k : new String[] { "fp", "dfp" })
			{
				if (u.getInt(k) == 0)
					u.put(k, 1);
			}
			addCost(s, u, 0, price);
		}
		// The VIP level is the highest whose cost the exp reached.
		JSONArray vip = s.cof.getJSONArray("cof_vip");
		int index = 0;
		for (int i = 0; i < vip.length(); i++)
		{
			if (vip.getJSONObject(i).getInt("cost") <= s.player.getInt("cost"))
				index = i;
		}
		s.player.put("vip_level", vip.getJSONObject(index).getInt("level"));
		u.put("vipLevel", index);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("bag", u.getJSONObject("bag"))
				.put("times_make", u.getJSONObject("times_make")).put("vipLevel", index)
				.put("vip_level", s.player.getInt("vip_level")).put("cost", s.player.getInt("cost"))
				.put("pay_mark", u.getJSONArray("pay_mark")));
	}

	/**
	 * A card goods paid (cof_pay_goods "card": the actor key of the card): the card is owned and
	 * today's claim open; owning both month cards opens the double-card bonus.
	 */
	static void openCard(GameServer s, JSONObject u, String key) throws JSONException
	{
		u.getJSONObject(key).put("open", true).put("read", 1).put("time", s.now());
		if (u.getJSONObject("month_card_m").getBoolean("open") && u.getJSONObject("month_card_b").getBoolean("open")
				&& u.getInt("month_gift") == 0)
			u.put("month_gift", 1);
	}

	/** SPay's VIP daily gift: the day items of the player's VIP level. */
	JSONObject payGift(GameServer s, JSONObject u) throws JSONException
	{
		if (u.getInt("vip_day_gift") != 1)
			return s.fail("今天已经领取过了");
		JSONArray got = giveList(s, u, vip(s).getJSONArray("day"));
		u.put("vip_day_gift", 2);
		return s.ok(new JSONObject().put("item", u.getJSONObject("bag")).put("vip_day_gift", 2).put("gitem", got));
	}

	/** b_fp / b_dfp: the first-pay gift (the client's list) or the daily one (cof_dfp), once paid. */
	JSONObject firstPay(GameServer s, JSONObject u, String key) throws JSONException
	{
		if (u.getInt(key) != 1)
			return s.fail(u.getInt(key) == 0 ? "请先充值" : "已经领取过了");
		if (key.equals("fp"))
		{
			for (String[] r : FIRST_PAY)
			{
				Missions.give(s, u, r[0], Integer.parseInt(r[1]));
			}
		}
		else
			giveList(s, u, s.cof.getJSONArray("cof_dfp"));
		u.put(key, 2);
		return s.ok(new JSONObject().put("item", u.getJSONObject("bag")).put(key, 2));
	}

	// ===== activities =====

	/** ac_1 (a recharge or spending tier), ac_3 (the one-off gift), ac_4 (an exchange row). */
	JSONObject activity(GameServer s, JSONObject u, String php, int id, int index) throws JSONException
	{
		JSONObject act = s.find("activity", id);
		int type = act == null ? -1 : act.getInt("type");
		if (!(php.equals("ac_1") && (type == 0 || type == 1) || php.equals("ac_3") && type == 3
				|| php.equals("ac_4") && type == 4))
			return s.fail("活动不存在");
		String[] rows = act.getString("item").split("\\|");
		if (index < 0 || index >= rows.length)
			return s.fail("奖励不存在");
		JSONObject rec = record(u, act);
		JSONArray get = rec.getJSONArray("get");
		if (type == 3)
		{
			if (get.getInt(0) == 1)
				return s.fail("已经领取过了");
			giveActItems(s, u, act.getString("item"));
			get.put(0, 1);
		}
		else if (type == 4)
		{
			// "needId`needNum=<pfx><id>`num_times"
			String[] r = rows[index].split("_");
			String[] need = r[0].split("=")[0].split("`");
			String[] out = r[0].split("=")[1].split("`");
			if (get.getInt(index) >= Integer.parseInt(r[1]))
				return s.fail("兑换次数已用完");
			if (Missions.count(u, Integer.parseInt(need[0])) < Integer.parseInt(need[1]))
				return s.fail("材料不足");
			Missions.take(u, Integer.parseInt(need[0]), Integer.parseInt(need[1]));
			Missions.give(s, u, out[0].startsWith("i") ? out[0].substring(1) : out[0], out.length > 1 ? Integer.parseInt(out[1]) : 1);
			get.put(index, get.getInt(index) + 1);
		}
		else
		{
			// "id`num,id`num_cost"
			String[] r = rows[index].split("_");
			if (rec.getInt("cost") < Integer.parseInt(r[1]))
				return s.fail(type == 0 ? "充值金额不足" : "消耗钻石不足");
			if (get.getInt(index) == 1)
				return s.fail("已经领取过了");
			giveActItems(s, u, r[0]);
			get.put(index, 1);
		}
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("activity", u.getJSONArray("activity")));
	}

	/** The actor's record of an activity, made when missing: one entry of get per tier or row. */
	static JSONObject record(JSONObject u, JSONObject act) throws JSONException
	{
		JSONArray list = u.getJSONArray("activity");
		for (int i = 0; i < list.length(); i++)
		{
			if (list.getJSONObject(i).getInt("id") == act.getInt("id"))
				return list.getJSONObject(i);
		}
		int n = act.getInt("type") == 3 ? 1 : act.getString("item").split("\\|").length;
		JSONArray get = new JSONArray();
		for (int i = 0; i < n; i++)
		{
			get.put(0);
		}
		JSONObject rec = new JSONObject().put("id", act.getInt("id")).put("cost", 0).put("get", get);
		list.put(rec);
		return rec;
	}

	/** Adds to the totals of the activities of a type: 0 recharge (yuan), 1 gems spent. */
	static void addCost(GameServer s, JSONObject u, int type, int n) throws JSONException
	{
		JSONArray acts = s.cof.getJSONArray("activity");
		for (int i = 0; i < acts.length(); i++)
		{
			if (acts.getJSONObject(i).getInt("type") == type)
			{
				JSONObject rec = record(u, acts.getJSONObject(i));
				rec.put("cost", rec.getInt("cost") + n);
			}
		}
	}

	/** "id`num,id`num": plain items. */
	static void giveActItems(GameServer s, JSONObject u, String items) throws JSONException
	{
		for (String it : items.split(","))
		{
			String[] t = it.split("`");
			Missions.give(s, u, t[0], Integer.parseInt(t[1]));
		}
	}

	/** type 0 big card (200 gems), 1 month card (60 gems), 2 life card, 3 the both-cards bonus. */
	JSONObject monthCard(GameServer s, JSONObject u, int type) throws JSONException
	{
		if (type == 3)
		{
			if (u.getInt("month_gift") != 1)
				return s.fail("不能领取");
			Missions.give(s, u, "2", 1);
			Missions.give(s, u, "22", 1);
			u.put("month_gift", 2);
		}
		else if (type >= 0 && type <= 2)
		{
			JSONObject card = u.getJSONObject(type == 0 ? "month_card_b" : type == 1 ? "month_card_m" : "month_card_a");
			if (!card.getBoolean("open"))
				return s.fail("请先购买");
			if (card.getInt("read") != 1)
				return s.fail("今天已经领取过了");
			card.put("read", 2).put("times_now", card.getInt("times_now") + 1);
			if (type == 2)
			{
				// ALifeCard's list
				Missions.give(s, u, "2", 1);
				Missions.give(s, u, "12", 2);
				Missions.give(s, u, "70", 10);
				Missions.give(s, u, "81", 1);
			}
			else
				u.put("gem", u.getInt("gem") + (type == 0 ? 200 : 60));
		}
		else
			return s.fail("月卡不存在");
		return s.ok(new JSONObject().put("item", u.getJSONObject("bag")).put("gem", u.getInt("gem"))
				.put("month_card_b", u.getJSONObject("month_card_b")).put("month_card_m", u.getJSONObject("month_card_m"))
				.put("month_card_a", u.getJSONObject("month_card_a")).put("month_gift", u.getInt("month_gift")));
	}

	/** AInvest: row index of cof_bank (levels ascending) once the level is reached. */
	JSONObject bankGet(GameServer s, JSONObject u, int index) throws JSONException
	{
		if (!u.getBoolean("bank_open"))
			return s.fail("先投资才行啊~");
		TreeMap<Integer, Integer> bank = new TreeMap<Integer, Integer>();
		JSONObject cof = s.cof.getJSONObject("cof_bank");
		for (Iterator<String> it = cof.keys(); it.hasNext();)
		{
			String k = it.next();
			bank.put(Integer.parseInt(k), cof.getInt(k));
		}
		List<Integer> levels = new ArrayList<Integer>(bank.keySet());
		JSONArray mark = u.getJSONArray("bank_mark");
		if (index < 0 || index >= levels.size())
			return s.fail("奖励不存在");
		if (u.getInt("level") < levels.get(index))
			return s.fail("您还没有到这个等级呢");
		if (mark.getInt(index) != 0)
			return s.fail("您已经领取过了这个奖励了呢。");
		mark.put(index, 1);
		u.put("gem", u.getInt("gem") + bank.get(levels.get(index)));
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("bank_mark", mark));
	}

	/** ALevel: row index of cof_level_gift, type 0 normal, 1 the VIP 8 copy. */
	JSONObject levelGift(GameServer s, JSONObject u, int index, int type) throws JSONException
	{
		JSONArray rows = s.cof.getJSONArray("cof_level_gift");
		if (index < 0 || index >= rows.length())
			return s.fail("礼包不存在");
		if (u.getInt("level") < rows.getJSONObject(index).getInt("lv"))
			return s.fail("等级不足");
		if (type == 1 && s.player.getInt("vip_level") < 8)
			return s.fail("贵宾8才能领取");
		JSONArray taken = u.getJSONArray(type == 1 ? "active_level_vip" : "active_level");
		if (contains(taken, index))
			return s.fail("已经领取过了");
		JSONArray got = giveList(s, u, rows.getJSONObject(index).getJSONArray("items"));
		taken.put(index);
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("active_level", u.getJSONArray("active_level"))
				.put("active_level_vip", u.getJSONArray("active_level_vip")).put("get", got));
	}

	/** AGem: the next draw's cost, and back half as much again. */
	JSONObject gemDraw(GameServer s, JSONObject u) throws JSONException
	{
		int n = u.getInt("active_lb");
		if (n >= LB_COST.length)
			return s.fail("抽奖次数已用尽");
		String err = spend(s, u, 0, LB_COST[n]);
		if (err != null)
			return s.fail(err);
		int won = LB_COST[n] * 3 / 2;
		u.put("gem", u.getInt("gem") + won).put("active_lb", n + 1);
		return s.ok(new JSONObject().put("active_lb", n + 1).put("gem", u.getInt("gem")).put("rand", won));
	}

	// ===== letters =====

	/** Gives a letter's items ("tok,num|tok,num"; ",0" for none) and drops the letter. */
	JSONObject letter(GameServer s, JSONObject u, String id) throws JSONException
	{
		for (int i = 0; i < s.letters.length(); i++)
		{
			JSONObject l = s.letters.getJSONObject(i);
			if (l.getString("id").equals(id))
			{
				JSONArray got = new JSONArray();
				for (String it : l.getString("item").split("\\|"))
				{
					String[] t = it.split(",");
					if (!t[0].isEmpty())
						got.put(Missions.give(s, u, t[0], Integer.parseInt(t[1])));
				}
				s.letters.remove(i);
				return s.ok(new JSONObject().put("gItem", got).put("item", u.getJSONObject("bag")));
			}
		}
		return s.fail("信件不存在");
	}

	// ===== sign-in, seven-day, online gift, daily tasks =====

	/** type 1 sign day index (status 1), 2 make it up (status 3, VIP 5); 0 the combo reward. */
	JSONObject sign(GameServer s, JSONObject u, int type, int index) throws JSONException
	{
		JSONObject sg = u.getJSONObject("sgin");
		if (type == 0)
		{
			if (sg.getInt("combo_next_day") != 0)
				return s.fail("连续签到天数不足");
			JSONObject c = sg.getJSONObject("combo_cof");
			give(s, u, c.getInt("type"), c.getInt("id"), c.getInt("num"));
			sg.put("combo_next_day", 7);
		}
		else
		{
			JSONArray table = sg.getJSONArray("sgin_table");
			if (index < 0 || index >= table.length())
				return s.fail("签到日不存在");
			int status = table.getInt(index);
			if (type == 1 && status != 1 || type == 2 && status != 3)
				return s.fail(status == 2 ? "已签到" : "今天还不能领取");
			if (type == 2 && s.player.getInt("vip_level") < 5)
				return s.fail("贵宾五才可以补签哦");
			JSONObject c = sg.getJSONArray("sgin_cof").getJSONObject(index);
			give(s, u, c.getInt("type"), c.getInt("id"), c.getInt("num"));
			table.put(index, 2);
			// Each day signed brings the combo reward a day nearer.
			sg.put("combo_next_day", Math.max(0, sg.getInt("combo_next_day") - 1));
		}
		return s.ok(new JSONObject().put("sgin", sg).put("item", u.getJSONObject("bag")));
	}

	JSONObject seven(GameServer s, JSONObject u, int day) throws JSONException
	{
		JSONArray mark = u.getJSONArray("seven_gitf_mark");
		if (day < 1 || day > mark.length())
			return s.fail("礼包不存在");
		if (mark.getInt(day - 1) != 1)
			return s.fail(mark.getInt(day - 1) == 2 ? "已经领取过了" : "还不能领取");
		JSONArray got = giveList(s, u, s.cof.getJSONObject("cof_seven_gift").getJSONArray("" + day));
		mark.put(day - 1, 2);
		return s.ok(new JSONObject().put("seven_gitf_mark", mark).put("gitem", got).put("item", u.getJSONObject("bag")));
	}

	JSONObject lineGift(GameServer s, JSONObject u) throws JSONException
	{
		int n = u.getInt("lineGiftTimes");
		if (n >= LINE_WAIT.length)
			return s.fail("今天的在线礼包已经领完了");
		if (s.now() - u.getInt("lineGiftLast") <= LINE_WAIT[n])
			return s.fail("时间还没到");
		JSONArray got = giveList(s, u, s.cof.getJSONArray("cof_line_gift").getJSONArray(n));
		u.put("lineGiftTimes", n + 1).put("lineGiftLast", s.now());
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("lineGiftLast", s.now())
				.put("lineGiftTimes", n + 1).put("items", got));
	}

	/** A daily task done (dayTask[tag] reached its times): level x its exp (as OTask shows), its points; -1 marks it taken. */
	JSONObject taskOver(GameServer s, JSONObject u, int id) throws JSONException
	{
		JSONObject t = s.find("cof_task", id);
		if (t == null)
			return s.fail("任务不存在");
		JSONObject day = u.getJSONObject("dayTask");
		int done = day.optInt(t.getString("tag"));
		if (done == -1)
			return s.fail("已经领取过了");
		if (done < t.getInt("times"))
			return s.fail("任务还没有完成");
		day.put(t.getString("tag"), -1);
		u.put("dayTaskAdd", u.getInt("dayTaskAdd") + t.getInt("add"))
				.put("expNow", u.getInt("expNow") + u.getInt("level") * t.getInt("exp"));
		return s.ok(new JSONObject().put("expNow", u.getInt("expNow")).put("dayTaskAdd", u.getInt("dayTaskAdd"))
				.put("dayTask", day));
	}

	/** Chest id 1..3 at 50, 100, 150 points; chest n holds n of item 3 (there is no cof for chests). */
	JSONObject taskChest(GameServer s, JSONObject u, int id) throws JSONException
	{
		JSONArray mark = u.getJSONArray("dayTaskMark");
		if (id < 1 || id > 3)
			return s.fail("宝箱不存在");
		if (u.getInt("dayTaskAdd") < id * 50)
			return s.fail("活跃度不足");
		if (mark.getInt(id - 1) != 0)
			return s.fail("已经领取过了");
		mark.put(id - 1, 1);
		JSONArray got = new JSONArray().put(Missions.give(s, u, "3", id));
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("dayTaskMark", mark).put("get", got));
	}

	// ===== helpers =====

	static final String[] MONEY = { "gem", "money", "petMoney", "equipMoney" };
	static final String[] MONEY_NAME = { "钻石不足", "金币不足", "宠物兑换券不足", "装备兑换券不足" };

	/** Takes a price in a price code (0 gems, 1 gold, 2 pet tickets, 3 equip tickets); the refusal, or null. */
	static String spend(GameServer s, JSONObject u, int code, int price) throws JSONException
	{
		if (code < 0 || code >= MONEY.length)
			return "价格错误";
		if (u.getInt(MONEY[code]) < price)
			return MONEY_NAME[code];
		u.put(MONEY[code], u.getInt(MONEY[code]) - price);
		if (code == 0)
			addCost(s, u, 1, price);
		return null;
	}

	/** gem, money, petMoney, equipMoney into a reply. */
	static JSONObject money(JSONObject u, JSONObject r) throws JSONException
	{
		for (String k : MONEY)
		{
			r.put(k, u.getInt(k));
		}
		return r;
	}

	/** Gives num of a typed reward (ItemList type 0..5); its ItemList entry. */
	static JSONObject give(GameServer s, JSONObject u, int type, int id, int num) throws JSONException
	{
		return Missions.give(s, u, PREFIX[type] + id, num);
	}

	static JSONArray giveList(GameServer s, JSONObject u, JSONArray list) throws JSONException
	{
		JSONArray got = new JSONArray();
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject o = list.getJSONObject(i);
			got.put(give(s, u, o.getInt("type"), o.getInt("id"), o.getInt("num")));
		}
		return got;
	}

	/** The cof_buy_list offer whose key has this value. */
	static JSONObject offer(GameServer s, String key, Object value) throws JSONException
	{
		JSONArray tabs = s.cof.getJSONArray("cof_buy_list");
		for (int i = 0; i < tabs.length(); i++)
		{
			JSONArray data = tabs.getJSONObject(i).getJSONArray("data");
			for (int j = 0; j < data.length(); j++)
			{
				if (String.valueOf(data.getJSONObject(j).get(key)).equals(String.valueOf(value)))
					return data.getJSONObject(j);
			}
		}
		return null;
	}

	/** An offer's item ("<pfx><id>:<num>", e/j/s without a count) and one more on its daily count. */
	static void giveOffer(GameServer s, JSONObject u, JSONObject offer) throws JSONException
	{
		String[] it = offer.getString("item").split(":");
		Missions.give(s, u, it[0].startsWith("i") ? it[0].substring(1) : it[0], it.length > 1 ? Integer.parseInt(it[1]) : 1);
		JSONObject times = u.getJSONObject("times_make");
		times.put(offer.getString("mark"), times.optInt(offer.getString("mark")) + 1);
	}

	/** The cof_vip row of the player's VIP level. */
	static JSONObject vip(GameServer s) throws JSONException
	{
		JSONArray vip = s.cof.getJSONArray("cof_vip");
		for (int i = 0; i < vip.length(); i++)
		{
			if (vip.getJSONObject(i).getInt("level") == s.player.getInt("vip_level"))
				return vip.getJSONObject(i);
		}
		return vip.getJSONObject(0);
	}

	static boolean contains(JSONArray a, Object v) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
		{
			if (String.valueOf(a.get(i)).equals(String.valueOf(v)))
				return true;
		}
		return false;
	}
}
