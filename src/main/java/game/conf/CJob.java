/*
 * Maps each key of a JSON object to the strings in its array, and get looks them up by numeric id.
 */
package game.conf;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJob {
	HashMap<String, String[]>	map	= new HashMap<String, String[]>();

	public CJob(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONArray ja = json.getJSONArray(key);
			String[] strs = new String[ja.length()];
			for (int i = 0; i < strs.length; i++)
				strs[i] = ja.getString(i);
			map.put(key, strs);
		}
	}

	/**
	 * The id is turned into its decimal text, so get(3) looks up "3". An unknown id gives an empty
	 * array instead of null.
	 */
	public String[] get(int id) {
		String[] rt = map.get("" + id);
		if (rt == null)
			rt = new String[0];
		return rt;
	}
}
