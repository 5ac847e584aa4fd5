/*
 * Chip config that adds makeID and needNum to the shared item fields.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CChip extends CItemBase {
	public int	makeID;
	public int	needNum;

	/**
	 * A value of -1 in the id, lv, makeID and needNum fields marks a chip whose setChip has not
	 * run.
	 */
	public CChip() {
		super();
		id = -1;
		lv = -1;
		makeID = -1;
		needNum = -1;
	}

	public void setChip(IJsonO data) throws JSONException {
		id = data.getInt("id");
		nameString = data.getString("name");
		lv = data.getInt("lv");
		makeID = data.getInt("makeID");
		icon = data.getString("icon");
		needNum = data.getInt("needNum");
		msgString = data.getString("msg");

	}

}
