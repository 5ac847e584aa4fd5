// A plain stand-in for the game's server: the requests of pets and the pet shop.
package standin;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pet home (p_update, p_equip, p_save, p_life), the pet detail (p_goodwill, p_name,
 * p_levelup, p_growup, p_reskill, p_rankup, p_return), the pet tasks (p_task_start, p_task_over)
 * and the pet shop (b_pet_egg, b_pet_buy, b_pet_background). The state is the playing actor's:
 * pet.ary, equipPets (always three slots, "null" or "" for an empty one), bag.pet (pet-use items),
 * pet_task (four slots), pet_background, pet_background_index and the egg timestamps. Prices and
 * effects are the ones the client shows (game.pet.*, game.petshop.*, game.conf.CPet).
 */
class Pets implements GameServer.Feature
{
	static final int DAY = 86400;
	/** A task lasts this long (SPetTask). */
	static final int TASK_TIME = 21600;
	/** CPet tables: what each rank needs. */
	static final int[] NEED_STONE = { 5, 12, 20, 50, 100, 150, 200, 375, 600, 800 };
	static final int[] NEED_LEVEL = { 20, 30, 50, 80, 120, 150, 180, 220, 260, 300 };
	static final int[] NEED_PET = { 0, 0, 0, 1, 1, 1, 2, 2, 3, 4 };
	static final int[] NEED_CARD = { 100, 300, 500, 1000, 3000, 5000, 10000, 20000, 50000, 80000 };
	static final int[] NEED_GOODWILL = { 25, 100, 250, 400, 600, 900, 1250, 1650, 2000, 2500 };
	static final int STONE = 12;
	/** Life items 10/11/13: +1 day, +30 days, immortal (OPetLife). */
	static final int[] LIFE_ITEM = { 10, 11, 13 };
	/** Gifts (OPGoodWill): gem price and goodwill added. */
	static final int[] GIFT_GEM = { 20, 100, 500 }, GIFT_ADD = { 5, 40, 300 };
	/** Food 1..3 (PMLevel): exp per item. */
	static final int[] FOOD_EXP = { 100, 800, 4000 };
	/** Training (PMGrowUp): gold 5000, 20 gems, 180 gems. */
	static final int[] GROW_MONEY = { 5000, 0, 0 }, GROW_GEM = { 0, 20, 180 };
	/** Skill reset (OPSkill): gem price and the share (%) of the training cost given back. */
	static final int[] RESKILL_GEM = { 0, 200, 1000 }, RESKILL_BACK = { 0, 50, 100 };
	static final int SAVE_GEM = 500, NAME_GEM = 100, RETURN_GEM = 200;
	/** Eggs (PSegg): paid silver 188 gems, paid gem egg 1880; the free ones wait 1 or 5 days. */
	static final int SILVER_GEM = 188, GOLD_GEM = 1880;
	/** A task's minimal pet grade (cof_pet lv) per slot. */
	static final int[] TASK_LV = { 3, 4, 5, 6 };
	/** Task 2's reward: the pet chest (cof_item). */
	static final int CHEST = 141;

	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		if (!php.startsWith("p_") && !php.startsWith("b_pet_"))
			return null;
		JSONObject u = s.user(p);
		switch (php)
		{
		case "p_update":
			return u == null ? s.fail("登录已失效") : s.ok(pets(u));
		case "p_equip":
			return u == null ? s.fail("登录已失效") : equip(s, u, p);
		case "p_save":
			return u == null ? s.fail("登录已失效") : save(s, u, p);
		case "p_life":
			return u == null ? s.fail("登录已失效") : life(s, u, p);
		case "p_goodwill":
			return u == null ? s.fail("登录已失效") : goodwill(s, u, p);
		case "p_name":
			return u == null ? s.fail("登录已失效") : name(s, u, p);
		case "p_levelup":
			return u == null ? s.fail("登录已失效") : levelUp(s, u, p);
		case "p_growup":
			return u == null ? s.fail("登录已失效") : growUp(s, u, p);
		case "p_reskill":
			return u == null ? s.fail("登录已失效") : reskill(s, u, p);
		case "p_rankup":
			return u == null ? s.fail("登录已失效") : rankUp(s, u, p);
		case "p_return":
			return u == null ? s.fail("登录已失效") : petReturn(s, u, p);
		case "p_task_start":
			return u == null ? s.fail("登录已失效") : taskStart(s, u, p);
		case "p_task_over":
			return u == null ? s.fail("登录已失效") : taskOver(s, u, p);
		case "b_pet_egg":
			return u == null ? s.fail("登录已失效") : egg(s, u, p);
		case "b_pet_buy":
			return u == null ? s.fail("登录已失效") : buy(s, u, p);
		case "b_pet_background":
			return u == null ? s.fail("登录已失效") : background(s, u, p);
		}
		return null;
	}

	// ===== pet home =====

	/** Puts the pet `key` in slot `index`; key "null" empties the slot. */
	JSONObject equip(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int index = GameServer.num(p, "index");
		String key = p.get("key");
		JSONArray slots = u.getJSONArray("equipPets");
		if (index < 0 || index >= slots.length())
			return s.fail("位置不存在");
		if (!key.equals("null"))
		{
			if (pet(u, key) == null)
				return s.fail("宠物不存在");
			for (int i = 0; i < slots.length(); i++)
			{
				if (i != index && slots.getString(i).equals(key))
					return s.fail("宠物已在其他位置");
			}
		}
		else if (pet(u, slots.getString(index)) == null)
			return s.fail("该位置没有宠物");
		slots.put(index, key);
		u.put("equipPet", slots.getString(0));
		return s.ok(pets(u).put("ability", u.getInt("ability")).put("powAdd", u.getJSONArray("powAdd"))
				.put("powPercent", u.getJSONArray("powPercent")));
	}

	/** Rescues a dying pet (life 0) for 500 gems: one day of life. */
	JSONObject save(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (pet.getInt("life") != 0)
			return s.fail("宠物没有濒死");
		if (!pay(u, "gem", SAVE_GEM))
			return s.fail("钻石不足");
		pet.put("life", DAY).put("dietime", 0);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("pet", u.getJSONObject("pet")));
	}

	/** Life item 10 / 11 / 13 (type 0..2): +1 day, +30 days, immortal (-100). */
	JSONObject life(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (type < 0 || type >= LIFE_ITEM.length)
			return s.fail("物品不存在");
		int life = pet.getInt("life");
		if (life == -100)
			return s.fail("寿命已达无限，无需增加");
		if (life == 0)
			return s.fail("宠物濒死，请先急救！");
		if (!take(u, "pet", LIFE_ITEM[type], 1))
			return s.fail("物品不足");
		pet.put("life", type == 2 ? -100 : life + (type == 0 ? DAY : 30 * DAY));
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("pet", u.getJSONObject("pet")));
	}

	// ===== pet detail =====

	JSONObject goodwill(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (type < 0 || type >= GIFT_GEM.length)
			return s.fail("礼物不存在");
		if (!pay(u, "gem", GIFT_GEM[type]))
			return s.fail("钻石不足");
		pet.put("goodwill", pet.getInt("goodwill") + GIFT_ADD[type]);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("pet", u.getJSONObject("pet")));
	}

	/** Renames a pet for 100 gems. */
	JSONObject name(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		String name = p.get("name");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (name == null || name.trim().length() == 0)
			return s.fail("名字不能为空");
		if (!pay(u, "gem", NAME_GEM))
			return s.fail("钻石不足");
		pet.put("name", name);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("pet", u.getJSONObject("pet")));
	}

	/**
	 * Feeds `num` of food `type` (item type+1): the exp and levels the client already showed
	 * (PMLevel), one training point per level gained.
	 */
	JSONObject levelUp(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type"), num = GameServer.num(p, "num");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (type < 0 || type >= FOOD_EXP.length || num <= 0)
			return s.fail("物品不存在");
		if (pet.getInt("life") == 0)
			return s.fail("宠物濒死，请先急救！");
		if (!take(u, "pet", type + 1, num))
			return s.fail("物品不足");
		int lv = pet.getInt("lv"), exp = pet.getInt("exp") + FOOD_EXP[type] * num, up = 0;
		while (exp >= maxExp(lv))
		{
			exp -= maxExp(lv);
			lv++;
			up++;
		}
		pet.put("lv", lv).put("exp", exp).put("skill", pet.getInt("skill") + up);
		return s.ok(new JSONObject().put("pet", u.getJSONObject("pet")).put("bag", u.getJSONObject("bag")));
	}

	/** Spends a training point: growUp[type] + 1 for gold 5000 / 20 gems / 180 gems. */
	JSONObject growUp(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (type < 0 || type >= GROW_GEM.length)
			return s.fail("培养方式不存在");
		if (pet.getInt("skill") <= 0)
			return s.fail("培养点不足");
		if (u.getInt("money") < GROW_MONEY[type])
			return s.fail("金币不足");
		if (!pay(u, "gem", GROW_GEM[type]))
			return s.fail("钻石不足");
		pay(u, "money", GROW_MONEY[type]);
		JSONArray g = pet.getJSONArray("growUp");
		g.put(type, g.getInt(type) + 1);
		pet.put("skill", pet.getInt("skill") - 1);
		return s.ok(new JSONObject().put("pet", u.getJSONObject("pet")).put("gem", u.getInt("gem"))
				.put("money", u.getInt("money")).put("ability", u.getInt("ability"))
				.put("powAdd", u.getJSONArray("powAdd")).put("powPercent", u.getJSONArray("powPercent")));
	}

	/** Resets the training: the points come back, with 0 / 50 / 100 % of the gold and gems spent. */
	JSONObject reskill(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		if (type < 0 || type >= RESKILL_GEM.length)
			return s.fail("重置方式不存在");
		JSONArray g = pet.getJSONArray("growUp");
		int points = 0, money = 0, gem = 0;
		for (int i = 0; i < 3; i++)
		{
			points += g.getInt(i);
			money += g.getInt(i) * GROW_MONEY[i];
			gem += g.getInt(i) * GROW_GEM[i];
		}
		if (points == 0)
			return s.fail("没有可重置的培养点");
		if (!pay(u, "gem", RESKILL_GEM[type]))
			return s.fail("钻石不足");
		u.put("gem", u.getInt("gem") + gem * RESKILL_BACK[type] / 100);
		u.put("money", u.getInt("money") + money * RESKILL_BACK[type] / 100);
		pet.put("growUp", new JSONArray().put(0).put(0).put(0)).put("skill", pet.getInt("skill") + points);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("money", u.getInt("money"))
				.put("pet", u.getJSONObject("pet")));
	}

	/** Rank + 1: needs goodwill and level, spends stones, pet tickets and pets of the same kind. */
	JSONObject rankUp(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		String key = p.get("key");
		JSONObject pet = pet(u, key);
		if (pet == null)
			return s.fail("宠物不存在");
		int r = pet.getInt("rank");
		if (r >= NEED_STONE.length - 1)
			return s.fail("已达最高品阶");
		if (pet.getInt("goodwill") < NEED_GOODWILL[r])
			return s.fail("宠物好感度不足");
		if (pet.getInt("lv") < NEED_LEVEL[r])
			return s.fail("宠物等级不足");
		if (count(u, "pet", STONE) < NEED_STONE[r])
			return s.fail("宠物进阶石不足");
		if (u.getInt("petMoney") < NEED_CARD[r])
			return s.fail("宠物兑换券不足");
		JSONArray others = new JSONArray();
		JSONArray ary = u.getJSONObject("pet").getJSONArray("ary");
		for (int i = 0; i < ary.length() && others.length() < NEED_PET[r]; i++)
		{
			JSONObject o = ary.getJSONObject(i);
			if (o.getInt("id") == pet.getInt("id") && !o.getString("one").equals(key) && !busy(u, o.getString("one")))
				others.put(o.getString("one"));
		}
		if (others.length() < NEED_PET[r])
			return s.fail("同种宠物不足");
		for (int i = 0; i < others.length(); i++)
		{
			remove(u, others.getString(i));
		}
		take(u, "pet", STONE, NEED_STONE[r]);
		pay(u, "petMoney", NEED_CARD[r]);
		pet.put("rank", r + 1);
		return s.ok(new JSONObject().put("petMoney", u.getInt("petMoney")).put("ability", u.getInt("ability"))
				.put("pet", u.getJSONObject("pet")).put("powAdd", u.getJSONArray("powAdd"))
				.put("powPercent", u.getJSONArray("powPercent")).put("bag", u.getJSONObject("bag")));
	}

	/**
	 * Reborn for 200 gems (rank 1 and up): back to rank 0, level 1; the stones, tickets and pets
	 * every rank took come back (PMReturn).
	 */
	JSONObject petReturn(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONObject pet = pet(u, p.get("key"));
		if (pet == null)
			return s.fail("宠物不存在");
		int r = pet.getInt("rank");
		if (r <= 0)
			return s.fail("宠物1阶以上才可回生");
		if (!pay(u, "gem", RETURN_GEM))
			return s.fail("钻石不足");
		int stones = 0, cards = 0, pets = 0;
		for (int i = 0; i < r; i++)
		{
			stones += NEED_STONE[i];
			cards += NEED_CARD[i];
			pets += NEED_PET[i];
		}
		give(u, "pet", STONE, stones);
		u.put("petMoney", u.getInt("petMoney") + cards);
		for (int i = 0; i < pets; i++)
		{
			newPet(u, pet.getInt("id"));
		}
		pet.put("rank", 0).put("lv", 1).put("exp", 0);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("petMoney", u.getInt("petMoney"))
				.put("ability", u.getInt("ability")).put("pet", u.getJSONObject("pet"))
				.put("bag", u.getJSONObject("bag")).put("powAdd", u.getJSONArray("powAdd"))
				.put("powPercent", u.getJSONArray("powPercent")));
	}

	// ===== pet tasks =====

	/** Starts task `type` (slot 0..3) with the pet `key`. */
	JSONObject taskStart(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		String key = p.get("key");
		JSONArray tasks = u.getJSONArray("pet_task");
		if (type < 0 || type >= tasks.length())
			return s.fail("任务不存在");
		JSONObject pet = pet(u, key);
		if (pet == null)
			return s.fail("宠物不存在");
		if (tasks.getJSONObject(type).getInt("time") > 0)
			return s.fail("该任务进行中");
		if (busy(u, key))
			return s.fail("宠物正在执行其他任务");
		if (s.find("cof_pet", pet.getInt("id")).getInt("lv") < TASK_LV[type])
			return s.fail("宠物品级不足");
		tasks.put(type, new JSONObject().put("key", key).put("time", s.now()));
		return s.ok(new JSONObject().put("pet_task", tasks));
	}

	/**
	 * Ends a task 6 hours after its start with the reward SPetTask shows, for br = the pet's rank
	 * + 1: gold br*br*8000, exp level*br*54, br pet chests, or br*20 gems.
	 */
	JSONObject taskOver(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONArray tasks = u.getJSONArray("pet_task");
		if (type < 0 || type >= tasks.length())
			return s.fail("任务不存在");
		JSONObject t = tasks.getJSONObject(type);
		if (t.getInt("time") <= 0)
			return s.fail("未参加该任务");
		if (s.now() - t.getInt("time") < TASK_TIME)
			return s.fail("任务尚未完成");
		JSONObject pet = pet(u, t.getString("key"));
		int br = (pet == null ? 0 : pet.getInt("rank")) + 1;
		if (type == 0)
			u.put("money", u.getInt("money") + br * br * 8000);
		else if (type == 1)
			u.put("expNow", u.getInt("expNow") + u.getInt("level") * br * 54);
		else if (type == 2)
			give(u, "item", CHEST, br);
		else
			u.put("gem", u.getInt("gem") + br * 20);
		tasks.put(type, new JSONObject().put("key", "").put("time", 0));
		return s.ok(new JSONObject().put("exp", u.getInt("expNow")).put("bag", u.getJSONObject("bag"))
				.put("gem", u.getInt("gem")).put("money", u.getInt("money")).put("pet_task", tasks));
	}

	// ===== pet shop =====

	/**
	 * Egg 1 / 2: silver egg for 188 gems, gem egg for 1880; 3 / 4: the free ones (silver once a
	 * day, gem every 5 days from VIP 13). Each egg gives the next entry of cof_egg in turn: a pet
	 * (type 6) or a pet-use item (type 5).
	 */
	JSONObject egg(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		if (type == 3 || type == 4)
		{
			String k = type == 3 ? "pet_shop_silver_egg" : "pet_shop_vip_egg";
			int last = u.getInt(k), wait = type == 3 ? DAY : 5 * DAY;
			if (type == 4 && u.getInt("vipLevel") < 13)
				return s.fail("VIP13以上才可免费领取");
			if (last != 0 && s.now() - last <= wait)
				return s.fail("免费时间未到");
		}
		else if (type != 1 && type != 2)
			return s.fail("宠物蛋不存在");
		JSONArray eggs = s.cof.getJSONArray("cof_egg");
		int n = u.optInt("pet_eggs");
		JSONObject e = eggs.getJSONObject(n % eggs.length());
		if (e.getInt("type") == 6 && u.getJSONObject("pet").getJSONArray("ary").length() >= u.getInt("petMax"))
			return s.fail("宠物栏已满");
		if (type == 1 || type == 2)
		{
			if (!pay(u, "gem", type == 1 ? SILVER_GEM : GOLD_GEM))
				return s.fail("钻石不足");
		}
		else
			u.put(type == 3 ? "pet_shop_silver_egg" : "pet_shop_vip_egg", s.now());
		u.put("pet_eggs", n + 1);
		if (e.getInt("type") == 6)
			newPet(u, e.getInt("eid"));
		else
			give(u, "pet", e.getInt("eid"), 1);
		JSONArray got = new JSONArray().put(new JSONObject().put("id", e.getInt("eid")).put("type", e.getInt("type")).put("num", 1));
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("item", u.getJSONObject("bag")).put("gitem", got)
				.put("pet", u.getJSONObject("pet")).put("equipPet", u.getString("equipPet"))
				.put("pet_shop_silver_egg", u.getInt("pet_shop_silver_egg"))
				.put("pet_shop_vip_egg", u.getInt("pet_shop_vip_egg")));
	}

	/**
	 * Type 1: `num` of the goods in row `id` (1-based) of cof_pet_shop_goods, at its price; type 2:
	 * the background `id` of cof_pet_background. Price types: 0 gems, 1 gold, 2 pet tickets, 3 equip
	 * tickets (PSitemBuy).
	 */
	JSONObject buy(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int id = GameServer.num(p, "id"), type = GameServer.num(p, "type"), num = GameServer.num(p, "num");
		if (num <= 0 || num > 99)
			return s.fail("数量错误");
		if (type == 1)
		{
			JSONArray goods = s.cof.getJSONArray("cof_pet_shop_goods");
			if (id < 1 || id > goods.length())
				return s.fail("商品不存在");
			JSONObject g = goods.getJSONObject(id - 1);
			int et = g.getInt("etype");
			if (et != 0 && et != 5)
				return s.fail("商品不存在");
			if (!pay(u, CURRENCY[g.getInt("type")], g.getInt("price") * num))
				return s.fail(CURRENCY_NAME[g.getInt("type")] + "不足");
			give(u, et == 5 ? "pet" : "item", g.getInt("eid"), num);
		}
		else if (type == 2)
		{
			JSONObject b = s.find("cof_pet_background", id);
			JSONArray have = u.getJSONArray("pet_background");
			if (b == null)
				return s.fail("背景不存在");
			for (int i = 0; i < have.length(); i++)
			{
				if (have.getInt(i) == id)
					return s.fail("已拥有该背景");
			}
			if (!pay(u, CURRENCY[b.getInt("type")], b.getInt("price")))
				return s.fail(CURRENCY_NAME[b.getInt("type")] + "不足");
			have.put(id);
		}
		else
			return s.fail("商品不存在");
		return s.ok(new JSONObject().put("item", u.getJSONObject("bag")).put("gem", u.getInt("gem"))
				.put("petMoney", u.getInt("petMoney")).put("money", u.getInt("money"))
				.put("pet_background", u.getJSONArray("pet_background")));
	}

	static final String[] CURRENCY = { "gem", "money", "petMoney", "equipMoney" };
	static final String[] CURRENCY_NAME = { "钻石", "金币", "宠物兑换券", "装备兑换券" };

	/** Uses an owned background in the pet home. */
	JSONObject background(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int id = GameServer.num(p, "id");
		JSONArray have = u.getJSONArray("pet_background");
		for (int i = 0; i < have.length(); i++)
		{
			if (have.getInt(i) == id)
			{
				u.put("pet_background_index", id);
				return s.ok(new JSONObject().put("pet_background_index", id));
			}
		}
		return s.fail("未拥有该背景");
	}

	// ===== helpers =====

	/** The pet list and the three slots, as the client reads them. */
	static JSONObject pets(JSONObject u) throws JSONException
	{
		return new JSONObject().put("pet", u.getJSONObject("pet")).put("equipPets", u.getJSONArray("equipPets"));
	}

	static JSONObject pet(JSONObject u, String key) throws JSONException
	{
		JSONArray a = u.getJSONObject("pet").getJSONArray("ary");
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getString("one").equals(key))
				return a.getJSONObject(i);
		}
		return null;
	}

	/** A new pet of cof_pet `id` (level 1, 30 days of life) with the next free key pk_N. */
	static void newPet(JSONObject u, int id) throws JSONException
	{
		JSONArray a = u.getJSONObject("pet").getJSONArray("ary");
		int n = a.length() + 1;
		while (pet(u, "pk_" + n) != null)
			n++;
		a.put(new JSONObject().put("id", id).put("lv", 1).put("rank", 0).put("one", "pk_" + n).put("life", 30 * DAY)
				.put("name", "").put("goodwill", 0).put("state", 0).put("dietime", 0).put("exp", 0)
				.put("growUp", new JSONArray().put(0).put(0).put(0)).put("skill", 0));
	}

	static void remove(JSONObject u, String key) throws JSONException
	{
		JSONArray a = u.getJSONObject("pet").getJSONArray("ary");
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getString("one").equals(key))
			{
				a.remove(i);
				return;
			}
		}
	}

	/** True when the pet is in a slot or on a task. */
	static boolean busy(JSONObject u, String key) throws JSONException
	{
		JSONArray t = u.getJSONArray("pet_task");
		for (int i = 0; i < t.length(); i++)
		{
			if (t.getJSONObject(i).getString("key").equals(key))
				return true;
		}
		JSONArray slots = u.getJSONArray("equipPets");
		for (int i = 0; i < slots.length(); i++)
		{
			if (slots.getString(i).equals(key))
				return true;
		}
		return false;
	}

	/** Takes n of a currency when there is enough. */
	static boolean pay(JSONObject u, String k, int n) throws JSONException
	{
		if (u.getInt(k) < n)
			return false;
		u.put(k, u.getInt(k) - n);
		return true;
	}

	/** How many of item `id` the bag list `list` ("item", "pet") holds. */
	static int count(JSONObject u, String list, int id) throws JSONException
	{
		JSONArray a = u.getJSONObject("bag").getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i).getInt("num");
		}
		return 0;
	}

	static void give(JSONObject u, String list, int id, int n) throws JSONException
	{
		if (n <= 0)
			return;
		JSONArray a = u.getJSONObject("bag").getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == id)
			{
				a.getJSONObject(i).put("num", a.getJSONObject(i).getInt("num") + n);
				return;
			}
		}
		a.put(new JSONObject().put("id", id).put("num", n));
	}

	/** Takes n of item `id` when there are enough; an emptied entry leaves the bag. */
	static boolean take(JSONObject u, String list, int id, int n) throws JSONException
	{
		JSONArray a = u.getJSONObject("bag").getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject e = a.getJSONObject(i);
			if (e.getInt("id") == id && e.getInt("num") >= n)
			{
				if (e.getInt("num") == n)
					a.remove(i);
				else
					e.put("num", e.getInt("num") - n);
				return true;
			}
		}
		return false;
	}

	/** OPDetailMin.getMaxExp. */
	static int maxExp(int level)
	{
		return level * 10 + 10 + level * level * level / 2;
	}
}
