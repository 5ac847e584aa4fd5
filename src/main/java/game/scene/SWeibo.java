/*
 * Plays a scripted microblog conversation stored as a DSMS map and turns the player's replies into
 * a mission score. Each frame, update first yields to any open overlay: level-up, failure or
 * result panels, the message box, or the end countdown. Otherwise it steps through data.list via
 * nextPos. Type 0 events wait a few seconds and then post a comment through talkOne, makeTalk and
 * makeTalkPoint. Type 1 events fill the SMSSelect panel, where a picked reply is posted and
 * scored. When the events run out, updateEnd either shows failure or runs missionOver, and goHome
 * leaves for a scene chosen by type.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItemTransf;
import game.data.DMFrame;
import game.data.DPet;
import game.data.DSMS;
import game.logic.LGameInterface;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.other.OMissionFiled;
import game.other.OMissionSuccessful;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.story.PHeart;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;

public class SWeibo extends SBase {

	@Override
	public void Init() {
	}

	/**
	 * Map looked up by the frame's typeId; its list holds the events that nextPos reads in order.
	 */
	DSMS.DMapInfo data;
	/**
	 * Chooses where goHome goes: 0 opens SMission(-1), 1 opens SMission(dd.findex), and any other
	 * value opens SMain.
	 */
	int type;
	ISprite back;
	List<ISprite> talks;
	Bitmap[] talkBmp;
	Bitmap[] talkBar;
	IButton goBack;
	ISprite talksBar;
	ISprite talkBars;
	IViewport viewport;
	ISprite skip;
	int warp = 16;
	PHeart ht;
	ISprite arrow;
	DMFrame.data dd;

	public SWeibo(DMFrame.data d,int type) {
		this.dd = d;
		// dd must be assigned first because the lookup reads dd.typeId.
		data = RV.SMS.findMap(dd.typeId);
		this.type = type;
		initSelf();
	}

	public void initSelf() {
		IAudio.StartBGM("music/bgm_sms.mp3",
				RV.saveData.music * 75);
		back = new ISprite(RF.LoadRes("mission/weibo/back.jpg"));
		back.setZ(5010);
		talks = new ArrayList<ISprite>();
		talkBmp = new Bitmap[2];
		talkBmp[0] = RF.LoadRes("mission/weibo/top.png");
		talkBmp[1] = RF.LoadRes("mission/weibo/bottom.png");
		talkBar = new Bitmap[2];
		talkBar[0] = RF.LoadRes("mission/weibo/talk_0.png");
		talkBar[1] = RF.LoadRes("mission/weibo/talk_1.png");
		goBack = new IButton(RF.LoadRes("mission/weibo/button_black_0.png"),
				RF.LoadRes("mission/weibo/button_black_1.png"), "", null,
				false);
		goBack.setZ(5050);
		goBack.setX(18);
		goBack.setY(15);

		// Bottom bar anchored with its lower edge at y 800; update and SMSSelect swap it to talk_0
		// while a choice is pending and back to talk_1 afterwards.
		talkBars = new ISprite(talkBar[1]);
		talkBars.y = 800 - talkBars.height;
		talkBars.setZ(5030);
		ht = new PHeart(390, 3, 5060);

		// Feed area 686 px tall, starting below the 54 px header; the arrow and hint sprites sit
		// at negative y, above the first post.
		viewport = new IViewport(0, 54, 480, 686);
		viewport.setZ(5025);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		arrow = new ISprite(RF.LoadRes("mission/message/arrow.png"),
				viewport);
		arrow.x = 80;
		arrow.y = -106;

		skip = new ISprite(IBitmap.CBitmap(480, 80), viewport);
		skip.drawText("\\s[20]\\c[0,0,0]下拉开启或关闭微博加速", 180, 5);
		skip.updateBitmap();
		skip.y = -90;

		select = new SMSSelect();
		// A value of -1 keeps the selectScore gate in update from freezing the feed.
		selectScore = -1;
	}

	/**
	 * Builds a post card. A leading \svid[name] or \vid[name] sets the author, and only \svid adds
	 * the VIP badge. For example, "\vid[abc]hi" gives the name "abc" and the text "hi"; with
	 * neither prefix the author stays anonymous.
	 */
	private Bitmap makeTalk(String txt, boolean self) {
		// The global fonts are switched to the default typeface while measuring and drawing, and
		// restored on both return paths.
		Typeface old = IVal.fontABCType;
		Typeface old2 = IVal.fontType;
		IVal.fontABCType = Typeface.defaultFromStyle(Typeface.NORMAL);
		IVal.fontType = Typeface.defaultFromStyle(Typeface.NORMAL);
		String s = ISprite.toRegular(txt);

		String who = data.who;
		String name = "匿名用户";
		boolean vip = false;
		if (s.indexOf("\\svid[") == 0) {
			name = s.substring(6, s.indexOf("]"));
			s = s.substring(s.indexOf("]") + 1, s.length());
			vip = true;
		} else if (s.indexOf("\\vid[") == 0) {
			name = s.substring(5, s.indexOf("]"));
			s = s.substring(s.indexOf("]") + 1, s.length());
		} else {
			name = "匿名用户";
		}

		// Script escapes become sprite markup: \emo[x] becomes the inline image
		// res/mission/emo/x.png, \at[x] becomes a blue @x, \P and \O become the player's name and
		// nickname (quoteReplacement keeps $ or \ in names literal), and \Z becomes grey "no
		// reply" text.
		s = s.replaceAll("\\\\emo\\[([\\w/.]+)]",
				"\\\\b[res/mission/emo/$1.png]");
		s = s.replaceAll("\\\\at\\[([\\w/.]+)]",
				"\\\\c[0,0,255]@$1\\\\c[27,27,27]");
		s = s.replaceAll("\\\\[Pp]", Matcher.quoteReplacement(RV.User.name));
		s = s.replaceAll("\\\\[Oo]", Matcher.quoteReplacement(RV.User.nickName));
		s = s.replaceAll("\\\\[Zz]", "\\\\c[125,125,125]不回复任何消息");
		String dz = s.replaceAll("\\\\dz\\[([\\w/.]+)]", "$1");
		// a like entry only adds to the like counter and draws nothing
		if (s.indexOf("\\dz") == 0) {
			dzNum += Integer.valueOf(dz);
			IVal.fontABCType = old;
			IVal.fontType = old2;
			return null;
		}
		Paint p = new Paint();
		p.setTextSize(16);
		p.setAntiAlias(true);
		// Height comes from the text width in 380 px lines. For example, a width of 950 gives ll
		// 2.5 and h = 40 + 3*24 = 112, plus 24 more if an emoticon is present. A single line keeps
		// h at 40 and is padded to the 90 px minimum.
		float ll = IFont.GetWidth(s, p) * 1.f / 380;
		float h = 40;
		if (ll > 1) {
			h += Math.ceil(ll) * 24;
			if (s.indexOf("b[res/mission/emo/") >= 0) {
				h += 24;
			}
		}
		int pad = 0;
		if (h < 90) {
			pad = 90 - (int) h;
		}

		// Layout: top cap, bottom cap at height-14, white body between them, a 60x60 face at
		// (14,14), the name at (100,14), and the text at (100,35) wrapped to 460.
		Bitmap b = IBitmap.CBitmap(480, (int) (h + pad));
		ISprite tempsp = new ISprite(b);
		tempsp.drawBitmap(talkBmp[0], 0, 0, false);
		tempsp.drawBitmap(talkBmp[1], 0, tempsp.height - 14, false);
		tempsp.drawRect(new Rect(0, 14, 480, tempsp.height - 14), IColor.White());
		Bitmap face;
		if (self)
			face = RF.getUserFace();
		else
			face = RF.getFace(name);
		tempsp.drawBitmapRect(face, new Rect(14, 14, 74, 74), true);
		if (vip)
			tempsp.drawText("\\c[240,138,80]\\s[16]\\b[res/mission/weibo/vip.png]"
					+ name, 100, 14, true, 460);
		else
			tempsp.drawText("\\c[240,138,80]\\s[16]" + name, 100, 14, true, 460);
		tempsp.drawText("\\c[27,27,27]\\s[16]" + s, 100, 35, true, 460);
		b = tempsp.getBitmap();
		tempsp.disposeMin();
		IVal.fontABCType = old;
		IVal.fontType = old2;
		return b;
	}

	/**
	 * Pull-to-toggle gesture: reSpeed1 is set when the feed is pulled past its top (oy > 0) and
	 * the arrow flips. Releasing back to oy <= 0 promotes it to reSpeed2, which toggles speed
	 * exactly once.
	 */
	boolean reSpeed1 = false;
	boolean reSpeed2 = false;

	public void updateViewport() {
		if (viewport.oy > 0 && !arrow.isAnim() && arrow.angle < 180) {

			reSpeed1 = true;
			arrow.rotate(0f, 180f, 15);
		} else if (viewport.oy <= 0) {
			if (reSpeed1) {
				reSpeed1 = false;
				reSpeed2 = true;
			}
			arrow.angle = 0;
		}
		if (reSpeed2) {
			// Toggling requires VIP level 1 or tempSpeed; otherwise only a notice box is shown.
			if (RV.player.vipLevel.level.level < 1 && !tempSpeed) {
				messageBox = new OMessageBox("提示","VIP达到1级即可解锁微博加速功能","确定","");
			} else {
				speed = !speed;
				MainActivity.ShowToast(speed?"已开启微博加速":"已关闭微博加速");
			}
			reSpeed2 = false;
			reSpeed1 = false;
		}
	}
	
	public void updateGoBack()
	{
		goBack.update();
		if(goBack.isClick())
		{
			messageBox = new OMessageBox("提示","是否返回关卡选择界面\\n（不扣除体力）","确定","取消");
			// Tag 11 lets updateMessageBox recognise this box and call goHome when it is
			// confirmed.
			messageBox.tag = 11;
		}
	}

	/**
	 * When set, an event wait becomes 5 frames and the slide and fade durations shorten.
	 */
	boolean speed = false;
	int selectScore = -1;
	SMSSelect select;

	boolean tempSpeed;

	@Override
	public void update() {
		// When RF.updateTouch returns true, nothing else runs this frame; the overlays are then
		// checked in a fixed priority order.
		if (!RF.updateTouch()) {
			if (levelUp != null) {
				levelUp.update();
			} else if (omf != null) {
				omf.update();
			} else if (omsf != null) {
				omsf.update();
			} else if (updateMessageBox()) {

			} else if (updateEnd()) {

			} else {
				updateViewport();
				updateGoBack();
				ht.update();
				if (selectScore > 0) {

				} else {
					// The wait counter only ticks while the feed viewport is not scrolling, so
					// dragging the list delays the next post; reaching zero posts talkmsg.
					if (wait > 0) {
						if (!viewport.updateMove()) {
							wait--;
							if (wait == 0) {
								talkOne();
							}
						}
					} else {
						// select.type is a small state machine. 0 reads the next event. 1 means a
						// choice is pending with the panel hidden, and a tap below y 720 (scaled)
						// opens it. 2 means the panel is open.
						if (select.type == 1) {
							if (!viewport.updateMove()) {
								if (IInput.OnTouchClick()) {
									if (IInput.TouchY > 720 * IVal.SZoomY) {
										select.ShowDif();
										select.type = 2;
									}
								}
							}
						} else if (select.type == 2) {
							if (!select.isMove()) {
								if (IInput.OnTouchUp && IInput.TouchY < select.endY * IVal.SZoomY) {
									select.HideDIf();
									select.type = 1;
									// Clearing the release and returning stops the option buttons
									// from handling the same touch.
									IInput.OnTouchUp = false;

									return;
								}
								for (int i = 0; i < select.list.size(); i++) {
									select.list.get(i).update();
									if (select.list.get(i).isClick()) {
										talkBars.setBitmap(talkBar[1]);
										DSMS.DIf d = (DSMS.DIf) select.list.get(i).tag;
										// Replies containing \z or \Z are not posted and add no
										// score, but the panel still closes.
										if(d.msg.indexOf("\\z")==-1 && d.msg.indexOf("\\Z")==-1)
										{
											Bitmap bmp = makeTalk(d.msg, true);
											ISprite sp = new ISprite(bmp, viewport);
											sp.setZ(5050);
											makeTalkPoint(sp);
											// The score is the reply's add plus 1+rank when a pet
											// is equipped in slot 8. For example, add 20 with rank
											// 2 gives 23. The heart display receives d.add without
											// the bonus.
											int add = d.add;
											DPet p = RV.User.findEqDPet(8);
											if(p!=null)
											{
												add+=(1+p.rank);
											}
											scoreNum+=add;
											ht.setScore(d.level, d.add);
											talks.add(sp);
										}
										select.CilckDIf();
										select.type = 0;
										break;
									}
								}
							}
						} else {
							DSMS.DEvent e = nextPos();
							// An exhausted script starts a two-second end countdown handled by
							// updateEnd.
							if (e == null) {
								waitEnd = IVal.FPS * 2;
							} else if (e.type == 0) {
								// The wait is the event's seconds times FPS, or 5 frames in speed
								// mode; a zero wait becomes 1 so the post still appears on the
								// next frame.
								wait += speed ? 5 : e.wait * IVal.FPS;
								if (wait == 0)
									wait = 1;
								waitIndex = wait - 30;
								talkmsg = e.msg;
							} else if (e.type == 1) {
								talkBars.setBitmap(talkBar[0]);
								select.setText(e.dif);
								select.type = 1;
							}
						}
						
					}
				}
			}
		}
	}

	/**
	 * A null bitmap means a like entry; the counters are redrawn only once the counter bar exists,
	 * which happens after the first post.
	 */
	public void talkOne() {
		Bitmap bmp = makeTalk(talkmsg, false);
		if (bmp == null) {
			if (talksBar != null)
				drawTalks();
			return;
		}
		ISprite sp = new ISprite(bmp, viewport);
		sp.setZ(5050);
		makeTalkPoint(sp);
		talks.add(sp);
	}

	/**
	 * Redraws the counter bar with the comment count at x 10 and the like count right-aligned to
	 * end at x 470.
	 */
	private void drawTalks() {
		talksBar.clearBitmap();
		talksBar.drawBitmap(RF.LoadRes("mission/weibo/talk_bar.png"), 0, 0,
				true);
		talksBar.drawText("\\c[0,0,0]\\s[18]评论数 " + talksNum, 10, 5);
		int w = IFont.GetWidth("点赞 " + dzNum, 18);
		talksBar.drawText("\\c[0,0,0]\\s[18]点赞 " + dzNum, 470 - w, 5);
		talksBar.updateBitmap();
	}

	int talksNum;

	/**
	 * Every post after the first counts as a comment. It fades in from the right at ey, while
	 * posts from index 1 onward slide down by its height plus 1, so the newest post sits directly
	 * under the pinned first one.
	 */
	private void makeTalkPoint(ISprite sp) {
		if (talks.size() >= 1) {
			talksNum++;
			sp.x = 480;
			sp.opacity = 0;
			sp.y = ey;
			sp.fadeTo(1, speed ? 3 : 8);
			sp.slideTo(0, ey, speed ? 4 : 10);
			for (int i = 1; i < talks.size(); i++) {
				ISprite s = talks.get(i);
				s.slideTo(0, s.y + sp.height + 1, speed ? 4 : 10);
			}
			drawTalks();
			return;
		}
		// the first talk also creates the counter bar below it
		talksBar = new ISprite(IBitmap.CBitmap(480, 40), viewport);
		talksBar.setZ(5050);
		talksBar.y = -40;
		talksBar.slideTo(0, sp.height + 5 + 5, 10);
		drawTalks();
		ey += sp.height + 50;
		sp.y = -sp.height - 40;
		sp.slideTo(0, 5, 10);
	}

	int pos = -1;
	int wait = 0;
	int waitEnd = 0;
	int waitIndex = 0;
	String talkmsg;

	int ey = 5;

	public void restart() {
		pos = -1;
		waitEnd = 0;
		scoreNum = 0;
		ey = 10;
		for (int i = 0; i < talks.size(); i++) {
			talks.get(i).dispose();
		}
		viewport.oy = 0;
	}

	/**
	 * Returns true while the box is still open, which blocks the feed. On close, a confirmed
	 * tag-11 box goes home; any other box is dropped and false lets the feed run in the same
	 * frame.
	 */
	public boolean updateMessageBox()
	{
		if(messageBox!=null)
		{
			if(messageBox.update())
			{
				return true;
			}
			else if(messageBox!=null)
			{
				if(messageBox.tag!=null && Integer.valueOf(messageBox.tag.toString())==11)
				{
					if(messageBox.status==1)
					{
						goHome();
						return true;
					}
				}
				messageBox = null;
			}
		}
		return false;
	}
	
	int scoreNum = 0;
	int dzNum;
	/**
	 * pos starts at -1, so the first call returns index 0; every call past the end returns null.
	 */
	private DSMS.DEvent nextPos() {
		pos++;
		if (pos > data.list.size() - 1)
			return null;
		return data.list.get(pos);
	}

	/**
	 * talksBar is created only by the first post, hence the null check.
	 */
	@Override
	public void dispose() {
		back.dispose();
		for (int i = 0; i < talks.size(); i++)
			talks.get(i).dispose();
		talks.clear();
		viewport.dispose();

		for (int i = 0; i < talkBmp.length; i++) {
			talkBmp[i].recycle();
			talkBmp[i] = null;
		}
		talkBar[0].recycle();
		talkBar[1].recycle();
		skip.dispose();
		arrow.dispose();
		talkBars.dispose();
		talkBar = null;
		goBack.dispose();
		ht.dispose();
		select.dispose();
		if (talksBar != null)
			talksBar.dispose();
	}

	/**
	 * Reply picker in its own viewport at z 5100, above the feed; oy 800 pushes it below the
	 * screen, and shifting to endY reveals it.
	 */
	private class SMSSelect {
		IViewport viewport;
		ISprite back;
		List<IButton> list;
		public int endY;
		int height;
		public int type;

		public SMSSelect() {
			list = new ArrayList<IButton>();
			viewport = new IViewport(-10, 0, 500, 800);
			viewport.setZ(5100);
			Bitmap bmp = IBitmap.CBitmap(500, 800);
			Canvas g = new Canvas(bmp);
			g.drawColor(Color.argb(255, 24, 20, 35));
			back = new ISprite(bmp, viewport);
			back.setZ(60);
			type = 0;
			viewport.oy = 800;
		}

		/**
		 * Buttons stack from y 10 with 10 px gaps. For example, two 90 px replies give height 210
		 * and endY 590, so the panel's bottom meets the screen edge.
		 */
		public void setText(List<DSMS.DIf> data) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).dispose();
			}
			list.clear();
			int height = 10;

			for (int i = 0; i < data.size(); i++) {
				IButton button;
				Bitmap bmp = makeTalk(data.get(i).msg, true);
				button = new IButton(bmp, bmp, "", viewport, false);
				button.setX(0);
				button.setY(height);
				height += bmp.getHeight() + 10;
				button.setZ(70);
				button.tag = data.get(i);
				list.add(button);
			}
			this.height = height;
			endY = 800 - height;
			viewport.oy = 800;
		}

		public void ShowDif() {
			// A feed already scrolled (oy < 0) is shifted by 808 - endY to move with the panel,
			// and HideDIf shifts it back by the same amount; the bottom bar rises by the panel
			// height.
			if (SWeibo.this.viewport.oy < 0)
				SWeibo.this.viewport.ShiftingTo(0, SWeibo.this.viewport.oy - (808 - endY),
						20);
			SWeibo.this.talkBars.slideTo(0, 800 - SWeibo.this.talkBars.height
					- height, 20);
			viewport.ShiftingTo(0, endY, 20);
		}

		public void HideDIf() {
			if (SWeibo.this.viewport.oy < 0)
				SWeibo.this.viewport.ShiftingTo(0, SWeibo.this.viewport.oy + (808 - endY),
						20);
			SWeibo.this.talkBars.slideTo(0, 800 - SWeibo.this.talkBars.height, 20);
			viewport.ShiftingTo(0, 800, 20);
		}

		public void CilckDIf() {
			SWeibo.this.talkBars.slideTo(0, 800 - SWeibo.this.talkBars.height, 20);
			viewport.ShiftingTo(0, 800, 20);
		}

		public boolean isMove() {
			return this.viewport.isShifting();
		}

		public void dispose() {
			back.dispose();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).dispose();
			}
			list.clear();
			viewport.dispose();
		}
	}

	OLevelUp levelUp;
	/**
	 * event() reports completion with scoreNum/100 and performs a pending level-up. A
	 * JSONException leaves gets null, so callBackEvent shows a network toast and returns to SMain.
	 */
	RT.Event missionOver = new RT.Event() {
		boolean isLevelUp = false;
		List<DItemTransf> gets;
		@Override
		public boolean event() {
			try {
				gets = LGameInterface.missionComplete(dd.id,dd.findex, 0,scoreNum/100);
				if(RV.User.level.nowExp>=RV.User.level.maxExp)
				{
					LGameInterface.levelUp();
					isLevelUp = true;
				}
			} catch (JSONException e) {
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (gets != null) {
				if (isLevelUp) {
					isLevelUp = false;
					levelUp = RF.makeLevelUp();
					levelUp.endFun = new OLevelUp.endDoLevelup() {
						@Override
						public void endDo() {
							levelUp = null;
							// Experience reward is level*10, scaled by 1.3 and truncated at VIP 9
							// or above; for example, level 10 gives 100, which becomes 130. Job
							// reward is (jobLevel+1)^2*50, so 450 at job level 2.
							int addexp = RV.User.level.level * 10;
							if (RV.User.vipLevel >= 9)
								addexp *= 1.3f;
							omsf = new OMissionSuccessful(addexp,
									(RV.User.jobLevel + 1)
											* (RV.User.jobLevel + 1) * 50,
									3, scoreNum/100, gets);
							omsf.endTask = new OMissionSuccessful.endDoSuccess() {
								@Override
								public void enddo() {
									// Above level 10, a level-up that RF.getFunctions reports on
									// leads to SMain instead of goHome.
									if(RV.User.level.level>10)
									{
										if(RF.getFunctions(RV.User.level.level)!=null)
										{
											RF.sceneStart2(new IPlane.OnEndWait()
											{
												@Override
												public void endDo(IPlane i)
												{
													dispose();
													IVal.scene = new SMain();
												}
											});
										}
										else
										{
											goHome();
										}
									}
									else
										goHome();
								}
							};
						}
					};
				} else {
					int addexp = RV.User.level.level * 10;
					if (RV.User.vipLevel >= 9)
						addexp *= 1.3f;
					omsf = new OMissionSuccessful(addexp, (RV.User.jobLevel + 1)
							* (RV.User.jobLevel + 1) * 50, 3,scoreNum/100, gets);
					omsf.endTask = new OMissionSuccessful.endDoSuccess() {
						@Override
						public void enddo() {
							goHome();
						}
					};
				}
			} else {
				MainActivity.ShowToast("网络连接失败");
				RF.sceneStart2(new IPlane.OnEndWait()
				{
					@Override
					public void endDo(IPlane i)
					{
						dispose();
						IVal.scene = new SMain();
					}
				});
			}
			
			return false;
		}
	};

	OMissionSuccessful omsf;
	OMissionFiled omf;
	
	OMessageBox messageBox;

	/**
	 * Returns true while the countdown runs, holding the feed. At zero it is set to -1 so the
	 * outcome fires once: a score under 100 opens the failure panel, otherwise missionOver runs
	 * through RV.rTask.
	 */
	public boolean updateEnd() {
		if (waitEnd > 0) {
			waitEnd--;
			if (waitEnd == 0) {
				waitEnd = -1;
				if (scoreNum < 100 ) {
					omf = new OMissionFiled(dd.type);
					omf.endTask = new OMissionFiled.endDoFiled() {
						@Override
						public void enddo() {
							goHome();
						}
					};
				} else {
					RV.rTask.runTask(missionOver);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The scene is replaced inside the transition callback, after this scene's resources are
	 * disposed.
	 */
	public void goHome()
	{
		RF.sceneStart2(new IPlane.OnEndWait() {
			@Override
			public void endDo(IPlane i) {
				dispose();
				if (type == 0)
					IVal.scene = new SMission(-1);
				else if (type == 1)
					IVal.scene = new SMission(dd.findex);
				else
					IVal.scene = new SMain();
			}
		});
	}
	
	/**
	 * Scales by 60/78, about 0.77, which fits a 78 px source into a 60 px face, then moves it to
	 * (x, y); the variable named angle holds this scale.
	 */
	public static Matrix getFaceMx(int x,int y) {
		float d = 60;
		float angle = d / 78 * 1;
		Matrix m = new Matrix();
		m.postScale(angle, angle);
		m.postTranslate(x, y);
		return m;
	}
}
