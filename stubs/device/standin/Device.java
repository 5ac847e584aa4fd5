// Stand-in for the phone: under Robolectric no GL thread draws, so this class does the device's
// part. It starts MainActivity (and the server stand-in), calls the activity's IRun frame after
// frame with a do-nothing GL10, idles the main Looper, plays touches, keys, typed text and picked
// files, prints what the user would notice (toasts, dialogs, scene changes, started intents) and
// draws screenshots from the planes in the sprite boxes.
package standin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IInput;
import meltera.rt.ITask;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RV;
import game.scene.SActorSelect;
import game.scene.SMain;
import game.scene.STitle;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import static org.robolectric.Shadows.shadowOf;

public class Device
{
	/** The screen size given to the renderer (the game's 480x800, so game pixels = screen pixels). */
	public static final int SCREEN_W = 480, SCREEN_H = 800;

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public GameServer server;
	/** Wall-clock time per frame, so background work (network, RT tasks) gets real time; 0 = no pacing. */
	public long frameMs = 1000 / 60;
	/** Print what happens (toasts, scenes, intents, dialogs). */
	public boolean verbose = true;
	public int frame;

	private final GL10 gl;
	private final List<String> toasts = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private int toastsSeen;
	private Class<?> lastScene;
	private Dialog lastDialog;
	private Intent pickRequest;
	private long lastFrameAt;
	private boolean finished;
	private CharSequence clip;
	/** The program started last in this JVM. */
	private static Device last;

	/** Starts the server stand-in and the program. */
	public Device()
	{
		this(true);
	}

	public Device(boolean startServer)
	{
		this(startServer ? GameServer.start() : null);
	}

