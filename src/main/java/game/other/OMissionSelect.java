/*
 * Shows a modal mission picker: a masked panel with a close button and a vertically scrolling
 * viewport that holds one row per section of the script data, each row showing its name and a
 * completion percentage. Choosing a section slides the rows below it down, moves the block
 * indicator to it and rebuilds that section's chapter buttons in the gap. update() must be called
 * every frame; it ignores input while the viewport scrolls or the indicator animates. Closing
 * passes null to end.endDo, and picking a chapter passes that chapter's index; both dispose the
 * window first, so end must be assigned before any click.
 */
package game.other;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DMFrame;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务选择窗口
 */

@SuppressLint("DefaultLocale")
public class OMissionSelect {
    /**
     * Must be set by the caller before the first click reaches update(), since both exits call it.
     */
    public OEndDo end; // 任务章节选择

    /*背景组件*/
    ISprite mask = RF.MakerMask(999); //遮罩
    /**
     * The mask sits at z 999 under this panel (1000), the close button (1001) and the viewport
     * (1005).
     */
    ISprite back; //背景
    IButton close; //关闭

    /*选择组件*/
    DMFrame data; // 剧本数据
    IViewport viewport; //视图框
    Bitmap[] res; //资源图像
    List<ISprite> sheels; //节数据窗口
    List<IButton> chaps; //章窗口
    ISprite block; //方块指示器
    /**
     * Set to -1 on every selection and not read anywhere in this class.
     */
    int selectIndex; //选择的节
    boolean isMove; //动画进行中时暂停点击处理

    /**
     * 任务章节选择窗口
     *
     * @param data 剧本数据
     * @param c    选中的章节
     */
    @SuppressLint("DefaultLocale")
    public OMissionSelect(DMFrame data, DMFrame.Chap c) {
        // 遮罩
        mask.visible = true;

        // 背景
        back = new ISprite(RF.LoadRes("mission/select/back.png"));
        back.setZ(1000);
        // Centres the panel on a 480x800 screen; a 440-wide panel gets x = (480 - 440) / 2 = 20.
        back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

        // 关闭
        close = new IButton(RF.LoadRes("button_close_0.png"),
                RF.LoadRes("button_close_1.png"));
        close.setZ(1001);
        close.setX(back.x + back.width - 38);
        close.setY(back.y + 10);
        close.click = new ISound("sound/close.wav", 60);

        // 视图
        this.data = data;
        // Inset 10 px left and right, 60 px from the top and 10 from the bottom, since height
        // loses 20 + 70 - 60 = 10 below.
        viewport = new IViewport(back.x + 10, back.y + 60,
                back.width - 20, back.height - 70);
        viewport.setZ(1005);
        viewport.isAutoMove = true;
        viewport.dir = IViewport.Dir.Vertical;

        // 资源
        res = new Bitmap[]{
                // 章背景
                RF.LoadRes("mission/select/book_0.png"),
                RF.LoadRes("mission/select/book_1.png"),
                // 节背景
                RF.LoadRes("mission/select/sheel_0.png"),
                RF.LoadRes("mission/select/sheel_1.png"),
        };

        int y = 0; //节从上往下逐次生成
        // 节
        sheels = new ArrayList<>();
        chaps = new ArrayList<>();
        // 初始化节信息
        for (int i = 0; i < data.list.size(); i++) {
            DMFrame.Sheel s = data.list.get(i);
            // A blank bitmap the size of the section background, drawn into below so name and
            // progress can be written on top.
            ISprite sp = new ISprite(IBitmap.CBitmap(res[2].getWidth(), res[2].getHeight()), viewport);
            sp.drawBitmap(res[2], 0, 0, false);
            sp.drawText("\\s[20]-" + s.name + "-", 20, 15, 2, RF.gc4());

            // 统计当前节的完成度
            int cp = 0;
            for (DMFrame.Chap ca : s.list) {
                for (DMFrame.data dd : ca.list) {
                    cp += dd.score;
                }
            }
            // Sums every score in every chapter of the section and divides by 7 * 24 = 168; a
            // total of 84 gives 84 * 100 / 168 = "50.0".
            String cpS =
                    String.format("%.1f", cp * 100.0f / (7 * 24.0f))
                            .toString();
            sp.drawText("\\s[14]完成度:" + cpS + "%", 240, 19, 2,
                    RF.gc4());

            sp.updateBitmap();
            sp.x = 0;
            sp.y = y;
            sp.setZ(10);
            sp.tag = s; // 数据

            // Rows are 50 px apart; selectSheel relies on the same spacing through i * 50.
            y += 50;
            sheels.add(sp);
        }

        // 方块指示器
        block = new ISprite(RF.LoadRes("mission/select/block.png"), viewport);
        block.opacity = 0;
        block.setZ(5);

        // 将选择的章节数据显示出来
        selectIndex = -1;
        // Opens on the section of the given chapter; its index is used directly as a position in
        // sheels, so it must be within that list.
        selectSheel(c.sheel.index);
    }

