/*
 * PvP arena screen listing opponents from RV.pvplist inside a scrolling viewport, with the
 * player's own entry pinned below it and a challenge counter above it. Init creates the lists and
 * sprites; drawActor then fills the parallel button and sprite lists, one row per opponent. update
 * passes input in priority order to touch handling, the rules popup, the buy-attempt dialog,
 * viewport scrolling and a countdown refresh every 30 frames. After those come the row buttons and
 * the back button. A challenge is refused during an opponent's 300-unit protection window;
 * otherwise it queues startPvp, which reads the chosen entry from battleMC. Confirming the dialog
 * queues event to buy one more attempt.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.battle.SBattleStartDouble;
import game.conf.CPVP;
import game.logic.LGameInterface;
import game.logic.LPvp;
import game.other.OMessageBox;
import game.other.OPvpRules;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SPvp extends SBase {

	IButton backButton;
	ISprite backISprite;
	ISprite timeSprite;
	ISprite ourSprite;
	IButton rulesButton;
	IButton resultButton;
	IButton selectButton;
	IViewport actorViewport;
	
	IButton addButton;
	
	/**
	 * Filled in step with fightButtons, so the same index carries the same CPVP tag in both lists.
	 */
	List<IButton> realStatusButtons;
	List<IButton> fightButtons;
	
	/**
	 * Frame counter driving the countdown redraw every 30 frames.
	 */
	int waitTime;
	
	List<ISprite> actorSprites;
	List<ISprite> timeSprites;
	
	OPvpRules pvpRules;

	public void initBackButton() {
		backButton = new IButton(RF.LoadRes("recycle/button_back_0.png"),
				RF.LoadRes("recycle/button_back_1.png"));
		backButton.setX(33);
		backButton.setY(26);
		backButton.setZ(50);
		backButton.click = new ISound("sound/close.wav", 60);
	}

	/**
	 * Returns true on the frame the click starts the scene transition.
	 */
	public boolean updateBackButton() {
		if (backButton != null) {
			backButton.update();
			if (backButton.isClick()) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					
					@Override
					public void endDo(IPlane plane) {
						SPvp.this.dispose();
						IVal.scene = new SMain();
					}
				});
				return true;
			}
		}
		return false;
	}
	
	public void initBack() {
		backISprite = new ISprite(RF.LoadRes("PVP/back.jpg"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(5);
	}
	
	public void initTimeSprite() {
		timeSprite = new ISprite(124, 20, IColor.Transparent());
		timeSprite.x= 316f;
		timeSprite.y=100f;
		timeSprite.setZ(20);
	}
	
	public void drawTimeSprite() {
		timeSprite.clearBitmap();
		Bitmap bmp = RF.LoadRes("PVP/back_res.png");
		timeSprite.drawBitmap(bmp, 0, 0, true);
		// Shows the user's pvpTimes out of a limit of 5, right-aligned with a 10 px margin.
		String disString = "挑战次数："+RV.User.pvpTimes+"/5";
		int x = timeSprite.width-IFont.GetWidth(disString, 16)-10;
		int y = 4;
		timeSprite.drawText(RF.gc4().TColor()+"\\s[16]"+disString, x, y, 0, null);
		timeSprite.updateBitmap();
	}
	
	public void initViewPort() {
		// Vertical auto-scrolling container for the opponent rows; it must exist before drawActor
		// creates rows inside it.
		actorViewport = new IViewport(25f, 157f, 436, 484);
		actorViewport.setZ(30);
		actorViewport.dir = IViewport.Dir.Vertical;
		actorViewport.isAutoMove = true;
	}
	
	public void initRulesButton() {
		rulesButton = new IButton(RF.LoadRes("PVP/button_rules_0.png"),
				RF.LoadRes("PVP/button_rules_1.png"));
		rulesButton.setX(19);
		rulesButton.setY(103);
		rulesButton.setZ(25);
	}
	
	public void initResultButton() {
		resultButton = new IButton(RF.LoadRes("PVP/button_rus_0.png"),
				RF.LoadRes("PVP/button_rus_1.png"));
		resultButton.setX(108);
		resultButton.setY(103);
		resultButton.setZ(25);
		// Hidden from the start; update never updates it.
		resultButton.setVisible(false);
		
	}
	
	public void initSelectButton() {
		selectButton = new IButton(RF.LoadRes("PVP/button_sel_0.png"),
				RF.LoadRes("PVP/button_sel_1.png"));
		selectButton.setX(200);
		selectButton.setY(103);
		selectButton.setZ(25);
		selectButton.setVisible(false);
	}
	
	public void initAddButton() {
		addButton = new IButton(RF.LoadRes("PVP/button_add_0.png"),
				RF.LoadRes("PVP/button_add_1.png"));
		addButton.setX(433);
		addButton.setY(96);
		addButton.setZ(25);
	}
	
	OMessageBox addTimesBox;
	
	public void updateAddButton() {
		if (addButton != null) {
			addButton.update();
			if (addButton.isClick()) {
				// Only opens the dialog; its answer is read in update on later frames.
				addTimesBox = new OMessageBox("提示信息", "是否花费50钻石够买一次挑战次数？", "确定", "取消");
			}
		}
	}
	
	public void drawActor() {
		int index = 0;
		for (int i = 0; i < RV.pvplist.size(); i++) {
			CPVP dataTemp = RV.pvplist.get(i);
			// Type 2 marks the player's own entry (see getOur), which is drawn separately and
			// skipped here.
			if (dataTemp.type!=2) {
				ISprite temp = new ISprite(IBitmap.CBitmap(426, 106),actorViewport);
				drawSp(dataTemp, temp);
				actorSprites.add(temp);
				int x = 7;
				// index counts only drawn rows, so skipping the own entry leaves no gap: rows at y
				// = 18, 133, 248, ...
				int y = index * (106 + 9)+18;
				int z = 20;
				temp.x= x;
				temp.y=y;
				temp.setZ(z);
				index++;
				{
					IButton button = new IButton(RF.LoadRes("PVP/button_real_0.png"),
							RF.LoadRes("PVP/button_real_0.png"),"   ",actorViewport,true);
					button.setX(temp.x+344);
					button.setY(temp.y+11);
					button.setZ(21);
					button.tag = dataTemp;
					realStatusButtons.add(button);
				}
				{
					IButton button = new IButton(RF.LoadRes("PVP/button_chan_0.png"),
							RF.LoadRes("PVP/button_chan_1.png"),"   ",actorViewport,true);
					button.setX(temp.x+344);
					button.setY(temp.y+45);
					button.setZ(21);
					button.tag = dataTemp;
					fightButtons.add(button);
				}
				{
					ISprite timeDisSprite = new ISprite(IBitmap.CBitmap(270, 20),actorViewport);
					// Right-aligns the 270 px strip in the 426 px row: 7 + 156 = 163.
					timeDisSprite.x = temp.x+(temp.width-timeDisSprite.width);
					timeDisSprite.y = temp.y+80;
					timeDisSprite.setZ(30);
					// Stores the RV.pvplist index, not the row index, because drawTime looks the
					// entry up in RV.pvplist.
					timeDisSprite.tag = i;
					drawTime(timeDisSprite);
					timeSprites.add(timeDisSprite);
				}
			}
		}
	}

	public boolean updateFightButton() {
		for (int i = 0; i < realStatusButtons.size(); i++) {
			realStatusButtons.get(i).update();
			if (realStatusButtons.get(i).isClick()) {
				// The tag is read from fightButtons at the same index, which holds the same CPVP
				// as the clicked button.
				CPVP data = (CPVP) fightButtons.get(i).tag;
				// Switches scene directly without the sceneStart2 transition; returning true stops
				// update from touching the disposed buttons.
				dispose();
				IVal.scene = new SActor(data.actorData,false,false);
				return true;
			}
		}
		return false;
	}
	
	public void updateRealStatusButton() {
		for (int i = 0; i < fightButtons.size(); i++) {
			fightButtons.get(i).update();
			if (fightButtons.get(i).isClick()) {
				CPVP data = (CPVP) fightButtons.get(i).tag;
				//是否处于保护时间
				int realTimes = 300-(RV.time-data.actorData.pvpTimeSign);
				if (realTimes>0) {
					MainActivity.ShowToast("该玩家正在保护时间中...");
					break;
				}
				battleMC = data;
				// Copies the entry's mc onto actorData before battle; startPvp reads battleMC when
				// it runs.
				battleMC.actorData.pvpMc = data.mc;
				RV.rTask.runTask(startPvp);
				break;
			}
		}
	}

	CPVP battleMC = null;

	/**
	 * The scene switches to battle only when pvpStart returned true. On a JSONException, success keeps
	 * the value from the previous run.
	 */
	RT.Event startPvp = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			try {
				success = LPvp.pvpStart(battleMC.mc);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				SPvp.this.dispose();
				IVal.scene = new SBattleStartDouble(null, 2,battleMC.actorData, null);
			}
			return false;
		}
	};
	

	public void drawSp(CPVP data,ISprite sprite) {
		sprite.clearBitmap();
		sprite.drawBitmap(RF.LoadRes("PVP/back_actor.png"), 0,0, true);
		// num picks the rank icon; when that resource loads as null, the number itself is drawn
		// centred on x = 28.
		int num = data.mc;
		String nameString = data.actorData.name;
		int vipLevel = data.actorData.vipLevel;
		int power = data.actorData.power;
		String companyString = "无所属公司";
		int defTimes = data.actorData.pvpDef;
		//绘制排名
		Bitmap titleIcon = RF.LoadRes("PVP/icon_"+num+".png");
		
		Bitmap vipBitmap = RF.LoadRes("vip/vip_"+vipLevel+".png");
		Bitmap powerIcon = RF.LoadRes("PVP/icon_power.png");
		Bitmap defIconBitmap = RF.LoadRes("PVP/icon_def.png"); 
		
		sprite.drawBitmap(powerIcon, 61,44, true);
		sprite.drawBitmap(vipBitmap, 61,13,true);
		if (titleIcon!=null) {
			sprite.drawBitmap(titleIcon, 10,3,true);
		}else {
			int x = 28-IFont.GetWidth(num+"",16)/2;
			sprite.drawText("\\c[255,255,255]\\s[16]"+num, x, 16, 2, RF.gc1());
		}
		int defWidth = defIconBitmap.getWidth();
		sprite.drawBitmap(defIconBitmap, 11,51, true);
		sprite.drawText("\\c[255,13,100]\\s[18]"+nameString, 142, 16, 0, new IColor(202, 180, 190));
		sprite.drawText("\\c[242,213,192]\\s[18]"+power, 139, 53, 2, new IColor(133, 69, 69));
		
		int x = 110-IFont.GetWidth(companyString, 14)/2;
		int y = 80;
		String string = RF.colorToString(RF.getDefColorText());
		sprite.drawText("\\c["+string+"]\\s[14]"+companyString, x, y, 0, null);
		// Centres the defence count under the icon drawn at x = 11, using the icon's own width.
		x = defWidth/2 + 11- IFont.GetWidth(defTimes+"", 16)/2;
		y = 60;
		sprite.drawText("\\c[229,191,20]\\s[16]"+defTimes, x, y, 2, new IColor(121, 80, 70));
		sprite.updateBitmap();
	}
	
	/**
	 * First entry with type 2, or null when the list has none.
	 */
	public CPVP getOur() {
		for (int i = 0; i < RV.pvplist.size(); i++) {
			if (RV.pvplist.get(i).type==2) {
				return RV.pvplist.get(i);
			}
		}
		return null;
	}
	
	public void initOurSprite() {
		ourSprite = new ISprite(426, 106,IColor.Transparent());
		ourSprite.x = 30;
		ourSprite.y = 652;
		ourSprite.setZ(35);
		CPVP data = getOur();
		// Without an own entry, ourSprite stays a blank transparent sprite.
		if (data!=null) {
			drawSp(data, ourSprite);
		}
	}
	
	@Override
	public void Init() {
		// BGM volume is the saved music setting scaled by 75.
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music * 75);
		// The lists must exist before drawActor adds to them and before dispose iterates them.
		realStatusButtons = new ArrayList<IButton>();
		fightButtons = new ArrayList<IButton>();
		actorSprites = new ArrayList<ISprite>();
		timeSprites = new ArrayList<ISprite>();
		initBack();
		initBackButton();
		initAddButton();
		initResultButton();
		initRulesButton();
		initSelectButton();
		initTimeSprite();
		initViewPort();
		initOurSprite();
		drawActor();
		drawTimeSprite();
	}

	@Override
	public void update() {
		boolean bool = false;
		if (RF.updateTouch()==true){
			
		}else if (pvpRules!=null&&pvpRules.update()==true) {
			
		}else {
			// While the dialog is open it consumes every frame; once it closes, status 1 queues
			// the purchase and the box is cleared.
			if (addTimesBox!=null) {
				if (addTimesBox.update()) {
					return;
				}
				if (addTimesBox.status==1) {
					RV.rTask.runTask(event);
				}
				addTimesBox = null;
			}
			if (actorViewport!=null) {
				actorViewport.updateMove();
			}
			waitTime++;
			if (waitTime>=30) {
				//刷新时间器
				for (int i = 0; i < timeSprites.size(); i++) {
					ISprite temp = timeSprites.get(i);
					drawTime(temp);
				}
				
				waitTime = 0;
			}

			// A rules click opens the popup and skips the other buttons for this frame.
			rulesButton.update();
			if (rulesButton.isClick()) {
				pvpRules = new OPvpRules();
			}else {
				updateAddButton();
				bool = updateFightButton();
				
				// Skips the challenge and back buttons once the scene has already been switched.
				if (bool==false) {
					updateRealStatusButton();
					updateBackButton(); 
				}
			}
		}
		
	}

	@Override
	public void dispose() {
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}
		if (backButton != null) {
			backButton.dispose();
			backButton = null;
		}
		if (addButton != null) {
			addButton.dispose();
			addButton = null;
		}
		if (ourSprite != null) {
			ourSprite.dispose();
			ourSprite = null;
		}
		if (resultButton != null) {
			resultButton.dispose();
			resultButton = null;
		}
		if (rulesButton != null) {
			rulesButton.dispose();
			rulesButton = null;
		}
		if (selectButton != null) {
			selectButton.dispose();
			selectButton = null;
		}
		if (timeSprite != null) {
			timeSprite.dispose();
			timeSprite = null;
		}
		// Elements are disposed but the lists themselves are not cleared.
		for (int i = 0; i < fightButtons.size(); i++) {
			fightButtons.get(i).dispose();
		}
		for (int i = 0; i < realStatusButtons.size(); i++) {
			realStatusButtons.get(i).dispose();
		}
		for (int i = 0; i < actorSprites.size(); i++) {
			actorSprites.get(i).dispose();
		}
		for (int i = 0; i < timeSprites.size(); i++) {
			timeSprites.get(i).dispose();
		}
		if (actorViewport != null) {
			actorViewport.dispose();
			actorViewport = null;
		}
	}
	
	RT.Event event = new RT.Event() {
		// A Boolean, so null marks a run whose request threw; it is reset at the start of each
		// run.
		Boolean success;
		@Override
		public boolean event() {
			success = null;
			try {
				success = LGameInterface.pvpAddTimes();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			// success stays null when the request failed
			if (Boolean.TRUE.equals(success)) {
				MainActivity.ShowToast("兑换成功");
				// Redraws the counter from RV.User.pvpTimes.
				drawTimeSprite();
			}
			return false;
		}
	};

	public void drawTime(ISprite sprite) {
		sprite.clearBitmap();
		int index = (Integer) sprite.tag;
		// Same protection formula as the challenge check; at zero or below the sprite is left
		// cleared, so nothing shows.
		int realTimes = 300-(RV.time-RV.pvplist.get(index).actorData.pvpTimeSign);
		if (realTimes<=0) {
			sprite.updateBitmap();
		}else {
			// Right-aligned with a 10 px margin and centred vertically in the strip.
			String disTimeString = RF.makerTime(realTimes)+"后可挑战";
			int x = sprite.width-IFont.GetWidth(disTimeString, 16)-10;
			int y = sprite.height/2-IFont.GetHeight(disTimeString, 16)/2;
			String colString =""+ RF.colorToString(RF.getDefColorText());
			sprite.drawText("\\c["+colString+"]\\s[16]"+disTimeString, x, y, 0, null);
			sprite.updateBitmap();
		}
	}
}
