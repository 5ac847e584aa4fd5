/*
 * Builds the second character-creation screen: the player picks a character type from a
 * horizontally scrolling row of checks, sees its description and an outfit preview, and types or
 * randomly generates a name. Init must create the check viewport before the checks, the actor
 * viewport before the preview and particles, and the text sprite before the first description is
 * drawn. Each frame, update feeds touch input first to an open message box and then to the
 * buttons. The chosen type and name are stored in RV.DActorTransfUse. The name is checked through
 * the nameCheck task before the scene is disposed and replaced by step 3.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.RectF;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CCharacter;
import game.conf.CDress;
import game.data.DDressTransfer;
import game.logic.LBase;
import game.logic.LDisActor;
import game.logic.LGameInterface;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class SCreateActorStep2 extends SBase {
	/**
	 * Holds the type checks in RV.actorDefaultCharacters order. Each check keeps its CCharacter in
	 * tag and is handed this same list through setOtherCheck while the list is still being filled.
	 */
	List<ICheck> checks;
	LDisActor actor;
	ISprite backISprite, textSprite, nameSprite, nameBox,
			diceButton,stageISprite;
	IButton nextButton, lastButton, returnButton;
	IParticle actorUse;
	IViewport checkViewport, actorViewport;
	/**
	 * nameString stays null until the player types a name or rolls the dice. errorMsg is written
	 * by nameCheck and read in its callback.
	 */
	String pathString, nameString, errorMsg;
	int nowSelect;
	OMessageBox errorMsgBox;
	/**
	 * event() asks LGameInterface to check the name for the player's sid. A JSONException is only
	 * printed and leaves errorMsg as it was. callBackEvent() then shows the message box if
	 * errorMsg is non-null, and otherwise disposes this scene and moves to step 3.
	 */
	RT.Event nameCheck = new RT.Event() {

		@Override
		public boolean event() {
			try {
				errorMsg = LGameInterface.nameCheck(RV.player.sid,
						nameString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (errorMsg != null) {
				initErrorMsg(errorMsg);
			} else {
				dispose();
				IVal.scene = new SCreateActorStep3();
			}
			return false;
		}
	};

	public void initBackSp() {
		backISprite = new ISprite(
				RF.LoadRes(pathString + "step_2/back.png"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(5);
	}

	public void initBackButton() {
		returnButton = new IButton(RF.LoadRes(pathString
				+ "button_back_0.png"), RF.LoadRes("button_back_1.png"));
		returnButton.setZ(35);
		returnButton.setX(33);
		returnButton.setY(24);
	}

	public void initParticel() {
		Bitmap[] bmp = { RF.LoadRes("particle/grain1.png"),
				RF.LoadRes("particle/grain2.png") };
		// The particles draw inside actorViewport, so initActorViewPort must run before this, as
		// it does in Init.
		actorUse = new IParticle(bmp, 20, 60, 0, actorViewport);
		actorUse.line = 200;
		actorUse.rect = new RectF(10, 279, 190, 400);
		actorUse.setZ(50);

	}

	public void initNextButton() {
		nextButton = new IButton(RF.LoadRes(pathString
				+ "button_next_0.png"), RF.LoadRes(pathString
				+ "button_next_1.png"));
		nextButton.setZ(35);
		nextButton.setX(350);
		nextButton.setY(730);
	}

	public void initCheckViewPort() {
		// The viewport is 224 wide and the checks sit 93 apart (x = 6, 99, 192, 285, ...), so from
		// the fourth check onward the checks start past the right edge and are reached only by
		// horizontal scrolling.
		checkViewport = new IViewport(246, 214, 224, 300);
		checkViewport.setZ(30);
		checkViewport.isAutoMove = true;
		checkViewport.dir = IViewport.Dir.Horizontal;
	}

	public void initTitleCheck() {

		for (int i = 0; i < RV.actorDefaultCharacters.size(); i++) {
			CCharacter dataCCharacter = RV.actorDefaultCharacters.get(i);
			// Only the first check (i == 0) starts selected.
			ICheck tempCheck = new ICheck(RF.LoadRes(pathString
					+ "step_2/button_title_1.png"), RF.LoadRes(pathString
					+ "step_2/button_title_0.png"), "   ", checkViewport,
					i == 0);
			ISprite tempSprite = tempCheck.getDrawISprite();
			String nameString = dataCCharacter.character;
			int width = IFont.GetWidth(nameString, 18);
			int height = IFont.GetHeight(nameString, 18);
			// Centres the label and lifts it 5 px. For example, a 90-wide sprite with 36-wide text
			// gives x = 45 - 18 = 27.
			int x = tempSprite.width / 2 - width / 2;
			int y = tempSprite.height / 2 - height / 2 - 5;
			tempSprite.drawText(
					"\\c[255,255,255]" + "\\s[18]" + nameString, x, y, 2,
					RF.gc1());
			tempSprite.updateBitmap();
			tempCheck.tag = dataCCharacter;
			tempCheck.setOtherCheck(checks);
			tempCheck.setX(i * 93 + 6);
			tempCheck.setY(4);
			tempCheck.setZ(35);
			checks.add(tempCheck);
		}
	}

	/**
	 * Clears and redraws five lines at x = 73 for the given check's CCharacter. The last line
	 * joins, with no separator, the charaString of every boyConf entry whose jobId equals the type
	 * id. Setting opacity to 0 before fadeTo restarts the fade-in on each redraw. The method also
	 * records the type id as nowKindef.
	 */
	public void reDrawTextSprite(ICheck checks) {
		textSprite.clearBitmap();
		CCharacter dataTemp = (CCharacter) checks.tag;
		String charaString = dataTemp.character;
		String speicalString = dataTemp.speciallty;
		String statusString = dataTemp.satus;
		String otherString = dataTemp.other;
		String boyString = "";
		for (int i = 0; i < RV.boyConf.size(); i++) {
			if (dataTemp.id == RV.boyConf.get(i).jobId) {
				boyString += RV.boyConf.get(i).charaString;
			}
		}
		String colString = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c[" + colString + "]" + "\\s[16]" + charaString, 73,
				12, 0, null);
		textSprite.drawText("\\c[" + colString + "]" + "\\s[16]" + statusString, 73,
				44, 0, null);
		textSprite.drawText("\\c[" + colString + "]" + "\\s[16]" + speicalString, 73,
				80, 0, null);
		textSprite.drawText("\\c[" + colString + "]" + "\\s[16]" + otherString, 73,
				115, true, 200);
		textSprite.drawText("\\c[" + colString + "]" + "\\s[16]" + boyString, 73,
				165, 0, null);
		textSprite.opacity = 0;
		textSprite.fadeTo(1, 20);
		textSprite.updateBitmap();

		RV.DActorTransfUse.nowKindef = dataTemp.id;

	}

	/**
	 * Each check that reports mouseOn after its update triggers a redraw. nowSelect is the 1-based
	 * index of that check.
	 */
	public void updateTitleCheck() {
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			if (checks.get(i).mouseOn) {
				reDrawTextSprite(checks.get(i));
				nowSelect = i + 1;
			}
		}

	}

	public void initLastButton() {

		lastButton = new IButton(RF.LoadRes(pathString
				+ "button_fallback_0.png"), RF.LoadRes(pathString
				+ "button_fallback_1.png"));
		lastButton.setX(30);
		lastButton.setY(730);
		lastButton.setZ(35);
	}

	public void initActorViewPort() {
		actorViewport = new IViewport(20, 220, 202, 462);
		actorViewport.setZ(35);
	}

	public void initActorDis() {
		stageISprite = new ISprite(RF.LoadRes(pathString
				+ "step_2/effect_back.png"), actorViewport);
		// Centres the stage image horizontally and places its bottom 10 px above the viewport's
		// bottom edge.
		int x = actorViewport.width / 2 - stageISprite.width / 2;
		int y = actorViewport.height - stageISprite.height - 10;
		stageISprite.setXY(x, y);
		stageISprite.setZ(20); 
		
		// Slots 0 to 2 receive the hair, face and dress configs looked up by the ids in
		// RV.DActorTransfUse. Slot 3 is left null.
		DDressTransfer[] dressDatas = new DDressTransfer[4];
		CDress dress1 = LBase
				.getDressConfWithID(RV.DActorTransfUse.nowHairId);
		CDress dress2 = LBase
				.getDressConfWithID(RV.DActorTransfUse.nowFaceId);
		CDress dress3 = LBase
				.getDressConfWithID(RV.DActorTransfUse.nowDressId);
		dressDatas[0] = new DDressTransfer(dress1);
		dressDatas[1] = new DDressTransfer(dress2);
		dressDatas[2] = new DDressTransfer(dress3);
		actor = new LDisActor(dressDatas, actorViewport);
		// The x position is computed from the centred width plus 55, before the 0.5 zoom is
		// applied.
		x = actorViewport.width / 2 - actor.getWidth() / 2 + 55;
		y = 20;
		actor.setZoomX(0.5f);
		actor.setZoomY(0.5f);
		
		actor.setX(x);
		actor.setY(y);
		
		actor.setZ(40);
	}

	public void initNameBox() {
		nameBox = new ISprite(152, 32, IColor.Transparent());
		nameBox.drawBitmap(RF.LoadRes(pathString
				+ "step_2/back_nameBox.png"), 0, 0, true);
		nameBox.x = 260;
		nameBox.y = 389;
		nameBox.setZ(35);
		String nameBoxDisString = RV.DActorTransfUse.nowUseName;
		// Shows the placeholder string when no name has been stored yet.
		if (nameBoxDisString == null) {
			nameBoxDisString = "请输入姓名";
		}
		int MesWidth = IFont.GetWidth(nameBoxDisString, 18);
		int MesHeight = IFont.GetHeight(nameBoxDisString, 18);
		int x = nameBox.width / 2 - MesWidth / 2;
		int y = nameBox.height / 2 - MesHeight / 2 - 3;
		nameBox.drawText("\\c[50,50,50]" + "\\s[18]" + nameBoxDisString, x, y,
				0, null);

		diceButton = new ISprite(RF.LoadRes(pathString
				+ "step_2/icon_dice.png"));
		diceButton.x = 417;
		diceButton.y = 385;
		diceButton.setZ(35);

		nameSprite = new ISprite(141, 35, IColor.Transparent());
		nameSprite.x = 256;
		nameSprite.y = 348;
		nameSprite.setZ(35);
		// This local variable shadows the field of the same name. It is used only for the label,
		// so the field stays untouched.
		String nameString = "请输入姓名：";
		y = nameSprite.height / 2 - IFont.GetHeight(nameString, 18) / 2;
		String colString = RF.colorToString(RF.getDefColorText());
		nameSprite.drawText("\\c[" + colString + "]" + "\\s[22]" + nameString, 0, y,
				0, null);
		nameSprite.updateBitmap();
	}

	/**
	 * Repaints the box background and then the field nameString. Callers assign nameString before
	 * calling.
	 */
	public void drawNameBox() {
		nameBox.clearBitmap();
		nameBox.drawBitmap(RF.LoadRes(pathString
				+ "step_2/back_nameBox.png"), 0, 0, true);
		int MesWidth = IFont.GetWidth(nameString, 18);
		int MesHeight = IFont.GetHeight(nameString, 18);
		int x = nameBox.width / 2 - MesWidth / 2;
		int y = nameBox.height / 2 - MesHeight / 2 - 3;
		nameBox.drawText("\\c[50,50,50]" + "\\s[18]" + nameString, x, y,
				0, null);
		nameBox.updateBitmap();

	}

	public void updateNameBox() {
		// Clearing OnTouchUp consumes the touch, so later handlers in the same frame do not react
		// to it.
		if (nameBox != null && nameBox.isSelected() && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			String LastNameString = RV.DActorTransfUse.nowUseName;
			if (LastNameString != null) {
				if (LastNameString.length() == 0) {
					LastNameString = "请输入姓名";
				}
			} else {
				LastNameString = "请输入姓名";
			}
			// Opens text input prefilled with the stored name or the placeholder. Input of 7 or
			// more characters is rejected with a toast, and nameString is reset to the
			// placeholder, which updateNextButton treats as no name. nowUseName is not changed in
			// that branch.
			MainActivity.InputText(LastNameString, new MainActivity.inputOver() {
				@Override
				public void endInput(String inputString) {
					if (inputString.length() >= 7) {
						MainActivity.ShowToast("请输入姓名");
						nameString = "请输入姓名";
						drawNameBox();
					} else {
						nameString = inputString;
						RV.DActorTransfUse.nowUseName = nameString;
						drawNameBox();
					}

				}
			}, 1);
		}
	}

	/**
	 * Builds a name from one entry of x followed by one or two entries of m. times is 2 or 3, so
	 * with times = 3 the result is xs[i] + ms[j] + ms[k]. Some entries of x are two characters
	 * long.
	 */
	public String MakeName() {
		String x = "叶,苏,洛,安,沈,夏,沐,雪,柳,裴,萧,池,白,朴,宋,姜,杨,吴,金,黄,崔,郑,赵,尹,林,韩,申,徐,权,云,冷,任,伊,秋,南,上官,南宫,欧阳,慕容,七,陈";
		String m = "\u58a8,\u6653,\u5c0f,\u6c90,\u79c0,\u964c,\u5fc3,\u7231,\u667a,\u5141,\u7433,\u9759,\u827a,\u6db5,\u84c9,\u5a49,\u8863,\u83f1,\u7075,\u6674,\u5029,\u6167,\u6ceb,\u6e05,\u7136,\u67d2,\u742a,\u96e8,\u4e3d,\u6696,\u6f47,\u7199,\u5ae3,\u8bfa,\u83f2,\u989c,\u8a00,\u76c8,\u7b71,\u6893,\u5a9b,\u6960,\u67ab,\u7490,\u4f73,\u6b23,\u96ea,\u606c,\u59d7,\u537f,\u6a31,\u5bd2,\u8513,\u828a,\u67d4,\u7cd6,\u5e7d,\u96c5,\u6d45,\u767d,\u6eaa,\u68a6,\u5a77,\u831c,\u67d3,\u840c,\u7fbd,\u5a1c,\u598d,\u65af,\u4e54,\u94b0,\u77b3,\u541b,\u661f,\u6b4c,\u516e,\u6155,\u5929,\u5915";
		String[] xs = x.split(",");
		String[] ms = m.split(",");
		// A new Random is created on each call.
		Random rand = new Random();

		int times = rand.nextInt(2) + 2;

		String end = "";

		for (int i = 0; i < times; i++) {
			String one = null;
			if (i == 0) {
				int index = rand.nextInt(xs.length);
				one = xs[index];
			} else {
				int index = rand.nextInt(ms.length);
				one = ms[index];
			}
			end += one;
		}

		return end;
	}

	/**
	 * 更新了姓名
	 */
	public void updateDiceButton() {
		// This handler consumes the touch in the same way as the name box.
		if (diceButton != null && diceButton.isSelected() && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			nameString = MakeName();
			RV.DActorTransfUse.nowUseName = nameString;
			drawNameBox();
		}
	}

	public void initErrorMsg(String msg) {
		errorMsgBox = new OMessageBox("提示", msg, "确定", "");
	}

	/**
	 * Returns true after switching scenes, so update skips the handlers of the disposed scene.
	 */
	public boolean updateReturnButton() {
		if (returnButton != null
				&& returnButton.isClick()) {
			dispose();
			IVal.scene = new SActorSelect();
			return true;
		}
		return false;
	}

	public void updateNextButton() {
		if (nextButton != null
				&& nextButton.isClick()) {
			// Treats null, empty and both placeholder strings as no name. Only a real name starts
			// the nameCheck task.
			if (nameString == null || nameString.equals("姓名输入") || nameString.length() == 0 || nameString.equals("请输入姓名")) {
				MainActivity.ShowToast("您还没有输入姓名呢");
			} else {
				RV.rTask.runTask(nameCheck);
			}
		}
	}

	/**
	 * Returns true after switching back to step 1, which stops the rest of update for that frame.
	 */
	public boolean updateLastButton() {
		if (lastButton != null
				&& lastButton.isClick()) {
			dispose();
			IVal.scene = new SCreateActorStep1();
			return true;
		}
		return false;
	}

	public void initTextSp() {
		textSprite = new ISprite(223, 205, IColor.Transparent());
		textSprite.x = 248;
		textSprite.y = 483;
		textSprite.setZ(35);
	}

	@Override
	public void Init() {
		// Every resource path below is built on this prefix.
		pathString = "actorSelect/creatActor/";
		nowSelect = 0;
		checks = new ArrayList<ICheck>();
		initBackSp();
		initBackButton();
		initNextButton();
		initLastButton();
		initCheckViewPort();
		initTitleCheck();
		initActorViewPort();
		initActorDis();
		initNameBox();
		initTextSp();
		initParticel();
		// Shows the first type's text. This requires at least one default character, because an
		// empty list makes get(0) throw.
		reDrawTextSprite(checks.get(0));
	}

	@Override
	public void update() {
		// When RF.updateTouch returns true, the whole frame is skipped.
		if (RF.updateTouch()) {
			return;
		}
		// The message box is modal. While its update returns true nothing else runs, and once it
		// returns false the box is dropped.
		if (errorMsgBox != null) {
			if (errorMsgBox.update()) {
				return;
			} else {
				errorMsgBox = null;
			}
		}
		actorUse.update();
		checkViewport.updateMove();
		updateDiceButton();
		// The last button is checked first, and the other handlers run only if it did not dispose
		// the scene. The return button guards the title checks in the same way.
		if (!updateLastButton()) {
			updateNextButton();
			updateNameBox();
			if (!updateReturnButton()) {
				updateTitleCheck();
			}
		}
	}

	@Override
	public void dispose() {
		// Releases each component that was created, and disposes the check list last.
		if (backISprite != null) {
			backISprite.dispose();
		}
		if (actorUse != null) {
			actorUse.dispose();
		}
		if (nextButton != null) {
			nextButton.dispose();
		}
		if (lastButton != null) {
			lastButton.dispose();
		}
		if (nameSprite != null) {
			nameSprite.dispose();
		}
		if (nameBox != null) {
			nameBox.dispose();
		}
		if (returnButton != null) {
			returnButton.dispose();
		}
		if (actor != null) {
			actor.dispose();
		}
		if (textSprite != null) {
			textSprite.dispose();
		}
		if (checkViewport != null) {
			checkViewport.dispose();
		}
		if (diceButton != null) {
			diceButton.dispose();
		}
		if (stageISprite != null) {
			stageISprite.dispose();
		}
		if (actorViewport != null) {
			actorViewport.dispose();
		}
		if (checks != null) {
			for (int i = 0; i < checks.size(); i++) {
				checks.get(i).dispose();
			}
		}
	}

}
