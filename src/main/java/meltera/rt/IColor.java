package meltera.rt;

import android.graphics.Color;

/**
 * An RGBA colour with channels 0..255.
 */
public class IColor {

	public int R, G, B, A;

	public IColor(int r, int g, int b)
	{
		this(r, g, b, 255);
	}

	public IColor(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}

	/** Parses "r,g,b", the form the text markup \c[r,g,b] carries. */
	public IColor(String rgb)
	{
		String[] s = rgb.split(",");
		R = Integer.parseInt(s[0].trim());
		G = Integer.parseInt(s[1].trim());
		B = Integer.parseInt(s[2].trim());
		A = 255;
	}

	/** ARGB int for Paint.setColor. */
	public int CColor()
	{
		return Color.argb(A, R, G, B);
	}

	/** Inline colour escape for ISprite.drawText, e.g. "\c[255,0,0]". */
	public String TColor()
	{
		return "\\c[" + R + "," + G + "," + B + "]";
	}

	public static IColor CreatColor(int r, int g, int b)
	{
		return new IColor(r, g, b);
	}

	public static IColor CreatColor(int r, int g, int b, int a)
	{
		return new IColor(r, g, b, a);
	}

	public static IColor White()
	{
		return new IColor(255, 255, 255);
	}

	public static IColor Black()
	{
		return new IColor(0, 0, 0);
	}

	public static IColor Red()
	{
		return new IColor(255, 0, 0);
	}

	public static IColor Transparent()
	{
		return new IColor(0, 0, 0, 0);
	}
}
