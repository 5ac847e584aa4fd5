/*
 * One rising pop. update moves it up on each call and ends it by a touch or by the qover flag,
 * with a fade, a sound and an animation, or when it passes the top. Either way it disposes itself
 * and passes itself to end, with ok telling which way it finished. end must be set before the
 * first update.
 */
package game.battle;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.other.OEndDo;
import game.root.RF;

import java.util.Random;

public class LBattlePop {
    public ISprite pop;
    public int type;
    public int touchType;
    private IAnim anim;
    boolean isOver;
    int speed;
    boolean ok;
    OEndDo end;
    boolean qover;
    public LBattlePop( IViewport viewport ,int speed){
        Random rand = new Random();
        // touchType 0 (one chance in ten) takes the pop_1 image set, any other value pop_0; rd
        // picks one of six images and is kept as type.
        this.touchType = rand.nextInt(10);
        int rd =rand.nextInt(6);

        pop = new ISprite(RF.cacheBitmapA("battle/pop_" +(touchType==0?1:0)+ "_" + rd +  ".png"),viewport );
        pop.setZ(50);
        this.type = rd;
        int x  = rand.nextInt(434);
        int y = 800 + rand.nextInt(400);
        if(viewport != null) y = 400 + rand.nextInt(200);
        pop.x = x;
        pop.y = y;
        Bitmap[] bmps = new Bitmap[5];
        for(int i=0;i<bmps.length;i++){
            bmps[i] = RF.cacheBitmapA("battle/anim/bob"+i+".png");
        }
        anim = new IAnim(bmps,pop.z-1,viewport);
        anim.setXY(x - 10 ,y - 10);
        anim.setSpeed(3);
        anim.sanim.visible =false;
        this.speed = speed;
        this.isOver = false;
    }

    public void update(int rspeed){
        // Moves speed times rspeed pixels per call, e.g. 2 * 3 = 6.
        pop.y -= speed* rspeed;
        anim.sanim.y -= speed* rspeed;
        anim.update();
        if(overThis() && !isOver){
            ok = true;
            isOver = true;
            pop.fadeTo(0,10);
            anim.sanim.visible = true;
            anim.statr();
            IAudio.PlaySePool("sound/pop.wav", 40);
            anim.setOnFinishAnim(new IAnim.onFinishAnim() {
                @Override
                public void finish(IAnim anim) {
                    dispose();
                    end.endDo(LBattlePop.this);
                }
            });
        }
        if(pop.y < -46 && !isOver){
            ok = false;
            dispose();
            end.endDo(this);
        }
    }

    private boolean overThis(){
        return qover || (pop.isSelected() && IInput.OnTouchDown ) ;
    }

    public void dispose(){
        pop.disposeMin();
        anim.disposeMin();
    }

}
