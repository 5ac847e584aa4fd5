/*
 * Loads per-level entries, each a level number plus its item list parsed by DItemTransf.readGet,
 * into a list kept in array order.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DItemTransf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CLevel {
	public List<level> list = new ArrayList<level>();

	public CLevel(IJsonA json) throws JSONException {
		for (int i = 0; i < json.length(); i++)
			list.add(new level(json.getJSONObject(i)));
	}

	/**
	 * Looks up by list position, not by the level field, and throws IndexOutOfBoundsException when
	 * index is out of range.
	 */
	public level get(int index) {
		return list.get(index);
	}

	public class level {
		public int						level;
		public List<DItemTransf>	items;

		public level(IJsonO json) throws JSONException {
			level = json.getInt("lv");
			items = DItemTransf.readGet(json.getJSONArray("items"));
		}
	}
}
