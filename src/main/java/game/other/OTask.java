/*
 * Builds and runs the daily task panel: a centred backdrop, a progress bar and three gift chests
 * for points out of 150, and a scrolling list of task rows, each with a claim or go-to button.
 * init creates every sprite, then drawAdd paints the header and drawTask builds the rows inside
 * the viewport. update is polled each frame and hands server calls to the RT.Event fields through
 * RV.rTask.runTask. Their callBackEvent methods then redraw the bar, header, rows and gifts from
 * the refreshed RV.User state. dispose frees everything and then reports rtype to end.
 */
package game.other;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CTask;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OTask {

	ISprite back;
	IButton close;

	IScrollbar bar;
	Bitmap[] giftBitmaps;
	Bitmap[] taskButtonBitmaps;

	ISprite giftSprites[];
	ISprite now_block;
	ISprite draw;
	ISprite mask;
	ISprite task[];
	IButton buttons[];
	IViewport viewport;

	public OEndDo end;

	OLevelUp mLevelUp;
	OGetItem mGet;

	public OTask() {
		init();
	}

	/**
	 * sid is the id of the task handed to taskOver; rtype is the destination code passed to end
	 * when the panel closes.
	 */
	public int sid;
	public int rtype;

	public void init() {
		// The mask sits at z 999, one below the backdrop at 1000, so it covers the scene but not
		// the panel.
		mask = RF.MakerMask(999);
		mask.visible = true;

		back = new ISprite(RF.LoadRes("task/task_back.png"));
		back.setZ(1000);
		// Centres the backdrop on a 480x800 layout; a 400-wide image gets x = 40.
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);

		close = new IButton(RF.LoadRes("button_close_0.png"),
				RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);

		// The bar starts at the current daily points with 150 as its maximum, matching the last
		// gift threshold.
		bar = new IScrollbar(RF.LoadRes("task/complete_bar_0.png"),
				RF.LoadRes("task/complete_bar_1.png"),
				RV.User.dayTaskAdd, 150);
		bar.setZ(1002);
		bar.setX(back.x + 95);
		bar.setY(back.y + 92);

		giftBitmaps = new Bitmap[] { RF.LoadRes("task/gift_0.png"),
				RF.LoadRes("task/gift_1.png"),
				RF.LoadRes("task/gift_3.png") };

		taskButtonBitmaps = new Bitmap[] { RF.LoadRes("task/get_0.png"),
				RF.LoadRes("task/get_1.png"),
				RF.LoadRes("task/get_over.png"),
				RF.LoadRes("task/goto_0.png") };

		// Point thresholds for the three gifts; index i pairs with RV.User.dayTaskMark[i].
		int[] pp = new int[] { 50, 100, 150 };

		giftSprites = new ISprite[3];
		for (int i = 0; i < giftSprites.length; i++) {
			Bitmap bmp;
			// Bitmap 1 means the threshold is reached and the gift is unclaimed (mark 0), bitmap 2
			// means reached and claimed (mark 1), and bitmap 0 covers everything else.
			if (RV.User.dayTaskAdd >= pp[i]
					&& RV.User.dayTaskMark[i] == 0) {
				bmp = giftBitmaps[1];
			} else if (RV.User.dayTaskAdd >= pp[i]
					&& RV.User.dayTaskMark[i] == 1) {
				bmp = giftBitmaps[2];
			} else {
				bmp = giftBitmaps[0];
			}
			ISprite s = new ISprite(bmp);
			s.setZ(i + 1005);
			// Spreads the gifts over 268 px of bar: i = 0 gives bar x + 89 - 40 = bar x + 49, and
			// i = 2 gives bar x + 228.
			s.x = (bar.getX() + (i + 1) * 268 / 3) - 40;
			s.y = back.y + 44;
			giftSprites[i] = s;
		}

		now_block = new ISprite(RF.LoadRes("task/now.png"));
		now_block.x = back.x + 10;
		now_block.y = back.y + 50;
		now_block.setZ(1009);

		// A blank 300-px-tall overlay above the gifts (z 1010) that drawAdd repaints whenever the
		// point total changes.
		draw = new ISprite(IBitmap.CBitmap(back.width, 300));
		draw.setZ(1010);
		draw.x = (back.x);
		draw.y = back.y + 50;

		drawAdd();

		// Rows scroll in this viewport, which starts 130 px below the panel top, leaving the
		// header fixed.
		viewport = new IViewport(back.x, back.y + 130, back.width,
				back.height - 150);
		viewport.setZ(1011);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;

		drawTask();
	}

	/**
	 * Same three-state rule as in init, but it swaps bitmaps on the existing gift sprites so they
	 * can be refreshed after a claim.
	 */
	public void updateQb() {
		int[] pp = new int[] { 50, 100, 150 };
		for (int i = 0; i < giftSprites.length; i++) {
			Bitmap bmp;
			if (RV.User.dayTaskAdd >= pp[i]
					&& RV.User.dayTaskMark[i] == 0) {
				bmp = giftBitmaps[1];
			} else if (RV.User.dayTaskAdd >= pp[i]
					&& RV.User.dayTaskMark[i] == 1) {
				bmp = giftBitmaps[2];
			} else {
				bmp = giftBitmaps[0];
			}
			giftSprites[i].setBitmap(bmp);
		}
	}

	/**
	 * Clears and repaints the overlay: the points total and, for each threshold, a marker with its
	 * number.
	 */
	public void drawAdd() {

		int[] pp = new int[] { 50, 100, 150 };

		draw.clearBitmap();

		String str = RV.User.dayTaskAdd + "/150";
		int w = IFont.GetWidth(str, 14);
		// Centres the total in a 96-px box offset by 10; a 40-px-wide string starts at x = 38.
		draw.drawText(RF.gc4().TColor() + "\\s[14]" + str,
				(96 - w) / 2 + 10, 20);

		for (int i = 0; i < 3; i++) {
			// Marker x is (i + 1) * 268 / 3 + 82, giving 171, 260 and 350 for the three
			// thresholds.
			draw.drawBitmap(RF.LoadRes("task/point.png"), (i + 1) * 268
					/ 3 + 92 - 10, 40, true);
			draw.drawText(RF.gc4().TColor() + "\\s[16]"
					+ pp[i], (i + 1) * 268 / 3 + 92 - 15, 62);
		}

		draw.updateBitmap();
	}

	public void drawTask() {

		// On a refresh, the old rows and buttons are released before the arrays are rebuilt.
		if (task != null) {

			for (int i = 0; i < task.length; i++) {
				task[i].dispose();
				buttons[i].disposeMin();
			}
			buttons = null;
			task = null;

		}

		// ready to claim first, then in progress, then already claimed
		List<CTask.task> ls1 = new ArrayList<CTask.task>();
		List<CTask.task> ls2 = new ArrayList<CTask.task>();
		List<CTask.task> ls3 = new ArrayList<CTask.task>();

		for (int i = 0; i < RV.task.list.size(); i++) {
			CTask.task dt = RV.task.list.get(i);

			Integer timeo = RV.User.dayTask.get(dt.tag);

			// A task with no entry in dayTask counts as 0 progress; -1 marks it as already
			// claimed.
			int time = timeo == null ? 0 : timeo == -1 ? -1 : timeo;

			if (time == -1) {
				ls3.add(dt);
			} else if (time >= dt.times) {
				ls1.add(dt);
			} else {
				ls2.add(dt);
			}

		}

		List<CTask.task> newList = new ArrayList<CTask.task>();

		for (int i = 0; i < ls1.size(); i++) {
			newList.add(ls1.get(i));
		}

		for (int i = 0; i < ls2.size(); i++) {
			newList.add(ls2.get(i));
		}

		for (int i = 0; i < ls3.size(); i++) {
			newList.add(ls3.get(i));
		}

		Bitmap bb = RF.LoadRes("task/task_bar.png");

		task = new ISprite[newList.size()];
		buttons = new IButton[newList.size()];
		for (int i = 0; i < newList.size(); i++) {
			CTask.task dt = newList.get(i);
			// Each row is 75 px tall, spaced every 78 px, so row 3 sits at y = 234 inside the
			// viewport.
			task[i] = new ISprite(IBitmap.CBitmap(368, 75), viewport);
			task[i].setZ(i);
			task[i].x = (12);
			task[i].y = (i * 78);
			task[i].drawBitmap(bb, 0, 0, false);

			String str = dt.msg;

			Integer timeo = RV.User.dayTask.get(dt.tag);

			int time = timeo == null ? 0 : timeo == -1 ? -1 : timeo;
			// For a claimed task (-1) the counter shows times/times, for example 5/5, instead of
			// -1.
			int times = timeo == null ? 0 : timeo == -1 ? dt.times : timeo;

			task[i].drawText(
					RF.gc4().TColor() + "\\s[21]" + str, 18,
					14);
			// The displayed experience reward is scaled by the player's level: level 10 with
			// dt.exp 3 shows 30.
			task[i].drawText(
					RF.gc4().TColor() + "\\s[16]经验:"
							+ RV.User.level.level * dt.exp + "   完成度:"
							+ dt.add, 70, 50);

			task[i].drawText(RF.gc4().TColor()
					+ "\\s[16]" + "(" + times + "/" + (dt.times) + ")",
					300 - 0, 54);
			task[i].updateBitmap();
			task[i].tag = dt;

			// A claimed task gets the get_over bitmap for both states, a ready one gets
			// get_0/get_1, and the rest get the go-to bitmap.
			if (time == -1) {
				buttons[i] = new IButton(taskButtonBitmaps[2],
						taskButtonBitmaps[2], "", viewport, false);
			} else if (time >= dt.times) {
				buttons[i] = new IButton(taskButtonBitmaps[0],
						taskButtonBitmaps[1], "", viewport, false);
			} else {
				buttons[i] = new IButton(taskButtonBitmaps[3],
						taskButtonBitmaps[3], "", viewport, false);
			}

			buttons[i].setZ(i + 10);
			buttons[i].setX(300);
			buttons[i].setY(i * 78 + 22);
			buttons[i].tag = dt;
		}
		// The shared row background is recycled only after every row has drawn it.
		bb.recycle();

		// Computed as row count × 114 minus the viewport height; 5 rows give 570 minus that
		// height.
		endPos = task.length * 114 - viewport.height;

	}

	public int endPos;

	/**
	 * Returns true as soon as any task's count reaches its required times, that is, one is ready
	 * to claim.
	 */
	public static boolean isJump() {

		boolean d = false;

		for (int i = 0; i < RV.task.list.size(); i++) {
			CTask.task dt = RV.task.list.get(i);

			Integer timeo = RV.User.dayTask.get(dt.tag);

			int time = timeo == null ? 0 : timeo == -1 ? -1 : timeo;
			if (time >= dt.times) {
				d = true;
				break;
			}

		}

		return d;

	}

	public int jlid;
	/**
	 * Set once a level-up request is queued, so update does not queue another until levelup's
	 * callback clears it.
	 */
	boolean upLving;

	RT.Event levelup = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			// Reset before each call, so a JSONException leaves success false and no level-up
			// overlay appears.
			success = false;
			try {
				success = LGameInterface.levelUp();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				mLevelUp = RF.makeLevelUp();
				mLevelUp.endFun = new OLevelUp.endDoLevelup() {

					@Override
					public void endDo() {
						mLevelUp = null;
					}
				};
			}
			// Cleared whether or not the call succeeded, so update can retry while the experience
			// still exceeds maxExp.
			upLving = false;
			return false;
		}
	};

	RT.Event taskOver = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			success = LGameInterface.taskOver(sid);
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				IAudio.PalyerSE("sound/line1.wav", 60);
				// After a claim, the bar, header, row order and gift states are refreshed in turn,
				// since claiming changes both points and task order.
				bar.setValue(RV.User.dayTaskAdd, 150);
				bar.update();
				bar.updateValue();
				drawAdd();
				drawTask();
				updateQb();
			}

			return false;
		}
	};

	RT.Event event = new RT.Event() {
		List<DItemTransf> g;

		@Override
		public boolean event() {
			g = LGameInterface.taskAdd(jlid);
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (g != null) {
				mGet = new OGetItem(g, "任务奖励领取成功");
				mGet.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						mGet = null;
					}
				};

				// A gift claim changes only dayTaskMark, so only the chests are redrawn.
				updateQb();

			}
			return false;
		}
	};

	public boolean update() {

		// A scroll in progress, then the open level-up or item overlay, take the whole frame
		// before anything else is handled.
		if (viewport.updateMove()) {
			return true;
		}

		if (mLevelUp != null && mLevelUp.update()) {
			return true;
		}

		if (mGet != null && mGet.update()) {
			return true;
		}

		if (!upLving && RV.User.level.nowExp >= RV.User.level.maxExp) {
			RV.rTask.runTask(levelup);
			upLving = true;
		}

		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}

		for (int i = 0; i < 3; i++) {
			// A gift is claimed on touch-up only when its threshold is reached and its mark is
			// still 0.
			if (giftSprites[i].isSelected() && IInput.OnTouchUp) {
				if (RV.User.dayTaskAdd >= new int[] { 50, 100, 150 }[i]
						&& RV.User.dayTaskMark[i] == 0) {
					// Gift ids sent to the server are 1-based, so the first chest is jlid 1.
					jlid = i + 1;
					RV.rTask.runTask(event);
				}
			}
		}

		for (int i = 0; i < buttons.length; i++) {
			IButton b = buttons[i];
			b.update();
			if (b.isClick()) {

				CTask.task dt = (CTask.task) b.tag;

				Integer timeo = RV.User.dayTask.get(dt.tag);

				// Here -1 passes through unchanged, so a claimed task shows a toast instead of
				// being claimed again.
				int time = timeo == null ? 0 : timeo;

				if (time == -1) {
					MainActivity.ShowToast("任务已完成");
					return true;
				}

				if (time >= dt.times) {
					sid = dt.id;
					RV.rTask.runTask(taskOver);
					return true;
				}

				// The tag picks a destination code from 1 to 11 for end; an unmatched tag leaves
				// rtype at its previous value, which starts at 0.
				if (dt.tag.equals("mission"))
					rtype = 1;
				else if (dt.tag.equals("cat"))
					rtype = 2;
				else if (dt.tag.equals("pk"))
					rtype = 3;
				else if (dt.tag.equals("shop"))
					rtype = 4;
				else if (dt.tag.equals("coff"))
					rtype = 5;
				else if (dt.tag.equals("study"))
					rtype = 6;
				else if (dt.tag.equals("equip"))
					rtype = 7;
				else if (dt.tag.equals("buy"))
					rtype = 8;
				else if (dt.tag.equals("pet"))
					rtype = 9;
				else if (dt.tag.equals("gem"))
					rtype = 10;
				else if (dt.tag.equals("pay"))
					rtype = 11;

				dispose();
				return true;
			}
		}

		// Always returns true, so the caller treats the panel as having consumed every frame while
		// it is open.
		return true;
	}

	/**
	 * Frees every sprite, button and owned bitmap, then calls end once with rtype. The arrays are
	 * null afterwards, so update and drawTask must not run again.
	 */
	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		now_block.dispose();
		for (int i = 0; i < 3; i++) {
			giftSprites[i].dispose();
		}
		for (int i = 0; i < task.length; i++) {
			task[i].dispose();
			buttons[i].dispose();
		}
		buttons = null;
		task = null;
		bar.dispose();
		viewport.dispose();
		task = null;
		giftSprites = null;
		giftBitmaps[0].recycle();
		giftBitmaps[1].recycle();
		giftBitmaps[2].recycle();
		giftBitmaps = null;

		for (int i = 0; i < taskButtonBitmaps.length; i++) {
			taskButtonBitmaps[i].recycle();
		}
		taskButtonBitmaps = null;

		if (end != null) {
			end.endDo(rtype);
			end = null;
		}

	}

}
