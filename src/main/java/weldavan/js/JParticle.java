/*
 * Builds particle emitters from bitmaps held in js.jbitmap.map. putBmpData collects bitmap ids per
 * particle id, initIParticle turns that list into an IParticle, and the setters and play forward
 * to it by id. dispose tears down the emitter and recycles and removes each bitmap it used from
 * the shared map.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;

import meltera.rt.IJs;
import meltera.rt.IParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class JParticle {

	/**
	 * Emitters and the bitmap ids each was built from, both keyed by particle id.
	 */
	HashMap<Integer, IParticle> Particles;
	HashMap<Integer, List<Integer>> particleData;
	IJs js;

	public JParticle(IJs injs) {
		js = injs;
		Particles = new HashMap<Integer, IParticle>();
		particleData = new HashMap<Integer, List<Integer>>();
	}

	/**
	 * Appends, so an id registered twice appears twice in the bitmap array.
	 */
	public void putBmpData(int id, int bmpid) {
		if (particleData.get(id) == null) {
			List<Integer> tempdata = new ArrayList<Integer>();
			tempdata.add(bmpid);
			particleData.put(id, tempdata);
		} else {
			particleData.get(id).add(bmpid);
		}
	}

	/**
	 * Does nothing when no bitmap ids were registered; otherwise ids resolve in registration
	 * order, and a later call replaces the stored emitter.
	 */
	public void initIParticle(int id, int num, int time, int type, int vpid) {
		IParticle particle;
		if (particleData.get(id) != null) {
			int length = particleData.get(id).size();
			List<Integer> temp = particleData.get(id);
			Bitmap[] bmp = new Bitmap[length];
			for (int i = 0; i < length; i++) {
				bmp[i] = js.jbitmap.map.get(temp.get(i));
			}
			// vpid -1 builds the emitter with no viewport.
			if (vpid == -1) {
				particle = new IParticle(bmp, num, time, type, null);
			} else {
				particle = new IParticle(bmp, num, time, type,
						js.jViewPort.vpMap.get(vpid));
			}
			Particles.put(id, particle);
		}

	}

	public void setX(int id, int x) {
		Particles.get(id).x = x;
	}

	public void setY(int id, int y) {
		Particles.get(id).y = y;
	}

	public void setZ(int id, int z) {
		Particles.get(id).setZ(z);
	}

	public void update(int id) {
		Particles.get(id).update();
	}

	public void play(int id) {
		Particles.get(id).play();
	}

	public void setline(int id, int line) {
		Particles.get(id).line = line;
	}

	public void setDir(int id, int dir) {
		Particles.get(id).dir = dir;
	}

	public void setRadii(int id, int radii) {
		Particles.get(id).radii = radii;
	}

	public void setRect(int id, int left, int top, int bottom, int right) {
		// RectF takes left, top, right, bottom, so right and bottom are passed in that order here.
		RectF temp= new RectF(left,top,right,bottom);
		Particles.get(id).rect = temp;
	}

	/**
	 * Bitmaps are recycled as well as removed, so they must not still be in use by other objects.
	 */
	public void dispose(int id) {
		Particles.get(id).dispose();
		Particles.remove(id);
		List<Integer> temp = particleData.get(id);
		for (int i = 0; i < temp.size(); i++) {
			int index = temp.get(i);
			js.jbitmap.map.get(index).recycle();
			js.jbitmap.map.remove(index);
		}
		particleData.remove(id);
	}
}
