/*
 * A gem-exchange activity panel where the player pays a rising gem cost for a draw. The cost comes
 * from cofNum, indexed by the user's attempt counter active_lb. A touch on the gem animation
 * checks attempts and balance, then opens a confirm box. Confirming deducts the cost and queues
 * the run task. That task calls catGem and, if the result is valid, starts the lever animation and
 * rollNum. rollNum sets wait, and update then counts wait down frame by frame. updateNum reveals
 * the five result digits one at a time by hiding the rolling animation that covers each one.
 */
package game.activity;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAnim;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.logic.LGameInterface;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

import java.util.Random;

import org.json.JSONException;

public class AGem extends ABase{

	ISprite textSprite;
	ISprite backSprite;
	ISprite draw;
	IAnim gemAnim;
	IAnim arow;
	IAnim[] aNums;
	ISprite[] digitSprites;//拼数字
	
	SActivity scene;
	Bitmap[] nums;
	Bitmap[] num;
	OMessageBox messageBox;
	
	int[] cofNum;
	
	public void init(SActivity main) {
		scene=main;
		// Nine costs, one per attempt. For example, the third attempt (active_lb 2) costs 500, and
		// active_lb 9 or more means no attempts are left.
		cofNum = new int[]{100,220,500,1100,2500,5500,12000,26500,63500};
		
		initTextSprite();

		backSprite=new ISprite(RF.LoadRes("activity/cat/back.png"));
		backSprite.setZ(20);
		backSprite.x=25;
		backSprite.y=365;
		
		gemAnim = new IAnim(
				new Bitmap[]{
					RF.LoadRes("activity/cat/anim/gam_0.png"),
					RF.LoadRes("activity/cat/anim/gam_1.png"),
					RF.LoadRes("activity/cat/anim/gam_2.png"),
					RF.LoadRes("activity/cat/anim/gam_3.png"),
					RF.LoadRes("activity/cat/anim/gam_2.png"),
					RF.LoadRes("activity/cat/anim/gam_1.png"),
				}, 25);
		gemAnim.setXY(375, 560);
		// When the lever animation ends, it is shown again and reset to frame 0, so it rests on
		// its first image.
		gemAnim.setOnFinishAnim(new IAnim.onFinishAnim() {
			
			@Override
			public void finish(IAnim anim) {
				gemAnim.sanim.visible = true;
				gemAnim.setIndex(0);
			}
		});
		
		arow = new IAnim(
				new Bitmap[]{
					RF.LoadRes("activity/cat/anim/arw_0.png"),
					RF.LoadRes("activity/cat/anim/arw_1.png"),
					RF.LoadRes("activity/cat/anim/arw_2.png"),
					RF.LoadRes("activity/cat/anim/arw_3.png"),
				}, 26);
		arow.setXY(428, 620);
		arow.setSpeed(8);
		arow.isLoop=true;
		arow.statr();
		
		nums = new Bitmap[20];
		for(int i=0;i<nums.length;i++)
			nums[i] = RF.LoadRes("activity/cat/anim/run_"+(i+1)+".png");
		num = new Bitmap[10];
		for(int i=0;i<num.length;i++)
			num[i] = RF.LoadRes("activity/cat/num_"+i+".png");
		
		digitSprites = new ISprite[5];
		draw = new ISprite(480, 50,IColor.Transparent());
		draw.x = 0;
		draw.y = backSprite.y+354;
		draw.setZ(30);
		updateDraw();
		// Shows a random placeholder between 9999 and 39998 before any draw.
		drawNum(new Random().nextInt(30000)+9999);
		
		//初始5个动画
		aNums = new IAnim[5];
		for(int i=0;i<aNums.length;i++)
		{
			// All five animations share the nums frames, which run at the same positions as the
			// digit sprites.
			aNums[i] = new IAnim(nums,40);
			aNums[i].setXY(50+i*62, 597);
			aNums[i].setSpeed(4);
			aNums[i].isLoop=true;
			aNums[i].statr();
			aNums[i].sanim.visible = false;
		}
	}
	
	private void drawNum(int i)
	{
		// Values above five digits are ignored, and %05d pads shorter ones, so 742 becomes
		// "00742".
		if(i>99999)return;
		String size = String.format("%05d", i);
		for(int m=0;m<size.length();m++)
		{
			String min = size.substring(m, m+1);
			int mini = Integer.valueOf(min);
			// Digit sprites are created lazily on the first call, and later calls only swap their
			// bitmaps.
			if(digitSprites[m]==null){
				digitSprites[m] = new ISprite(num[mini]);
				digitSprites[m].setXY(50+m*62,597);
				digitSprites[m].setZ(30+m);
			}
			else{
				digitSprites[m].setBitmap(num[mini]);
			}
		}
	}
	
