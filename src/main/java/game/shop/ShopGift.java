/*
 * Shows a list of discounted gift packs in a vertical scrolling viewport, one row per item entry
 * whose pack has not been bought, each with a buy button tagged with its CGoodsBag. A click stores
 * the pack and row index and queues buyEvent. Its event() sends the purchase, and callBackEvent()
 * drops the entry from itemData, slides the row out to the right, then moves the lower rows up and
 * disposes the row. update() gives a pending reward popup priority over clicks and scrolling.
 * dispose() frees the rows, buttons and viewport.
 */
package game.shop;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CGoodsBag;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OGetItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SShop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopGift
{
	List<ISprite> eleISprites;
	List<IButton> buyButtons;
	IViewport itemViewport;
	List<DItemTransf> itemData;
	/**
	 * Pack chosen by the last click; cleared once the request has been sent.
	 */
	CGoodsBag bagSend;
	/**
	 * Index in eleISprites and buyButtons of the clicked row, which the callback reads to remove
	 * that row.
	 */
	int removei;
	List<CGoodsBag> itemBags;
	SShop shopScene;

	DItemTransf sendData;

	RT.Event buyEvent = new RT.Event()
	{
		boolean isOk;
		DItemTransf data;

		@Override
		public boolean event()
		{
			isOk = false;
			if (bagSend != null)
			{
				try
				{
					// Sends type 2 with count 1, and the shown reward is built from the pack's
					// itemID with count 1; only a request that throws no JSONException can set
					// isOk.
					isOk = LGameInterface.shopBuy(bagSend.bagId, 2, 1);
					data = new DItemTransf(bagSend.itemID, 0, 1);
					bagSend = null;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if (isOk)
			{
				// 移除这个项目
				for (int k = 0; k < itemData.size(); k++)
				{
					// Tags are compared by reference: init() stores in the button's tag the same
					// CGoodsBag object that the entry's tag holds.
					if (itemData.get(k).tag == buyButtons.get(removei).tag)
					{
						itemData.remove(k);
						break;
					}
				}
				// 将该项目滑出，结束后将接下来的项目向上滑动
				eleISprites.get(removei).slideTo(eleISprites.get(removei).x + 800, eleISprites.get(removei).y, 20);
				buyButtons.get(removei).setSlideTo(buyButtons.get(removei).getX() + 800, buyButtons.get(removei).getY(), 20);
				// The listener keeps the index as it was at purchase time instead of reading
				// removei when the slide ends.
				final int index = removei;
				eleISprites.get(removei).setOnEndSlide(new IPlane.OnEndSlide()
				{
					@Override
					public void endDo(IPlane e)
					{
						// Each lower row moves up by one row height of 122 px; the list removals
						// come afterwards, so index j still matches the row on screen during the
						// loop.
						for (int j = index + 1; j < eleISprites.size(); j++)
						{
							eleISprites.get(j).slideTo(eleISprites.get(j).x, eleISprites.get(j).y - 122, j + 20);
							buyButtons.get(j).setSlideTo(buyButtons.get(j).getX(), buyButtons.get(j).getY() - 122, j + 20);
						}
						eleISprites.get(index).dispose();
						eleISprites.remove(index);
						buyButtons.get(index).dispose();
						buyButtons.remove(index);
					}
				});
				// 显示获得信息
				List<DItemTransf> items = new ArrayList<DItemTransf>();
				items.add(data);
				itemGet = new OGetItem(items, "恭喜您获得");

				shopScene.gemTitle.updateDrawBackSP();
				shopScene.goldTitle.updateDrawBackSP();
			}
			return false;
		}
	};

	public ShopGift(
			List<DItemTransf> itemsDItemTransfs
			, List<CGoodsBag> bags
			, SShop scene
			)
	{
		itemData = itemsDItemTransfs;
		eleISprites = new ArrayList<ISprite>();
		buyButtons = new ArrayList<IButton>();
		itemBags = bags;
		shopScene = scene;
		init();
	}

	/**
	 * Matches a pack's parkString against the user's bought gift list; an empty list yields false.
	 */
	public boolean findInMark(String bags)
	{
		boolean isFind = false;
		for (int i = 0; i < RV.User.shopGiftBag.size(); i++)
		{
			if (bags.equals(RV.User.shopGiftBag.get(i)))
			{
				isFind = true;
				break;
			}
		}
		return isFind;
	}

	public void init()
	{
		initViewPort();
		int index = 0;
		// index counts only the shown rows, so skipped packs leave no gap, while i still indexes
		// itemData and itemBags.
		for (int i = 0; i < itemData.size(); i++)
		{
			ISprite sprite = new ISprite(IBitmap.CBitmap(404, 116), itemViewport);
			DItemTransf itemTransf = itemData.get(i);
			CGoodsBag bags = (CGoodsBag) itemTransf.tag;
			if (findInMark(bags.parkString))
			{
				// 已存在则不显示
				sprite.dispose();
				continue;
			}
			// 开始绘制sprite
			drawItem(itemData.get(i), sprite, i);
			eleISprites.add(sprite);
			// Position must be set before drawButton, which places the button from sp.y; rows are
			// 122 px apart and start 800 px low, so the second shown row goes from 1*122+12+800 =
			// 934 to 134.
			sprite.x = 11;
			sprite.y = index * 122 + 12 + 800;
			index++;

			IButton tempButton = drawButton(sprite, i);
			// 绑定标签
			tempButton.tag = bags;
			buyButtons.add(tempButton);
			sprite.setZ(10);
			sprite.slideTo(sprite.x, sprite.y - 800, i + 20);
		}
	}

	public void initViewPort()
	{
		itemViewport = new IViewport(31, 185, 420, 549);
		itemViewport.setZ(10);
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.isAutoMove = true;
	}

	public IButton drawButton(ISprite sp, int i)
	{
		IButton temp = new IButton(
				RF.LoadRes("shop/button_buy_0.png"),
				RF.LoadRes("shop/button_buy_1.png"),
				"   ", itemViewport, true);
		temp.setX(sp.x + 321);
		temp.setY(sp.y + 71);
		temp.setZ(20);
		temp.setSlideTo(temp.getX(), temp.getY() - 800, i + 20);
		return temp;
	}

	/**
	 * Draws one row with the item icon, name, description, struck-through original price and
	 * current price; bags is taken from itemBags at the same index, so the two lists must line up.
	 */
	public void drawItem(DItemTransf itemData, ISprite sprite, int i)
	{
		// 道具配置
		CItemBase itemBase = LBase.findConfWithId(itemData.id, itemData.type);
		// 礼包配置
		CGoodsBag bags = itemBags.get(i);

		Bitmap back = RF.LoadRes("shop/back_third.png");
		sprite.drawBitmap(back, 0, 0, true);
		boolean isChip = false,
		isNum = false;
		// Chips show a count and a chip mark, plain items show only a count, and other types show
		// neither.
		if (itemData.type == DBag.itemType.chip)
		{
			isChip = true;
			isNum = true;
		}
		if (itemData.type == DBag.itemType.item)
		{
			isNum = true;
		}
		LItemDis.drawItemInSP(15, 35, itemBase, isNum, itemData.num, isChip, sprite);
		Bitmap effectBmp = RF.LoadRes("shop/card/icon_back_1.png");
		sprite.drawBitmap(effectBmp, 0, 0, true);

		// 绘制文字 先获得文字
		String nameString = itemBase.nameString;
		String msgString = itemBase.msgString;
		String realPriceString = "现价：" + bags.realPrice + "\\b[res/shop/gem_1.png]";
		String priceString = "原价：" + bags.disPrice + "\\b[res/shop/gem_0.png]";
		Bitmap disCountBmp = RF.LoadRes("shop/icon_seven.png");
		sprite.drawBitmap(disCountBmp, sprite.width - disCountBmp.getWidth() - 10, 5, true);
		sprite.drawText("\\s[" + 18 + "]\\c[255,255,255]" + nameString, 62, 5, 2, new IColor(252, 158, 64));
		sprite.drawText("\\s[" + 16 + "]\\c[255,122,4]" + msgString, 100, 40, 2, new IColor(255, 255, 255), true, 375);

		Bitmap redLineBmp = RF.LoadRes("shop/line_red.png");
		sprite.drawText("\\s[" + 14 + "]\\c[244,95,95]" + priceString, 236, 73, 2, new IColor(255, 255, 255));
		// Red line drawn across the original price text to strike it through.
		sprite.drawBitmap(redLineBmp, 232, 82, true);
		sprite.drawText("\\s[" + 16 + "]\\c[255,255,255]" + realPriceString, 230, 90, 2, new IColor(252, 144, 33));
		sprite.updateBitmap();
	}

	public void updateBuyButton()
	{
		for (int i = 0; i < buyButtons.size(); i++)
		{
			buyButtons.get(i).update();
			if (buyButtons.get(i).isClick())
			{
				CGoodsBag bagData = (CGoodsBag) buyButtons.get(i).tag;
				// The request reads bagSend and the callback reads removei, both set by this
				// click.
				bagSend = bagData;
				removei = i;
				RV.rTask.runTask(buyEvent);
			}
		}
	}

	OGetItem itemGet;

	public boolean update()
	{
		// A pending reward popup blocks clicks and scrolling until its update() returns false.
		if (itemGet != null)
		{
			if (itemGet.update())
				return true;
			itemGet = null;
		}
		updateBuyButton();
		itemViewport.updateMove();
		return false;
	}

	public void dispose()
	{
		for (int i = 0; i < eleISprites.size(); i++)
		{
			eleISprites.get(i).dispose();
		}
		for (int i = 0; i < buyButtons.size(); i++)
		{
			buyButtons.get(i).dispose();
		}
		itemViewport.dispose();
	}
}
