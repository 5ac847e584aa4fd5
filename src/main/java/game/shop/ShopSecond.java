/*
 * Shows the lucky-bag draw page: two card panels with info buttons, three draw buttons and a light
 * animation for some results. Free status comes from comparing RV.User's per-bag time stamps with
 * RV.time, using cooldowns of 600, 60*60*24*5 and 60*60*32 units; the second bag also needs player
 * VIP level 12. update redraws the timers and labels every 31 passes. A draw click stores the
 * button's tag in nowType and queues cardEvent, whose callback shows either an animated OGetCard
 * or an OGetItem popup.
 */
package game.shop;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.other.OCardMsg;
import game.other.OEndDo;
import game.other.OGetCard;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SShop;

import java.util.List;

import org.json.JSONException;

public class ShopSecond {

	
	/**
	 * Index 0 uses the money-bag timer, 1 the VIP timer and 2 the gem timer, throughout this
	 * class.
	 */
	IButton[] buyButton;
	ISprite[] dissp;
	/**
	 * One info button for each card panel; clicking button i opens OCardMsg(i).
	 */
	IButton[] Button;
	ISprite[] timeSp; 
	
	SShop scene;
	
	public ShopSecond(SShop inscene) {
		scene = inscene;
		
		// The full-screen mask stays hidden until an animated draw and is hidden again when the
		// card popup ends.
		mask= RF.MakerMask(999);
		mask.visible = false;
		mask.setZ(3999);
		
		dissp = new ISprite[2];
		buyButton = new IButton[3];
		Button = new IButton[2];
		timeSp = new ISprite[3];
		
		initButton();
		initbuyButton();
		initdisSp();
		initTimeSp();
		drawButton();
		
		Bitmap[] bmps = new Bitmap[22];
		for(int i =0;i<bmps.length;i++){
			bmps[i] = RF.LoadRes("shop/light/card_"+i+".png");
		}
		// The light animation's sprite stays hidden until the animation finishes. update skips the
		// page while it is visible.
		ligth = new IAnim(bmps, 4000);
		ligth.setSpeed(4);
		ligth.sanim.visible = false;
		
		
		/********新手教程******************/ 
		
		if(RF.isTeach(0, 29)){
			RV.teach.addTask("喔，运气好好哦，今天都是免费抽取呢。");
			RV.teach.addTask("赶快试试吧。点击普通福袋\\c[210,20,20]抽一次\\c[57,58,63]。",buyButton[0]);
		}
		
	}
	
	public void initdisSp(){
		for(int i = 0;i<dissp.length;i++){
			dissp[i] = new ISprite(IBitmap.CBitmap(400, 256));
			dissp[i].drawBitmap(RF.LoadRes("shop/card/card_" + i + ".png"), 0, 0, true);
			if(i == 0){
				dissp[i].drawBitmap(RF.LoadRes("shop/card/icon_back_1.png"), 5, 5, true);
			}
			dissp[i].x = 40;
			// Panels sit 266 apart from y 193, the same pitch as the info buttons at 250 + i*266.
			dissp[i].y = 193 + i * 266;
			dissp[i].setZ(15);
		}
	}
	
	public void initbuyButton(){
		for(int i = 0;i<3;i++){
			Bitmap bmp1;
			Bitmap bmp2;
			if(i == 1){
				bmp1 = RF.LoadRes("shop/card/button_1_0.png");
				bmp2 = RF.LoadRes("shop/card/button_1_1.png");
			}else {
				bmp1 = RF.LoadRes("shop/card/button_0_0.png");
				bmp2 = RF.LoadRes("shop/card/button_0_1.png");
			}
			buyButton[i] = new IButton(
					bmp1, 
					bmp2,
					"   ", null, true );
			// Right-aligns each button 30 pixels inside x 440.
			buyButton[i].setX(440 - buyButton[i].width()-30); 
			if(i == 0){
				buyButton[i].setY(630); 
			}else {
				// Buttons 1 and 2 stack down from 210 in steps of their height plus 20. Button 0
				// is placed at 630, beside the second panel.
				buyButton[i].setY(210 + (20+buyButton[i].height()) * i);
			}
			buyButton[i].setZ(15);
		}
	}
	
