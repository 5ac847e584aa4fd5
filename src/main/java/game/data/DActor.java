/*
 * Holds one player's account state and fills it from a server JSON object. setActor reads the
 * fields in a fixed order and hands nested parts to helper methods and data classes such as DBag,
 * DStatus and DCard. It returns null on success or the JSONException message. Some steps depend on
 * earlier ones: derived stats need all three status arrays, and bank marks need the level and the
 * RV.bankConf thresholds. Pets are looked up by key, with userPets holding the keys of equipped
 * pets. disposeDActor resets only part of this state.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DActor
{
	/** 密码 */
	public String akey = "";
	/** 用户姓名 */
	public String name = "";
	/** 用户昵称 */
	public String nickName = "";
	/** 用户UID */
	public int uid;
	/** 登陆渠道 */
	public int sid;
	/** 用户脸型 */
	public int face;
	public int hi;
	/** 职业 */
	public int jobID;
	/** 最后登陆时间 */
	public int outTime;
	public int jobLevel = 0;
	/** 金币 */
	public long money;
	/** 钻石 */
	public long gem;
	/** 等级 */
	public DLevel level = new DLevel();
	/** 人气 */
	public int star;
	public int starts;
	/** 宠物背景 */
	public List<Integer> havePetBackGround = new ArrayList<Integer>();
	/** 当前使用宠物背景 */
	public int usePetBackGround;
	/** 用户当前能量 */
	public int nowEnergy = -1;
	/**
	 * Emptied and then replaced with a new list by disposeDActor.
	 */
	public List<Integer> startMap;
	/** 能量上限 */
	public int maxEnergy;
	/** 用户当前战斗力 */
	public int power = -1;
	/** 用户基础属性 */
	public DStatus baseStatus;
	/** 用户属性加成 */
	public DStatus addStatus;
	/** 用户相乘属性 */
	public DStatus presentStatus;
	/** 用户实际属性 */
	public DStatus realStatus;
	/**
	 * Starts at -1 and is set back to -1 by disposeDActor.
	 */
	public int energyTimes = -1;
	/** 装备 */
	public DPlayerEquip equipsHashMap = new DPlayerEquip();
	/** 服装 */
	public DPlayerDress dressHashMap = new DPlayerDress();
	/** 银蛋数量 */
	public int sliverEggTime;
	/** 金蛋数量 */
	public int eggTime;
	/** 金币宠物壳数量 */
	public int petMoney;
	/** 金币装备壳数量 */
	public int equipMoney;
	/** 用户默认显示控制 */
	public HashMap<String, Integer> defaultShow = new HashMap<String, Integer>();
	/** VIP等级 */
	public int vipLevel;
	/** 记录首冲信息 */
	public List<Integer> firsxtPay;
	/** 月卡 */
	public DCard monthCard;
	/** 大月卡 */
	public DCard bigMonthCard;
	/** 终身卡 */
	public DCard lifeCard;
	/** 每天领取 */
	public int vipDayGift;
	/** 每日任务 */
	public Map<String, Integer> dayTask;
	/** 每日任务积分 */
	public int dayTaskAdd;
	/** 每日任务领取标记 */
	public int[] dayTaskMark;
	/** 七日领取标记 */
	public int[] sevenMark = new int[7];
	/** 背包 */
	public DBag bag;
	/** 商城购买礼包 */
	public List<String> shopGiftBag;
	/** 商城vip购买礼包 */
	public List<Integer> shopVipBag;
	/** 装备宠物 */
	public String usePet;
	/** 拥有宠物 */
	public List<DPet> pets = new ArrayList<DPet>();
	public DStretch todayActivity = new DStretch();
	public int petMax;
	/** 装备宠物 */
	public String[] userPets;
	/** 剧情ID */
	public int storyId;
	/** 公会ID */
	public int company_id;
	/** 公会捐赠次数 */
	public int company_get_times;
	/** 公会任务 */
	public DCat company_task;
	public int rpTimes;
	/** 主线任务 */
	public int mainTaskIndex;
	/** 宠物任务 */
	public DPetTask[] petTasks;
	/** pvp模式 */
	public int pvpMoney;
	public int pvpMc;
	public int pvpDef;
	public int pvpTimeSign;
	public int pvpTimes;
	/** 咖啡 */
	public int[] cofe;
	/** 喵星人捕捉次数 */
	public int catFree;
	public DCat catEquip;
	public DCat catPvp;
	/** 市场活动 */
	public List<DActivity> activities;
	/** 开服活动等级记录 */
	public int[] active_level;
	/** VIP活动等级记录 */
	public int[] active_level_vip;
	public int active_lb;
	public DPlayerJewel jewelMap;
	/** 学习 */
	public int[] study;
	/** 是否开启学习 */
	public int doStudy;
	/** 学习次数 */
	public int studyTimes;
	public DJobMap jobMapData = new DJobMap();
	/** 金币卡领取次数 */
	public int moneyCardTimes;
	/** 最后领取金币卡的时间戳 */
	public int moneyCardTimeSign;
	/** 最后领取钻石卡的时间戳 */
	public long gemCardTimeSign;
	/** 最后领取vip卡的时间戳 */
	public long vipCardTimeSign;
	/** 每月礼包 */
	public int monthgift;
	/** 银行领取标记 */
	public int[] bankMark;
	public int dfp;
	public DSign sginData;
	public int loginDay;
	public boolean bankOpen;
	/** 计次记录 */
	public HashMap<String, Integer> timesMaker;
	/** 在线奖励上次时间 */
	public int lineGiftLast;
	/** 在线奖励次数 */
	public int lineGiftTimes;
	/** 充值金额 */
	public int fp;
	/** 日常 */
	public DDate date;
	public int dateTimes;

	/**
	 * 构造
	 */
	public DActor()
	{
			// These objects are created here so that setActor can call setters on them without
			// null checks; gem starts at -1, the same value disposeDActor gives it.
			dressHashMap = new DPlayerDress();
			bag = new DBag();
			gem = -1;
			startMap = new ArrayList<Integer>();
			baseStatus = new DStatus();
			addStatus = new DStatus();
			presentStatus = new DStatus();
			realStatus = new DStatus();
			usePet = "";
			firsxtPay = new ArrayList<Integer>();
			monthCard = new DCard();
			bigMonthCard = new DCard();
			lifeCard = new DCard();
			sginData = new DSign();
	}

	/**
	 * 相应的JsonObject装填到此类
	 * 
	 * @param obj
	 *            用户数据
	 * @return 如果成功：返回Null；失败返回错误内容
	 */
	public String setActor(IJsonO obj)
	{
		// Only JSONException is caught. A missing key aborts the rest of the load and keeps
		// whatever was assigned before it. Other runtime exceptions propagate to the caller.
		try
		{
			this.uid = obj.getInt("uid");
			this.akey = obj.getString("akey");
			this.name = obj.getString("name");
			this.nickName = obj.getString("nickname");
			this.sid = obj.getInt("sid");
			this.face = obj.getInt("face");// 脸型
			this.jobLevel = obj.getInt("jobLevel");
			// money and gem are read with getInt, so the values pass through int range before
			// being widened to long.
			this.money = obj.getInt("money");
			this.gem = obj.getInt("gem");// 钻石
			this.nowEnergy = obj.getInt("energy"); // 精力
			this.maxEnergy = obj.getInt("energyMax"); // 精力上限
			this.level.setLevel(obj.getInt("level"));// 用户等级
			this.level.setNowExp(obj.getInt("expNow"));// 经验
			this.level.setMaxExp(obj.getInt("expMax"));// 最大经验
			this.power = obj.getInt("ability");// 战斗力
			// Defaults to three empty slots; readPets may replace this with an array whose length
			// matches the data.
			userPets = new String[]
			{ "", "", "" };
			if (pets == null)
				pets = new ArrayList<DPet>();
			IJsonA jsonArray = null;
			IJsonO jobect = obj.getJSONObject("pet");
			if (jobect != null)
			{
				jsonArray = jobect.getJSONArray("ary");
			}
			// The list is cleared so that reloading does not duplicate pets from an earlier call.
			if (pets.size() != 0)
				pets.clear();
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					IJsonO temp = jsonArray.getJSONObject(i);
					DPet petTemp = new DPet();
					petTemp.setDPet(temp);
					pets.add(petTemp);
				}
				// readPets runs only when a pet array was present; if it fails, the load continues
				// with three empty slots.
				try
				{
					readPets(obj);
				}
				catch (Exception e)
				{
					userPets = new String[]
					{ "", "", "" };
				}
			}
			else
				userPets = new String[]
				{ "", "", "" };
			// The bag limits are applied before the items are loaded.
			bag.setMax(obj.getJSONObject("bagMax"));
			bag.setItem(obj.getJSONObject("bag"));
			star = obj.getInt("star");
			// Entries are put into the existing map without clearing it, so keys from an earlier
			// load remain unless they are overwritten.
			JSONObject defTemp = obj.getJSONObject("defaultShow");
			Iterator<String> defKeys = defTemp.keys();
			while (defKeys.hasNext())
			{
				String keyTemp = defKeys.next();
				defaultShow.put(keyTemp, defTemp.getInt(keyTemp));
			}
			IJsonA temp = obj.getJSONArray("pow");
			baseStatus.setStatus(temp);
			temp = obj.getJSONArray("powAdd");
			addStatus.setStatus(temp);
			temp = obj.getJSONArray("powPercent");
			presentStatus.setStatus(temp);
			this.jobID = obj.getInt("job");
			this.outTime = obj.getInt("outtime");
			IJsonO tempO = obj.getJSONObject("equip");
			setEquip(tempO);
			tempO = obj.getJSONObject("equipDress");
			dressHashMap.setDress(tempO);
			readTimeMaker(obj.getJSONObject("times_make"));
			// Values are appended to the existing list; the list is not cleared first. shopGiftBag
			// and shopVipBag are handled the same way.
			temp = obj.getJSONArray("pay_mark");
			for (int i = 0; i < temp.length(); i++)
			{
				int numTemp = temp.getInt(i);
				firsxtPay.add(numTemp);
			}
			this.fp = obj.getInt("fp");
			this.dfp = obj.getInt("dfp");
			vipDayGift = obj.getInt("vip_day_gift");
			temp = obj.getJSONArray("shop_gift_make");
			if (shopGiftBag == null)
			{
				shopGiftBag = new ArrayList<String>();
			}
			if (shopVipBag == null)
			{
				shopVipBag = new ArrayList<Integer>();
			}
			for (int i = 0; i < temp.length(); i++)
			{
				shopGiftBag.add(temp.getString(i));
			}
			temp = obj.getJSONArray("shop_vip_gift");
			for (int i = 0; i < temp.length(); i++)
			{
				shopVipBag.add(temp.getInt(i));
			}
			// This must come after pow, powAdd and powPercent are read, because it combines all
			// three into realStatus.
			setRealStatus();
			temp = obj.getJSONArray("shop_money_card");
			// Index 0 holds the claim count and index 1 the timestamp.
			moneyCardTimes = temp.getInt(0);
			moneyCardTimeSign = temp.getInt(1);

			this.gemCardTimeSign = obj.getLong("shop_gem_card");
			this.vipCardTimeSign = obj.getLong("shop_vip_card");
			monthCard.setDCard(obj.getJSONObject("month_card_m"));
			lifeCard.setDCard(obj.getJSONObject("month_card_a"));
			bigMonthCard.setDCard(obj.getJSONObject("month_card_b"));
			monthgift = obj.getInt("month_gift");
			// The array is copied by index into the seven-slot sevenMark. More than seven entries
			// throws ArrayIndexOutOfBoundsException, which the JSONException handler does not
			// catch.
			temp = obj.getJSONArray("seven_gitf_mark");
			for (int i = 0; i < temp.length(); i++)
			{
				sevenMark[i] = temp.getInt(i);
			}
			temp = obj.getJSONArray("bank_mark");
			// Allocated here because setBankMark writes into it; setBankMark also relies on the
			// level already set above.
			bankMark = new int[10];
			setBankMark(temp);
			bankOpen = obj.getBoolean("bank_open");
			IJsonO objTemp = obj.getJSONObject("sgin");
			sginData.setDSign(objTemp);

            temp = obj.getJSONArray("pet_background");

			// The owned-background list is replaced, not merged, just as in setHavePetBack.
			havePetBackGround.clear();
			for (int i = 0; i < temp.length(); i++)
			{
				int idTemp = temp.getInt(i);
				havePetBackGround.add(idTemp);
			}
			this.usePetBackGround = obj.getInt("pet_background_index");
			this.sliverEggTime = obj.getInt("pet_shop_silver_egg");
			this.eggTime = obj.getInt("pet_shop_vip_egg");
			this.petMoney = obj.getInt("petMoney");
			this.equipMoney = obj.getInt("equipMoney");
			String tempP = obj.getString("equipPet");
			this.petMax = obj.getInt("petMax");
			this.usePet = tempP;
			this.vipLevel = obj.getInt("vipLevel");
			this.pvpMoney = obj.getInt("pvp_score");
			this.pvpTimes = obj.getInt("pvp_times");
			this.pvpTimeSign = obj.getInt("pvp_wait");
			this.pvpDef = obj.getInt("pvp_def");
			this.hi = obj.getInt("hi");
			this.cofe = new int[obj.getJSONArray("cofe").length()];
			for (int i = 0; i < cofe.length; i++)
			{
				cofe[i] = obj.getJSONArray("cofe").getInt(i);
			}
			this.catFree = obj.getInt("cat_free");
			this.catEquip = new DCat(obj.getJSONArray("cat_equip"), "buy");
			this.catPvp = new DCat(obj.getJSONArray("cat_pvp"), "buy");
			this.active_level = RF.readAI(obj
					.getJSONArray("active_level"));
			this.active_level_vip = RF.readAI(obj
					.getJSONArray("active_level_vip"));
			this.active_lb = obj.getInt("active_lb");
			this.jewelMap = new DPlayerJewel(obj.getJSONObject("jewel"));
			this.study = RF.readAI(obj.getJSONArray("study"));
			this.doStudy = obj.getInt("doStudy");
			this.studyTimes = obj.getInt("studyTime");
			IJsonO stemp = obj.getJSONObject("starMap");
			setJobMapData(stemp);
			// A missing dayTask object leaves an empty map, and the load continues.
			try
			{
				readDayTask(obj.getJSONObject("dayTask"));
			}
			catch (Exception e)
			{
				this.dayTask = new HashMap<String, Integer>();
			}
			this.dayTaskAdd = obj.getInt("dayTaskAdd");
			// If the array is absent, this defaults to three zero marks.
			try
			{
				this.dayTaskMark = RF.readAI(obj
						.getJSONArray("dayTaskMark"));
			}
			catch (Exception e)
			{
				this.dayTaskMark = new int[3];
			}
			this.lineGiftLast = obj.getInt("lineGiftLast");
			this.lineGiftTimes = obj.getInt("lineGiftTimes");
			/** 剧情ID */
			this.storyId = obj.getInt("story");
			/** 公会ID */
			this.company_id = obj.getInt("company_id");
			/** 公会捐赠次数 */
			this.company_get_times = obj.getInt("company_get_times");
			/** 公会任务 */
			this.company_task = new DCat(obj.getJSONArray("company_task"),
					"over");
			this.rpTimes = obj.getInt("rpTimes");
			this.mainTaskIndex = obj.getInt("mainTaskIndex");
			this.loginDay = obj.getInt("loginDay");
			this.dateTimes = obj.getInt("dateTimes");
			this.date = new DDate(obj.getJSONObject("date"));
			this.readActivity(obj.getJSONArray("activity"));
			// Four slots are filled in order. Any failure stops the loop, leaves the remaining
			// slots null and is swallowed.
			petTasks = new DPetTask[4];
			try
			{
				for (int i = 0; i < petTasks.length; i++)
				{
					petTasks[i] = new DPetTask(obj.getJSONArray("pet_task")
							.getJSONObject(i));
				}
			}
			catch (Exception e)
			{
			}

			// null means the whole object was read.
			return null;
		}
		catch (JSONException e)
		{
			// The message is returned so the caller can report the failure; fields set before the
			// error keep their new values.
			e.printStackTrace();
			return e.getMessage();
		}
	}
	public void readActivity(IJsonA array) throws JSONException
	{
		// Replaces the list with one DActivity for each array element, in array order.
		activities = new ArrayList<DActivity>();
		int length = array.length();
		for (int i = 0; i < length; i++)
		{
			activities.add(new DActivity(array.getJSONObject(i)));
		}
	}
	public void readDayTask(JSONObject obj)
	{
		// A fresh map is created. Any exception, including a null argument, stops reading and
		// keeps only the entries read so far.
		this.dayTask = new HashMap<String, Integer>();
		try
		{
			Iterator<String> keys = obj.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				int num = obj.getInt(key);
				dayTask.put(key, num);
			}
		}
		catch (Exception e)
		{
		}

	}
	/**
	 * 计算用户真实六属性
	 */
	public void setRealStatus()
	{
		// Each of the six stats is (base + add) * (1 + percent/100), truncated by the int cast.
		// For example, base 100, add 20 and percent 33 give 120 * 1.33 = 159.6, stored as 159.
		// Every status array needs at least six entries.
		for (int i = 0; i < 6; i++)
		{
			realStatus.status[i] = (int) ((baseStatus.status[i] + addStatus.status[i]) * (1 + (float) presentStatus.status[i] / 100f));
		}
	}

	/**
	 * 读取宠物组
	 * 
	 * @param obj
	 */
	public void readPets(IJsonO obj) throws JSONException
	{
		IJsonA temp = obj.getJSONArray("equipPets");
		// The number of equipped slots follows the length of equipPets rather than being fixed at
		// three.
		this.userPets = new String[temp.length()];
		for (int i = 0; i < userPets.length; i++)
		{
			userPets[i] = temp.getString(i);
		}
	}

	/**
	 * 更新银行标记
	 */
	public void updateBankMark()
	{
		// Thresholds come from the first ten RV.bankConf entries. A slot changes from 0 to 1 only
		// when the level reaches its threshold and the bank is open; marks that are already
		// nonzero are kept. Nothing happens while bankConf is null.
		int[] levelMaker = new int[10];
		if (RV.bankConf != null)
		{
			for (int i = 0; i < levelMaker.length; i++)
			{
				levelMaker[i] = RV.bankConf.get(i).level;
			}

			for (int i = 0; i < bankMark.length; i++)
			{
				if (level.level >= levelMaker[i] && bankOpen
						&& bankMark[i] == 0)
				{
					bankMark[i] = 1;
				}
			}
		}
	}

	/**
	 * 读取银行标记
	 * 
	 * @param obj
	 */
	public void setBankMark(IJsonA obj) throws JSONException
	{
		// For each incoming element, a slot below its level threshold becomes 0, and otherwise the
		// server value plus one. So with level 15, a threshold of 10 and a server value of 0, the
		// mark becomes 1; with a threshold of 20 it stays 0. More than ten elements go past
		// levelMaker's bounds. If bankConf is null, nothing is written.
		int[] levelMaker = new int[10];
		if (RV.bankConf != null)
		{
			for (int i = 0; i < levelMaker.length; i++)
			{
				levelMaker[i] = RV.bankConf.get(i).level;
			}
			for (int i = 0; i < obj.length(); i++)
			{
				if (level.level < levelMaker[i])
				{
					bankMark[i] = 0;
				}
				else
				{
					bankMark[i] = obj.getInt(i) + 1;
				}
			}

		}
	}

	/**
	 * 设置背景宠物背景
	 * 
	 * @param obj
	 * @throws JSONException
	 */
	public void setHavePetBack(IJsonA obj) throws JSONException
	{
		havePetBackGround.clear();
		for (int i = 0; i < obj.length(); i++)
		{
			int idTemp = obj.getInt(i);
			havePetBackGround.add(idTemp);
		}
	}

	public void setSevenMark(IJsonA obj) throws JSONException
	{
		// Overwrites by index; a shorter array keeps the later marks.
		for (int i = 0; i < obj.length(); i++)
		{
			sevenMark[i] = obj.getInt(i);
		}
	}

	/**
	 * 查找已装备的宠物
	 * 
	 * @param id
	 * @return DPet
	 */
	public DPet findEqDPet(int id)
	{
		// Each equipped key is resolved through findDPet, and the first pet whose id matches is
		// returned. Keys that match no owned pet are skipped.
		for (int i = 0; i < userPets.length; i++)
		{
			DPet temp = findDPet(userPets[i]);
			if (temp == null)
				continue;
			if (temp.id == id)
			{
				return temp;
			}
		}
		return null;
	}

	/**
	 * 查找宠物
	 * 
	 * @param key
	 * @return DPet
	 */
	public DPet findDPet(String key)
	{
		// A linear search by key. key must be non-null because equals is called on it.
		for (int i = 0; i < pets.size(); i++)
		{
			if (key.equals(pets.get(i).key))
			{
				return pets.get(i);
			}
		}
		return null;
	}

	/**
	 * 获取当前装备宠物
	 * 
	 * @return DPet
	 */
	public DPet getEquipPet()
	{
		// usePet starts as "" in the constructor and is replaced by equipPet in setActor.
		return findDPet(usePet);
	}

	/**
	 * 设置装备
	 * 
	 * @param tempO
	 * @throws JSONException
	 */
	public void setEquip(IJsonO tempO) throws JSONException
	{
		// Existing equipment is cleared first, so a null object leaves no equipment. Each entry is
		// stored under its JSON key, built from the id, lv, rank and one fields. Note that DEquip
		// takes the key before the level.
		equipsHashMap.clearHashEquip();
		if (tempO != null)
		{
			Iterator<?> tempData = tempO.keys();
			while (tempData.hasNext())
			{
				String keyString = tempData.next().toString();
				JSONObject tempObj = tempO.getJSONObject(keyString);
				int id = tempObj.getInt("id");
				int level = tempObj.getInt("lv");
				int rank = tempObj.getInt("rank");
				String key = tempObj.getString("one");
				DEquip tempEquip = new DEquip(id, key, level, rank);
				equipsHashMap.setEquip(keyString, tempEquip);
			}
		}
	}

	/**
	 * 是否第一次登陆
	 * 
	 * @return boolean
	 */
	public boolean isFirstLogin()
	{
		// A stored outtime of -1 marks a player who has not logged out before.
		return outTime == -1;
	}

	/**
	 * 释放用户数据
	 */
	public void disposeDActor()
	{
		// Only names, energy, job level, pets, level, equipment, dress, power and gem are reset;
		// money, bag, cards and the other fields keep their values. jobLevel becomes -1 here,
		// while the field's initial value is 0.
		this.akey = "";
		this.name = "";
		this.nickName = "";
		this.nowEnergy = -1;
		this.jobLevel = -1;
		pets = new ArrayList<DPet>();
		todayActivity = new DStretch();
		power = -1;
		level = new DLevel();
		this.dressHashMap = new DPlayerDress();
		this.energyTimes = -1;
		this.equipsHashMap = new DPlayerEquip();
		this.dressHashMap = new DPlayerDress();
		this.gem = -1;
		startMap.clear();
		startMap = new ArrayList<Integer>();
	}

	public void readMission(IJsonO psp) throws JSONException
	{
		// Writes reward and progress state into the shared RV.Frame chapters and entries rather
		// than into this actor. The award value 1 sets isRew, and t and s become timesNow and
		// score.
		int length = psp.getJSONArray("mission").length();
		for (int i = 0; i < length; i++)
		{
			JSONObject mis = psp.getJSONArray("mission").getJSONObject(i);
			int id = mis.getInt("id");
			DMFrame.Chap cp = RV.Frame.findChap(id);
			cp.isRew = (mis.getInt("award") == 1 ? true : false);
			JSONArray datas = mis.getJSONArray("data");
			for (int j = 0; j < datas.length(); j++)
			{
				JSONObject dj = datas.getJSONObject(j);
				DMFrame.data d = RV.Frame.findData(dj.getInt("id"));
				d.timesNow = dj.getInt("t");
				d.score = dj.getInt("s");
			}
		}
	}

	public void readTimeMaker(IJsonO jso) throws JSONException
	{
		// Always creates a new map, so a null object leaves it empty instead of null.
		timesMaker = new HashMap<String, Integer>();
		if (jso != null)
		{
			Iterator<String> keys = jso.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				int v = jso.getInt(key);
				timesMaker.put(key, v);
			}
		}
	}

	public void setJobMapData(IJsonO data) throws JSONException
	{
		jobMapData = new DJobMap(data);
	}

	/**
	 * A missing key counts as 0. readTimeMaker must already have created the map.
	 */
	public int getTimesMaker(String key)
	{
		Integer it = timesMaker.get(key);
		if (it == null)
			return 0;
		return it;
	}

	public DActivity findActivity(int id)
	{
		// A linear search that returns the first activity with the id, or null. readActivity must
		// already have filled activities.
		Iterator<DActivity> it = activities.iterator();
		while (it.hasNext())
		{
			DActivity act = it.next();
			if (act.id == id)
			{
				return act;
			}
		}
		return null;
	}
	public int getPetNum(int id)
	{
		// Counts owned pets with this id whose key is not in userPets. For example, three pets
		// with id 5, one of them equipped, gives 2.
		int nums = 0;
		for (int i = 0; i < pets.size(); i++)
		{
			DPet p = pets.get(i);
			if (p.id == id)
			{
				boolean have = false;
				for (int j = 0; j < userPets.length; j++)
				{
					if (p.key.equals(userPets[j]))
					{
						have = true;
					}
				}
				if(!have) nums++;
			}
		}
		return nums;
	}
}
