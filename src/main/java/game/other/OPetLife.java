/*
 * Shows a pick-one dialog offering the pet life-extension items from CPet.lifeAddID, each with the
 * count held in the bag. The constructor builds the mask, the background and title, the item tiles
 * with labels, and a cancel button; the caller polls upadte every frame. Cancelling disposes the
 * dialog and calls end with null. Tapping an owned item disposes the dialog and passes that item's
 * index to end, while tapping an unowned one only shows a toast.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.conf.CItemBase;
import game.conf.CPet;
import game.data.DBag;
import game.data.DPetUse;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OPetLife
{
	ISprite backISprite, zzISprite;
	boolean isdig = true;
	public IButton closeButton;

	List<LItemDis> itemDis;

	public ISprite[] itemSprites;

	/**
	 * Called without a null check on both cancel and selection, so it must be set before the first
	 * upadte.
	 */
	public OEndDo end;

	public int status = 0;//点击状态  0无点击 1保健药丸 2人参胶囊 3永生药剂

	public ISprite titleSprite;

	public OPetLife()
	{
		itemDis = new ArrayList<LItemDis>();
		itemSprites = new ISprite[3];

		initZZ();
		initBack();
		drawItems();
		initCloseButton();
	}

	public void initCloseButton()
	{
		closeButton = new IButton(RF.LoadRes("messageBox/button_cancel_0.png"), RF.LoadRes("messageBox/button_cancel_1.png"),
				"   ", null, true);
		closeButton.setX(backISprite.x + backISprite.width / 2 - closeButton.width() / 2);
		closeButton.setY(backISprite.y + 194);
		closeButton.setZ(10001);

		// The button's sprite is cleared and redrawn with a centred label instead of its text
		// argument.
		ISprite tempSprite = closeButton.getSprite();
		tempSprite.clearBitmap();
		String disString = "取消";
		int x = tempSprite.width / 2 - IFont.GetWidth(disString, 16) / 2;
		int y = 5;
		tempSprite.drawText("\\c[255,255,255]\\s[16]" + disString, x, y, 2, RF.gc2());
		tempSprite.updateBitmap();
	}

	public boolean upadte()
	{
		if(closeButton != null)
		{
			closeButton.update();
			if(closeButton.isClick())
			{
				dispose();
				// The method returns right away, so the item loop never touches the disposed list.
				end.endDo(null);
				return true;
			}
		}
		for(int i = 0; i < itemDis.size(); i++)
		{
			// OnTouchUp is reset so the same release is not handled again elsewhere. The break
			// stops after the first selected tile.
			if(itemDis.get(i).msgISprite.isSelected())
			{
				if(IInput.OnTouchUp)
				{
					IInput.OnTouchUp = false;
					status = i + 1;
					// tag is set only when the bag holds at least one of the item, so null means
					// not owned.
					if(itemDis.get(i).msgISprite.tag == null)
					{
						MainActivity.ShowToast("未拥有该物品，可去宠物商城购买");
					} else
					{
						dispose();
						end.endDo(i);
					}
					break;
				}
			}
		}

		return true;
	}

	/**
	 * 绘制所有物品
	 */
	public void drawItems()
	{
		String[] nameString = new String[3];

		nameString[0] = "保健药丸";
		nameString[1] = "人参胶囊";
		nameString[2] = "永生药剂";

		String[] xg = new String[3];

		xg[0] = "增加1天";
		xg[1] = "增加30天";
		xg[2] = "永不死亡";

		// The name and effect arrays are indexed by the same i and hold three entries, as does
		// itemSprites.
		for(int i = 0; i < CPet.lifeAddID.length; i++)
		{
			CItemBase items = LBase.findConfWithId(CPet.lifeAddID[i], DBag.itemType.petuse);

			// A missing bag entry counts as zero owned, which leaves the tile without a tag.
			DPetUse petUse = RV.User.bag.getPetUseWithID(items.id);
			int num = 0;
			if(petUse != null)
			{
				num = petUse.num;
			}
			float x = RF.getCenterX(backISprite.x, backISprite.x + backISprite.width, 3, i + 1, 80);
			float y = backISprite.y + 70;
			LItemDis itemDis = new LItemDis(false, true, items, null, true, num,
					false, false, null, x, y, 10001);

			if(num > 0)
			{
				itemDis.msgISprite.tag = true;
			}

			this.itemDis.add(itemDis);

			itemSprites[i] = new ISprite(80, 40, IColor.Transparent());
			// The two-line label (name in size 16, effect in size 14 at y 20) sits directly under
			// its item tile.
			itemSprites[i].x = itemDis.msgISprite.x;
			itemSprites[i].y = itemDis.msgISprite.y + itemDis.msgISprite.height;
			itemSprites[i].setZ(10003);

			String colString = RF.colorToString(RF.getDefColorText());

			x = itemSprites[i].width / 2 - IFont.GetWidth(nameString[i], 16) / 2;//居中显示

			itemSprites[i].drawText("\\c[" + colString + "]\\s[16]" + nameString[i], (int) x, 0,0, null);

			x = itemSprites[i].width / 2 - IFont.GetWidth(xg[i], 14) / 2;//居中显示
			itemSprites[i].drawText("\\c[" + colString + "]\\s[14]" + xg[i], (int) x, 20, 0,null);

			itemSprites[i].updateBitmap();
		}
	}

	/**
	 * 初始化遮罩
	 */
	public void initZZ()
	{
		zzISprite = RF.MakerMask(9999);
		zzISprite.visible = true;
	}

	/**
	 * 初始化背景
	 */
	public void initBack()
	{
		backISprite = new ISprite(RF.LoadRes("messageBox/back.png"));
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ(10000);


		titleSprite = new ISprite(312, 41, IColor.Transparent());
		titleSprite.x = backISprite.x;
		titleSprite.y = backISprite.y;
		titleSprite.setZ(10002);


		titleSprite.clearBitmap();
		String titleNameString = "使用物品";
		int x = titleSprite.width / 2 - IFont.GetWidth(titleNameString, 18) / 2;
		int y = titleSprite.height / 2 - IFont.GetHeight(titleNameString, 18) / 2;
		titleSprite.drawText("\\c[255,255,255]\\s[18]" + titleNameString, x,y , 0,null);
		titleSprite.updateBitmap();
	}

	public void dispose()
	{
		if(backISprite != null)
		{
			backISprite.dispose();
			backISprite = null;
		}
		if(zzISprite != null)
		{
			zzISprite.dispose();
			zzISprite = null;
		}
		for(int i = 0; i < itemDis.size(); i++)
		{
			itemDis.get(i).dispose();
		}
		itemDis.clear();
		if(closeButton != null)
		{
			closeButton.dispose();
			closeButton = null;
		}
		// itemSprites is a fixed array of three, so each slot is released and nulled separately.
		if(itemSprites[0] != null)
		{
			itemSprites[0].dispose();
			itemSprites[0] = null;
		}
		if(itemSprites[1] != null)
		{
			itemSprites[1].dispose();
			itemSprites[1] = null;
		}
		if(itemSprites[2] != null)
		{
			itemSprites[2].dispose();
			itemSprites[2] = null;
		}
		if(titleSprite != null)
		{
			titleSprite.dispose();
			titleSprite = null;
		}
		isdig = false;
	}
}
