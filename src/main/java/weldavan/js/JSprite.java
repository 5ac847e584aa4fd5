package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.ISprite;

import java.util.HashMap;

/**
 * Script-side ISprites by id (reached through IJs).
 */
@SuppressLint("UseSparseArrays")
public class JSprite
{
	public HashMap<Integer, ISprite> ispriteMap = new HashMap<Integer, ISprite>();
}
