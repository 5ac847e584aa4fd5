/*
 * Shows the pre-battle intro for a one-sided fight: background, the player's figure centred on the
 * full 480-pixel width, the battle title, the player's name and power, and a row of pet icons.
 * After 120 counted frames, update starts fades, makes SBattleMainSingle the active scene with the
 * same battle and LBattleEnd, and disposes its own sprites when the overlay fade ends.
 */
package game.battle;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DBattle;
import game.data.DMFrame;
import game.data.DPet;
import game.logic.LDisActor;
import game.pet.LPetIcon;
import game.root.RF;
import game.root.RV;

public class SBattleStartSingle extends SBase {

    ISprite back;
    ISprite draw;
    LDisActor disActor;
    DBattle.battleData battle;
    LBattleEnd battleEnd;

    int wait;

    int type;

    /**
     * drawThis reads battle.name unguarded, so dt must be non-null and resolve to a battle.
     */
    public SBattleStartSingle(DMFrame.data dt, int type,DActor actor,Object tag) {
        this.type = type;
        if(dt!=null)
        	battle = RV.Battle.findBattle(dt.typeId);
        // Half the wait of the two-sided intro; only frames where RF.updateTouch returns false
        // count down.
        wait = 120;
        battleEnd = new LBattleEnd(dt, 0, type, actor,tag);
        selfInit();
    }

    public void selfInit() {
        IAudio.StartBGM("music/fight.mp3", RV.saveData.music * 75);
        back = new ISprite(RF.LoadRes("battle/back_start_1.png"));
        back.setZ(1000);

        draw = new ISprite(480, 800, IColor.Transparent());
        draw.setZ(1050);

        disActor = new LDisActor(RV.User, null);
        disActor.setZoomX(0.6f);
        disActor.setZoomY(0.6f);
        // Centred on the whole screen, since there is no opponent half.
        disActor.setX((480 - disActor.getWidth()) / 2);
        disActor.setY(130);
        disActor.setZ(1010);

        drawThis();
    }

    private void drawThis() {
        draw.clearBitmap();
        int w;
        String s;

        s = battle.name;
        w = IFont.GetWidth(s, 20);
        draw.drawText(RF.gc3().TColor() + "\\s[20]" + s, (480 - w) / 2, 43, 2, IColor.White());

        int y = 600;
        // Single centred info block; the text below is centred on the full 480 width.
        draw.drawBitmap(RF.LoadRes("battle/block_start_center.png"), 118, y, true);
        s = RV.User.name;
        w = IFont.GetWidth(s, 15);
        draw.drawText("\\c[255,255,255]\\s[15]" + s, (480 - w) / 2, y + 15);
        s = "星实力：" + RV.User.power;
        w = IFont.GetWidth(s, 16);
        draw.drawText(RF.gc4().TColor() + "\\s[16]" + s, (480 - w) / 2, y + 37);



        for (int i = 0; i < RV.User.userPets.length; i++) {
            DPet pet = RV.User.findDPet(RV.User.userPets[i]);
            // Pet slots start at 111 and step 90: x = 111, 201, 291 for the first three.
            int x = 6 + 105 + i * 90;
            LPetIcon.drawIcon(pet, draw, x, 675);
            // Only the first pet gets the main marker, placed at x + 61, y 720.
            if (i == 0) {
                draw.drawBitmap(RF.LoadRes("petHome/main.png"), x + 78 - 17, 720, true);
            }
        }

        draw.updateBitmap();
    }

    @Override
    public void update() {
        if (!RF.updateTouch()) {
            if (wait == 0) {
                draw.fadeTo(0, 30);
                back.slideTo(0, -800, 30);
                disActor.fadeTo(0, 30);
                // The scene is swapped before the fade finishes; this object disposes itself later
                // through the callback.
                IVal.scene = new SBattleMainSingle(battle, battleEnd);

                draw.setOnEndFade(new IPlane.OnEndFade() {
                    @Override
                    public void endDo(IPlane e) {
                        dispose();
                    }
                });
                // Drops below zero so later frames only decrement and the handoff runs once.
                wait = -1;
            } else {
                wait--;
            }
        }
    }

    @Override
    public void dispose() {
        draw.dispose();
        back.dispose();
        disActor.dispose();
    }

    @Override
    public void Init() {

    }

}
