/*
 * Dress inventory entry created from an id alone; key stays unset.
 */
package game.data;

public class DDress extends DItemBase{
	public String key;
	public DDress(int id)
	{
		this.id = id;
	}
}
