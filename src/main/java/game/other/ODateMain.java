/*
 * Shows the date-story panel for one chapter as three stacked segments (upper, middle, lower).
 * Each segment shows either the fragment chips collected so far or, once all three fragments are
 * held, an opened card with a start button. Star and gift state read from date.data tags each
 * segment, so tapping it either claims a first-clear reward through getGift or shows a toast. A
 * claimed reward rebuilds all segments from refreshed user data. update() is called each frame and
 * reports results through end: null on close, or the chosen chapter entry on start.
 */
package game.other;

import android.graphics.Rect;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DDate;
import game.data.DDateTemp;
import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.List;
import java.util.regex.Matcher;

public class ODateMain {
	/**
	 * Records of newly obtained fragments; an entry is removed once its chip is tapped, which also
	 * stops that chip's flashing.
	 */
	List<DDateTemp.dateTemp> temps;
	public OEndDo end;
	DDate.date date;
	DMFrame.Chap chap;
	ISprite[] chips;
	ISprite[] block;
	IButton close;
	IButton[] buttons;
	OTitle tlTitle;
	ISprite mask, back;
	/**
	 * level and column are zero-based here; getGift and the reload add 1 before passing them to
	 * the data layer. index is the segment whose reward getGift claims, set just before the task
	 * runs.
	 */
	int index, level, column;

