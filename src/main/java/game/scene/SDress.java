/*
 * Runs the outfit shop scene: the left side previews the user's avatar wearing a draft outfit, and
 * the right side has six category buttons that open a scrolling list of shop tiles. Init builds
 * every sprite once, and update is polled each frame, giving input first to open popups and then
 * to the buttons and tiles. Opening a category slides the buttons out and fills the viewport
 * through getDataList and drawShopItem. Tapping a tile writes that piece into nowDress, and
 * makeShopItems then recomputes allPrice and redraws the totals. Buying sets buyID and runs
 * buyTask, whose callback rebuilds the list and the selection.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.game.venus.MainActivity;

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

import game.conf.CDress;
import game.conf.CDressShop;
import game.data.DBag;
import game.data.DDressTransfer;
import game.data.DItemTransf;
import game.logic.LDisActor;
import game.logic.LGameInterface;
import game.other.OEndDo;
import game.other.OGetItem;
import game.other.OMessageBox;
import game.other.OTitle;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SDress  extends SBase{
	
	ISprite back ;
	IButton  close ;
	LDisActor actor ;
	ISprite draw ;
	/**
	 * Draft outfit with one slot per dress type, indexed by type minus one. It starts as a copy of
	 * the user's outfit from makeActorDress and is reset by the clear button.
	 */
	DDressTransfer nowDress[] ;
	DDressTransfer tempDress[] ;
	IButton buyAll ;
	IButton clear ;
	OTitle  getgem ;
	IButton up ;
	
	IButton items[] ;
	ISprite shopItems[] ;
	IViewport shopViewport;
	
	ISprite line ;
	ISprite select ;
	ISprite backShow ;
	IButton buy ;
	/**
	 * Sum of the discounted prices of draft pieces that are not owned and have a non-negative
	 * price. Only makeShopItems sets it, and updateDraw uses it to enable buyAll.
	 */
	int allPrice;
	
	/**
	 * Comma-separated shop ids, or a single id for the buy button. buyTask reads it in both its
	 * phases.
	 */
	String buyID ;
	
	
	@Override
	public void Init() {
		// The track volume scales with the saved music setting times 75.
		IAudio.StartBGM("music/bgm_map.mp3",RV.saveData.music*75);
		
		back = new ISprite(RF.LoadRes("dress/back.jpg"));
		close = new IButton(RF.LoadRes("bag/backButton_0.png"),RF.LoadRes("bag/backButton_1.png"));
		close.setX(30); close.setY(22); close.setZ(10);
		close.click = new ISound("sound/close.wav",60);
		
		actor = new LDisActor(RV.User, null);
		actor.setZoomX(0.6f); actor.setZoomY(0.6f); actor.setX(100); actor.setY(150); actor.setZ(30);
		
		draw = new ISprite(480,800,IColor.Transparent());
		draw.setZ(50);
		
		nowDress = LDisActor.makeActorDress(RV.User);

		buyAll = new IButton(RF.LoadRes("dress/button_buyall_0.png"),RF.LoadRes("dress/button_buyall_1.png"));
		buyAll.setEnableBitmap(IBitmap.toGrayscale(RF.LoadRes("dress/button_buyall_0.png"), true));
		// Centres the button in the 240 px left panel, then shifts it 30 px right.
		buyAll.setZ(40); buyAll.setX((240 - buyAll.width())/2+30); buyAll.setY(710);
		buyAll.setEnable(false);
		// allPrice still holds its default 0 here, so the total shows 0 and buyAll starts
		// disabled.
		updateDraw();
		
		clear = new IButton(RF.LoadRes("dress/button_clear_0.png"),RF.LoadRes("dress/button_clear_1.png"));
		clear.setZ(41); clear.setX(10); clear.setY(90);
		
		up = new IButton(RF.LoadRes("dress/button_up_0.png"),RF.LoadRes("dress/button_up_0.png"));
		// Stays invisible until a category is opened; it then fades in and acts as the close
		// control for the list.
		up.setZ(100); up.setX(325); up.setY(132); up.setOpactiy(0);
		
		getgem = new OTitle(320,85,20,2,null,true);
		
		// Each of the six buttons' index is the type value that getDataList uses to filter the
		// shop list.
		items = new IButton[6];
		for(int i = 0 ; i < items.length ; i++){
			IButton ib  ;
			if(i < 2){
				ib = new IButton(RF.LoadRes("dress/block_1_0.png"),RF.LoadRes("dress/block_1_1.png"),"",null,true);
			}else{
				ib = new IButton(RF.LoadRes("dress/block_2_0.png"),RF.LoadRes("dress/block_2_1.png"),"",null,true);
			}
			ib.getSprite().drawBitmap(RF.LoadRes("dress/icon_"+(i+1)+".png"),0,0,true);
			ib.getSprite().updateBitmap();
			// Two columns with a 110 px row step; for example i=3 gives x 375 and y 465.
			ib.setX(i % 2 == 0 ? 325 : 375);
			ib.setY(i*110+135);
			ib.setZ(100);
			items[i] = ib;
		}
		inItems();
		
		// A 180x470 window that is slid off-screen to y 800 when closed and back to y 175 when a
		// category opens.
		shopViewport = new IViewport(340,175,180,470);
		shopViewport.setZ(105); shopViewport.dir = IViewport.Dir.Vertical; shopViewport.isAutoMove = true;
		line = new ISprite(RF.LoadRes("dress/line.png"));
		line.x = 317; line.y = 563; line.setZ(106);line.opacity =0;
		select = new ISprite(RF.LoadRes("dress/itemselect.png"),shopViewport);
		select.setZ(1000);select.opacity = 0;
		backShow = new ISprite(156,124,IColor.Transparent());
		// Anchored to the bottom right: x = 480 - 156 - 50 = 274 and y = 800 - 124 = 676.
		backShow.x = 480 - backShow.width - 50;backShow.y = 800 - backShow.height;
		backShow.setZ(110);
		
		
		buy = new IButton(RF.LoadRes("dress/button_buy_0.png"),RF.LoadRes("dress/button_buy_1.png"));
		buy.setEnableBitmap(IBitmap.toGrayscale(RF.LoadRes("dress/button_buy_0.png"), true));
		buy.setX(480 - buy.width() - 30); buy.setY(760);
		buy.setZ(115);
		buy.setOpactiy(0);
		
		// The value -1 means no category is open and no tile is selected.
		selectIndex = -1;
		itemIndex = -1;
	}

	/**
	 * Index (0..5) of the open category, or -1. The purchase callback uses it to rebuild the list.
	 */
	int selectIndex ; 
	
	/**
	 * Moves the highlight onto the tile and copies the tile's CDressShop tag, which the buy button
	 * and the purchase callback read later.
	 */
	void setSelect(ISprite sp){
		select.x = sp.x;
		select.y = sp.y;
		select.tag = sp.tag;
		drawBackShow((CDressShop)sp.tag);
	}
	/**
	 * Draws the price panel for one entry. Price -1 and price -2 each get a fixed label. A
	 * discount below 10 shows the full price struck through by a 2 px red bar, with the reduced
	 * price under it. Integer division applies: price 45 with discount 8 gives 360 / 10 = 36.
	 */
	void  drawBackShow(CDressShop cds){
		CDress cd = cds.getDress();
		backShow.clearBitmap();
		backShow.drawBitmap(RF.LoadRes("dress/back_show.png"),0,0,true);
		int w = IFont.GetWidth(cd.nameString,20);
		backShow.drawText("\\s[20]"+cd.nameString, (backShow.width - w)/2,16);
		backShow.drawText(RF.gc4().TColor() + "\\s[16]售价："  , 30,45);
		if(cds.price == -1){
			w = IFont.GetWidth("限时出售",16);
			backShow.drawText(RF.gc4().TColor() + "\\s[16]限时出售"  , backShow.width - w - 25,45);
		}else if(cds.price == -2){
			w = IFont.GetWidth("非卖品",16);
			backShow.drawText(RF.gc4().TColor() + "\\s[16]非卖品"  , backShow.width - w - 25,45);
		}else if(cds.discount < 10){
			w = IFont.GetWidth(cds.price + "",16) + 16;
			backShow.drawText(RF.gc4().TColor() + "\\s[16]"+cds.price + "\\b[res/gem_1.png]"  , backShow.width - w - 25,45);
			backShow.drawRect(new Rect(70,50,backShow.width - 25,52), IColor.Red());
			
			int price = cds.price*cds.discount / 10;
			w = IFont.GetWidth(price + "",16) + 16;
			backShow.drawText(RF.gc4().TColor() + "\\s[16]"+price + "\\b[res/gem_1.png]"  , backShow.width - w - 25,65);
		}else{
			w = IFont.GetWidth(cds.price + "",16) + 16;
			backShow.drawText(RF.gc4().TColor() + "\\s[16]"+cds.price + "\\b[res/gem_1.png]"  , backShow.width - w - 25,45);
			
		}
		backShow.updateBitmap();
		
		// Buying is allowed only when the piece is not in the bag and the price is a real one (0
		// or more).
		if(RV.User.bag.getItemNum(cd.id,DBag.itemType.dress) <= 0 && cds.price >= 0){
			buy.setEnable(true);
		}else{
			buy.setEnable(false);
		}
		
	}
	
	/**
	 * Places each button 40 px outside its column, at x 285 or 415, then fades it in and slides it
	 * back to x 325 or 375. The duration arguments grow with the index (fade 5 for i=0, 15 for
	 * i=5).
	 */
	void inItems(){
		for(int i = 0 ; i < items.length ; i++){
			IButton ib = items[i];
			if(i % 2 == 0){
				ib.setX(285);
			}else{
				ib.setX(415);
			}
			 ib.setY(i*110+135);
			ib.setFade(0, 1, i * 2 + 5);
			ib.setSlideTo(i % 2 == 0 ? 325 : 375, i*110+135, i * 4 + 10);
		}
	}
	
	/**
	 * Mirror of inItems: the buttons start in their columns, fade out and slide 40 px outward.
	 */
	void outItems(){
		
		for(int i = 0 ; i < items.length ; i++){
			IButton ib = items[i];
			if(i % 2 == 0){
				ib.setX(325);
			}else{
				ib.setX(375);
			}
			 ib.setY(i*110+135);
			 ib.setFade(1, 0, i * 2 + 5);
			ib.setSlideTo(i % 2 == 0 ? 285 : 415, i*110+135, i * 4 + 10);
		}
	}
	
	/**
	 * Redraws the star bonus and the total price onto the overlay. buyAll is enabled only when
	 * allPrice is above zero.
	 */
	void updateDraw(){
		draw.clearBitmap();
		String str = "星实力总提升："+getMaxAdd()+"%";
		int w = IFont.GetWidth(str,18);
		draw.drawText("\\s[18]" + str, (240 - w)/2 + 26,  655,2,RF.gc1());
		

		str = "总价格："+getNowMoney()+" ";
		w = IFont.GetWidth(str,16) + 16;
		draw.drawText(RF.gc4().TColor() + "\\s[16]"+str + "\\b[res/gem_1.png]",(240 - w)/2 + 26,  755);
		
		draw.updateBitmap();
		
		if(allPrice > 0)buyAll.setEnable(true);
		else buyAll.setEnable(false);
	}
	
	/**
	 * Disposes any previous tiles before rebuilding. Owned entries are appended and unowned ones
	 * are inserted at the front, so unowned entries come first in reverse order: [A unowned, B
	 * owned, C unowned] becomes [C, A, B].
	 */
	void drawShopItem(List<CDressShop> cof){
		if(shopItems != null){
			for(int i = 0 ; i < shopItems.length ; i++){
				ISprite sp = shopItems[i];
				sp.dispose();
				shopItems[i] = null;
			}
		}
		shopItems = null;
		shopItems = new ISprite[cof.size()];
		// items not yet owned are listed first
		List<CDressShop> newCof = new ArrayList<CDressShop>();
		for(int i = 0 ; i < shopItems.length ; i++){
			CDressShop cds = cof.get(i);
			CDress cd = cds.getDress();
			if(RV.User.bag.getItemNum(cd.id,DBag.itemType.dress) > 0 ){
				newCof.add(cds);
			}else{
				newCof.add(0,cds);
			}
		}
		
		// These shared bitmaps are loaded once per call, drawn onto every tile, and recycled after
		// the loop.
		Bitmap bmp = RF.LoadRes("dress/star.png");
		Bitmap bmp1 = RF.LoadRes("dress/itemback.png");
		Bitmap bmp2 = RF.LoadRes("dress/itemname.png");
		Bitmap bmp3 = RF.LoadRes("dress/tips_have.png");
		Bitmap bmp4 = RF.LoadRes("dress/tips_limit.png");
		Bitmap bmp5 = RF.LoadRes("dress/tips_nobuy.png");
		Bitmap bmp6 = RF.LoadRes("dress/tips_discount.png");
		
		for(int i = 0 ; i < shopItems.length ; i++){
			CDressShop cds = newCof.get(i);
			ISprite sp = new ISprite(IBitmap.CBitmap(124,164),shopViewport);
			CDress cd = cds.getDress();
			
			sp.drawBitmap(bmp1, 0,0,false);
			sp.drawBitmap(RF.LoadPark("dress/items/"+cd.file + ".png"),5,5,true);
			sp.drawBitmap(bmp2, 0,0,false);
			int w = IFont.GetWidth(cd.nameString,16);
			sp.drawText("\\s[16]" + cd.nameString,  (124 - w)/2,  130,2,RF.gc1());
			// One star per level, spaced 10 px apart.
			for(int j = 0 ; j <cds.level ; j++){
				sp.drawBitmap(bmp, 10+j*10,  110,false);
			}
			// An addType of 0 means the piece gives no bonus. Otherwise addType - 1 is passed to
			// typeForName.
			if(cd.addType > 0){
				String str =RF.typeForName(cd.addType - 1);
				sp.drawText("\\s[16]"+str , 60, 25,2,IColor.CreatColor(236, 24, 119));
				sp.drawText("\\s[14]+"+cd.addP + "%" , 80, 45,2,IColor.CreatColor(236, 24, 119));
			}
			
			// The owned badge takes precedence over every price badge.
			if(RV.User.bag.getItemNum(cd.id,DBag.itemType.dress) > 0){
				sp.drawBitmap(bmp3, 4,4,false);
			}else{
				if(cds.price == -1){
					sp.drawBitmap(bmp4, 4,4,false);
				}else if(cds.price == -2){
					sp.drawBitmap(bmp5, 4,4,false);
				}else if(cds.discount < 10){
					sp.drawBitmap(bmp6, 4,4,false);
					
					// rotated discount label drawn on the badge
					Canvas cv = new Canvas(sp.getBitmap());
					cv.save();
					Paint p = new Paint();p.setTextSize(14);p.setAntiAlias(true);
					p.setColor(IColor.White().CColor());p.setTypeface(IVal.fontType);
					// The table holds numerals for 0..10. Here the discount is below 10, so only
					// indices 0..9 are reached.
					String dc [] ={"零","一","二","三","四","五","六","七","八","九","十"};
					
					// Rotates the canvas 325 degrees about its origin so the label runs slanted
					// across the top-left badge; restore undoes the rotation.
					cv.rotate(325);
					cv.drawText(dc[cds.discount]+"折",   -10,     47, p);
					
					cv.restore();
				}
			}
			
			sp.updateBitmap();
			sp.x = 0;
			// Tiles stack vertically 169 px apart (164 + 5), and a tile with a higher index is
			// drawn above one with a lower index.
			sp.y = (sp.height+5)*i;
			sp.setZ(i+1);
			sp.tag = cds;
			shopItems[i] = sp;
		}
		
		bmp.recycle();
		bmp1.recycle();
		bmp2.recycle();
		bmp3.recycle();
		bmp4.recycle();
		bmp5.recycle();
		bmp6.recycle();
	}
	
	OGetItem getItem;
	OMessageBox messageBox;
	/**
	 * event stores the result of LGameInterface.dressBuy for buyID in success, and a JSONException
	 * leaves it false. On success, callBackEvent maps each id back to a shop entry, skipping
	 * unknown ids, and shows each entry as a reward of count 1.
	 */
	RT.Event buyTask = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.dressBuy(buyID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if(success){
				List<DItemTransf> itemTrans = new ArrayList<DItemTransf>();
				// Java's split drops trailing empty strings, so "3,7," yields ["3","7"].
				String [] strs = buyID.split(",");
				for(int i = 0 ; i < strs.length ; i++){
					int id = Integer.valueOf(strs[i]);
					CDressShop cds = null;
					for(int j = 0 ; j < RV.dressShopCof.size() ; j++){
						if(RV.dressShopCof.get(j).id == id){
							cds = RV.dressShopCof.get(j);
							break;
						}
					}
					if(cds == null) continue;
					itemTrans.add(new DItemTransf(cds.eid,3,1));
				}
				
				getItem = new OGetItem(itemTrans,"可在【人物】-时装界面中装备");
				getItem.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						getItem = null;
					}
				};
				
				// The list is rebuilt so owned badges and order are current. The old selection is
				// then found again by reference equality of tags, because the order may have
				// changed.
				if(selectIndex >= 0){
					drawShopItem(getDataList(selectIndex));
					itemIndex = -1;
					for(int i = 0 ; i < shopItems.length ; i++){
						if(shopItems[i].tag == select.tag) itemIndex = i;
					}
				}
				if(itemIndex >= 0){
					setSelect(shopItems[itemIndex]);
				}
				// Bought pieces now count as owned, so they drop out of allPrice.
				makeShopItems();
				buyAll.setEnable(getNowMoney() > 0);
				getgem.updateDrawBackSP();
			}
			return false;
		}
	};

	@Override
	public void update() {
		// Popups, the reward view, viewport dragging and the gem title each get first claim on
		// input. Returning when one of them reports handling keeps lower layers from reacting in
		// the same frame.
		if (!RF.updateTouch()){
			if(messageBox != null ){
				if(messageBox.update()) return ;
			}
			if(getItem != null ){
				if(getItem.update()) return ;
			}
			if(shopViewport.updateMove()) return ;
			if(getgem.update()) return ;
			
			close.update();
			if(close.isClick()){
				// The scene disposes itself and switches to SMain only in the transition's end
				// callback.
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane e) {
						SDress.this.dispose();
						IVal.scene  = new SMain();
					}
				});
			}else{
				buy.update();
				if(buy.isClick()){
					CDressShop cds = (CDressShop) select.tag;
					// Uses the same integer discount formula as the price panel.
					int price = cds.price*cds.discount / 10;
					messageBox = new OMessageBox("提示", "是否花费"+price+"钻石，购买"+cds.getDress().nameString+"？", "确认", "取消");
					messageBox.end = new OEndDo() {
						@Override
						public void endDo(Object obj) {
							messageBox = null;
							// A non-null result from the message box is treated as confirmation.
							if(obj != null){
								buyID =cds.id+"";
								RV.rTask.runTask(buyTask);
							}
						}
					};
				}
				
				buyAll.update();
				if(buyAll.isClick()){
					messageBox = new OMessageBox("提示", "是否花费"+allPrice+"钻石，购买所有预览时装？", "确认", "取消");
					messageBox.end = new OEndDo() {
						@Override
						public void endDo(Object obj) {
							messageBox = null;
							if(obj!= null){
								// Returns four slots aligned with nowDress, where null marks
								// nothing to buy. Each bought item is also recorded through
								// addTalkdata.
								CDressShop[] cds = makeShopItems();
								buyID = "";
								for(int i = 0 ; i < cds.length ; i++){
									if(cds[i] != null ){
										buyID += cds[i].id +",";
										RF.addTalkdata("时装购买", cds[i].getDress().nameString+"");
									}
								}
								if(buyID.length() > 0){
									buyID.substring(0,buyID.length() - 1);
									RV.rTask.runTask(buyTask);
								}else{
										MainActivity.ShowToast("没有选中的物品");
								}
							}
						}
					};
				}
				
				clear.update();
				if(clear.isClick()){
					// Discards the draft and returns to the user's real outfit.
					nowDress  = LDisActor.makeActorDress(RV.User);
					actor.changeDress(nowDress);
					makeShopItems();
				}else{
					if(shopItems != null )
					for(int i = 0 ; i < shopItems.length ; i++){
						// A tile responds only to a touch-up while it is selected. Clearing
						// OnTouchUp and returning keeps the same release from reaching the other
						// controls this frame.
						if(shopItems[i].isSelected() && IInput.OnTouchUp ){
							IInput.OnTouchUp = false;
							IAudio.PalyerSE("music/system/equip.wav",RV.saveData.sound*60);
							setSelect(shopItems[i]);
							itemIndex = i;
							CDressShop cds = (CDressShop) shopItems[i].tag;
							CDress cd = cds.getDress();
							// Dress types 1..4 map to slots 0..3.
							nowDress[cd.type-1] =new DDressTransfer(cd);
							actor.changeDress(nowDress);
							makeShopItems();
							return ;
						}
					}
					up.update();
					// Closes the category: fades the up button and the line out, brings the
					// buttons back, hides the highlight, price panel and buy button, and disposes
					// the tiles.
					if(up.isClick()){
						up.setFade(1, 0, 20);
						inItems();
						line.fade(1, 0, 20);
						// The scroll offset is reset so the next category opens at the top.
						shopViewport.oy = 0;
						shopViewport.slide(340, 175, 340, 800,20);
						select.opacity = 0;
						backShow.opacity = 0;
						buy.setOpactiy(0);
						
						selectIndex = -1;
						itemIndex = -1;
						if(shopItems != null){
							for(int i = 0 ; i < shopItems.length ; i++ ){
								ISprite sp = shopItems[i];
								sp.dispose();
							}
						}
						
					}
					
					for(int i = 0 ; i < items.length ; i++){
						items[i].update();
						// Opening category i builds its tiles and preselects the first one, which
						// fills the price panel.
						if(items[i].isClick()){
							up.setFade(0, 1, 20);
							outItems();
							line.fade(0, 1, 20);
							
							
							
							shopViewport.slide(340, 800, 340, 175,20);
							drawShopItem(getDataList(i));
							selectIndex = i;
							select.fadeTo(1,20);
							setSelect(shopItems[0]);
							buy.setFadeTo(1, 20);
							backShow.fadeTo(1, 20);
						}
					}
				}
			}
		}
	} 

	int itemIndex;
	
	/**
	 * A slot is filled only when the draft piece is not owned and has a shop entry with a price of
	 * 0 or more. For example, 50 at discount 8 plus 30 at discount 10 gives 40 + 30 = 70.
	 */
	CDressShop[] makeShopItems(){
		CDressShop cds[] = new CDressShop[4];
		for(int i = 0 ; i < nowDress.length ; i++){
			if(nowDress[i] != null ){
				
				if(RV.User.bag.getItemNum(nowDress[i].data.id,DBag.itemType.dress) > 0 ){
					continue;
				}
				
				CDressShop cdd = nowDress[i].data.findShop();
				if(cdd != null && cdd.price >= 0) cds[i] = cdd;
			}
		}
		allPrice = 0;
		for(int i = 0 ; i < cds.length;  i++){
			if(cds[i] != null )allPrice+=cds[i].price*cds[i].discount / 10;
		}
		updateDraw();
		return cds;
	}
	
	/**
	 * Types 0 and 1 filter by the fire and news flags. Types 2, 3, 4 and 5 select dress types 2,
	 * 3, 1 and 4. Any other value yields an empty list.
	 */
	List<CDressShop>  getDataList(int type){
		List<CDressShop> list = new ArrayList<CDressShop>();
		for(int i = 0 ; i < RV.dressShopCof.size() ; i++){
			
			CDressShop dresscof = RV.dressShopCof.get(i);
			CDress dress = dresscof.getDress();
			
			if(type == 0){
				if(dresscof.fire == 1 ) {
					list.add(dresscof);
				}
			}else if(type == 1){
				if(dresscof.news == 1) {
					list.add(dresscof);
				}
			}else if(type == 2){
				if(dress.type == 2 ) {
					list.add(dresscof);
				}
			}else if(type == 3){
				if(dress.type == 3) {
					list.add(dresscof);
				}
			}else if(type == 4){
				if(dress.type == 1) {
					list.add(dresscof);
				}
			}else if(type == 5){
				if(dress.type == 4) {
					list.add(dresscof);
				}
			}
		}
		return list;
	}
	
	@Override
	public void dispose() {
		actor.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		buyAll.dispose();
		clear.dispose();
		getgem.dispose();
		up.dispose();
		line.dispose();
		select.dispose();
		backShow.dispose();
		shopViewport.dispose();
		buy.dispose();
		for(int i = 0 ; i < items.length ; i++){
			items[i].dispose();
		}
		if(shopItems != null ){
			for(int i = 0 ; i < shopItems.length ; i++ ){
				ISprite sp = shopItems[i];
				sp.dispose();
			}
		}
	}

	/**
	 * Sums pownum over the filled slots and divides by 6 using integer division: 10 + 20 + 5 = 35
	 * gives 5.
	 */
	int getMaxAdd(){
		int max = 0;
		for(int i = 0 ; i < nowDress.length ; i++){
			if(nowDress[i] != null )
				max += (nowDress[i].pownum);
		}
		return max / 6 ;
	}
	/**
	 * Returns the cached total, which is current only as of the last makeShopItems call.
	 */
	int getNowMoney(){
		
		return allPrice;
	}
}
