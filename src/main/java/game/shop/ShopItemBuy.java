/*
 * Builds one shop row for each RV.shopItems entry inside a vertically scrolling viewport and
 * handles buying from those rows. The constructor lays rows out 123 pixels apart. drawItem renders
 * each row's card, item display and buy button 800 pixels below its slot and slides it up, with
 * i+20 as the slide argument. update runs row logic only when neither the quantity dialog
 * (itemUse) nor the reward popup (itemGet) takes the frame. A buy click opens the dialog, whose
 * end callback queues buyItem on RV.rTask, and that callback shows the reward and redraws the
 * scene's currency titles.
 */
package game.shop;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItem;
import game.conf.CItemBase;
import game.conf.CShopItem;
import game.data.DBag;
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
import game.scene.SShop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Scrolling list of shop rows. Each row's sprite, item display, buy button and config share one
 * index across the four lists, and a click at row i reads the RV.shopItems entry the row was built from.
 */
public class ShopItemBuy {
	SShop shopScene;
	
	public CItemBase getItemBase;
	
	List<IButton> buyButtons = new ArrayList<IButton>();
	List<ISprite> disSprites = new ArrayList<ISprite>();
	List<CItemBase> itemBases = new ArrayList<CItemBase>();
	List<LItemDis> itemDis = new ArrayList<LItemDis>();
	/**
	 * Source index into RV.shopItems for each row. Rows skipped in drawItem shift list positions
	 * away from source positions, so a click must go through this list.
	 */
	List<Integer> shopIndexes = new ArrayList<Integer>();
	
	IViewport itemViewport;
	OUseitem itemUse;
	OGetItem itemGet;
	/**
	 * nowUseItem, nowSelectID and buyNum are set on a buy click and read later by buyItem, so only
	 * the latest click's values are sent.
	 */
	CItem nowUseItem;
	int nowSelectID;
	int buyNum;
	int max;
	
	/**
	 * Returns without adding anything when LBase has no config for the id and type. That leaves a
	 * blank 123-pixel gap, because the constructor computes y from the source index.
	 */
	public void drawItem(CShopItem items,int x,int y,int i) {
		int id = items.itemid;
		boolean isChip = false;
		if(items.type == DBag.itemType.chip){
			isChip = true;
		}
		CItemBase itemBase = LBase.findConfWithId(id, items.type);
		if(itemBase == null){
			return;
		}
		int price = items.price;
		
		ISprite tempSprite = new ISprite(IBitmap.CBitmap(401,123),itemViewport);
		tempSprite.x = x;
		// The sprite starts 800 below its slot, and the slideTo at the end of this method lifts it
		// into place.
		tempSprite.y =y+800;
		
		Bitmap backBmp =RF.LoadRes("shop/back_third.png");
		
		String nameString = itemBase.nameString;
		String msgString = itemBase.msgString;
		// currency icon for the price line
		String typeString = "";
		if(items.nonType == 0){
			typeString ="\\b[res/gem_1.png]";
		}
		if(items.nonType == 1){
			typeString ="\\b[res/gold_1.png]";
		}
		if(items.nonType == 2){
			typeString ="\\b[res/petMoney_1.png]";
		}
		if(items.nonType == 3){
			typeString ="\\b[res/equipMoney_1.png]";
		}
		
		// discounted price shown for VIP 6 and above
		int vipPrice = (int)(price*0.9f);
		// Truncation can reach zero: a price of 1 gives 0.9, which casts to 0 and is raised to 1,
		// while a price of 15 gives 13. updateBuyButton charges by the same rule.
		if(vipPrice <= 0){
			vipPrice = 1;
		}
		String priceString = "原价：" + price;
		String priceVip = " 贵宾6特价："+ vipPrice;
		
		tempSprite.drawBitmap(backBmp, 0, 0, true);

		LItemDis itemDis = new LItemDis(false,true,itemBase, itemViewport,false, 0, isChip, false, null,tempSprite.x+10,tempSprite.y+34,  60);
		
		tempSprite.drawText(RF.gc5().TColor() + "\\s[14]" + msgString,105,40,true,390);
		
		// Right-aligns the price text, leaving 120 pixels at the right edge for the currency icon
		// and the button.
		int xx = tempSprite.width -IFont.GetWidth(priceString, 15)-120;
		tempSprite.drawText("\\c[255,255,255]\\s[15]" + priceString + typeString, xx, 76,2,RF.gc5());

		xx = tempSprite.width -IFont.GetWidth(priceVip, 16)-120;
		tempSprite.drawText(RF.gc6().TColor() + "\\s[16]" + priceVip + typeString, xx, 94,2,IColor.White());
		tempSprite.drawText("\\c[255,255,255]\\s[18]" + nameString,20,10,2,RF.gc5());
		
		tempSprite.setZ(50);
		
		// initButton reads the sprite's pre-slide position, so the button also starts 800 lower
		// and slides with the same i+20.
		initButton(tempSprite,i);
		
		itemDis.msgISprite.slideTo(itemDis.msgISprite.x, itemDis.msgISprite.y-800, i+20);
		// These four adds come after the only early return, so every list stays index-aligned with
		// buyButtons.
		disSprites.add(tempSprite);
		this.itemDis.add(itemDis);
		itemBases.add(itemBase);
		shopIndexes.add(i);
		tempSprite.slideTo(tempSprite.x,tempSprite.y-800,i+20);
		tempSprite.updateBitmap();
	}
	
