/*
 * Gift dialog offering three goodwill items in fixed columns over a mask. drawThis paints each
 * item's icon, name, price and bonus, and records each column's screen x in points. update moves
 * the select frame when a touch is released inside a column. The get button disposes the dialog
 * and reports the selected column index through end.endDo, and close reports null.
 */
package game.pet;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.other.OEndDo;
import game.root.RF;

public class OPGoodWill {
	public OEndDo end;

	ISprite mask = RF.MakerMask(999);
	ISprite back;
	IButton close;
	ISprite draw;
	int[] points;
	ISprite select;
	IButton get;
	int sIndex;

	public OPGoodWill() {
		mask.visible = true;
		back = new ISprite(RF.LoadRes("petDetail/gift/back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		close = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);
		draw = new ISprite(back.width, back.height, IColor.White());
		draw.setZ(1002);
		draw.x = back.x;
		draw.y = back.y;
		points = new int[3];
		drawThis();
		select = new ISprite(
				RF.LoadRes("petDetail/gift/select.png"));
		select.setZ(1002);
		select.y = back.y + 72;
		selectIndex(0);

		get = new IButton(
				RF.LoadRes("petDetail/gift/button_get_0.png"),
				RF.LoadRes("petDetail/gift/button_get_1.png"));
		get.setZ(1005);
		get.setX((480 - get.width()) / 2);
		get.setY(back.y + 225);

	}

	/**
	 * Columns are 125 px apart and the frame sits 2 px left of each column's x of 30 + i * 125;
	 * for example, index 2 puts it at back.x + 278.
	 */
	public void selectIndex(int index) {
		select.x = back.x + 28 + index * 125;
		sIndex = index;
	}

	void drawThis() {
		draw.clearBitmap();
		String[] name = { "可爱项圈", "毛绒小球", "高级小屋" };
		String[] price = { "20钻石", "100钻石", "500钻石" };
		String[] add = { "好感度+5", "好感度+40", "好感度+300" };
		for (int i = 0; i < 3; i++) {
			int x = 30 + i * 125;
			draw.drawBitmap(RF.LoadRes("petDetail/gift/icon_" + i
					+ ".png"), x, 80, true);
			int w = IFont.GetWidth(name[i], 18);
			// Each label is centred in its 82 px column by (82 - w) / 2.
			draw.drawText("\\s[18]" + name[i], (82 - w) / 2 + x, 135, 2,
					IColor.Black());
			w = IFont.GetWidth(price[i], 16);
			draw.drawText(RF.gc4().TColor()+"\\s[16]"
							+ price[i], (82 - w) / 2 + x, 165);
			w = IFont.GetWidth(add[i], 14);
			draw.drawText(RF.gc4().TColor()+"\\s[14]" + add[i],
					(82 - w) / 2 + x, 180);
			// points holds screen x because draw.x is added. update tests it with an 82 px width
			// and a y band from 70 to 160 px below the background top.
			points[i] = (int) (draw.x + x);
		}
		draw.updateBitmap();
	}

	public boolean update() {
		close.update();
		if (close.isClick()) {
			dispose();
			end.endDo(null);
			return true;
		}
		get.update();
		if (get.isClick()) {
			dispose();
			end.endDo(sIndex);
			return true;
		}
		for (int i = 0; i < points.length; i++) {
			// The bounds are strict, so a touch exactly on a column edge selects nothing, and
			// OnTouchUp is left set after a match.
			if (IInput.OnTouchUp && IInput.TouchXG() > points[i]
					&& IInput.TouchXG() < points[i] + 82
					&& IInput.TouchYG() > (back.y + 70)
					&& IInput.TouchYG() < (back.y + 160)) {
				selectIndex(i);
				return true;
			}
		}
		return true;
	}

	public void dispose() {
		mask.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		select.dispose();
		get.dispose();
	}
}
