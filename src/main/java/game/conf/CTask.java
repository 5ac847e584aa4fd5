/*
 * Loads task entries from a JSON array into list, in order. One bad element makes the constructor
 * throw, so no CTask is produced.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CTask {
    public List<task> list = new ArrayList();

    public class task {
        public int id;
        public String msg;
        public int exp;
        public int times;
        public int add;
        public String tag;

        /**
         * Every key is required: id, msg, exp, times, add and tag.
         */
        public task(IJsonO json) throws JSONException {
            this.id = json.getInt("id");
            this.msg = json.getString("msg");
            this.exp = json.getInt("exp");
            this.times = json.getInt("times");
            this.add = json.getInt("add");
            this.tag = json.getString("tag");
        }
    }

    public CTask(IJsonA json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            this.list.add(new task(json.getJSONObject(i)));
        }
    }
}
