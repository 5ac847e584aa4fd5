/*
 * Builds the level-gift panel. For each RV.cofLevel entry it draws a row showing the required
 * level and the item icons, plus two claim buttons: a normal one in gets1 and a VIP-8 one in
 * gets2, all inside a vertically scrolling viewport. A button starts disabled when its row index
 * appears in RV.User.active_level or active_level_vip. update polls, in turn, an open OGetItem
 * popup, then the viewport, then the buttons. A click stores type and index and queues run, whose
 * callback disables that button and shows the items received.
 */
package game.activity;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 等级礼包
 */

public class ALevel extends ABase {
	ISprite textSprite;
	ISprite backSprite;
	IViewport viewport;
	List<ISprite> sprites;
	List<IButton> gets1;
	List<IButton> gets2;
	SActivity scene;
	Bitmap bitmaps[];
	@Override
	public void init(SActivity main) {
		scene = main;
		initTextSprite();
		backSprite = new ISprite(RF.LoadRes("activity/level/back.png"));
		backSprite.setZ(20);
		backSprite.x = 25;
		backSprite.y = 365;
		// The viewport is inset 10 px on every side of the background image.
		viewport = new IViewport(backSprite.x+10, backSprite.y+10, backSprite.width-20, backSprite.height-20);
		viewport.setZ(20+1);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		sprites = new ArrayList<ISprite>();
		gets1 = new ArrayList<IButton>();
		gets2 = new ArrayList<IButton>();
		// block.png is drawn into every row and recycled after the loop. The bitmaps array stays
		// alive until dispose, because every button uses it.
		Bitmap ibs = RF.LoadRes("activity/level/block.png");
		bitmaps = new Bitmap[]{
				RF.LoadRes("activity/level/get_0.png"),
				RF.LoadRes("activity/level/get_1.png"),
				RF.LoadRes("activity/level/get_2.png")
		};
		for(int i = 0;i<RV.cofLevel.list.size();i++){
			ISprite sp = new ISprite(IBitmap.CBitmap(404, 120),viewport);
			sp.drawBitmap(ibs, 0, 0, false);
			sp.drawText("\\s[18]"+"\\c[255,255,255]"+"等级"+RV.cofLevel.get(i).level+"可领取", 20, 8, 2,RF.gc5());
			for(int j = 0;j<RV.cofLevel.get(i).items.size();j++){
				DItemTransf it = RV.cofLevel.get(i).items.get(j);
				// Item icons sit 90 px apart from x=10, so the third item (j=2) is at x=190.
				LItemDis.drawItemInSP(10+j*90, 35, it.getCItemBase(),
						it.type==DBag.itemType.item||it.type==DBag.itemType.chip,
								it.num,it.type==DBag.itemType.chip, sp);
			}
			// Rows are 125 px apart. The normal button sits 40 px below the row top and the VIP
			// button 80 px below, and z rises with each row so later rows draw above earlier ones.
			sp.setXY(0, i*125);
			sp.setZ(10+i);
			sprites.add(sp);
			IButton bt = new IButton(bitmaps[0], bitmaps[1], " ", viewport, false);
			bt.getText().drawText("\\s[16]"+"\\c[255,255,255]"+"领取",25,10, 2,RF.gc4());
			bt.setEnableBitmap(bitmaps[2]);
			// The button is disabled when row index i is already listed as claimed.
			bt.setEnable(!isFindI(RV.User.active_level,i));
			bt.setX(300);
			bt.setY(i*125+40);
			bt.setZ(15+i);
			gets1.add(bt);
			IButton btv = new IButton(bitmaps[0], bitmaps[1], " ", viewport, false);
			btv.getText().drawText("\\s[14]"+"\\c[255,255,255]"+"贵宾8领取",10,12, 2,RF.gc4());
			btv.setEnableBitmap(bitmaps[2]);
			btv.setEnable(!isFindI(RV.User.active_level_vip,i));
			btv.setX(300);
			btv.setY(i*125+80);
			btv.setZ(15+i);
			gets2.add(btv);
		}
		ibs.recycle();
	}
	
