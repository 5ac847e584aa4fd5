/*
 * Loads a JSON array of shop entries into a public list, looked up by id through get.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CCompanyShop {
	public List<data> list = new ArrayList<data>();

	public CCompanyShop(IJsonA json) throws JSONException {
		for (int i = 0; i < json.length(); i++)
			list.add(new data(json.getJSONObject(i)));
	}

	public class data {
		public int	id;
		public int	type;
		public int	etype;
		public int	level;
		public int	eid;
		public int	price;
		public String	tag;
		public int max;

		/**
		 * Every key, "tag" included, must be present, or JSONException stops the entry and the
		 * whole list constructor.
		 */
		public data(IJsonO json) throws JSONException {
			id = json.getInt("id");
			type = json.getInt("type");
			etype = json.getInt("etype");
			level = json.getInt("level");
			eid = json.getInt("eid");
			price = json.getInt("price");
			tag = json.getString("tag");
			max = json.getInt("max");
		}
	}

	/**
	 * Linear scan that returns the first entry with a matching id, or null; duplicate ids leave
	 * the later ones unreachable.
	 */
	public data get(int id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id == id)
				return list.get(i);
		return null;
	}
}
