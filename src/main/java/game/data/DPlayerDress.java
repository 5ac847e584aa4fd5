/*
 * Maps dress positions, kept as string keys, to the DDress worn there. setDress rebuilds the whole
 * map from a JSON object, and getDress reads one position.
 */
package game.data;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

//用户的时装数据 ,key是位置
@SuppressLint("UseSparseArrays")
public class DPlayerDress
{
	
	
	
	private HashMap<String, DDress> playerDress;
	public DPlayerDress()
	{
		playerDress = new HashMap<String, DDress>();
	}
	
	public void setDress(JSONObject json) throws JSONException
	{
		// The map is cleared first, so a null JSON leaves no dresses.
		this.playerDress.clear();
		
		if (json != null)
		{
			Iterator<String> Iterator1 = json.keys();
			while (Iterator1.hasNext()) 
			{
				String string = Iterator1.next();
				
				JSONObject js = json.getJSONObject(string);
				
				// Each value must be an object with an integer id, or JSONException stops the
				// rebuild midway.
				this.playerDress.put(string, new DDress(js.getInt("id")));
			}
		}
	}
	
	
	
	//获取时装
	public DDress getDress(Integer location)
	{
		// Turns the position into decimal text to match the JSON keys; a missing position gives
		// null.
		String lc = ""+location;	
		return this.playerDress.get(lc)==null?null:this.playerDress.get(lc);
	}
	
}
