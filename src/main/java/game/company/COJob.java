/*
 * Runs a dialog that sets a company member's post, stacked from Z 1999 upward above the 1000-range
 * company dialogs. Four check boxes stand for the posts, each tagged with a numeric code. Touching
 * one copies its code into nowCode. The OK button runs jobto on RV.rTask, which sends nowCode and
 * the constructor's key to LCompany.job. On success the dialog disposes itself, reports 1 to end
 * and shows a toast; close or cancel report null.
 */
package game.company;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.logic.LCompany;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class COJob {
    public OEndDo end;
    ISprite mask;
    ISprite back;
    IButton close;
    ISprite draw;
    List<ICheck> checks;
    IButton ok;
    IButton cancel;
    /**
     * Starts at 0, the code of the fourth option, until a check is touched.
     */
    int nowCode;
    /**
     * Passed unchanged to LCompany.job; this class never reads it otherwise.
     */
    String key;

    RT.Event jobto = new RT.Event() {

        boolean success;

        @Override
        public boolean event() {
            try {
                success = LCompany.job(nowCode, key);
            } catch (JSONException e) {
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            if (success) {
                dispose();
                if (end != null) {
                    end.endDo(1);
                }
                MainActivity.ShowToast("成功任命");
            }

            return false;
        }
    };

    public COJob(String k) {
        key = k;
        mask = RF.MakerMask(1999);
        mask.visible = true;
        back = new ISprite(RF.LoadRes("company/person/job/back.png"));
        back.setZ(2000);
        back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

        close = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
        close.setZ(2001);
        close.setX(back.x + back.width - 38);
        close.setY(back.y + 10);
        close.click = new ISound("sound/close.wav", 60);

        draw = new ISprite(back.width, 50, IColor.Transparent());
        draw.x = back.x;
        draw.y = back.y + 60;
        draw.setZ(2005);
        draw.drawText(RF.gc4().TColor() + "\\s[22]请选择要更改的职务", 30, 0);
        draw.updateBitmap();

        checks = new ArrayList<ICheck>();
        // Parallel arrays by index: manager 7, supervisor 5, senior staff 3, regular staff 0.
        String[] texts = {"经理", "主管", "高级员工", "普通员工"};
        int[] codes = {7, 5, 3, 0};
        for (int i = 0; i < codes.length; i++) {
            ICheck check;
            check = new ICheck(RF.LoadRes("company/person/job/block_1.png"), RF.LoadRes("company/person/job/block_0.png"), " ", null, i == 3);
            // Lays the four checks out in a 2-by-2 grid 120 px apart across and 60 px down; i = 3
            // sits at (+142, +160) from the panel's corner.
            check.setX(back.x + 22 + ((i % 2) * 120));
            check.setY(back.y + 100 + ((i / 2) * 60));
            check.setZ(2008);
            check.tag = codes[i];
            check.getText().drawText("\\s[16]" + texts[i], 25, 8, 2, RF.gc4());
            // Every check is handed the same shared list, which goes on growing as later checks
            // are added.
            check.setOtherCheck(checks);
            checks.add(check);
        }

        ok = new IButton(RF.LoadRes("company/person/job/button_ok_0.png"), RF.LoadRes("company/person/job/button_ok_1.png"));
        ok.setZ(2010);
        ok.setX(back.x + 30);
        ok.setY(back.y + back.height - 46);

        cancel = new IButton(RF.LoadRes("company/person/job/button_cancel_0.png"), RF.LoadRes("company/person/job/button_cancel_1.png"));
        cancel.setZ(2010);
        cancel.setX(back.x + 135 + 30);
        cancel.setY(back.y + back.height - 46);
    }

    public boolean update() {
        close.update();
        if (close.isClick()) {
            dispose();
            if (end != null) {
                end.endDo(null);
            }
            return true;
        }
        for (int i = 0; i < checks.size(); i++) {
            checks.get(i).update();
            // The first check under the pointer sets nowCode and ends the frame, so cancel and OK
            // are not checked in that frame.
            if (checks.get(i).mouseOn) {
                // The tag holds a boxed int, and the cast unboxes it.
                nowCode = (int) checks.get(i).tag;
                return true;
            }
        }
        if (cancel.isClick()) {
            dispose();
            if (end != null) {
                end.endDo(null);
            }
            return true;
        }
        if (ok.isClick()) {
            RV.rTask.runTask(jobto);
        }
        return true;
    }

    public void dispose() {
        mask.dispose();
        back.dispose();
        close.dispose();
        draw.dispose();
        cancel.dispose();
        ok.dispose();
        for (ICheck ck : checks) {
            ck.dispose();
        }
        // Empties the list after disposing the checks so that the loop in update() finds none.
        checks.clear();
    }
}
