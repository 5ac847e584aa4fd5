/*
 * Pet shop screen with three tabs that swap between an egg panel, an item-buy panel and a
 * background panel, plus three currency titles and a back button. The constructor builds
 * everything in a fixed order and finishes with the panel for the starting tab. Each frame, update
 * offers input to touch handling, the titles and the live panel in turn. Only when none of them
 * consumes the frame do the tabs and the back button run. Leaving disposes the scene and opens
 * SPet or SMain, depending on toHome.
 */
package game.scene;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.logic.LGameInterface;
import game.other.OTitle;
import game.pet.SPet;
import game.petshop.PSbackGround;
import game.petshop.PSegg;
import game.petshop.PSitemBuy;
import game.root.RF;
import game.root.RT;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SPetShop extends SBase {
	public IButton backButton;
	ISprite backISprite;
	public OTitle goldTitle;// 金币
	public OTitle gemTitle;// 钻石
	public OTitle petCardTitle;// 抽卡积分

	/**
	 * Tab toggles, one per panel, in index order 0..2 so that a list index equals the nowSelect
	 * value it selects.
	 */
	List<ICheck> checks;
	/**
	 * 0 selects eggs, 1 items and 2 backgrounds; any other value builds no panel at all.
	 */
	int nowSelect;

	PSegg eggPanel;
	PSitemBuy itemBuyPanel;
	PSbackGround backgroundPanel;

	String pathString = "petShop/";

	/**
	 * nowSelect is assigned first because initChecks marks the tab whose index equals nowSelect as
	 * checked, and initMain builds that tab's panel.
	 */
	public SPetShop(int nowselect,boolean toHome) {
		nowSelect = nowselect;
		initBack();
		initBackButton();
		initChecks();
		initGemTitle();
		initGoldTitle();
		initPetCardTitle();
		initMain();
		this.toHome=toHome;
	}

	public void initBackButton() {
		backButton = new IButton(RF.LoadRes(pathString + "button_back_0.png"),
				RF.LoadRes(pathString + "button_back_1.png"));
		backButton.setX(20);
		backButton.setY(21);
		backButton.setZ(15);
		backButton.click = new ISound("sound/close.wav", 60);
	}

	public void updateBackButton() {
		if (backButton != null) {
			backButton.update();
			if (backButton.isClick()) {
				// Disposal and the scene swap are deferred to the endDo callback of the transition
				// instead of happening on the click frame.
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						SPetShop.this.dispose();
						IVal.scene = toHome?new SPet():new SMain();
					}
				});

			}
		}
	}

	/**
	 * Builds at most one panel; disposeMain must run first when switching, or the old panel would
	 * be left alive.
	 */
	public void initMain() {
		if (nowSelect == 0) {
			eggPanel = new PSegg(this);
		}
		if (nowSelect == 1) {
			itemBuyPanel = new PSitemBuy(this);
		}
		if (nowSelect == 2) {
			backgroundPanel = new PSbackGround(this);
		}
	}

	/**
	 * Each panel is nulled after disposal, so update's null checks skip it and a repeated call
	 * does nothing.
	 */
	public void disposeMain() {
		if (itemBuyPanel != null) {
			itemBuyPanel.dispose();
			itemBuyPanel = null;
		}
		if (backgroundPanel != null) {
			backgroundPanel.dispose();
			backgroundPanel = null;
		}
		if (eggPanel != null) {
			eggPanel.dispose();
			eggPanel = null;
		}
	}

	public void initGoldTitle() {
		goldTitle = new OTitle(9, 78, 15, 1,null,true);
	}

	public void initGemTitle() {
		gemTitle = new OTitle(317, 78, 15, 2,null,true);
	}

	public void initPetCardTitle() {
		petCardTitle = new OTitle(163, 78, 15, 4,null,true);
	}

	public void iniGoldTitle() {

	}

	/**
	 * event() sends the exchange request for changeType. callBackEvent() always refreshes all
	 * three currency titles, and shows the toast only when success is true.
	 */
	RT.Event exchange = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			try {
				// Reads changeType when the task runs, so the caller must set it before queuing
				// this event.
				success = LGameInterface.exchange(changeType);
			} catch (JSONException e1) {
				// A JSON error counts as a failed exchange: no toast is shown, but the titles are
				// still refreshed.
				success = false;
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("兑换成功");
			}
			gemTitle.updateDrawBackSP();
			petCardTitle.updateDrawBackSP();
			goldTitle.updateDrawBackSP();
			return false;
		}
	};

	int changeType;
	boolean toHome;

	public void initChecks() {
		String[] name = new String[] { "宠物蛋", "宠物用品", "小窝背景" };
		checks = new ArrayList<ICheck>();
		for (int i = 0; i < 3; i++) {
			ICheck checkTemp = new ICheck(RF.LoadRes(pathString + "check_0.png"),
					RF.LoadRes(pathString + "check_1.png"), "   ",null, i == nowSelect);
			// Tabs sit 100 px apart at x = 27, 127 and 227.
			checkTemp.setX(i * 100 + 27);
			checkTemp.setY(127);
			checkTemp.setZ(15);
			// Every check gets the same list, which holds all three checks once the loop ends.
			checkTemp.setOtherCheck(checks);
			ISprite tempISprite = checkTemp.getDrawISprite();
			// Centres the label: half the sprite width minus half the text width, then 3 px higher
			// than true centre.
			int x = tempISprite.width / 2 - IFont.GetWidth(name[i], 18) / 2;
			int y = tempISprite.height / 2 - IFont.GetHeight(name[i], 18) / 2 - 3;
			tempISprite.drawText("\\c[255,255,255]\\s[18]" + name[i], x, y, 2, new IColor(255, 170, 87));
			tempISprite.updateBitmap();
			checks.add(checkTemp);
		}
	}

	public void updateCheck() {
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			// Switching follows mouseOn rather than a click, and rebuilds only when the index
			// changes, so resting on the current tab costs nothing.
			if (checks.get(i).mouseOn) {
				if (nowSelect != i) {
					nowSelect = i;
					disposeMain();
					initMain();
				}
			}
		}
	}

	@Override
	public void Init() {
	}

	public void initBack() {
		backISprite = new ISprite(RF.LoadRes(pathString + "back.jpg"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.z = 5;
	}

	@Override
	public void update() {
		// Each handler that returns true consumes the frame, so tabs and back only react when
		// nothing above handled input.
		if (RF.updateTouch() == true) {
		} else if (petCardTitle.update() == true) {

		} else if (gemTitle.update() == true) {

		} else if (goldTitle.update() == true) {

		} else if (eggPanel != null && eggPanel.update() == true) {

		} else if (itemBuyPanel != null && itemBuyPanel.update() == true) {

		} else if (backgroundPanel != null && backgroundPanel.update() == true) {

		} else {
			updateCheck();
			updateBackButton();
		}
	}

	@Override
	public void dispose() {
		if (backButton != null) {
			backButton.dispose();
		}
		if (backISprite != null) {
			backISprite.dispose();
		}
		if (gemTitle != null) {
			gemTitle.dispose();
		}
		if (petCardTitle != null) {
			petCardTitle.dispose();
		}
		if (goldTitle != null) {
			goldTitle.dispose();
		}
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).dispose();
		}
		// Panels go last, after the scene's own sprites and tabs.
		disposeMain();
	}

}
