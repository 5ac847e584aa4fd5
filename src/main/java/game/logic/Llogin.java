/*
 * Handles the login, registration and actor handshake with the game server, and fills the global
 * RV state from the server's replies. LoginUser sends the server id and saved key to login.php. On
 * code 1 it builds RV.player and passes the "cof" object to readCof; on code 201 it calls
 * RegisteredUser, which saves a new key, and then logs in again. readCof rebuilds every
 * configuration collection in RV from named JSON sections, then caches icon bitmaps. The delete
 * and create actor methods send the player's sid and uid and copy the returned actor list into
 * RV.player.actors, and startGameInterface loads the chosen actor and the asset packs for its
 * story.
 */
package game.logic;

import android.content.res.AssetManager;

import cedong.game.venus.MainActivity;

import meltera.json.IJsonA;
import meltera.json.IJsonO;
import meltera.rt.IRWFile;
import meltera.rt.ISprite;
import meltera.rt.IVal;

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
import game.conf.CPet;
import game.conf.CPetBack;
import game.conf.CPetItem;
import game.conf.CPetShop;
import game.conf.CPetSkill;
import game.conf.CSeven;
import game.conf.CShopItem;
import game.conf.CStory;
import game.conf.CSuit;
import game.conf.CTask;
import game.conf.CVip;
import game.data.DActor;
import game.data.DBag;
import game.data.DBattle;
import game.data.DItemTransf;
import game.data.DJo;
import game.data.DMFrame;
import game.data.DPlayer;
import game.data.DSMS;
import game.data.DStory;
import game.root.RF;
import game.root.RS;
import game.root.RT;
import game.root.RV;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Llogin {
    //登陆用户
    public static int LoginUser() throws JSONException {
        int rt = 1;
        String sid = "sid=" + RV.nowServer.id;
        String key = "key=" + RV.saveData.key;
        // Parameters are passed as ready-made "name=value" strings, so RV.nowServer and
        // RV.saveData must be set before this call.
        DJo jo = LBase.Send("login.php", sid, key);
        if (jo.code == 1) {//登陆成功
            //拿取玩家数据与数据包
            RV.player = new DPlayer();
            // RV.player is assigned before readCof runs, because readCof reads RV.player.vipLevel
            // to set the experience needed for the next VIP level.
            RV.player.setData(jo.json.getJSONObject("player"));
            Llogin.readCof(jo.json.getJSONObject("cof"));
        } else if (jo.code == 201) {//进行用户注册操作
            boolean isOK = Llogin.RegisteredUser();
            if (!isOK) {
                rt = -2;
            } else {
                // The repeated login sends RV.saveData.key again, which RegisteredUser has just
                // replaced with the key the server returned.
                rt = LoginUser();
            }
        } else {//错误操作
            MainActivity.ShowToast(jo.msg);
            rt = -1;
        }
        return rt;
    }

    //注册用户
    public static boolean RegisteredUser() throws JSONException {

        boolean rt = true;
        String sid = "sid=" + RV.nowServer.id;
        String parakey = "key=" + RV.saveData.key;
        // The device parameter is sent as the literal text "null", not left out.
        String device = "other=" + "null";
        String channel = "channel=waps";
        DJo jo = LBase.Send("registered.php", sid, parakey, device, channel);
        if (jo.code == 1) {//注册成功
            String getKey = jo.json.getString("key");
            RV.saveData.setKey(getKey);
            RV.saveData.save();
        } else {//错误处理
            MainActivity.ShowToast(jo.msg);
            rt = false;
        }
        return rt;
    }

    //删除角色
    public static boolean delActor(int index) throws JSONException {
        boolean rt = true;
        String sid = "sid=" + RV.player.sid;
        DActor actor = RV.player.actors[index];
        String key = "key=" + actor.akey;
        String uid = "uid=" + RV.player.uid;
        DJo jo = LBase.Send("actor_del.php", sid, key, uid);
        if (jo.code == 1) {//成功
            // On success the slot array is replaced with eight empty slots. Reply entry i fills
            // slot i, so the server must never return more than eight actors.
            RV.player.actors = new DActor[8];
            IJsonA ja = jo.json.getJSONArray("actors");
            for (int i = 0; i < ja.length(); i++) {
                IJsonO tempActor = ja.getJSONObject(i);
                // A null entry in the reply leaves its slot empty in the freshly allocated array.
                if (tempActor != null) {
                    DActor actorTemp = new DActor();
                    actorTemp.setActor(tempActor);
                    RV.player.actors[i] = actorTemp;
                }
            }
        } else {
            MainActivity.ShowToast(jo.msg);
            rt = false;
        }
        return rt;
    }

    //=============================读取配置========================================//
    public static void readCof(JSONObject json) throws JSONException {        //全局读取配置信息与设置读取好的配置信息
        //====== 获取活动配置 ======
        RV.dressConf = new ArrayList<CDress>();
        RV.vipConf = new ArrayList<CVip>();
        RV.actorDefaultCharacters = new ArrayList<CCharacter>();
        RV.activitys = new CActivity(json.getJSONArray("activity"));
        JSONArray adress = json.getJSONArray("cof_dress");
        for (int i = 0; i < adress.length(); i++) {
            CDress cDress = new CDress();
            cDress.setDress(adress.getJSONObject(i));
            RV.dressConf.add(cDress);
        }
        //====== 获取默认职业属性配置 ======
        RV.jobConf = new CJob(json.getJSONObject("cof_job"));        //=============================读取职业配置传递给CJobConf=================
        RV.defaultDress = json.getJSONObject("default_dress");
        //====== 获取VIP特权配置 ======
        JSONArray a = json.getJSONArray("cof_vip");
        IJsonA vipArray = (IJsonA) a;
        for (int i = 0; i < vipArray.length(); i++) {
            IJsonO vipdata = vipArray.getJSONObject(i);
            CVip vipTemp = new CVip();
            vipTemp.setData(vipdata);
            if (RV.vipConf != null)
                RV.vipConf.add(vipTemp);
        }
        // Sets the experience needed to reach the next VIP level. At level 14 or higher, maxExp is
        // 0. Below that it is the cost of the config returned for level + 1; for example, level 3
        // takes the cost of the level 4 entry. This is skipped when no player is loaded.
        if (RV.player != null) {
            if (RV.player.vipLevel.level.level >= 14) {
                RV.player.vipLevel.level.maxExp = 0;
            } else {
                CVip vipData = LBase.getVipConfWithLevel(RV.player.vipLevel.level.level + 1);
                RV.player.vipLevel.level.maxExp = vipData.cost;
            }
        }
        //====== 角色默认数据 ======
        JSONArray actorStory = json.getJSONArray("default_actor");
        for (int i = 0; i < actorStory.length(); i++) {
            CCharacter cCharacter = new CCharacter();
            cCharacter.set(actorStory.getJSONObject(i));
            RV.actorDefaultCharacters.add(cCharacter);
        }
        //====== 读取关卡3星配置 ======
        RV.missionB = new ArrayList<int[]>();
        JSONArray missionB = json.getJSONArray("mission_limit_cof");
        for (int i = 0; i < missionB.length(); i++) {
            JSONArray ja = missionB.getJSONArray(i);
            int[] args = new int[ja.length()];
            for (int j = 0; j < ja.length(); j++) {
                args[j] = ja.getInt(j);
            }
            RV.missionB.add(args);
        }
        //====== 设置道具配置 ======
        RV.itemConf = new ArrayList<CItem>();
        JSONArray a2 = json.getJSONArray("cof_item");
        IJsonA itemA = (IJsonA) a2;
        for (int i = 0; i < itemA.length(); i++) {
            CItem itemTemp = new CItem();
            itemTemp.setCItem(itemA.getJSONObject(i));
            RV.itemConf.add(itemTemp);
        }
        //====== 设置装备配置 ======
        RV.equipConf = new ArrayList<CEquip>();
        a2 = json.getJSONArray("cof_equip");
        IJsonA equipA = (IJsonA) a2;
        for (int i = 0; i < equipA.length(); i++) {
            CEquip equipTemp = new CEquip();
            equipTemp.setCEquip(equipA.getJSONObject(i));
            RV.equipConf.add(equipTemp);
        }
        //====== 设置套装配置 ======
        RV.suitConf = new ArrayList<CSuit>();
        a2 = json.getJSONArray("cof_suit");
        IJsonA suitA = (IJsonA) a2;
        for (int i = 0; i < suitA.length(); i++) {
            CSuit suitTemp = new CSuit();
            suitTemp.setCSuit(suitA.getJSONObject(i));
            RV.suitConf.add(suitTemp);
        }
        //====== 设置宝石配置 ======
        RV.jewelConf = new ArrayList<CJewel>();
        a2 = json.getJSONArray("cof_jewel");
        IJsonA jewelA = (IJsonA) a2;
        for (int i = 0; i < jewelA.length(); i++) {
            CJewel jewelTemp = new CJewel();
            jewelTemp.setCJewel(jewelA.getJSONObject(i));
            RV.jewelConf.add(jewelTemp);
        }
        //====== 设置碎片配置 ======
        RV.chipConf = new ArrayList<CChip>();
        a2 = json.getJSONArray("cof_chip");
        IJsonA chipA = (IJsonA) a2;
        for (int i = 0; i < chipA.length(); i++) {
            CChip chipTemp = new CChip();
            chipTemp.setChip(chipA.getJSONObject(i));
            RV.chipConf.add(chipTemp);
        }
        //====== 设置物品配置 ======
        RV.goodsList = new ArrayList<CGoods>();
        a2 = json.getJSONArray("cof_pay_goods");
        IJsonA goodA = (IJsonA) a2;
        for (int i = 0; i < goodA.length(); i++) {
            CGoods goodTemp = new CGoods();
            goodTemp.setGoods(goodA.getJSONObject(i));
            RV.goodsList.add(goodTemp);
        }

        //====== 精灵item设置配置 ======
        RV.petItemsConf = new ArrayList<CPetItem>();
        IJsonA petItemA = (IJsonA) json.getJSONArray("cof_pet_item");
        for (int i = 0; i < petItemA.length(); i++) {
            IJsonO tempData = petItemA.getJSONObject(i);
            CPetItem petItemTemp = new CPetItem();
            petItemTemp.setItem(tempData);
            RV.petItemsConf.add(petItemTemp);
        }
        //====== vip 宝石合并礼包 ======
        RV.gemCardItems = new ArrayList<CItemBase>();
        IJsonA gemCardItemsA = (IJsonA) json.getJSONArray("cof_card_gem");
        for (int i = 0; i < gemCardItemsA.length(); i++) {
            IJsonO temp = gemCardItemsA.getJSONObject(i);
            // Each card gift entry holds an "eid" and a numeric "type". The number is converted to
            // a DBag.itemType, and the id and type pair is resolved through LBase.findConfWithId.
            // The returned config object itself is stored, not a copy of the entry.
            int id = temp.getInt("eid");
            DBag.itemType type = LBase.getTypeWithInt(temp.getInt("type"));
            CItemBase data = LBase.findConfWithId(id, type);
            RV.gemCardItems.add(data);
        }
        //====== vip unlock vip激活礼包 ======
        RV.moneyCardItems = new ArrayList<CItemBase>();
        IJsonA moneyCardItem = (IJsonA) json.getJSONArray("cof_card_money");
        for (int i = 0; i < moneyCardItem.length(); i++) {
            IJsonO temp = moneyCardItem.getJSONObject(i);
            int id = temp.getInt("eid");
            DBag.itemType type = LBase.getTypeWithInt(temp.getInt("type"));
            CItemBase data = LBase.findConfWithId(id, type);
            RV.moneyCardItems.add(data);
        }
        //====== 支付礼包 ======
        RV.shopItemBags = new ArrayList<CGoodsBag>();
        IJsonA shopItemBagsTemp = (IJsonA) json.getJSONArray("cof_shop_pack");
        for (int i = 0; i < shopItemBagsTemp.length(); i++) {
            IJsonO temp = shopItemBagsTemp.getJSONObject(i);
            CGoodsBag tempData = new CGoodsBag();
            tempData.setCGoodsBag(temp);
            RV.shopItemBags.add(tempData);
        }
        //====== 商品配置 ======
        RV.shopItems = new ArrayList<CShopItem>();
        IJsonA shopItems = (IJsonA) json.getJSONArray("cof_shop_goods");
        for (int i = 0; i < shopItems.length(); i++) {
            IJsonO temp = shopItems.getJSONObject(i);
            CShopItem tempData = new CShopItem();
            tempData.setData(temp);
            RV.shopItems.add(tempData);
        }
        //====== dfp 配置 ======
        RV.datasDFP = new ArrayList<DItemTransf>();
        IJsonA cofdfp = (IJsonA) json.getJSONArray("cof_dfp");
        for (int i = 0; i < cofdfp.length(); i++) {
            IJsonO temp = cofdfp.getJSONObject(i);
            // Each dfp entry becomes a DItemTransf built from its id, type and num fields, in that
            // argument order.
            DItemTransf data = new DItemTransf(temp.getInt("id"), temp.getInt("type"), temp.getInt("num"));
            RV.datasDFP.add(data);
        }
        //======FP配置写成死的===
        RV.datasFP = new ArrayList<DItemTransf>();
        DItemTransf data1 = new DItemTransf(1246, LBase.getItemType(DBag.itemType.equip), 1);
        DItemTransf data2 = new DItemTransf(1242, LBase.getItemType(DBag.itemType.equip), 1);
        DItemTransf data3 = new DItemTransf(3, LBase.getItemType(DBag.itemType.item), 2);
        DItemTransf data4 = new DItemTransf(13, LBase.getItemType(DBag.itemType.item), 3);
        DItemTransf data5 = new DItemTransf(23, LBase.getItemType(DBag.itemType.item), 2);
        DItemTransf data6 = new DItemTransf(30, LBase.getItemType(DBag.itemType.item), 5);
        DItemTransf data7 = new DItemTransf(101, LBase.getItemType(DBag.itemType.item), 1);
        DItemTransf data8 = new DItemTransf(82, LBase.getItemType(DBag.itemType.item), 2);
        RV.datasFP.add(data1);
        RV.datasFP.add(data2);
        RV.datasFP.add(data3);
        RV.datasFP.add(data4);
        RV.datasFP.add(data5);
        RV.datasFP.add(data6);
        RV.datasFP.add(data7);
        RV.datasFP.add(data8);
        //===默认宝宝配置===
        RV.boyConf = new ArrayList<CBoy>();
        a2 = json.getJSONArray("default_boy");
        IJsonA boyArray = (IJsonA) a2;
        for (int i = 0; i < boyArray.length(); i++) {
            IJsonO data = boyArray.getJSONObject(i);
            CBoy tempConf = new CBoy();
            tempConf.SetData(data);
            RV.boyConf.add(tempConf);
        }
        //七天礼包配置
        RV.sevenGiftConf = new ArrayList<CSeven>();
        IJsonO sevenConfJsonA = (IJsonO) json.getJSONObject("cof_seven_gift");
        // cof_seven_gift is an object keyed by the strings "1" to "7". Exactly seven CSeven
        // entries are built, with day ids 1 to 7, and a missing day key throws.
        for (int i = 0; i < 7; i++) {
            int id = i + 1;
            IJsonA jsonData = sevenConfJsonA.getJSONArray(id + "");
            CSeven tempData = new CSeven();
            tempData.setCSeven(id, jsonData);
            RV.sevenGiftConf.add(tempData);
        }

        //钱庄配
        RV.bankConf = new ArrayList<CBank>();
        IJsonO bankConfJson = (IJsonO) json.getJSONObject("cof_bank");
        // cof_bank is an object keyed by the decimal text of these ten values, such as "20" and
        // "35". Each CBank receives the value and the integer stored under its key, in array
        // order, so exactly ten entries are added.
        int[] data = new int[]{20, 30, 35, 40, 45, 50, 55, 60, 65, 70};
        for (int i = 0; i < data.length; i++) {
            CBank tempBank = new CBank();
            int useData = bankConfJson.getInt("" + data[i]);
            tempBank.setBank(data[i], useData);
            RV.bankConf.add(tempBank);
        }
        //正则
        IJsonO rejson = (IJsonO) json.getJSONObject("cof_regular");
        Iterator<String> regularKeys = rejson.keys();
        while (regularKeys.hasNext()) {
            String regularKey = (String) regularKeys.next();
            IVal.regularList.put(regularKey, rejson.getString(regularKey));
        }
        //精灵背景配置
        RV.petBackConf = new ArrayList<CPetBack>();
        IJsonA petBackDataA = (IJsonA) json.getJSONArray("cof_pet_background");
        for (int i = 0; i < petBackDataA.length(); i++) {
            IJsonO dataTemp = petBackDataA.getJSONObject(i);
            CPetBack conftemp = new CPetBack();
            conftemp.setCpetBack(dataTemp);
            RV.petBackConf.add(conftemp);
        }
        //精灵商店配置
        RV.petShopConf = new ArrayList<CPetShop>();
        IJsonA petShopConfA = (IJsonA) json.getJSONArray("cof_pet_shop_goods");
        for (int i = 0; i < petShopConfA.length(); i++) {
            IJsonO dataTemp = petShopConfA.getJSONObject(i);
            CPetShop conftemp = new CPetShop();
            conftemp.setCPetShop(dataTemp);
            RV.petShopConf.add(conftemp);
        }
        //精灵配置
        RV.petConf = new ArrayList<CPet>();
        IJsonA petConfA = (IJsonA) json.getJSONArray("cof_pet");
        for (int i = 0; i < petConfA.length(); i++) {
            IJsonO dataTemp = petConfA.getJSONObject(i);
            CPet petTemp = new CPet();
            petTemp.setPet(dataTemp);
            RV.petConf.add(petTemp);
        }
        //精灵蛋配置
        RV.eggConf = new ArrayList<CEgg>();
        IJsonA eggJsonA = (IJsonA) json.getJSONArray("cof_egg");
        for (int i = 0; i < eggJsonA.length(); i++) {
            IJsonO dataTemp = eggJsonA.getJSONObject(i);
            CEgg eggTemp = new CEgg();
            eggTemp.setEgg(dataTemp);
            RV.eggConf.add(eggTemp);
        }
        //设置星座技能
        RV.jobMapConf = new ArrayList<CJobMap>();
        IJsonA jobMapData = (IJsonA) json.getJSONArray("cof_star_map");
        for (int i = 0; i < jobMapData.length(); i++) {
            IJsonO jobMapTemp = jobMapData.getJSONObject(i);
            CJobMap dataTemp = new CJobMap();
            // The array index is passed along, so each CJobMap is told its position in
            // cof_star_map.
            dataTemp.setCJobMap(i, jobMapTemp);
            RV.jobMapConf.add(dataTemp);
        }
        //====== 精灵技能配置 ======
        RV.petSkills = new CPetSkill((IJsonA) json.getJSONArray("cof_pet_skill"));
        //地图
        RV.gameList = new ArrayList<IJsonA>();
        // Only the cof_job_map_1 section is loaded, so gameList holds that single array.
        IJsonA JAdata = (IJsonA) json.getJSONArray("cof_job_map_1");
        RV.gameList.add(JAdata);
        //====== 脸型配置 ======
        RV.face = new HashMap<String, String>();
        IJsonO facejson = (IJsonO) json.getJSONObject("cof_face");
        Iterator<String> faceKeys = facejson.keys();
        while (faceKeys.hasNext()) {
            // The stored key is the result of ISprite.toRegular on the raw key, while the value is
            // still looked up with the raw key, because that is the key the JSON holds.
            String faceKeyRaw = (String) faceKeys.next();
            String faceKey = ISprite.toRegular(faceKeyRaw);
            RV.face.put(faceKey, facejson.getString(faceKeyRaw));
        }
        //=====填坑礼配置===
        IJsonA jsongift = (IJsonA) json.getJSONArray("cof_line_gift");
        RV.lineGift = new ArrayList<List<DItemTransf>>();
        for (int i = 0; i < jsongift.length(); i++) {
            List<DItemTransf> list = DItemTransf.readGet(jsongift.getJSONArray(i));
            RV.lineGift.add(list);
        }

        //=====时装商城配置===
        RV.dressShopCof = new ArrayList<CDressShop>();
        IJsonA jsonds = (IJsonA) json.getJSONArray("cof_dress_shop");
        for (int i = 0; i < jsonds.length(); i++) {
            CDressShop cds = new CDressShop(jsonds.getJSONObject(i));
            RV.dressShopCof.add(cds);
        }

        //=====喵星配置===
        RV.catEquip = new CCat((IJsonA) json.getJSONArray("cof_cat_equip"));
        RV.catPvp = new CCat((IJsonA) json.getJSONArray("cof_cat_pvp"));
        // 等级礼包
        RV.cofLevel = new CLevel((IJsonA) json.getJSONArray("cof_level_gift"));
        //任务
        RV.task = new CTask((IJsonA) json.getJSONArray("cof_task"));
        //商团商城
        RV.companyShop = new CCompanyShop((IJsonA) json.getJSONArray("cof_company_shop"));
        //商团任务
        RV.companyTask = new CCompanyTask((IJsonA) json.getJSONArray("cof_company_task"));
        //文字帮助
        RV.help = new ArrayList<String>();
        // cof_help is the only optional section here. When it is absent or null, help receives the
        // single string "null", so the list is never empty.
        if (!json.isNull("cof_help")) {
            IJsonA jsA = (IJsonA) json.getJSONArray("cof_help");
            for (int i = 0; i < jsA.length(); i++) {
                RV.help.add(jsA.getString(i));
            }
        } else {
            RV.help.add("null");
        }

        //开服时间配置
        IJsonA oda = (IJsonA) json.getJSONArray("cof_date_open");
        // openDate is sized to the JSON array, so an empty cof_date_open produces a zero-length
        // array.
        RV.openDate = new int[oda.length()];
        for (int i = 0; i < RV.openDate.length; i++) {
            RV.openDate[i] = oda.getInt(i);
        }
        //默认宝宝与故事配置
        RV.cofBoys = new CNBoy((IJsonA) json.getJSONArray("default_nboy"));
        RV.cofStorys = new CStory((IJsonA) json.getJSONArray("default_story"));
        //支付购买配
        IJsonA buya = (IJsonA) json.getJSONArray("cof_buy_list");
        // buys keeps the JSON order, so RV.buys[i] is built from the i-th entry of cof_buy_list.
        RV.buys = new CBuy[buya.length()];
        for (int i = 0; i < RV.buys.length; i++) {
            CBuy bu = new CBuy(buya.getJSONObject(i));
            RV.buys[i] = bu;
        }
        //主线任务
        IJsonA maintaskA = (IJsonA) json.getJSONArray("cof_main_task");
        RV.cMainTask = new CMainTask(maintaskA);
        //====== 缓存图标 ======
        for (CItem ci : RV.itemConf) {
            if (ci.id < 80)
                RF.cacheBitmapR("icon/" + ci.icon + ".png");
        }
        for (int i = 0; i < RV.goodsList.size(); i++) {
            CGoods tempData = RV.goodsList.get(i);
            RF.cacheBitmapR("icon/" + tempData.iconPath + ".png");
        }
        for (int i = 0; i < RV.vipConf.size(); i++) {
            CVip vipData = RV.vipConf.get(i);
            for (int j = 0; j < vipData.dayDatas.size(); j++) {
                CItemBase cb = vipData.dayDatas.get(j).getCItemBase();
                RF.cacheBitmapR("icon/" + cb.icon + ".png");
            }
        }

    }


    //创建角色
    public static boolean creatActor() throws JSONException {
        String sid = "sid=" + RV.player.sid;
        String uid = "uid=" + RV.player.uid;
        String nowSelectLoc = "index=" + RV.nowSelectLoc;
        String name = "name=" + RV.DActorTransfUse.nowUseName;
        String nowShow = "show=" + RV.DActorTransfUse.nowHairId + "_" + RV.DActorTransfUse.nowFaceId + "_" + RV.DActorTransfUse.nowDressId;
        String character = "character=" + RV.DActorTransfUse.nowKindef;
        String story = "story=" + RV.DActorTransfUse.nowStory;
        DJo jo = LBase.Send("actor_creat.php", sid, uid, nowSelectLoc, name, nowShow, character, story);
        if (jo.code == 1) {//-------------------  成功
            IJsonA ja = jo.json.getJSONArray("actors");
            for (int i = 0; i < ja.length(); i++) {
                IJsonO tempActor = ja.getJSONObject(i);
                if (tempActor != null) {
                    DActor actorTemp = new DActor();
                    actorTemp.setActor(tempActor);
                    RV.player.actors[i] = actorTemp;
                }
            }
        } else {
            MainActivity.ShowToast(jo.msg);
            return false;
        }
        return true;
    }
    //扩展创建
    public static boolean creatActorEx(String aname, CNBoy.boy b) throws JSONException {
        String sid = "sid=" + RV.player.sid;
        String uid = "uid=" + RV.player.uid;
        String nowSelectLoc = "index=" + RV.nowSelectLoc;
        String name = "name=" + aname;
        String nowShow = "show=" + RV.DActorTransfUse.nowHairId + "_" + RV.DActorTransfUse.nowFaceId + "_" + RV.DActorTransfUse.nowDressId;
        String character = "character=" + b.story_id;
        String story = "story=" + b.id;
        DJo jo = LBase.Send("actor_creat.php", sid, uid, nowSelectLoc, name, nowShow, character, story);
        if (jo.code == 1) {//-------------------  成功
            IJsonA ja = jo.json.getJSONArray("actors");
            for (int i = 0; i < ja.length(); i++) {
                IJsonO tempActor = ja.getJSONObject(i);
                if (tempActor != null) {
                    DActor actorTemp = new DActor();
                    actorTemp.setActor(tempActor);
                    RV.player.actors[i] = actorTemp;
                }
            }
        } else {
            MainActivity.ShowToast(jo.msg);
            return false;
        }
        return true;
    }

    //开始游戏
    public static boolean startGameInterface(String akey) throws JSONException, IOException {
        String sid = "sid=" + RV.nowServer.id;
        String key = "key=" + akey;
        DJo jo = LBase.Send("actor_start.php", sid, key);
        boolean rt = false;
        if (jo.code == 1) {//-------                    成功
            //拿到用户数据并读取故事信息
            IJsonO json = jo.json.getJSONObject("actor");
            RV.User = new DActor();
            String rtStr = RV.User.setActor(json);
            if (rtStr == null) {//-------------------  读取故事
                rt = true;
                //按职业目录从asset加载数据包
                String[] name = new String[]{"MFrame.mbf", "MSms.mbf", "DStory.cdgame", "MBattle.mbf", "MFrame_date.mbf",
                        "DStory_date.cdgame"};
                AssetManager am = IVal.context.getResources().getAssets();
                for (int i = 0; i < name.length; i++) {
                    // Files come from the asset folder for the actor's story; for example, storyId
                    // 2 and i = 0 open "game/data/job2/MFrame.mbf". The index selects which RV
                    // field receives the file, so the name array and the branches below must stay
                    // in the same order.
                    InputStream is = am.open("game/data/job" + RV.User.storyId + "/" + name[i]);
                    if (i == 0) {
                        RV.Frame = new DMFrame(new IRWFile(is));
                    } else if (i == 1) {
                        RV.SMS = new DSMS(new IRWFile(is));
                    } else if (i == 2) {
                        RV.Story = new DStory(new IRWFile(is));
                    } else if (i == 3) {
                        RV.Battle = new DBattle(new IRWFile(is));
                    } else if (i == 4)
                    {
                        RV.dateFrame = new DMFrame(new IRWFile(is));
                    }
                    else if (i == 5)
                    {
                     RV.dateStory = new DStory(new IRWFile(is));
                     }
                    is.close();
                }
                //=== 登录成功获取token==
                RV.token = jo.json.getString("token");
                //=== 加载任务进度和积分任务进==
                RV.User.readMission(json);
                RT.query();
               RS.doSdkGetUserInfoByCP("0");
            } else {
                MainActivity.ShowToast("错误【" + rtStr + "】请向游戏客服反馈BUG，已方便我们及时为您解决");
            }
        } else {
            MainActivity.ShowToast(jo.msg);
        }
        return rt;
    }


}
