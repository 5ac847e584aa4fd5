/*
 * Draws one resource counter as a 156x34 strip with an icon on the left, the value right-aligned,
 * and an optional add button. type 1 to 6 selects both the value read from RV.User and the icon
 * file. update shows a confirm box for types 1, 3, 4 and 5. On confirm it queues changeEvent with
 * an exchange code; for type 2 it replaces the scene with SPay. After a successful exchange,
 * changeEvent redraws the value and notifies end.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SPay;

import org.json.JSONException;

public class OTitle {

	int x;
	int y;
	int z;
	int type;

	ISprite backISprite;
	ISprite iconISprite;
	IButton addButton;

	IViewport vp;
	boolean isAddButton;

	public OTitle(int x, int y, int z, int type, IViewport vp,
			boolean isAddButton) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
		this.vp = vp;
		this.isAddButton = isAddButton;
		initBack();
		if (isAddButton) {
			initButton();
		}
		initTitleIcon();
		updateDrawBackSP();
	}

	public void updateDrawBackSP() {
		backISprite.clearBitmap();
		String dataString = "";

		// Money is abbreviated: 2,345,678 becomes 234万, and 1,500,000,000 becomes 15亿; values
		// below 100000 are shown raw.
		if (type == 1) {

			String disMoney = "";
		
			if (RV.User.money >= 100000) {
				disMoney = (int)(RV.User.money / 10000) + "万";
			}
			if (RV.User.money >= 1000000000) {
				disMoney = (int)(RV.User.money / 100000000) + "亿";
			}
			if (RV.User.money < 100000) {
				disMoney = RV.User.money + "";
			}

			dataString = dataString + disMoney;
		}
		if (type == 2) {
			dataString = dataString + RV.User.gem;
		}
		if (type == 3) {
			dataString = dataString + RV.User.nowEnergy + "/"
					+ RV.User.maxEnergy;
		}

		if (type == 4) {
			dataString = dataString + RV.User.petMoney;
		}

		if (type == 5) {
			dataString = dataString + RV.User.equipMoney;
		}

		if (type == 6) {
			dataString = dataString + RV.User.pvpMoney;
		}

		backISprite.drawBitmap(RF.LoadRes("back_data.png"), 0, 0, true);
		int dx;
		if (addButton != null) {
			// The text is right-aligned, leaving room for the add button plus 10 px, or 15 px when
			// there is no button.
			dx = backISprite.width
					- IFont.GetWidth(dataString, 16)
					- addButton.width()
					- 10;
		} else {
			dx = backISprite.width - IFont.GetWidth(dataString, 16) - 15;
		}
		// Centres the text vertically, then nudges it down 3 px.
		int dy = backISprite.height / 2
				- IFont.GetHeight(dataString, 16) / 2 + 3;
		final String colString = RF.colorToString(RF
				.getDefColorText());
		backISprite.drawText("\\c[" + colString + "]" + "\\s[16]" + dataString,
				dx, dy, 0, null);
		backISprite.updateBitmap();
	}

	private void initButton() {
		addButton = new IButton(RF.LoadRes("button_add_0.png"),
				RF.LoadRes("button_add_0.png"), "  ", vp, true);
		// The add button is placed 5 px inside the strip's right edge and drawn one z-level above
		// it.
		addButton.setX(backISprite.x + backISprite.width - addButton.width()
				- 5);
		addButton.setY(backISprite.y + backISprite.height / 2
				- addButton.width() / 2 + 1);
		addButton.setZ(backISprite.z + 1);
	}

	private void initBack() {
		backISprite = new ISprite(IBitmap.CBitmap(156, 34),
				vp);
		backISprite.x = (x);
		backISprite.y = (y);
		backISprite.setZ(z);
	}

	public void initTitleIcon() {

		// Any type outside 1 to 6 keeps this placeholder, so the icon path becomes "icon_  ".
		String str = "  ";

		if (type == 1) {
			str = "money.png";
		}

		if (type == 2) {
			str = "gem.png";
		}

		if (type == 3) {
			str = "energy.png";
		}

		if (type == 4) {
			str = "petMoney.png";
		}

		if (type == 5) {
			str = "equipMoney.png";
		}

		if (type == 6) {
			str = "jifen.png";
		}

		iconISprite = new ISprite(RF.LoadRes("icon_" + str), vp);
		iconISprite.setXY(backISprite.x, backISprite.y);
		iconISprite.setZ(backISprite.z + 1);

	}

	public OEndDo end;

	OMessageBox msgBox;

	int changeType;

	/**
	 * Sends the exchange for changeType (1 energy, 2 gold, 3 pet, 4 equip), then on success
	 * redraws the counter and calls end with null.
	 */
	RT.Event changeEvent = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.exchange(changeType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public boolean callBackEvent() {

			if (success) {
				MainActivity.ShowToast("兑换成功");
				updateDrawBackSP();
				if (end != null)
					end.endDo(null);
			}

			return false;
		}
	};

	int addGoldMsg;
	int addEnergyMsg;

	public boolean update() {

		// An open message box takes every frame until it reports that it is done.
		if (msgBox != null && msgBox.update()) {
			return true;
		}

		if (addButton != null && addButton.isClick()) {

			if (type == 1) {

				msgBox = RF.addGoldMessageBox("提示信息", "确认", "取消");
				msgBox.end = new OEndDo() {

					@Override
					public void endDo(Object obj) {
						msgBox = null;
						// The box passes a non-null result on confirm, and only then is the
						// exchange queued; either way msgBox is cleared first.
						if (obj != null) {
							changeType = 2;
							RV.rTask.runTask(changeEvent);
						}
					}

				};

				return true;
			}

			if (type == 2) {

				// Type 2 does not exchange; it disposes the current scene and switches to the
				// payment scene.
				IVal.scene.dispose();
				IVal.scene = new SPay("null");

				return true;
			}

			if (type == 3) {

				msgBox = RF.addEnergyMessageBox("提示信息", "确认", "取消");
				msgBox.end = new OEndDo() {

					@Override
					public void endDo(Object obj) {
						msgBox = null;
						if (obj != null) {
							changeType = 1;
							RV.rTask.runTask(changeEvent);
						}
					}

				};

				return true;

			}
			
			if(type == 4){
				msgBox = RF.addPetMessageBox("提示信息", "确认", "取消");
				msgBox.end = new OEndDo() {

					@Override
					public void endDo(Object obj) {
						msgBox = null;
						if (obj != null) {
							changeType = 3;
							RV.rTask.runTask(changeEvent);
						}
					}

				};

				return true;
			}
			
			if(type == 5){
				msgBox = RF.addEquipMessageBox("提示信息", "确认", "取消");
				msgBox.end = new OEndDo() {

					@Override
					public void endDo(Object obj) {
						msgBox = null;
						if (obj != null) {
							changeType = 4;
							RV.rTask.runTask(changeEvent);
						}
					}

				};

				return true;
			}
			

		}

		return false;
	}

	/**
	 * Each part is null-checked and then nulled, so a repeated call skips what is already
	 * released.
	 */
	public void dispose() {

		if (addButton != null) {
			addButton.dispose();
			addButton = null;
		}

		if (iconISprite != null) {
			iconISprite.dispose();
			iconISprite = null;
		}

		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}

	}

}
