/*
 * Builds the activity page for two month cards and a combined reward, and turns clicks into claim
 * requests or a switch to the payment scene. init lays out the shared backdrop, text panel, lock
 * overlay and two item icons, then creates one monthDis per card. Each monthDis draws either an
 * owned-card panel with a claim button and progress bar or a buy panel, depending on the user's
 * card state. Every claim sets nowType and queues the shared getEvent through RV.rTask, whose
 * callback refreshes whichever display nowType names. While a reward popup is showing, update runs
 * only that popup.
 */
package game.activity;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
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

public class AMonthCard extends ABase {
	monthDis monthCardDis;
	monthDis bigMonthCardDis;
	ISprite backISprite;
	ISprite textSprite;
	ISprite monthCardBagSprite;
	IButton getButton;
	List<LItemDis> itemDis;
	SActivity scene;
	OGetItem itemGet;
	int nowType;
	boolean claimed;
	
	/**
	 * Must run after backISprite is created, since the overlay copies its position; it starts
	 * hidden and drawMonthCardBagSprite decides whether to show it.
	 */
	public void initMonthCardBagSP(){
		monthCardBagSprite = new ISprite(RF.LoadRes("activity/monthCard/back_lock.png"));
		monthCardBagSprite.x = backISprite.x;
		monthCardBagSprite.y = backISprite.y;
		monthCardBagSprite.opacity = 0.8f;
		monthCardBagSprite.visible = false;
		monthCardBagSprite.setZ(100);
	}
	
	/**
	 * Builds a two-character flag from the two cards' open states; for example, only the first
	 * card open gives "10". Any value but "11" shows the lock overlay.
	 */
	public void drawMonthCardBagSprite(){
		String str = "";
		String buttonName = "button_get";
		if(RV.User.monthCard.open){
			str += "1";
		}else{
			str += "0";
		}
		
		if(RV.User.bigMonthCard.open){
			str += "1";
		}else{
			str += "0";
		}
		
		boolean isGetAll = str.equals("11");
		if(!isGetAll){
			monthCardBagSprite.visible = true;
		}
		
		getButton = new IButton(
				RF.LoadRes("activity/"+buttonName+"_0.png"),
				RF.LoadRes("activity/"+buttonName+"_1.png"));
		getButton.setEnableBitmap(RF.LoadRes("activity/button_isget_0.png"));
		// A non-null tag marks the combined reward as claimable; updateGetButton ignores clicks
		// while the tag is null, so the button does nothing unless both cards are open.
		getButton.tag = isGetAll?"1":null;
		if(RV.User.monthgift==2){
			getButton.setEnable(false);
		}else{
			getButton.setEnable(true);
		}
		getButton.setX(78);
		getButton.setY(718);
		getButton.setZ(25);
	}
	
	public void initItemSP(){
		itemDis = new ArrayList<LItemDis>();
		CItemBase item1 = LBase.findConfWithId(2, DBag.itemType.item);
		CItemBase item2 = LBase.findConfWithId(22, DBag.itemType.item);
		LItemDis itemD1 = new LItemDis(false,true,item1,null,true,1,false,false,null,250,672,20);
		LItemDis itemD2 = new LItemDis(false,true,item2,null,true,1,false,false,null,360,672,20);
		itemDis.add(itemD1);
		itemDis.add(itemD2);
	}
	
