/*
 * Maps equipment slot numbers to DEquip objects. setEquip fills it from string keys and
 * clearHashEquip empties it; the getters read one slot or search by equipment id.
 */
package game.data;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

@SuppressLint("UseSparseArrays")
public class DPlayerEquip
{
	private HashMap<Integer, DEquip> playerEquip;

	public DPlayerEquip()
	{
		playerEquip = new HashMap<Integer, DEquip>();
	}

	public void setEquip(String keyString, DEquip equip)
	{
		// The key text must be a decimal integer, or Integer.valueOf throws NumberFormatException.
		int key = Integer.valueOf(keyString);
		playerEquip.put(key, equip);
	}
	 
	public void clearHashEquip()
	{
		playerEquip.clear();
	}
	public DEquip getEquip(int location)
	{
		return this.playerEquip.get(Integer.valueOf(location)) == null ? null
				: this.playerEquip.get(Integer.valueOf(location));
	}
	
	public boolean isHaveEquip(int id){
		boolean isHave = false;
		Iterator<Entry<Integer, DEquip>> itor = playerEquip.entrySet().iterator();  
		DEquip equip;
		while (itor.hasNext()) {
			// A HashMap entry prints as key=value, so data[0] is the slot number used to fetch the
			// equipment again.
			String[] data = itor.next().toString().split("=");
			equip = playerEquip.get(Integer.valueOf(data[0]));

			// Stops at the first equipment with the given id; an empty map returns false.
			if(equip.id == id){
				isHave = true;
				break;
			}
		}
		return isHave;
	}
	

}
