package meltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import meltera.root.shape.IPlane;
import meltera.root.shape.IPlane.action;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.XGMain;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * IPlane's action queue, tweens and end callbacks, and z order in ISpriteBox.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginePlaneTest
{
	/** A GL10 that does nothing, as the device stand-in uses. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (p, m, a) -> null);

	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp()
	{
		IVal.xgMain = new XGMain();
		IVal.context = RuntimeEnvironment.getApplication();
	}

	private static ISprite sprite()
	{
		return new ISprite(10, 10, IColor.White());
	}

	/** Frames as the frame loop runs them: the whole box, so the sprites also draw. */
	private static void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			IVal.xgMain.sb.update(GL);
		}
	}

	private void record(IPlane s)
	{
		s.setOnEndWait(e -> events.add("wait"));
		s.setOnEndAction(e -> events.add("action"));
	}

	@Test
	public void entriesOverlapUntilAWaitWhichBlocksTheRest()
	{
		ISprite s = sprite();
		record(s);
		s.addAction(action.move, 100, 50, 10);
		s.addAction(action.zoom, 2, 2, 10);
		s.addAction(action.wait, 10);
		s.addAction(action.move, 0, 0, 200, 50, 10);
		s.addAction(action.fade, 0, 5);

		frames(9);
		assertEquals(90, s.x, 0.01f);
		assertEquals(1.9f, s.zoomX, 0.01f);
		assertTrue(events.isEmpty());

		// move, zoom and the wait all end on frame 10; the wait fires its callback there.
		frames(1);
		assertEquals(100, s.x, 0f);
		assertEquals(50, s.y, 0f);
		assertEquals(2, s.zoomX, 0f);
		assertEquals(1, s.opacity, 0f);
		assertEquals("[wait]", events.toString());

		// The later entries start on frame 11 and run side by side.
		frames(5);
		assertEquals(100, s.x, 0.01f);
		assertEquals(0, s.opacity, 0f);
		assertTrue(s.isAnim());
		frames(5);
		assertEquals(200, s.x, 0f);
		assertEquals("[wait, action]", events.toString());
		assertFalse(s.isAnim());

		// A finished queue is dropped, so a new entry starts a fresh pass.
		s.addAction(action.rotate, 90, 3);
		frames(3);
		assertEquals(90, s.angle, 0f);
		assertEquals(200, s.x, 0f);
	}

	@Test
	public void everyWaitFiresOnEndWait()
	{
		ISprite s = sprite();
		record(s);
		s.addAction(action.wait, 3);
		s.addAction(action.wait, 2);
		frames(2);
		assertTrue(events.isEmpty());
		frames(1);
		assertEquals("[wait]", events.toString());
		frames(2);
		assertEquals("[wait, wait, action]", events.toString());
	}

	@Test
	public void actionLoopRestartsUntilTurnedOff()
	{
		ISprite s = sprite();
		record(s);
		s.addAction(action.move, 0, 0, 10, 0, 5);
		s.addAction(action.wait, 5);
		s.actionLoop = true;
		frames(5);
		assertEquals(10, s.x, 0f);
		assertEquals("[wait, action]", events.toString());
		frames(1);
		assertEquals(2, s.x, 0f);
		frames(4 + 5 * 3);
		assertEquals(10, s.x, 0f);
		assertTrue(s.isAnim());

		// Off mid-pass: the current pass still plays to its end, then the queue stops.
		frames(2);
		s.actionLoop = false;
		frames(3);
		assertEquals(10, s.x, 0f);
		assertFalse(s.isAnim());
		frames(5);
		assertEquals(10, s.x, 0f);
	}

	@Test
	public void anEndWaitCallbackMayQueueTheNextStep()
	{
		// The pattern of RF.sceneStart2/sceneEnd2: the callback clears itself and queues more.
		final ISprite s = sprite();
		s.addAction(action.fade, 0, 1, 4);
		s.addAction(action.wait, 4);
		s.setOnEndWait(e -> {
			s.setOnEndWait(null);
			events.add("in");
			s.addAction(action.fade, 0, 4);
			s.addAction(action.wait, 4);
		});
		frames(4);
		assertEquals(1, s.opacity, 0f);
		assertEquals("[in]", events.toString());
		frames(4);
		assertEquals(0, s.opacity, 0f);
		assertFalse(s.isAnim());
		assertEquals("[in]", events.toString());
	}

	@Test
	public void tweensRunBesideTheQueueAndFireTheirCallbacks()
	{
		ISprite s = sprite();
		s.setOnEndFade(e -> events.add("fade"));
		s.setOnEndSlide(e -> events.add("slide"));
		s.fadeTo(0, 4);
		s.slideTo(40, 80, 8);
		s.scaleTo(3, 3, 8);
		s.addAction(action.rotate, 30, 2);

		frames(3);
		assertEquals(0.25f, s.opacity, 0.001f);
		assertEquals(30, s.angle, 0f);
		frames(1);
		assertEquals(0, s.opacity, 0f);
		assertEquals("[fade]", events.toString());
		frames(3);
		assertTrue(s.isAnim());
		frames(1);
		assertEquals(40, s.x, 0f);
		assertEquals(80, s.y, 0f);
		assertEquals(3, s.zoomY, 0f);
		assertEquals(30, s.angle, 0f);
		assertEquals("[fade, slide]", events.toString());
		assertFalse(s.isAnim());
	}

	@Test
	public void anEndFadeCallbackMayDisposeThePlane()
	{
		ISprite s = sprite();
		s.setOnEndFade(e -> e.dispose());
		s.fadeTo(0, 2);
		s.slideTo(100, 0, 10);
		frames(2);
		assertEquals(0, IVal.xgMain.sb.GetSize());
		assertFalse(s.isAnim());
	}

	@Test
	public void setZRebucketsAndDrawsInZOrder()
	{
		final List<String> order = new ArrayList<String>();
		ISprite a = new Named("a", order);
		ISprite b = new Named("b", order);
		a.setZ(5);
		b.setZ(3);
		frames(1);
		assertEquals("[b, a]", order.toString());
		assertEquals(5, a.getOldZ());

		// A plain write of z moves nothing; setZ to that same z still re-buckets it.
		a.z = 1;
		order.clear();
		frames(1);
		assertEquals("[b, a]", order.toString());
		a.setZ(1);
		order.clear();
		frames(1);
		assertEquals("[a, b]", order.toString());
		assertEquals(1, a.getOldZ());
		assertEquals(2, IVal.xgMain.sb.GetSize());

		a.dispose();
		order.clear();
		frames(1);
		assertEquals("[b]", order.toString());
	}

	/** A sprite that notes when the box updates it. */
	private static class Named extends ISprite
	{
		private final String name;
		private final List<String> order;

		Named(String name, List<String> order)
		{
			super(10, 10, IColor.White());
			this.name = name;
			this.order = order;
		}

		@Override
		public void update(GL10 gl)
		{
			order.add(name);
			super.update(gl);
		}
	}
}
