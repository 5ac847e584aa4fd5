/*
 * Displays a single-claim reward activity. It shows a title and description, a background panel
 * with a live countdown to the activity end time, a row of reward item displays and a claim
 * button. init builds every sprite and reads the user's stored claim state. update redraws the
 * countdown from time to time, updates the items and the button, and on a click hands the get
 * event to RV.rTask. That event calls LGameInterface.ac3, and on success its callback shows a
 * toast and disables the button.
 */
package game.activity;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.conf.CActivity;
import game.data.DActivity;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

public class AType4 extends ABase {
	
	CActivity.actItem cof;
	DActivity data;
	ISprite backSprite, textSprite, draw;
	LItemDis[] item;
	Bitmap[] bitmaps;
	IButton button;
	int wait = 0;
	
	public AType4(CActivity.actItem item) {
		cof = item;
	}

	@Override
	public void init(SActivity main) {
		initTextSprite();
		data = RV.User.findActivity(cof.id);
		// Without a stored record a one-slot DActivity is used. Slot 0 equal to 1 means the reward
		// was already claimed, so the button starts disabled.
		if(data == null) data = new DActivity(1);
		backSprite = new ISprite(RF.LoadRes("activity/type4/back.png"));
		backSprite.setZ(20);
		backSprite.x = 25;
		backSprite.y = 365;
		// A transparent overlay the size of the background, drawn above it, holds only the
		// countdown text so it can be cleared and redrawn without touching the background.
		draw = new ISprite(backSprite.width, backSprite.height, IColor.Transparent());
		draw.x = backSprite.x;
		draw.y = backSprite.y;
		draw.setZ(50);
		bitmaps = new Bitmap[]{
			RF.LoadRes("activity/type4/get_0.png"),
			RF.LoadRes("activity/type4/get_1.png"),
			RF.LoadRes("activity/type4/get_2.png")};
		button = new IButton(bitmaps[0], bitmaps[1]);
		button.setEnableBitmap(bitmaps[2]);
		// Centers the button horizontally across a 480-pixel width.
		button.setX((480-button.width())/2);
		button.setY(710);
		button.setZ(25);
		if(data.get[0] == 1) button.setEnable(false);
		item = new LItemDis[cof.itemO.length];
		for(int i=0; i<item.length; i++) {
			// Reward item i is placed at x = i*90+66 on y 607, so three items sit at x 66, 156 and
			// 246.
			LItemDis it = new LItemDis(false, true, cof.itemO[i].getCItemBase(), null,
					true, cof.itemO[i].num, false, false, null, i*90+66, 607, 100+i);
			item[i] = it;
		}
	}
	
	RT.Event get = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				success = LGameInterface.ac3(cof.id);
			} catch (Exception e) {}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success) {
				MainActivity.ShowToast("奖励领取成功，请在背包中查看");
				button.setEnable(false);
			}
			return false;
		}
	};
	
	private void updateDraw() {
		draw.clearBitmap();
		// Splits the remaining seconds into zero-padded fields: 90061 seconds gives 1 day, 1 hour,
		// 1 minute and 1 second, shown as 01天01时01分01秒.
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
		textSprite.y = 242;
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
		// The countdown is redrawn on the first call and then once every 31 calls, since wait
		// counts down from 30 to 0 before the next redraw.
		if(wait <= 0) {
			updateDraw();
			wait = 30;
		} else wait--;
		for(int i=0; i<item.length; i++) {
			item[i].update();
		}
		button.update();
		if(button.isClick()) {
			RV.rTask.runTask(get);
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		backSprite.dispose();
		textSprite.dispose();
		draw.dispose();
		for(int i=0; i<item.length; i++) {
			item[i].dispose();
		}
		item = null;
		button.dispose();
	}
}
