/*
 * Holds the item list for one id, rebuilt from a JSON array by setCSeven.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DItemTransf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CSeven {
	public List<DItemTransf> items;
	int id;

	public void setCSeven(int id, IJsonA itemData) throws JSONException {
		this.id = id;
		// The existing list is cleared and reused, so each call replaces the earlier items. If an
		// element fails midway, the list keeps only the items read so far in this call.
		if (items != null) {
			items.clear();
		} else {
			items = new ArrayList<DItemTransf>();
		}

		for (int i = 0; i < itemData.length(); i++) {
			IJsonO jsonData = itemData.getJSONObject(i);
			DItemTransf itemTemp = new DItemTransf(jsonData.getInt("id"),
					jsonData.getInt("type"), jsonData.getInt("num"));
			items.add(itemTemp);
		}

	}
}
