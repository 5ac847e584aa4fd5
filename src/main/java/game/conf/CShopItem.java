/*
 * Reads one shop entry from JSON and turns its etype number into a DBag.itemType through
 * LBase.getTypeWithInt.
 */
package game.conf;

import meltera.json.IJsonO;

import game.data.DBag;
import game.logic.LBase;

import org.json.JSONException;

public class CShopItem {
    public int id;
    public int itemid;
    public int nonType;
    public int price;
    public String tag;
    public DBag.itemType type;
    public void setData(IJsonO data) throws JSONException{
        id=data.getInt("id");
        itemid=data.getInt("eid");
        // The type key goes to nonType, while etype is the one that fills type.
        nonType=data.getInt("type");
        type= LBase.getTypeWithInt(data.getInt("etype"));
        price=data.getInt("price");
        tag=data.getString("tag");
    }

}
