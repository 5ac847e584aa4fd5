/*
 * Item config that adds a code and a raw "ary" string to the shared item fields.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CItem extends CItemBase {
	public int		code;
	public String	data;

	public CItem() {
		super();
		id = -1;
		lv = -1;
		code = -1;
	}

	public void setCItem(IJsonO jsonObj) throws JSONException {
		id = jsonObj.getInt("id");
		nameString = jsonObj.getString("name");
		lv = jsonObj.getInt("lv");
		code = jsonObj.getInt("code");
		// The "ary" text is kept as a raw string and is not parsed here.
		data = jsonObj.getString("ary");
		icon = jsonObj.getString("pic");
		msgString = jsonObj.getString("msg");
	}
}
