/*
 * Shows the shared loading overlay while work runs in the background, and keeps a clock that
 * triggers a periodic sync of letters and TV lines. The constructor starts a daemon thread that
 * sleeps 1000 ms per pass, increments RV.time and calls query every 600 passes. It also builds the
 * cat animation, the mask and the text sprite, and leaves them all hidden. runTask and runPTask
 * show the overlay, set RV.NoThouch and run Event.event inside ITask.asynTask, then run
 * callBackEvent through ITask.if2dTask before hiding the overlay again. update advances the
 * animation and drives runPTask's text redraw, so it has to be called every frame.
 */
package game.root;

import android.graphics.Bitmap;

import meltera.json.IJsonA;
import meltera.rt.IAnim;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.ITask;

import game.data.DJo;
import game.data.DLetter;
import game.logic.LBase;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

public class RT {
	// 加载图
	// 动画 播放
	Bitmap loadAnimBitmap[];
	// 精灵共用
	ISprite draw_back;
	// 文字是否显示
	boolean showing = false;
	// 会话时间
	int sessionTime = 0;
	// 停留时间
	int messageTime = 0;
	Runnable run = new Runnable() {
		public void run() {
			int times = 0;
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				RV.time++;
				times++;
				// With one pass per 1000 ms sleep, this syncs about every ten minutes; a
				// JSONException is printed and the loop continues.
				if (times >= 600) {
					times = 0;
					// 同步信息！
					try {
						query();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	Runnable runQuery = new Runnable() {
		public void run() {
			while (true) {
				try {
					Thread.sleep(20000);
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Does nothing without a non-empty token. Otherwise RV.letters and RV.tvs are replaced with
	 * new empty lists before the response code is checked, so any code other than 1 leaves both
	 * empty.
	 */
	public static void query() throws JSONException {
		if (RV.token != null && RV.token.length() > 0) {
			String token = "token=" + RV.token;
			DJo json = LBase.Send("query.php", token);
			RV.letters = new ArrayList<DLetter>();
			RV.tvs = new ArrayList<String>();
			if (json.code == 1) {
				IJsonA jsons = json.json.getJSONArray("msg");
				DLetter l = null;
				for (int i = 0; i < jsons.length(); i++) {
					l = new DLetter(jsons.getJSONObject(i));
					RV.letters.add(l);
				}
				IJsonA jtv = json.json.getJSONArray("tv");
				for (int i = 0; i < jtv.length(); i++) {
					RV.tvs.add(jtv.getString(i));
				}
			}

		}
	}

	public RT() {
		RV.tvs = new ArrayList<String>();
		ITask.init();
		Thread thtime = new Thread(run);
		thtime.setDaemon(true);
		thtime.start();

		Thread thquery = new Thread(runQuery);
		thquery.setDaemon(true);
		thquery.start();
		// Has to run before draw_back is placed, because that sprite's y is taken from the cat
		// sprite: the text line sits 10 px below the animation.
		initCatAnim();
		runTimes = 0;
		maskSprite = RF.MakerMask(99990);
		angle = 0;
		angleT = 0;
		waitTimes = 0;

		draw_back = new ISprite(480, 80, IColor.Transparent());
		draw_back.setZ(999995);
		draw_back.y = catAnim.sanim.y + catAnim.sanim.height + 10;
		draw_back.visible = false;

		drawWait = -1;
	}

	/**
	 * 初始化动画
	 */

	int runTimes;
	IAnim catAnim;
	public String drawtext;
	ISprite textISprite, mouseSprite;

	public void initCatAnim() {
		Bitmap bmp[] = new Bitmap[16];
		for (int i = 0; i < 16; i++)
			bmp[i] = RF.LoadRes("loadAnim/cat_" + i + ".png");
		catAnim = new IAnim(bmp, 99993);
		catAnim.setSpeed(4);
		// Centres the animation on the point (240, 400).
		catAnim.sanim.x = 240 - catAnim.sanim.width / 2;
		catAnim.sanim.y = 400 - (catAnim.sanim.height) / 2;
		catAnim.statr();
		catAnim.isLoop = true;
		catAnim.sanim.visible = false;
	}

	public void disCatAnim() {
		catAnim.dispose();
	}

	public void disMouseSP() {
		mouseSprite.dispose();
	}

	ISprite maskSprite;

	public interface Event {
		public boolean event();

		public boolean callBackEvent();
	}

	/**
	 * Touch stays blocked and the overlay stays visible until callBackEvent has returned.
	 */
	public void runTask(Event e) {
		maskSprite.visible = true;

		RV.NoThouch = true;
		catAnim.sanim.visible = true;
		draw_back.visible = true;

		if (RV.help != null) {
			Random r = new Random();
			int index = r.nextInt(RV.help.size());
			drawHelp(RV.help.get(index));

		} else {
			drawHelp("载入游戏缓存中，请稍后....(不消耗流量)");
		}
		ITask.asynTask(new ITask.taskDo() {
			public void doTihis() {
				e.event();
				// 这里还是要回调！
				ITask.if2dTask(new ITask.taskDo() {
					public void doTihis() {
						e.callBackEvent();
						maskSprite.visible = false;
						catAnim.sanim.visible = false;
						RV.NoThouch = false;
						draw_back.visible = false;

					}
				});
			}
		});
	}

	int drawWait;

	public void runPTask(Event e) {
		maskSprite.visible = true;

		RV.NoThouch = true;
		catAnim.sanim.visible = true;
		draw_back.visible = true;

		// Starts the 5-frame countdown that update uses to redraw the public drawtext, so changes
		// to it show up during the task.
		drawtext = "精彩剧情正在加载" + 0 + "%";
		drawHelp(drawtext);
		drawWait = 5;
		ITask.asynTask(new ITask.taskDo() {
			public void doTihis() {
				e.event();
				ITask.if2dTask(new ITask.taskDo() {
					public void doTihis() {
						e.callBackEvent();
						maskSprite.visible = false;
						catAnim.sanim.visible = false;
						RV.NoThouch = false;
						draw_back.visible = false;
						drawWait = -1;
					}
				});
			}
		});

	}

	void drawHelp(String str) {
		int w = IFont.GetWidth(str, 18);
		draw_back.clearBitmap();
		// Centres the text on a 480 px width: text 300 px wide is drawn at x = 90.
		draw_back.drawText("\\s[18]" + str, (480 - w) / 2, 0);
		draw_back.updateBitmap();
	}

	int width = 0;
	int angleT;
	double angle;

	int waitTimes;

	public void update() {
		if (catAnim != null)
			catAnim.update();
		// A drawWait of -1 turns redrawing off; any positive value counts down once per call and
		// redraws drawtext every 5 calls.
		if (drawWait > 0) {
			drawWait--;
			if (drawWait == 0) {
				drawWait = 5;
				drawHelp(drawtext);
			}
		}
	}
}
