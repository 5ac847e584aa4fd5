/*
 * Holds the program's shared state as public static fields with no methods: configuration tables,
 * bitmap caches, the signed-in user, server and session values, and flags. Values are assigned and
 * read directly by any code that needs them; in the shown code, RT's timer thread writes time
 * while other code reads it. Only showButton, showOnePoint and isEXIT have initializers; every
 * other reference stays null, each number 0 and each boolean false until something assigns it.
 */
package game.root;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.json.IJsonA;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.conf.CActivity;
import game.conf.CBank;
import game.conf.CBoy;
import game.conf.CBuy;
import game.conf.CCat;
import game.conf.CCharacter;
import game.conf.CChip;
import game.conf.CCompanyShop;
import game.conf.CCompanyTask;
import game.conf.CDress;
import game.conf.CDressShop;
import game.conf.CEgg;
import game.conf.CEquip;
import game.conf.CGoods;
import game.conf.CGoodsBag;
import game.conf.CItem;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.conf.CJob;
import game.conf.CJobMap;
import game.conf.CLevel;
import game.conf.CMainTask;
import game.conf.CNBoy;
import game.conf.CPVP;
import game.conf.CPet;
import game.conf.CPetBack;
import game.conf.CPetItem;
import game.conf.CPetShop;
import game.conf.CPetSkill;
import game.conf.CPetTalk;
import game.conf.CSeven;
import game.conf.CShopItem;
import game.conf.CStory;
import game.conf.CSuit;
import game.conf.CTask;
import game.conf.CVip;
import game.data.DActor;
import game.data.DActorMin;
import game.data.DActorUse;
import game.data.DBattle;
import game.data.DCompany;
import game.data.DFileList;
import game.data.DItemTransf;
import game.data.DLetter;
import game.data.DMFrame;
import game.data.DPlayer;
import game.data.DRank;
import game.data.DSMS;
import game.data.DSave;
import game.data.DSever;
import game.data.DSeverCof;
import game.data.DSeverRect;
import game.data.DStory;
import game.logic.LTeach;
import game.story.PCanvs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RV {

	// 缓存
	public static HashMap<String, Bitmap> resCache;
	public static HashMap<String, Bitmap> cacheBitmap;

	public static HashMap<String, String> face;
	public static ISprite Flash,Flash2;
	// 所有的帧
	public static DMFrame Frame, dateFrame, PetFrame;
	// 所有的故事
	public static DStory Story, dateStory, PetStory;
	public static List<CCharacter> actorDefaultCharacters;
	// 正在使用的角色数据
	public static DActorUse DActorTransfUse;

	public static boolean isdo;
	// 物品库
	public static List<CItem> itemConf;

	public static List<CItemBase> gemCardItems;
	public static List<CItemBase> moneyCardItems;
	public static long vipCardTime, gemCardTime, moneyCardTime;

	public static List<int[]> missionB;
	// 宠物对话信息
	public static CPetTalk petTalkConf;

	public static CActivity activitys;
	public static List<CGoods> goodsList;

	public static List<CSeven> sevenGiftConf;

	public static List<CBoy> boyConf;

	public static CPetSkill petSkills;
	public static List<CGoodsBag> shopItemBags;
	public static List<CShopItem> shopItems;
	public static CNBoy cofBoys;
	public static CLevel cofLevel;
	public static CStory cofStorys;
	public static CMainTask cMainTask;

	public static List<CPVP> pvplist;
	public static CJob jobConf;
	public static List<CJobMap> jobMapConf;

	public static CCat catEquip;
	public static CCat catPvp;
	public static List<CEquip> equipConf;
	public static List<CPet> petConf;
	public static List<CPetBack> petBackConf;
	// 宠物装备相关
	public static List<CPetItem> petItemsConf;
	// 宠物商店
	public static List<CPetShop> petShopConf;
	// 套装
	public static List<CSuit> suitConf;
	public static CCompanyShop companyShop;
	public static CCompanyTask companyTask;

	// 银行
	public static List<CBank> bankConf;

	public static DBattle Battle;

	public static List<DItemTransf> datasFP, datasDFP;

	public static CTask task;

	public static List<CDressShop> dressShopCof;

	public static List<CDress> dressConf;

	public static List<CJewel> jewelConf;

	public static JSONObject defaultDress;

	public static DCompany nowCompany;

	public static List<CEgg> eggConf;
	public static List<CChip> chipConf;

	public static CBuy[] buys;

	public static List<List<DItemTransf>> lineGift;

	public static List<CVip> vipConf;

	// 隐藏按钮
	public static List<String> showButton = new ArrayList<String>();
	/**
	 * Created at class load, like showButton, so it exists before any other setup runs.
	 */
	public static HashMap<String, Integer> showOnePoint = new HashMap<String, Integer>();
	/**
	 * Set to true by RT.runTask and runPTask when the loading overlay appears, and back to false
	 * after the task's callback.
	 */
	public static boolean NoThouch;
	/**
	 * RS reads its sid, level.level and name when it reports player info.
	 */
	public static DActor User;
	public static DRank rank_g, rank_a;

	public static DSever nowServer;
	public static List<DSeverRect> seversList;
	public static DPlayer player;

	// 需要显示的电视文字
	public static List<String> tvs;

	// 故事画布
	public static PCanvs StoryCanvas;

	/**
	 * RT.query sends a request only when this is non-null and non-empty, appending the value after
	 * token=.
	 */
	public static String token;

	public static int nowSelectLoc;

	public static String notice;

	public static boolean isSD;
	public static String SDPath;
	public static boolean isWeb;

	public static int saveUid;

	// 本地存档
	public static List<IJsonA> gameList;

	public static DSave saveData;

	/**
	 * Starts at 0 and goes up by one on each pass of RT's timer thread, about once per second.
	 */
	public static int time;

	/**
	 * RT.runTask shows a random entry while a task runs; when this is null, a fixed loading
	 * message is shown instead.
	 */
	public static List<String> help;

	public static LTeach teach;

	// 当前的Activity
	public static MainActivity activity;

	public static boolean isCloud;
	public static DSeverCof severConf;
	public static String severURLCof;
	public static String loginURL;

	public static boolean showNotice;

	public static DSMS SMS;
	public static DFileList fileList;

	public static int verIos;
	public static int verAndriod;
	public static int verRes;

	public static int openDate[];

	public static ISprite cloud[];

	// 信件列表
	public static List<DLetter> letters;

	public static String XOR;

	public static Bitmap flower[];

	public static IParticle touchParticle;

	/**
	 * PSitemBuy runs its purchase through this instance, so it has to be set before a purchase is
	 * confirmed.
	 */
	public static RT rTask;

	public static String SDKToken;

	public static String facePath;
	public static boolean isEXIT = false;

	public static int lastMsgName;

	public static HashMap<String,DActorMin> actormin;

}
