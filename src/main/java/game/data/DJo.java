/*
 * Splits a server JSON reply into code, msg, time and data, and stores the server time in RV.time
 * for other classes.
 */
package game.data;

import meltera.json.IJsonO;

import game.root.RV;

import org.json.JSONException;

/**
 * 此接口专门用来拆分JSON来得到数据
 */
public class DJo {
	public int code;
	public String msg;
	public int time;
	public IJsonO json;
	public DJo(IJsonO json)
	{
		// On a JSONException the stack trace is printed and the fields read so far keep their
		// values.
		try {
			code=json.getInt("code");
			msg=json.getString("msg");
			time=json.getInt("time");
			RV.time = time;
			this.json = json.getJSONObject("data");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	public  DJo()
	{
		code=-1;
		msg="服务器连接失败";
		time=0;
		json=null;
	}
}
