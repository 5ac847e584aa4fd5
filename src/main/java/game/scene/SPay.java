/*
 * A recharge screen with two pages, switched by the VIP button through selectPage. Page 1 builds
 * one button per entry of RV.goodsList, and a tap hands that entry to LPay.Pay. Page 2 shows VIP
 * cards in three viewports that sit side by side and move together. The user drags them; on
 * release they slide one step and endSlide rotates the slot arrays and redraws the neighbours.
 * update() runs once per frame: it yields to touch handling and to a gift popup, then polls every
 * button, the drag, the progress bar and the redraw flag. In the constructor each init method must
 * run before its draw method, because the draw methods paint into sprites the init methods create.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CGoods;
import game.conf.CItemBase;
import game.conf.CVip;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.logic.LPay;
import game.logic.itemInISprite;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * 充值界面
 */
public class SPay extends SBase {
	IButton returnButton;//返回按钮
	ISprite backIsISprite;//背景

	IScrollbar VipBar;//进度条
	ISprite barDispalyISprite;//显示
	IButton refurshButton;
	ISprite qqISprite;//显示客服QQ；

	//VIP界面
	IButton VipButton;
	
	public static boolean isUpdateDreaw;//更新绘制
	
	IButton bagButton;//礼物按钮
	
	//第一页
	List<IButton> goodsISprites;//商品按钮
	IViewport goodIViewport;//商品按钮的视口
	ISprite vipIsprite;//显示vip
	ISprite goodBackSprite;
	
	boolean isMove;//是否移动切换了
	int selectPage;//页码
	int nowPage;
	
	int dir=0;//vip切换方向
	/**
	 * Runs once when the middle viewport finishes sliding, and unregisters itself first. A final x
	 * below 0 means the cards moved left: the old right slot becomes the middle, the old middle
	 * becomes the left, and the old left is moved to x 490. Otherwise the rotation goes the other
	 * way and the spare slot goes to x -470. Only the two outer slots are redrawn, since the
	 * middle already shows the new level. Example: at level 3 a left drag sets nowSelect to 4 and
	 * redraws levels 3 and 5.
	 */
	IPlane.OnEndSlide endSlide=new IPlane.OnEndSlide() {
		
		@Override
		public void endDo(IPlane e) {
			vipPowerViewport[1].setOnEndSlide(null);
			if(vipPowerViewport[1].x<0) {
				nowSelect=getVipLevel(nowSelect+1);
			IViewport temp=vipPowerViewport[1];
			ISprite tempS=vipPowerSP[1];
			vipPowerSP[1]=vipPowerSP[2];
			vipPowerSP[2]=vipPowerSP[0];
			vipPowerSP[0]=tempS;	
			vipPowerViewport[1]=vipPowerViewport[2];
			vipPowerViewport[2]=vipPowerViewport[0];
			vipPowerViewport[0]=temp;	
			vipPowerViewport[2].x=480+10;
			drawVipShow(getVipLevel(nowSelect-1), vipPowerSP[0],0);
			drawVipShow(getVipLevel(nowSelect+1), vipPowerSP[2],2);
			}else {
				nowSelect=getVipLevel(nowSelect-1);
			IViewport temp=vipPowerViewport[1];
			ISprite tempS=vipPowerSP[1];
			vipPowerSP[1]=vipPowerSP[0];
			vipPowerSP[0]=vipPowerSP[2];
			vipPowerSP[2]=tempS;
			vipPowerViewport[1]=vipPowerViewport[0];
			vipPowerViewport[0]=vipPowerViewport[2];
			vipPowerViewport[2]=temp;	
			vipPowerViewport[0].x=-470;
			drawVipShow(getVipLevel(nowSelect-1), vipPowerSP[0],0);
			drawVipShow(getVipLevel(nowSelect+1), vipPowerSP[2],2);
			}
		}
	};
	
	
	/**
	 * Wraps a level into 0..14. Any value above 14 becomes 0 and any value below 0 becomes 14, so
	 * 15 gives 0 and -1 gives 14.
	 */
	private int getVipLevel(int level) {
		if(level>14) {
			return 0;
		}
		else if(level<0) {
			return 14;
		}
		else {
			return level;
		}
	}
	/**
	 * Works only on page 2. While the finger moves inside the middle viewport, the middle card
	 * follows it by the scaled finger delta and the other two stay exactly 480 px to either side.
	 */
	public void updateMoveVipShow() {
		if(selectPage==2) {
				if((vipPowerViewport[1].IsIn()&&IInput.OnTouchMove)) {
					vipPowerViewport[1].x+=(IInput.TouchX-IInput.TouchDX)*IVal.SZoomFX;
					vipPowerViewport[0].x=vipPowerViewport[1].x-480;
					vipPowerViewport[2].x=vipPowerViewport[1].x+480;
					// Resetting the reference point means the next frame adds only the new
					// movement, not the whole drag again.
					IInput.TouchDX=IInput.TouchX;
					// Sets the release direction: left of 0 means dir 1 and right of 20 means dir
					// 2. An x between 0 and 20 keeps the previous dir, so a small drag may not
					// trigger a slide.
					if(vipPowerViewport[1].x<0) {
						dir=1;
					}
					else if(vipPowerViewport[1].x>20) {
						dir=2;
					}
				
				}
				else {
					if(dir==1) {
						dir=0;
						
						for(int i=0;i<vipPowerViewport.length;i++) {
							// Targets for dir 1 are -950, -470 and 10, which brings the right card
							// to x 10. Targets for dir 2 are 10, 490 and 970, which brings the
							// left card in.
							vipPowerViewport[i].slideTo(i*480-950, vipPowerViewport[i].y, 10);
						}
						
						vipPowerViewport[1].setOnEndSlide(endSlide);
					}else if(dir==2) {
						dir=0;
						for(int i=0;i<vipPowerViewport.length;i++) {
							vipPowerViewport[i].slideTo(i*480+10, vipPowerViewport[i].y, 10);
						}
						
						vipPowerViewport[1].setOnEndSlide(endSlide);
					}

					// Runs on every frame without a drag, so the page marker follows nowSelect
					// after a rotation.
					updatePointSp();
				}



		
		}
		
		
	}
	
