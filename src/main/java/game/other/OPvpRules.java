/*
 * Shows the PvP ranking reward rules: a panel with a close button and a scrolling viewport that
 * holds one tall drawn sheet. The sheet starts with the player's rank and, for ranks up to 1200,
 * the four rewards of that rank's bracket. It then lists every bracket's label and four reward
 * items. update scrolls the viewport and polls close. Closing disposes the layers, makes update
 * return false and calls endDo with null.
 */
package game.other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DBag;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OPvpRules
{
	ISprite zzISprite;
	ISprite BackISprite;
	ArrayList<String> disLevelList;
	ArrayList<Integer> levelList;
	ArrayList<Integer> numList;
	ArrayList<Integer> idList;
	IViewport viewport;
	IButton closeButton;
	ISprite viewPortBack;
	ISprite disISprite;
	List<LItemDis> itemDis = new ArrayList<LItemDis>();

	/**
	 * Reads viewport, so it runs last in the constructor.
	 */
	public void initDisSprite()
	{
		// A height of 2394 fits 13 bracket rows at a 130-pixel pitch starting from y 702: the last
		// label sits at 2262 and its items at 2302.
		disISprite = new ISprite(IBitmap.CBitmap(352, 2394), viewport);
		disISprite.x = viewport.width / 2 - disISprite.width / 2;
		disISprite.y = 5;
		disISprite.setZ(25);
		// reward item ids and counts for each rank bracket
		int[][] id = new int[][]
		{
		{ 23, 70, 13, 120 },
		{ 23, 70, 13, 120 },
		{ 23, 70, 13, 120 },
		{ 22, 70, 13, 120 },
		{ 22, 70, 13, 120 },
		{ 22, 70, 13, 120 },
		{ 22, 70, 13, 120 },
		{ 21, 70, 13, 120 },
		{ 21, 70, 13, 120 },
		{ 21, 70, 13, 120 },
		{ 21, 70, 13, 120 },
		{ 21, 70, 13, 120 },
		{ 21, 70, 12, 120 } };
		// Row i of id and num lines up with level[i] and disString[i] for the same bracket, and
		// each row holds four item entries.
		int[][] num = new int[][]
		{
		{ 4, 120, 20, 200 },
		{ 3, 100, 15, 180 },
		{ 2, 80, 12, 160 },
		{ 3, 70, 10, 130 },
		{ 3, 60, 8, 120 },
		{ 2, 50, 6, 110 },
		{ 2, 40, 4, 90 },
		{ 3, 35, 3, 80 },
		{ 3, 30, 2, 60 },
		{ 2, 25, 2, 40 },
		{ 2, 20, 1, 30 },
		{ 2, 15, 1, 20 },
		{ 1, 10, 1, 10 }, };
		// upper rank bound of each bracket
		int[] level = new int[]
		{ 1, 2, 3, 10, 25, 50, 100, 200, 350,
				500, 750, 1000, 1200 };
		String[] disString = new String[]
		{ "第1名", "第2名", "第3名", "4 - 10名", "11 - 25名", "26 - 50名",
				"51 - 100名", "101 - 200名", "201 - 350名", "351 - 500名",
				"501 - 750名", "751 - 1000名", "1001 - 1200名" };
		disISprite.clearBitmap();
		disISprite.drawBitmap(RF.LoadRes("PVP/rules/main.png"), 0, 0, true);
		
		disISprite.drawText("\\s[24]" + "\\c[255,255,255]" + RV.User.pvpMc, 120, 10, 2, IColor.Black());
		if (RV.User.pvpMc <= 1200)
		{
			disISprite.drawText("\\s[18]" + RF.gc4().TColor() + "当前排名可领取：", 20, 40, 3
					, IColor.Black());
			// Picks the first bracket whose bound is not below the rank. For example, rank 30
			// passes 1, 2, 3, 10 and 25 and stops at 50, index 5. This branch only runs for ranks
			// up to 1200, the last bound, so the loop always finds a bracket.
			int nowIndex = level.length - 1;
			int i;
			for (i = 0; i < level.length; i++)
				if (RV.User.pvpMc <= level[i])
				{
					nowIndex = i;
					break;
				}
			// The current rewards sit in one row at y 75, at x 25, 110, 195 and 280.
			for (i = 0; i < 4; i++)
				itemDis.add(new LItemDis(false, true, LBase.findConfWithId(id[nowIndex][i]
						, DBag.itemType.item), viewport, true, num[nowIndex][i], false
						, false, null, 25 + i * 85, 75, 50 + i));
		} else
		{
			disISprite.drawText("\\s[18]" + RF.gc4().TColor() + "排名达到1200名以内即可领取：", 20
					, 40, 3, IColor.Black());
		}
		// Every bracket is listed whatever the player's rank; each label sits 40 pixels above its
		// bracket's item row.
		for (int i = 0; i < disString.length; i++)
		{
			disISprite.drawText("\\s[16]" + RF.gc4().TColor() + disString[i], 30, i * 130 + 702
					, 3, IColor.Black());
			for (int j = 0; j < 4; j++)
			{
				itemDis.add(new LItemDis(false, true, LBase.findConfWithId(id[i][j]
						, DBag.itemType.item), viewport, true, num[i][j], false
						, false, null, 25 + j * 85, i * 130 + 742, 50 + i));
			}
		}
		disISprite.updateBitmap();
	}

	/**
	 * initBackSp must run before initCloseButton and initViewPort, because both position
	 * themselves from BackISprite.
	 */
	public OPvpRules()
	{
		initzz();
		initBackSp();
		initCloseButton();
		initViewPort();
		initDisSprite();
		isdig = true;
	}

	public OEndDo endDo;
	boolean isdig;

	public void initzz()
	{
		zzISprite = RF.MakerMask(9999);
		zzISprite.visible = true;
	}

	public boolean update()
	{
		if (viewport != null)
			viewport.updateMove();
		updateCloseButton();
		return isdig;
	}

	public void dispose()
	{
		if (zzISprite != null)
		{
			zzISprite.dispose();
			zzISprite = null;
		}
		if (BackISprite != null)
		{
			BackISprite.dispose();
			BackISprite = null;
		}
		if (viewport != null)
		{
			viewport.dispose();
			viewport = null;
		}
		if (closeButton != null)
		{
			closeButton.dispose();
			closeButton = null;
		}
		if (viewPortBack != null)
		{
			viewPortBack.dispose();
			viewPortBack = null;
		}
		if (itemDis != null)
		{
			for (int i = 0; i < itemDis.size(); i++)
				itemDis.get(i).dispose();
		}

		isdig = false;
		if (endDo != null)
			endDo.endDo(null);
	}

	public void initBackSp()
	{
		BackISprite = new ISprite(RF.LoadRes("PVP/rules/back.png"));
		BackISprite.x = 240 - BackISprite.width / 2;
		BackISprite.y = 400 - BackISprite.height / 2;
		BackISprite.setZ(10000);
		viewPortBack = new ISprite(RF.LoadRes("PVP/rules/back_viewPort.png"));
		viewPortBack.x = BackISprite.x + BackISprite.width / 2 - viewPortBack.width
				/ 2;
		viewPortBack.y = BackISprite.y + 48;
		viewPortBack.setZ(10001);
	}

	public void initViewPort()
	{
		// Centers the 384-pixel-wide viewport on the panel and starts it 10 pixels below the top
		// of viewPortBack, which sits 48 pixels down.
		float x = BackISprite.x + BackISprite.width / 2 - 384 / 2;
		float y = BackISprite.y + 48 + 10;
		viewport = new IViewport(x, y, 384, 425);
		viewport.setZ(10002);
		viewport.dir = IViewport.Dir.Vertical;
	}


	public void initCloseButton()
	{
		closeButton = new IButton(RF.LoadRes("PVP/rules/button_close_0.png")
				, RF.LoadRes("PVP/rules/button_close_1.png"));
		// Aligns the button's right edge with the panel's right edge; its y is the panel top plus
		// the button height minus 40.
		closeButton.setX(BackISprite.x + BackISprite.width
				- closeButton.width());
		closeButton.setY(BackISprite.y + closeButton.height() - 40);
		closeButton.setZ(10001);
		closeButton.click = new ISound("sound/close.wav", 60);
	}

	public void updateCloseButton()
	{
		if (closeButton != null)
		{
			closeButton.update();
			if (closeButton.isClick())
			{
				dispose();
			}
		}
	}
	
	
}
