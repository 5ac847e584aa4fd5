// A plain stand-in for the game's server: the requests of the bag, equipment, outfits, jewels, the job book and recycling.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bag (use, expand, tidy, compose chips), the worn equipment (load, unload, one-click load,
 * strengthen, one-click strengthen, rank up), outfits (wear, buy), jewels (socket, remove, swap,
 * fuse), the job book and recycling. Prices and amounts are the ones the client shows: SBag's
 * 120 gems for 10 slots, OEquipLevelUp's 2i²+3i+5 gold a level, CEquip's rank-up tables,
 * cof_dress_shop prices, 3 stars a chapter (SAstrolabe), SRecycle's voucher and gold sums, and
 * cof_item "ary" for what an item gives. The stats the actor gets from equipment, jewels, outfits
 * and the job book are kept in powAdd / powPercent / ability as the difference each change makes.
 */
class Items implements GameServer.Feature
{
	static final String[] BAGS = { "item", "show", "equip", "chip", "pet", "jewel" };
	static final int BAG_GEM = 120, BAG_SLOTS = 10;
	static final int UNIVERSAL_CHIP = 30, RANK_STONE = 80, STAR_COST = 3;
	// CEquip's tables, by rank
	static final int[] NEED_GOLD = { 1000, 5000, 10000, 30000, 80000, 150000, 300000, 800000, 2000000 };
	static final int[] NEED_LEVEL = { 10, 30, 60, 90, 110, 130, 160, 190, 220 };
	static final int[] NEED_STONE = { 20, 50, 100, 200, 400, 600, 1000, 1500, 2400 };
	static final int[] NEED_SELF = { 0, 0, 0, 0, 1, 2, 3, 4, 5 };
	// DEquip: per-level growth divisor and per-rank percent, by cof lv
	static final int[] GROWTH = { 1, 3, 7, 7, 10, 20 };
	static final int[] RANK_PCT = { 0, 0, 3, 6, 12, 22 };
	// OJewelGroup: exp to the next jewel level
	static final int[] JEWEL_EXP = { 30, 90, 270, 810, 2430, 7290, 21870, 65610, 999999 };

