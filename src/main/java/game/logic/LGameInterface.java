/*
 * Wraps the game server's request endpoints, one static method per action. Each method formats its
 * arguments as "name=value" strings, led in all but nameCheck by the session token from RV.token,
 * and passes them with an endpoint name to LBase.Send. A DJo reply with code 1 means success: the
 * method then copies values from jo.json into shared client state, mostly the player object
 * RV.User, and sometimes also DPet's pet list, RV.pvplist or the rank fields, and may return the
 * rewards it parsed. On any other code most methods show jo.msg as a toast and return false or
 * null. Fields are written one at a time, so a key missing from a successful reply throws
 * JSONException after the earlier fields have already changed.
 */
package game.logic;

import cedong.game.venus.MainActivity;

import com.tendcloud.tenddata.TCAgent;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.conf.CPVP;
import game.data.DActor;
import game.data.DCat;
import game.data.DDate;
import game.data.DDateTemp;
import game.data.DGlory;
import game.data.DItemTransf;
import game.data.DJo;
import game.data.DPet;
import game.data.DPetTask;
import game.data.DPlayerJewel;
import game.data.DRank;
import game.root.RF;
import game.root.RS;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LGameInterface {

	/**
	 * Sends the exchange type. On success it replaces the timer record from times_make and the
	 * currencies the reply carries. Energy is stored in nowEnergy, not in a field named energy.
	 * Any other code returns false after a toast of the server message.
	 */
	public static boolean exchange(int type) throws JSONException {
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		DJo jo = LBase.Send("b_exchange.php", token, ty);
		if (jo.code == 1) {
			// RF.addTalkdata runs before any reply field is read. It is therefore already called
			// even if a later getInt throws for a missing key.
			RF.addTalkdata("兑换游戏资源", type + "");
			RV.User.readTimeMaker(jo.json.getJSONObject("times_make"));
			RV.User.gem = jo.json.getInt("gem");
			RV.User.money = jo.json.getInt("money");
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 增加背包
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static boolean addBag(String type) throws JSONException {
		// The string argument goes out as the key parameter. Success sets gem and hands the bagMax
		// object to bag.setMax. The item list itself is not refreshed here, only the capacity
		// data.
		String token = "token=" + RV.token;
		String key = "key=" + type;
		DJo jo = LBase.Send("g_buyBag.php", token, key);
		if (jo.code == 1) {
			RF.addTalkdata("购买背包", type + "");
			int gem = jo.json.getInt("gem");
			JSONObject bag = jo.json.getJSONObject("bagMax");
			RV.User.gem = gem;
			RV.User.bag.setMax(bag);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 使用道具
	 * 
	 * @param key
	 * @param num
	 * @return
	 * @throws JSONException
	 */
	public static boolean useItem(int key, int num) throws JSONException {
		// Has the widest refresh in this class, because one item can change many things. The reply
		// updates energy, money, gem, the bag, exp, pvpDef, petMoney, the pay marks and the pet
		// list. The server's own message is shown as a toast on success, as well as on failure.
		String token = "token=" + RV.token;
		String ikey = "id=" + key;
		String inum = "num=" + num;
		DJo jo = LBase.Send("g_userItem.php", token, ikey, inum);
		if (jo.code == 1) {
			RF.addTalkdata("使用道具", "id:" + key + "数量:" + num);
			int energy = jo.json.getInt("energy");
			int money = jo.json.getInt("money");
			int gem = jo.json.getInt("gem");
			JSONObject bag = jo.json.getJSONObject("bag");
			RV.User.nowEnergy = energy;
			RV.User.money = money;
			RV.User.gem = gem;
			RV.User.bag.setItem((IJsonO) bag);
			// setRealStatus runs right after the bag is replaced. No status array is read from
			// this reply.
			RV.User.setRealStatus();
			RV.User.level.nowExp = jo.json.getInt("expNow");
			RV.User.pvpDef = jo.json.getInt("pvp_def");
			RV.User.petMoney = jo.json.getInt("petMoney");
			// firsxtPay is cleared and then refilled from pay_mark, so afterwards it holds exactly
			// the server's list. An empty pay_mark leaves it empty. For example, [2, 5] gives a
			// list of 2 then 5.
			RV.User.firsxtPay.clear();
			IJsonA pay_mark = jo.json.getJSONArray("pay_mark");
			for (int i = 0; i < pay_mark.length(); i++) {
				int m = pay_mark.getInt(i);
				RV.User.firsxtPay.add(m);
			}
			// DPet.setActorPets is a static call fed with the ary array inside the pet object.
			// Many methods below use the same pattern to replace the client's pet list after any
			// pet-affecting action.
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			String msg = jo.json.getString("msg");
			MainActivity.ShowToast(msg);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean cleanBag() throws JSONException {
		// Sends only the token. The resulting bag comes back under the key item, not bag, and
		// replaces the local item list.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("g_cleanBag.php", token);
		if (jo.code == 1) {
			JSONObject bag = jo.json.getJSONObject("item");
			RV.User.bag.setItem((IJsonO) bag);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 碎片合成
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static boolean useChip(int key) throws JSONException {
		// Sends only the chip id. userChip uses the same endpoint with two extra counts. On
		// success only the bag is replaced.
		String token = "token=" + RV.token;
		String ikey = "id=" + key;
		DJo jo = LBase.Send("g_userChip.php", token, ikey);
		if (jo.code == 1) {
			RF.addTalkdata("合成碎片", "id:" + key);
			JSONObject bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem((IJsonO) bag);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Sends the item key to the load endpoint. The reply replaces the bag, the equipped set, the
	 * powAdd array (into addStatus), the powPercent array (into presentStatus) and power, which is
	 * stored from the ability key.
	 */
	public static boolean equip(String key) throws JSONException {
		String token = "token=" + RV.token;
		String ikey = "key=" + key;
		DJo jo = LBase.Send("g_equipLoad.php", token, ikey);
		if (jo.code == 1) {
			JSONObject bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem((IJsonO) bag);
			JSONObject equ = jo.json.getJSONObject("equip");
			RV.User.setEquip((IJsonO) equ);
			JSONArray powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus((IJsonA) powAdd);
			JSONArray powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus((IJsonA) powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			// setRealStatus is called only after all the status arrays and power have been
			// replaced. Every method here that touches status keeps that order, so the
			// recomputation sees the new values.
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean putOnEquip(int part) throws JSONException {
		// Sends the slot number as part to the unload endpoint. The reply is handled exactly like
		// the one in equip: bag, equip, both status arrays, power, then setRealStatus.
		String token = "token=" + RV.token;
		String key = "part=" + part;
		DJo jo = LBase.Send("g_equipUnload.php", token, key);
		if (jo.code == 1) {
			JSONObject bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem((IJsonO) bag);
			JSONObject equ = jo.json.getJSONObject("equip");
			RV.User.setEquip((IJsonO) equ);
			JSONArray powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus((IJsonA) powAdd);
			JSONArray powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus((IJsonA) powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	/**
	 * 装备升级
	 * @param key
	 * @param times
	 * @return
	 * @throws JSONException
	 */
	public static boolean equipLevelup(int key,int times) throws JSONException {
		// The slot goes out as part, and times goes with it as a count. Success stores the new
		// money first, then refreshes the bag, the equipment, the status arrays and power. Here
		// jo.json's getJSONObject result is assigned to IJsonO with no cast, which shows the casts
		// in the earlier methods only restate that type.
		String token = "token=" + RV.token;
		String ikey = "part=" + key;
		String itimes = "times=" + times;
		DJo jo = LBase.Send("g_equipLevelup.php", token, ikey, itimes);
		if (jo.code == 1) {
			int money = jo.json.getInt("money");
			RV.User.money = money;
			IJsonO bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem(bag);
			IJsonO equ = jo.json.getJSONObject("equip");
			RV.User.setEquip(equ);
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean equipLevelupAll() throws JSONException {
		// Sends the token only. Unlike equipLevelup, the reply is not read for a bag. Only money,
		// the equipment, the status arrays and power are replaced.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("g_equipLevelupAll.php", token);
		if (jo.code == 1) {
			int money = jo.json.getInt("money");
			RV.User.money = money;
			IJsonO equ = jo.json.getJSONObject("equip");
			RV.User.setEquip(equ);
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	
	public static boolean equipMaxAll() throws JSONException {
		// Sends the token only. The reply replaces the bag, the equipment, the status arrays and
		// power. No currency is read back here.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("g_equipEquipAll.php", token);
		if (jo.code == 1) {
			IJsonO bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem(bag);
			IJsonO equ = jo.json.getJSONObject("equip");
			RV.User.setEquip(equ);
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	/**
	 * 升阶
	 * @param part
	 * @return
	 * @throws JSONException
	 */
	public static boolean equipRankUp(int part) throws JSONException {
		// Slot number goes out as part. The handling matches equipLevelup: money, bag, equipment,
		// both status arrays and power, with setRealStatus last.
		String token = "token=" + RV.token;
		String ikey = "part=" + part;
		DJo jo = LBase.Send("g_equipRankup.php", token, ikey);
		if (jo.code == 1) {
			int money = jo.json.getInt("money");
			RV.User.money = money;
			IJsonO bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem(bag);
			IJsonO equ = jo.json.getJSONObject("equip");
			RV.User.setEquip(equ);
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 副本完成
	 * 
	 * @param mid
	 * @param cid
	 * @param ok
	 * @param score
	 * @return 得到的物品
	 * @throws JSONException
	 */
	public static List<DItemTransf> missionComplete(int mid, int cid, int ok,
			int score) throws JSONException {
		// Starts as null and stays null on any failure. This method shows no toast, so the caller
		// must check for null before reading the reward list.
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("g_mission.php", "token=" + RV.token,
				"mid=" + mid, "cid=" + cid, "type=" + ok, "score=" + score);
		// The ok argument goes out as type. On success, readMission gets the whole reply object,
		// and the bag comes from item. The reward list is parsed from the key gItem, with a
		// capital I, unlike the gitem key used by most other reward replies here.
		if (jo.code == 1) {
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.readMission(jo.json);
			RV.User.level.nowExp = jo.json.getInt("expNow");
			RV.User.money = jo.json.getInt("money");
			RV.User.gem = jo.json.getInt("gem");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			RV.User.star = jo.json.getInt("star");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			IJsonA ja = jo.json.getJSONArray("gItem");
			dit = DItemTransf.readGet(ja);
			// TCAgent.onEvent records an analytics event. Its name joins a fixed prefix,
			// RV.User.storyId and a fixed suffix, and its label is cid, a dash, then mid. For
			// example, cid 3 and mid 12 give the label "3-12".
			TCAgent.onEvent(RV.activity,
					"通关" + RV.User.storyId + "线", cid + "-" + mid);
		}
		return dit;
	}

	public static boolean levelUp() throws JSONException {
		// Sends only the token. The server decides whether a level-up happens. On failure the
		// method returns false with no toast.
		DJo jo = LBase.Send("g_levelUp.php", "token=" + RV.token);
		if (jo.code == 1) {
			// The level record (maxExp, nowExp, level) and baseStatus from pow are replaced before
			// setRealStatus. After that, RS.doSdkGetUserInfoByCP is called with an empty string,
			// once local state is already updated.
			RV.User.power = jo.json.getInt("ability");
			RV.User.level.maxExp = jo.json.getInt("expMax");
			RV.User.level.nowExp = jo.json.getInt("expNow");
			RV.User.level.level = jo.json.getInt("level");
			RV.User.baseStatus.setStatus(jo.json.getJSONArray("pow"));
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.setRealStatus();
			RS.doSdkGetUserInfoByCP("");
			return true;
		}
		return false;
	}

	public static boolean missionAdd(int mid, int cid) throws JSONException {
		// Sends the mission and chapter ids. Success stores gem and re-reads mission data. Failure
		// returns false silently, with no toast.
		DJo jo = LBase.Send("g_missionAdd.php",
				"token=" + RV.token, "mid=" + mid, "cid=" + cid);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getInt("gem");
			RV.User.readMission(jo.json);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 领取是章节奖励
	 * @param cid
	 * @return
	 * @throws JSONException
	 */
	public static List<DItemTransf> missionRew(int cid) throws JSONException {
		// Sends the chapter id. Success re-reads mission data, replaces the bag from item and
		// parses rewards from gitem. Failure returns null without a toast.
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("g_missionRew.php",
				"token=" + RV.token, "cid=" + cid);
		if (jo.code == 1) {
			RV.User.readMission(jo.json);
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			IJsonA ja = jo.json.getJSONArray("gitem");
			dit = DItemTransf.readGet(ja);
		}
		return dit;
	}
	
	public static List<DItemTransf> missionGetItem(int cid) throws JSONException {
		// Sends the same endpoint and parameters as missionRew and handles the reply identically.
		// Failure likewise gives null with no toast.
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("g_missionRew.php",
				"token=" + RV.token, "cid=" + cid);
		if (jo.code == 1) {
			RV.User.readMission(jo.json);
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			IJsonA ja = jo.json.getJSONArray("gitem");
			dit = DItemTransf.readGet(ja);
		}
		return dit;
	}

	/**
	 * 领取每日首冲礼包
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static boolean dfirstPay() throws JSONException {
		// Claims the daily reward. Success replaces the bag and stores the dfp value the server
		// returns. That value becomes the client's only record of whether today's claim was made.
		DJo jo = LBase
				.Send("b_dfp.php", "token=" + RV.token);
		if (jo.code == 1) {
			RF.addTalkdata("成功每日领取首冲礼包", "");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			RV.User.dfp = jo.json.getInt("dfp");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 首冲
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static boolean firstPay() throws JSONException {
		// Same shape as dfirstPay, but for the one-time reward. The server's fp value replaces the
		// local flag.
		DJo jo = LBase.Send("b_fp.php", "token=" + RV.token);
		if (jo.code == 1) {
			RF.addTalkdata("成功领取首冲礼包", "");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			RV.User.fp = jo.json.getInt("fp");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 商城抽奖
	 * @param key
	 * @return
	 * @throws JSONException
	 */
	public static List<DItemTransf> shopCard(int key) throws JSONException {
		// Null unless the draw succeeds. Unlike the mission reward methods, this one also shows a
		// toast on failure.
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("b_shop_card.php",
				"token=" + RV.token, "type=" + key);
		if (jo.code == 1) {
			RF.addTalkdata("商城抽奖", "抽奖类型:"+key);
			RV.User.money = jo.json.getInt("money");
			RV.User.gem = jo.json.getInt("gem");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			IJsonA ja = jo.json.getJSONArray("gitem");
			dit = DItemTransf.readGet(ja);
			// The gem timer is read as a long. shop_money_card is a two-element array: index 0 is
			// the remaining count and index 1 is the money timer. The array is fetched twice, once
			// for each read.
			RV.User.gemCardTimeSign = jo.json.getLong("shop_gem_card");
			RV.User.moneyCardTimes = jo.json.getJSONArray("shop_money_card").getInt(0);
			RV.User.moneyCardTimeSign = jo.json.getJSONArray("shop_money_card").getInt(1);
			RV.User.vipCardTimeSign = jo.json.getLong("shop_vip_card");
		}else{
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	/**
	 * Sends the item id, the category as type, and the count. Success refreshes all four
	 * currencies and the bag, then rebuilds the two shop-purchase lists.
	 */
	public static boolean shopBuy(int id, int kid, int num) throws JSONException {
		DJo jo = LBase.Send("b_shop_buy.php",
				"token=" + RV.token, "id=" + id, "type=" + kid, "num="
						+ num);
		if (jo.code == 1) {
			RF.addTalkdata("商城购买商品", "id:" + id+"类型:"+kid+"数量"+num);
			RV.User.money = jo.json.getInt("money");
			RV.User.gem = jo.json.getInt("gem");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			IJsonA shop_gift_make = jo.json.getJSONArray("shop_gift_make");
			// Each list is cleared before refilling, so it mirrors the server's array exactly.
			// shopGiftBag holds strings and shopVipBag holds ints, matching the getString and
			// getInt reads.
			RV.User.shopGiftBag.clear();
			for (int i = 0; i < shop_gift_make.length(); i++) {
				RV.User.shopGiftBag.add(shop_gift_make.getString(i));
			}
			IJsonA shop_vip_gift = jo.json.getJSONArray("shop_vip_gift");
			RV.User.shopVipBag.clear();
			for (int i = 0; i < shop_vip_gift.length(); i++) {
				RV.User.shopVipBag.add(shop_vip_gift.getInt(i));
			}
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	
	
	
	/**
	 * 购买月卡
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static boolean monthCard(int type) throws JSONException{
		// Success replaces the bag and gem. It then refreshes three card records from
		// month_card_b, month_card_m and month_card_a, in that order: bigMonthCard, monthCard,
		// lifeCard. Last it stores month_gift.
		DJo jo = LBase.Send("b_month_card.php",
				"token=" + RV.token, "type=" + type);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			RV.User.gem = jo.json.getInt("gem");
			RV.User.bigMonthCard.setDCard(jo.json.getJSONObject("month_card_b"));
			RV.User.monthCard.setDCard(jo.json.getJSONObject("month_card_m"));
			RV.User.lifeCard.setDCard(jo.json.getJSONObject("month_card_a"));
			RV.User.monthgift = jo.json.getInt("month_gift");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	
	
	
	/**
	 * 碎片合成
	 * @param id
	 * @param wnsp
	 * @param sp
	 * @throws JSONException
	 */
	public static boolean userChip(int id,int wnsp,int sp) throws JSONException { 
		// Same endpoint as useChip, with c_num and u_num added. True when the chips were combined.
		DJo jo = LBase.Send("g_userChip.php", "token=" + RV.token
				, "id="+id, "c_num="+wnsp, "u_num="+sp);
		if (jo.code == 1) {
			RF.addTalkdata("碎片合成", "id:"+id+"天");
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	
	
	/**
	 * 检查角色名，可用时返回 null，否则返回错误信息
	 * 
	 * @param sid
	 * @param name
	 * @return
	 * @throws JSONException
	 */
	public static String nameCheck(int sid, String name) throws JSONException {
		// The only request in this class sent without the token. It carries just sid and name. The
		// server's message is returned as the error text rather than shown as a toast.
		DJo jo = LBase.Send("actor_check_name.php", "sid=" + sid,
				"name=" + name);
		if (jo.code == 1) {
			return null;
		} else {
			return jo.msg;
		}
	}

	/**
	 * 领取礼包
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static List<DItemTransf> getGift() throws JSONException {
		// Null on failure, with a toast. On success the bag and vipDayGift are replaced before the
		// reward list is parsed from gitem.
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("b_pay_gift.php",
				"token=" + RV.token);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			RV.User.vipDayGift = jo.json.getInt("vip_day_gift");
			dit = DItemTransf.readGet(jo.json.getJSONArray("gitem"));

		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	/**
	 * The day number goes out as day. The mark array is read under the key seven_gitf_mark, and
	 * that lookup needs the server's exact spelling. The rewards are then parsed, and the bag is
	 * replaced last.
	 */
	public static List<DItemTransf> getSevenGift(int day) throws JSONException {
		List<DItemTransf> dit = null;
		String token = "token=" + RV.token;
		String key = "day=" + day;
		DJo jo = LBase.Send("b_seven.php", token, key);
		if (jo.code == 1) {
			RF.addTalkdata("七日礼包", "第"+day+"天");
			RV.User.setSevenMark(jo.json.getJSONArray("seven_gitf_mark"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("gitem"));
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static boolean bankOpen() throws JSONException {
		// Success stores gem and the server's bank_open boolean. The local flag therefore turns
		// true only when the server reports it.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("a_bank_open.php", token);
		if (jo.code == 1) {
			RF.addTalkdata("开启投资", "");
			RV.User.gem = jo.json.getInt("gem");
			RV.User.bankOpen = jo.json.getBoolean("bank_open");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Claims the bank entry at the given index. Success stores gem and rebuilds the claim marks
	 * from bank_mark through setBankMark.
	 */
	public static boolean bankGet(int index) throws JSONException {
		String token = "token=" + RV.token;
		String key = "index=" + index;
		DJo jo = LBase.Send("a_bank_get.php", token, key);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getInt("gem");
			RV.User.setBankMark(jo.json.getJSONArray("bank_mark"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 签到
	 * 
	 * @param type
	 * @param index
	 *            签到位置
	 * @return
	 * @throws JSONException
	 */
	public static boolean sign(int type, int index) throws JSONException {
		// The sign type and slot index go out as type and index. The reply object is read under
		// the key sgin and passed to setDSign, and the bag is replaced from item.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String idx = "index=" + index;
		DJo jo = LBase.Send("b_sgin_get.php", token, ty, idx);
		if (jo.code == 1) {
			IJsonO sgin = jo.json.getJSONObject("sgin");
			RV.User.sginData.setDSign(sgin);
			IJsonO item = jo.json.getJSONObject("item");
			RV.User.bag.setItem(item);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Sends only the token. The reply handling matches sign: the sgin record and the bag from
	 * item.
	 */
	public static boolean sgincombo() throws JSONException {
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("b_sgin_combo.php", token);
		if (jo.code == 1) {
			IJsonO sgin = jo.json.getJSONObject("sgin");
			RV.User.sginData.setDSign(sgin);
			IJsonO item = jo.json.getJSONObject("item");
			RV.User.bag.setItem(item);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean petShopBuyItem(int key0, int key2, int num)
			throws JSONException {
		// key0 is sent as id and key2 as type. Success replaces the bag and three currencies, and
		// passes the pet_background array to setHavePetBack.
		String token = "token=" + RV.token;
		String key = "id=" + key0;
		String ty = "type=" + key2;
		String inum = "num=" + num;
		DJo jo = LBase.Send("b_pet_buy.php", token, key, ty, inum);
		if (jo.code == 1) {
			RF.addTalkdata("购买宠物道具", "类型:" + key2 + "id:" + key0 + "数量:"
					+ num);
			IJsonO item = jo.json.getJSONObject("item");
			RV.User.bag.setItem(item);
			RV.User.gem = jo.json.getInt("gem");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.money = jo.json.getInt("money");
			RV.User
					.setHavePetBack(jo.json.getJSONArray("pet_background"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Sends the chosen id. It stores the pet_background_index the server returns, not the id that
	 * was requested.
	 */
	public static boolean changePetBack(int key) throws JSONException {
		String token = "token=" + RV.token;
		String ikey = "id=" + key;
		DJo jo = LBase.Send("b_pet_background.php", token, ikey);
		if (jo.code == 1) {
			RV.User.usePetBackGround = jo
					.json.getInt("pet_background_index");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Null on failure, with a toast. The egg type goes out as type. Success updates gem, the bag,
	 * rewards from gitem and the pet list.
	 */
	public static List<DItemTransf> b_pet_egg(int type) throws JSONException {
		List<DItemTransf> dit = null;
		String token = "token=" + RV.token;
		String ikey = "type=" + type;
		DJo jo = LBase.Send("b_pet_egg.php", token, ikey);
		if (jo.code == 1) {
			RF.addTalkdata("宠物砸蛋", "类型:" + type);
			RV.User.gem = jo.json.getInt("gem");
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("gitem"));
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			// equipPet is read as a string into usePet. The two egg timers come from
			// pet_shop_silver_egg and pet_shop_vip_egg as ints.
			String usePet = jo.json.getString("equipPet");
			RV.User.usePet = usePet;
			RV.User.sliverEggTime = jo.json.getInt("pet_shop_silver_egg");
			RV.User.eggTime = jo.json.getInt("pet_shop_vip_egg");
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	/**
	 * Sends only the token. It refreshes pet state twice: DPet's static list from pet.ary, and
	 * then RV.User.readPets with the whole reply.
	 */
	public static boolean petUpdate() throws JSONException {
		String token = "token=" + RV.token;

		DJo jo = LBase.Send("p_update.php", token);
		if (jo.code == 1) {
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.readPets(jo.json);
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * The pet key goes out as key and the slot number as index. The reply refreshes both pet
	 * stores and then power and both status arrays. setRealStatus runs last.
	 */
	public static boolean petEquip(String key, int num) throws JSONException {
		String token = "token=" + RV.token;
		String ikey = "key=" + key;
		String inum = "index=" + num;
		DJo jo = LBase.Send("p_equip.php", token, ikey, inum);
		if (jo.code == 1) {
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.readPets(jo.json);
			RV.User.power = jo.json.getInt("ability");
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Sends only the token. Success stores petMax and replaces the pet list.
	 */
	public static boolean petBagMax() throws JSONException {
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("p_max.php", token);
		if (jo.code == 1) {
			RV.User.petMax = jo.json.getInt("petMax");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 升级
	 * 
	 * @param key
	 *            宠物id 字符串
	 * @param type
	 *            升级道具id 数字
	 * @param num
	 *            升级道具数量 数字
	 * @return
	 * @throws JSONException
	 */
	public static boolean petLevelUp(String key, int type, int num)
			throws JSONException {
		// Only the pet list and the bag are refreshed. Stats and currencies are not read back,
		// even though the level-up consumes items.
		String token = "token=" + RV.token;
		String k = "key=" + key;
		String t = "type=" + type;
		String n = "num=" + num;
		DJo jo = LBase.Send("p_levelup.php", token, k, t, n);
		if (jo.code == 1) {
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Gem and money are read with getLong here, while other methods use getInt for the same
	 * fields. Both forms compile, so these fields are at least as wide as long.
	 */
	public static boolean petGrowUp(String key, int type) throws JSONException {
		String token = "token=" + RV.token;
		String k = "key=" + key;
		String t = "type=" + type;
		DJo jo = LBase.Send("p_growup.php", token, k, t);
		if (jo.code == 1) {
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.gem = jo.json.getLong("gem");
			RV.User.money = jo.json.getLong("money");
			RV.User.power = jo.json.getInt("ability");
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Replaces petMoney, power, the pet list, both status arrays and the bag. setRealStatus runs
	 * only after all of them.
	 */
	public static boolean petRankUp(String key) throws JSONException {
		String token = "token=" + RV.token;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_rankup.php", token, k);
		if (jo.code == 1) {
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.power = jo.json.getInt("ability");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 
	 * @param key
	 *            宠物id
	 * @return
	 * @throws JSONException
	 */
	public static boolean petReturn(String key) throws JSONException {
		// Sends the pet key. The reply restores gem as a long, petMoney, power, the pet list, the
		// bag and both status arrays. setRealStatus runs last.
		String token = "token=" + RV.token;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_return.php", token, k);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getLong("gem");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.power = jo.json.getInt("ability");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 
	 * @param key
	 *            宠物的key
	 * @return
	 * @throws JSONException
	 */
	public static boolean petSave(String key) throws JSONException {
		// Sends the pet key. Success stores gem and replaces the pet list.
		String token = "token=" + RV.token;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_save.php", token, k);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getInt("gem");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean petLife(int type,String key) throws JSONException {
		// The action type and pet key go out as type and key. Success replaces the bag and the pet
		// list.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String inum = "key=" + key;
		DJo jo = LBase.Send("p_life.php", token, ty,inum);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	
	/**
	 * 宠物培养
	 * @param type
	 * @param itemType
	 * @return
	 * @throws JSONException
	 */
	public static boolean pCulture(int type,int itemType) throws JSONException {
		// Sends only the type and the item type as itemtype, with no pet key. Success replaces the
		// bag and the pet list.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String itemT = "itemtype=" + itemType;
		DJo jo = LBase.Send("p_culture.php", token, ty,itemT);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}
	
	
	/**
	 * 改名
	 * 
	 * @param name
	 *            改名
	 * @param key
	 *            宠物key
	 * @return
	 * @throws JSONException
	 */
	public static boolean petChangeName(String name, String key)
			throws JSONException {
		// The new name and pet key are sent as given. Success stores gem and replaces the pet
		// list, so the new name is seen only through that list.
		String token = "token=" + RV.token;
		String n = "name=" + name;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_name.php", token, n, k);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getInt("gem");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 宠物互动
	 * 
	 * @param type
	 * @param key
	 *            宠物的key
	 * @return
	 * @throws JSONException
	 */
	public static boolean petGoodWill(int type, String key) throws JSONException {
		// The interaction type and pet key are sent. Success stores gem as a long and replaces the
		// pet list.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_goodwill.php", token, ty, k);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getLong("gem");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 替换技能
	 * 
	 * @param pos
	 *            候选技能位置
	 * @param key
	 *            宠物的key
	 * @return
	 * @throws JSONException
	 */
	public static boolean petReSkill(int pos, String key) throws JSONException {
		// The candidate slot pos goes out under the name type. Success stores gem and money as
		// longs and replaces the pet list.
		String token = "token=" + RV.token;
		String ty = "type=" + pos;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_reskill.php", token, ty, k);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getLong("gem");
			RV.User.money = jo.json.getLong("money");
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 宠物执行任务
	 * 
	 * @param index
	 *            任务位置号
	 * @param key
	 *            宠物key
	 * @return
	 * @throws JSONException
	 */
	public static boolean petJoinTask(int index, String key)
			throws JSONException {
		// The task slot index goes out under the name type, next to the pet key.
		String token = "token=" + RV.token;
		String ty = "type=" + index;
		String k = "key=" + key;
		DJo jo = LBase.Send("p_task_start.php", token, ty, k);
		if (jo.code == 1) {
			// Always rebuilds exactly four task entries. pet_task must hold at least four objects,
			// or the read throws, leaving the slots before it already replaced. RV.User.petTasks
			// needs at least four slots. The array is looked up again on each pass.
			for (int i = 0; i < 4; i++) {
				RV.User.petTasks[i] = new DPetTask(jo.json
						.getJSONArray("pet_task").getJSONObject(i));
			}
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 任务结束奖励领取
	 * 
	 * @param index
	 * @return
	 * @throws JSONException
	 */
	public static boolean petOverTask(int index) throws JSONException {
		// The task slot goes out as type. Exp comes from the key exp, not expNow as elsewhere. The
		// bag, gem and money are replaced before the four task slots are rebuilt.
		String token = "token=" + RV.token;
		String ty = "type=" + index;
		DJo jo = LBase.Send("p_task_over.php", token, ty);
		if (jo.code == 1) {
			RV.User.level.nowExp = jo.json.getInt("exp");
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.gem = jo.json.getLong("gem");
			RV.User.money = jo.json.getLong("money");

			for (int i = 0; i < 4; i++) {
				RV.User.petTasks[i] = new DPetTask(jo.json
						.getJSONArray("pet_task").getJSONObject(i));
			}
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * 
	 * @param index
	 *            地图id
	 * @param times
	 *            开启次数
	 * @return
	 * @throws JSONException
	 */
	public static boolean starMap(int index, int times) throws JSONException {
		// The map index and the number of times are sent. Success stores jobLevel, star and power,
		// hands starMap to setJobMapData, then replaces both status arrays. setRealStatus runs
		// last.
		String token = "token=" + RV.token;
		String i = "index=" + index;
		String t = "times=" + times;
		DJo jo = LBase.Send("g_start_map.php", token, i, t);
		if (jo.code == 1) {
			RV.User.jobLevel = jo.json.getInt("jobLevel");
			RV.User.star = jo.json.getInt("star");
			RV.User.power = jo.json.getInt("ability");
			RV.User.setJobMapData(jo.json.getJSONObject("starMap"));
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * ones must not be null, since length() is called on it. When it is empty the parameter goes
	 * out as a bare "ones=".
	 */
	public static int[] recycle(int type, String ones) throws JSONException {
		String token = "token=" + RV.token;
		String one = "ones=";
		if (ones.length() != 0) {
			one += ones;
		}
		String t = "type=" + type;
		DJo jo = LBase.Send("g_retun.php", token, one, t);
		if (jo.code == 1) {
			// Success replaces the bag, the pet list and three currencies. It then returns the two
			// amounts gained as {gMoney, gMoney2}, for example {120, 30}. Failure returns null
			// with no toast.
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			DPet.setActorPets(jo.json.getJSONObject("pet").getJSONArray("ary"));
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			RV.User.money = jo.json.getInt("money");
			int gmoney = jo.json.getInt("gMoney");
			int gpmoney = jo.json.getInt("gMoney2");
			return new int[] { gmoney, gpmoney };
		}
		return null;
	}

	public static boolean getPvpList() throws JSONException {
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("pvp_list.php", token);
		if (jo.code == 1) {
			// An existing RV.pvplist is cleared and refilled rather than replaced, so any holder
			// of that same list sees the new entries. It is created only when still null.
			if (RV.pvplist != null) {
				RV.pvplist.clear();
			} else {
				RV.pvplist = new ArrayList<CPVP>();
			}
			IJsonA jj = jo.json.getJSONArray("dr");
			// Each element of dr becomes one CPVP through setActor. An empty dr leaves the list
			// empty, yet the method still reports success.
			for (int i = 0; i < jj.length(); i++) {
				CPVP temp = new CPVP();
				temp.setActor(jj.getJSONObject(i));
				RV.pvplist.add(temp);
			}
			// The mc, pvp_def and pvp_wait values are copied into pvpMc, pvpDef and pvpTimeSign
			// after the list is rebuilt.
			RV.User.pvpMc = jo.json.getInt("mc");
			RV.User.pvpDef = jo.json.getInt("pvp_def");
			RV.User.pvpTimeSign = jo.json.getInt("pvp_wait");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Opens the letter with the given id. Returns the rewards parsed from gItem and replaces the
	 * bag from item. Failure gives null with a toast.
	 */
	public static List<DItemTransf> readLetter(int id) throws JSONException {
		List<DItemTransf> dit = null;
		String token = "token=" + RV.token;
		String ids = "id=" + id;
		DJo jo = LBase.Send("b_letter.php", token, ids);
		if (jo.code == 1) {
			dit = DItemTransf.readGet(jo.json.getJSONArray("gItem"));
			RV.User.bag.setItem(jo.json.getJSONObject("item"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static boolean pvpAddTimes() throws JSONException {
		// Success stores gem and the new pvp_times count.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("pvp_add.php", token);
		if (jo.code == 1) {
			RF.addTalkdata("pvp次数购买", "");
			RV.User.gem = jo.json.getInt("gem");
			RV.User.pvpTimes = jo.json.getInt("pvp_times");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean getFood() throws JSONException {
		// Sends only the token. Success stores energy and the server's hi value.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("a_tl.php", token);
		if (jo.code == 1) {
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.hi = jo.json.getInt("hi");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean getCoff(int type, int index, int win)
			throws JSONException {
		// Sends the type, difficulty index and win flag. Success refreshes energy, three
		// currencies and the bag, then rebuilds the cofe array.
		String token = "token=" + RV.token;
		String t = "type=" + type;
		String i = "index=" + index;
		String w = "win=" + win;
		DJo jo = LBase.Send("b_cafe.php", token, t, i, w);
		if (jo.code == 1) {
			RF.addTalkdata("任务咖啡馆", "类型:" + type+"难度:"+index);
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.money = jo.json.getLong("money");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			// The array is sized to the server's cofe length and then filled in order. An empty
			// cofe gives a zero-length array, not null.
			RV.User.cofe = new int[jo.json.getJSONArray("cofe").length()];
			for (int j = 0; j < RV.User.cofe.length; j++) {
				RV.User.cofe[j] = jo.json.getJSONArray("cofe").getInt(j);
			}

			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean updateCat(int type) throws JSONException {
		// The refresh type is sent. Success replaces the bag and builds both market lists anew as
		// DCat objects with the mode "buy". It then stores cat_free.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		DJo jo = LBase.Send("g_catupdate.php", token, ty);
		if (jo.code == 1) {
			RF.addTalkdata("刷新喵喵市场", "类型:"+type);
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.catEquip = new DCat(jo.json
					.getJSONArray("cat_equip"), "buy");
			RV.User.catPvp = new DCat(jo.json
					.getJSONArray("cat_pvp"), "buy");
			RV.User.catFree = jo.json.getInt("cat_free");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean buyCat(int type, int id) throws JSONException {
		// The market type and item id are sent. Success rebuilds both market lists like updateCat
		// and stores equipMoney. pvp_score is stored into pvpMoney.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String i = "id=" + id;
		DJo jo = LBase.Send("g_catbuy.php", token, ty, i);
		if (jo.code == 1) {
			RF.addTalkdata("喵喵市场购物", "类型:"+type+"id:"+id);
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.catEquip = new DCat(jo.json
					.getJSONArray("cat_equip"), "buy");
			RV.User.catPvp = new DCat(jo.json
					.getJSONArray("cat_pvp"), "buy");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			RV.User.pvpMoney = jo.json.getInt("pvp_score");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static List<DItemTransf> activeLevel(int type, int index)
			throws JSONException {
		// The index parameter is passed to Send before type, the reverse of the declaration order.
		// Success replaces the bag, converts both mark arrays with RF.readAI, and returns rewards
		// from get. Failure gives null with a toast.
		String token = "token=" + RV.token;
		String ty = "type=" + type;
		String i = "index=" + index;
		DJo jo = LBase.Send("a_level.php", token, i, ty);
		if (jo.code == 1) {
			List<DItemTransf> dit = null;
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.active_level = RF.readAI(jo.json
					.getJSONArray("active_level"));
			RV.User.active_level_vip = RF.readAI(jo.json
					.getJSONArray("active_level_vip"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("get"));
			return dit;
		} else {
			MainActivity.ShowToast(jo.msg);
			return null;
		}

	}

	public static int catGem() throws JSONException {
		// Returns the server's rand value after storing active_lb and gem. Failure shows a toast
		// and returns -1, the value callers test for failure.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("a_lb.php", token);
		if (jo.code == 1) {
			RV.User.active_lb = jo.json.getInt("active_lb");
			RV.User.gem = jo.json.getLong("gem");
			return jo.json.getInt("rand");
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return -1;
	}
	
	//单品镶嵌
	public static boolean equipJw(int part, int jindex, String one, int del)
			throws JSONException {
		// The slot, jewel index, jewel id string and del flag are sent. On success jewelMap is
		// rebuilt as a new DPlayerJewel. Only addStatus and power are refreshed, not
		// presentStatus, before setRealStatus.
		String token = "token=" + RV.token;
		String k = "part=" + part;
		String ii = "jindex=" + jindex;
		String o = "one=" + one;
		String dd = "del=" + del;
		DJo jo = LBase.Send("j_equip.php", token, k, ii, o, dd);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.jewelMap = new DPlayerJewel(jo.json
					.getJSONObject("jewel"));
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		}
		MainActivity.ShowToast(jo.msg);
		return false;
	}

	// 组合鑲嵌
	public static boolean groupJw(int part, int jindex, String one)
			throws JSONException {
		// The jewel string goes out as ones, first after the token. The reply handling matches
		// equipJw: bag, a new jewelMap, addStatus and power, then setRealStatus.
		String token = "token=" + RV.token;
		String k = "part=" + part;
		String ii = "jindex=" + jindex;
		String o = "ones=" + one;
		DJo jo = LBase.Send("j_group.php", token, o, k, ii);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.jewelMap = new DPlayerJewel(jo.json
					.getJSONObject("jewel"));
			IJsonA powAdd = jo.json.getJSONArray("powAdd");
			RV.User.addStatus.setStatus(powAdd);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		}
		MainActivity.ShowToast(jo.msg);
		return false;
	}

	/**
	 * 修炼
	 * 
	 * @param type
	 *            修炼类型
	 * @return
	 * @throws JSONException
	 */
	public static boolean study(int type) throws JSONException {
		// The study type is sent. Success converts the study array with RF.readAI and stores
		// doStudy and expNow.
		String token = "token=" + RV.token;
		String t = "type=" + type;
		DJo jo = LBase.Send("g_study_start.php", token, t);
		if (jo.code == 1) {
			RV.User.study = RF.readAI(jo.json
					.getJSONArray("study"));
			RV.User.doStudy = jo.json.getInt("doStudy");
			RV.User.level.nowExp = jo.json.getInt("expNow");
			return true;
		}
		MainActivity.ShowToast(jo.msg);
		return false;
	}

	/**
	 * 修炼加速
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static boolean studyOver() throws JSONException {
		// Sends only the token. Success replaces the study array and doStudy, and stores gem as a
		// long.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("g_study_over.php", token);
		if (jo.code == 1) {
			RV.User.study = RF.readAI(jo.json
					.getJSONArray("study"));
			RV.User.doStudy = jo.json.getInt("doStudy");
			RV.User.gem = jo.json.getLong("gem");
			return true;
		}
		MainActivity.ShowToast(jo.msg);
		return false;
	}

	/**
	 * 修炼增加次数
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static boolean studyAdd() throws JSONException {
		// Sends only the token. Success replaces the study array and studyTimes, and stores gem.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("g_study_add.php", token);
		if (jo.code == 1) {
			RV.User.study = RF.readAI(jo.json
					.getJSONArray("study"));
			RV.User.studyTimes = jo.json.getInt("studyTimes");
			RV.User.gem = jo.json.getLong("gem");
			return true;
		}
		MainActivity.ShowToast(jo.msg);
		return false;
	}

	/**
	 * 排行榜 type 1是钻石排行榜 2是战斗力排行榜
	 * 
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public static boolean getRank(int type) throws JSONException {
		// Type 1 stores into rank_g with the field name "gem", and type 2 into rank_a with
		// "ability". Any other type still returns true on a successful reply, but stores nothing.
		String token = "token=" + RV.token;
		String t = "type=" + type;
		DJo jo = LBase.Send("b_rank.php", token, t);
		if (jo.code == 1) {
			if (type == 1) {
				RV.rank_g = new DRank(jo.json.getInt("index"), "gem", jo.json
						.getJSONArray("rank"));
			} else if (type == 2) {
				RV.rank_a = new DRank(jo.json.getInt("index"), "ability", jo.json
						.getJSONArray("rank"));
			}
			return true;
		}

		MainActivity.ShowToast(jo.msg);
		return false;

	}

	/**
	 * 日常任务
	 * @param id
	 * @return
	 */
		public static boolean taskOver(int id) {
			// Unlike most methods here, every exception is caught and reported as false with a
			// toast, including a missing response key. Fields set before the failing read keep
			// their new values.
			try {
				String token = "token=" + RV.token;
				String key = "id=" + id;
				DJo jo = LBase.Send("b_task_over.php", token, key);
				if (jo.code != 1) {
					MainActivity.ShowToast(jo.msg);
					return false;
				} else {
					// Exp is written first, then dayTaskAdd, then the task record. A throw at a
					// later read leaves the earlier ones updated.
					RV.User.level.nowExp = jo.json.getInt("expNow");
					RV.User.dayTaskAdd = jo.json.getInt("dayTaskAdd");
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MainActivity.ShowToast("领取失败");
				return false;
			}
		}

	public static List<DItemTransf> taskAdd(int id) {
		List<DItemTransf> dit = null;
		// Any exception yields null, the same result as a failure code, so callers can't tell the
		// two apart. Both paths show a toast.
		try {
			String token = "token=" + RV.token;
			String key = "id=" + id;
			DJo jo = LBase.Send("b_task_all.php", token, key);
			if (jo.code != 1) {
				MainActivity.ShowToast(jo.msg);
				return null;
			} else {
				// The bag is replaced first, then the task marks via RF.readAI, then the rewards
				// from get are parsed.
				RV.User.bag.setItem(jo.json.getJSONObject("bag"));
				RV.User.dayTaskMark = RF.readAI(jo.json
						.getJSONArray("dayTaskMark"));
				dit = DItemTransf.readGet(jo.json.getJSONArray("get"));
				return dit;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MainActivity.ShowToast("领取失败");
			return null;
		}
	}

	/**
	 * 改头像
	 * 
	 * @return
	 * @throws JSONException
	 */
	public static boolean cFace() throws JSONException {
		// The request carries only the token. The new face value comes entirely from the reply.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("c_face.php", token);
		if (jo.code == 1) {
			RV.User.face = jo.json.getInt("face");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean cName(String name, int sex) throws JSONException {
		// sex goes out under the name type. Success reads back both name and nickname and stores
		// gem.
		String token = "token=" + RV.token;
		String n = "name=" + name;
		String s = "type=" + sex;
		DJo jo = LBase.Send("c_name.php", token, n, s);
		if (jo.code == 1) {
			RV.User.name = jo.json.getString("name");
			RV.User.nickName = jo.json.getString("nickname");
			RV.User.gem = jo.json.getInt("gem");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static List<DItemTransf> cCode(String code) throws JSONException {
		// The code string is sent as given. Success replaces the bag and returns rewards parsed
		// from get. Failure gives null with a toast.
		String token = "token=" + RV.token;
		String c = "code=" + code;
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("c_code.php", token, c);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("get"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static List<DItemTransf> lineGift() throws JSONException {
		// Sends only the token. Success replaces the bag, stores lineGiftLast and lineGiftTimes,
		// and parses rewards from the key items.
		String token = "token=" + RV.token;
		List<DItemTransf> dit = null;
		DJo jo = LBase.Send("b_lineGift.php", token);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.lineGiftLast = jo.json.getInt("lineGiftLast");
			RV.User.lineGiftTimes = jo.json.getInt("lineGiftTimes");
			dit = DItemTransf.readGet(jo.json.getJSONArray("items"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static boolean ac1(int id, int index) throws JSONException {
		// The id and index are sent. Success replaces the bag and passes the activity array to
		// readActivity.
		String token = "token=" + RV.token;
		String i = "id=" + id;
		String in = "index=" + index;
		DJo jo = LBase.Send("ac_1.php", token, i, in);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.readActivity(jo.json.getJSONArray("activity"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean ac2() throws JSONException {
		// Sends only the token. Only the activity state is refreshed, with no bag read.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("ac_2.php", token);
		if (jo.code == 1) {
			RV.User.readActivity(jo.json.getJSONArray("activity"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean ac3(int id) throws JSONException {
		// The id is sent. Success replaces the bag and re-reads the activity array.
		String token = "token=" + RV.token;
		String k = "id=" + id;
		DJo jo = LBase.Send("ac_3.php", token, k);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.readActivity(jo.json.getJSONArray("activity"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean ac4(int id, int index) throws JSONException {
		// The id and index are sent. The handling matches ac1: bag, then readActivity.
		String token = "token=" + RV.token;
		String i = "id=" + id;
		String ind = "index=" + index;
		DJo jo = LBase.Send("ac_4.php", token, i, ind);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.readActivity(jo.json.getJSONArray("activity"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean dressLoad(int id, int p) throws JSONException {
		// The dress id and slot go out as id and part. equipDress goes to setDress. Only
		// presentStatus and power are refreshed, not addStatus, before setRealStatus.
		String token = "token=" + RV.token;
		String i = "id=" + id;
		String ind = "part=" + p;
		DJo jo = LBase.Send("g_dressLoad.php", token, i, ind);
		if (jo.code == 1) {
			RV.User.dressHashMap.setDress(jo.json
					.getJSONObject("equipDress"));
			IJsonA powPercent = jo.json.getJSONArray("powPercent");
			RV.User.presentStatus.setStatus(powPercent);
			int ability = jo.json.getInt("ability");
			RV.User.power = ability;
			RV.User.setRealStatus();
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean dressBuy(String key) throws JSONException {
		// The key string goes out as id. Success replaces the bag and stores gem.
		String token = "token=" + RV.token;
		String i = "id=" + key;
		DJo jo = LBase.Send("b_dress_buy.php", token, i);
		if (jo.code == 1) {
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.gem = jo.json.getInt("gem");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static DDateTemp dateRand(int index) throws JSONException {
		// The index goes out as now. Success stores dateTimes and builds a DDateTemp from the
		// whole reply. Failure returns null with a toast.
		String token = "token=" + RV.token;
		String in = "now=" + index;
		DDateTemp info = null;
		DJo jo = LBase.Send("g_dateRand.php", token, in);
		if (jo.code == 1) {
			RV.User.dateTimes = jo.json.getInt("dateTimes");
			info = new DDateTemp(jo.json);
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return info;
	}

	public static DDateTemp dateChange(int now, int index) throws JSONException {
		// Sends index and now. Success stores gem and returns a new DDateTemp from the whole
		// reply. Failure gives null.
		String token = "token=" + RV.token;
		String in = "index=" + index;
		String n = "now=" + now;
		DDateTemp info = null;
		DJo jo = LBase.Send("g_dateExchange.php", token, in, n);
		if (jo.code == 1) {
			RV.User.gem = jo.json.getInt("gem");
			info = new DDateTemp(jo.json);
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return info;
	}

	public static boolean dateGet() throws JSONException {
		// Sends only the token. Success replaces RV.User.date with a new DDate from the date
		// object.
		String token = "token=" + RV.token;

		DJo jo = LBase.Send("g_dateGet.php", token);
		if (jo.code == 1) {
			RV.User.date = new DDate(jo.json.getJSONObject("date"));
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);

		}
		return false;
	}

	public static boolean dateMission(int s, int c, int d, int score)
			throws JSONException {
		// Sends s, c, d and score. Success rebuilds date and stores energy, expNow and money.
		// Failure falls through to false after the toast.
		String token = "token=" + RV.token;
		String ss = "s=" + s;
		String cc = "c=" + c;
		String dd = "d=" + d;
		String sc = "score=" + score;
		DJo jo = LBase.Send("g_dateMission.php", token, ss, cc, dd, sc);
		if (jo.code == 1) {
			RV.User.date = new DDate(jo.json.getJSONObject("date"));
			RV.User.nowEnergy = jo.json.getInt("energy");
			RV.User.level.nowExp = jo.json.getInt("expNow");
			RV.User.money = jo.json.getLong("money");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return false;
	}

	public static List<DItemTransf> dateGift1(int s, int c) throws JSONException {
		// Sends s and c. Success rebuilds date, replaces the bag and returns rewards from gitem.
		// Failure gives null with a toast.
		List<DItemTransf> dit = null;
		String token = "token=" + RV.token;
		String ss = "s=" + s;
		String cc = "c=" + c;
		DJo jo = LBase.Send("g_dateGift1.php", token, ss, cc);
		if (jo.code == 1) {
			RV.User.date = new DDate(jo.json.getJSONObject("date"));
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("gitem"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static List<DItemTransf> dateGift2(int s, int c, int d)
			throws JSONException {
		// Same as dateGift1 plus the d parameter, sent to its own endpoint.
		List<DItemTransf> dit = null;
		String token = "token=" + RV.token;
		String ss = "s=" + s;
		String cc = "c=" + c;
		String dd = "d=" + d;
		DJo jo = LBase.Send("g_dateGift2.php", token, ss, cc, dd);
		if (jo.code == 1) {
			RV.User.date = new DDate(jo.json.getJSONObject("date"));
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			dit = DItemTransf.readGet(jo.json.getJSONArray("gitem"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return dit;
	}

	public static DGlory[] getGlories() throws JSONException {
		String token = "token=" + RV.token;

		// Builds one DGlory per element of glory, in order. An empty glory array returns a
		// zero-length array. null means the request failed.
		DJo jo = LBase.Send("g_dtGet.php", token);
		if (jo.code == 1) {
			IJsonA ja = jo.json.getJSONArray("glory");
			DGlory[] tempt = new DGlory[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				tempt[i] = new DGlory(ja.getJSONObject(i));
			}
			return tempt;
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return null;
	}

	/**
	 * 对手信息
	 * 
	 * @param akey
	 * @return
	 * @throws JSONException
	 */
	public static DActor getDtActor(String akey) throws JSONException {
		// Null unless the request succeeds. The returned DActor is new and filled by setActor from
		// the actor object. RV.User is not changed.
		String token = "token=" + RV.token;
		String key = "akey=" + akey;
		DActor info = null;
		DJo jo = LBase.Send("g_dtActor.php", token, key);
		if (jo.code == 1) {
			info = new DActor();
			info.setActor(jo.json.getJSONObject("actor"));
		} else {
			MainActivity.ShowToast(jo.msg);
		}
		return info;
	}

	public static boolean getDtRp(String akey) throws JSONException {
		// Sends the opponent key as akey. Success stores rpTimes and energy.
		String token = "token=" + RV.token;
		String key = "akey=" + akey;
		DJo jo = LBase.Send("g_dtRp.php", token, key);
		if (jo.code == 1) {
			RV.User.rpTimes = jo.json.getInt("rpTimes");
			RV.User.nowEnergy = jo.json.getInt("energy");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean buyTh(int id) throws JSONException {
		// The id is sent. Success replaces the bag and the times_make timers, then four
		// currencies, with money read as a long.
		String token = "token=" + RV.token;
		String k = "id=" + id;
		DJo jo = LBase.Send("b_buy.php", token, k);
		if (jo.code == 1) {

			IJsonO bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem(bag);
			RV.User.readTimeMaker(jo.json.getJSONObject("times_make"));
			RV.User.gem = jo.json.getInt("gem");
			RV.User.money = jo.json.getLong("money");
			RV.User.petMoney = jo.json.getInt("petMoney");
			RV.User.equipMoney = jo.json.getInt("equipMoney");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	public static boolean mainTask() throws JSONException {
		// Sends only the token. Success replaces the bag and stores the new mainTaskIndex.
		String token = "token=" + RV.token;
		DJo jo = LBase.Send("b_mainTask.php", token);
		if (jo.code == 1) {
			IJsonO bag = jo.json.getJSONObject("bag");
			RV.User.bag.setItem(bag);
			RV.User.mainTaskIndex = jo.json.getInt("mainTaskIndex");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

}
