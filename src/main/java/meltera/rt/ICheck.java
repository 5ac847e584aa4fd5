package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

import java.util.List;

/**
 * A check box or tab: a back sprite showing the selected or unselected image, and a transparent
 * overlay of the same size above it for labels and icons. Checks that share one list through
 * setOtherCheck act as a radio group.
 */
public class ICheck {

	public Object tag;
	/** Set by update() on the frame the check is tapped. */
	public boolean mouseOn;
	public boolean selected;
	public ISprite sprBack;

	private ISprite over;
	private Bitmap onBmp, offBmp;
	private List<ICheck> others;
	private boolean clicked;

	/**
	 * on is the selected image and off the unselected one (most callers pass *_1 then *_0). A
	 * non-blank text is drawn as a centred label.
	 */
	public ICheck(Bitmap on, Bitmap off, String text, IViewport vp, boolean selected)
	{
		this.onBmp = on;
		this.offBmp = off;
		this.selected = selected;
		sprBack = new ISprite(selected ? on : off, vp);
		// a missing image was replaced by the sprite's placeholder, which is kept instead
		if (selected)
		{
			onBmp = sprBack.getBitmap();
		}
		else
		{
			offBmp = sprBack.getBitmap();
		}
		over = new ISprite(IBitmap.CBitmap(sprBack.width, sprBack.height), vp);
		setZ(0);
		if (text.trim().length() > 0)
		{
			drawTitle(text, -1, -1);
		}
	}

	/**
	 * A tap (touch up) on the visible check selects it and sets mouseOn for this frame; the check
	 * takes that release, so no other reader acts on it.
	 */
	public void update()
	{
		clicked = false;
		mouseOn = false;
		if (IInput.OnTouchUp && sprBack.visible && sprBack.isSelected())
		{
			IInput.OnTouchUp = false;
			clickBox();
			mouseOn = true;
			clicked = true;
		}
		showState();
	}

	/** Sets mouseOn while a touch is down or moving on the check, without selecting it. */
	public void updateMoveOn()
	{
		mouseOn = (IInput.OnTouchDown || IInput.OnTouchMove) && sprBack.visible && sprBack.isSelected();
	}

	public boolean isClick()
	{
		return clicked;
	}

	public boolean isMouseOn()
	{
		return mouseOn;
	}

	/** Selects this check and clears the others in its group, as a tap does. */
	public void clickBox()
	{
		if (others != null)
		{
			for (ICheck c : others)
			{
				if (c != this)
				{
					c.setSelected(false);
				}
			}
		}
		setSelected(true);
	}

	/** Keeps the list itself, so checks added to it later belong to the group too. */
	public void setOtherCheck(List<ICheck> list)
	{
		others = list;
	}

	public void setSelected(boolean s)
	{
		selected = s;
		showState();
	}

	private void showState()
	{
		Bitmap b = selected ? onBmp : offBmp;
		if (sprBack.getBitmap() != b)
		{
			sprBack.setBitmap(b);
		}
	}

	/** Draws a label on the overlay; x or y of -1 centres it on that axis. */
	public void drawTitle(String s, int x, int y)
	{
		if (x == -1)
		{
			x = (sprBack.width - IFont.GetWidth(s, IVal.FONT_SIZE)) / 2;
		}
		if (y == -1)
		{
			y = (sprBack.height - IFont.GetHeight(s, IVal.FONT_SIZE)) / 2;
		}
		over.clearBitmap();
		over.drawText(s, x, y, IVal.FONT_COLOR, IVal.FONT_SIZE);
		over.updateBitmap();
	}

	public ISprite getBack()
	{
		return sprBack;
	}

	public ISprite getText()
	{
		return over;
	}

	public ISprite getDrawISprite()
	{
		return over;
	}

	public void setX(float x)
	{
		sprBack.x = x;
		over.x = x;
	}

	public void setY(float y)
	{
		sprBack.y = y;
		over.y = y;
	}

	/** The overlay goes one above the back. */
	public void setZ(int z)
	{
		sprBack.setZ(z);
		over.setZ(z + 1);
	}

	public float getX()
	{
		return sprBack.x;
	}

	public float getY()
	{
		return sprBack.y;
	}

	public int getWidth()
	{
		return sprBack.width;
	}

	public int getHeight()
	{
		return sprBack.height;
	}

	public int width()
	{
		return sprBack.width;
	}

	public int height()
	{
		return sprBack.height;
	}

	public void setVisible(boolean v)
	{
		sprBack.visible = v;
		over.visible = v;
	}

	public void setOpacity(float o)
	{
		sprBack.opacity = o;
		over.opacity = o;
	}

	public void setZoomX(float z)
	{
		sprBack.zoomX = z;
		over.zoomX = z;
	}

	public void setZoomY(float z)
	{
		sprBack.zoomY = z;
		over.zoomY = z;
	}

	/** Queues the action on both parts; end callbacks are read from sprBack. */
	public void setAction(IPlane.action a, float... v)
	{
		sprBack.addAction(a, v);
		over.addAction(a, v);
	}

	public void dispose()
	{
		sprBack.dispose();
		over.dispose();
		IBitmap.dispose(IRun.gl, onBmp);
		IBitmap.dispose(IRun.gl, offBmp);
	}
}
