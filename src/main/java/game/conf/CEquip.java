/*
 * Equipment config that reads six stats and keeps them in three forms: separate fields, a
 * name-keyed map in status, and the pows array. The static needGold, needLevel, needMeteal and
 * needSelf tables are separate from any one item.
 */
package game.conf;

import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CEquip extends CItemBase {
	public int						type;
	public int						hp;
	public int						watk;
	public int						fatk;
	public int						wdef;
	public int						fdef;
	public int						speed;
	public HashMap<String, Integer>	status;
	public List<String>				statusName;
	public String					suit;
	public int[]					pows;
	/**
	 * These four tables each have nine entries, so code indexing them together must keep its index
	 * between 0 and 8.
	 */
	public static int[]				needGold	= { 1000, 5000, 10000, 30000, 80000, 150000, 300000, 800000, 2000000 };
	public static int[]				needLevel	= { 10, 30, 60, 90, 110, 130, 160, 190, 220 };
	public static int[]				needMeteal	= { 20, 50, 100, 200, 400, 600, 1000, 1500, 2400 };
	public static int[]				needSelf	= { 0, 0, 0, 0, 1, 2, 3, 4, 5 };

	public CEquip() {
		super();
		id = -1;
		lv = -1;
		type = -1;
		hp = -1;
		watk = -1;
		fatk = -1;
		wdef = -1;
		fdef = -1;
		speed = -1;
		// The map and name list are created here, so setCEquip can add to them right away.
		status = new HashMap<String, Integer>();
		statusName = new ArrayList<String>();
	}

	/**
	 * Reads "part" into type and "pic" into icon. Each call appends six names to statusName, so a
	 * second call makes the list twelve long while status only overwrites its six values.
	 */
	public void setCEquip(IJsonO data) throws JSONException {
		id = data.getInt("id");
		nameString = data.getString("name");
		lv = data.getInt("lv");
		type = data.getInt("part");
		icon = data.getString("pic");
		hp = data.getInt("hp");
		statusName.add("hp");
		status.put("hp", hp);
		watk = data.getInt("watk");
		statusName.add("watk");
		status.put("watk", watk);
		fatk = data.getInt("fatk");
		statusName.add("fatk");
		status.put("fatk", fatk);
		wdef = data.getInt("wdef");
		statusName.add("wdef");
		status.put("wdef", wdef);
		fdef = data.getInt("fdef");
		statusName.add("fdef");
		status.put("fdef", fdef);
		speed = data.getInt("speed");
		statusName.add("speed");
		status.put("speed", speed);
		suit = data.getString("suit");
		msgString = data.getString("msg");
		// Kept in the same order as statusName after one call, so pows[i] is the value for
		// statusName.get(i); for example, index 1 is watk.
		pows = new int[] { hp, watk, fatk, wdef, fdef, speed };
	}
}
