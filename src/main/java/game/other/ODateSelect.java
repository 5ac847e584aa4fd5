/*
 * Shows a scrollable list with one row per entry in RV.dateFrame.list. Rows up to the user's
 * current level are unlocked and return their 1-based number through end when tapped; later rows
 * only show a toast. Close disposes the panel and passes null to end.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

/**
 * 约会章节选择
 * 
 */
public class ODateSelect {

	ISprite mask, back;
	IViewport vp;
	IButton close;
	public OEndDo end;

	public ODateSelect() {

		mask = RF.MakerMask(999);
		mask.visible = true;
		back = new ISprite(RF.LoadRes("date/story/back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		// 关闭按钮
		close = new IButton(RF.LoadRes("button_close_0.png"),
						RF.LoadRes("button_close_1.png"));
		close.setZ(1001);

		close.setX((back.x + back.width - 38));
		close.setY(back.y + 7);
		close.click = new ISound("sound/close.wav", 60);

		vp = new IViewport(back.x + 12, back.y + 60, 400, 490);
		vp.setZ(1005);
		vp.dir = IViewport.Dir.Vertical;
		vp.isAutoMove = true;

		list = new ISprite[RV.dateFrame.list.size()];

		
		// Example: if getNowLevel() returns 2, max is 1, so rows 0 and 1 are unlocked with tags 1
		// and 2.
		int max = RV.User.date.getNowLevel()-1;
		for (int i = 0; i < list.length; i++) {

			ISprite item = new ISprite(IBitmap.CBitmap(350, 50), vp);

			if (i <= max) {
				item.drawBitmap(RF.LoadRes("date/story/item_1.png"), 0, 0, true);
				item.tag = (i + 1);
			} else {
				item.drawBitmap(RF.LoadRes("date/story/item_0.png"), 0, 0, true);
				// Locked rows are tagged with the string "ok", while unlocked rows carry an
				// Integer, so the tag type alone marks the state.
				item.tag = "ok";
			}
			item.drawText("\\s[22]" + RV.dateFrame.list.get(i).name, 20, 15, 2,
					(i <= max) ? RF.gc1() : IColor.CreatColor(125, 125, 125));

			item.updateBitmap();
			item.x = 0;
			// Rows are 50 px high with a 1 px gap, so row i sits at y = 51 * i inside the
			// viewport.
			item.y = (item.height + 1) * i;
			list[i] = item;
		}

	}

	ISprite list[];

	public boolean update() {
		// 移动滚动,时返回
		if (vp.updateMove())
			return true;

		close.update();
		if (close.isClick()) {
			dispose();
			if (end != null)
				end.endDo(null);
			return true;
		}

		for (int i = 0; i < list.length; i++) {
			if (list[i].isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				// An Integer tag never equals "ok", so only locked rows reach the toast.
				if (list[i].tag.equals("ok")) {
					MainActivity.ShowToast("还未达到指定好感度");
					return true;
				}
				dispose();
				if (end != null)
					end.endDo(list[i].tag);
				return true;
			}
		}

		return true;
	}

	public void dispose() {
		back.dispose();
		// 遮罩
		mask.dispose();
		close.dispose();
		vp.dispose();
		for (int i = 0; i < list.length; i++) {
			list[i].dispose();
		}

	}
}
