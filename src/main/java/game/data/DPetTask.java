/*
 * Reads a key and a time from JSON, printing and swallowing any parse error.
 */
package game.data;

import meltera.json.IJsonO;

import org.json.JSONException;

public class DPetTask
{
	public String key;
	public int time;
	public DPetTask(IJsonO json)
	{
		try
		{
			key = json.getString("key");
			time = json.getInt("time");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
