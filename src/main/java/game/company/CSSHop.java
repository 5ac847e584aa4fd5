/*
 * Shows the company vending shop, where a member spends personal contribution on items listed in
 * RV.companyShop. updateList draws one row per shop entry inside a scrolling viewport, and
 * updateDraw shows the member's contribution; both run again after a successful purchase. Tapping
 * an unlocked row that is under its purchase cap opens a confirmation box, and confirming runs the
 * buy task with nowId.
 */
package game.company;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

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

import game.conf.CChip;
import game.conf.CCompanyShop;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LCompany;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
 * 贩卖机商店壳
 */
public class CSSHop extends SBase {
	
	ISprite back;
	IButton close;
	ISprite draw;
	
	IViewport viewport;
	List<ISprite> items;
	
	OMessageBox messageBox;
	/**
	 * nowId is the shop entry id from the last tapped row, read by buy when the task runs.
	 */
	int nowId;
	/**
	 * Buys entry nowId; a JSONException counts as failure, so nothing is redrawn.
	 */
	RT.Event buy = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				success = LCompany.buy(nowId);
			} catch (JSONException e) {
				success = false;
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("兑换成功");
				updateDraw();
				updateList();
			}
			return false;
		}
	};

	@Override
	public void Init() {
		back = new ISprite(RF.LoadRes("company/shop/back.png"));
		back.setZ(1);
		
		close = new IButton(RF.LoadRes("jewel/backButton_0.png"), RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click = new ISound("sound/close.wav", 60);
		
		draw = new ISprite(480, 50, IColor.Transparent());
		draw.y = 80;
		draw.setZ(5);
		updateDraw();
		
		viewport = new IViewport(36, 132, 410, 605);
		viewport.setZ(10);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		
		items = new ArrayList<ISprite>();
		updateList();
	}

	private void updateList() {
		for (ISprite sp : items) sp.dispose();
		items.clear();
		Bitmap bmp = RF.LoadRes("company/shop/block.png");
		Bitmap lock = RF.LoadRes("company/shop/lock.png");
		Bitmap bt = RF.LoadRes("company/shop/button_buy_0.png");
		for (int i = 0; i < RV.companyShop.list.size(); i++) {
			CCompanyShop.data d = RV.companyShop.list.get(i);
			// Wraps the entry as a one-count item to read its config for icon, name and
			// description.
			DItemTransf dit = new DItemTransf(d.eid, d.etype, 1);
			ISprite sp = new ISprite(IBitmap.CBitmap(404, 116), viewport);
			sp.drawBitmap(bmp, 0, 0, false);
			CItemBase cib = dit.getCItemBase();
			// The frame behind the icon is chosen by the item's lv.
			sp.drawBitmap(RF.LoadRes("shop/effect_" + cib.lv + ".png"), 10, 30, true);
			sp.drawBitmap(RF.cacheBitmapR("icon/" + cib.icon + ".png"), 21, 33, false);
			int width = IFont.GetWidth(cib.nameString, 22);
			sp.drawText("\\s[22]" + cib.nameString, sp.width - width - 20, 5, 2, RF.gc1());
			String msg = cib.msgString;
			if (dit.type == DBag.itemType.chip) {
				CChip chip = (CChip)cib;
				// Chip descriptions contain a literal \num placeholder, replaced here with the
				// number of chips needed.
				msg = msg.replaceAll("\\\\num", "" + chip.needNum);
			}
			sp.drawText(RF.gc1().TColor() + "\\s[16]" + msg, 120, 37, true, 350);
			sp.drawText("\\s[18]售价：" + d.price + "贡献值", 120, 84, 2, RF.gc1());
			// Shows how many the user has bought so far, via getTimesMaker(d.tag), out of the cap
			// d.max.
			sp.drawText("\\s[14]已售 " + RV.User.getTimesMaker(d.tag) + "/" + d.max, 10, 88, 2, RF.gc4());
			sp.drawBitmap(bt, 310, 65, false);
			
			// items above the company's shop level are locked
			if (RV.nowCompany.level.get("shop").intValue() < d.level) {
				// Locked rows get the overlay and the tag "false", so the instanceof check in
				// update ignores taps on them.
				sp.drawBitmap(lock, 0, 0, false);
				String str = d.level + "级贩卖机上架该物品";
				width = IFont.GetWidth(str, 24);
				sp.drawText("\\s[24]" + str, (sp.width - width) / 2, 80, 2, RF.gc3());
				sp.tag = "false";
			} else {
				sp.tag = d;
			}
			sp.updateBitmap();
			// Each 116 px row is followed by a 10 px gap, so row 2 starts at y 252.
			sp.y = (sp.height + 10) * i;
			items.add(sp);
		}
		bt.recycle();
		bmp.recycle();
		lock.recycle();
	}

	private void updateDraw() {
		draw.clearBitmap();
		int width = IFont.GetWidth(RV.nowCompany.staffs.get(RV.User.akey).money + "", 16);
		// Right-aligns the member's contribution so it ends at x 450.
		draw.drawText("\\s[16]" + RV.nowCompany.staffs.get(RV.User.akey).money, 450 - width, 0, 2, RF.gc4());
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		// Viewport dragging is checked before the message box, so a drag in progress uses up the
		// frame.
		if (viewport.updateMove()) return;
		if (messageBox != null && messageBox.update()) return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new CSMain();
		} else {
			for (ISprite sp : items) 
				if (sp.isSelected() && IInput.OnTouchUp) {
					// Clearing OnTouchUp consumes the touch, so no later row in this loop reacts
					// to it.
					IInput.OnTouchUp = false;
					if (sp.tag instanceof CCompanyShop.data) {
						CCompanyShop.data d = (CCompanyShop.data)sp.tag;	
						// Once the bought count reaches the cap, the tap only shows a toast.
						if (RV.User.getTimesMaker(d.tag) >= d.max) {
							MainActivity.ShowToast("购买次数已达最大");
							continue;
						}
						// Set before the box opens, because buy reads nowId when the confirmed
						// task runs.
						nowId = d.id;
						messageBox = new OMessageBox("提示", "是否消耗" + d.price + "点贡献值，购买该物品", "确定", "取消");
						messageBox.end = new OEndDo() {
							@Override
							public void endDo(Object obj) {
								messageBox = null;
								if (obj != null) {
									RV.rTask.runTask(buy);
								}
							}
						};
					}
				}
		}
	}

	@Override
	public void dispose() {
		draw.dispose();
		back.dispose();
		close.dispose();
		for (ISprite sp : items) sp.dispose();
		items.clear();
		viewport.dispose();
	}
	
}
