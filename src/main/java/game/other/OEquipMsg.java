/*
 * Shows a modal detail panel for one piece of equipment, in one of three layouts chosen by type:
 * an equipped slot, a bag item, or a suit member with its set bonuses. The constructor builds a
 * mask, a centered background and the close button, then the chosen layout's text sprites and
 * action buttons. The owning scene must set end before any button is pressed and call update()
 * every frame. Input goes first to an open level-up or rank-up sub-dialog, then to the panel's own
 * buttons; close, exchange and unload dispose the panel and report through end.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CEquip;
import game.conf.CSuit;
import game.data.DEquip;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/************************************************
 * @purpose装备查看详情界面
 * ************************************************/
public class OEquipMsg {

	/**
	 * Filled by drawSuit with one display per suit member, in the suit's listed order; null in the
	 * other layouts, which update() and dispose() check for.
	 */
	List<LItemDis> suitItems;// 套装需要使用

	public DEquip itemData;// 为武器的时候为DEquip
	CEquip itemConf;
	public int type;// 1-武器栏装备显示 2-背包显示 3-套装显示
	ISprite backISprite;// 装备信息背景
	IButton closeButton;// 关闭按钮

	ISprite zzISprite;// 蒙版

	SActor baseScene;

	IButton disEquipButton;// 卸下按钮
	IButton exchangeButton;// 交换按钮
	LItemDis itemDis;// 装备显示
	ISprite itemMsgIsprite;// 描述
	ISprite itemNameISprite;// 装备名字

	IButton levelUpButton;// 装备强化按钮;
	IButton RankButton;// 装备进阶按钮;
	/**
	 * Three hint dots, one per button: index 0 beside exchange, 1 beside level up, 2 beside rank
	 * up. Their positions are set by the matching init*Button method, and update() recomputes
	 * their visibility every frame.
	 */
	ISprite points[];

	/**
	 * Name labels built in the same loop as suitItems, so entry i labels suitItems entry i.
	 */
	List<ISprite> suitItemNameDis;

	ISprite suitISprite;
	IViewport suitViewPort;

	/**
	 * Non-null only while that sub-dialog is open; while open it takes input ahead of this panel
	 * in update().
	 */
	OEquipLevelUp levelUp;
	OEquipRankUp rankUp;

	public OEquipMsg(DEquip itemData, int type, SActor scene) {
		this.itemData = itemData;
		this.type = type;
		this.baseScene = scene;

		if (type == 2)
			itemConf = LBase.getEquipConfWithID(itemData.id);
		else
			itemConf = LBase.getEquipConfWithID(itemData.id);

		// The dots must exist before the layout methods run, because the button initializers write
		// their coordinates into this array.
		points = new ISprite[3];
		for (int i = 0; i < points.length; i++) {
			Bitmap bit = RF.cacheBitmapA("point.png");
			points[i] = new ISprite(bit);
			points[i].setZ(10000 + 6);
			points[i].visible = false;
		}

		// Order matters: the close button and every layout method position themselves relative to
		// backISprite, so the background is built first.
		initZZIsprite();
		initBack();
		initCloseButton();
		if (this.type == 1)// 武器装备查看
			initEquipDis();
		if (this.type == 2)// 显示装备
			initDressDis();
		if (this.type == 3)// 套装
			initSuitEquipDis();
		// 开始第一次教学
		if (RF.isTeach(0, 51)) {
			// Attaches the tutorial hint to RankButton, so it relies on the layout having created
			// that button.
			RV.teach.addTask("点击\\c[210,20,20]进阶\\c[57,58,63]。", RankButton);
		}

	}

	/*************************************************
	 * @purpose物品显示
	 ************************************************/
	public void initItemDis() {
		// The icon is placed at a fixed offset from the panel's top-left corner, inside the
		// background frame.
		float x = backISprite.x + 23;
		float y = backISprite.y + 70;

		itemDis = new LItemDis(false, true, itemConf, null, false, 0, false, false, null, x, y, 10000 + 1);
	}

