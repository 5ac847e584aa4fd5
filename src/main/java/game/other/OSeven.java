/*
 * Shows the seven-day gift dialog: a horizontally scrolling row of day tabs, the reward items of
 * the selected day and a claim button whose state follows RV.User.sevenMark. The constructor picks
 * the first day to show, builds the tabs and the shared bitmaps, then calls drawDay. drawDay
 * rebuilds the day image, items, glow animations and claim button each time a tab is chosen.
 * update passes input first to an open OGetItem, then to the viewport, tabs, close and claim
 * buttons; a claim runs getGift as a task.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.conf.CSeven;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OSeven {
	
	LItemDis items[];
	// 动画数组 
	IAnim[] anims;
	ISprite draw;
	IButton close;
	IButton get;
	public OEndDo end;
	OGetItem itemGet;
	
	/**
	 * event asks LGameInterface for the current day's gift and leaves items null on a
	 * JSONException. For a non-null list only, callBackEvent then disables the claim button and
	 * opens OGetItem, whose end hook clears itemGet and may queue tutorial steps.
	 */
	RT.Event getGift=new RT.Event(){
		
		List<DItemTransf>items;
		
		@Override
		public boolean event() {
			this.items=null;
			try {
				this.items=LGameInterface.getSevenGift(day);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if(this.items!=null){
				OSeven.this.get.setEnable(false);
				itemGet=new OGetItem(items,"七日礼包领取成功");
				itemGet.end=new OEndDo(){
					@Override
					public void endDo(Object obj) {
						itemGet=null;
							if(RF.isTeach(0,47)){
								RV.teach.addTask("哇……好像获得了很多不得了的东西呢。快让我们去看看吧……");
								RV.teach.addTask("点击\\c[210,20,20]关闭\\c[57,58,63]。",close);
							}
					}
				};
			}
			return false;
		}
	};
	
	IViewport viewport;
	
	List<ICheck> checks;
	
	ISprite text;
	
	Bitmap[] bmp,aBmp;
	
	/**
	 * One-based day shown; drawDay resets it to the chosen tab, so getGift requests the day on
	 * screen.
	 */
	int day=1;
	public OSeven(){
		
		// Picks the first day whose mark is 1 or 0; e.g. marks {2,2,1,0,0,0,0} give day 3, and
		// when all seven are 2 the i==6 branch gives day 7.
		for (int i = 0; i < RV.User.sevenMark.length; i++) {
			if(RV.User.sevenMark[i]==1)
				{day=i+1;break;}
			
			else if(RV.User.sevenMark[i]==0)
				{day=i+1;break;}
			else if(i==6)
				day=7;
		}
		
		this.zz=RF.MakerMask(999);
		zz.visible=true;
		back=new ISprite(RF.LoadRes("sevenGift/back.png"));
		back.y=(800-back.height)/2;
		back.setZ(1000);
		
		close=new IButton(RF.LoadRes("sevenGift/button_close_0.png"), RF.LoadRes("sevenGift/button_close_1.png"));
		close.setX(420);
		close.setY(back.y+50);
		close.setZ(1005);
		
		viewport=new IViewport(20, back.y+95, 440, 200);
		viewport.dir=IViewport.Dir.Horizontal;
		viewport.isAutoMove=true;
		viewport.setZ(1006);
		checks=new ArrayList<>();
		
		String[] dayS=new String[]{"一","二","三","四","五","六","七","八","九"};
		
		for (int i = 0; i < RV.User.sevenMark.length; i++) {
			ICheck ck=new ICheck(RF.LoadRes("sevenGift/check_0.png"),
					RF.LoadRes("sevenGift/check_1.png")," ",
					viewport,i==(day-1));
			int x=(ck.getWidth()-IFont.GetWidth("第"+dayS[i]+"天",18))/2;
			ck.getText().drawText("\\s[18]第"+dayS[i]+"天",x,14,1,IColor.Black());
			ck.getText().updateBitmap();
			ck.setX(i*106);
			ck.setZ(10);
			checks.add(ck);
			ck.setOtherCheck(checks);
		}
		
		// Scrolls the row 108 pixels per day before the start, so day 3 gives ox=-216; from day 6
		// on the row is left unscrolled.
		if(day<=5)
			viewport.ox=-108*(day-1);
		
		bmp=new Bitmap[]{
			RF.LoadRes("sevenGift/button_0.png"),
			RF.LoadRes("sevenGift/button_1.png"),
			RF.LoadRes("sevenGift/button_2.png"),
			null
		};
		// 灰色按钮：当天尚不可领取
		this.bmp[3]=IBitmap.toGrayscale(bmp[0],false);
		
		// Twelve shared frames for the glow played over high-level items.
		this.aBmp=new Bitmap[12];
		for (int i = 0; i < aBmp.length; i++) {
			aBmp[i]=RF.LoadRes("sevenGift/anim/("+i+").png");
		}
		
		drawDay(day-1);
		
		
		if(RF.isTeach(0,46)){
			RV.teach.addTask("点击\\c[210,20,20]领取\\c[57,58,63]。",get);
		}
	}
	void drawDay(int index){
		day=index+1;
		if(text!=null)
		{	text.dispose();
			text=null;	
		}
		text=new ISprite(RF.LoadRes("sevenGift/"+(index+1)+".png"));
		text.x=30;
		text.y=back.y+340;
		text.setZ(1007);
		CSeven seven=RV.sevenGiftConf.get(index);
		// Earlier items and animations are disposed before the new day's set is built.
		if(items!=null){
			disposeItems();
		}
		
		items=new LItemDis[seven.items.size()];
		anims=new IAnim[items.length];
		for (int i = 0; i < items.length; i++) {
			DItemTransf dif=seven.items.get(i);
			CItemBase ci=dif.getCItemBase();
			// Items sit 85 pixels apart from x=80, so the third is at x=250; those with lv 4 or
			// more also get a looping glow.
			float x=i*85+80;
			float y=back.y+440;
			items[i]=new LItemDis(false,true,ci,null,true,dif.num,false,false,null,x,y,1008);
			if(ci.lv>=4)
			{	anims[i]=new IAnim(aBmp,1009);
				anims[i].setXY(x, y);	
				anims[i].setSpeed(3);
				anims[i].isLoop=true;
				anims[i].statr();
			}
		}
		if(get!=null){
			get.disposeMin();
			get=null;
		}
		// Mark 2 shows the claimed image, disabled; mark 1 enables the normal/pressed pair and
		// uses the claimed image for the disabled state; any other value shows the grey copy,
		// disabled.
		int stuts=RV.User.sevenMark[index];
		if(stuts==2){
			get=new IButton(bmp[2],bmp[2]);
			get.setEnableBitmap(bmp[2]);
			get.setEnable(false);
		}else if(stuts==1){
			get=new IButton(bmp[0], bmp[1]);
			get.setEnableBitmap(bmp[2]);
			get.setEnable(true);
		}else{
			get=new IButton(bmp[3],bmp[3]);
			get.setEnableBitmap(bmp[3]);
			get.setEnable(false);
		}
		get.setX((480-get.width())/2);
		get.setY(back.y+540);
		get.setZ(1010);
	}
	public boolean update(){
		boolean isdig=true;
		// While a reward popup is open and its update returns true, the rest of the dialog gets no
		// input.
		if(itemGet!=null){
			boolean dis=itemGet.update();
			if(dis)return isdig;
		}
		
		if(viewport.updateMove()) return isdig;
		if(anims!=null)
		for (int i = 0; i < anims.length; i++)
			if(anims[i]!=null)
				anims[i].update();
		
		close.update();
		if(close.isClick()){
				dispose();
				end.endDo(null);
				return isdig;
		}else for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			// Selecting a tab redraws that day and ends this frame's update.
			if(checks.get(i).mouseOn){
				drawDay(i);
				return isdig;
			}
		}
		
		get.update();
		if(get.isClick()){
			RV.rTask.runTask(getGift);
			return isdig;
		}
		for (int i = 0; i < items.length; i++) {
			items[i].update();
		}
		return isdig;
	}
	ISprite zz;
	ISprite back;
	public void dispose(){
		zz.dispose();
		back.dispose();
		close.dispose();
		viewport.dispose();
		for (int i = 0; i < checks.size(); i++)
			checks.get(i).dispose();
		text.dispose();
		disposeItems();
		get.disposeMin();
		
		// bmp[3] is the grayscale copy made in the constructor, so it is recycled here too.
		for (int i = 0; i < bmp.length; i++){
			bmp[i].recycle();
		}
		bmp=null;
		
		for (int i = 0; i < aBmp.length; i++) {
			aBmp[i].recycle();
		}
		aBmp=null;
	}
	void disposeItems(){
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
			items[i]=null;
		}
		items=null;
		
		for (int i = 0; i < anims.length; i++) {
			if(anims[i]!=null){
				anims[i].disposeMin();
				anims[i]=null;
			}
		}
		this.anims=null;
	}
	
	/**
	 * Returns 2 once the seventh day is claimed, otherwise 1 if any day is claimable, otherwise 0.
	 */
	public static int getStatus(){
		if(RV.User.sevenMark[6]==2)
			return 2;
		for (int i = 0; i < RV.User.sevenMark.length; i++) {
			if(RV.User.sevenMark[i]==1)
				return 1;
		}
		return 0;
	}

}