	public void initTimeSp(){
		for(int i =0;i<3;i++){
			timeSp[i] = new ISprite(150, 22 , IColor.Transparent());
			timeSp[i].x = buyButton[i].getX()+18;
			timeSp[i].y = buyButton[i].getY() + buyButton[i].height() - 2;
			timeSp[i].setZ(100);
		}
	}

	public void drawTimeSP() {
		String[] timeString = new String[3];
		int[] time = new int[3];
		// Remaining cooldown is the limit minus elapsed time. For example, a stamp of 1000 at time
		// 1300 gives 600 - 300 = 300 left.
		time[0] = 600 - (int)(RV.time - RV.User.moneyCardTimeSign);//普通福袋
		time[1] = 60*60*24*5 - (int)(RV.time - RV.User.vipCardTimeSign);//贵宾福袋
		time[2] = 60*60*32 - (int)(RV.time -RV.User.gemCardTimeSign);//精品福袋
		
		for(int i=0;i<time.length;i++){
			timeSp[i].clearBitmap();
			if(!isFreeCard(i)){
				// Free bags, the VIP bag below level 12 and a money bag with no times left are
				// cleared and left blank.
				if((i==1 && RV.player.vipLevel.level.level < 12) || (i==0 && RV.User.moneyCardTimes<=0)){
					continue;
				}
				String realTiem = RF.makerTimeAll(time[i]);
				timeString[i] = realTiem + "后免费";
				timeSp[i].drawText("\\s[18]\\c[255,255,255]"+realTiem,0,0);
			}
			timeSp[i].updateBitmap();
		}
	}
	
	/**
	 * A free bag shows a centred free-draw label. Otherwise the price text is centred, shifted 6
	 * left, and followed 2 pixels later by the currency icon drawn 5 lower.
	 */
	public void drawButton(){
		String[] tempString = new String[3];
		String[] comString = new String[3];
		tempString[0] = "10000";
		comString[0] = "10000";
		
		tempString[1] = "2280";
		comString[1] = "2280";
		
		tempString[2] = "280";
		comString[2] = "280";
		
		String[] bitmapString = new String[]{
				"icon_base_money.png",
				"icon_base_gem.png",
				"icon_base_gem.png"
		};
		
		int i = buyButton[0].height() / 2;
		
		for(int i1 =0;i1<3;i1++){
			ISprite tempSp = buyButton[i1].getSprite();
			int yy = buyButton[0].height() / 2;
			tempSp.clearBitmap();
			if(isFreeCard(i1)){
				String disString = "本次免费抽取";
				int xx = buyButton[i1].width() / 2 - (int)IFont.GetWidth(disString, 16) / 2;
				tempSp.drawText("\\s[16]\\c[255,255,255]"+disString, xx, yy,2,RF.gc4());
			}else {
				int xx = buyButton[i1].width() / 2 - (int)IFont.GetWidth(comString[i1], 16) / 2 - 6;
				tempSp.drawText("\\s[16]\\c[255,255,255]"+ tempString[i1], xx, yy,2,RF.gc4());
				xx = xx + (int)IFont.GetWidth(tempString[i1], 16) + 2;
				yy = yy + 5;
				tempSp.drawBitmap(RF.LoadRes(bitmapString[i1]), xx, yy,true);
			}
			tempSp.updateBitmap();
			// The tag is refreshed on every redraw, so a click sends the bag's current free or
			// paid state.
			buyButton[i1].tag = getButtonTag(i1);
		}
	}
	
