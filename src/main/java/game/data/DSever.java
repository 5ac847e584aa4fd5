/*
 * Describes one server entry from JSON, with a link back to the DSeverRect group that built it.
 */
package game.data;

import org.json.JSONException;
import org.json.JSONObject;

//电信，联通，移动
public class DSever extends Object
{
	public String urlString;
	public boolean isDebug;
	public int id;
	public String name;
	public int type;
	public DSeverRect rect;
	/**
	 * On a JSONException the error is printed and the remaining fields keep their defaults; rect
	 * is set last, so it stays null as well.
	 */
	public DSever(JSONObject jsData, DSeverRect rect)
	{
		try
		{
			urlString = jsData.getString("url");
			isDebug = jsData.getBoolean("debug");
			id = jsData.getInt("id");
			name = jsData.getString("name");
			type = jsData.getInt("type");
			this.rect = rect;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
