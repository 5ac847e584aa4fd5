/*
 * Builds a two-level index of jewel data in the constructor. Outer string keys name parts, and
 * each part maps a numeric slot to a DJewel built from id, "one" and "exp". findPart never returns
 * null, and findJewel returns null for an absent slot.
 */
package game.data;

import android.annotation.SuppressLint;

import meltera.json.IJsonO;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

//用户的英灵数据，一切在读取数据时进行
@SuppressLint("UseSparseArrays")
public class DPlayerJewel
{

	/*
	 * 这是第一个KEY
	 */
	private HashMap<String, HashMap<Integer, DJewel>> main;

	public DPlayerJewel(IJsonO json)
	{
		main = new HashMap<String, HashMap<Integer,DJewel>>();
		
		// Any failure is swallowed. main keeps the parts finished before it, and the part being
		// read is dropped.
		try
		{
			Iterator<String> keys = json.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				//应该不会有jsonarray存在
				Object jw = json.get(key);

				// Values that are not JSON objects are skipped.
				if(jw instanceof JSONObject)
				{
					JSONObject jwItem = (JSONObject) jw;
					
					HashMap<Integer, DJewel> item = new HashMap<Integer, DJewel>();
					
					Iterator<String> keys2 = jwItem.keys();
					
					while(keys2.hasNext())
					{
						final String itemname = keys2.next();
						
						//这里是英灵数据
						
						JSONObject itemjson = jwItem.getJSONObject(itemname);
						
						int id = itemjson.getInt("id");
						String keyo = itemjson.getString("one");
						int level = itemjson.getInt("exp");
						
						// Slot names must be integer text, and the exp value is passed as the
						// jewel's level.
						item.put(Integer.valueOf(itemname), new DJewel(id, keyo, level));
					}
					
					//把数据添加到main
					main.put(key, item);
				}
			}
		}
		catch (Exception e)
		{

		}
		
	}

	public HashMap<Integer, DJewel> findPart(String key)
	{
		
		if( main.get(key) != null)
		{
			return main.get(key);
		}
		else
		{
			// This is a fresh empty map, so changes made to it are not stored in main.
			return new HashMap<Integer, DJewel>();
		}
	}
	public DJewel findJewel(String part, int jindex)
	{
		HashMap<Integer, DJewel> it = findPart(part);
	
		if(it.get(jindex) != null)
		{
			return it.get(jindex);
		}
		else
		{
			return null;
		}
		
	}

}
