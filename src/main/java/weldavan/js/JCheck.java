/*
 * Keeps check controls keyed by integer id, building each from bitmaps and a viewport looked up by
 * id in the shared IJs registries. The other methods forward to the ICheck stored under that id.
 * createCheck must run first, because they look the id up without a null check.
 */
package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.ICheck;
import meltera.rt.IJs;
import meltera.rt.ISprite;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JCheck {

	IJs js;
	HashMap<Integer, ICheck> checks = new HashMap<Integer, ICheck>();

	/**
	 * Puts the check's sprBack sprite into the shared sprite map under spid, disposing a different
	 * sprite already stored there; an unknown check id changes nothing.
	 */
	public void getSprSprite(int id, int spid) {
		if (checks.get(id) != null) {
			ISprite temp = checks.get(id).sprBack;
			if (js.jsprite.ispriteMap.get(spid) != null && js.jsprite.ispriteMap.get(spid) != temp) {
				js.jsprite.ispriteMap.get(spid).dispose();
				js.jsprite.ispriteMap.remove(spid);
			}
			js.jsprite.ispriteMap.put(spid, temp);
		}
	}

	public JCheck(IJs injs) {
		js = injs;
	}

	public void createCheck(int id, int bmp1, int bmp2, String string, int vp,
			boolean select) {
		// The new check is built before any old one under the same id is disposed and replaced.
		ICheck temp = new ICheck(js.jbitmap.map.get(bmp1),
				js.jbitmap.map.get(bmp2), string, js.jViewPort.vpMap.get(vp),
				select);
		if (checks.get(id) != null) {
			checks.get(id).dispose();
			checks.remove(id);
		}
		checks.put(id, temp);
	}

	/**
	 * Reads the selected field directly.
	 */
	public boolean updateSelected(int id) {
		return checks.get(id).selected;
	}

	public void drawTitle(int id, String str, int x, int y) {
		checks.get(id).drawTitle(str, x, y);
	}

	public void setSelected(int id, boolean select) {
		checks.get(id).setSelected(select);
	}

	public boolean isClick(int id) {
		return checks.get(id).isClick();
	}

	public float getX(int id) {
		return checks.get(id).getX();
	}

	public float getY(int id) {
		return checks.get(id).getY();
	}

	public void setX(int id, int x) {
		checks.get(id).setX(x);
	}

	public void setY(int id, int y) {
		checks.get(id).setY(y);
	}

	public void setZ(int id, int z) {
		checks.get(id).setZ(z);
	}

	public int getWidth(int id) {
		return checks.get(id).getWidth();
	}

	public int getHeight(int id) {
		return checks.get(id).getHeight();
	}

	public void setVisible(int id, boolean visible) {
		checks.get(id).setVisible(visible);
	}

	public void setOpacity(int id, float op) {
		checks.get(id).setOpacity(op);
	}

	public void update(int id) {
		checks.get(id).update();
	}

	public void updateMoveOn(int id) {
		checks.get(id).updateMoveOn();
	}
}
