package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.RectF;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * num particle sprites, each picking one of the bitmaps. A launch sends every idle particle on
 * a queued move and fade of about time frames, so they animate on their own afterwards.
 * type 0 starts each at a random point of rect (or at x, y without one) and moves it line
 * pixels up, or down with dir 1; type 1 starts each at x, y and sends it up to radii pixels
 * in a random direction.
 */
public class IParticle {

	public float x, y;
	public int dir;
	public int line;
	public int radii;
	public RectF rect;

	private List<ISprite> parts = new ArrayList<ISprite>();
	private int time, type, z;
	private Random rand = new Random();

	public IParticle(Bitmap[] bmps, int num, int time, int type, IViewport vp)
	{
		init(bmps, num, time, type, vp);
	}

	/** Null or recycled bitmaps are skipped; with none left there are no particles. */
	private void init(Bitmap[] bmps, int num, int time, int type, IViewport vp)
	{
		this.time = time;
		this.type = type;
		List<Bitmap> ok = new ArrayList<Bitmap>();
		for (Bitmap b : bmps)
		{
			if (b != null && !b.isRecycled())
			{
				ok.add(b);
			}
		}
		for (int i = 0; i < num && ok.size() > 0; i++)
		{
			ISprite s = new ISprite(ok.get(rand.nextInt(ok.size())), vp);
			s.visible = false;
			s.setZ(z);
			parts.add(s);
		}
	}

	/** Rebuilds the particles; the old bitmaps are kept, since callers swap sets back and forth. */
	public void changeParticle(Bitmap[] bmps, int num, int time, int type, IViewport vp)
	{
		for (ISprite s : parts)
		{
			s.disposeMin();
		}
		parts.clear();
		init(bmps, num, time, type, vp);
	}

	/** Emission tick: launches the idle particles. */
	public void update()
	{
		launch();
	}

	/** One burst; the particles then run without update calls. */
	public void play()
	{
		launch();
	}

	private void launch()
	{
		for (ISprite s : parts)
		{
			if (s.isAnim())
			{
				continue;
			}
			// lifetimes spread over time/2..time so a steady emitter does not pulse
			int t = Math.max(1, time / 2 + rand.nextInt(time / 2 + 1));
			float bx, by, ex, ey;
			if (type == 1)
			{
				double a = rand.nextDouble() * Math.PI * 2;
				float r = rand.nextFloat() * radii;
				bx = x;
				by = y;
				ex = x + (float) Math.cos(a) * r;
				ey = y + (float) Math.sin(a) * r;
			}
			else
			{
				RectF f = rect == null ? new RectF(x, y, x, y) : rect;
				bx = f.left + rand.nextFloat() * f.width();
				by = f.top + rand.nextFloat() * f.height();
				ex = bx;
				ey = dir == 1 ? by + line : by - line;
			}
			s.x = bx;
			s.y = by;
			s.opacity = 1;
			s.visible = true;
			s.addAction(IPlane.action.move, bx, by, ex, ey, t);
			s.addAction(IPlane.action.fade, 1, 0, t);
			s.addAction(IPlane.action.wait, t);
		}
	}

	public void setZ(int z)
	{
		this.z = z;
		for (ISprite s : parts)
		{
			s.setZ(z);
		}
	}

	public void dispose()
	{
		for (ISprite s : parts)
		{
			s.dispose();
		}
		parts.clear();
	}
}