	/*************************************************
	 * @purpose初始化关闭按钮
	 ************************************************/
	public void initCloseButton() {
		Bitmap normal = RF.LoadRes("button_close_0.png");
		Bitmap click = RF.LoadRes("button_close_1.png");
		closeButton = new IButton(normal, click);

		// Anchors the button to the background's top-right corner, nudged 10 pixels past the right
		// edge.
		closeButton.setX(backISprite.x + backISprite.width - closeButton.width() + 10);
		closeButton.setY(backISprite.y + closeButton.height() - 45);
		closeButton.setZ(10000 + 1);

		closeButton.click = new ISound("sound/close.wav", 60);

	}

	/*************************************************
	 * @purpose更新关闭按钮
	 ************************************************/
	public boolean updateCloseButton() {
		if (closeButton != null) {
			closeButton.update();
			// A click disposes everything and calls end with null, so callers can tell a plain
			// close from an exchange, which passes 1. Returning true stops update() from touching
			// the disposed buttons.
			if (closeButton.isClick()) {
				dispose();
				end.endDo(null);
				return true;
			}
		}
		return false;

	}

	/*************************************************
	 * @purpose背景
	 ************************************************/
	public void initBack() {
		Bitmap bmp = null;
		if (type == 1)
			bmp = RF.LoadRes("character" + "/details" + "/back_details_none.png");
		if (type == 2)
			bmp = RF.LoadRes("character" + "/details" + "/back_show.png");
		if (type == 3)
			bmp = RF.LoadRes("character" + "/details" + "/back_details_suit.png");

		backISprite = new ISprite(bmp);
		// Centers the panel on the point (240, 400). For example, a 440-pixel-wide background gets
		// x = 240 - 220 = 20.
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(10000);

	}

	/*************************************************
	 * @purpose强化按钮
	 ************************************************/
	public void initLevelupButton(float x, float y) {
		Bitmap normal = RF.LoadRes("character/details/button_strengthen_0.png");
		Bitmap click = RF.LoadRes("character/details/button_strengthen_1.png");

		levelUpButton = new IButton(normal, click);
		levelUpButton.setX(x);
		levelUpButton.setY(y);
		levelUpButton.setZ(10000 + 1);

		// Places the hint dot at the button's upper right: 65 pixels right and 10 pixels up.
		points[1].x = x + 65;
		points[1].y = y - 10;
	}

	/*************************************************
	 * @purpose更新强化按钮
	 ************************************************/
	public void updateLevelupButton() {
		if (levelUpButton != null) {
			levelUpButton.update();
			if (levelUpButton.isClick()) {
				// Opens the level-up sub-dialog for this equipment's slot type. Its callback
				// refreshes the data and redraws the text, then clears levelUp so update() resumes
				// handling this panel.
				levelUp = new OEquipLevelUp(itemConf.type);
				levelUp.end = new OEndDo() {

					public void endDo(Object obj) {

						// Reloads before redrawing, since the sub-dialog changes the stored
						// equipment, and itemData would otherwise still show the old level.
						updateData();

						drawItemMsg();
						drawItemStatus();
						levelUp = null;

					}
				};
			}
		}
	}

	/*************************************************
	 * @purpose进阶按钮
	 ************************************************/
	public void initRankButton(float x, float y) {
		Bitmap normal = RF.LoadRes("character/details/button_rank_up_0.png");
		Bitmap click = RF.LoadRes("character/details/button_rank_up_1.png");

		RankButton = new IButton(normal, click);
		RankButton.setX(x);
		RankButton.setY(y);
		RankButton.setZ(10000 + 1);

		points[2].x = x + 65;
		points[2].y = y - 10;
	}

	/***********************************************************************
	 * @purpose进阶装备
	 ***********************************************************************/
	public void upadteRankButton() {
		if (RankButton != null) {
			RankButton.update();
			if (RankButton.isClick()) {
				// Same flow as level up, but the callback can also queue the follow-up tutorial
				// step, which points at the close button.
				rankUp = new OEquipRankUp(itemConf.type);
				rankUp.end = new OEndDo() {

					public void endDo(Object obj) {

						updateData();

						drawItemMsg();
						drawItemStatus();
						rankUp = null;

						// 开始第二次教学
						if (RF.isTeach(0, 54)) {
							RV.teach.addTask("点击\\c[210,20,20]关闭\\c[57,58,63]", closeButton);
						}
					}
				};

			}
		}
	}

