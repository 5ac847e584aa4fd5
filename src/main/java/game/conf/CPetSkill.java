/*
 * Loads pet skills from a JSON array and finds them by id. Any bad element aborts the whole
 * constructor with a JSONException.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CPetSkill {
    public class skill {
        public int id;
        public String name;
        public String msg;
        public int zd;
        public int add;
        public int base;

        public skill(IJsonO json) throws JSONException {
            this.id = json.getInt("id");
            this.name = json.getString("name");
            this.msg = json.getString("msg");
            this.zd = json.getInt("zd");
            // The type key fills base and the num key fills add, the two terms of getMsg's
            // formula.
            this.base = json.getInt("type");
            this.add = json.getInt("num");
        }

        /**
         * Replaces each literal \pow in msg with base + add * rank. For example, base 10, add 3
         * and rank 2 give 16. msg itself is left unchanged.
         */
        public String getMsg(int rank) {
            String m = this.msg;
            return m.replaceAll("\\\\pow", (this.base + (this.add * rank)) + "");
        }
    }

    List<skill> list = new ArrayList();

    public CPetSkill(IJsonA ja) throws JSONException {
        for (int i = 0; i < ja.length(); i++) {
            IJsonO j = ja.getJSONObject(i);
            this.list.add(new skill(j));
        }
    }

    /**
     * Returns the first skill with a matching id, or null if there is none.
     */
    public skill get(int id) {
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).id == id) {
                return this.list.get(i);
            }
        }
        return null;
    }
}
