/*
 * Shared static helpers for the game logic. Send builds a signed request URL for the current
 * server and wraps the JSON reply. It also records the reply's "time" value and any daily task
 * data. The other helpers do a linear search of the configuration lists, the user's bag or pets
 * for the first entry with a matching id, level or key. They return null, or 0 for counts, when
 * nothing matches. getItemType and getTypeWithInt convert bag item types to and from the numbers 0
 * to 6, and findConfWithId uses the type to pick a lookup.
 */
package game.logic;

import android.util.Log;

import cedong.game.venus.MainActivity;

import meltera.json.IJsonO;
import meltera.rt.IWeb;

import game.conf.CCharacter;
import game.conf.CChip;
import game.conf.CDress;
import game.conf.CEquip;
import game.conf.CItem;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.conf.CJobMap;
import game.conf.CPet;
import game.conf.CPetBack;
import game.conf.CPetItem;
import game.conf.CSuit;
import game.conf.CVip;
import game.data.DActor;
import game.data.DBag;
import game.data.DItem;
import game.data.DJo;
import game.data.DPet;
import game.data.DSever;
import game.data.DSeverRect;
import game.root.RF;
import game.root.RV;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 基础功能 */
public class LBase {
	public static DJo Send(String url, String... data) {
		String base = RV.nowServer.urlString;

		// A path of two characters or fewer returns null before any request is made.
		if (url == null || url.length() <= 2) {
			return null;
		}

		// 网址
		url = base + url;
		// 参数部分
		String dataStr = "?";
		// 参数部分MD5
		String readyByMD5 = "";
		List<String> dataList = new ArrayList<String>();
		for (int i = 0; i < data.length; i++) {
			// Each argument must contain "=", or temp[1] fails. Only the first "=" splits, so a
			// value may contain more of them.
			String[] temp = data[i].split("=", 2);
			// Values are URL-encoded in the query, but the signature uses the raw values.
			dataStr += temp[0] + "=" + URLEncoder.encode(temp[1]) + "&";
			dataList.add(temp[1]);
		}
		for (int i = 0; i < dataList.size(); i++) {
			readyByMD5 += dataList.get(i);
		}
		// For example, Send("a.php", "uid=5", "name=a b") builds "?uid=5&name=a+b&sgin=". The
		// signature is the MD5 of "5a b" followed by the string from RF.GetXorKey(RV.XOR). The
		// values are concatenated in argument order, so changing the order changes the signature.
		String md5String = MakeMD5(readyByMD5 + RF.GetXorKey(RV.XOR));
		String targetString = url + dataStr + "sgin=" + md5String;
		Log.d("url", targetString);
		IJsonO jsData = IWeb.getJsonObj(targetString);
		DJo j;
		// When there is no reply, a toast is shown and an empty DJo is returned instead of null,
		// so callers always get an object.
		if (jsData == null) {
			MainActivity.ShowToast("网络异常");
			j = new DJo();
		} else {
			try {
				// A reply without "time" leaves the previous value unchanged.
				RV.lastMsgName = jsData.getInt("time");
			} catch (JSONException e) {
			}
			j = new DJo(jsData);

			// Daily task data is applied only when the reply has it and a user is loaded.
			if (!j.json.isNull("dayTask") && RV.User != null) {
				try {
					RV.User.readDayTask(j.json.getJSONObject("dayTask"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return j;

	}

	// 物品分类转为int
	public static int getItemType(DBag.itemType item) {
		// This is the inverse of getTypeWithInt. Any type not listed, including null, gives -1.
		int rvalue = -1;
		if (item == DBag.itemType.item) {
			rvalue = 0;
		}
		if (item == DBag.itemType.equip) {
			rvalue = 1;
		}
		if (item == DBag.itemType.jewel) {
			rvalue = 2;
		}
		if (item == DBag.itemType.dress) {
			rvalue = 3;
		}
		if (item == DBag.itemType.chip) {
			rvalue = 4;
		}
		if (item == DBag.itemType.petuse) {
			rvalue = 5;
		}
		if (item == DBag.itemType.pet) {
			rvalue = 6;
		}

		return rvalue;
	}

	// 通过int获得物品分类
	public static DBag.itemType getTypeWithInt(int type) {
		// Any number outside 0 to 6 gives null.
		DBag.itemType realtype = null;
		switch (type) {
		case 0:
			realtype = DBag.itemType.item;
			break;
		case 1:
			realtype = DBag.itemType.equip;
			break;
		case 2:
			realtype = DBag.itemType.jewel;
			break;
		case 3:
			realtype = DBag.itemType.dress;
			break;
		case 4:
			realtype = DBag.itemType.chip;
			break;
		case 5:
			realtype = DBag.itemType.petuse;
			break;
		case 6:
			realtype = DBag.itemType.pet;
			break;
		}
		return realtype;
	}

	public static String ByteArrayToHex(byte[] byteArray) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] resultCharArray = new char[byteArray.length * 2];
		int index = 0;
		for (byte b : byteArray) {
			// Shift comes before &, so for a byte of -91 (0xA5) this yields 'a' and then '5'. Each
			// byte always makes two lowercase digits.
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}

		return new String(resultCharArray);
	}

	// MD5加密
	public static String MakeMD5(String str) {
		try {
			MessageDigest msgdes = java.security.MessageDigest.getInstance("md5");
			// getBytes uses the platform's default charset, so non-ASCII input hashes the way that
			// charset encodes it.
			byte[] inputByteArray = str.getBytes();
			msgdes.update(inputByteArray);
			byte[] resultByteArray = msgdes.digest();
			return ByteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null only if the MD5 algorithm is unavailable.
		return null;

	}

	// 获得人物类型
	public static CCharacter getCCharacterWithID(int id) {
		for (int i = 0; i < RV.actorDefaultCharacters.size(); i++) {
			if (id == RV.actorDefaultCharacters.get(i).id) {
				return RV.actorDefaultCharacters.get(i);
			}
		}
		return null;
	}

	public static CDress getCDressWithID(int id) {
		for (int i = 0; i < RV.dressConf.size(); i++) {
			if (RV.dressConf.get(i).id == id) {
				return RV.dressConf.get(i);
			}
		}
		return null;
	}

	public static CItem getItemWithID(int id) {
		for (int i = 0; i < RV.itemConf.size(); i++) {
			if (RV.itemConf.get(i).id == id) {
				return RV.itemConf.get(i);
			}
		}
		return null;
	}

	// 获取玩家的服信息
	public static DSever getPlayerSever() {
		for (int i = 0; i < RV.seversList.size(); i++) {
			DSeverRect temp = RV.seversList.get(i);
			for (int j = 0; j < temp.severs.size(); j++) {
				DSever tempSever = temp.severs.get(j);
				// Searches every server group for the server whose id equals the player's sid.
				if (tempSever.id == RV.player.sid) {
					return tempSever;
				}
			}
		}
		return null;
	}

	public static JSONObject getJsonData(JSONObject jsonData) {
		JSONObject jsdata = null;
		try {
			// When the "data" key is missing, the stack trace is printed and null is returned.
			jsdata = jsonData.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsdata;
	}

	public static CPet getPetConfWithID(int id) {
		for (int i = 0; i < RV.petConf.size(); i++) {
			if (RV.petConf.get(i).id == id) {
				return RV.petConf.get(i);
			}
		}
		return null;
	}

	/**
	 * Matches on `level`. getVipConfWithId below matches on `id` instead.
	 */
	public static CVip getVipConfWithLevel(int level) {
		for (int i = 0; i < RV.vipConf.size(); i++) {
			if (RV.vipConf.get(i).level == level) {
				return RV.vipConf.get(i);
			}
		}
		return null;
	}

	public static CDress getDressConfWithID(int id) {
		for (int i = 0; i < RV.dressConf.size(); i++) {
			if (RV.dressConf.get(i).id == id) {
				return RV.dressConf.get(i);
			}
		}
		return null;
	}

	public static CEquip getEquipConfWithID(int id) {
		for (int i = 0; i < RV.equipConf.size(); i++) {
			if (RV.equipConf.get(i).id == id) {
				return RV.equipConf.get(i);
			}
		}
		return null;
	}

	public static String getJobName(DActor actor) {
		// When the array for the actor's storyId is empty, the name comes from entry 1 at the same
		// jobLevel.
		String[] jobNameString = RV.jobConf.get(actor.storyId);
		if (jobNameString.length > 0) {
			return jobNameString[actor.jobLevel];
		} else {
			return RV.jobConf.get(1)[actor.jobLevel];
		}

	}

	public static CChip getCChipWithID(int id) {
		for (int i = 0; i < RV.chipConf.size(); i++) {
			CChip chip = RV.chipConf.get(i);
			if (chip.id == id) {
				return chip;
			}
		}

		return null;
	}

	public static CSuit getCSuitWithID(int id) {
		for (int i = 0; i < RV.suitConf.size(); i++) {
			CSuit suit = RV.suitConf.get(i);
			if (suit.id == id) {
				return suit;
			}
		}

		return null;

	}

	public static DItem findItemInBag(int id) {
		for (int i = 0; i < RV.User.bag.itemBag.size(); i++) {
			if (RV.User.bag.itemBag.get(i).id == id) {
				return RV.User.bag.itemBag.get(i);
			}
		}
		return null;
	}

	public static int findEquipNumInBag(int id) {
		// Counts every bag entry with a matching id, rather than returning the first one.
		int index = 0;
		for (int i = 0; i < RV.User.bag.equipBag.size(); i++) {
			if (RV.User.bag.equipBag.get(i).id == id) {
				index++;
			}
		}
		return index;
	}

	public static CVip getVipConfWithId(int id) {
		for (int i = 0; i < RV.vipConf.size(); i++) {
			if (RV.vipConf.get(i).id == id) {
				return RV.vipConf.get(i);
			}
		}
		return null;
	}

	public static DItem getBagItemWithID(int id) {
		List<DItem> items = RV.User.bag.itemBag;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id == id) {
				return items.get(i);
			}
		}
		return null;
	}

	// 属性名字
	public static String getStatusString(String name) {
		// Maps the six attribute keys to display names. Any other key gives the literal string
		// "null".
		return name.equals("hp") ? "体能"
				: name.equals("fatk") ? "才艺"
						: name.equals("fdef") ? "名气"
								: name.equals("watk") ? "颜值"
										: name.equals("wdef") ? "造型" : name.equals("speed") ? "活跃度" : "null";
	}

	public static CPetBack getPetBackWithId(int id) {
		for (int i = 0; i < RV.petBackConf.size(); i++) {
			CPetBack temp = RV.petBackConf.get(i);
			if (id == temp.id) {
				return temp;
			}
		}
		return null;
	}

	public static CJewel getJewelWithId(int id) {
		for (int i = 0; i < RV.jewelConf.size(); i++) {
			CJewel temp = RV.jewelConf.get(i);
			if (id == temp.id) {
				return temp;
			}
		}
		return null;
	}

	public static CPetItem getPetItemWithID(int id) {
		for (int i = 0; i < RV.petItemsConf.size(); i++) {
			CPetItem temp = RV.petItemsConf.get(i);
			if (id == temp.id) {
				return temp;
			}
		}
		return null;
	}

	public static CItemBase getPetWithID(int id) {
		for (int i = 0; i < RV.petConf.size(); i++) {
			if (id == RV.petConf.get(i).id) {
				return RV.petConf.get(i);
			}
		}
		return null;
	}

	public static CItemBase findConfWithId(int id, DBag.itemType type) {
		// Each type is sent to its own lookup. A null or unlisted type gives null.
		return type == DBag.itemType.item ? LBase.getItemWithID(id)
				: type == DBag.itemType.dress ? LBase.getDressConfWithID(id)
						: type == DBag.itemType.equip ? LBase.getEquipConfWithID(id)
								: type == DBag.itemType.jewel ? LBase.getJewelWithId(id)
										: type == DBag.itemType.chip ? LBase.getCChipWithID(id)
												: type == DBag.itemType.petuse ? LBase.getPetItemWithID(id)
														: type == DBag.itemType.pet ? LBase.getPetConfWithID(id)
																: null;
	}

	public static DPet getNowUsePet(String key) {
		for (int i = 0; i < RV.User.pets.size(); i++) {
			// Calling equals on `key` means a null key throws, while pets whose own key is null
			// never match.
			if (key.equals(RV.User.pets.get(i).key)) {
				return RV.User.pets.get(i);
			}
		}
		return null;
	}

	public static CJobMap getJobMapWithID(int id) {
		for (int i = 0; i < RV.jobMapConf.size(); i++) {
			if (id == RV.jobMapConf.get(i).id) {
				return RV.jobMapConf.get(i);
			}
		}

		return null;
	}
}