	/**
	 * souceStr names the scene that the return button goes back to. The page starts on 1, with the
	 * carousel preset to the player's own VIP level.
	 */
	public SPay(String souceStr) {
		souceScene=souceStr;
		selectPage=1;
		nowSelect=RV.player.vipLevel.level.level;
		goodsISprites=new ArrayList<IButton>();
		vipItemList=new ArrayList<itemInISprite>();
		everyDayItemList=new ArrayList<itemInISprite>();
		isUpdateDreaw=false;
		initBackISprite();
		initBarDisplayIsprite();
		initQQSp();
		initRefurshButton();
		initReturnButton();
		initVipBar();
		initvipButton();
		drawBarDisplayIsprite();
		initVipISprite();

// initGoodsShow reads backIsISprite.z, so it must come after initBackISprite.
initGoodsShow();
drawGoodShow();
drawVipISprite();
drawQQsp();
drawVipButton();
initBugButton();
	}

	//商品相关
	public void disposeGoodShow() {
	goodBackSprite.dispose();
	for(int i=0;i<goodsISprites.size();i++) {
		goodsISprites.get(i).disposeMin();
	}
	goodsISprites.clear();
	}
	/**
	 * Lays the goods out as a two-column grid that starts below the screen and slides up 800 px.
	 * Example: i=3 gives x 247 and y 1115, and the card ends at y 315. The last slide argument
	 * grows with i (10, 12, 14, ...).
	 */
	public void drawGoodShow() {
    	// Both badge bitmaps are drawn into each card's own sprite, so they are recycled once the
    	// loop ends.
    	Bitmap[] speicalBitmap=new Bitmap[] {RF.LoadRes("pay/icon_speical.png"),RF.LoadRes("pay/icon_firstPay.png")};
		for(int i=0;i<RV.goodsList.size();i++) {
			CGoods tempData=RV.goodsList.get(i);
			// backs is a field initializer, and those run before the constructor body, so the card
			// images exist here.
			IButton tempButton=new IButton(backs[0], backs[1], "  ", goodIViewport, true);
			ISprite tempISprite=tempButton.getSprite();
			tempISprite.drawBitmap(RF.cacheBitmapR("icon/"+tempData.iconPath+".png"), 9, 37, false);
			String nameString=tempData.name;
			// The name is right-aligned: the sprite width minus the text width minus a 10 px
			// margin.
			tempISprite.drawText("\\c[255,255,255]\\s[20]"+nameString, tempISprite.width-IFont.GetWidth(nameString, 20)-10, 3,0,null);
			String msgString=tempData.msgString;
			String colString=RF.colorToString(RF.getDefColorText());
			tempISprite.drawText("\\c["+colString+"]\\s[14]"+msgString, 80, 40,true,200);
			String priceString="￥"+tempData.price;
			tempISprite.drawText("\\c[255,255,255]\\s[20]"+priceString, tempISprite.width-IFont.GetWidth(priceString, 20)-10, 83,2,RF.gc5());
			// A recommended item gets the special badge and a caption. Otherwise, an item whose id
			// is not in the user's first-pay list gets the first-pay badge.
			if(tempData.recommend==1)
			{
				tempISprite.drawBitmap(speicalBitmap[0], 0, 0, false);
				tempISprite.drawText("\\c[255,255,255]\\s[16]角色通用", 65, 7,2,RF.gc5());
			}else if(!findInActorFirstPay(Integer.valueOf(tempData.id)))
			{
				tempISprite.drawBitmap(speicalBitmap[1], 0, 0, false);
			}
			tempISprite.updateBitmap();
			tempButton.setX(i%2*230+17);
			tempButton.setY(i/2*120+995);
			tempButton.setZ(9990);
			tempButton.setSlideTo(tempButton.getX(),tempButton.getY()-800, i*2+10);
			tempButton.tag=tempData;
			goodsISprites.add(tempButton);
		}
	 speicalBitmap[0].recycle();
	 speicalBitmap[1].recycle();
	}
	public void initGoodsShow() {
    	goodBackSprite=new ISprite(RF.LoadRes("pay/back_goodDis.png"));
    	goodBackSprite.x=10;
    	goodBackSprite.y=185;
    	goodBackSprite.setZ(backIsISprite.z+10);
	}
	
