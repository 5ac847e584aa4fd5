/*
 * Shows a modal letter list: a mask, a background, a close button and a vertical scrolling
 * viewport with one 370x74 row for each entry of RV.letters. Touching a row opens OLetterMain for
 * that letter. When it reports a claim, readLetterE runs through RV.rTask: event calls
 * LGameInterface.readLetter, and callBackEvent removes the row, drops the letter from RV.letters
 * and shows the rewards in OGetItem. update returns true while the panel is open and false after
 * dispose.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DItemTransf;
import game.data.DLetter;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OLetter {
	ISprite maskSprite, backISprite, nullLetter;
	IViewport viewport;
	IButton closeButton;
	List<ISprite> sps = new ArrayList<ISprite>();
	public OEndDo enddo;
	DLetter readLetter;
	/**
	 * callBackEvent acts only on a non-null list, so when parsing fails the row and the letter
	 * stay in place.
	 */
	RT.Event readLetterE = new RT.Event() {
		List<DItemTransf> list;

		@Override
		public boolean event() {
			list = null;
			try {
				list = LGameInterface.readLetter(readLetter.id);// 送奖励
			} catch (JSONException ee) {
				ee.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (list != null) {
				int index = -1;
				for (int i = 0; i < sps.size(); i++) {
					// Rows are matched to the claimed letter by identity through the tag set in
					// the constructor.
					if (sps.get(i).tag == readLetter) {
						sps.get(i).dispose();
						index = i;
						break;
					}
					
				}
				if (index >= 0)
					sps.remove(index);
				reList();
				nullLetter.visible = sps.size() == 0;
				RV.letters.remove(readLetter);// 同步
				oGetItem = new OGetItem(list, "信件领取成功");
				oGetItem.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						oGetItem = null;
					}
				};
			}
			return false;
		}
	};

	public OLetter() {
		maskSprite = RF.MakerMask(9990);
		maskSprite.visible = true;
		backISprite = new ISprite(
				RF.LoadRes("letter/back_main.png"));
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(9991);
		closeButton = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		closeButton.setX(backISprite.x + backISprite.width
				- closeButton.width() + 5);
		closeButton.setY(backISprite.y + closeButton.height() - 38);
		closeButton.setZ(9995);
		closeButton.click = new ISound("sound/close.wav", 60);
		viewport = new IViewport(backISprite.x + 20, backISprite.y + 60,
				backISprite.width - 20, backISprite.height - 100);
		viewport.setZ(9996);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		nullLetter = new ISprite(RF.LoadRes("letter/back_null.png"));
		nullLetter.x = backISprite.x;
		nullLetter.y = backISprite.y;
		nullLetter.visible = false;
		nullLetter.setZ(9992);
		// When RV.letters is null, no rows are built and the empty-state sprite stays hidden.
		if (RV.letters != null) {
			sps = new ArrayList<ISprite>();
			Bitmap b = RF.LoadRes("letter/letter.png");
			for (int i = 0; i < RV.letters.size(); i++) {
				DLetter lt = RV.letters.get(i);
				ISprite sp = new ISprite(
						IBitmap.CBitmap(370, 74), viewport);
				sp.clearBitmap();
				sp.drawBitmap(b, 0, 0, false);
				sp.drawText("\\s[18]"
						+ RF.gc4().TColor()
						+ lt.title, 20, 20);
				sp.drawText("\\s[16]"
						+ RF.getDefColorText().TColor()
						+ lt.getTime(), 240, 20);
				sp.updateBitmap();
				sp.tag = RV.letters.get(i);
				sp.x = 0;
				// Rows are 74 px tall and placed 80 px apart, leaving a 6 px gap; reList applies
				// the same layout after a removal.
				sp.y = i * 80;
				sp.setZ(i + 9997);
				sps.add(sp);
			}
			b.recycle();
			nullLetter.visible = RV.letters.size() > 0 ? false
					: true;
		}
	}

	OGetItem oGetItem;
	OLetterMain oLetterMain;
	boolean isEnd;

	/**
	 * Input goes to the topmost layer first: letter detail, then reward popup, then viewport drag,
	 * then close, then row taps. Each returns early, so one frame is handled by only one layer.
	 */
	public boolean update() {
		if (isEnd)
			return false;
		if (oLetterMain != null)
			if (oLetterMain.update())
				return true;
		if (oGetItem != null)
			if (oGetItem.update())
				return true;
		if (viewport.updateMove()) {
			return true;
		}
		closeButton.update();
		if (closeButton.isClick()) {
			dispose();
			return true;
		}
		for (int i = 0; i < sps.size(); i++) {
			if (sps.get(i).isSelected() && IInput.OnTouchUp) {
				// The touch-up flag is cleared so the same release does not open the letter again.
				IInput.OnTouchUp = false;
				oLetterMain = new OLetterMain(
						(DLetter) sps.get(i).tag);
				oLetterMain.enddo = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						oLetterMain = null;
						// OLetterMain calls this only from its get button, passing the letter, so
						// a non-null obj means the player is claiming it.
						if (obj != null) {
							readLetter = (DLetter) obj;
							RV.rTask.runTask(readLetterE);
						}
					}
				};
			}
		}
		return true;
	}

	public void reList() {
		for (int i = 0; i < sps.size(); i++) {
			sps.get(i).x = 0;
			sps.get(i).y = i * 80;
		}
	}

	public void dispose() {
		maskSprite.dispose();
		backISprite.dispose();
		closeButton.dispose();
		for (int i = 0; i < sps.size(); i++) {
			sps.get(i).dispose();
		}
		sps.clear();
		viewport.dispose();
		if (enddo != null) {
			// Tells the owner the panel closed, with a null argument; enddo is cleared so this
			// happens once.
			enddo.endDo(null);
			enddo = null;
		}
		nullLetter.dispose();
		isEnd = true;
	}

}
