/*
 * Builds and runs a modal panel for raising the rank of the equipment in slot `part`. The
 * constructor loads that slot's equipment data and creates sprites placed relative to the centred
 * background. It then draws the equipment's name, level and stats, current and next-rank status,
 * gold held and needed, required level, and the materials needed (item 80, plus copies of the same
 * equipment when the rank needs them). The owner must set `end` and call update() every frame:
 * close disposes everything and calls end.endDo(null). The rank button sends rankUpEvent to
 * RV.rTask, and its callback redraws the panel from the re-read data.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CEquip;
import game.conf.CItem;
import game.data.DEquip;
import game.data.DItem;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class OEquipRankUp {
	/**
	 * Written by event() and read by callBackEvent(), so the two phases of one rank-up share the
	 * result through this field; it is false when the call throws JSONException.
	 */
	boolean rankUpSuccess = false;
	RT.Event rankUpEvent = new RT.Event() {
		@Override
		public boolean event() {
			try {
				rankUpSuccess = LGameInterface.equipRankUp(part);
			} catch (JSONException e) {
				rankUpSuccess = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// The redraw runs only on success. The material slots are rebuilt a second time after
			// getEquipDataWithPart re-reads the slot, so the slot count follows needSelf at the
			// new rank. drawMetNumDis must come after that rebuild because it draws into the newly
			// created count sprites.
			if (rankUpSuccess) {
				// 播放升级音效
				IAudio.PalyerSE("music/system/powerup.wav", RV.saveData.sound * 80);
				disposeMetalDis();
				initMetalDis();
				getEquipDataWithPart();
				drawEquipMsg();
				drawGoldISprite();
				drawLevelISprite();
				drawNextRankISprite();
				drawThisRankISprite();
				playAnim();
				disposeMetalDis();
				initMetalDis();
				drawMetNumDis();
				drawNeedGoldMsg();
				// 触发引导
				if (RF.isTeach(0, 53)) {
					RV.teach.addTask("我们的星实力已经大幅度提升了！");
					RV.teach.addTask("进阶是最大程度提高星实力的方法，以后可别忘了呦。");
					RV.teach.addTask("好了，让我们现在去完成本篇最后一个\\c[210,20,20]任务\\c[57,58,63]吧。");
					RV.teach.addTask("点击\\c[210,20,20]关闭\\c[57,58,63]", closeButton);
				}
			}
			return false;
		}
	};

	/**
	 * Slot index used both to look up the equipment in RV.User.equipsHashMap and as the argument
	 * to LGameInterface.equipRankUp.
	 */
	public int part;
	/**
	 * Folder prefix for the background and button images.
	 */
	String southPathString;

	/**
	 * 构造
	 * 
	 * @param part
	 *            星的位置
	 */
	public OEquipRankUp(int part) {
		this.part = part;
		southPathString = "character/details/";
		// Order matters: the background must exist before every sprite placed from its x/y, and
		// getEquipDataWithPart must fill equipData/equipConf before initItemDis and initMetalDis
		// read them.
		initZZIsprite();
		initBackISprite();
		getEquipDataWithPart();
		initEquipMsg();
		initGoldIsprite();
		initItemDis();
		initLevelISprite();
		initMetalDis();
		initNextRankISprite();
		initRankButton();
		initCloseButton();
		initThisRankISprite();
		initNeedGoldMsg();
		
		// Drawing starts only after every init, since each draw method writes into a sprite an
		// init method created.
		drawNeedGoldMsg();
		drawEquipMsg();
		drawGoldISprite();
		drawLevelISprite();
		drawMetNumDis();
		drawNextRankISprite();
		drawThisRankISprite();

		// Runs after initItemDis because the effect is positioned from itemDis.msgISprite.
		initRankAnim();
		// 触发引导
		if (RF.isTeach(0, 52)) {
			RV.teach.addTask("点击\\c[210,20,20]进阶\\c[57,58,63]。", rankButton);
		}
	}

	/**
	 * 构造升级级特效图像
	 */
	public void initRankAnim() {
		// The effect sits 10 px inside the equipment icon at z backISprite.z + 10 (20010), above
		// the panel layers at 20001 and 20005.
		Bitmap[] bmp = { RF.LoadRes("particle/l1.png"), RF.LoadRes("particle/l2.png") };
		RankAnim = new IParticle(bmp, 40, 30, 1, null);
		RankAnim.radii = 150;
		RankAnim.x = itemDis.msgISprite.x + 10;
		RankAnim.y = itemDis.msgISprite.y + 10;
		RankAnim.setZ(backISprite.z + 10);
	}

	/**
	 * 播放动画
	 */
	public void playAnim() {
		RankAnim.play();
		RF.flash(IColor.White(), 10);
	}

	/**
	 * 构造关闭按钮
	 */
	public void initCloseButton() {
		// Right-aligned to the background's right edge. At z 20001 it sits above the background
		// (20000) and the mask (19999).
		closeButton = new IButton(RF.LoadRes(southPathString + "button_close_0.png"), RF.LoadRes(southPathString + "button_close_1.png"));
		closeButton.setX(backISprite.x + backISprite.width - closeButton.width());
		closeButton.setY(backISprite.y + closeButton.height() - 40);
		closeButton.setZ(20001);
		closeButton.click = new ISound("sound/close.wav", 60);
	}

	/**
	 * 释放此窗口
	 */
	public void dispoes() {
		// The four material fields are null-checked because disposeMetalDis nulls them, and the
		// second slot and its count exist only when the rank needs copies of the equipment.
		backISprite.dispose();
		closeButton.dispose();
		equipMsg.dispose();
		goldISprite.dispose();
		itemDis.dispose();
		levelISprite.dispose();
		if (metalDis1 != null) {
			metalDis1.dispose();
		}
		if (metalDis2 != null) {
			metalDis2.dispose();
		}
		if (metNumdis1 != null) {
			metNumdis1.dispose();
		}
		if (metNumdis2 != null) {
			metNumdis2.dispose();
		}
		needGoldMsg.dispose();
		RankAnim.dispose();
		rankButton.dispose();
		thisRankStatusISprite.dispose();
		nextRankStatusISprite.dispose();
		zzISprite.dispose();
	}

	/**
	 * 获取装备的配置信息
	 */
	public void getEquipDataWithPart() {
		// Caches the equipment and its configuration for every draw method. If the slot is empty,
		// the panel disposes itself and ends at once.
		DEquip equip = RV.User.equipsHashMap.getEquip(part);
		if (equip != null) {
			equipData = equip;
			equipConf = equip.getCof();
		} else {
			dispoes();
			end.endDo(null);
		}
	}

	/**
	 * 背景遮罩
	 */
	ISprite zzISprite;

	/**
	 * 构造背景遮罩
	 */
	public void initZZIsprite() {
		// The mask's z is 19999, one layer under the background, so it covers what lies behind the
		// panel.
		zzISprite = RF.MakerMask(19999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}

	/**
	 * 需要金币提示
	 */
	ISprite needGoldMsg;

	/**
	 * 构造需要金币
	 */
	public void initNeedGoldMsg() {
		needGoldMsg = new ISprite(200, 20, IColor.Transparent());
		needGoldMsg.x = backISprite.x + 27;
		needGoldMsg.y = backISprite.y + 451;
		needGoldMsg.setZ(20001);
	}

	/**
	 * 绘制需要的金币
	 */
	public void drawNeedGoldMsg() {
		// The cost is indexed by the current rank. The text turns red when money is below it: for
		// example, money 500 against a cost of 800 is shown red.
		int needGold[] = CEquip.needGold;
		String rankGoldString = needGold[equipData.rank] + "";
		String colorStr;
		if (RV.User.money >= needGold[equipData.rank]) {
			colorStr = RF.colorToString(RF.getDefColorText());
		} else {
			colorStr = RF.colorToString(IColor.Red());
		}
		needGoldMsg.clearBitmap();
		// \c[r,g,b] and \s[n] are inline colour and font-size codes in the text passed to
		// drawText.
		needGoldMsg.drawText("\\c[" + colorStr + "]\\s[16]需要金币：" + rankGoldString, 5, 2, 0, null);
		needGoldMsg.updateBitmap();
	}

	/**
	 * 构造背景
	 */
	public void initBackISprite() {
		backISprite = new ISprite(RF.LoadRes(southPathString + "back_rank_up.png"));
		// Centres the background on point (240, 400); a 400 px wide image gives x = 40.
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(20000);
	}

	/**
	 * 背景
	 */
	ISprite backISprite;
	/**
	 * 需要等级
	 */
	ISprite levelISprite;

	/**
	 * 构造需要等级
	 */
	public void initLevelISprite() {
		levelISprite = new ISprite(235, 30, IColor.Transparent());
		levelISprite.x = backISprite.x + 29;
		levelISprite.y = backISprite.y + 492;
		levelISprite.setZ(20001);
	}

	/**
	 * 绘制等级
	 */
	public void drawLevelISprite() {
		int needLevel[] = CEquip.needLevel;
		levelISprite.clearBitmap();
		// Shows the current equipment level over the level needed at this rank, for example
		// "+15/20", with the numbers in the RF.gc1() colour and the label in 27,34,27.
		int r = RF.gc1().R;
		int g = RF.gc1().G;
		int b = RF.gc1().B;
		String levelString = "进阶需要等级：" + "\\c[" + r + "," + g + "," + b + "]\\s[14]" + equipData.level
				+ "/" + needLevel[equipData.rank];
		levelISprite.drawText("\\c[27,34,27]\\s[14]" + levelString, 5, 3, 0, null);
		levelISprite.updateBitmap();
	}

	/**
	 * 进阶星
	 */
	LItemDis itemDis;
	CEquip equipConf;

	/**
	 * 构造进阶星
	 */
	public void initItemDis() {
		float x = backISprite.x + 20;
		float y = backISprite.y + 71;
		int z = 20001;
		// Shows the equipment's icon from equipConf at the top left of the panel.
		itemDis = new LItemDis(false, true, equipConf, null, false, 0, false, false, null, x, y, z);
	}

	/**
	 * 装备及当前强化等级
	 */
	ISprite equipMsg;
	DEquip equipData;

	/**
	 * 构造装备信息
	 */
	public void initEquipMsg() {
		equipMsg = new ISprite(264, 75, IColor.Transparent());
		equipMsg.x = backISprite.x + 109;
		equipMsg.y = backISprite.y + 72;
		equipMsg.setZ(20001);
	}

	/**
	 * 绘制装备名和等级
	 */
	public void drawEquipMsg() {
		equipMsg.clearBitmap();
		String nameString = equipConf.nameString;
		int Rank = equipData.rank;
		String levelString = equipData.level + "";
		// The rank badge image is chosen by rank number ("rank_" + rank + ".png"); the name and
		// "+level" start at x 35, to its right.
		equipMsg.drawBitmap(RF.LoadRes("rank_" + Rank + ".png"), 5, 2, true);
		String colString = RF.colorToString(RF.getDefColorText());
		equipMsg.drawText("\\c[" + colString + "]\\s[18]" + nameString + " \\c[" + colString + "]\\s[18]+" + levelString, 35, 4, 0, null);
		// index counts only non-zero stats and lays them out in two columns. For example, the
		// third non-zero stat (index 2) lands at x = 2 % 2 * 125 + 12 = 12 and y = 2 / 2 * 25 + 32
		// = 57. The loop runs over DStatus.statusName.length, so equipConf.statusName must hold at
		// least that many keys.
		int index = 0;
		for (int i = 0; i < DStatus.statusName.length; i++) {
			String keyString = equipConf.statusName.get(i);
			int status = equipData.realStatus.status[i];
			String cNameString = LBase.getStatusString(keyString);
			if (status != 0) {
				String disString = "\\c[" + colString + "]\\s[14]" + cNameString + "  +" + status;
				int x = index % 2 * 125 + 12;
				int y = index / 2 * 25 + 32;
				equipMsg.drawText(disString, x, y, 0, null);
				index++;
			}
		}
		equipMsg.updateBitmap();
	}

	/**
	 * 当前等级属性
	 */
	ISprite thisRankStatusISprite;

	/**
	 * 构造当前等级属性
	 */
	public void initThisRankISprite() {
		thisRankStatusISprite = new ISprite(141, 117, IColor.Transparent());
		thisRankStatusISprite.x = backISprite.x + 22;
		thisRankStatusISprite.y = backISprite.y + 183;
		thisRankStatusISprite.setZ(20001);
	}

	/**
	 * 绘制当前等级属性
	 */
	public void drawThisRankISprite() {
		thisRankStatusISprite.clearBitmap();
		// Shows the user's total realStatus, not the equipment's own stats. Each line is centred
		// by subtracting half its width at size 16 from half the sprite width. Zero values are
		// skipped, and rows advance 18 px only for lines that are drawn.
		int index = 0;
		for (int i = 0; i < equipConf.statusName.size(); i++) {
			String statusString = DStatus.statusName[i];
			int status = RV.User.realStatus.status[i];
			String disString = statusString + "：" + status;
			String colString = RF.colorToString(RF.getDefColorText());
			if (status != 0) {
				int x = thisRankStatusISprite.width / 2 - IFont.GetWidth(disString, 16) / 2;
				int y = index * 18 + 4;
				thisRankStatusISprite.drawText("\\c[" + colString + "]\\s[16]" + disString, x, y, 0, null);
				index++;
			}
		}
		thisRankStatusISprite.updateBitmap();
	}

	/**
	 * 下一等级属性
	 */
	ISprite nextRankStatusISprite;

	/**
	 * 构造下一等级属性
	 */
	public void initNextRankISprite() {
		nextRankStatusISprite = new ISprite(141, 117, IColor.Transparent());
		nextRankStatusISprite.x = backISprite.x + 231;
		nextRankStatusISprite.y = backISprite.y + 183;
		nextRankStatusISprite.setZ(20005);
	}

	/**
	 * 绘制下一等级属性
	 */
	public void drawNextRankISprite() {
		nextRankStatusISprite.clearBitmap();

		int index = 0;
		// The preview scales the user's current totals by a percentage set by equipConf.lv: lv 3
		// gives 3%, lv 4 gives 6%, lv 5 gives 12%, lv 6 gives 22%, and any other lv gives 0. The
		// int cast truncates, so 200 at lv 6 becomes 244. Unlike the current-rank list, zero
		// values are also drawn here, in blue.
		for (int i = 0; i < equipConf.statusName.size(); i++) {
			float addpre = 0;
			if (equipConf.lv == 3) {
				addpre = 0.03f;
			}
			if (equipConf.lv == 4) {
				addpre = 0.06f;
			}
			if (equipConf.lv == 5) {
				addpre = 0.12f;
			}
			if (equipConf.lv == 6) {
				addpre = 0.22f;
			}
			int status = (int) (1.0f * RV.User.realStatus.status[i] * (1.0f + addpre));
			String cNameString = DStatus.statusName[i];

			String disString = cNameString + "：" + status;
			String colString = "0,0,235";
			int x = nextRankStatusISprite.width / 2 - IFont.GetWidth(disString, 16) / 2;
			int y = index * 18 + 4;
			nextRankStatusISprite.drawText("\\c[" + colString + "]\\s[16]" + disString, x, y, 0, null);
			index++;
		}
		nextRankStatusISprite.updateBitmap();
	}

	/**
	 * 金币数量
	 */
	ISprite goldISprite;

	/**
	 * 构造持有金币
	 */
	public void initGoldIsprite() {
		goldISprite = new ISprite(130, 26, IColor.Transparent());
		goldISprite.x = backISprite.x + 272;
		goldISprite.y = backISprite.y + 489;
		goldISprite.setZ(20001);
	}

	/**
	 * 绘制持有金币
	 */
	public void drawGoldISprite() {
		goldISprite.clearBitmap();
		String goldMsg = RV.User.money + "";
		String colString = RF.colorToString(RF.getDefColorText());
		// \b[...] puts the gold icon inline before the amount.
		goldISprite.drawText("\\b[res/gold_1.png]\\c[" + colString + "]\\s[16]" + goldMsg, 5, 2, 0, null);
		goldISprite.updateBitmap();
	}

	/* ---------------- 分割线 ---------------- */

	/**
	 * 所需金属
	 */
	LItemDis metalDis1;
	LItemDis metalDis2;
	ISprite metNumdis1;
	ISprite metNumdis2;

	/**
	 * 构造物品
	 */
	public void initMetalDis() {
		// Slot 1 always shows item 80. A second slot with this equipment's own icon appears only
		// when needSelf at the current rank is above 0. RF.getCenterX spreads `size` slots across
		// the span from startX to endX.
		int size;
		int[] needSelf = CEquip.needSelf;
		if (needSelf[equipData.rank] > 0) {
			size = 2;
		} else {
			size = 1;
		}
		float startX = backISprite.x + 30;
		float endX = backISprite.x + 365;
		float y = backISprite.y + 347;
		int z = 20001;

		CItem itemData = LBase.getItemWithID(80);
		float x = RF.getCenterX(startX, endX, size, 1, 80);

		metalDis1 = new LItemDis(false, true, itemData, null, false, 0, false, false, null, x, y, z);
		metNumdis1 = new ISprite(100, 20, IColor.Transparent());
		// Centres the 100 px count sprite under the icon by subtracting half its width (50) from
		// the icon's centre.
		metNumdis1.x = metalDis1.msgISprite.x + metalDis1.msgISprite.width / 2 - 50;
		metNumdis1.y = backISprite.y + 417;
		metNumdis1.setZ(20001);
		if (size == 2) {
			x = RF.getCenterX(startX, endX, size, 2, 80);
			metalDis2 = new LItemDis(false, true, equipConf, null, false, 0, false, false, null, x, y, z);
			metNumdis2 = new ISprite(100, 20, IColor.Transparent());
			metNumdis2.x = metalDis2.msgISprite.x + metalDis2.msgISprite.width / 2 - 50;
			metNumdis2.y = backISprite.y + 417;
			metNumdis2.setZ(20001);
		}
	}

	/**
	 * 释放金属对象
	 */
	public void disposeMetalDis() {
		// Must run before initMetalDis, which overwrites these fields without disposing them.
		// Nulling the fields lets dispoes and drawMetNumDis tell which slots exist.
		if (metalDis1 != null) {
			metalDis1.dispose();
			metalDis1 = null;
		}
		if (metalDis2 != null) {
			metalDis2.dispose();
			metalDis2 = null;
		}
		if (metNumdis1 != null) {
			metNumdis1.dispose();
			metNumdis1 = null;
		}
		if (metNumdis2 != null) {
			metNumdis2.dispose();
			metNumdis2 = null;
		}
	}

	/**
	 * 绘制金属
	 */
	public void drawMetNumDis() {
		int needMeteal[] = CEquip.needMeteal;
		int needMetal2[] = CEquip.needSelf;
		// Counts are shown as have/need. A missing item 80 counts as 0, and equipment copies are
		// counted by equipData.id. For example, 3 held against 5 needed shows "3/5" in red.
		DItem met1 = LBase.findItemInBag(80);
		int met2 = LBase.findEquipNumInBag(equipData.id);
		int num = (met1 == null) ? 0 : met1.num;
		String metDis1 = num + "/" + needMeteal[equipData.rank];
		String metDis2 = met2 + "/" + needMetal2[equipData.rank];
		int x = metNumdis1.width / 2 - IFont.GetWidth(metDis1, 14) / 2;
		int y = 7;
		String colorString;
		if (num < needMeteal[equipData.rank]) {
			colorString = RF.colorToString(IColor.Red());
		} else {
			colorString = RF.colorToString(RF.getDefColorText());
		}
		metNumdis1.clearBitmap();
		metNumdis1.drawText("\\c[" + colorString + "]\\s[14]" + metDis1, x, y, 0, null);
		// The second count is drawn only when initMetalDis built the second slot, even though met2
		// is always looked up.
		if (metNumdis2 != null) {
			metNumdis2.clearBitmap();
			if (met2 < needMetal2[equipData.rank]) {
				colorString = RF.colorToString(IColor.Red());
			} else {
				colorString = RF.colorToString(RF.getDefColorText());
			}
			x = metNumdis2.width / 2 - IFont.GetWidth(metDis2, 14) / 2;
			y = 7;
			metNumdis2.drawText("\\c[" + colorString + "]\\s[14]" + metDis2, x, y, 0, null);
			metNumdis2.updateBitmap();
		}
		metNumdis1.updateBitmap();
	}

	/**
	 * 星进阶特效
	 */
	IParticle RankAnim;

	/**
	 * 进阶按钮
	 */
	IButton rankButton;

	/**
	 * 构造进阶按钮
	 */
	public void initRankButton() {
		rankButton = new IButton(RF.LoadRes(southPathString + "button_rank_up_0.png"),
				RF.LoadRes(southPathString + "button_rank_up_1.png"),
				"  ", null, true);
		rankButton.setX(backISprite.x + 158);
		rankButton.setY(backISprite.y + 534);
		rankButton.setZ(20001);
	}

	/**
	 * 进阶按钮事件
	 */
	public void updateRankButton() {
		// A click hands rankUpEvent to RV.rTask, which runs event() and then callBackEvent().
		if (rankButton != null) {
			rankButton.update();
			if (rankButton.isClick()) {
				RV.rTask.runTask(rankUpEvent);
			}
		}
	}

	/**
	 * 结束事件
	 */
	public OEndDo end;

	/**
	 * 关闭按钮
	 */
	IButton closeButton;

	/**
	 * 升级入口
	 * 
	 * @return 是否在运作
	 */
	public boolean update() {
		// Meant to be called every frame. A close click takes priority, and the rank button is not
		// updated in that frame; this code always returns true.
		closeButton.update();
		if (closeButton.isClick()) {
			dispoes();
			end.endDo(null);
		} else {
			updateRankButton();
		}
		return true;
	};

}
