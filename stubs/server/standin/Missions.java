// A plain stand-in for the game's server: the requests of missions, stories and battles.
package standin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * g_mission (a stage cleared: played, or quick-passed x1/x10), g_levelUp, g_missionAdd (attempts
 * for 200 gems), g_missionRew (the chapter bottle at 24 stars) and b_mainTask. Stages are read from
 * the client's own level file (game/data/job<story>/MFrame.mbf); their state is the actor's
 * "mission" list [{id: chapter, award, data: [{id: stage, t: attempts left, s: stars}]}].
 */
class Missions implements GameServer.Feature
{
	static final String FRAME = "src/main/assets/game/data/job%d/MFrame.mbf";
	static final int ADD_TIMES_GEM = 200;
	/** Quick-pass ticket: used before gems (OMissionMsg.cmpId70). */
	static final int TICKET = 70;
	static final int BOTTLE_STARS = 24;
	/** The bottle's contents (SMission's toast): rank-up material x100, tickets x30, gems 100, energy 50. */
	static final int[][] BOTTLE_ITEMS = { { 80, 100 }, { TICKET, 30 } };
	static final int BOTTLE_GEM = 100, BOTTLE_ENERGY = 50;

	/** One stage of the level file. */
	static class Stage
	{
		int id, chap, type, times, tl;
		String item;
	}

	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		switch (php)
		{
		case "g_mission":
		case "g_levelUp":
		case "g_missionAdd":
		case "g_missionRew":
		case "b_mainTask":
			break;
		default:
			return null;
		}
		JSONObject u = s.user(p);
		if (u == null)
			return s.fail("登录已失效");
		switch (php)
		{
		case "g_mission":
			return mission(s, u, p);
		case "g_levelUp":
			return levelUp(s, u);
		case "g_missionAdd":
			return missionAdd(s, u, p);
		case "g_missionRew":
			return missionRew(s, u, p);
		default:
			return mainTask(s, u);
		}
	}

	/** type 0: played with `score` stars; 1 / 2: quick pass x1 / x10 (needs 3 stars). */
	JSONObject mission(GameServer s, JSONObject u, Map<String, String> p) throws JSONException, IOException
	{
		Stage st = stage(u, GameServer.num(p, "mid"));
		if (st == null || st.chap != GameServer.num(p, "cid"))
			return s.fail("关卡不存在");
		int type = GameServer.num(p, "type");
		int n = type == 2 ? 10 : 1;
		JSONObject rec = record(u, st);
		if (rec.getInt("t") < n)
			return s.fail("通关次数不足");
		if (u.getInt("energy") < st.tl * n)
			return s.fail("体力不足");
		if (type == 0)
		{
			rec.put("s", Math.max(rec.getInt("s"), Math.min(3, GameServer.num(p, "score"))));
		}
		else
		{
			if (rec.getInt("s") < 3)
				return s.fail("关卡评价达到3星即可快速通关");
			if (count(u, TICKET) >= n)
				take(u, TICKET, n);
			else if (u.getInt("gem") >= n)
				u.put("gem", u.getInt("gem") - n);
			else
				return s.fail("钻石不足");
		}
		rec.put("t", rec.getInt("t") - n);
		u.put("energy", u.getInt("energy") - st.tl * n);
		// The rewards OMissionSuccessful / OGetItem show: level x 10 exp (x1.3 from VIP 9),
		// (jobLevel + 1)^2 x 50 gold, and one of each stage item, per pass.
		int exp = u.getInt("level") * 10;
		if (u.getInt("vipLevel") >= 9)
			exp = (int) (exp * 1.3f);
		int job = u.getInt("jobLevel") + 1;
		u.put("expNow", u.getInt("expNow") + exp * n);
		u.put("money", u.getInt("money") + job * job * 50 * n);
		JSONArray got = new JSONArray();
		for (String it : st.item.split(","))
		{
			if (it.length() > 0)
				got.put(give(s, u, it.split(":")[0], n));
		}
		int star = 0;
		JSONArray ms = u.getJSONArray("mission");
		for (int i = 0; i < ms.length(); i++)
		{
			JSONArray d = ms.getJSONObject(i).getJSONArray("data");
			for (int j = 0; j < d.length(); j++)
				star += d.getJSONObject(j).getInt("s");
		}
		u.put("star", star);
		return s.ok(new JSONObject().put("energy", u.getInt("energy")).put("mission", ms).put("expNow", u.getInt("expNow"))
				.put("money", u.getInt("money")).put("gem", u.getInt("gem")).put("item", u.getJSONObject("bag"))
				.put("star", star).put("pet", u.getJSONObject("pet")).put("gItem", got));
	}

	/**
	 * Raises the level while expNow passes expMax. Each level L gained adds L + 5 + L/2 to each base
	 * stat and six times that to ability (RF.makeLevelUp's rule), and makes expMax L x 100.
	 */
	JSONObject levelUp(GameServer s, JSONObject u) throws JSONException
	{
		if (u.getInt("expNow") < u.getInt("expMax"))
			return s.fail("经验不足");
		JSONArray pow = u.getJSONArray("pow");
		while (u.getInt("expNow") >= u.getInt("expMax"))
		{
			u.put("expNow", u.getInt("expNow") - u.getInt("expMax"));
			int lv = u.getInt("level") + 1, gain = lv + 5 + lv / 2;
			u.put("level", lv).put("expMax", lv * 100).put("ability", u.getInt("ability") + 6 * gain);
			for (int i = 0; i < 6; i++)
				pow.put(i, pow.getInt(i) + gain);
		}
		return s.ok(new JSONObject().put("ability", u.getInt("ability")).put("expMax", u.getInt("expMax"))
				.put("expNow", u.getInt("expNow")).put("level", u.getInt("level")).put("pow", u.getJSONArray("pow"))
				.put("energy", u.getInt("energy")));
	}

	/** Refills a stage's attempts for 200 gems. */
	JSONObject missionAdd(GameServer s, JSONObject u, Map<String, String> p) throws JSONException, IOException
	{
		Stage st = stage(u, GameServer.num(p, "mid"));
		if (st == null || st.chap != GameServer.num(p, "cid"))
			return s.fail("关卡不存在");
		JSONObject rec = record(u, st);
		if (rec.getInt("t") >= st.times)
			return s.fail("次数已满");
		if (u.getInt("gem") < ADD_TIMES_GEM)
			return s.fail("钻石不足");
		u.put("gem", u.getInt("gem") - ADD_TIMES_GEM);
		rec.put("t", st.times);
		return s.ok(new JSONObject().put("gem", u.getInt("gem")).put("mission", u.getJSONArray("mission")));
	}

	/** The chapter bottle, once per chapter, at 24 stars. */
	JSONObject missionRew(GameServer s, JSONObject u, Map<String, String> p) throws JSONException, IOException
	{
		int cid = GameServer.num(p, "cid");
		JSONObject chap = null;
		int star = 0;
		for (Stage st : frame(u))
		{
			if (st.chap == cid)
			{
				star += record(u, st).getInt("s");
				chap = chapter(u, cid);
			}
		}
		if (chap == null)
			return s.fail("章节不存在");
		if (chap.getInt("award") == 1)
			return s.fail("奖励已领取");
		if (star < BOTTLE_STARS)
			return s.fail("星数不足");
		chap.put("award", 1);
		JSONArray got = new JSONArray();
		for (int[] it : BOTTLE_ITEMS)
			got.put(give(s, u, "" + it[0], it[1]));
		u.put("gem", u.getInt("gem") + BOTTLE_GEM);
		u.put("energy", u.getInt("energy") + BOTTLE_ENERGY);
		return s.ok(new JSONObject().put("mission", u.getJSONArray("mission")).put("item", u.getJSONObject("bag"))
				.put("gitem", got));
	}

	/** The main task's reward, once: the task must be met (types the server can see), then the next task is set. */
	JSONObject mainTask(GameServer s, JSONObject u) throws JSONException
	{
		int id = u.getInt("mainTaskIndex");
		JSONArray list = s.cof.getJSONArray("cof_main_task");
		int at = -1;
		for (int i = 0; i < list.length(); i++)
		{
			if (list.getJSONObject(i).getInt("id") == id)
				at = i;
		}
		// The last task stays the index once claimed (the client needs an id of the list).
		if (at < 0 || u.optBoolean("mainTaskOver"))
			return s.fail("任务已完成");
		JSONObject mt = list.getJSONObject(at);
		if (!met(s, u, mt))
			return s.fail("任务未完成");
		for (String it : mt.getString("item").split("\\|"))
		{
			String[] t = it.split(":");
			// "i3:2": the i prefix is a plain item
			give(s, u, t[0].startsWith("i") ? t[0].substring(1) : t[0], t.length > 1 ? Integer.parseInt(t[1]) : 1);
		}
		if (at + 1 < list.length())
			u.put("mainTaskIndex", list.getJSONObject(at + 1).getInt("id"));
		else
			u.put("mainTaskOver", true);
		return s.ok(new JSONObject().put("bag", u.getJSONObject("bag")).put("mainTaskIndex", u.getInt("mainTaskIndex")));
	}

	/** Whether the task is met, for the types whose count is in the actor (LMainTask.getTaskNow); others are taken as met. */
	boolean met(GameServer s, JSONObject u, JSONObject mt) throws JSONException
	{
		int type = mt.getInt("type"), code1 = mt.getInt("code1"), code2 = mt.getInt("code2");
		int have = code1;
		if (type == 2)
			have = u.getInt("ability");
		else if (type == 3)
			have = u.getInt("level");
		else if (type == 11)
			have = u.getInt("loginDay");
		else if (type >= 4 && type <= 6)
		{
			have = 0;
			JSONObject eq = u.getJSONObject("equip");
			for (Iterator<String> k = eq.keys(); k.hasNext();)
			{
				JSONObject e = eq.getJSONObject(k.next());
				int v = type == 4 ? s.find("cof_equip", e.getInt("id")).getInt("lv") : e.getInt(type == 5 ? "lv" : "rank");
				if (v >= code2)
					have++;
			}
		}
		return have >= code1;
	}

	// ===== stages and their state =====

	/** The stages of the actor's story, in file order, each with its global chapter index. */
	static List<Stage> frame(JSONObject u) throws JSONException, IOException
	{
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(String.format(FRAME, u.getInt("story")))))
				.order(ByteOrder.LITTLE_ENDIAN);
		List<Stage> list = new ArrayList<Stage>();
		str(b);
		int chap = 0;
		for (int sh = b.getInt(); sh > 0; sh--)
		{
			str(b);
			for (int c = b.getInt(); c > 0; c--, chap++)
			{
				str(b);
				for (int d = b.getInt(); d > 0; d--)
				{
					Stage st = new Stage();
					st.id = b.getInt();
					str(b);
					st.type = b.getInt();
					b.getInt();
					st.times = b.getInt();
					st.tl = b.getInt();
					st.item = str(b);
					str(b);
					b.getInt();
					st.chap = chap;
					list.add(st);
				}
			}
		}
		return list;
	}

	static String str(ByteBuffer b)
	{
		byte[] t = new byte[b.getInt()];
		b.get(t);
		return new String(t, StandardCharsets.UTF_8);
	}

	static Stage stage(JSONObject u, int id) throws JSONException, IOException
	{
		for (Stage st : frame(u))
		{
			if (st.id == id)
				return st;
		}
		return null;
	}

	/** The chapter's entry of actor.mission, added when missing. */
	static JSONObject chapter(JSONObject u, int cid) throws JSONException
	{
		JSONArray ms = u.getJSONArray("mission");
		for (int i = 0; i < ms.length(); i++)
		{
			if (ms.getJSONObject(i).getInt("id") == cid)
				return ms.getJSONObject(i);
		}
		JSONObject c = new JSONObject().put("id", cid).put("award", 0).put("data", new JSONArray());
		ms.put(c);
		return c;
	}

	/** The stage's entry, added with full attempts and no stars when missing. */
	static JSONObject record(JSONObject u, Stage st) throws JSONException
	{
		JSONArray d = chapter(u, st.chap).getJSONArray("data");
		for (int i = 0; i < d.length(); i++)
		{
			if (d.getJSONObject(i).getInt("id") == st.id)
				return d.getJSONObject(i);
		}
		JSONObject r = new JSONObject().put("id", st.id).put("t", st.times).put("s", 0);
		d.put(r);
		return r;
	}

	// ===== the bag =====

	/**
	 * Adds n of a reward written "c1" (chip), "e1242" (equip), "j10" (jewel), "s4" (dress),
	 * "p1" (pet-use item) or "3" (item) to the bag; returns its ItemList entry.
	 */
	static JSONObject give(GameServer s, JSONObject u, String tok, int n) throws JSONException
	{
		JSONObject bag = u.getJSONObject("bag");
		char c = tok.charAt(0);
		int id = Integer.parseInt(Character.isDigit(c) ? tok : tok.substring(1));
		int type = 0;
		if (c == 'e' || c == 'j' || c == 's')
		{
			type = c == 'e' ? 1 : c == 'j' ? 2 : 3;
			String list = c == 'e' ? "equip" : c == 'j' ? "jewel" : "show";
			for (int i = 0; i < n; i++)
			{
				JSONObject o = new JSONObject().put("id", id);
				if (c == 'e')
					o.put("lv", 0).put("rank", 0).put("one", "ek_m" + s.now() + "_" + bag.getJSONArray("equip").length());
				if (c == 'j')
					o.put("one", "jk_m" + s.now() + "_" + bag.getJSONArray("jewel").length()).put("exp", 0);
				bag.getJSONArray(list).put(o);
			}
		}
		else
		{
			type = c == 'c' ? 4 : c == 'p' ? 5 : 0;
			JSONArray a = bag.getJSONArray(c == 'c' ? "chip" : c == 'p' ? "pet" : "item");
			JSONObject o = null;
			for (int i = 0; i < a.length(); i++)
			{
				if (a.getJSONObject(i).getInt("id") == id)
					o = a.getJSONObject(i);
			}
			if (o == null)
				a.put(o = new JSONObject().put("id", id).put("num", 0));
			o.put("num", o.getInt("num") + n);
		}
		return new JSONObject().put("id", id).put("type", type).put("num", n);
	}

	static int count(JSONObject u, int item) throws JSONException
	{
		JSONArray a = u.getJSONObject("bag").getJSONArray("item");
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == item)
				return a.getJSONObject(i).getInt("num");
		}
		return 0;
	}

	/** Takes n of a plain item (the caller checked the count); an emptied entry leaves the bag. */
	static void take(JSONObject u, int item, int n) throws JSONException
	{
		JSONArray a = u.getJSONObject("bag").getJSONArray("item");
		for (int i = 0; i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			if (o.getInt("id") == item)
			{
				o.put("num", o.getInt("num") - n);
				if (o.getInt("num") <= 0)
					a.remove(i);
				return;
			}
		}
	}
}
