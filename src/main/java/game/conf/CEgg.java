/*
 * Holds one entry's id, type, item id and rand value, set by setEgg, with "eid" stored in itemID.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CEgg {
	public int	id;
	public int	type;
	public int	itemID;
	public int	rand;

	public void setEgg(IJsonO obj) throws JSONException {
		this.id = obj.getInt("id");
		this.type = obj.getInt("type");
		this.itemID = obj.getInt("eid");
		this.rand = obj.getInt("rand");
	}

}
