/*
 * Jewel config adding type and num, with -1 defaults until setCJewel fills it.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CJewel extends CItemBase {
	public int	type;
	public int	num;

	public CJewel() {
		super();
		id = -1;
		lv = -1;
		type = -1;
		num = -1;
	}

	public void setCJewel(IJsonO data) throws JSONException {
		id = data.getInt("id");
		nameString = data.getString("name");
		lv = data.getInt("lv");
		type = data.getInt("type");
		num = data.getInt("num");
		icon = data.getString("icon");
		msgString = data.getString("msg");
	}
}
