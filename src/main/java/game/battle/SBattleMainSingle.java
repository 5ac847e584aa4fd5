/*
 * Runs a single-player work challenge scene with a 120-second limit. Once per tick (every 60
 * frames at speed 1) the timer advances, work grows from the user's power, and bubbles spawn in
 * batches; popping a bubble adds work based on the user's status. Pet skills fired through lbp
 * start countdowns in skillTime that change bubble gains, boost per-tick work or freeze the timer.
 * update gives each overlay, the pet skill, the buttons and the tick logic a turn in that order,
 * and each can end the frame early. The battle ends through lbend with a star count from 0 to 3.
 */
package game.battle;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.conf.CPetSkill;
import game.data.DBattle;
import game.data.DPet;
import game.other.OEndDo;
import game.pet.LPetIcon;
import game.root.RF;
import game.root.RV;
import game.scene.SMission;

import java.util.ArrayList;
import java.util.List;

public class SBattleMainSingle extends SBase {

	LBattleEnd lbend;
	ISprite back;
	List<LBattlePop> pops;
	int showPopNum;
	int showPopTime;
	boolean isActor;
	DBattle.battleData data;
	IAnim actor;
	/**
	 * Frames left until the next one-second tick; reset to 60 / speed.
	 */
	int wait;
	ISprite draw;
	Bitmap[] bmpblock;
	IScrollbar bar;
	int nowWork;// 当前工作值
	/**
	 * User power, copied once; each tick adds pow / 120 to nowWork.
	 */
	int pow;// 速率
	int speed;
	/**
	 * Elapsed seconds; the battle ends when it reaches 120.
	 */
	int time;
	int tempTime;
	LBattlePet lbp;
	LPetIcon[] otherPetIcons;
	ISprite drawSkill;
	IButton stop;// 停止按钮
	OBattleStop obs;
	OBattleHelp obh;
	OEndDo end;
	// 特殊状态
	int[] skillTime;
	/**
	 * Pet whose skill is active; the bonus percentages are read from it when they are applied.
	 */
	DPet skillPet;

	/**
	 * 初始化
	 * 
	 * @param data
	 */
	public SBattleMainSingle(DBattle.battleData data, LBattleEnd end) {
		this.lbend = end;
		this.data = data;
		pops = new ArrayList<LBattlePop>();
		showPopNum = makePopNum();
		isActor = actor != null;
		pow = RV.User.power;
		speed = 1;

		// The lead pet is userPets[0]; userPets[1] and [2] become the side icons below.
		lbp = new LBattlePet(RV.User.findDPet(RV.User.userPets[0]));
		lbp.setXY(380, 700);
		lbp.doSkill = petSkill;
		otherPetIcons = new LPetIcon[2];
		for (int i = 0; i < otherPetIcons.length; i++) {
			otherPetIcons[i] = new LPetIcon(RV.User.findDPet(RV.User.userPets[i + 1]), null,
					false);
			otherPetIcons[i].setX(5);
			otherPetIcons[i].setY(i * 80 + 620);
			otherPetIcons[i].setZ(70);
		}
		drawSkill = new ISprite(480, 50, IColor.Transparent());
		drawSkill.visible = false;
		drawSkill.setZ(300);
		drawSkill.y = 180;
		// selfInit must run before addPop and the bubble-count rounding, since it builds the
		// sprites and the hand that shares the pops list.
		selfInit();
		popSpeed = 2;
		addPop(6);
		// addPop(6) has already taken 6 from showPopNum. The rest is rounded down to a multiple of
		// 39, at least 39. Example: 100 becomes 94, temp = 2, showPopNum = 78, popGetMax = 84, and
		// oneNum is raised from 2 to 6 per batch.
		int temp = showPopNum / 39;
		if (temp <= 0) {
			temp = 1;
		}
		showPopNum = temp * 39;
		popGetMax = showPopNum + 6;// 总数包含开始时加入的6个气泡
		oneNum = temp;
		if (oneNum < 6) {
			oneNum = 6;
		}
		skillTime = new int[4];
	}

