package meltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.IJs;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;
import meltera.rt.XGMain;

import weldavan.js.JAudio;
import weldavan.js.JCheck;
import weldavan.js.JParticle;
import weldavan.js.JScrollbar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Viewport clipping and scrolling, the markup of ISprite.drawText, button and check clicks, and
 * the script bridge as README.md shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineWidgetTest
{
	private final List<String> drawn = new ArrayList<String>();
	private final List<String> scissor = new ArrayList<String>();
	/** A GL10 that does nothing but note the scissor boxes. */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (p, m, a) -> {
				if (m.getName().equals("glScissor"))
				{
					scissor.add(Arrays.toString(a));
				}
				return null;
			});

	@Before
	public void setUp()
	{
		IVal.xgMain = new XGMain();
		IVal.context = RuntimeEnvironment.getApplication();
		IInput.OnTouchDown = IInput.OnTouchUp = IInput.OnTouchMove = false;
	}

	/** A touch going down at (x, y), as the activity feeds it. */
	private static void down(float x, float y)
	{
		IInput.TouchX = IInput.TouchDX = x;
		IInput.TouchY = IInput.TouchDY = y;
		IInput.OnTouchDown = true;
		IInput.OnTouchUp = false;
		IInput.OnTouchMove = false;
	}

	private static void up(float x, float y)
	{
		IInput.TouchX = x;
		IInput.TouchY = y;
		IInput.OnTouchDown = false;
		IInput.OnTouchUp = true;
		IInput.UpFrames = 0;
		IInput.OnTouchMove = false;
	}

	/** One frame as IRun runs it: the scene's part, the drawing, then the frame's end for input. */
	private void frame(Runnable scene)
	{
		scene.run();
		IVal.xgMain.sb.update(gl);
		IInput.endFrame();
	}

	private static Bitmap filled(int w, int h, int colour)
	{
		Bitmap b = IBitmap.CBitmap(w, h);
		b.eraseColor(colour);
		return b;
	}

	@Test
	public void viewportClipsHitsAndDrawingAndScrollsThem()
	{
		IViewport vp = new IViewport(100, 100, 200, 200);
		Seen a = new Seen("a", vp);
		a.setXY(20, 20);    // on screen 120..170
		Seen b = new Seen("b", vp);
		b.setXY(250, 20);   // on screen 350..400, right of the viewport
		frame(() -> {});
		assertEquals("[a]", drawn.toString());
		// GL's scissor origin is bottom left: 800 - 200 - 100.
		assertEquals("[100, 500, 200, 200]", scissor.get(0));

		down(140, 140);
		assertTrue(a.isSelected());
		down(360, 130);     // on b's rectangle, but outside the viewport
		assertFalse(b.isSelected());

		vp.ShiftingTo(-200, 0, 4);
		frame(() -> {});
		frame(() -> {});
		frame(() -> {});
		drawn.clear();
		frame(() -> {});
		assertEquals(-200, vp.ox, 0f);
		// b now lies on screen at 150..200, a at -80..-30.
		assertEquals("[b]", drawn.toString());
		down(160, 130);
		assertTrue(b.isSelected());
		down(140, 140);
		assertFalse(a.isSelected());
	}

	@Test
	public void drawTextMarkupSetsColourSizeLinesAndImages()
	{
		ISprite s = new ISprite(300, 200, null);
		String img = "res/mission/message/talk/talk1_1.png";
		s.drawText("\\s[18]\\c[255,0,0]AB\\n\\s[36]\\c[0,0,255]AB\\n\\b[" + img + "]\\c[0,255,0]A", 0, 0);
		Bitmap pic = IBitmap.ABitmap(img);
		assertNotNull(pic);

		Rect red = box(s.getBitmap(), Color.RED);
		Rect blue = box(s.getBitmap(), Color.BLUE);
		Rect image = box(s.getBitmap(), pic.getPixel(0, 0));
		Rect green = box(s.getBitmap(), Color.GREEN);
		assertTrue(red.left < 4 && red.height() > 8);
		// A line break goes down and back to x; \s[36] draws about twice as tall as 18.
		assertTrue(blue.top > red.bottom && blue.left < 4);
		assertTrue(blue.height() > red.height() * 3 / 2);
		// The image is drawn whole at the start of the third line; the text goes on after it.
		assertEquals(new Rect(0, image.top, pic.getWidth(), image.top + pic.getHeight()), image);
		assertTrue(image.top > blue.top);
		assertTrue(green.left >= pic.getWidth());
	}

	/** The bounds of the opaque pixels near one colour (empty when none). */
	private static Rect box(Bitmap b, int c)
	{
		Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
		for (int y = 0; y < b.getHeight(); y++)
		{
			for (int x = 0; x < b.getWidth(); x++)
			{
				int p = b.getPixel(x, y);
				if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c))
						+ Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 40)
				{
					r.union(x, y, x + 1, y + 1);
				}
			}
		}
		return r;
	}

	@Test
	public void aButtonClicksOnceOnDownAndUpOnIt()
	{
		Bitmap normal = filled(100, 50, Color.GRAY);
		Bitmap pressed = filled(100, 50, Color.DKGRAY);
		IButton btn = new IButton(normal, pressed);
		btn.setX(50);
		btn.setY(100);
		final boolean[] clicks = new boolean[4];
		Runnable scene = () -> {
			btn.update();
			clicks[0] = btn.isClick();
		};

		down(100, 125);
		frame(scene);
		assertFalse(clicks[0]);
		assertSame(pressed, btn.getBack().getBitmap());
		up(100, 125);
		frame(scene);
		assertTrue(clicks[0]);
		assertSame(normal, btn.getBack().getBitmap());
		frame(scene);
		assertFalse(clicks[0]);

		// A release that no reader took is handed on to the next frame, but not to the one after.
		up(100, 125);
		frame(() -> {});
		frame(scene);
		assertTrue(clicks[0]);
		up(100, 125);
		frame(() -> {});
		frame(() -> {});
		frame(scene);
		assertFalse(clicks[0]);

		// Down outside, or pressed on it and let go outside: no click.
		down(10, 10);
		frame(scene);
		up(10, 10);
		frame(scene);
		assertFalse(clicks[0]);
		down(100, 125);
		frame(scene);
		up(300, 125);
		frame(scene);
		assertFalse(clicks[0]);

		btn.setEnable(false);
		down(100, 125);
		frame(scene);
		up(100, 125);
		frame(scene);
		assertFalse(clicks[0]);
		assertSame(normal, btn.getBack().getBitmap());
	}

	@Test
	public void aTapSelectsOneCheckOfItsGroup()
	{
		Bitmap on = filled(80, 40, Color.YELLOW);
		Bitmap off = filled(80, 40, Color.LTGRAY);
		final List<ICheck> group = new ArrayList<ICheck>();
		for (int i = 0; i < 3; i++)
		{
			ICheck c = new ICheck(on, off, "", null, i == 0);
			c.setX(i * 100);
			c.setOtherCheck(group);
			group.add(c);
		}
		Runnable scene = () -> {
			for (ICheck c : group)
			{
				c.update();
			}
		};
		down(150, 20);
		frame(scene);
		assertFalse(group.get(1).selected);
		up(150, 20);
		frame(scene);
		assertTrue(group.get(1).isClick());
		assertEquals("[false, true, false]", selected(group));
		assertSame(on, group.get(1).getBack().getBitmap());
		assertSame(off, group.get(0).getBack().getBitmap());

		// A tap between the checks changes nothing.
		down(90, 20);
		frame(scene);
		up(90, 20);
		frame(scene);
		assertEquals("[false, true, false]", selected(group));
		assertFalse(group.get(1).isClick());
	}

	private static String selected(List<ICheck> group)
	{
		List<Boolean> s = new ArrayList<Boolean>();
		for (ICheck c : group)
		{
			s.add(c.selected);
		}
		return s.toString();
	}

	@Test
	public void theScriptBridgeDrivesEachWidget()
	{
		// The example of README.md, "The script bridge".
		IJs js = new IJs();
		js.jbitmap.map.put(1, IBitmap.ABitmap("res/buy/check_1.png"));
		js.jbitmap.map.put(2, IBitmap.ABitmap("res/buy/check_0.png"));
		js.jbitmap.map.put(3, IBitmap.ABitmap("res/bag/bar_bag_0.png"));
		js.jbitmap.map.put(4, IBitmap.ABitmap("res/bag/bar_bag_1.png"));
		js.jbitmap.map.put(5, IBitmap.ABitmap("res/bling.png"));
		js.jViewPort.vpMap.put(1, new IViewport(0, 0, 480, 800));

		JCheck check = new JCheck(js);
		check.createCheck(1, 1, 2, "", 1, false);
		check.setX(1, 40);
		check.setY(1, 60);

		JScrollbar bar = new JScrollbar(js);
		bar.initScollBar(1, 3, 4, 30, 100);
		bar.setY(1, 700);
		bar.valueAnimTo(1, 80, 10);

		JParticle particle = new JParticle(js);
		particle.putBmpData(1, 5);
		particle.initIParticle(1, 10, 30, 0, 1);
		particle.setX(1, 240);
		particle.setY(1, 400);
		particle.play(1);

		JAudio audio = new JAudio();
		audio.StartBGM("music/bgm_title.mp3", 80);   // a missing file is skipped

		// Each frame: the script updates its widgets, then reads them.
		down(50, 70);
		frame(() -> {
			check.update(1);
			bar.update(1);
			audio.update();
		});
		up(50, 70);
		frame(() -> check.update(1));
		assertTrue(check.updateSelected(1));
		assertEquals(2 + 10, js.jViewPort.vpMap.get(1).getSize());
		assertEquals(IBitmap.ABitmap("res/bag/bar_bag_0.png").getWidth(), bar.getWidth(1));
	}

	/** A sprite that notes when it is drawn. */
	private class Seen extends ISprite
	{
		private final String name;

		Seen(String name, IViewport vp)
		{
			super(IBitmap.CBitmap(50, 50), vp);
			this.name = name;
		}

		@Override
		public void draw(GL10 gl)
		{
			drawn.add(name);
			super.draw(gl);
		}
	}
}
