/*
 * Shows one pet's battle icon with a charge bar that fills at 50, and fires the pet's skill when
 * the player taps the icon at full charge. addNq adds charge. update watches for the tap, shows a
 * glow and a sliding pet sprite, then after a countdown passes the pet to doSkill. A null pet gets
 * only the icon and bar, and update does nothing for it.
 */
package game.battle;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;

import game.data.DPet;
import game.other.OEndDo;
import game.pet.DisPetAnim;
import game.pet.LPetIcon;
import game.root.RF;

public class LBattlePet {
    public DPet data;
    IScrollbar bar;
    /**
     * Charge count; full at 50, reset to 0 when the skill is triggered.
     */
    int nowNQ =0;
    LPetIcon main;
    IAnim anim;
    IAnim bigLight;
    ISprite petMain;

    public OEndDo doSkill;
    /**
     * Countdown in update calls; -1 when idle, set to 160 on trigger. doSkill must be set before
     * it reaches 0.
     */
    int wait;

    public LBattlePet(DPet pet){
        this.data = pet;
        main = new LPetIcon(data,null,false);
        bar = new IScrollbar(RF.LoadRes("battle/bar_pet_0.png"),RF.LoadRes("battle/bar_pet_1.png") ,0 ,50);
        Bitmap[] bt = new Bitmap[9];
        for(int i=0;i<bt.length;i++){
            bt[i] = RF.LoadRes("battle/skill/" +(i+1) + ".png");
        }
        anim = new IAnim(bt,62);
        anim.setSpeed(4);
        anim.isLoop = true;
        anim.statr();
        anim.sanim.visible =false;


        if(data != null){
            bigLight = new IAnim(new Bitmap[]{
                    RF.LoadRes("battle/anim/big_light_0.png")
                    ,RF.LoadRes("battle/anim/big_light_1.png")
                    ,RF.LoadRes("battle/anim/big_light_2.png")
                    ,RF.LoadRes("battle/anim/big_light_3.png")
                    ,RF.LoadRes("battle/anim/big_light_4.png")
                    ,RF.LoadRes("battle/anim/big_light_5.png")
            },500);
            bigLight.setXY(0 ,184);
            bigLight.setSpeed(5);
            bigLight.isLoop = true;
            bigLight.statr();
            bigLight.sanim.visible=false;
            bigLight.sanim.opacity =0;
            petMain = DisPetAnim.getPetSprite(pet);
            petMain.visible =false;
        }
        wait = -1;
    }

    public void setXY(int x ,int y){
        this.main.setX(x);
        this.main.setY(y);
        main.setZ(60);
        bar.setZ(65);
        bar.setX(x);
        bar.setY(y+60);
        anim.setXY(x - 25, y - 30);
    }
    /**
     * Charge grows only for a pet whose config has a skill ID above 0 and whose skill has a
     * non-zero zd; at 50 the looping ready animation appears.
     */
    public void addNq(){
        if(data == null || data.getCof().skillID <=0 ||data.getSkill().zd == 0 )
            return;
        nowNQ ++;
        bar.setValue(nowNQ,50);
        bar.update();
        if(nowNQ >=50){
            anim.sanim.visible = true;
        }

    }

    public boolean update(){
        if(data == null)
            return false;
        bigLight.update();
        // While counting down, update returns true and skips the tap check, so a second trigger
        // cannot start; at 0 the skill fires and the glow fades out.
        if(wait>0){
            wait--;
            if(wait ==0){
                doSkill.endDo(data);
                bigLight.sanim.fadeTo(0,10);
            }
            return true;
        }
        anim.update();
        // The touch-up flag is cleared on any tap of the icon, so later code this frame sees no
        // release, even when charge is below 50.
        if(main.back.isSelected() && IInput.OnTouchUp){
            IInput.OnTouchUp = false;
            if(nowNQ >=50){
                bigLight.sanim.visible = true;
                bigLight.sanim.fadeTo(1,10);
                petMain.visible = true;
                petMain.zoomY=petMain.zoomX=  1f;
                petMain.x = 480;
                petMain.y = bigLight.sanim.y+ (bigLight.sanim.height - petMain.height) / 2;
                petMain.setZ(505);
                // The sprite enters from x = 480, stops centred on the 480-wide screen, drifts 30
                // px left, then leaves past the left edge.
                petMain.addAction(IPlane.action.move,(480-petMain.width)/2,petMain.y,20);
                petMain.addAction(IPlane.action.wait,20);
                petMain.addAction(IPlane.action.move,(480-petMain.width)/2-30, petMain.y,120);
                petMain.addAction(IPlane.action.wait,120);
                petMain.addAction(IPlane.action.move,-petMain.width,petMain.y,20);
                petMain.addAction(IPlane.action.wait,20);


                wait = 160;
                anim.sanim.visible = false;
                nowNQ =0;
                bar.setValue(nowNQ,50);
                bar.update();
            }
        }
        return false;
    }

    public void dispose(){
        anim.dispose();
        bar.dispose();
        main.dispose();
        if(bigLight != null)
            bigLight.dispose();
        if(petMain!= null){
            petMain.dispose();
        }
    }
}
