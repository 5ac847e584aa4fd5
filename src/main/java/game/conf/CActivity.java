/*
 * Turns a JSON array of activity entries into actItem objects, one per element and in the same
 * order. Each actItem reads its id, texts, type and start and end times. It then decodes its
 * "item" string into one of three shapes chosen by type: cost-priced bundles in items,
 * count-and-reward pairs in times with itemO2, or a flat list in itemO. Parse errors inside an
 * entry are caught there, so an entry can come out half-filled instead of stopping the load.
 */
package game.conf;

import game.data.DChip;
import game.data.DDress;
import game.data.DEquip;
import game.data.DItem;
import game.data.DItemTransf;
import game.data.DJewel;
import game.data.DPetUse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CActivity {
	public actItem[]	acts;

	/**
	 * If ja is null, or fetching an element throws, the catch leaves acts null or with null slots
	 * from that index on.
	 */
	public CActivity(JSONArray ja) {
		try {
			acts = new actItem[ja.length()];
			for (int i = 0; i < acts.length; i++)
				acts[i] = new actItem(ja.getJSONObject(i));
		} catch (Exception e) {
		}

	}

	public class actItem {
		public int				id;
		public String			name;
		public String			msg;
		public int				type;
		public int				sTime;
		public int				eTime;
		/**
		 * Set only for types up to 2, where it holds the raw "item2" text.
		 */
		public String			msg2;
		public actIt[]			items;
		public int[]			times;
		public DItemTransf[][]	itemO2;
		public DItemTransf[]	itemO;

		/**
		 * One priced bundle; the middle DItemTransf argument, which CCat.getDT fills with iType,
		 * is always 0 here.
		 */
		public class actIt {
			public DItemTransf[]	item;
			public int				cost;

			/**
			 * Expects "id`num,id`num_cost": "101`2,205`1_50" gives cost 50 and items (101,0,2) and
			 * (205,0,1). Any bad number or missing part throws up to the actItem catch.
			 */
			public actIt(String it) {
				String[] its = it.split("_");
				cost = Integer.valueOf(its[1]);
				String[] other = its[0].split(",");
				item = new DItemTransf[other.length];
				for (int i = 0; i < other.length; i++) {
					String[] t = other[i].split("`");
					item[i] = new DItemTransf(Integer.valueOf(t[0]), 0, Integer.valueOf(t[1]));
				}
			}
		}

		public actItem(JSONObject json) {
			try {
				id = json.getInt("id");
				name = json.getString("name");
				msg = json.getString("msg");
				String it = json.getString("item");
				String it2 = json.getString("item2");
				type = json.getInt("type");
				sTime = json.getInt("stime");
				eTime = json.getInt("etime");
				// Types 2 and below, negatives included, split "item" on "|" into one priced
				// bundle each.
				if (type <= 2) {
					msg2 = it2;
					String[] its = it.split("\\|");
					items = new actIt[its.length];
					for (int i = 0; i < its.length; i++)
						items[i] = new actIt(its[i]);
				} else if (type == 4) {
					String[] itstemp = it.split("\\|");
					times = new int[itstemp.length];
					itemO2 = new DItemTransf[itstemp.length][2];
					for (int i = 0; i < itstemp.length; i++) {
						String[] its = itstemp[i].split("_");
						times[i] = Integer.valueOf(its[1]);
						String[] itm = its[0].split("=");
						String[] t = itm[0].split("`");
						itemO2[i][0] = new DItemTransf(Integer.valueOf(t[0]), 0, Integer.valueOf(t[1]));
						String[] t2 = itm[1].split("`");
						// The first letter of the reward picks its kind. For e, j and s only the
						// id after the letter is used, and any count after the backquote is not
						// read.
						if (t2[0].indexOf("i") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DItem(id, Integer.valueOf(t2[1])));
						} else if (t2[0].indexOf("e") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DEquip(id, "", 0, 0));
						} else if (t2[0].indexOf("j") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DJewel(id, "", 0));
						} else if (t2[0].indexOf("s") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DDress(id));
						} else if (t2[0].indexOf("c") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DChip(id, Integer.valueOf(t2[1])));
						} else if (t2[0].indexOf("p") == 0) {
							int id = Integer.valueOf(t2[0].substring(1));
							itemO2[i][1] = new DItemTransf(new DPetUse(id, Integer.valueOf(t2[1])));
						} else {

							// A reward with no known letter prefix is read as a plain item id with
							// a count.
							int id = Integer.valueOf(t2[0]);
							itemO2[i][1] = new DItemTransf(new DItem(id, Integer.valueOf(t2[1])));
						}
					}
				} else {
					// Type 3 and types above 4 take a comma list of "id`num", all built with
					// middle argument 0.
					String[] its = it.split(",");
					itemO = new DItemTransf[its.length];
					for (int i = 0; i < its.length; i++) {
						String[] t = its[i].split("`");
						itemO[i] = new DItemTransf(Integer.valueOf(t[0]), 0, Integer.valueOf(t[1]));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
