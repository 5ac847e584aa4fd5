/*
 * One dress shop entry read from JSON, tied to its dress by eid. getDress resolves that link
 * through RV.dressConf.
 */
package game.conf;

import meltera.json.IJsonO;

import game.root.RV;

public class CDressShop {
	public int	id;
	public int	eid;
	public int	price;			//原价
	public int	discount;		//折扣
	public int	level;			//等级要求
	public int	fire;			//是否推荐
	public int news;			//是否新品

	/**
	 * The key "new" fills news. Any exception is swallowed, leaving the remaining fields at 0.
	 */
	public CDressShop(IJsonO json) {
		try {
			id = json.getInt("id");
			eid = json.getInt("eid");
			price = json.getInt("price");
			discount = json.getInt("discount");
			level = json.getInt("level");
			fire = json.getInt("fire");
			news = json.getInt("new");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first dress whose id equals eid, or null.
	 */
	public CDress getDress() {
		for (int i = 0; i < RV.dressConf.size(); i++) {
			CDress dress = RV.dressConf.get(i);
			if (dress.id == eid)
				return dress;
		}
		return null;
	}
}
