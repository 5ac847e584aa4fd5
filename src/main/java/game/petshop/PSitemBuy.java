/*
 * Builds the pet shop purchase list and handles buying from it. The constructor creates one
 * scrolling viewport and calls drawItem once per RV.petShopConf entry. Each drawn row adds its
 * sprite, item display, button, item base and shop entry to five parallel lists, so index i means
 * the same row in all of them. update runs each frame: an open popup takes the frame, otherwise
 * the list scrolls and the buttons are polled. A click opens a quantity popup, whose confirmation
 * passes buyEvent to RV.rTask to buy on the server, show the result and refresh the scene's
 * currency titles.
 */
package game.petshop;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.conf.CPetItem;
import game.conf.CPetShop;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OGetItem;
import game.other.OUseitem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SPetShop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PSitemBuy {
	/**
	 * Owning scene; buyEvent's callback refreshes its gem, pet card and gold title bars after
	 * every purchase attempt.
	 */
	SPetShop shopScene;
	// 物品视窗对象
	IViewport itemViewport;
	// 购买按钮
	List<IButton> buyButtons = new ArrayList<IButton>();
	// 底板
	List<ISprite> disSprites = new ArrayList<ISprite>();
	// 物品基础信息
	List<CItemBase> itemBases = new ArrayList<CItemBase>();
	// 物品显示
	List<LItemDis> itemDis = new ArrayList<LItemDis>();
	// Shop entry behind each row
	List<CPetShop> shopDatas = new ArrayList<CPetShop>();

	// 初始化视窗
	public void initViewPort() {
		// List area of 414 by 553 at (34, 186), scrolled only vertically; rows at z 50 and buttons
		// at z 55 sit above its z of 30.
		itemViewport = new IViewport(34.0F, 186.0F, 414, 553);
		itemViewport.isAutoMove = true;
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.setZ(30);
	}

	public void initButton(ISprite sp, int wait) {
		IButton tempButton = new IButton(RF.LoadRes("shop/button_buy_0.png"),
				RF.LoadRes("shop/button_buy_1.png"), "  ", itemViewport, false);
		// The offsets come from the row sprite, whose y still includes the 800 px start offset, so
		// the button starts below the screen with its row.
		tempButton.setX(sp.x + 301);
		tempButton.setY(sp.y + 71);
		tempButton.setZ(55);
		// Slides up 800 px over wait + 20 frames, the same path and timing as its row: for row 2,
		// from y 1122 to 322 over 22 frames.
		float max = tempButton.getY() - 800;
		tempButton.setSlideTo(tempButton.getX(), max, wait + 20);
		this.buyButtons.add(tempButton);
	}

	/**
	 * An entry whose item id matches no pet item draws nothing and adds to none of the lists. This
	 * keeps the lists aligned but leaves an empty 123 px slot, because y comes from the config
	 * index.
	 */
	public void drawItem(CPetShop items, int x, int y, int wait) {
		CItemBase item2 = LBase.getPetItemWithID(items.itemid);
		if (item2 != null) {
			int price = items.price;
			ISprite tempSprite = new ISprite(IBitmap.CBitmap(401, 123), itemViewport);
			tempSprite.x = x;
			// Rows start 800 px lower and slide back to y at the end of this method; wait grows by
			// one per row, so the rows arrive one after another.
			tempSprite.y = y + 800;
			Bitmap type = RF.LoadRes("petShop/back_item.png");
			String name = item2.nameString;
			String msg = item2.msgString;
			String po = "";
			// Price types 0 to 3 pick the currency icon placed after the price; any other type
			// leaves po empty, so no icon is shown.
			if (items.priceType == 0)
				po = "\\b[res/gem_1.png]";
			if (items.priceType == 1)
				po = "\\b[res/gold_1.png]";
			if (items.priceType == 2)
				po = "\\b[res/petMoney_1.png]";
			if (items.priceType == 3)
				po = "\\b[res/equipMoney_1.png]";
			String priceString = "售价：" + price;
			tempSprite.drawBitmap(type, 0, 0, true);
			LItemDis itemDis = new LItemDis(false, false, item2, itemViewport, false, 0, false, false, null,
					tempSprite.x + 10, tempSprite.y + 34, 60);
			Bitmap ef = RF.LoadRes("shop/effect_" + item2.lv + ".png");
			tempSprite.drawBitmap(ef, 2, tempSprite.height - ef.getHeight() - 10, true);
			tempSprite.drawText(RF.gc4().TColor() + "\\s[16]" + msg, 125, 40, true, 375);
			// Right-aligns the price text 120 px in from the row's right edge: with the 401 px
			// sprite and text 80 px wide, x = 401 - 80 - 120 = 201.
			int w = IFont.GetWidth(priceString, 16);
			w = tempSprite.width - w;
			w = w - 120;
			tempSprite.drawText(RF.gc4().TColor() + "\\s[16]" + priceString + po, w, 87);
			w = tempSprite.width;
			w = w - IFont.GetWidth(name, 18);
			w = w - 15;
			tempSprite.drawText("\\c[255,255,255]\\s[18]" + name, 30, 10, 2, RF.gc5());
			tempSprite.setZ(50);
			initButton(tempSprite, wait);
			// The item display is its own sprite, so it needs its own matching slide.
			itemDis.msgISprite.slideTo(itemDis.msgISprite.x, itemDis.msgISprite.y - 800, wait + 20);
			this.disSprites.add(tempSprite);
			this.itemDis.add(itemDis);
			this.itemBases.add(item2);
			this.shopDatas.add(items);
			tempSprite.slideTo(tempSprite.x, tempSprite.y - 800, wait + 20);
			tempSprite.updateBitmap();
		}
	}

	public PSitemBuy(SPetShop Scene) {
		this.shopScene = Scene;
		initViewPort();
		// 画物品
		for (int i = 0; i < RV.petShopConf.size(); i++) {
			int x = 5, y = i * 123 + 5;
			drawItem(RV.petShopConf.get(i), x, y, i);
		}
	}

	public CItemBase getItemBase;
	// 物品使用 用来方便实现数量选择
	OUseitem itemUse;

	// 使用购买按钮
	int nowSelectID;
	int buyNum;
	int max;
	CPetItem nowUseItem;

	public void updateBuyButton() {
		for (int i = 0; i < this.buyButtons.size(); i++) {
			this.buyButtons.get(i).update();
			if (this.buyButtons.get(i).isClick()) {
				CItemBase itemBase = this.itemBases.get(i);
				CPetShop shopData = this.shopDatas.get(i);
				// Kept in a field because buyEvent's callback reads its id after the popup has
				// closed.
				nowUseItem = LBase.getPetItemWithID(itemBase.id);
				max = 99;
				// 弹出加减提示！
				itemUse = new OUseitem(max, nowUseItem, "购买物品", shopData.priceType, shopData.price);
				itemUse.end = new OEndDo() {
					public void endDo(Object obj) {
						itemUse = null;
						// A null result means the popup closed without a quantity; only a non-null
						// result starts the purchase task.
						if (obj != null) {
							buyNum = (int) obj;
							RV.rTask.runTask(buyEvent);
						}
					}
				};
				// Passed to petShopBuyItem as the entry's 1-based position in RV.petShopConf; i
				// can't be used, because skipped entries make button indexes differ from config
				// indexes.
				nowSelectID = RV.petShopConf.indexOf(shopData) + 1;
			}
		}
	}

	/**
	 * runTask calls event inside ITask.asynTask and then callBackEvent through ITask.if2dTask, so
	 * success is the only value passed between the two.
	 */
	RT.Event buyEvent = new RT.Event() {
		boolean success;

		public boolean event() {
			// Reset first, so a success from an earlier purchase isn't reused and a JSONException
			// leaves it false.
			success = false;
			try {
				success = LGameInterface.petShopBuyItem(nowSelectID, 1, buyNum);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			return false;
		}

		public boolean callBackEvent() {
			if (success) {
				List<DItemTransf> items = new ArrayList<DItemTransf>();
				DItemTransf itemData = new DItemTransf(nowUseItem.id, 5, buyNum);
				items.add(itemData);
				itemGet = new OGetItem(items, "购买成功，请在背包中查看");
				itemGet.end = new OEndDo() {
					public void endDo(Object obj) {
						itemGet = null;
					}
				};
			}
			// The title bars are redrawn whether or not the purchase succeeded.
			shopScene.gemTitle.updateDrawBackSP();
			shopScene.petCardTitle.updateDrawBackSP();
			shopScene.goldTitle.updateDrawBackSP();
			return false;
		}
	};

	// 获得物品对象
	OGetItem itemGet;

	public void updateViewPort() {
		this.itemViewport.updateMove();
	}

	public void updateItem() {
		for (int i = 0; i < this.itemDis.size(); i++) {
			itemDis.get(i).update();
		}
	}

	/**
	 * Returns true when a popup's update returned true. The result popup is checked before the
	 * quantity popup, and the list, buttons and item displays update only when neither returned
	 * true.
	 */
	public boolean update() {
		boolean end = false;
		if (itemGet != null) {
			if (itemGet.update()) {
				end = true;
			}
		}

		if (!end && itemUse != null) {
			if (itemUse.update()) {
				end = true;
			}
		}

		// 如果有物品窗口 则不进入
		if (!end) {
			this.updateViewPort();
			this.updateBuyButton();
			this.updateItem();
		}

		return end;
	}

	/**
	 * Releases the rows, item displays and buttons before the viewport they were created in.
	 */
	public void dispose() {
		for (int i = 0; i < this.disSprites.size(); i++) {
			this.disSprites.get(i).dispose();
		}
		for (int i = 0; i < this.itemDis.size(); i++) {
			itemDis.get(i).dispose();
		}
		for (int i = 0; i < this.buyButtons.size(); i++) {
			this.buyButtons.get(i).dispose();
		}

		itemViewport.dispose();
	}
}
