/*
 * Parses an array of main-task JSON entries into mainTask objects held in list, in array order,
 * and finds them by id with findMT. At parse time each entry's message has its \p1 and \p2
 * placeholders filled from code1 and code2. Its item string is split into DItemTransf rewards by a
 * one-letter prefix. Errors stay within one entry: a JSONException inside mainTask keeps a partly
 * filled task, while any other exception makes the outer loop drop that entry.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.data.DChip;
import game.data.DDress;
import game.data.DEquip;
import game.data.DItem;
import game.data.DItemTransf;
import game.data.DJewel;
import game.data.DPetUse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CMainTask {
    public class mainTask {
        public int id;
        public String msg;
        public int type;
        public int code1;
        public int code2;
        public List<DItemTransf> itemTransfs;

        public mainTask(IJsonO json) {
            try {
                this.id = json.getInt("id");
                this.msg = json.getString("msg");
                this.type = json.getInt("type");
                this.code1 = json.getInt("code1");
                this.code2 = json.getInt("code2");
                // For types 4 and 8, \p2 takes the name at index code2 in this table. Index 0 is
                // empty. A code2 outside 0 to 6 throws ArrayIndexOutOfBoundsException, which
                // escapes the JSONException catch, so the outer loop drops the entry.
                String[] strAry = new String[]{"", "白色", "绿色", "蓝色", "紫色", "橙色", "红色"};
                if (this.type == 4) {
                    // The pattern is the regex for a literal backslash followed by p2, so the
                    // message text carries placeholders written \p2 and \p1. For type 4 with code2
                    // 3, \p2 becomes strAry[3].
                    this.msg = this.msg.replaceAll("\\\\p2", strAry[this.code2]);
                    this.msg = this.msg.replaceAll("\\\\p1", this.code1 + "");
                } else if (this.type == 8) {
                    this.msg = this.msg.replaceAll("\\\\p2", strAry[this.code2]);
                    this.msg = this.msg.replaceAll("\\\\p1", this.code1 + "");
                } else {
                    // Other types put the numbers in directly: with code1 5 and code2 2, \p1
                    // becomes 5 and \p2 becomes 2.
                    this.msg = this.msg.replaceAll("\\\\p2", this.code2 + "");
                    this.msg = this.msg.replaceAll("\\\\p1", this.code1 + "");
                }
                this.itemTransfs = new ArrayList();
                // The item string is a |-separated list of tokens. Each token is a prefix letter
                // and an id, plus :count for i, c, p and unprefixed ids. For example, "i5:3|e20"
                // gives a DItem built from 5 and 3 and a DEquip with id 20.
                String[] ary = json.getString("item").split("\\|");
                for (int i = 0; i < ary.length; i++) {
                    String[] temp = ary[i].split(":");
                    // indexOf(...) == 0 works as a starts-with test. The letters are tried in the
                    // order i, e, j, s, c, p, and only the first match is used.
                    if (temp[0].indexOf("i") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        itemTransfs.add(new DItemTransf(new DItem(id, Integer.valueOf(temp[1]).intValue())));
                    } else if (temp[0].indexOf("e") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        // Tokens for e, j and s take no :count part: temp[1] is never read for
                        // them, and the other constructor arguments are fixed values.
                        itemTransfs.add(new DItemTransf(new DEquip(id, "", 0, 0)));
                    } else if (temp[0].indexOf("j") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        itemTransfs.add(new DItemTransf(new DJewel(id, "", 0)));
                    } else if (temp[0].indexOf("s") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        itemTransfs.add(new DItemTransf(new DDress(id)));
                    } else if (temp[0].indexOf("c") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        itemTransfs.add(new DItemTransf(new DChip(id, Integer.valueOf(temp[1]).intValue())));
                    } else if (temp[0].indexOf("p") == 0) {
                        int id = Integer.valueOf(temp[0].substring(1)).intValue();
                        itemTransfs.add(new DItemTransf(new DPetUse(id, Integer.valueOf(temp[1]).intValue())));
                    } else {
                        // A token with no known prefix must be all digits followed by :count. An
                        // empty item string lands here and throws NumberFormatException, which
                        // drops the whole entry.
                        int id = Integer.valueOf(temp[0]).intValue();
                        itemTransfs.add(new DItemTransf(new DItem(id, Integer.valueOf(temp[1]).intValue())));
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    public List<mainTask> list = new ArrayList();

    /**
     * A failing entry is skipped, and the loop goes on with the later ones.
     */
    public CMainTask(IJsonA ja) {
        // The outer catch only sees failures outside a single entry's parse, such as from
        // ja.length(). It ends the loop and keeps the tasks already added.
        try {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    mainTask mt = new mainTask(ja.getJSONObject(i));
                    this.list.add(mt);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Linear scan that returns the first task whose id matches, or null when none does. With
     * duplicate ids only the earliest entry is found.
     */
    public mainTask findMT(int id) {
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).id == id) {
                return this.list.get(i);
            }
        }
        return null;
    }
}
