package meltera.root.shape;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import meltera.rt.IVal;
import meltera.rt.IViewport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every plane: position, zoom, angle, opacity and colour, the tweens and the action
 * queue that drive them once per update, and the GL texture of mBitmap.
 */
public class IPlane {

	public enum action { move, wait, fade, zoom, rotate }

	public interface OnEndWait { void endDo(IPlane e); }
	public interface OnEndFade { void endDo(IPlane e); }
	public interface OnEndAction { void endDo(IPlane e); }
	public interface OnEndSlide { void endDo(IPlane e); }

	public float x, y;
	/** Draw order: a higher z draws later. Only setZ files the plane under a new z. */
	public int z;
	public boolean visible = true;
	public float opacity = 1;
	public float zoomX = 1, zoomY = 1;
	/** Degrees, about the centre of the drawn quad. */
	public float angle;
	public boolean mirror;
	/** The action queue starts again from its first entry after its last one. */
	public boolean actionLoop;
	/** Set and cleared by the containers; the plane itself ignores it. */
	public boolean noDraw;
	/** Owning viewport, null for the global sprite box. */
	public IViewport viewport;

	protected Bitmap mBitmap;
	/** Colour multipliers r, g, b, a; 1 is normal, above 1 brightens. */
	protected float[] rgba = {1, 1, 1, 1};

	/** z of the bucket the plane is filed under in its container. */
	private int oldZ;

	private int texId;
	private GL10 texGl;
	/** mBitmap must be uploaded again at the next draw. */
	private boolean texDirty;

	// Unit quad as a triangle strip; the same numbers are its plain texture coordinates.
	private static final FloatBuffer QUAD = floats(0, 0, 1, 0, 0, 1, 1, 1);
	private static final FloatBuffer QUAD_MIRROR = floats(1, 0, 0, 0, 1, 1, 0, 1);

	// What a tween drives.
	private static final int K_MOVE = 0, K_FADE = 1, K_ZOOM = 2, K_ROTATE = 3, K_COLOR = 4;

	private Tween slideTw, fadeTw, scaleTw, rotateTw, colorTw;
	private float spin;

	private OnEndWait endWait;
	private OnEndFade endFade;
	private OnEndAction endAction;
	private OnEndSlide endSlide;

	private final ArrayList<Entry> queue = new ArrayList<Entry>();
	/** Tweens started by queue entries that are still running. */
	private final ArrayList<Tween> queueTw = new ArrayList<Tween>();
	private int queuePos;
	/** Frames left of the wait entry at queuePos; 0 when no wait is counting. */
	private int waitLeft;

	private static final class Entry
	{
		final action a;
		final float[] v;

		Entry(action a, float[] v)
		{
			this.a = a;
			this.v = v;
		}
	}

	private static final class Tween
	{
		final int kind, frames;
		final float[] from, to;
		int count;

		Tween(int kind, float[] from, float[] to, int frames)
		{
			this.kind = kind;
			this.from = from;
			this.to = to;
			this.frames = frames;
		}

		/** One frame; the last one lands exactly on the target. True when finished. */
		boolean step(IPlane p)
		{
			count++;
			boolean end = count >= frames;
			float[] v = new float[to.length];
			for (int i = 0; i < v.length; i++)
			{
				v[i] = end ? to[i] : from[i] + (to[i] - from[i]) * count / frames;
			}
			p.setValues(kind, v);
			return end;
		}
	}

	public IPlane()
	{
	}

	// ---------------------------------------------------------------- z order

	public int getOldZ()
	{
		return oldZ;
	}

	/** True when the plane is already filed under n, so no re-bucketing is needed. */
	public boolean isNoZ(int n)
	{
		return n == oldZ;
	}

	public void updateZ()
	{
		oldZ = z;
	}

	// ---------------------------------------------------------------- texture

	protected void initTexture(Bitmap b)
	{
		mBitmap = b;
		texDirty = true;
	}

	/** The pixels of b are uploaded into the texture at the next draw. */
	protected void loadBitmap(Bitmap b)
	{
		mBitmap = b;
		texDirty = true;
	}

	/** Frees the texture and stops all animation. Containers are left to the subclasses. */
	public void dispose()
	{
		stopAnim();
		if (texId != 0 && texGl != null)
		{
			texGl.glDeleteTextures(1, new int[] {texId}, 0);
		}
		texId = 0;
		texGl = null;
		texDirty = true;
	}

	// ---------------------------------------------------------------- action queue

	/**
	 * Queues an action. The last value is the frame count. move takes (x, y, frames) or
	 * (bx, by, ex, ey, frames), zoom likewise, fade (to, frames) or (from, to, frames), rotate
	 * (delta, frames) and wait (frames). Entries up to a wait start together; a wait holds back
	 * the later ones for its frames.
	 */
	public void addAction(action a, float... v)
	{
		queue.add(new Entry(a, v));
	}

