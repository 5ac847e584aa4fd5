/*
 * Parses a company record from JSON into scalar fields, a level map, a staff map and an audit
 * list. The JSON constructor reads the scalars first, then calls readLevel, readStaffs and
 * readAudits in that order. Any JSONException is swallowed, so fields after the failing read keep
 * their defaults and collections not yet built stay null. Each read method can also be called
 * alone and replaces its collection.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class DCompany {
    public int sid;// 服务器id
    public String boss_akey;// 会长角色id
    public String name;// 公司名
    public String declaration;// 宣言
    public int cid;// 公司id
    public String notice;
    public long money;// 资金
    public int levelbar;// 到下一级别需要的资金
    public HashMap<String, Integer> level;// 业务员等级
    public HashMap<String, staff> staffs;
    public List<String> audits;// 入会申请列表

    /**
     * Staff entries are stored in staffs under their JSON key. akey is not read from JSON; it is
     * set to an empty string only when every earlier read succeeds, and otherwise stays null.
     */
    public class staff {
        public int job;
        public int money;
        public String name;
        public int time;
        public String akey;

        public staff (IJsonO json) {
            try {
                job = json.getInt("job");
                money = json.getInt("money");
                name = json.getString("name");
                time = json.getInt("time");
                akey = "";
            } catch (JSONException e) {
            }
        }

    }

    public DCompany () {

    }

    public DCompany (IJsonO json) {
        try {
            sid = json.getInt("sid");
            boss_akey = json.getString("boss_akey");
            name = json.getString("name");
            declaration = json.getString("declaration");
            cid = json.getInt("cid");
            notice = json.getString("notice");
            money = json.getInt("money");
            levelbar = json.getInt("levelbar");
            readLevel(json);
            readStaffs(json);
            readAudits(json);
        } catch (JSONException e) {
        }
    }

    public void readLevel (IJsonO json) throws JSONException {
        level = new HashMap<String, Integer>();
        IJsonO lvjson = json.getJSONObject("level");
        // Entries are copied in the iterator's order, but the HashMap keeps no order anyway.
        Iterator<String> levelKeys = lvjson.keys();
        while (levelKeys.hasNext()) {
            String key = levelKeys.next();
            level.put(key, lvjson.getInt(key));
        }
    }

    public void readStaffs (IJsonO json) throws JSONException {
        staffs = new HashMap<String, staff>();
        IJsonO ajson = json.getJSONObject("staffs");
        Iterator<String> staffKeys = ajson.keys();
        while (staffKeys.hasNext()) {
            String key = staffKeys.next();
            staffs.put(key, new staff(ajson.getJSONObject(key)));
        }
    }

    /**
     * Each array element is read as a string and added in array order.
     */
    public void readAudits (IJsonO json) throws JSONException {
        audits = new ArrayList<String>();
        IJsonA ja = json.getJSONArray("audits");
        for (int i = 0; i < ja.length(); i++) {
            audits.add(ja.getString(i));
        }
    }
}
