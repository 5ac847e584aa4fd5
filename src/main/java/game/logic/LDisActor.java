/*
 * Draws an actor as a stack of sprites on one viewport: a body from dress/base.png plus face, hair
 * and dress sprites, and an optional other sprite, each built from the DDressTransfer in datas at
 * index 0, 1, 2 or 3. Setters change the body first and then reposition every part through its
 * DDressTransfer, so the parts follow the body as it moves, scales or fades. datas slots 0 to 2
 * must be non-null, while slot 3 may be null, and then no other sprite exists. getBitmap composes
 * the same layers into one bitmap sized to fit parts that overhang the body.
 */
package game.logic;

import android.graphics.Bitmap;
import android.graphics.Point;

import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DActor;
import game.data.DDressTransfer;
import game.root.RF;

public class LDisActor {
	IViewport vp;
	/**
	 * Index 0 is face, 1 hair, 2 dress and 3 other; only index 3 may be null.
	 */
	DDressTransfer datas[];
	ISprite body;
	ISprite face;
	ISprite hair;
	ISprite dress;
	ISprite other;
	/**
	 * Opacity, zoom and position are cached so changeDress can push them onto freshly built
	 * sprites. The zoom values stay 0 until set.
	 */
	float opacity;
	float zoomX;
	float zoomY;
	int x, y, z;

	/**
	 * Slot i takes the worn dress for dress slot i+1 when present. Otherwise slots 0 to 2 fall
	 * back to a defaultShow piece, so only slot 3 can stay null.
	 */
	public LDisActor(DActor actor, IViewport vp) {
		this.vp = vp;
		datas = new DDressTransfer[4];
		for (int i = 0; i < 4; i++) {
			if (actor.dressHashMap.getDress(i + 1) != null)
				datas[i] = new DDressTransfer(
						LBase.getCDressWithID(actor.dressHashMap.getDress(i + 1).id));
			else if (i != 3) {
				// default-show keys 1 and 2 are swapped relative to the dress slots
				int tindex = (i + 1);
				// For example, i = 0 looks up defaultShow key "2", i = 1 looks up key "1", and i =
				// 2 keeps key "3".
				if (tindex == 1)
					tindex = 2;
				else if (tindex == 2)
					tindex = 1;
				datas[i] = new DDressTransfer(
						LBase.getCDressWithID(actor.defaultShow.get((tindex)
								+ "")));
			}
		}

		updateShow();
	}

	/**
	 * Same selection as the DActor constructor, but it returns the array without building sprites.
	 * The result fits the array constructor or changeDress.
	 */
	public static DDressTransfer[] makeActorDress(DActor actor) {
		DDressTransfer[] d = new DDressTransfer[4];
		for (int i = 0; i < 4; i++) {
			if (actor.dressHashMap.getDress(i + 1) != null)
				d[i] = new DDressTransfer(
						LBase.getCDressWithID(actor.dressHashMap.getDress(i + 1).id));
			else if (i != 3) {
				int tindex = (i + 1);
				if (tindex == 1)
					tindex = 2;
				else if (tindex == 2)
					tindex = 1;
				d[i] = new DDressTransfer(
						LBase.getCDressWithID(actor.defaultShow.get((tindex)
								+ "")));
			}
		}

		return d;
	}

	public LDisActor(DDressTransfer[] data, IViewport vp) {
		this.vp = vp;
		datas = data;
		updateShow();
	}

	/**
	 * updateShow recreates every sprite, so the cached zoom, x, y and z are re-applied to the new
	 * ones. Opacity is not re-applied here.
	 */
	public void changeDress(DDressTransfer data[]) {
		datas = data;
		updateShow();
		setZoomX(zoomX);
		setZoomY(zoomY);
		setX(x);
		setY(y);
		setZ(z);
	}

	/**
	 * Disposes the old sprites before rebuilding. other is reset so that a null datas[3] leaves no
	 * earlier sprite behind. Parts are built against the new body with the current zoomX.
	 */
	private void updateShow() {
		dispose();
		other = null;
		body = new ISprite(RF.LoadPark("dress/base.png"), vp);
		face = datas[0].makeSprite(body, vp, zoomX);
		hair = datas[1].makeSprite(body, vp, zoomX);
		dress = datas[2].makeSprite(body, vp, zoomX);
		if (datas[3] != null)
			other = datas[3].makeSprite(body, vp, zoomX);
	}

	public int getX() {
		return (x);
	}

	/**
	 * Only the body takes x directly; each part is then placed by updatePoint from the body's new
	 * position.
	 */
	public void setX(int x) {
		this.x = x;
		body.x = x;
		datas[0].updatePoint(face, body);
		datas[1].updatePoint(hair, body);
		datas[2].updatePoint(dress, body);
		if (datas[3] != null)
			datas[3].updatePoint(other, body);
	}

