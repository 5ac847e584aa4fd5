/*
 * Holds one pet's config, read from JSON by setPet, plus static tables shared by all pets. setPet
 * stores each of six combat stats three ways: as a field, under its name in the status map, and at
 * a fixed index in power. It also appends the stat names to the static statusName list. That list
 * is replaced with an empty one whenever any CPet is constructed, so it reflects only the setPet
 * calls made since the latest construction.
 */
package game.conf;

import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CPet extends CItemBase {
    /**
     * needStone, needLevel, needPet, needPetCard and needGoodWill each have ten entries, addPow
     * has seven and rankPreSent six. Callers choose the index.
     */
    public static int[] needStone = new int[]{5, 12, 20, 50, 100, 150, 200, 375, 600, 800};
    public static int[] needLevel = new int[]{20, 30, 50, 80, 120, 150, 180, 220, 260, 300};
    public static int[] needPet = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 3, 4};
    public static int[] needPetCard = new int[]{100, 300, 500, 1000, 3000, 5000, 10000, 20000, 50000, 80000};
    public static int[] needGoodWill = new int[]{25, 100, 250, 400, 600, 900, 1250, 1650, 2000, 2500};
    public static int[] addPow = new int[]{0, 0, 1, 2, 4, 6, 9};
    public static int stoneID = 12;
    public static int[] foodID = new int[]{1, 2, 3};
    public static int[] shanpoID = new int[]{4, 5, 6};
    public static int[] brushID = new int[]{7, 8, 9};
    public static int[] lifeAddID = new int[]{10, 11, 13};
    public static int[] rankPreSent = new int[]{0, 0, 6, 12, 18, 30};
    public String anmiString;
    public int speed;
    public int fhappy;
    public int hp;
    public int skillID;
    public int watk;
    public int fatk;
    public int wdef;
    public int fdef;
    public int fstand;
    public int frun;
    public static List<String> statusName;
    public HashMap<String, Integer> status = new HashMap();
    /**
     * Indices 0 to 5 hold hp, watk, fatk, wdef, fdef and speed, the same order in which statusName
     * receives the names. For example, power[3] is wdef.
     */
    public int[] power = new int[6];

    public CPet() {
        statusName = new ArrayList();
    }

    public void setPet(IJsonO data) throws JSONException {
        id = data.getInt("id");
        nameString = data.getString("name");
        lv = data.getInt("lv");
        icon = data.getString("icon");
        anmiString = data.getString("anim");
        msgString = data.getString("msg");
        skillID = data.getInt("skill");
        this.hp = data.getInt("hp");
        // Appends to the shared static list, so two setPet calls after one construction add each
        // name twice.
        statusName.add("hp");
        this.status.put("hp", Integer.valueOf(this.hp));
        this.power[0] = this.hp;
        this.watk = data.getInt("watk");
        statusName.add("watk");
        this.status.put("watk", Integer.valueOf(this.watk));
        this.power[1] = this.watk;
        this.fatk = data.getInt("fatk");
        statusName.add("fatk");
        this.status.put("fatk", Integer.valueOf(this.fatk));
        this.power[2] = this.fatk;
        this.wdef = data.getInt("wdef");
        statusName.add("wdef");
        this.status.put("wdef", Integer.valueOf(this.wdef));
        this.power[3] = this.wdef;
        this.fdef = data.getInt("fdef");
        statusName.add("fdef");
        this.status.put("fdef", Integer.valueOf(this.fdef));
        this.power[4] = this.fdef;
        this.speed = data.getInt("speed");
        statusName.add("speed");
        this.status.put("speed", Integer.valueOf(this.speed));
        this.power[5] = this.speed;
        // fhappy, frun and fstand are kept only as fields, not in status or power.
        this.fhappy = data.getInt("fhappy");
        this.frun = data.getInt("frun");
        this.fstand = data.getInt("fstand");
    }
}
