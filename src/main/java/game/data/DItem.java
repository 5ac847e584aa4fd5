/*
 * Bag item record pairing an item ID with a held quantity.
 */
package game.data;

/**
 * 背包（道具）的数据类
 */
public class DItem extends DItemBase{
	public int num;
	public DItem(int id,int num)
	{
		super();
		this.id = id;
		this.num = num;
	}
}
