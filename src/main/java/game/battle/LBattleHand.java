/*
 * Drives a hand sprite that rocks through looping rotate actions and, while visible, sweeps across
 * the screen, marking every LBattlePop it overlaps.
 */
package game.battle;

import meltera.root.shape.IPlane;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;

import java.util.List;

public class LBattleHand {
    public ISprite hand;
    List<LBattlePop> pops;
    int direction;
    public LBattleHand(List<LBattlePop> list ,IViewport viewport){
        this.pops = list;
        hand= new ISprite(RF.LoadRes("teach/hand.png"),viewport);
        hand.visible =false;
        hand.setZ(50);

        hand.actionLoop = true;
        hand.addAction(IPlane.action.rotate,7,20 );
        hand.addAction(IPlane.action.wait,20);
        hand.addAction(IPlane.action.rotate,-7,20);
        hand.addAction(IPlane.action.wait,20);
        direction = 1;
    }
    public void setY(int y){
        this.hand.y = y;
    }
    /**
     * Moves 24 px per call and turns at the edges: from x = 470 it reaches 494, above 480, so the
     * next call moves left. Overlap sets qover, which the pop treats like a touch.
     */
    public void update(){
        if(hand.visible){
            hand.x += 24*direction;
            if(hand.x >480){
                direction = -1;
            }else if(hand.x <=0){
                direction = 1;
            }
            for(LBattlePop pop : pops){
                if(pop.pop.GetRect().intersect(hand.GetRect())){
                    pop.qover = true;
                }
            }
        }
    }
    public void doThis(boolean b){
        hand.visible =b;
    }

    public void dispose(){
        hand.dispose();
    }
}
