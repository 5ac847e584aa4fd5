/*
 * An equipment strengthening popup for one equipment slot: it draws a dimmed mask, a background,
 * an info panel, three stat preview panels, three upgrade buttons (one level, ten levels, and as
 * many levels as the user's money allows) and a particle effect over the item icon. The
 * constructor loads the equipment first and creates the background before the other parts, because
 * every later init and draw reads equipData or equipConf and places itself as an offset from
 * backISprite. Each frame the caller runs update(). A clicked upgrade button stores a level count
 * and submits levelUpEquip to RV.rTask; its callBackEvent() reads the result that event() stored,
 * reloads the equipment and redraws every panel. Closing disposes all parts and calls
 * end.endDo(null).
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
import game.data.DBag;
import game.data.DEquip;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class OEquipLevelUp {

	ISprite backISprite;
	ISprite zzISprite;
	ISprite msgISprite;
	ISprite levelOneStatus;// 一级属性状态
	ISprite levelTenStatus;// 十级属性状态
	ISprite levelMaxStatus;// 最大级属性状态
	IButton closeButton;// 关闭按钮
	IButton levelUpButton;// 属性强化按钮
	IButton levelUpTenButton;// 十级属性强化
	IButton levelUpAllButton;// 最大级属性强化

	LItemDis itemIconDis;// 道具图标

	String southPathString;// 资源路径

	// 记录等级
	public int part;
	/**
	 * Number of levels asked for by the last clicked upgrade button; levelUpEquip.event() reads
	 * this shared field, so it is set before the task is submitted.
	 */
	int level;
	/**
	 * Highest level the user's current money can reach, from getMaxLevel; recomputed after each
	 * upgrade attempt.
	 */
	int maxlevel;
	DEquip equipData;
	CEquip equipConf;

	// 结束回调
	public OEndDo end;

	// 特效
	IParticle levelUpAnim;

	// 升级操作的返回值
	boolean levelUpSuccess;

	OTitle goldTitle;

	/**
	 * Set to true at the end of the constructor and to false by dispose().
	 */
	boolean digFalg;

	public void initIParticle() {
		// 粒子
		Bitmap[] bmp = new Bitmap[2];
		bmp[0] = RF.LoadRes("particle/l1.png");
		bmp[1] = RF.LoadRes("particle/l2.png");

		// The particle is placed 10 px off the icon sprite and above the background, so it needs
		// itemIconDis and backISprite to exist; the constructor calls this after initItemDis().
		levelUpAnim = new IParticle(bmp, 30, 30, 1, null);
		levelUpAnim.radii = 150;
		levelUpAnim.x = itemIconDis.msgISprite.x + 10;
		levelUpAnim.y = itemIconDis.msgISprite.y + 10;
		levelUpAnim.setZ(backISprite.z + 10);
	}

	/**
	 * 播放强化成功的粒子效果
	 */
	public void playParticle() {
		levelUpAnim.play();
	}

	/**
	 * 获得本次最大强化等级
	 * 
	 * @param level
	 * @return
	 */
	public int getMaxLevel(int level) {
		// Going from level i to i+1 costs 2i²+3i+5. Costs are added from the current level while
		// the total stays within RV.User.money, and the first level that can't be paid for is
		// returned. Example: at level 0 with 20 money, i=0 costs 5 (sum 5), i=1 costs 10 (sum 15),
		// i=2 costs 19 and 34 > 20, so 2 is returned.
		int sumMoney = 0;
		for (int i = level; i < RV.User.level.level * 2; i++) {
			int needMoney = i * i * 2 + i * 3 + 5;
			if (sumMoney + needMoney > RV.User.money) {
				return i;
			}
			sumMoney += needMoney;
		}
		// Every step up to the cap was affordable, so the cap of user level × 2 − 1 is returned.
		// This also happens when the current level is already at or above user level × 2, because
		// then the loop never runs.
		return RV.User.level.level * 2 - 1;
	}

	/**
	 * 升级任务
	 */
	RT.Event levelUpEquip = new RT.Event() {
		@Override
		public boolean event() {
			try {
				// A JSONException is counted as a failed upgrade, the same as a false result from
				// the call.
				levelUpSuccess = LGameInterface.equipLevelup(part, level);
			} catch (JSONException e) {
				levelUpSuccess = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// Only a success plays the sound, particles and white flash; the refresh below runs
			// either way.
			if (levelUpSuccess) {
				IAudio.PalyerSE("sound/equip.wav", RV.saveData.sound * 80);
				playParticle();
				RF.flash(IColor.White(), 15);
			}
			// Re-reads the slot so equipData holds the new level; maxlevel and the level gap dl
			// feed the button costs and the max preview.
			getEquipWithPart(part);
			maxlevel = getMaxLevel(equipData.level);
			int dl = maxlevel - equipData.level;

			drawMsgISprite();
			// Redraws the gold display so it shows the money after the upgrade.
			goldTitle.updateDrawBackSP();
			drawLevelUpButton();
			drawLevvelUpTenButton();
			drawLevelUpAllButton();
			drawLevelSprite(equipData.level, 1, levelOneStatus);
			drawLevelSprite(equipData.level, 10, levelTenStatus);
			drawLevelSprite(equipData.level, dl, levelMaxStatus);
			return false;
		}
	};

	/**
	 * 根据部位获得相对相装备
	 */
	public void getEquipWithPart(int part) {
		DEquip equip = RV.User.equipsHashMap.getEquip(part);
		if (equip != null) {
			equipData = equip;
			// The config is looked up by the equipment id as an equipment type; it supplies the
			// name, stat keys, base stats and lv used when drawing.
			equipConf = (CEquip) equipData.findConf(equipData.id, DBag.itemType.equip);
		} else {
			// An empty slot closes the popup through the same path as the close button.
			dispose();
			end.endDo(null);
		}
		maxlevel = getMaxLevel(equip.level);
	}

	public OEquipLevelUp(int part) {
		this.part = part;
		getEquipWithPart(part);
		// Must be set before the init calls below, since they build asset paths from it.
		southPathString = "character/details/";
		// 加载
		initBackIsprite();// 界面背景
		initZZISprite();// 透明黑
		initCloseButton();// 关闭按钮
		initLevelUpButton();// 属性强化按钮
		initLevelUpTenButton();
		initLevelUpAllButton();
		initMsgIsprite();
		initItemDis();// 道具图标
		initlevelStatus();// 属性状态
		// 绘制
		drawMsgISprite();
		drawLevelUpButton();
		drawLevvelUpTenButton();
		drawLevelUpAllButton();
		drawLevelSprite(equipData.level, 1, levelOneStatus);
		drawLevelSprite(equipData.level, 10, levelTenStatus);
		drawLevelSprite(equipData.level, maxlevel - equipData.level, levelMaxStatus);
		initIParticle();

		// Created last; levelUpEquip's callback redraws it after each upgrade.
		goldTitle = new OTitle(292, 102, 20001, 1, null, false);
		digFalg = true;

	}

	public void initMsgIsprite() {
		msgISprite = new ISprite(264, 75, IColor.Transparent());
		msgISprite.x = backISprite.x + 121;
		msgISprite.y = backISprite.y + 74;
		msgISprite.setZ(20001);
	}

	public void initlevelStatus() {
		// Three 112×154 panels in one row at y+160: the ten-level preview on the left, the
		// next-level preview in the middle and the max preview on the right, matching the button x
		// offsets 16, 154 and 292.
		levelOneStatus = new ISprite(112, 154, IColor.Transparent());
		levelTenStatus = new ISprite(112, 154, IColor.Transparent());
		levelMaxStatus = new ISprite(112, 154, IColor.Transparent());
		// 坐标
		levelOneStatus.x = backISprite.x + 154;
		levelOneStatus.y = backISprite.y + 160;
		levelTenStatus.x = backISprite.x + 34;
		levelTenStatus.y = backISprite.y + 160;
		levelMaxStatus.x = backISprite.x + 273;
		levelMaxStatus.y = backISprite.y + 160;
		// Z
		levelOneStatus.setZ(20001);
		levelTenStatus.setZ(20001);
		levelMaxStatus.setZ(20001);

	}

	/**
	 * 绘制要强化的装备的基本信息
	 */
	public void drawMsgISprite() {
		msgISprite.clearBitmap();
		String colString = RF.colorToString(RF.getDefColorText());
		// 名字
		String nameString = equipConf.nameString;
		// 品阶
		int Rank = equipData.rank;

		// 当前等级 / 最大等级
		String levelString = equipData.level + " / " + (RV.User.level.level * 2 - 1);
		// 品阶 和 名字
		msgISprite.drawBitmap(RF.LoadRes("rank_" + Rank + ".png"), 10, 0, true);
		msgISprite.drawText("\\c[" + colString + "]\\s[18]" + nameString + "   \\c[" + colString + "]\\s[18]+" + levelString, 35, 0, 0, null);
		// 绘制属性
		int index = 0;
		for (int i = 0; i < equipConf.statusName.size(); i++) {
			String keyString = equipConf.statusName.get(i);
			// statusName and realStatus.status are matched by index.
			int status = equipData.realStatus.status[i];
			// 转换属性
			String cNameString = LBase.getStatusString(keyString);
			// 属性
			if (status != 0) {
				String disString = "\\c[" + colString + "]\\s[16]" + cNameString + "  " + status;
				int x = index % 2 * 125 + 12;
				int y = index / 2 * 20 + 28;
				// 坐标
				msgISprite.drawText(disString, x, y, 0, null);
				index++;
			}
		}
		msgISprite.updateBitmap();
	}

	/**
	 * 更新关闭按钮
	 * 
	 * @return
	 */
	public boolean updateCloseButton() {
		// Returns true when the button was clicked and the popup disposed, and also when the
		// button is already null after dispose; returns false otherwise.
		if (closeButton != null) {
			closeButton.update();
			if (closeButton.isClick()) {
				dispose();
				end.endDo(null);
				return true;
			}
			return false;
		}
		return true;
	}

	/***
	 * 绘制区分等级的属性状态
	 * 
	 * @param nowLevel
	 *            当前等级
	 * @param addLevel
	 *            提升的等级数
	 * @param sp
	 *            绘制目标
	 */
	public void drawLevelSprite(int nowLevel, int addLevel, ISprite sp) {
		sp.clearBitmap();
		// 标题文字
		String levelString = "";
		if (addLevel == 1) {
			levelString = "下级属性";
		} else {
			levelString = (nowLevel + addLevel) + "级属性";
		}
		int x = sp.width / 2 - IFont.GetWidth(levelString, 16) / 2;
		int y = 5;
		int index = 0;
		for (int i = 0; i < equipConf.statusName.size(); i++) {
			String keyString = equipConf.statusName.get(i);
			// Uses the config's base stat, not the equipment's real stat. Growth per level is the
			// base divided by 3, 7, 7, 10 or 20 for lv 2 to 6, and 0 for any other lv, with
			// integer division. Shown value = base + (nowLevel + addLevel) × growth. Example: base
			// 70, lv 3, now 5, +10 gives growth 10 and 70 + 15 × 10 = 220.
			int status = equipConf.status.get(keyString);
			// 属性每级成长
			int addStatus = 0;
			if (equipConf.lv == 2) {
				addStatus = status / 3;
			}
			if (equipConf.lv == 3) {
				addStatus = status / 7;
			}
			if (equipConf.lv == 4) {
				addStatus = status / 7;
			}
			if (equipConf.lv == 5) {
				addStatus = status / 10;
			}
			if (equipConf.lv == 6) {
				addStatus = status / 20;
			}
			// 真实属性
			int disStatus = status + (nowLevel + addLevel) * addStatus;
			// 转换属性
			String cNameString = LBase.getStatusString(keyString);
			// 属性
			if (status != 0) {
				String disString = cNameString + "  +" + disStatus;
				int sx = sp.width / 2 - IFont.GetWidth(disString, 16) / 2;
				int sy = index * 30 + 30;
				// 绘制到BITMAP
				String colString = RF.colorToString(RF.getDefColorText());
				sp.drawText("\\c[" + colString + "]\\s[16]" + disString, sx, sy, 0, null);
				index++;
			}
		}
		sp.drawText("\\c[255,255,255]\\s[16]" + levelString, x, y, 2, RF.gc1());
		sp.updateBitmap();
	}

	/**
	 * 初始化道具图标，但不绘制
	 */
	public void initItemDis() {
		float x = backISprite.x + 32;
		float y = backISprite.y + 65;
		int z = 20001;
		// Shows the equipment's level but no name, count, quality or button.
		itemIconDis = new LItemDis(false,// 显示名字
				true,// 显示等级
				equipConf,// 配置1
				null,// 配置2
				false,// 显示数量
				0,// 数量
				false,// 按钮
				false,// 显示品质
				null,// Title
				x, y, z);
	}

	public void initZZISprite() {
		// 透明黑
		zzISprite = RF.MakerMask(19999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}

	public void initBackIsprite() {
		// 界面底图
		backISprite = new ISprite(RF.LoadRes(southPathString + "back_strengthen.png"));
		// 新位置
		int x, y;
		// Centres the background on the point (240, 400).
		x = 240 - backISprite.width / 2;
		y = 400 - backISprite.height / 2;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(20000);
	}

	/**
	 * 返回从今等级到目标等级的所需金钱
	 * 
	 * @param nowLevel
	 * @param haveLevel
	 * @return
	 */
	public int getDisMoney(int nowLevel, int haveLevel) {
		// Same per-level cost formula as getMaxLevel, summed over levels nowLevel to haveLevel−1;
		// returns 0 when haveLevel ≤ nowLevel. Example: 3 to 5 costs 32 + 49 = 81.
		int sumMoney = 0;
		for (int level = nowLevel; level < haveLevel; level++) {
			int money = level * level * 2 + level * 3 + 5;
			sumMoney += money;
		}
		return sumMoney;
	}

	public void initCloseButton() {
		// 按钮
		closeButton = new IButton(RF.LoadRes(southPathString + "button_close_0.png"), RF.LoadRes(southPathString + "button_close_1.png"));
		// 按钮对其
		closeButton.setX(backISprite.x + backISprite.width - closeButton.width());
		closeButton.setY(backISprite.y + closeButton.height() - 40);
		closeButton.setZ(20001);
		// 音效
		closeButton.click = new ISound("sound/close.wav", 60);
	}

	public void initLevelUpButton() {
		levelUpButton = new IButton(RF.LoadRes(southPathString + "button_strengthen1_0.png"), RF.LoadRes(southPathString + "button_strengthen1_1.png"), "  ", null, true);
		levelUpButton.setX(backISprite.x + 154);
		levelUpButton.setY(backISprite.y + 329);
		levelUpButton.setZ(20001);

	}

	/**
	 * 绘制金币
	 */
	public void drawLevelUpButton() {
		ISprite levelISprite = levelUpButton.getSprite();
		// The cost is written onto the button's own sprite, centred horizontally at y 30, and
		// redrawn after each upgrade.
		levelISprite.clearBitmap();
		// 绘制所需金币
		int money = getDisMoney(equipData.level, equipData.level + 1);
		int x = levelUpButton.width() / 2 - IFont.GetWidth("金币：" + money, 14) / 2;
		int y = 30;
		levelISprite.drawText("\\c[255,255,255]\\s[14]金币：" + money, x, y, 2, RF.gc1());
		levelISprite.updateBitmap();
	}

	public void updateLevelButton() {
		if (levelUpButton != null) {
			levelUpButton.update();
			if (levelUpButton.isClick()) {
				level = 1;
				RV.rTask.runTask(levelUpEquip);

			}
		}
	}

	public void initLevelUpTenButton() {
		levelUpTenButton = new IButton(RF.LoadRes(southPathString + "button_strengthen10_0.png"),
				RF.LoadRes(southPathString + "button_strengthen10_1.png"), "  ", null, true);
		levelUpTenButton.setX(backISprite.x + 16);
		levelUpTenButton.setY(backISprite.y + 329);
		levelUpTenButton.setZ(20001);

	}

	public void drawLevvelUpTenButton() {
		// 绘制所需金币
		int money = getDisMoney(equipData.level, equipData.level + 10);
		ISprite levelISprite = levelUpTenButton.getSprite();
		levelISprite.clearBitmap();
		int x = levelUpTenButton.width() / 2 - IFont.GetWidth("金币：" + money, 14) / 2;
		int y = 30;
		levelISprite.drawText("\\c[255,255,255]\\s[14]金币：" + money, x, y, 2, RF.gc1());
		levelISprite.updateBitmap();

	}

	public void updateLevelUpTenButton() {
		if (levelUpTenButton != null) {
			levelUpTenButton.update();
			if (levelUpTenButton.isClick()) {
				level = 10;
				RV.rTask.runTask(levelUpEquip);
			}
		}
	}

	public void initLevelUpAllButton() {
		levelUpAllButton = new IButton(RF.LoadRes(southPathString + "button_strengthen_max_0.png"),
				RF.LoadRes(southPathString + "button_strengthen_max_1.png"), "  ", null, true);
		levelUpAllButton.setX(backISprite.x + 292);
		levelUpAllButton.setY(backISprite.y + 329);
		levelUpAllButton.setZ(20001);
	}

	public void drawLevelUpAllButton() {
		// 绘制所需金币
		int money = getDisMoney(equipData.level, maxlevel);
		ISprite levelISprite = levelUpAllButton.getSprite();
		levelISprite.clearBitmap();
		int x = levelUpAllButton.width() / 2 - IFont.GetWidth("金币：" + money, 14) / 2;
		int y = 30;
		levelISprite.drawText("\\c[255,255,255]\\s[14]金币：" + money, x, y, 2, RF.gc1());
		levelISprite.updateBitmap();
	}

	public void updateLevelUpAllButton() {
		if (levelUpAllButton != null) {
			levelUpAllButton.update();
			if (levelUpAllButton.isClick()) {
				// The gap to the affordable maximum; it is 0 when not even one level can be paid
				// for, and the task is still submitted.
				level = maxlevel - equipData.level;
				RV.rTask.runTask(levelUpEquip);
			}
		}
	}

	public boolean update() {
		// Polls the three upgrade buttons, then the close button; true is returned on both paths.
		updateLevelButton();
		updateLevelUpTenButton();
		updateLevelUpAllButton();
		if (updateCloseButton()) {
			return true;
		}
		return true;
	}

	public void dispose() {
		// Each part is nulled after disposal, so a second call does nothing and the per-button
		// update methods skip buttons that are gone.
		if (goldTitle != null) {
			goldTitle.dispose();
			goldTitle = null;
		}
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}

		if (levelUpAnim != null) {
			levelUpAnim.dispose();
			levelUpAnim = null;
		}

		if (zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}

		if (levelUpAllButton != null) {
			levelUpAllButton.dispose();
			levelUpAllButton = null;
		}

		if (levelUpButton != null) {
			levelUpButton.dispose();
			levelUpButton = null;
		}
		if (levelUpTenButton != null) {
			levelUpTenButton.dispose();
			levelUpTenButton = null;
		}

		if (msgISprite != null) {
			msgISprite.dispose();
			msgISprite = null;
		}
		if (levelOneStatus != null) {
			levelOneStatus.dispose();
			levelOneStatus = null;
		}
		if (levelTenStatus != null) {
			levelTenStatus.dispose();
			levelTenStatus = null;
		}
		if (levelMaxStatus != null) {
			levelMaxStatus.dispose();
			levelMaxStatus = null;
		}
		if (itemIconDis != null) {
			itemIconDis.dispose();
			itemIconDis = null;
		}
		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}
		digFalg = false;
	}

}