	public ODateMain(DDate.date date, DMFrame.Chap chap,
			List<DDateTemp.dateTemp> temps, int s, int c) {
		this.temps = temps;
		this.level = s;
		this.column = c;
		this.date = date;
		// Layering: mask 999, panel 1000, close 1001, segments 1008, chips and start buttons 1009,
		// preview overlay 2000.
		mask = RF.MakerMask(999);//创建遮罩
		mask.visible = true;
		back = new ISprite(RF.LoadRes("date/main/back.png"));
		back.setZ( 1000);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		// 关闭按钮
		close = new IButton(RF.LoadRes("button_close_0.png"),	RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX( back.x + back.width - 38);
		close.setY( back.y + 7);
		close.click = new ISound("sound/close.wav", 60);
		this.chap = chap;

		block = new ISprite[3];
		chips = new ISprite[3 * 3];
		buttons = new IButton[3];

		for (int i = 0; i < 3; i++) {
			drawBlock(date.data[i], i);//画背景
		}
		tlTitle = new OTitle(280, 170, 1010, 3, null, true);
		if (RF.isTeach(5, 4)) {
			RV.teach.addTask("约会的剧情是由上、中、下三段组成的故事。");
			RV.teach.addTask("每一段又是由三个故事碎片组成的",block[1]);
			RV.teach.addTask("通过抽取，我们可以不断来完善我们的约会剧情。");
			RV.teach.addTask("那就让我们先进入刚才获得的上篇剧情来看看吧",buttons[0]);
		}
	}

	/*
	 * block 背景虚线框 chips 碎片 buttons 按钮
	 */
	// 画剧情张
	void drawBlock(int[] data, int index) {

		ISprite b = new ISprite(364, 92, IColor.Transparent());
		// Segments are 92 high with a 5 px gap, so index 2 sits at back.y + 60 + 97 * 2 = back.y +
		// 254.
		b.setXY(back.x+15, back.y+60+(b.height+5)*index);
		b.setZ( 1008);
	
		// 三个碎片都已获得时开放剧情
		boolean one = data[0] >= 1 && data[1] >= 1 && data[2] >= 1;

		if (one) {

			b.drawBitmap(RF.LoadRes("date/main/block_2.png"), 0, 0, true);
			// Only the part before the first '|' is shown when the chapter name holds one;
			// otherwise the whole name is used.
			String name,max[] = chap.name.split("\\|");
			if(max.length>1)
				name = max[0];
			else
				name = chap.name;
			int width = IFont.GetWidth(name, 18);
			// Centres the text in a 128 px column starting at x 30; a 68 px wide name lands at
			// (128 - 68) / 2 + 30 = 60.
			b.drawText("\\s[18]"+name, (128 - width) / 2 + 30, 22, 2,	RF.gc4());

			String tips[] = { "上篇", "中篇", "下篇" };

			width = IFont.GetWidth(tips[index] + " · " + chap.list.get(index).name, 14);
			b.drawText("\\s[14]"+tips[index] + " · "+ chap.list.get(index).name, (128 - width) / 2 + 30, 60, 2, RF.gc4());

			IButton bt = new IButton(RF.LoadRes("date/main/button_start_0.png"),
							RF.LoadRes("date/main/button_start_1.png"));// 开始按钮
			bt.setX(b.x + 175);
			bt.setY( b.y + 24);
			bt.setZ( 1009);

			b.drawText("\\s[12]消耗8点体力", 183, 63, 2, IColor.Black());

			// The tag carries this segment's chapter entry, which update passes to end when the
			// button is clicked.
			bt.tag = chap.list.get(index);
			buttons[index] = bt;
			
		} else {//画碎片
			b.drawBitmap(RF.LoadRes("date/main/block_1.png"), 0, 0, true);

			for (int i = 0; i < data.length; i++) {
				if (data[i] >= 1) {
					ISprite chip = new ISprite(RF	.LoadRes("date/main/chip_" + (i + 1)+ ".png"));
					// Chip x offsets are 30, 110 and 185 (the third is pulled left 5 px).
					chip.x = b.x + 30 + i * 80;
					if (i == 2)
						chip.x -= 5;
					chip.y = b.y + 10;
					chip.setZ( 1009);
					//判断是否新获得的，新添加一个闪烁动画在上面
					if (isNew(index, i) != null) {
						// The fade cycle repeats until update clears actionLoop when the chip is
						// tapped.
						chip.actionLoop = true;
						chip.addAction(IPlane.action.fade, 0.5f, 10);//10帧内淡到0.5
						chip.addAction(IPlane.action.wait, 10);//闲置10帧
						chip.addAction(IPlane.action.fade, 1f, 10);//10帧内恢复到1
						chip.addAction(IPlane.action.wait, 10);//闲置10帧
					}

					// Slot index * 3 + i lets update recover the segment with / 3 and the chip
					// with % 3.
					chips[index * 3 + i] = chip; // 添加记录
				}
			}
		}

		// 是否满3星
		int c = 0, x = 0, y = 0;
		// 奖励是否已领取
		if (data[0] >= 3) {
			b.drawBitmap(RF.LoadRes("date/main/gift_1.png"),
					b.width - 72, 5, true);
			// c = -1 marks the reward as already claimed and keeps the star count below from
			// rising.
			c = -1;
		} else {
			b.drawBitmap(RF.LoadRes("date/main/gift_0.png"), b.width
					- 72, 5, true);
		}

		for (int i = 0; i < 3; i++) {
			x = b.width - 82 + i * 26;
			y = 50;
			if (i == 1)
				y += 7;
			// Only values of exactly 2 count; data {2,2,2} gives c = 3 and tag "ok", {2,1,2} gives
			// c = 2 and "none", and {3,2,2} keeps c = -1 and gives "read".
			if (data[i] == 2 && c >= 0)
				c++;
			if (data[i] > 1)
				b.drawBitmap(RF.LoadRes("date/main/star_1.png"), x, y,
						true);
			else
				b.drawBitmap(RF.LoadRes("date/main/star_0.png"), x, y,
						true);
		}

		if (c >= 3)
			b.tag = "ok";
		else if (c == -1)
			b.tag = "read";
		else
			b.tag = "none";

		b.updateBitmap();

		block[index] = b;
	}
	/**
	 *领取奖励
	 */
	RT.Event getGift = new RT.Event() {
		// Reward items that event() leaves for callBackEvent(); null means nothing was received
		// and no popup is shown.
		List<DItemTransf> list;
		@Override
		public boolean event() {
			list = null;
			try {
				// An exception leaves list null, so the callback shows nothing.
				list = LGameInterface.dateGift2(level + 1, column + 1, index);
			} catch (Exception e) {
				
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (list != null) {
				IAudio.PalyerSE("music/system/levelup.wav",80 * RV.saveData.sound );
				getItem = new OGetItem(list, "成功领取约会首通礼包");
				// When the reward popup closes, all segments are torn down and redrawn from the
				// user's updated date data so the gift shows as claimed.
				getItem.end = new OEndDo() {
					@Override
					public void endDo(Object o) {
						getItem = null;
						for (int i = 0; i < block.length; i++) {
							block[i].dispose();
						}
						// Chips and buttons are nulled as well as disposed because drawBlock only
						// fills the slots it needs, and a stale entry would otherwise stay
						// clickable.
						for (int i = 0; i < chips.length; i++) {
							if (chips[i] != null) {
								chips[i].dispose();
								chips[i] = null;
							}
						}
						for (int i = 0; i < buttons.length; i++) {
							if (buttons[i] != null) {
								buttons[i].dispose();
								buttons[i] = null;
							}
						}
						date = RV.User.date.getDate(
								RV.User.date.getChap(level + 1), column + 1);

						for (int i = 0; i < 3; i++) {
							drawBlock(date.data[i], i);
						}

					}
				};
			}
			return false;
		}

	};
	/**
	 * 领取礼包
	 */
	OGetItem getItem;
	/**
	 * Returns true on every path. Input is handled in a fixed order, and each handler that reacts
	 * clears IInput.OnTouchUp so later checks in the same frame ignore that release.
	 */
	public boolean update() {
		// While the reward popup is active and its update returns true, nothing else on the panel
		// reacts.
		if (getItem != null)
			if (getItem.update())
				return true;
		if (tlTitle.update())
			return true;

		// Any touch release closes the fragment preview overlay.
		if (msgs != null && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			msgs.dispose();
			msgs = null;
		}
		if ( close.isClick()) {
			dispose();
			if (end != null)
				end.endDo(null);

			return true;
		}

		for (int i = 0; i < chips.length; i++) {// 判断是否点击碎片
			if (chips[i] != null) {
				if (chips[i].isSelected() && IInput.OnTouchUp) {
					IInput.OnTouchUp = false;

					// Example: slot 5 maps to segment 1, fragment 2, whose preview text is the
					// third '|'-separated part of that segment's item string.
					int type = i / 3, value = i % 3;
					DMFrame.data dt = chap.list.get(type);
					String msg[] = dt.item.split("\\|");
					DDateTemp.dateTemp temp = isNew(type, value);
					if (temp != null) {
						// Removing the record makes isNew return null for this chip, so it will
						// not flash again when the panel is rebuilt.
						temps.remove(temp);
						chips[i].actionLoop = false;
					}

					makeMsg(msg[value]);
					return true;
				}
			}
		}

		// 是否点击按钮
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].update();
				if (buttons[i].isClick()) {
					// Starting a segment needs 8 energy, matching the label drawn on the card.
					if (RV.User.nowEnergy < 8) {
						MainActivity.ShowToast("体力不足8点");
						return true;
					}
					// end receives the segment's chapter entry before the panel is disposed.
					end.endDo(buttons[i].tag);
					dispose();
					return true;
				}
			}
		}
		// 判断剧本挂件是否点击
		for (int i = 0; i < block.length; i++) {
			if (block[i].isSelected() && IInput.OnTouchUp) {
				String type = (String) block[i].tag;
				IInput.OnTouchUp = false;
				if (type.equals("ok")) {// 领取奖励

					// Storing the segment index first lets getGift request the reward for this
					// segment.
					index = i;

					RV.rTask.runTask(getGift);

				} else if (type.equals("read")) {
					MainActivity.ShowToast("已领取奖励");
				} else {
					MainActivity.ShowToast("三星通关即可领取首通礼包");
				}

			}
		}

