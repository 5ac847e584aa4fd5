/*
 * Parses a ranking list from a JSON array into rows, each holding a position, a name and one
 * integer read under the key the caller passes in.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//排行榜
public class DRank
{
	/**
	 * A non-static inner class, so each row is created through a DRank instance.
	 */
	public class rank
	{
		public int rank;
		public String name;
		public int other;
		//构造
		public rank(IJsonO json, String otherKey) throws JSONException
		{
			rank = json.getInt("rank");
			name = json.getString("name");
			other = json.getInt(otherKey);
		}
		
	}
	int mc;
	
	public List<rank> list;
	
	public DRank(int maxCount, String otherKey,  IJsonA json) throws JSONException
	{
		this.list = new ArrayList<DRank.rank>();
		
		this.mc = maxCount;
		
		// Rows keep JSON order; a malformed row throws and aborts the whole list.
		for(int i=0; i<json.length();i++)
		{
			rank r = new rank(json.getJSONObject(i), otherKey);
			list.add(r);
		}
	}
}
