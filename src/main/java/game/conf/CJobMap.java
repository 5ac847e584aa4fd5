/*
 * Holds a job map's name, code, event and page count.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CJobMap {
	public int		id;
	public String	nameString;
	public int		code;
	public int		event;
	public int		maxPage;

	/**
	 * The id comes from the caller, not from the JSON.
	 */
	public void setCJobMap(int id, IJsonO data) throws JSONException {
		this.id = id;
		nameString = data.getString("name");
		code = data.getInt("code");
		event = data.getInt("event");
		maxPage = data.getInt("maxPage");
	}
}