	private void updateData() {
		// Looks the equipment up again by slot type in the user's equipped map, replacing the
		// reference the panel was opened with.
		itemData = RV.User.equipsHashMap.getEquip(itemConf.type);
	}

	/***********************************************************************
	 * @purpose交换按钮
	 ***********************************************************************/
	public void initexchangeButton(float x, float y) {
		Bitmap normal = RF.LoadRes("character/details/button_exchange_0.png");
		Bitmap click = RF.LoadRes("character/details/button_exchange_1.png");

		exchangeButton = new IButton(normal, click);
		exchangeButton.setX(x);
		exchangeButton.setY(y);
		exchangeButton.setZ(10000 + 1);

		points[0].x = x + 65;
		points[0].y = y - 10;
	}

	/***********************************************************************
	 * @purpose交换
	 ***********************************************************************/
	public boolean updateExchangeButton() {
		if (exchangeButton != null) {
			if (exchangeButton.isClick()) {
				dispose();
				// Passes 1 to end so the caller can open an exchange view; the panel is already
				// disposed at that point.
				end.endDo(1);
				return true;
			}

		}
		return false;
	}

	/*************************************************
	 * @purpose卸下按钮
	 ************************************************/
	public void initdisEquipButton(float x, float y) {
		Bitmap normal = RF.LoadRes("character/details/button_unload_0.png");
		Bitmap click = RF.LoadRes("character/details/button_unload_1.png");

		disEquipButton = new IButton(normal, click);
		disEquipButton.setX(x);
		disEquipButton.setY(y);
		disEquipButton.setZ(10000 + 1);

	}

	/***********************************************************************
	 * @purpose更新卸下
	 ***********************************************************************/
	public void updateDisEquipButton() {
		if (disEquipButton != null) {
			if (disEquipButton.isClick()) {
				// The unequip work runs through the task runner: event() does the server call and
				// callBackEvent() closes the panel afterwards.
				RV.rTask.runTask(putonEquip);
			}

		}
	}

	/***********************************************************************
	 * @purpose卸下装备事件
	 ***********************************************************************/

