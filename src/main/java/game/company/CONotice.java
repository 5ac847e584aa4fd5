/*
 * Shows the current company's notice from RV.nowCompany.notice in a scrolling vertical viewport
 * inside a centred panel, with an opening zoom animation. The text is redrawn into a fresh sprite
 * sized from the notice's line count and measured width. The task in event sends setText through
 * LCompany.notice and redraws the notice on success. update() ignores the buttons while the
 * viewport is moving, and close and OK both dispose the dialog and report null to end.
 */
package game.company;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.logic.LCompany;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *公告，显示
 */
public class CONotice {
    public OEndDo end;
    /**
     * The mask sits at 9998, the panel at 9999, and the buttons and viewport at 10000.
     */
    private ISprite backzz;
    private ISprite backISprite;
    private IButton closeButton, okButton;
    private ISprite textISprite;
    private IViewport msgViewport;
    private List<Object> zoomList;
    /**
     * The text sent by event; the redraw reads RV.nowCompany.notice, not this field.
     */
    String setText;

    public CONotice(String notice) {
        backzz = RF.MakerMask(9998);
        backzz.x = 0;
        backzz.y = 0;
        backzz.visible = true;
        backISprite = new ISprite(370, 610, IColor.Transparent());
        // Centres the 370 by 610 panel on (240, 400), which gives x = 55 and y = 95.
        backISprite.x = 240 - backISprite.width / 2;
        backISprite.y = 400 - backISprite.height / 2;
        backISprite.setZ(9999);
        backISprite.drawBitmap(RF.LoadRes("notice/back.png"), 0, 0, true);

        // 关闭按钮
        closeButton = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
        closeButton.setX(backISprite.x + 330);
        closeButton.setY(backISprite.y + 8);
        closeButton.setZ(10000);
        // 创建消息面板
        float vx = backISprite.x + backISprite.width / 2 - 175;
        float vy = backISprite.y + 50;
        msgViewport = new IViewport(vx, vy, 350, 490);
        msgViewport.dir = IViewport.Dir.Vertical;
        msgViewport.isAutoMove = true;
        msgViewport.setZ(10000);
        // Runs after the viewport exists because the text sprite is created inside it, and before
        // StartZoom, which animates that sprite.
        updateDrawText();
        // 确定按钮
        okButton = new IButton(RF.LoadRes("notice/button_ok_0.png"), RF.LoadRes("notice/button_ok_1.png"), " ", null, false);
        okButton.setX(240 - okButton.width() / 2);
        okButton.setY(backISprite.y + backISprite.height - okButton.height() - 8);
        okButton.setZ(10000);
        // Runs last because the zoom list needs the text sprite and the OK button to exist
        // already.
        StartZoom();
    }

    private void updateDrawText() {
        // Disposes the earlier text sprite so that repeated redraws do not stack sprites in the
        // viewport.
        if (textISprite != null) {
            textISprite.dispose();
            textISprite = null;
        }
        String[] temp = RV.nowCompany.notice.split("\n");
        int nrow = temp.length;
        // Estimates the height as wrapped lines at 330 px each plus the explicit lines, times 30
        // px; 3 lines measuring 700 px give (2 + 3) * 30 = 150, so the bitmap is 180 tall.
        int msgHeight = (IFont.GetWidth(RV.nowCompany.notice, 18) / 330 + nrow) * 30;
        textISprite = new ISprite(IBitmap.CBitmap(340, msgHeight + 30), msgViewport);
        textISprite.x = msgViewport.width / 2 - textISprite.width / 2;
        textISprite.y = 5;

        String textCol = RF.colorToString(RF.getDefColorText());
        // Turns each newline into a two-character backslash-n sequence inside the text passed to
        // drawText.
        String noticeN = RV.nowCompany.notice.replaceAll("\n", "\\\\n");
        textISprite.drawText("\\s[18]\\c[" + textCol + "]" + noticeN, 10, 10, true, 320);
        textISprite.updateBitmap();
    }

    public void StartZoom() {
        // 打开动画
        zoomList = new ArrayList<Object>();
        zoomList.add(backISprite);
        zoomList.add(closeButton);
        zoomList.add(textISprite);
        zoomList.add(okButton);
        RF.windowsZoom(zoomList);
    }

    RT.Event event = new RT.Event() {

        boolean success;

        @Override
        public boolean event() {
            try {
                success = LCompany.notice(setText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            if (success) {
                updateDrawText();
            }
            return false;
        }
    };

    public boolean update() {
        // While updateMove() reports movement, button clicks are skipped so that a scroll drag
        // does not close the dialog.
        if (msgViewport == null || !msgViewport.updateMove()) {
            if (closeButton != null) {
                closeButton.update();
                if (closeButton.isClick()) {
                    dispose();
                    if (end != null) {
                        end.endDo(null);
                    }
                    return true;
                }
            }

            if (okButton != null) {
                okButton.update();
                if (okButton.isClick()) {
                    dispose();
                    if (end != null) {
                        end.endDo(null);
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Nulls each field after disposing it, so a second call does nothing.
     */
    public void dispose() {

        if (backzz != null) {
            backzz.dispose();
            backzz = null;
        }
        if (okButton != null) {
            okButton.dispose();
            okButton = null;
        }
        if (backISprite != null) {
            backISprite.dispose();
            backISprite = null;
        }
        if (msgViewport != null) {
            msgViewport.dispose();
            msgViewport = null;
        }
        if (closeButton != null) {
            closeButton.dispose();
            closeButton = null;
        }
        if (textISprite != null) {
            textISprite.dispose();
            textISprite = null;
        }
    }
}