	public void updateGoodButton() {
		for(int i=0;i<goodsISprites.size();i++) {
			goodsISprites.get(i).update();
			if(goodsISprites.get(i).isClick()) {
				// Each button's tag holds its CGoods, set when the grid was drawn.
				CGoods god=(CGoods) goodsISprites.get(i).tag;
			
				
				LPay.Pay(god);
			}
		}
	}
	
	
	//QQsp相关
	public void initQQSp() {
		qqISprite=new ISprite(160, 20, IColor.Transparent());
		qqISprite.x=313;
		qqISprite.y=147;
		qqISprite.setZ(20);
	}
	public void drawQQsp() {
		qqISprite.clearBitmap();
		// The support contact is read from the server config each time this is drawn.
		String disString="客服QQ："+RV.severConf.qq;
		String colString=RF.colorToString(RF.getDefColorText());
		qqISprite.drawText("\\c["+colString+"]\\s[14]"+disString, 5, 2,0,null);
		qqISprite.updateBitmap();
		
	}
	
	//vip
	public void initvipButton() {
		VipButton=new IButton(RF.LoadRes("pay/button_vip_0.png"), RF.LoadRes("pay/button_vip_1.png"), "  ", null,true);
		VipButton.setX(332);
		VipButton.setY(92);
		VipButton.setZ(15);
	}
	/**
	 * The label depends on selectPage, so this must be called after the page changes. The text is
	 * centred using its measured width at size 18.
	 */
	public void drawVipButton() {
		
		ISprite spBack=VipButton.getSprite();
		spBack.clearBitmap();
		String disString;
		if(selectPage==1)
		disString="查看贵宾特权";
		else
		disString="查看充值";
		int x=spBack.width/2-IFont.GetWidth(disString, 18)/2;
		spBack.drawText("\\c[255,255,255]\\s[18]"+disString, x, 13, 2, RF.gc5());
		spBack.updateBitmap();
	}
	public void updateVipButton() {
		if(VipButton!=null) {
			VipButton.update();
			if(VipButton.isClick()) {
				// To page 2: initVipShow must come before initPointSp, which reads
				// vipPowerSP[1].width. To page 1: the goods grid is rebuilt from scratch with its
				// slide-in animation.
				if(selectPage==1) {
					selectPage=2;
					disposeGoodShow();
					initVipShow();
					initPointSp();
					drawVipButton();
					initGoBuyButton();
				}else {
					selectPage=1;
					disposeVipShow();
					initGoodsShow();
					drawGoodShow();
					disposePointSp();
					drawVipButton();
				}
			
			}
		}
	}