	RT.Event putonEquip = new RT.Event() {

		// Sends the request for this equipment's slot type. A JSON failure is only printed, and
		// callBackEvent still runs through the task runner.
		public boolean event() {
			CEquip cof = itemConf;
			try {
				LGameInterface.putOnEquip(cof.type);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			return false;
		}

		// Closes the panel and reports to end with null, the same result a plain close gives.
		public boolean callBackEvent() {

			dispose();
			end.endDo(null);

			return false;
		}
	};

	/*************************************************
	 * @purpose结束回调
	 ************************************************/
	public OEndDo end;

	/*************************************************
	 * @purpose显示装备
	 ************************************************/
	public void initEquipDis() {
		drawItemMsg();
		drawItemStatus();

		initItemDis();

		// The buttons share one row 255 pixels below the panel top, spaced 97, 95 and 95 pixels
		// apart. That gives x offsets of 13, 110, 205 and 300.
		initdisEquipButton(backISprite.x + 13, backISprite.y + 255);

		initexchangeButton(backISprite.x + 13 + 97, backISprite.y + 255);
		initLevelupButton(backISprite.x + 13 + 97 + 95, backISprite.y + 255);

		// The rank button is created only for equipment whose configured lv is above 2, the same
		// rule drawItemStatus uses for the rank badge.
		if (itemConf.lv > 2)
			initRankButton(backISprite.x + 13 + 97 + 95 + 95, backISprite.y + 255);

	}

	/*************************************************
	 * @purpose包包中装备显示
	 ************************************************/
	public void initDressDis() {
		drawItemMsg();
		initItemDis();

		initdisEquipButton(backISprite.x + 13, backISprite.y + 255);

		initexchangeButton(backISprite.x + 13 + 97, backISprite.y + 255);

		initLevelupButton(backISprite.x + 13 + 97 + 95, backISprite.y + 255);
		initRankButton(backISprite.x + 13 + 97 + 95 + 95, backISprite.y + 255);
	}

	/*************************************************
	 * @purpose套装
	 ************************************************/
	public void initSuitEquipDis() {
		drawItemMsg();
		drawItemStatus();
		drawSuit();

		initItemDis();

		initdisEquipButton(backISprite.x + 13, backISprite.y + 577);

		initexchangeButton(backISprite.x + 13 + 97, backISprite.y + 577);

		initLevelupButton(backISprite.x + 13 + 97 + 95, backISprite.y + 577);

		initRankButton(backISprite.x + 13 + 97 + 95 + 95, backISprite.y + 577);

	}

	/***********************************************************************
	 * @purpose装备描述
	 ***********************************************************************/
	public void drawItemMsg() {
		// Draws the configured description. The sprite is created on the first call only; later
		// calls clear and redraw it, which is how the level-up and rank-up callbacks refresh it.
		String str = itemConf.msgString;
		if (itemNameISprite == null) {
			itemNameISprite = new ISprite(350, 50, IColor.Transparent());
			itemNameISprite.x = backISprite.x + 22;
			itemNameISprite.y = backISprite.y + 185;
			itemNameISprite.setZ(10000 + 1);
		}

		itemNameISprite.clearBitmap();
		String dColor1 = RF.colorToString(RF.getDefColorText());
		// Inline codes set the font size (\s[16]) and the text color (\c[r,g,b]) ahead of the
		// text.
		itemNameISprite.drawText("\\s[16]\\c[" + dColor1 + "]" + str, 5, 5, 0, new IColor(40, 32, 37), true, 340);
		itemNameISprite.updateBitmap();
	}

	/***********************************************************************
	 * @purpose装备信息
	 ***********************************************************************/
	public void drawItemStatus() {
		String dColor1 = RF.colorToString(RF.getDefColorText());
		String name = itemConf.nameString;

		// Stats and level are drawn only for the equipped and suit layouts.
		if (type == 1 || type == 3) {// 显示装备详细及加强信息
			if (itemMsgIsprite == null) {
				IColor color = IColor.Transparent();
				itemMsgIsprite = new ISprite(253, 72, color);
				itemMsgIsprite.x = backISprite.x + 112;
				itemMsgIsprite.y = backISprite.y + 73;
				itemMsgIsprite.setZ(10000 + 1);
			}

			itemMsgIsprite.clearBitmap();

			DEquip item = itemData;
			int rank = item.rank;
			int lv = item.level;
			// The rank badge image is chosen by the current rank, for example rank_2.png for rank
			// 2.
			if (itemConf.lv > 2) {// 显示升阶等级
				Bitmap bitmap = RF.LoadRes("rank_" + rank + ".png");
				itemMsgIsprite.drawBitmap(bitmap, 1, 3, true);
			}

			// The level is shown against a cap of twice the user's level minus one, the same cap
			// lvEquip checks. For example, user level 5 gives "lv / 9".
			itemMsgIsprite.drawText("\\s[16]\\c[" + dColor1 + "]等级：" + lv + " / " + (RV.User.level.level * 2 - 1),
					IFont.GetWidth(name, 18) + 40, 4, 0, new IColor(40, 32, 37));

			List<String> list;
			list = new ArrayList<String>();
			List<Integer> s1;
			s1 = new ArrayList<Integer>();

			// Values come from realStatus, the enhanced totals, so each entry is the final bonus
			// and not the base stat.
			DStatus dStatus = item.realStatus;// 为实际地强化

			String HpStr = DStatus.statusName[0] + "+" + item.realStatus.status[0];
			s1.add(item.realStatus.status[0]);

			String watkStr = DStatus.statusName[1] + "+" + item.realStatus.status[1];
			s1.add(item.realStatus.status[1]);

			String wdefStr = DStatus.statusName[2] + "+" + item.realStatus.status[2];
			s1.add(item.realStatus.status[2]);

			String matkStr = DStatus.statusName[3] + "+" + item.realStatus.status[3];
			s1.add(item.realStatus.status[3]);

			String mdefStr = DStatus.statusName[4] + "+" + item.realStatus.status[4];
			s1.add(item.realStatus.status[4]);

			String speedStr = DStatus.statusName[5] + "+" + item.realStatus.status[5];
			s1.add(item.realStatus.status[5]);

			list.add(HpStr);
			list.add(watkStr);
			list.add(wdefStr);
			list.add(matkStr);
			list.add(mdefStr);
			list.add(speedStr);

			// 输出装备能力
			int index = 0;
			// The six stats fill a two-column grid. Zero values are skipped, and index advances
			// only for drawn stats, so no gaps appear.
			for (int i = 0; i < list.size(); i++) {
				// Cells are 110 wide and 20 tall, starting at (5, 32). For example, the third
				// non-zero stat has index 2, which gives x = 5 and y = 52.
				int x = (index % 2) * 110 + 5;
				int y = (index / 2) * 20 + 32;
				if (s1.get(i) != 0) {// 非零时显示
					index += 1;
					itemMsgIsprite.drawText("\\c[" + dColor1 + "]\\s[16]" + list.get(i), x, y, 0, new IColor(40, 37, 37));
				}
			}

		}

		// 输出名字
		itemMsgIsprite.drawText("\\s[18]\\c[" + dColor1 + "]" + name, 25, 0, 0, new IColor(40, 32, 37));
		itemMsgIsprite.updateBitmap();
	}

	/***********************************************************************
	 * @purpose套装显示
	 ***********************************************************************/
	public void drawSuit() {

		suitItemNameDis = new ArrayList<ISprite>();
		suitItems = new ArrayList<LItemDis>();
		CEquip cof = itemConf;

		// Resolves this equipment's suit from the suit id held as a string in the config.
		CSuit suit = LBase.getCSuitWithID(Integer.valueOf(cof.suit));

		List<CEquip> list;
		list = new ArrayList<CEquip>();

		// 统计已拥有的套装件数
		int haveNum = 0;
		// Counts how many suit members the user owns and collects their configs, in the suit's own
		// order, for the icons drawn below.
		for (int i = 0; i < suit.suitEquip.size(); i++) {
			int id = Integer.valueOf(suit.suitEquip.get(i));
			if (RV.User.equipsHashMap.isHaveEquip(id))
				haveNum += 1;
			CEquip cof1 = LBase.getEquipConfWithID(id);
			list.add(cof1);
		}

		// 输出套装描述
		int suitH = suit.disStatus.size() * 2 + 1;
		// The height allows two 30-pixel rows per bonus tier plus one. For example, 3 tiers give
		// (3*2+1)*30 = 210 pixels.
		suitH = suitH * 30;

		suitISprite = new ISprite(IBitmap.CBitmap(340, suitH));
		suitISprite.setZ(10000 + 3);
		suitISprite.x = backISprite.x + 22;
		suitISprite.y = backISprite.y + 274;

		String name = suit.nameString;
		// Centers the suit name in the sprite using its width at font size 18.
		int x = suitISprite.width / 2 - IFont.GetWidth(name, 18) / 2;
		int y = 0;
		String dColor1 = RF.colorToString(RF.getDefColorText());
		suitISprite.drawText("\\c[" + dColor1 + "]\\s[18]" + name, x, y, 0, IColor.White());

		// 输出加成
		int havestatus = 0;
		// disstatus adds up every tier's percentages, while havestatus adds only the unlocked
		// tiers. For example, with tiers 10 and 20 and two pieces owned, the summary shows
		// 10%/30%.
		int disstatus = 0;
		for (int i = 0; i < suit.disStatus.size(); i++) {
			for (int j = 0; j < suit.disStatus.get(i).status.length; j++) {
				int percent = Integer.valueOf(suit.disStatus.get(i).status[j]);
				disstatus += percent;
				// Tier i needs i + 2 pieces, so the first tier unlocks with two owned pieces.
				if (i + 2 <= haveNum)
					havestatus += percent;
			}
		}

		String str = "（星实力加成：" + havestatus + "%/" + disstatus + "%）";

		// Highlight color used for the unlocked tier lines below.
		int r = RF.gc1().R;
		int g = RF.gc1().G;
		int b = RF.gc1().B;

		x = suitISprite.width / 2 - IFont.GetWidth(str, 14) / 2;
		y = 22;
		int w = 330;
		suitISprite.drawText("\\s[14]\\c[" + dColor1 + "]" + str, x, y, true, w);

		// 套装附加属性，已满足件数的高亮显示
		String[] numberStr = { "二", "三", "四", "五", "六" };
		x = 30;
		for (int i = 0; i < suit.disStatus.size(); i++) {
			// numberStr[i] labels tier i with its piece count, i + 2, so index 0 reads as two
			// pieces.
			String disStr = "装备" + numberStr[i] + "件： ";
			String[] s = suit.disStatus.get(i).status;
			for (int j = 0; j < s.length; j++) {

				int percent = Integer.valueOf(s[j]);
				if (percent > 0)
					disStr += DStatus.statusName[j] + "+" + s[j] + "%" + "    ";
			}

			// Each tier gets a 25-pixel line, starting 45 pixels down, below the title and the
			// summary line.
			y = i * 25 + 45;
			// Unlocked tiers use the highlight color and locked ones a fixed grey.
			if ((i + 2) <= haveNum) {

				suitISprite.drawText("\\s[16]\\c[" + r + "," + g + "," + b + "]" + disStr, x, y, true, w);

			} else
				suitISprite.drawText("\\s[16]\\c[149,145,145]" + disStr, x, y, true, w);

		}

		suitISprite.updateBitmap();

		// 单独绘制装备，并提供查看方法
		y = 550;

		// Icons are placed in absolute screen coordinates, 68 pixels apart from x = 72 at y = 550.
		// For example, the third icon sits at x = 208.
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			CEquip equip = list.get(i);
			int x1 = index * 68 + 72;
			int y1 = y;
			LItemDis itemDisTemp = new LItemDis(false, true, equip, null, false, 0, false, false, null, x1, y1, 10000 + 1);
			// Icons are shrunk to 85%. Each label sits 65 pixels below its icon, on the same z so
			// the two stay layered together.
			itemDisTemp.msgISprite.zoomX = 0.85f;
			itemDisTemp.msgISprite.zoomY = 0.85f;
			ISprite temp = new ISprite(64, 20, IColor.Transparent());

			temp.x = itemDisTemp.msgISprite.x;
			temp.y = itemDisTemp.msgISprite.y + 65;
			temp.setZ(itemDisTemp.msgISprite.z);

			String nameStr = equip.nameString;
			int xx = temp.width / 2 - IFont.GetWidth(nameStr, 12) / 2;
			int yy = 2;

			int fontSize = 12;

			temp.drawText("\\c[" + dColor1 + "]\\s[" + fontSize + "]" + nameStr, xx, yy, 0, null);

			temp.updateBitmap();

			suitItemNameDis.add(temp);
			suitItems.add(itemDisTemp);

			index += 1;

		}

	}

