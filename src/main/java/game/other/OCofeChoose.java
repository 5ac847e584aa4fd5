/*
 * Shows a modal tier picker over a full-screen mask: the constructor builds every sprite and
 * button and draws tier 0 through updateDraw(0), and the owner then calls update each frame.
 * Tapping one of three tier sprites stores its position in nowIndex and redraws the info panel.
 * The confirm button checks for 20 energy, then disposes and hands {type, nowIndex} to enddo. The
 * close button disposes and hands null. enddo is cleared after either call, so it fires at most
 * once.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DActor;
import game.root.RF;
import game.root.RV;

public class OCofeChoose {
	public OEndDo enddo;

	ISprite maskSprite;
	ISprite backSprite;
	ISprite[] items;
	OTitle title;
	IButton closeButton;

	/**
	 * Selected tier, 0 to 2; it indexes items and acts and is the value the confirm button
	 * reports.
	 */
	int nowIndex;
	ISprite draw;
	IButton get;
	/**
	 * Reward kind set by the caller: 0, 1 and 2 pick a name and base from the arrays in
	 * updateDraw, and any other value shows the gem-box text.
	 */
	int type;

	public OCofeChoose(int t) {
		type = t;
		maskSprite = RF.MakerMask(9990);
		maskSprite.visible = true;

		backSprite = new ISprite(RF.LoadRes("cafe/choose/back.png"));
		// Centres the panel on a 480 by 800 screen.
		backSprite.x = 240 - backSprite.width / 2;
		backSprite.y = 400 - backSprite.height / 2;
		backSprite.setZ(9991);

		closeButton = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		closeButton.setX(backSprite.x + backSprite.width - closeButton.width()
				+ 5);
		closeButton.setY(backSprite.y + closeButton.height() - 40);
		closeButton.setZ(9995);
		closeButton.click = new ISound("sound/close.wav", 60);

		title = new OTitle(300, 100, 10000, 3, null, true);

		items = new ISprite[3];
		for (int i = 0; i < items.length; i++) {
			ISprite s = new ISprite(RF.LoadRes("cafe/choose/tips" + i
					+ ".png"));
			s.setZ(i + 10002);
			// Tier sprites sit 116 pixels apart, starting 32 pixels inside the panel, giving x
			// offsets of 32, 148 and 264.
			s.x = backSprite.x + 32 + i * (116);
			s.y = backSprite.y + 82;
			items[i] = s;
		}

		draw = new ISprite(backSprite.width, backSprite.height / 2,
				IColor.Transparent());
		draw.x = backSprite.x;
		draw.y = backSprite.y + 200;
		draw.setZ(10005);

		get = new IButton(RF.LoadRes("cafe/choose/go_0.png"),
				RF.LoadRes("cafe/choose/go_1.png"), " ", null, false);
		String word = "消耗20点体力";
		int w = IFont.GetWidth(word, 14);
		// Centres the cost label on the button using the measured text width.
		get.getText().drawText("\\s[14]" + word, (get.width() - w) / 2, 27, 2,
				RF.gc1());
		get.getText().updateBitmap();
		get.setZ(10006);
		get.setX(backSprite.x + (backSprite.width - get.width()) / 2);
		get.setY(backSprite.y + 350);

		updateDraw(0);
	}

	public void updateDraw(int index) {
		// highlight the selected difficulty
		for (int i = 0; i < items.length; i++) {
			items[i].setColor(1f, 1, 1);
		}
		// Every tier is reset to normal colour first, so only the chosen one stays brightened.
		items[index].setColor(1.2f, 1.2f, 1.2f);

		draw.clearBitmap();
		String[] acts = { "e45_任务竞争者_40",
				"e45_任务竞争者_260", "e45_任务竞争者_1100" };
		int[] base = { 10000, 20, 20, 1 };
		String[] name = { "金币", "宠物兑换券", "装备兑换券", "宝石" };
		DActor actor = RF.pvpStringToActor(acts[index]);
		IColor color;
		// Recommended power is drawn red when the player's power is below the tier actor's power,
		// and green otherwise.
		if (RV.User.power < actor.power) {
			color = IColor.CreatColor(200, 20, 20);
		} else {
			color = IColor.CreatColor(80, 220, 70);
		}
		String word = RF.gc4().TColor() + "\\s[16]推荐战力："
				+ color.TColor() + actor.power;
		draw.drawText(word, 30, 8);
		word = "\\s[16]" + RF.gc4().TColor() + "消耗体力20点";
		draw.drawText(word, 250, 8);
		if (type == 0) {
			// Gold grows with the cube of the tier, base + base*(index+1)^3, so tier 0 gives 20000
			// and tier 2 gives 280000.
			word = RF.gc4().TColor() + "\\s[16]获得"
					+ name[type]
					+ " ："
					+ (base[type] + base[type] * (index + 1) * (index + 1) * (index + 1));
			draw.drawText(word, 30, 80);
		} else if (type == 1 || type == 2) {
			// Vouchers grow with the square, 20 + 20*(index+1)^2, giving 40, 100 and 200.
			word = RF.gc4().TColor() + "\\s[16]获得"
					+ name[type] + " ："
					+ (base[type] + base[type] * (index + 1) * (index + 1));
			draw.drawText(word, 30, 80);
		} else {
			word = RF.gc4().TColor() + "\\s[16]可获得"
					+ (nowIndex + 1) + "级宝石随机宝石箱";
			draw.drawText(word, 30, 80);
		}
		draw.updateBitmap();
	}

	public boolean update() {
		// Input is handled only while title.update() returns false; otherwise the frame just
		// returns.
		if (!title.update()) {
			closeButton.update();
			if (closeButton.isClick()) {
				dispose();
				if (enddo != null) {
					enddo.endDo(null);
					enddo = null;
				}
				return true;
			} else {
				for (int i = 0; i < items.length; i++) {
					// A tier is picked on touch release over its sprite, and returning at once
					// keeps the same frame from also clicking the confirm button.
					if (items[i].isSelected() && IInput.OnTouchUp) {
						nowIndex = i;
						updateDraw(nowIndex);
						return true;
					}
				}

				get.update();
				if (get.isClick()) {
					// With under 20 energy the popup stays open and only a toast is shown.
					if (RV.User.nowEnergy >= 20) {
						dispose();
						if (enddo != null) {
							enddo.endDo(new int[] { type, nowIndex });
							enddo = null;
						}
					} else {
						MainActivity.ShowToast("体力不足20点");
					}
					return true;
				}
			}

		}
		// Always returns true, so closing is reported only through enddo.
		return true;
	}

	public void dispose() {
		maskSprite.dispose();
		backSprite.dispose();
		closeButton.dispose();
		title.dispose();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		get.dispose();
		draw.dispose();
		items = null;
	}
}
