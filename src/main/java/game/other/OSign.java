/*
 * Shows the daily sign-in popup. It has a mask, a centered panel with a close button, a header
 * canvas, and a grid of daily rewards in a scrolling viewport with overlays for signed and make-up
 * days. A separate combo reward carries its own looping animation. Each day's state comes from
 * RV.User.sginData.signTables, and a nextComboDay of 0 means the combo reward can be claimed. Taps
 * either set index and sginType and queue sginEvent, or queue getSevenSgin, on RV.rTask; the
 * callbacks rebuild overlays, combo tile, animation and header by reading RV.User.sginData again.
 * The owner calls update() each frame and must set end before close is pressed.
 */
package game.other;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAnim;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OSign {

	ISprite zzISprite;
	ISprite backISprite;
	IButton closeButton;
	public OEndDo end;
	ISprite sevenSP;
	LItemDis sevenItemDis;
	ISprite itemBackISprite;
	IViewport sginViewport;
	IAnim sginAnim;
	IAnim speicalAnim;

	// 用来控制任务的
	int sginType;
	/**
	 * Tapped day; together with sginType (1 sign, 2 make-up) it is written by updateItem() right
	 * before sginEvent is queued and read in sginEvent.event().
	 */
	int index;

	String pathString = "sgin/";
	/**
	 * Reward tiles in signTables order; updateAnim() and updateItemSp() index signTables with the
	 * same i, so that list must be at least as long.
	 */
	List<LItemDis> items = new ArrayList<LItemDis>();
	/**
	 * Status overlays now on screen, released by disposeItemSp() before each rebuild.
	 */
	List<ISprite> disISprites = new ArrayList<ISprite>();

	/**
	 * 检测是否有可签到或可领取的奖励
	 */
	public static boolean isJump() {
		// True when any day has status 1 or the combo reward is claimable; make-up days (status 3)
		// alone give false.
		for (int i = 0; i < RV.User.sginData.signTables.size(); i++) {
			if (RV.User.sginData.signTables.get(i).intValue() == 1)
				return true;
		}
		if (RV.User.sginData.nextComboDay == 0)
			return true;
		return false;
	}

	public OSign() {
		// Order matters: the viewport exists before the tiles placed in it, drawItemSp() fills
		// items before updateItemSp() and updateAnim() index it, and drawComboItem() sets
		// sevenItemDis before initAnim() reads its position.
		initZZ();
		initBack();
		initCloseButton();
		initSginViewPort();
		InitiSevenSp();
		drawSevenSp();
		drawItemSp();
		updateItemSp();
		drawComboItem();
		initAnim();
		updateAnim();
	}

	public void initSginViewPort() {
		sginViewport = new IViewport(backISprite.x + 12, backISprite.y + 170, 423, 335);
		sginViewport.dir = IViewport.Dir.Vertical;
		sginViewport.isAutoMove = true;
		sginViewport.setZ(9994);

		itemBackISprite = new ISprite(RF.LoadRes(pathString + "back_item.png"), sginViewport);
		itemBackISprite.x = 0;
		itemBackISprite.y = 0;
	}

	// 签到动画
	public void initAnim() {
		// Both animations share the frames anim_0 to anim_3; sginAnim lives in the viewport, while
		// speicalAnim sits on screen at z 10000, 4 px inside the combo tile.
		Bitmap[] bmp = new Bitmap[4];
		for (int i = 0; i < 4; i++) {
			bmp[i] = RF.LoadRes(pathString + "anim_" + i + ".png");
		}
		sginAnim = new IAnim(bmp, 9994, sginViewport);
		sginAnim.setSpeed(5);
		sginAnim.isLoop = true;
		sginAnim.statr();

		speicalAnim = new IAnim(bmp, 10000);
		speicalAnim.isLoop = true;
		speicalAnim.setSpeed(5);
		speicalAnim.setXY(sevenItemDis.msgISprite.x + 4, sevenItemDis.msgISprite.y + 4);
		speicalAnim.statr();
	}

	// 更新动画状态
	public void updateAnim() {
		// The combo animation shows only while nextComboDay is 0.
		if (RV.User.sginData.nextComboDay == 0) {
			speicalAnim.sanim.visible = true;
		} else {
			speicalAnim.sanim.visible = false;
		}
		// The day animation moves onto the first day with status 1 and the method returns there;
		// with no such day it is hidden.
		for (int i = 0; i < items.size(); i++) {
			int status = RV.User.sginData.signTables.get(i);
			if (status == 1) {
				// 可以签到
				sginAnim.sanim.x = items.get(i).msgISprite.x + 4;
				sginAnim.sanim.y = items.get(i).msgISprite.y + 4;
				sginAnim.sanim.setZ(9995);
				sginAnim.sanim.visible = true;
				return;
			}
		}
		sginAnim.sanim.visible = false;
	}

	public void initZZ() {
		zzISprite = RF.MakerMask(9990);
		zzISprite.visible = true;
	}

	public void initBack() {
		backISprite = new ISprite(RF.LoadRes(pathString + "back.png"));

		// Centers on a 480 by 800 layout as x = 240 - width / 2.
		int x = 480 / 2 - backISprite.width / 2;
		int y = 800 / 2 - backISprite.height / 2;

		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(9991);
	}

	public void initCloseButton() {
		closeButton = new IButton(RF.LoadRes("title/server/button_close_0.png"),
				RF.LoadRes("title/server/button_close_1.png"));
		// Aligns the button's right edge with the panel's; y is panel top plus button height minus
		// 40, so a 60-tall button sits 20 px below the top.
		closeButton.setX(backISprite.x + backISprite.width - closeButton.width());
		closeButton.setY(backISprite.y + closeButton.height() - 40);
		closeButton.setZ(9992);
		closeButton.click = new ISound("sound/close.wav", 60);
	}

	public void InitiSevenSp() {
		this.sevenSP = new ISprite(434, 111, IColor.Transparent());
		sevenSP.x = backISprite.x + 7;
		sevenSP.y = backISprite.y + 50;
		sevenSP.setZ(9992);
	}

	/**
	 * 连续签到画文字
	 */
	public void drawSevenSp() {
		// Clearing first lets the callbacks call this again without drawing over the old text.
		sevenSP.clearBitmap();

		String disGoldString;
		// A nonzero nextComboDay puts the remaining count into the title; zero switches to the
		// claim prompt.
		if (RV.User.sginData.nextComboDay != 0) {
			disGoldString = "再连续签到" + RV.User.sginData.nextComboDay + "次可获得：";
		} else {
			disGoldString = "点击领取连续签到奖励：";
		}

		String itemDisString = "（连续签到不含补签）";

		// 标题
		sevenSP.drawText("\\s[20]\\c[255,241,124]" + disGoldString, 91, 24, 2, new IColor(172, 115, 101));
		String colString = RF.colorToString(RF.getDefColorText());
		sevenSP.drawText("\\c[" + colString + "]\\s[16]连续签到多重好礼等你来拿！", 91, 57, 0, null);
		sevenSP.drawText("\\s[14]\\c[" + colString + "]" + itemDisString, 268, 87, 0, null);
		sevenSP.updateBitmap();

	}

	public LItemDis drawItemDis(int x, int y, int z, DItemTransf items) {
		// Only chips set isChip; chips, plain items and petuse items draw a count, other types do
		// not. The parameter items shadows the field of the same name.
		CItemBase itemBase = LBase.findConfWithId(items.id, items.type);
		boolean isDrawNum = false;
		boolean isChip = false;
		int num = items.num;
		if (items.type == DBag.itemType.chip) {
			isChip = true;
			isDrawNum = true;
		}
		if (items.type == DBag.itemType.chip || items.type == DBag.itemType.item
				|| items.type == DBag.itemType.petuse) {
			isDrawNum = true;
		}
		LItemDis itemDis = new LItemDis(false, true, itemBase, sginViewport, isDrawNum, num, isChip, false, null, x, y,
				z);
		return itemDis;
	}

	public void drawItemSp() {

		List<DItemTransf> items = RV.User.sginData.signItemsConf;
		List<Integer> status = RV.User.sginData.signTables;
		// 一行5个
		for (int i = 0; i < items.size(); i++) {
			DItemTransf itemTransf = items.get(i);
			// Five tiles per row on an 85 px grid with a 2 px margin: index 7 lands at x = 2*85+2
			// = 172, y = 1*85+2 = 87 in viewport coordinates.
			int x = i % 5 * 85 + 2;
			int y = i / 5 * 85 + 2;
			int z = 9993;
			LItemDis itemDis = drawItemDis(x, y, z, itemTransf);
			this.items.add(itemDis);
			// Stores this day's status; updateItemSp() refreshes it. updateItem() decides on the click
			// from this value.
			itemDis.msgISprite.tag = status.get(i);
		}

	}

	public boolean updateCloseButton() {
		// 界面关闭操作
		if (closeButton != null) {
			closeButton.update();
			if (closeButton.isClick()) {
				// end.endDo(null) runs before dispose() here; the true result tells update() to
				// skip the rest, whose fields are now null.
				end.endDo(null);
				dispose();
				return true;
			}
		}
		return false;
	}

	/**
	 * 0不能领取，1可以签到，2已签到，3可以补签
	 */
	public void updateItemSp() {
		// Status 3 gets back_sgin_0 and status 2 gets back_sgin_1, while 0 and 1 get none; each
		// overlay sits 4 px inside its tile at z 10000 and is tracked in disISprites.
		Bitmap bmp1 = RF.LoadRes(pathString + "back_sgin_0.png");
		Bitmap bmp2 = RF.LoadRes(pathString + "back_sgin_1.png");
		for (int i = 0; i < items.size(); i++) {
			Bitmap bmp = null;
			int nowStatus = RV.User.sginData.signTables.get(i);
			// Refreshes the tag updateItem() reads, so a tap after a callback sees the new status.
			items.get(i).msgISprite.tag = nowStatus;
			if (nowStatus == 3) {
				bmp = bmp1;
			}
			if (nowStatus == 2) {
				bmp = bmp2;
			}
			if (bmp != null) {
				ISprite temp = new ISprite(bmp, sginViewport);
				temp.x = items.get(i).msgISprite.x + 4;
				temp.y = items.get(i).msgISprite.y + 4;
				temp.setZ(10000);
				this.disISprites.add(temp);
			}
		}

	}

	public void disposeItemSp() {
		for (int i = 0; i < disISprites.size(); i++) {
			disISprites.get(i).dispose();
		}
		disISprites.clear();

	}

	public void disposeComboSp() {
		if (sevenItemDis != null) {
			sevenItemDis.dispose();
			sevenItemDis = null;
		}
	}

	/**
	 * 绘制连续签到的大位置
	 */
	public void drawComboItem() {
		// Same count rules as drawItemDis, but the tile goes on screen, not into sginViewport, at
		// panel offset (311, 55) and z 9995.
		CItemBase itemBase = LBase.findConfWithId(RV.User.sginData.speicalItem.id,
				RV.User.sginData.speicalItem.type);
		boolean isDrawNum = false;
		boolean isChip = false;
		int num = RV.User.sginData.speicalItem.num;
		if (RV.User.sginData.speicalItem.type == DBag.itemType.chip) {
			isChip = true;
			isDrawNum = true;
		}
		if (RV.User.sginData.speicalItem.type == DBag.itemType.chip
				|| RV.User.sginData.speicalItem.type == DBag.itemType.item
				|| RV.User.sginData.speicalItem.type == DBag.itemType.petuse) {
			isDrawNum = true;
		}
		sevenItemDis = new LItemDis(false, true, itemBase, null, isDrawNum, num, isChip, false, null,
				backISprite.x + 311, backISprite.y + 55, 9995);
	}

	/**
	 * 签到/补签
	 */
	public void updateItem() {
		for (int i = 0; i < items.size(); i++) {
			// Consumes OnTouchUp so one release triggers at most one tile here and does not also
			// reach updateSevemItemDis() in the same frame.
			if (items.get(i).isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				int nowStatus = (Integer) items.get(i).msgISprite.tag;
				// Statuses 0 and 2 only show a toast; status 3 also needs a VIP level of at least
				// 5 before the make-up request is queued.
				if (nowStatus == 0) {
					MainActivity.ShowToast("今天还不能领取");
				}
				if (nowStatus == 1) {
					index = i;
					sginType = 1;
					RV.rTask.runTask(sginEvent);
				}
				if (nowStatus == 2) {
					MainActivity.ShowToast("已签到");
				}
				if (nowStatus == 3) {
					// 补签
					if (RV.player.vipLevel.level.level < 5) {
						MainActivity.ShowToast("贵宾五才可以补签哦");
					} else {
						index = i;
						sginType = 2;
						RV.rTask.runTask(sginEvent);
					}
				}
			}
		}
	}

	public void updateSevemItemDis() {
		if (sevenItemDis != null) {
			if (sevenItemDis.isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				// The claim request is queued only when nextComboDay is 0; otherwise the
				// locked-day toast is shown.
				if (RV.User.sginData.nextComboDay == 0) {
					RV.rTask.runTask(getSevenSgin);
				} else {
					MainActivity.ShowToast("今天还不能领取");
				}
			}
		}
	}

	/**
	 * 领取连续签到
	 */
	RT.Event getSevenSgin = new RT.Event() {

		// Set to false if the request throws, so the callback then skips the redraw.
		boolean success;

		@Override
		public boolean event() {
			try {
				success = LGameInterface.sgincombo();
			} catch (JSONException e) {
				this.success = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// Rebuilds only on success: drop overlays and combo tile, recreate both, then place
			// the animation on the new statuses and redraw the header.
			if (success) {
				MainActivity.ShowToast("领取成功");
				disposeItemSp();
				disposeComboSp();
				drawComboItem();
				updateItemSp();
				updateAnim();
				drawSevenSp();
			}
			return false;
		}

	};

	RT.Event sginEvent = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {

			try {
				// 签到或补签
				success = LGameInterface.sign(sginType, index);
			} catch (JSONException e) {
				this.success = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("领取成功");
			}
			// Unlike getSevenSgin, the screen is rebuilt even when the request failed, so it
			// matches signTables as read afterwards.
			disposeItemSp();
			disposeComboSp();
			drawComboItem();
			updateItemSp();
			updateAnim();
			drawSevenSp();
			return false;
		}

	};

	public boolean update() {
		// Once close fires, nothing else is updated because dispose() has nulled the fields; the
		// method returns true either way.
		if (!updateCloseButton()) {

			if (sginAnim != null) {
				sginAnim.update();
			}
			if (speicalAnim != null) {
				speicalAnim.update();
			}
			if (sginViewport != null) {
				sginViewport.updateMove();
			}

			updateItem();
			updateSevemItemDis();
		}
		return true;
	}

	/**
	 * Each disposed field is nulled so a second call skips it; overlays and the combo tile are
	 * released through their own methods.
	 */
	public void dispose() {
		if (zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}

		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}
		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}
		if (this.sevenSP != null) {
			this.sevenSP.dispose();
			sevenSP = null;
		}

		if (itemBackISprite != null) {
			itemBackISprite.dispose();
			itemBackISprite = null;
		}

		if (sginViewport != null) {
			sginViewport.dispose();
			sginViewport = null;
		}

		if (speicalAnim != null) {
			speicalAnim.dispose();
			speicalAnim = null;
		}
		disposeItemSp();
		disposeComboSp();
	}

}
