/*
 * Modal detail card for one pet, shown over a mask at z 999. The constructor draws the pet's stats
 * into an overlay, adds an experience bar filled to pet.exp out of getMaxExp(level) and places a
 * row of action buttons. update checks close, release, transfer, train, pin and add in that order.
 * Each of them except release disposes the dialog and reports a code through end.endDo, while
 * release runs del as a background task that disposes and reports -1 only on success. update
 * always returns true, so the dialog consumes every frame while it is open.
 */
package game.pet;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DPet;
import game.logic.LGameInterface;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class OPDetailMin {
	public OEndDo end;

	ISprite mask;

	ISprite back;
	IButton close;
	ISprite draw;
	IScrollbar bar;
	IButton add;
	IButton releaseButton;
	IButton transferButton;
	IButton trainButton;
	IButton pinButton;

	DPet pet;
	SPet scene;
	/**
	 * Slot index handed to LGameInterface.petEquip on release.
	 */
	int index;
	String newKey;

	/**
	 * Task run through RV.rTask: event calls petEquip with the string "null" and the slot index,
	 * and callBackEvent then acts on the stored result.
	 */
	RT.Event del = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			try {
				// If the call throws, success keeps its previous value (false on first use), so
				// callBackEvent closes nothing.
				success = LGameInterface.petEquip("null", OPDetailMin.this.index);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				OPDetailMin.this.dispose();
				OPDetailMin.this.end.endDo(-1);
			}
			return false;
		}
	};

	public OPDetailMin(int index, DPet data, SPet scene) {
		this.index = index;
		this.pet = data;
		this.scene = scene;
		mask = RF.MakerMask(999);
		mask.visible = true;
		back = new ISprite(RF.LoadRes("petHome/detail/back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		close = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);
		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(1005);
		drawThis();
		bar = new IScrollbar(RF.LoadRes("petHome/detail/bar_0.png"),
				RF.LoadRes("petHome/detail/bar_1.png"), pet.exp,
				getMaxExp(pet.level));
		bar.setX(back.x + 20);
		bar.setY(back.y + 240);
		bar.setZ(1006);
		add = new IButton(RF.LoadRes("petHome/detail/button_add_0.png"),
				RF.LoadRes("petHome/detail/button_add_1.png"));
		add.setX(bar.getX() + bar.width() + 10);
		add.setY(bar.getY() - 4);
		add.setZ(1010);

		releaseButton = new IButton(
				RF.LoadRes("petHome/detail/button_xx_0.png"),
				RF.LoadRes("petHome/detail/button_xx_1.png"));
		releaseButton.setX(back.x + 10);
		releaseButton.setY(back.y + 276);
		releaseButton.setZ(1011);

		transferButton = new IButton(
				RF.LoadRes("petHome/detail/button_th_0.png"),
				RF.LoadRes("petHome/detail/button_th_1.png"));
		// The action buttons share one row 276 px below the background top, 90 px apart from x +
		// 10.
		transferButton.setX(back.x + 10 + 90);
		transferButton.setY(back.y + 276);
		transferButton.setZ(1011);

		trainButton = new IButton(
				RF.LoadRes("petHome/detail/button_xq_0.png"),
				RF.LoadRes("petHome/detail/button_xq_1.png"));
		trainButton.setX(back.x + 10 + 90 * 2);
		trainButton.setY(back.y + 276);
		trainButton.setZ(1011);

		pinButton = new IButton(
				RF.LoadRes("petHome/detail/button_py_0.png"),
				RF.LoadRes("petHome/detail/button_py_1.png"));
		pinButton.setX(back.x + 10 + 90 * 3);
		pinButton.setY(back.y + 276);
		pinButton.setZ(1011);
	}

	private void drawThis() {
		draw.clearBitmap();
		// The icon sits at (20, 70) in the overlay, with the rank image to its right at x 120 and
		// the text from x 120/180.
		LPetIcon.drawIcon(pet, draw, 20, 70);
		draw.drawBitmap(RF.LoadRes("petHome/rank_" + pet.rank + ".png"),
				120, 70, true);
		draw.drawText(RF.gc4().TColor() + "\\s[20]"
				+ pet.nameString, 180, 74);
		String s = "好感度：" + pet.goodWill;
		int w = IFont.GetWidth(s, 14);
		// The goodwill text is right-aligned 35 px from the overlay's right edge by subtracting
		// its measured width.
		draw.drawText(RF.gc4().TColor() + "\\s[14]" + s,
				draw.width - w - 35, 101);
		draw.drawText(RF.gc4().TColor() + "\\s[14]等级："
				+ pet.level, 120, 104);
		draw.drawText(RF.gc4().TColor() + "\\s[14]剩余寿命："
				+ pet.getLife(), 120, 121);
		draw.drawText(RF.gc4().TColor() + "\\s[16]"
				+ pet.getCof().msgString, 30, 182, true, 350);
		draw.updateBitmap();
	}

	public boolean update() {
		close.update();
		if (close.isClick()) {
			// Every exit disposes the dialog's sprites before calling endDo; the codes are null
			// for close, -2 for transfer, 0 for train, 2 for pin and 1 for add.
			dispose();
			end.endDo(null);
			return true;
		}
		releaseButton.update();
		if (releaseButton.isClick()) {
			// Nothing is disposed here; the dialog stays open until del's callback reports
			// success.
			RV.rTask.runTask(del);
			return true;
		}
		transferButton.update();
		if (transferButton.isClick()) {
			dispose();
			end.endDo(-2);
			return true;
		}
		trainButton.update();
		if (trainButton.isClick()) {
			dispose();
			end.endDo(0);
			return true;
		}
		pinButton.update();
		if (pinButton.isClick()) {
			dispose();
			end.endDo(2);
			return true;
		}
		add.update();
		if (add.isClick()) {
			dispose();
			end.endDo(1);
			return true;
		}
		// The first time skill is positive while the button is not looping, RF.BJump is applied
		// once; setActLoop then keeps the looping state matching pet.skill > 0.
		if (!pinButton.getActLoop() && pet.skill > 0)
			RF.BJump(pinButton);
		pinButton.setActLoop(pet.skill > 0);
		
		return true;
	}

	public void dispose() {
		mask.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		bar.dispose();
		add.dispose();
		releaseButton.dispose();
		pinButton.dispose();
		transferButton.dispose();
		trainButton.dispose();
	}

	/**
	 * Experience for a level is 10 * level + 10 + level³ / 2 with integer division; for example,
	 * level 3 gives 30 + 10 + 13 = 53.
	 */
	public static int getMaxExp(int level) {
		return level * 10 + 10 + level * level * level / 2;
	}
}
