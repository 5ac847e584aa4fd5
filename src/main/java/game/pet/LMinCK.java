/*
 * Slide-in panel that lists the user's pets as scrollable cards so one can be picked. The
 * constructor places the background off screen at x=480 and adds a vertical viewport and a back
 * button. It then draws one card per entry of RV.User.pets. show filters the cards by the given
 * keys and slides everything in, or snaps it in during a tutorial step. While now is set, update
 * handles touches, and picking a visible card hides the panel and passes the card's DPet to
 * end.endDo, so end must be assigned before then.
 */
package game.pet;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DPet;
import game.other.OEndDo;
import game.root.RF;
import game.root.RV;

public class LMinCK {
	public OEndDo end;

	/**
	 * True between show and hide; update returns at once while it is false.
	 */
	boolean now;
	ISprite back = new ISprite(RF.LoadRes("petHome/minck.png"));
	IViewport viewport;
	IButton close;
	ISprite[] list;

	public LMinCK() {
		back.setZ(10000);
		back.x = 480;
		back.y = (800 - back.height) / 2;
		// The viewport is inset 5 px on each side, 55 px below the background top and 60 px above
		// its bottom (115 px in total).
		viewport = new IViewport(back.x + 5, back.y + 55, back.width - 10,
				back.height - 115);
		viewport.setZ(10001);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		close = new IButton(RF.LoadRes("petHome/button_back_0.png"),
				RF.LoadRes("petHome/button_back_1.png"));
		close.setX(back.x + 2);
		close.setY(back.y + back.height - 50);
		close.setZ(10002);
		drawList();
		now = false;
	}

	public void makeHave(String[] keys) {
		for (int j = 0; j < RV.User.userPets.length; j++) {
		}
		// pets whose key is in keys are hidden from the list
		for (int i = 0; i < list.length; i++) {
			DPet pet = RV.User.pets.get(i);
			list[i].tag = pet;
			for (int j = 0; j < keys.length; j++) {
				if (keys[j].equals(pet.key)) {
					list[i].tag = null;
					break;
				}
			}
		}
		// Visible cards are packed from the top with v counting only shown cards, so for 86 px
		// cards the third shown card gets y = 91 * 2 = 182, however many hidden cards come before
		// it.
		for (int j = 0, v = 0; j < list.length; j++) {

			list[j].visible = list[j].tag!=null;
			if (list[j].visible) {
				list[j].y = (list[j].height + 5) * v;
				v++;
			}
		}
	}

	private void drawList() {
		// Cards are built once, at construction, from the pet list; makeHave later reads
		// RV.User.pets by the same card index.
		list = new ISprite[RV.User.pets.size()];
		Bitmap bmp = RF.LoadRes("petHome/ckItem.png");
		for (int i = 0; i < list.length; i++) {
			ISprite sp = new ISprite(IBitmap.CBitmap(198, 86), viewport);
			sp.drawBitmap(bmp, 0, 0, false);
			DPet pet = RV.User.pets.get(i);
			sp.drawText(RF.gc4().TColor() + "\\s[16]"
					+ pet.nameString, 100, 8);
			sp.drawText(RF.gc4().TColor() + "\\s[14]等级："
					+ pet.level, 100, 28);
			sp.drawText(RF.gc4().TColor() + "\\s[14]进阶："
					+ pet.rank, 100, 46);
			sp.drawText(RF.gc4().TColor() + "\\s[14]寿命："
					+ pet.getLife(), 100, 64);
			LPetIcon.drawIcon(pet, sp, 5, 5);
			sp.y = (sp.height + 5) * i;
			sp.x = 6;
			list[i] = sp;
		}
		// The shared card background is recycled only after every card has drawn it.
		bmp.recycle();
	}

	public void show(String[] keys) {
		// During tutorial step (3, 5) the panel is placed instantly instead of sliding, and
		// list[0] is registered as the tutorial target, so at least one card must exist.
		if (RF.isTeach(3, 5)) {
			back.x = 480 - back.width;
			viewport.x = 480 - back.width + 5;
			close.setX(480 - back.width + 8);
			RV.teach.addTask("点击我们刚才认领的小柯基",list[0]);
		} else {
			back.slideTo(480 - back.width, (800 - back.height) / 2, 10);
			viewport.slideTo(480 - back.width + 5, viewport.y, 10);
			close.setSlideTo(480 - back.width + 8, close.getY(), 10);
		}
		makeHave(keys);
		now = true;
	}

	public void hide() {
		back.slideTo(480, (800 - back.height) / 2, 10);
		viewport.slideTo(480 + 5, viewport.y, 10);
		close.setSlideTo(480 + 2, close.getY(), 10);
		now = false;
	}

	public void update() {
		if(!now)return;
		// While updateMove returns true, the rest of the frame is skipped, so no close or card
		// pick is handled.
		if (viewport.updateMove()) return;
		close.update();
		if (close.isClick())
			hide();
		// A touch released outside the background closes the panel; clearing OnTouchUp consumes
		// the release, so the card loop below cannot also match it.
		if (!back.isSelected() && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			hide();

		}
		for (int i = 0; i < list.length; i++) {
			if (list[i].visible
					&& list[i].isSelected()
					&& IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				hide();
				// The tag is the card's DPet, and cards filtered out by makeHave are excluded by
				// the visible check.
				end.endDo(list[i].tag);
				return;
			}
		}
	}

	public void dispose() {
		back.dispose();
		for (int i = 0; i < list.length; i++)
			list[i].dispose();
		viewport.dispose();
		close.dispose();
	}
}
