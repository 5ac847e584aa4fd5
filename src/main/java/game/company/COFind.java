/*
 * Runs a dialog that finds a company by a numeric ID and sends a request to join it. Typing goes
 * into barID through MainActivity.InputText, and the find button validates it and runs getCompany
 * on RV.rTask. On a hit, getCompany builds a company card and a join button whose tag holds the
 * found DCompany. A join click checks the staff cap for the company's "person" level, then runs
 * getCp, which sends the application through LCompany.auditCompany and disables the button on
 * success. end receives null on close.
 */
package game.company;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DCompany;
import game.logic.LCompany;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class COFind {
    public OEndDo end;
    ISprite mask;
    IButton close;
    ISprite back;
    ISprite bar;
    /**
     * Raw text from the input prompt; while empty, the bar shows the placeholder hint instead.
     */
    String barID = "";
    IButton find;
    /**
     * cp and join stay null until the first successful search and are replaced by each later one.
     */
    ISprite cp;

    IButton join;

    RT.Event getCompany = new RT.Event() {

        List<DCompany> list;

        @Override
        public boolean event() {
            list = null;
            try {
                // Text that is not a number or overflows int makes valueOf throw; the exception is
                // swallowed and list stays null, so callBackEvent changes nothing. Typing 11040
                // looks up 11040 - 11037 = 3.
                int code = Integer.valueOf(barID);
                code -= 11037;
                list = LCompany.findCompany(code);
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            // A null or empty result leaves any earlier card and button in place.
            if (list != null && list.size() > 0) {
                if (cp != null) {
                    cp.dispose();
                }
                if (join != null) {
                    join.dispose();
                }
                // Only the first matching company is shown, placed 50 px below the input bar.
                cp = CSJoin.drawCompanyBolck(list.get(0), null);
                cp.x = bar.x;
                cp.y = bar.y + 50;
                cp.setZ(1010);

                Bitmap bmp[] = new Bitmap[3];
                bmp[0] = RF.LoadRes("company/none/button_get_0.png");
                bmp[1] = RF.LoadRes("company/none/button_get_1.png");
                // A grayscale copy of the normal image serves as the disabled-state bitmap.
                bmp[2] = IBitmap.toGrayscale(bmp[0], false);
                join = new IButton(bmp[0], bmp[1], "", null, false);
                join.setEnableBitmap(bmp[2]);
                join.setZ(1011);
                join.setX(cp.x + 320.0f);
                join.setY(cp.y + 50.0f);
                // The tag carries the company to both the staff-cap check in update() and getCp.
                join.tag = list.get(0);
            }
            return false;
        }
    };

    RT.Event getCp = new RT.Event() {

        boolean success;

        @Override
        public boolean event() {
            success = false;
            try {
                // Reads join.tag, so this task can only run after getCompany has built the join
                // button.
                DCompany com = (DCompany) join.tag;
                success = LCompany.auditCompany(com.cid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            if (success) {
                MainActivity.ShowToast("已成功发送申请");
                // Disables join once the application is accepted as sent.
                join.setEnable(false);
            }

            return false;
        }
    };

    public COFind() {
        mask = RF.MakerMask(999);
        mask.visible = true;
        back = new ISprite(RF.LoadRes("company/none/find/back.png"));
        back.setZ(1000);
        back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

        close = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
        close.setZ(1001);
        close.setX(back.x + back.width - 38);
        close.setY(back.y + 10);
        close.click = new ISound("sound/close.wav", 60);

        bar = new ISprite(343, 30, IColor.Transparent());
        bar.x = back.x + 20;
        bar.y = back.y + 70;
        bar.setZ(1005);
        // Draws the placeholder hint, since barID starts empty.
        drawTextBar();

        find = new IButton(RF.LoadRes("company/none/find/button_find_0.png"), RF.LoadRes("company/none/find/button_find_1.png"));
        // The find button sits 10 px right of the 343 px bar, on the same row.
        find.setX(bar.x + bar.width + 10);
        find.setY(bar.y);
        find.setZ(1006);
    }

    void drawTextBar() {
        bar.clearBitmap();
        bar.drawBitmap(RF.LoadRes("company/none/find/text.png"), 0, 0, true);
        String inp = "填写查询公司ID（注意是ID不是名称）";
        if (barID.length() > 0) {
            inp = barID;
        }
        bar.drawText("\\s[18]" + inp, 10, 3);
        bar.updateBitmap();
    }

    public boolean update() {
        close.update();
        if (close.isClick()) {
            dispose();
            end.endDo(null);
            return true;
        }
        if (bar.isSelected() && IInput.OnTouchUp) {
            IInput.OnTouchUp = false;
            MainActivity.InputText("", new MainActivity.inputOver() {
                @Override
                public void endInput(String inputString) {
                    barID = inputString;
                    drawTextBar();
                }
            }, 1);
            // Returns early so that no other control handles this frame's touch.
            return true;
        }
        find.update();
        if (find.isClick()) {
            // "[0-9]*" also matches the empty string, so the length test is what rejects an empty
            // ID; this path returns false, unlike the others.
            if (!isNumeric(barID) || barID.length() <= 0) {
                MainActivity.ShowToast("请输入数字ID号");
                return false;
            }
            RV.rTask.runTask(getCompany);
            return true;
        }
        if (join != null) {
            join.update();
            if (join.isClick()) {
                DCompany com = (DCompany) join.tag;
                int staff = com.staffs.size();
                // The "person" level indexes the cap table; at level 2 the cap is 45, so 45 staff
                // already counts as full.
                int pLevel = com.level.get("person");
                int[] staffLvMax = {20, 30, 45, 60, 80, 100, 120, 150, 180, 220};
                if (staff >= staffLvMax[pLevel]) {
                    MainActivity.ShowToast("公司员工已满");
                    return true;
                }
                RV.rTask.runTask(getCp);
                return true;
            }
        }
        return true;
    }

    /**
     * Accepts only ASCII digits with no sign, and compiles the pattern on each call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public void dispose() {
        mask.dispose();
        close.dispose();
        back.dispose();
        bar.dispose();
        find.dispose();
        // cp and join are null-checked because a search may never have succeeded.
        if (cp != null) {
            cp.dispose();
        }
        if (join != null) {
            join.dispose();
        }
    }
}
