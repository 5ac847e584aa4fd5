/*
 * Shows the detail window for one DLetter above the list window (z from 19990): the title, the
 * message in a scrolling viewport, one LItemDis per attached item, a note, and close and get
 * buttons. update returns true while the window is open. Close disposes without calling enddo; get
 * disposes and then passes the letter to enddo once, which OLetter uses to start the claim. After
 * dispose, update returns false.
 */
package game.other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.data.DItemTransf;
import game.data.DLetter;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

public class OLetterMain {
	ISprite maskSprite, backISprite, title, msg, other;
	IViewport viewport;
	IButton closeButton, getButton;
	List<LItemDis> items;
	public OEndDo enddo;
	boolean isEnd;
	DLetter data;

	public OLetterMain(DLetter data) {
		this.data = data;
		maskSprite = RF.MakerMask(19990);
		maskSprite.visible = true;
		backISprite = new ISprite(
				RF.LoadRes("letter/back_def.png"));
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(19991);
		closeButton = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		closeButton.setX(backISprite.x + backISprite.width
				- closeButton.width() - 10);
		closeButton.setY(backISprite.y + closeButton.height());
		closeButton.setZ(19995);
		closeButton.click = new ISound("sound/close.wav", 60);
		getButton = new IButton(RF.LoadRes("letter/button_0.png"),
				RF.LoadRes("letter/button_1.png"));
		getButton.setX(backISprite.x + (backISprite.width - getButton.width())
				/ 2);
		getButton.setY(backISprite.y + backISprite.height - 60);
		getButton.setZ(19996);
		
		// The viewport is 350 px shorter than the background, leaving room for the title above and
		// the items and buttons below.
		viewport = new IViewport(backISprite.x + 30, backISprite.y + 120,
				backISprite.width - 20, backISprite.height - 350);
		viewport.setZ(19996);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		title = new ISprite(400, 25, IColor.Transparent());
		title.setZ(20000);
		title.drawText(
				"\\s[18]"
						+ RF.gc4().TColor()
						+ data.title, 0, 0);
		title.x = backISprite.x + 80;
		title.y = backISprite.y + 90;
		title.updateBitmap();

		// The 800 px tall canvas sits inside the viewport, so message text longer than the visible
		// area can be scrolled.
		msg = new ISprite(
				IBitmap.CBitmap(400, 800),// 多页高度
				viewport);
		msg.setZ(20000);
		msg.drawText("\\s[18]"
				+ RF.gc4().TColor() + data.msg,
				0, 5, true, 340);
		msg.updateBitmap();
		items = new ArrayList<LItemDis>();

		for (int i = 0; i < data.items.size(); i++) {
			DItemTransf dit = data.items.get(i);
			// The item config is looked up by id and type. Items are laid out in one row, 90 px
			// apart, 370 px below the top of the background, at z 20005 plus the item's position.
			CItemBase cib = LBase.findConfWithId(dit.id, dit.type);

			items.add(new LItemDis(false, true, cib, null,
					dit.num > 0 ? true : false, dit.num, false, false, null,
					backISprite.x + i * 90 + 30, backISprite.y + 370,
					19995 + 10 + i));
		}
		other = new ISprite(300, 50, IColor.Transparent());
		other.drawText("\\s[18]" + RF.gc4().TColor()
				+ "领取奖励后信件将自动删除", 0, 0);
		other.updateBitmap();
		other.x = backISprite.x + 30;
		other.y = backISprite.y + 455;
		other.setZ(20010);
	}

	public boolean update() {
		if (isEnd)
			return false;
		// A viewport drag uses up the frame, so buttons and items are not updated during a scroll.
		if (viewport.updateMove()) {
			return true;
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).update();
		}
		closeButton.update();
		if (closeButton.isClick()) {
			dispose();
			return true;
		}
		getButton.update();
		if (getButton.isClick()) {
			// The window is disposed before the callback; enddo is cleared so the letter is
			// reported only once.
			dispose();
			if (enddo != null) {
				enddo.endDo(data);
				enddo = null;
			}
			return true;
		}
		return true;
	}

	public void dispose() {
		maskSprite.dispose();
		backISprite.dispose();
		closeButton.dispose();
		getButton.dispose();
		msg.dispose();
		viewport.dispose();
		title.dispose();
		other.dispose();
		for (int i = 0; i < items.size(); i++) {
			items.get(i).dispose();
		}
		isEnd = true;
	}
}
