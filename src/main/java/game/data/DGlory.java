package game.data;

import meltera.json.IJsonO;

import org.json.JSONException;

/**
 * 商城里的荣誉物品类
 */
public class DGlory {
	public String key;
	public int cost;
	public String name;
	public int vip;
	public int rp;
	/**
	 *
	 * 功能描述 构造方法
	 * @param json 由接口传来的json字符串
	 */
	public DGlory(IJsonO json) throws JSONException
	{
		// If a key is missing, an error is raised.
		try {
			key = json.getString("key");
			cost = json.getInt("cost");
			name = json.getString("name");
			vip = json.getInt("vip");
			// The rp field is read from the key "rq".
			rp = json.getInt("rq");
		} catch (JSONException e) {
			throw e;
		}
	}
}
