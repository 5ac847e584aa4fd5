/*
 * Plays one story. It builds a script runner for the chosen story, preloads the story's frame
 * images into a bitmap cache while showing a loading percentage, and then creates the story canvas
 * with speed and back buttons. update stays idle until that setup finishes. After that it drives
 * the script and canvas each frame, and any open message box takes input first. The back button
 * asks for confirmation and, after a scene transition, leads to a mission list or the main scene
 * depending on type.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.data.DStory;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RT;
import game.root.RV;
import game.root.RF;
import game.story.IMain;
import game.story.PCanvs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SStory extends SBase{
	
	/**
	 * Frame bitmaps keyed by asset path; makeCacheList fills it and dispose recycles it.
	 */
	public HashMap<String, Bitmap> cache;
	public DMFrame.data data;
	public int type;
	public int fid;
	
	IMain logic;
	/**
	 * False until initStart has built the canvas and buttons; update does nothing while it is
	 * false.
	 */
	boolean start;
	IButton skip;
	IButton goBack;
	Bitmap[] skipBitmap;
	public OMessageBox messageBox;
	/**
	 * True while fast playback is on; the skip button toggles it.
	 */
	public boolean speed;
	
	public SStory(DMFrame.data frame,int storyType){
		type = storyType;
		data = frame;
		initSelf();
	}

	@Override
	public void Init() {}
	
	/**
	 * 初始化自身
	 */
	public void initSelf(){
		IAudio.BgmFade(2);
		cache = new HashMap<String, Bitmap>();
		logic = new IMain(this);
		// type 2 always opens story 1 of the main list, 3 and 4 open data.typeId in the pet and
		// date lists, and any other value opens data.typeId in the main list.
		if (type == 2) {
			logic.JumpStory(RV.Story, 1);
		} else if (type == 3) {
			logic.JumpStory(RV.PetStory, data.typeId);
		} else if (type == 4) {
			logic.JumpStory(RV.dateStory, data.typeId);			
		} else {
			logic.JumpStory(RV.Story, data.typeId);
		}
		start = false;
		// event fills the cache from the loaded script, and callBackEvent then runs initStart,
		// which sets start.
		RV.rTask.runPTask(new RT.Event() {
			
			@Override
			public boolean event() {
				makeCacheList(logic.Story);
				return false;
			}
			
			@Override
			public boolean callBackEvent() {
				initStart();
				return false;
			}
		});
	}
	
	void makeCacheList(DStory.DEvent[] events){
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < events.length; i++) {
			DStory.DEvent e =  events[i];
			// Code 420 describes a frame sequence: Argv[1] is the base name and Argv[2] the last
			// index, so an Argv[2] of "3" yields story/name(0).png to story/name(3).png; a
			// non-numeric value throws from Integer.valueOf.
			if (e.Code == 420) {
				String baseP = "story/"+e.Argv[1];
				int num = Integer.valueOf(e.Argv[2]) + 1;
				for (int j = 0; j < num; j++) {
					paths.add(baseP + "("+j+").png");
				}
			}
		}
		for (int i = 0; i < paths.size(); i++) {
			// Percent done before item i is loaded, so four paths show 0, 25, 50 and 75 and the
			// text never reaches 100.
			int p = i * 100 /paths.size();
			RV.rTask.drawtext = "精彩剧情正在加载"+p+"%";
			if (paths.get(i) != null) {
				cache.put(paths.get(i), RF.LoadPark(paths.get(i),2));
			}
		}
	}
	
	void initStart(){
		RV.StoryCanvas = new PCanvs(this);
		RV.StoryCanvas.message.re();
		// Slots 0 and 1 hold the normal-speed images, 2 and 3 the back button, and 4 and 5 the
		// fast-speed images.
		skipBitmap = new Bitmap[6];
		skipBitmap[0] = RF.LoadRes("mission/story/speedf_0.png");
		skipBitmap[1] = RF.LoadRes("mission/story/speedf_1.png");
		skipBitmap[2] = RF.LoadRes("mission/story/story_back_0.png");
		skipBitmap[3] = RF.LoadRes("mission/story/story_back_1.png");
		skipBitmap[4] = RF.LoadRes("mission/story/speedn_0.png");
		skipBitmap[5] = RF.LoadRes("mission/story/speedn_1.png");
		goBack = new IButton(skipBitmap[2], skipBitmap[3], "", RV.StoryCanvas.message.viewport, false);
		goBack.setZ(8850);
		goBack.setX(20);
		goBack.setY(800-goBack.height() - 30);
		goBack.setVisible(false);
		skip = new IButton(skipBitmap[0], skipBitmap[1],"", RV.StoryCanvas.message.viewport, false);
		skip.setZ(8850);
		skip.setX(90);
		// Both buttons sit on one row, measured from goBack's height, 30 pixels above the bottom
		// of an 800-high screen.
		skip.setY(800-goBack.height() - 30);
		skip.setVisible(false);
		start = true;
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		if (start) {
			if (messageBox != null && messageBox.update()) {
				return;
			}
			// The buttons show only while the dialogue back panel is visible.
			skip.setVisible(RV.StoryCanvas.message.talkBack.visible);
			skip.update();
			if (skip.isClick()) {
				if (speed) {
					skip.setBitmap(skipBitmap[0], skipBitmap[1],false);
					speed = false;
				}else{
					// Turning speed on needs VIP level 3; otherwise a notice opens that nulls
					// itself on close, so update resumes.
					if (RV.player.vipLevel.level.level >= 3) {
						skip.setBitmap(skipBitmap[4], skipBitmap[5],false);
						speed = true;
					}else{
						messageBox = new OMessageBox("提示", "贵宾达到3级即可解锁剧情加速功能", "确定", "");
						messageBox.end = new OEndDo() {
							
							@Override
							public void endDo(Object obj) {
								messageBox = null;
							}
						};
					}
				}
			}
			goBack.setVisible(RV.StoryCanvas.message.talkBack.visible);
			goBack.update();
			if (goBack.isClick()) {
				// Going back is refused while the first tutorial index lies in 0 to 56 and the
				// user level is below 10.
				if (RV.saveData.teachIndex[0] >=0 && RV.saveData.teachIndex[0] <57 && RV.User.level.level < 10) {
					MainActivity.ShowToast("通关第一章或等级大于10级即可解锁返回功能");
				}else{
					messageBox = new OMessageBox("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
					messageBox.end = new OEndDo() {
						
						@Override
						public void endDo(Object obj) {
							messageBox  = null;
							// A non-null result means confirm; audio stops and this scene is
							// disposed inside the transition callback before the next scene is
							// set.
							if (obj!= null) {
								RF.sceneStart2(new IPlane.OnEndWait() {
									
									@Override
									public void endDo(IPlane e) {
										IAudio.StopSE();
										IAudio.StopVoice();
										IAudio.BgmFade(1);
										IAudio.BgsFade(1);
										dispose();
										// type 0 opens the mission list with -1, type 1 returns to
										// the frame's findex, and any other type goes to the main
										// scene.
										if (type == 0) {
											IVal.scene = new SMission(-1);
										}else if (type == 1) {
											IVal.scene = new SMission(data.findex);
										}else{
											IVal.scene = new SMain();
										}
									}
								});
							}
						}
					};
				}
			}else{
				// The script and canvas advance only on frames where the back button was not
				// clicked.
				if (logic != null) {
					logic.Update();
				}
				RV.StoryCanvas.Update();
			}
		}
	}
	
	/**
	 * Needs initStart to have run, because it recycles skipBitmap and disposes both buttons;
	 * cached bitmaps that are already recycled are skipped.
	 */
	@Override
	public void dispose() {
		RV.StoryCanvas.Dispose();
		for (Bitmap bitmap : skipBitmap) {
			bitmap.recycle();
		}
		skip.dispose();
		goBack.dispose();
		for (Map.Entry<String, Bitmap> entry : cache.entrySet()) {
			if (entry.getValue() != null && !entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		cache.clear();
		RV.StoryCanvas = null;
	}
}