	/**
	 * Scrolls the suit viewport when there is one; no layout here creates it, so this does nothing
	 * unless it is assigned elsewhere.
	 */
	public void updateViewport() {
		if (suitViewPort != null)
			suitViewPort.updateMove();

	}

	/***************************************************************
	 * @purpose蒙版初始
	 **************************************************************/
	public void initZZIsprite() {
		// The mask sits at z 9999, just below the background at 10000, so it covers the scene
		// behind the panel.
		zzISprite = RF.MakerMask(10000 - 1);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}

	/**
	 * Called every frame. It always returns true, so the return value does not tell a closed panel
	 * from an open one.
	 */
	public boolean update() {

		// An open sub-dialog takes all input until it finishes; the panel's own buttons are not
		// polled meanwhile.
		if (levelUp != null)
			if (levelUp.update())
				return true;

		if (rankUp != null)
			if (rankUp.update())
				return true;

		// 更新进阶按钮
		upadteRankButton();

		// Close and exchange dispose the panel, so update() returns at once instead of touching
		// the released objects below.
		if (updateCloseButton())
			return true;

		updateDisEquipButton();
		if (updateExchangeButton())
			return true;
		updateLevelupButton();
		updateViewport();
		// Updating each suit icon is what lets the player open its own details.
		if (suitItems != null)
			for (int i = 0; i < suitItems.size(); i++)
				suitItems.get(i).update();

		// The hint dots are recomputed every frame, so they reflect bag contents, money and rank
		// state at once.
		points[0].visible = nEquip();
		points[1].visible = lvEquip();
		points[2].visible = rkEquip();

		return true;
	}

