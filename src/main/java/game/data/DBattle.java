/*
 * Describes combatants as battleData records that are read from a binary stream and looked up by
 * id through findBattle. Each record keeps six stats both in named fields and in array, ordered
 * hp, watk, fatk, wdef, fdef, speed. getPow sums that array into a single power score.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DBattle {
    /**
     * Only the IRWFile constructor creates this list, and findBattle relies on it.
     */
    List<battleData> list;

    public DBattle () {

    }

    /**
     * The stream holds an int32 count followed by that many records.
     */
    public DBattle (IRWFile read) {
        list = new ArrayList<battleData>();
        int le = read.readInt32();
        for (int i = 0; i < le; i++) {
            battleData bd = new battleData(read);
            list.add(bd);
        }
    }

    public battleData findBattle(int id) {
        for (battleData b : list) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    public class battleData {
        public int id;
        public String name;
        public String who;
        public int sex;
        public int hp;
        public int watk;
        public int fatk;
        public int wdef;
        public int fdef;
        public int speed;
        public int face;
        public int[] array;
        public int project;
        public int scene;

        /**
         * Copies indexes 0 to 5 of the actor's status array into the six stats. id is -1, and
         * project and scene stay 0.
         */
        public battleData (DActor actor) {
            id = -1;
            name = "";
            who = actor.name;
            sex = 1;
            hp = actor.realStatus.status[0];
            watk = actor.realStatus.status[1];
            fatk = actor.realStatus.status[2];
            wdef = actor.realStatus.status[3];
            fdef = actor.realStatus.status[4];
            speed = actor.realStatus.status[5];
            face = actor.face;
            array = new int[]{hp, watk, fatk, wdef, fdef, speed};
        }

        /**
         * Stats grow linearly with lv. At lv 2 they are 300, 140, 200, 40, 80 and 66, so getPow
         * gives 826.
         */
        public battleData (int lv, String dr) {
            id = -1;
            name = "";
            who = dr;
            sex = 1;
            hp = lv * 60 + 180;
            watk = lv * 30 + 80;
            fatk = lv * 40 + 120;
            wdef = lv * 10 + 20;
            fdef = lv * 20 + 40;
            speed = lv * 18 + 30;
            face = 1;
            array = new int[]{hp, watk, fatk, wdef, fdef, speed};
        }

        /**
         * Fields are read in stream order, which differs from the array order, so array is built
         * only after every read.
         */
        public battleData (IRWFile read) {
            id = read.readInt32();
            name = read.readString();
            sex = read.readInt32();
            who = read.readString();
            hp = read.readInt32();
            speed = read.readInt32();
            watk = read.readInt32();
            wdef = read.readInt32();
            fatk = read.readInt32();
            fdef = read.readInt32();
            project = read.readInt32();
            scene = read.readInt32();
            array = new int[]{hp, watk, fatk, wdef, fdef, speed};
        }

        public int getPow() {
            int pow = 0;
            for (int i = 0; i < array.length; i++) {
                pow += array[i];
            }
            return pow;
        }
    }
}
