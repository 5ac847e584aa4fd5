/*
 * Parses a JSON object into map. Each key is a numeric id, and each value is an array of talk
 * entries that becomes a Talk array. findTalk then picks a message from such an array by code.
 */
package game.conf;

import android.annotation.SuppressLint;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class CPetTalk {

    public class Talk {
        int code;
        public String msg;

        /**
         * A missing key leaves code at 0 or msg at null instead of failing.
         */
        public Talk(IJsonO json) {
            try {
                this.code = json.getInt("code");
                this.msg = json.getString("talk");
            } catch (JSONException e) {
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    public CPetTalk(IJsonO json) {
        try {
            // map is created before anything that can fail, so get always has a map to read. A
            // failing key, such as a non-numeric one, ends the loop and keeps only the ids stored
            // before it.
            this.map = new HashMap();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String id = it.next();
                IJsonA ary = json.getJSONArray(id);
                Talk[] ts = new Talk[ary.length()];
                for (int i = 0; i < ary.length(); i++) {
                    ts[i] = new Talk(ary.getJSONObject(i));
                }
                this.map.put(Integer.valueOf(id), ts);
            }
        } catch (Exception e) {
        }
    }

    public HashMap<Integer, Talk[]> map;

    public Talk[] get(int id) {
        return this.map.get(Integer.valueOf(id));
    }

    /**
     * Returns the first message with a matching code, or an empty string. get returns null for an
     * unknown id, and passing that null here throws NullPointerException.
     */
    public static String findTalk(Talk[] talks, int code) {
        for (int i = 0; i < talks.length; i++) {
            if (talks[i].code == code) {
                return talks[i].msg;
            }
        }
        return "";
    }
}