	/**
	 * True when some row's level is strictly below the user's level and its normal gift is
	 * unclaimed; a row at level 10 for a user at level 10 does not count.
	 */
	public static boolean getB(){
		for(int i = 0;i<RV.cofLevel.list.size();i++){
			if(RV.cofLevel.list.get(i).level<RV.User.level.level&&
					!isFindI(RV.User.active_level,i)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search; an empty array returns false.
	 */
	public static boolean isFindI(int is[],int i){
		for(int j = 0;j<is.length;j++){
			if(is[j]==i){
				return true;
			}
		}
		return false;
	}
	
	
	public void initTextSprite(){
		textSprite = new ISprite(428, 118, IColor.Transparent());
		textSprite.x  = 27;
		textSprite.y  = 248;
		textSprite.setZ(15);
		
		String name = "等级礼包";
		String text = "1、只要达到要求等级，即可领取丰厚礼品\\n2、贵宾8级可以重复领取";
		int x = 14;
		int y = 33;
		int w1 = textSprite.width/2 - IFont.GetWidth(name, 18)/2;
		int y1 = 7;
		textSprite.drawText("\\c[210,70,8]\\s[18]"+name, w1, y1, 0, null);
		String tem = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+tem+"]\\s[15]"+text, x, y, 0, null, true, 400);
		//绘制bitmap
		textSprite.updateBitmap();
	}
		
	@Override
	public void dispose() {
		// Buttons are released with disposeMin, and only after that are the shared bitmaps
		// recycled.
		for(int i = 0;i<sprites.size();i++){
			sprites.get(i).dispose();
		}
		for(int i = 0;i<gets1.size();i++){
			gets1.get(i).disposeMin();
		}
		for(int i = 0;i<gets2.size();i++){
			gets2.get(i).disposeMin();
		}
		sprites.clear();
		gets1.clear();
		textSprite.dispose();
		backSprite.dispose();
		viewport.dispose();
		for(int i = 0;i<bitmaps.length;i++){
			bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		bitmaps = null;
	}
	/**
	 * type is 0 for the normal button and 1 for the VIP button, and index is the row; both are
	 * passed to activeLevel.
	 */
	int type;
	int index;
	
	OGetItem oGetItem;
	@Override
	public boolean update() {
		// An active popup whose update returns true consumes the frame, and so does a viewport
		// scroll, so no button is polled that frame.
		if(oGetItem!=null&&(oGetItem.update())){
			return true;
		}
		if(viewport.updateMove())
			return true;
		for(int i = 0;i<gets1.size();i++){
			gets1.get(i).update();
			if(gets1.get(i).isClick()){
				type = 0;
				index = i;
				RV.rTask.runTask(run);
				return true;
			}
		}
		for(int i = 0;i<gets2.size();i++){
			gets2.get(i).update();
			if(gets2.get(i).isClick()){
				type = 1;
				index = i;
				RV.rTask.runTask(run);
				return true;
			}
		}
		return false;
	}
	RT.Event run = new RT.Event() {
		List<DItemTransf> e;
		@Override
		public boolean event() {
			// Cleared before the call, so a JSONException leaves null and the callback changes
			// nothing.
			e = null;
			try {
				e = LGameInterface.activeLevel(type, index);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(e!=null){
				if(type==0){
					gets1.get(index).setEnable(false);
				}
				else{
					gets2.get(index).setEnable(false);
				}
				oGetItem = new OGetItem(e, "成功领取等级礼包");
				// Clearing oGetItem when the popup ends lets update resume polling the viewport
				// and buttons.
				oGetItem.end = new OEndDo() {
					
					@Override
					public void endDo(Object e) {
						oGetItem = null;
					}
				};
			}
			return false;
		}
	};
}
