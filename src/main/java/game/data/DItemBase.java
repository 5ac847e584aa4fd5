/*
 * Base for bag records that carries the numeric ID and finds a config entry through one of the
 * global RV config lists.
 */
package game.data;

import game.conf.CItemBase;
import game.root.RV;

import java.util.List;

public class DItemBase {
	public int id;
	
	/**
	 * 功能描述 通过ID查找卡片配置文件
	 * @param id 
	 * @param type 配置文件type
	 * @return CItemBase as null
	 */
	public CItemBase findConf(int id, DBag.itemType type)
	{
		// The lookup uses the id parameter, not this.id; it scans the list picked by type and
		// returns the first entry whose id matches, or null if none does.
		CItemBase tempDataBase = null;
		List<?> tempList = null;
		switch (type) {
		case item:
			tempList = RV.itemConf;
			break;
		case dress:
			tempList = RV.dressConf;
			break;
		case equip:
			tempList = RV.equipConf;
			break;
		case chip:
			tempList = RV.chipConf;
			break;
		case petuse:
			tempList = RV.petItemsConf;
			break;
		case jewel:
			tempList = RV.jewelConf;
			break;
		default:
			break;
		}
		for (int i = 0; i < tempList.size(); i++) {
			tempDataBase = (CItemBase) tempList.get(i);
			if (tempDataBase.id == id) {
				return tempDataBase;
			}
		}
		return null;
	}
}