	/**
	 * Returns 5 or 1 for the money bag, 7 or 4 for the VIP bag and 6 or 3 for the gem bag (free
	 * value first), and 2 for any other index. cardEvent passes this value to shopCard.
	 */
	public int getButtonTag(int num){
		if (num == 0) {
			if(isFreeMoneyCard()){
				return 5;
			}else {
				return 1;
			}
		}
		if(num == 1){
			if(isFreeVipCard()){
				return 7;
			}else {
				return 4;
			}
			
		}
		if(num == 2){
			if(isFreeGemCard()){
				return 6;
			}else {
				return 3;
			}
		}
		return 2;
	}
	
	public void initButton(){
		for(int i = 0;i<Button.length;i++){
			Button[i] = new IButton(
					RF.LoadRes("shop/card/button_msg_0.png"), 
					RF.LoadRes("shop/card/button_msg_1.png"),
					"   ", null, true );
			Button[i].setX(440 - Button[i].width()); 
			Button[i].setY(250+i * 266); 
			Button[i].setZ(25);
		}
	}
	
	/**
	 * True as soon as any of the three bags is free; static, so other code can check it without an
	 * instance.
	 */
	public static boolean getB(){
		boolean b = false;
		for(int i =0;i<3;i++){
			b = isFreeCard(i);
			if(b)break; 
		}
		return b;
	}
	
	public static boolean isFreeCard(int id){
		if(id == 0){
			return isFreeMoneyCard();
		}
		if(id == 1){
			return  isFreeVipCard();
		}
		if(id == 2){
			return  isFreeGemCard();
		}
		return false;
	}
	
	public static boolean isFreeMoneyCard(){
		// A zero stamp is free even when moneyCardTimes is 0. Otherwise the bag needs more than
		// 600 elapsed and times left: with a stamp of 1000, time 1601 gives -1 (free), while 1600
		// gives 0 (not free).
		return ((RV.User.moneyCardTimeSign==0)||((600 - (int)(RV.time - RV.User.moneyCardTimeSign)) < 0 && RV.User.moneyCardTimes > 0));
	}
	
	public static boolean isFreeGemCard(){
		return ((RV.User.gemCardTimeSign==0)||((60*60*32 - (int)(RV.time -RV.User.gemCardTimeSign)) < 0));
	}
	
	public static boolean isFreeVipCard(){
		// Level 12 is required in both branches, so a zero stamp alone does not make the VIP bag
		// free.
		return  ((RV.User.vipCardTimeSign==0) && (RV.player.vipLevel.level.level >= 12)) || ((RV.player.vipLevel.level.level >= 12) && ((60*60*24*5 - (int)(RV.time - RV.User.vipCardTimeSign)) < 0));
	}
	
	public void updateBuyButton(){
		//福袋抽取具体使用
		int type;
		String[] moneyString = {"是否花费20000金币抽卡？","钻石十连抽，确定吗","钻石抽卡，确定吗"};
		
		for(int i=0;i<buyButton.length;i++){
			if(buyButton[i] == null){
				continue;
			}
			buyButton[i].update();
			if(buyButton[i].isClick()){
				type = (int) buyButton[i].tag;
				
				// nowType is shared with cardEvent, so if two buttons report a click in one pass,
				// the last one is sent.
				nowType = type;
				RV.rTask.runTask(cardEvent);
			}
		}
	}
	
	int wait = 0;
	
	public void updateButton(){
		for(int i=0;i<Button.length;i++){
			if(Button[i] == null){
				continue;
			}
			Button[i].update();
			if(Button[i].isClick()){
				// Only one info popup opens at a time; further clicks are ignored while cardMsg is
				// set.
				if(cardMsg == null){
					cardMsg = new OCardMsg(i);
				}
			}
		}
	}
	
