/*
 * Reads one pet shop entry from JSON. id stays -1 until setCPetShop runs.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CPetShop {
    public int id = -1;
    public int priceType;
    public int itemType;
    public int itemid;
    public int price;
    public String tag;

    public void setCPetShop(IJsonO data) throws JSONException {
        id = data.getInt("id");
        // Key names differ from the fields: type fills priceType, etype fills itemType and eid
        // fills itemid.
        priceType = data.getInt("type");
        itemType = data.getInt("etype");
        itemid = data.getInt("eid");
        price = data.getInt("price");
        tag = data.getString("tag");
    }
}
