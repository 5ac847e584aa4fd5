/*
 * Parses a mail record from JSON, where numbers arrive as strings and are turned into integers.
 * The "item" string is split into DItemTransf carriers. getTime uses the global server time
 * RV.time to format how long is left before the mail is removed.
 */
package game.data;

import meltera.json.IJsonO;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 邮件数据的解析类
 */
public class DLetter {
	/**邮件ID*/
	public int id;
	/**邮件标题*/
	public String title;
	/**邮件内容*/
	public String msg;
	/**物品*/
	private String item;
	public int date;
	/**邮件寄送的时间*/
	public int time;
	public List<DItemTransf> items;
	
	

	/**
	 *
	 * 功能描述  邮件解析构造方法
	 * @param json
	 * @throws JSONException
	 */
	public DLetter(IJsonO json) throws NumberFormatException, JSONException
	{
		id = Integer.valueOf(json.getString("id"));
		title = json.getString("title");
		msg = json.getString("msg");
		item=json.getString("item");
		date = Integer.valueOf(json.getString("date"));
		time = Integer.valueOf(json.getString("time"));
		items= new ArrayList<>();
		//米 XXX,1|yyy,2
		String[] itembig = item.split("\\|");
		// Entries are "token,count" split by '|'. Token prefixes: c is a chip with the count, e is
		// an equip and j is a jewel (both ignore the count), p is a pet item with the count, and a
		// bare number is a plain item. "c3,2|15,4" gives chip 3 ×2 and item 15 ×4; empty segments
		// are skipped.
		for (int i = 0; i < itembig.length; i++) {
			if (itembig[i].length() == 0) continue;
			//米 XXX,1
			String its = itembig[i].split(",")[0];
			int num = Integer.valueOf(itembig[i].split(",")[1]);
			if(its.indexOf("c")==0)
			{
				int id=Integer.valueOf(its.substring(1));
				items.add(new DItemTransf(new DChip(id, num)));
			}else if(its.indexOf("e")==0)
			{
				int id=Integer.valueOf(its.substring(1));
				items.add(new DItemTransf(new DEquip(id, "", 0, 0)));
			}else if(its.indexOf("p")==0)
			{
				int id=Integer.valueOf(its.substring(1));
				items.add(new DItemTransf(new DPetUse(id,num)));
			}else if(its.indexOf("j")==0){
				int id=Integer.valueOf(its.substring(1));
				items.add(new DItemTransf(new DJewel(id, "", 0)));
			}else if(its.length()>0){
				//其他的
				int id=Integer.valueOf(its);
				items.add(new DItemTransf(id,0,num));
			}
		}
	}

	public String getTime()
	{
		// Remaining time is the lifetime minus the time elapsed since sending, e.g. time 3600,
		// date 1000, RV.time 1600 gives 3600-600 = 3000.
		return RF.makerHourTime(time-(RV.time-date))+"后删除";
	}
	
}