	public boolean update(){
		boolean z = true;
		// The card and item popups take priority. The light animation then updates, and the page
		// is skipped while its sprite is visible.
		if((cardGet == null || !cardGet.update()) && (itemGet == null || !itemGet.update())){
			ligth.update();
			if(!ligth.sanim.visible){
				if(cardMsg != null){
					// Returns true while the info popup stays open, which also pauses the button
					// redraws and the wait countdown.
					if(cardMsg.update()){
						return z;
					}
					cardMsg = null;
				}
				// The redraw runs when wait reaches 0 and then sets it to 30, giving one redraw
				// per 31 passes.
				if(wait<=0){
					drawTimeSP();
					if(buyButton[0] != null){
						drawButton();
					}
					wait = 30;
				}else {
					wait --;
				}
				updateButton();
				updateBuyButton();
				z = false;
			}
		}
		return z;
	}
	
	public void dispose(){
		for(int i =0;i<buyButton.length;i++){
			if(buyButton[i] != null){
				buyButton[i].dispose();
			}
		}
		for(int i=0;i<dissp.length;i++){
			if(dissp[i] != null){
				dissp[i].dispose();
			}
		}
		for(int i =0;i<Button.length;i++){
			if(Button[i] != null){
				Button[i].dispose();
			}
		}
		for(int i =0;i<timeSp.length;i++){
			if(timeSp[i] != null){
				timeSp[i].dispose();
			}
		}
		ligth.dispose();
		// The mask is disposed last, after the buttons, panels, timers and light animation.
		mask.dispose();
	}
	
	/**
	 * items is written by cardEvent's event and read in its callback and the popups it opens.
	 */
	List<DItemTransf> items;
	
	OCardMsg cardMsg;
	OGetCard cardGet;
	OGetItem itemGet;
	IAnim ligth;
	ISprite mask;
	
	int nowType;
	
	RT.Event cardEvent = new RT.Event() {
		@Override
		public boolean event() {
			// items is reset first, so a failed or throwing call leaves it null and the callback
			// shows nothing.
			items = null;
			try {
				items = LGameInterface.shopCard(nowType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(items!=null){
				// Tags 7 and 4 are the two states of the VIP bag. It plays a sound and the light
				// animation before OGetCard appears, and the titles are redrawn before the
				// animation ends.
				if(nowType == 7 || nowType == 4){
					mask.visible = true;
					IAudio.PalyerSE("music/system/110-Heal06.wav", RV.saveData.sound*80);
					ligth.statr();
					ligth.setOnFinishAnim(new IAnim.onFinishAnim() {
						@Override
						public void finish(IAnim anim) {
							ligth.sanim.visible = true;
							cardGet = new OGetCard(items, "恭喜获得");
							cardGet.end = new OEndDo() {
								@Override
								public void endDo(Object obj) {
									cardGet = null;
									mask.visible = false;
									ligth.sanim.visible = false;
								}
							}; 
						}
					});
					scene.goldTitle.updateDrawBackSP();
					scene.gemTitle.updateDrawBackSP();
				}else {
					// Redraws the labels at once so the spent free draw shows its price without
					// waiting for the countdown.
					drawButton();
					itemGet = new OGetItem(items, "抽取福袋获得");
					itemGet.end = new OEndDo() {
						@Override
						public void endDo(Object obj) {
							itemGet = null;
							// Both tutorial checks run when the item popup closes; step 31 is
							// checked before step 30.
							if(RF.isTeach(0, 31)){
								RV.teach.addTask("好棒啊，这样我们又有更好的装备了。点击\\c[210,20,20]返回\\c[57,58,63]，快去装备吧。",
										scene.returnButton);
							}
							
							if(RF.isTeach(0, 30)){
								RV.teach.addTask("嗯，运气不错哦，让我们再点击精品福袋\\c[210,20,20]抽一次\\c[57,58,63]。",
										buyButton[2]);
							}
						}
					};
					scene.goldTitle.updateDrawBackSP();
					scene.gemTitle.updateDrawBackSP();
				}
			}
			return false;
		}
	};
	
}
