/*
 * Shows a modal panel for timed online gifts, with the next gift's item, a status line and a Get
 * button enabled only once enough time has passed since the last claim. RV.User.lineGiftTimes
 * counts claims; it selects both the required wait and the gift shown, and after 8 no claim is
 * allowed. update() refreshes the text and the button state every 31 calls and checks the close
 * and Get buttons. A claim runs getE through RV.rTask; on success a callback redraws the panel and
 * shows an OGetItem popup, which takes over update() until it closes.
 */
package game.other;

import meltera.rt.IBitmap;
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

import java.util.List;

import org.json.JSONException;

public class OLineGift {
	ISprite maskSprite;
	ISprite back;
	DItemTransf data;
	ISprite draw;
	IButton get;
	IButton close;
	LItemDis item;
	OGetItem oItem;
	public OEndDo end;
	
	public OLineGift(){
		maskSprite = RF.MakerMask(999);
		maskSprite.visible = true;
		back = new ISprite(RF.LoadRes("onlinegift/back.png"));
		back.setZ(999 + 1);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		close = new IButton(
				RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		close.setZ(999 + 2);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);
		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(999 + 6);
		get = new IButton(RF.LoadRes("onlinegift/button_get_0.png"),
				RF.LoadRes("onlinegift/button_get_1.png"));
		get.setEnableBitmap(IBitmap.toGrayscale(RF.LoadRes("onlinegift/button_get_0.png"),true));
		get.setEnable(getB());
		get.setX(back.x + (back.width - get.width()) / 2);
		get.setY(back.y + 230);
		get.setZ(999 + 11);
		this.draw();
		this.nowGift();
	}
	/**
	 * Countdown of update calls until the next refresh; it starts at 0 so the first update redraws
	 * at once.
	 */
	int wait = 0;
	
	public static boolean getB(){
		int[] timed = new int[9];
		// Entry n is the wait after RV.User.lineGiftLast for claim number n; entry 0 stays 0, so
		// the first claim only needs RV.time to pass lineGiftLast.
		timed[1] = 300;
		timed[2] = 600;
		timed[3] = 1200;
		timed[4] = 1800;		
		timed[5] = 1800;
		timed[6] = 2400;
		timed[7] = 2400;
		timed[8] = 3600;
		
		int linetime = -1;
		if(RV.User.lineGiftTimes <= 8){
			linetime=RV.time - RV.User.lineGiftLast
					- timed[RV.User.lineGiftTimes];
		}
		
		// For example, with lineGiftTimes 2 and 700 elapsed, 700 - 600 = 100 > 0, so the button is
		// enabled; at exactly 600 it is not.
		if (RV.User.lineGiftTimes > 8 || linetime <= 0) {
			return false;
		}
		return true;
	}
	
	private void nowGift(){
		int index = RV.User.lineGiftTimes;
		// Clamped to 8 so that once every gift is claimed, the last gift is still previewed. Only
		// the first transfer of each RV.lineGift entry is shown.
		if(index > 8){index =8;}
		if(item != null){
			this.item.dispose();
			this.item = null;
		}
		this.data = RV.lineGift.get(index).get(0);
		item = new LItemDis(false, true, data.getCItemBase(), 
				null, true, data.num, false, false,null, 
				back.x + (back.width - 78)/ 2, back.y + 80, 999+16);
	}
	
	private void draw() {
		int[] timed = new int[9];
		timed[1] = 300;
		timed[2] = 600;
		timed[3] = 1200;
		timed[4] = 1800;		
		timed[5] = 1800;
		timed[6] = 2400;
		timed[7] = 2400;
		timed[8] = 3600;
		
		draw.clearBitmap();
		String str = "";
		if (RV.User.lineGiftTimes > 8) {
			str = "已领取完所有奖励";
		} else {
			int time = RV.time - RV.User.lineGiftLast
					- timed[RV.User.lineGiftTimes];
			// A non-positive value is the time still to wait; with lineGiftTimes 1 and 200
			// elapsed, time is -100 and the text shows 100 formatted by RF.makerTimeAll.
			if (time > 0) {
				str = "礼包已可以领取";
			} else {
				str = RF.makerTimeAll(Math.abs(time)) + " 后即可领取";
			}
		}

		// Centres the line horizontally inside the frame at y 180.
		int w = IFont.GetWidth(str, 18);
		draw.drawText(RF.gc4().TColor() + "\\s[18]"
				+ str, (back.width - w) / 2,
				180);
		draw.updateBitmap();
	}
	
	

	public boolean update() {
		// Always returns true, so the caller learns of closing only through end. Close is checked
		// before Get, so a close click wins in the same frame.
		if (oItem == null || !oItem.update()) {
			if (wait <= 0) {
				draw();
				get.setEnable(getB());
				wait = 30;
			} else {
				wait--;
			}
			close.update();
			if (close.isClick()) {
				dispose();
			} else {
				get.update();
				if (get.isClick()) {
					RV.rTask.runTask(getE);
				} else if (item != null) {
					item.update();
				}
			}
		}
		return true;
	}
	
	public void dispose(){
		if(item != null){
			item.dispose();
		}
		draw.dispose();
		get.dispose();
		back.dispose();
		maskSprite.dispose();
		close.dispose();
		// end fires at most once because it is cleared after the call.
		if (end != null) {
			end.endDo(null);
			end = null;
		}
	}
	
	RT.Event getE = new RT.Event() {
		List<DItemTransf> list;
		@Override
		public boolean event() {
			// Reset before each request, so a JSON failure leaves list null and callBackEvent
			// shows nothing.
			list = null;
			try {
				list = LGameInterface.lineGift();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if (list != null) {
				// Rebuilds the text, the gift preview and the button state from the current
				// RV.User values before showing the rewards.
				draw();
				nowGift();
				get.setEnable(getB());
				oItem = new OGetItem(list, "登录礼包领取成功");
				oItem.end = new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						oItem = null;
					}
				};
			}
			return false;
		}
	};
}
