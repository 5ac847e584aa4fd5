/*
 * Shows one cumulative-spending activity with the same panel, countdown, pay button and scrolling
 * tier layout as the recharge activity. init builds the static parts and then runs the find event
 * through RV.rTask. The callback builds the tier blocks, buttons and item icons only when its call
 * returns true. Until then blocks, getButton and items stay null, so update skips the tier list
 * and dispose frees only the static sprites. Claims go through the get event, which records
 * success only and shows no failure message.
 */
package game.activity;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.conf.CActivity;
import game.data.DActivity;
import game.data.DBag;
import game.data.DItemTransf;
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

//消费活动
public class AType2 extends ABase {
	
	CActivity.actItem cof;
	SActivity scene;
	
	public AType2(CActivity.actItem cof){
		this.cof = cof;
	}
	
	ISprite backSprite;
	ISprite textSprite;
	
	ISprite draw;
	IButton pay;
	IViewport viewport;
	
	DActivity data;
	ISprite blocks[];
	List<LItemDis> items;
	IButton getButton[];
	
	OGetItem oGetItem;
	
	int wait;
	
	//初始化
	public void init(SActivity main){
		scene = main;
		initTextSprite();
		backSprite = new ISprite(RF.LoadRes("activity/type1/back.png"));
		backSprite.setZ(20);
		backSprite.x = 25;
		backSprite.y = 365;
		data = RV.User.findActivity(cof.id);
		// Set here so data exists before find completes; the find callback reads it again.
		if(data==null)data = new DActivity(cof.items.length);
		draw = new ISprite(backSprite.width,backSprite.height,IColor.Transparent());
		draw.x = backSprite.x;
		draw.y = backSprite.y;
		draw.setZ(50);
		updateDraw();
		pay = new IButton(RF.LoadRes("activity/type1/pay_0.png"),RF.LoadRes("activity/type1/pay_0.png"), "", null,false);
		pay.setX(350);
		pay.setY(backSprite.y + 15);
		pay.setZ(25);
		viewport = new IViewport(backSprite.x,backSprite.y+65,backSprite.width,335);
		viewport.setZ(60);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		// The tier list is not built here; it waits for the find callback.
		RV.rTask.runTask(find);
	}
	
	RT.Event find=new RT.Event() {
		
		// Holds the call's result. A JSONException leaves it at the value it had before.
		boolean b;
		
		@Override
		public boolean event() {
			try {
				b = LGameInterface.ac2();
			} catch (JSONException e) {}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(b){
				// The record is read again after the call. Tiers are then ordered unclaimed first
				// and claimed last, keeping config order, and laid out 125 px apart while index
				// keeps the config position.
				data = RV.User.findActivity(cof.id);
				if(data==null)
					data = new DActivity(cof.items.length);
				getButton = new IButton[cof.items.length];
				blocks = new ISprite[cof.items.length];
				items = new ArrayList<LItemDis>();
				List<tempClass> unclaimed = new ArrayList<tempClass>();
				List<tempClass> claimed = new ArrayList<tempClass>();
				for(int i=0;i<cof.items.length;i++){
					if(data.get[i]==1){
						tempClass t = new tempClass();
						t.aIt=cof.items[i];
						t.index = i;
						claimed.add(t);
					}else{
						tempClass t = new tempClass();
						t.aIt=cof.items[i];
						t.index = i;
						unclaimed.add(t);
					}
				}
				tempClass tcs[] = new tempClass[unclaimed.size()+claimed.size()];
				for(int i=0;i<unclaimed.size();i++)
					tcs[i] = unclaimed.get(i);
				for(int i=0;i<claimed.size();i++)
					tcs[i+unclaimed.size()] = claimed.get(i);
				for(int i=0;i<tcs.length;i++){
					updateBlock(15,i*125,tcs[i].index,tcs[i].aIt);
				}
			}
			return false;
		}
	};
	
	/**
	 * Draws the same block as the recharge list, labelled with cumulative diamond spending. Only a
	 * tier in the claimable state gets a non-null tag.
	 */
	void updateBlock(int x,int y,int index,CActivity.actItem.actIt ai){
		ISprite sp = new ISprite(IBitmap.CBitmap(404,121),viewport);
		sp.drawBitmap(RF.LoadRes("activity/type1/block.png"),0, 0, true);
		sp.drawText("\\c[255,255,255]\\s[18]累计消耗"+ai.cost + "钻石即可领取以下奖励",18,10, 2,RF.gc4());
		IButton bt=null;
		if(data.get[index]==0 && data.cost>=ai.cost){
			bt = new IButton(RF.LoadRes("activity/type1/gift_0.png"),RF.LoadRes("activity/type1/gift_1.png"), "", viewport,false);
			bt.tag=true;
		}else if(data.get[index]==0){
			bt = new IButton(RF.LoadRes("activity/type1/gift_2.png"),RF.LoadRes("activity/type1/gift_2.png"), "", viewport,false);
		}else if(data.get[index]==1){
			bt = new IButton(RF.LoadRes("activity/type1/gift_3.png"),RF.LoadRes("activity/type1/gift_3.png"), "", viewport,false);
		}
		bt.setX(x+290);
		bt.setY(y+42);
		bt.setZ(10);
		String str;
		
		if(data.get[index]==1){
			str = "已领取奖励";
		}else{str = "已消耗"+data.cost+"/"+ai.cost;}
		
		int w = IFont.GetWidth(str, 14);
		if(data.get[index]==1){
			sp.drawText(RF.gc4().TColor()+"\\s[14]"+ str,(int)((bt.getX()-x)+(bt.width()-w)/2), 90);
		}else{
			String c1 = RF.gc6().TColor();
			// The total turns gc7 once it reaches the tier cost and stays gc6 while short. The
			// line is centred under the button at its 290 px offset.
			if(data.cost>=ai.cost){
				c1 = RF.gc7().TColor();
			}
			sp.drawText(RF.gc4().TColor()+"\\s[14]已消耗"+c1+data.cost+RF.gc4().TColor()+"/"+ai.cost,(int)((bt.getX()-x)+(bt.width()-w)/2), 90);
		}
		sp.updateBitmap();
		sp.x = x;
		sp.y = y;
		sp.setZ(1);
		getButton[index] = bt;
		blocks[index] = sp;
		for(int i=0;i<ai.item.length;i++){
			LItemDis itemDis = new LItemDis(false, true, ai.item[i].getCItemBase(), viewport,
					true, ai.item[i].num, ai.item[i].type == DBag.itemType.chip, false, null, x+10+i*85, y+34,5);
			items.add(itemDis);
		}
	}
	
