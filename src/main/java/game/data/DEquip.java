/*
 * Equipment entry whose displayed stats are computed once, in the constructor, from the equipment
 * config, its level and its rank. canRank checks the requirements for the next rank against the
 * user's money and bag.
 */
package game.data;

import game.conf.CEquip;
import game.logic.LBase;
import game.root.RV;

public class DEquip extends DItemBase {
    public int level;
    public int rank;
    public DStatus realStatus;
    public int realAllPerct;
    public String oneKey;

    public DEquip (int id, String oneKey, int lv, int rank) {
        this.id = id;
        this.oneKey = oneKey;
        this.level = lv;
        this.rank = rank;
        makeStatus();
    }

    public CEquip getCof () {
        for (CEquip ce : RV.equipConf) {
            if (ce.id == id) {
                return ce;
            }
        }
        return null;
    }

    /**
     * 计算看到的属性
     */
    private void makeStatus () {
        // Without loaded config, realStatus stays null and realAllPerct stays 0.
        if (RV.equipConf != null) {
            int basepow[] = new int[6];
            int addpow[] = new int[6];
            realStatus = new DStatus();
            int[] qhx = {1, 3, 7, 7, 10, 20};
            CEquip cof = LBase.getEquipConfWithID(id);
            for (int i = 0; i < 6; i++) {
                basepow[i] = cof.pows[i];
                if (cof.pows[i] > 0) {

                    // Per-level growth is the base stat divided by qhx for the config tier. For
                    // example, base 100 at tier 3 gives 100/7 = 14, so level 5 shows 170.
                    int baseqh = cof.pows[i] / qhx[cof.lv - 1];
                    addpow[i] = this.level * baseqh;
                }
                realStatus.status[i] = basepow[i] + addpow[i];

            }
            int[] jc = {0, 0, 3, 6, 12, 22};
            // Tier 4 at rank 2 gives 2 * 6 = 12.
            realAllPerct = this.rank * jc[cof.lv - 1];

        }
    }

    /**
     * Requires config tier 3 or more, and level, gold, the count of item 80 and the count of
     * same-id equipment each reaching the table entry for the current rank.
     */
    public boolean canRank () {
        CEquip cof = this.getCof();
        return cof.lv >= 3 && this.level >= CEquip.needLevel[this.rank] && RV.User.money >= CEquip.needGold[this.rank] && RV.User.bag.getItemNum(80, DBag.itemType.item) >= CEquip.needMeteal[this.rank]
                && RV.User.bag.getItemNum(this.id, DBag.itemType.equip) >= CEquip.needSelf[this.rank];
    }
}
