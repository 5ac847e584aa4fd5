/*
 * Unpacks a server JSON reply into code, msg, time and its data object, and copies the server time
 * into the global RV.time.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

/**
 * 一个方便拆解原生jesson类型
 */
public class DJesson {
	public int code;
	public String msg;
	public int time;
	public JSONObject json;
	/**
	 *
	 * 功能描述 DJesson构造方法 
	 * @param json 从服务器传来的原生JEsson
	 */
	public DJesson(JSONObject json)
	{
		// Any exception is swallowed, so fields read before the failure keep their values and the
		// rest stay at 0 or null.
		try {
			code=json.getInt("code");
			msg=json.getString("msg");
			time=json.getInt("time");
			RV.time = time;
			this.json = json.getJSONObject("data");	
		} catch (Exception e) {
		}
		
	}
	/**
	 *
	 * 功能描述 DJesson失败验证构造方法
	 */
	public DJesson()
	{
		// Marks a failed connection with code -1, a failure message and no data.
		code=-1;
		msg="服务器连接失败";
		time=0;
		json=null;
	}
}
