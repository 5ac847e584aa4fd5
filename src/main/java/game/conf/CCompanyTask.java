/*
 * Loads a JSON array of task entries into a public list, looked up by id through get.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CCompanyTask {
	public List<data>	list	= new ArrayList<data>();

	public CCompanyTask(IJsonA json) throws JSONException {
		for (int i = 0; i < json.length(); i++)
			list.add(new data(json.getJSONObject(i)));
	}

	/**
	 * Linear scan that returns the first match or null, so only the first of duplicate ids is ever
	 * found.
	 */
	public data get(int id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id == id)
				return list.get(i);
		return null;
	}

	public class data {
		public int		id;
		public String	name;
		public int		type;
		public int		level;
		public String	other1;
		public String	other2;
		public String	msg;

		/**
		 * All seven keys are required; a missing one throws JSONException, which also aborts the
		 * list constructor.
		 */
		public data(IJsonO json) throws JSONException {
			id = json.getInt("id");
			name = json.getString("name");
			type = json.getInt("type");
			level = json.getInt("level");
			other1 = json.getString("other1");
			other2 = json.getString("other2");
			msg = json.getString("msg");
		}

	}
}