		return true;
	}

	public void makeMsg(String msg) {
		// Builds a full-screen 480x800 overlay with alpha 200 that shows a centred title and the
		// fragment's preview text, wrapped at 400 px.
		msgs = new ISprite(480, 800, IColor.CreatColor(0, 0, 0, 200));
		msgs.setZ( 2000);
		msgs.clearBitmap();
		msgs.drawRect(new Rect(0, 0, 480, 800), IColor.CreatColor(0, 0, 0, 200));
		int w = IFont.GetWidth("故事预告", 24);
		msgs.drawText("\\c[200,200,200]\\s[24]故事预告", (480 - w) / 2, 150);
		// \p or \P becomes the user's name, and \o or \O becomes the nickname, or the name when
		// the nickname is empty. Matcher.quoteReplacement keeps any '$' or '\' in a name from
		// being read as a group reference.
		msg = msg.replaceAll("\\\\p", Matcher.quoteReplacement(RV.User.name)).replaceAll("\\\\P",
				Matcher.quoteReplacement(RV.User.name));
		msg = msg.replaceAll("\\\\o",
				Matcher.quoteReplacement((RV.User.nickName.length() <=0) ? RV.User.name : RV.User.nickName)).replaceAll("\\\\O",
				Matcher.quoteReplacement((RV.User.nickName.length() <=0) ? RV.User.name : RV.User.nickName));
		msgs.drawText("\\c[200,200,200]\\s[20]" + msg, 80, 230, true, 400);
		msgs.updateBitmap();
	}

	ISprite msgs;

	/**
	 * Linear search for the first temp record matching this panel's level and column plus segment
	 * d and fragment c; null when the fragment is not new.
	 */
	public DDateTemp.dateTemp isNew(int d, int c) {
		for (int i = 0; i < temps.size(); i++) {
			if (temps.get(i).s == level && temps.get(i).c == column && temps.get(i).d == d && temps.get(i).i == c) {
				return temps.get(i);
			}
		}
		return null;
	}

	/**
	 * Disposes every sprite and button and nulls the arrays; chips and buttons are null-checked
	 * because unheld fragments and unopened segments leave empty slots.
	 */
	public void dispose() {
		mask.dispose();
		back.dispose();
		close.dispose();
		for (int i = 0; i < block.length; i++)
			block[i].dispose();
		block = null;
		for (int i = 0; i < chips.length; i++) {
			if(chips[i] != null){
			chips[i].dispose();
			chips[i] =null;
			}
		}
		chips = null;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].dispose();
				buttons[i] = null;
			}
		}
		buttons = null;

		tlTitle.dispose();

	}

}
