/*
 * Runs a timed work contest as a frame-driven scene: the player's work field with popping bubbles
 * fills the lower viewport, and a scaled-down view of the opponent sits in a smaller upper
 * viewport. Each update frame first gives the end panel, the pause dialog and the pet a chance to
 * take over. It then counts down the skill timers and handles the jump, auto and stop buttons.
 * Every 60/speed frames a tick adds passive work for both sides, releases new bubbles and redraws
 * the text overlays. Popped bubbles and pet skills raise nowWork or cut nowWorkE, and the scene
 * finishes by passing a star count to lbend.
 */
package game.battle;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CPetSkill;
import game.data.DActor;
import game.data.DBattle;
import game.data.DPet;
import game.other.OEndDo;
import game.pet.LPetIcon;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SBattleMainDouble extends SBase
{
	IAnim actor,actorV2;
	IButton stop,auto,jump;
	ISprite back,draw,backM,backV2,light;
	ISprite drawV2;
	IScrollbar bar;
	IScrollbar barV2;
	IViewport viewport,viewportV2;
	/**
	 * wait counts frames down to the next tick, and time counts ticks. nowWork and nowWorkE are
	 * the accumulated work of the player and the opponent, and pow and powE are the totals each
	 * side earns passively over 120 ticks.
	 */
	int speed,wait,time,nowWork,pow,powE;
	/**
	 * popGetMax is the number of bubbles that can be released, popGetNow is how many were popped,
	 * and popL is popGetNow as a whole percentage of popGetMax.
	 */
	int popGetMax;
	int popGetNow;
	int popL;
	int nowWorkE,tempTime;
	int showPopTime;
	DBattle.battleData data;
	DActor actorData;
	Bitmap[] bmpblock;
	LBattleHand hand;
	IAnim autoA;
	LBattleEnd lbend;
	LPetIcon[] otherPetIcons;
	DPet skillPet;
	OBattleStop obs;
	OEndDo end;
	ISprite drawSkill;
	int popSpeed;
	List<LBattlePop> pops;
	boolean isActor;
	LBattlePet lbp;
	
	/**
	 * Invoked by the pet with itself as the argument. Skill 2 and skill 7 start countdowns of base
	 * + add * rank seconds, counted as 60 update frames each. Skill 3 always runs for 1200 frames,
	 * and its percentage is recomputed later from skillPet when a bubble pays out. Skill 5 acts at
	 * once.
	 */
	OEndDo petSkill = new OEndDo()
	{
		@Override
		public void endDo(Object obj)
		{
			DPet p = (DPet) obj;
			skillPet = p;
			CPetSkill.skill s = p.getSkill();
			if(s.id == 2)
			{
				// For example, base 5, add 1 and rank 3 give m = 8, so skillTime[0] becomes 480
				// frames.
				int m = s.base + s.add * p.rank;
				skillTime[0] = m * 60;
				drawSkillText(m + "秒内点击气泡的加成效果翻倍");
			}
			if(s.id == 3)
			{
				int i = s.base + s.add * p.rank;
				skillTime[1] = 1200;
				drawSkillText("20秒内气泡获得的加成效果增加" + i + "%");
			}
			if(s.id == 5)
			{
				RF.flash(IColor.Red(), 10);
				int n = s.base + s.add * p.rank;
				float pp = n * 1f / 100;
				// For example, a maximum of 1250 and n = 20 remove 250 from the opponent's work,
				// and the result is clamped so it never drops below zero.
				int js = (int) (getMaxPow() * pp);
				nowWorkE -= js;
				if(nowWorkE < 0)
					nowWorkE = 0;
			}
			if(s.id == 7)
			{
				RF.flash(IColor.White(), 10);
				IAudio.PalyerSE("music/system/wind.wav", RV.saveData.sound * 50);
				int n = s.base + s.add * p.rank;
				skillTime[3] = n * 60;
				drawSkillText("冰冻对方" + n + " 秒，让对方停止行动");
			}
		}
	};
	int oneNum;
	/**
	 * Four countdowns in update frames. Index 0 doubles bubble gains, index 1 adds a percentage to
	 * them, and index 3 stops the opponent's passive gain.
	 */
	int[] skillTime;
	
	public SBattleMainDouble(DBattle.battleData da, DActor a, LBattleEnd lbe)
	{
		lbend = lbe;
		data = da;
		actorData = a;
		pops = new ArrayList<LBattlePop>();
		// The bubble budget is computed before addPop(6), and those six opening bubbles are taken
		// out of it.
		showPopNum = makePopNum();
		isActor = actor != null;
		pow = RV.User.power;
		powE = data != null ? data.getPow() : actorData.power;
		speed = 1;
		lbp = new LBattlePet(RV.User.findDPet(RV.User.userPets[0]));
		lbp.setXY(380, 700);
		lbp.doSkill = petSkill;
		otherPetIcons = new LPetIcon[2];
		for(int i = 0;i < otherPetIcons.length;i++)
		{
			otherPetIcons[i] = new LPetIcon(RV.User.findDPet(RV.User.userPets[i + 1]), null, false);
			otherPetIcons[i].setX(5);
			otherPetIcons[i].setY(620 + i * 80);
			otherPetIcons[i].setZ(70);
		}
		drawSkill = new ISprite(480, 50, IColor.Transparent());
		drawSkill.visible = false;
		drawSkill.setZ(300);
		drawSkill.y = 100;
		selfInit();
		popSpeed = 1;
		addPop(6);
		// The remaining budget is rounded down to a multiple of 39, with 39 as the minimum. For
		// example, a budget of 200 leaves 194 after the opening bubbles, which gives m = 4,
		// showPopNum = 156, popGetMax = 162, and oneNum raised to its floor of 5.
		int m = showPopNum / 39;
		if(m <= 0)
			m = 1;
		showPopNum = m * 39;
		popGetMax = showPopNum + 6;
		oneNum = m;
		if(oneNum < 5)
			oneNum = 5;
		skillTime = new int[4];
	}

	/**
	 * Scales the bubble budget by how far the maximum exceeds the player's power, clamped to
	 * 10..500. For example, a maximum of 1250 and a power of 1000 give 250.
	 */
	private int makePopNum()
	{
		int pow = RV.User.power;
		int max = getMaxPow();
		int s = 0;
		s = (max * 200) / pow;
		if(s < 10) s = 10;
		if(s > 500) s = 500;
		return s;
	}
	
	/**
	 * Builds all sprites, viewports, animations and buttons. It sets wait before the first
	 * drawThis so that the first tick comes 60/speed frames later.
	 */
	public void selfInit()
	{
		backM = new ISprite(RF.LoadRes("battle/back.png"));
		if(data != null)
		{
			back = new ISprite(RF.LoadRes("battle/" + (data.scene == 0 ? "back_main3.jpg" : "back_main2.jpg")));
		}
		else
		{
			back = new ISprite(RF.LoadRes("battle/back_main3.jpg"));
		}
		back.setZ(10);
		back.y = 400;
		draw = new ISprite(480, 600, IColor.Transparent());
		draw.setZ(200);
		draw.y = 0;
		bar = new IScrollbar(RF.LoadRes("battle/bar_main_0.png"), RF.LoadRes("battle/bar_main_1.png"), 0, getMaxPow());
		bar.setZ(205);
		bar.setX(148);
		bar.setY(400);
		viewport = new IViewport(0, 400, 480, 400);
		viewport.setZ(50);
		viewportV2 = new IViewport(49, 142, 380, 244);
		viewportV2.setZ(4);
		light = new ISprite(RF.LoadRes("battle/light.png"));
		light.setZ(9);
		light.x = 49;
		light.y = 142;
		// scale the 480-wide scene down to the 380-wide enemy viewport
		float zoom = 0.7916667f;
		barV2 = new IScrollbar(RF.LoadRes("battle/bar_main_2.png"), RF.LoadRes("battle/bar_main_3.png"), 0, getMaxPow());
		barV2.setZ(7);
		barV2.setX(165);
		barV2.setY(142);
		if(data != null)
		{
			backV2 = new ISprite(RF.LoadRes("battle/" + (data.scene == 0 ? "back_main3.jpg" : "back_main2.jpg")), viewportV2);
		}
		else
		{
			backV2 = new ISprite(RF.LoadRes("battle/back_main3.jpg"), viewportV2);
		}
		backV2.setZ(3);
		backV2.zoomX = backV2.zoomY = zoom;
		drawV2 = new ISprite(IBitmap.CBitmap(480, 200), viewportV2);
		drawV2.setZ(5);
		drawV2.zoomX = drawV2.zoomY = zoom;
		bmpblock = new Bitmap[] {
				RF.LoadRes("battle/block_title.png"),
				RF.LoadRes("battle/block_main.png"),
				RF.LoadRes("battle/block_time.png"),
				RF.LoadRes("battle/block_pop.png")
		};
		String[] anims = {"work", "call", "run", "jump"};
		Bitmap[] bmps = new Bitmap[4];
		Bitmap[] bmpsE = new Bitmap[4];
		int i;
		for(i = 0;i < bmps.length;i++)
		{
			// data.project selects the animation set. Without battle data, the first set is used
			// for the player, and the opponent reuses the same bitmaps.
			if(data != null)
				bmps[i] = RF.LoadRes("battle/anim/a_" + anims[data.project] + "_" + i + ".png");
			else
				bmps[i] = RF.LoadRes("battle/anim/a_" + anims[0] + "_" + i + ".png");
		}
		if(data != null)
		{
			for(i = 0;i < bmpsE.length;i++)
			{
				bmpsE[i] = RF.LoadRes("battle/anim/" + data.sex + "_" + anims[data.project] + "_" + i + ".png");
			}
			actorV2 = new IAnim(bmpsE, 15, viewportV2);
			actorV2.sanim.zoomX = actorV2.sanim.zoomY = 0.5f;
			actorV2.setXY(106, 15);
			actorV2.isLoop = true;
			actorV2.setSpeed(5);
			actorV2.statr();
		}
		else
		{
			actorV2 = new IAnim(bmps, 15, viewportV2);
			actorV2.sanim.zoomX = actorV2.sanim.zoomY = 0.5f;
			actorV2.setXY(106, 15);
			actorV2.isLoop = true;
			actorV2.setSpeed(5);
			actorV2.statr();
		}
		actor = new IAnim(bmps, 15);
		actor.sanim.zoomX = actor.sanim.zoomY = 0.6f;
		actor.setXY(139, 468);
		actor.isLoop = true;
		actor.setSpeed(5);
		actor.statr();
		wait = 60 / speed;
		drawThis();
		stop = new IButton(RF.LoadRes("battle/stop_0.png"), RF.LoadRes("battle/stop_1.png"));
		stop.setX(480 - stop.width());
		stop.setZ(400);
		auto = new IButton(RF.LoadRes("battle/button_auto_0.png"), RF.LoadRes("battle/button_auto_1.png"));
		auto.setZ(400);
		auto.setX(480 - auto.width() - 10);
		auto.setY(50);
		autoA = new IAnim(new Bitmap[] {
				RF.LoadRes("battle/anim/auto_0.png"),
				RF.LoadRes("battle/anim/auto_1.png"),
				RF.LoadRes("battle/anim/auto_2.png"),
				RF.LoadRes("battle/anim/auto_3.png"),
				RF.LoadRes("battle/anim/auto_4.png"),
				RF.LoadRes("battle/anim/auto_5.png"),
		}, 402);
		autoA.setXY(auto.getX(), auto.getY());
		autoA.setSpeed(5);
		autoA.isLoop = true;
		autoA.statr();
		autoA.sanim.visible = false;
		jump = new IButton(RF.LoadRes("battle/button_jump_0.png"), RF.LoadRes("battle/button_jump_1.png"));
		jump.setZ(400);
		jump.setX(480 - auto.width() - jump.width() - 20);
		jump.setY(50);
		hand = new LBattleHand(pops, viewport);
		hand.setY(200);
	}

	
	/**
	 * Centres the text in the 480-wide banner and makes the banner visible. Any timer that reaches
	 * zero hides it again.
	 */
	public void drawSkillText(String str)
	{
		drawSkill.clearBitmap();
		int w = IFont.GetWidth(str, 20);
		drawSkill.drawText("\\s[20]" + str, (480 - w) / 2, 5, 2, IColor.Black());
		drawSkill.updateBitmap();
		drawSkill.visible = true;
	}
	
	/**
	 * Ticks every running timer once per frame. When any timer reaches zero, the banner is hidden
	 * and skillPet is cleared, even if another timer is still running.
	 */
	public void updateSkillTime()
	{
		for(int i = 0;i < skillTime.length;i++)
		{
			if(skillTime[i] > 0)
			{
				skillTime[i]--;
				if(skillTime[i] == 0)
				{
					drawSkill.visible = false;
					skillPet = null;
				}
			}
		}
	}
	
	int showPopNum,popLE;
	
	/**
	 * Creates up to num bubbles and stops early once the budget in showPopNum is used up. Each
	 * bubble removes itself from pops when it ends, and it pays out only if its ok flag is set.
	 */
	private void addPop(int num)
	{
		for(int i = 0;i < num;i++)
		{
			if(showPopNum <= 0)
				break;
			LBattlePop pop = new LBattlePop(viewport, popSpeed);
			pop.end = new OEndDo()
			{
				public void endDo(Object obj)
				{
					LBattlePop pop = (LBattlePop) obj;
					pops.remove(pop);
					if(pop.ok)
					{
						lbp.addNq();
						popGetNow++;
						popL = popGetNow * 100 / popGetMax;
						int popType = pop.type;
						// The gain is the player's status for the bubble type divided by 100, with
						// a minimum of 1. It is also shown as a floating label that fades, drifts
						// up and disposes itself.
						int m = RV.User.realStatus.status[popType] / 100;
						if(m <= 0)
							m = 1;
						
						ISprite sp = new ISprite(IBitmap.CBitmap(250, 100), viewport);
						sp.drawText("\\s[16]+" + m, 0, 0, 1, IColor.White());
						sp.updateBitmap();
						sp.x = pop.pop.x;
						sp.y = pop.pop.y;
						sp.setZ(60);
						sp.fadeTo(0, 30);
						sp.slideTo(sp.x, sp.y - 10, 30);
						
						// Skill 2 takes precedence over skill 3. The compound assignment truncates
						// the whole sum back to int, so nowWork 10 with m 3 and a bonus of 0.2
						// gives 13.6, which becomes 13.
						if(skillTime[0] > 0)
						{
							nowWork += m * 2;
						}
						else
						if(skillTime[1] > 0)
						{
							CPetSkill.skill sk = skillPet.getSkill();
							float f = (sk.base + sk.add * skillPet.rank) * 1f / 100;
							nowWork += m + m * f;
						}
						else
						{
							nowWork += m;
						}
						sp.setOnEndFade(new IPlane.OnEndFade()
						{
							@Override
							public void endDo(IPlane e)
							{
								e.dispose();
							}
						});
					}
				}
			};
			pops.add(pop);
			showPopNum--;
		}
	}
	
	/**
	 * The player's target is 125% of the opponent's power, taken from actorData if present and
	 * otherwise from data.
	 */
	private int getMaxPow()
	{
		 return actorData != null ? (int) (actorData.power * 1.25f) : (int) (data.getPow() * 1.25f);
	}
	
	/**
	 * The opponent's progress percentage is not capped, so it can exceed 100. getSPow caps the
	 * player's percentage at 100.
	 */
	private int getEPow()
	{
		int n = nowWorkE;
		int m = data != null ? data.getPow() : actorData.power;
		return n * 100 / m;
	}
	
	private int getSPow()
	{
		int now = nowWork;
		int m = getMaxPow();
		int s = 0;
		s = now * 100 / m;
		if(s > 100) s = 100;
		return s;
	}
	
	/**
	 * Redraws both overlays from the current counters. The displayed work value is capped at the
	 * maximum, while the underlying nowWork is left as it is.
	 */
	private void drawThis()
	{
		draw.clearBitmap();
		draw.drawBitmap(bmpblock[0], 0, 0, false);
		draw.drawText("\\s[22]" + (data != null ? data.name : actorData.name), 10, 0, 1, IColor.Black());
		draw.drawBitmap(bmpblock[1], 0, 400, false);
		draw.drawText("\\s[16]工作进度：" + getSPow() + "%", 5, 408, 2, IColor.Black());
		int nw = nowWork;
		if(nowWork > getMaxPow())
			nw = getMaxPow();
		draw.drawText("\\s[14]工作值：" + nw + "/" + getMaxPow(), 5, 434);
		draw.drawBitmap(bmpblock[3], 0, 461, false);
		draw.drawText("\\c[255,255,255]\\s[16]气泡收集：" + popL + "%", 5, 464, 2, IColor.Black());
		String s = "敌方完成度：" + getEPow() + "%";
		int w = IFont.GetWidth(s, 24);
		draw.drawText("\\s[24]" + s, (480 - w) / 2, 200, 2, IColor.Black());
		drawV2.clearBitmap();
		drawV2.drawBitmap(bmpblock[1], 0, 0, false);
		drawV2.drawText("\\s[16]气泡收集：" + popLE + "%", 15, 11, 2, IColor.Black());
		drawV2.updateBitmap();
		draw.updateBitmap();
	}
	
	/**
	 * Below VIP level 3 it only shows a notice. Otherwise it awards stars using the player's
	 * stored power instead of nowWork, following the same rules as makeStar.
	 */
	private void jumpBattle()
	{
		if(RV.User.vipLevel < 3)
		{
			MainActivity.ShowToast("贵宾3 开启跳过比拼功能");
		}
		else
		{
			int num = 0;
			if(RV.User.power >= (data != null ? data.getPow() : actorData.power))
			{
				num++;
				if(popL >= 90)
					num++;
			}
			if(RV.User.power >= getMaxPow())
				num++;
			lbend.endDo(num);
		}
	}
	
	@Override
	public void update()
	{
		// Each early return lets a modal layer or a button press use up the frame, so nothing
		// below it runs on that frame.
		if(RF.updateTouch())return;
		if(lbend.update())
		{
			return;
		}
		if(obs != null)
		{
			if(obs.update())
				return;
		}
		if(lbp.update())
			return;
		updateSkillTime();
		hand.update();
		jump.update();
		autoA.update();
		if(jump.isClick())
		{
			jumpBattle();
			return;
		}
		auto.update();
		if(auto.isClick())
		{
			autoA.sanim.visible = !autoA.sanim.visible;
			hand.doThis(autoA.sanim.visible);
			return;
		}
		stop.update();
		if(stop.isClick())
		{
			obs = new OBattleStop();
			obs.end = new OEndDo()
			{
				@Override
				public void endDo(Object obj)
				{
					int type = (Integer) obj;
					obs = null;
					if(type == 1)
						jumpBattle();
					else
					if(type == 2)
						lbend.goHome();
				}
			};
			return;
		}
		if(wait == 0)
		{
			// The difference of two floored products telescopes, so the increments add up to
			// exactly pow after 120 ticks. With pow 100, for example, the first ticks add 0, 1, 1
			// and so on.
			time++;
			// Grows by a 120th of the power per tick, on top of bubble bonuses.
			nowWork += time * pow / 120 - (time - 1) * pow / 120;
			bar.setValue(nowWork, getMaxPow());
			bar.update();
			wait = 60 / speed;
			// Bubbles are released every third tick while any budget remains. Every 30th tick,
			// which is also a multiple of 3, first raises the speed of the bubbles created
			// afterwards.
			if(time != 0 && time % 3 == 0 && showPopNum > 0)
			{
				if(time % 30 == 0)
					popSpeed++;
				addPop(oneNum);
			}
			// The enemy gains a 120th of its power each tick, so it reaches its target in about 120
			// ticks unless frozen by skill 3.
			int add = time * powE / 120 - (time - 1) * powE / 120;
			if(skillTime[3] <= 0)
				nowWorkE += add;
			barV2.setValue(nowWorkE, data != null ? data.getPow() : actorData.power);
			barV2.update();
			// The opponent's bubble percentage is simulated by a random step of 0 to 2 per tick,
			// capped at 100.
			Random rd = new Random();
			popLE += rd.nextInt(3);
			if(popLE > 100)
				popLE = 100;
			drawThis();
		}
		else
			wait--;
		
		updatePets();
		
		// The scene ends when the opponent's work strictly exceeds its power, or when no bubbles
		// remain, the budget is used up and the player has reached the maximum.
		if(nowWorkE > (data != null ? data.getPow() : actorData.power) ||
			(pops.size() <= 0 && showPopNum <= 0 && nowWork >= getMaxPow()))
		{
			int num = makeStar();
			lbend.endDo(num);
			return;
		}
		for(int i = 0;i < pops.size();i++)
		{
			LBattlePop pop = pops.get(i);
			pop.update(speed);
		}
		actor.update();
		actorV2.update();
	}
	
	/**
	 * Tapping an available pet icon on touch-up uses up the touch, flags every bubble still on
	 * screen, and moves the icon to y 1000. Only the first icon tapped on a frame takes effect.
	 */
	public void updatePets()
	{
		if(otherPetIcons == null)return;
		for(int i = 0;i < otherPetIcons.length;i++)
		{
			if(otherPetIcons[i].data != null)
			{
				if(otherPetIcons[i].back.isSelected() && IInput.OnTouchUp)
				{
					IInput.OnTouchUp = false;
					RF.flash(IColor.White(), 20);
					for(int j = 0;j < pops.size();j++)
					{
						pops.get(j).qover = true;
					}
					otherPetIcons[i].setY(1000);
					return;
				}
			}
		}
	}
	
	/**
	 * One star is given for reaching the opponent's power, a second for also having collected at
	 * least 90% of the bubbles, and one more for reaching the maximum. With power 1000, nowWork
	 * 1100 and popL 95, the result is 2.
	 */
	private int makeStar()
	{
		int num = 0;
		if(nowWork >= (data != null ? data.getPow() : actorData.power))
		{
			num++;
			if(popL >= 90)
				num++;
		}
		if(nowWork >= getMaxPow())
			num++;
		return num;
	}
	

	@Override
	public void dispose()
	{
		back.dispose();
		actor.dispose();
		// The block bitmaps are recycled and the array is set to null, so drawThis must not run
		// after this point.
		for(int i = 0;i < bmpblock.length;i++)
		{
			bmpblock[i].recycle();
			bmpblock[i] = null;
		}
		bmpblock = null;
		bar.dispose();
		draw.dispose();
		backM.dispose();
		lbp.dispose();
		for(int i = 0;i < pops.size();i++)
		{
			LBattlePop pop = pops.get(i);
			pop.dispose();
		}
		viewport.dispose();
		backV2.dispose();
		drawV2.dispose();
		actorV2.dispose();
		viewportV2.dispose();
		barV2.dispose();
		light.dispose();
		stop.dispose();
		drawSkill.dispose();
		for(int i = 0;i < otherPetIcons.length;i++)
		{
			otherPetIcons[i].dispose();
		}
		otherPetIcons = null;
		auto.dispose();
		jump.dispose();
		autoA.dispose();
		hand.dispose();
	}

	/**
	 * All setup happens in the constructor through selfInit, so this method has nothing to do.
	 */
	@Override
	public void Init()
	{
	}

}
