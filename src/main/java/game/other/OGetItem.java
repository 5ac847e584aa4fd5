/*
 * Builds a modal result dialog that lists obtained items in a horizontally scrolling viewport,
 * with a caption above the OK button and a sound cue on creation. Constructor order matters: the
 * background is the anchor for the viewport, the button and the caption, and the caption is placed
 * 30 pixels above the OK button. The owner calls update() each frame until it returns false.
 * Pressing OK disposes the parts, sets isDig false and calls end once.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类成员包括 背景 道具显示等等以及功能事件
 */
public class OGetItem {
	List<DItemTransf> itemData;
	boolean isDig;

	/*
	 * 初始化背景
	 */
	ISprite zzISprite;
	ISprite backISprite;

	/**
	 * Groups the background, both buttons and the viewport and passes them to RF.windowsZoom. It
	 * reads the fields as they stand, so it is only meaningful after construction.
	 */
	public void StartZoom() {
		zoomList = new ArrayList<Object>();
		zoomList.add(backISprite);
		zoomList.add(closeButton);
		zoomList.add(oKButton);
		zoomList.add(itemViewport);
		RF.windowsZoom(zoomList);
	}

	ISprite stringISprite;

	/**
	 * Needs oKButton and backISprite already built. The strip spans the background width and
	 * centres the 18-point text; a 100-pixel text on a 400-pixel strip starts at x=150.
	 */
	public void initStringSp(String disStr) {
		stringISprite = new ISprite(backISprite.width, 30,
				IColor.Transparent());
		float x, y;
		y = oKButton.getY() - 30;
		x = backISprite.x;
		stringISprite.setZ(10003);
		stringISprite.x = x;
		stringISprite.y = y;
		int drawX;
		int drawY;
		drawX = stringISprite.width / 2 - IFont.GetWidth(disStr, 18) / 2;
		drawY = 3;
		stringISprite.drawText("\\c[255,255,255]\\s[18]" + disStr, drawX,
				drawY, 0, null);
		stringISprite.updateBitmap();
	}

	public void initZZ() {
		zzISprite = RF.MakerMask(9999);
		zzISprite.visible = true;
		zzISprite.x = 0;
		zzISprite.y = 0;
		isDig = true;
	}

	public void initBackSp() {
		int x = 0, y = 0;
		backISprite = new ISprite(RF.LoadRes("get/back.png"));
		// Centres the image on a 480x800 screen; a 400x300 image lands at (40, 250).
		x = 240 - backISprite.width / 2;
		y = 400 - backISprite.height / 2;
		backISprite.setZ(10000);
		backISprite.x = x;
		backISprite.y = y;
	}

	IButton oKButton;

	public void initOkButton() {
		oKButton = new IButton(RF.LoadRes("get/button_ok_0.png"),
				RF.LoadRes("get/button_ok_1.png"), "   ", null, true);
		int x = 240 - oKButton.width() / 2;
		oKButton.setX(x);
		oKButton.setY(backISprite.y + 325);
		oKButton.setZ(10001);
	}

	/*
	 * 初始化windows 用于显示获取的道具
	 */
	IViewport itemViewport;
	List<LItemDis> itemDis;

	/**
	 * The 340x80 viewport sits 45,190 inside the background, and horizontal auto-move lets a row
	 * wider than that scroll.
	 */
	public void initViewPort() {
		itemViewport = new IViewport(backISprite.x + 45, backISprite.y + 190,
				340, 80);
		itemViewport.setZ(10001);
		itemViewport.dir = IViewport.Dir.Horizontal;
		itemViewport.isAutoMove = true;
	}

	public void drawItem() {
		itemDis = new ArrayList<LItemDis>();
		if (itemData == null)
			return;
		for (int i = 0; i < itemData.size(); i++) {
			DItemTransf data = itemData.get(i);
			CItemBase realData;
			realData = LBase.findConfWithId(data.id, data.type);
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
			// Items line up left to right 80 pixels apart inside the viewport. Index 4 sits at
			// x=325, so from index 5 on items start past the 340-pixel width and rely on
			// scrolling.
			int x = i * 80 + 5;
			int y = 5;
			LItemDis temp = new LItemDis(false, true, realData, itemViewport,
					isNeedNum, data.num, z, false, null, x, y, 15);
			itemDis.add(temp);
		}
	}

	public void updateOkButton() {
		if (oKButton != null) {
			oKButton.update();
			if (oKButton.isClick()) {
				dispose();
				if (end != null) {
					end.endDo(null);
					end = null;
				}
			}
		}
	}

	IButton closeButton;

	public void initCloseButton() {
		Bitmap[] closeBitmap = new Bitmap[2];
		closeBitmap[0] = RF.LoadRes("button_close_0.png");
		closeBitmap[1] = RF.LoadRes("button_close_1.png");
		closeButton = new IButton(closeBitmap[0], closeBitmap[1]);
		closeButton.setZ(10003);
		// Overhangs the background's top-right corner: 40 pixels in from its right edge and 10
		// above its top.
		closeButton.setX(backISprite.x + backISprite.width - 40);
		closeButton.setY(backISprite.y - 10);
	}

	public boolean update() {
		updateOkButton();
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).update();
		}
		// The viewport is null after dispose, and this guard lets update run again without
		// touching it.
		if (itemViewport != null)
			itemViewport.updateMove();
		return isDig;
	}

	public OEndDo end;
	public Object tag;
	private List<Object> zoomList;

	public OGetItem(List<DItemTransf> itemTrans, String disString) {
		this.initZZ();
		this.initBackSp();
		this.initViewPort();
		this.initOkButton();
		this.itemData = itemTrans;
		drawItem();
		this.isDig = true;
		this.initStringSp(disString);
		IAudio.PalyerSE("sound/get.wav", 40);
	}

	public void dispose() {
		if (zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).dispose();
		}
		itemDis.clear();
		if (itemViewport != null) {
			itemViewport.dispose();
			itemViewport = null;
		}
		if (oKButton != null) {
			oKButton.dispose();
			oKButton = null;
		}
		if (stringISprite != null) {
			stringISprite.dispose();
			stringISprite = null;
		}
		this.isDig = false;
	}
}
