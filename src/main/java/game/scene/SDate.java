/*
 * Drives the dating screen. It draws a header sprite (portrait, name, affection level, draw count,
 * title of the viewed level), a progress scrollbar, and a vertical viewport holding one card and
 * one enter button per chapter of SelectLevel. Each frame, update offers touch input to the open
 * overlays first (select, item, main, card), and the first that consumes it blocks the rest of the
 * screen. Drawing a card and claiming a gift run through RV.rTask in two phases: event fetches a
 * result, then callBackEvent opens an overlay. When that overlay closes, its end callback redraws
 * the header and cards from user data and temps.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DDate;
import game.data.DDateTemp;
import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LGameInterface;
import game.other.ODateCard;
import game.other.ODateMain;
import game.other.ODateSelect;
import game.other.OEndDo;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 约会
 */
public class SDate extends SBase
{

	ISprite back;
	IButton close;

	ISprite draw;
	IScrollbar bar;

	IButton getButton;// 抽取按钮
	IButton selectButton;// 心跳按钮

	IViewport viewport;
	ISprite[] items;
	IButton[] button;

	ODateCard dateCard;
	ODateMain dateMain;
	ODateSelect dateSelect;
	OGetItem getItem;

	/**
	 * maxLevel is the user's current level from getNowLevel and is refreshed by updateDraw.
	 * SelectLevel is the 1-based level on screen, subtracted by one to index RV.dateFrame.list.
	 * index keeps the 0-based row whose gift getGift claims.
	 */
	int maxLevel;
	int SelectLevel;
	int index;

	/**
	 * Entries gained from draws while this scene is open; s is matched to a 0-based level index
	 * and c to a 0-based chapter row by haveNew, and the list is also handed to ODateMain.
	 */
	List<DDateTemp.dateTemp> temps;

	@Override
	public void Init()
	{
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music * 75);

		back = new ISprite(RF.LoadRes("date/back.jpg"));

		close = new IButton(RF.LoadRes("bag/backButton_0.png"),
				RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);
		close.setY(22);
		close.setZ(10);
		close.click = new ISound("sound/close.wav", 60);// 点击音效

		// Both start at the current level, so the screen opens on the newest level and the select
		// button does not pulse yet.
		maxLevel = RV.User.date.getNowLevel();
		SelectLevel = RV.User.date.getNowLevel();

		temps = new ArrayList<DDateTemp.dateTemp>();

		draw = new ISprite(480, 800, IColor.Transparent());
		draw.setZ(100);

		// Progress value is getbfb of the current level out of 100; it is set again after each
		// accepted draw.
		bar = new IScrollbar(RF.LoadRes("date/bar_0.png"),
				RF.LoadRes("date/bar_1.png"),
				RV.User.date.getbfb(RV.User.date.getNowLevel()),
				100);
		bar.setX(110);
		bar.setY(175);
		bar.setZ(15);

		getButton = new IButton(RF.LoadRes("date/button_get_0.png"),
				RF.LoadRes("date/button_get_2.png"));
		getButton.setX(480 - getButton.width() - 20);
		getButton.setY(140);
		getButton.setZ(20);

		selectButton = new IButton(
				RF.LoadRes("date/button_select_story_0.png"),
				RF.LoadRes("date/button_select_story_1.png"));
		selectButton.setX(480 - selectButton.width() - 30);
		selectButton.setY(230);
		selectButton.setZ(21);

		viewport = new IViewport(32, 300, 480, 450);
		viewport.setZ(30);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;

		// getButton must already be positioned here, because updateDraw centres the draw count
		// using getButton.getX().
		updateDraw();

		drawBlock();

