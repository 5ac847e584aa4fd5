/*
 * Carrier that moves any kind of item between code as one shape: an ID, a DBag.itemType and a
 * count. Typed constructors copy the ID from bag records and fix the count at 1 for dress, equip
 * and jewel. An int type code or a JSON object with id, type and num can be used instead.
 * getCItemBase then turns the carrier back into its config entry through LBase.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.conf.CItemBase;
import game.logic.LBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 各种道具(物品)(用来传递物品)
 */
public class DItemTransf {
	public int id;//载体ID
	public DBag.itemType type;//载体类型
	public int num;//数量
	public Object tag;//标签，依需要指定
	public DItemTransf(DItem ITEM)
	{
		id = ITEM.id;
		type = DBag.itemType.item;
		num = ITEM.num;
	}
	public DItemTransf(DDress dress)
	{
		id = dress.id;
		type = DBag.itemType.dress;
		num = 1;
	}
	public DItemTransf(DEquip equip)
	{
		id = equip.id;
		type = DBag.itemType.equip;
		num = 1;
	}
	public DItemTransf(DChip chip)
	{
		id = chip.id;
		type = DBag.itemType.chip;
		num = chip.num;
	}
	public DItemTransf(DJewel jewel)
	{
		id = jewel.id;
		type = DBag.itemType.jewel;
		num = 1;
	}
	public DItemTransf(DPetUse petuser)
	{
		id = petuser.id;
		type = DBag.itemType.petuse;
		num = petuser.num;
	}
	/**
	 * Type codes 0 to 6 map in order to item, equip, jewel, dress, chip, petuse and pet; any other
	 * code leaves type null.
	 */
	public DItemTransf(int id,int t,int num)
	{
		super();
		this.id = id;
		switch (t) {
		case 0:
			type = DBag.itemType.item;
			break;
		case 1:
			type = DBag.itemType.equip;
			break;
		case 2:
			type = DBag.itemType.jewel;
			break;
		case 3:
			type = DBag.itemType.dress;
			break;
		case 4:
			type = DBag.itemType.chip;
			break;
		case 5:
			type = DBag.itemType.petuse;
			break;
		case 6:
			type = DBag.itemType.pet;
			break;
		}
		this.num = num;
	}
	public DItemTransf(IJsonO data) throws JSONException
	{
		id = data.getInt("id");
		type = LBase.getTypeWithInt(data.getInt("type"));
		num = data.getInt("num");
	}
	/**
	 * Sentinel empty carrier: id and num are -1 and type is null, so getCItemBase returns null.
	 */
	public DItemTransf()
	{
		id=-1;
		type=null;
		num=-1;
	}
	/**
	 *
	 * 功能描述 Array转List
	 * @param ja
	 * @return
	 * @throws JSONException
	 */
	public static List<DItemTransf> readGet(IJsonA ja)throws JSONException
	{
		List<DItemTransf> list = new ArrayList<>();
		for (int i = 0; i < ja.length(); i++) {
			// Each array element must have integer id, type and num keys; type goes through the
			// int-code mapping of the three-argument constructor.
			DItemTransf ditem = new DItemTransf(ja.getJSONObject(i).getInt("id"),
					ja.getJSONObject(i).getInt("type"),ja.getJSONObject(i).getInt("num"));
			list.add(ditem);
		}
		return list;
	}
	
	public CItemBase getCItemBase()
	{
		// Only one branch can match, since type holds a single value; a null type matches none and
		// the method returns null.
		CItemBase item = null;
		if(type==DBag.itemType.item)item=LBase.getItemWithID(id);
		if(type==DBag.itemType.dress)item=LBase.getDressConfWithID(id);
		if(type==DBag.itemType.equip)item=LBase.getEquipConfWithID(id);
		if(type==DBag.itemType.chip)item=LBase.getCChipWithID(id);
		if(type==DBag.itemType.petuse)item=LBase.findConfWithId(id, DBag.itemType.petuse);
		if(type==DBag.itemType.jewel)item=LBase.getJewelWithId(id);
		if(type==DBag.itemType.pet)item=LBase.getPetWithID(id);
		return item;
	}
}
