/*
 * Shows a mission result popup from the missionLose images: a mask, a rotating light, a banner,
 * three stars, a bobbing decoration strip and a panel with an OK button. Type 2 uses the taller
 * panel and adds three buttons in a row at y 432. update() is polled each frame and returns false
 * once the popup is closed. A click sets status (0 OK, 1 equip, 2 jewel, 3 pet), and the jewel and
 * pet buttons need levels 15 and 19. dispose frees the sprites and fires endTask once.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;

import game.root.RF;
import game.root.RV;

public class OMissionFiled {
	
	IButton okButton;
	
	IButton equipButton;
	
	IButton jewelButton;
	
	IButton petButton;
	
	ISprite zzISprite;
	
	ISprite backISprite;
	
	ISprite[] startSprites; // 包含三个星星
	
	ISprite backEffect;
	
	ISprite backAnim;
	
	ISprite backAnim2;
	
	/**
	 * Set by whichever button closed the popup, before dispose runs endTask, so the callback can
	 * read it.
	 */
	public int status;
	
	/**
	 * Called from dispose and then cleared, so it fires only once.
	 */
	public endDoFiled endTask; 
	
	/**
	 * True until dispose; update returns false from then on.
	 */
	boolean isdig;
	
	boolean isBattle;
	
	public OMissionFiled(int type) {
		// Only type 2 selects the layout with the extra buttons.
		if(type == 2) {
			isBattle = true;
		} else {
			isBattle = false;
		}
		startSprites = new ISprite[3]; 
		isdig = true;
		Init();
	}
	
	// 遮罩层
	public void initZZ() {
		zzISprite = RF.MakerMask(9999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}
	
	public void initBackISprite(int index) {
		// 使用index区分带按钮与不带按钮的背景
		if(index == 0) {
			backISprite = new ISprite(420, 294, IColor.Transparent());
		}
		if(index == 1) {
			backISprite = new ISprite(420, 454, IColor.Transparent());
		}
		backISprite.drawBitmap(RF.LoadRes("mission/missionLose/back"+index+".png"), 0, 0, true);
		// Centres the panel on the 480-wide screen: 240 - 210 = 30.
		int x = 240 - backISprite.width / 2;
		int y = 197;
		int z = 10001;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(z);
	}
	
	public void initBackAnim2(float y) {
		backAnim2 = new ISprite(480, 200, IColor.Transparent());
		backAnim2.x = 0;
		backAnim2.y = y;
		backAnim2.setZ(10003);
	}
	
	public void drawBackAnim2() {
		backAnim2.drawBitmap(RF.LoadRes("mission/missionLose/other_1.png"), 20, 0, true);
		backAnim2.drawBitmap(RF.LoadRes("mission/missionLose/other_2.png"), 388, 0, true);
		backAnim2.updateBitmap();
		float y = backAnim2.y;
		// Both targets come from the y captured before the loop, so each cycle swings between y +
		// 20 and y - 20 and does not drift.
		backAnim2.addAction(IPlane.action.move, 0, y + 20, 30);
		backAnim2.addAction(IPlane.action.wait, 20);
		backAnim2.addAction(IPlane.action.move, 0, y - 20, 30);
		backAnim2.addAction(IPlane.action.wait, 20);
		backAnim2.actionLoop = true;
	}
	
	
	public void initStart() {
		for(int i = 0;i < startSprites.length;i++) {
			ISprite temp = new ISprite(RF.LoadRes("mission/missionLose/star.png"));
			startSprites[i] = temp;
			startSprites[i].setZ(10005);
		}
		startSprites[0].x = 109;
		startSprites[0].y = 122;
		startSprites[1].x = 240 - startSprites[1].width / 2;
		startSprites[1].y = 104;
		// Mirrors star 0 across the centre; with a 60 px star, 480 - 60 - 109 = 311.
		startSprites[2].x = 480 - startSprites[2].width - startSprites[0].x;
		startSprites[2].y = 122;
	}
	
	public void initBackEffect() {
		backEffect = new ISprite(RF.LoadRes("mission/missionLose/top.png"));
		backEffect.x = 0;
		backEffect.y = 110;
		backEffect.setZ(10002);
	}
	
	public void initBackAnim() {
		backAnim = new ISprite(RF.LoadRes("mission/missionLose/back_light.png"));
		backAnim.x =  240 - backAnim.width / 2;
		backAnim.y = 114;
		backAnim.setZ(10000);
		backAnim.startRotate(5);
	}
	
	public void initOkButton(int y) {
		okButton = new IButton(RF.LoadRes("mission/missionLose/button_ok_0.png"),
				RF.LoadRes("mission/missionLose/button_ok_1.png"));
		int x = 240 - okButton.width() / 2;
		okButton.setX(x);
		okButton.setY(y);
		okButton.setZ(10004);
	}
	
	public void initEquipButton() {
		equipButton = new IButton(RF.LoadRes("mission/missionLose/button2_0.png"),
				RF.LoadRes("mission/missionLose/button2_1.png"));
		equipButton.setX(71);
		equipButton.setY(432);
		equipButton.setZ(10002);
	}
	
	public void initPetButton() {
		petButton = new IButton(RF.LoadRes("mission/missionLose/button1_0.png"),
				RF.LoadRes("mission/missionLose/button1_1.png"));
		petButton.setX(304);
		petButton.setY(432);
		petButton.setZ(10002);
	}
	
	public void initJewelButton() {
		jewelButton = new IButton(RF.LoadRes("mission/missionLose/button0_0.png"),
				RF.LoadRes("mission/missionLose/button0_1.png"));
		jewelButton.setX(187);
		jewelButton.setY(432);
		jewelButton.setZ(10002);
	}
	
	public void Init() {
		this.initZZ();
		this.initBackEffect();
		this.initBackAnim();
		this.initStart();
		if(isBattle) {
			this.initBackISprite(1);
			this.initJewelButton();
			this.initPetButton();
			this.initEquipButton();
			// OK drops to 578 in the type 2 layout so that it sits below the button row at 432.
			this.initOkButton(578);
			// initBackEffect must run first because this reads backEffect.y, which places the
			// strip at 90.
			this.initBackAnim2(backEffect.y - 20);
			this.drawBackAnim2();
		} else {
			this.initBackISprite(0);
			this.initOkButton(420);
			this.initBackAnim2(backEffect.y - 20);
			this.drawBackAnim2();
		}
	}
	
	public void updateOkButton() {
		if(okButton != null) {
			okButton.update();
			if(okButton.isClick()) {
				status = 0;
				dispose();
			}
		}
	}
	
	public void upadteEquipButton() {
		if(equipButton != null) {
			equipButton.update();
			if(equipButton.isClick()) {
				// Each button except OK restarts the map music at the saved volume times 75 before
				// closing.
				IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music *75);
				status = 1;
				dispose();
			}
		}
	}
	
	// 更新宝石按钮
	public void updateJewelButton() {
		if(jewelButton != null) {
			jewelButton.update();
			if(jewelButton.isClick()) {
				// Below the level the tap only shows a toast, and the popup stays open.
				if(RV.User.level.level >= 15) { // 宝石系统15级开启
					IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music *75);
					status = 2;
					dispose();
				} else {
					MainActivity.ShowToast("宝石系统15级开启");
				}
			}
		}
	}
	
	// 更新职业星盘按钮
	public void updatePetButton() {
		if(petButton != null) {
			petButton.update();
			if(petButton.isClick()) {
				if(RV.User.level.level >= 19) { // 职业星盘19级开启
					IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music *75);
					status = 3;
					dispose();
				} else {
					MainActivity.ShowToast("职业星盘19级开启");
				}
			}
		}
	}

	/**
	 * After a button disposes the popup its field is null, so the later update calls in the same
	 * frame skip it.
	 */
	public boolean update() {
		// 更新宝石、确定、职业星盘、角色装备按钮
		if(!isdig) {
			return false;
		}
		updateJewelButton();
		updateOkButton();
		updatePetButton();
		upadteEquipButton();
		return isdig;
	}
	
	// 结束执行的方法
	public interface endDoFiled {
		public void enddo();
	}
	
	/**
	 * The sprites are released first, then endTask runs, and isdig is cleared last.
	 */
	public void dispose() {
		if(equipButton != null) {
			equipButton.dispose();
			equipButton = null;
		}
		if(jewelButton != null) {
			jewelButton.dispose();
			jewelButton = null;
		}
		if(petButton != null) {
			petButton.dispose();
			petButton = null;
		}
		if(okButton != null) {
			okButton.dispose();
			okButton = null;
		}
		if(backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}
		if(backAnim != null) {
			backAnim.dispose();
			backAnim = null;
		}
		if(backEffect != null) {
			backEffect.dispose();
			backEffect = null;
		}
		for(int i = 0;i < startSprites.length;i++) {
			startSprites[i].dispose();
			startSprites[i] = null;
		}
		if(zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}
		if(backAnim2 != null) {
			backAnim2.dispose();
			backAnim2 = null;
		}
		if(endTask != null) {
			endTask.enddo();
			endTask = null;
		}
		isdig = false;
	}
	
}
