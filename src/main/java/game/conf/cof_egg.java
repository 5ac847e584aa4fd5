/*
 * Reads one egg entry (id, type, eid and rand) from JSON. Any missing key throws JSONException.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class cof_egg {
    public int id;
    public int type;
    public int eid;
    public int rand;

    public void setEggCof(IJsonO data) throws JSONException {
        id = data.getInt("id");
        type = data.getInt("type");
        eid = data.getInt("eid");
        rand = data.getInt("rand");
    }
}
