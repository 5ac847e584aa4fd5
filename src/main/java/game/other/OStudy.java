/*
 * Runs a practice panel in which the user starts practice, collects the experience it earned,
 * finishes it at once for gems, or exchanges for more practice time, while remaining time is shown
 * as digit sprites. update() is called each frame: it gives input first to any open level-up or
 * message box, redraws the countdown and text every 31 frames while practicing, then checks the
 * buttons. Each server action is queued on RV.rTask as an RT.Event whose event() makes the
 * LGameInterface call and whose callBackEvent() updates the panel when it succeeded. The panel
 * reads RV.User.doStudy (1 while practicing), study[0] (start time) and study[1] (allotted
 * seconds), and the type field tells run which action to send.
 */
package game.other;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAnim;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class OStudy {

	/**
	 * When either overlay is non-null, update() passes all input to it; each overlay's end
	 * callback sets its field back to null.
	 */
	public OLevelUp oLevelUp;
	public OMessageBox oMessageBox;
	/**
	 * Called once with null when the panel is disposed.
	 */
	public OEndDo end;

	/**
	 * Mask at z 2000, beneath every other sprite of the panel.
	 */
	ISprite zzISprite;
	ISprite backISprite;
	IButton closeButton;

	ISprite human;
	IAnim aHuman;

	ISprite clock;

	/**
	 * Digit bitmaps indexed by digit value, so times[7] draws a 7.
	 */
	Bitmap times[];

	/**
	 * One sprite per character of the formatted time, created lazily; eight slots hold a string of
	 * at most eight characters.
	 */
	ISprite showTimes[];

	/**
	 * Indices 0 and 1 are the start images and 2 and 3 the collect images; getB switches between
	 * the two pairs.
	 */
	Bitmap getButton[];
	IButton getB;
	IButton overB;

	IButton add;

	ISprite draw;

	public OStudy() {
		zzISprite = RF.MakerMask(2000);
		zzISprite.visible = true;

		backISprite = new ISprite(
				RF.LoadRes("study/back.png"));
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(2001);

		closeButton = new IButton(
				RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		closeButton.setX(backISprite.x + backISprite.width
				- closeButton.width() + 5f);
		closeButton.setY(backISprite.y + closeButton.height() - 38f);
		closeButton.setZ(2002);
		closeButton.click = new ISound("sound/close.wav", 60);

		human = new ISprite(RF.LoadRes("study/human.png"));
		human.setZ(2005);
		human.x = backISprite.x + 255;
		human.y = backISprite.y + 145;
		// The still figure shows while idle and the looping animation while doStudy is 1, so only
		// one is visible at a time.
		human.visible = (RV.User.doStudy == 0);

		aHuman = new IAnim(new Bitmap[] {
				RF.LoadRes("study/human_1.png"),
				RF.LoadRes("study/human_2.png"),
				RF.LoadRes("study/human_3.png"),
				RF.LoadRes("study/human_4.png"),
				RF.LoadRes("study/human_3.png"),
				RF.LoadRes("study/human_2.png") }, 2006);
		aHuman.setXY(human.x, human.y);
		aHuman.isLoop = true;
		aHuman.setSpeed(8);
		aHuman.sanim.visible = (RV.User.doStudy == 1);
		if (RV.User.doStudy == 1) {
			aHuman.statr();
		}
		
		clock =new ISprite(RF.LoadRes("study/clock.png"));
		clock.x=backISprite.x+25;
		clock.y=backISprite.y+525;
		clock.setZ(2006);

		times = new Bitmap[10];
		for (int i = 0; i < times.length; i++) {
			times[i] = RF.LoadRes("study/mun" + i + ".png");
		}

		showTimes = new ISprite[8];

		// Needs backISprite, times and showTimes already set, which is why it runs here.
		drawShowTime();

		getButton = new Bitmap[] {
				RF.LoadRes("study/button_star_0.png"),
				RF.LoadRes("study/button_star_1.png"),
				RF.LoadRes("study/button_get_0.png"),
				RF.LoadRes("study/button_get_1.png") };
		getB = new IButton(
				getButton[RV.User.doStudy == 1 ? 2 : 0],
				getButton[RV.User.doStudy == 1 ? 3 : 1]);
		getB.setZ(2007);
		getB.setX(backISprite.x + 60);
		getB.setY(backISprite.y + 575);

		overB = new IButton(RF.LoadRes("study/button_over_0.png"),
				RF.LoadRes("study/button_over_1.png"));
		overB.setZ(2008);
		overB.setX(backISprite.x + 270);
		overB.setY(backISprite.y + 575);
		overB.setEnableBitmap(RF.LoadRes("study/button_over_2.png"));
		// Finishing early only makes sense during practice.
		overB.setEnable(RV.User.doStudy == 1 ? true : false);

		add = new IButton(RF.LoadRes("study/button_add_0.png"),
				RF.LoadRes("study/button_add_1.png"));
		add.setZ(2009);
		add.setX(backISprite.x + 150);
		add.setY(backISprite.y + 470);

		// Transparent strip over the bottom 100 pixels of the panel; drawText renders into it.
		draw=new ISprite(backISprite.width, 100,IColor.Transparent());
		draw.setZ(2050);
		draw.setXY(backISprite.x, backISprite.y+backISprite.height-100);

	}

	/**
	 * Clears the strip and, only while practicing, writes the experience earned and the gem cost
	 * to finish. Example: level 5 gives base 10, and 600 of 600 allotted seconds used gives
	 * (600/60)*10 = 100 experience. With 125 of 600 seconds used, 475 remain, so the cost is
	 * 475/60 = 7 gems.
	 */
	private void drawText() {
		
		
		draw.clearBitmap();
		if (RV.User.doStudy == 1) {
			
			int level=RV.User.level.level;
			
			int base=level*2;
			
			int time=0;
			
			// Elapsed time is capped at the allotment, so experience stops growing once the time
			// is used up.
			if(RV.time - RV.User.study[0]<=RV.User.study[1]) {
				time=RV.time - RV.User.study[0];
			} else {
				time=RV.User.study[1];
			}
			
			int exp=(time/60)*base;
			
			String str="累计获得经验"+exp+"点";
			int w=IFont.GetWidth(str, 16);
			draw.drawText("\\s[16]\\c[255,255,255]"
					+ str, (int) (getB.getX()-draw.x + (getB.width()- w) / 2), 70, 2,IColor.Black());
			
			 // Remaining seconds, clamped at zero once practice has run past its allotment.
			 time=RV.User.study[1]-(RV.time - RV.User.study[0]);
			if(time<0)time=0;
			int gem=time/60;
			
			str="花费"+gem+"钻石立即完成";
			w=IFont.GetWidth(str, 16);
			
			draw.drawText("\\s[16]\\c[255,255,255]"
					+ str, (int) (overB.getX()-draw.x + (overB.width() - w) / 2), 70, 2,IColor.Black());
			
		}
		
		draw.updateBitmap();

		

	}

	/**
	 * Shows the seconds left while practicing and the whole allotment while idle; any other
	 * doStudy value shows zero.
	 */
	private void drawShowTime() {
		int nowTime = 0;
		if (RV.User.doStudy == 1) {
			nowTime = RV.User.study[1]
					- (RV.time - RV.User.study[0]);
		} else {
			if (RV.User.doStudy == 0) {
				nowTime = RV.User.study[1];
			}
		}
		if(nowTime<0)nowTime=0;
		String ts = RF.makerTimeAll(nowTime);

		float x = backISprite.x + 75;

		// Lays characters out left to right with a 4-pixel gap; digit sprites swap bitmaps, while
		// an existing colon sprite is kept.
		for (int i = 0; i < ts.length(); i++) {
			String m = ts.substring(i, i + 1);
			if (m.equals(":")) {
				if (showTimes[i] == null) {
					showTimes[i] = new ISprite(RF.LoadRes("study/fh.png"));
				}
			} else {
				// Integer.valueOf throws NumberFormatException for any character other than a
				// digit or a colon.
				int tm = Integer.valueOf(m);
				if (showTimes[i] == null) {
					showTimes[i] = new ISprite(times[tm]);
				} else {
					showTimes[i].setBitmap(times[tm]);
				}
			}
			showTimes[i].setZ(i + 2030);
			showTimes[i].x = x;
			showTimes[i].y = backISprite.y + 503;
			x = x + showTimes[i].width + 4;
		}
	}

	/**
	 * Every path returns true.
	 */
	public boolean update() {

		if (oLevelUp != null) {
			if (oLevelUp.update()) {
				return true;
			}
		}

		if (oMessageBox != null) {
			if (oMessageBox.update()) {
				return true;
			}
		}

		// wait starts at 0, so the first refresh is immediate; after that it counts 30 down to 0,
		// redrawing every 31st frame.
		if (RV.User.doStudy == 1) {
			if (wait <= 0) {
				drawShowTime();
				drawText();
				wait = 30;
			} else {
				wait--;
			}
		}
		
		aHuman.update();

		closeButton.update();
		if (closeButton.isClick()) {
			dispose();
			return true;
		}

		getB.update();

		if (getB.isClick()) {
			// Type 1 starts practice and type 3 ends it and collects experience; run reads this
			// field.
			type = (RV.User.doStudy == 1 ? 3 : 1);

			// Starting with no allotted time only shows a toast and queues nothing.
			if (type == 1 && RV.User.study[1] <= 0) {
				MainActivity.ShowToast("已经没有多余的练习时间了");
				return true;
			}

			RV.rTask.runTask(run);
		} else {

			// overB and add are checked only in frames where getB was not clicked.
			overB.update();
			if (overB.isClick()) {
				// Uses the same cost formula as drawText, so the price paid matches the price
				// shown.
				int time=RV.User.study[1]-(RV.time - RV.User.study[0]);
				if(time<0)time=0;
				int gem=time/60;
				if(RV.User.gem>=gem)
				RV.rTask.runTask(over);
				else{
					MainActivity.ShowToast("钻石不足");
				}
				
				
				return true;
			}

			add.update();

			if (add.isClick()) {

				
				int times=RV.User.studyTimes;
				
				int vipLevel=RV.User.vipLevel;
				
				// Free exchanges per VIP level, indexed 0 to 14; a vipLevel outside that range
				// throws ArrayIndexOutOfBoundsException.
				int timesMax[] = {
						1,
						1,
						1,
						1,
						2,
						2,
						2,
						2,
						2,
						2,
						2,
						2,
						3,
						3,
						4
				};
				
				int free=timesMax[vipLevel];
				
				// Example: VIP 4 allows 2 free exchanges, so with studyTimes 1, tnow is -1 and one
				// free exchange remains; with studyTimes 3, tnow is 1 and the cost is 200 gems.
				int tnow=times-free;
				int gem=0;
				int endTimes=0;
				if(tnow>=0){
					gem=(tnow+1)*100;
				} else {
					endTimes=Math.abs(tnow);
				}
				
				
				
				String s;
				if(endTimes>0){
					s="是否兑换30分钟练习时间,剩余免费兑换次数"+endTimes;
				} else {
					s="是否花费"+gem+"钻石兑换30分钟练习时间？";
				}
				
				oMessageBox = new OMessageBox("提示",s,"确定", "取消");
				
				// A non-null arg means the user confirmed; the box is cleared on either answer.
				oMessageBox.end=new OEndDo() {

					@Override
					public void endDo(Object arg) {
						oMessageBox=null;
						if(arg!=null){
							RV.rTask.runTask(addE);
						}
					}
				};

				return true;

			}

		}

		return true;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so nothing may update the panel after this.
	 */
	public void dispose() {

		add.dispose();

		draw.dispose();
		human.dispose();

		zzISprite.dispose();
		backISprite.dispose();
		closeButton.dispose();

		clock.dispose();
		
		for (int i = 0; i < times.length; i++) {
			times[i].recycle();
			times[i] = null;
		}

		for (int i = 0; i < showTimes.length; i++) {
			showTimes[i].dispose();
		}

		for (int i = 0; i < getButton.length; i++) {
			getButton[i].recycle();
		}
		getB.dispose();
		overB.dispose();
		
		aHuman.dispose();

		if (end != null) {
			end.endDo(null);
			end = null;
		}
	}

	int type = 0;
	int wait = 0;

	/**
	 * A JSONException leaves success false, so the callback does nothing; on success only the
	 * digits are redrawn.
	 */
	RT.Event addE = new RT.Event() {

		boolean success = false;

		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.studyAdd();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("练习时间兑换成功！");
				drawShowTime();
			}
			return false;
		}
	};

	/**
	 * On success only the text strip is redrawn; the buttons and figure keep their current state.
	 */
	RT.Event over = new RT.Event() {

		boolean success = false;

		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.studyOver();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("练习已完成！");
				drawText();
			}
			return false;
		}
	};

	/**
	 * Measures the experience gained as the change in nowExp across the study call, then levels up
	 * if nowExp has reached maxExp.
	 */
	RT.Event run = new RT.Event() {
		boolean success = false;
		boolean isLevelUp = false;
		int exp=0;

		@Override
		public boolean event() {
			success = false;
			try {

				exp=RV.User.level.nowExp;
				
				success = LGameInterface.study(type);
				
				exp=RV.User.level.nowExp-exp;
				
				if (RV.User.level.nowExp >= RV.User.level.maxExp) {
					isLevelUp = LGameInterface
							.levelUp();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {

				// Switches to the practicing state: animated figure, finish enabled, getB showing
				// the collect images.
				if (type == 1) {
					human.visible = false;
					aHuman.statr();
					overB.setEnable(true);
					getB.setBitmap(getButton[2], getButton[3], false);
					drawText();
				}
				if (type == 3) {
					human.visible = true;
					aHuman.stop();
					overB.setEnable(false);
					getB.setBitmap(getButton[0], getButton[1], false);

					MainActivity.ShowToast("结束练习，获得经验"+exp+"点");
					drawText();
				}

				if (isLevelUp) {
					// Cleared so that a later run which does not level up shows no second
					// level-up.
					isLevelUp = false;
					oLevelUp = RF.makeLevelUp();
					oLevelUp.endFun = new OLevelUp.endDoLevelup() {

						@Override
						public void endDo() {
							oLevelUp = null;
						}
					};
				}

			}
			return false;
		}
	};

	/**
	 * Returns true when free exchanges remain, or when the user is practicing and the allotted
	 * time has passed. Example: studyTimes 0 at VIP 0 gives tnow -1, so it returns true.
	 */
	public static boolean getB(){
		
		
		int times=RV.User.studyTimes;
		
		int vipLevel=RV.User.vipLevel;
		
		int timesMax[] = {
				1,
				1,
				1,
				1,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				2,
				3,
				3,
				4
		};
		
		int free=timesMax[vipLevel];
		
		int tnow=times-free;
		
		
		return (tnow<0||(RV.User.doStudy==1&&RV.time - RV.User.study[0]>RV.User.study[1]));
	}
	

}