	public void initTextSp(){
		textSprite = new ISprite(428,118,IColor.Transparent());
		textSprite.x = 27;
		textSprite.y = 248;
		textSprite.setZ(15);
		String text1 = "月卡";
		String text2 = "1、购买月卡的女友们，30日内每日均可在本界面领取钻石，全部领取最多返利20倍！\\n2、两种月卡同时购买即可开通双月卡福利，通关福利天天领！";
		int x = textSprite.width/2-IFont.GetWidth(text1, 18)/2;
		textSprite.drawText("\\c[210,70,8]"+"\\s[18]"+text1, x, 7,0,null);
		String colorStr = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+colorStr+"]"+"\\s[15]"+text2,14,33,0,null,true,400);
		textSprite.updateBitmap();
	}
	 
	/**
	 * Shared by all three claim buttons: event performs the claim for the current nowType and
	 * callBackEvent reads the stored result to update the matching display.
	 */
	RT.Event getEvent = new RT.Event() {
		
		@Override
		public boolean event() {
			// Reset first so a JSONException leaves claimed false and the callback shows no
			// reward.
			claimed = false;
			try {
				claimed = LGameInterface.monthCard(nowType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(nowType==1&&claimed){
				monthCardDis.updateBar();
				monthCardDis.setGetButton();
				MainActivity.ShowToast("领取成功，获得60钻石");
			}
			
			if(nowType==0&&claimed){
				bigMonthCardDis.updateBar();
				bigMonthCardDis.setGetButton();
				MainActivity.ShowToast("领取成功，获得200钻石");
			}
			
			// nowType 3 is the combined reward; it opens a popup listing items 2 and 22, the same
			// two items initItemSP shows, which update then runs until it finishes.
			if(nowType==3&&claimed){
				DItemTransf item2 = new DItemTransf(2, 0, 1);
				DItemTransf item3 = new DItemTransf(22, 0, 1);
				List<DItemTransf> items = new ArrayList<DItemTransf>();
				items.add(item2);
				items.add(item3);
				itemGet = new OGetItem(items, "双月卡奖励领取成功");
				setGetButton();
			}
			scene.gemTitle.updateDrawBackSP();
			return false;
		}
	};
	
	/**
	 * Returns true only when it has switched to the payment scene, telling update to stop before
	 * touching displays that were just disposed.
	 */
	public boolean updateGetButton(){
		if(getButton != null){
			getButton.update();
			if(getButton.tag!=null && getButton.isClick()){
				// Only a monthgift value of 1 lets the click claim; any other value leaves this
				// page and opens the payment scene instead.
				if(RV.User.monthgift!=1){
					scene.dispose();
					this.dispose();
					IVal.scene=new SPay("SActivity1");
					return true;
				}
				nowType = 3;
				RV.rTask.runTask(getEvent);
			}
		}
		return false;
	}
	
	/**
	 * Unlike drawMonthCardBagSprite, which enables the button for any monthgift except 2, this
	 * enables it only when monthgift is 1.
	 */
	public void setGetButton(){
		if(getButton!=null){
			if(RV.User.monthgift==1){
				getButton.setEnable(true);
			}else{
				getButton.setEnable(false);
			}
		}
	}
	
	@Override
	public boolean update() {
		// An active reward popup takes all input: while its update returns true this frame ends
		// here, and once it returns false it is dropped and normal updates resume.
		if(itemGet!=null){
			if(!itemGet.update()){
				itemGet = null;
			}else{
				return true;
			}
		}
		for(int i=0;i<itemDis.size();i++){
			itemDis.get(i).update();
		}
		
		if(updateGetButton()){
			return false;
		}
		
		monthCardDis.update();
		bigMonthCardDis.update();
		return false;
	}

	@Override
	public void dispose() {
		monthCardDis.dispose();
		bigMonthCardDis.dispose();
		backISprite.dispose();
		textSprite.dispose();
		monthCardBagSprite.dispose();
		getButton.dispose();
		for(int i=0;i<itemDis.size();i++){
			itemDis.get(i).dispose();
		}
	}

	@Override
	public void init(SActivity scene) {
		// Order matters: backISprite must exist before initMonthCardBagSP reads its position, and
		// the card displays are built before scene is stored, which is safe because scene is only
		// used later in update.
		backISprite = new ISprite(RF.LoadRes("activity/monthCard/back.png"));
		backISprite.x = 28;
		backISprite.y = 370;
		backISprite.setZ(15);
		monthCardDis = new monthDis(1,31,373,20);
		bigMonthCardDis = new monthDis(2,246,373,20);
		this.scene = scene;
		initTextSp();
		initMonthCardBagSP();
		initItemSP();
		drawMonthCardBagSprite();
	}
	
	/**
	 * One card's panel at a fixed position; the constructor reads the card's state from RV.User
	 * and builds either the owned-card layout or the buy layout, so only one set of members is
	 * non-null.
	 */
	class monthDis{
		ISprite monthDisSprite;
		IButton monthbuyButton;
		IButton monthGetButton;
		IButton monthRolButton;
		boolean isCanGet;
		int type;//1是普通月卡，2是大月卡
		int nowNum;
		int maxNum;
		IScrollbar monthBar;
		ISprite barSP;
		int x;
		int y;
		int z;
		
		/**
		 * Owned-card layout: claim button, rollover button and a progress bar of claimed days out
		 * of the total.
		 */
		public void initHaveCard(){
			monthDisSprite = new ISprite(206,228,IColor.Transparent());
			monthDisSprite.x = x;
			monthDisSprite.y = y;
			monthDisSprite.setZ(20);
			Bitmap bmp;
			String text1;
			if(type==1){
				bmp = RF.LoadPark("icon/pay_3.png");
				text1 = "每日60钻石，\\n记得来领取哦";
			}else{
				bmp = RF.LoadPark("icon/pay_8.png");
				text1 = "每日200钻石，\\n记得来领取哦";
			}
			
			monthDisSprite.drawBitmap(bmp,130,30,true);
			String colorString = RF.colorToString(RF.getDefColorText());
			monthDisSprite.drawText("\\c["+colorString+"]"+"\\s[16]"+text1, 15, 45, 0, null);
			monthGetButton = new IButton(
					RF.LoadRes("activity/button_get_0.png"), 
					RF.LoadRes("activity/button_get_1.png"));
			monthGetButton.setEnableBitmap(RF.LoadRes("activity/"+"button_isget_0.png"));
			if(!isCanGet){
				monthGetButton.setEnable(false);
			}
			text1 = "月卡领取天数";
			monthDisSprite.drawText("\\c["+colorString+"]"+"\\s[18]"+text1, 17, 115, 0, null);
			monthDisSprite.updateBitmap();
			monthGetButton.setX(monthDisSprite.x+15);
			monthGetButton.setY(monthDisSprite.y+185);
			monthGetButton.setZ(25);
			
			monthRolButton = new IButton(
					RF.LoadRes("activity/button_rollover_0.png"), 
					RF.LoadRes("activity/button_rollover_1.png"));
			monthRolButton.setX(monthDisSprite.x+122);
			monthRolButton.setY(monthDisSprite.y+185);
			monthRolButton.setZ(25);
			// Reapplies the enabled state from the card's read field, which matches isCanGet as
			// set just before in the constructor.
			setGetButton();
			
			monthBar = new IScrollbar(  
					RF.LoadRes("activity/monthCard/bar_useday_0.png"), 
					RF.LoadRes("activity/monthCard/bar_useday_1.png"), 
					nowNum, maxNum);
			monthBar.setValue(nowNum, maxNum);
			monthBar.setX(monthDisSprite.x+16);
			monthBar.setY(monthDisSprite.y+139);
			monthBar.setZ(25);
			// Transparent layer at the bar's position with a higher z, so the "now/max" text is
			// drawn on top of the bar.
			barSP = new ISprite(176,22,IColor.Transparent());
			barSP.setXY(monthDisSprite.x+16, monthDisSprite.y+139);
			barSP.setZ(30);
			
			drawBarSp();
		}
		
		public void drawBarSp(){
			barSP.clearBitmap();
			String text1 = nowNum + "/" + maxNum;
			// Centres the text in the 176-pixel layer; a 40-pixel wide "12/30" starts at 88 - 20 =
			// 68.
			int x = barSP.width/2-IFont.GetWidth(text1, 16)/2;
			String colorString = RF.colorToString(RF.getDefColorText());
			barSP.drawText("\\c["+colorString+"]"+"\\s[16]"+text1, x, 2, 0, null);
			barSP.updateBitmap();
		}
		
		public void initWithoutCard(){
			monthDisSprite = new ISprite(206,228,IColor.Transparent());
			monthDisSprite.x = x;
			monthDisSprite.y = y;
			monthDisSprite.setZ(20);
			Bitmap bmp;
			String text1;
			if(type==1){
				bmp = RF.LoadRes("activity/monthCard/back_monthcard.png");
				text1 = "购买立即获得120钻石，\\n持续30天每天获得60钻石。";
			}else{
				bmp = RF.LoadRes("activity/monthCard/back_bigmonthcard.png");
				text1 = "购买立即获得300钻石，\\n持续30天每天获得200钻石。";
			}
			
			monthDisSprite.drawBitmap(bmp,22,9,true);
			String colorString = RF.colorToString(RF.getDefColorText());
			monthDisSprite.drawText("\\c["+colorString+"]"+"\\s[16]"+text1, 10, 127, 0, null);
			monthDisSprite.updateBitmap();
			
			monthbuyButton = new IButton(
					RF.LoadRes("activity/button_buy_0.png"), 
					RF.LoadRes("activity/button_buy_1.png"));
			// Centres the buy button under the 206-pixel panel: for the first card at x 31, a
			// 100-pixel button lands at 31 + 103 - 50 = 84.
			float x = monthDisSprite.x+monthDisSprite.width/2-monthbuyButton.width()/2;
			float y = monthDisSprite.y+180;
			monthbuyButton.setX(x);
			monthbuyButton.setY(y);
			monthbuyButton.setZ(21);
			
		}
		
		/**
		 * Rereads progress from the user data after a claim; only the owned-card layout creates
		 * barSP and monthBar, so the buy layout skips both steps.
		 */
		public void updateBar(){
			if(barSP!=null){
				if(type==1){
					nowNum = RV.User.monthCard.nowTimes;
					maxNum = RV.User.monthCard.maxTimes;
				}else{
					nowNum = RV.User.bigMonthCard.nowTimes;
					maxNum = RV.User.bigMonthCard.maxTimes;
				}
				drawBarSp();
			}
			
			if(monthBar!=null){
				if(type==1){
					monthBar.setValue(RV.User.monthCard.nowTimes, RV.User.monthCard.maxTimes);
				}else{
					monthBar.setValue(RV.User.bigMonthCard.nowTimes, RV.User.bigMonthCard.maxTimes);
				}
				monthBar.update();
				monthBar.updateValue();
			}
		}
		
		public void setGetButton(){
			if(type==1){
				if(RV.User.monthCard.read==1){
					monthGetButton.setEnable(true);
				}else{
					if(monthGetButton!=null){
						monthGetButton.setEnable(false);
					}
				}
			}else{
				if(RV.User.bigMonthCard.read==1){
					monthGetButton.setEnable(true);
				}else{
					if(monthGetButton!=null){
						monthGetButton.setEnable(false);
					}
				}
			}
		}
		
		/**
		 * Buy and rollover both dispose the scene and open the payment scene, then return at once
		 * so no disposed button is updated.
		 */
		public void update(){
			if(monthbuyButton!=null){
				monthbuyButton.update();
				if(monthbuyButton.isClick()){
					scene.dispose();
					IVal.scene=new SPay("SActivity1");
					return ;
				}	
			}
			
			if(monthRolButton!=null){
				monthRolButton.update();
				if(monthRolButton.isClick()){
					scene.dispose();
					IVal.scene=new SPay("SActivity1");
					return ;
				}	
			}
			
			if(monthGetButton!=null){
				monthGetButton.update();
				if(monthGetButton.isClick()){
					// The first card claims with nowType 1 and any other type with 0, matching the
					// checks in getEvent's callback.
					if(type==1)nowType = 1;
					else nowType = 0;
					RV.rTask.runTask(getEvent);
				}
			}
			
		}
		
		/**
		 * Null checks are needed because each layout creates only some of these members.
		 */
		public void dispose(){
			if(barSP!=null)barSP.dispose();
			if(monthBar!=null)monthBar.dispose();
			if(monthbuyButton!=null)monthbuyButton.dispose();
			if(monthDisSprite!=null)monthDisSprite.dispose();
			if(monthGetButton!=null)monthGetButton.dispose();
			if(monthRolButton!=null)monthRolButton.dispose();
		}
		
		public monthDis(int type,int x,int y,int z){
			this.x = x;
			this.y = y;
			this.z = z;
			this.type = type;
			// A type other than 1 or 2 builds neither layout, leaving every sprite and button
			// null.
			if(type==1){
				isCanGet = RV.User.monthCard.read==1?true:false;
				nowNum =  RV.User.monthCard.nowTimes;
				maxNum =  RV.User.monthCard.maxTimes;
				if(RV.User.monthCard.open)initHaveCard();
				else initWithoutCard();
			}
			
			if(type==2){
				isCanGet = RV.User.bigMonthCard.read==1?true:false;
				nowNum =  RV.User.bigMonthCard.nowTimes;
				maxNum =  RV.User.bigMonthCard.maxTimes;
				if(RV.User.bigMonthCard.open)initHaveCard();
				else initWithoutCard();
			}
				
		}
	}
}