	public void setOnEndWait(OnEndWait e)
	{
		endWait = e;
	}

	public void setOnEndFade(OnEndFade e)
	{
		endFade = e;
	}

	public void setOnEndAction(OnEndAction e)
	{
		endAction = e;
	}

	public void setOnEndSlide(OnEndSlide e)
	{
		endSlide = e;
	}

	/** Starts queue entries from queuePos until a wait with frames left, or the end. */
	private void runQueue()
	{
		while (waitLeft <= 0 && queuePos < queue.size())
		{
			Entry e = queue.get(queuePos);
			if (e.a == action.wait)
			{
				waitLeft = (int) e.v[0];
				if (waitLeft > 0)
				{
					break;
				}
				// A wait of 0 ends at once.
				queuePos++;
				fireWait();
				continue;
			}
			queueTw.add(actionTween(e));
			queuePos++;
		}
	}

	private Tween actionTween(Entry e)
	{
		int kind = e.a == action.move ? K_MOVE
				: e.a == action.fade ? K_FADE
				: e.a == action.zoom ? K_ZOOM : K_ROTATE;
		float[] v = e.v;
		float[] from = values(kind);
		int n = from.length;
		float[] to;
		if (kind == K_ROTATE)
		{
			// rotate turns by a delta from the current angle
			to = new float[] {from[0] + v[0]};
		}
		else if (v.length > n * 2)
		{
			from = Arrays.copyOfRange(v, 0, n);
			to = Arrays.copyOfRange(v, n, n * 2);
		}
		else
		{
			to = Arrays.copyOfRange(v, 0, n);
		}
		return new Tween(kind, from, to, (int) v[v.length - 1]);
	}

	// Callbacks are read into a local first: they may clear themselves, queue new actions or
	// dispose the plane.
	private void fireWait()
	{
		OnEndWait c = endWait;
		if (c != null)
		{
			c.endDo(this);
		}
	}

	private void stepQueue()
	{
		runQueue();
		for (int i = 0; i < queueTw.size();)
		{
			if (queueTw.get(i).step(this))
			{
				queueTw.remove(i);
			}
			else
			{
				i++;
			}
		}
		if (waitLeft > 0 && --waitLeft == 0)
		{
			queuePos++;
			fireWait();
		}
		// The pass ends once every entry has started and every tween it started has finished.
		if (!queue.isEmpty() && queuePos >= queue.size() && waitLeft <= 0 && queueTw.isEmpty())
		{
			queuePos = 0;
			if (!actionLoop)
			{
				queue.clear();
			}
			OnEndAction c = endAction;
			if (c != null)
			{
				c.endDo(this);
			}
		}
	}

	// ---------------------------------------------------------------- tweens

	private float[] values(int kind)
	{
		switch (kind)
		{
		case K_MOVE:
			return new float[] {x, y};
		case K_FADE:
			return new float[] {opacity};
		case K_ZOOM:
			return new float[] {zoomX, zoomY};
		case K_ROTATE:
			return new float[] {angle};
		default:
			return new float[] {rgba[0], rgba[1], rgba[2]};
		}
	}

	private void setValues(int kind, float[] v)
	{
		switch (kind)
		{
		case K_MOVE:
			x = v[0];
			y = v[1];
			break;
		case K_FADE:
			opacity = v[0];
			break;
		case K_ZOOM:
			zoomX = v[0];
			zoomY = v[1];
			break;
		case K_ROTATE:
			angle = v[0];
			break;
		default:
			rgba[0] = v[0];
			rgba[1] = v[1];
			rgba[2] = v[2];
		}
	}

	public void fade(float from, float to, int frames)
	{
		opacity = from;
		fadeTw = new Tween(K_FADE, new float[] {from}, new float[] {to}, frames);
	}

	public void fadeTo(float to, int frames)
	{
		fade(opacity, to, frames);
	}

	public void slide(float bx, float by, float ex, float ey, int frames)
	{
		x = bx;
		y = by;
		slideTw = new Tween(K_MOVE, new float[] {bx, by}, new float[] {ex, ey}, frames);
	}

	public void slideTo(float ex, float ey, int frames)
	{
		slide(x, y, ex, ey, frames);
	}

	public void scale(float bzx, float bzy, float ezx, float ezy, int frames)
	{
		zoomX = bzx;
		zoomY = bzy;
		scaleTw = new Tween(K_ZOOM, new float[] {bzx, bzy}, new float[] {ezx, ezy}, frames);
	}

	public void scaleTo(float zx, float zy, int frames)
	{
		scale(zoomX, zoomY, zx, zy, frames);
	}

	public void rotate(float from, float to, int frames)
	{
		angle = from;
		rotateTw = new Tween(K_ROTATE, new float[] {from}, new float[] {to}, frames);
	}

