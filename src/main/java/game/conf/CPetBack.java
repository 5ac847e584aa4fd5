/*
 * Reads one pet background entry from JSON. id stays -1 until setCpetBack runs.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CPetBack {
    public int id = -1;
    public int priceType;
    public int price;
    public String pathString;
    public String iconString;
    public String nameString;
    public String msgString;
    public int topy;
    public int footery;
    public float minZoom;
    public float maxZoom;

    public void setCpetBack(IJsonO data) throws JSONException {
        id = data.getInt("id");
        priceType = data.getInt("type");
        price = data.getInt("price");
        pathString = data.getString("pic_path");
        iconString = data.getString("icon_path");
        nameString = data.getString("name");
        msgString = data.getString("msg");
        topy = data.getInt("run_top");
        footery = data.getInt("run_butoom");
        // Zoom values arrive as integer percentages and are scaled to floats, so top_zoom 75 gives
        // minZoom 0.75f. Keys such as run_butoom and button_zoom must match the data exactly as
        // spelled.
        minZoom = (1.0f * ((float) data.getInt("top_zoom"))) / 100.0f;
        maxZoom = (1.0f * ((float) data.getInt("button_zoom"))) / 100.0f;
    }
}