	OEndDo petSkill = new OEndDo() {

		@Override
		public void endDo(Object obj) {
			// Skill ids other than 2, 3, 5 and 7 do nothing. Durations are in seconds times 60
			// frames. For ids 3 and 5 the percentage here is only shown as text; the bonus itself
			// is recomputed from skillPet when it is applied.
			DPet pet = (DPet) obj;
			skillPet = pet;
			CPetSkill.skill s = pet.getSkill();
			if (s.id == 2) {
				int time = s.base + s.add * pet.rank;
				skillTime[0] = time * 60;
				drawSkillText(time + "秒内点击气泡的加成效果翻倍");
			}
			if (s.id == 3) {
				int pow = s.base + s.add * pet.rank;
				skillTime[1] = 60 * 20;
				drawSkillText("20秒内气泡获得的加成效果增加" + pow + "%");
			}
			if (s.id == 5) {
				int pow = s.base + s.add * pet.rank;
				skillTime[2] = 60 * 40;
				drawSkillText("40秒工作效率增加" + pow + "%");
			}
			if (s.id == 7) {
				RF.flash(IColor.White(), 10);
				IAudio.PalyerSE("music/system/wind.wav", RV.saveData.sound * 50);
				int time = s.base + s.add * pet.rank;
				skillTime[3] = time * 60;
				drawSkillText("冻住计时器" + time + "秒");
			}
		}
	};

	/**
	 * Clears the banner and draws the text centred in its 480-pixel width, then shows it until a
	 * skill countdown ends.
	 */
	public void drawSkillText(String s) {
		drawSkill.clearBitmap();
		int w = IFont.GetWidth(s, 20);
		drawSkill.drawText("\\s[20]" + s, (480 - w) / 2, 5, 2, IColor.Black());
		drawSkill.updateBitmap();
		drawSkill.visible = true;
	}

	/**
	 * Runs once per frame. When any countdown reaches zero, the banner is hidden and skillPet is
	 * cleared.
	 */
	public void updateSkillTime() {
		for (int i = 0; i < skillTime.length; i++) {
			if (skillTime[i] > 0) {
				skillTime[i]--;
				if (skillTime[i] == 0) {
					drawSkill.visible = false;
					skillPet = null;
				}
			}
		}
	}

	/**
	 * The bubble count falls as power rises, clamped to 10..500. Example: a max of 1250 and power
	 * 1000 give 1250*200/1000 = 250.
	 */
	private int makePopNum() {
		int now = RV.User.power;
		int max = getMaxPow();
		int num = max * 200 / now;
		if (num < 10) {
			num = 10;
		}
		if (num > 500) {
			num = 500;
		}
		return num;
	}

	int popSpeed;

