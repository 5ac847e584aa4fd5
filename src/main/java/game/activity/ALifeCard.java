/*
 * Builds and runs the lifetime-card panel of the activity scene. init stores the scene and draws a
 * text sprite and a card sprite with four item displays. It then creates either a buy button or a
 * claim button, depending on whether the user's life card is open. Each frame, update lets any
 * reward popup finish first, then checks the buy button, and only if it wasn't clicked updates the
 * claim button and item displays. Claiming runs a background task whose callback, on success,
 * refreshes the button and gem title and shows a reward popup.
 */
package game.activity;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ALifeCard extends ABase{

	ISprite textSprite;
	ISprite cardSprite;
	IButton buyButton;
	SActivity scene;
	
	List<LItemDis> itemDis;
	
 	/**
 	 * Set to 2 just before the claim task runs; getMonthCard's event passes it as the request
 	 * type.
 	 */
 	int nowType;
	
	IButton getButton;
	OGetItem itemGet;
	
	public void initTextSprite()
	{
		textSprite = new ISprite(428,118, IColor.Transparent());
		textSprite.x=27;
		textSprite.y=248;
		textSprite.setZ(15);
		String name = "终身卡";
		String msg = "1、购买终身卡的女友们，游戏运营期内每日均可在本界面领取240钻石及额外赠送的物品。\\n2、终身卡还可以和月卡一起开通，每天可以领取海量钻石！";
		// Centers the title: half the sprite width minus half the size-18 text width.
		int x = textSprite.width/2 - IFont.GetWidth(name, 18)/2;
		int y = 7;
		textSprite.drawText("\\c[210,70,8]\\s[18]"+name, x, y, 0, null);
		String clr = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+clr+"]\\s[15]"+msg, 14, 33, 0,null,true,400);
		textSprite.updateBitmap();
	}
	
	public void drawCardSprite()
	{
		itemDis = new ArrayList<LItemDis>();
		cardSprite = new ISprite(422,397,IColor.Transparent());
		cardSprite.x = 28;
		cardSprite.y = 372;
		cardSprite.setZ(25);
		Bitmap bmarr[] = new Bitmap[5];
		{
			int i =0;
			bmarr[i] = RF.LoadRes("activity/lifeCard/back_effect_0.png");
			i++;
			bmarr[i] = RF.LoadRes("activity/lifeCard/back_card.png");
			i++;
			bmarr[i] = RF.LoadRes("activity/lifeCard/back_effect_1.png");
			i++;
			bmarr[i] = RF.LoadRes("activity/lifeCard/back_none.png");
			i++;
		}
		String arr[] = new String[]{
			"购买立即获得600钻，游戏运营期间每日领取200钻！"
		};
		
		{
			int x = 0;
			int y = 0;
			cardSprite.drawBitmap(bmarr[0], x, y, true);
			x += 25;
			y += 44;
			cardSprite.drawBitmap(bmarr[1], x, y, true);
		}
		
		{
			int x = 208;
			int y = 49;
			cardSprite.drawBitmap(bmarr[2], x, y, true);
			x += 5;
			y += 6;
			String clr = RF.colorToString(RF.getDefColorText());
			cardSprite.drawText("\\c["+clr+"]\\s[18]"+arr[0], x, y, true, 400);
			
			// Moves back to the left edge below the banner: x is 213-196=17, y is 55+125=180.
			x -= 196;
			y += 125;
			cardSprite.drawBitmap(bmarr[3], x, y, true);
		}
		
		cardSprite.updateBitmap();
		
		CItemBase cItem;
		int itemId =2;
		cItem = LBase.findConfWithId(itemId,DBag.itemType.item);
		int itemId2 =12;
		CItemBase cItem2 = LBase.findConfWithId(itemId2,DBag.itemType.item);
		int itemId3 =70;
		CItemBase cItem3 = LBase.findConfWithId(itemId3,DBag.itemType.item);
		int itemId4 =81;
		CItemBase cItem4 = LBase.findConfWithId(itemId4,DBag.itemType.item);
		
		LItemDis idis;
		int nid = 0;
		// Item displays are laid out 95 apart from x=60, giving 60, 155, 250 and 345.
		int sx = 60;
		float wid = 600;
		int wid2 = 30;
		// The sixth argument differs per item (1, 2, 10, 1), the same counts the claim callback
		// grants for ids 2, 12, 70 and 81.
		idis = new LItemDis(false,true,cItem, null, true, 1, false, false, null, sx, wid, wid2);
		nid++;
		sx+=95;
		
		LItemDis idis2;
		idis2 = new LItemDis(false,true,cItem2, null, true, 2, false, false, null, sx, wid, wid2);
		nid++;
		sx+=95;
		
		LItemDis idis3;
		idis3 = new LItemDis(false,true,cItem3, null, true, 10, false, false, null, sx, wid, wid2);
		nid++;
		
		LItemDis idis4;
		sx+=95;
		idis4 = new LItemDis(false,true,cItem4, null, true, 1, false, false, null, sx, wid, wid2);
		nid++;
		itemDis.add(idis);
		itemDis.add(idis2);
		itemDis.add(idis3);
		itemDis.add(idis4);
		
		// Only one of buyButton and getButton is ever created; the other stays null, which the
		// null checks in the update methods and dispose rely on.
		if(RV.User.lifeCard.open==false)
		{
			buyButton = new IButton(
					RF.LoadRes("activity/button_buy_0.png"),
					RF.LoadRes("activity/button_buy_1.png"));
			// Centered on the card width and shifted 25 right; y is absolute, the card's y plus
			// 340, so 712.
			float sx1 = cardSprite.width/2-buyButton.width()/2+25;
			float sy1 = cardSprite.y+340;
			buyButton.setX(sx1);
			buyButton.setY(sy1);
			buyButton.setZ(35);
		}
		else
		{
			getButton = new IButton(
					RF.LoadRes("activity/button_get_0.png"),
					RF.LoadRes("activity/button_get_1.png"));
			getButton.setEnableBitmap(RF.LoadRes("activity/button_isget_0.png"));
			float sx1 = cardSprite.width/2-getButton.width()/2+25;
			float sy1 = cardSprite.y+346;
			getButton.setX(sx1);
			getButton.setY(sy1);
			getButton.setZ(35);
			
			// Applies the claimable state before the first frame, so the button shows correctly
			// immediately.
			setGetButton();
		}
	}
	
	public boolean updateBuyButton()
	{
		if(buyButton!=null)
		{
			buyButton.update();
			if(buyButton.isClick())
			{
				// The current scene is disposed before switching to the pay scene; returning true
				// makes update skip the claim button and items for this frame.
				scene.dispose();
				IVal.scene = new SPay("SActivity2");
				return true;
			}

		}
		return false;
	}
	
	
	public void updateGetButton()
	{
		if(getButton!=null)
		{
			getButton.update();
			if(getButton.isClick())
			{
				this.nowType = 2;
				RV.rTask.runTask(getMonthCard);
			}
		}
	}
	
	 public void updateItem(){
			if(itemDis!=null)
			{
				for(int i=0;i<itemDis.size();i++){
					itemDis.get(i).update();
				}
			}
		}
	
	public void setGetButton()
	{
		if(getButton!=null)
		{
			// Only a read value of exactly 1 enables claiming; any other value disables the
			// button.
			if(RV.User.lifeCard.read==1)
				getButton.setEnable(true);
			else
				getButton.setEnable(false);
			getButton.update();
		}
		
	}
	
	RT.Event getMonthCard = new RT.Event() {
		
		boolean success = false;
		
		@Override
		public boolean event() {
			try {
				// The request result is kept in success so callBackEvent can act on it afterwards.
				success = LGameInterface.monthCard(nowType);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success)
			{
				
				setGetButton();
				scene.gemTitle.updateDrawBackSP();
				List<DItemTransf> items=new ArrayList<DItemTransf>();
				// Each entry mirrors an item shown on the card with its count: 2×1, 12×2, 70×10,
				// 81×1.
				items.add(new DItemTransf(2, 0, 1));
				items.add(new DItemTransf(12, 0, 2));
				items.add(new DItemTransf(70, 0, 10));
				items.add(new DItemTransf(81, 0, 1));
				itemGet = new OGetItem(items,"成功领取终身卡每日奖励");
			}
			return false;
		}
	};
	
	@Override
	public boolean update() {
		
		// While a reward popup is active it consumes the whole frame; once its update returns
		// false it is cleared and normal input runs in the same call.
		if(itemGet!=null)
		{
			if(itemGet.update())
				return true;
			itemGet = null;
		}
		if(updateBuyButton()==false)
		{
			updateGetButton();
			updateItem();
		}
		return false;
	}

	@Override
	public void dispose() {
		// Both sprites are disposed without null checks, so dispose assumes init has run.
		textSprite.dispose();
		cardSprite.dispose();
		if(buyButton!=null)
			buyButton.dispose();
		if(itemDis!=null)
		{
			for(int i = 0;i<itemDis.size();i++)
				itemDis.get(i).dispose();
		}
		if(getButton!=null)
			getButton.dispose();
	}

	@Override
	public void init(SActivity main) {
		// scene must be stored before any button is used, because the buy click and the claim
		// callback both call into it.
		scene = main;
		initTextSprite();
		drawCardSprite();
	}

}
