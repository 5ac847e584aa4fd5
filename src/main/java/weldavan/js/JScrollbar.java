/*
 * Keeps scrollbars keyed by integer id and forwards value, slide, fade, position and visibility
 * calls to the IScrollbar stored under that id. Next to each bar it records the two bitmap ids it
 * was built from and its last z, so getZ answers from scrollZ and dispose can drop those bitmaps
 * from js.jbitmap.map. initScollBar must run first, since the other methods look the id up without
 * a null check.
 */
package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.IJs;
import meltera.rt.IScrollbar;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JScrollbar {
	IJs js;
	/**
	 * All three maps share the same scid keys; initScollBar adds to each and dispose removes from
	 * each.
	 */
	HashMap<Integer, IScrollbar> scrollBars ;
	HashMap<Integer, mapData> scrollMaps ;
	HashMap<Integer, Integer> scrollZ;
	public JScrollbar(IJs js) {
		this.js = js;
		scrollBars = new HashMap<Integer, IScrollbar>();
		scrollMaps = new HashMap<Integer, mapData>();
		scrollZ = new HashMap<Integer, Integer>();		
	}

	/**
	 * Bitmap ids a bar was built from, kept for dispose.
	 */
	public class mapData {
		public int bmpid1;
		public int bmpid2;

		public mapData(int id1, int id2) {
			bmpid1 = id1;
			bmpid2 = id2;
		}
	}

	/**
	 * Reusing an scid overwrites the previous entry in all three maps; z starts recorded as 0.
	 */
	public void initScollBar(int scid, int bmpid1, int bmpid2, int value,
			int maxvalue) {
		IScrollbar temp = new IScrollbar(js.jbitmap.map.get(bmpid1),
				js.jbitmap.map.get(bmpid2), value, maxvalue);
		mapData tempData = new mapData(bmpid1, bmpid2);
		scrollBars.put(scid, temp);
		scrollMaps.put(scid, tempData);
		scrollZ.put(scid, 0);
	}

	public void setDir(int scid, int indir) {
	scrollBars.get(scid).dir = indir;
	}

	public void valueAnim(int scid, int bValue, int eValue, int frames) {
		
	scrollBars.get(scid).valueAnim(bValue, eValue, frames);
	}

	public void valueAnimTo(int scid, int eValue, int frames) {
		scrollBars.get(scid).valueAnimTo(eValue, frames);
	}

	public void update(int scid) {
		scrollBars.get(scid).update();
	}

	public void setValue(int scid, int val, int m) {
		scrollBars.get(scid).setValue(val, m);
	}

	public void setSlide(int scid, int x, int y, int frame) {
		scrollBars.get(scid).setSlide(x,y, frame);
	}

	public void updateValue(int scid) {
		scrollBars.get(scid).updateValue();
	}

	public void reDrawBar(int scid) {
		scrollBars.get(scid).reDrawBar();
	}

	public boolean isClick(int scid) {
		return scrollBars.get(scid).isClick();
	}

	public void setFade(int scid,float o,int frame) {
		scrollBars.get(scid).setFade(o, frame);
	}

	public void setOpactiy(int scid,int o) {
		scrollBars.get(scid).setOpactiy(o);
	}

	public void setX(int scid,int x) {
		scrollBars.get(scid).setX(x);
	}

	public float getX(int scid) {
		return scrollBars.get(scid).getX();
	}

	public void setY(int scid,int y) {
		scrollBars.get(scid).setY(y);
	}

	public float getY(int scid) {
		return scrollBars.get(scid).getY();
	}

	/**
	 * z is recorded after it is passed on, so getZ returns the last setZ value or 0.
	 */
	public void setZ(int scid,int z) {
		scrollBars.get(scid).setZ(z);
		scrollZ.put(scid, z);
	}

	/**
	 * Unboxes the stored Integer, so an unknown scid throws a NullPointerException.
	 */
	public int getZ(int scid) {
		return scrollZ.get(scid);
	}

	public void SetVisible(int scid,boolean visible) {
		scrollBars.get(scid).SetVisible(visible);
	}

	public int getWidth(int scid) {
		return scrollBars.get(scid).width();
	}

	public int getHeight(int scid) {
		return scrollBars.get(scid).height();
	}

	/**
	 * The bar is disposed before its bitmaps leave the shared map; they are removed here, not
	 * recycled.
	 */
	public void dispose(int scid) {
		scrollBars.get(scid).dispose();
		scrollBars.remove(scid);
		js.jbitmap.map.remove(scrollMaps.get(scid).bmpid1);
		js.jbitmap.map.remove(scrollMaps.get(scid).bmpid2);
		scrollMaps.remove(scid);
		scrollZ.remove(scid);
		
	}
}