	/**
	 * Sets up the vertically scrolling viewport that holds the item rows.
	 */
	public void initViewPort(){
		itemViewport = new IViewport(36, 186 , 413, 553);
		itemViewport.isAutoMove = true;
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.setZ(30);
	}
	
	public void initButton(ISprite sp,int i){
		IButton tempButton = new IButton(
				RF.LoadRes("shop/button_buy_0.png"), 
				RF.LoadRes("shop/button_buy_1.png"),
				"  ", itemViewport, false);
		tempButton.setX(sp.x+300);
		tempButton.setY(sp.y+71);
		tempButton.setZ(55);
		tempButton.setSlideTo(tempButton.getX(),tempButton.getY()-800,i+20);
		buyButtons.add(tempButton);
	}
	
	/**
	 * initViewPort must run before the loop, because drawItem and initButton attach their sprites
	 * to itemViewport.
	 */
	public ShopItemBuy(SShop scene) {
		shopScene = scene;
		
		initViewPort();
		
		for(int i=0;i<RV.shopItems.size();i++){
			int x = 5;
			int y = 5 + 123 * i;
			drawItem(RV.shopItems.get(i), x, y,i);
		}
	}
	
	public void updateBuyButton(){
		for(int i=0;i<buyButtons.size();i++){
			buyButtons.get(i).update();
			if(buyButtons.get(i).isClick()){
				CItemBase itemBase = itemBases.get(i);
				nowUseItem =LBase.getItemWithID(itemBase.id);
				// Reads the price and currency through shopIndexes rather than i, so a skipped row
				// cannot shift the lookup.
				CShopItem itemData = RV.shopItems.get(shopIndexes.get(i));
				max = 99;
				int price = itemData.price;
				// Only VIP level 6 and above is charged the discounted price, matching the second
				// price line drawn in drawItem.
				if(RV.User.vipLevel >= 6){
					price = (int)(price*0.9f);
					if(price <= 0){
						price = 1;
					}
				}
				itemUse = new OUseitem(max, nowUseItem,"购买物品",itemData.nonType,price);
				// A null result is treated as a cancel; any other result is cast to the bought
				// quantity and queues the server call.
				itemUse.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						itemUse = null;
						if(obj!=null){
							buyNum = (int) obj;
							RV.rTask.runTask(buyItem);
						}
					}
				}; 
				// One-based shop item position, sent to shopBuy as the first argument.
				nowSelectID = shopIndexes.get(i)+1;
			}
		}
	}
	
	public void updateViewPort(){
		itemViewport.updateMove();
	}
	
	public void updateItem(){
		for(int i = 0; i<itemDis.size();i++){
			itemDis.get(i).update();
		}
	}
	
	public boolean update(){
		boolean z = true;
		// Returns true while a popup consumes the frame. itemGet is checked first, and it
		// short-circuits the itemUse update.
		if((itemGet == null || !itemGet.update()) && (itemUse == null || !itemUse.update())){
			updateViewPort();
			updateBuyButton();
			updateItem();
			z = false;
		}
		return z;
	}
	
	/**
	 * event() calls shopBuy with the one-based position, 1 and the quantity, and treats a
	 * JSONException as failure. On success, callBackEvent shows an OGetItem for buyNum of the
	 * chosen item and redraws the gem and gold titles.
	 */
	RT.Event buyItem = new RT.Event() {
		boolean isok;
		@Override
		public boolean event() {
			try {
				isok = LGameInterface.shopBuy(nowSelectID, 1, buyNum);
			} catch (JSONException e) {
				isok = false;
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(isok){
				
				List<DItemTransf> items = new ArrayList<DItemTransf>();
				DItemTransf itemData = new DItemTransf(nowUseItem.id, 0, buyNum); 
				items.add(itemData);
				
				itemGet = new OGetItem(items, "购买成功，请在背包中查看");
				itemGet.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						itemGet = null;
					}
				};
				shopScene.gemTitle.updateDrawBackSP();
				shopScene.goldTitle.updateDrawBackSP();
			}
			return false;
		}
	};
	
	public void dispose(){
		for(int i =0;i<disSprites.size();i++){
			disSprites.get(i).dispose();
		}
		for(int i =0;i<itemDis.size();i++){
			itemDis.get(i).dispose();
		}
		for(int i =0;i<buyButtons.size();i++){
			buyButtons.get(i).dispose();
		}
		// The viewport is disposed after the sprites, item displays and buttons attached to it.
		itemViewport.dispose();
	}
	
}
