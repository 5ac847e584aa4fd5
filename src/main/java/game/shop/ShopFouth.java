/*
 * Builds and runs the VIP gift pack page of the shop, with one panel and buy button per VIP config
 * entry stacked in a vertical scrolling viewport. The constructor creates the viewport before the
 * sprites, because every panel, button and item display is placed inside it. On each frame,
 * update() lets an open reward popup run first; otherwise it advances the item displays, the
 * scrolling and the button clicks. A click queues buyBag, which sends the purchase and then shows
 * the rewards, re-greys the bought buttons and refreshes the currency titles. dispose() releases
 * the bitmaps, buttons, panels, item displays and viewport.
 */
package game.shop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.conf.CVip;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/** 第四页 */
@SuppressLint("UseSparseArrays")
public class ShopFouth
{
	/**
	 * Normal, pressed and greyscale buy button images, shared by every button and recycled in
	 * dispose().
	 */
	Bitmap[] buttomBmp;
	/**
	 * 1-based VIP level of the clicked button; the button at index i in buyButtons stands for
	 * level i + 1.
	 */
	int selectVipLevel;
	IViewport itemViewport;

	/**
	 * Purchase task run through RV.rTask: event() sends the request and callBackEvent() applies
	 * the result, so the reward list is captured in event() before the request is sent.
	 */
	RT.Event buyBag = new RT.Event()
	{
		boolean isok;
		List<DItemTransf> datas;

		@Override
		public boolean event()
		{
			isok = false;
			// items is keyed by the 0-based panel index, so level 3 reads key 2.
			datas = items.get(selectVipLevel - 1);
			try
			{
				// Only a successful response sets isok; a JSONException leaves it false, so the
				// callback does nothing.
				isok = LGameInterface.shopBuy(selectVipLevel, 3, 1);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if (isok)
			{
				itemGets = new OGetItem(datas, "vip礼包购买成功");
				redrawBuyButton();

				shopScene.gemTitle.updateDrawBackSP();
				shopScene.goldTitle.updateDrawBackSP();
			}
			return false;
		}
	};
	List<ISprite> bagSprites = new ArrayList<>();
	List<IButton> buyButtons = new ArrayList<>();
	List<LItemDis> itemDis = new ArrayList<>();

	HashMap<Integer, List<DItemTransf>> items = new HashMap<>();

	/**
	 * Linear scan of the user's bought VIP levels; it is true once an entry equals level, and
	 * false for an empty list.
	 */
	public boolean findVip(int level)
	{
		boolean isFind = false;

		for (int i = 0; i < RV.User.shopVipBag.size(); i++)
		{
			if (level == RV.User.shopVipBag.get(i))
			{
				isFind = true;
				break;
			}
		}

		return isFind;
	}

	public void redrawBuyButton()
	{
		for (int i = 0; i < buyButtons.size(); i++)
		{
			// Button i stands for level i + 1 and stays enabled only while that level is not in
			// the bought list.
			buyButtons.get(i).setEnable(!findVip(i + 1));
		}
	}

	public void initSprite()
	{
		Bitmap backBitmap = RF.LoadRes("shop/back_first.png");
		Bitmap colorBuy = RF.LoadRes("shop/button_buy_0.png");
		Bitmap selectBuy = RF.LoadRes("shop/button_buy_1.png");
		// The grey image comes from a second load of the same file and serves as the disabled
		// look.
		Bitmap grayBuy = IBitmap.toGrayscale(RF.LoadRes("shop/button_buy_0.png"), true);
		buttomBmp = new Bitmap[] { colorBuy, selectBuy, grayBuy };
		for (int i = 0; i < RV.vipConf.size(); i++)
		{
			int level;
			CVip tempData = RV.vipConf.get(i);
			ISprite tempSprite = new ISprite(IBitmap.CBitmap(403, 162), itemViewport);
			IButton tempButton;

			// 宝石价格：积分公式=i*20*i
			int price = i * 20 * i;
			List<DItemTransf> items = tempData.shopDatas;
			this.items.put(i, items);
			Bitmap bmp;
			level = tempData.level;
			bmp = RF.LoadRes("vip/vip_" + level + ".png");
			tempButton = new IButton(buttomBmp[0], buttomBmp[1], " ", itemViewport, true);
			tempButton.setEnableBitmap(buttomBmp[2]);
			if (findVip(i + 1))
			{
				tempButton.setEnable(false);
			}
			tempSprite.x = 6;
			// Panels are 171 px apart and start 800 px lower, then slide up by 800 so they enter
			// from below; panel 2 starts at 2*171+7+800 = 1149 and ends at 349.
			tempSprite.y = i * 171 + 7 + 800;
			tempSprite.setZ(15);
			String disString = "(充值达到贵宾" + level + "级可购买）";
			tempSprite.drawBitmap(backBitmap, 0, 0, false);
			tempSprite.drawBitmap(bmp, 8, 6, true);

			String colString = RF.colorToString(RF.getDefColorText());
			tempSprite.drawText("\\c[" + colString + "]\\s[16]" + disString, 150, 10, 0, null);

			// Places the price text to the left of the button, right-aligned with a 40 px gap.
			int x = tempSprite.width - tempButton.width() - IFont.GetWidth("现价：" + price + " ", 16) - 40;
			tempSprite.drawText("\\c[255,255,255]\\s[16]现价：" + price + " \\b[res/shop/gem_1.png]", x, 131, 2,
					RF.gc5());
			for (int j = 0; j < items.size(); j++)
			{
				DItemTransf data = items.get(j);
				CItemBase item = LBase.findConfWithId(data.id, data.type);
				boolean isChip = false, isNum = false;
				if (data.type == DBag.itemType.chip)
				{
					isChip = true;
					isNum = true;
				}
				if (data.type == DBag.itemType.item)
				{
					isNum = true;
				}
				LItemDis itemDis = new LItemDis(false, true,
						item, itemViewport,
						isNum, data.num, isChip, false, null,
						tempSprite.x + 5 + j * 80,
						tempSprite.y + 40,
						tempSprite.z + 1);
				itemDis.msgISprite.slideTo(itemDis.msgISprite.x, itemDis.msgISprite.y - 800, i + 20);
				this.itemDis.add(itemDis);
			}
			tempSprite.updateBitmap();
			// 403 is the panel width, so the button sits 95 px from the panel's right edge and 121
			// px below its top (128 against 7).
			tempButton.setX(403 - 75 - 20);
			tempButton.setY(i * 171 + 128 + 800);
			tempButton.setZ(20);

			tempSprite.slideTo(tempSprite.x, tempSprite.y - 800, i + 20);
			// Speed i + 20 matches the panel and item slides, so each panel, its button and its
			// items move together.
			tempButton.setSlideTo(tempButton.getX(), tempButton.getY() - 800, i + 20);

			bagSprites.add(tempSprite);
			buyButtons.add(tempButton);
		}
		// Recycled only after every panel has drawn it.
		backBitmap.recycle();
		redrawBuyButton();
	}

	public void initViewPort()
	{
		itemViewport = new IViewport(35, 186, 413, 553);
		itemViewport.setZ(15);
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.isAutoMove = true;
	}

	public ShopFouth(SShop scene)
	{
		shopScene = scene;
		initViewPort();
		initSprite();
	}

	OGetItem itemGets;
	SShop shopScene;

	public void updateButton()
	{
		for (int i = 0; i < buyButtons.size(); i++)
		{
			buyButtons.get(i).update();
			if (buyButtons.get(i).isClick())
			{
				selectVipLevel = i + 1;
				// Button index i requires VIP level i: clicking the fourth button gives
				// selectVipLevel 4 and is refused while the player's level is below 3.
				if (selectVipLevel - 1 > RV.player.vipLevel.level.level)
				{
					MainActivity.ShowToast("您的VIP等级不足，请先充值。");
					return;
				}
				RV.rTask.runTask(buyBag);
			}
		}
	}

	public boolean update()
	{
		// While a reward popup is open it takes all input, and returning true tells the caller the
		// popup is still running; the page resumes once the popup finishes.
		if (itemGets != null)
		{
			if (itemGets.update())
				return true;
			itemGets = null;
		}
		for (int i = 0; i < itemDis.size(); i++)
		{
			itemDis.get(i).update();
		}
		itemViewport.updateMove();
		updateButton();
		return false;
	}

	public void dispose()
	{
		for (int i = 0; i < buttomBmp.length; i++)
		{
			buttomBmp[i].recycle();
			buttomBmp[i] = null;
		}
		for (int i = 0; i < buyButtons.size(); i++)
		{
			buyButtons.get(i).dispose();
		}
		for (int i = 0; i < bagSprites.size(); i++)
		{
			bagSprites.get(i).dispose();
		}
		for (int i = 0; i < itemDis.size(); i++)
		{
			itemDis.get(i).dispose();
		}
		itemViewport.dispose();
	}
}
