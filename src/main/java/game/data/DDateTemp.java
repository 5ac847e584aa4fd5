/*
 * Reads exactly three dateTemp records and three exchange counts, pairing element i of "dateTemp"
 * with element i of "dateExchangeTimes". Both arrays must supply at least three elements.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import org.json.JSONException;

public class DDateTemp {
    public dateTemp[] temps = new DDateTemp.dateTemp[3];
    public int[] dateExchangeTimes = new int[3];

    public DDateTemp (IJsonO json) throws JSONException {
        IJsonA ta = json.getJSONArray("dateTemp");
        IJsonA te = json.getJSONArray("dateExchangeTimes");
        for (int i = 0; i < temps.length; i++) {
            temps[i] = new DDateTemp.dateTemp(ta.getJSONObject(i));
            dateExchangeTimes[i] = te.getInt(i);
        }
    }

    public class dateTemp {
        public int s;
        public int c;
        public int d;
        public int i;

        /**
         * Copies the four integer JSON fields with the same names.
         */
        public dateTemp (IJsonO json) throws JSONException {
            s = json.getInt("s");
            c = json.getInt("c");
            d = json.getInt("d");
            i = json.getInt("i");
        }
    }

}