	/** Endless spin by degPerFrame each update. */
	public void startRotate(float degPerFrame)
	{
		spin = degPerFrame;
	}

	/** Jumps to the colour (r, g, b) and goes back to the previous one over frames. */
	public void flash(float r, float g, float b, int frames)
	{
		float[] back = colorTw != null ? colorTw.to : values(K_COLOR);
		setValues(K_COLOR, new float[] {r, g, b});
		colorTw = new Tween(K_COLOR, new float[] {r, g, b}, back, frames);
	}

	public void setColor(float r, float g, float b)
	{
		colorTw = null;
		setValues(K_COLOR, new float[] {r, g, b});
	}

	public void shadeColorTo(float r, float g, float b, int frames)
	{
		colorTw = new Tween(K_COLOR, values(K_COLOR), new float[] {r, g, b}, frames);
	}

	/** True while a tween or the action queue runs; the endless spin does not count. */
	public boolean isAnim()
	{
		return slideTw != null || fadeTw != null || scaleTw != null || rotateTw != null
				|| colorTw != null || !queue.isEmpty();
	}

	/** Cancels every tween, the spin and the action queue; values stay where they are. */
	public void stopAnim()
	{
		slideTw = fadeTw = scaleTw = rotateTw = colorTw = null;
		spin = 0;
		queue.clear();
		queueTw.clear();
		queuePos = 0;
		waitLeft = 0;
	}

	/** Nothing resumes a paused plane, so this cancels like stopAnim. */
	public void pauseAnim()
	{
		stopAnim();
	}

	// ---------------------------------------------------------------- frame

	/** Steps the tweens and the action queue one frame. Drawing is left to the subclasses. */
	public void update(GL10 gl)
	{
		if (slideTw != null && slideTw.step(this))
		{
			slideTw = null;
			OnEndSlide c = endSlide;
			if (c != null)
			{
				c.endDo(this);
			}
		}
		if (fadeTw != null && fadeTw.step(this))
		{
			fadeTw = null;
			OnEndFade c = endFade;
			if (c != null)
			{
				c.endDo(this);
			}
		}
		if (scaleTw != null && scaleTw.step(this))
		{
			scaleTw = null;
		}
		if (rotateTw != null && rotateTw.step(this))
		{
			rotateTw = null;
		}
		if (colorTw != null && colorTw.step(this))
		{
			colorTw = null;
		}
		if (spin != 0)
		{
			angle = (angle + spin) % 360;
		}
		stepQueue();
	}

	/**
	 * Draws mBitmap as a textured quad at its game position (plus the viewport's place and
	 * scroll) mapped to the screen. Expects a pixel projection with y pointing down.
	 */
	public void draw(GL10 gl)
	{
		if (!visible || mBitmap == null || mBitmap.isRecycled())
		{
			return;
		}
		float a = Math.max(0, Math.min(1, opacity * rgba[3]));
		if (a <= 0)
		{
			return;
		}
		if (texId == 0)
		{
			int[] t = new int[1];
			gl.glGenTextures(1, t, 0);
			texId = t[0];
			texGl = gl;
			texDirty = true;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
		if (texDirty)
		{
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			texDirty = false;
		}

		float px = x, py = y;
		if (viewport != null)
		{
			px += viewport.x + viewport.ox;
			py += viewport.y + viewport.oy;
		}
		float w = mBitmap.getWidth() * zoomX * IVal.SZoomX;
		float h = mBitmap.getHeight() * zoomY * IVal.SZoomY;

		gl.glEnable(GL10.GL_BLEND);
		// Bitmaps upload with premultiplied alpha, so the colour is premultiplied too.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mirror ? QUAD_MIRROR : QUAD);

		gl.glPushMatrix();
		gl.glTranslatef(IVal.SceneDX + px * IVal.SZoomX, IVal.SceneDY + py * IVal.SZoomY, 0);
		if (angle != 0)
		{
			gl.glTranslatef(w / 2, h / 2, 0);
			gl.glRotatef(angle, 0, 0, 1);
			gl.glTranslatef(-w / 2, -h / 2, 0);
		}
		gl.glScalef(w, h, 1);
		gl.glColor4f(Math.min(1, rgba[0]) * a, Math.min(1, rgba[1]) * a, Math.min(1, rgba[2]) * a, a);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Multipliers above 1 cannot be reached by modulation: the excess is added in a second,
		// additive pass.
		if (rgba[0] > 1 || rgba[1] > 1 || rgba[2] > 1)
		{
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			gl.glColor4f(Math.max(0, rgba[0] - 1) * a, Math.max(0, rgba[1] - 1) * a,
					Math.max(0, rgba[2] - 1) * a, 0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glPopMatrix();
	}

	private static FloatBuffer floats(float... v)
	{
		FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(v).position(0);
		return b;
	}
}
