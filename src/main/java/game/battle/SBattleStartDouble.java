/*
 * Shows the pre-battle intro for a two-sided fight and then hands off to SBattleMainDouble. The
 * player's figure sits on the left 240-pixel half and the foe on the right half. The foe is an
 * actor figure when an actor is given, and a stock enemy image when a battle record is found.
 * drawThis paints names, power values and pet icons onto one full-screen overlay sprite. update
 * counts frames down; at zero it starts fades, swaps the global scene and defers disposal to the
 * overlay's fade-end callback.
 */
package game.battle;

import android.graphics.Bitmap;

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

public class SBattleStartDouble extends SBase {

    ISprite back;
    ISprite draw;
    LDisActor disActor, enemyActor;
    ISprite enemySp;
    DBattle.battleData battle;
    DActor eActor;
    LBattleEnd battleEnd;

    int wait;

    int type;

    public SBattleStartDouble(DMFrame.data dt, int type, DActor actor, Object tag) {
        this.type = type;
        if (dt != null)
            battle = RV.Battle.findBattle(dt.typeId);
        if (actor != null)
            eActor = actor;
        // Frames to wait before the handoff; only frames where RF.updateTouch returns false count.
        wait = 240;
        // Built here and passed unchanged to SBattleMainDouble.
        battleEnd = new LBattleEnd(dt, 0, type, actor, tag);
        selfInit();
    }

    public void selfInit() {
        IAudio.StartBGM("music/fight.mp3", RV.saveData.music * 75);
        back = new ISprite(RF.LoadRes("battle/back_start_2.png"));
        back.setZ(1000);

        draw = new ISprite(480, 800, IColor.Transparent());
        draw.setZ(1050);

        disActor = new LDisActor(RV.User, null);
        disActor.setZoomX(0.5f);
        disActor.setZoomY(0.5f);
        // Centres the figure in the left half: a width of 200 gives x = (240 - 200) / 2 = 20.
        disActor.setX((240 - disActor.getWidth()) / 2);
        disActor.setY(130);
        disActor.setZ(1010);

        if (eActor != null) {
            enemyActor = new LDisActor(eActor, null);
            enemyActor.setZoomX(0.5f);
            enemyActor.setZoomY(0.5f);
            // Same centring, shifted into the right half by 240.
            enemyActor.setX((240 - enemyActor.getWidth()) / 2 + 240);
            enemyActor.setY(130);
            enemyActor.setZ(1010);
        }

        if (battle != null) {
            Bitmap bmp2;
            // Sex 0 picks one image; any other value picks the other.
            if (battle.sex == 0)
                bmp2 = RF.LoadRes("battle/enemy_1_m.png");
            else
                bmp2 = RF.LoadRes("battle/enemy_2_w.png");

            enemySp = new ISprite(bmp2);
            enemySp.zoomX = 0.5f;
            enemySp.zoomY = 0.5f;
            enemySp.y = 130;
            // Scales the width by hand: a 300-wide image at 0.5 is 150 wide, so x = (240 - 150) /
            // 2 + 240 = 285.
            enemySp.x = (240 - enemySp.width * enemySp.zoomX) / 2 + 240;
            enemySp.setZ(1010);
        }

        drawThis();
    }

    private void drawThis() {
        draw.clearBitmap();
        int w;
        String s;
        // Prefers the battle name; with no battle record eActor must be set, or s is taken from a
        // null actor.
        if (battle != null)
            s = battle.name;
        else s = eActor.name;

        w = IFont.GetWidth(s, 20);
        draw.drawText(RF.gc3().TColor() + "\\s[20]" + s, (480 - w) / 2, 43, 2, IColor.White());

        int y = 600;
        draw.drawBitmap(RF.LoadRes("battle/block_start_left.png"), 0, y, true);
        s = RV.User.name;
        w = IFont.GetWidth(s, 15);
        // Centres the name in a 144-pixel band that starts at x 52 on the left block.
        draw.drawText("\\c[255,255,255]\\s[15]" + s, (144 - w) / 2 + 52, y + 15);
        s = "星实力：" + RV.User.power;
        w = IFont.GetWidth(s, 16);
        // Centres the power line in the left 224 pixels (240 minus 16).
        draw.drawText(RF.gc4().TColor() + "\\s[16]" + s, (240 - 16 - w) / 2, y + 37);

        draw.drawBitmap(RF.LoadRes("battle/block_start_right.png"), 256, y, true);
        // Without an enemy actor, the right side shows the battle's who field and getPow()
        // instead.
        if (eActor == null)
            s = battle.who;
        else s = eActor.name;
        w = IFont.GetWidth(s, 15);
        draw.drawText("\\c[255,255,255]\\s[15]" + s, (144 - w) / 2 + 276, y + 15);
        s = "星实力：" + (eActor == null ? battle.getPow(): eActor.power);
        w = IFont.GetWidth(s, 16);
        draw.drawText(RF.gc4().TColor() + "\\s[16]" + s, (240 - 16 - w) / 2 + 256, y + 37);

        // Player pets step 80 pixels from x 0; only the first slot gets the main marker, at x +
        // 61.
        for (int i = 0; i < RV.User.userPets.length; i++) {
            DPet pet = RV.User.findDPet(RV.User.userPets[i]);
            int x = i * 80;
            LPetIcon.drawIcon(pet, draw, x, 675);
            if (i == 0) {
                draw.drawBitmap(RF.LoadRes("petHome/main.png"), x + 78 - 17, 720, true);
            }
        }

        DPet[] keys = new DPet[3];
        if (eActor != null && eActor.userPets != null) {
            for (int i = 0; i < keys.length; i++) {
                // Reads exactly the first three entries of the enemy's userPets.
                keys[i] = eActor.findDPet(eActor.userPets[i]);
            }
        }

        if (battle != null) {
            // With a battle record, the right row is reset to three null slots, replacing any
            // actor pets.
            keys =  new DPet[3];
        }

        for (int j = 0; j < keys.length; j++) {
            DPet pet = keys[j];
            // Enemy pets use the same 80-pixel step, offset 240 into the right half.
            int x = j * 80 + 240;
            LPetIcon.drawIcon(pet, draw, x, 675);
            if (j == 0) {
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
                if (enemyActor != null)
                    enemyActor.fadeTo(0, 30);
                if (enemySp != null)
                    enemySp.fadeTo(0, 30);
                // The new scene takes over at once while these sprites are still fading.
                IVal.scene = new SBattleMainDouble(battle, eActor, battleEnd);

                // Disposal waits until the overlay fade ends, so the sprites stay on screen
                // through the 30-frame fade.
                draw.setOnEndFade(new IPlane.OnEndFade() {
                    @Override
                    public void endDo(IPlane e) {
                        dispose();
                    }
                });
                // Moving below zero keeps the decrement branch running, so the handoff does not
                // repeat.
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
        // The enemy figure and enemy image only exist in their own cases, hence the null checks.
        if (enemyActor != null)
            enemyActor.dispose();
        if (enemySp != null)
            enemySp.dispose();
    }

    @Override
    public void Init() {

    }

}