	/** Keys of equipment made here. */
	int serial;

	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		switch (php)
		{
		case "g_userItem":
		case "g_buyBag":
		case "g_cleanBag":
		case "g_userChip":
		case "g_equipLoad":
		case "g_equipUnload":
		case "g_equipEquipAll":
		case "g_equipLevelup":
		case "g_equipLevelupAll":
		case "g_equipRankup":
		case "g_dressLoad":
		case "b_dress_buy":
		case "j_equip":
		case "j_group":
		case "g_start_map":
		case "g_retun":
			break;
		default:
			return null;
		}
		JSONObject u = s.user(p);
		if (u == null)
			return s.fail("登录已失效");
		int[] before = stats(s, u);
		JSONObject r = apply(s, u, php, p);
		if (r.getInt("code") != 1)
			return r;
		// The stats the change made
		int[] after = stats(s, u);
		JSONArray add = u.getJSONArray("powAdd"), pct = u.getJSONArray("powPercent"), pow = u.getJSONArray("pow");
		int real = real(pow, add, pct);
		for (int i = 0; i < 6; i++)
		{
			add.put(i, add.getInt(i) + after[i] - before[i]);
			pct.put(i, pct.getInt(i) + after[6 + i] - before[6 + i]);
		}
		u.put("ability", u.getInt("ability") + real(pow, add, pct) - real);
		JSONObject d = r.getJSONObject("data");
		for (String k : new String[] { "powAdd", "powPercent", "ability" })
		{
			if (d.has(k))
				d.put(k, u.get(k));
		}
		return r;
	}

	JSONObject apply(GameServer s, JSONObject u, String php, Map<String, String> p) throws JSONException
	{
		JSONObject bag = u.getJSONObject("bag");
		switch (php)
		{
		case "g_userItem":
			return useItem(s, u, GameServer.num(p, "id"), GameServer.num(p, "num"));
		case "g_buyBag":
		{
			String key = p.get("key");
			if (!u.getJSONObject("bagMax").has(key))
				return s.fail("背包不存在");
			if (u.getInt("gem") < BAG_GEM)
				return s.fail("钻石不足");
			u.put("gem", u.getInt("gem") - BAG_GEM);
			JSONObject max = u.getJSONObject("bagMax");
			max.put(key, max.getInt(key) + BAG_SLOTS);
			return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("bagMax", max));
		}
		case "g_cleanBag":
			for (String k : BAGS)
			{
				bag.put(k, tidy(bag.getJSONArray(k)));
			}
			return s.ok(new JSONObject().put("item", bag));
		case "g_userChip":
			return userChip(s, u, p);
		case "g_equipLoad":
		{
			int i = indexOf(bag.getJSONArray("equip"), "one", p.get("key"));
			if (i < 0)
				return s.fail("装备不存在");
			load(s, u, i);
			return equipReply(s, u, false);
		}
		case "g_equipUnload":
		{
			JSONObject worn = u.getJSONObject("equip");
			String part = p.get("part");
			if (!worn.has(part))
				return s.fail("该位置没有装备");
			if (full(u, "equip", 1))
				return s.fail("装备背包已满");
			bag.getJSONArray("equip").put(worn.remove(part));
			return equipReply(s, u, false);
		}
		case "g_equipEquipAll":
		{
			// Each part takes the bag piece of the highest cof lv above the worn one (SActor.readOne).
			JSONArray eq = bag.getJSONArray("equip");
			for (int part = 1; part <= 10; part++)
			{
				JSONObject worn = u.getJSONObject("equip").optJSONObject("" + part);
				int best = -1, bestLv = worn == null ? 0 : s.find("cof_equip", worn.getInt("id")).getInt("lv");
				for (int i = 0; i < eq.length(); i++)
				{
					JSONObject c = s.find("cof_equip", eq.getJSONObject(i).getInt("id"));
					if (c.getInt("part") == part && c.getInt("lv") > bestLv)
					{
						best = i;
						bestLv = c.getInt("lv");
					}
				}
				if (best >= 0)
					load(s, u, best);
			}
			return equipReply(s, u, false);
		}
		case "g_equipLevelup":
		{
			JSONObject e = u.getJSONObject("equip").optJSONObject(p.get("part"));
			if (e == null)
				return s.fail("该位置没有装备");
			int lv = e.getInt("lv"), to = Math.min(lv + GameServer.num(p, "times"), levelCap(u));
			if (to <= lv)
				return s.fail("装备等级已达上限");
			int cost = levelCost(lv, to);
			if (u.getInt("money") < cost)
				return s.fail("金币不足");
			u.put("money", u.getInt("money") - cost);
			e.put("lv", to);
			return equipReply(s, u, true);
		}
		case "g_equipLevelupAll":
		{
			// Part by part, each piece as far as the gold goes
			boolean any = false;
			for (int part = 1; part <= 10; part++)
			{
				JSONObject e = u.getJSONObject("equip").optJSONObject("" + part);
				while (e != null && e.getInt("lv") < levelCap(u) && u.getInt("money") >= levelCost(e.getInt("lv"), e.getInt("lv") + 1))
				{
					u.put("money", u.getInt("money") - levelCost(e.getInt("lv"), e.getInt("lv") + 1));
					e.put("lv", e.getInt("lv") + 1);
					any = true;
				}
			}
			if (!any)
				return s.fail("金币不足");
			JSONObject d = equipReply(s, u, true);
			d.getJSONObject("data").remove("bag");
			return d;
		}
		case "g_equipRankup":
			return rankUp(s, u, p.get("part"));
		case "g_dressLoad":
		{
			int id = GameServer.num(p, "id");
			JSONObject dress = u.getJSONObject("equipDress");
			if (id == -1)
			{
				dress.remove(p.get("part"));
			}
			else
			{
				if (indexOf(bag.getJSONArray("show"), "id", id) < 0)
					return s.fail("没有这件时装");
				dress.put("" + s.find("cof_dress", id).getInt("type"), new JSONObject().put("id", id));
			}
			return s.ok(new JSONObject().put("equipDress", dress).put("powPercent", 0).put("ability", 0));
		}
		case "b_dress_buy":
			return dressBuy(s, u, p.get("id"));
		case "j_equip":
			return jewelEquip(s, u, p);
		case "j_group":
			return jewelGroup(s, u, p);
		case "g_start_map":
			return starMap(s, u, GameServer.num(p, "index"), GameServer.num(p, "times"));
		default:
			return recycle(s, u, GameServer.num(p, "type"), p.get("ones"));
		}
	}

	// ===== the bag =====

	/** code 1 energy, 2 gold, 3 exp: num x the amount in cof "ary"; 600 a gift pack: its "ary" list x num. */
	JSONObject useItem(GameServer s, JSONObject u, int id, int n) throws JSONException
	{
		JSONObject c = s.find("cof_item", id);
		if (c == null || n < 1 || Missions.count(u, id) < n)
			return s.fail("物品数量不足");
		int code = c.getInt("code");
		String key = code == 1 ? "energy" : code == 2 ? "money" : code == 3 ? "expNow" : null;
		if (key != null)
		{
			u.put(key, u.getInt(key) + Integer.parseInt(c.getString("ary")) * n);
		}
		else if (code == 600)
		{
			for (String it : c.getString("ary").split("\\|"))
			{
				String[] kv = it.split(":");
				Missions.give(s, u, kv[0], Integer.parseInt(kv[1]) * n);
			}
		}
		else
		{
			return s.fail("该物品不能使用");
		}
		Missions.take(u, id, n);
		return s.ok(new JSONObject().put("energy", u.getInt("energy")).put("money", u.getInt("money")).put("gem", u.getInt("gem"))
				.put("bag", u.getJSONObject("bag")).put("expNow", u.getInt("expNow")).put("pvp_def", u.getInt("pvp_def"))
				.put("petMoney", u.getInt("petMoney")).put("pay_mark", u.getJSONArray("pay_mark")).put("pet", u.getJSONObject("pet"))
				.put("msg", "使用成功"));
	}

	/** Sorted by id; stacks of one id put together. */
	static JSONArray tidy(JSONArray a) throws JSONException
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			JSONObject same = null;
			for (JSONObject x : l)
			{
				if (o.has("num") && x.getInt("id") == o.getInt("id"))
					same = x;
			}
			if (same != null)
				same.put("num", same.getInt("num") + o.getInt("num"));
			else
				l.add(o);
		}
		l.sort((x, y) -> Integer.compare(x.optInt("id"), y.optInt("id")));
		return new JSONArray(l);
	}

	/** c_num chips and u_num universal chips (item 30), needNum in all, make the chip's equipment. */
	JSONObject userChip(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONObject c = s.find("cof_chip", GameServer.num(p, "id"));
		JSONArray chips = u.getJSONObject("bag").getJSONArray("chip");
		int i = c == null ? -1 : indexOf(chips, "id", c.getInt("id"));
		if (i < 0)
			return s.fail("碎片不存在");
		// useChip sends the id only: the chips alone
		int cn = p.containsKey("c_num") ? GameServer.num(p, "c_num") : c.getInt("needNum");
		int un = p.containsKey("u_num") ? GameServer.num(p, "u_num") : 0;
		if (cn < 0 || un < 0 || cn + un < c.getInt("needNum") || chips.getJSONObject(i).getInt("num") < cn
				|| Missions.count(u, UNIVERSAL_CHIP) < un)
			return s.fail("碎片不足");
		if (full(u, "equip", 1))
			return s.fail("装备背包已满");
		takeChips(chips, i, cn);
		if (un > 0)
			Missions.take(u, UNIVERSAL_CHIP, un);
		u.getJSONObject("bag").getJSONArray("equip").put(newEquip(c.getInt("makeID")));
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")));
	}

	// ===== equipment =====

	/** Wears bag piece i in its part; the piece worn there goes to the bag. */
	void load(GameServer s, JSONObject u, int i) throws JSONException
	{
		JSONArray eq = u.getJSONObject("bag").getJSONArray("equip");
		JSONObject e = (JSONObject) eq.remove(i);
		String part = "" + s.find("cof_equip", e.getInt("id")).getInt("part");
		JSONObject worn = u.getJSONObject("equip");
		if (worn.has(part))
			eq.put(worn.get(part));
		worn.put(part, e);
	}

	JSONObject rankUp(GameServer s, JSONObject u, String part) throws JSONException
	{
		JSONObject e = u.getJSONObject("equip").optJSONObject(part);
		if (e == null)
			return s.fail("该位置没有装备");
		int rank = e.getInt("rank");
		if (s.find("cof_equip", e.getInt("id")).getInt("lv") < 3 || rank >= NEED_GOLD.length)
			return s.fail("该装备不能升阶");
		if (e.getInt("lv") < NEED_LEVEL[rank])
			return s.fail("装备等级不足");
		if (u.getInt("money") < NEED_GOLD[rank])
			return s.fail("金币不足");
		if (Missions.count(u, RANK_STONE) < NEED_STONE[rank])
			return s.fail("升阶材料不足");
		JSONArray eq = u.getJSONObject("bag").getJSONArray("equip");
		List<Integer> same = new ArrayList<Integer>();
		for (int i = eq.length() - 1; i >= 0; i--)
		{
			if (eq.getJSONObject(i).getInt("id") == e.getInt("id"))
				same.add(i);
		}
		if (same.size() < NEED_SELF[rank])
			return s.fail("同名装备不足");
		for (int i = 0; i < NEED_SELF[rank]; i++)
		{
			eq.remove(same.get(i));
		}
		u.put("money", u.getInt("money") - NEED_GOLD[rank]);
		Missions.take(u, RANK_STONE, NEED_STONE[rank]);
		e.put("rank", rank + 1);
		return equipReply(s, u, true);
	}

	JSONObject equipReply(GameServer s, JSONObject u, boolean money) throws JSONException
	{
		JSONObject d = new JSONObject();
		if (money)
			d.put("money", u.getInt("money"));
		// powAdd, powPercent and ability are filled in by answer
		return s.ok(d.put("bag", u.getJSONObject("bag")).put("equip", u.getJSONObject("equip")).put("powAdd", 0)
				.put("powPercent", 0).put("ability", 0));
	}

	/** OEquipLevelUp: twice the actor's level, less one. */
	static int levelCap(JSONObject u) throws JSONException
	{
		return u.getInt("level") * 2 - 1;
	}

	/** Gold from level `from` to `to` (OEquipLevelUp.getDisMoney). */
	static int levelCost(int from, int to)
	{
		int sum = 0;
		for (int i = from; i < to; i++)
		{
			sum += i * i * 2 + i * 3 + 5;
		}
		return sum;
	}

	JSONObject newEquip(int id) throws JSONException
	{
		return new JSONObject().put("id", id).put("lv", 0).put("rank", 0).put("one", "ek_i" + (++serial));
	}

	// ===== outfits =====

	/** Shop ids "1" or "1,2,": each at price x discount / 10 gems. */
	JSONObject dressBuy(GameServer s, JSONObject u, String ids) throws JSONException
	{
		JSONArray show = u.getJSONObject("bag").getJSONArray("show");
		List<Integer> got = new ArrayList<Integer>();
		int cost = 0;
		for (String id : ids.split(","))
		{
			if (id.length() == 0)
				continue;
			JSONObject c = s.find("cof_dress_shop", Integer.parseInt(id));
			if (c == null || c.getInt("price") < 0)
				return s.fail("该时装不能购买");
			if (indexOf(show, "id", c.getInt("eid")) >= 0 || got.contains(c.getInt("eid")))
				return s.fail("已拥有该时装");
			cost += c.getInt("price") * c.getInt("discount") / 10;
			got.add(c.getInt("eid"));
		}
		if (got.isEmpty())
			return s.fail("没有选中的物品");
		if (u.getInt("gem") < cost)
			return s.fail("钻石不足");
		if (full(u, "show", got.size()))
			return s.fail("时装背包已满");
		u.put("gem", u.getInt("gem") - cost);
		for (int id : got)
		{
			show.put(new JSONObject().put("id", id));
		}
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("gem", u.getInt("gem")));
	}

	// ===== jewels =====

	/** del 1: the jewel `one` at part/jindex back to the bag; del 0: bag jewel `one` into it (a jewel there goes to the bag). */
	JSONObject jewelEquip(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONArray jb = u.getJSONObject("bag").getJSONArray("jewel");
		JSONObject all = u.getJSONObject("jewel");
		String part = p.get("part"), slot = p.get("jindex"), one = p.get("one");
		int pn = GameServer.num(p, "part"), sn = GameServer.num(p, "jindex");
		if (pn < 1 || pn > 10 || sn < 1 || sn > 5)
			return s.fail("位置错误");
		JSONObject at = all.optJSONObject(part);
		JSONObject old = at == null ? null : at.optJSONObject(slot);
		if (GameServer.num(p, "del") == 1)
		{
			if (old == null || !old.getString("one").equals(one))
				return s.fail("宝石不存在");
			if (full(u, "jewel", 1))
				return s.fail("宝石背包已满");
			jb.put(at.remove(slot));
		}
		else
		{
			int i = indexOf(jb, "one", one);
			if (i < 0)
				return s.fail("宝石不存在");
			if (at == null)
				all.put(part, at = new JSONObject());
			at.put(slot, jb.remove(i));
			if (old != null)
				jb.put(old);
		}
		return jewelReply(s, u);
	}

	/** Feeds bag jewels `ones` to the one at part/jindex: each gives its exp plus a third of its level's step. */
	JSONObject jewelGroup(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONObject at = u.getJSONObject("jewel").optJSONObject(p.get("part"));
		JSONObject j = at == null ? null : at.optJSONObject(p.get("jindex"));
		if (j == null)
			return s.fail("宝石不存在");
		JSONArray jb = u.getJSONObject("bag").getJSONArray("jewel");
		List<String> ones = new ArrayList<String>();
		for (String one : p.get("ones").split(","))
		{
			if (one.length() > 0)
			{
				if (indexOf(jb, "one", one) < 0 || ones.contains(one))
					return s.fail("宝石不存在");
				ones.add(one);
			}
		}
		if (ones.isEmpty())
			return s.fail("请选择合成宝石");
		int exp = j.getInt("exp");
		for (String one : ones)
		{
			JSONObject f = (JSONObject) jb.remove(indexOf(jb, "one", one));
			exp += f.getInt("exp") + JEWEL_EXP[f.getInt("id") % 10] / 3;
		}
		// Level up (id + 1) while the exp reaches the step and the next jewel exists
		while (exp >= JEWEL_EXP[j.getInt("id") % 10] && s.find("cof_jewel", j.getInt("id") + 1) != null)
		{
			exp -= JEWEL_EXP[j.getInt("id") % 10];
			j.put("id", j.getInt("id") + 1);
		}
		j.put("exp", Math.min(exp, JEWEL_EXP[j.getInt("id") % 10]));
		return jewelReply(s, u);
	}

	JSONObject jewelReply(GameServer s, JSONObject u) throws JSONException
	{
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("jewel", u.getJSONObject("jewel")).put("powAdd", 0)
				.put("ability", 0));
	}

	// ===== the job book =====

	/** Reads `times` chapters of book `index` at 3 stars each; the last chapter of a book raises the job level. */
	JSONObject starMap(GameServer s, JSONObject u, int index, int times) throws JSONException
	{
		JSONArray books = s.cof.getJSONArray("cof_star_map");
		if (index < 0 || index >= books.length() || times < 1)
			return s.fail("职业手册不存在");
		JSONObject map = u.getJSONObject("starMap");
		int read = map.optInt("book_" + index), max = books.getJSONObject(index).getInt("maxPage") * 6;
		if (read + times > max)
			return s.fail("本卷已读完");
		if (u.getInt("star") < times * STAR_COST)
			return s.fail("星数不足");
		u.put("star", u.getInt("star") - times * STAR_COST);
		map.put("book_" + index, read + times);
		if (read + times == max)
			u.put("jobLevel", u.getInt("jobLevel") + 1);
		return s.ok(new JSONObject().put("jobLevel", u.getInt("jobLevel")).put("star", u.getInt("star")).put("ability", 0)
				.put("starMap", map).put("powAdd", 0).put("powPercent", 0));
	}

	// ===== recycling =====

	/** type 1 equipment keys, 3 chips "id|num", 2 pet keys, comma-joined: vouchers (and gold for equipment) as SRecycle shows them. */
	JSONObject recycle(GameServer s, JSONObject u, int type, String ones) throws JSONException
	{
		JSONObject bag = u.getJSONObject("bag");
		JSONArray pets = u.getJSONObject("pet").getJSONArray("ary");
		int voucher = 0, gold = 0;
		List<String> keys = new ArrayList<String>();
		for (String k : ones.split(","))
		{
			if (k.length() > 0)
				keys.add(k);
		}
		if (keys.isEmpty())
			return s.fail("请选择要回收的物品");
		// Checked first, taken after, so a refusal changes nothing
		for (int pass = 0; pass < 2; pass++)
		{
			for (String k : keys)
			{
				if (type == 1)
				{
					JSONArray eq = bag.getJSONArray("equip");
					int i = indexOf(eq, "one", k);
					if (i < 0)
						return s.fail("装备不存在");
					if (pass == 1)
					{
						JSONObject e = (JSONObject) eq.remove(i);
						int lv = s.find("cof_equip", e.getInt("id")).getInt("lv");
						voucher += (e.getInt("lv") * lv + lv * lv * 10 + lv * e.getInt("rank") * 15) / 3;
						gold += levelCost(0, e.getInt("lv")) / 2;
					}
				}
				else if (type == 3)
				{
					String[] in = k.split("\\|");
					JSONArray chips = bag.getJSONArray("chip");
					int i = indexOf(chips, "id", Integer.parseInt(in[0])), n = Integer.parseInt(in[1]);
					if (i < 0 || n < 1 || chips.getJSONObject(i).getInt("num") < n)
						return s.fail("碎片不足");
					if (pass == 1)
					{
						int lv = s.find("cof_chip", Integer.parseInt(in[0])).getInt("lv");
						voucher += lv * lv * n / 3;
						takeChips(chips, i, n);
					}
				}
				else if (type == 2)
				{
					int i = indexOf(pets, "one", k);
					if (i < 0)
						return s.fail("宠物不存在");
					if (k.equals(u.optString("equipPet")) || u.getJSONArray("equipPets").join(",").contains("\"" + k + "\""))
						return s.fail("出战宠物不能回收");
					if (pass == 1)
					{
						JSONObject pet = (JSONObject) pets.remove(i);
						int lv = s.find("cof_pet", pet.getInt("id")).getInt("lv");
						voucher += (pet.getInt("lv") * lv + lv * lv * 10 + lv * pet.getInt("rank") * 15) / 3;
					}
				}
				else
				{
					return s.fail("回收类型错误");
				}
			}
		}
		String wallet = type == 2 ? "petMoney" : "equipMoney";
		u.put(wallet, u.getInt(wallet) + voucher);
		u.put("money", u.getInt("money") + gold);
		return s.ok(new JSONObject().put("bag", bag).put("pet", u.getJSONObject("pet")).put("petMoney", u.getInt("petMoney"))
				.put("equipMoney", u.getInt("equipMoney")).put("money", u.getInt("money")).put("gMoney", voucher).put("gMoney2", gold));
	}

	// ===== helpers =====

	/** The actor's stats from worn equipment (DEquip's growth and rank percent), socketed jewels, worn outfits and the job book: 6 adds, then 6 percents. */
	static int[] stats(GameServer s, JSONObject u) throws JSONException
	{
		int[] st = new int[12];
		JSONObject worn = u.getJSONObject("equip");
		for (Iterator<String> it = worn.keys(); it.hasNext();)
		{
			JSONObject e = worn.getJSONObject(it.next());
			JSONObject c = s.find("cof_equip", e.getInt("id"));
			String[] k = { "hp", "watk", "fatk", "wdef", "fdef", "speed" };
			int lv = c.getInt("lv");
			for (int i = 0; i < 6; i++)
			{
				int base = c.getInt(k[i]);
				st[i] += base + (base > 0 ? e.getInt("lv") * (base / GROWTH[lv - 1]) : 0);
				st[6 + i] += e.getInt("rank") * RANK_PCT[lv - 1];
			}
		}
		JSONObject jewels = u.getJSONObject("jewel");
		for (Iterator<String> it = jewels.keys(); it.hasNext();)
		{
			JSONObject part = jewels.getJSONObject(it.next());
			for (Iterator<String> it2 = part.keys(); it2.hasNext();)
			{
				JSONObject c = s.find("cof_jewel", part.getJSONObject(it2.next()).getInt("id"));
				st[c.getInt("type")] += c.getInt("num");
			}
		}
		JSONObject dress = u.getJSONObject("equipDress");
		for (Iterator<String> it = dress.keys(); it.hasNext();)
		{
			JSONObject c = s.find("cof_dress", dress.getJSONObject(it.next()).getInt("id"));
			if (c.getInt("add_type") > 0)
				st[6 + c.getInt("add_type") - 1] += c.getInt("add_p");
		}
		// SAstrolabe: chapter n of book b adds (b+1)² x 7 to stat n % 6
		JSONObject map = u.getJSONObject("starMap");
		for (Iterator<String> it = map.keys(); it.hasNext();)
		{
			String k = it.next();
			int b = Integer.parseInt(k.split("_")[1]);
			for (int n = 0; n < map.getInt(k); n++)
			{
				st[n % 6] += (b + 1) * (b + 1) * 7;
			}
		}
		return st;
	}

	/** The sum of DActor.setRealStatus's six stats. */
	static int real(JSONArray pow, JSONArray add, JSONArray pct) throws JSONException
	{
		int sum = 0;
		for (int i = 0; i < 6; i++)
		{
			sum += (int) ((pow.getInt(i) + add.getInt(i)) * (1 + pct.getInt(i) / 100f));
		}
		return sum;
	}

	/** True when `n` more entries don't fit the bag `key`. */
	static boolean full(JSONObject u, String key, int n) throws JSONException
	{
		return u.getJSONObject("bag").getJSONArray(key).length() + n > u.getJSONObject("bagMax").getInt(key);
	}

	static void takeChips(JSONArray chips, int i, int n) throws JSONException
	{
		JSONObject o = chips.getJSONObject(i);
		o.put("num", o.getInt("num") - n);
		if (o.getInt("num") <= 0)
			chips.remove(i);
	}

	/** The index of the entry whose `k` equals `v`, or -1. */
	static int indexOf(JSONArray a, String k, Object v) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
		{
			if (String.valueOf(v).equals(a.getJSONObject(i).optString(k)))
				return i;
		}
		return -1;
	}
}