	public int getY() {
		return (y);
	}

	public void setY(int y) {
		this.y = y;
		body.y = y;
		datas[0].updatePoint(face, body);
		datas[1].updatePoint(hair, body);
		datas[2].updatePoint(dress, body);
		if (datas[3] != null)
			datas[3].updatePoint(other, body);
	}

	public int getZ() {
		return (z);
	}

	public void setZ(int z) {
		this.z = z;
		body.setZ(z);
		datas[0].updatePoint(face, body);
		datas[1].updatePoint(hair, body);
		datas[2].updatePoint(dress, body);
		if (datas[3] != null)
			datas[3].updatePoint(other, body);
	}

	public float getZoomX() {
		return (zoomX);
	}

	/**
	 * Every sprite receives the new zoom before updatePoint runs, so the repositioning sees the
	 * scaled body.
	 */
	public void setZoomX(float zoomX) {
		this.zoomX = zoomX;
		body.zoomX = zoomX;
		face.zoomX = zoomX;
		hair.zoomX = zoomX;
		dress.zoomX = zoomX;
		if (other != null)
			other.zoomX = zoomX;
		datas[0].updatePoint(face, body);
		datas[1].updatePoint(hair, body);
		datas[2].updatePoint(dress, body);
		if (datas[3] != null)
			datas[3].updatePoint(other, body);
	}

	public float getZoomY() {
		return (zoomY);
	}

	public void setZoomY(float zoomY) {
		this.zoomY = zoomY;
		body.zoomY = zoomY;
		face.zoomY = zoomY;
		hair.zoomY = zoomY;
		dress.zoomY = zoomY;
		if (other != null)
			other.zoomY = zoomY;
		datas[0].updatePoint(face, body);
		datas[1].updatePoint(hair, body);
		datas[2].updatePoint(dress, body);
		if (datas[3] != null)
			datas[3].updatePoint(other, body);
	}

	public float getOpacity() {
		return (opacity);
	}

