/*
 * Shows the jewel screen: a scrolling column of ten equipment parts, five jewel slots for the
 * selected part, the player's total jewel score and power, and the stat bonuses of that part. Init
 * builds the sprites and calls updateSelect(0). updateSelect redraws the slots through drawMain
 * and then the text through drawText, which reads the slot positions that drawMain set. update
 * sends slot taps to the bag picker or the removal panel. Their end callbacks store the mode and
 * jewel key and run the event task, which calls LGameInterface.equipJw and redraws on success.
 */
package game.scene;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CJewel;
import game.data.DBag;
import game.data.DJewel;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OJewelDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * 宝石
 * 
 */
public class SJewel extends SBase {

	ISprite   back;
	IButton   close;
	IViewport viewport;
	/**
	 * One tile per equipment part, index 0 to 9, placed in the viewport; lookups use index + 1 as
	 * the part number.
	 */
	ISprite[] part;
	ISprite   select;
	ISprite   draw;
	/**
	 * Hint markers drawn 10 pixels up and left of each slot, shown when the bag holds jewels and
	 * the slot can take one or still has room to rise in level.
	 */
	ISprite   point[];
	/**
	 * The five slot sprites of the selected part, created lazily in drawMain; tag marks the slot
	 * state: null for open and empty, 1 for locked, 2 for holding a jewel.
	 */
	ISprite[] jewels;

	@Override
	public void Init() {
		back = new ISprite(RF.LoadRes("jewel/back.jpg"));

		close = new IButton(RF.LoadRes("jewel/backButton_0.png"),
				RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click = new ISound("sound/close.wav", 60);

		viewport = new IViewport(0, 100, 115, 642);
		viewport.setZ(10);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;

		part = new ISprite[10];
		for (int i = 0; i < part.length; i++) {
			drawPartOne(i);
			part[i].x = 0;
			// Tile i sits at y = i * 95, so the tenth tile is at 855; z rises with i, so later
			// tiles stack above earlier ones.
			part[i].y = i * 95;
			part[i].setZ(4 + i);
		}
		jewels = new ISprite[5];
		select = new ISprite(RF.LoadRes("jewel/select_part.png"), viewport);
		select.setZ(30);

		draw = new ISprite(480, 800, IColor.Transparent());
		draw.setZ(40);

		point = new ISprite[5];
		for (int i = 0; i < point.length; i++) {
			point[i] = new ISprite(RF.cacheBitmapA("point.png"));
			point[i].setZ(50);
			point[i].visible = false;
		}

		// Must run after the point sprites exist, since drawMain sets their visibility and
		// position.
		updateSelect(0);
	}

	/**
	 * 更新选中状态
	 * 
	 * @param index
	 *             序号
	 */
	public void updateSelect(int index) {
		nowSelect = index;
		select.x = part[index].x;
		select.y = part[index].y;
		// drawMain must come before drawText, because the lock captions in drawText are placed at
		// jewels[j].x/y, which drawMain creates and positions.
		drawMain(index);
		drawText(index);
	}

	/**
	 * Redraws one part tile from scratch: background, icon, name, average jewel level and five
	 * small markers, filled for occupied slots. It is called for every tile in Init and again for
	 * the current part after an equip succeeds.
	 */
	private void drawPartOne(int i) {
		if (part[i] == null) {
			part[i] = new ISprite(IBitmap.CBitmap(106, 90), viewport);
		}
		HashMap<Integer, DJewel> map = RV.User.jewelMap.findPart(i + 1 + "");

		String[] names = new String[] { "发型", "上装", "下装", "袜子", "鞋子", "包", "外套", "项链",
				"耳环", "饰品", };
		part[i].clearBitmap();
		part[i].drawBitmap(RF.LoadRes("jewel/part_back.png"), 0, 0, true);
		part[i].drawBitmap(RF.LoadRes("jewel/icon_" + i + ".png"),
				25, 10, true);
		part[i].drawText(RF.gc6().TColor() + "\\s[18]" + names[i],
				(i == 5 ? 42 : 32), 60);

		int pLevel = 0;
		int nums = 0;
		int[] drawJewel = new int[5];
		Iterator<Map.Entry<Integer, DJewel>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, DJewel> entry = iter.next();
			int index = (int) entry.getKey();
			// Map keys are slot numbers 1 to 5, so key - 1 is the marker index.
			drawJewel[index - 1] = 1;
			DJewel jewel = (DJewel) entry.getValue();
			// A jewel's level is id % 10 + 1; for example, ids 23 and 27 give levels 4 and 8, and
			// integer division below averages them to 6.
			pLevel += (jewel.id % 10 + 1);
			nums++;
		}
		// The guard leaves an empty part showing level 0 instead of dividing by zero.
		if (nums > 0) {
			pLevel /= nums;
		}
		// IVal.Space is shared, so spacing is raised to 1.2 only for the vertical label and then
		// put back to 1.5.
		IVal.Space = 1.2f;
		part[i].drawText("\\s[14]平\\n均\\n等\\n级\\n" + pLevel, 5, 5, 2, IColor.Black());
		IVal.Space = 1.5f;
		// Marker positions inside the tile for slots 1 to 5.
		int[] xs = new int[] { 78, 85, 86, 80, 69, };
		int[] ys = new int[] { 15, 28, 42, 57, 66 };
		for (int j = 0; j < drawJewel.length; j++) {
			part[i].drawBitmap(RF
					.LoadRes(drawJewel[j] == 1 ? "jewel/min_0.png"
							: "jewel/min_2.png"), xs[j], ys[j], true);
		}
		part[i].updateBitmap();

	}

