/*
 * Reveals a list of obtained items. Each item sprite starts at (201, 450) and slides into a
 * five-column grid while a 30-frame countdown runs. Then the screen flashes white, the OK button
 * appears and light animations start on high-level equipment. Pressing OK disposes the view and
 * calls end a single time. update() returns true during the countdown and afterwards returns
 * isDig, which dispose() sets false.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

public class OGetCard {
	List<DItemTransf> itemData;
	boolean isDig;
	ISprite stringISprite;

	public void initStringSp(String disStr) {
		stringISprite = new ISprite(480, 50 , IColor.Transparent());
		float x, y;
		y = 255;
		x = 0;
		stringISprite.setZ(10003);
		stringISprite.x = x;
		stringISprite.y = y;
		int drawX;
		int drawY;
		drawX = stringISprite.width / 2 - IFont.GetWidth(disStr, 30) / 2;
		drawY = 3;
		stringISprite.drawText("\\c[255,255,255]\\s[30]" + disStr, drawX,
				drawY, 2, IColor.Black());
		stringISprite.updateBitmap();
	}

	IButton oKButton;

	public void initOkButton() {
		oKButton = new IButton(RF.LoadRes("get/button_ok_0.png"),
				RF.LoadRes("get/button_ok_1.png"), "   ", null, true);
		int x = 240 - oKButton.width() / 2;
		oKButton.setX(x);
		oKButton.setY(505);
		oKButton.setZ(10001);
		oKButton.setVisible(false);
	}

	/*
	 * 用于显示获取的道具
	 */
	List<LItemDis> itemDis;
	Bitmap[] bmps;

	/**
	 * A null list returns with itemDis empty and no animations or light frames loaded.
	 */
	public void drawItem() {
		itemDis = new ArrayList<LItemDis>();
		if (itemData == null)
			return;
		anims = new ArrayList<IAnim>();
		bmps = new Bitmap[14];
		for (int i = 0; i < bmps.length; i++) {
			bmps[i] = RF.LoadRes("shop/light/equip_" + i + ".png");
		}
		for (int i = 0; i < itemData.size(); i++) {
			DItemTransf data = itemData.get(i);
			CItemBase realData = LBase.findConfWithId(data.id, data.type);
			// Stackable kinds (item, chip, petuse) show a count, and only chips set the extra
			// LItemDis flag.
			boolean isNeedNum = false;
			if (data.type == DBag.itemType.item) {
				isNeedNum = true;
			} else if (data.type == DBag.itemType.chip) {
				isNeedNum = true;
			} else if (data.type == DBag.itemType.petuse) {
				isNeedNum = true;
			}
			boolean z = false;
			if (data.type == DBag.itemType.chip) {
				z = true;
			}
			// Grid cell for index i: for i=6, x=1*90+22=112 and y=1*100+310=410. The slideTo
			// argument grows by 2 per item (22 for i=6), so later items arrive later.
			int x = i % 5 * 90 + 22;
			int y = i / 5 * 100 + 310;
			LItemDis temp = new LItemDis(false, true, realData, null,
					isNeedNum, data.num, z, false, null, 201.0F, 450.0F, 5000);
			temp.msgISprite.slideTo(x, y, 10 + (i * 2));
			itemDis.add(temp);
			// Equipment of level 5 or above gets a looping 14-frame light, shifted 50 pixels up
			// and left around the item and hidden until the countdown ends.
			if (realData.lv >= 5 && data.type == DBag.itemType.equip) {
				IAnim amin = new IAnim(bmps, 5005);
				amin.isLoop = true;
				amin.setXY(x - 50, y - 50);
				amin.setSpeed(3);
				amin.sanim.visible = false;
				anims.add(amin);
			}
		}
		wait = 30;
	}

	int wait = -1;
	List<IAnim> anims;

	public boolean update() {
		if (wait <= 0) {
			for (IAnim am : anims) {
				am.update();
			}
			oKButton.update();
			if (oKButton.isClick()) {
				dispose();
				// Nulling end after the call keeps the callback to a single invocation.
				if (end != null) {
					end.endDo(null);
					end = null;
				}
			}
			for (int i = 0; i < itemDis.size(); i++) {
				itemDis.get(i).update();
			}
		} else {
			wait--;
			// Resetting to -1 makes the reveal run only once; from the next frame the interactive
			// branch runs.
			if (wait == 0) {
				wait = -1;
				RF.flash(IColor.White(), 30);
				oKButton.setVisible(true);
				for (IAnim am : anims) {
					am.statr();
					am.sanim.visible = true;
				}
			}
			return true;
		}
		return this.isDig;
	}

	public OEndDo end;
	public Object tag;

	public OGetCard(List<DItemTransf> itemTrans, String disString) {
		this.initOkButton();
		this.itemData = itemTrans;
		drawItem();
		this.isDig = true;
		this.initStringSp(disString);
	}

	public void dispose() {
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).dispose();
		}
		itemDis.clear();
		if (oKButton != null) {
			oKButton.dispose();
			oKButton = null;
		}
		if (stringISprite != null) {
			stringISprite.dispose();
			stringISprite = null;
		}
		for (IAnim am : anims) {
			am.disposeMin();
		}
		// The light frames were loaded by this view in drawItem, so they are recycled here with
		// it.
		for (int i = 0; i < bmps.length; i++) {
			bmps[i].recycle();
		}
		bmps = null;
		this.isDig = false;
	}
}
