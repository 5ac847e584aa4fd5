/*
 * Reads a player's level, name and ability from JSON; a JSONException leaves the remaining fields
 * at their defaults.
 */
package game.data;

import meltera.json.IJsonO;

import org.json.JSONException;

public class DActorMin
{
	/** 等级 */
	public int level;
	/** 用户名字 */
	public String name;
	/** 战力 */
	public int ability;
	public DActorMin(IJsonO obj)
	{
		try
		{
			level = obj.getInt("level");
			name = obj.getString("name");
			ability = obj.getInt("ability");
		}
		catch (JSONException e)
		{
		}
	}
}
