package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.root.shape.IPlane;

/**
 * Text measuring, and an image font of the digits 0-9 cut from a strip of ten equal cells.
 */
public class IFont extends IPlane {

	private Bitmap strip;
	private Bitmap[] digits;

	public IFont(Bitmap strip)
	{
		this.strip = strip;
		if (strip != null)
		{
			int w = strip.getWidth() / 10;
			digits = new Bitmap[10];
			for (int i = 0; i < 10; i++)
			{
				digits[i] = Bitmap.createBitmap(strip, i * w, 0, w, strip.getHeight());
			}
		}
	}

	/** Glyph of digit n, or null when there is none. */
	public Bitmap getNum(int n)
	{
		if (digits == null || n < 0 || n > 9)
		{
			return null;
		}
		return digits[n];
	}

	public void disposeBitmap()
	{
		if (digits != null)
		{
			for (Bitmap b : digits)
			{
				b.recycle();
			}
			digits = null;
		}
		if (strip != null)
		{
			strip.recycle();
			strip = null;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		disposeBitmap();
	}

	/** Paint of the engine typeface at the given size. */
	private static Paint paintOf(int size)
	{
		Paint p = new Paint();
		p.setTextSize(size);
		if (IVal.fontType != null)
		{
			p.setTypeface(IVal.fontType);
		}
		return p;
	}

	public static int GetWidth(String s, int size)
	{
		return GetWidth(s, paintOf(size));
	}

	public static int GetWidth(String s, Paint p)
	{
		return (int) p.measureText(s);
	}

	public static int GetHeight(String s, int size)
	{
		return GetHeight(s, paintOf(size));
	}

	/** Height of the text's bounds; for "|" about the distance from the top to the baseline. */
	public static int GetHeight(String s, Paint p)
	{
		Rect r = new Rect();
		p.getTextBounds(s, 0, s.length(), r);
		return r.height();
	}
}
