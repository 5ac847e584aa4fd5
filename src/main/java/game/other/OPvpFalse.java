/*
 * Shows the PvP loss panel. It holds two rank numbers side by side with a looping arrow animation
 * between them, a line of message text, a rotating effect behind the panel and an OK button. The
 * constructor builds the layers in an order where each step reads positions set by an earlier one,
 * then draws the text once. update advances the arrow and polls OK each frame. Pressing OK
 * disposes every layer, makes update return false and calls endDo with null.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.root.RF;

public class OPvpFalse
{
	ISprite zzISprite;
	ISprite backISprite;
	ISprite changeSprite;
	ISprite getISprite;
	IButton OKbutton;
	IAnim upAnim;
	ISprite roteISprite;

	public OEndDo endDo;
	boolean isdig = true;

	/**
	 * initBack must come before initButton and initChangeSprite, and initChangeSprite must come
	 * before initGetIsprite and initAnim, because each one places its sprite relative to an
	 * earlier one.
	 */
	public OPvpFalse(int mc1, int mc2, String disString)
	{

		initZZ();
		initBack();
		initButton();
		initChangeSprite();
		initGetIsprite();
		initRoteIsprite();
		initAnim();

		drawChangeSprite(mc1, mc2);
		drawGetSptite(disString);
	}
	public void initBack()
	{
		backISprite = new ISprite(RF.LoadRes("PVP/PVPlose/back.png"));
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 245;
		backISprite.setZ(10000);
	}

	public void initZZ()
	{
		// The mask is created with 9998 and then moved to z 9999, below the panel's 10000.
		zzISprite = RF.MakerMask(9998);
		zzISprite.setZ(9999);
		zzISprite.visible = true;
	}

	public void initButton()
	{
		OKbutton = new IButton(RF.LoadRes("PVP/PVPlose/button_ok_0.png")
				, RF.LoadRes("PVP/PVPlose/button_ok_1.png"));
		OKbutton.setX(backISprite.x + backISprite.width / 2
				- OKbutton.width() / 2);
		OKbutton.setY(backISprite.y + backISprite.height - OKbutton.height()
				- 13);
		OKbutton.setZ(10002);
	}
	public void updateOkButton()
	{
		if (OKbutton != null)
		{
			OKbutton.update();
			if (OKbutton.isClick())
			{
				dispose();
			}
		}
	}

	public void drawGetSptite(String disString)
	{
		getISprite.clearBitmap();
		// Centers the message in the 329x55 strip using its width and height measured at size 18,
		// the same size the \s[18] tag draws it with.
		int x = getISprite.width / 2 - IFont.GetWidth(disString, 18) / 2;
		int y = getISprite.height / 2 - IFont.GetHeight(disString, 18) / 2;
		getISprite.drawText("\\c[241,241,241]\\s[18]" + disString, x, y, 0, null);
		getISprite.updateBitmap();
	}

	public void initGetIsprite()
	{
		getISprite = new ISprite(329, 55, IColor.Transparent());
		getISprite.x = changeSprite.x;
		// Placed 47 pixels below the top of the 48-pixel rank strip, so the two strips nearly
		// touch.
		getISprite.y = changeSprite.y + 47;
		getISprite.setZ(10001);
	}

	public void initChangeSprite()
	{
		changeSprite = new ISprite(329, 48, IColor.Transparent());
		changeSprite.x = backISprite.x + backISprite.width / 2
				- changeSprite.width / 2;
		changeSprite.y = backISprite.y + 115;
		changeSprite.setZ(10001);
	}
	/**
	 * lv1 goes in the left half and lv2 in the right. Each label is placed around a quarter point
	 * of the 329-pixel width, 82 and 246, and its number is drawn 60 pixels to the right of the
	 * label.
	 */
	public void drawChangeSprite(int lv1, int lv2)
	{
		changeSprite.clearBitmap();
		String nowMcString = "名次：" + lv1;
		String tarString = "名次：" + lv2;
		int x = changeSprite.width / 4 - IFont.GetWidth(nowMcString, 18) / 2;
		// Both columns share this y, which is computed from tarString's height.
		int y = changeSprite.height / 2 - IFont.GetHeight(tarString, 18) / 2;
		changeSprite.drawText("\\c[241,241,241]\\s[18]名次", x, y, 2
				, new IColor(81, 74, 73));
		changeSprite.drawText("\\c[241,241,241]\\s[18]" + lv1, x + 60, y, 0
				, null);
		x = changeSprite.width / 2 + changeSprite.width / 4
				- IFont.GetWidth(tarString, 18) / 2;
		changeSprite.drawText("\\c[241,241,241]\\s[18]名次", x, y, 2
				, new IColor(81, 74, 73));
		changeSprite.drawText("\\c[241,241,241]\\s[18]" + lv2, x + 60, y, 0
				, null);
		changeSprite.updateBitmap();
	}
	public void initAnim()
	{
		Bitmap bmp[] = new Bitmap[4];
		for (int i = 0; i < 4; i++)
		{
			bmp[i] = RF.LoadRes("levelUp/b_arrow_" + i + ".png");
		}
		// Four arrow frames at z 10004, centered on the rank strip so the arrow sits between the
		// two columns, looping at speed 5.
		upAnim = new IAnim(bmp, 10004);
		upAnim.isLoop = true;
		upAnim.setXY(changeSprite.x + changeSprite.width / 2
				- upAnim.sanim.width / 2
				, changeSprite.y + changeSprite.height / 2
						- upAnim.sanim.height / 2);
		upAnim.statr();
		upAnim.setSpeed(5);
	}
	public void initRoteIsprite()
	{
		roteISprite = new ISprite(RF.LoadRes("PVP/PVPlose/anim_effect.png"));
		roteISprite.x = backISprite.x + backISprite.width / 2
				- roteISprite.width / 2;
		// Uses a fixed y of 158 that does not follow backISprite, and z 9999 puts it below the
		// panel's 10000.
		roteISprite.y = 158;
		roteISprite.setZ(9999);
		roteISprite.startRotate(6);
	}

	public boolean update()
	{
		if (upAnim != null)
			upAnim.update();
		updateOkButton();
		return isdig;
	}

	/**
	 * The null checks let this run more than once; every call ends with isdig false and, if endDo
	 * is set, endDo called with null.
	 */
	public void dispose()
	{
		if (zzISprite != null)
		{
			zzISprite.dispose();
			zzISprite = null;
		}
		if (backISprite != null)
		{
			backISprite.dispose();
			backISprite = null;
		}
		if (changeSprite != null)
		{
			changeSprite.dispose();
			changeSprite = null;
		}
		if (getISprite != null)
		{
			getISprite.dispose();
			getISprite = null;
		}
		if (OKbutton != null)
		{
			OKbutton.dispose();
			OKbutton = null;
		}
		if (roteISprite != null)
		{
			roteISprite.dispose();
			roteISprite = null;
		}
		if (upAnim != null)
		{
			upAnim.dispose();
			upAnim = null;
		}
		isdig = false;
		if (endDo != null)
			endDo.endDo(null);

	}
}