    /**
     * One background bitmap is shared by every VIP card and recycled in dispose.
     */
    Bitmap bmpVip=RF.LoadRes("pay/back_Vip.png");
    int nowSelect;
	ISprite[] vipPowerSP;
	IViewport[] vipPowerViewport;
	ISprite pointISprite;
	ISprite nowSelectPointISprite;
    /**
     * Creates the three card slots 480 px apart at x -473, 7 and 487, so only slot 1 is on screen.
     * Neighbour levels wrap, so level 0 has 14 on its left.
     */
    public void initVipShow() {
    	vipPowerSP=new ISprite[3];
    	vipPowerViewport=new IViewport[3];
    	for(int i=0;i<vipPowerViewport.length;i++) {
    		vipPowerViewport[i]=new IViewport(-473+i*480, 186, 466, 608);
    		vipPowerViewport[i].setZ(30);
    		vipPowerSP[i]=new ISprite(IBitmap.CBitmap(466, 608),vipPowerViewport[i]);
    		vipPowerSP[i].x=0;
    		vipPowerSP[i].y=0;
    		vipPowerSP[i].setZ(20);
    	}
    	nowSelect=RV.player.vipLevel.level.level;
    	int lastLevel=RV.player.vipLevel.level.level-1;
    	int nextLevel=RV.player.vipLevel.level.level+1;
    	if(RV.player.vipLevel.level.level==0) {
    		lastLevel=14;
    	}
    	if(RV.player.vipLevel.level.level==14) {
    		nextLevel=0;
    	}
    	drawVipShow(RV.player.vipLevel.level.level,vipPowerSP[1],1);
		drawVipShow(lastLevel, vipPowerSP[0],0);
		drawVipShow(nextLevel, vipPowerSP[2],2);
    }
   List<itemInISprite> vipItemList;//显示道具
   List<itemInISprite> everyDayItemList;
   public void initPointSp() {
	   pointISprite=new ISprite(RF.LoadRes("pay/point_all.png"));
	   nowSelectPointISprite=new ISprite(RF.LoadRes("pay/point_nowSelect.png"));
	   // The dot strip is centred under the card, and the marker moves 16 px per level. Example:
	   // level 5 puts it 80 px right of the strip's start.
	   pointISprite.x=vipPowerSP[1].width/2-pointISprite.width/2;
	   pointISprite.y=770;
	   nowSelectPointISprite.x=pointISprite.x+nowSelect*16;
	   nowSelectPointISprite.y=770;
	   nowSelectPointISprite.setZ(60);
	   pointISprite.setZ(55);
	   
   }
   public void updatePointSp() {
	   if(nowSelectPointISprite!=null)
	   nowSelectPointISprite.x=pointISprite.x+nowSelect*16;
   }
   public void disposePointSp() {
		nowSelectPointISprite.dispose();
		pointISprite.dispose();
	   
   }
	public void initGoBuyButton() {
	}
   /**
    * Only the middle card's item icons get updates. They come from the list that drawVipShow
    * stored in the sprite's tag.
    */
   public void updateItem() {
	   if(vipPowerSP!=null&&vipPowerSP[1]!=null&&vipPowerSP[1].tag!=null) {
		 List<itemInISprite> list=( List<itemInISprite>) vipPowerSP[1].tag;
		 for(int i=0;i<list.size();i++) {
			 list.get(i).update();
		 }   
	   }

   }
    public void disposeVipItemShow() {
      // These two lists are only cleared here. The per-card icon lists live in each card sprite's
      // tag.
      everyDayItemList.clear();
      vipItemList.clear();
   }
	public void disposeVipShow() {
	 disposeVipItemShow();
	 for(int i=0;i<3;i++) {
		 vipPowerSP[i].dispose();
		 vipPowerViewport[i].dispose();
	 }
	}
	
