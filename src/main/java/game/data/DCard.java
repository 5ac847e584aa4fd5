/*
 * Holds five values copied from one JSON object by setDCard; the integers stay -1 and open stays
 * false until it is called.
 */
package game.data;

import meltera.json.IJsonO;

import org.json.JSONException;

public class DCard {
	public int nowTimes=-1;
	public int maxTimes=-1;
	public int read=-1;
	public boolean open=false;
	public int getTimes=-1;
	public void setDCard(IJsonO obj) throws JSONException
	{
		nowTimes = obj.getInt("times_now");
		maxTimes = obj.getInt("times_max");
		read = obj.getInt("read");
		open = obj.getBoolean("open");
		getTimes = obj.getInt("time");
	}
}
