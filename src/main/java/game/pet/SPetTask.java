/*
 * Shows a screen of four pet task slots, each a drawn panel with a join button and a claim button
 * placed at the same spot. Init builds the panels from RV.User.petTasks and sets which button
 * shows and whether claim is enabled. update sends input first to an open message box, level-up
 * popup or pet chooser, redraws running slots every 31 frames, and then handles the close, claim
 * and join clicks. Claim and join run the over and join events through RV.rTask, and selectType
 * and selectKey carry the chosen slot and pet into them.
 */
package game.pet;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DPet;
import game.data.DPetTask;
import game.logic.LGameInterface;
import game.other.OEndDo;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class SPetTask extends SBase{
	
	ISprite back; //背景。
	IButton close;
	ISprite[] items; //item。
	IButton[] joins,gifts; //参加和领取。
	/**
	 * Frame countdown between redraws of running slots; setting it to 0 makes the next update
	 * redraw at once.
	 */
	int drawtime=30;
	Bitmap[] bmps,backs;
	LMinCK minCK; //宠物选择。
	/**
	 * Slot index 0-3 of the last clicked claim or join button, read by the over and join events
	 * and by the grade check.
	 */
	int selectType; 
	OMessageBox msg; //消息通知。
	OLevelUp levelUp;//升级事件。
	String selectKey; //选择的key。
	
	@Override
	public void Init() {
		//加载图片资源。
		back= new ISprite(RF.LoadRes("petTask/back.jpg"));
		close= new IButton(RF.LoadRes("bag/backButton_0.png"),RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);close.setY(22);close.setZ(10);
		close.click=new ISound("sound/close.wav",60);
		bmps=new Bitmap[]{
				RF.LoadRes("petTask/button_join_0.png"),RF.LoadRes("petTask/button_join_1.png"),
				RF.LoadRes("petTask/button_get_0.png"),RF.LoadRes("petTask/button_get_1.png"),null};
		// Gray copy of the claim image, shown while a claim button is disabled.
		bmps[4]=IBitmap.toGrayscale(bmps[2],false);
		backs=new Bitmap[]{
				RF.LoadRes("petTask/task_0.png"),RF.LoadRes("petTask/task_1.png"),
				RF.LoadRes("petTask/task_2.png"),RF.LoadRes("petTask/task_3.png")};
		joins= new IButton[4];
		gifts= new IButton[4];
		items= new ISprite[4];
		for (int i = 0; i < items.length; i++) {
			ISprite sp= new ISprite(432,170,IColor.Transparent());
			drawItem(sp, i);
			// Panels are 170 high and stacked with a 3 pixel gap from y=90, so slot 2 sits at
			// 2*173+90=436.
			sp.x=25;sp.y=(sp.height+3)*i+90;
			sp.setZ(15);
			items[i]=sp;
			joins[i]= new IButton(bmps[0],bmps[1]);
			joins[i].setX(sp.x+300);joins[i].setY(sp.y+100);
			joins[i].setZ(20);
			gifts[i]= new IButton(bmps[2],bmps[3]);
			gifts[i].setEnableBitmap(bmps[4]);
			// Claim starts disabled; setEnable turns it on only once the task's run time has
			// passed.
			gifts[i].setEnable(false);
			gifts[i].setX(sp.x+300);gifts[i].setY(sp.y+100);
			gifts[i].setZ(20);
		}
		//设置可见的按钮。
		setVisible();
		setEnable();
		minCK= new LMinCK();
	}
	private void setVisible(){
		for (int i = 0; i < 4; i++) {
			// A task time of 0 or less means no task is running, so join shows; otherwise claim
			// shows in its place.
			joins[i].setVisible(RV.User.petTasks[i].time<=0);
			gifts[i].setVisible(!joins[i].getBack().visible);
		}
	}
	
	private void setEnable(){
		for (int i = 0; i < 4; i++) {
			if(gifts[i].getBack().visible){
				DPetTask dpt=RV.User.petTasks[i];
				// Remaining time of a 21600-unit run: a task started at 1000 with RV.time 20000
				// leaves 21600-19000=2600, so claim stays disabled.
				int time=21600-(RV.time-dpt.time);
				gifts[i].setEnable(time<=0);
			}
		}
	}

	private void drawItem(ISprite sp,int i) {
		DPetTask dpt=RV.User.petTasks[i];
		DPet p=RV.User.findDPet(dpt.key);
		String[] name={"宠物表演","宠物锻炼","宠物淘宝","宠物比赛"};
		String[] str={
				"让宠物参加表演活动，一定时间内赚取金币，宠物进阶等级越高所获得金币越多。",
				"与宠物一起参加户外活动，一定时间内获取人物经验，宠物进阶等级越高所获得经验越多。",
				"让宠物进行搜索探宝，一定时间过后必然会有超值物品奖励，宠物进阶等级越高所获得物品越贵重。",
				"让宠物前往参加国际赛事，一定时间内获取钻石，宠物进阶等级越高所获得钻石越多。"};
		sp.clearBitmap();
		sp.drawBitmap(backs[i], 0,0, false);
		sp.drawText("\\s[22]"+name[i],40,16);
		sp.drawText(RF.gc4().TColor()+"\\s[16]"+str[i], 20, 45, true,400);
		LPetIcon.drawIcon(p, sp, 15, 85);
		if(dpt.time<=0){
			sp.drawText(RF.gc4().TColor()+"\\s[18]未报名参加",110,130);
		}else{
			int time=21600-(RV.time-dpt.time);
			// A negative remainder is clamped to 0, which selects the finished text instead of a
			// countdown.
			if(time<=0)time=0;
			if(time==0){
				sp.drawText(RF.gc4().TColor()+"\\s[16]已完成",110,110);
			}else{
				sp.drawText(RF.gc4().TColor()+"\\s[16]"+RF.makerTime(time)+"后完成",110,110);
				sp.drawText(RF.gc4().TColor()+"\\s[16]完成后获得："+makeOver(i,p),110,130);
			}
		}
		sp.updateBitmap();
	}
	
	private String makeOver(int type,DPet pet){
		String str="";
		// Rewards grow with rank+1: rank 1 gives br=2, so 2*2*8000=32000 gold, level*108
		// experience, a level 2 chest or 40 diamonds.
		int br=pet.rank+1;
		if(type==0){
			str=(br*br*8000)+"金币";
		}else if(type==1){
			str=RV.User.level.level*(br*54)+"经验";
		}else if(type==2){
			str="宠物"+br+"级宝箱";
		}else if(type==3){
			str=(br*20)+"钻石";
		}
		return str;
	}
	
	@Override
	public void update() {
		// Each open popup takes the whole frame in this order, so the buttons below get no input
		// while a box, level-up or chooser is showing.
		if(RF.updateTouch())return;
		if(msg!=null){
			if(msg.update()){
				return;
			}
		}
		if(levelUp!=null){
			if(levelUp.update()){
				return;
			}
		}
		minCK.update();
		if(minCK.now){
			return;
		}
		//定时刷新时间。
		if(drawtime<=0){
			// Only slots with a running task are redrawn; setEnable rechecks all claim buttons
			// each time.
			for (int i = 0; i < 4; i++) {
				if(RV.User.petTasks[i].time>0){
					drawItem(items[i], i);
					setEnable();
				}
			}
			drawtime=30;
		}else{
			drawtime--;
		}
		close.update();
		if(close.isClick()){
			dispose();
			IVal.scene= new SPet();
			return;
		}
		for (int i = 0; i < 4; i++) {
			gifts[i].update();
			if(gifts[i].isClick()){
				selectType=i;
				RV.rTask.runTask(over);
			}
			joins[i].update();
			if(joins[i].isClick()){
				selectType=i;
				// The chooser receives the pet keys held by all four slots, in slot order.
				minCK.show(getKeys());
				minCK.end=new OEndDo() {
					@Override
					public void endDo(Object obj) {
						if(obj!=null){
							DPet pt=(DPet)obj;
							selectKey=pt.key;
							int lv=pt.getCof().lv;
							// Minimum pet grade per slot, indexed by selectType: slot 0 needs 3
							// and slot 3 needs 6.
							int[] lvs={3,4,5,6};
							if(lv<lvs[selectType]){
								MainActivity.ShowToast("宠物品级不足");
								return;
							}
							msg= new OMessageBox("提示","是否确认报名参加？直到结束，该宠物不能参加其他任务活动。","确定","取消");
							msg.end=new OEndDo() {
								@Override
								public void endDo(Object obj) {
									// Cleared first so update stops passing input to the box; a
									// non-null result means the player confirmed.
									msg=null;
									if(obj!=null){
										RV.rTask.runTask(join);
									}
								}
							};
						}
					}
				};
				// Stops the loop so no later slot handles a click in the frame that opened the
				// chooser.
				return;
			}
		}
	}

	private String[] getKeys(){
		return new String[]{
				RV.User.petTasks[0].key,RV.User.petTasks[1].key,
				RV.User.petTasks[2].key,RV.User.petTasks[3].key
		};
	}
	
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		for (int i = 0; i < joins.length; i++) {
			joins[i].disposeMin();
		}
		for (int i = 0; i < gifts.length; i++) {
			gifts[i].disposeMin();
		}
		for (int i = 0; i < bmps.length; i++) {
			bmps[i].recycle();
			bmps[i]=null;
		}
		bmps=null;
		for (int i = 0; i < backs.length; i++) {
			backs[i].recycle();
			backs[i]=null;
		}
		backs=null;
		minCK.dispose();
	}
	
	
	/**
	 * event() makes the claim call and the level check; callBackEvent() then reads success and
	 * isLevelUp to refresh the screen.
	 */
	RT.Event over=new RT.Event() {
		boolean success,isLevelUp;
		@Override
		public boolean event() {
			success=false;
			isLevelUp=false;
			try {
				success=LGameInterface.petOverTask(selectType);
				// Checked after the claim, since the experience reward can push nowExp up to
				// maxExp.
				if(RV.User.level.nowExp>=RV.User.level.maxExp){
					LGameInterface.levelUp();
					isLevelUp=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success){
				// With a level-up, the redraw and toast wait until the popup ends and runs endFun.
				if(isLevelUp){
					levelUp=RF.makeLevelUp();
					levelUp.endFun=new OLevelUp.endDoLevelup() {
						@Override
						public void endDo() {
							levelUp=null;
							drawtime=0;
							for (int i = 0; i < 4; i++) {
								drawItem(items[i], i);
								setEnable();
							}
							MainActivity.ShowToast("已成功领取奖励");
							setVisible();
						}
					};
				}else{
					drawtime=0;
					MainActivity.ShowToast("已成功领取奖励");
					for (int i = 0; i < 4; i++) {
						drawItem(items[i], i);
						setEnable();
					}
					setVisible();
				}
			}
			return false;
		}
	};
	
	/**
	 * Sends the chosen slot and pet key; on success only button visibility changes, and drawtime=0
	 * redraws the panel on the next frame.
	 */
	RT.Event join=new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			success=false;
			try {
				success=LGameInterface.petJoinTask(selectType,selectKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success){
				drawtime=0;
				MainActivity.ShowToast("参加成功");
				setVisible();
			}
			return false;
		}
	};
}