    /**
     * Draws the card for level showNum into sp. index must be sp's slot, because initItemDis draws
     * the icons into vipPowerSP[index]. The six stats form a two-column grid: x = 54 + i%2*193, y
     * = 180 + i/2*25. For example, i=5 gives x 247 and y 230.
     */
    public void drawVipShow(int showNum,ISprite sp,int index) {
    	int addY=30;
    	disposeVipItemShow();
    	sp.clearBitmap();
    	CVip vipData =LBase.getVipConfWithLevel(showNum);
    	sp.drawBitmap(bmpVip, 0, 0, false);

    	String colStr=RF.colorToString(RF.getDefColorText());
    	Bitmap vipdis=RF.LoadRes("vip/vip_"+showNum+".png");
    	int vipX=sp.width/2-vipdis.getWidth()/2;
    	sp.drawBitmap(vipdis, vipX, 39, true);
    	String disString="充值"+vipData.cost+"元获得贵宾"+vipData.level;
    	sp.drawText("\\c["+colStr+"]\\s[14]"+disString, sp.width/2-IFont.GetWidth(disString, 14)/2, 68,0,null);
    	disString="本级特色";
		sp.drawText("\\c[255,255,255]\\s[16]"+disString, sp.width/2-IFont.GetWidth(disString, 16)/2, 94,2,RF.gc1());
    	disString=vipData.msg;
		sp.drawText("\\c["+colStr+"]\\s[14]"+disString, sp.width/2-IFont.GetWidth(disString, 14)/2, 118,0,null);
    	disString="本级介绍";
    	sp.drawText("\\c[255,255,255]\\s[16]"+disString, sp.width/2-IFont.GetWidth(disString, 16)/2, 155,2,RF.gc1());

    	String[] vipDataDisString=new String[6];
    		vipDataDisString[0]="每日兑换体力"+vipData.energyTimes;
    		vipDataDisString[1]="每日兑换金币"+vipData.goldTimes;
    		vipDataDisString[2]="每日免费练习时间"+RF.makerHourTime(vipData.test);
    		vipDataDisString[3]="每日喵喵市场免费刷新"+vipData.shopUpdate+"次";
    		vipDataDisString[4]="角色栏开启数量"+vipData.actorNum+"个";
    		vipDataDisString[5]="每日约会抽取"+vipData.task+"次";
    	for(int i=0;i<vipDataDisString.length;i++) {
    		int x=54+i%2*193;
    		int y=150+i/2*25+addY;
    		sp.drawText("\\c["+colStr+"]\\s[14]"+vipDataDisString[i], x, y,0,null);    		
    	}
		sp.drawText(RF.gc6().TColor()+"\\s[15]贵宾礼包需在【商城】界面中【贵宾礼包】分类中兑换", 30, 537);   	
    	//物品显示
    	sp.updateBitmap();
    	List<itemInISprite> list=new ArrayList<itemInISprite>();
    	// The tag is cleared before the new list is built, so updateItem never sees the previous
    	// level's icons during the rebuild.
    	sp.tag=null;
    	// Daily rewards are drawn at y 325 and shop rewards at y 458, and both are collected into
    	// the same list.
    	initItemDis(vipData.dayDatas, 325, sp,index,list,showNum==nowSelect);
    	initItemDis(vipData.shopDatas, 458, sp,index,list,showNum==nowSelect);
    	sp.tag=list;
    
    }

    
    
    
   /**
    * Draws one icon per entry, 85 px apart from x 25. Entries of type item, chip and petuse show a
    * count, and chips are looked up as equipment with the chip flag set. An entry whose type
    * matches no branch, or whose config lookup returns null, is skipped.
    */
   public void initItemDis(List<DItemTransf> data,int y,ISprite sp,int index,List<itemInISprite> items,boolean isadd) {
                   
               for(int i=0;i<data.size();i++) {
                   int  x=25+i*85;
                   DItemTransf realdata=data.get(i);
                   CItemBase item=null;
                   boolean isNum=false;
                   boolean isChip=false;
                   if(realdata.type==DBag.itemType.item) {
                       item=LBase.getItemWithID(realdata.id);
                       isNum=true;
                   }
                   if(realdata.type==DBag.itemType.dress) {
                       item=LBase.getDressConfWithID(realdata.id);
                   }
                   if(realdata.type==DBag.itemType.equip) {
                       item=LBase.getEquipConfWithID(realdata.id);
                   }
                   if(realdata.type==DBag.itemType.chip) {
                       item=LBase.getEquipConfWithID(realdata.id);
                       isChip=true;
                       isNum=true;
                   }
                   if(realdata.type==DBag.itemType.petuse) {
                       item=LBase.findConfWithId(realdata.id, DBag.itemType.petuse);
                       isNum=true;
                   }     
  				if(realdata.type==DBag.itemType.jewel) {
  					item=LBase.getJewelWithId(realdata.id);
				}
                   if(item!=null) {
                       itemInISprite tempdata=LItemDis.drawItemInSP(x, y, item, isNum, realdata.num, isChip, vipPowerSP[index]);
                       items.add(tempdata);
                   }
               }
       
           	

       
   }
	
