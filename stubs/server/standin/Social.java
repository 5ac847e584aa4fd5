// A plain stand-in for the game's server: the requests of dating, company, PvP, glory hall, rank lists, cat market, practice room and profile.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dating (g_date*), company (z_*), PvP (pvp_list, pvp_add, pvp_start, pvp_over), glory hall
 * (g_dt*), rank lists (b_rank), cat market (g_cat*), practice room (g_study_*) and profile
 * (c_face, c_name, c_code). The account's side lives in the playing actor; the other players
 * (a few of the server's own), their companies, the PvP ladder and the glory hall live in a
 * world kept per server.
 */
class Social implements GameServer.Feature
{
	/** The other players: akey, name, level, ability (power), gems, VIP level. */
	static final Object[][] NPCS = { { "ak_20001_0", "小雨", 30, 80, 800, 2 }, { "ak_20002_0", "阿雅", 35, 150, 3000, 5 },
			{ "ak_20003_0", "林可", 40, 400, 5000, 8 }, { "ak_20004_0", "美琪", 25, 60, 200, 1 },
			{ "ak_20005_0", "思思", 28, 90, 500, 0 }, { "ak_20006_0", "小美", 26, 70, 300, 0 } };
	/** Gift codes and what each gives (an ItemList), once per character. */
	static final String CODES = "{\"VENUS2024\":[{\"id\":3,\"type\":0,\"num\":2},{\"id\":13,\"type\":0,\"num\":1}]}";
	/** Gifts: a date chapter with all parts at 3 stars (g_dateGift1), one part at 3 stars (g_dateGift2). */
	static final String DATE_GIFT1 = "[{\"id\":3,\"type\":0,\"num\":2},{\"id\":13,\"type\":0,\"num\":1}]";
	static final String DATE_GIFT2 = "[{\"id\":3,\"type\":0,\"num\":1}]";
	/** Chapters of each date level (DDate.getbfb), index = level 1..7. */
	static final int[] DATE_CHAPS = { 0, 2, 3, 3, 4, 4, 4, 4 };
	static final int DATE_ENERGY = 8, CREATE_GEM = 600, PVP_ADD_GEM = 50, NAME_GEM = 300, TASK_UPDATE_GEM = 100;
	static final int CAT_TICKET = 35, STUDY_ADD = 1800;
	/** Free practice-time exchanges by VIP level (OStudy). */
	static final int[] STUDY_FREE = { 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 4 };
	/** Company: staff cap by person level; level-up cost by level (other departments half); tasks for the HQ bar. */
	static final int[] STAFF_MAX = { 20, 30, 45, 60, 80, 100, 120, 150, 180, 220 };
	static final int[] LEVEL_COST = { 2000, 8000, 16000, 40000, 100000, 250000, 600000, 1000000, 5000000, 999999999 };
	static final int[] LEVEL_TASKS = { 0, 8, 30, 80, 200, 550, 1000, 2400, 4800, 9999 };
	/** Contribution of a company task by its level 3..6 (CSBusiness). */
	static final int[] TASK_GAIN = { 0, 0, 0, 5, 10, 20, 35 };
	/** Investments by type: 1 gold, 2 and 3 gems (CSFinance): price code, price, contribution. */
	static final int[][] INVEST = { {}, { 1, 8000, 10 }, { 0, 20, 50 }, { 0, 100, 180 } };
	static final String[] DEPTS = { "main", "finance", "business", "person", "shop" };

	static final Map<GameServer, JSONObject> WORLDS = new WeakHashMap<GameServer, JSONObject>();

	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		switch (php)
		{
		case "g_dateRand":
		case "g_dateExchange":
		case "g_dateGet":
		case "g_dateMission":
		case "g_dateGift1":
		case "g_dateGift2":
		case "z_find":
		case "z_addAudits":
		case "z_creat":
		case "z_findactor":
		case "z_addActor":
		case "z_exit":
		case "z_dismiss":
		case "z_oexit":
		case "z_appoint":
		case "z_invest":
		case "z_notice":
		case "z_shop_buy":
		case "z_taskupdate":
		case "z_taskover":
		case "z_levelup":
		case "pvp_list":
		case "pvp_add":
		case "pvp_start":
		case "pvp_over":
		case "g_dtGet":
		case "g_dtActor":
		case "g_dtRp":
		case "b_rank":
		case "g_catbuy":
		case "g_catupdate":
		case "g_study_start":
		case "g_study_over":
		case "g_study_add":
		case "c_face":
		case "c_name":
		case "c_code":
			break;
		default:
			return null;
		}
		JSONObject u = s.user(p);
		if (u == null)
			return s.fail("登录已失效");
		synchronized (WORLDS)
		{
			JSONObject w = world(s);
			switch (php)
			{
			case "g_dateRand":
				return dateRand(s, u, p);
			case "g_dateExchange":
				return dateExchange(s, u, p);
			case "g_dateGet":
				return dateGet(s, u);
			case "g_dateMission":
				return dateMission(s, u, p);
			case "g_dateGift1":
			case "g_dateGift2":
				return dateGift(s, u, p, php.endsWith("2"));
			case "pvp_list":
				return pvpList(s, u, w);
			case "pvp_add":
				return pvpAdd(s, u);
			case "pvp_start":
				return pvpStart(s, u, w, p);
			case "pvp_over":
				return pvpOver(s, u, w, p);
			case "g_dtGet":
				return s.ok(new JSONObject().put("glory", w.getJSONArray("glory")));
			case "g_dtActor":
				return dtActor(s, u, w, p);
			case "g_dtRp":
				return dtRp(s, u, w, p);
			case "b_rank":
				return rank(s, u, w, p);
			case "g_catupdate":
				return catUpdate(s, u, p);
			case "g_catbuy":
				return catBuy(s, u, p);
			case "g_study_start":
				return studyStart(s, u, p);
			case "g_study_over":
				return studyOver(s, u);
			case "g_study_add":
				return studyAdd(s, u);
			case "c_face":
				return face(s, u);
			case "c_name":
				return name(s, u, p);
			case "c_code":
				return code(s, u, p);
			default:
				return company(s, u, w, php, p);
			}
		}
	}

	// ===== the world: other players, companies, the ladder, the glory hall =====

	static JSONObject world(GameServer s) throws JSONException
	{
		JSONObject w = WORLDS.get(s);
		if (w != null)
			return w;
		w = new JSONObject();
		JSONObject npcs = new JSONObject();
		JSONArray ladder = new JSONArray();
		for (Object[] n : NPCS)
		{
			JSONObject a = new JSONObject(s.actorTemplate.toString());
			String akey = (String) n[0];
			a.put("uid", Integer.parseInt(akey.substring(3, 8))).put("akey", akey).put("name", n[1]).put("nickname", n[1])
					.put("level", n[2]).put("ability", n[3]).put("gem", n[4]).put("vipLevel", n[5])
					.put("sid", s.player.getInt("sid"));
			npcs.put(akey, a);
		}
		// The ladder by power, strongest first
		for (String k : new String[] { "ak_20003_0", "ak_20002_0", "ak_20005_0", "ak_20001_0", "ak_20006_0", "ak_20004_0" })
		{
			ladder.put(k);
		}
		JSONObject cps = new JSONObject();
		cps.put("1", newCompany(s, 1, "ak_20002_0", npcs, "星光公司", "一起加油"));
		staff(s, cps.getJSONObject("1"), npcs.getJSONObject("ak_20004_0"), 0);
		cps.put("2", newCompany(s, 2, "ak_20003_0", npcs, "月影娱乐", "做最好的偶像"));
		staff(s, cps.getJSONObject("2"), npcs.getJSONObject("ak_20005_0"), 3);
		JSONArray glory = new JSONArray();
		for (String k : new String[] { "ak_20003_0", "ak_20002_0", "ak_20001_0" })
		{
			JSONObject a = npcs.getJSONObject(k);
			glory.put(new JSONObject().put("key", k).put("cost", a.getInt("gem")).put("name", a.getString("name"))
					.put("vip", a.getInt("vipLevel")).put("rq", 0));
		}
		w.put("npcs", npcs).put("ladder", ladder).put("companies", cps).put("nextCid", 3).put("glory", glory);
		WORLDS.put(s, w);
		return w;
	}

	/** The other player or the playing actor with this akey, or null. */
	static JSONObject actor(JSONObject u, JSONObject w, String akey) throws JSONException
	{
		return u.getString("akey").equals(akey) ? u : w.getJSONObject("npcs").optJSONObject(akey);
	}

	// ===== dating =====

	/** The date entry {gift, data[3][3]} of level s (1-based) chapter c (1-based), made when missing. */
	static JSONObject date(JSONObject u, int s, int c) throws JSONException
	{
		JSONObject lv = u.getJSONObject("date").optJSONObject("" + s);
		if (lv == null)
			u.getJSONObject("date").put("" + s, lv = new JSONObject());
		JSONObject d = lv.optJSONObject("" + c);
		if (d == null)
			lv.put("" + c, d = new JSONObject().put("gift", 0).put("data", new JSONArray("[[0,0,0],[0,0,0],[0,0,0]]")));
		return d;
	}

	static int chip(JSONObject u, JSONObject card) throws JSONException
	{
		JSONObject lv = u.getJSONObject("date").optJSONObject("" + (card.getInt("s") + 1));
		JSONObject d = lv == null ? null : lv.optJSONObject("" + (card.getInt("c") + 1));
		return d == null ? 0 : d.getJSONArray("data").getJSONArray(card.getInt("d")).getInt(card.getInt("i"));
	}

	/** The chips of date level now (1-based) in order, as cards {s, c, d, i} (0-based). */
	static List<JSONObject> chips(int now) throws JSONException
	{
		List<JSONObject> l = new ArrayList<JSONObject>();
		int lv = Math.max(1, Math.min(7, now));
		for (int c = 0; c < DATE_CHAPS[lv]; c++)
			for (int d = 0; d < 3; d++)
				for (int i = 0; i < 3; i++)
					l.add(new JSONObject().put("s", lv - 1).put("c", c).put("d", d).put("i", i));
		return l;
	}

	/** The first chip of the level not yet owned and not among the cards; else the first not among them. */
	static JSONObject nextChip(JSONObject u, int now, JSONArray cards) throws JSONException
	{
		JSONObject other = null;
		for (JSONObject ch : chips(now))
		{
			boolean taken = false;
			for (int k = 0; k < cards.length(); k++)
			{
				taken |= ch.toString().equals(cards.getJSONObject(k).toString());
			}
			if (taken)
				continue;
			if (chip(u, ch) == 0)
				return ch;
			if (other == null)
				other = ch;
		}
		return other;
	}

	static JSONObject dateCards(GameServer s, JSONObject u, JSONObject r) throws JSONException
	{
		return s.ok(r.put("dateTemp", u.getJSONArray("dateTemp")).put("dateExchangeTimes", u.getJSONArray("dateExchangeTimes")));
	}

	JSONObject dateRand(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		if (u.getInt("dateTimes") <= 0)
			return s.fail("抽取次数不足");
		int now = GameServer.num(p, "now");
		JSONArray cards = new JSONArray();
		for (int k = 0; k < 3; k++)
		{
			cards.put(nextChip(u, now, cards));
		}
		u.put("dateTimes", u.getInt("dateTimes") - 1).put("dateTemp", cards).put("dateNow", now)
				.put("dateExchangeTimes", new JSONArray("[0,0,0]"));
		return dateCards(s, u, new JSONObject().put("dateTimes", u.getInt("dateTimes")));
	}

	JSONObject dateExchange(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONArray cards = u.optJSONArray("dateTemp");
		int index = GameServer.num(p, "index");
		if (cards == null || index < 0 || index > 2)
			return s.fail("没有可更换的卡片");
		JSONArray times = u.getJSONArray("dateExchangeTimes");
		int price = (times.getInt(index) + 1) * (u.getInt("vipLevel") >= 10 ? 10 : 20);
		String err = Shops.spend(s, u, 0, price);
		if (err != null)
			return s.fail(err);
		JSONObject next = nextChip(u, GameServer.num(p, "now"), cards);
		if (next != null)
			cards.put(index, next);
		times.put(index, times.getInt(index) + 1);
		return dateCards(s, u, new JSONObject().put("gem", u.getInt("gem")));
	}

	JSONObject dateGet(GameServer s, JSONObject u) throws JSONException
	{
		JSONArray cards = u.optJSONArray("dateTemp");
		if (cards == null)
			return s.fail("没有抽取的卡片");
		for (int k = 0; k < cards.length(); k++)
		{
			JSONObject ch = cards.getJSONObject(k);
			JSONArray part = date(u, ch.getInt("s") + 1, ch.getInt("c") + 1).getJSONArray("data").getJSONArray(ch.getInt("d"));
			part.put(ch.getInt("i"), Math.max(1, part.getInt(ch.getInt("i"))));
		}
		u.remove("dateTemp");
		return s.ok(new JSONObject().put("date", u.getJSONObject("date")));
	}

	/** A date story played: its part gets one star per 100 points (chips at 2), the chapter's gift opens at 3 stars everywhere. */
	JSONObject dateMission(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		JSONObject d = date(u, GameServer.num(p, "s"), GameServer.num(p, "c"));
		int part = GameServer.num(p, "d");
		if (part < 0 || part > 2)
			return s.fail("约会不存在");
		JSONArray chips = d.getJSONArray("data").getJSONArray(part);
		for (int i = 0; i < 3; i++)
		{
			if (chips.getInt(i) < 1)
				return s.fail("约会碎片不足");
		}
		if (u.getInt("energy") < DATE_ENERGY)
			return s.fail("体力不足8点");
		for (int i = 0; i < Math.min(3, GameServer.num(p, "score")); i++)
		{
			chips.put(i, Math.max(2, chips.getInt(i)));
		}
		boolean all = true;
		for (int k = 0; k < 3; k++)
			for (int i = 0; i < 3; i++)
				all &= d.getJSONArray("data").getJSONArray(k).getInt(i) >= 2;
		if (all && d.getInt("gift") == 0)
			d.put("gift", 1);
		// What OMissionSuccessful shows for a date: level x 14 exp, (job level + 1)^2 x 60 gold
		int job = u.getInt("jobLevel") + 1;
		u.put("energy", u.getInt("energy") - DATE_ENERGY).put("expNow", u.getInt("expNow") + u.getInt("level") * 14)
				.put("money", u.getInt("money") + job * job * 60);
		return s.ok(new JSONObject().put("date", u.getJSONObject("date")).put("energy", u.getInt("energy"))
				.put("expNow", u.getInt("expNow")).put("money", u.getInt("money")));
	}

	JSONObject dateGift(GameServer s, JSONObject u, Map<String, String> p, boolean part) throws JSONException
	{
		JSONObject d = date(u, GameServer.num(p, "s"), GameServer.num(p, "c"));
		JSONArray gifts;
		if (part)
		{
			int k = GameServer.num(p, "d");
			JSONArray chips = k >= 0 && k <= 2 ? d.getJSONArray("data").getJSONArray(k) : null;
			if (chips == null || chips.getInt(0) != 2 || chips.getInt(1) != 2 || chips.getInt(2) != 2)
				return s.fail("三星通关即可领取首通礼包");
			// Taken: ODateMain shows a part whose first value is 3 as taken
			d.getJSONArray("data").put(k, new JSONArray("[3,3,3]"));
			gifts = new JSONArray(DATE_GIFT2);
		}
		else
		{
			if (d.getInt("gift") != 1)
				return s.fail(d.getInt("gift") == 2 ? "已领取奖励" : "三星通关章节内所有关卡即可领取礼包");
			d.put("gift", 2);
			gifts = new JSONArray(DATE_GIFT1);
		}
		JSONArray got = Shops.giveList(s, u, gifts);
		return s.ok(new JSONObject().put("date", u.getJSONObject("date")).put("bag", u.getJSONObject("bag")).put("gitem", got));
	}

	// ===== company =====

	static JSONObject newCompany(GameServer s, int cid, String boss, JSONObject npcs, String name, String decl) throws JSONException
	{
		JSONObject level = new JSONObject();
		for (String k : DEPTS)
		{
			level.put(k, 1);
		}
		JSONObject c = new JSONObject().put("sid", s.player.getInt("sid")).put("boss_akey", boss).put("name", name)
				.put("declaration", decl).put("cid", cid).put("notice", "欢迎加入" + name).put("money", 0).put("levelbar", -1)
				.put("level", level).put("staffs", new JSONObject()).put("audits", new JSONArray());
		if (npcs != null)
			staff(s, c, npcs.getJSONObject(boss), 10);
		return c;
	}

	static void staff(GameServer s, JSONObject c, JSONObject a, int job) throws JSONException
	{
		c.getJSONObject("staffs").put(a.getString("akey"),
				new JSONObject().put("job", job).put("money", 0).put("name", a.getString("name")).put("time", s.now()));
	}

	/** The company's tasks for a new member: one of each cof_company_task, none done. */
	static void joined(GameServer s, JSONObject u, int cid) throws JSONException
	{
		JSONArray tasks = new JSONArray();
		JSONArray cof = s.cof.getJSONArray("cof_company_task");
		for (int i = 0; i < cof.length(); i++)
		{
			tasks.put(new JSONObject().put("id", cof.getJSONObject(i).getInt("id")).put("over", false));
		}
		u.put("company_id", cid).put("company_task", tasks).put("company_get_times", 0);
	}

	static JSONObject idOnly(GameServer s, JSONObject u) throws JSONException
	{
		return s.ok(new JSONObject().put("company_id", u.getInt("company_id")));
	}

	static JSONObject staffs(GameServer s, JSONObject c) throws JSONException
	{
		return s.ok(new JSONObject().put("staffs", c.getJSONObject("staffs")));
	}

	JSONObject company(GameServer s, JSONObject u, JSONObject w, String php, Map<String, String> p) throws JSONException
	{
		JSONObject cps = w.getJSONObject("companies");
		int cid = u.getInt("company_id");
		JSONObject own = cid >= 0 ? cps.optJSONObject("" + cid) : null;
		String akey = u.getString("akey");
		if (php.equals("z_find"))
		{
			int want = GameServer.num(p, "cid");
			JSONArray list = new JSONArray();
			if (own != null && (want == -1 || want == cid))
				list.put(own);
			else if (want == -1)
			{
				for (Iterator<String> it = cps.keys(); it.hasNext();)
				{
					list.put(cps.getJSONObject(it.next()));
				}
			}
			else if (cps.optJSONObject("" + want) != null)
				list.put(cps.getJSONObject("" + want));
			else
				return s.fail("公司不存在");
			return s.ok(new JSONObject().put("cps", list).put("company_id", cid).put("company_task", u.getJSONArray("company_task")));
		}
		if (php.equals("z_addAudits"))
		{
			JSONObject c = cps.optJSONObject(p.get("cid"));
			if (own != null)
				return s.fail("已加入公司");
			if (c == null)
				return s.fail("公司不存在");
			if (c.getJSONObject("staffs").length() >= STAFF_MAX[c.getJSONObject("level").getInt("person")])
				return s.fail("公司员工已满");
			// The other players' bosses take an applicant at once.
			staff(s, c, u, 0);
			joined(s, u, c.getInt("cid"));
			return s.ok(new JSONObject());
		}
		if (php.equals("z_creat"))
		{
			if (own != null)
				return s.fail("已加入公司");
			if (p.get("name").trim().isEmpty())
				return s.fail("请输入公司名");
			String err = Shops.spend(s, u, 0, CREATE_GEM);
			if (err != null)
				return s.fail(err);
			int id = w.getInt("nextCid");
			w.put("nextCid", id + 1);
			JSONObject c = newCompany(s, id, akey, null, p.get("name"), p.get("declaration"));
			staff(s, c, u, 10);
			// The other players with no company apply to the new one
			for (Object[] n : NPCS)
			{
				if (companyOf(cps, (String) n[0]) == null)
					c.getJSONArray("audits").put(n[0]);
			}
			cps.put("" + id, c);
			joined(s, u, id);
			return s.ok(new JSONObject().put("company_id", id).put("company", c).put("gem", u.getInt("gem")));
		}
		if (php.equals("z_findactor"))
		{
			JSONObject actors = new JSONObject();
			for (String k : p.get("keys").split(","))
			{
				JSONObject a = actor(u, w, k);
				if (a == null)
					return s.fail("玩家不存在");
				actors.put(k, new JSONObject().put("level", a.getInt("level")).put("name", a.getString("name"))
						.put("ability", a.getInt("ability")));
			}
			return s.ok(new JSONObject().put("actors", actors));
		}
		if (own == null)
			return s.fail("尚未加入公司");
		JSONObject staffs = own.getJSONObject("staffs");
		JSONObject me = staffs.getJSONObject(akey);
		int job = me.getInt("job");
		boolean boss = own.getString("boss_akey").equals(akey);
		JSONObject level = own.getJSONObject("level");
		switch (php)
		{
		case "z_addActor":
		{
			if (job < 5)
				return s.fail("主管以上才可审批简历");
			int type = GameServer.num(p, "type");
			JSONArray audits = own.getJSONArray("audits");
			JSONArray left = new JSONArray();
			List<String> keys = java.util.Arrays.asList(p.get("akeys").split(","));
			for (int i = 0; i < audits.length(); i++)
			{
				String k = audits.getString(i);
				if (type == 3 || !keys.contains(k))
				{
					if (type != 3)
						left.put(k);
					continue;
				}
				if (type == 1)
				{
					if (staffs.length() >= STAFF_MAX[level.getInt("person")])
						return s.fail("公司员工已满");
					staff(s, own, actor(u, w, k), 0);
				}
			}
			own.put("audits", left);
			String msg = type == 1 ? "已录用" : type == 2 ? "已拒绝" : "已忽略全部申请";
			return s.ok(new JSONObject().put("staffs", staffs).put("audits", left).put("msg", msg));
		}
		case "z_exit":
			if (boss)
				return s.fail("董事长不能离开公司");
			staffs.remove(akey);
			u.put("company_id", -1).put("company_task", new JSONArray());
			return idOnly(s, u);
		case "z_dismiss":
			if (!boss)
				return s.fail("只有董事长才可解散公司");
			if (staffs.length() > 1)
				return s.fail("必须辞退公司全部员工才能解散公司！");
			cps.remove("" + cid);
			u.put("company_id", -1).put("company_task", new JSONArray());
			return idOnly(s, u);
		case "z_oexit":
		case "z_appoint":
		{
			String k = p.get("akey");
			boolean appoint = php.equals("z_appoint");
			if (job < 5)
				return s.fail(appoint ? "主管以上才有任命权" : "主管以上才有辞退权");
			if (k.equals(akey))
				return s.fail("自己不能操作自己");
			if (!staffs.has(k))
				return s.fail("该员工不存在");
			if (k.equals(own.getString("boss_akey")))
				return s.fail("不能操作董事长");
			if (!appoint)
			{
				staffs.remove(k);
				return staffs(s, own);
			}
			int to = GameServer.num(p, "job");
			if (to != 0 && to != 3 && to != 5 && to != 7)
				return s.fail("职务不存在");
			staffs.getJSONObject(k).put("job", to);
			return staffs(s, own);
		}
		case "z_invest":
		{
			int type = GameServer.num(p, "type");
			if (type < 1 || type > 3)
				return s.fail("投资方式不存在");
			if (u.getInt("company_get_times") >= level.getInt("finance") + 1)
				return s.fail("投资已达最大次数");
			String err = Shops.spend(s, u, INVEST[type][0], INVEST[type][1]);
			if (err != null)
				return s.fail(err);
			me.put("money", me.getInt("money") + INVEST[type][2]);
			own.put("money", own.getInt("money") + INVEST[type][2]);
			u.put("company_get_times", u.getInt("company_get_times") + 1);
			return s.ok(new JSONObject().put("staffs", staffs).put("cp_money", own.getInt("money")).put("money", u.getInt("money"))
					.put("gem", u.getInt("gem")).put("company_get_times", u.getInt("company_get_times")));
		}
		case "z_notice":
			if (job < 7)
				return s.fail("只有经理以上才可设置公告");
			own.put("notice", p.get("notice"));
			return s.ok(new JSONObject().put("notice", own.getString("notice")));
		case "z_shop_buy":
		{
			JSONObject g = s.find("cof_company_shop", GameServer.num(p, "id"));
			if (g == null)
				return s.fail("物品不存在");
			JSONObject times = u.getJSONObject("times_make");
			if (level.getInt("shop") < g.getInt("level"))
				return s.fail(g.getInt("level") + "级贩卖机上架该物品");
			if (times.optInt(g.getString("tag")) >= g.getInt("max"))
				return s.fail("购买次数已达最大");
			if (me.getInt("money") < g.getInt("price"))
				return s.fail("贡献值不足");
			me.put("money", me.getInt("money") - g.getInt("price"));
			times.put(g.getString("tag"), times.optInt(g.getString("tag")) + 1);
			Shops.give(s, u, g.getInt("etype"), g.getInt("eid"), 1);
			return s.ok(new JSONObject().put("times_make", times).put("item", u.getJSONObject("bag")).put("staffs", staffs));
		}
		case "z_taskupdate":
		{
			String err = Shops.spend(s, u, 0, TASK_UPDATE_GEM);
			if (err != null)
				return s.fail(err);
			// Each task not done becomes the next one of cof_company_task
			JSONArray cof = s.cof.getJSONArray("cof_company_task");
			JSONArray tasks = u.getJSONArray("company_task");
			for (int i = 0; i < tasks.length(); i++)
			{
				JSONObject t = tasks.getJSONObject(i);
				for (int j = 0; j < cof.length() && !t.getBoolean("over"); j++)
				{
					if (cof.getJSONObject(j).getInt("id") == t.getInt("id"))
					{
						t.put("id", cof.getJSONObject((j + 1) % cof.length()).getInt("id"));
						break;
					}
				}
			}
			return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("company_task", tasks));
		}
		case "z_taskover":
			return taskOver(s, u, own, me, GameServer.num(p, "index"));
		case "z_levelup":
		{
			String key = p.get("key");
			if (!level.has(key))
				return s.fail("部门不存在");
			int lv = level.getInt(key);
			boolean main = key.equals("main");
			if (job < (main ? 10 : 7))
				return s.fail(main ? "董事长才可操作" : "经理级以上才可操作");
			if (lv >= 9)
				return s.fail("等级已达到最大");
			if (main && own.getInt("levelbar") >= 0)
				return s.fail("总部正在升级中");
			if (!main && lv >= level.getInt("main"))
				return s.fail("其他部门等级不能超过总部等级");
			int cost = main ? LEVEL_COST[lv] : LEVEL_COST[lv] / 2;
			if (own.getInt("money") < cost)
				return s.fail("公司贡献值不足");
			own.put("money", own.getInt("money") - cost);
			// The HQ starts its task bar (filled in the business department); the others go up at once
			if (main)
				own.put("levelbar", 0);
			else
				level.put(key, lv + 1);
			return s.ok(new JSONObject().put("money", own.getInt("money")).put("levelbar", own.getInt("levelbar")).put("level", level));
		}
		}
		return null;
	}

	/** A task handed in (type 2 counter, type 3 items) or won (type 1 battle): contribution, and the HQ bar. */
	JSONObject taskOver(GameServer s, JSONObject u, JSONObject own, JSONObject me, int index) throws JSONException
	{
		JSONArray tasks = u.getJSONArray("company_task");
		if (index < 0 || index >= tasks.length())
			return s.fail("任务不存在");
		JSONObject t = tasks.getJSONObject(index);
		if (t.getBoolean("over"))
			return s.fail("任务已完成");
		int done = 0;
		for (int i = 0; i < tasks.length(); i++)
		{
			done += tasks.getJSONObject(i).getBoolean("over") ? 1 : 0;
		}
		JSONObject level = own.getJSONObject("level");
		if (done >= level.getInt("business") + 1)
			return s.fail("任务已达上限，请明天再来");
		JSONObject cof = s.find("cof_company_task", t.getInt("id"));
		int need = cof.getInt("type") == 1 ? 0 : Integer.parseInt(cof.getString("other2"));
		if (cof.getInt("type") == 2 && t.optInt(t.optString("key", "-"), 0) < need)
			return s.fail("还未完成该任务");
		if (cof.getInt("type") == 3)
		{
			// Handed in: the items go
			String err = take(u, cof.getString("other1"), need);
			if (err != null)
				return s.fail(err);
		}
		t.put("over", true);
		int gain = TASK_GAIN[Math.max(3, Math.min(6, cof.getInt("level")))];
		me.put("money", me.getInt("money") + gain);
		own.put("money", own.getInt("money") + gain);
		if (own.getInt("levelbar") >= 0)
		{
			own.put("levelbar", own.getInt("levelbar") + 1);
			if (own.getInt("levelbar") >= LEVEL_TASKS[level.getInt("main")])
			{
				level.put("main", level.getInt("main") + 1);
				own.put("levelbar", -1);
			}
		}
		return s.ok(new JSONObject().put("staffs", own.getJSONObject("staffs")).put("company_money", own.getInt("money"))
				.put("bag", u.getJSONObject("bag")).put("company_task", tasks).put("levelbar", own.getInt("levelbar"))
				.put("level", level));
	}

	/** Takes n of a plain item ("3") or chip ("c1") from the bag; the refusal, or null. */
	static String take(JSONObject u, String tok, int n) throws JSONException
	{
		boolean chip = tok.startsWith("c");
		int id = Integer.parseInt(chip ? tok.substring(1) : tok);
		JSONArray a = u.getJSONObject("bag").getJSONArray(chip ? "chip" : "item");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			if (o.getInt("id") == id && o.getInt("num") >= n)
			{
				o.put("num", o.getInt("num") - n);
				if (o.getInt("num") == 0)
					a.remove(i);
				return null;
			}
		}
		return "还未完成该任务";
	}

	static String companyOf(JSONObject cps, String akey) throws JSONException
	{
		for (Iterator<String> it = cps.keys(); it.hasNext();)
		{
			String k = it.next();
			if (cps.getJSONObject(k).getJSONObject("staffs").has(akey))
				return k;
		}
		return null;
	}

	// ===== PvP =====

	/** The ladder with the playing actor in it (joining at the bottom). */
	static JSONArray ladder(JSONObject u, JSONObject w) throws JSONException
	{
		JSONArray l = w.getJSONArray("ladder");
		if (rankOf(l, u.getString("akey")) < 0)
			l.put(u.getString("akey"));
		return l;
	}

	static int rankOf(JSONArray l, String akey) throws JSONException
	{
		for (int i = 0; i < l.length(); i++)
		{
			if (l.getString(i).equals(akey))
				return i + 1;
		}
		return -1;
	}

	JSONObject pvpList(GameServer s, JSONObject u, JSONObject w) throws JSONException
	{
		JSONArray l = ladder(u, w);
		JSONArray dr = new JSONArray();
		for (int i = 0; i < l.length(); i++)
		{
			boolean me = l.getString(i).equals(u.getString("akey"));
			dr.put(new JSONObject().put("mc", i + 1).put("type", me ? 2 : 0).put("actor", me ? "" : actor(u, w, l.getString(i))));
		}
		return s.ok(new JSONObject().put("dr", dr).put("mc", rankOf(l, u.getString("akey"))).put("pvp_def", u.getInt("pvp_def"))
				.put("pvp_wait", u.getInt("pvp_wait")));
	}

	JSONObject pvpAdd(GameServer s, JSONObject u) throws JSONException
	{
		String err = Shops.spend(s, u, 0, PVP_ADD_GEM);
		if (err != null)
			return s.fail(err);
		u.put("pvp_times", u.getInt("pvp_times") + 1);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("pvp_times", u.getInt("pvp_times")));
	}

	JSONObject pvpStart(GameServer s, JSONObject u, JSONObject w, Map<String, String> p) throws JSONException
	{
		JSONArray l = ladder(u, w);
		int mc = GameServer.num(p, "mc");
		if (mc < 1 || mc > l.length() || mc == rankOf(l, u.getString("akey")))
			return s.fail("对手不存在");
		if (u.getInt("pvp_times") <= 0)
			return s.fail("挑战次数不足");
		u.put("pvp_times", u.getInt("pvp_times") - 1);
		return s.ok(new JSONObject().put("pvp_times", u.getInt("pvp_times")));
	}

	/** A win over a higher rank swaps the two places; challenge points 5 for a win, 1 for a loss (LBattleEnd's text). */
	JSONObject pvpOver(GameServer s, JSONObject u, JSONObject w, Map<String, String> p) throws JSONException
	{
		JSONArray l = ladder(u, w);
		int mc = GameServer.num(p, "mc");
		int own = rankOf(l, u.getString("akey"));
		if (mc < 1 || mc > l.length() || mc == own)
			return s.fail("对手不存在");
		boolean win = GameServer.num(p, "win") == 1;
		if (win && mc < own)
		{
			l.put(own - 1, l.getString(mc - 1));
			l.put(mc - 1, u.getString("akey"));
			own = mc;
		}
		u.put("pvp_score", u.getInt("pvp_score") + (win ? 5 : 1));
		return s.ok(new JSONObject().put("mc", own).put("pvp_score", u.getInt("pvp_score")));
	}

	// ===== glory hall, rank lists =====

	JSONObject dtActor(GameServer s, JSONObject u, JSONObject w, Map<String, String> p) throws JSONException
	{
		JSONObject a = actor(u, w, p.get("akey"));
		return a == null ? s.fail("玩家不存在") : s.ok(new JSONObject().put("actor", a));
	}

	/** Worship: one of the day's tries for 3 energy, and the worshipped one's count. */
	JSONObject dtRp(GameServer s, JSONObject u, JSONObject w, Map<String, String> p) throws JSONException
	{
		JSONArray glory = w.getJSONArray("glory");
		JSONObject g = null;
		for (int i = 0; i < glory.length(); i++)
		{
			if (glory.getJSONObject(i).getString("key").equals(p.get("akey")))
				g = glory.getJSONObject(i);
		}
		if (g == null)
			return s.fail("玩家不存在");
		if (u.getInt("rpTimes") <= 0)
			return s.fail("今日膜拜次数已用完");
		g.put("rq", g.getInt("rq") + 1);
		u.put("rpTimes", u.getInt("rpTimes") - 1).put("energy", u.getInt("energy") + 3);
		return s.ok(new JSONObject().put("rpTimes", u.getInt("rpTimes")).put("energy", u.getInt("energy")));
	}

	/** Type 1 by gems, type 2 by power: the other players and the playing actor, highest first. */
	JSONObject rank(GameServer s, JSONObject u, JSONObject w, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		if (type != 1 && type != 2)
			return s.fail("排行榜不存在");
		String key = type == 1 ? "gem" : "ability";
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONObject npcs = w.getJSONObject("npcs");
		for (Iterator<String> it = npcs.keys(); it.hasNext();)
		{
			all.add(npcs.getJSONObject(it.next()));
		}
		all.add(u);
		all.sort((a, b) -> Integer.compare(b.optInt(key), a.optInt(key)));
		JSONArray list = new JSONArray();
		int index = 0;
		for (int i = 0; i < all.size(); i++)
		{
			JSONObject a = all.get(i);
			list.put(new JSONObject().put("rank", i + 1).put("name", a.getString("name")).put(key, a.getInt(key)));
			if (a == u)
				index = i + 1;
		}
		return s.ok(new JSONObject().put("index", index).put("rank", list));
	}

	// ===== cat market =====

	static JSONObject cats(JSONObject u, JSONObject r) throws JSONException
	{
		return r.put("bag", u.getJSONObject("bag")).put("cat_equip", u.getJSONArray("cat_equip")).put("cat_pvp", u.getJSONArray("cat_pvp"));
	}

	/** A refresh (a free one, else a ticket, item 35): the shop's goods are all on sale again. */
	JSONObject catUpdate(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		if (type != 0 && type != 1)
			return s.fail("商店不存在");
		if (u.getInt("cat_free") > 0)
			u.put("cat_free", u.getInt("cat_free") - 1);
		else if (take(u, "" + CAT_TICKET, 1) != null)
			return s.fail("刷新卷不足");
		JSONArray goods = new JSONArray();
		JSONArray cof = s.cof.getJSONArray(type == 0 ? "cof_cat_equip" : "cof_cat_pvp");
		for (int i = 0; i < cof.length(); i++)
		{
			goods.put(new JSONObject().put("id", cof.getJSONObject(i).getInt("id")).put("buy", false));
		}
		u.put(type == 0 ? "cat_equip" : "cat_pvp", goods);
		return s.ok(cats(u, new JSONObject()).put("cat_free", u.getInt("cat_free")));
	}

	/** Buys the shop's row id: its price in equipment tickets (pType 3), challenge points (4) or another price code. */
	JSONObject catBuy(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONArray goods = type == 0 ? u.getJSONArray("cat_equip") : type == 1 ? u.getJSONArray("cat_pvp") : null;
		int index = GameServer.num(p, "id");
		if (goods == null || index < 0 || index >= goods.length())
			return s.fail("物品不存在");
		JSONObject g = goods.getJSONObject(index);
		if (g.getBoolean("buy"))
			return s.fail("已售出");
		JSONObject c = s.find(type == 0 ? "cof_cat_equip" : "cof_cat_pvp", g.getInt("id"));
		int price = c.getInt("price");
		if (c.getInt("pType") == 4)
		{
			if (u.getInt("pvp_score") < price)
				return s.fail("挑战积分不足");
			u.put("pvp_score", u.getInt("pvp_score") - price);
		}
		else
		{
			String err = Shops.spend(s, u, c.getInt("pType"), price);
			if (err != null)
				return s.fail(err);
		}
		Shops.give(s, u, c.getInt("iType"), c.getInt("iid"), c.getInt("num"));
		g.put("buy", true);
		return s.ok(cats(u, new JSONObject()).put("equipMoney", u.getInt("equipMoney")).put("pvp_score", u.getInt("pvp_score")));
	}

	// ===== practice room =====

	static JSONObject study(JSONObject u, JSONObject r) throws JSONException
	{
		return r.put("study", u.getJSONArray("study")).put("doStudy", u.getInt("doStudy"));
	}

	/**
	 * study is [start, length] while practising (doStudy 1), else [0, time left]. Type 1 starts
	 * with all the time left; type 3 stops: level x 2 exp a whole minute practised, the rest kept.
	 */
	JSONObject studyStart(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		int type = GameServer.num(p, "type");
		JSONArray st = u.getJSONArray("study");
		if (type == 1)
		{
			if (u.getInt("doStudy") == 1)
				return s.fail("正在练习中");
			if (st.getInt(1) <= 0)
				return s.fail("已经没有多余的练习时间了");
			u.put("study", new JSONArray().put(s.now()).put(st.getInt(1))).put("doStudy", 1);
		}
		else if (type == 3)
		{
			if (u.getInt("doStudy") != 1)
				return s.fail("没有在练习");
			int done = Math.min(s.now() - st.getInt(0), st.getInt(1));
			u.put("expNow", u.getInt("expNow") + done / 60 * u.getInt("level") * 2);
			u.put("study", new JSONArray().put(0).put(st.getInt(1) - done)).put("doStudy", 0);
		}
		else
			return s.fail("练习类型错误");
		return s.ok(study(u, new JSONObject()).put("expNow", u.getInt("expNow")));
	}

	/** Finish now: a gem a whole minute left; the practice then counts as its full length. */
	JSONObject studyOver(GameServer s, JSONObject u) throws JSONException
	{
		JSONArray st = u.getJSONArray("study");
		if (u.getInt("doStudy") != 1)
			return s.fail("没有在练习");
		int left = Math.max(0, st.getInt(1) - (s.now() - st.getInt(0)));
		String err = Shops.spend(s, u, 0, left / 60);
		if (err != null)
			return s.fail(err);
		u.put("study", new JSONArray().put(s.now() - st.getInt(1)).put(st.getInt(1)));
		return s.ok(study(u, new JSONObject()).put("gem", u.getInt("gem")));
	}

	/** 30 more minutes: free the first times of the VIP level, then 100 gems more each time. */
	JSONObject studyAdd(GameServer s, JSONObject u) throws JSONException
	{
		int times = u.getInt("studyTime");
		int over = times - STUDY_FREE[Math.min(14, u.getInt("vipLevel"))];
		String err = Shops.spend(s, u, 0, over >= 0 ? (over + 1) * 100 : 0);
		if (err != null)
			return s.fail(err);
		JSONArray st = u.getJSONArray("study");
		st.put(1, st.getInt(1) + STUDY_ADD);
		u.put("studyTime", times + 1);
		return s.ok(new JSONObject().put("study", st).put("studyTimes", times + 1).put("gem", u.getInt("gem")));
	}

	// ===== profile =====

	/** The custom picture: face 100 (RF.getUserFace draws the saved myself.png for a face over 50). */
	JSONObject face(GameServer s, JSONObject u) throws JSONException
	{
		if (u.getInt("vipLevel") < 4)
			return s.fail("贵宾4开启更换自定义头像功能");
		u.put("face", 100);
		return s.ok(new JSONObject().put("face", 100));
	}

	/** type 0 renames the character, 1 sets the nickname; 300 gems. */
	JSONObject name(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		String name = p.get("name");
		boolean nick = GameServer.num(p, "type") == 1;
		if (name == null || name.trim().isEmpty())
			return s.fail("名字不能为空");
		if (!nick && !name.equals(u.getString("name")) && s.nameError(name) != null)
			return s.fail(s.nameError(name));
		String err = Shops.spend(s, u, 0, NAME_GEM);
		if (err != null)
			return s.fail(err);
		u.put(nick ? "nickname" : "name", name);
		return s.ok(new JSONObject().put("name", u.getString("name")).put("nickname", u.getString("nickname")).put("gem", u.getInt("gem")));
	}

	JSONObject code(GameServer s, JSONObject u, Map<String, String> p) throws JSONException
	{
		String code = p.get("code").trim().toUpperCase();
		JSONArray items = new JSONObject(CODES).optJSONArray(code);
		if (items == null)
			return s.fail("激活码不存在");
		JSONArray used = u.optJSONArray("codes_used");
		if (used == null)
			u.put("codes_used", used = new JSONArray());
		if (Shops.contains(used, code))
			return s.fail("激活码已使用");
		used.put(code);
		JSONArray got = Shops.giveList(s, u, items);
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("get", got));
	}
}