	/**************************************************
	 * @purpose剩余装备提示
	 **************************************************/
	private boolean nEquip() {

		// True when the bag holds equipment of the same slot type with a higher configured lv, so
		// an exchange would be an upgrade.
		int nowL = itemConf.lv;

		for (int j = 0; j < RV.User.bag.equipBag.size(); j++) {
			CEquip ce = RV.User.bag.equipBag.get(j).getCof();
			int zL = ce.lv;
			if (ce.type == itemConf.type && zL > nowL) {
				return true;
			}
		}

		return false;
	}

	/**************************************************
	 * @purpose强化
	 **************************************************/
	private boolean lvEquip() {

		// The cost is 2*level*level + 3*level + 5. For example, level 3 gives 18 + 9 + 5 = 32.
		int moneyCon = itemData.level * 2 * itemData.level + itemData.level * 3 + 5;

		// No hint once the level reaches the cap of twice the user's level minus one.
		if (itemData.level >= RV.User.level.level * 2 - 1) {
			return false;
		}
		// Money must be strictly greater than the cost; an exact match shows no hint.
		if (RV.User.money <= moneyCon) {
			return false;
		}
		return true;
	}

	private boolean rkEquip() {

		// Whether a rank-up is possible is decided by the equipment data itself.
		return (itemData.canRank());
	}

