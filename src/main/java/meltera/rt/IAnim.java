package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

/**
 * A frame animation shown on one sprite, sanim. The owner calls update() each frame. sanim is
 * visible from the start on frame 0, but nothing plays until statr().
 */
public class IAnim {

	/** Called when a playback that does not loop has ended; sanim is already hidden then. */
	public interface onFinishAnim
	{
		void finish(IAnim anim);
	}

	public ISprite sanim;
	public boolean isLoop;

	private Bitmap[] bmps;
	private int index;
	/** Update calls each frame image stays. */
	private int speed = 1;
	private int tick;
	private int playtimes = 1;
	private int times;
	private boolean playing;
	private boolean finished = true;
	private onFinishAnim onFinish;

	public IAnim(Bitmap[] bmps, int z)
	{
		this(bmps, z, null);
	}

	public IAnim(Bitmap[] bmps, int z, IViewport vp)
	{
		this.bmps = bmps;
		sanim = new ISprite(bmps[0], vp);
		sanim.setZ(z);
	}

	/** Shows sanim and plays from the first frame. */
	public void statr()
	{
		index = 0;
		tick = 0;
		times = 0;
		playing = true;
		finished = false;
		sanim.visible = true;
		sanim.setBitmap(bmps[0]);
	}

	/** Ends the playback and hides sanim, without calling onFinishAnim. */
	public void stop()
	{
		playing = false;
		finished = true;
		sanim.visible = false;
	}

	/** Holds the current frame. */
	public void pause()
	{
		playing = false;
	}

	/**
	 * Advances one tick. After the last frame the playback starts over while it loops or has
	 * cycles left (setPlaytimes, 1 by default); otherwise it ends and hides sanim.
	 */
	public void update()
	{
		if (!playing || ++tick < speed)
		{
			return;
		}
		tick = 0;
		if (index + 1 < bmps.length)
		{
			setIndex(index + 1);
			return;
		}
		times++;
		if (isLoop || times < playtimes)
		{
			setIndex(0);
			return;
		}
		playing = false;
		finished = true;
		sanim.visible = false;
		if (onFinish != null)
		{
			onFinish.finish(this);
		}
	}

	public void setSpeed(int s)
	{
		speed = s;
	}

	public void setXY(float x, float y)
	{
		sanim.x = x;
		sanim.y = y;
	}

	public void setPlaytimes(int n)
	{
		playtimes = n;
	}

	/** Swaps the frame set and goes back to frame 0; with dispose the old frames are freed. */
	public void setBitmaps(Bitmap[] b, boolean dispose)
	{
		Bitmap[] old = bmps;
		bmps = b;
		index = 0;
		tick = 0;
		sanim.changelBitmap(b[0]);
		if (dispose)
		{
			for (Bitmap o : old)
			{
				IBitmap.dispose(IRun.gl, o);
			}
		}
	}

	public void setIndex(int i)
	{
		index = i;
		sanim.setBitmap(bmps[i]);
	}

	public void setOnFinishAnim(onFinishAnim f)
	{
		onFinish = f;
	}

	public boolean isFinishd()
	{
		return finished;
	}

	/** Removes sanim and frees the frames. */
	public void dispose()
	{
		sanim.dispose();
		for (Bitmap b : bmps)
		{
			IBitmap.dispose(IRun.gl, b);
		}
	}

	/** Removes sanim only; the frames may be shared or cached. */
	public void disposeMin()
	{
		sanim.disposeMin();
	}
}
