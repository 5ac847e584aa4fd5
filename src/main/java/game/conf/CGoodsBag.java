/*
 * Holds one bag offer, read by setCGoodsBag. The constructor sets every field to -1 or "" until it
 * is filled.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CGoodsBag {
	public int		bagId;
	public int		priceType;
	public int		itemID;
	public int		disPrice;
	public int		realPrice;
	public float	disCount;
	public String	parkString;

	public CGoodsBag() {
		bagId = -1;
		priceType = -1;
		itemID = -1;
		disPrice = -1;
		realPrice = -1;
		disCount = -1;
		parkString = "";
	}

	/**
	 * "yprice" goes to disPrice and "price" goes to realPrice. "discount" is read as a double and
	 * narrowed to float, and "tag" fills parkString.
	 */
	public void setCGoodsBag(IJsonO data) throws JSONException {
		bagId = data.getInt("id");
		priceType = data.getInt("type");
		itemID = data.getInt("eid");
		disPrice = data.getInt("yprice");
		realPrice = data.getInt("price");
		disCount = (float) data.getDouble("discount");
		parkString = data.getString("tag");
	}
}
