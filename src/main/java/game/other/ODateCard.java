/*
 * Presents three date cards from a DDateTemp over a mask, each card with a gem-priced exchange
 * button, plus a confirm button. Server calls run through RV.rTask as RT.Event objects: event()
 * makes the call and callBackEvent() applies the result, so change reads the index field that
 * update sets just before queuing it. A successful exchange replaces data and redraws cards and
 * prices. A successful confirm disposes the view and passes newdata, the unseen cards, to end.
 * drawItems rebuilds newdata on every run, so the list matches the cards on screen.
 */
package game.other;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DDate;
import game.data.DDateTemp;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ODateCard {
	ISprite maskSprite;

	ISprite back;
	IButton[] buttons;
	IButton enter;
	ISprite draw;
	DDateTemp data;
	/**
	 * Position of the card whose exchange button was clicked last; change.event() reads it.
	 */
	int index;
	List<DDateTemp.dateTemp> newdata;
	public OEndDo end;

	OTitle gemTitle;

	RT.Event change = new RT.Event() {
		DDateTemp d;

		@Override
		public boolean event() {
			// Reset before each call, so a call that throws leaves d null and the callback changes
			// nothing.
			d = null;
			try {
				d = LGameInterface.dateChange(RV.User.date.getNowLevel(),
						index);
			} catch (Exception ex) {
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// On success it refreshes the prices, the cards and the gem display, since an exchange
			// spends gems and raises that card's exchange count.
			if (d != null) {
				data = d;
				IAudio.PalyerSE("music/system/110-Heal06.wav",
						RV.saveData.sound * 80);
				RF.flash(IColor.White(), 60);
				drawButton();
				drawItems();
				gemTitle.updateDrawBackSP();
			}
			return false;
		}
	};

	RT.Event get = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			try {
				success = LGameInterface.dateGet();
			} catch (Exception ex) {
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// Only a true result closes the view; end receives the unseen cards gathered by the
			// last drawItems.
			if (success) {
				ODateCard.this.dispose();
				end.endDo(newdata);
			}
			return false;
		}
	};

	public ODateCard(DDateTemp d) {
		maskSprite = RF.MakerMask(999);
		maskSprite.visible = true;

		back = new ISprite(RF.LoadRes("date/card/back.png"));
		back.setZ(1000);
		// Centres the card panel on a 480 by 800 screen.
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(1005);

		enter = new IButton(RF.LoadRes("date/card/button_enter_0.png"),
				RF.LoadRes("date/card/button_enter_1.png"));
		enter.setX((480 - enter.width()) / 2);
		enter.setY(back.y + back.height - enter.height() - 5);
		enter.setZ(1008);

		data = d;
		newdata = new ArrayList<DDateTemp.dateTemp>();

		drawItems();
		// This first call creates the three exchange buttons, which drawButton reuses afterwards.
		drawButton();

		gemTitle = new OTitle(280, 160, 1010, 2, null, false);

		// When the tutorial check passes, a guide task is attached to the confirm button.
		if (RF.isTeach(5, 2)) {
			RV.teach.addTask("喔~抽到了约会的故事呢，让我们快去看看吧。",
					enter);
		}
	}

	void drawItems() {
		newdata.clear();
		draw.clearBitmap();
		for (int i = 0; i < 3; i++) {
			// Cards are 136 pixels apart starting at x 5, so they sit at 5, 141 and 277, and their
			// labels are centred within a 146-pixel width.
			int blockx = 5 + i * (136);
			int blocky = 100;
			draw.drawBitmap(RF.LoadRes("date/card/block.png"), blockx,
					blocky, true);
			draw.drawBitmap(
					RF.LoadRes("date/chip_"
							+ (data.temps[i].i + 1) + ".png"), blockx + 6, 106,
					true);
			// a card is new unless the player has already seen this part
			boolean nw = true;
			// The chapter and date lookups use the 1-based s+1 and c+1, while the frame lists
			// below are indexed by the 0-based s and c.
			HashMap<Integer, DDate.date> chap = RV.User.date
					.getChap((data.temps[i].s + 1));
			if (chap != null) {
				DDate.date d = RV.User.date.getDate(chap,
						(data.temps[i].c + 1));
				// A positive count at [d][i] marks the part as seen, so the card shows the old tip
				// and stays out of newdata.
				if (d.data[data.temps[i].d][data.temps[i].i] > 0) {
					nw = false;
				}
			}
			if (nw) {
				newdata.add(data.temps[i]);
			}
			draw.drawBitmap(RF.LoadRes("date/card/"
					+ (nw ? "tips_new.png" : "tips_old.png")), blockx + 85,
					102, true);

			String s = RV.dateFrame.list.get(data.temps[i].s).name;
			int w = IFont.GetWidth(s, 18);
			draw.drawText("\\s[18]" + s, blockx + (146 - w) / 2, 230, 2,
					RF.gc1());

			s = RV.dateFrame.list.get(data.temps[i].s).list
					.get(data.temps[i].c).name;
			// Only the text before the first '|' is shown as the title.
			String[] msgs = s.split("\\|");
			if (msgs.length > 1) {
				s = msgs[0];
			}
			w = IFont.GetWidth(s, 16);
			draw.drawText("\\s[16]" + s, blockx + (146 - w) / 2, 145, 2,
					RF.gc1());

			String[] pp = { "上", "中", "下" };
			// d selects one of three part labels, so it must be 0 to 2.
			s = pp[data.temps[i].d] + "篇";
			w = IFont.GetWidth(s, 16);
			draw.drawText("\\s[16]" + s, blockx + (146 - w) / 2, 165, 2,
					RF.gc1());
		}
		draw.updateBitmap();
	}

	void drawButton() {
		// Buttons are built only once; later calls just redraw their price text.
		if (buttons == null) {
			buttons = new IButton[3];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new IButton(RF
						.LoadRes("date/card/button_change_0.png"), RF
						.LoadRes("date/card/button_change_0.png"), " ", null,
						false);
				buttons[i].setZ(1020);
				buttons[i].setX(back.x + 18 + i * (136));
				buttons[i].setY(back.y + 260);

			}
		}

		// exchange cost, halved for VIP level 10 and above
		for (int i = 0; i < buttons.length; i++) {
			ISprite sp = buttons[i].getText();
			sp.clearBitmap();
			String s;
			if (RV.User.vipLevel >= 10) {
				// Example: with 2 earlier exchanges the cost is 3*10 = 30 gems at VIP 10 or above,
				// and 3*20 = 60 otherwise.
				s = (data.dateExchangeTimes[i] + 1) * 10 + "";
			} else {
				s = (data.dateExchangeTimes[i] + 1) * 20 + "";
			}
			int w = IFont.GetWidth(s, 16);
			// Adds room for the gem icon, so the text and icon together end 10 pixels from the
			// right edge.
			w += 16;
			sp.drawText("\\s[16]" + s + "\\b[res/gem_1.png]", sp.width - w - 10,
					9, 2, RF.gc1());
			sp.updateBitmap();
		}
	}

	public boolean update() {
		enter.update();
		// The confirm click is checked first, so the exchange buttons are ignored in a frame where
		// it fires.
		if (enter.isClick()) {
			RV.rTask.runTask(get);
		} else {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] != null) {
					buttons[i].update();
					if (buttons[i].isClick()) {
						index = i;

						RV.rTask.runTask(change);

						return true;
					}
				}
			}
		}
		// Always returns true; closing is reported only through end.
		return true;
	}

	public void dispose() {
		maskSprite.dispose();
		back.dispose();
		draw.dispose();
		enter.dispose();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
		buttons = null;
		gemTitle.dispose();
	}
}
