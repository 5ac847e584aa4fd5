package game.data;

import meltera.json.IJsonO;

import game.root.RF;

import org.json.JSONException;

/**
 * 玩家的活动进度: 活动id、已充值/已消耗、各奖励的领取(或兑换次数)
 */
public class DActivity {
	public int id;
	public int cost;
	public int[] get;

	/** An empty record for an activity with n rewards. */
	public DActivity(int n)
	{
		get = new int[n];
	}

	public DActivity(IJsonO obj) throws JSONException
	{
		id = obj.getInt("id");
		cost = obj.getInt("cost");
		get = RF.readAI(obj.getJSONArray("get"));
	}
}
