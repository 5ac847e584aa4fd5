/*
 * Stackable fragment entry holding an item id and the count held.
 */
package game.data;

public class DChip extends DItemBase {
	public int num;
	public DChip(int id,int num)
	{
		this.id = id;
		this.num= num;
	}
	
}
