/*
 * Builds cat entries from a JSON array, where the caller's key names the boolean read into over.
 * getCof looks up an entry's id in one of two config tables.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.conf.CCat;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DCat {
    public List<cat> list = new ArrayList<DCat.cat>();

    public DCat (IJsonA jo, String key) throws JSONException {
        for (int i = 0; i < jo.length(); i++) {
            list.add(new cat(jo.getJSONObject(i), key));
        }
    }

    public class cat {
        public int id;
        public boolean over;
        public int tag;

        public cat (IJsonO json, String key) throws JSONException {
            id = json.getInt("id");
            over = json.getBoolean(key);
            // tag is read indirectly: the string under "key" names another field, and that field's
            // int is taken. Without "key", tag stays 0.
            if (!json.isNull("key")) {
                tag = json.getInt(json.getString("key"));
            }
        }

        /**
         * Type 0 uses the equipment table, type 1 the pvp table, and anything else returns null.
         */
        public CCat.cat getCof(int type) {
            if (type == 0) {
                return RV.catEquip.get(id);
            } else if (type == 1) {
                return RV.catPvp.get(id);
            } else {
                return null;
            }

        }
    }
}
