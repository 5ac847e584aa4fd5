/*
 * Shows a silver and a gold pet egg, each with a button that displays a price or "free" and a
 * countdown label, plus a button that opens an item list. Whether an egg is free comes from
 * comparing RV.time with the last-claim times in RV.User. The button tag set while drawing records
 * which egg was clicked and whether it was free, and eggEvent passes that tag to
 * LGameInterface.b_pet_egg. update() lets an open OGetItem or OCardMsg run first. Otherwise it
 * redraws prices and timers every 30 calls and polls the three buttons.
 */
package game.petshop;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.other.OCardMsg;
import game.other.OEndDo;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SPetShop;

import java.util.List;

import org.json.JSONException;

public class PSegg {
	IButton sliverEggButton;//银蛋按钮
	ISprite sliverEggISprite;//银蛋
	IButton itemListButton;	//物品列表按钮
	IButton goldEggButton;	//金蛋按钮 
	ISprite goldEggISprite;//金蛋
	int nowType;
	OGetItem item;
	OCardMsg itemGets;
	/**
	 * Countdown to the next redraw; it starts at 0, so the first update() redraws at once.
	 */
	int redrawTime;
	SPetShop scene;
	/**
	 * Index 0 is the silver-egg countdown label and index 1 the gold/gem one, matching the ids
	 * accepted by isFreeEgg.
	 */
	ISprite[] timeSprite;
	public static boolean  isFreeEgg(int id)
	{
		boolean b=false;
		// Ids other than 0 and 1 return false.
		if(id==0)b=isFreeSliverEgg();//银蛋
		if(id==1)b=isFreeGemEgg();
		return b;
	}
	public static boolean isFreeSliverEgg(){
		boolean b=false;
		if(RV.User.sliverEggTime==0){b=true;}
		// A last-claim time of 0 counts as free at once. Otherwise the egg becomes free once more
		// than 86400 has passed since that time: claimed at 1000, current time 90000 gives
		// 86400-89000 = -2600, so it is free.
		int realTime=86400-(RV.time-RV.User.sliverEggTime);
		if(realTime<0){
			b=true;
		}
		return b;
		
	}
	public static boolean isFreeGemEgg(){
		boolean b=false;
		// Below VIP level 13 the gem egg is never free, whatever its timer says.
		if(RV.player.vipLevel.level.level<13){return b;}
		if(RV.User.eggTime==0){b=true;}
		// Same rule as the silver egg, but with a 432000 window.
		int realTime=432000-(RV.time-RV.User.eggTime);
		if(realTime<0){
			b=true;
		}
		return b;
	}
	public PSegg(SPetShop scene)
	{
		this.scene=scene;
		
		timeSprite=new ISprite[2];
		// Order matters: each button must exist before its label or time sprite uses its size and
		// position, and drawTimeSp runs last because it needs both timeSprite entries.
		initGoldEgg();
		initGoldButton();
		drawGoldButton();
		initGoldSp();
		initItemListButton();//物品列表按钮
		initSliverEgg();//画银蛋
		initSliverButton();//初始化银蛋按钮
		drawSliverButton();
		initSliverSP();
		drawTimeSp();
		if (RF.isTeach(3, 1))
			RV.teach.addTask("点击\\c[218,6,96]“砸一次”\\c[20,5,5]。", sliverEggButton);
	}
	public void dispose()
	{
		if(sliverEggButton!=null){sliverEggButton.dispose();}
		if(sliverEggISprite!=null){sliverEggISprite.dispose();}
		if(goldEggButton!=null){goldEggButton.dispose();}
		if(goldEggISprite!=null){goldEggISprite.dispose();}
		if(itemListButton!=null){itemListButton.dispose();}
		if(timeSprite[0]!=null){timeSprite[0].dispose();}
		if(timeSprite[1]!=null){timeSprite[1].dispose();}
	}
	public boolean update()
	{
		if(item!=null)
		{
			// An open reward popup, then an open item list, takes over update(); each one is
			// cleared once its own update returns false.
			if(item.update()){return true;}
			item=null;
		}
		if(itemGets!=null)
		{
			if(itemGets.update()){return true;}
			itemGets=null;
		}
		if(redrawTime<=0)
		{
			// Prices and countdowns are redrawn every 30 calls, so the free state can change
			// without any click.
			redrawTime=30;
			drawTimeSp();
			drawGoldButton();
			drawSliverButton();
		}
		redrawTime--;
		
		updateGoldButton();
		updateSliverVButton();
		updateItemListButton();
		return false;
	}
	public void initItemListButton(){
		itemListButton = new IButton(RF.LoadRes("petShop/button_realstatus_0.png"), RF.LoadRes("petShop/button_realstatus_1.png"));
		itemListButton.setX(350);
		itemListButton.setY(200);
		itemListButton.setZ(25);
	}
	public void updateItemListButton(){
		itemListButton.update();
		if(itemListButton.isClick()){
			itemGets=new OCardMsg(3);
		}
	}
	public void initSliverEgg(){
		sliverEggISprite = new ISprite(210, 380, IColor.Transparent());
		sliverEggISprite.drawBitmap(RF.LoadRes("petShop/back_sliver_egg.png"), 0, 0, true);
		sliverEggISprite.setZ(25);
		sliverEggISprite.x=28;
		sliverEggISprite.y=243;
		sliverEggISprite.updateBitmap();

	}
	public void updateSliverVButton(){
		if (sliverEggButton != null)
		{
			sliverEggButton.update();
			if (sliverEggButton.isClick())
			{
				// The tag set in drawSliverButton (1 paid, 3 free) becomes the egg type sent by
				// eggEvent.
				nowType = (Integer) sliverEggButton.tag;
				RV.rTask.runTask(eggEvent);
			}
		}
	}
	public void updateGoldButton(){
		if(goldEggButton!=null){
			goldEggButton.update();
			if(goldEggButton.isClick()){
				// Gold tags are 2 when paid and 4 when free.
				nowType = (Integer)goldEggButton.tag;
				RV.rTask.runTask(eggEvent);
			}
		}
	}
	public void initGoldEgg(){
		goldEggISprite = new ISprite(220,380,IColor.Transparent());
		goldEggISprite.drawBitmap(RF.LoadRes("petShop/back_egg.png"),0,0,true);
		goldEggISprite.setZ(25);
		goldEggISprite.x=223;
		goldEggISprite.y=243;
		goldEggISprite.updateBitmap();
	}
	public void initSliverButton(){
		sliverEggButton=new IButton(RF.LoadRes("petShop/button_one_0.png"),RF.LoadRes("petShop/button_one_1.png"),
				"   ", null, true);
		sliverEggButton.setX(81);
		sliverEggButton.setY(642);
		sliverEggButton.setZ(25);

	}
	public void drawSliverButton(){
		ISprite tempsp=sliverEggButton.getSprite();
		int goldNum = 188;
		tempsp.clearBitmap();
		String iconString = "gem_1.png";
		int y = sliverEggButton.height() / 2 + 2;
		// Centres the price together with its gem icon; the extra -8 is applied only to the silver
		// button's price.
		int x = sliverEggButton.width() / 2 - IFont.GetWidth(goldNum + "", 16) / 2 - 8;
		String priceString;
		if(!isFreeSliverEgg()){
			priceString = "\\s[16]" + goldNum + "\\b[res/" + iconString + "]";
			sliverEggButton.tag = 1;
		}else{
			String str = "免费领取";
			priceString = "\\s[16]" + str;
			// The free label has no icon, so it is centred on its own text width.
			x = sliverEggButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			sliverEggButton.tag = 3;
		}
		tempsp.drawText(priceString, x, y, 2, RF.gc4());
		tempsp.updateBitmap();
	}
	public void drawTimeSp(){
		String[] timeString=new String[2];
		int[] time=new int[2];
		// Remaining wait for each egg, using the same windows as isFreeSliverEgg and isFreeGemEgg.
		time[0]=86400-(RV.time-RV.User.sliverEggTime);
		time[1]=432000-(RV.time-RV.User.eggTime);
		for(int i=0;i<time.length;i++){
			timeSprite[i].clearBitmap();
			if(!isFreeEgg(i)){
				// The gem egg shows no countdown below VIP level 13, because that egg is never
				// free there.
				if(i==1&&RV.player.vipLevel.level.level<13)continue;
				String realTiem=RF.makerTimeAll(time[i]);
				timeString[i] = realTiem+"后免费";
				String colString = RF.colorToString(RF.getDefColorText());
				int x = timeSprite[i].width/2 - IFont.GetWidth(timeString[i], 18)/2;
				timeSprite[i].drawText("\\s[18]\\c[" + colString + "]" + timeString[i], x, 0);
			}
			timeSprite[i].updateBitmap();
		}
		
	}
	public void drawGoldButton()
	{
		ISprite tempsp=goldEggButton.getSprite();
		int goldNum = 1880;
		tempsp.clearBitmap();
		String iconString = "gem_1.png";
		int y = goldEggButton.height() / 2 + 2;
		int x = goldEggButton.width() / 2 - IFont.GetWidth(goldNum + "", 16) / 2;
		String priceString;
		if(!isFreeGemEgg()){
			priceString = "\\s[16]" + goldNum + "\\b[res/" + iconString + "]";
			goldEggButton.tag = 2;
		}else{
			String str = "免费领取";
			priceString = "\\s[16]" + str;
			x = goldEggButton.width() / 2 - IFont.GetWidth(str, 16) / 2;
			goldEggButton.tag = 4;
		}
		tempsp.drawText(priceString, x, y, 2, RF.gc4());
		tempsp.updateBitmap();

	}
	public void initGoldButton()
	{
		goldEggButton=new IButton(RF.LoadRes("petShop/button_tenTimes_0.png"),RF.LoadRes("petShop/button_tenTimes_1.png"),
				"   ", null, true);
		goldEggButton.setX(292);
		goldEggButton.setY(642);
		goldEggButton.setZ(25);

	}
	public void initSliverSP()
	{
		timeSprite[0] = new ISprite(150, 26, IColor.Transparent());
		float x =  sliverEggButton.getX() + sliverEggButton.width() / 2 - timeSprite[0].width/ 2;
		 int y =696;
		timeSprite[0].setXY(x,y);
		timeSprite[0].setZ(150);

	}
	public void initGoldSp(){
		timeSprite[1] = new ISprite(150, 26, IColor.Transparent());
		float x =  goldEggButton.getX() + goldEggButton.width()/ 2 - timeSprite[1].width  / 2;
		 int y =696;
		timeSprite[1].setXY(x, y);
		timeSprite[1].setZ(150);	
		
	}
	RT.Event eggEvent = new RT.Event()
	{
		List<DItemTransf> items = null;
		
		@Override
		public boolean event()
		{
			
			items = null;
			try
			{
					items = LGameInterface.b_pet_egg(nowType);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent()
		{
			if (items != null)
			{
				item = new OGetItem(items,"");
				// When the reward popup closes, the tutorial step 3/2 (if active) queues two
				// hints, the second pointing at the scene's back button.
				item.end = new OEndDo()
				{
					@Override
					public void endDo(Object arg)
					{
						item = null;
						if (RF.isTeach(3, 2))
						{
							RV.teach.addTask("这只小柯基就送你啦，一起去看看吧~");
							RV.teach.addTask("点击\\c[218,6,96]“返回”\\c[20,5,5]按钮返回主界面地图。", scene.backButton);
						}
					}
				};
				// Redraws prices and timers at once, so a claimed free egg shows its price again
				// without waiting for redrawTime.
				drawGoldButton();
				drawSliverButton();
				drawTimeSp();
				scene.gemTitle.updateDrawBackSP();
				scene.goldTitle.updateDrawBackSP();
				scene.petCardTitle.updateDrawBackSP();
			}
			return false;
		}
	};
	public static boolean getB(){
		boolean b=false;
		// Returns true as soon as either egg is free.
		for(int i=0;i<2;i++){
			b=isFreeEgg(i);
			if(b)break;
		}
		return b;
	}
}
