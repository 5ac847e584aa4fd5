/*
 * Holds the player's inventory as six typed lists, each with a capacity. setItem rebuilds every
 * list from one JSON object, and setMax fills the capacities; both use the key "show" for dresses
 * and "pet" for pet-use items. Callers read the bags in one of two ways. They pass an itemType to
 * getItemWithIndex and getItemNum, or an int from 0 to 5 to getItemSize, getMaxOfIndex and
 * getBagOfIndex, where the ints follow the order item, dress, equip, chip, petuse, jewel. The pet
 * constant has no list, so lookups with it give null or 0.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBag{
	/**
	 * The ordinals of the first six constants match the int indexes taken by getItemSize,
	 * getMaxOfIndex and getBagOfIndex.
	 */
	public enum itemType
	{
		item,
		dress,
		equip,
		chip,
		petuse,
		jewel,
		pet
		
	}
	public List<DEquip> equipBag = new ArrayList<DEquip>();//装备背包
	/**
	 * Each capacity stays 0 until setMax runs.
	 */
	public int equipMax=0;
	public int dressMax=0;
	public int jewelMax=0;
	public int itemMax=0;
	public int chipMax=0;
	public int petuseMax=0;
	public List<DDress> dressBag = new ArrayList<DDress>();//装扮背包
	public List<DJewel> jewelBag = new ArrayList<DJewel>();//宝石背包
	public List<DItem> itemBag = new ArrayList<DItem>();//道具背包
	public List<DChip> chipBag = new ArrayList<DChip>();//碎片背包
	public List<DPetUse> petuseBag = new ArrayList<DPetUse>();//战宠道具背包
	public void setMax(JSONObject ary) throws JSONException
	{
		itemMax = ary.getInt("item");
		dressMax = ary.getInt("show");
		equipMax = ary.getInt("equip");
		chipMax = ary.getInt("chip");
		petuseMax = ary.getInt("pet");
		jewelMax = ary.getInt("jewel");
	}
	/**
	 * Picks the list for the type, then returns the entry at position psid cast to DItemBase. For
	 * example, psid 2 needs at least three entries, otherwise the result is null. pet matches no
	 * case and also yields null.
	 */
	public DItemBase getItemWithIndex(itemType index,int psid)
	{
		List<?> listTemp = null;
		switch(index)
		{
			case equip:
				listTemp = equipBag;
				break;
			case chip: 
				listTemp = chipBag;
				break;
			case dress:
				listTemp = dressBag;
				break;
			case item: 
				listTemp = itemBag;
				break;
			case jewel:
				listTemp = jewelBag;
				break;
			case petuse:
				listTemp = petuseBag;
				break;
		}
		if(listTemp!=null && listTemp.size()>=psid+1)
		{
			return(DItemBase)listTemp.get(psid);
		}
		else
		{
			return null;
		}
	}
	public void clearItem()
	{
		itemBag.clear();
		dressBag.clear();
		equipBag.clear();
		chipBag.clear();
		jewelBag.clear();
		petuseBag.clear();
	}
	/**
	 * Replaces the whole inventory: every list is cleared first, then each JSON array is appended
	 * in turn. If reading an array fails, the lists filled before it keep their new contents and
	 * the later ones stay empty.
	 */
	public void setItem(IJsonO item) throws JSONException
	{
		this.clearItem();
		IJsonA itemObj;
		int i;
		IJsonO itemTemp;
		DItem itemData;
	   	itemObj= item.getJSONArray("item");
   		for(i=0;i<itemObj.length();i++)
    	{
    		itemTemp = itemObj.getJSONObject(i);
    		itemData = new DItem(itemTemp.getInt("id"),itemTemp.getInt("num"));
    		itemBag.add(itemData);
    	}
   		// Dress entries carry only an id, and their key is left unset.
   		itemObj= item.getJSONArray("show");
   		for(i=0;i<itemObj.length();i++)
    	{
    		itemTemp = itemObj.getJSONObject(i);
    		int ii = itemTemp.getInt("id");
    		DDress dressData = new DDress(ii);
    		dressBag.add(dressData);
    	}
   		IJsonO node;
		// Each DEquip computes its stats in its constructor, so if RV.equipConf is still null at
		// this point its realStatus stays null.
		itemObj= item.getJSONArray("equip");
		for(i=0;i<itemObj.length();i++)
    	{
			node = itemObj.getJSONObject(i);
    		int id = node.getInt("id");
    		int lv = node.getInt("lv");
    		int rank = node.getInt("rank");
    		String key = node.getString("one");
    		DEquip equipData = new DEquip(id,key,lv,rank);
    		equipBag.add(equipData);
    	}
		itemObj = item.getJSONArray("chip");
		for(i=0;i<itemObj.length();i++)
    	{
			node = itemObj.getJSONObject(i);
    		int id = node.getInt("id");
    		int num = node.getInt("num");
    		DChip chipData = new DChip(id,num);
    		chipBag.add(chipData);
    	}
		itemObj = item.getJSONArray("pet");
		for(i=0;i<itemObj.length();i++)
    	{
			node = itemObj.getJSONObject(i);
    		int id = node.getInt("id");
    		int num = node.getInt("num");
    		DPetUse petuseData = new DPetUse(id,num);
    		petuseBag.add(petuseData);
    	}
		itemObj = item.getJSONArray("jewel");
		for(i=0;i<itemObj.length();i++)
    	{
			node = itemObj.getJSONObject(i);
    		int id = node.getInt("id");
    		String key = node.getString("one");
    		int exp = node.getInt("exp");
    		DJewel jewelData = new DJewel(id,key,exp);
    		jewelBag.add(jewelData);
    	}
	}
	/**
	 * Indexes 0 to 5 map to item, dress, equip, chip, petuse and jewel; any other index returns 0.
	 */
	public int getItemSize(int index)
	{
		int size = 0;
		switch(index)
		{
			case 0:
				size = this.itemBag.size();
				break;
			case 1:
				size = this.dressBag.size();
				break;
			case 2:
				size = this.equipBag.size();
				break;
			case 3:
				size = this.chipBag.size();
				break;
			case 4:
				size = this.petuseBag.size();
				break;
			case 5:
				size = this.jewelBag.size();
				break;
		}
		return size;
	}
	/**
	 * Uses the same index mapping as getItemSize, and other indexes give 0.
	 */
	public int getMaxOfIndex(int index)
	{
		int max = 0;
		switch(index)
		{
		case 0:
			max = this.itemMax;
			break;
		case 1:
			max = this.dressMax;
			break;
		case 2:
			max = this.equipMax;
			break;
		case 3:
			max = this.chipMax;
			break;
		case 4:
			max = this.petuseMax;
			break;
		case 5:
			max = this.jewelMax;
			break;
		}
		return max;
	}
	/**
	 * Uses the same index mapping, and an unknown index returns null.
	 */
	public List<?> getBagOfIndex(int index)
	{
		List<?> list = null;
		switch(index)
		{
		case 0:
			list = this.itemBag;
			break;
		case 1:
			list = this.dressBag;
			break;
		case 2:
			list = this.equipBag;
			break;
		case 3:
			list = this.chipBag;
			break;
		case 4:
			list = this.petuseBag;
			break;
		case 5:
			list = this.jewelBag;
			break;
		}
		return list;
	}
	/**
	 * For the stackable kinds (item, chip, petuse) this returns the num of the first entry with
	 * the id. Dress, equip and jewel entries are one object each, so matching entries are counted
	 * instead; two equipment entries with id 5 give 2. No match, or the pet type, gives 0.
	 */
	public int getItemNum(int id,itemType ori)
	{
		int num=0;
		//返回指定道具的所在栏目里面的数量
		switch(ori)
		{
			case item:
				for(int i=0;i<itemBag.size();i++)
				{
					if(itemBag.get(i).id == id)
					{
						num = itemBag.get(i).num;
						break;
					}
				}
				break;
			case dress:
				for(int i=0;i<dressBag.size();i++)
				{
					if(dressBag.get(i).id==id)
					{
						num++;
					}
				}
				break;
			case equip:
				for(int i=0;i<equipBag.size();i++)
				{
					if(equipBag.get(i).id==id)
					{
						num++;
					}
				}
				break;
			case chip:
				for(int i=0;i<chipBag.size();i++)
				{
					if(chipBag.get(i).id == id)
					{
						num = chipBag.get(i).num;
						break;
					}
				}
				break;
			case petuse:
				for(int i=0;i<petuseBag.size();i++)
				{
					if(petuseBag.get(i).id == id)
					{
						num = petuseBag.get(i).num;
						break;
					}
				}
				break;
			case jewel:
				for(int i=0;i<jewelBag.size();i++)
				{
					if(jewelBag.get(i).id==id)
					{
						num++;
					}
				}
				break;
		}
		return num;
	}
	/**
	 * Searches linearly and resets itemData to null after each miss, so an empty bag or no match
	 * returns null.
	 */
	public DItem getItemWithID(int id)
	{
		DItem itemData=null;
		for(  int i=0;i<itemBag.size();i++)
		{
			itemData = itemBag.get(i);
			if(itemData.id ==id)
			{
				break;
			}
			else
			{
				itemData = null;
			}
		}
		return itemData;
	}
	/**
	 * Runs the same search as getItemWithID, over the pet-use list.
	 */
	public DPetUse getPetUseWithID(int id)
	{
		DPetUse itemData=null;
		for(  int i=0;i<petuseBag.size();i++)
		{
			itemData = petuseBag.get(i);
			if(itemData.id ==id)
			{
				break;
			}
			else
			{
				itemData = null;
			}
		}
		return itemData;
	}
}