	/**
	 * No repositioning is needed here. Checking datas[3] matches checking other, because
	 * updateShow builds other exactly when datas[3] is non-null.
	 */
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		body.opacity = opacity;
		face.opacity = opacity;
		hair.opacity = opacity;
		dress.opacity = opacity;
		if (datas[3] != null)
			other.opacity = opacity;
	}

	public void fadeTo(float o, int frames) {
		body.fadeTo(o, frames);
		face.fadeTo(o, frames);
		hair.fadeTo(o, frames);
		dress.fadeTo(o, frames);
		if (datas[3] != null)
			other.fadeTo(o, frames);
	}

	/**
	 * Targets are computed here instead of through updatePoint. Each part slides to the body
	 * target plus its offset scaled by the body's current zoom; for example, offset x 10 at zoomX
	 * 1.5 with target x 100 gives 115. The cached x and y are left unchanged.
	 */
	public void moveTo(int x, int y, int frames) {
		body.slideTo(x, y, frames);
		face.slideTo((int) (datas[0].data.x * body.zoomX) + x, (int) (datas[0].data.y
				* body.zoomY)
				+ y, frames);
		hair.slideTo((int) (datas[1].data.x * body.zoomX) + x, (int) (datas[1].data.y
				* body.zoomY)
				+ y, frames);
		dress.slideTo((int) (datas[2].data.x * body.zoomX) + x, (int) (datas[2].data.y
				* body.zoomY)
				+ y, frames);
		if (datas[3] != null)
			other.slideTo((int) (datas[3].data.x * body.zoomX) + x,
					(int) (datas[3].data.y * body.zoomY) + y, frames);
	}

	/**
	 * Part targets combine the body's current position with offsets scaled by the target zoom zx
	 * and zy.
	 */
	public void zoomTo(float zx, float zy, int frames) {
		body.scaleTo(zx, zy, frames);
		face.scaleTo(zx, zy, frames);
		hair.scaleTo(zx, zy, frames);
		dress.scaleTo(zx, zy, frames);
		face.slideTo(body.x + (int) (datas[0].data.x * zx),
				body.y + (int) (datas[0].data.y * zy), frames);
		hair.slideTo(body.x + (int) (datas[1].data.x * zx),
				body.y + (int) (datas[1].data.y * zy), frames);
		dress.slideTo(body.x + (int) (datas[2].data.x * zx),
				body.y + (int) (datas[2].data.y * zy), frames);
		if (datas[3] != null) {
			other.scaleTo(zx, zy, frames);
			other.slideTo(body.x + (int) (datas[3].data.x * zx),
					body.y + (int) (datas[3].data.y * zy), frames);
		}
	}

	/**
	 * Unlike moveTo and zoomTo, this stores the end position and zoom in the cache right away, so
	 * a later changeDress rebuilds the sprites at the final state.
	 */
	public void moveAndZoomTo(int x, int y, float zx, float zy, int frames) {
		this.x = x;
		this.y = y;
		this.zoomX = zx;
		this.zoomY = zy;
		body.slideTo(x, y, frames);
		body.scaleTo(zx, zy, frames);
		face.scaleTo(zx, zy, frames);
		hair.scaleTo(zx, zy, frames);
		dress.scaleTo(zx, zy, frames);
		face.slideTo((int) (datas[0].data.x * zx) + x, (int) (datas[0].data.y
				* zy)
				+ y, frames);
		hair.slideTo((int) (datas[1].data.x * zx) + x, (int) (datas[1].data.y
				* zy)
				+ y, frames);
		dress.slideTo((int) (datas[2].data.x * zx) + x, (int) (datas[2].data.y
				* zy)
				+ y, frames);
		if (datas[3] != null) {
			other.scaleTo(zx, zy, frames);
			other.slideTo((int) (datas[3].data.x * zx) + x,
					(int) (datas[3].data.y * zy) + y, frames);
		}
	}

	/**
	 * Guarded on body, which is null before the first updateShow; once body exists, face, hair and
	 * dress are disposed unconditionally.
	 */
	public void dispose() {
		if (body != null) {
			body.dispose();
			face.dispose();
			hair.dispose();
			dress.dispose();
			if (other != null)
				other.dispose();
		}
	}

	/**
	 * Scaled size of the body sprite alone, excluding overhanging parts.
	 */
	public int getWidth() {
		return ((int) (body.width * body.zoomX));
	}

	public int getHeight() {
		return ((int) (body.height * body.zoomY));
	}

	/**
	 * Margins start at 0 and each part grows them. The canvas is the body size plus both margins,
	 * and every layer is shifted by the left/top margin so negative offsets land inside. For
	 * example, a body 100 wide with hair at x -8 and width 110 gives pLt.x 8, pRb.x 2 and a canvas
	 * 110 wide.
	 */
	public Bitmap getBitmap() {
		Point pLt = new Point(0, 0);
		Point pRb = new Point(0, 0);
		getMaxWH(pLt, pRb, hair, datas[1]);
		getMaxWH(pLt, pRb, face, datas[0]);
		getMaxWH(pLt, pRb, dress, datas[2]);
		if (datas[3] != null)
			getMaxWH(pLt, pRb, other, datas[3]);
		ISprite sp = new ISprite(body.width + pLt.x + pRb.x, body.height
				+ pLt.y + pRb.y, IColor.Transparent());
		// Layers are drawn in the order base, face, hair, dress, other, all at unscaled offsets.
		sp.drawBitmap(RF.LoadPark("dress/base.png"), pLt.x, pLt.y, true);
		sp.drawBitmap(RF.LoadPark("dress/element/" + datas[0].data.file
				+ ".png"), pLt.x + datas[0].data.x, pLt.y + datas[0].data.y,
				true);
		sp.drawBitmap(RF.LoadPark("dress/element/" + datas[1].data.file
				+ ".png"), pLt.x + datas[1].data.x, pLt.y + datas[1].data.y,
				true);
		sp.drawBitmap(RF.LoadPark("dress/element/" + datas[2].data.file
				+ ".png"), pLt.x + datas[2].data.x, pLt.y + datas[2].data.y,
				true);
		if (datas[3] != null)
			sp.drawBitmap(RF.LoadPark("dress/element/"
					+ datas[3].data.file + ".png"), pLt.x + datas[3].data.x,
					pLt.y + datas[3].data.y, true);
		sp.updateBitmap();
		Bitmap bmp = sp.getBitmap();
		sp.disposeMin();
		return (bmp);
	}

	// Grows the left/top (pLt) and right/bottom (pRb) margins so the part fits around the body.
	private void getMaxWH(Point pLt, Point pRb, ISprite sp, DDressTransfer data) {
		// Each margin keeps the largest overhang among all parts. pLt is how far parts reach left
		// of or above the body's origin, and pRb is how far they reach past its width or height.
		if (data.data.x < 0) {
			if (Math.abs(data.data.x) > pLt.x)
				pLt.x = Math.abs(data.data.x);
		}
		if (data.data.x + sp.width > body.width) {
			if (data.data.x + sp.width - body.width > pRb.x)
				pRb.x = data.data.x + sp.width - body.width;
		}
		if (data.data.y < 0) {
			if (Math.abs(data.data.y) > pLt.y)
				pLt.y = Math.abs(data.data.y);
		}
		if (data.data.y + sp.height > pRb.y) {
			if (data.data.y + sp.height - body.height > pRb.y)
				pRb.y = data.data.y + sp.height - body.height;
		}
	}
}
