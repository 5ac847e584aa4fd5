/*
 * Wraps each company-related server request as a static call. Every method builds "key=value"
 * strings starting with the token from RV, passes them to LBase.Send with a script name, and
 * branches on the returned code. On code 1 it copies reply fields into the shared RV state: the
 * user's company id, gem, money and task list, and the current company's staff, audits, money,
 * notice and level. On any other code it shows jo.msg as a toast and reports failure. Methods that
 * write into RV.nowCompany expect it to already hold a company, for example one set by
 * creatCompany.
 */
package game.logic;

import cedong.game.venus.MainActivity;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DActorMin;
import game.data.DCat;
import game.data.DCompany;
import game.data.DJo;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class LCompany {

	// /////////////////////////////////////////////////
	// Post z_find.php
	// token>KEY
	// cid>int
	// ---
	// code>int
	// If code == 1
	// cps>Array>DCompany
	// company_id>int
	// company_task>Array>DCat
	//
	public static List<DCompany> findCompany(int cid) throws JSONException {
		// The list is returned only on code 1. A failed request returns null rather than this
		// empty list, so callers must check for null.
		List<DCompany> company = new ArrayList<DCompany>();
		String tokenString = "token=" + RV.token;
		String typeString = "cid=" + cid;
		DJo jo = LBase.Send("z_find.php", tokenString, typeString);
		if (jo.code == 1) {
			IJsonA ja = jo.json.getJSONArray("cps");
			// An empty cps array still yields an empty, non-null list.
			for (int i = 0; i < ja.length(); i++)
				company.add(new DCompany(ja.getJSONObject(i)));
			// Besides the list, a successful search also overwrites the user's company_id and
			// company_task, so the call has side effects on RV.User.
			RV.User.company_id = jo.json.getInt("company_id");

			// company_task
			RV.User.company_task = new DCat(
					jo.json.getJSONArray("company_task"), "over");
			return company;
		}
		MainActivity.ShowToast(jo.msg);
		return null;
	}

	// /////////////////////////////////////////////////
	// Post z_addAudits.php
	// token>KEY
	// cid>int
	// ---
	// code>int
	// msg>string
	public static boolean auditCompany(int cid) throws JSONException {
		// Starts true and flips to false only on a non-1 code; the success reply carries no fields
		// this method reads.
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String typeString = "cid=" + cid;
		DJo jo = LBase.Send("z_addAudits.php", tokenString, typeString);
		if (jo.code != 1) {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_creat.php
	// token>KEY
	// name>string
	// declaration>string
	// ---
	// code>int
	// msg>string
	// If code == 1
	// company_id>int
	// company>DCompany
	// gem>long
	public static boolean creatCompany(String name, String declaration)
			throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String nameS = "name=" + name;
		String declarationS = "declaration=" + declaration;
		DJo jo = LBase.Send("z_creat.php", tokenString, nameS, declarationS);
		if (jo.code == 1) {
			// The talk-data entry is added before any reply field is read, so it is recorded even
			// if a later getInt or getJSONObject throws.
			RF.addTalkdata("创建公司", name);
			RV.User.company_id = jo.json.getInt("company_id");
			// RV.nowCompany set here is the object that the staff, invest, notice, buy, task and
			// level methods below write into.
			RV.nowCompany = new DCompany(jo.json.getJSONObject("company"));
			// Gem is replaced with the server's total rather than adjusted locally.
			RV.User.gem = jo.json.getLong("gem");
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_findactor.php
	// token>KEY
	// keys>string
	// ---
	// code>int
	// msg>string
	// If code == 1
	// actors>k,v(akey,Json_DActorMin)
	public static boolean findActors(String keys) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String keyS = "keys=" + keys;
		DJo jo = LBase.Send("z_findactor.php", tokenString, keyS);
		if (jo.code == 1) {
			// actors is an object keyed by actor key, and each entry is put into RV.actormin under
			// that same key. Entries whose keys are absent from the reply are not removed here.
			IJsonO actorJson = jo.json.getJSONObject("actors");
			@SuppressWarnings("unchecked")
			Iterator<String> keyIterator = actorJson.keys();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				RV.actormin.put(key,
						new DActorMin(actorJson.getJSONObject(key)));
			}
		} else {
			MainActivity.ShowToast(jo.msg);
			// Returns false directly rather than through result; the outcome matches the other
			// methods.
			return false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_addActor.php
	// token>KEY
	// akeys>string
	// type>int
	// ---
	// code>int
	// msg>string
	// If code == 1
	// audits
	// staffs
	public static boolean auditActor(String keys, int type) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String keyS = "akeys=" + keys;
		String typeS = "type=" + type;
		DJo jo = LBase.Send("z_addActor.php", tokenString, keyS, typeS);
		if (jo.code == 1) {
			// Staff and audit lists are both read from the same reply. The success toast uses the
			// msg field of jo.json, not jo.msg.
			RV.nowCompany.readStaffs(jo.json);
			RV.nowCompany.readAudits(jo.json);
			MainActivity.ShowToast(jo.json.getString("msg"));

		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_exit.php
	// token>KEY
	// ---
	// code>int
	// msg>string
	// company_id>int
	public static boolean exit() throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		DJo jo = LBase.Send("z_exit.php", tokenString);
		if (jo.code == 1) {
			// The server's company_id replaces the local one after leaving; RV.nowCompany is not
			// cleared by this method.
			RV.User.company_id = jo.json.getInt("company_id");
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_dismiss.php
	// token>KEY
	// ---
	// code>int
	// msg>string
	// company_id>int
	public static boolean dismiss() throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		DJo jo = LBase.Send("z_dismiss.php", tokenString);
		if (jo.code == 1) {
			// Same handling as exit, against z_dismiss.php.
			RV.User.company_id = jo.json.getInt("company_id");
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_oexit.php
	// token>KEY
	// akey>KEY
	// ---
	// code>int
	// msg>string
	// If code == 1
	// staffs
	public static boolean dismissStaff(String akey) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String akeyS = "akey=" + akey;
		DJo jo = LBase.Send("z_oexit.php", tokenString, akeyS);
		if (jo.code == 1) {
			// The log entry carries an empty detail string, not the akey that was sent.
			RF.addTalkdata("退出公司", "");
			RV.nowCompany.readStaffs(jo.json);
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_appoint.php
	// token>KEY
	// akey>KEY
	// job>int
	// ---
	// code>int
	// msg>string
	// If code == 1
	// staffs
	public static boolean job(int job, String akey) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String akeyS = "akey=" + akey;
		String jobS = "job=" + job;
		DJo jo = LBase.Send("z_appoint.php", tokenString, akeyS, jobS);
		if (jo.code == 1) {
			// Only the staff list is refreshed; the job number sent is not stored locally.
			RV.nowCompany.readStaffs(jo.json);
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_invest.php
	// token>KEY
	// type>int
	// ---
	// code>int
	// msg>string
	// If code == 1
	// money>long
	// gem>long
	// cp_money>long
	// company_get_times>int
	// staffs
	public static boolean invest(int type) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String typeS = "type=" + type;
		DJo jo = LBase.Send("z_invest.php", tokenString, typeS);
		if (jo.code == 1) {
			// Fields are applied in order. If a key after readStaffs is missing, the staff list is
			// already updated when the JSONException propagates, but the money fields are not.
			// Here money is the user's and cp_money is the company's.
			RV.nowCompany.readStaffs(jo.json);
			RV.nowCompany.money = jo.json.getLong("cp_money");
			RV.User.money = jo.json.getLong("money");
			RV.User.gem = jo.json.getLong("gem");
			RV.User.company_get_times = jo.json
					.getInt("company_get_times");
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_notice.php
	// token>KEY
	// notice>string
	// ---
	// code>int
	// msg>string
	// If code == 1
	// notice>string
	public static boolean notice(String notice) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String typeS = "notice=" + notice;
		DJo jo = LBase.Send("z_notice.php", tokenString, typeS);
		// The stored notice is the server's copy from the reply, not the argument.
		if (jo.code == 1)
			RV.nowCompany.notice = jo.json.getString("notice");
		else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_shop_buy.php
	// token>KEY
	// id>int
	// ---
	// code>int
	// msg>string
	// If code == 1
	// item>object
	// times_make>object
	// staffs
	public static boolean buy(int id) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String idS = "id=" + id;
		DJo jo = LBase.Send("z_shop_buy.php", tokenString, idS);
		if (jo.code == 1) {
			// The item id becomes the log detail through concatenation with an empty string.
			RF.addTalkdata("购买公司道具", id + "");
			// Both the time-maker data and the bought item come from the reply before the staff
			// list is refreshed.
			RV.User.readTimeMaker(jo.json.getJSONObject("times_make"));
			RV.User.bag.setItem(jo.json.getJSONObject("item"));

			RV.nowCompany.readStaffs(jo.json);
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_taskupdate.php
	// token>KEY
	// ---
	// code>int
	// msg >string
	// If code == 1
	// gem>int
	// company_task>Array>DCat
	//
	public static boolean updateTask() throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		DJo jo = LBase.Send("z_taskupdate.php", tokenString);
		if (jo.code == 1) {
			RF.addTalkdata("刷新公司任务", "");
			// The refreshed task list is built with the same "over" argument that findCompany and
			// overTask use.
			RV.User.gem = jo.json.getInt("gem");
			RV.User.company_task = new DCat(
					jo.json.getJSONArray("company_task"), "over");
		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_taskover.php
	// token>KEY
	// index>int
	// ---
	//
	// code>int
	// msg >string
	// If code == 1
	// bag>object
	// company_task>Array>DCat
	// company_money>long
	// levelbar>int
	// staffs
	public static boolean overTask(int index) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String indexS = "index=" + index;
		DJo jo = LBase.Send("z_taskover.php", tokenString, indexS);
		if (jo.code == 1) {
			// The submitted task index is logged as the detail string.
			RF.addTalkdata("提交公司任务", index + "");
			RV.nowCompany.readStaffs(jo.json);
			RV.nowCompany.money = jo.json.getLong("company_money");
			RV.User.bag.setItem(jo.json.getJSONObject("bag"));
			RV.User.company_task = new DCat(
					jo.json.getJSONArray("company_task"), "over");

			// levelbar is assigned directly, and readLevel then receives the whole reply object.
			RV.nowCompany.levelbar = jo.json.getInt("levelbar");
			RV.nowCompany.readLevel(jo.json);

		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}

	// /////////////////////////////////////////////////
	// Post z_levelup.php
	// token>KEY
	// key>string
	// ---
	//
	// code>int
	// msg >string
	// If code == 1
	// money>long
	// levelbar>int
	public static boolean levelup(String key) throws JSONException {
		boolean result = true;
		String tokenString = "token=" + RV.token;
		String indexS = "key=" + key;
		DJo jo = LBase.Send("z_levelup.php", tokenString, indexS);
		if (jo.code == 1) {
			// Here money is the company's and goes to RV.nowCompany.money, unlike invest, where
			// money is the user's.
			RV.nowCompany.money = jo.json.getLong("money");
			RV.nowCompany.levelbar = jo.json.getInt("levelbar");
			RV.nowCompany.readLevel(jo.json);

		} else {
			MainActivity.ShowToast(jo.msg);
			result = false;
		}
		return result;
	}
}
