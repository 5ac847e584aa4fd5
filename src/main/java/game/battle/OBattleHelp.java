/*
 * Shows a paged help dialog over a mask, with up, next and over buttons whose visibility follows
 * the page index. update handles clicks and always returns true. over disposes everything and
 * calls end with null, so end must be set first.
 */
package game.battle;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.other.OEndDo;
import game.root.RF;

public class OBattleHelp {
    ISprite maskLayer= RF.MakerMask(1999);
    ISprite back;
    IButton up;
    IButton next;
    IButton over;
    ISprite main;
    int index;
    public OEndDo end;
    Bitmap[] bmps ;

    public OBattleHelp(){
        maskLayer.visible = true;
        back = new ISprite(RF.LoadRes("battle/help/back.png"));
        // Centred on a 480 by 800 screen; z rises from the mask at 1999 to the buttons at 2006,
        // stacking mask, panel, page and buttons.
        back.x = (480-back.width)/2;
        back.y = (800-back.height)/2;
        back.setZ(2000);
        bmps = new Bitmap[]{
                RF.LoadRes("battle/help/STEP0.png")
                ,RF.LoadRes("battle/help/STEP2.png")
                ,RF.LoadRes("battle/help/STEP3.png")
                ,RF.LoadRes("battle/help/STEP4.png")
        };
        main = new ISprite(bmps[0]);
        main.setZ(2005);
        main.x = back.x+10;
        main.y = back.y+55;
        up = new IButton(RF.LoadRes("battle/help/button_up_0.png"),RF.LoadRes("battle/help/button_up_1.png"));
        up.setX(back.x+30);
        up.setY(back.y+back.height-50);
        up.setZ(2006);

        next = new IButton(RF.LoadRes("battle/help/button_next_0.png"),RF.LoadRes("battle/help/button_next_1.png"));
        next.setX(back.x+back.width-30-next.width());
        next.setY(back.y+back.height-50);
        next.setZ(2006);

        over= new IButton(RF.LoadRes("battle/help/button_over_0.png"),RF.LoadRes("battle/help/button_over_1.png"));
        over.setX(back.x+back.width-30-over.width());
        over.setY(back.y+back.height-50);
        over.setZ(2006);

        index = 0;
        buttonShow();

    }
    /**
     * The first page shows only next, the last shows up and over, and middle pages show up and
     * next; next and over share one position and are never visible together.
     */
    private void buttonShow(){
        if(index == 0){
            up.setVisible(false);
            over.setVisible(false);
            next.setVisible(true);
        }else if(index >= bmps.length - 1){
            up.setVisible(true);
            over.setVisible(true);
            next.setVisible(false);
        }else{
            up.setVisible(true);
            over.setVisible(false);
            next.setVisible(true);
        }
    }
    private void updateBitmap(){
        main.setBitmap(bmps[index]);
        buttonShow();
    }

    /**
     * over is checked first; up and next step index by one and refresh both the page and the
     * buttons through updateBitmap.
     */
    public boolean update(){
        over.update();
        next.update();
        up.update();
        if(over.isClick()){
            dispose();
            end.endDo(null);
        }
        if(up.isClick()){
            index --;
            updateBitmap();
        }
        if(next.isClick()){
            index ++;
            updateBitmap();
        }
        return true;
    }
    public void dispose(){
        maskLayer.dispose();
        back.dispose();
        main.dispose();
        next.dispose();
        up.dispose();
        over.dispose();
    }

}
