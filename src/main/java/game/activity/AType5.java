/*
 * Shows an exchange activity in which each row trades a counted cost item for a reward item, up to
 * a per-row limit taken from cof.times. init creates the scrolling viewport and calls drawBlock
 * once per row. drawBlock paints the row sprite and picks the row's button image from the bag
 * count and the number of exchanges recorded in data. update polls the reward popup first, then
 * the countdown, scrolling, items and buttons. A click on an available button stores nowIndex and
 * runs the get event, whose callback reloads data, opens the popup and redraws that row.
 */
package game.activity;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CActivity;
import game.data.DActivity;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.logic.itemInISprite;
import game.other.OEndDo;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AType5 extends ABase {
	
	CActivity.actItem cof;
	DActivity data;
	ISprite backSprite, textSprite, draw, block[];
	IViewport viewport;
	IButton[] gets;
	List<itemInISprite> items;
	int wait = 0;
	OGetItem oGetItem;
	
	public AType5(CActivity.actItem item) {
		cof = item;
	}

	@Override
	public void init(SActivity main) {
		initTextSprite();
		data = RV.User.findActivity(cof.id);
		// Each row has its own exchange counter in data.get, so a fresh record is sized to the row
		// count.
		if(data == null) data = new DActivity(cof.times.length);
		backSprite = new ISprite(RF.LoadRes("activity/type5/back.png"));
		backSprite.setZ(20);
		backSprite.x = 25;
		backSprite.y = 365;
		draw = new ISprite(backSprite.width, backSprite.height, IColor.Transparent());
		draw.x = backSprite.x;
		draw.y = backSprite.y;
		draw.setZ(25);
		// Rows scroll vertically inside a 335-pixel-high window that starts 65 pixels below the
		// top of the background.
		viewport = new IViewport(backSprite.x, backSprite.y+65, backSprite.width, 335);
		viewport.setZ(60);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		block = new ISprite[cof.times.length];
		gets = new IButton[cof.times.length];
		items = new ArrayList<itemInISprite>();
		for(int i=0; i<block.length; i++) {
			drawBlock(i);
		}
	}
	
	void drawBlock(int index) {
		boolean addTag = true;
		// On a redraw the old button and sprite are disposed, and the item displays are not added
		// to items again, so items gets no second entries for the same row.
		if(gets[index] != null) {
			addTag = false;
			gets[index].dispose();
			gets[index] = null;
			block[index].dispose();
			block[index] = null;
		}
		int x,y;
		x = 15;
		// Rows are 103 pixels tall and spaced 108 apart, so row 2 starts at y 216 inside the
		// viewport.
		y = index*108;
		ISprite sp = new ISprite(IBitmap.CBitmap(404, 103), viewport);
		sp.drawBitmap(RF.LoadRes("activity/type5/block.png"), 0, 0, true);
		int x1 = 20;
		int y1 = 15;
		itemInISprite iis = LItemDis.drawItemInSP(x1, y1, cof.itemO2[index][0].getCItemBase(), false, 0, false, sp);
		if(addTag) items.add(iis);
		int x2 = 135;
		iis = LItemDis.drawItemInSP(x2, y1, cof.itemO2[index][1].getCItemBase(), false, 0, false, sp);
		if(addTag) items.add(iis);
		
		sp.drawText(RF.gc4().TColor()+"\\s[24]=", 110, 40);
		sp.drawBitmap(RF.LoadRes("activity/type5/num_block.png"), 26, 75, true);
		int num1 = RV.User.bag.getItemNum(cof.itemO2[index][0].id, cof.itemO2[index][0].type);
		int num2 = cof.itemO2[index][0].num;
		String str = num1 + "/" + num2;
		IColor c = RF.gc6();
		// The owned/needed count switches from the gc6 colour to gc7 once the bag holds at least
		// the cost; for example, 3 / 5 keeps gc6.
		if(num1 >= num2) c = RF.gc7();
		int w = IFont.GetWidth(str, 14);
		sp.drawText(c.TColor()+"\\s[14]"+num1+RF.gc4().TColor()+" / "+num2, (80-w)/2 + x1-8, 80);
		sp.drawBitmap(RF.LoadRes("activity/type5/num_block.png"), 141, 75, true);
		str = ""+cof.itemO2[index][1].num;
		w = IFont.GetWidth(str, 14);
		sp.drawText(RF.gc4().TColor()+"\\s[14]"+str, (78-w)/2 + x2, 80);
		sp.setXY(x, y);
		sp.setZ(1);
		IButton bt;
		// Only this branch sets tag, which update requires before it runs the exchange. Clicks on
		// the limit-reached and not-enough-items buttons only consume the input.
		if(num1 >= num2 && data.get[index] < cof.times[index]) {
			bt = new IButton(RF.LoadRes("activity/type5/get_0.png"),
					RF.LoadRes("activity/type5/get_1.png"),"",viewport,false);
			bt.tag = true;
		} else if(data.get[index] >= cof.times[index]) {
			bt = new IButton(RF.LoadRes("activity/type5/get_3.png"),
					RF.LoadRes("activity/type5/get_3.png"),"",viewport,false);
		} else {
			bt = new IButton(RF.LoadRes("activity/type5/get_2.png"),
					RF.LoadRes("activity/type5/get_2.png"),"",viewport,false);
		}
		bt.setX(305);
		bt.setY(y+32);
		bt.setZ(10);
		
		str = "已兑换" + data.get[index] + "/" + cof.times[index];
		w = IFont.GetWidth(str, 14);
		// bt.getX()-x turns the button's viewport x into sprite coordinates (305-15 = 290), and
		// the text is then centered across the button's width.
		sp.drawText(RF.gc4().TColor()+ "\\s[14]"+str, (int)(bt.getX()-x+(bt.width()-w)/2), 70);
		sp.updateBitmap();
		gets[index] = bt;
		block[index] = sp;
	}
	
	private void updateDraw() {
		draw.clearBitmap();
		String timeT = ""; int time = cof.eTime - RV.time;
		int dy = time/86400;
		timeT += (dy < 10 ? "0"+dy : ""+dy) + "天";
		int h = (time%86400)/3600;
		timeT += (h < 10 ? "0"+h : ""+h) + "时";
		int m = (time%3600)/60;
		timeT += (m < 10 ? "0"+m : ""+m) + "分";
		int s = time%60;
		timeT += (s < 10 ? "0"+s : ""+s) + "秒";
		String str = "剩余时间：" + timeT;
		draw.drawText("\\s[20]"+RF.gc4().TColor()+str,20,20);
		draw.updateBitmap();
	}
	
	public void initTextSprite() {
		textSprite = new ISprite(428, 118, IColor.Transparent());
		textSprite.x = 27;
		textSprite.y = 248;
		textSprite.setZ(15);
		String nameString, msgString;
		
		nameString = cof.name;
		msgString = cof.msg;
		
		textSprite.drawText("\\c[210,70,8]\\s[18]"+nameString,textSprite.width/2-IFont.GetWidth(nameString,18)/2, 7, 0,null);
		String colString = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+colString+"]\\s[15]"+msgString,14,33,0,null,true,400);
		textSprite.updateBitmap();
	}

	@Override
	public boolean update() {
		// While the reward popup exists and its update returns true, nothing else is updated, so
		// the list underneath does not react.
		if(oGetItem != null) {
			if(oGetItem.update()) return true;
		}
		if(wait <= 0) {
			updateDraw();
			wait = 30;
		} else wait--;
		if(viewport.updateMove()) return true;
		for(int i=0; i<items.size(); i++) items.get(i).update();
		for(int i=0; i<gets.length; i++) {
			gets[i].update();
			if(gets[i].isClick()) {
				if(gets[i].tag != null) {
					// nowIndex is written before the task runs because the event and its callback
					// read it to choose the row.
					nowIndex = i;
					RV.rTask.runTask(get);
				}
				return true;
			}
		}
		return false;
	}
	
	int nowIndex;
	
	RT.Event get = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				success = LGameInterface.ac4(cof.id, nowIndex);
			} catch (JSONException e) {
				success = false;
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success) {
				MainActivity.ShowToast("奖励领取成功，请在背包中查看");
				// The record is reloaded before drawBlock so that the redrawn row shows the new
				// exchange count and button state.
				data = RV.User.findActivity(cof.id);
				if(data == null) data = new DActivity(cof.times.length);
				List<DItemTransf> list = new ArrayList<DItemTransf>();
				list.add(cof.itemO2[nowIndex][1]);
				oGetItem = new OGetItem(list, "恭喜获得");
				// Clearing oGetItem when the popup ends lets update resume the normal list
				// handling.
				oGetItem.end = new OEndDo() {@Override public void endDo(Object obj) { oGetItem = null; }};
				drawBlock(nowIndex);
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		backSprite.dispose();
		textSprite.dispose();
		draw.dispose();
		// Every row button and sprite is disposed before its array reference is dropped.
		for(int i=0; i<gets.length; i++) gets[i].dispose(); gets = null;
		for(int i=0; i<block.length; i++) block[i].dispose(); block = null;
		viewport.dispose();
		if(oGetItem != null) oGetItem.dispose();
	}
}
