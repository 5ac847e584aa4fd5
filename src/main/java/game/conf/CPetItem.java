/*
 * Pet item config, read from JSON into fields inherited from CItemBase.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CPetItem extends CItemBase {
    public void setItem(IJsonO data) throws JSONException {
        id = data.getInt("id");
        nameString = data.getString("name");
        lv = data.getInt("lv");
        icon = data.getString("icon");
        msgString = data.getString("msg");
    }

    /**
     * Until setItem overwrites all five fields, id and lv are -1 and the strings are empty.
     */
    public CPetItem() {
        id = -1;
        nameString = "";
        lv = -1;
        icon = "";
        msgString = "";
    }
}