	//返回按钮
	public void initReturnButton() {
		returnButton=new IButton(RF.LoadRes("pay/button_return_0.png"), RF.LoadRes("pay/button_return_1.png"), "", null, false);
		returnButton.setX(30);
		returnButton.setY(24);
		returnButton.setZ(15);
		returnButton.click=new ISound("sound/close.wav", 60);

	}
	public void updateReturnButton() {

		if(returnButton!=null) {
			if(returnButton.isClick()) {
			// The activity sources switch scenes at once. Every other value, including "SMain" and
			// the string "null", goes to SMain through RF.sceneStart2, and disposal waits in its
			// callback.
			if(souceScene.equals("SActivity3")) {
				dispose();
				IVal.scene=new SActivity(3);
			}
			else if (souceScene.equals("SActivity2")) {
				dispose();
				IVal.scene=new SActivity(2);
			}
			else if (souceScene.equals("SActivity1")) {
				dispose();
				IVal.scene=new SActivity(1);
			}else if(souceScene.equals("SMain")) {
				RF.sceneStart2(new IPlane.OnEndWait() {

					@Override
					public void endDo(IPlane e) {
						dispose();
						IVal.scene=new SMain();
					}
				});				
			}else if(souceScene.equals("null")) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane e) {
						dispose();
						IVal.scene=new SMain();
					}
				});			
			}else {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane e) {
						dispose();
						IVal.scene=new SMain();
					}
				});				
			}
			}
		}
	}
     //刷新按钮
	public void initRefurshButton() {
		refurshButton=new IButton(RF.LoadRes("pay/button_refuresh_0.png"), RF.LoadRes("pay/button_refuresh_1.png")
				, "", null, false);
		refurshButton.setX(408);
		refurshButton.setY(24);
		refurshButton.setZ(15);
	}
	public void updateRefurshButton() {
		if(refurshButton!=null) {
			refurshButton.update();
			if(refurshButton.isClick()) {
				// Runs LPay.findPay as a task through RV.rTask.
				RV.rTask.runTask(LPay.findPay);
			}
		}
	}
	
	
	//VIP进度条
	public void initVipBar() {
	    VipBar=new IScrollbar(RF.LoadRes("pay/bar_vip_0.png"), RF.LoadRes("pay/bar_vip_1.png"), (int)(RV.player.vipLevel.level.nowExp),RV.player.vipLevel.level.maxExp);
	    VipBar.setX(17);
	    VipBar.setY(150);
	    VipBar.setZ(15);
	}
	/**
	 * Runs every frame: it pushes the current experience into the bar and repaints the hint text.
	 */
	public void updateVipBar() {
		VipBar.setValue(RV.player.vipLevel.level.nowExp,RV.player.vipLevel.level.maxExp);
		VipBar.update();
		drawBarDisplayIsprite();
		
	}
	//Vip进度条提示
	public void initBarDisplayIsprite() {
		barDispalyISprite=new ISprite(186, 18, IColor.Transparent());
		barDispalyISprite.x= 76;
		barDispalyISprite.y= 131;
		barDispalyISprite.setZ(20);
	}
	public void drawBarDisplayIsprite() {
		barDispalyISprite.clearBitmap();
		// The amount still to pay is maxExp minus nowExp. Example: with max 100 and now 40, the
		// text asks for 60 more to reach the next level. At level 14 or above the text is
		// replaced.
		int distence=(int)(RV.player.vipLevel.level.maxExp-(int)(RV.player.vipLevel.level.nowExp));
		String barString="再充值"+distence+"元即可得贵宾"+(RV.player.vipLevel.level.level+1);
		if(RV.player.vipLevel.level.level>=14) {
			barString="您已达到最高VIP等级";
		}

		String colString=RF.colorToString(RF.getDefColorText());
		barDispalyISprite.drawText("\\c["+colString+"]\\s[14]"+barString, 3, 1,0,null);
		barDispalyISprite.updateBitmap();
	
	}
	//每日礼包按钮
	public void initBugButton() {
		Bitmap bmp1,bmp2;
		// vipDayGift equal to 1 means the daily gift is still unclaimed. That state shows bag_1
		// with a looping jump, and any other value shows bag_2.
		if(RV.User.vipDayGift==1) {
			bmp1=RF.LoadRes("pay/bag_1.png");
			bmp2=RF.LoadRes("pay/bag_1.png");
		}else {
			bmp1=RF.LoadRes("pay/bag_2.png");
			bmp2=RF.LoadRes("pay/bag_2.png");
		}
		
		bagButton=new IButton(bmp1, bmp2);
		bagButton.setX(260);
		bagButton.setY(81);
		bagButton.setZ(20);
		if(RV.User.vipDayGift==1) {
			RF.BJump(bagButton);
			bagButton.setActLoop(true);  
		}

	}
	public static boolean getButtonStatus() {
		
		return RV.User.vipDayGift==1?true:false;
		
	}
	public void updateBagButton() {
		if(bagButton.isClick()) {
			// Claiming stops the jump and swaps in the claimed image before the request runs.
			if(RV.User.vipDayGift==1) {
				bagButton.setActLoop(false);
				bagButton.setBitmap(RF.LoadRes("pay/bag_2.png"), RF.LoadRes("pay/bag_2.png"),true);
				RV.rTask.runTask(getGiftEvent);
			}else {
				MainActivity.ShowToast("你已经领取过物品了");
			}
		}
	}
	
	Bitmap[] backs=new Bitmap[] {RF.LoadRes("pay/back_card_0.png"),
			RF.LoadRes("pay/back_card_1.png")
	};
	String souceScene;
	/**
	 * event() fetches the gift list. A JSON failure is only printed and leaves items unchanged.
	 * callBackEvent opens the OGetItem popup only when items is set, and update() then gives that
	 * popup priority.
	 */
	RT.Event getGiftEvent=new RT.Event() {
		
		@Override
		public boolean event() {
			try {
				items=LGameInterface.getGift();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(items!=null) {
				itemGet=new OGetItem(items, "每日贵宾礼包领取成功");
			}
			return false;
		}
	};
	
	List<DItemTransf> items;
	OGetItem itemGet;
	/**
	 * Linear scan of the user's first-pay id list.
	 */
	public boolean findInActorFirstPay(int id) {
		for(int i=0;i<RV.User.firsxtPay.size();i++) {
			int temp=RV.User.firsxtPay.get(i);
			if(temp==id)
			{
				return true;
			}
		}
		return false;
	}
	
	
	//初始化商品展示点击区域
	public void initGoodViewport() {
		goodIViewport=new IViewport(12, 187, 460, 602);
		goodIViewport.setZ(10004);
	}
	//初始化贵宾展示区域
	public void initVipISprite() {
		vipIsprite=new ISprite(300, 30, IColor.Transparent());
		vipIsprite.x=20;
		vipIsprite.y=94;
		vipIsprite.setZ(20);
	}
	public void drawVipISprite() {
		vipIsprite.clearBitmap();
		String disString="您的贵宾等级是：";
		int  level=RV.player.vipLevel.level.level;
		// The badge matches the player's current level, so this must be redrawn when the level
		// changes.
		Bitmap vipLevelBitmap= RF.LoadRes("vip/vip_"+level+".png");
		vipIsprite.drawText(RF.gc4().TColor()+"\\s[18]"+disString, 20, 5,0,null);
		vipIsprite.drawBitmap(vipLevelBitmap, IFont.GetWidth(disString, 16)+3+30,3, true);
		vipIsprite.updateBitmap();

	}
	
	//初始化背景
	public void initBackISprite() {
		backIsISprite=new ISprite(RF.LoadRes("pay/back.jpg"));
		backIsISprite.x=0;
		backIsISprite.y=0;
		backIsISprite.setZ(5);
		
	}
	
	
	
	
	
	
	
	
	@Override
	public void Init() {
		
	}

	@Override
	public void update() {
		// When RF.updateTouch returns true, the whole frame is skipped.
		if(!RF.updateTouch()) {
			if(itemGet!=null) {
				// While the gift popup keeps returning true it takes the frame alone. Once it
				// returns false it is dropped and normal updates resume.
				if(itemGet.update()) {
					return;
				}else {
					itemGet=null;
				}
			}
			
			updateGoodButton();
			updateItem();
			updateMoveVipShow();
			updateRefurshButton();
			updateVipBar();
			updateVipButton();
			updateBagButton();
		updatePageButton();
		for(int i=0;i<vipItemList.size();i++) {
			vipItemList.get(i).update();
		}
		for(int i=0;i<everyDayItemList.size();i++) {
			everyDayItemList.get(i).update();
		}
			// isUpdateDreaw is static, so any code can set it to request a repaint of the bar, the
			// hint and the level badge on the next frame.
			if(isUpdateDreaw) {
				this.isUpdateDreaw=false;
				this.drawBarDisplayIsprite();
				VipBar.setValue(RV.player.vipLevel.level.nowExp, RV.player.vipLevel.level.maxExp);
				VipBar.update();
				drawVipISprite();
			}
			// The return button is polled last, so a scene switch comes after this frame's other
			// updates.
			updateReturnButton();		
		}

	}
	
	public void updatePageButton() {
	}
	
	/**
	 * Redraws all three cards around slot nowPage, wrapping levels in 0..14 and slots in 0..2.
	 * Example: nowSelect 14 with nowPage 0 puts level 14 in slot 0, level 0 in slot 1 and level 13
	 * in slot 2.
	 */
	public void redrawPowerSp() {
		int nextPage=nowSelect+1;
		if(nextPage>14) {
			nextPage=0;
		}
		int lastPage=nowSelect-1;
		if(lastPage<0) {
			lastPage=14;
		}	
		
		int nextUsePage=nowPage+1;
		if(nextUsePage>2) {
			nextUsePage=0;
		}
		int lastUsePage=nowPage-1;
		if(lastUsePage<0) {
			lastUsePage=2;
		}
		drawVipShow(nowSelect, vipPowerSP[nowPage],nowPage);
		drawVipShow(lastPage, vipPowerSP[lastUsePage],lastUsePage);
		drawVipShow(nextPage, vipPowerSP[ nextUsePage],nextUsePage);
		
	}


	@Override
	public void dispose() {
		if(bagButton!=null)bagButton.dispose();
		if(backIsISprite!=null)backIsISprite.dispose();
		if(barDispalyISprite!=null)barDispalyISprite.dispose();
		for(int i=0;i<goodsISprites.size();i++) {
			goodsISprites.get(i).dispose();
		}
		if(qqISprite!=null)qqISprite.dispose();
		if(refurshButton!=null)refurshButton.dispose();
		if(returnButton!=null)returnButton.dispose();
		if(VipBar!=null)VipBar.dispose();
		if(vipIsprite!=null)vipIsprite.dispose();
		for(int i=0;i<goodsISprites.size();i++) {
			goodsISprites.get(i).dispose();
		}
		if(goodBackSprite!=null)goodBackSprite.dispose();
		if(vipPowerSP!=null) {
			for(int i=0;i<vipPowerSP.length;i++) {
				if(vipPowerSP[i]!=null) {
					vipPowerSP[i].dispose();
				}
				// The viewports are disposed only while page 2 is showing.
				if(selectPage==2)vipPowerViewport[i].dispose();
			}
		}
		if(pointISprite!=null)pointISprite.dispose();
		if(nowSelectPointISprite!=null)nowSelectPointISprite.dispose();
		if(VipButton!=null)VipButton.dispose();
		// The shared card and VIP backgrounds are recycled last, after every sprite that drew
		// them.
		backs[0].recycle();
		backs[1].recycle();
		bmpVip.recycle();
	}
	
	

}
