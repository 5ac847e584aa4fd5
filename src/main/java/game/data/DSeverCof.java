/*
 * Reads the login reply's resource version, Android game URL and contact fields from JSON.
 */
package game.data;

import org.json.JSONException;
import org.json.JSONObject;

//获得登陆回调的数据,服务器数据
public class DSeverCof
{
	public int rvar;			//资源版本
	public String game_url;		//服务器地址
	public String qq;			//qq号
	public String qqqun;		//qq群
	public String qqvip;		//vip qq
	public String web;			//官网
	public DSeverCof(JSONObject jsonData)
	{
		// Reading stops at the first missing or mistyped key, so that field and the ones after it
		// keep their defaults, 0 or null.
		try
		{
			rvar = jsonData.getInt("ver_res");
			game_url = jsonData.getString("game_url_android");
			qq = jsonData.getString("qq");
			qqqun = jsonData.getString("qqqun");
			qqvip = jsonData.getString("qqvip");
			web = jsonData.getString("web");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