    // 选择节
    private void selectSheel(int index) {
        selectIndex = -1;
        // update() keeps returning early until the block indicator has finished the actions queued
        // below.
        isMove = true; // 暂停点击事件其他更新
        // 淡出所有章
        for (int i = 0; i < chaps.size(); i++)
            chaps.get(i).setFadeTo(0, 10);
        block.addAction(IPlane.action.fade, 0, 10);
        block.addAction(IPlane.action.wait, 10);
        // The indicator fades out, waits, moves beside the chosen row and fades back in, so it
        // never appears to jump.
        block.addAction(IPlane.action.move, 15, index * 50 + 45, 0);
        block.addAction(IPlane.action.fade, 1, 5);
        // 节位置下移
        for (int i = 0; i < sheels.size(); i++) {
            // Rows after the chosen one move down by 285 px, leaving space for its chapter
            // buttons; for index 1, row 2 goes from 100 to 385.
            if (i >= index + 1)
                sheels.get(i).slideTo(0, i * 50 + 285 - 0, 10);
            else
                sheels.get(i).slideTo(0, i * 50 - 0, 10);
            sheels.get(i).setColor(1, 1, 1);
        }
        sheels.get(index).setColor(1.1f, 1.1f, 1.0f);

        //生成章
        block.tag = sheels.get(index).tag;
        // Chapters are anchored at the chosen row's offset; for index 1 that is y = 95.
        makeChap((DMFrame.Sheel) block.tag, 15, index * 50 + 45);
    }

    // 生成章节数据
    private void makeChap(DMFrame.Sheel s, int x, int y) {
        // 清除已有章按钮
        for (int i = 0; i < chaps.size(); i++)
            chaps.get(i).dispose();
        // Old buttons are released before new ones are made, so only the current section's
        // chapters exist.
        chaps.clear();

        // 创建章
        for (int i = 0; i < s.list.size(); i++) {
            DMFrame.Chap c = s.list.get(i);
            IButton bb = new IButton(
                    drawChap(c, false, i),
                    drawChap(c, true, i),
                    "", viewport, false);
            bb.setX(x + 2);
            // Each button starts 27 px below its resting place and slides up while fading in; with
            // y = 95, chapter 0 moves from 125 to 98.
            bb.setY(y + 30 + i * 41);
            bb.setOpactiy(0);
            // 显示动画
            bb.setAction(IPlane.action.wait, 10);
            bb.setAction(IPlane.action.fade, 1, 10);
            bb.setAction(IPlane.action.move, bb.getX(), (float) (y + 3 + i * 41), i * 1 + 10);
            bb.setZ(8);
            bb.tag = c;
            chaps.add(bb);
        }
    }

    // 绘制章
    private Bitmap drawChap(DMFrame.Chap c, boolean isSelect, int index) {
        ISprite sp = new ISprite(
                IBitmap.CBitmap(res[0].getWidth(), res[0].getHeight()),
                viewport);
        sp.clearBitmap();

        // Indexed by chapter position, so a section may show at most ten chapters; position 10 or
        // more throws.
        String[] z = {"一", "二", "三", "四", "五", "六", "七",
                "八", "九", "零"};

        sp.drawBitmap((isSelect ? res[1] : res[0]), 0, 0, false);
        sp.drawText((!isSelect ? "\\c[255,255,255]" : RF
                .gc4().TColor()) + "\\s[16]第" + z[index] + "章", 10, 15);

        // 绘制章节名
        sp.drawText(RF.gc4().TColor() + "\\s[20]" + c.name, 80, 14);
        // 绘制进度
        int cp = 0;
        for (DMFrame.data dd : c.list) {
            cp += dd.score;
        }
        sp.drawText(
                (RF.gc4().TColor()) + "\\s[16]" + cp
                        + "/" + 24, 255, 15);

        // The text is committed, the bitmap kept for the button and the temporary sprite released.
        sp.updateBitmap();
        Bitmap bmp = sp.getBitmap();
        sp.disposeMin();

        return bmp;
    }

    public boolean update() {
        // Returns before any click handling while the viewport is still scrolling.
        if (viewport.updateMove())
            return true;
        if (isMove) {
            if (!block.isAnim()) {
                isMove = false;
            }
            return true;
        }

        // 关闭
        close.update();
        if (close.isClick()) {
            // After dispose both lists are empty, so the loops below do nothing on the frame the
            // window closes.
            dispose();
            end.endDo(null);
        }

        // 节点击
        for (int i = 0; i < sheels.size(); i++) {
            if (sheels.get(i).isSelected()) {
                if (IInput.OnTouchUp) {
                    // Clears the release flag so the same touch is not handled again elsewhere.
                    IInput.OnTouchUp = false;
                    IAudio.PalyerSE("sound/button.wav", 60);
                    selectSheel(i); // 重新生成节
                    return true;
                }
            }
        }

        // 章点击
        for (int i = 0; i < chaps.size(); i++) {
            chaps.get(i).update();
            if (chaps.get(i).isClick()) {
                // The tag is read before dispose clears the button list.
                DMFrame.Chap dc = (DMFrame.Chap) chaps.get(i).tag;
                // 执行回调
                IInput.OnTouchUp = false;
                dispose();
                end.endDo(dc.index);
                return true;
            }
        }

        // Every path returns true.
        return true;
    }

    //释放资源
    public void dispose() {
        mask.dispose();
        back.dispose();
        close.dispose();
        for (int i = 0; i < sheels.size(); i++) {
            sheels.get(i).dispose();
        }
        sheels.clear();
        for (int i = 0; i < chaps.size(); i++) {
            chaps.get(i).dispose();
        }
        chaps.clear();
        viewport.dispose();
        block.dispose();
        // Recycles the four loaded images; the chapter bitmaps belong to their buttons and are
        // freed with them.
        for (int i = 0; i < res.length; i++) {
            res[i].recycle();
        }
        res = null;
    }
}
