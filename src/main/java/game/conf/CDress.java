/*
 * Dress config with position, file and bonus fields, filled by setDress. findShop links it to its
 * shop entry in RV.dressShopCof by matching eid to this id.
 */
package game.conf;

import game.root.RV;

import org.json.JSONException;
import org.json.JSONObject;

public class CDress extends CItemBase {
	public int		type;
	public int		x;
	public int		y;
	public String	file;
	public int		addType;
	public int		addP;

	public CDress() {
		super();
		id = -1;
		type = -1;
		lv = -1;
		x = -1;
		y = -1;
		addType = -1;
		addP = -1;
	}

	/**
	 * Reads "add_type" and "add_p" into addType and addP; fields read before a missing key keep
	 * their new values.
	 */
	public void setDress(JSONObject json) throws JSONException {
		id = json.getInt("id");
		nameString = json.getString("name");
		msgString = json.getString("msg");
		type = json.getInt("type");
		lv = json.getInt("lv");
		x = json.getInt("x");
		y = json.getInt("y");
		file = json.getString("file");
		addType = json.getInt("add_type");
		addP = json.getInt("add_p");
		icon = json.getString("icon");
	}

	/**
	 * Returns the first shop entry whose eid equals this id, or null if none does.
	 */
	public CDressShop findShop() {
		for (int i = 0; i < RV.dressShopCof.size(); i++)
			if (RV.dressShopCof.get(i).eid == id)
				return RV.dressShopCof.get(i);
		return null;
	}
}
