/*
 * Runs a battle scene in two steps: a versus intro, then six rounds in which the player's six
 * status values are matched against six opponent values in `pows`. `update()` is the per-frame
 * entry point. It serves any open result overlay or message box first, then the speed and skip
 * buttons, then the current step. `updatePknow` is a small state machine that plays each round as
 * a player half (`pktype` 0) and then an opponent half (`pktype` 1), adding the shown values into
 * `hp1`, `hp2` and `max`. When all six rounds end or the skip button is used, `isEnd` selects an
 * end handler by `type`. That handler scores stars with `makeToStar`, runs an `RT.Event` through
 * `RV.rTask`, and then shows an overlay before replacing `IVal.scene`.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.company.CSBusiness;
import game.data.DActor;
import game.data.DBattle;
import game.data.DItemTransf;
import game.data.DMFrame;
import game.data.DPet;
import game.logic.LCompany;
import game.logic.LDisActor;
import game.logic.LGameInterface;
import game.logic.LPvp;
import game.other.OEndDo;
import game.other.OGetItem;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.other.OMissionFiled;
import game.other.OMissionSuccessful;
import game.other.OPvpFalse;
import game.other.OPvpSuccess;
import game.pet.DisPetAnim;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class SBattle extends SBase
{
	/**
	 * Chooses the opponent source and the end handler. Types 0 and 1 (with data) read a `DBattle`
	 * entry; other types use `actor`. `update()` routes 0 and 1 to `overMission`, 2 to `overPvp`,
	 * 3 to `overCofe` and 6 to `overCompanyTask`.
	 */
	int type;
	DMFrame.data data;
	/**
	 * Opponent value for each round, indexed by `step2Index` from 0 to 5. It is either
	 * `battle.array` or the opponent actor's status array.
	 */
	int[] pows;
	/**
	 * 1 while the intro plays, 2 once `initStep2` has built the round sprites.
	 */
	int step;
	/**
	 * Divisor for every action and wait duration in the rounds. At speed 6, for example, the
	 * 120-frame hold becomes 20 frames. A saved speed of 0 is mapped to 1, so the divisor is never
	 * zero.
	 */
	int speed;
	DPet petSelf;
	/**
	 * Context read by the end events: an `Integer` task id for type 6, and an `int[]` of {reward
	 * kind, tier} for type 3.
	 */
	Object tag;
	
	OPvpSuccess pvpRules;
	OPvpFalse pvpFalse;
	
	DActor actor;
	DPet petOther;
	
	/**
	 * Set when the last round is committed or the skip button is used. Each over* handler clears
	 * it, so the end handler for this type runs once.
	 */
	boolean isEnd = false;

	
	//第一步的图片等数据
	ISprite step1Light;
	ISprite step1VsLight;
	ISprite step1Vs;
	ISprite step1Left;
	ISprite step1Right;
	/**
	 * Frames since the intro began; `updateStep1` fires its effects at fixed counts of this value.
	 */
	int step1Frame;
	
	//第二步的数据
	ISprite step2BarLeft;
	ISprite step2BarRight;
	ISprite step2BarBack;
	ISprite step2BarLightLeft;
	ISprite step2BarLightRight;
	ISprite step2BarSweepLeft;
	ISprite step2BarSweepRight;
	IViewport step2ViewLeft;
	IViewport step2ViewRight;
	ISprite[] step2Pows;
	ISprite step2Back;
	/**
	 * Counts frames from the start of step 2. At 35 it places the ring on the first token, at 45
	 * it starts the rounds, and after that it is -1 and stops counting.
	 */
	int step2Wait;
	/**
	 * Current round. It reaches 6 after the sixth opponent half, which ends the battle.
	 */
	int step2Index;
	ISprite step2FaceLeft;
	ISprite step2FaceRight;
	ISprite step2PetSelf;
	ISprite step2PetOther;
	ISprite step2PetMain;
	/**
	 * Frames left before `updatePknow` moves to its next state. `updatePknow` counts it down once
	 * per frame.
	 */
	int pkwait;
	/**
	 * State inside a half-round: 0 queues the actor, 1 shows the number, 2 commits it, and 3 shows
	 * a pet skill.
	 */
	int pknowstep;
	/**
	 * 0 while the player's half plays and 1 during the opponent's half.
	 */
	int pktype;
	/**
	 * True only while `updatePknow` should run each frame.
	 */
	boolean step2Pk;
	ISprite actor1;
	ISprite actor2;
	ISprite step2NumLeft;
	ISprite step2NumRight;
	ISprite step2DrawLeft;
	ISprite step2DrawRight;
	IFont font1;
	IFont font2;
	/**
	 * Last committed values. Each round's token is won only when `powSelf` is strictly greater
	 * than `powOther`.
	 */
	int powSelf;
	int powOther;
	/**
	 * Running totals of committed values: `hp1` is the player's, `hp2` the opponent's and `max`
	 * both together. `hp1/max` drives the bar split and the star rating.
	 */
	int hp1;
	int hp2;
	int max;
	/**
	 * Counts every `changeIndex(true)` call, including the opening call at round 0.
	 */
	int winNum;
	IAnim loop;
	
	//判断宠物技能的释放。
	int petOver1;
	int petOver2;
	IAnim skill;
	IAnim bigLight;

	IButton bSpeed;
	IButton bExit;
	
	OMessageBox mbox;
	
	OGetItem getItem;
	OLevelUp levelUp; //玩家角色升级动画
	OMissionSuccessful omsf;
	OMissionFiled omf;
	
	DBattle.battleData battle;
	
	
	//=======初始化相关=========
    public SBattle(DMFrame.data data,int type,DActor actor,Object tag)
    {
    	this.data=data;
    	this.type=type;
    	// Mission-type battles take their opponent from the battle table by `typeId`. Every other
    	// case needs a non-null `actor` and uses its status values and active pet.
    	if(data!=null&&(type==0||type==1))
    	{
    		battle=RV.Battle.findBattle(data.typeId);
    		pows=battle.array;
    	}else{
    		this.actor=actor;
    		pows=this.actor.realStatus.status;
    		petOther=findDPet(this.actor.usePet,this.actor.pets);
    	}
    	
    	step=1;
		speed=RV.saveData.battleSpeed;
		if(speed==0){speed=1;}
	
		// Stays null when the user's `usePet` key matches no pet. Every later pet step checks for
		// null.
		petSelf=findDPet(RV.User.usePet,RV.User.pets);
		
        this.tag=tag;
        initSelf();
    }
   
    /**
     * Linear scan that returns the first pet whose key equals `key`, or null. `key` itself must
     * not be null, because `equals` is called on it.
     */
    public DPet findDPet(String key,List<DPet> list)
	{
		DPet p=null;
		for(int a=0;a<list.size();a++)
		{
			if(key.equals(list.get(a).key))
			{
				p=list.get(a);
				break;
			}
		}
		return p;
	}
	
	public void initSelf()
	{
		initStep1();
	}
	
	/**
	 * Builds the intro: two panels slide in diagonally from opposite screen corners over 16
	 * frames. The light and VS sprites start fully transparent and are faded in by `updateStep1`.
	 */
	public void initStep1()
	{
		IAudio.StartBGM("music/fight.mp3", RV.saveData.music*75);
		step1Right=new ISprite(480,800,IColor.Transparent());
		step1Right.drawBitmap(RF.LoadRes("mission/battle/step1_right.png"),0,0,true);
		step1Right.x=480;
		step1Right.y=800;
		step1Right.setZ(1);
		step1Right.slideTo(0,0,16);
		
		// A null `battle` means an actor opponent, so the right panel shows that actor's name and
		// power instead of the table entry.
		if(battle==null)
		{
			step1Right.drawBitmap(RF.getDFace(),212,160,true);
			step1Right.drawText("\\s[25]\\c[255,255,255]"+actor.name,312,170,2,RF.gc4());
			step1Right.drawText("\\s[25]\\c[255,255,255]"+actor.power,385,204,2,RF.gc4());
		}else
		{
			step1Right.drawBitmap(RF.getFace(battle.who),212,160,true);
			step1Right.drawText("\\s[25]\\c[255,255,255]"+battle.who,312,170,2,RF.gc4());
			step1Right.drawText("\\s[25]\\c[255,255,255]"+battle.getPow(),385,204,2,RF.gc4());
		}
		step1Right.updateBitmap();
		
		step1Left=new ISprite(480,800,IColor.Transparent());
		step1Left.drawBitmap(RF.LoadRes("mission/battle/step1_left.png"),0,0,true);
		step1Left.x=-480;
		step1Left.y=-800;
		step1Left.setZ(1);
		step1Left.slideTo(0,0,16);
		step1Left.drawBitmap(RF.getUserFace(),187,564,true);
		Paint p=new Paint();
		p.setTextSize(25);
		// The name and power are right-aligned by subtracting their measured width from a fixed
		// right edge. For example, a 60-pixel name starts at x 100. The typeface is set only after
		// the name is measured, so only the power is measured in `fontABCType`.
		int w=IFont.GetWidth(RV.User.name,p);
		step1Left.drawText("\\s[25]\\c[255,255,255]"+RV.User.name,160-w,573,2,RF.gc4());
		p.setTypeface(IVal.fontABCType);
		w=IFont.GetWidth(RV.User.power+"",p);
		step1Left.drawText("\\s[25]\\c[255,255,255]"+RV.User.power,170-w,607,2,RF.gc4());
		step1Left.updateBitmap();
		
		step1Light=new ISprite(RF.LoadRes("mission/battle/step1_light.png"));
		step1Light.x=0;
		step1Light.y=1;
		step1Light.setZ(2);
		step1Light.opacity=0;
		
		step1VsLight=new ISprite(RF.LoadRes("mission/battle/vs_light.png"));
		// Centred on a 480×800 screen as `(480 - width) / 2`.
		step1VsLight.x=(480-step1VsLight.width)/2;
		step1VsLight.y=(800-step1VsLight.height)/2;
		step1VsLight.setZ(3);
		step1VsLight.opacity=0;
		step1VsLight.startRotate(1);

		step1Vs=new ISprite(RF.LoadRes("mission/battle/vs.png"));
		step1Vs.x=(480-step1Vs.width)/2;
		step1Vs.y=(800-step1Vs.height)/2;
		step1Vs.setZ(4);
		step1Vs.opacity=0;

		step1Frame=0;
	}
	
	/**
	 * Intro timeline: white flash at frame 14, light and VS fade in over 15 frames at 16, and at
	 * 166 everything slides out while `initStep2` starts. `initStep2` sets `step` to 2, so this
	 * method stops being called. The intro sprites are disposed later by `updateStep2`, once their
	 * 20-frame exit can finish.
	 */
	public void updateStep1()
	{
		step1Frame++;
		if(step1Frame==14){RF.flash(IColor.White(),20);}
		if(step1Frame==16)
		{
			step1Light.opacity=1;
			step1VsLight.fadeTo(1,15);
			step1Vs.fadeTo(1,15);
		}
		if(step1Frame==166)
		{
			step1Left.slideTo(-480,-800,20);
			step1Right.slideTo(480,800,20);
			step1Light.fadeTo(0,20);
			step1VsLight.fadeTo(0,20);
			step1Vs.fadeTo(0,20);
			initStep2();
		}
	}
	
	public void disposeStep1()
	{
		step1Left.dispose();
		step1Right.dispose();
		step1Light.dispose();
		step1VsLight.dispose();
		step1Vs.dispose();
	}
	
	/**
	 * Creates every step-2 sprite, sliding each in over 30 frames. It resets the round counters
	 * and switches `step` to 2. It must run before `updateStep2` or `disposeStep2`, both of which
	 * touch these fields without null checks.
	 */
	public void initStep2()
	{
		step2Pk=false;
		if(battle==null)
		{
			step2Back=new ISprite(RF.LoadRes("mission/battle/back2.png"));
		}else
		{
			step2Back=new ISprite(RF.LoadRes("mission/battle/back1.png"));
		}
		step2Back.setZ(0);
		// The button images follow the saved speed (0, 3 or 6). The click handler in `update()`
		// swaps them when the speed changes.
		bSpeed=new IButton(RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_0.png"),
				RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_1.png"));
		bSpeed.setZ(50);
		bSpeed.setX(470);
		bSpeed.setY(300);
		bSpeed.setSlideTo(380,300, 30);
		bExit=new IButton(RF.LoadRes("mission/battle/button_jump_0.png"),
				RF.LoadRes("mission/battle/button_jump_1.png"));
		bExit.setZ(50);
		bExit.setX(470);
		bExit.setY(360);
		bExit.setSlideTo(380, 360, 30);
		
		step2FaceLeft=new ISprite(84,84,IColor.Transparent());
		step2FaceLeft.drawBitmap(RF.LoadRes("mission/battle/face.png"),0,0,true);
		step2FaceLeft.drawBitmap(RF.getUserFace(),3,3,true);
		step2FaceLeft.x=6;
		step2FaceLeft.y=-96;
		step2FaceLeft.slideTo(step2FaceLeft.x,4,30);
		step2FaceLeft.setZ(1);
		
		step2FaceRight=new ISprite(84,84,IColor.Transparent());
		step2FaceRight.drawBitmap(RF.LoadRes("mission/battle/face.png"),0,0,true);
		if(battle==null)
		{
			step2FaceRight.drawBitmap(RF.getDFace(),3,3,true);
		}else
		{
			step2FaceRight.drawBitmap(RF.getFace(battle.who),3,3,true);
		}
		step2FaceRight.x=392;
		step2FaceRight.y=-96;
		step2FaceRight.slideTo(step2FaceRight.x,4,30);
		step2FaceRight.setZ(1);
		
		if(petSelf!=null)
		{
			step2PetSelf=new ISprite(84,84,IColor.Transparent());
			step2PetSelf.drawBitmap(RF.LoadRes("mission/battle/equip.png"),0,0,true);
			step2PetSelf.drawBitmap(RF.LoadPark("icon/"+petSelf.getCof().icon+".png"),6,6,true);
			step2PetSelf.x=-94;
			step2PetSelf.y=90;
			step2PetSelf.slideTo(6,step2PetSelf.y,30);
			step2PetSelf.setZ(2);
		}
		if(petOther!=null)
		{
			step2PetOther=new ISprite(84,84,IColor.Transparent());
			step2PetOther.drawBitmap(RF.LoadRes("mission/battle/equip.png"),0,0,true);
			step2PetOther.drawBitmap(RF.LoadPark("icon/"+petOther.getCof().icon+".png"),6,6,true);
			step2PetOther.x=492;
			step2PetOther.y=90;
			step2PetOther.slideTo(392,step2PetOther.y,30);
			step2PetOther.setZ(2);
		}
		
		// The skill burst stays hidden until `userPetSkill` positions it over a pet icon and
		// starts it for three plays.
		skill=new IAnim(new Bitmap[]{RF.LoadRes("mission/battle/skill_0.png"),RF.LoadRes("mission/battle/skill_1.png"),RF.LoadRes("mission/battle/skill_2.png"),
				RF.LoadRes("mission/battle/skill_3.png"),RF.LoadRes("mission/battle/skill_4.png"),RF.LoadRes("mission/battle/skill_5.png"),
				RF.LoadRes("mission/battle/skill_6.png"),RF.LoadRes("mission/battle/skill_7.png")},5);
		skill.setXY(-16, 68);
		skill.sanim.visible=false;
		skill.setSpeed(5);

		// `bigLight` loops all the time but stays invisible. A pet skill makes it visible, and
		// `updatePknow` fades it back out when the bonus is shown.
		bigLight=new IAnim(new Bitmap[]{RF.LoadRes("mission/battle/big_light_0.png"),RF.LoadRes("mission/battle/big_light_1.png"),
				RF.LoadRes("mission/battle/big_light_2.png"),RF.LoadRes("mission/battle/big_light_3.png"),RF.LoadRes("mission/battle/big_light_4.png"),
				RF.LoadRes("mission/battle/big_light_5.png")},100);
		bigLight.setXY(0,184);
		bigLight.setSpeed(5);
		bigLight.isLoop=true;
		bigLight.statr();
		bigLight.sanim.visible=false;
		
		
		
        step2DrawLeft=new ISprite(100,22,IColor.Transparent());
        step2DrawLeft.y=-55;
        step2DrawLeft.x=100;
        step2DrawLeft.slideTo(step2DrawLeft.x,45,30);
        step2DrawLeft.setZ(19);
        
        step2DrawRight=new ISprite(100,22,IColor.Transparent());
        step2DrawRight.y=-55;
        step2DrawRight.x=280;
        step2DrawRight.slideTo(step2DrawRight.x,45,30);
        step2DrawRight.setZ(19);
        
		//条型框相关
		step2BarBack=new ISprite(RF.LoadRes("mission/battle/mian_bar.png"));
		step2BarBack.x=(480-step2BarBack.width)/2;
		step2BarBack.y=-90;
		step2BarBack.slideTo(step2BarBack.x, 10, 30);
		step2BarBack.setZ(1);
		
		// Both viewports start as copies of the bar background's rectangle. Their widths are cut
		// afterwards so that each coloured bar shows only its share.
		step2ViewLeft=new IViewport(step2BarBack.x,step2BarBack.y,step2BarBack.width,step2BarBack.height);
		step2ViewLeft.setZ(2);
		step2BarLeft=new ISprite(RF.LoadRes("mission/battle/bar_left.png"),step2ViewLeft);
		
		step2ViewRight=new IViewport(step2BarBack.x,step2BarBack.y,step2BarBack.width,step2BarBack.height);
		step2ViewRight.setZ(3);
		step2BarRight=new ISprite(RF.LoadRes("mission/battle/bar_right.png"),step2ViewRight);
		
		step2BarLightLeft=new ISprite(RF.LoadRes("mission/battle/bar_light.png"),step2ViewLeft);
		step2BarLightLeft.setZ(2);
		step2BarSweepLeft=new ISprite(RF.LoadRes("mission/battle/bar_light.png"),step2ViewLeft);
		// The left sweep starts just outside the left edge of its viewport. `updateBarlight` moves
		// it right until it reaches the edge light.
		step2BarSweepLeft.x=-step2BarSweepLeft.width;
		step2BarSweepLeft.setZ(3);
	
		step2BarLightRight=new ISprite(RF.LoadRes("mission/battle/bar_light.png"),step2ViewRight);
		step2BarLightRight.mirror=true;
		step2BarLightRight.setZ(2);
		step2BarSweepRight=new ISprite(RF.LoadRes("mission/battle/bar_light.png"),step2ViewRight);
		step2BarSweepRight.mirror=true;
		step2BarSweepRight.x=step2ViewRight.width/2;
		step2BarSweepRight.setZ(3);
		
		// Sets the initial 50/50 split at once by halving both viewport widths, then slides the
		// viewports down with the bar background.
		updateViewPort(false,0.5f,0.5f);
		step2ViewLeft.slideTo(step2ViewLeft.x,10,30);
		step2ViewRight.slideTo(step2ViewRight.x,10,30);
		
		//战棋部分
		step2Pows=new ISprite[6];
		for(int a=0;a<step2Pows.length;a++)
		{
			step2Pows[a]=new ISprite(RF.LoadRes("mission/battle/pow"+a+"_n.png"));
			step2Pows[a].setZ(10);
			step2Pows[a].x=a*80+5;
			if(a==1||a==4)
			{
				step2Pows[a].y=835;
				step2Pows[a].slideTo(step2Pows[a].x,715, 30);
			}else if(a==2||a==3)
			{
				step2Pows[a].y=845;
				step2Pows[a].slideTo(step2Pows[a].x,725, 30);
			}else
			{
				step2Pows[a].y=815;
				step2Pows[a].slideTo(step2Pows[a].x,695, 30);
			}
		}
		
		// Ring marking the current token. It waits off-screen at -120 until `changeIndex` moves
		// it.
		loop=new IAnim(new Bitmap[]{RF.LoadRes("mission/battle/loop1.png"),RF.LoadRes("mission/battle/loop2.png"),RF.LoadRes("mission/battle/loop3.png"),
				RF.LoadRes("mission/battle/loop2.png")},11);
		loop.isLoop=true;
		loop.setXY(-120,-120);
		loop.setSpeed(4);
		loop.statr();
		
		step2Wait=0;
		step2Index=0;
		
		// The player's figure is copied into a bitmap and its builder disposed. It starts just off
		// the left edge at 60% scale.
		LDisActor dis=new LDisActor(RV.User,null);
		Bitmap map=dis.getBitmap();
		dis.dispose();
		actor1=new ISprite(map);
		actor1.zoomX=0.6f;
		actor1.zoomY=0.6f;
		actor1.y=170;
		actor1.x=-actor1.width;
		actor1.setZ(20);

		// An actor opponent is drawn the same way as the player. A table opponent uses a fixed
		// male or female image chosen by `battle.sex`.
		if(actor!=null){
			LDisActor dis2=new LDisActor(actor,null);
			map=dis2.getBitmap();
			dis2.dispose();

		}else
		{
			if(battle.sex==0)
			{
				map=RF.LoadRes("mission/battle/enemy_1_m.png");
			}else
			{
				map=RF.LoadRes("mission/battle/enemy_2_w.png");
			}
		}
		actor2=new ISprite(map);
		actor2.zoomX=0.6f;
		actor2.zoomY=0.6f;
		actor2.y=170;
		actor2.x=597;
		actor2.setZ(20);
		
		step2NumLeft=new ISprite(480,22,IColor.Transparent());
		step2NumLeft.y=65;
		step2NumLeft.x=-480;
		step2NumLeft.setZ(21);
		step2NumRight=new ISprite(480,22,IColor.Transparent());
		step2NumRight.y=65;
		step2NumRight.x=480;
		step2NumRight.setZ(21);
		
		updateDraw(0.5f);
		
		font1=new IFont(RF.LoadRes("mission/battle/num1.png"));
		font2=new IFont(RF.LoadRes("mission/battle/num2.png"));
		
		winNum=0;
		step=2;
	}
	
	/**
	 * Turns the player's share into two whole percentages that always sum to 100. For example,
	 * rate 0.63 gives 63% on the left and 37% on the right. The right label is right-aligned
	 * inside its 100-pixel box.
	 */
	private void updateDraw(float rate)
	{
		int r1=(int)(100*rate);
		int r2=100-r1;
		
		step2DrawLeft.clearBitmap();
		step2DrawLeft.drawText("\\s[18]\\c[255,255,255]"+r1+"%", 0, 0, 2, IColor.Black());
		step2DrawLeft.updateBitmap();
		
		step2DrawRight.clearBitmap();
		int w=IFont.GetWidth(r2+"%",18);
		step2DrawRight.drawText("\\s[18]\\c[255,255,255]"+r2+"%", 100-w-2, 0, 2, IColor.Black());
		step2DrawRight.updateBitmap();
	}
	
	/**
	 * Runs every frame in step 2: it animates the sweep lights, ring and effects, and steps the
	 * opening countdown and then the rounds.
	 */
	public void updateStep2()
	{
		updateBarlight();
		loop.update();
		skill.update();
		bigLight.update();
		
		// The intro sprites are disposed here rather than in `updateStep1`, so their 20-frame
		// slide-out finishes first.
		if(step2Wait==35)
		{
			changeIndex(true);
			disposeStep1();
			step2Wait++;
		}else if(step2Wait==45)
		{
			pktype=0;
			step2Pk=true;
			step2Wait=-1;
		}else if(step2Wait>=0)
		{
			step2Wait++;
		}
		if(step2Pk)
		{
			updatePknow();
		}
	}
	
	
	
	
	/**
	 * `who` is the current `pktype`. The player's pet can fire on the player's half with skill
	 * base 1, or on the opponent's half with base 2; the opponent's pet works the other way round.
	 * Each pet needs `status` above 1 and fires at most once, tracked by its `petOver` value.
	 */
	private void userPetSkill(int who)
	{
		if(who==0)
		{
			if(petOver1==0&&petSelf!=null&&petSelf.getSkill()!=null&&petSelf.status>1)
			{
				if(petSelf.getSkill().base==1)
				{
					// Chance rises each round: `nextInt(100)` must be at most `step2Index*17+17`.
					// That is 18 of 100 values in round 0 and 86 in round 4; in round 5 the bound
					// is 102, so it always fires.
					if(new Random().nextInt(100)<=step2Index*17+17)
					{
						skill.setXY(step2PetSelf.x-22,step2PetSelf.y-22);
						skill.setPlaytimes(3);
						skill.statr();
						bigLight.sanim.fadeTo(1,20);
						bigLight.sanim.visible=true;
						petOver1=1;
						// Sends the half-round to state 3 after the number step, so the pet sprite
						// plays before the number is shown. If both pets fire in the same call,
						// the skill burst ends up over the second one.
						pknowstep=3;
					}
				}
			}
			if(petOver2==0&&petOther!=null&&petOther.getSkill()!=null&&petOther.status>1)
			{
				if(petOther.getSkill().base==2)
				{
					if(new Random().nextInt(100)<=step2Index*17+17)
					{
						skill.setXY(step2PetOther.x-22,step2PetOther.y-22);
						skill.setPlaytimes(3);
						skill.statr();
						bigLight.sanim.fadeTo(1,20);
						bigLight.sanim.visible=true;
						petOver2=1;
						pknowstep=3;
					}
				}
			}
		}else
		{
			if(petOver1==0&&petSelf!=null&&petSelf.getSkill()!=null&&petSelf.status>1)
			{
				if(petSelf.getSkill().base==2)
				{
					if(new Random().nextInt(100)<=step2Index*17+17)
					{
						skill.setXY(step2PetSelf.x-22,step2PetSelf.y-22);
						skill.setPlaytimes(3);
						skill.statr();
						bigLight.sanim.fadeTo(1,20);
						bigLight.sanim.visible=true;
						petOver1=1;
						pknowstep=3;
					}
				}
			}
			if(petOver2==0&&petOther!=null&&petOther.getSkill()!=null&&petOther.status>1)
			{
				if(petOther.getSkill().base==1)
				{
					if(new Random().nextInt(100)<=step2Index*17+17)
					{
						skill.setXY(step2PetOther.x-22,step2PetOther.y-22);
						skill.setPlaytimes(3);
						skill.statr();
						bigLight.sanim.fadeTo(1,20);
						bigLight.sanim.visible=true;
						petOver2=1;
						pknowstep=3;
					}
				}
			}
		}
	}
	
	/**
	 * Advances one state each time `pkwait` reaches zero. States run 0, then 1, then 2 and back to
	 * 0 for the other half. A triggered pet skill inserts state 3 before 1.
	 */
	private void updatePknow()
	{
		if(pkwait>0)
		{
			pkwait--;
		}else if(pknowstep==0)
		{
			// Queues a walk-in, a 120-frame drift of 30 pixels and an exit for the acting figure.
			// Each move is followed by a wait of the same length, and every duration is divided by
			// `speed`.
			if(pktype==0)
			{
				actor1.y=170;
				actor1.x=-117;
				actor1.addAction(IPlane.action.move,(480-actor1.width)/2,actor1.y,20/speed);
				actor1.addAction(IPlane.action.wait,20/speed);
				actor1.addAction(IPlane.action.move,(480-actor1.width)/2+30,actor1.y,120/speed);
				actor1.addAction(IPlane.action.wait,120/speed);
				actor1.addAction(IPlane.action.move,480,actor1.y,15/speed);
				actor1.addAction(IPlane.action.wait,15/speed);
			}else
			{
				actor2.y=170;
				actor2.x=597;
				actor2.addAction(IPlane.action.move,(480-actor2.width)/2+30,actor2.y,20/speed);
				actor2.addAction(IPlane.action.wait,20/speed);
				actor2.addAction(IPlane.action.move,(480-actor2.width)/2,actor2.y,120/speed);
				actor2.addAction(IPlane.action.wait,120/speed);
				actor2.addAction(IPlane.action.move,-actor2.width,actor2.y,15/speed);
				actor2.addAction(IPlane.action.wait,15/speed);
			}
			
			pkwait=10/speed;
			pknowstep=1;
			// Called after `pknowstep` is set to 1, so a trigger can replace that 1 with 3.
			userPetSkill(pktype);
		}else if(pknowstep==1)
		{
			if(pktype==0)
			{
				// The displayed number includes any active pet bonus, in integer percent. For
				// example, 57 with `add` 10 gives 57 + 570/100 = 62. The player's pet raises the
				// player's value and lowers the opponent's; the opponent's pet does the reverse.
				int i=RV.User.realStatus.status[step2Index];
				if(petOver1==2&&petSelf!=null&&petSelf.getSkill()!=null)
				{
					i+=i*petSelf.getSkill().add/100;
					bigLight.sanim.fadeTo(0,10);
				}
				if(petOver2==2&&petOther!=null&&petOther.getSkill()!=null)
				{
					i-=i*petOther.getSkill().add/100;
					bigLight.sanim.fadeTo(0,10);
				}
				
				step2NumLeft.clearBitmap();
				step2NumLeft.drawNum(font1,i,0,0);
				step2NumLeft.updateBitmap();
				// The number enters from the side opposite its figure, holds near x 150, drifts to
				// x 120, then leaves. Its timing matches the actor's moves.
				step2NumLeft.x=480;
				step2NumLeft.addAction(IPlane.action.move,150,step2NumLeft.y,20/speed);
				step2NumLeft.addAction(IPlane.action.wait,20/speed);
				step2NumLeft.addAction(IPlane.action.move,120,step2NumLeft.y,120/speed);
				step2NumLeft.addAction(IPlane.action.wait,120/speed);
				step2NumLeft.addAction(IPlane.action.move,-480,step2NumLeft.y,20/speed);
				step2NumLeft.addAction(IPlane.action.wait,20/speed);
			}else
			{
				int i=pows[step2Index];
				if(petOver1==2&&petSelf!=null&&petSelf.getSkill()!=null)
				{
					i-=i*petSelf.getSkill().add/100;
				}
				if(petOver2==2&&petOther!=null&&petOther.getSkill()!=null)
				{
					i+=i*petOther.getSkill().add/100;
				}
				step2NumRight.clearBitmap();
				step2NumRight.drawNum(font2,i,0,0);
				step2NumRight.updateBitmap();
				step2NumRight.x=-480;
				step2NumRight.addAction(IPlane.action.move,300,step2NumRight.y,20/speed);
				step2NumRight.addAction(IPlane.action.wait,20/speed);
				step2NumRight.addAction(IPlane.action.move,330,step2NumRight.y,120/speed);
				step2NumRight.addAction(IPlane.action.wait,120/speed);
				step2NumRight.addAction(IPlane.action.move,480,step2NumRight.y,20/speed);
				step2NumRight.addAction(IPlane.action.wait,20/speed);
			}
			
			pkwait=140/speed;
			pknowstep=2;
		}else if(pknowstep==2)
		{
			
			if(pktype==0)
			{
				// Recomputes the same value shown in state 1 and adds it to the totals. A bonus
				// stays at state 2 until a player-half commit here marks it spent (3);
				// opponent-half commits leave it in force.
				powSelf=RV.User.realStatus.status[step2Index];
				if(petOver1==2&&petSelf!=null&&petSelf.getSkill()!=null)
				{
					powSelf+=powSelf*petSelf.getSkill().add/100;
					petOver1=3;
				}
				if(petOver2==2&&petOther!=null&&petOther.getSkill()!=null)
				{
					powSelf-=powSelf*petOther.getSkill().add/100;
					petOver2=3;
				}
				max+=powSelf;
				hp1+=powSelf;
			}else
			{
				powOther=pows[step2Index];
				if(petOver1==2&&petSelf!=null&&petSelf.getSkill()!=null)
				{
					powOther-=powOther*petSelf.getSkill().add/100;
				}
				if(petOver2==2&&petOther!=null&&petOther.getSkill()!=null)
				{
					powOther+=powOther*petOther.getSkill().add/100;
				}
				max+=powOther;
				hp2+=powOther;
			}
			// The split is truncated to a whole percent before it drives the bar and labels. For
			// example, `hp1` 130 and `max` 300 give 0.4333, then 43, then 0.43.
			float rate=(hp1*1.0f)/(max*1.0f);
            int r1=(int)(100*rate);
            
            rate=(float)r1/100.0f;
    		updateViewPort(true,rate,(1-rate));
    		updateDraw(rate);
    		
    		// A round is complete only after the opponent's half. The index then advances and the
    		// finished token is marked won or lost. Ties count as losses.
    		if(pktype==1)
    		{
    			step2Index++;
    			changeIndex(powSelf>powOther);
    			pktype=0;
    		}else
    		{
    			pktype=1;
    		}
			pkwait=60/speed;
			pknowstep=0;
			
			// After the sixth round, rounds stop and `update()` takes the end path on the next
			// frame.
			if(step2Index>=6)
			{
				isEnd=true;
				step2Pk=false;
			}
		}else if(pknowstep==3)
		{
			// Replaces any earlier pet sprite. If both sides are pending, the player's pet plays
			// first and the state stays 3 for the opponent's pet.
			if(step2PetMain!=null)
			{
				step2PetMain.dispose();
				step2PetMain=null;
			}
			if(petOver1==1)
			{
				step2PetMain=DisPetAnim.getPetSprite(petSelf);
				petOver1=2;
			}else if(petOver2==1)
			{
				step2PetMain=DisPetAnim.getPetSprite(petOther);
				petOver2=2;
			}else
			{
				// With no pending pet, both skills are marked spent and the half-round goes on to
				// the number step.
				pknowstep=1;
				petOver1=3;
				petOver2=3;
				return;
			}
			
			step2PetMain.zoomX=1;
			step2PetMain.zoomY=1;
			step2PetMain.x=480;
			// Vertically centred on the light band and drawn above everything else at z 101.
			step2PetMain.y=bigLight.sanim.y+(bigLight.sanim.height-step2PetMain.height)/2;
			step2PetMain.setZ(101);
			
			step2PetMain.addAction(IPlane.action.move,(480-step2PetMain.width)/2,step2PetMain.y,20/speed);
			step2PetMain.addAction(IPlane.action.wait,20/speed);
			step2PetMain.addAction(IPlane.action.move,(480-step2PetMain.width)/2-30,step2PetMain.y,120/speed);
			step2PetMain.addAction(IPlane.action.wait,120/speed);
			step2PetMain.addAction(IPlane.action.move,-step2PetMain.width,step2PetMain.y,20/speed);
			step2PetMain.addAction(IPlane.action.wait,20/speed);
			
			pkwait=140/speed;
			pknowstep=(petOver1==1||petOver2==1)?3:1;
		}
	}
	
	/**
	 * Marks the token just finished with its win (`_w`) or loss (`_l`) image and moves the ring to
	 * the next token, unless six rounds are done. The opening call from `updateStep2` passes true
	 * at index 0, so it only places the ring and increments `winNum`.
	 */
	public void changeIndex(boolean iswin)
	{
		if(step2Index!=0)
		{
			step2Pows[step2Index-1].disposeBitmap();
			String isw=iswin?"w":"l";
			step2Pows[step2Index-1].changelBitmap(RF.LoadRes("mission/battle/pow"+(step2Index-1)+"_"+isw+".png"));
		}
		
		if(step2Index<6)
		{loop.setXY(step2Pows[step2Index].x-25, step2Pows[step2Index].y-25);}
		if(iswin)
		{
			winNum++;
		}
	}
	
	/**
	 * Each sweep moves toward its edge light, then jumps back to its start. The step is `(bar
	 * width - view width) / 100 * 2` in integer maths, with a minimum of 1. For example, bar 400
	 * and view 200 give 4 pixels a frame.
	 */
	public void updateBarlight()
	{
		if(step2BarSweepLeft.x>=step2BarLightLeft.x)
		{
			step2BarSweepLeft.x=-step2BarSweepLeft.width;
		}else 
		{
			int speed=(step2BarBack.width-step2ViewLeft.width)/100*2;
			if(speed<1){speed=1;}
			step2BarSweepLeft.x+=speed;
		}
		if(step2BarSweepRight.x<=step2BarLightRight.x)
		{
			step2BarSweepRight.x=step2ViewRight.width;
		}else 
		{
			int speed=(step2BarBack.width-step2ViewRight.width)/100*2;
			if(speed<1){speed=1;}
			step2BarSweepRight.x-=speed;
		}
	}
	
	/**
	 * Resizes the left and right bar viewports. The non-animated form scales their current widths,
	 * and is used once at start-up. The animated form sets exact shares of the full bar width over
	 * 20 frames.
	 */
	public void updateViewPort(boolean isAnim,float p1,float p2)
	{
		if(!isAnim)
		{
			step2ViewLeft.width=(int)(step2ViewLeft.width*p1);
			step2BarLightLeft.x=step2ViewLeft.width-step2BarLightLeft.width;

			step2ViewRight.width=(int)(step2ViewRight.width*p2);
			// The right viewport is anchored to the bar's right end, and its sprite is offset so
			// the image stays still on screen. For example, a bar 400 wide at x 40 with a 0.3
			// share gives width 120, view x 320 and sprite x -280.
			step2ViewRight.x=step2BarBack.x+(step2BarBack.width-step2ViewRight.width);
			step2BarRight.x=-(step2BarBack.width-step2ViewRight.width);
		}else
		{
			int endwidth1,endwidth2;
			endwidth1=(int)(step2BarBack.width*p1);
			endwidth2=(int)(step2BarBack.width*p2);
			
			step2ViewLeft.changeSizeTo(endwidth1, step2ViewLeft.height,20);
			step2BarLightLeft.slideTo(endwidth1-step2BarLightLeft.width,step2BarLightLeft.y,20);
			step2ViewRight.changeSizeTo(endwidth2, step2ViewRight.height,20);
			step2ViewRight.slideTo(step2BarBack.x+(step2BarBack.width-endwidth2),step2ViewRight.y,20);
			step2BarRight.slideTo(-(step2BarBack.width-endwidth2),step2BarRight.y,20);
		}
	}
	
	/**
	 * Frees everything built by `initStep2`. Pet icons and the pet sprite are optional, so they
	 * are null-checked. It is reached through `goHome`, `dispose` or the failure overlay.
	 */
	public void disposeStep2()
	{
		step2Back.dispose();
		step2BarLeft.dispose();
		step2BarRight.dispose();
		step2BarBack.dispose();
		step2BarLightLeft.dispose();
		step2BarLightRight.dispose();
		step2BarSweepLeft.dispose();
		step2BarSweepRight.dispose();
        step2FaceLeft.dispose();
        step2FaceRight.dispose();
		for(int a=0;a<step2Pows.length;a++)
		{
			step2Pows[a].dispose();
		}
		step2Pows=null;
		step2ViewLeft.dispose();
		step2ViewRight.dispose();
		
		actor1.dispose();
		actor2.dispose();
		step2NumLeft.dispose();
		step2NumRight.dispose();
		
        step2DrawLeft.dispose();
        step2DrawRight.dispose();
        
		font1.dispose();
		font2.dispose();
		
		loop.dispose();
		skill.dispose();
		bigLight.dispose();
		if(step2PetSelf!=null)
		{
			step2PetSelf.dispose();
		}
		if(step2PetOther!=null)
		{
			step2PetOther.dispose();
		}
		if(step2PetMain!=null)
		{
			step2PetMain.dispose();
		}
		bSpeed.dispose();
		bExit.dispose();
	}
	//===========更新相关===========
	
	
	
	@Override
	public void update()
	{
		// Order sets priority: touch handling, reward popup, PvP result overlays, level-up,
		// failure and success overlays, then the message box. Any of these can consume the frame
		// before the battle advances.
		if(RF.updateTouch()){return;}
		if(getItem!=null&&getItem.update()){return;}
		if(pvpFalse!=null&&pvpFalse.update()){return;}
		if(pvpRules!=null&&pvpRules.update()){return;}
		if(levelUp!=null)
		{
			levelUp.update();return;
		}
		if(omf!=null)
		{
			omf.update();return;
		}
		if(omsf!=null)
		{
			omsf.update();return;
		}
		// A message box that reports it is no longer shown (`digFlag` false) is dropped here, so
		// battle input resumes.
		if(mbox!=null&&mbox.update())
		{
			return;
		}else if(mbox!=null&&!mbox.digFlag)
		{
			mbox=null;
		}
		if(isEnd)
		{
			if(type==0||type==1)
			{
				overMission();
			}else if(type==2)
			{
				overPvp();
			}else if(type==3)
			{
				overCofe();
			}else if(type==6)
			{
				overCompanyTask();
			}
		}else
		{
			// The buttons respond only after the intro, since they do not exist until `initStep2`
			// runs.
			if(step>=2)
			{
				bSpeed.update();
				bExit.update();
				if(bSpeed.isClick())
				{
					// Speed cycles 0→3 (needs user level 10), 3→6 (needs VIP level 3, else it
					// drops back to 0 with a message), and 6→0. Each change is saved, and only
					// durations computed afterwards use the new `speed`.
					if(RV.saveData.battleSpeed==0)
					{
						if(RV.User.level.level>=10)
						{
							RV.saveData.battleSpeed=3;
							speed=3;
							RV.saveData.save();
							bSpeed.setBitmap(RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_0.png"),
									RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_1.png"),true);
						}else
						{
							mbox=new OMessageBox("提示","角色等级达到十级即可开启3倍加速","确定","");
						}
					}else if(RV.saveData.battleSpeed==3)
					{
						if(RV.player.vipLevel.level.level>=3)
						{
							RV.saveData.battleSpeed=6;
							speed=6;
							RV.saveData.save();
							bSpeed.setBitmap(RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_0.png"),
									RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_1.png"),true);
						}else
						{
							mbox=new OMessageBox("提示","贵宾等级达到3级即可开启6倍战斗加速","确定","");
							RV.saveData.battleSpeed=0;
							speed=1;
							RV.saveData.save();
							bSpeed.setBitmap(RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_0.png"),
									RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_1.png"),true);
						}
					}else if(RV.saveData.battleSpeed==6)
					{
						RV.saveData.battleSpeed=0;
						speed=1;
						RV.saveData.save();
						bSpeed.setBitmap(RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_0.png"),
								RF.LoadRes("mission/battle/button_speed"+RV.saveData.battleSpeed+"_1.png"),true);
					}
				}
				if(bExit.isClick())
				{
					// Skipping needs VIP level 6.
					if(RV.player.vipLevel.level.level>=6)
					{
						jumpToBattle();
					}else
					{
						mbox=new OMessageBox("提示","贵宾等级达到6级即可开启跳过战斗功能","确定","");
					}
				}
			}
			if(step==1)
			{
				updateStep1();
			}else if(step==2)
			{
				updateStep2();
			}
		}
	}
	
	/**
	 * Settles the whole battle at once by summing all six pairs as they stand, with no pet
	 * bonuses. A round is won only when the player's value is strictly higher. This replaces any
	 * partial totals from rounds already played.
	 */
	private void jumpToBattle()
	{
		hp1=0;
    	hp2=0;
    	max=0;
    	winNum=0;
    	for(int a=0;a<6;a++)
    	{
    		int ps=RV.User.realStatus.status[a];
    		int pe=pows[a];
    		hp1+=ps;
    		hp2+=pe;
    		max+=ps;
    		max+=pe;
    		if(ps>pe){winNum++;}
    	}
		isEnd=true;
		step2Pk=false;
	}
	
	/**
	 * Up to three stars: one for a share of at least 50%, one for at least 60%, and one for
	 * `winNum` of 6 or more. For example, `hp1` 200 of `max` 300 gives 66%, so 2 stars. A zero
	 * `max` gives NaN, which casts to 0, so 0 stars.
	 */
	private int makeToStar()
	{
		int star=0;
		float rate=(hp1*1.0f)/(max*1.0f);
        int r1=(int)(100*rate);
        rate=(float)r1/100.0f;
        if(rate>=0.5f){star++;}
        if(rate>=0.6f){star++;}
        if(winNum>=6){star++;}
        return star;
	}
	
	/**
	 * Finishes a company task with the `Integer` in `tag`. A `JSONException` leaves `success`
	 * false, which leads to the failure toast and the return to `SMain`.
	 */
	RT.Event endCompanyTask=new RT.Event()
	{
		boolean success;
		
		@Override
		public boolean event()
		{
			try {
				success=LCompany.overTask((Integer)tag);
			} catch (JSONException e1) { }
			return false;
		}
		
		@Override
		public boolean callBackEvent()
		{
			if(success)
			{
				MainActivity.ShowToast("任务完成！");
				dispose();
				IVal.scene=new CSBusiness();
			}else
			{
				toMainOnFailure();
			}
			return false;
		}
	};
	RT.Event endCofe=new RT.Event()
	{
		// `win` is the star count. The call receives 1 when there is at least one star, and 0
		// otherwise.
		int win; 
		boolean success;
		
		@Override
		public boolean event()
		{
			win=makeToStar();
			try {
				int[] i=(int[])tag;
				success=LGameInterface.getCoff(i[0],i[1],win<=0?0:1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent()
		{
			boolean isgo=true;
			if(success)
			{
				if(win>0)
				{
					int[] it=(int[])tag;
					
					String msg="";
					// Builds the reward line from `tag`'s {kind, tier}. Kind 3 reports a gem of
					// level tier+1; kind 0 reads `num1`; other kinds read `num2`. For example,
					// {0,1} names `name[0]` with 90000. `tier` must be 0–2 and non-gem kinds 0–2,
					// or the lookup goes out of range.
					String name[]={"金币","宠物兑换券","装备兑换券"};
					int num1[]={20000,90000,280000};
					int num2[]={40,100,200};
					if(it[0]==3){msg="获得"+(it[1]+1)+"级宝石一颗";}
					else if(it[0]==0){msg="获得"+name[it[0]]+"："+num1[it[1]]+"";}
					else{msg="获得"+name[it[0]]+"："+num2[it[1]]+"";}
	
					getItem=new OGetItem(new ArrayList<DItemTransf>(), msg);
					getItem.end=new OEndDo()
					{
						@Override
						public void endDo(Object o)
						{
							getItem=null;
							dispose();
							IVal.scene=new SCafe();
						}
					};
				} else
				{
					omf=new OMissionFiled(1);
					omf.endTask=new OMissionFiled.endDoFiled()
					{
						@Override
						public void enddo()
						{
							dispose();
							IVal.scene=new SCafe();
						}
					};
				}
			}else
			{
				// Returning false on failure lets the callback hand control to the scene
				// transition back to `SMain`.
				isgo=false;
				RF.sceneStart2(new IPlane.OnEndWait(){
					@Override
					public void endDo(IPlane pl)
					{
						dispose();
						IVal.scene=new SMain();
					}
				});
			}
			return isgo;
		}
	};

	RT.Event endPvp=new RT.Event()
	{
		int win;
		// Result code from `LPvp.pvpOver`. It is -1 when parsing fails, and any non-negative value
		// counts as success.
		int e;

		@Override
		public boolean event()
		{
			win=makeToStar();
			try {
				e=LPvp.pvpOver(actor.pvpMc, win>0?1:0);
			} catch (JSONException e1) {
				e=-1;
				e1.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent()
		{
			boolean isgo=true;
			if(e>=0)
			{
				if(win>0)
				{
					// Both result overlays, once closed, run `loadPvp` to refresh the PvP list
					// before switching to `SPvp`.
					pvpRules=new OPvpSuccess(e,RV.User.pvpMc,"挑战积分 x 5   装备宠物好感度提升4");
					pvpRules.end=new OEndDo()
					{
						@Override
						public void endDo(Object o)
						{
							pvpRules=null;
							RV.rTask.runTask(loadPvp);
						}
					};
				}else
				{
					pvpFalse=new OPvpFalse(e,RV.User.pvpMc,"挑战积分 x 1   装备宠物好感度提升2");
					pvpFalse.endDo=new OEndDo()
					{
						@Override
						public void endDo(Object o)
						{
							pvpFalse=null;
							RV.rTask.runTask(loadPvp);
						}
					};
				}
			}else
			{
				isgo=false;
				RF.sceneStart2(new IPlane.OnEndWait(){
					@Override
					public void endDo(IPlane pl)
					{
						dispose();
						IVal.scene=new SMain();
					}
				});
			}
			return isgo;
		}
	};
    
    RT.Event loadPvp=new RT.Event()
    {
    	boolean success;
    	
    	@Override
    	public boolean event()
    	{
    		try {
				success=LGameInterface.getPvpList();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    		return false;
    	}
    	
    	@Override
    	public boolean callBackEvent()
    	{
    		if(success)
    		{
    			dispose();
    			IVal.scene=new SPvp();
    		}else
    		{
    			toMainOnFailure();
    		}
    		return false;
    	}
    };
	
	
	RT.Event missionOver=new RT.Event()
	{
		// Items returned by `missionComplete`. They stay null if it throws, which sends the
		// callback down the failure path.
		List<DItemTransf> gets;
		boolean isLevelUp=false;
		
		@Override
		public boolean event()
		{
			try {
				gets=LGameInterface.missionComplete(data.id, data.findex, 0, makeToStar());
				// A level-up is requested only when current experience has reached the cap after
				// the mission is completed.
				if(RV.User.level.nowExp>=RV.User.level.maxExp)
				{
					LGameInterface.levelUp();
					isLevelUp=true;
				}
			} catch (JSONException e1) { }
			return false;
		}
		
		@Override
		public boolean callBackEvent()
		{
			if(gets!=null)
			{
				// A level-up plays its animation first. Its end callback then opens the same
				// success overlay as the plain branch, which leads to `goHome`.
				if(isLevelUp)
				{
					isLevelUp=false;
					levelUp=RF.makeLevelUp();
					levelUp.endFun=new OLevelUp.endDoLevelup()
					{
						@Override
						public void endDo()
						{
							levelUp=null;
							
							// Gold is level × 10, times 1.3 from VIP 9; for example, level 25
							// gives 250, or 325. Experience is `(jobLevel+1)² × 50`; for example,
							// `jobLevel` 2 gives 450.
							int getGold=RV.User.level.level*10;
							if(RV.User.vipLevel>=9)
							{
								getGold=(int)(getGold*1.3f);
							}
							
							omsf=new OMissionSuccessful(
									getGold
								,(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,2,makeToStar(),gets);
							omsf.endTask=new OMissionSuccessful.endDoSuccess()
							{
								@Override
								public void enddo()
								{
									goHome();
								}
							};
						}
					};
				}else
				{
					int getGold=RV.User.level.level*10;
					if(RV.User.vipLevel>=9)
					{
						getGold=(int)(getGold*1.3f);
					}
					
					omsf=new OMissionSuccessful(
							getGold,
							(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,2,makeToStar(),gets);
					omsf.endTask=new OMissionSuccessful.endDoSuccess()
					{
						@Override
						public void enddo()
						{
							goHome();
						}
					};
				}
			}else
			{
				toMainOnFailure();
			}
			return false;
		}
	};
	
	
	/**
	 * Any star counts as a win and runs `missionOver`. Zero stars opens the failure overlay, whose
	 * `status` picks the next scene: 0 goes home, and 1 to 3 open actor, power or astrolabe
	 * screens after freeing step 2.
	 */
	public void overMission()
	{
		int win=makeToStar();
		if(win>0)
		{
			RV.rTask.runTask(missionOver);
		}else
		{
			omf=new OMissionFiled(2);
			omf.endTask=new OMissionFiled.endDoFiled()
			{
				@Override
				public void enddo()
				{
					if(omf.status==0)
					{
						goHome();
					}else if(omf.status==1)
					{
						disposeStep2();
						IVal.scene=new SActor(RV.User, true, false);
					}else if(omf.status==2)
					{
						disposeStep2();
						IVal.scene=new SPow(0);
					}else if(omf.status==3)
					{
						disposeStep2();
						IVal.scene=new SAstrolabe();
					}
					omf=null;
				}
			};
		}
		isEnd=false;
	}
	
	/**
	 * Same flow as `overMission`, but a win runs `endCompanyTask` instead.
	 */
	public void overCompanyTask()
	{
		int win=makeToStar();
		if(win>0)
		{
			RV.rTask.runTask(endCompanyTask);
		}else
		{
			omf=new OMissionFiled(2);
			omf.endTask=new OMissionFiled.endDoFiled()
			{
				@Override
				public void enddo()
				{
					if(omf.status==0)
					{
						goHome();
					}else if(omf.status==1)
					{
						disposeStep2();
						IVal.scene=new SActor(RV.User, true, false);
					}else if(omf.status==2)
					{
						disposeStep2();
						IVal.scene=new SPow(0);
					}else if(omf.status==3)
					{
						disposeStep2();
						IVal.scene=new SAstrolabe();
					}
					omf=null;
				}
			};
		}
		isEnd=false;
	}
	
	/**
	 * The result is judged inside `endCofe`, so this only starts it and clears `isEnd`.
	 */
	public void overCofe()
	{
		RV.rTask.runTask(endCofe);
		isEnd=false;
	}
	
	public void overPvp()
	{
		RV.rTask.runTask(endPvp);
		isEnd=false;
	}
	
	//===========跳转相关===========
	/** After a request that failed: the network toast, then back to the hub. */
	void toMainOnFailure()
	{
		MainActivity.ShowToast("网络连接失败");
		RF.sceneStart2(new IPlane.OnEndWait(){
			@Override
			public void endDo(IPlane pl)
			{
				dispose();
				IVal.scene=new SMain();
			}
		});
	}
	
	/**
	 * Frees the battle sprites and returns to the screen that fits `type`: the mission list (type
	 * 0), the same chapter (type 1), the business scene (type 6), or the main hub.
	 */
	public void goHome()
	{
		disposeStep2();
		if(type==0){IVal.scene=new SMission(-1);}
		else if(type==1){IVal.scene=new SMission(data.findex);}
		else if(type==6){IVal.scene=new CSBusiness();}
		else {IVal.scene=new SMain();}
	}
	
	@Override
	public void Init(){}
    /**
     * Frees only step-2 resources, since the intro sprites were already disposed during step 2.
     */
    @Override
    public void dispose()
    {
    	disposeStep2();
    }
}
