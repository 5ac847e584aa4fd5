/*
 * Shows a modal reward panel for the first-purchase offer (type 1) or the daily first-purchase
 * offer (type 2), drawing a full-screen mask, a background, the reward items in a grid, and OK and
 * close buttons. The owner calls update() each frame. It first drives any open OGetItem result
 * dialog, then the close button, then the OK button and the item displays. Pressing OK either
 * reports 1 through end, or, when the reward can be claimed, tears the panel down and runs a claim
 * request as an RT.Event whose callback opens OGetItem on success. Every exit path calls end, so
 * the owner must set it before any button can be pressed.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OFirstPay {
	boolean succeeded;
	OGetItem oItem;
	List<DItemTransf> getItems;
	/**
	 * True only when the user's fp flag equals exactly 1; 0 or any other value reads as false.
	 */
	public static boolean getFPStatus(){
		return RV.User.fp==1;
	}
	public static boolean getDFPStatus(){
		return RV.User.dfp==1;
	}
	/**
	 * Daily claim: event() stores the request result in succeeded and callBackEvent() reads it. A
	 * JSONException leaves succeeded unchanged, so the callback acts on its earlier value, which
	 * is false unless a previous claim set it.
	 */
	RT.Event dayGetItemsEvent=new RT.Event(){
		@Override
		public boolean event() {
			try {
				succeeded=LGameInterface.dfirstPay();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			// On success, end is called only after the OGetItem dialog finishes. On failure it is
			// called at once with null, the same value that closing the panel reports.
			if(succeeded){
				oItem=new OGetItem(getItems, "每日首充奖励领取成功");
				oItem.end=new OEndDo(){
					@Override
					public void endDo(Object parm) {
						oItem=null;
						end.endDo(null);
					}
				};
			}else{
				end.endDo(null);
			}
			return false;
		}
	};
	/**
	 * Same flow as the daily event but for the one-time claim, and it reports 2 once the result
	 * dialog closes.
	 */
	RT.Event getItemsEvent=new RT.Event(){
		@Override
		public boolean event() {
			try {
				succeeded=LGameInterface.firstPay();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(succeeded){
				oItem=new OGetItem(getItems, "首充奖励领取成功");
				oItem.end=new OEndDo(){
					@Override
					public void endDo(Object parm) {
						oItem=null;
						// The panel was already disposed before the task ran. dispose()
						// null-checks each sprite and clears the list, so this second call has no
						// further effect.
						dispose();
						end.endDo(2);
					}
				};
			}else{
				end.endDo(null);
			}
			return false;
		}
	};
	int type;
	boolean isget;
	/**
	 * initOkButton, initCloseButton and drawItem all read backISprite, so initBack must run before
	 * them.
	 */
	public OFirstPay(int type,boolean isget,List<DItemTransf> items){
		this.type=type;//1是首充,2每日首充
		initZZ();
		initBack();
		initOkButton(isget);
		initCloseButton();
		drawItem(items);
		this.getItems=items;
		this.isget=isget;
	}
	public void initZZ(){
		zzISprite=RF.MakerMask(9999);
		zzISprite.x=0;
		zzISprite.y=0;
		zzISprite.visible=true;
	}
	ISprite backISprite;
	public void initBack(){
		Bitmap backBmpBitmap=null;
		if(type==1){
			backBmpBitmap=RF.LoadRes("firstPay/back_fp.png");
		}else{
			backBmpBitmap=RF.LoadRes("firstPay/back_dfp.png");
		}
		backISprite=new ISprite(backBmpBitmap);
		int x=0,y=0;
		// The bottom of the background always sits at y=700 whatever its height; for example, a
		// 500-pixel-tall image gets y=200.
		y=700-backISprite.height;
		backISprite.x=x;
		backISprite.y=y;
		backISprite.setZ(10000);
	}
	List<LItemDis> itemDis=new ArrayList<LItemDis>();
	IButton okButton;
	ISprite oKISprite;
	public void initOkButton(boolean isget){
		// Type 3 shows a plain text label instead of a button, so okButton stays null and
		// updateOkButton ignores it.
		if(type==3){
			float x,y;
			oKISprite=new ISprite(300, 30, IColor.Transparent());
			x=backISprite.x+backISprite.width/2-oKISprite.width/2;
			y=backISprite.y+505;
			oKISprite.setZ(10011);
			String okString="";
			okString="今日礼包已经领取";
			oKISprite.x=x;
			oKISprite.y=y;
			int drawx = oKISprite.width / 2 - IFont.GetWidth(okString, 18) / 2;
			oKISprite.drawText("\\c[255,255,255]\\s[18]"
					+ okString, drawx, 3, false, 0);
			oKISprite.updateBitmap();
		}else{
			String pathString="";
			if(type==1){
				if(isget){
					pathString="button_fpGet";
				}else {
					pathString="button_fp";
				}
			}else {
				if(isget){
					pathString="button_dfpGet";
				}else {
					pathString="button_dfpPay";
				}
			}
			okButton= new IButton(RF.LoadRes("firstPay/"+pathString+"_0.png"), RF.LoadRes("firstPay/"+pathString+"_1.png"));
			okButton.setX(backISprite.x+250);
			if(type==1){
			okButton.setY(backISprite.y+496);
			}else {
				okButton.setY(backISprite.y+497);	
			}
			okButton.setZ(10001);
		}
	}
	/**
	 * When the reward can be claimed, the panel is disposed and the claim task for the current
	 * type starts. Otherwise the panel is disposed and 1 goes to the owner.
	 */
	public void updateOkButton(){
		if (okButton != null){
			okButton.update();
			if(okButton.isClick()){//null是关闭 1是充值 2是领取
				if(isget){
					dispose();
					if(type==1){
						RV.rTask.runTask(getItemsEvent);
					}else {
						RV.rTask.runTask(dayGetItemsEvent);
					}
				}else {
					dispose();
					end.endDo(1);
				}
			}
		}
	}
	IButton closeButton;
	public void initCloseButton(){
		Bitmap[] closeBitmap=new Bitmap[2];
		if(type==1){
		closeBitmap[0]=RF.LoadRes("firstPay/button_fpClose_0.png");
		closeBitmap[1]=RF.LoadRes("firstPay/button_fpClose_1.png");
		}else {
		closeBitmap[0]=RF.LoadRes("firstPay/button_dfpClose_0.png");
		closeBitmap[1]=RF.LoadRes("firstPay/button_dfpClose_1.png");	
		}
		closeButton=new IButton(closeBitmap[0], closeBitmap[1]);
		closeButton.setX(439);
		if(type==1){
			closeButton.setY(backISprite.y+108);
			}else {
				closeButton.setY(backISprite.y+108);	
			}
		closeButton.setZ(10001);
		closeButton.click = new ISound("sound/close.wav", 60);
	}
	/**
	 * Returning true after a click makes update() stop for that frame, so the disposed OK button
	 * is not touched.
	 */
	public boolean updateCloseButton(){
		if (closeButton!=null&&closeButton.isClick()) {
			dispose();
			end.endDo(null);
			return true;
		}
		return false;
	}
	/**
	 * Items sit in four columns 85 pixels apart, and more than four items moves the grid up to
	 * leave room for a second row. For type 1 with six items, item 5 lands at x=125+1*85=210,
	 * y=backISprite.y+326+85.
	 */
	public void drawItem(List<DItemTransf> itemData){
		float baseX=125;
		float baseY;
		if(itemData.size()>4){
			if(type==1){
				baseY=backISprite.y+326;
			}else{
				baseY=backISprite.y+359;
			}
		}else{
			if(type==1){
				baseY=backISprite.y+369;
			}else {
				baseY=backISprite.y+404;
			}
		}
		for (int i = 0; i < itemData.size(); i++) {
			float x=baseX+i%4*85;
			float y=baseY+i/4*85;
			int z=10002;
			LItemDis tempDis=RF.getItemDraw(itemData.get(i), null, x, y, z);
			itemDis.add(tempDis);
		}
	}
	ISprite zzISprite;
	public OEndDo end;
	public void dispose(){
		if(backISprite!=null){
			backISprite.dispose();
			backISprite=null;
		}
		if(closeButton!=null){
			closeButton.dispose();
			closeButton=null;
		}	
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).dispose();
		}
		itemDis.clear();
		if(zzISprite!=null){
			zzISprite.dispose();
			zzISprite=null;
		}
		if(okButton!=null){
			okButton.dispose();
			okButton=null;
		}
		if(oKISprite!=null){
			oKISprite.dispose();
			oKISprite=null;
		}
	}
	/**
	 * Always returns true, so the owner keeps calling it after dispose. While the result dialog is
	 * open it takes the frame. Afterwards the buttons are null and the item list is empty, so
	 * nothing else responds.
	 */
	public boolean update() {
		if(oItem!=null){
			if(oItem.update()){
				return true;
			}
		}
		if(updateCloseButton()){
			return true;
		}
		updateOkButton();
		for (int i = 0; i < itemDis.size(); i++) {
			itemDis.get(i).update();
		}
		return true;
	}
}
