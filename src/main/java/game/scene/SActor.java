/*
 * Builds and runs the character screen for one actor, showing its equipment or dress slots, its
 * model in a viewport, a pet sprite, its name, level, power and six status lines. The constructor
 * draws everything once, and update() then handles touch each frame in a fixed order. Slot taps
 * open SBagSelect or an OEquipMsg panel. The two tab checks switch nowIndex and redraw the slots,
 * model and markers. The one-touch buttons run RT.Event tasks whose callbacks redraw the slots,
 * power, status and markers. Every scene change calls dispose() on this scene first.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.RectF;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CEquip;
import game.conf.CItemBase;
import game.data.DActor;
import game.data.DBag;
import game.data.DEquip;
import game.data.DItemBase;
import game.data.DPet;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LDisActor;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OEquipMsg;
import game.pet.DisPetAnim;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SActor extends SBase{
	/**
	 * The actor whose slots and stats are shown; when it is the same object as RV.User, the
	 * one-touch buttons and slot markers are enabled.
	 */
	DActor actorData;	 
	/**
	 * A 280x456 viewport at (104,161) that holds the model, the stage, the particles and the
	 * strength and copy buttons, so their coordinates are relative to it.
	 */
	IViewport actorViewport;
	ISprite backISprite,nameMsg,powerMsg,petSprite;
	LDisActor actor;
	//底座
	IParticle stageAnim;
	ISprite stageSprite;
	// 其它按钮
	IButton backButton,strButton,copyButton;
	//---
	List<ICheck> selectChecks = new ArrayList<ICheck>();
	// 状态
	ISprite[] statusISprites;
	ISprite copyISprite,tokenISprite;
	OEquipMsg equipMsg;
	/**
	 * Screen positions of the ten equipment slots and four dress slots; slot number n uses index
	 * n-1.
	 */
	int[] equipX;
	int[] equipY;
	int[] dressX;
	int[] dressY;
	List<ISprite> itemISprites = new ArrayList<ISprite>(),levelISprites = new ArrayList<ISprite>();
	/**0-装备 1 - 时装*/
	public int nowIndex;
	/**
	 * True for the player's own screen: back leads to SMain through a transition and slots react
	 * to taps; otherwise back leads to SPvp and slots are not processed.
	 */
	boolean isOur;
	/**
	 * isDress selects the dress tab at start; all sprites are created here, because Init() is
	 * empty.
	 */
	public SActor(DActor actorData,boolean isOur,boolean isDress) {
		this.actorData = actorData;	
		this.isOur = isOur;
		statusISprites = new ISprite[6];
		equipX = new int[10];
		equipY = new int[10];
		dressX = new int[6];
		dressY = new int[6];
		
		// Slots 1-5 go in the left column at x=17 and slots 6-10 in the right column at x=387,
		// sharing the rows y=121,220,319,418,517; for example slot 7 (i=6) sits at (387,220).
		for (int i = 0; i < 10; i++) {
			int[] y = new int[] { 121,220,319,418,517};			
			if(i <= 4){
				equipX[i] = 17;
			}else{
				equipX[i] = 387;
			}
			equipY[i] = y[i % 5];
		}
		// Only indices 0-3 are filled, two per column at y=200 and y=380; indices 4 and 5 stay 0
		// and are never read, because the dress loop stops at slot 4.
		for (int i = 0; i < 4; i++) {
			int[] y = new int[] { 200, 380,};
			if(i <= 1){
				dressX[i] = 17;
			}else{
				dressX[i] = 387;
			}
			dressY[i] = y[i % 2];
		}
		//默认显示
		nowIndex = 0;
		if(isDress){
			nowIndex = 1;
		}
		initBack();
		initCheck(isDress);
		initDisPower();
		initNameMsg();
		initStatusMsg();
		drawItemSprite();
		initActorViewPort();
		drawActor();
		initStageISprite();
		initPartical();
		initPetSprite();		
		// Each marker sits 55 px right of and 12 px above its equipment slot, for example (72,109)
		// for slot 1. updatePoint must run after the sprites exist.
		point = new ISprite[10];
		for (int i = 0; i < point.length; i++) {
			point[i] =new ISprite(RF.LoadRes("point.png"));
			point[i].x =equipX[i] + 55;
			point[i].y = equipY[i] -12;
			point[i].setZ(35);
		}
		updatePoint();
		levelAll = new IButton(RF.LoadRes("character/button_powup_0.png"),RF.LoadRes("character/button_powup_1.png"));
		levelAll.setX(140);
		levelAll.setY(570);
		levelAll.setZ(100);
		// Both one-touch buttons appear only on the user's own equipment tab; updateCheck keeps
		// this rule when the tabs switch.
		levelAll.setVisible(actorData == RV.User && !isDress);	
		equipAll = new IButton(RF.LoadRes("character/button_loadup_0.png"),RF.LoadRes("character/button_loadup_1.png"));
		equipAll.setX(280);
		equipAll.setY(570);
		equipAll.setZ(100);
		equipAll.setVisible(actorData == RV.User && !isDress);	
		
		// Each tutorial step queues a hint that points at the matching button.
		if(RF.isTeach(0, 18)) {
			RV.teach.addTask("点击\\c[210,20,20]一键装备\\c[57,58,63]。", equipAll);
		}
		if(RF.isTeach(0, 33)) {
				RV.teach.addTask("点击\\c[210,20,20]一键装备\\c[57,58,63]。", equipAll);
		}
		if(RF.isTeach(0, 49)) {
			RV.teach.addTask("点击\\c[210,20,20]一键强化\\c[57,58,63]。", levelAll);
		}
	}
	/**
	 * The one-touch upgrade and one-touch equip buttons; update() processes at most one of them
	 * per frame.
	 */
	IButton levelAll,equipAll;
	//返回
	public void initBack(){
		backISprite = new ISprite(RF.LoadRes("character/back.jpg"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(10);		
		// Besides the back button, this also creates the full-screen background at z 10, below
		// every other sprite.
		backButton = new IButton(RF.LoadRes("bag/backButton_0.png"), RF.LoadRes("bag/backButton_1.png"), "", null, true);
		backButton.setZ(16);
		backButton.setX(20);
		backButton.setY(23);
		backButton.click = new ISound("sound/close.wav",60);
	}
	/**
	 * The two checks are linked through setOtherCheck with the shared list, so they act as one tab
	 * group. Index 0 is equipment and index 1 is dress, which matches nowIndex and the indices
	 * read in updateCheck.
	 */
	public void initCheck(boolean isDress) {
		ICheck equipCheck = new ICheck(RF.LoadRes("character/check_1.png"), RF.LoadRes("character/check_0.png"), "  ", null,!isDress);
		equipCheck.setX(8);
		equipCheck.setY(73);
		equipCheck.setZ(15);
		String title = "装备";
		// The label is centred on the check image at font size 16, and the same offsets are reused
		// for the second check.
		int fx = equipCheck.width() / 2 - IFont.GetWidth(title, 16) / 2;
		int fy = equipCheck.height() / 2 - IFont.GetHeight(title, 16) / 2;
		ISprite tempISprite = equipCheck.getDrawISprite();
		tempISprite.drawText("\\c[255,255,255]\\s[16]" + title, fx, fy, 2, RF.gc1());
		tempISprite.updateBitmap();

		ICheck dressCheck = new ICheck(RF.LoadRes("character/check_1.png"), RF.LoadRes("character/check_0.png"), "  ", null,isDress);
		dressCheck.setX(108);
		dressCheck.setY(73);
		dressCheck.setZ(15);
		tempISprite = dressCheck.getDrawISprite();
		title = "时装";
		tempISprite.drawText("\\c[255,255,255]\\s[16]" + title, fx, fy, 2, RF.gc1());
		tempISprite.updateBitmap();
		
		selectChecks.add(equipCheck);
		selectChecks.add(dressCheck);
		equipCheck.setOtherCheck(selectChecks);
		dressCheck.setOtherCheck(selectChecks);
		(isDress ? dressCheck : equipCheck).setSelected(true);
	}
	/**-- 更新-
	 * @return - 是否刷新*/
	public boolean updateBackButton(){
		// Returns true when back was pressed, so that update() stops using this scene for the rest
		// of the frame.
		boolean result = false;
		if(backButton.isClick()){
			result = true;
			if(isOur){
				// For the own screen, disposal and the switch to SMain happen in the transition
				// callback; this keeps the scene alive while the transition plays.
				RF.sceneStart2(new IPlane.OnEndWait() {					
					@Override
					public void endDo(IPlane plane) {
						SActor.this.dispose();
						IVal.scene = new SMain();
					}
				});
			}else{
				dispose();
				IVal.scene = new SPvp();
			}
		}
		return result;
	}
	//-- 粒子
	public void initPartical(){
		Bitmap[] bmp = new Bitmap[]{RF.LoadRes("particle/grain1.png"),RF.LoadRes("particle/grain2.png")};
		// The particles live in actorViewport, so the rect is in viewport coordinates around the
		// stage area.
		stageAnim = new IParticle(bmp, 20,80,0,actorViewport);
		stageAnim.line = 150;	
		stageAnim.rect = new RectF(19,289,220,315);
		stageAnim.setZ(50);
	}
	/*** 更新操作*/
	public void updateCheck(){
		// Each check is updated and then tested; when mouseOn is set, the old slot sprites are
		// released and the slots, model and markers are rebuilt for that tab.
		selectChecks.get(0).update();
		if(selectChecks.get(0).mouseOn) {
			nowIndex = 0;
			// Unlike the constructor, isDress is not tested here, because nowIndex is already 0 on
			// this branch.
			levelAll.setVisible(actorData == RV.User);
			equipAll.setVisible(actorData == RV.User);
			disposeTokenSprite();
			drawItemSprite();
			drawActor();
			updatePoint();
		}
		selectChecks.get(1).update();
		if(selectChecks.get(1).mouseOn) {
			levelAll.setVisible(false);
			equipAll.setVisible(false);
			nowIndex = 1;
			disposeTokenSprite();
			drawItemSprite();
			drawActor();
			updatePoint();
		}
	}
	
	
	//-- 战力显示
	public void initDisPower(){
		powerMsg = new ISprite(100, 30, IColor.Transparent());
		powerMsg.x = 250;
		powerMsg.y = 175;
		powerMsg.setZ(20);
		drawDisPower();
	}
	
	public void drawDisPower(){
		powerMsg.clearBitmap();
		// Power is drawn as plain text at x=20, and the bitmap is cleared first so that redraws
		// after equipping do not overlap.
		int power = actorData.power;
		String powStr = power + "";
		powerMsg.drawText("\\c[255,255,255]\\s[16]" + powStr, 20, 0, 2, RF.gc1());
		powerMsg.updateBitmap();
	}
	//名字
	public void initNameMsg(){
		nameMsg = new ISprite(278, 42, IColor.Transparent());
		nameMsg.x = 108;
		nameMsg.y = 124;
		nameMsg.setZ(20);		
		String title = actorData.name;
		String lvString = "Lv." + actorData.level.level;
		// The name is centred on x=89 and the level text on x=230 (240 minus 10) inside the 278 px
		// sprite, each shifted by half its measured width.
		int fx = 89 - IFont.GetWidth(title, 20) / 2;
		int fy = 4 + 3;
		nameMsg.drawText("\\c[255,255,255]\\s[20]" + title, fx, fy, 2, RF.gc1());
		fx = 240 - IFont.GetWidth(lvString, 16) / 2 -10;
		fy = 4 + 4;
		nameMsg.drawText("\\c[255,255,255]\\s[16]" + lvString, fx, fy, 2, RF.gc1());
		nameMsg.updateBitmap();
	}
	//-- 状态
	public void initStatusMsg(){
		String colString = RF.colorToString(RF.getDefColorText());
		for (int i = 0; i < 6; i++) {
			// Two columns and three rows: x is 30 or 247 and y steps by 30 from 670, so i=3 is
			// drawn at (247,700).
			int x = i % 2 * 217 + 30;
			int y = i / 2 * 30 + 670;
			int z = 25;
			IColor color = IColor.Transparent();
			ISprite tempISprite = new ISprite(200, 27, color);
			tempISprite.x = x;
			tempISprite.y = y;
			tempISprite.setZ(z);
			// realStatus is recomputed before each line is read, so the status values shown are
			// the current ones.
			actorData.setRealStatus();
			DStatus realStatus = actorData.realStatus;
			String titleString = DStatus.statusName[i] + " + " + actorData.realStatus.status[i];
			int textX = tempISprite.width / 2 - IFont.GetWidth(titleString, 18) / 2;
			int textY = tempISprite.height / 2 - IFont.GetHeight(titleString, 18) / 2;
			tempISprite.drawText("\\c[" + colString + "]\\s[18]" + titleString, textX, textY, 0, IColor.Black());
			tempISprite.updateBitmap();
			statusISprites[i] = tempISprite;
		}
	}
	public void drawStatusMsg(){
		String colString = RF.colorToString(RF.getDefColorText());
		// Reuses the sprites from initStatusMsg and only redraws their text; this requires
		// initStatusMsg to have filled all six entries.
		for (int i = 0; i < statusISprites.length; i++) {
			ISprite tempISprite = statusISprites[i];
			tempISprite.clearBitmap();
			actorData.setRealStatus();
			DStatus realStatus = actorData.realStatus;
			String titleString = DStatus.statusName[i] + " + " + actorData.realStatus.status[i];
			int textX = tempISprite.width / 2 - IFont.GetWidth(titleString, 18) / 2;
			int textY = tempISprite.height / 2 - IFont.GetHeight(titleString, 18) / 2;
			tempISprite.drawText("\\c[" + colString + "]\\s[18]" + titleString, textX, textY, 0, IColor.Black());
			tempISprite.updateBitmap();
		}
	}
	public void disposeTokenSprite(){
		// Only the slot sprites are released here; drawItemSprite, which is always called right
		// after, also releases the level labels.
		for (int i = 0; i < itemISprites.size(); i++) {
			itemISprites.get(i).dispose();
		}
		itemISprites.clear();
	}	
	public void initPetSprite(){		
		// An empty first pet id means no pet is shown; if DisPetAnim returns null, petSprite stays
		// null and dispose skips it.
		if(actorData.userPets[0].length() > 0){
			DPet nowUsePet = actorData.findDPet(actorData.userPets[0]);
			petSprite = DisPetAnim.getPetSprite(nowUsePet);
			if(petSprite != null){
				// The sprite is horizontally centred in the viewport at x=244 and scaled to 0.4;
				// its bottom is kept 45 px above the viewport's bottom, so y = 572 - 0.4*height.
				petSprite.x = actorViewport.x + actorViewport.width / 2  ;
				petSprite.y = (int) (actorViewport.y + actorViewport.height - (petSprite.height * 0.4) - 45  );
				petSprite.zoomX = 0.4f;
				petSprite.zoomY = 0.4f;			
				petSprite.setZ(21);
			}
		}
	}
	//- ----------------装备周围的点 ---------
	/**装备是否需要跳*/
	public static boolean isJump() {
		 
		// Slot numbers 1-10 double as equipment types, so a bag item whose config type equals i
		// fits that slot.
		for (int i = 1; i <= 10; i++) {
			DEquip de = RV.User.equipsHashMap.getEquip(i);
			if (de == null) {
				// 这个位置没有装备
				for (DEquip equip : RV.User.bag.equipBag) {
					CEquip cp = equip.getCof();
					if (cp.type == i) {
						return true;
					}
				}
			} else {				 
				CEquip	cp = de.getCof();
				int nowL = de.getCof().lv;
				for (int j = 0; j < RV.User.bag.equipBag.size(); j++) {
					CEquip ce = RV.User.bag.equipBag.get(j).getCof();
					int zL = ce.lv;
					if(ce.type == cp.type){
						// 上位的装备 
						if(zL > nowL){
							return true;
						}
					}
				}
				// The upgrade cost is 2L²+3L+5 for equipment level L; for example L=4 costs
				// 32+12+5=49. An upgrade only counts while L is below twice the user's level minus
				// 1.
				int money = (de.level * 2 * de.level + de.level * 3 + 5);
				if (de.level < RV.User.level.level * 2 - 1 && RV.User.money >= money){
					return true;
				}
				if (de.canRank()){
					return true;
				}
			}
		}
		return false;
	}	
	/**-- 绘制装备**/
	public void drawItemSprite(){
		// Both lists are cleared before the rebuild, because each call appends a fresh sprite for
		// every slot.
		for (int i = 0; i < itemISprites.size(); i++) {
			itemISprites.get(i).dispose();
		}
		itemISprites.clear();
		for (int i = 0; i < levelISprites.size(); i++) {
			levelISprites.get(i).dispose();
		}
		levelISprites.clear();
		int[] x = null,y = null;
		int max = 0;
		// The loops below start at 1, so max is the last slot plus one: dress slots 1-4 and
		// equipment slots 1-10.
		if(nowIndex == 1){
			max = 5;
			x = dressX;
			y = dressY;
		}
		if(nowIndex == 0){
			max= 11;
			x = equipX;
			y = equipY;
		}
		for (int i = 1; i < max; i++) {
			DItemBase data = null;
			if(nowIndex == 0){
				 data = actorData.equipsHashMap.getEquip(i);
			}else{
				data = actorData.dressHashMap.getDress(i);
			}
			// An empty slot gets a placeholder image for that slot and a null tag; updateToken
			// uses the null tag to tell empty slots apart.
			if (data == null) {
				ISprite tempISprite;
				if(nowIndex == 1){
					tempISprite = new ISprite(RF.LoadRes("character/dress_none_" + (i - 1) + ".png"));
				}else{
					tempISprite = new ISprite(RF.LoadRes("character/equip_none_" + (i - 1) + ".png"));
				}
				tempISprite.x = x[i - 1];
				tempISprite.y = y[i - 1];
				tempISprite.setZ(30);
				tempISprite.tag = null;
				itemISprites.add(tempISprite);
			} else {
				// An occupied slot gets an 80x80 sprite that LItemDis draws the item into at the
				// slot position. Its tag keeps the item for updateToken.
				ISprite tempISprite = new ISprite(80, 80, IColor.Transparent());
				CItemBase itemData;
				if(nowIndex == 1){
					itemData = data.findConf(data.id, DBag.itemType.dress);
				}else{
					itemData = data.findConf(data.id, DBag.itemType.equip);
				}
				LItemDis dis = new LItemDis(false, true, itemData, null, false, 0, false, true,
						tempISprite, x[i - 1], y[i - 1], 30);
				// Only equipment has a level label: a strip as wide as the info sprite, placed
				// just under it and 5 above it in z.
				if (data instanceof DEquip) {
					DEquip dataDEquip = (DEquip) data;
					int level = dataDEquip.level;
					ISprite sprite = new ISprite(dis.msgISprite.width, 20, IColor.Transparent());
					sprite.x = dis.msgISprite.x;
					sprite.y = dis.msgISprite.y + dis.msgISprite.height;
					sprite.setZ(dis.msgISprite.z + 5);
					String levelString = dataDEquip.level + "级";
					// The extra 20 widens the span that is centred beyond the text alone, to leave
					// room for the rank image drawn inline before the level text.
					int Ax = sprite.width / 2 - (IFont.GetWidth(levelString, 14) + 20) / 2;
					int Ay = 0;
					String colString = RF.colorToString(RF.getDefColorText());
					sprite.drawText("\\c[" + colString + "]\\s[14]\\b[res/rank_" + dataDEquip.rank + ".png]"+ levelString, Ax, Ay, 0, null);
					sprite.updateBitmap();
					levelISprites.add(sprite);
				}		
				tempISprite.tag = data;	
				itemISprites.add(tempISprite);
			}
		}
	}
	//-- 周围点
	/**周围点*/
	ISprite []point ;
	private void updatePoint() {
		// Marker i-1 belongs to slot i, because readOne takes the slot number.
		for (int i = 0; i < 10; i++) {
			point[i].visible = readOne(i + 1);
		}
	}
	/**该位置是否有可穿戴、可强化或可升阶的装备*/
	private boolean readOne(int i) {
		boolean result = false;
		// Markers are shown only for the user's own actor on the equipment tab. The checks repeat
		// isJump but look at actorData's slots, and this path is reached only when actorData is
		// RV.User.
		if(actorData != RV.User )return result;
		if( nowIndex == 1) return result;
		DEquip de = actorData.equipsHashMap.getEquip(i);
		if (de == null) {
			// 这个位置没有装备
			for (DEquip equip : RV.User.bag.equipBag) {
				CEquip cp = equip.getCof();
				if (cp.type == i) {
					result = true;
					return result;
				}
			}
		} else {
			
			CEquip	cp = de.getCof();
			int nowL = cp.lv;
			for (int j = 0; j < RV.User.bag.equipBag.size(); j++) {
				CEquip ce = RV.User.bag.equipBag.get(j).getCof();
				int zL = ce.lv;
				if(ce.type == cp.type){
					// 上位的装备 
					if(zL > nowL){
						result = true;
						return result;
					}
				}
			}
			// This uses the same cost formula and level cap as isJump, so the markers and isJump
			// agree for the user.
			int money = (de.level * 2 * de.level + de.level * 3 + 5);
			if (de.level < RV.User.level.level * 2 - 1 && RV.User.money >= money) {
				result = true;
				return result;
			}
			if (de.canRank()) {
				result = true;
				return result;
			}
		}
		return result;
	}
	public void initActorViewPort(){
		actorViewport = new IViewport(104, 161, 280, 456);
		actorViewport.setZ(20);
	}
	public void initStrButton(){
		strButton = new IButton(RF.LoadRes("character/button_powup_0.png"), RF.LoadRes("character/button_powup_1.png"), "", actorViewport, true);
		strButton.setZ(20);
		// Without a pet, the button is centred in the viewport (140 minus half its width); with a
		// pet, it moves to x=49. It is created hidden.
		if(actorData.usePet == null){
			int x = actorViewport.width / 2 - strButton.width() / 2 ;
			strButton.setX(x);
			strButton.setY(416);
		}else{
			strButton.setX(49);
			strButton.setY(416);
		}
		strButton.setVisible(false);
	}
	
	public void initCopyButton(){
		copyButton = new IButton(RF.LoadRes("character/button_copy_0.png"), RF.LoadRes("character/button_copy_1.png"), "", actorViewport, true);
		copyButton.setX(128);
		copyButton.setY(8);
		copyButton.setZ(20);
		
		// A 121x20 tag at (9,11) in the viewport: the background image first, then the actor's uid
		// centred in white at size 14.
		copyISprite = new ISprite(IBitmap.CBitmap(121, 20), actorViewport);
		copyISprite.x = 9;
		copyISprite.y = 11;
		copyISprite.setZ(20);
		copyISprite.drawBitmap(RF.LoadRes("character/pvp_user_id_back.png"), 0, 0, true);
		String copyString = "用户编号" + actorData.uid;
		int x = copyISprite.width / 2 - IFont.GetWidth(copyString, 14) / 2;
		copyISprite.drawText("\\c[255,255,255]\\s[14]" + copyString, x, 2, 0, null);
		copyISprite.updateBitmap();
	}
	
	public void updateCopyButton(){
		if(copyButton != null){
			copyButton.update();
			// A click stores the uid in RV.saveUid and shows a toast.
			if(copyButton.isClick()){
				RV.saveUid = actorData.uid ;
				MainActivity.ShowToast("复制成功了");
			}
		}
		
	}
	
	//基地
	public void initStageISprite(){
		// z 11 keeps the stage under the model, which uses z 15 or 35 in the same viewport.
		stageSprite = new ISprite(RF.LoadRes("character/back_stage.png"), actorViewport);
		stageSprite.x = 3;
		stageSprite.y = 230;
		stageSprite.setZ(11);
	}
	//- ---外形
	public void drawActor(){
		int x = 0,y = 0;
		// On the equipment tab, the model and both viewport buttons are rebuilt every time. Old
		// instances are disposed first, so repeated tab switches do not stack sprites.
		if(nowIndex == 0){
			// 外形
			if(actor != null){
				actor.dispose();
				actor = null;
			}
			// The setY(25) here is overwritten by the final setY below, which uses 35 without a
			// pet or 75 with one.
			actor = new LDisActor(actorData, actorViewport);
			actor.setY(25);
			actor.setZ(15);
			if (actorData.usePet == null) {
				actor.setZoomX(0.45f);
				actor.setZoomY(0.45f);
				// For example, with a 280 px viewport and a model 100 px wide after scaling, x =
				// 140 - 50 = 90. With a pet, the model moves 30 px further left.
				x = actorViewport.width / 2 - actor.getWidth() / 2 ;
				y = 35;
			} else {
				actor.setZoomX(0.4f);
				actor.setZoomY(0.4f);
				x = actorViewport.width / 2 - actor.getWidth() / 2 - 30;
				y = 75;
			}
			if(strButton != null){
				strButton.dispose();
			}
			if(copyButton != null){
				copyButton.dispose();
			}
			if(copyISprite != null){
				copyISprite.dispose();
			}
			if(isOur){
				initStrButton();
				
			}else{
				initStrButton();
			}			
			initCopyButton();
		}else if(nowIndex == 1){
			// The dress tab drops the strength button, copy button and uid tag, so none of them
			// exist while nowIndex is 1.
			if(actor != null){
				actor.dispose();
				actor = null;
				//-
				if(strButton != null){
					strButton.dispose();
					strButton = null;
				}
				if(copyButton != null){
					copyButton.dispose();
					copyButton = null;
				}
				if(copyISprite != null){
					copyISprite.dispose();
					copyISprite = null;
				}
			}
			actor = new LDisActor(actorData, actorViewport);
			actor.setY(25);
			actor.setZ(15);
			if (actorData.usePet == null) {
				actor.setZoomX(0.45f);
				actor.setZoomY(0.45f);
				x = actorViewport.width / 2 - actor.getWidth() / 2 ;
				y = 35;
			} else {
				actor.setZoomX(0.4f);
				actor.setZoomY(0.4f);
				x = actorViewport.width / 2 - actor.getWidth() / 2 - 30;
				y = 75;
			}
			// The model is raised to z 35 on the dress tab, above the stage and pet.
			actor.setZ(35);
		}
		actor.setX(x);
		actor.setY(y);
	}
	@Override
	public void Init() {
	}	 
	/** 更新- 装备控制
	 * @return - 是否切换了场景*/
	public boolean updateToken(){
		boolean result = false;
		// Index i maps to slot i+1, because drawItemSprite adds one sprite per slot in ascending
		// order.
		for (int i = 0; i < itemISprites.size(); i++) {
				ISprite tempISprite = itemISprites.get(i);
				if (tempISprite.isSelected()) {
					// The touch-up flag is consumed here, so no other control reacts to the same
					// release.
					if(IInput.OnTouchUp){
						IInput.OnTouchUp = false;
						IAudio.PalyerSE("sound/link.wav",60);
						if (tempISprite.tag == null) {						
							//没有装备
							dispose();
							if(nowIndex == 0){
								IVal.scene = new SBagSelect(DBag.itemType.equip, i + 1, null);
							}else{
								IVal.scene = new SBagSelect(DBag.itemType.dress, i + 1, null);
							}
							result = true;
							break;
						} else {		 					
							// Any occupied dress slot also opens the bag to pick a dress. Only
							// equipment opens the detail panel.
							if(nowIndex != 0){
								dispose();
								IVal.scene = new SBagSelect(DBag.itemType.dress, i + 1, null);
								result = true;
								break;
							}
							DEquip data = (DEquip) tempISprite.tag;
							DEquip dataDEquip = data;
							CEquip equipConf = (CEquip) dataDEquip.findConf(dataDEquip.id,
									DBag.itemType.equip);
							// Suit items open the panel in mode 3 and others in mode 1. While
							// equipMsg is set, update() gives it the whole frame.
							if (Integer.valueOf(equipConf.suit) != 0) {
								equipMsg = new OEquipMsg(data, 3,this);
							} else {
								equipMsg = new OEquipMsg(data, 1,this);
							}
							// The panel reports through equipMsgEnd, which clears equipMsg again.
							equipMsg.end = equipMsgEnd;
						}
					}
				}
			}
		return result;
	}
	//-- 装备信息关闭
	OEndDo equipMsgEnd = new OEndDo() {
		@Override
		public void endDo(Object object) {
			// A null result means the panel closed normally, and the slots, power, status and
			// markers are redrawn. A result of 1 leaves for the bag, filtered to the item's slot
			// type, excluding the item shown.
			if (object != null) {
				if (((Integer) object).intValue() == 1) {
					int type = LBase.getEquipConfWithID(equipMsg.itemData.id).type;
					List<String> notDisStrings = new ArrayList<String>();
					notDisStrings.add(equipMsg.itemData.oneKey);
					SActor.this.dispose();
					IVal.scene = new SBagSelect(DBag.itemType.equip, type, notDisStrings);
				}
			} else {
				drawItemSprite();
				drawDisPower();
				drawStatusMsg();
				updatePoint();
			}
			// Clearing this returns frame input to the rest of update().
			equipMsg = null;
			if(RF.isTeach(0, 55)) {
				RV.teach.addTask("点击\\c[210,20,20]返回\\c[57,58,63]", backButton);
			}
		}
	};
	//-
	//-- 任务
	/**一键穿装备-max*/
	RT.Event equipMaxAll = new RT.Event() {
		// event() stores the server result in b and callBackEvent reads it. A JSONException leaves
		// b false, so nothing is redrawn.
		boolean b ;
		@Override
		public boolean event() {
			b = false;
			try {
				b =  LGameInterface.equipMaxAll();
			} catch (JSONException e) {				 
				e.printStackTrace();
			}	
			return false;
		}
		@Override
		public boolean callBackEvent(){
			// The view is refreshed only after a successful call, because equipping changes slots,
			// power and status.
			if(b){
				IAudio.PalyerSE("music/system/equip.wav",RV.saveData.sound * 60);
				
				drawItemSprite();
				drawDisPower();
				drawStatusMsg();
				updatePoint();
				if(RF.isTeach(0, 19)) {
					RV.teach.addTask("点击\\c[210,20,20]一键强化\\c[57,58,63]。", levelAll);	
				}
				if(RF.isTeach(0, 34)) {
					RV.teach.addTask("点击\\c[210,20,20]一键强化\\c[57,58,63]。", levelAll);	
				}
			}
			return false;
		};
	};
	RT.Event levelUpAll = new RT.Event() {
		boolean b ;
		@Override
		public boolean event() {
			b = false;
			try {
				b =  LGameInterface.equipLevelupAll();
			} catch (JSONException e) {				 
				e.printStackTrace();
			}	
			return false;
		}
		@Override
		public boolean callBackEvent(){
			if(b) {
				RF.flash(IColor.White(), 120);
				IAudio.PalyerSE("sound/equip.wav", RV.saveData.sound * 80);	
				MainActivity.ShowToast("装备强化完毕");
				drawItemSprite();
				drawDisPower();
				drawStatusMsg();
				updatePoint();
				if(RF.isTeach(0, 20)) {
					 RV.teach.addTask("嗯哼，看起来你已经很厉害啦，可以轻松搞定刚才的\\c[210,20,20]任务\\c[57,58,63]了。");
					 RV.teach.addTask("点击\\c[210,20,20]返回\\c[57,58,63]。",backButton);
				}
				if(RF.isTeach(0, 35)) {
					 RV.teach.addTask("看起来现在可以轻松面对之后的挑战了呢。");
					 RV.teach.addTask("点击\\c[210,20,20]返回\\c[57,58,63]。",backButton);
				}
				// Index 5 is the sprite for equipment slot 6.
				if(RF.isTeach(0, 50)) {
					RV.teach.addTask("点击\\c[210,20,20]轻奢手包\\c[57,58,63]。", itemISprites.get(5));	
				}
			}
			return false;
		};
	};
	@Override
	public void update() {
		// The guards are checked in order: touch handled elsewhere, then the open equipment panel,
		// then back. Each return ends the frame for this scene before later controls see input.
		if( RF.updateTouch()) return;
		if(equipMsg != null)if(equipMsg.update())return;
		stageAnim.update();
		if(updateBackButton())return;
		updateCheck();
		// Slot taps are ignored when viewing another player's actor.
		if(isOur)
			if(updateToken())return;
		// Upgrade takes precedence: on a frame where it is clicked, equipAll and the copy button
		// are not updated.
		levelAll.update();
		if(levelAll.isClick()){
			RV.rTask.runTask(levelUpAll);
		}else{
			equipAll.update();
			if(equipAll.isClick()){
				RV.rTask.runTask(equipMaxAll);
			}else{
				updateCopyButton();
			}			
		}
	}
	
	
	
	@Override
	public void dispose() {
		// Every sprite, button and viewport this scene created is released here. After this, point
		// is null, so update and updatePoint must not run again.
		if(actor != null)actor.dispose();
		if(stageAnim != null) stageAnim.dispose();
		if(actorViewport != null)actorViewport.dispose();
		if(backButton != null)backButton.dispose();
		if(backISprite != null)backISprite.dispose();
		if(copyButton != null)copyButton.dispose();		
		for (int i = 0; i < itemISprites.size(); i++) {
			itemISprites.get(i).dispose();
		}
		if(nameMsg != null) nameMsg.dispose();
		if(powerMsg != null) powerMsg.dispose();
		if(petSprite != null) petSprite.dispose();
		for (int i = 0; i < statusISprites.length; i++) {
			if(statusISprites[i] != null){
				statusISprites[i].dispose(); 
			}
		}
		for (int i = 0; i < selectChecks.size(); i++) {
			selectChecks.get(i).dispose();
		}
		for (int i = 0; i < levelISprites.size(); i++) {
			levelISprites.get(i).dispose();  
		}
		if(tokenISprite != null)tokenISprite.dispose();
		for (int i = 0; i < point.length; i++) {
			point[i].dispose();
		}
		point = null;
		equipAll.dispose();
		levelAll.dispose();
	}

}
