/*
 * Shows a modal, scrollable grid of the items a card or egg draw can give, chosen by type, with an
 * OK button that closes it. The constructor builds the mask, then the centered backdrop, then the
 * viewport and button placed relative to the backdrop, and then the items. update runs each frame,
 * scrolling, updating items and checking OK, and it returns false once dispose has run.
 */
package game.other;

import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CEgg;
import game.conf.CItemBase;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OCardMsg {

	public OCardMsg(int type)
	{
		initZZ();
		initBack();
		initViewPort();
		initOkButton();
		itemDis = new ArrayList<LItemDis>();
		drawItem(type);
	}
	public void drawItem(int type)
	{
		List<CItemBase> items = new ArrayList<CItemBase>();
		// Types 0 and 1 reuse the shared RV item lists, type 3 builds a fresh list from the egg
		// configuration, and any other type shows nothing.
		if(type == 0)
			items = RV.gemCardItems;
		if(type == 1)
			items = RV.moneyCardItems;
		if(type == 3)
		{
			for (int i = 0; i < RV.eggConf.size(); i++) 
			{
				CEgg tempCEgg = RV.eggConf.get(i);
				DItemTransf itemUse = new DItemTransf(tempCEgg.itemID,tempCEgg.type,1);
				CItemBase temp = LBase.findConfWithId(itemUse.id, itemUse.type);
				items.add(temp);
			}
		}
		for (int i = 0; i < items.size(); i++) 
		{
			CItemBase temp = items.get(i);
			// Four columns of 80 pixels with a 5-pixel margin; item 5 lands at x 85, y 85.
			int x = (i%4) * 80 + 5;
			int y = (i/4) * 80 + 5;
			boolean isChip = false;
			// Items whose name contains a fixed substring are drawn as chips.
			if(temp.nameString.contains("碎片"))
				isChip = true;
			LItemDis itemDis = new LItemDis(false, true, temp, itemViewport, false, 
					0, isChip, false, null, x, y, 10002);
			this.itemDis.add(itemDis);
		}
	}
	public void initViewPort() 
	{
		itemViewport = new IViewport(backISprite.x + 13, backISprite.y + 78, 341, 209);
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.isAutoMove = true;
		itemViewport.setZ(10002);
	}
	public void initZZ()
	{
		zzISprite = RF.MakerMask(9999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}
	public void initBack()
	{
		backISprite = new ISprite(RF.LoadRes("shop/shopMessageBox/back.png"));
		// Centers the backdrop on the point 240, 400.
		int x = 240 - backISprite.width/2;
		int y = 400 - backISprite.height/2;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(10000);
	}
	public void initOkButton()
	{
		okButton = new IButton(RF.LoadRes("shop/shopMessageBox/button_ok_0.png"), 
				RF.LoadRes("shop/shopMessageBox/button_ok_1.png"));
		okButton.setX(backISprite.x + 140);
		okButton.setY(backISprite.y + 303);
		okButton.setZ(10001);
	}
	public void updateOkButton()
	{
		// After dispose the button is null, so further updates do nothing.
		if(okButton==null) return;
		okButton.update();
		if(okButton.isClick())
			dispose();
	}
	public void updateItem()
	{
		for (int i = 0; i < itemDis.size(); i++) 
			itemDis.get(i).update();
	}
	public void updateViewPort()
	{	if(itemViewport != null)
			itemViewport.updateMove();
	}
	public void dispose()
	{
		// Each part is null-checked and nulled, so a second dispose only clears an empty list.
		if(zzISprite!=null)
		{
			zzISprite.dispose();
			zzISprite = null;
		}
		if(backISprite!=null)
		{
			backISprite.dispose();
			backISprite = null;
		}
		if(okButton!=null)
		{
			okButton.dispose();
			okButton = null;
		}
		for (int i = 0; i < itemDis.size(); i++) 
			itemDis.get(i).dispose();
		itemDis.clear();
		if(itemViewport!=null)
		{
			itemViewport.dispose();
			itemViewport = null;
		}
		isActive = false;
	}
	public boolean update()
	{
		updateViewPort();
		updateItem();
		updateOkButton();
		return isActive;
	}
	ISprite zzISprite;
	ISprite backISprite;
	IViewport itemViewport;
	IButton okButton;
	List<LItemDis> itemDis;
	boolean isActive = true;
}
