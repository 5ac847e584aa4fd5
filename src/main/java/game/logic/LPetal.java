package game.logic;

import meltera.root.shape.IPlane;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RV;

import java.util.Random;

/** 花瓣飘落 (RV.flower) */
public class LPetal {
	private ISprite[] petals;
	/** Per petal: base x, fall speed, sway phase, sway step, sway width, spin. */
	private float[] bx, vy, phase, step, amp, spin;
	private Random r = new Random();

	/**
	 * count petals at z, inside vp (null for the screen), spread over the screen height so some
	 * show at once. update() moves them.
	 */
	public LPetal(int count, int z, IViewport vp)
	{
		petals = new ISprite[count];
		bx = new float[count];
		vy = new float[count];
		phase = new float[count];
		step = new float[count];
		amp = new float[count];
		spin = new float[count];
		for (int i = 0; i < count; i++) {
			petals[i] = new ISprite(RV.flower[r.nextInt(RV.flower.length)], vp);
			petals[i].setZ(z);
			float zoom = 0.3f + r.nextFloat() * 0.4f;
			petals[i].zoomX = zoom;
			petals[i].zoomY = zoom;
			reset(i);
			petals[i].y = r.nextInt(IVal.GHeight + petals[i].height) - petals[i].height;
		}
	}

	/** Puts petal i just above the top with new random motion. */
	private void reset(int i)
	{
		bx[i] = r.nextInt(IVal.GWidth);
		vy[i] = 1f + r.nextFloat() * 1.5f;
		phase[i] = r.nextFloat() * 6.28f;
		step[i] = 0.02f + r.nextFloat() * 0.03f;
		amp[i] = 10 + r.nextInt(30);
		spin[i] = r.nextFloat() * 4 - 2;
		petals[i].y = -petals[i].height;
		petals[i].x = bx[i];
	}

	/** One frame: fall with a sway; a petal below the bottom starts again at the top. */
	public void update()
	{
		for (int i = 0; i < petals.length; i++) {
			phase[i] += step[i];
			petals[i].y += vy[i];
			petals[i].x = bx[i] + (float) Math.sin(phase[i]) * amp[i];
			petals[i].angle += spin[i];
			if (petals[i].y > IVal.GHeight)
				reset(i);
		}
	}

	/** Removes the sprites; the bitmaps are the shared RV.flower. */
	public void dispose()
	{
		for (int i = 0; i < petals.length; i++)
			petals[i].disposeMin();
	}

	/**
	 * count petals with zoom in [minZoom, maxZoom] over the screen transition (z 99998, above the
	 * white overlay of sceneStart2). Each fades in, drifts down spinning and fades out in 140
	 * frames, then removes itself.
	 */
	public static void Play(float minZoom, float maxZoom, int count)
	{
		Random r = new Random();
		for (int i = 0; i < count; i++) {
			ISprite p = new ISprite(RV.flower[r.nextInt(RV.flower.length)]);
			p.setZ(99998);
			float zoom = minZoom + r.nextFloat() * (maxZoom - minZoom);
			p.zoomX = zoom;
			p.zoomY = zoom;
			p.x = r.nextInt(IVal.GWidth);
			p.y = r.nextInt(IVal.GHeight) - IVal.GHeight / 4;
			p.opacity = 0;
			p.addAction(IPlane.action.fade, 1, 30);
			p.addAction(IPlane.action.move, p.x + r.nextInt(121) - 60, p.y + 150 + r.nextInt(150), 140);
			p.addAction(IPlane.action.rotate, r.nextInt(361) - 180, 140);
			p.addAction(IPlane.action.wait, 110);
			p.addAction(IPlane.action.fade, 0, 30);
			p.addAction(IPlane.action.wait, 30);
			p.setOnEndAction(new IPlane.OnEndAction() {
				@Override
				public void endDo(IPlane e) {
					((ISprite) e).disposeMin();
				}
			});
		}
	}
}
