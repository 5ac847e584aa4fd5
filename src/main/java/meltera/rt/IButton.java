package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

/**
 * A button: a back sprite showing the normal, pressed or disabled image, and a transparent
 * overlay of the same size and place above it for labels and icons (getSprite and getText are
 * that one overlay). The owner calls update() each frame, then isClick().
 */
public class IButton {

	public Object tag;
	/** Played on a click; null keeps the button silent. */
	public ISound click = new ISound("sound/button.wav", 60);
	/** True while a touch is down on the button. */
	public boolean mouseOn;

	private ISprite back;
	private ISprite over;
	private Bitmap normal, pressed, enableBmp;
	private boolean enable = true;
	private boolean clicked;

	public IButton(Bitmap normal, Bitmap pressed)
	{
		this(normal, pressed, "", null, false);
	}

	/**
	 * text is always blank in the game and is not drawn. The flag only tells which getter the
	 * caller draws on (true getSprite, false getText); both give the same overlay.
	 */
	public IButton(Bitmap normal, Bitmap pressed, String text, IViewport vp, boolean b)
	{
		back = new ISprite(normal, vp);
		// a missing image was replaced by the sprite's placeholder, which is kept as the normal one
		this.normal = back.getBitmap();
		this.pressed = pressed;
		over = new ISprite(IBitmap.CBitmap(back.width, back.height), vp);
		setZ(0);
	}

	/** The button shows pressed while a touch is down on it; a release on it is a click. */
	public void update()
	{
		mouseOn = IInput.OnTouchDown && back.visible && enable && back.isSelected();
		clicked = release();
		showImage();
	}

	/**
	 * A tap completed on the button: the click that update() found, or, for a button whose owner
	 * never calls update(), a release on it now.
	 */
	public boolean isClick()
	{
		return clicked || release();
	}

	/** A release on the visible, enabled button is taken by it, so no other reader acts on it. */
	private boolean release()
	{
		if (!IInput.OnTouchUp || !back.visible || !enable || !back.isSelected())
		{
			return false;
		}
		IInput.OnTouchUp = false;
		if (click != null)
		{
			click.play();
		}
		return true;
	}

	private void showImage()
	{
		Bitmap b = !enable && enableBmp != null ? enableBmp : mouseOn ? pressed : normal;
		if (back.getBitmap() != b)
		{
			back.setBitmap(b);
		}
	}

	public void setEnable(boolean e)
	{
		enable = e;
		if (!e)
		{
			mouseOn = false;
		}
		showImage();
	}

	public void setEnableBitmap(Bitmap b)
	{
		enableBmp = b;
		showImage();
	}

	/** Replaces the images; with dispose the old ones are freed (unless reused). */
	public void setBitmap(Bitmap normal, Bitmap pressed, boolean dispose)
	{
		if (dispose)
		{
			free(this.normal, normal, pressed);
			free(this.pressed, normal, pressed);
		}
		this.normal = normal;
		this.pressed = pressed;
		showImage();
	}

	private void free(Bitmap old, Bitmap n, Bitmap p)
	{
		if (old != n && old != p && old != enableBmp)
		{
			IBitmap.dispose(IRun.gl, old);
		}
	}

	/** Draws a label centred on the overlay. */
	public void drawTitle(String s, IColor color, float size)
	{
		drawTitle(s, color, (back.height - IFont.GetHeight(s, (int) size)) / 2, size);
	}

	/** Draws a label centred across the overlay with its top at y. */
	public void drawTitle(String s, IColor color, int y, float size)
	{
		over.clearBitmap();
		over.drawText(s, (back.width - IFont.GetWidth(s, (int) size)) / 2, y, color, size);
		over.updateBitmap();
	}

	public ISprite getBack()
	{
		return back;
	}

	public ISprite getSprite()
	{
		return over;
	}

	public ISprite getText()
	{
		return over;
	}

	public void setX(float x)
	{
		back.x = x;
		over.x = x;
	}

	public void setY(float y)
	{
		back.y = y;
		over.y = y;
	}

	/** The overlay goes one above the back. */
	public void setZ(int z)
	{
		back.setZ(z);
		over.setZ(z + 1);
	}

	public float getX()
	{
		return back.x;
	}

	public float getY()
	{
		return back.y;
	}

	public int getZ()
	{
		return back.z;
	}

	public int width()
	{
		return back.width;
	}

	public int height()
	{
		return back.height;
	}

	public void setVisible(boolean v)
	{
		back.visible = v;
		over.visible = v;
	}

	/** Queues the action on both parts; end callbacks and isAnim are read from getBack(). */
	public void setAction(IPlane.action a, float... v)
	{
		back.addAction(a, v);
		over.addAction(a, v);
	}

	public void setActLoop(boolean loop)
	{
		back.actionLoop = loop;
		over.actionLoop = loop;
	}

	public boolean getActLoop()
	{
		return back.actionLoop;
	}

	public void setFade(float from, float to, int frames)
	{
		back.fade(from, to, frames);
		over.fade(from, to, frames);
	}

	public void setFadeTo(float to, int frames)
	{
		back.fadeTo(to, frames);
		over.fadeTo(to, frames);
	}

	public void setOpactiy(float o)
	{
		back.opacity = o;
		over.opacity = o;
	}

	public void setSlideTo(float x, float y, int frames)
	{
		back.slideTo(x, y, frames);
		over.slideTo(x, y, frames);
	}

	public void setZoomX(float z)
	{
		back.zoomX = z;
		over.zoomX = z;
	}

	public void setZoomY(float z)
	{
		back.zoomY = z;
		over.zoomY = z;
	}

	/** Removes the sprites and frees all images. */
	public void dispose()
	{
		back.dispose();
		over.dispose();
		IBitmap.dispose(IRun.gl, normal);
		IBitmap.dispose(IRun.gl, pressed);
		IBitmap.dispose(IRun.gl, enableBmp);
	}

	/** Removes the sprites but keeps the images, which may be shared with other buttons. */
	public void disposeMin()
	{
		back.disposeMin();
		over.dispose();
	}
}
