/*
 * Runs a modal dialog for founding a company, in which the player fills in a name and a slogan and
 * pays 600 diamonds. Tapping either field opens MainActivity.InputText, whose callback stores the
 * string and redraws that field. The confirm button checks both strings, then opens an
 * OMessageBox, and its confirmation hands createTask to RV.rTask. In createTask, event() calls
 * LCompany.creatCompany and callBackEvent() acts on the result. update() must be called every
 * frame and always returns true; end receives 1 after a successful creation and null when the
 * dialog is closed.
 */
package game.company;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.logic.LCompany;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class COCreat {
    public OEndDo end;
    ISprite mask;
    ISprite back;
    IButton close;
    String str1;
    String str2;
    ISprite text1;
    ISprite text2;
    IButton go;
    ISprite draw;
    /**
     * Non-null only while the confirmation box is showing; its end callback resets it to null.
     */
    OMessageBox messageBox;
    /**
     * event() keeps the request result in success so that callBackEvent() can read it; if
     * creatCompany throws, success keeps its earlier value, which starts as false.
     */
    RT.Event createTask = new RT.Event() {

        boolean success;

        @Override
        public boolean event() {
            try {
                success = LCompany.creatCompany(str1, str2);
            } catch (JSONException e) {
                e.printStackTrace();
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
            }
            return false;
        }
    };

    public COCreat() {
        // Layers run upward from the mask at 999 to the panel, close button, fields, confirm
        // button and the overlay at 1011.
        mask = RF.MakerMask(999);
        mask.visible = true;
        back = new ISprite(RF.LoadRes("company/none/creat/back.png"));
        back.setZ(1000);
        // Centres the panel in a 480 by 800 area; for example, a 400 by 500 image lands at (40,
        // 150).
        back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

        close = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
        close.setZ(1001);
        // Puts the close button 38 px in from the panel's right edge and 10 px below its top.
        close.setX(back.x + back.width - 38);
        close.setY(back.y + 10);
        close.click = new ISound("sound/close.wav", 60);

        str1 = "";
        str2 = "";

        text1 = new ISprite(203, 30, IColor.Transparent());
        text1.x = back.x + 27;
        text1.y = back.y + 100;
        text1.setZ(1005);

        text2 = new ISprite(203, 30, IColor.Transparent());
        text2.x = back.x + 27;
        text2.y = back.y + 190;
        text2.setZ(1005);

        updateText(text1, str1);
        updateText(text2, str2);

        go = new IButton(RF.LoadRes("company/none/creat/button_ok_0.png"), RF.LoadRes("company/none/creat/button_ok_1.png"));
        go.setX((480 - go.width()) / 2);
        go.setY(500);
        go.setZ(1010);

        // A transparent overlay the size of the panel, drawn once with the fixed note and the 600
        // cost, so that updateText never has to redraw them.
        draw = new ISprite(back.width, back.height, IColor.Transparent());
        draw.x = back.x;
        draw.y = back.y;
        draw.setZ(1011);
        draw.drawText(RF.gc6().TColor() + "\\s[16]注：创建后公司名不能修改", 30, 135);
        draw.drawText("600钻石", 100, 295, 2, RF.gc4());
        draw.updateBitmap();
    }

    /**
     * Clears the field, repaints its background image and centres the text by its measured width
     * at size 16; a 203 px field with 63 px of text draws it at x = 70.
     */
    public void updateText(ISprite sp, String str) {
        sp.clearBitmap();
        sp.drawBitmap(RF.LoadRes("company/none/creat/text.png"), 0, 0, true);
        int w = IFont.GetWidth(str, 16);
        sp.drawText("\\s[16]" + str, (sp.width - w) / 2, 4);
        sp.updateBitmap();
    }

    public boolean update() {
        // While a confirmation box exists and its update() returns true, the dialog's own controls
        // ignore input for that frame.
        if (messageBox == null || !messageBox.update()) {
            close.update();
            if (close.isClick()) {
                dispose();
                if (end != null) {
                    end.endDo(null);
                }
                return true;
            }
            if (text1.isSelected() && IInput.OnTouchUp) {
                // Clears the touch-up flag so that the same release does not also trigger the
                // second field's check below.
                IInput.OnTouchUp = false;
                MainActivity.InputText("请输入公司名", new MainActivity.inputOver() {
                    @Override
                    public void endInput(String inputString) {
                        str1 = inputString;
                        updateText(text1, str1);
                    }
                }, 1);
            }
            if (text2.isSelected() && IInput.OnTouchUp) {
                IInput.OnTouchUp = false;
                MainActivity.InputText("请输入公司宣言", new MainActivity.inputOver() {
                    @Override
                    public void endInput(String inputString) {
                        str2 = inputString;
                        updateText(text2, str2);
                    }
                }, 1);
            }
            go.update();
            if (go.isClick()) {
                // Length limits are checked before emptiness, and only the first failing rule is
                // toasted; a 7-character name gets the 6-character limit message. length() counts
                // UTF-16 units.
                if (str1.length() > 6) {
                    MainActivity.ShowToast("公司名不能多于6个字");
                    return true;
                }
                if (str2.length() > 15) {
                    MainActivity.ShowToast("公司宣言不能多于15个字");
                    return true;
                }
                if (str1.length() <= 0) {
                    MainActivity.ShowToast("请输入公司名");
                    return true;
                }
                if (str2.length() <= 0) {
                    MainActivity.ShowToast("请输入公司宣言");
                    return true;
                }
                messageBox = new OMessageBox("提示", "是否花费600钻石创建公司" + str1 + "？", "确认", "取消");
                // Clears messageBox first so that the dialog takes input again, and starts
                // creation only when the box reports a non-null choice.
                messageBox.end = new OEndDo() {
                    @Override
                    public void endDo(Object obj) {
                        messageBox = null;
                        if (obj != null) {
                            RV.rTask.runTask(createTask);
                        }
                    }
                };
                return true;
            }

        }
        return true;
    }

    /**
     * Releases the seven sprites and buttons built in the constructor.
     */
    public void dispose() {
        mask.dispose();
        back.dispose();
        close.dispose();
        text1.dispose();
        text2.dispose();
        go.dispose();
        draw.dispose();
    }
}
