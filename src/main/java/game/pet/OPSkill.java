/*
 * Dialog listing three training-point reset tiers, each a drawn card with its own button. Clicking
 * a tier's button opens a confirmation OMessageBox, and while that box exists update passes each
 * frame to it first. A non-null result from the box disposes this dialog and reports the tier
 * index (0 to 2) through end.endDo. A null result only drops the box, and close reports null.
 */
package game.pet;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;

public class OPSkill {
	public OEndDo end;

	ISprite mask = RF.MakerMask(999);
	ISprite back;
	IButton close;
	IButton[] rtLoad;
	ISprite[] items;
	OMessageBox messageBox;

	public OPSkill() {
		mask.visible = true;
		back = new ISprite(RF.LoadRes("petDetail/skill/back.png"));
		back.setZ(1000);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		close = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);
		String[] name = { "普通重置", "高级重置", "特级重置" };
		String[] msg = { "返还已使用的培养点，返还已花费的0%钻石与0%金币",
				"返还已使用的培养点，返还已花费的50%钻石与50%金币",
				"返还已使用的培养点，返还已花费的100%钻石与100%金币" };
		String[] price = { "免费", "200钻石", "1000钻石" };
		rtLoad = new IButton[3];
		items = new ISprite[3];
		for (int i = 0; i < items.length; i++) {
			IButton bt = new IButton(
					RF.LoadRes("petDetail/skill/button_0.png"),
					RF.LoadRes("petDetail/skill/button_1.png"));
			bt.setZ(1006);
			ISprite sp = new ISprite(366, 96, IColor.Transparent());
			sp.drawBitmap(RF.LoadRes("petDetail/skill/item.png"), 0, 0,
					true);
			sp.drawText("\\s[20]" + name[i], 10, 12);
			sp.drawText(RF.gc4().TColor() + "\\s[16]" + msg[i], 10, 40,
					true, 250);
			int w = IFont.GetWidth(price[i], 15);
			// The price is centred over the button, which is placed at the same 270 px offset
			// within the card.
			sp.drawText(RF.gc4().TColor()+"\\s[15]" + price[i], (bt.width() - w) / 2 + 270, 65);
			sp.updateBitmap();
			sp.x = back.x + 10;
			// Cards stack down from 60 px below the background top, each one its own height plus 5
			// px below the last.
			sp.y = back.y + 60 + (sp.height + 5) * i;
			sp.setZ(1005);

			bt.setX(sp.x + 270);
			bt.setY(sp.y + 30);
			items[i] = sp;
			rtLoad[i] = bt;
		}
	}

	public boolean update() {
		// While the box's update returns true, the frame ends here and neither close nor the tier
		// buttons are handled.
		if (messageBox != null && messageBox.update())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			end.endDo(null);
			return true;
		}
		for (int i = 0; i < rtLoad.length; i++) {
			rtLoad[i].update();
			if (rtLoad[i].isClick()) {
				// The index is copied to a final local so the confirmation callback reports the
				// tier that was clicked.
				final int index = i;
				messageBox = new OMessageBox("提示",
						"是否重置培养点？此操作不可撤回。", "确定", "取消");
				messageBox.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						// The box reference is cleared first, so later frames stop sending updates
						// to it whichever way it was answered.
						OPSkill.this.messageBox = null;
						if (obj == null)
							return;
						OPSkill.this.dispose();
						OPSkill.this.end.endDo(index);
					}
				};
				return true;
			}
		}
		return true;
	}

	public void dispose() {
		mask.dispose();
		back.dispose();
		close.dispose();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
			rtLoad[i].dispose();
		}
	}
}
