package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Script-side Bitmaps by id (reached through IJs).
 */
@SuppressLint("UseSparseArrays")
public class JBitmap
{
	public HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
}