		// 新手指引
		if (RF.isTeach(5, 1))
			RV.teach
					.addTask("还不知道会遇到什么心跳事件呢，点击\\c[218,6,96]抽取\\c[20,5,5]来看看吧。", getButton);

	}

	/**
	 * Clears and repaints the whole header bitmap, and resets maxLevel to the stored level so it
	 * follows a level raised by a draw.
	 */
	void updateDraw()
	{

		draw.clearBitmap();

		// 数量
		int w = IFont
				.GetWidth(RV.User.date.getNowNum() + " / 216", 18);

		// 角色名字
		String[] head = new String[] { "", "face_m1.png", "face_m2.png",
				"face_m3.png", "face_m4.png", "face_m5.png", "face_m6.png" };
		// head and name are indexed directly by RV.User.storyId, with slot 0 empty, so a storyId
		// outside 0 to 6 throws.
		String[] name = new String[] { "", "世勋", "伯贤", "灿烈", "暻秀", "世勋",
				"伯贤" };
		String[] nameLv = new String[] { "朋友", "暧昧中", "恋人未满", " 恋人",
				"热恋中", "爱情考验期", "灵魂伴侣" };
		int lv;

		// 头像
		draw.drawBitmap(RF.LoadPark("face/" + head[RV.User.storyId]),
				23, 109, true);

		// 名字
		draw.drawText(RF.gc4().TColor() + "\\s[22]"
				+ name[RV.User.storyId], 120, 115);

		// 等级

		lv = RV.User.date.getNowLevel();
		maxLevel = lv;

		draw.drawText("\\c[255,255,255]\\s[16]好感度Lv." + lv, 225, 148);
		// nameLv is indexed by lv - 1, so level 1 shows the first title and lv must lie between 1
		// and 7.
		draw.drawText("\\c[255,255,255]\\s[16]" + nameLv[lv - 1], 125, 148);

		// 抽取次数
		String num = "抽取次数：" + RV.User.dateTimes;
		w = IFont.GetWidth(num, 16);
		// Centres the text over a 100-pixel span starting at the draw button's x; for example, a
		// text width of 80 places it at x + 10.
		draw.drawText("\\c[255,255,255]\\s[16]" + num,
				(int) (getButton.getX() + (100 - w) / 2), 190, 2, RF.gc4());

		// 当前章节名称
		num = RV.dateFrame.list.get(SelectLevel - 1).name;
		w = IFont.GetWidth(num, 28);
		draw.drawText("\\c[255,255,255]\\s[24]" + num, (480 - w) / 2, 245);

		draw.updateBitmap();
	}

	/**
	 * Rebuilds one card sprite and one enter button per chapter of SelectLevel; it is called again
	 * whenever the level, gift status or temps change.
	 */
	void drawBlock()
	{
		// Frees the previous rows first so switching level does not leave old sprites in the
		// viewport.
		disposeItems();
		// One row per chapter of the level shown
		items = new ISprite[RV.dateFrame.list.get(SelectLevel - 1).list.size()];
		button = new IButton[items.length];

		Bitmap bmp1 = RF.LoadRes("date/back_story.png");
		Bitmap[] gitfb = new Bitmap[] { RF.LoadRes("date/gift_0.png"),
				RF.LoadRes("date/gift_1.png"),
				RF.LoadRes("date/gift_2.png"), };

		List<DMFrame.Chap> chaps = RV.dateFrame.list.get(SelectLevel - 1).list;

		for (int i = 0; i < chaps.size(); i++)
		{

			DMFrame.Chap cp = chaps.get(i);

			ISprite sp = new ISprite(IBitmap.CBitmap(418, 112), viewport);
			sp.drawBitmap(bmp1, 0, 0, false);

			// A name containing '|' is split: the first part is drawn as a size-20 title and the
			// second as a size-16 subtitle wrapped at width 300. Without '|', the whole name is
			// the title.
			String[] msgs = cp.name.split("\\|");

			if (msgs.length > 1)
			{
				sp.drawText("\\s[20]" + msgs[0], 25, 12);

				sp.drawText(RF.gc4().TColor() + "\\s[16]" + msgs[1], 18,
						12 + 38, true, 300);
			}
			else
			{
				sp.drawText("\\s[20]" + cp.name, 25, 12);
			}

			// 是否要显示new图标
			int newbx = IFont.GetWidth(msgs[0], 20);

			int status = 0;// 礼包状态

			// Saved progress is keyed by the 1-based level and the 1-based chapter i + 1. A
			// missing level or chapter leaves status 0, and status indexes gitfb, so it must be 0,
			// 1 or 2.
			if (RV.User.date.main.get(SelectLevel) != null)
			{
				DDate.date d = RV.User.date.main.get(SelectLevel).get(
						i + 1);
				if (d != null)
				{
					status = d.gift;
				}

			}

			sp.drawBitmap(gitfb[status], 330, 0, false);
			if (status == 1)
			{
				sp.drawText("\\s[14]领取奖励", 338, 40, 2, IColor.Black());
				// The tag is what update reads when the card is tapped: "ok" claims the gift,
				// "over" and "none" only show a toast.
				sp.tag = "ok";
			}
			else if (status == 2)
			{
				sp.tag = "over";
			}
			else
			{
				sp.tag = "none";
			}

			if (haveNew(i))
			{
				sp.drawBitmap(RF.LoadRes("date/tips_new1.png"),
						25 + newbx + 10, 10, true);
			}

			sp.updateBitmap();

			sp.x = 0;
			// Rows are 120 pixels apart while each card is 112 tall, leaving an 8-pixel gap; the
			// enter button sits 55 pixels into its row.
			sp.y = i * 120;
			sp.setZ(1);
			items[i] = sp;

			IButton bt = new IButton(RF.LoadRes("date/button_into_0.png"),
					RF.LoadRes("date/button_into_1.png"), "", viewport, false);
			bt.setZ(2);
			bt.setX(315);
			bt.setY(i * 120 + 55);

			button[i] = bt;
		}

		// The shared backgrounds are recycled only after the loop has drawn them into every row
		// sprite.
		bmp1.recycle();
		for (int i = 0; i < gitfb.length; i++)
			gitfb[i].recycle();
	}

	/**
	 * The null checks let this run before the arrays exist and again from dispose after drawBlock
	 * already cleared them.
	 */
	void disposeItems()
	{
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				if (items[i] != null)
				{
					items[i].dispose();
					items[i] = null;
				}
			}
			items = null;
		}
		if (button != null)
		{
			for (int i = 0; i < button.length; i++)
			{
				if (button[i] != null)
				{
					button[i].dispose();
					button[i] = null;
				}
			}
			button = null;
		}
	}

	/**
	 * 是否有新事件
	 */
	public boolean haveNew(int index)
	{
		// True when a draw in this scene produced chapter index of the viewed level, which
		// drawBlock marks with the new icon.
		for (int i = 0; i < temps.size(); i++)
		{

			if (temps.get(i).s == SelectLevel - 1
					&& temps.get(i).c == index)
			{

				return true;
			}
		}

		return false;
	}

	@Override
	public void update()
	{
		// Scene input is handled only when RF.updateTouch returns false.
		if (!RF.updateTouch())
		{
			if (dateSelect != null && dateSelect.update())
				return;

			if (getItem != null && getItem.update())
				return;

			if (dateMain != null && dateMain.update())
				return;

			if (dateCard != null && dateCard.update())
				return;

			if (viewport.updateMove())
				return;
			
			// While a lower level than maxLevel is viewed, the select button loops fading to 0.5
			// and back, 20 frames each with 20-frame waits. The loop stops once SelectLevel
			// reaches maxLevel.
			if (!selectButton.getActLoop() && SelectLevel < maxLevel)
			{
				selectButton.setAction(IPlane.action.fade, 0.5f, 20);
				selectButton.setAction(IPlane.action.wait, 20);
				selectButton.setAction(IPlane.action.fade, 1, 20);
				selectButton.setAction(IPlane.action.wait, 20);
				selectButton.setActLoop(true);
			}
			else if (selectButton.getActLoop() && SelectLevel >= maxLevel)
			{
				selectButton.setActLoop(false);
			}

			getButton.update();// 抽取按钮
			if (getButton.isClick())
			{
				// Once getNowNum reaches 216, no draw task is started and only a toast is shown.
				if (RV.User.date.getNowNum() >= 216)
				{
					MainActivity.ShowToast("好厉害！已收集全部约会碎片");
				}
				else
				{
					RV.rTask.runTask(getRand);
				}
			}

			else
			{
				selectButton.update();
				if (selectButton.isClick())
				{

					dateSelect = new ODateSelect();
					dateSelect.end = new OEndDo()
					{
						@Override
						public void endDo(Object obj)
						{
							dateSelect = null;

							if (obj != null)
							{
								// obj carries the chosen 1-based level; chapters are rebuilt
								// before the header so both show the new level.
								int index = (Integer) obj;

								SelectLevel = index;

								drawBlock();
								updateDraw();
							}

						}
					};
				}
				else
				{
					close.update();
					if (close.isClick())
					{
						// The scene is disposed and replaced by SMain only after the transition's
						// end callback fires.
						RF.sceneStart2(new IPlane.OnEndWait()
						{
							@Override
							public void endDo(IPlane e)
							{
								dispose();
								IVal.scene = new SMain();
							}
						});
					}
					else
					{
						if (button != null)
						{
							for (int i = 0; i < button.length; i++)
							{
								if (button[i] != null)
								{
									button[i].update();
									if (button[i].isClick())
									{

										// The chapter key is i + 1, while the frame chapter and
										// the index passed to ODateMain are 0-based i.
										HashMap<Integer, DDate.date> hash = RV.User.date.getChap(SelectLevel);

										DDate.date d = RV.User.date.getDate(
												hash, i + 1);

										dateMain = new ODateMain(d,
												RV.dateFrame.list.get(SelectLevel - 1).list.get(i), temps, SelectLevel - 1, i);

										dateMain.end = new OEndDo()
										{

											@Override
											public void endDo(Object obj)
											{
												dateMain = null;

												updateDraw();
												drawBlock();

												// A non-null result is a DMFrame.data to play; the
												// scene is redrawn first, then disposed and replaced
												// by SStory with mode 4.
												if (obj != null)
												{
													dispose();
													IVal.scene = new SStory(
															(DMFrame.data) obj, 4);
												}

											}
										};

									}
								}
							}
						}

						if (items != null)
						{
							for (int i = 0; i < items.length; i++)
							{
								if (items[i] != null && items[i].isSelected()
										&& IInput.OnTouchUp)
								{
									// Clearing OnTouchUp consumes the touch, so cards later in the
									// loop see no release this frame.
									IInput.OnTouchUp = false;

									String s = (String) items[i].tag;
									if (s.equals("ok"))
									{
										// The row is stored before starting the task, because
										// getGift reads it later as chapter index + 1.
										index = i;
										RV.rTask.runTask(getGift);
									}
									else if (s.equals("over"))
									{
										MainActivity.ShowToast("已领取奖励");
									}
									else
									{
										MainActivity.ShowToast("三星通关章节内所有关卡即可领取礼包");
									}
								}
							}
						}

					}
				}
			}

		}
	}

	@Override
	public void dispose()
	{
		back.dispose();
		close.dispose();

		draw.dispose();
		bar.dispose();
		getButton.dispose();
		selectButton.dispose();

		viewport.dispose();
		disposeItems();

	}

	/**
	 * event asks dateRand for a card at maxLevel. A JSONException leaves date null, so
	 * callBackEvent opens nothing.
	 */
	RT.Event getRand = new RT.Event()
	{

		DDateTemp date;

		@Override
		public boolean event()
		{
			try
			{
				date = null;
				date = LGameInterface.dateRand(maxLevel);
			}
			catch (JSONException e)
			{

			}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{

			if (date != null)
			{

				RF.flash(IColor.White(), 60);

				IAudio.PalyerSE("music/system/110-Heal06.wav",
						RV.saveData.sound * 80);

				dateCard = new ODateCard(date);
				dateCard.end = new OEndDo()
				{
					@Override
					public void endDo(Object obj)
					{
						dateCard = null;

						// A non-null obj is the list of new entries: the scrollbar is refreshed,
						// the entries are appended to temps, and the header and cards are redrawn
						// so new icons appear.
						if (obj != null)
						{
							bar.setValue(
									RV.User.date.getbfb(RV.User.date.getNowLevel()),
									100);
							bar.update();

							List<DDateTemp.dateTemp> t = (List<DDateTemp.dateTemp>) obj;

							for (int i = 0; i < t.size(); i++)
							{
								temps.add(t.get(i));
							}

							// The tutorial step after this points at button[0], which drawBlock
							// has just rebuilt.
							updateDraw();
							drawBlock();
							
							//新手指引
							if (RF.isTeach(5, 3))
								RV.teach
										.addTask("选择我们刚才抽到的故事章节，点击\\c[218,6,96]进入\\c[20,5,5]", button[0]);
						}
					}
				};
			}

			return false;
		}
	};

	/**
	 * event claims the gift of level SelectLevel and chapter index + 1. Any exception leaves list
	 * null, so no overlay opens. When the item overlay closes, drawBlock reloads gift status into
	 * the card tags.
	 */
	RT.Event getGift = new RT.Event()
	{
		List<DItemTransf> list;

		@Override
		public boolean event()
		{
			try
			{
				list = null;
				list = LGameInterface.dateGift1(SelectLevel, index + 1);

			}
			catch (Exception e)
			{

			}

			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if (list != null)
			{
				IAudio.PalyerSE("music/system/levelup.wav",
						RV.saveData.sound * 80);

				getItem = new OGetItem(list, "成功领取礼包");
				getItem.end = new OEndDo()
				{

					@Override
					public void endDo(Object obj)
					{
						getItem = null;
						drawBlock();
					}
				};

			}
			return false;
		}
	};
}