	/**
	 * 增加气泡
	 * 
	 * @param num
	 */
	private void addPop(int num) {
		// Stops early once showPopNum is used up, so a batch can be smaller than num.
		for (int i = 0; i < num; i++) {
			if (showPopNum <= 0) {
				break;
			}
			LBattlePop pop = new LBattlePop(null, popSpeed);
			pop.end = new OEndDo() {

				@Override
				public void endDo(Object obj) {
					LBattlePop pop = (LBattlePop) obj;
					// Runs when a bubble finishes. A bubble leaves the list whether or not it was
					// popped, but only a popped (ok) bubble scores.
					pops.remove(pop);
					if (pop.ok) {
						lbp.addNq();
						popGetNow++;
						// Collection rate in percent. Example: 42 popped of 84 gives 50.
						popL = popGetNow * 100 / popGetMax;
						int t = pop.type;
						// Gain is the status for the bubble's type divided by 100, at least 1.
						// Example: 350 gives 3, doubled to 6, or with a 20% bonus 3 + 0.6, and the
						// running total is truncated.
						int mini = RV.User.realStatus.status[t] / 100;
						if (mini <= 0) {
							mini = 1;
						}
						ISprite sp = new ISprite(250, 100, IColor.Transparent());
						sp.drawText("\\s[16]工作值+" + mini, 0, 0, 1, IColor.White());
						sp.updateBitmap();
						sp.x = pop.pop.x;
						sp.y = pop.pop.y;
						sp.setZ(60);
						sp.fadeTo(0, 30);
						sp.slideTo(sp.x, sp.y - 10, 30);
						// Doubling takes priority; the percentage bonus applies only when doubling
						// is not active.
						if (skillTime[0] > 0) {// 翻倍
							nowWork = nowWork + mini * 2;
						} else if (skillTime[1] > 0) {// 加成
							CPetSkill.skill sk = skillPet.getSkill();
							float pow = (sk.base + sk.add * skillPet.rank)
									* 1f / 100;
							nowWork = (int) (nowWork + (mini + mini * pow));
						} else {
							nowWork = nowWork + mini;
						}
						// The floating text sprite fades and rises for 30 frames, then frees
						// itself.
						sp.setOnEndFade(new IPlane.OnEndFade() {

							@Override
							public void endDo(IPlane e) {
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

	int popGetMax;// 气泡总数
	int popGetNow;// 已经获得的气泡数目
	int popL;// 获得气泡率
	int oneNum;

	@Override
	public void Init() {

	}

	/**
	 * Builds every visual. data.scene picks background 0 or 1, and data.project (0..3) picks the
	 * actor animation set.
	 */
	public void selfInit() {
		// 背景
		back = new ISprite(RF.LoadRes("battle/back_main"
				+ (data.scene == 0 ? "0" : "1") + ".jpg"));
		// 绘制层
		draw = new ISprite(480, 200, IColor.Transparent());
		draw.setZ(200);
		bar = new IScrollbar(RF.LoadRes("battle/bar_main_0.png"),
				RF.LoadRes("battle/bar_main_1.png"), 0, getMaxPow());
		bar.setZ(205);
		bar.setX(148);
		bar.setY(30);
		String[] anims = { "work", "call", "run", "jump" };
		bmpblock = new Bitmap[] { RF.LoadRes("battle/block_title.png"),
				RF.LoadRes("battle/block_main.png"),
				RF.LoadRes("battle/block_time.png"),
				RF.LoadRes("battle/block_pop.png") };
		Bitmap[] bmps = new Bitmap[4];
		for (int i = 0; i < bmps.length; i++) {
			bmps[i] = RF.LoadRes("battle/anim/a_" + anims[data.project]
					+ "_" + i + ".png");
		}
		actor = new IAnim(bmps, 2);
		actor.setXY(72, 120);
		actor.isLoop = true;
		actor.setSpeed(5);
		actor.statr();
		wait = 60 / speed;
		drawThis();
		stop = new IButton(RF.LoadRes("battle/stop_0.png"),
				RF.LoadRes("battle/stop_1.png"));
		stop.setX(480 - stop.width());
		stop.setZ(400);
		auto = new IButton(RF.LoadRes("battle/button_auto_0.png"),
				RF.LoadRes("battle/button_auto_1.png"));
		auto.setZ(400);
		auto.setX(480 - auto.width() - 10);
		auto.setY(160);
		autoA = new IAnim(new Bitmap[] {
				RF.LoadRes("battle/anim/auto_0.png"),
				RF.LoadRes("battle/anim/auto_1.png"),
				RF.LoadRes("battle/anim/auto_2.png"),
				RF.LoadRes("battle/anim/auto_3.png"),
				RF.LoadRes("battle/anim/auto_4.png"),
				RF.LoadRes("battle/anim/auto_5.png") }, 402);
		autoA.setXY(auto.getX(), auto.getY());
		autoA.setSpeed(5);
		autoA.isLoop = true;
		autoA.statr();
		autoA.sanim.visible = false;
		jump = new IButton(RF.LoadRes("battle/button_jump_0.png"),
				RF.LoadRes("battle/button_jump_1.png"));
		jump.setZ(400);
		jump.setX(480 - jump.width() - 10);
		jump.setY(210);
		// The hand shares the same pops list, so bubbles it pops are removed by the same end
		// callbacks.
		hand = new LBattleHand(pops, null);
		hand.setY(380);

	}

	IButton auto, jump;
	IAnim autoA;
	LBattleHand hand;

	/**
	 * 取得总量
	 * 
	 * @return
	 */
	private int getMaxPow() {
		// The three-star target, 1.25 times the battle's base power. The progress bar and the
		// full-work end condition also use it.
		return (int) (data.getPow() * 1.25f);
	}

	/**
	 * 取得百分率
	 * 
	 * @return
	 */
	private int getSPow() {
		int a = nowWork;
		int b = getMaxPow();
		// Example: 500 of 1250 gives 40. The value is capped at 100 because work can exceed the
		// target.
		int l = a * 100 / b;
		if (l > 100) {
			l = 100;
		}
		return l;
	}

	private void drawThis() {
		// 绘制头
		draw.clearBitmap();
		draw.drawBitmap(bmpblock[0], 0, 0, false);
		draw.drawText("\\s[22]" + data.name, 10, 0, 1, IColor.Black());
		draw.drawBitmap(bmpblock[1], 0, 30, false);
		draw.drawText("\\s[16]工作进度：" + getSPow() + "%", 5, 38, 2, IColor.Black());
		int nw = nowWork;
		if (nowWork > getMaxPow()) {
			nw = getMaxPow();
		}
		draw.drawText("\\s[14]工作值：" + nw + "/" + getMaxPow(), 5, 64);
		draw.drawBitmap(bmpblock[3], 0, 91, false);
		draw.drawText("\\c[255,255,255]\\s[16]气泡收集：" + popL + "%", 5, 94, 2,
				IColor.Black());
		int x = 20 + 304;
		draw.drawBitmap(bmpblock[2], x, 85, false);
		// Shows the seconds remaining as 120 - time, centred in the 156-pixel time block.
		String s = "" + (120 - time) + "秒";
		int w = IFont.GetWidth(s, 18);
		draw.drawText(RF.gc4().TColor() + "\\s[18]" + s,
				x + (156 - w) / 2, 120);
		draw.updateBitmap();
	}

	/**
	 * 跳过战斗
	 */
	private void jumpBattle() {
		// Requires VIP level 3 or higher.
		if (RV.User.vipLevel < 3) {
			MainActivity.ShowToast("贵宾3 开启跳过比拼功能");
			return;
		}
		// Same star rules as makeStar, but judged on user power instead of earned work, with popL
		// as collected so far.
		int num = 0;
		if (RV.User.power >= data.getPow()) {
			num++;
			if (popL >= 90) {
				num++;
			}
		}
		if (RV.User.power >= getMaxPow()) {
			num++;
		}
		lbend.endDo(num);
	}

	public void updatePets() {
		if (otherPetIcons == null) {
			return;
		}
		for (int i = 0; i < otherPetIcons.length; i++) {
			if (otherPetIcons[i].data != null
					&& otherPetIcons[i].back.isSelected() && IInput.OnTouchUp) {
				IInput.OnTouchUp = false;
				RF.flash(IColor.White(), 20);
				for (int j = 0; j < pops.size(); j++) {
					// Marks every bubble now on screen with qover. The icon is then moved
					// off-screen to y = 1000, which makes each side pet usable once.
					pops.get(j).qover = true;
				}
				otherPetIcons[i].setY(1000);
				break;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		actor.dispose();
		for (int i = 0; i < bmpblock.length; i++) {
			bmpblock[i].recycle();
			bmpblock[i] = null;
		}
		bmpblock = null;
		bar.dispose();
		draw.dispose();
		lbp.dispose();
		for (int i = 0; i < pops.size(); i++) {
			pops.get(i).dispose();
		}
		stop.dispose();
		for (int i = 0; i < otherPetIcons.length; i++) {
			otherPetIcons[i].dispose();
		}
		otherPetIcons = null;
		drawSkill.dispose();
		auto.dispose();
		jump.dispose();
		autoA.dispose();
		hand.dispose();
	}

	@Override
	public void update() {
		// The early returns pause everything below, including timers and bubbles, while touch
		// handling, the end panel, the stop or help overlays, or a pet skill animation are active.
		if (RF.updateTouch()) {
			return;
		}
		if (lbend.update()) {
			return;
		}
		if (obs != null && obs.update()) {
			return;
		}
		if (obh != null && obh.update()) {
			return;
		}
		if (lbp.update()) {// 宠物技能的时候
			return;
		}

		updateSkillTime();
		// 更新手
		hand.update();
		jump.update();
		autoA.update();
		if (jump.isClick()) {
			jumpBattle();
			return;
		}
		auto.update();
		if (auto.isClick()) {
			autoA.sanim.visible = !autoA.sanim.visible;
			hand.doThis(autoA.sanim.visible);
			return;
		}
		stop.update();
		if (stop.isClick()) {
			obs = new OBattleStop();
			obs.end = new OEndDo() {

				@Override
				public void endDo(Object obj) {
					// Type 1 skips the battle with the usual VIP check. Type 2 frees this scene
					// and returns to the mission scene. Any other value just closes the dialog.
					int type = (Integer) obj;
					obs = null;
					if (type == 1) {
						jumpBattle();
						return;
					}
					if (type == 2) {
						dispose();
						IVal.scene = new SMission(-1);
					}
				}
			};
			return;
		}

		// The tick runs on the frame where wait reaches 0; the other frames only count down.
		if (wait == 0) {
			// 冻住计时器的技能生效时不计时
			if (skillTime[3] <= 0) {
				time++;
			}
			// 通知指引
			if (time == 1 && RF.isTeach(0, 24)) {
				RV.teach
						.addTask("任务开始了……好紧张哦。");
				RV.teach
						.addTask("\\c[210,20,20]挑战任务\\c[57,58,63]的目标是用尽量短的时间完成\\c[210,20,20]任务\\c[57,58,63]。");
				RV.teach
						.addTask("\\c[210,20,20]星实力\\c[57,58,63]越高，我们完成速度也就越快，相反，可能我们会无法完成\\c[210,20,20]任务\\c[57,58,63]。");
			}
			if (time == 3 && RF.isTeach(0, 25)) {
				RV.teach
						.addTask("\\c[210,20,20]气泡\\c[57,58,63]？快点滑动屏幕，去戳破这些小气泡吧！");
				RV.teach
						.addTask("每个气泡，都能增加\\c[210,20,20]任务\\c[57,58,63]的完成度呦。",5);
			}
			if (time == 10 && RF.isTeach(0, 26)) {
				RV.teach.addTask("收集气泡太累？没关系，试试\\c[210,20,20]自动\\c[57,58,63]吧。", auto);
			}
			// Integer division: power 600 gives 5 per tick. With a 30% skill the bonus is (int)(5
			// * 0.3) = 1, giving 6.
			int add = (int) (pow / 120);
			if (skillTime[2] > 0) {
				CPetSkill.skill sk = skillPet.getSkill();
				float pow = (sk.base + sk.add * skillPet.rank)
						* 1f / 100;
				nowWork += (int) (add * pow) + add;
			} else {
				nowWork += add;
			}

			bar.setValue(nowWork, getMaxPow());
			bar.update();
			drawThis();
			wait = 60 / speed;
			// 增加气泡

			if (time != 0 && time % 3 == 0 && showPopNum > 0) {
				if (time % 30 == 0) {
					popSpeed++;
				}
				addPop(oneNum);
			}
		} else {
			wait--;
		}
		updatePets();
		// The battle ends at 120 seconds, or earlier once all bubbles are spawned and cleared and
		// work reaches the three-star target.
		if (time == 120 || (pops.size() <= 0 && showPopNum <= 0 && nowWork >= getMaxPow())) // 判断结束
		{
			lbend.endDo(makeStar());
			return;
		}
		for (int i = 0; i < pops.size(); i++) {
			LBattlePop pop = pops.get(i);
			pop.update(speed);
		}
		actor.update();
	}

	/**
	 * One star for reaching base power, a second if at least 90% of bubbles were collected as
	 * well, and one for reaching 1.25 times base. Example: base met, popL 80, max not met gives 1.
	 */
	private int makeStar() {
		int num = 0;
		// 达到3星
		if (nowWork >= data.getPow()) {
			num++;
			if (popL >= 90) {
				num++;
			}
		}
		if (nowWork >= getMaxPow()) {
			num++;
		}
		return num;
	}

}
