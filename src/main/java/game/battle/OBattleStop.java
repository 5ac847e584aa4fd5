/*
 * Pause menu: a mask and panel with three option buttons and a help button, with audio stopped
 * while it is open. Each option restarts audio, disposes the menu and passes its number, 0, 1 or
 * 2, to end, so end must be set first. The help button opens an OBattleHelp on top. update always
 * returns true.
 */
package game.battle;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ISprite;

import game.other.OEndDo;
import game.root.RF;

public class OBattleStop {
    ISprite maskLayer= RF.MakerMask(999);

    IButton option0Button;
    IButton option1Button;
    IButton option2Button;
    ISprite back;
    IButton helpButton;
    public OEndDo end;
    OBattleHelp help;

    public OBattleStop(){
        maskLayer.visible = true;

        back= new ISprite(RF.LoadRes("battle/stop_back.png"));
        back.x = (480-back.width)/2;
        back.y = 250;
        back.setZ(1000);
        option0Button =new IButton(RF.LoadRes("battle/b1_0.png"),RF.LoadRes("battle/b1_1.png"));
        // The buttons are centred on a 480-wide screen and stacked every 80 px, from y = 340 to
        // 580.
        option0Button.setX((480-option0Button.width())/2);
        option0Button.setY(340);
        option0Button.setZ(1001);
        option1Button =new IButton(RF.LoadRes("battle/b2_0.png"),RF.LoadRes("battle/b2_1.png"));
        option1Button.setX((480-option1Button.width())/2);
        option1Button.setY(420);
        option1Button.setZ(1001);
        option2Button =new IButton(RF.LoadRes("battle/b3_0.png"),RF.LoadRes("battle/b3_1.png"));
        option2Button.setX((480-option2Button.width())/2);
        option2Button.setY(500);
        option2Button.setZ(1001);
        helpButton =new IButton(RF.LoadRes("battle/b4_0.png"),RF.LoadRes("battle/b4_1.png"));
        helpButton.setX((480-helpButton.width())/2);
        helpButton.setY(580);
        helpButton.setZ(1001);
        // Audio stays stopped until one of the three options is chosen; closing help does not
        // restart it.
        IAudio.AudioStop();

    }
    public boolean update(){
        // While help exists and its update returns true, the menu buttons are not updated.
        // OBattleHelp.update always returns true, so the menu stays inert until help's end
        // callback clears the field.
        if(help == null || !help.update()){
            option0Button.update();
            option1Button.update();
            option2Button.update();
            helpButton.update();
            if(option0Button.isClick()){
                IAudio.AudioStart();
                dispose();end.endDo(0);
            }
            if(option1Button.isClick()){
                IAudio.AudioStart();
                dispose();end.endDo(1);
            }
            if(option2Button.isClick()){
                IAudio.AudioStart();
                dispose();end.endDo(2);
            }
            if(helpButton.isClick()){
                help = new OBattleHelp();
                help.end = new OEndDo() {
                    @Override
                    public void endDo(Object obj) {
                        help = null;
                    }
                };
            }
        }
        return true;
    }
    public void dispose(){
        maskLayer.dispose();
        option0Button.dispose();
        option1Button.dispose();
        option2Button.dispose();
        helpButton.dispose();
        back.dispose();
    }
}