	public void updateDraw()
	{
		draw.clearBitmap();
		
		String ss;
		int x;
		// Shows either the next cost or the exhausted text. Both are right-aligned at 480 minus
		// text width minus 60.
		if(RV.User.active_lb<cofNum.length)
		{
			ss = new StringBuilder().append(cofNum[RV.User.active_lb]).toString();
			x = IFont.GetWidth(ss, 16);
			draw.drawText("\\s[16]"+ss+"\\b[res/gem_1.png]",480-x-60,4);
		}
		else
		{
			ss = "次数用尽";
			x = IFont.GetWidth(ss, 16);
			draw.drawText("\\s[16]"+ss,480-x-60,4);
		}
		
		
		draw.updateBitmap();
	}
	
	public void initTextSprite()
	{
		textSprite = new ISprite(428,118,IColor.Transparent());
		textSprite.x=27;
		textSprite.y=248;
		textSprite.setZ(15);
		
		String name = "喵喵换钻";
		String context = "招财喵给你用少量钻石就可以换取大量钻石的机会，只要拉下拉杆就能获得绝对超过投入数量的钻石，只有9次机会哦！";
		
		int x = textSprite.width/2-IFont.GetWidth(name, 18)/2;
		int y = 7;
		
		textSprite.drawText("\\c[210,70,8]\\s[18]"+name, x, y, 0, null);
		
		x=14;
		y=33;
		String col = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+col+"]\\s[15]"+context, x, y, 0, null,true,400);
		
		textSprite.updateBitmap();
	}

	@Override
	public void dispose() {
		textSprite.dispose();
		backSprite.dispose();
		draw.dispose();
		gemAnim.dispose();
		arow.dispose();
		
		for(int i=0;i<digitSprites.length;i++)
			if(digitSprites[i]!=null){
				digitSprites[i].dispose();
				digitSprites[i]=null;
				}
		for(int i=0;i<num.length;i++){
			num[i].recycle();
			num[i]=null;
		}
		num = null;
		for(int i=0;i<nums.length;i++){
			nums[i].recycle();
			nums[i]=null;
		}
		for(int i=0;i<aNums.length;i++){
			aNums[i].disposeMin();
			aNums[i]=null;
		}
		nums = null;

	}

	@Override
	public boolean update() {
		// An open message box whose update returns true takes the frame, and nothing below runs.
		if(messageBox!=null&&messageBox.update())
			return true;
		
		gemAnim.update();
		arow.update();
		for(int i=0;i<aNums.length;i++)
			aNums[i].update();
		
		// While a roll is counting down, touches are not handled and the method returns true every
		// frame.
		if(wait>0)
		{
			wait--;
			updateNum();
			return true;
		}
		
		if(gemAnim.sanim.isSelected())
			if(IInput.OnTouchUp)
			{
				IInput.OnTouchUp = false;
				if(RV.User.active_lb>=cofNum.length)
				{
					MainActivity.ShowToast("抽奖次数已用尽");
					return false;
				}
				
				// The balance must cover the cost of the current attempt.
				if(RV.User.gem<cofNum[RV.User.active_lb])
				{
					MainActivity.ShowToast("钻石不足");
					return false;
				}
				
				messageBox = new OMessageBox("提示", "是否花费"
				+cofNum[RV.User.active_lb]+"钻石进行一次抽奖？\\n（必然会获得比投入钻石多的回报）", "确认", "取消");
				messageBox.end = new OEndDo() {
					
					@Override
					public void endDo(Object m) {
						// A non-null result is the confirm path. The cost is taken at the current
						// index before the task runs.
						if(m!=null)//是
						{
							RV.User.gem-=cofNum[RV.User.active_lb];//减钻石
							scene.gemTitle.updateDrawBackSP();
							messageBox=null;
							RV.rTask.runTask(run);
						}
					}
				};
				
			}
		
		return false;
	}
	
	RT.Event run = new RT.Event() {
		int e;
		@Override
		public boolean event() {
			try {
				// A JSON failure stores -1, which callBackEvent treats as no result.
				e = LGameInterface.catGem();
			} catch (JSONException ex) {
				ex.printStackTrace();
				e = -1;
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// Only a non-negative result starts the animation and the number roll.
			if(e>=0){
				gemAnim.setSpeed(6);
				gemAnim.statr();
				rollNum(e);
				endNum=e;
				updateDraw();
			}
			return false;
		}
	};
 
	int wait=0;
	int endNum;
	/**
	 * wait is decremented before each call, so this sees 499 down to 0. At 400, 300, 200 and 100
	 * it uncovers digits 0 to 3, and at 0 it uncovers digit 4 and shows the reward toast.
	 */
	public void updateNum()
	{
		if(wait==400)
			aNums[0].sanim.visible=false;
		if(wait==300)
			aNums[1].sanim.visible=false;
		if(wait==200)
			aNums[2].sanim.visible=false;
		if(wait==100)
			aNums[3].sanim.visible=false;
		
		if(wait==0)
		{
			aNums[4].sanim.visible=false;
			MainActivity.ShowToast("恭喜获得钻石"+endNum+"！");
			scene.gemTitle.updateDrawBackSP();
		}
		
		
	}
	
	public void rollNum(int i)
	{
		for(int m=0;m<aNums.length;m++)
			aNums[m].sanim.visible=true;
		drawNum(i);
		// 500 frames, 100 per digit revealed.
		wait=500;
	}
}
