package game.logic;

import cedong.game.venus.MainActivity;

import game.data.DJo;
import game.root.RV;

import org.json.JSONException;

/** 竞技场 */
public class LPvp {
	/**
	 * Asks the server to start a challenge against rank mc; it uses one attempt. False, with the
	 * server's message shown, when refused.
	 */
	public static boolean pvpStart(int mc) throws JSONException {
		String token = "token=" + RV.token;
		String m = "mc=" + mc;
		DJo jo = LBase.Send("pvp_start.php", token, m);
		if (jo.code == 1) {
			RV.User.pvpTimes = jo.json.getInt("pvp_times");
			return true;
		} else {
			MainActivity.ShowToast(jo.msg);
			return false;
		}
	}

	/**
	 * Reports the result (win 1 or 0) against rank mc. Returns the player's rank before the
	 * battle and stores the new one in RV.User.pvpMc, or -1 when refused.
	 */
	public static int pvpOver(int mc, int win) throws JSONException {
		String token = "token=" + RV.token;
		String m = "mc=" + mc;
		String w = "win=" + win;
		DJo jo = LBase.Send("pvp_over.php", token, m, w);
		if (jo.code == 1) {
			int old = RV.User.pvpMc;
			RV.User.pvpMc = jo.json.getInt("mc");
			RV.User.pvpMoney = jo.json.getInt("pvp_score");
			return old;
		} else {
			MainActivity.ShowToast(jo.msg);
			return -1;
		}
	}
}
