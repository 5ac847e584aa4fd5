/*
 * Shows a static modal that explains star ratings for the versus mode and for the other modes. All
 * text and star icons are drawn once in the constructor onto one transparent sprite laid over the
 * panel. update() only polls the close button, which disposes everything and calls
 * end.endDo(null).
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.root.RF;

/**
 * 任务星级说明窗口
 */

public class OMissionStar {
    /**
     * Must be assigned before the close button can be clicked.
     */
    public OEndDo end; // 回调

    /*背景组件*/
    ISprite mask = RF.MakerMask(19999); //遮罩
    ISprite back; //背景
    IButton close; //关闭
    ISprite draw; //绘制

    /**
     * 任务星级说明窗口
     */
    public OMissionStar() {
        // 遮罩
        mask.visible = true;

        // 背景
        back = new ISprite(RF.LoadRes("mission/missionComplete/back_star.png"));
        back.setZ(20000);
        back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

        // 关闭
        close = new IButton(RF.LoadRes("button_close_0.png"),
                RF.LoadRes("button_close_1.png"));
        close.setZ(20001);
        close.setX(back.x + back.width - 38);
        close.setY(back.y + 10);
        close.click = new ISound("sound/close.wav", 60);

        // 绘制
        draw = new ISprite(back.width, back.height,
                IColor.Transparent());
        draw.setZ(20005);
        draw.x = back.x;
        draw.y = back.y;

        // 比拼模式
        draw.drawText("\\s[20]比拼战斗评分规则", 20, 100, 2, IColor.Black());
        Bitmap bmp = RF.LoadRes("mission/star.png");

        // Three star icons 40 px apart from y = 140; each rule line below is drawn 5 px lower than
        // its icon.
        for (int i = 0; i < 3; i++) {
            draw.drawBitmap(bmp, 20, i * 40 + 140, false);
        }

        draw.drawText(RF.gc4().TColor() + "\\s[18]任务完成度达到完成；", 60, 145);
        draw.drawText(RF.gc4().TColor() + "\\s[18]任务完成度达到完美；", 60, 185);
        draw.drawText(RF.gc4().TColor() + "\\s[18]完成任务并收集90%以上气泡；", 60, 225);

        // 其他模式
        draw.drawText("\\s[20]其他模式评分规则", 20, 300, 2, IColor.Black());
        for (int i = 0; i < 3; i++) {
            draw.drawBitmap(bmp, 20, i * 40 + 340, false);
        }

        draw.drawText(RF.gc4().TColor() + "\\s[18]剧情完成度高于33%；", 60, 345);
        draw.drawText(RF.gc4().TColor() + "\\s[18]剧情完成度高于66%；", 60, 385);
        draw.drawText(RF.gc4().TColor() + "\\s[18]剧情完成度高于100%；", 60, 425);

        draw.updateBitmap();
        // The star image is only needed while drawing, so it is recycled once the sprite has been
        // updated.
        bmp.recycle();
    }

    /**
     * Always returns true.
     */
    public boolean update() {
        // 关闭
        close.update();
        if (close.isClick()) {
            dispose();
            end.endDo(null);
        }

        return true;
    }

    public void dispose() {
        mask.dispose();
        back.dispose();
        close.dispose();
        draw.dispose();
    }
}