	//更新倒计时显示
	private void updateDraw(){
		draw.clearBitmap();
		String timeT = "";
		// For example, 3725 seconds left gives 00天01时02分05秒.
		int time = cof.eTime - RV.time;
		int dy = time/(60*60*24);
		timeT+=dy<10?"0"+dy:""+dy;
		timeT+="天";
		int h = (time%(60*60*24))/(60*60);
		timeT+=h<10?"0"+h:""+h;
		timeT+="时";
		int m = (time%(60*60))/60;
		timeT+=m<10?"0"+m:""+m;
		timeT+="分";
		int s = (time%60);
		timeT+=s<10?"0"+s:""+s;
		timeT+="秒";
		String str="剩余时间："+timeT;
		draw.drawText("\\s[20]"+RF.gc4().TColor()+str, 20, 25);
		draw.updateBitmap();
	}
	
	//初始化文本框
	public void initTextSprite(){
		textSprite = new ISprite(428,118,IColor.Transparent());
		textSprite.x = 27;
		textSprite.y = 248;
		textSprite.setZ(15);
		String nameString = cof.name;
		String msgString = cof.msg;
		int drawX = textSprite.width/2-IFont.GetWidth(nameString, 18)/2;
		int drawY = 7;
		textSprite.drawText("\\c[210,70,8]\\s[18]" + nameString, drawX,drawY, 0, null);
		String colString = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+colString+"]\\s[15]" + msgString, 14,33, 0, null,true,400);
		textSprite.updateBitmap();
	}
	
	//更新数据
	public boolean update(){
		// An open popup, a scroll in progress, a pay click or a started claim ends the frame early
		// by returning true.
		if(oGetItem!=null&&oGetItem.update()){return true;}
		// Redraws on the first call and then once every 61 calls.
		if(wait<=0){
			updateDraw();
			wait=60;
		}else wait--;
		if(viewport.updateMove()){return true;}
		pay.update();
		if(pay.isClick()){
			scene.dispose();
			IVal.scene=new SPay("");
			return true;
		}
		// Stops here until find has built the tier list.
		if(items==null||getButton==null)return false;
		for(int i=0;i<items.size();i++){
			items.get(i).update();
		}
		for(int i=0;i<getButton.length;i++){
			getButton[i].update();
			if(getButton[i].isClick() && getButton[i].tag!=null){
				nowIndex=i;
				RV.rTask.runTask(get);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Config index of the tier being claimed. update sets it before get runs.
	 */
	int nowIndex;
	
	RT.Event get =new RT.Event() {
		
		boolean succeeded;
		
		@Override
		public boolean event() {
			// Reset before each claim, so a thrown exception leaves it false and the callback does
			// nothing.
			succeeded=false;
			try {
				succeeded=LGameInterface.ac1(
						cof.id, nowIndex);
			} catch (Exception e) {}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			// On success the button shows the claimed image and drops its tag so it cannot be
			// clicked again, and the rewards open in a popup.
			if(succeeded){
				MainActivity.ShowToast("奖励领取成功，请在背包中查看");
				data = RV.User.findActivity(cof.id);
				if(data==null)
					data = new DActivity(cof.items.length);
				getButton[nowIndex].setBitmap(RF.LoadRes("activity/type1/gift_3.png"), RF.LoadRes("activity/type1/gift_3.png"), true);
				getButton[nowIndex].tag=null;
				List<DItemTransf> list = new ArrayList<DItemTransf>();
				for(int i=0;i<cof.items[nowIndex].item.length;i++){list.add(cof.items[nowIndex].item[i]);}
				oGetItem = new OGetItem(list, "恭喜获得");
			}
			return false;
		}
	};
	
	//资源回收
	public void dispose(){
		backSprite.dispose();
		draw.dispose();
		pay.dispose();
		textSprite.dispose();
		viewport.dispose();
		// The tier arrays exist only after a successful find callback; otherwise disposal ends
		// after the static parts.
		if(blocks==null||getButton==null||items==null)return;
		for(int i=0;i<blocks.length;i++)
			blocks[i].dispose();
		for(int i=0;i<getButton.length;i++)
			getButton[i].dispose();
		for(int i=0;i<items.size();i++){
			items.get(i).dispose();
		}
		items.clear();
	}
	
	/**
	 * Keeps a tier config together with its index in cof.items through the claim-state sort.
	 */
	public class tempClass{
		public CActivity.actItem.actIt aIt;
		public int index;
	}
	
}
