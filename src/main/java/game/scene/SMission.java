/*
 * Builds and runs the chapter map scene. The constructor picks a chapter and sums its stars. It
 * then draws a vertically scrolling viewport holding one tappable sprite per mission, plus
 * previous and next chapter buttons, scrolls to the current mission and queues tutorial steps.
 * Each sprite's tag records what a tap means, and update() dispatches on that tag once no overlay
 * is open. Overlays live in fields that their end callbacks reset to null, and every switch of
 * IVal.scene disposes this scene first.
 */
package game.scene;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LGameInterface;
import game.logic.LMainTask;
import game.logic.LStartPow;
import game.other.OEndDo;
import game.other.OGetItem;
import game.other.OMissionMsg;
import game.other.OMissionSelect;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SMission extends SBase {
	/**
	 * Mission frame from RV.Frame.getMissionNow(); showSelect passes it to the chapter picker.
	 */
	DMFrame data;
	/**
	 * Chapter shown on this map; its index drives the previous and next chapter navigation.
	 */
	DMFrame.Chap chap;
	/**
	 * Sum of the scores of every mission in chap. It is compared against 24 for the reward bottle
	 * and against 21 for unlocking special missions.
	 */
	int starNum;
	/**
	 * Mission sprites come first, in chap.list order, so the tutorial's mission.get(i) matches
	 * chap.list.get(i). The chapter buttons follow them.
	 */
	List<ISprite> mission;
	ISprite back;
	IButton close;
	ISprite draw;
	LStartPow pow;
	ISprite bottle;
	IViewport vp;
	ISprite bg;
	ISprite draw2;
	IButton select;
	IButton toPow;
	LMainTask lMainTask;
	/**
	 * cindex -1 opens the newest chapter; any other value is looked up with data.findChap.
	 */
	public SMission(int cindex){
		// 播放音乐
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music * 75);
		data = RV.Frame.getMissionNow();
		if(cindex != -1){
			chap = data.findChap(cindex);
		}else{
			// Takes the last chapter of the last sheel. If that sheel has more than one chapter
			// and the chapter's first mission still has score 0, it steps back one. For example,
			// with three chapters and chapter three untouched, the map opens chapter two.
			DMFrame.Sheel s = data.list.get(data.list.size()-1);
			chap = s.list.get(s.list.size()-1);
			if(s.list.size()>1 && chap.list.get(0).score == 0){
				chap = s.list.get(s.list.size()-2);
			}
		}
		starNum = 0;
		for(DMFrame.data d:chap.list){
			starNum += d.score;
		}
		mission = new ArrayList<ISprite>();
		back = new ISprite(RF.LoadRes("mission/n_back.png"));
		back.setZ(1);
		
		close = new IButton(RF.LoadRes("bag/backButton_0.png"), RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);
		close.setY(22);
		close.setZ(10);
		close.click = new ISound("sound/close.wav",60);
		
		// Full-screen 480x800 overlay that shows the star count out of 24 and the sheel and
		// chapter names.
		draw = new ISprite(480, 800, IColor.Transparent());
		draw.setZ(30);
		pow = new LStartPow(5, 85, 31);
		draw.drawBitmap(RF.LoadRes("mission/start_Back.png"), 20, 765, true);
		draw.drawText(RF.gc4().TColor()+"\\s[16]"+ starNum+"/24", 50, 767);
		draw.drawText("\\s[20]" + chap.sheel.name+"/"+chap.name, 140, 762, 2, RF.gc4());
		draw.updateBitmap();
		
		String path;
		// Three bottle states, the same ones update() checks on tap: claimed (rew_2), claimable at
		// 24 or more stars (rew_1), or locked (rew_0).
		if(chap.isRew){
			path = "rew_2.png";
		}else if(!chap.isRew && starNum >= 24){
			path = "rew_1.png";
		}else{
			path = "rew_0.png";
		}
		bottle = new ISprite(RF.LoadRes("mission/"+path));
		bottle.x = 30;
		bottle.y = 710;
		bottle.setZ(25);

		vp = new IViewport(0, 0, 480, 800);
		vp.setZ(0);
		vp.dir = IViewport.Dir.Vertical;
		// The first chapter's map is 100 pixels shorter (1000 instead of 1100). It has no previous
		// chapter button at y 940 and no roll_0 decoration at y 890.
		bg = new ISprite(IBitmap.CBitmap(480, chap.index == 0 ? 1000 : 1100),vp);
		bg.drawBitmap(RF.LoadRes("mission/bg.jpg"), 0, 0, true);
		bg.updateBitmap();
		
		draw2 = new ISprite(IBitmap.CBitmap(480, bg.height),vp);
		draw2.setZ(2);
		// Fixed positions for the eight decoration images roll_0 to roll_7.
		int[] x1 = {220,301,224,215,144,138,241,290};
		int[] y1 = {890,407,458,550,640,708,816,300};
		for(int i=0;i<8;i++){
			if(chap.index == 0 && i == 0){
				continue;
			}
			draw2.drawBitmap(RF.LoadRes("mission/roll/roll_"+i+".png"), x1[i], y1[i], true);
		}
		draw2.updateBitmap();
		
		// Fixed map positions of up to eight missions, indexed like chap.list. A chapter with more
		// missions would overrun these arrays.
		int[] x = {96,307,0,248,83,329,160,10};
		int[] y = {766,682,603,505,433,350,288,200};
		boolean isNow = false,isNext = false;
		int vpindex = -1;
		for(int i=0;i<chap.list.size();i++){
			DMFrame.data d = chap.list.get(i);
			// The flag is computed before isNow is set, so only the first mission with score 0 is
			// drawn as current. Later zero-score missions get false and show as locked.
			mission.add(drawMission(d, x[i], y[i], 40, d.score==0 && !isNow));
			// The next chapter opens only when mission index 6 is scored and every mission before
			// it is scored too.
			if(i == 6 && d.score != 0 && !isNow){
				isNext = true;
			}
			if(d.score == 0 && !isNow){
				vpindex = i;
				isNow = true;
			}
		}
		if(chap.index != 0){
			ISprite sp = drawNextChap(220, 940,"上一章" ,true,false);
			sp.tag = "4";
			mission.add(sp);
		}
		// With isNext false this button has tag "3" from drawNextChap, so a tap only plays the
		// sound.
		ISprite sp = drawNextChap(290, 170,"下一章" ,isNext,isNext);
		if(isNext){
			vp.oy = 0;
			sp.tag = "5";
		}else{
			// Centres the current mission by placing its y at 340 on screen, clamped to the map
			// range 800-bg.height to 0. Example on an 1100 map: mission y 766 gives -426, clamped
			// to -300; mission y 288 gives 52, clamped to 0.
			float endy = -mission.get(vpindex).y+340;
			if(endy>0)endy = 0;
			if(endy < 800-bg.height) endy = 800-bg.height;
			vp.oy = endy;
		}
		mission.add(sp);
		
		select = new IButton(RF.LoadRes("mission/select_0.png"), RF.LoadRes("mission/select_1.png"));
		select.setZ(50);
		select.setX(480-select.width()-10);
		select.setY(800-select.height()-5);
		select.click = new ISound("sound/book_2.wav",70);
		
		toPow = new IButton(RF.LoadRes("main/icon/n_pow_0.png"), RF.LoadRes("main/icon/n_pow_1.png"));
		toPow.setZ(52);
		toPow.setX(10);
		toPow.setY(120);
		
		lMainTask = new LMainTask(311,80);
		
		// Each RF.isTeach(0, n) check adds tutorial text for one step. The optional second
		// argument, a mission sprite, close, or bottle, is what the step points at.
		if(RF.isTeach(0, 2)){
			RV.teach.addTask("点击\\c[210,20,20]"+chap.list.get(0).name+"\\c[57,58,63]。", mission.get(0));
		}
		if(RF.isTeach(0, 6)){
			RV.teach.addTask("好像出了什么事呢，快过去看看吧！点击\\c[210,20,20]"+chap.list.get(1).name+"\\c[57,58,63]。", mission.get(1));
		}
		if(RF.isTeach(0, 9)){
			RV.teach.addTask("事情好像还没有结束，快点点击\\c[210,20,20]"+chap.list.get(2).name+"\\c[57,58,63]看看接下来会发生什么吧。", mission.get(2));
		}
		if(RF.isTeach(0, 11)){
			RV.teach.addTask("接下来，我有一个\\c[210,20,20]任务\\c[57,58,63]想要交给你，跟我来，先做点准备吧。");
			RV.teach.addTask("点击\\c[210,20,20]返回按钮\\c[57,58,63]。", close);
		}
		if(RF.isTeach(0, 22)){
			RV.teach.addTask("点击\\c[210,20,20]"+chap.list.get(3).name+"\\c[57,58,63]。", mission.get(3));
		}
		if(RF.isTeach(0,27)){
			RV.teach.addTask("看来你轻松完成了\\c[210,20,20]任务\\c[57,58,63]呢。");
			RV.teach.addTask("不过未来会有更难完成的任务，甚至会有人和你共同竞争任务。");
			RV.teach.addTask("所以我得想办法把你变得更厉害才行。");
			RV.teach.addTask("点击\\c[210,20,20]返回按钮\\c[57,58,63]。",close);
		}
		if(RF.isTeach(0, 37)){
			RV.teach.addTask("点击\\c[210,20,20]"+chap.list.get(4).name+"\\c[57,58,63]。", mission.get(4));
		}
		if(RF.isTeach(0, 39)){
			RV.teach.addTask("这一篇马上就要结束了，看看接下来会怎么样，点击\\c[210,20,20]"+chap.list.get(5).name+"\\c[57,58,63]。", mission.get(5));
		}
		if(RF.isTeach(0,41)){
			RV.teach.addTask("不知不觉已经陪你这么久了呢……我们也快要分别了。");
			RV.teach.addTask("喂！别一副赶我走，烦我的样子啊。我可是很认真的在教你呢。");
			RV.teach.addTask("这是我陪你完成的最后一个\\c[210,20,20]任务\\c[57,58,63]了，最后再来帮你提升一下自己吧。");
			RV.teach.addTask("首先，我先要教你怎么升级。点击"+chap.list.get(3).name+"\\c[57,58,63]。", mission.get(3));
		}
		if(RF.isTeach(0, 57)){
			RV.teach.addTask("这点击\\c[210,20,20]"+chap.list.get(6).name+"\\c[57,58,63]。完成最后的关卡吧", mission.get(6));
		}
		if(RF.isTeach(0, 59)){
			RV.teach.addTask("恭喜你！已经完成本篇所有的关卡了。");
			RV.teach.addTask("我最后再来告诉你关于\\c[210,20,20]特典\\c[57,58,63]关卡，和\\c[210,20,20]完美通关\\c[57,58,63]奖励的秘密。");
			RV.teach.addTask("\\c[210,20,20]特典\\c[57,58,63]是需要本篇的普通关卡全部三星通关，才能解锁的特殊关卡。", mission.get(7));
			RV.teach.addTask("特典是\\c[210,20,20]男主\\c[57,58,63]或者其他重要角色视角的\\c[210,20,20]隐藏\\c[57,58,63]剧情。");
			RV.teach.addTask("\\c[210,20,20]完美通关奖励\\c[57,58,63]，是通关\\c[210,20,20]特典\\c[57,58,63]后可以获得的额外奖励。", bottle);
			RV.teach.addTask("里面有\\c[210,20,20]钻石\\c[57,58,63]和\\c[210,20,20]装备进阶石\\c[57,58,63]哦！");
			RV.teach.addTask("接下来点击\\c[210,20,20]下一章\\c[57,58,63]，就可以开始新的篇章了。");
			RV.teach.addTask("那么就开始你的游戏旅程吧！我也该休息一下啦=3=");
		}
	}

	/**
	 * isCan false greys the sprite and tags it "3". The caller overwrites the tag with "4" or "5"
	 * for usable buttons. isRun adds a looping pulse of fade actions with 40-frame waits between
	 * them.
	 */
	private ISprite drawNextChap(int x, int y,String text,boolean isCan,boolean isRun) {
		ISprite sp = new ISprite(IBitmap.CBitmap(93, 99),vp);
		sp.drawBitmap(RF.LoadRes("mission/next.png"), 0, 0,true);
		sp.drawText("\\s[18]"+text, 17, 75,2,IColor.Black());
		sp.updateBitmap();
		sp.setZ(40);
		sp.x = x;
		sp.y = y;
		if(!isCan){
			sp.setColor(0.7f, 0.7f, 0.7f);
			sp.tag = "3";
		}
		if(isRun){
			sp.actionLoop = true;
			sp.addAction(IPlane.action.fade,1.5f,40f);
			sp.addAction(IPlane.action.wait,40f);
			sp.addAction(IPlane.action.fade,1f,40f);
			sp.addAction(IPlane.action.wait,40f);
		}
		return sp;
	}
	/**
	 * Sets sp.tag, which update() dispatches on. Playable missions carry their DMFrame.data. A
	 * special mission (ftmis) below 21 stars gets "2". A later unplayed mission gets "1". The
	 * current mission with an unmet limit carries that DMFrame.dataLimit.
	 */
	public ISprite drawMission(DMFrame.data d,int x,int y,int z,boolean isNow){
		ISprite sp = new ISprite(IBitmap.CBitmap(146,150),vp);
		sp.drawBitmap(RF.LoadRes("mission/cloud.png"), 0, 46,true);
		sp.drawBitmap(RF.LoadRes("mission/"+((d.ftmis?"block_2.png":"block_1.png"))), 33, 30,true);
		int dx = 43,dy = 40;
		DMFrame.dataLimit dl = DMFrame.unmetLimit(d);
		if(d.ftmis && starNum>=21){
			sp.drawBitmap(RF.LoadRes("mission/icon_4.png"), dx, dy,true);
			sp.tag = d;
		}else if(d.ftmis && starNum<21){
			sp.drawBitmap(RF.LoadRes("mission/icon_5.png"), dx, dy,true);
			sp.tag = "2";
		}else if(d.score == 0 && !isNow){
			sp.drawBitmap(RF.LoadRes("mission/icon_6.png"), dx, dy,true);
			sp.tag = "1";
		}else if(d.score == 0 && isNow && dl != null){
			sp.drawBitmap(RF.LoadRes("mission/icon_6.png"), dx, dy,true);
			sp.tag = dl;
		}else{
			int type = d.type;
			// Type 4 uses the same icon as type 2.
			if(type == 4)type = 2;
			sp.drawBitmap(RF.LoadRes("mission/icon_"+type+".png"), dx, dy,true);
			sp.tag = d;
		}
		int w = IFont.GetWidth(d.name, 20);
		// Centres the name in the 146-pixel-wide sprite using its measured width at size 20.
		sp.drawText("\\s[20]" + d.name, (146-w)/2, 100, 2, IColor.Black());
		for(int i=0;i<3;i++){
			// Slot i is lit when score > i. A score of 2 lights the slots at x 30 and 60 and
			// leaves x 90 dim.
			sp.drawBitmap(RF.LoadRes("mission/"+(d.score>i?"effect_start_1.png":"effect_start_0.png")), (i*30+30), 8,true);
		}
		if(d.ftmis){
			sp.drawBitmap(RF.LoadRes("mission/five.png"), 40, 80,true);
		}
		sp.updateBitmap();
		// Anything not directly playable is tinted grey.
		if(!(sp.tag instanceof DMFrame.data)){
			sp.setColor(0.8f, 0.8f, 0.8f);
		}
		sp.x = x;
		sp.y = y;
		sp.setZ(z);
		boolean run = false;
		// Only an unlocked special mission or the current mission bobs. Both move targets are
		// computed from the starting y, 10 pixels below and 10 above, and the cycle loops.
		if(d.ftmis){
			if(starNum>=21){
				run = true;
			}
		}else{
			if(isNow){
				run = true;
			}
		}
		if(run){
			sp.actionLoop = true;
			sp.addAction(IPlane.action.move,(float)sp.x,(float)(sp.y+10),40f);
			sp.addAction(IPlane.action.wait,40f);
			sp.addAction(IPlane.action.move,(float)sp.x,(float)(sp.y-10),40f);
			sp.addAction(IPlane.action.wait,40f);
		}
		return sp;
	}
	OMissionMsg missionMsg;
	@Override
	public void update() {
		// Input goes to the first open layer: touch handling, chapter picker, mission info, reward
		// popup, limit box, main task, viewport drag. Any of them returning true consumes the
		// frame, so map taps are handled only when none are active.
		if(RF.updateTouch())return;
		if(oMissionSelect != null){
			if(this.oMissionSelect.update()) return;
		}
		if(missionMsg != null){
			if(this.missionMsg.update()) return;
		}
		if(itemGet != null){
			if(itemGet.update()) return;
		}
		if(lb != null){
			if(lb.update()) return;
		}
		if(lMainTask.update()) return;
		if(vp.updateMove()) return;
		close.update();
		if(close.isClick()){
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane e) {
					SMission.this.dispose();
					IVal.scene = new SMain();
				}
			});
			return;
		}
		toPow.update();
		if(toPow.isClick()){
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane e) {
					SMission.this.dispose();
					IVal.scene = new SPow(1);
				}
			});
			return;
		}
		select.update();
		if(select.isClick()){
			showSelect();
			return;
		}
		if(bottle.isSelected()){
			// Clearing OnTouchUp keeps one release from also triggering a mission sprite later in
			// this frame.
			if(IInput.OnTouchUp){
				IInput.OnTouchUp = false;
				IAudio.PalyerSE("sound/button.wav", 60);
				if(this.chap.isRew){
					MainActivity.ShowToast("奖励已领取");
				}else if(!this.chap.isRew && starNum >= 24){
					// The getChipItem event fetches the chapter reward through RV.rTask.
					RV.rTask.runTask(getChipItem);
				}else{
					MainActivity.ShowToast("收集24颗星即可领取，内含进阶石×100、通关券×30、钻石×100、体力×50");
				}
			}
		}
		
		// Taps with tag "1" or "3" match no branch and only play the sound.
		for(ISprite sp:mission){
			if(sp.isSelected()){
				if(IInput.OnTouchUp){
					IInput.OnTouchUp = false;
					IAudio.PalyerSE("sound/book_3.wav", 60);
					if(sp.tag instanceof DMFrame.data){
						missionMsg = new OMissionMsg((DMFrame.data)sp.tag, this);
						missionMsg.end = new OEndDo() {
							
							@Override
							public void endDo(Object obj) {
								SMission.this.missionMsg = null;
								if(RF.isTeach(0, 44)){
									RV.teach.addTask("接下来要说的就是可以大幅度提高\\c[210,20,20]星实力\\c[57,58,63]的秘籍了！");
									RV.teach.addTask("我只告诉你一个人呦，点击\\c[210,20,20]返回\\c[57,58,63]。",SMission.this.close);
								}
								// A non-null result disposes this scene without setting a new one
								// here. Null means the panel was simply closed.
								if(obj != null){
									SMission.this.dispose();
								}
							}
						};
					}else if(sp.tag.equals("2")){
						MainActivity.ShowToast("收集21颗星即可解锁特典关卡");
					}else if(sp.tag.equals("4")){
						dispose();
						IVal.scene = new SMission(chap.index-1);
						RF.flash(IColor.White(), 30);
						IAudio.PalyerVoice("sound/ling2.mp3", 40);
						// The return is needed because dispose() has just cleared the mission list
						// this loop is iterating.
						return;
					}else if(sp.tag.equals("5")){
						dispose();
						IVal.scene = new SMission(chap.index+1);
						RF.flash(IColor.White(), 30);
						IAudio.PalyerVoice("sound/ling2.mp3", 40);
						return;
					}else if(sp.tag instanceof DMFrame.dataLimit){
						DMFrame.dataLimit dl = (DMFrame.dataLimit)sp.tag;
						lb = new limitBox(dl);
						lb.end = new OEndDo() {
							
							@Override
							public void endDo(Object obj) {
								lb = null;
								if(obj != null){
									// Result codes from the limit box: 1 opens SAstrolabe, 2 the
									// chapter picker, 3 SPow(2) after a transition, 4 SMain after
									// a transition. limitBox.update itself emits 1 and 3.
									int index = (int)obj;
									if(index == 1){
										SMission.this.dispose();
										IVal.scene = new SAstrolabe();
									}else if(index == 2){
										showSelect();
									}else if(index == 3){
										RF.sceneStart2(new IPlane.OnEndWait() {
											@Override
											public void endDo(IPlane e) {
												SMission.this.dispose();
												IVal.scene = new SPow(2);
											}
										});
									}else if(index == 4){
										RF.sceneStart2(new IPlane.OnEndWait() {
											@Override
											public void endDo(IPlane e) {
												SMission.this.dispose();
												SMain sm = new SMain();
												IVal.scene = sm;
											}
										});
									}
								}
							}
						};
						
					}
				}
			}
		}
	}
	/**
	 * Opens the chapter picker. Choosing the current chapter only closes the picker; any other
	 * index rebuilds the scene for that chapter.
	 */
	private void showSelect() {
		oMissionSelect = new OMissionSelect(this.data, this.chap);
		oMissionSelect.end = new OEndDo() {
			
			@Override
			public void endDo(Object obj) {
				SMission.this.oMissionSelect = null;
				if(obj != null){
					int index = (int)obj;
					if(SMission.this.chap.index != index){
						SMission.this.dispose();
						IVal.scene = new SMission(index);
					}
				}
			}
		};
	}

	/**
	 * event() asks LGameInterface.missionRew for this chapter's reward list, leaving it null if
	 * JSON parsing throws. callBackEvent() then swaps the bottle to its claimed image, marks
	 * chap.isRew, and opens an OGetItem popup that update() drives until its end callback clears
	 * it.
	 */
	RT.Event getChipItem = new RT.Event() {
		List<DItemTransf> chipGetItems;
		@Override
		public boolean event() {
			try {
				chipGetItems = LGameInterface.missionRew(SMission.this.chap.index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(chipGetItems != null){
				SMission.this.bottle.setBitmap(RF.LoadRes("mission/rew_2.png"));
				// chap is getMissionNow's copy, which readMission does not reach.
				SMission.this.chap.isRew = true;
				itemGet = new OGetItem(chipGetItems, "通关礼瓶领取成功");
				itemGet.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						itemGet = null;
					}
				};
			}
			return false;
		}
	};
	/**
	 * Calls LGameInterface.exchange(1) and shows a toast in the callback when it reports success.
	 */
	RT.Event exchange = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				this.success = LGameInterface.exchange(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success){
				MainActivity.ShowToast("兑换成功");
			}
			return false;
		}
	};
	OGetItem itemGet;
	OMissionSelect oMissionSelect;
	@Override
	public void dispose() {
		this.back.dispose();
		for(ISprite sprite:mission){
			sprite.dispose();
		}
		mission.clear();
		close.dispose();
		draw.dispose();
		bottle.dispose();
		select.dispose();
		draw2.dispose();
		vp.dispose();
		pow.dispose();
		toPow.dispose();
		bg.dispose();
		lMainTask.dispose();
	}
	@Override
	public void Init() {
		
	}
	/**
	 * Modal popup for a current mission whose unlock limit is unmet. A full-screen mask at z 9999
	 * and the panel at 10000 to 10001 sit above every map sprite, which reach z 52 at most. end
	 * must be assigned before update() reports a click.
	 */
	public class limitBox{
		boolean msgFlag;
		int status;
		ISprite titleISprite,msgISprite,backISprite,mask = RF.MakerMask(9999);
		IButton closeButton,jobButton,excButton;
		public limitBox(DMFrame.dataLimit dl){
			mask.visible = true;
			backISprite = new ISprite(RF.LoadRes("mission/limit/backMsg.png"));
			// Centres the panel on the 480x800 screen.
			int x = 240 - backISprite.width/2;
			int y = 400 - backISprite.height/2;
			backISprite.x = x;
			backISprite.y = y;
			backISprite.setZ(10000);
			status = -1 ;
			String msgString = "";
			// Type 1 is a job limit; dl.num indexes the job names for the user's story. Type 0 is
			// a level limit with a button to the strengthen screen. Any other type gets an empty
			// message and only the close button.
			if(dl.type == 1){
				jobButton = new IButton(RF.LoadRes("mission/limit/button_0_0.png"), RF.LoadRes("mission/limit/button_0_1.png"));
				jobButton.setX(RF.getCenterX(backISprite.x, backISprite.x+backISprite.width, 1, 1, jobButton.width()));
				jobButton.setY(backISprite.y+backISprite.height-jobButton.height()-20);
				jobButton.setZ(10001);
				msgString = "\\c[90,70,70]职业需达到"+RF.gc6().TColor()+RV.jobConf.get(RV.User.storyId)[dl.num]+"\\c[90,70,70]即可解锁本关卡\\n使用职业星盘可以进行升职操作"; 
			}else if(dl.type == 0){
				excButton = new IButton(RF.LoadRes("main/icon/n_pow_0.png"), RF.LoadRes("main/icon/n_pow_1.png"));
				excButton.setX(RF.getCenterX(backISprite.x, backISprite.x+backISprite.width, 3, 2, excButton.width()));
				excButton.setY(backISprite.y+backISprite.height-excButton.height()-40);
				excButton.setZ(10001);
				msgString = "\\c[90,70,70]等级需达到"+RF.gc6().TColor()+dl.num+"\\c[90,70,70]即可解锁本关卡\\n使用【我要变强】中的【我要升级】，\\n前往对应项目既可指导您如何提升等级。";
			}
			msgFlag = true;
			initTitleISprite("关卡未解锁");
			initMsgISprite(msgString);
			initCloseButton();
		}
		public void updateCloseButton(){
			closeButton.update();
			if(closeButton.isClick()){
				dispose();
			}
		}
		/**
		 * Reports null for close, 3 for the level button and 1 for the job button through end. It
		 * returns msgFlag, which is true until dispose(), so the scene stays blocked while the box
		 * is shown.
		 */
		public boolean update(){
			if(closeButton != null){
				this.closeButton.update();
				if(this.closeButton.isClick()){
					dispose();
					end.endDo(null);
					return true;
				}
			}
			if(excButton != null){
				this.excButton.update();
				if(this.excButton.isClick()){
					dispose();
					end.endDo(3);
					return true;
				}
			}
			if(jobButton != null){
				this.jobButton.update();
				if(this.jobButton.isClick()){
					dispose();
					end.endDo(1);
					return true;
				}
			}
			return msgFlag;
		}
		/**
		 * Disposes the panel, its labels, the mask and whichever action button exists, then clears
		 * msgFlag so update() stops blocking.
		 */
		public void dispose(){
			backISprite.dispose();
			closeButton.dispose();
			titleISprite.dispose();
			msgISprite.dispose();
			mask.dispose();
			if(this.jobButton != null) jobButton.dispose();
			if(this.excButton != null) excButton.dispose();
			msgFlag = false;
		}
		public void initCloseButton() {
			closeButton = new IButton(RF.LoadRes("mission/limit/button_close_1.png"), RF.LoadRes("mission/limit/button_close_0.png"), "", null, false);
			closeButton.setX(backISprite.x + backISprite.width - closeButton.width() - 10);
			closeButton.setY(backISprite.y + 5);
			closeButton.setZ(10001);
		}
		public void initTitleISprite(String title) {
			titleISprite = new ISprite(backISprite.width, 50, IColor.Transparent());
			titleISprite.x = backISprite.x;
			titleISprite.y = backISprite.y + 7;
			titleISprite.setZ(10001);
			int w = IFont.GetWidth(title, 20);
			// Centres the title horizontally within the panel width.
			titleISprite.drawText("\\s[20]" + title, (titleISprite.width - (w)) / 2, 0,2,RF.gc1());
			titleISprite.updateBitmap();
		}
		public void initMsgISprite(String msg){
			msgISprite = new ISprite(330, 300, IColor.Transparent());
			msgISprite.x = backISprite.x + 20;
			msgISprite.y = backISprite.y + 60;
			msgISprite.setZ(10001);
			// Draws the message with wrapping at width 310 inside the 330-wide sprite.
			msgISprite.drawText("\\s[18]"+msg,0, 0, true,310);
			msgISprite.updateBitmap();
			msgFlag = true;
		}
		public OEndDo end;
	}
	limitBox lb;
	/**
	 * True when the first mission of the last sheel's last chapter has no unmet limit. Unlike the
	 * constructor, it does not step back to the previous chapter.
	 */
	public static boolean isNowGame(){
		DMFrame mf = RV.Frame.getMissionNow();
		DMFrame.Sheel s = mf.list.get(mf.list.size()-1);
		DMFrame.Chap chap = s.list.get(s.list.size()-1);
		DMFrame.dataLimit dl = DMFrame.unmetLimit(chap.list.get(0));
		return (dl == null);
	}
}