	/**
	 * Redraws the shared overlay: the total score over all ten parts, the player's power, the
	 * summed stat bonuses of part i's jewels, and lock captions on locked empty slots of part i.
	 */
	private void drawText(int i) {
		draw.clearBitmap();
		int score = 0;

		for (int j = 1; j <= 10; j++) {
			HashMap<Integer, DJewel> map = RV.User.jewelMap.findPart(j + "");
			if (map == null) {
				continue;
			}
			Iterator<Map.Entry<Integer, DJewel>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DJewel> entry = iter.next();
				DJewel jewel = (DJewel) entry.getValue();
				// Each jewel adds 3 raised to the digits after the first digit of its id; for
				// example, id 15 adds 3^5 = 243 and id 102 adds 3^2 = 9.
				int term = (int) Math
						.pow(3, Integer.valueOf((jewel.id + "")
								.substring(1)));
				score += term;
			}
		}

		String scoreText = "宝石总评分：" + score;
		int width = IFont.GetWidth(scoreText, 18);
		// The score is right-aligned: text 100 pixels wide starts at x 360 and ends 20 pixels from
		// the 480 edge.
		draw.drawText("\\c[255,255,255]\\s[18]" + scoreText, 480 - width - 20, 135, 2,
				RF.gc4());
		draw.drawText("\\c[255,255,255]\\s[18]" + RV.User.power, 200, 105,
				2, RF.gc1());
		// Indexed by jewel config type, with six types; each jewel's num is added to its type's
		// total.
		int[] powers = new int[6];
		HashMap<Integer, DJewel> map = RV.User.jewelMap.findPart((i + 1) + "");
		Iterator<Map.Entry<Integer, DJewel>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, DJewel> entry = iter.next();
			DJewel jewel = (DJewel) entry.getValue();
			CJewel jewelCof = jewel.finidCof();
			powers[jewelCof.type] += jewelCof.num;
		}

		// Two columns 160 apart starting at x 150, in 30-pixel rows from y 635; for example, j = 3
		// goes to x 310, y 665.
		for (int j = 0; j < powers.length; j++) {
			draw.drawText(
					"\\s[18]\\c[0,0,0]" + RF.typeForName(j) + " + "
							+ powers[j], (j % 2) * (160) + 150, (j / 2)
							* (30) + 635);
		}

		for (int j = 0; j < 5; j++) {
			DJewel jw = RV.User.jewelMap.findJewel((i + 1) + "",
					j + 1);
			if (jw == null) {
				ISprite sp = jewels[j];
				// These captions mirror the lock rules in drawMain: slot 3 needs level 32, slot 4
				// needs level 48 and slot 5 needs VIP level 7.
				if (j == 2 && RV.User.level.level < 32) {
					// 32级开启！
					draw.drawText("\\s[16]\\c[0,0,0]32级开启", (int) (sp.x + 5),
							(int) (sp.y + 80));
				}
				if (j == 3 && RV.User.level.level < 48) {
					// 48级开启！
					draw.drawText("\\s[16]\\c[0,0,0]48级开启", (int) (sp.x + 5),
							(int) (sp.y + 80));
				}
				if (j == 4 && RV.User.vipLevel < 7) {
					// vip开启！
					draw.drawText("\\s[16]\\c[0,0,0]贵宾7开启", (int) (sp.x + 2),
							(int) (sp.y + 80));
				}
			}
		}
		draw.updateBitmap();
	}

	/**
	 * Positions and redraws the five slot sprites of part index and records each slot's state in
	 * tag, which update reads to choose between the bag picker, the removal panel or nothing.
	 */
	private void drawMain(int index) {
		int[] xs = new int[] { 257, 139, 376, 193, 324 };
		int[] ys = new int[] { 217, 332, 332, 457, 457 };
		for (int i = 0; i < 5; i++) {
			if (jewels[i] == null) {
				jewels[i] = new ISprite(78, 78, IColor.Transparent());
			}
			jewels[i].clearBitmap();
			// The tag is cleared first, so an open slot ends with null unless a lock rule below
			// sets it to 1.
			jewels[i].tag = null;
			DJewel jw = RV.User.jewelMap.findJewel((index + 1) + "", i + 1);
			if (jw == null) {
				jewels[i]
						.drawBitmap(RF.LoadRes("jewel/jewel_back.png"), 3, 3, true);
				if (i == 2 && RV.User.level.level < 32) {
					jewels[i].drawBitmap(RF.LoadRes("jewel/lock.png"), 3,
							3, true);
					jewels[i].tag = 1;
				}
				if (i == 3 && RV.User.level.level < 48) {
					jewels[i].drawBitmap(RF.LoadRes("jewel/lock.png"), 3,
							3, true);
					jewels[i].tag = 1;
				}
				if (i == 4 && RV.User.vipLevel < 7) {
					jewels[i].drawBitmap(RF.LoadRes("jewel/lock.png"), 3,
							3, true);
					jewels[i].tag = 1;
				}
				if (jewels[i].tag == null) {
					point[i].visible = (RV.User.bag.jewelBag.size() > 0);
				}
			} else {
				CJewel jewelCof = jw.finidCof();
				LItemDis.drawItemInSP(0, 0, jewelCof, false, 0, false, jewels[i]);
				jewels[i].tag = 2;
				// A filled slot shows the marker only while its level, id % 10 + 1, is at most 9;
				// for example, id 18 shows it and id 19 (level 10) does not.
				point[i].visible = ((RV.User.bag.jewelBag.size() > 0) && (jewelCof.id % 10 + 1 <= 9));

			}
			jewels[i].updateBitmap();
			point[i].x = xs[i] - 10;
			point[i].y = ys[i] - 10;
			jewels[i].x = xs[i];
			jewels[i].y = ys[i];
			jewels[i].setZ(40);
		}

	}

	/**
	 * True when the bag holds any jewel; it is static so it can be checked without an instance of
	 * this scene.
	 */
	public static boolean haveJump() {
		return RV.User.bag.jewelBag.size() > 0;
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		if (oSelect != null) {
			if (oSelect.update()) {
				return;
			}
		}
		if (oJewelDis != null) {
			if (oJewelDis.update()) {
				return;
			}
		}
		if (viewport.updateMove()) {
			return;
		}
		for (int i = 0; i < part.length; i++) {
			if (part[i].isSelected() && IInput.OnTouchUp) {
				// Clearing OnTouchUp stops the same release from also triggering a later check.
				IInput.OnTouchUp = false;
				updateSelect(i);
				return;
			}
		}

		for (int i = 0; i < jewels.length; i++) {
			if (jewels[i].isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				Integer n = (Integer) jewels[i].tag;
				nowIndex = i;
				// For an open slot, the jewel bag picker opens; a chosen jewel is sent with isDel
				// 0 for slot nowIndex of part nowSelect.
				if (n == null) {
					// 镶嵌宝石
					oSelect = new SBagSelectEX<String>(DBag.itemType.jewel,
							new ArrayList<String>());
					oSelect.end = new SBagSelectEX.endDo() {
						@Override
						public void Do(Object obj) {
							if (obj != null) {
								isDel = 0;
								DJewel jw = (DJewel) obj;
								selectOne = jw.key;
								RV.rTask.runTask(event);
							}
						}
					};
					return;
				} else if (n == 2) { // 卸下宝石

					// For a filled slot, the removal panel gets the jewel; its result array holds
					// the isDel mode at 0 and the jewel whose key is sent at 1, and the slots are
					// redrawn whether or not anything was chosen.
					DJewel jw = RV.User.jewelMap
							.findJewel((nowSelect + 1) + "", i + 1);

					oJewelDis = new OJewelDis(jw, nowSelect, nowIndex);
					oJewelDis.end = new OEndDo() {

						@Override
						public void endDo(Object obj) {
							oJewelDis = null;
							if (obj != null) {
								Object[] oo = (Object[]) obj;
								isDel = (int) oo[0];
								DJewel jw = (DJewel) oo[1];
								selectOne = jw.key;
								RV.rTask.runTask(event);
							}
							updateSelect(nowSelect);
						}
					};
				}
				// A tap on a locked slot (tag 1) does nothing but still uses up the release.
				return;
			}
		}

		close.update();
		if (close.isClick()) {
			// The scene switch waits for the transition, then frees this scene's sprites and opens
			// SMain.
			RF.sceneStart2(new IPlane.OnEndWait() {

				@Override
				public void endDo(IPlane e) {
					SJewel.this.dispose();
					IVal.scene = new SMain();
				}
			});

		}

	}

	@Override
	public void dispose() {
		// Frees every sprite created in Init and drawMain; drawMain runs from Init, so each jewels
		// entry exists by then.
		draw.dispose();
		back.dispose();
		close.dispose();
		for (int i = 0; i < part.length; i++) {
			part[i].dispose();
		}
		viewport.dispose();
		select.dispose();
		for (int i = 0; i < jewels.length; i++) {
			jewels[i].dispose();
		}
		for (int i = 0; i < point.length; i++) {
			point[i].disposeMin();

		}
		point = null;

	}

	/**
	 * isDel and selectOne hold the mode and jewel key for the pending equip call; both are set
	 * just before event is queued.
	 */
	int isDel;
	String selectOne;

	/**
	 * A task run through RV.rTask: event() calls LGameInterface.equipJw with 1-based part and slot
	 * numbers and stores whether it succeeded. callBackEvent() then plays a sound and redraws the
	 * slots, overlay and part tile, but only on success.
	 */
	RT.Event event = new RT.Event() {
		@Override
		public boolean event() {
			try {
				success = LGameInterface.equipJw(nowSelect + 1, nowIndex + 1,
						selectOne, isDel);
			} catch (JSONException e1) {
				// A JSON parse failure counts as failure, so callBackEvent redraws nothing.
				success = false;
				e1.printStackTrace();
			}
			return false;
		}

		boolean success;

		@Override
		public boolean callBackEvent() {
			if (success) {
				// Volume scales with the saved sound setting; a setting of 1 gives 80.
				IAudio.PalyerSE("music/system/gem.wav", RV.saveData.sound * 80);
				updateSelect(nowSelect);
				drawPartOne(nowSelect);
			}
			return false;
		}

	};

	SBagSelectEX<String> oSelect;
	OJewelDis oJewelDis;
	/**
	 * nowSelect is the selected part, 0 to 9, and nowIndex is the tapped slot, 0 to 4.
	 */
	int nowSelect;
	int nowIndex;

}
