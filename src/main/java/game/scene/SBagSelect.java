/*
 * Shows one category of the player's bag as a scrolling five-column grid of cells, lets the player
 * pick a cell, and shows that item's details with an action button. The constructor builds the
 * sprites and the viewport, then fills itemList through drawItem and selects cell 0. Each frame,
 * update passes touches to the action button, the cell selection and the back button. The action
 * button runs the equip event for dress and equip bags, and both that event and the back button
 * dispose the scene and open an SActor scene.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CChip;
import game.conf.CDress;
import game.conf.CEquip;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.data.DBag;
import game.data.DDress;
import game.data.DEquip;
import game.data.DItemBase;
import game.data.DJewel;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SBagSelect extends SBase {

	IButton backButton;
	/**
	 * Slot capacity read from the bag for equip and dress bags; for every other type it stays 0,
	 * so the grid size then follows only the bag's contents.
	 */
	int max;
	ISprite backISprite;
	List<LItemDis> itemList;
	IViewport itemViewport;

	DBag.itemType type;

	int nowSelectItemIndex;
	/**
	 * Counts the loop passes in drawItem that were not filtered out, so it can differ from the
	 * number of cells in itemList.
	 */
	int nowDisSize;

	ISprite msgISprite;
	ISprite selectISprite;
	ISprite barISprite;

	IButton equipButton;

	/**
	 * Keys of items that are left out of the grid; may be null, in which case nothing is left out.
	 */
	List<String> keyStrings;

	/**
	 * Slot type that listed equip or dress items must have, and the slot passed when the take-off
	 * dress cell is used.
	 */
	int equipType;

	boolean dress;

	/**
	 * Order matters: the viewport must exist before drawItem creates cells inside it, and itemList
	 * must be filled before the selection sprite and the button visibility read entry
	 * nowSelectItemIndex.
	 */
	public SBagSelect(DBag.itemType type, int equipType, List<String> keyStrings) {
		this.type = type;
		nowSelectItemIndex = 0;
		itemList = new ArrayList<LItemDis>();

		nowSelectItemIndex = 0;

		this.keyStrings = keyStrings;

		this.equipType = equipType;

		if (type == DBag.itemType.equip) {
			max = RV.User.bag.equipMax;
		}
		if (type == DBag.itemType.dress) {
			max = RV.User.bag.dressMax;
		}
		initBackISprite();
		initViewPort();
		initBackButton();
		initBar();
		initMsgIsprite();
		drawItem();
		// drawItem must leave itemList non-empty because entry 0 is read here as the initial
		// selection. When no cell is produced, drawItem falls back to max empty cells, at least one.
		updateMsgIsprite(itemList.get(nowSelectItemIndex).msgISprite);

		initSelectIsprite(nowSelectItemIndex);
		initEquipButton();
		drawEquipButton();

		// Set after construction because only the equip event and the exits to SActor read it.
		dress = type == DBag.itemType.dress;
	}

	public void initEquipButton() {
		equipButton = new IButton(RF.LoadRes("bag/button_user_0.png"),
				RF.LoadRes("bag/button_user_1.png"), "  ", null, true);
		equipButton.setX(340);
		equipButton.setY(721);
		equipButton.setZ(30);
		ISprite temp = equipButton.getSprite();
		String equipString = "";
		if (type == DBag.itemType.dress) {
			equipString = "装备";
		}
		if (type == DBag.itemType.equip) {
			equipString = "装备";
		}
		if (type == DBag.itemType.item) {
			equipString = "使用";
		}
		if (type == DBag.itemType.chip) {
			equipString = "合成";
		}
		if (type == DBag.itemType.jewel) {
			equipString = "使用";
		}
		if (type == DBag.itemType.petuse) {
			equipString = "使用";
		}
		// Centers the label, e.g. a 120-pixel sprite with a 32-pixel label gives x = 60 - 16 = 44.
		int x = temp.width / 2 - IFont.GetWidth(equipString, 16) / 2;
		int y = 14;
		temp.drawText("\\c[255,255,255]\\s[16]" + equipString, x, y,
				2, RF.gc1());
		temp.updateBitmap();

	}

	/**
	 * Empty cells carry a null tag, so the button is hidden for them; the take-off dress cell has
	 * a tag and keeps the button.
	 */
	public void drawEquipButton() {

		if (itemList.get(nowSelectItemIndex).msgISprite.tag == null) {
			equipButton.setVisible(false);
		} else {
			equipButton.setVisible(true);
		}

	}

	public void initViewPort() {
		itemViewport = new IViewport(35, 166, 420, 480);
		itemViewport.setZ(16);
		itemViewport.isAutoMove = true;
		itemViewport.dir = IViewport.Dir.Vertical;
	}

	public void initBackButton() {
		backButton = new IButton(RF.LoadRes("bag/backButton_0.png"),
				RF.LoadRes("bag/backButton_1.png"));
		backButton.setX(20);
		backButton.setY(23);
		backButton.setZ(20);
		backButton.click = new ISound("sound/close.wav", 60);
	}

	public void initBar() {

		if (type == DBag.itemType.equip) {
			max = RV.User.bag.equipMax;
		}
		if (type == DBag.itemType.dress) {
			max = RV.User.bag.dressMax;
		}

		barISprite = new ISprite(236, 30, IColor.Transparent());
		barISprite.x = 37;
		barISprite.y = 126;
		barISprite.setZ(25);

	}

	/**
	 * Draws a centered count such as "5/30", always against the equip capacity, whatever the bag
	 * type.
	 */
	public void drawBarISprite() {
		String disString = "" + nowDisSize + "/" + RV.User.bag.equipMax;
		int x = barISprite.width / 2 - IFont.GetWidth(disString, 16) / 2;
		int y = 1;
		barISprite.drawText("\\c[255,255,255]\\s[16]" + disString, x, y,
				2, RF.gc1());
		barISprite.updateBitmap();

	}

	public void initMsgIsprite() {
		msgISprite = new ISprite(400, 150, IColor.Transparent());
		msgISprite.x = 42;
		msgISprite.y = 685;
		msgISprite.setZ(50);
	}

	/**
	 * Redraws the detail panel from the cell sprite's tag: a fixed empty-slot text when the tag is
	 * null, otherwise the configured name and description of the tagged item.
	 */
	public void updateMsgIsprite(ISprite temp) {

		msgISprite.clearBitmap();
		if (temp.tag == null) {
			String nameDisString = "没有物品";
			String msgString = "这是一个空的物品栏。";
			msgISprite.drawText("\\c[255,255,255]\\s[18]" + nameDisString, 0, 0,
					0, IColor.White());
			msgISprite.drawText("\\c[228,99,120]\\s[14]" + msgString, 0, 35,
					true, 260);
			msgISprite.updateBitmap();
		} else {
			DItemBase tempData = (DItemBase) temp.tag;
			CItemBase baseData = tempData.findConf(tempData.id, type);
			String nameString = baseData.nameString;
			String msgString = baseData.msgString;

			if (type == DBag.itemType.chip) {
				CChip chipTemp = LBase.getCChipWithID(tempData.id);
				String placeString = "" + chipTemp.needNum;
				// The regex matches a literal backslash followed by "num", so a "\num" placeholder
				// in the description becomes the chip's needNum; the jewel branch below uses num
				// the same way.
				msgString = msgString.replaceAll("\\\\num", placeString);
			}

			if (type == DBag.itemType.jewel) {
				CJewel jewelTemp = LBase.getJewelWithId(tempData.id);
				String placeString = "" + jewelTemp.num;
				msgString = msgString.replaceAll("\\\\num", placeString);
			}

			if (type == DBag.itemType.equip) {
				DEquip dataDEquip = (DEquip) tempData;
				int rank = dataDEquip.rank;
				int level = dataDEquip.level;
				Bitmap rankBmp = RF.LoadRes("rank_" + rank + ".png");
				nameString = nameString + " ";
				nameString = nameString + "(等级:" + level + ")";
				msgISprite.drawBitmap(rankBmp, 0, 0, true);
				msgISprite
						.drawText("\\c[255,255,255]\\s[18]" + nameString, 22, 0,
								0, IColor.White());

				msgString += "\\n";

				// Appends only the nonzero entries of the first six stats, e.g. a stat of 12 adds
				// its name followed by "：+12" and two spaces.
				for (int i = 0; i < 6; i++) {
					if (dataDEquip.realStatus.status[i] != 0) {
						String statusString = DStatus.statusName[i] + "："
								+ "+" + dataDEquip.realStatus.status[i] + "  ";
						msgString += statusString;
					}
				}

			} else {
				msgISprite.drawText("\\c[255,255,255]\\s[18]" + nameString, 0,
						0, 0, IColor.White());
			}
			msgISprite.drawText("\\c[228,99,120]\\s[14]" + msgString, 0, 28,
					true, 290);
			msgISprite.updateBitmap();
		}

	}

	/**
	 * Task handed to RV.rTask: event() performs the dress or equip call on the selected cell's
	 * tag, and the field success carries the outcome on to callBackEvent. A JSONException is only
	 * printed.
	 */
	RT.Event equip = new RT.Event() {

		boolean success;

		@Override
		public boolean event() {
			if (dress) {
				DDress ds = (DDress) itemList.get(nowSelectItemIndex).msgISprite.tag;
				CDress cds = LBase.getCDressWithID(ds.id);
				try {
					// The take-off cell has id -1, and it is loaded into the scene's equipType
					// slot instead of the type from a dress config.
					if(ds.id==-1){
						success = LGameInterface.dressLoad(ds.id, equipType);	
					}else{
						success = LGameInterface.dressLoad(ds.id, cds.type);						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DEquip equip = (DEquip) itemList.get(nowSelectItemIndex).msgISprite.tag;
				try {
					success = LGameInterface.equip(equip.oneKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// success carries the result of event() to this callback. The scene is left only when
			// equipping succeeded.
			if (success) {
                IAudio.PalyerSE("music/system/equip.wav",
                        RV.saveData.sound * 60);
				SBagSelect.this.dispose();
				IVal.scene = new SActor(RV.User, true, dress);
			}
			return false;
		}

	};

	public void updateEquipButton() {
		if (equipButton != null) {
			equipButton.update();
			if (equipButton.isClick()) {
				// The button is updated before isClick is read, and each click starts the equip
				// task.
				RV.rTask.runTask(equip);
			}
		}
	}

	/**
	 * The highlight is created inside the item viewport, so it scrolls with the cells and takes
	 * the cell's viewport coordinates.
	 */
	public void initSelectIsprite(int index) {
		selectISprite = new ISprite(RF.LoadRes("bag/select_block.png"),
				itemViewport);
		selectISprite.x = itemList.get(index).msgISprite.x;
		selectISprite.y = itemList.get(index).msgISprite.y;
		selectISprite.setZ(20);
	}

	public void updateSelectISprite(int index) {
		selectISprite.x = itemList.get(index).msgISprite.x;
		selectISprite.y = itemList.get(index).msgISprite.y;
	}

	public void initBackISprite() {
		backISprite = new ISprite(480, 800, IColor.Transparent());
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(15);
		backISprite.drawBitmap(RF.LoadRes("bag/back.jpg"), 0, 0, true);
	}

	/**
	 * Linear scan; true means the key is listed in keyStrings and the item must be skipped.
	 */
	public boolean isNotDis(String key) {
		if (keyStrings != null) {
			for (int i = 0; i < keyStrings.size(); i++) {
				if (key.equals(keyStrings.get(i))) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Chooses the bag list for the type, then walks up to usemax slots and creates a cell for each
	 * kept item. For equip and dress bags it also adds trailing empty cells. The dress bag shifts
	 * items by one so that slot 0 is the take-off cell.
	 */
	public void drawItem() {

		List<?> itemBases = null;
		int flag = 0;

		if (type == DBag.itemType.dress) {
			itemBases = RV.User.bag.dressBag;
			flag = 1;
		}

		if (type == DBag.itemType.equip) {
			itemBases = RV.User.bag.equipBag;
			flag = 2;
		}

		if (type == DBag.itemType.chip) {
			itemBases = RV.User.bag.chipBag;
			flag = 3;
		}

		if (type == DBag.itemType.item) {
			itemBases = RV.User.bag.itemBag;
			flag = 4;
		}

		if (type == DBag.itemType.jewel) {
			itemBases = RV.User.bag.jewelBag;
			flag = 5;
		}

		if (type == DBag.itemType.petuse) {
			itemBases = RV.User.bag.petuseBag;
			flag = 6;
		}

		int index = 0;
		int usemax = 0;
		// E.g. an equip bag with max 20 holding 3 items gives usemax 20, so it makes 3 item cells
		// and 17 empty ones, and a bag of 25 items with max 20 gives usemax 25. For a dress bag
		// with max 10 and 4 items, usemax is 11.
		if (max >= itemBases.size()) {
			usemax = max;
			// the dress bag has an extra leading slot for taking the dress off
			if (type == DBag.itemType.dress) {
				usemax += 1;
			}
		} else {
			usemax = itemBases.size() + (type == DBag.itemType.dress ? 1 : 0);
		}
		for (int i = 0; i < usemax; i++) {

			// Uses index, not i, so skipped items leave no gaps: the eighth placed cell, index 7,
			// lands at x = 2*82+3 = 167, y = 82.
			int x = index % 5 * 82 + 3;
			int y = index / 5 * 82;
			int z = 16;

			LItemDis itemTemp = null;

			// Dress items are read at i-1 because i = 0 is the take-off slot; those past the item
			// count skip these checks and produce no cell.
			if (flag == 1 && i != 0&&i<=itemBases.size()){
				DDress tempDress = (DDress) itemBases.get(i-1);
				if (isNotDis(tempDress.key)){
					continue;
				}
				CDress dressConf = LBase.getDressConfWithID(tempDress.id);
				if (dressConf.type != equipType){
					continue;
				}
			}

			if (flag == 2 && i < itemBases.size()) {
				DEquip tempEquip = (DEquip) itemBases.get(i);
				if (isNotDis(tempEquip.oneKey)) {
					continue;
				}
				CEquip equipConf = LBase.getEquipConfWithID(tempEquip.id);
				if (equipConf.type != equipType) {
					continue;
				}
			}

			if (flag == 5 && i < itemBases.size()) {
				DJewel tempJewel = (DJewel) itemBases.get(i);
				if (isNotDis(tempJewel.key)) {
					continue;
				}
			}

			if (flag == 1) {
				if (i == 0) {
					DDress ds = new DDress(-1);
					CItemBase cb = LBase.getCDressWithID(ds.id);
					itemTemp = new LItemDis(false, true, cb,
							itemViewport, false, 0, false, false, null, x, y,
							z);
					index++;
					itemTemp.msgISprite.tag = ds;
				} else if (i <= itemBases.size()) {
					DItemBase baseItem = (DItemBase) itemBases.get(i-1);
					CItemBase dataTemp = baseItem.findConf(baseItem.id, type);
					itemTemp = new LItemDis(false, true, dataTemp,
							itemViewport, false, 0, false, false, null, x, y, z);
					index++;
					itemTemp.msgISprite.tag = baseItem;
				}
			} else {
				if (i <= itemBases.size() - 1) {
					DItemBase baseItem = (DItemBase) itemBases.get(i);
					CItemBase dataTemp = baseItem.findConf(baseItem.id, type);
					itemTemp = new LItemDis(false, true, dataTemp,
							itemViewport, false, 0, false, false, null, x, y, z);
					index++;
					itemTemp.msgISprite.tag = baseItem;
				} else {
					itemTemp = new LItemDis(true, true, null, itemViewport,
							false, 0, false, false, null, x, y, z);
					index++;
					itemTemp.msgISprite.tag = null;
				}
			}
            // Reached also by dress slots past the item count, which add no cell.
            nowDisSize++;
			if (itemTemp != null) {
				itemList.add(itemTemp);
			}

		}



		// If filtering removes every item, it still shows max empty cells, or one when max is 0.
		if (itemList.size() == 0) {
			for (int i = 0; i < Math.max(max, 1); i++) {
				int x = i % 5 * 82 + 3;
				int y = i / 5 * 82;
				int z = 16;
				LItemDis itemTemp = new LItemDis(true, true, null,
						itemViewport, false, 0, false, false, null, x, y, z);
				itemTemp.msgISprite.tag = null;
				itemList.add(itemTemp);
			}

		}

	}

	/**
	 * Each cell reports its own selection; the matching cell records its index, moves the
	 * highlight, redraws the details and updates the button.
	 */
	public void updateSelect() {
		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).isSelected() && IInput.OnTouchUp) {
				// Clearing the touch-up flag makes sure only the first selected cell handles this
				// release.
				IInput.OnTouchUp = false;
				nowSelectItemIndex = i;
				updateSelectISprite(i);
				updateMsgIsprite(itemList.get(i).msgISprite);
				drawEquipButton();
			}
		}

	}

	@Override
	public void Init() {

	}

	@Override
	public void update() {

		// When the touch helper returns true, the rest of the frame is skipped.
		if (RF.updateTouch()) {
			return;
		}

		updateEquipButton();

		updateSelect();

		if (updateBackButton()) {
			return;
		}

	}

	/**
	 * Disposes this scene before opening SActor, passing dress so that screen shows the matching
	 * bag type; true tells update to stop this frame.
	 */
	public boolean updateBackButton() {
		if (backButton.isClick()) {

			dispose();

			IVal.scene = new SActor(RV.User, true, dress);

			return true;
		}
		return false;
	}

	/**
	 * equipButton is null-checked here, unlike the other sprites.
	 */
	@Override
	public void dispose() {
		backButton.dispose();
		backISprite.dispose();
		barISprite.dispose();
		if (equipButton != null)
			equipButton.dispose();
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).dispose();
		}
		itemViewport.dispose();
		msgISprite.dispose();
		selectISprite.dispose();
	}

}
