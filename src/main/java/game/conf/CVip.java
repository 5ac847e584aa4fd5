/*
 * Reads one VIP level config from JSON: a set of counters, a message and two reward lists,
 * shopDatas and dayDatas. Each reward list is built from a JSON array of DItemTransf entries.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DItemTransf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CVip {
    public int id;
    public int level;
    public int goldTimes;
    public int energyTimes;
    public int cost;
    public int actorNum;
    public int task;
    public int test;
    public int shopUpdate;
    public String msg;
    public List<DItemTransf> shopDatas = new ArrayList();
    public List<DItemTransf> dayDatas = new ArrayList();

    /**
     * Holds the id, num and type of one entry, read by setItemData, with id stored as goodID.
     */
    public class itemData {
        public int goodID;
        public int num;
        public int type;

        public void setItemData(IJsonO data) throws JSONException {
            this.goodID = data.getInt("id");
            this.num = data.getInt("num");
            this.type = data.getInt("type");
        }
    }

    public void setData(IJsonO obj) throws JSONException {
        this.id = obj.getInt("id");
        this.level = obj.getInt("level");
        // Key names differ from the fields: money fills goldTimes and energy fills energyTimes.
        this.goldTimes = obj.getInt("money");
        this.energyTimes = obj.getInt("energy");
        this.cost = obj.getInt("cost");
        this.actorNum = obj.getInt("actor_num");
        this.task = obj.getInt("task");
        this.test = obj.getInt("test");
        this.shopUpdate = obj.getInt("shop_update");
        this.msg = obj.getString("msg");
        IJsonA shopData = obj.getJSONArray("shop");
        // Items are appended without clearing, so a second setData call on the same object adds
        // the rewards again. If a list has been set to null from outside, its items are dropped
        // instead of throwing.
        for (int i = 0; i < shopData.length(); i++) {
            DItemTransf item = new DItemTransf(shopData.getJSONObject(i));
            if (this.shopDatas != null) {
                this.shopDatas.add(item);
            }
        }
        IJsonA daydata = obj.getJSONArray("day");
        for (int i = 0; i < daydata.length(); i++) {
            DItemTransf item = new DItemTransf(daydata.getJSONObject(i));
            if (this.dayDatas != null) {
                this.dayDatas.add(item);
            }
        }
    }
}
