/*
 * Displays a pet's story chapters in a scrolling list over a backdrop, and unlocks each chapter's
 * button by the pet's goodwill. The constructor draws the header and the viewport, then drawList
 * fills one row per chapter. update polls the buttons each frame. A chapter click or a close click
 * disposes everything and reports the chapter, or null, once through end.
 */
package game.other;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DMFrame;
import game.data.DPet;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OPetStory
{
	DPet data;
	ISprite maskSprite;
	ISprite back;
	IButton close;
	ISprite draw;
	IViewport viewport;
	public OEndDo end;
	List<ISprite> list;
	List<IButton> buttons;
	/**
	 * drawList uses data.id - 1 to pick the chapter group, so the id is treated as one-based.
	 */
	public OPetStory(DPet data)
	{
		this.data = data;
		maskSprite = RF.MakerMask(9990);
		maskSprite.visible = true;
		back = new ISprite(RF.LoadRes("petHome/story/back.png"));
		back.x = 240 - back.width / 2;
		back.y = 400 - back.height / 2;
		back.setZ(9991);
		close = new IButton(RF.LoadRes("button_close_0.png")
				, RF.LoadRes("button_close_1.png"));
		close.setX(back.x + back.width - close.width() + 5);
		close.setY(back.y + close.height() - 38);
		close.setZ(9995);
		// Transparent overlay with the same size and position as back, so the header text
		// coordinates are relative to the back image.
		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(9996);
		draw.clearBitmap();
		draw.drawText("\\c[0,0,0]\\s[14]" + "好感度：" + data.goodWill, 60, 63);
		draw.drawText("\\c[0,0,0]\\s[14]" + "国际挑战赛可获得宠物好感度", 175, 63);
		draw.updateBitmap();

		// Inset 20 pixels from back's left and 100 from its top, with 120 pixels of height taken
		// off for those 100 plus 20 at the bottom.
		viewport = new IViewport(back.x + 20, back.y + 100, back.width
				, back.height - 120);
		viewport.setZ(9997);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		list = new ArrayList<ISprite>();
		buttons = new ArrayList<IButton>();
		drawList();
	}
	@SuppressLint("UseSparseArrays")
	private void drawList()
	{
		DMFrame.Chap c = RV.PetFrame.list.get(0).list.get(data.id - 1);
		Bitmap b = RF.LoadRes("petHome/story/block.png");
		Bitmap b1 = RF.LoadRes("petHome/story/button_go_0.png");
		Bitmap b2 = RF.LoadRes("petHome/story/button_go_1.png");
		Bitmap b3 = RF.LoadRes("petHome/story/button_go_2.png");
		// goodwill required to unlock each chapter
		int[] need = {20, 60, 140, 240, 480, 800, 1500, 3000};
		// Rows are 46 pixels tall at a 50-pixel pitch, so row 3 sits at y 150 with its button at
		// 160; need[i] pairs with chapter i by position.
		for (int i = 0; i < c.list.size(); i++)
		{
			ISprite sp = new ISprite(IBitmap.CBitmap(356, 46)
					, viewport);
			sp.drawBitmap(b, 0, 0, false);
			sp.drawText("\\c[0,0,0]\\s[16]" + c.list.get(i).name, 15, 13);
			sp.drawText("\\c[0,0,0]\\s[16]" + need[i], 200, 13);
			sp.x = 0;
			sp.y = i * 50;
			sp.updateBitmap();
			IButton button = new IButton(b1, b2, "", viewport, false);
			button.setX(285);
			button.setY(i * 50 + 10);
			button.setZ(1);
			button.setEnableBitmap(b3);
			// With goodWill 100, the rows needing 20 and 60 are enabled, while the row needing 140
			// gets a disabled button and a translucent black cover.
			button.setEnable(data.goodWill >= need[i]);
			button.tag = c.list.get(i);
			if (data.goodWill < need[i])
				sp.drawRect(new Rect(0, 0, 356, 46)
						, IColor.CreatColor(0, 0, 0, 100));
			buttons.add(button);
			list.add(sp);
		}
		b.recycle();
	}
	public boolean update()
	{
		// Buttons and close are polled only when updateMove returns false. update returns true on
		// every path, so completion is signalled by the end callback and not by the return value.
		if (!viewport.updateMove())
		{
			for (int j = 0; j < buttons.size(); j++)
			{
				buttons.get(j).update();
				if (buttons.get(j).isClick())
				{
					// dispose runs before the callback, and end is cleared afterward so the result
					// is delivered only once; the loop stops at the first clicked button.
					dispose();
					if (end!=null)
					{
						end.endDo(buttons.get(j).tag);
						end = null;
					}
					return true;
				}
			}
			close.update();
			if (close.isClick())
			{
				dispose();
				if (end!=null)
				{
					end.endDo(null);
					end = null;
				}
				return true;
			}
			return true;
		}
		return true;
	}
	public void dispose()
	{
		back.dispose();
		close.dispose();
		draw.dispose();
		maskSprite.dispose();
		int i;
		for (i = 0; i < list.size(); i++)
			list.get(i).dispose();
		for (i = 0; i < buttons.size(); i++)
			buttons.get(i).dispose();
		list.clear();
		viewport.dispose();
	}
}
