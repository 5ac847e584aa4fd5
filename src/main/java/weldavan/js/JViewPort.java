package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.IViewport;

import java.util.HashMap;

/**
 * Script-side IViewports by id (reached through IJs).
 */
@SuppressLint("UseSparseArrays")
public class JViewPort
{
	public HashMap<Integer, IViewport> vpMap = new HashMap<Integer, IViewport>();
}
