package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cedong.time.if2d.game.IRun;

/**
 * A progress bar: a back sprite and, centred on it, a top sprite showing the part of the bar
 * image that value/max fills. The owner calls update() each frame to run valueAnim.
 */
public class IScrollbar {

	/** Fill direction: 0 left to right, 1 right to left, 2 top to bottom, 3 bottom to top. */
	public int dir;

	private ISprite back, top;
	private Bitmap bar;
	private int value, max;
	/** The value drawn, which runs towards value during valueAnim. */
	private float shown;
	private float step;
	private int frames;

	public IScrollbar(Bitmap back, Bitmap bar, int value, int max)
	{
		this.back = new ISprite(back);
		this.bar = bar;
		top = new ISprite(IBitmap.CBitmap(bar.getWidth(), bar.getHeight()));
		setZ(0);
		setX(0);
		setY(0);
		setValue(value, max);
	}

	public void setValue(int value, int max)
	{
		this.value = value;
		this.max = max;
		updateValue();
	}

	/** Shows the current value at once, ending a running valueAnim. */
	public void updateValue()
	{
		shown = value;
		frames = 0;
		reDrawBar();
	}

	/** Redraws the fill for the value shown now. */
	public void reDrawBar()
	{
		// NaN when max is 0, which gives an empty fill
		float f = Math.max(0, Math.min(1, shown / max));
		int w = bar.getWidth();
		int h = bar.getHeight();
		int fw = (int) (w * f);
		int fh = (int) (h * f);
		Rect r;
		if (dir == 1)
		{
			r = new Rect(w - fw, 0, w, h);
		}
		else if (dir == 2)
		{
			r = new Rect(0, 0, w, fh);
		}
		else if (dir == 3)
		{
			r = new Rect(0, h - fh, w, h);
		}
		else
		{
			r = new Rect(0, 0, fw, h);
		}
		top.clearBitmap();
		new Canvas(top.getBitmap()).drawBitmap(bar, r, r, null);
		top.updateBitmap();
	}

	/** Runs the shown value from from to to over frames updates. */
	public void valueAnim(int from, int to, int frames)
	{
		value = to;
		shown = from;
		this.frames = frames;
		step = (to - from) / (float) frames;
		if (frames <= 0)
		{
			shown = to;
		}
		reDrawBar();
	}

	public void valueAnimTo(int to, int frames)
	{
		valueAnim((int) shown, to, frames);
	}

	public void update()
	{
		if (frames > 0)
		{
			frames--;
			shown = frames == 0 ? value : shown + step;
			reDrawBar();
		}
	}

	/** A touch going up on the visible bar; the bar takes that release. */
	public boolean isClick()
	{
		boolean c = IInput.OnTouchUp && back.visible && back.isSelected();
		IInput.OnTouchUp &= !c;
		return c;
	}

	public void setX(float x)
	{
		back.x = x;
		top.x = x + (back.width - top.width) / 2;
	}

	public void setY(float y)
	{
		back.y = y;
		top.y = y + (back.height - top.height) / 2;
	}

	/** The fill goes one above the back. */
	public void setZ(int z)
	{
		back.setZ(z);
		top.setZ(z + 1);
	}

	public float getX()
	{
		return back.x;
	}

	public float getY()
	{
		return back.y;
	}

	public int width()
	{
		return back.width;
	}

	public int height()
	{
		return back.height;
	}

	public void SetVisible(boolean v)
	{
		back.visible = v;
		top.visible = v;
	}

	public ISprite getBack()
	{
		return back;
	}

	public ISprite getTop()
	{
		return top;
	}

	public void setFade(float to, int frames)
	{
		back.fadeTo(to, frames);
		top.fadeTo(to, frames);
	}

	public void setOpactiy(float o)
	{
		back.opacity = o;
		top.opacity = o;
	}

	public void setSlide(float x, float y, int frames)
	{
		back.slideTo(x, y, frames);
		top.slideTo(x + (back.width - top.width) / 2, y + (back.height - top.height) / 2, frames);
	}

	public void dispose()
	{
		back.dispose();
		top.dispose();
		IBitmap.dispose(IRun.gl, bar);
	}
}
