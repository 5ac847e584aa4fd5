/*
 * Shows a mission's detail popup above a full-screen mask: a background panel, a title, a name and
 * a reward strip, reward item icons, and buttons to start, close, buy more attempts, and
 * quick-pass the mission once or ten times. The constructor builds every piece in a fixed order,
 * because positions come from backISprite and the quick-pass labels come from cmpId70. The owning
 * scene calls update() every frame. Open dialogs (messageBox, itemGet, levelUp) take input before
 * the buttons do. Server calls run through RV.rTask: event() does the request, then
 * callBackEvent() redraws the panels from the updated missionData and RV.User.
 */
package game.other;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.battle.SBattleStartDouble;
import game.battle.SBattleStartSingle;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DBattle;
import game.data.DItem;
import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMission;
import game.scene.SSMS;
import game.scene.SStory;
import game.scene.SWeibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OMissionMsg {
	// 关卡信息
	DMFrame.data missionData;

	// MessageBox
	OMessageBox messageBox;

	// LevelUp
	OLevelUp levelUp;
	// GetItem
	OGetItem itemGet;

	/**
	 * Z layers are 999 for the mask, 1000 for the background, 1001 for the text panels and close
	 * button, 1002 for the action buttons and 1004 for the add button, so each piece stacks above
	 * the one below it.
	 */
	ISprite maskSprite;
	/**
	 * Every other piece is placed relative to this sprite's x, y and width, so it must be created
	 * before anything else is laid out.
	 */
	ISprite backISprite;
	IButton closeButton;
	IButton timesAddButton;
	OTitle titleBar;

	ISprite titleISprtie;
	ISprite nameISprite;
	ISprite passISprite;
	IButton onePassButton;
	IButton tenPassButton;
	ISprite itemISprite;
	IButton startGameButton;

	// 一键通关是否是卷消耗
	boolean isOne;
	/**
	 * True when the count of bag item 70 covers that pass, in which case the pass is paid from
	 * that count instead of gems; cmpId70 sets it.
	 */
	boolean isTen;
	/**
	 * Gem cost checked against RV.User.gem when isOne or isTen is false: 1 for a single pass, 10
	 * for ten.
	 */
	int onePassGem;
	int tenPassGem;

	/**
	 * Recomputes isOne, isTen and the gem costs from the current count of bag item 70. A missing
	 * item means both passes cost gems (1 and 10). A count of 1 to 9 covers only the single pass,
	 * and 10 or more covers both. The gem costs are set only while the matching flag is false, so
	 * they keep their previous value otherwise. It must run before drawOneButton or drawTenButton,
	 * because those read the flags.
	 */
	public void cmpId70() {
		isOne = false;
		isTen = false;
		DItem data = LBase.findItemInBag(70);
		if (data == null) {
			isOne = false;
			onePassGem = 1;

			isTen = false;
			tenPassGem = 10;
		} else {
			if (data.num < 10) {
				isOne = true;
				isTen = false;
			} else {
				isOne = true;
				isTen = true;
			}

			if (!isOne) {
				onePassGem = 1;
			}
			if (!isTen) {
				tenPassGem = 10;
			}
		}
	}

	SMission scene;

	/**
	 * Build order matters: cmpId70 feeds the button labels, and initBackISprite must come before
	 * every init that reads backISprite. drawTenButton is skipped when initButton left
	 * tenPassButton null. The tutorial checks at the end attach hints to buttons that already
	 * exist.
	 */
	public OMissionMsg(DMFrame.data mData, SMission scene) {
		missionData = mData;
		this.scene = scene;
		basePathString = "mission/missionDetails/";
		itemDis = new ArrayList<LItemDis>();

		cmpId70();

		// 遮罩，背景
		initZZ();
		initBackISprite();

		// 初始化按钮
		initButton();
		drawOneButton();
		if (tenPassButton != null) {
			drawTenButton();
		}

		// 初始化关闭按钮
		initCloseButton();

		initNameSp();
		drawNameSp();

		// 初始化标题
		initTitleSp();
		drawTitleSp();

		// 初始化说明面板
		initPassSP();
		drawPassSp();

		drawItem();

		// 初始化次数购买按钮
		initTimesAddButton();

		titleBar = new OTitle(270, 105, 1030, 3, null, true);

		// Each RF.isTeach check that passes queues a tutorial hint pointing at startGameButton.
		// Step 42 points at onePassButton instead.
		if (RF.isTeach(0, 3)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 7)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 10)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 23)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 38)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 40)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
		if (RF.isTeach(0, 42)) {
			RV.teach.addTask("点击\\c[210,20,20]通关一次\\c[57,58,63]。",
					onePassButton);
		}
		if (RF.isTeach(0, 58)) {
			RV.teach.addTask("点击\\c[210,20,20]开始游戏\\c[57,58,63]。",
					startGameButton);
		}
	}

	public void initZZ() {
		// The mask sits at z 999, directly under the background at 1000, so the popup covers the
		// whole scene.
		maskSprite = RF.MakerMask(999);
		maskSprite.x = 0;
		maskSprite.y = 0;
		maskSprite.setZ(999);
		maskSprite.visible = true;
	}

	public void initBackISprite() {
		int x = 60;
		int y = 171;
		int z = 999 + 1;
		backISprite = new ISprite(RF.LoadRes(basePathString + "back.png"));
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(z);
	}

	public void initCloseButton() {
		closeButton = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		// Right-aligns the close button with the background's right edge, nudged 4 pixels further
		// right.
		closeButton.setX(backISprite.x + backISprite.width
				- closeButton.width() + 4);
		closeButton.setY(backISprite.y + 8);
		closeButton.setZ(999 + 2);
		closeButton.click = new ISound("sound/close.wav", 60);
	}

	public void initTimesAddButton() {
		timesAddButton = new IButton(
				RF.LoadRes("mission/missionDetails/button_add_0.png"),
				RF.LoadRes("mission/missionDetails/button_add_1.png"));
		timesAddButton.setX(backISprite.x + 323);
		timesAddButton.setY(backISprite.y + 96);
		timesAddButton.setZ(999 + 5);
	}

	/**
	 * Called each frame from update(); a click opens the confirmation box and the request waits
	 * for the player's answer.
	 */
	public void updateAddButton() {
		if (timesAddButton != null) {
			timesAddButton.update();
			if (timesAddButton.isClick()) {
				initTimeMsg();
			}
		}
	}

	/**
	 * The text shows missionData.times, the maximum attempt count. Only a non-null result from the
	 * box queues addTimes. The box is cleared first, so update() stops routing input to it.
	 */
	public void initTimeMsg() {
		String titleString = "提示信息";
		int maxTimes = missionData.times;
		String msgString = "是否花费200钻石购买通关次数至" + maxTimes + "次？";
		messageBox = new OMessageBox(titleString, msgString, "确定", "取消");
		messageBox.end = new OEndDo() {
			@Override
			public void endDo(Object obj) {
				messageBox = null;
				if (obj != null) {
					RV.rTask.runTask(addTimes);
				}
			}
		};
	}

	/**
	 * Runs through RV.rTask: event() does the purchase request, and callBackEvent() redraws the
	 * title strip so it shows the new attempt count from missionData.
	 */
	public RT.Event addTimes = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			success = false;
			// success stays false if the request throws, and then the callback neither redraws nor shows
			// a toast.
			try {
				success = LGameInterface.missionAdd(missionData.id,
						missionData.findex);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				drawTitleSp();
				MainActivity.ShowToast("购买成功");
			}
			return false;
		}
	};

	// 底座路径
	String basePathString;

	/**
	 * RV.Frame.isSpecialData decides the layout. When it is false there are three buttons in a row
	 * at offsets 5, 122 and 236. When it is true the ten-pass button is not created and stays
	 * null, the one-pass button moves to offset 61, and the start button is right-aligned with a
	 * 61-pixel margin. Every later use of tenPassButton checks for null because of this.
	 */
	public void initButton() {
		int z = 999 + 3;

		boolean drawTenPassButton = RV.Frame.isSpecialData(missionData);

		onePassButton = new IButton(RF.LoadRes(basePathString
				+ "button_one_0.png"), RF.LoadRes(basePathString
				+ "button_one_1.png"), "   ", null, true);

		float x, y;
		if (!drawTenPassButton) {
			x = backISprite.x + 5;
			y = backISprite.y + 423;
		} else {
			x = backISprite.x + 61;
			y = backISprite.y + 423;
		}

		onePassButton.setX(x);
		onePassButton.setY(y);
		onePassButton.setZ(z);

		if (!drawTenPassButton) {
			tenPassButton = new IButton(RF.LoadRes(basePathString
					+ "button_ten_0.png"), RF.LoadRes(basePathString
					+ "button_ten_1.png"), "   ", null, true);

			x = backISprite.x + 122;
			tenPassButton.setX(x);
			tenPassButton.setY(y);
			tenPassButton.setZ(z);
		}

		startGameButton = new IButton(RF.LoadRes(basePathString
				+ "button_start_0.png"), RF.LoadRes(basePathString
				+ "button_start_1.png"));
		if (!drawTenPassButton) {
			x = backISprite.x + 236;
		} else {
			// Mirrors the one-pass button's 61-pixel left margin on the right side.
			x = backISprite.x + backISprite.width - startGameButton.width() - 61;
		}
		startGameButton.setX(x);
		startGameButton.setY(y);
		startGameButton.setZ(z);
		startGameButton.click = new ISound("sound/book.wav", 70);
	}

	/**
	 * Clears and redraws the label, so it can be called again after cmpId70 changes isOne. The
	 * text is centered: with a button 120 wide and text 64 wide, x = 60 - 32 = 28.
	 */
	public void drawOneButton() {
		onePassButton.getSprite().clearBitmap();

		int x;
		int y = 24;
		String str;
		if (isOne) {
			str = "通关卷×1";
			x = onePassButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			onePassButton.getSprite().drawText("\\c[255,255,255]\\s[16]" + str,
					x, y, 2, RF.gc1());
		} else {
			str = "钻石×1";
			x = onePassButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			onePassButton.getSprite().drawText("\\c[255,255,255]\\s[16]" + str,
					x, y, 2, RF.gc1());
		}

		onePassButton.getSprite().updateBitmap();
	}

	/**
	 * Same as drawOneButton, but driven by isTen. Only call it when tenPassButton is non-null.
	 */
	public void drawTenButton() {
		tenPassButton.getSprite().clearBitmap();
		int x;
		int y = 24;
		String str;
		if (isTen) {
			str = "通关卷×10";
			x = tenPassButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			tenPassButton.getSprite().drawText(
					"\\c[255,255,255]\\s[16]" + str, x, y, 2,
					RF.gc1());
		} else {
			str = "钻石×10";
			x = tenPassButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			tenPassButton.getSprite().drawText(
					"\\c[255,255,255]\\s[16]" + str, x, y, 2,
					RF.gc1());
		}

		tenPassButton.getSprite().updateBitmap();
	}

	public void initTitleSp() {
		titleISprtie = new ISprite(341, 71, IColor.Transparent());
		titleISprtie.x = backISprite.x + 8;
		titleISprtie.y = backISprite.y + 58;
		titleISprtie.setZ(999 + 2);
	}

	public void initNameSp() {
		nameISprite = new ISprite(341, 71, IColor.Transparent());
		nameISprite.x = backISprite.x + 8;
		nameISprite.y = backISprite.y + 132;
		nameISprite.setZ(999 + 2);
	}

	public void initPassSP() {
		passISprite = new ISprite(341, 76, IColor.Transparent());
		passISprite.x = backISprite.x + 8;
		passISprite.y = backISprite.y + 338;
		passISprite.setZ(999 + 2);
	}

	/**
	 * Quick passes are allowed only when the mission's score is exactly 3.
	 */
	public boolean thereStarPass() {
		if (missionData.score == 3)
			return true;
		else
			return false;
	}

	/**
	 * Draws the reward line for one run. Experience is user level × 10 and gold is (jobLevel + 1)²
	 * × 50; for example, level 12 and jobLevel 3 give 120 experience and 16 × 50 = 800 gold. The
	 * experience, a space gap and the gold text are measured together so the whole line is
	 * centered.
	 */
	public void drawPassSp() {
		String str = "";
		int fontSize = 18;
		int x = passISprite.width / 2 - IFont.GetWidth(str, fontSize) / 2;
		int y = 5;

		String str1 = "经验：" + RV.User.level.level * 10;
		String str2 = "         ";
		String str3 = "金币："
				+ (RV.User.jobLevel + 1) * (RV.User.jobLevel + 1)
				* 50;

		String colSt1r = RF.colorToString(RF.getDefColorText());
		passISprite.drawText("\\c[" + colSt1r + "]\\s[" + fontSize + "]" + str,
				x, y, 0, null);

		int strlen = IFont.GetWidth(str1, fontSize)
				+ IFont.GetWidth(str3, fontSize) + IFont.GetWidth(str2, fontSize);

		x = passISprite.width / 2 - strlen / 2;
		y = 40;
		String str4 = str1 + str2 + str3;
		passISprite.drawText("\\c[" + colSt1r + "]\\s[" + fontSize + "]" + str4,
				x, y, 0, null);

		passISprite.updateBitmap();
	}

	public void drawNameSp() {
		String str = "";
		int fontSize = 18;
		int x = nameISprite.width / 2 - IFont.GetWidth(str, fontSize) / 2;
		int y = 5;

		String colSt1r = RF.colorToString(RF.getDefColorText());
		nameISprite.drawText("\\c[" + colSt1r + "]\\s[" + fontSize + "]" + str,
				x, y, 0, null);

		// Type 2 and type 4 get their own labels, and type 4 and every other type show
		// missionData.who.
		if (missionData.type == 2) {
			str = "【单人任务】";
		} else if (missionData.type == 4) {
			str = "【比拼】 对战人：" + missionData.who + "   ";
		} else {
			str = "对话人：" + missionData.who + "   ";
		}

		x = 10;
		y = 38;
		nameISprite.drawText("\\c[" + colSt1r + "]\\s[" + fontSize + "]" + str,
				x, y, 0, null);

		nameISprite.updateBitmap();
	}

	/**
	 * Clears and redraws the strip, so it can be called again after a purchase or a quick pass
	 * changes timesNow. Type 4 borrows the type 2 icon file.
	 */
	public void drawTitleSp() {
		int pathPointer = missionData.type;
		if (pathPointer == 4)
			pathPointer = 2;
		Bitmap bmp = RF
				.LoadRes("mission/icon_" + pathPointer + ".png");
		String colSt1r = RF.colorToString(RF.getDefColorText());

		titleISprtie.clearBitmap();

		titleISprtie.drawBitmap(bmp, 10, 10, true);

		String str = missionData.name;
		titleISprtie.drawText("\\s[18]\\c[" + colSt1r + "]" + str, bmp.getWidth() + 5 + 15, 10, 0, IColor.Black());

		// For battle types, the star power requirement is right-aligned. Its color switches to gc7
		// only when the user's power is strictly greater than the minimum. The width is measured
		// without the color code, because that code does not render.
		if (missionData.type == 2 || missionData.type == 4) {
			DBattle.battleData battleData = RV.Battle
					.findBattle(missionData.typeId);
			int minPower = battleData.getPow();

			str = "星实力：";
			String str1 = RV.User.power > minPower ? RF.gc7().TColor() : RF.gc6().TColor();
			int len = IFont.GetWidth(str + minPower, 16);
			titleISprtie.drawText("\\s[16]\\c[" + colSt1r + "]" + str + str1 + minPower, titleISprtie.width - len - 8, 10);
		}

		str = "体力消耗：" + missionData.tl + "    剩余次数："
				+ missionData.timesNow + "/" + missionData.times;
		titleISprtie.drawText("\\s[15]\\c[" + colSt1r + "]" + str, bmp.getWidth() + 5 + 15,
				40, 0, IColor.Black());
		titleISprtie.updateBitmap();
	}

	// 道具
	List<LItemDis> itemDis;

	/**
	 * Builds one LItemDis for each reward in missionData.items, laid out left to right 80 pixels
	 * apart starting at backISprite.x + 20. Items of the chip type are flagged for LItemDis. The
	 * icons sit at back z + 10, above the item panel at back z + 9.
	 */
	public void drawItem() {
		String str = "";
		List<DItemTransf> items = missionData.items;

		itemISprite = new ISprite(347, 128, IColor.Transparent());
		itemISprite.x = backISprite.x + 8;
		itemISprite.y = backISprite.y + 214;
		itemISprite.setZ(backISprite.z + 9);

		int fontSize = 20;
		int x = itemISprite.width / 2 - IFont.GetWidth(str, fontSize) / 2;
		int y = 8;

		String colSt1r = RF.colorToString(RF.getDefColorText());
		itemISprite.drawText(
				"\\c[" + colSt1r + "]\\s[" + fontSize + "]" + str, x, y, 0,
				null);
		itemISprite.updateBitmap();

		for (int i = 0; i < items.size(); i++) {
			DItemTransf data = items.get(i);

			CItemBase itemData = LBase.findConfWithId(data.id, data.type);

			boolean isChip = false;
			if (data.type == DBag.itemType.chip)
				isChip = true;

			float drawx = backISprite.x + 20 + i * 80;
			float drawy = backISprite.y + 253;

			LItemDis itemTemp = new LItemDis(false, true, itemData, null,
					false, 0, isChip, false, null, drawx, drawy,
					backISprite.z + 10);
			itemDis.add(itemTemp);
		}
	}

	/**
	 * Null checks make each sprite safe to dispose once. itemDis is emptied so that updateItem
	 * then does nothing. titleBar is disposed without a check, because the constructor always
	 * creates it.
	 */
	public void dispose() {
		if (maskSprite != null) {
			maskSprite.dispose();
			maskSprite = null;
		}

		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}

		if (titleISprtie != null) {
			titleISprtie.dispose();
			titleISprtie = null;
		}

		if (nameISprite != null) {
			nameISprite.dispose();
			nameISprite = null;
		}

		if (passISprite != null) {
			passISprite.dispose();
			passISprite = null;
		}

		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}

		if (onePassButton != null) {
			onePassButton.dispose();
			onePassButton = null;
		}

		if (tenPassButton != null) {
			tenPassButton.dispose();
			tenPassButton = null;
		}

		if (itemISprite != null) {
			itemISprite.dispose();
			itemISprite = null;
		}

		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).dispose();
		}
		itemDis.clear();

		if (startGameButton != null) {
			startGameButton.dispose();
			startGameButton = null;
		}

		if (timesAddButton != null) {
			timesAddButton.dispose();
			timesAddButton = null;
		}

		titleBar.dispose();
	}

	/**
	 * event() calls missionComplete with 1 as its third argument; passTen uses 2. If the user's
	 * experience then reaches maxExp, it also sends the level-up request. items stays null when
	 * the request throws, and the callback then does nothing.
	 */
	public RT.Event passOne = new RT.Event() {
		List<DItemTransf> items;
		boolean isLevelUp = false;

		@Override
		public boolean event() {
			items = null;
			try {
				items = LGameInterface.missionComplete(missionData.id,
						missionData.findex, 1, 3);

				if (RV.User.level.nowExp >= RV.User.level.maxExp) {
					LGameInterface.levelUp();
					isLevelUp = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (items != null) {
				// With a level-up, the rewards dialog opens only after the level-up dialog ends,
				// so the two never show at the same time.
				if (isLevelUp) {
					isLevelUp = false;
					levelUp = RF.makeLevelUp();
					levelUp.endFun = new OLevelUp.endDoLevelup() {
						@Override
						public void endDo() {
							levelUp = null;
							int exp = RV.User.level.level * 10;
							// Users at VIP level 9 or higher see 30% more experience, truncated:
							// 120 becomes 156.
							if (RV.User.vipLevel >= 9) {
								exp = (int) ((float) exp * (float) 1.3);
							}

							String getStr = "获得经验：" + exp
									+ "      获得金币："
									+ (RV.User.jobLevel + 1)
									* (RV.User.jobLevel + 1) * 50;
							itemGet = new OGetItem(items, getStr);
							itemGet.end = new OEndDo() {
								@Override
								public void endDo(Object obj) {
									itemGet = null;
									// Tutorial step 43 continues only on this level-up path of the
									// single pass.
									if (RF.isTeach(0, 43)) {
										RV.teach
												.addTask("等级迅速提升了吧，未来也可以用这种方法来提高自己的等级哟。");
										RV.teach
												.addTask("点击关闭。", closeButton);
									}
								}
							};
						}
					};
				} else {
					int exp = RV.User.level.level * 10;
					if (RV.User.vipLevel >= 9) {
						exp = (int) ((float) exp * (float) 1.3);
					}

					String getStr = "获得经验：" + exp + "      获得金币："
							+ (RV.User.jobLevel + 1)
							* (RV.User.jobLevel + 1) * 50;
					itemGet = new OGetItem(items, getStr);
					itemGet.end = new OEndDo() {
						@Override
						public void endDo(Object obj) {
							itemGet = null;
						}
					};
				}

				// Refreshes everything the pass changed: the title bar, energy and attempt counts,
				// and the voucher state and button labels. cmpId70 must run before the draw calls.
				titleBar.updateDrawBackSP();
				drawTitleSp();
				cmpId70();
				drawOneButton();
				if (tenPassButton != null) {
					drawTenButton();
				}
			}
			return false;
		}
	};

	/**
	 * Same flow as passOne, with 2 as the third argument to missionComplete. It has no tutorial
	 * step.
	 */
	public RT.Event passTen = new RT.Event() {
		List<DItemTransf> items;
		boolean isLevelUp = false;

		@Override
		public boolean event() {
			items = null;
			try {
				items = LGameInterface.missionComplete(missionData.id,
						missionData.findex, 2, 3);

				if (RV.User.level.nowExp >= RV.User.level.maxExp) {
					LGameInterface.levelUp();
					isLevelUp = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (items != null) {
				if (isLevelUp) {
					isLevelUp = false;
					levelUp = RF.makeLevelUp();
					levelUp.endFun = new OLevelUp.endDoLevelup() {
						@Override
						public void endDo() {
							levelUp = null;
							int exp = RV.User.level.level * 10;
							if (RV.User.vipLevel >= 9) {
								exp = (int) ((float) exp * (float) 1.3);
							}

							// The shown rewards are ten times a single pass: 156 experience
							// becomes 1560, and 800 gold becomes 8000.
							String getStr = "获得经验：" + exp * 10
									+ "      获得金币："
									+ (RV.User.jobLevel + 1)
									* (RV.User.jobLevel + 1) * 50 * 10;
							itemGet = new OGetItem(items, getStr);
							itemGet.end = new OEndDo() {
								@Override
								public void endDo(Object obj) {
									itemGet = null;
								}
							};
						}
					};
				} else {
					int exp = RV.User.level.level * 10;
					if (RV.User.vipLevel >= 9) {
						exp = (int) ((float) exp * (float) 1.3);
					}

					String getStr = "获得经验：" + exp * 10
							+ "      获得金币："
							+ (RV.User.jobLevel + 1)
							* (RV.User.jobLevel + 1) * 50 * 10;
					itemGet = new OGetItem(items, getStr);
					itemGet.end = new OEndDo() {
						@Override
						public void endDo(Object obj) {
							itemGet = null;
						}
					};
				}
				titleBar.updateDrawBackSP();
				drawTitleSp();
				cmpId70();
				drawOneButton();
				if (tenPassButton != null) {
					drawTenButton();
				}
			}
			return false;
		}
	};

	/**
	 * Checks run in order: energy against tl, at least one attempt left, a three-star score, then
	 * payment from item 70 if isOne, or otherwise at least onePassGem gems. Only the first failing
	 * check shows a toast.
	 */
	public void updateOnePassButton() {
		if (onePassButton != null) {
			onePassButton.update();
			if (onePassButton.isClick()) {
				if (RV.User.nowEnergy < missionData.tl) {
					MainActivity.ShowToast("体力不足5点");
				} else if (missionData.timesNow < 1) {
					MainActivity.ShowToast("通关次数不足");
				} else {
					if (thereStarPass()) {
						if (isOne) {
							RV.rTask.runTask(passOne);
						} else {
							if (RV.User.gem >= onePassGem) {
								RV.rTask.runTask(passOne);
							} else {
								MainActivity.ShowToast("钻石不足");
							}
						}
					} else {
						MainActivity.ShowToast("关卡评价达到3星即可快速通关");
					}
				}
			}
		}
	}

	/**
	 * Same as the single pass, but it needs ten times tl in energy and at least 10 attempts left,
	 * and it pays through isTen or tenPassGem.
	 */
	public void updateTenPassButton() {
		if (tenPassButton != null) {
			tenPassButton.update();
			if (tenPassButton.isClick()) {
				if (RV.User.nowEnergy < missionData.tl * 10) {
					MainActivity.ShowToast("体力不足50点");
				} else if (missionData.timesNow < 10) {
					MainActivity.ShowToast("通关次数不足");
				} else {
					if (thereStarPass()) {
						if (isTen) {
							RV.rTask.runTask(passTen);
						} else {
							if (RV.User.gem >= tenPassGem) {
								RV.rTask.runTask(passTen);
							} else {
								MainActivity.ShowToast("您的钻石不足");
							}
						}
					} else {
						MainActivity.ShowToast("关卡评价达到3星即可快速通关");
					}
				}
			}
		}
	}

	/**
	 * On a valid click, it disposes the popup and calls end with "1" before switching scenes.
	 * Mission types 0 to 4 each choose a scene. The second argument is 0 only for a mission with
	 * score 0 and ftmis false, and 1 otherwise. Any other type sets no scene but still returns
	 * true.
	 */
	public boolean updateStartGameButton() {
		boolean exit = false;
		if (startGameButton != null) {
			startGameButton.update();
			if (startGameButton.isClick()) {
				if (RV.User.nowEnergy < missionData.tl) {
					MainActivity.ShowToast("体力不足5点");
				} else if (missionData.timesNow < 1) {
					MainActivity.ShowToast("关卡挑战次数不足");
				} else {
					dispose();
					if (end != null) {
						end.endDo("1");
					}

					if (missionData.type == 0) {
						IVal.scene = new SSMS(missionData, (missionData.score == 0 && !missionData.ftmis) ? 0 : 1);
					}
					if (missionData.type == 1) {
						IVal.scene = new SStory(missionData, (missionData.score == 0 && !missionData.ftmis) ? 0 : 1);
					}
					if (missionData.type == 2) {
						IVal.scene = new SBattleStartSingle(missionData, (missionData.score == 0 && !missionData.ftmis) ? 0 : 1, null, null);
					}
					if (missionData.type == 3) {
						IVal.scene = new SWeibo(missionData, (missionData.score == 0 && !missionData.ftmis) ? 0 : 1);
					}
					if (missionData.type == 4) {
						IVal.scene = new SBattleStartDouble(missionData, (missionData.score == 0 && !missionData.ftmis) ? 0 : 1, null, null);
					}

					exit = true;
				}
			}
		}

		return exit;
	}

	public void updateItem() {
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).update();
		}
	}

	/**
	 * Always returns true, so the caller treats the popup as taking all input while it is open.
	 * Open dialogs come first and block the buttons. A start click or a close click disposes the
	 * popup and returns at once, so nothing after it touches the released sprites.
	 */
	public boolean update() {
		if (messageBox != null && messageBox.update())
			return true;
		if (itemGet != null && itemGet.update())
			return true;
		if (levelUp != null && levelUp.update())
			return true;

		if (updateStartGameButton())
			return true;

		if (titleBar.update())
			return true;

		if (closeButton != null) {
			closeButton.update();
			if (closeButton.isClick()) {
				dispose();
				// A null argument tells the owner the popup was closed, not started.
				if (end != null)
					end.endDo(null);

				return true;
			}
		}

		updateAddButton();

		updateOnePassButton();

		updateItem();
		if (tenPassButton != null) {
			updateTenPassButton();
		}

		return true;
	}

	/**
	 * Optional callback set by the owner and called after dispose(): with "1" when the mission
	 * starts and with null when the popup is closed.
	 */
	public OEndDo end = null;
}
