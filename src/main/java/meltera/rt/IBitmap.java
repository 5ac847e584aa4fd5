package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Bitmap helpers. Every bitmap returned is new and owned by the caller.
 */
public class IBitmap {

	/** A transparent, mutable ARGB_8888 bitmap. */
	public static Bitmap CBitmap(int w, int h)
	{
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** Loads an asset image as a mutable ARGB_8888 bitmap; null when it is missing. */
	public static Bitmap ABitmap(String path)
	{
		try (InputStream in = IVal.context.getAssets().open(path))
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inMutable = true;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeStream(in, null, o);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Grey copy of src; src is recycled when recycleSrc is set. */
	public static Bitmap toGrayscale(Bitmap src, boolean recycleSrc)
	{
		Bitmap b = CBitmap(src.getWidth(), src.getHeight());
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(0);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(m));
		new Canvas(b).drawBitmap(src, 0, 0, p);
		if (recycleSrc)
		{
			src.recycle();
		}
		return b;
	}

	public static void saveBmp(String path, Bitmap bmp, Bitmap.CompressFormat format)
	{
		if (bmp == null)
		{
			return;
		}
		try (FileOutputStream out = new FileOutputStream(path))
		{
			bmp.compress(format, 100, out);
		}
		catch (IOException e)
		{
		}
	}

	/** Recycles bmp. Its texture belongs to the plane, which frees it in dispose. */
	public static void dispose(GL10 gl, Bitmap bmp)
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
	}
}