	/**
	 * Releases every sprite and button that exists and nulls most of them, so the null checks in
	 * the update methods skip them afterwards.
	 */
	public void dispose() {
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		} // 装备信息背景

		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		} // 关闭按钮

		if (zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}

		if (disEquipButton != null) {
			disEquipButton.dispose();
			disEquipButton = null;
		} // 卸下按钮

		if (exchangeButton != null) {
			exchangeButton.dispose();
			exchangeButton = null;
		} // 交换按钮

		if (itemDis != null) {
			itemDis.dispose();
			itemDis = null;
		} // 装备显示

		if (itemMsgIsprite != null) {
			itemMsgIsprite.dispose();
			itemMsgIsprite = null;
		} // 描述

		if (itemNameISprite != null) {
			itemNameISprite.dispose();
			itemNameISprite = null;
		} // 装备名字

		if (levelUpButton != null) {
			levelUpButton.dispose();
			levelUpButton = null;
		}

		if (RankButton != null) {
			RankButton.dispose();
			RankButton = null;
		}

		// Suit labels and suit icons exist only in the suit layout; each entry is disposed
		// separately.
		if (suitItemNameDis != null)

			for (int i = 0; i < suitItemNameDis.size(); i++) {
				suitItemNameDis.get(i).dispose();
			}

		if (suitViewPort != null) {
			suitViewPort.dispose();
			suitViewPort = null;
		}

		if (suitISprite != null) {
			suitISprite.dispose();
			suitISprite = null;
		}

		if (suitItems != null) {

			for (int i = 0; i < suitItems.size(); i++) {
				suitItems.get(i).dispose();
			}
		}

		// The hint dots are released with disposeMin rather than dispose.
		for (int i = 0; i < points.length; i++) {
			points[i].disposeMin();
		}

	}

}