	/**
	 * Starts the program talking to this server (null: none). A Device made after another in the
	 * same JVM is a restart of the program on the same install: the saved data stays. It runs in a
	 * new process, but after a Back: Android keeps a finished activity's process, and with it the
	 * statics, unless the program ended it.
	 */
	public Device(GameServer server)
	{
		this.server = server;
		if (last == null || !last.activity.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid()))
		{
			resetStatics();
		}
		ShadowProcess.clearKilledProcesses();
		last = this;
		if (server != null && server.port != GameServer.PORT)
		{
			// Port 8765 was taken: the manifest's sever_url_cof names the port in use.
			Context app = RuntimeEnvironment.getApplication();
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
					.putString("sever_url_cof", server.url());
		}
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, m, args) -> {
					if (m.getName().equals("toString")) return "GL10 stand-in";
					if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
					if (m.getName().equals("equals")) return proxy == args[0];
					Class<?> r = m.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					if (r == long.class) return 0L;
					return null;
				});
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// What the GL thread does first on a device.
		MainActivity.run.onSurfaceCreated(gl, null);
		MainActivity.run.onSurfaceChanged(gl, SCREEN_W, SCREEN_H);
		ShadowLooper.idleMainLooper();
		report();
	}

	/**
	 * A device in the hub: a fresh server whose account holds one character ("小雪", slot 0) and
	 * whose key is in the saved data with every tutorial chain passed (teachIndex = 100), played
	 * from the start (title notice OK, start, SActorSelect start) until SMain is idle.
	 */
	public static Device hub()
	{
		return hub(1);
	}

	/** The hub with the character at the level given (features unlock by level). */
	public static Device hub(int level)
	{
		return hub("{\"level\":" + level + "}");
	}

	/** The hub with these values set on the character first (JSON, e.g. {"level":34,"vipLevel":3}). */
	public static Device hub(String actor)
	{
		GameServer s = GameServer.fresh();
		try
		{
			JSONObject a = s.account("小雪"), set = new JSONObject(actor);
			for (java.util.Iterator<String> k = set.keys(); k.hasNext();)
			{
				String key = k.next();
				a.put(key, set.get(key));
			}
		} catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("venus_save_data", 0).edit();
		ed.putString("key", s.key);
		for (int i = 0; i < 30; i++)
		{
			ed.putInt("teachIndex" + i, 100);
		}
		ed.commit();
		Device d = new Device(s);
		d.frameMs = 0;
		d.startGame();
		// Unpaced frames are short: the caps are generous (login and actor_start take seconds).
		d.waitFor(SActorSelect.class, 20000);
		// SActorSelect's start, again while its entry animation ignored the tap.
		for (int i = 0; i < 20 && !(IVal.scene instanceof SMain); i++)
		{
			d.waitIdle(20000);
			d.tap(347, 500);
			d.waitFor(SMain.class, 300);
		}
		d.waitFor(SMain.class, 20000);
		// The map icons come 30 frames in, then fade in 30 and wait 30 before the hub takes input.
		d.waitIdle(20000);
		d.frames(120);
		d.frameMs = 1000 / 60;
		return d;
	}

	/**
	 * A fresh server whose account holds characters with these names (slots 0, 1, ...), its key
	 * saved on this install: the next Device starts as a returning player.
	 */
	public static GameServer installAccount(String... names)
	{
		GameServer s = GameServer.fresh();
		try
		{
			for (String n : names)
			{
				s.account(n);
			}
		} catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("venus_save_data", 0).edit().putString("key", s.key).commit();
		return s;
	}

	/** From the program's start: waits for the title's notice, closes it (OK) and taps start. */
	public void startGame()
	{
		waitFor(STitle.class, 600);
		// The notice opens 300 title updates in (they stop while input is blocked): wait for it.
		for (int i = 0; i < 1200 && field(IVal.scene, "oNotice") == null; i++)
		{
			frame();
		}
		// Its panel and then its buttons pop in (30 frames each): OK again until it has closed.
		for (int i = 0; i < 20 && field(IVal.scene, "oNotice") != null; i++)
		{
			frames(30);
			tap(240, 675);
		}
		tap(240, 645);
	}

	/**
	 * A restart in one JVM: what a new process would start without. RV's statics go back to their
	 * initial values (SLogo makes RV.rTask, teach, cloud, touchParticle, flower only when null),
	 * the input flags are cleared and jobs queued by the last run for the frame thread dropped.
	 */
	static void resetStatics()
	{
		try
		{
			for (Field f : RV.class.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
				{
					Class<?> t = f.getType();
					Object v = null;
					if (t == boolean.class)
						v = false;
					else if (t == int.class)
						v = 0;
					else if (t == long.class)
						v = 0L;
					f.set(null, v);
				}
			}
			RV.showButton = new ArrayList<String>();
			RV.showOnePoint = new HashMap<String, Integer>();
			Field queue = ITask.class.getDeclaredField("queue");
			queue.setAccessible(true);
			((Collection<?>) queue.get(null)).clear();
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		IInput.OnTouchUp = IInput.OnTouchDown = IInput.OnTouchMove = IInput.BackButton = false;
		MainActivity.inputDialog = null;
		MainActivity.inputEdit = null;
		MainActivity.inputCb = null;
	}

	// ---- frames ----

	/** One frame: the renderer's onDrawFrame, then the UI thread's queued work. */
	public void frame()
	{
		if (frameMs > 0)
		{
			long wait = lastFrameAt + frameMs - System.currentTimeMillis();
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				} catch (InterruptedException e)
				{
				}
			}
			lastFrameAt = System.currentTimeMillis();
		}
		MainActivity.run.onDrawFrame(gl);
		ShadowLooper.idleMainLooper();
		frame++;
		report();
	}

	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			frame();
		}
	}

	/** Runs frames until IVal.scene is of the class given; false when maxFrames passed first. */
	public boolean waitFor(Class<?> scene, int maxFrames)
	{
		for (int i = 0; i < maxFrames; i++)
		{
			if (scene.isInstance(IVal.scene))
			{
				return true;
			}
			frame();
		}
		return scene.isInstance(IVal.scene);
	}

	/**
	 * Runs frames while the game ignores input (the loading mask RV.NoThouch, the cloud or flash
	 * transitions RV.isCloud / RV.isdo: see RF.updateTouch), at most maxFrames.
	 */
	public void waitIdle(int maxFrames)
	{
		for (int i = 0; i < maxFrames && (RV.NoThouch || RV.isCloud || RV.isdo); i++)
		{
			frame();
		}
	}

	// ---- input ----

	/** A tap at game pixels: down, 3 frames, up, 3 frames. Waits first while input is blocked. */
	public void tap(int gx, int gy)
	{
		waitIdle(600);
		float sx = gx * IVal.SZoomX + IVal.SceneDX;
		float sy = gy * IVal.SZoomY + IVal.SceneDY;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		frames(3);
		touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, sx, sy, 0));
		frames(3);
	}

	/** A drag in game pixels over the given number of frames (down, moves, up). */
	public void drag(int gx0, int gy0, int gx1, int gy1, int steps)
	{
		waitIdle(600);
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx(gx0), sy(gy0), 0));
		frame();
		for (int i = 1; i <= steps; i++)
		{
			float gx = gx0 + (gx1 - gx0) * i / (float) steps;
			float gy = gy0 + (gy1 - gy0) * i / (float) steps;
			touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, sx(gx), sy(gy), 0));
			frame();
		}
		touch(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, sx(gx1), sy(gy1), 0));
		frames(3);
	}

	private float sx(float gx)
	{
		return gx * IVal.SZoomX + IVal.SceneDX;
	}

	private float sy(float gy)
	{
		return gy * IVal.SZoomY + IVal.SceneDY;
	}

	private void touch(MotionEvent e)
	{
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The Back key (down and up). */
	public void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		report();
	}

	/** Types text into the open InputText dialog and presses its OK button. */
	public void type(String text)
	{
		ShadowLooper.idleMainLooper();
		if (MainActivity.inputEdit == null)
		{
			throw new IllegalStateException("type: no InputText dialog is open");
		}
		MainActivity.inputEdit.setText(text);
		MainActivity.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		log("typed \"" + text + "\"");
		report();
	}

	/** Answers the image picker that MainActivity.selectPic opened with a file. */
	public void pick(String file)
	{
		ShadowLooper.idleMainLooper();
		report();
		if (pickRequest == null)
		{
			throw new IllegalStateException("pick: no picker is open");
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
		shadowOf(activity).receiveResult(pickRequest, android.app.Activity.RESULT_OK, data);
		pickRequest = null;
		ShadowLooper.idleMainLooper();
		log("picked " + file + " -> RV.facePath = " + RV.facePath);
		report();
	}

	// ---- what the user sees ----

	public List<String> toasts()
	{
		return toasts;
	}

	public String lastToast()
	{
		return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
	}

	public boolean sawToast(String text)
	{
		return toasts.contains(text);
	}

	public List<Intent> startedIntents()
	{
		return intents;
	}

	private void report()
	{
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < shown.size(); toastsSeen++)
		{
			String text = String.valueOf(field(Shadow.extract(shown.get(toastsSeen)), "text"));
			toasts.add(text);
			log("toast: " + text);
		}
		Class<?> scene = IVal.scene == null ? null : IVal.scene.getClass();
		if (scene != lastScene)
		{
			log("scene: " + (lastScene == null ? "-" : lastScene.getSimpleName()) + " -> "
					+ (scene == null ? "-" : scene.getSimpleName()));
			lastScene = scene;
		}
		Intent i;
		while ((i = shadowOf(activity).getNextStartedActivity()) != null)
		{
			intents.add(i);
			if (Intent.ACTION_GET_CONTENT.equals(i.getAction()))
			{
				pickRequest = i;
			}
			log("intent: " + i.getAction() + " " + (i.getData() != null ? i.getData() : i.getType()));
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != lastDialog && d.isShowing())
		{
			lastDialog = d;
			if (d == MainActivity.inputDialog)
			{
				log("input dialog: \"" + MainActivity.inputEdit.getText() + "\"");
			}
			else if (d instanceof AlertDialog)
			{
				Object sd = Shadow.extract(d);
				log("dialog: " + call(sd, "getTitle") + " / " + call(sd, "getMessage"));
			}
		}
		ClipData c = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		if (c != null && !c.getItemAt(0).getText().equals(clip))
		{
			clip = c.getItemAt(0).getText();
			log("clipboard: " + clip);
		}
		if (activity.isFinishing() && !finished)
		{
			finished = true;
			log("activity finishing");
		}
	}

	private void log(String s)
	{
		if (verbose)
		{
			System.out.println("[frame " + frame + "] " + s);
		}
	}

	// ---- screenshots ----

	/** Writes target/shots/NAME.png: the planes as the screen shows them, in game pixels. */
	public File shot(String name)
	{
		Bitmap bmp = Bitmap.createBitmap(IVal.GWidth, IVal.GHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLACK);
		// Root box: z ascending; within one z from the last added back (as ISpriteBox.update).
		Map<Integer, List<IPlane>> box = (Map<Integer, List<IPlane>>) field(IVal.xgMain.sb, "HashMap");
		Object[] keys = (Object[]) field(IVal.xgMain.sb, "keySort");
		if (keys != null)
		{
			for (Object k : keys)
			{
				List<IPlane> list = box.get(k);
				for (int i = list.size() - 1; i >= 0; i--)
				{
					IPlane p = list.get(i);
					if (p instanceof IViewport)
					{
						drawViewport(c, (IViewport) p);
					}
					else if (p.viewport == null)
					{
						drawPlane(c, p, 0, 0);
					}
				}
			}
		}
		File f = new File("target/shots/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		bmp.recycle();
		log("shot " + f.getPath());
		return f;
	}

	private void drawViewport(Canvas c, IViewport vp)
	{
		if (vp.noDraw)
		{
			return;
		}
		// IViewport.draw: clipped to its rectangle, children in z order and then in adding order.
		Map<Integer, List<? extends IPlane>> map = (Map<Integer, List<? extends IPlane>>) field(vp, "hashMap");
		Object[] keys = (Object[]) field(vp, "keySort");
		c.save();
		c.clipRect(vp.x, vp.y, vp.x + vp.width, vp.y + vp.height);
		for (Object k : keys)
		{
			for (IPlane p : map.get(k))
			{
				drawPlane(c, p, vp.x + vp.ox, vp.y + vp.oy);
			}
		}
		c.restore();
	}

	private void drawPlane(Canvas c, IPlane p, float dx, float dy)
	{
		Bitmap b = (Bitmap) field(p, "mBitmap");
		if (p.noDraw || !p.visible || b == null || b.isRecycled())
		{
			return;
		}
		float w = b.getWidth() * p.zoomX, h = b.getHeight() * p.zoomY;
		// As IPlane.draw: alpha is opacity * rgba[3], clamped; colours are multiplied by rgba[0..2].
		float[] rgba = (float[]) field(p, "rgba");
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha((int) (Math.max(0, Math.min(1, p.opacity * rgba[3])) * 255));
		if (rgba[0] != 1 || rgba[1] != 1 || rgba[2] != 1)
		{
			ColorMatrix m = new ColorMatrix();
			m.setScale(rgba[0], rgba[1], rgba[2], 1);
			paint.setColorFilter(new ColorMatrixColorFilter(m));
		}
		c.save();
		c.translate(p.x + dx, p.y + dy);
		if (p.angle != 0)
		{
			c.rotate(p.angle, w / 2, h / 2);
		}
		if (p.mirror)
		{
			c.scale(-1, 1, w / 2, 0);
		}
		c.scale(p.zoomX, p.zoomY);
		c.drawBitmap(b, 0, 0, paint);
		c.restore();
	}

	// ---- reflection ----

	static Object field(Object o, String name)
	{
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
		{
			try
			{
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e)
			{
			} catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	static Object call(Object o, String name)
	{
		try
		{
			return o.getClass().getMethod(name).invoke(o);
		} catch (Exception e)
		{
			return null;
		}
	}
}
