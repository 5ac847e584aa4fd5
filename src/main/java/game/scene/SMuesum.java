/*
 * Runs a two-level stage-select screen: a left column of section checkboxes, one per entry of the
 * remembered frame data, and a scrolling right column. The right column shows either the chapters
 * of the chosen section (nowType 1) or the stages of one chapter (nowType 2). update polls touch
 * each frame and gives the first open overlay (level-up, reward popup, purchase dialog, mission
 * message) control before the lists are handled. The row lists eleISprites, chipGoodsSP and
 * disLevelSP are emptied by disposeEle before every redraw. Reward claims and purchases run as
 * RT.Event tasks: event calls the game interface and callBackEvent updates the screen from the
 * stored result.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LGameInterface;
import game.other.OGetItem;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.other.OMissionMsg;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SMuesum extends SBase {
	int nowSelectRewCid;//现在选择为第几章，领取通关奖励的时候用
	/**
	 * Items from the last reward claim; the task resets it to null before calling, so null after
	 * the call means the claim threw.
	 */
	List<DItemTransf> chipGetItems;
	/**
	 * Remembered frame data: list holds sections (DMFrame.Sheel), each holds chapters
	 * (DMFrame.Chap), each holds stages (DMFrame.data).
	 */
	DMFrame data;
	DMFrame.Chap chapData;
	IViewport eleViewport;
	OMissionMsg missionMsg;
	IButton returnButton;
	IViewport checkIViewport;
	OMessageBox timesMsg;
	/**
	 * Stage last tapped on the stage page; read by addTimes and initTimeMsg, so both need it set
	 * first.
	 */
	DMFrame.data tempd;
	int nowChepIndex;//现在在哪一章节
	int nowStoryIndex;//记录为本章的第几关。
	public OGetItem itemGet;
	IButton backButton;
	public OLevelUp levelUp;
	ISprite titleBackISprite;
	/**
	 * Purchase task for tempd: event keeps the result of missionAdd in isAdded, and callBackEvent
	 * shows the success toast only when it is true. update starts it when the purchase dialog ends
	 * with status 1.
	 */
	public RT.Event addTimes = new RT.Event() {
		boolean isAdded = false;

		@Override
		public boolean event() {
			try {
				isAdded = LGameInterface.missionAdd(tempd.id, tempd.findex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (isAdded) {
				MainActivity.ShowToast("购买成功");
			}

			return false;
		}
	};
	/**
	 * Reward task for chapter nowSelectRewCid, started by updateChipGoodsSP once the badge has
	 * been redrawn as claimed.
	 */
	RT.Event getChipItem = new RT.Event() {

		@Override
		public boolean event() {
			chipGetItems = null;
			try {
				chipGetItems = LGameInterface.missionRew(nowSelectRewCid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// On a failed claim neither the data refresh nor the popup happens.
			if (chipGetItems != null) {
				updateData();
				itemGet = new OGetItem(chipGetItems, "通关礼瓶领取成功");
				// update reads this tag to return at once on the frame the popup closes.
				itemGet.tag = "isNotReturn";
				
			}
			return false;
		}
		
		
	};

	/**
	 * Reward badges for the chapter page, one per chapter row and in the same order as
	 * eleISprites; each tag holds the Integer reward state.
	 */
	List<ISprite> chipGoodsSP;
	ISprite backISprite;
	/**
	 * chapid -1 opens the chapter page of the last section; any other id opens the stage page of
	 * that chapter with its section's checkbox selected.
	 */
	public SMuesum(int chapid) {
		super();
		chipGoodsSP = new ArrayList<ISprite>();
		data = RV.Frame.getRember();
		storyChecks = new ArrayList<ICheck>();
		eleISprites = new ArrayList<ISprite>();
		if (chapid != -1)
			chapData = data.findChap(chapid);
		nowChepIndex = -1;
		nowStoryIndex = -1;
		 // initBack and initViewPort must run before initCheckBox and initEleSprite, which draw
		 // into titleBackISprite and both viewports.
		 initBack();
		initViewPort();
		// Created before initEleSprite, because drawEleMain adds star labels to it.
		disLevelSP = new ArrayList<ISprite>();
		if (chapid != -1) {
			initCheckBox(chapData.sheel.index);
			nowCheckIndex = chapData.sheel.index;
			initEleSprite(2, chapData);
			// position of this chapter within its section, used for the title
			int findChapIndex = 0;
			for(int i = 0; i<data.list.size();i++)
				for(int j = 0;j<data.list.get(i).list.size();j++)
					if(data.list.get(i).list.get(j).index==chapData.index)findChapIndex = j;
			
			// findChapIndex is 0-based, so the third chapter of its section gives 3 and the third
			// numeral in the title.
			drawBack(2, chapData, findChapIndex+1);
			nowType = 2;
		} else {
			
			// Expects at least one section; the last one is selected and its chapters shown.
			initCheckBox(data.list.size() - 1);
			nowCheckIndex = data.list.size() - 1;
			initEleSprite(1, storyChecks.get(storyChecks.size() - 1));
			// Type 1 drawing ignores the index, so 0 is passed.
			drawBack(1, storyChecks.get(storyChecks.size() - 1).tag, 0);
		
			nowType = 1;
		}
		// Volume is the saved music setting scaled by 75.
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music * 75);

	}

	@Override
	public void Init() {
		
	
	}

	/**
	 * Handles a touch release on a reward badge and returns true when it used the touch, so update
	 * skips the other list handlers that frame. The badge index also picks the chapter from
	 * eleISprites, which works because drawEleMain adds exactly one badge per chapter row.
	 */
	public boolean updateChipGoodsSP() {
		for (int i = 0; i < chipGoodsSP.size(); i++) {
			if ( chipGoodsSP.get(i).isSelected()&&IInput.OnTouchUp) {
				// Clearing the flag keeps the same release from also acting on the row under the
				// badge.
				IInput.OnTouchUp = false;
				DMFrame.Chap chipData = (DMFrame.Chap) eleISprites.get(i).tag;
				nowSelectRewCid = chipData.index;
				int rewardState = (Integer) chipGoodsSP.get(i).tag;//-1改章节没有数据。0改章节没通关。1改章节可以领取奖励，2领完奖励
				if (rewardState==-1) {
					MainActivity.ShowToast("网络连接失败了");
					
					return true;
				}
				if (rewardState==0) {
					MainActivity.ShowToast("本篇所有关卡达到3星即可领取通关礼瓶");
					return true;
				}
				if (rewardState==1) {
					// The badge turns to the claimed state 2 before the task runs, so a second tap
					// only shows the already-claimed toast.
					redrawGoodIsprite(i);
					RV.rTask.runTask(getChipItem);
					return true;
				}
				if (rewardState==2) {
					MainActivity.ShowToast("奖励已领取");
					return true;
				}
				
				return true;
			}
		}
		return false;
	}
	@Override
	public void update() {
		// When touch handling reports true, nothing else runs this frame.
		if (RF.updateTouch()) {
			return;
		}
		if (levelUp != null) {
			levelUp.update();
			return;
		}
		// The reward popup blocks everything below it; both branches return, so the lists resume
		// on the next frame.
		if(itemGet!=null){
			if (!itemGet.update()) {
				
				String isNotReturn=(String)itemGet.tag;
				itemGet = null;
				if (isNotReturn!=null&&isNotReturn.equals("isNotReturn")){
				
					return;
				}
				
			}
			
			return;
		}
		// Status 1 starts the purchase and status 2 closes the dialog; in both cases the code
		// falls through to the checks below in the same frame.
		if (timesMsg != null) {
			if (timesMsg.update())
				return;
			if (timesMsg.status == 1) {
				RV.rTask.runTask(addTimes);
				timesMsg = null;
			}
			if (timesMsg != null && timesMsg.status == 2)
				timesMsg = null;
		}
		// While a mission message is open only it updates; scrolling and taps resume after it
		// closes.
		if (missionMsg != null) {
			if (!missionMsg.update()) {
				missionMsg = null;
			}
		} else {
			eleViewport.updateMove();
			checkIViewport.updateMove();
			
			// A badge tap ends the frame so the chapter row under it is not opened too.
			if(updateChipGoodsSP())return;
			updateCheck();
			updateEle();		
			updateRetrurnButton();
			updateBackButton();
		}
	}

	/**
	 * Section checkboxes in the same order as data.list, which lets updateData re-tag them by
	 * index.
	 */
	List<ICheck> storyChecks;
	List<ISprite> eleISprites;
	/**
	 * Section index used by the up button to rebuild the chapter page.
	 */
	int nowCheckIndex;
	/**
	 * Star-count labels drawn beside the chapter rows.
	 */
	List<ISprite> disLevelSP;
	/**
	 * Each checkbox reporting mouseOn rebuilds the chapter page for its section and becomes the
	 * remembered section.
	 */
	public void updateCheck() {
		for (int i = 0; i < storyChecks.size(); i++) {
			storyChecks.get(i).update();
			if (storyChecks.get(i).mouseOn) {
				disposeEle();
				initEleSprite(1, storyChecks.get(i));
				drawBack(1, storyChecks.get(i).tag, i+1);
				nowCheckIndex = i;
				nowType = 1;
			}
		}
	}
	public boolean updateBackButton(){
		// Leaving the screen disposes everything here and replaces the current scene with SMain.
		if (backButton.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return true;
		}
		return false;
	}
	public void updateRetrurnButton() {
		if (returnButton.isClick()) {
			disposeEle();
			// nowCheckIndex is the section opened from the constructor or the one tapped last.
			initEleSprite(1, storyChecks.get(nowCheckIndex));
			drawBack(1, storyChecks.get(nowCheckIndex).tag, 0);
			nowType = 1;
		}
	}

	/**
	 * 1 while chapters are shown, 2 while stages are shown; updateEle reads it to decide what a
	 * tap does.
	 */
	int nowType;
	/**
	 * On the chapter page a tap opens that chapter's stages. On the stage page a tap needs at
	 * least 5 energy and a non-null row tag, since drawEleStory clears the tag of locked rows.
	 */
	public void updateEle() {
		for (int i = 0; i < eleISprites.size(); i++) {
			if (nowType == 1)
				if (eleISprites.get(i).isSelected() && IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
					nowChepIndex = i;
					DMFrame.Chap chapData = (DMFrame.Chap) eleISprites.get(i).tag;
					disposeEle();
					initEleSprite(2, chapData);
					drawBack(2, chapData, i+1);
					nowType = 2;

					// The list was just rebuilt, so the loop must not go on reading it.
					break;
				}

			if (nowType == 2)
				if (eleISprites.get(i).isSelected() && IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
				
					if(RV.User.nowEnergy>=5){
						nowStoryIndex = i;
						ISprite sp = eleISprites.get(i);
						DMFrame.data d = (DMFrame.data) sp.tag;
						if (d != null) {
							// The tapped stage is only stored here.
							tempd = d;
							return;
						} else {

							MainActivity.ShowToast("尚未解锁该关卡");
							return;
						}
					}else{
						MainActivity.ShowToast("您的体力不足");
					}
				}
		}
	}

	/**
	 * Redraws the title strip. Type 1 centres the section name and hides the up button; type 2
	 * draws a numeral prefix and the chapter name and shows it. data must be a DMFrame.Sheel for
	 * type 1 and a DMFrame.Chap for type 2.
	 */
	public void drawBack(int type, Object data, int index) {
		if (type == 1) {
			returnButton.setVisible(false);
			titleBackISprite.clearBitmap();
			String nameString = ((DMFrame.Sheel) data).name;
			titleBackISprite.drawBitmap(RF.LoadRes("mission/sheel_name_other.png"), 0, 2, true);
			// Centres the name in the strip; e.g. a 370-wide strip and a 100-wide name give upX
			// 135.
			int upX = titleBackISprite.width / 2 - IFont.GetWidth(nameString, 20) / 2;
			int upY = titleBackISprite.height / 2 - IFont.GetHeight(nameString, 20) / 2;
			String colString = RF.colorToString(RF.getDefColorText());
			titleBackISprite.drawText("\\c[" + colString + "]\\s[20]" + nameString, upX, upY, 0, IColor.White());
			titleBackISprite.updateBitmap();

		}
		if (type == 2) {
		
			returnButton.setVisible(true);
			titleBackISprite.clearBitmap();
				titleBackISprite.drawBitmap(RF.LoadRes("mission/sheel_name_part.png"), 0, 0, true);
			String nameString = ((DMFrame.Chap) data).name;
			// index goes through getChineseNum, so it must be 1 to 9.
			String topString = "第"+getChineseNum(index)+"本";
			// The prefix is right-aligned to end 20 px before x 97; the name then starts at x 112.
			int upX = 97-IFont.GetWidth(topString, 20) - 20;
			int upY = titleBackISprite.height / 2 - IFont.GetHeight(topString, 20) / 2;
			String colString = RF.colorToString(RF.getDefColorText());
			titleBackISprite.drawText("\\c[255,255,255]\\s[20]" + topString, upX, upY, 0, IColor.White());
			upX = 112;
			titleBackISprite.drawText("\\c[" + colString + "]\\s[20]" + nameString, upX, upY, 0, null);
			titleBackISprite.updateBitmap();
		}
	}

	/**
	 * Builds the fixed frame: background at z 10, close button at 11, title strip at 25, and the
	 * up button at 26, hidden until a stage page is shown.
	 */
	public void initBack() {
	
		backISprite = new ISprite(480, 800,IColor.Transparent());
		backISprite.drawBitmap(RF.LoadRes("mission/back.png"), 0, 0, true);
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(10);
		
		backButton = new IButton(RF.LoadRes("mission/button_close_0.png"), RF.LoadRes("mission/button_close_1.png"), "", null,false);
		backButton.setX(20);
		backButton.setY(25);
		backButton.setZ(11);
		
		titleBackISprite = new ISprite(370, 60,IColor.Transparent());
		titleBackISprite.x = 112;
		titleBackISprite.y = 87;
		titleBackISprite.setZ(25);
		
		returnButton = new IButton(RF.LoadRes("mission/button_up_0.png"), RF.LoadRes("mission/button_up_1.png"), "", null, true);
		returnButton.setX(399);
		returnButton.setY(105);
		returnButton.setZ(26);
		returnButton.setVisible(false);
	}
	/**
	 * Maps 1 to 9 to numerals; 0 or anything above 9 throws ArrayIndexOutOfBoundsException.
	 */
	public String getChineseNum(int j){
		String[] names = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		return names[j - 1];
	}

	/**
	 * The offered count is tempd.times, so tempd must be set before this is called.
	 */
	public void initTimeMsg() {
		String titleString = "提示信息";
		int maxTimes = tempd.times;
		String msgString = "是否花费200钻石购买通关次数至" + maxTimes + "次？";
		timesMsg = new OMessageBox(titleString, msgString, "确定", "取消");
	}

	/**
	 * Disposes every sprite, checkbox and viewport; the scene is not meant for use afterwards.
	 */
	@Override
	public void dispose() {
		for (int i = 0; i < chipGoodsSP.size(); i++) {
			chipGoodsSP.get(i).dispose();
		}
		for (int i = 0; i < storyChecks.size(); i++) {
			storyChecks.get(i).dispose();
		}
		for (int i = 0; i < eleISprites.size(); i++) {
			eleISprites.get(i).dispose();
		}
		if (backButton != null) {
			backButton.dispose();
			backButton = null;
		}
		
		if(backISprite!=null){
			backISprite.dispose();
			backISprite =null;
		}
		if (checkIViewport != null) {
			checkIViewport.dispose();
			checkIViewport = null;
		}
		if (eleViewport != null) {
			eleViewport.dispose();
			eleViewport = null;
		}
		if (returnButton != null) {
			returnButton.dispose();
			returnButton = null;
		}
		if (titleBackISprite != null) {
			titleBackISprite.dispose();
			titleBackISprite = null;
		}
		if (disLevelSP != null)
			for (int i = 0; i < disLevelSP.size(); i++) {
				disLevelSP.get(i).dispose();
				
			}
	}

	/**
	 * The right viewport at x 118 holds chapter and stage rows; the left one at x 0, 115 wide,
	 * holds the section checkboxes. Both scroll vertically.
	 */
	public void initViewPort() {
		eleViewport = new IViewport(118, 158, 362, 640+10);
		eleViewport.setZ(20);

		eleViewport.dir = IViewport.Dir.Vertical;
		eleViewport.isAutoMove = true;
		
		checkIViewport = new IViewport(0, 110, 115, 640);
		
		checkIViewport.setZ(18);

		checkIViewport.dir = IViewport.Dir.Vertical;
		checkIViewport.isAutoMove = true;

	}

	/**
	 * Sums the score of every stage in the chapter; e.g. scores 3, 3 and 2 give 8.
	 */
	public int getStarts(DMFrame.Chap chap) {
		int sum = 0;
		for (int i = 0; i < chap.list.size(); i++) {
			DMFrame.data temp = chap.list.get(i);
			sum+=temp.score;
		}
		return sum;
	}

	public void drawEleMain(ICheck checkTemp) {
		DMFrame.Sheel sheelData = (DMFrame.Sheel) checkTemp.tag;
		// i counts down while index counts up, so chapter index is placed at slot i. With three
		// chapters the first lands at y 174 and the last at y 0.
		for (int i = sheelData.list.size() - 1, index = 0; i >= 0; i--) {
			// Only eight numerals, so a section with more than eight chapters throws here.
			String titleS[] = new String[] { "一", "二", "三", "四", "五", "六", "七", "八" };
			DMFrame.Chap tempData = sheelData.list.get(index);
			String name = tempData.name;

			ISprite temp = new ISprite(IBitmap.CBitmap(342, 86), eleViewport);
			
			
				temp.drawBitmap(RF.LoadRes("mission/chap_job1.png"), 0, 0, true);
			
			
			String num = "第" + titleS[index] + "本";
			temp.x = 10;
			// Rows start 800 px below their slot; the move action targets i * 87.
			temp.y = i * (78 + 9)+800;
			temp.setZ(30);
			
			String startsString = getStarts(tempData)+"/21";
			String colString = RF.colorToString(RF.getDefColorText());
			int namex = 103 - IFont.GetWidth(name, 16)/2;
			temp.drawText("\\c[" + colString + "]\\s[16]" + name, namex, 50, 2, IColor.White());
			temp.drawText("\\c[" + colString + "]\\s[20]" + num , 68, 15, 2, IColor.White());

			temp.updateBitmap();
			temp.addAction(IPlane.action.move,10, (i * (78 + 9)), i+15);
			temp.addAction(IPlane.action.wait,i+10);
			temp.tag = tempData;
			index++;
			Bitmap bmp = null;
			int rewardState = -1;//没开启
			if (tempData.isRew&&getStarts(tempData)>=21) {//领取过
				 bmp = RF.LoadRes("mission/rew_2.png");
				 rewardState = 2;
			}
			if(!tempData.isRew&&getStarts(tempData)>=21){//没领取过但可以领取
				 bmp = RF.LoadRes("mission/rew_1.png");
				 rewardState = 1;
			}
			// The three tests cover every star total and isRew value, so bmp is always set and
			// each chapter gets exactly one badge.
			if (getStarts(tempData)<21) {
				 bmp = RF.LoadRes("mission/rew_0.png");
				 rewardState = 0;
			}
			  
			 
			ISprite scoeSprite = new ISprite(IBitmap.CBitmap(88, 24), eleViewport);
			int upx = scoeSprite.width/2 +5-IFont.GetWidth(startsString, 16)/2;
			int upy = 3;
			scoeSprite.drawBitmap(RF.LoadRes("mission/start_Back.png"), 0, 0, true);
			scoeSprite.drawText("\\c[" + colString + "]\\s[16]" + startsString , upx, upy, 2, IColor.White());
			scoeSprite.x = temp.x + 226;
			scoeSprite.y = temp.y+50 ;
			scoeSprite.setZ(38);
			scoeSprite.updateBitmap();
			// Badges and labels slide up 800 px to stay beside their row as it moves.
			scoeSprite.slideTo(scoeSprite.x, scoeSprite.y-800-0,i+ 15);
			disLevelSP.add(scoeSprite);
			
			if (bmp!= null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight(); 
				ISprite goodISprite = new ISprite(IBitmap.CBitmap(width, height),eleViewport);
				goodISprite.drawBitmap(bmp, 0, 0, true);
				goodISprite.x = temp.x + temp.width - goodISprite.width - 30;
				goodISprite.y = temp.y + temp.height / 2 - goodISprite.height / 2-10;
				goodISprite.setZ(35);
				goodISprite.updateBitmap();
				goodISprite.tag = rewardState;
				goodISprite.slideTo(goodISprite.x, goodISprite.y-800-0,i+ 15);
				chipGoodsSP.add(goodISprite);
			}
			eleISprites.add(temp);
		}
		
		
	}
	/**
	 * Marks badge select as claimed: claimed image and state 2.
	 */
	public void redrawGoodIsprite(int select){
			ISprite temp = chipGoodsSP.get(select);
		
			temp.clearBitmap();
			Bitmap bmp =null;
				 bmp = RF.LoadRes("mission/rew_2.png");
				temp.clearBitmap();
				temp.drawBitmap(bmp, 0, 0, true);
				temp.tag = 2;
				temp.updateBitmap();
			
		
	}
	/**
	 * Reloads the remembered data and re-tags the checkboxes by index; rows already drawn keep
	 * their old chapter tags.
	 */
	public void updateData() {
		data = RV.Frame.getRember();
		for (int i = 0; i < storyChecks.size(); i++) {
			storyChecks.get(i).tag = data.list.get(i);
		}
	}
	/**
	 * Builds one row per stage, last stage at the top. starMax is the chapter's total score and
	 * decides which rows are locked.
	 */
	public void drawEleStory(DMFrame.Chap chap) {
		int starMax = 0;
		for(int i = 0;i<chap.list.size();i++){
			starMax+=chap.list.get(i).score;
		}
		for ( int i = chap.list.size() - 1, index = 0; i >= 0; i--) {
			DMFrame.data tempData = chap.list.get(i);
			String name = tempData.name;
			
			String actorName = tempData.who;
			ISprite temp = new ISprite(IBitmap.CBitmap(342, 86), eleViewport);
			
			if(RV.Frame.isSpecialData(tempData)){
				temp.drawBitmap(RF.LoadRes("mission/mission_block_1.png"), 0, 0, true);
				Bitmap iconbitmap = RF.LoadRes("mission/icon_4.png");
				Bitmap bitmap = iconbitmap;
				 
				temp.drawBitmap(bitmap, 0+22, 0+9, true);
			}else{
				temp.drawBitmap(RF.LoadRes("mission/mission_block_0.png"), 0, 0, true);
				Bitmap iconbitmap = RF.LoadRes("mission/icon_" + tempData.type + ".png");
				Bitmap bitmap = iconbitmap;
				 
				temp.drawBitmap(bitmap, 0+22, 0+9, true);
			}
			
			
			temp.x = 10+0;
			// Rows start further below their slot than chapter rows; the move action targets index
			// * 87.
			temp.y = index * (78 + 9) + 78 + 78+800;
			temp.setZ(20);
			
			String colString = RF.colorToString(RF.getDefColorText());
			temp.drawText("\\c[" + colString + "]\\s[16]" + name, 111+19, 7, 2, IColor.White());
			temp.drawText("\\c[" + colString + "]\\s[16]" + "对话人", 111, 30, 2, IColor.White());
			temp.drawText("\\c[" + colString + "]\\s[16]" + actorName, 111, 55, 2, IColor.White());
			Bitmap backLevelS =RF.LoadRes( "mission/effect_start_0.png");
			Bitmap fBitmap = RF.LoadRes( "mission/effect_start_1.png");
			int xs[] = new int[] {0+111+107,0+111+146, 0+111+185};
			int y =  40;
			for (int e = 0; e <3;e++) {
				temp.drawBitmap(backLevelS,  xs[e], y, false);
			}
			// Filled stars are drawn over the three empty ones, one per point of score.
			for (int e = 0; e <tempData.score ;e++) {
				temp.drawBitmap(fBitmap, xs[e], y, false);
			}
			// locked until the chapter has 18 stars in total
			if(starMax<18&&tempData.ftmis){
				temp.drawRect(new Rect(5, 3, 341, 80), IColor.CreatColor(0, 0, 0, 150));
				temp.drawText("\\s[16]" + "该本总计获得18颗星即可解锁本关", 0+20, 0+48, 2, IColor.Black());
				temp.tag = null;
				
				
				
			}else
				
			temp.tag = tempData;
			temp.updateBitmap();
			
			// The move is staggered by index, so the top rows arrive first.
			temp.addAction(IPlane.action.move,10, (index * (78 + 9)), index+15);
			temp.addAction(IPlane.action.wait,i+15);
			index++;
			eleISprites.add(temp);

		}
	}

	/**
	 * Disposes and empties all three row lists before the right column is redrawn.
	 */
	public void disposeEle() {

		for (int i = 0; i < eleISprites.size(); i++) {
			eleISprites.get(i).dispose();
		}
		for(int i = 0;i<chipGoodsSP.size();i++){
			chipGoodsSP.get(i).dispose();
		}
		for(int i = 0;i<disLevelSP.size();i++){
			disLevelSP.get(i).dispose();
		}
		disLevelSP.clear();
		chipGoodsSP.clear();
		eleISprites.clear();

	}

	/**
	 * page 1 expects a section ICheck and page 2 a DMFrame.Chap.
	 */
	public void initEleSprite(int page, Object data) {
		if (page == 1) {

			ICheck checkTemp = (ICheck) data;
			drawEleMain(checkTemp);
		}
		if (page == 2) {
			DMFrame.Chap chapData = (DMFrame.Chap) data;
			drawEleStory(chapData);
		}
	}

	/**
	 * One checkbox per section, 68 px apart; each starts left of the viewport at minus its width
	 * and moves to x 0.
	 */
	public void initCheckBox(int nowSelect) {
		for (int i = 0; i < this.data.list.size(); i++) {

			ICheck temp = new ICheck(RF.LoadRes( "mission/check_sheel_1.png"),
					RF.LoadRes( "mission/check_sheel_0.png"), "  ", checkIViewport, i == nowSelect);
			ISprite sp = temp.getDrawISprite();
			temp.setX(0-temp.width());
			temp.setY(68*i);
			DMFrame.Sheel dataSheel = this.data.list.get(i);
			temp.setZ(15);
			
			String nameString = dataSheel.name;
			int upX = temp.width()/2 - IFont.GetWidth(nameString, 20) /2-2;
			int upY = temp.getHeight() / 2 - IFont.GetHeight(nameString, 20) / 2-2;
			String colString = RF.colorToString(RF.getDefColorText());
			sp.drawText("\\c[" + colString + "]\\s[20]" + nameString, upX, upY, 2, IColor.White());
			
			temp.setOtherCheck(storyChecks);
			temp.tag = this.data.list.get(i);
			temp.setAction(IPlane.action.move, 0, (68*i), i+15);
			temp.setAction(IPlane.action.wait, i+15);
			storyChecks.add(temp);
		}
	
		// From the ninth section onward the column scrolls so the selection is visible; e.g.
		// nowSelect 8 gives oy = height - 644.
		if(nowSelect>=8){
			checkIViewport.oy = checkIViewport.height - (nowSelect*68 +100);
		}
	}

}
