/*
 * Jewel bag record with an attribute key and experience; its level comes from the last decimal
 * digit of its ID.
 */
package game.data;

import game.conf.CJewel;
import game.logic.LBase;

/**
 * 宝石物资
 */
public class DJewel extends DItemBase{
	/**宝石属性*/
	public String key;
	/**经验值*/
	public int exp;
	public DJewel(int id,String key,int exp)
	{
		super();
		this.id=id;
		this.key=key;
		this.exp=exp;
	}
	/**
	 *
	 * 功能描述 通过ID返回宝石的配置文件
	 * @return
	 */
	public CJewel finidCof()
	{
		return (CJewel)LBase.findConfWithId(id, DBag.itemType.jewel);
	}
	/**
	 *
	 * 功能描述 获取当前宝石的等级
	 * @return
	 */
	public int getLevel()
	{
		// Level is the last decimal digit plus one, e.g. id 123 gives 3+1 = 4.
		return (id%10)+1;
	}
}
