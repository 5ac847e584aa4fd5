/*
 * Pet icon widget: a 78x74 tile with a selection highlight one layer beneath it, plus a static
 * helper that draws the same icon into any sprite. The frame image is chosen from the config's lv
 * and the pet's own icon is layered on top; a null pet gets the icon_0 frame only. Icons that
 * share one array through setOther form a group in which selected leaves only one highlight
 * visible.
 */
package game.pet;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CPet;
import game.data.DPet;
import game.root.RF;

public class LPetIcon {
	private LPetIcon[] other;
	public ISprite select;
	public ISprite back;
	public DPet data;

	public LPetIcon(DPet pet, IViewport viewport, boolean isDrawName) {
		select = new ISprite(RF.cacheBitmapA("petHome/select.png"),
				viewport);
		select.visible = false;
		back = new ISprite(IBitmap.CBitmap(78, 74), viewport);
		if (pet == null) {
			back.drawBitmap(RF.cacheBitmapA("petHome/icon_0.png"), 0, 0,
					false);
		} else {
			CPet cof = pet.getCof();
			back.drawBitmap(
					RF.cacheBitmapA("petHome/icon_" + (cof.lv - 1)
							+ ".png"), 0, 0, false);
			back.drawBitmap(
					RF.cacheBitmapR("icon/" + cof.icon + ".png"), 0, 0,
					false);
			if (isDrawName) {
				int w = IFont.GetWidth(pet.nameString, 16);
				back.drawText("\\s[16]" + pet.nameString, (78 - w) / 2, 54, 2,
						IColor.Black());
			}
		}
		back.updateBitmap();

		this.data = pet;
	}

	public void setZ(int z) {
		select.setZ(z);
		// The highlight is one layer below the tile, and the -10/-9 offsets in setX/setY let it
		// show around the tile's edges.
		back.setZ(z + 1);
	}

	public void setX(float x) {
		back.x = x;
		select.x = x - 10;
	}

	public void setY(float y) {
		back.y = y;
		select.y = y - 9;
	}

	public void setOther(LPetIcon[] other) {
		this.other = other;
	}

	/**
	 * setOther must be called first. The group array may include this icon, because its own
	 * highlight is turned back on after the loop.
	 */
	public void selected() {
		for (int i = 0; i < other.length; i++)
			other[i].select.visible = false;
		select.visible = true;
	}

	public static void drawIcon(DPet pet, ISprite s, int x, int y) {
		if (pet == null) {
			s.drawBitmap(RF.cacheBitmapA("petHome/icon_0.png"), x, y,
					false);
			s.updateBitmap();
			return;
		}
		CPet cof = pet.getCof();
		s.drawBitmap(
				RF.cacheBitmapA("petHome/icon_" + (cof.lv - 1) + ".png"),
				x, y, false);
		s.drawBitmap(RF.cacheBitmapR("icon/" + cof.icon + ".png"),
				x + 0, y + 0, false);
		s.updateBitmap();
	}

	public void dispose() {
		back.disposeMin();
		select.disposeMin();
	}
}
