/*
 * Keeps job map progress as a table from keys of the form "book_N" to a count. The current book is
 * the largest N among the keys, and the page and slot within it come from that book's count split
 * into groups of six.
 */
package game.data;

import meltera.json.IJsonO;

import game.conf.CJobMap;
import game.logic.LBase;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class DJobMap {
	
	Hashtable<String, Integer> map = new Hashtable<String, Integer>();
	
	public DJobMap()
	{
		
	}
	/**
	 *
	 * 功能描述 设置数据
	 * @param json
	 * @throws JSONException
	 */
	public DJobMap(IJsonO json)throws JSONException
	{
		// A null JSON leaves the map empty, so nextBookId returns 0.
		if(json==null)return;
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			int value = json.getInt(key);
			map.put(key, value);
		}
	}
	/**
	 *
	 * 功能描述  通过ID获取地图的等级情况
	 * @param id
	 * @return
	 */
	public Integer getBooK(int id)
	{
		return map.get("book_"+id);
	}
	/**
	 *
	 * 功能描述 现阶段的地图ID
	 * @return
	 */
	public int nowBookId()
	{
		int max =0;
		Iterator<Map.Entry<String, Integer>> iter = map.entrySet().iterator();
		while (iter.hasNext()) 
		{
		    Map.Entry<String, Integer> entry = iter.next();
		    // Every key must contain an underscore followed by an integer, or Integer.valueOf
		    // throws; an empty map gives 0.
		    int id = Integer.valueOf(entry.getKey().split("_")[1]);
		    if(id>max)max=id;
		}
		return max;
	}
	public CJobMap getMap(int id)
	{
		return LBase.getJobMapWithID(id);
	}
	public int nextBookId()
	{
		// Empty map gives 0; otherwise the book after the highest one, e.g. keys book_1 and book_3
		// give 4.
		return map.size()>0?nowBookId()+1:0;
	}
	public int getNowPage()
	{
		Integer num =getBooK(nowBookId());
		// Six entries per page: a count of 14 gives page 14/6+1 = 3, and getNowIndex gives 14%6 =
		// 2; with no entry the page is 1 and the index 0.
		return num==null?1:(num/6+1);
	}
	public int getNowIndex()
	{
		Integer num =getBooK(nowBookId());
		return num==null?0:num%6;
	}
	public int getNowNum()
	{
		Integer num =getBooK(nowBookId());
		return num==null?0:num;
	}
}
