/*
 * Builds a named list of shop entries from a JSON object, one buyItem per element of "data". Each
 * entry parses its "item" text into a typed DItemTransf, and toGoods turns it into a CGoods.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DChip;
import game.data.DDress;
import game.data.DEquip;
import game.data.DItem;
import game.data.DItemTransf;
import game.data.DJewel;
import game.data.DPetUse;

import org.json.JSONException;

public class CBuy {
	public String	name;
	public buyItem[] data;

	/**
	 * A JSONException from either this object or an entry is caught, leaving name or data partly
	 * set. A NumberFormatException from an entry is not caught and reaches the caller.
	 */
	public CBuy(IJsonO json) {
		try {
			name = json.getString("name");
			IJsonA ja = json.getJSONArray("data");
			data = new buyItem[ja.length()];
			for (int i = 0; i < data.length; i++) {
				buyItem bi = new buyItem(ja.getJSONObject(i));
				data[i] = bi;
			}

		} catch (JSONException e) {
		}
	}

	public class buyItem {
		public int			id;
		public String		name;
		public String		itemText;
		public int			type;
		public int			price_old;
		public int			price_now;
		public int			discount;
		public int			limit;
		public String		mark;
		public DItemTransf	item;

		public buyItem(IJsonO json) {
			try {
				id = json.getInt("id");
				name = json.getString("name");
				itemText = json.getString("item");
				type = json.getInt("type");
				price_old = json.getInt("price_old");
				price_now = json.getInt("price_now");
				discount = json.getInt("discount");
				limit = json.getInt("limit");
				mark = json.getString("mark");
				// itemText is "prefix id:count". For example, "i301:5" gives DItem(301,5), while
				// "e12:1" gives DEquip(12,"",0,0) and its count is ignored.
				String[] temp = itemText.split(":");
				// Only prefixes i, e, j, s, c and p are matched; any other text leaves item null.
				// For i, c and p, text without ":" throws ArrayIndexOutOfBoundsException, which
				// this catch does not handle.
				if (temp[0].indexOf("i") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DItem(id, Integer.valueOf(temp[1])));
				} else if (temp[0].indexOf("e") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DEquip(id, "", 0, 0));
				} else if (temp[0].indexOf("j") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DJewel(id, "", 0));
				} else if (temp[0].indexOf("s") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DDress(id));
				} else if (temp[0].indexOf("c") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DChip(id, Integer.valueOf(temp[1])));
				} else if (temp[0].indexOf("p") == 0) {
					int id = Integer.valueOf(temp[0].substring(1));
					item = new DItemTransf(new DPetUse(id, Integer.valueOf(temp[1])));
				}
			} catch (JSONException e) {
			}
		}

		/**
		 * The goods id joins the raw item text and mark with "*", so "i301:5" with mark "hot"
		 * gives "i301:5*hot". The current price is copied and name fills both text fields.
		 */
		public CGoods toGoods() {
			CGoods cGoods = new CGoods();
			cGoods.id = itemText + "*" + mark;
			cGoods.price = price_now;
			cGoods.name = name;
			cGoods.msgString = name;
			return cGoods;
		}
	}
}
