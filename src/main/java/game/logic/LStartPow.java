/*
 * Shows the power icon and RV.User.power on a 200x30 transparent sprite; the constructor draws
 * once, draw repaints it, and dispose frees the sprite and icon.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.rt.IColor;
import meltera.rt.ISprite;

import game.root.RF;
import game.root.RV;

/** 星实力: 图标加上 RV.User.power */
public class LStartPow {
	private ISprite sprite;
	private Bitmap icon;

	public LStartPow(int x, int y, int z)
	{
		icon = RF.LoadRes("PVP/icon_power.png");
		sprite = new ISprite(200, 30, IColor.Transparent());
		sprite.x = x;
		sprite.y = y;
		sprite.setZ(z);
		draw();
	}

	/** Redraws the icon and the current power. */
	public void draw()
	{
		sprite.clearBitmap();
		// Centres the icon vertically: a 20-pixel icon gets y (30 - 20) / 2 = 5.
		sprite.drawBitmap(icon, 0, (30 - icon.getHeight()) / 2, false);
		sprite.drawText(RF.gc4().TColor() + "\\s[18]" + RV.User.power, icon.getWidth() + 5, 4);
		sprite.updateBitmap();
	}

	public void dispose()
	{
		sprite.dispose();
		icon.recycle();
	}
}
