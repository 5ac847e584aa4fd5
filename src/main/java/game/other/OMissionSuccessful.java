/*
 * Shows the mission-complete result dialog: a mask, a rotating light backdrop, a grid of reward
 * items, the player's level and experience bar, up to three earned stars, three pet icons with
 * experience bars, and OK and star buttons. The constructor puts the experience and gold rewards
 * in front of the item list and calls init, which builds every element in a fixed order. The
 * caller then calls update each frame until it returns false. Clicking OK runs dispose, which
 * releases every element, fires endTask and stops further updates.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IParticle;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItem;
import game.data.DItemTransf;
import game.data.DPet;
import game.logic.LBase;
import game.logic.LItemDis;
import game.pet.LPetIcon;
import game.pet.OPDetailMin;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OMissionSuccessful
{
	ISprite backISprite;
	ISprite zzISprite;
	ISprite[] startISprites;
	IParticle[] startParticle;
	IButton oKButton,starButton;
	IParticle light;

	IViewport itemViewport;
	
	ISprite levelSprite;
	ISprite levelDisSprite;
	IScrollbar expBar;
	LPetIcon[] pets;
	IScrollbar[] petbar;
	ISprite[] petLevelUp;
	
	ISprite backAnimSprite;

	int times = 0;
	int index = 0;
	int exp,gold;
	List<LItemDis> itemList;
	int starNum;
	int missionType;

	/**
	 * Called from dispose once the dialog is torn down; may stay null.
	 */
	public endDoSuccess endTask;

	/**
	 * True from construction until dispose; update returns false once it is cleared.
	 */
	boolean isdig;

	String basePath;

	public void initStartPartical()
	{
		startParticle = new IParticle[3];
	}

	public void initZZsp()
	{
		// The mask gets the lowest z value among this dialog's sprites, so everything else draws
		// above it.
		zzISprite = RF.MakerMask(9999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}

	public void initLevelDisSp()
	{
		// Blank overlay sprite, drawn above the background at the same z value as the level text
		// and buttons.
		levelDisSprite = new ISprite(190, 100, IColor.Transparent());
		levelDisSprite.x = 210;
		levelDisSprite.y = 360;
		levelDisSprite.setZ(10103);
	}

	/**
	 * 物品列表
	 */
	public void initItemViewPort()
	{
		itemViewport = new IViewport(70, 438, 330, 90);
		itemViewport.setZ(10102);
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.isAutoMove = true;
	}

	/**
	 * 背景
	 */
	public void initBack()
	{
		backISprite = new ISprite(RF.LoadRes(basePath + "back.png"));
		int x = 240 - backISprite.width / 2;
		backISprite.x = x;
		int y = 100;
		backISprite.y = y;
		backISprite.setZ(10100);
	}

	/**
	 * 背景光线动画
	 */
	public void initAnim()
	{
		backAnimSprite = new ISprite(RF.LoadRes(basePath + "back_light.png"));
		int x = 240 - backAnimSprite.width / 2;
		backAnimSprite.x = x;
		backAnimSprite.y = -40;
		// z 10000 keeps the rotating light behind the stars (10002) and the background (10100).
		backAnimSprite.setZ(10000);
		backAnimSprite.startRotate(1f);
	}

	/**
	 * 主角经验信息栏
	 */
	public void initExpISprite()
	{
		int level = RV.User.level.level;

		levelSprite = new ISprite(100, 40, IColor.Transparent());
		levelSprite.x = 70;
		levelSprite.y = 290;

		String disString = "等级 " + level;

		levelSprite.drawText("\\c[255,255,255]\\s[18]" + disString,0, 0);

		levelSprite.updateBitmap();

		levelSprite.setZ(10103);
	}

	/**
	 * 主角经验条
	 */
	public void initExpBar()
	{
		// The bar starts at the experience held before this mission's reward and animates up to
		// the current value over 40 frames. For example, nowExp 150 with exp 60 starts at 90. If
		// the reward carried the player past a level boundary, the subtraction goes negative and
		// the start is clamped to 0.
		int nowExp = RV.User.level.nowExp - exp;
		if(nowExp < 0)
		{
			nowExp = 0;
		}
		int maxExp = RV.User.level.maxExp;

		expBar = new IScrollbar(RF.LoadRes(basePath + "bar_0.png"), RF.LoadRes(basePath + "bar_1.png"), nowExp, maxExp);
		expBar.setValue(nowExp, maxExp);
		expBar.setZ(10103);
		expBar.setX(150);
		expBar.setY(290);
		expBar.valueAnimTo(RV.User.level.nowExp,40);
	}

	/**
	 * 确认按钮与星级按钮
	 */
	public void initOkButton()
	{
		oKButton = new IButton(RF.LoadRes("mission/missionComplete/button_ok_0.png"),
				RF.LoadRes("mission/missionComplete/button_ok_0.png"), "  ", null, true);
		// Button positions are offset from the background's x, so initBack must run before this.
		oKButton.setX(backISprite.x + 312);
		oKButton.setY(580);
		oKButton.setZ(10103);

		starButton = new IButton(RF.LoadRes("mission/missionComplete/button_start_0.png"),
				RF.LoadRes("mission/missionComplete/button_start_1.png"));
		starButton.setZ(10103);

		starButton.setX(backISprite.x + 74);
		starButton.setY(580);
	}

	/**
	 * 星级
	 */
	public void initStar()
	{
		// Each star starts as the empty star_0 image; drawStar later paints star_1 over it.
		for(int i = 0; i < startISprites.length; i++)
		{
			ISprite temp = new ISprite(70, 72, IColor.Transparent());
			temp.drawBitmap(RF.LoadRes(basePath + "star_0.png"), 0, 0, true);
			startISprites[i] = temp;
			startISprites[i].setZ(10002);
		}

		startISprites[0].x = 109;
		startISprites[0].y = 102;

		startISprites[1].x = 240 - startISprites[1].width / 2;
		startISprites[1].y = 84;

		// Mirrors star 0 around x 240. With a 70-wide star this gives 480 - 70 - 109 = 301.
		startISprites[2].x = 480 - startISprites[2].width - startISprites[0].x;
		startISprites[2].y = 102;
	}

	/**
	 * 光
	 */
	public void initLight()
	{
		light = new IParticle(new Bitmap[]{
				RF.LoadRes("particle/grain3.png"),
				RF.LoadRes("particle/grain4.png"),
		}, 18, 40, 1, null);
		light.radii = 300;
		light.x = 240;
		light.y = 225;
		light.setZ(10001);
	}

	/**
	 * Lights up star i and centres a burst of particles on it. It assumes startParticle was
	 * already allocated by initStartPartical.
	 */
	public void drawStar(int i)
	{
		startISprites[i].drawBitmap(RF.LoadRes(basePath + "star_1.png"), 0, 0, true);

		startParticle[i] = new IParticle(new Bitmap[]{
				RF.LoadRes("particle/l1.png"),
				RF.LoadRes("particle/l2.png"),
		}, 30, 30, 1, null);
		startParticle[i].radii = 300;
		startParticle[i].setZ(10010);
		startParticle[i].x = startISprites[i].x + startISprites[i].width / 2 - 23;
		startParticle[i].y = startISprites[i].y + startISprites[i].height / 2 - 23;
		startParticle[i].play();

		startISprites[i].updateBitmap();
	}

	public interface endDoSuccess
	{
		public void enddo();
	}

	/**
	 * 刷新按钮
	 */
	public void updateOkButton()
	{
		if(oKButton != null)
		{
			oKButton.update();
			if(oKButton.isClick())
			{
				dispose();
			}
		}
		if(starButton != null)
		{
			starButton.update();
			if(starButton.isClick())
			{
				// Opens the star dialog. While oms is non-null, update hands each frame to it
				// first, and its end callback clears oms to hand control back here.
				oms = new OMissionStar();
				oms.end = new OEndDo()
				{
					@Override
					public void endDo(Object obj)
					{
						oms = null;
					}
				};
			}
		}
	}

	OMissionStar oms;

	/**
	 * 释放资源
	 */
	public void dispose()
	{
		if(zzISprite != null)
		{
			zzISprite.dispose();
			zzISprite = null;
		}
		if(backAnimSprite != null)
		{
			backAnimSprite.dispose();
			backAnimSprite = null;
		}
		if(backISprite != null)
		{
			backISprite.dispose();
			backISprite = null;
		}
		if(expBar != null)
		{
			expBar.dispose();
			expBar = null;
		}
		for(int i = 0; i < startISprites.length; i++)
		{
			if(startParticle[i] != null)
			{
				startParticle[i].dispose();
				startParticle[i] = null;
			}
		}
		if(levelDisSprite != null)
		{
			levelDisSprite.dispose();
			levelDisSprite = null;
		}
		if(levelSprite != null)
		{
			levelSprite.dispose();
			levelSprite = null;
		}
		if(oKButton != null)
		{
			oKButton.dispose();
			oKButton = null;
		}
		for(int i = 0; i < itemList.size(); i++)
		{
			itemList.get(i).dispose();
		}
		itemList.clear();
		for(int i = 0; i < startISprites.length; i++)
		{
			if(startISprites[i] != null)
			{
				startISprites[i].dispose();
				startISprites[i] = null;
			}
		}
		if(itemViewport != null)
		{
			itemViewport.dispose();
			itemViewport = null;
		}
		if(endTask != null)
		{
			endTask.enddo();
		}
		if(light != null)
		{
			light.dispose();
			light = null;
		}
		// Makes later update calls return false at once.
		isdig = false;

		for(int i = 0; i < pets.length; i++)
		{

			pets[i].dispose();
			if(petbar[i] != null)
			{
				petbar[i].dispose();
			}
			if(petLevelUp[i] != null)
			{
				petLevelUp[i].dispose();
			}
		}

		petbar = null;
		pets = null;
		petLevelUp = null;

		starButton.dispose();
		starButton = null;
	}

	public OMissionSuccessful(int exp, int gold, int type, int startNum, List<DItemTransf> items)
	{
		this.exp = exp;
		this.gold = gold;
		startISprites = new ISprite[3];
		itemList = new ArrayList<LItemDis>();
		isdig = true;
		basePath="mission/missionComplete/";
		starNum = startNum;
		missionType = type;

		// The caller's items list is modified in place: the experience entry ends up at index 0
		// and the gold entry at index 1, ahead of the mission drops.
		DItemTransf dt1 = new DItemTransf(new DItem(8001, exp));
		DItemTransf dt2 = new DItemTransf(new DItem(8002, gold));
		items.add(0, dt2);
		items.add(0, dt1);
		init(items);
	}

	/**
	 * 增加物品
	 *
	 * @param items
	 */
	public void drawItem(List<DItemTransf> items)
	{

		boolean isNum = false;
		boolean ischip = false;

		for(int i = 0; i < items.size(); i++)
		{
			DItemTransf temp = items.get(i);
			CItemBase itemTemp = LBase.findConfWithId(temp.id, temp.type);

			if(temp.type == DBag.itemType.item)
			{
				isNum = true;
			}

			if(temp.type == DBag.itemType.chip)
			{
				isNum = true;
				ischip = true;
			}

			int x = (i % 4) * 95;
			int y = (i / 4) * 85;

			if(itemTemp != null)
			{
				LItemDis tempDis = new LItemDis(false,
						true, itemTemp, itemViewport, isNum, temp.num, ischip, false, null, x, y, 15);
				itemList.add(tempDis);
			}
			isNum = false;
			ischip = false;
		}
	}

	/**
	 * 刷新进度条
	 */
	public void updateBar()
	{
		if(expBar != null)
		{
			expBar.update();
		}

	}


	public void init(List<DItemTransf> items)
	{
		// The order matters: the viewport must exist before drawItem attaches items to it, and
		// backISprite must exist before the buttons and pet icons are positioned from it.
		initZZsp();
		initBack();
		initAnim();
		initItemViewPort();

		drawItem(items);

		initExpBar();
		initExpISprite();
		initStar();
		initOkButton();
		initLight();
		initLevelDisSp();
		initStartPartical();

		pets = new LPetIcon[3];
		petbar = new IScrollbar[3];
		petLevelUp=new ISprite[3];
		for(int i = 0; i < pets.length; i++)
		{
			// An icon is created even for an empty pet slot (null pet). Only slots with a pet get
			// a bar and a possible level-up label.
			DPet pet = RV.User.findDPet(RV.User.userPets[i]);
			pets[i] = new LPetIcon(pet, null, false);
			pets[i].setZ(10101);
			pets[i].setX(backISprite.x + 101 + i * 100);
			pets[i].setY(backISprite.y + 240);

			if(pet != null)
			{
				// 加经验
				int expAdd = RV.User.level.level * 8;
				// Each pet gains the player's level × 8. With player level 5 (expAdd 40) and
				// pet.exp 100, the bar animates from 60 to 100. With pet.exp 30 the start drops to
				// 0 and the level-up label is shown, animating 0 to 40. The end value is capped at
				// the level's max experience.
				int expAfter = pet.exp - expAdd;
				boolean levelUp = false;
				if(expAfter <= 0)
				{
					expAfter = 0;
					levelUp = true;
				}
				int expEnd = expAfter + expAdd;
				if(expEnd > OPDetailMin.getMaxExp(pet.level))
				{
					expEnd = OPDetailMin.getMaxExp(pet.level);
				}

				petbar[i] = new IScrollbar(RF.LoadRes("battle/bar_pet_0.png"),
						RF.LoadRes("battle/bar_pet_1.png"), 0, OPDetailMin.getMaxExp(pet.level));
				petbar[i].setX(pets[i].back.x);
				petbar[i].setY(pets[i].back.y + 65);
				petbar[i].setZ(10102);
				petbar[i].valueAnim(expAfter, expEnd, 80);
				if(levelUp)
				{
					petLevelUp[i]=new ISprite(100,30,IColor.Transparent());
					petLevelUp[i].drawText("\\s[16]等级提升", 0, 0,2,IColor.Black());
					petLevelUp[i].updateBitmap();
					petLevelUp[i].setZ(10105);
					petLevelUp[i].x=pets[i].back.x;
					petLevelUp[i].y=pets[i].back.y+65;
					// The label rises 20 pixels and fades out over 60 frames.
					petLevelUp[i].slideTo(petLevelUp[i].x,petLevelUp[i].y-20,60);
					petLevelUp[i].fadeTo(0,60);
				}
			}
		}
	}

	public boolean update()
	{
		if(!isdig)
		{
			return false;
		}

		// The open star dialog takes the whole frame, and so does a scrolling item viewport; the
		// rest of the dialog freezes meanwhile.
		if(oms != null && oms.update())
		{
			return true;
		}

		if(itemViewport.updateMove())
		{
			return true;
		}

		if(light != null)
		{
			light.update();
		}

		for(int i=0;i<petbar.length;i++)
		{
			if(petbar[i]!=null)
				petbar[i].update();
		}

		times++;
		// Star n (0-based) lights when times is a multiple of (n+1)×20. With starNum 3 they light
		// at frames 20, 40 and 60. The experience bar only advances once every earned star is
		// shown; with starNum 0 it advances from the first frame.
		if(index + 1 <= starNum)
		{
			if(times % ((index + 1) * 20) == 0)
			{
				drawStar(index);
				index++;
			}
		} else
		{
			updateBar();
		}

		updateOkButton();
		for(int i = 0; i < itemList.size(); i++)
		{
			itemList.get(i).update();
		}

		return isdig;
	}

}
