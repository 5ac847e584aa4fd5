/*
 * Bundles a VIP DLevel, created on construction, with a bitmap left unset.
 */
package game.data;

import android.graphics.Bitmap;

//VIP
public class DVip
{

	//等级
	public DLevel level;
	
	//美化Bitmap
	public Bitmap vipBitmap;
	
	public DVip()
	{
		level = new DLevel();
	}
}
