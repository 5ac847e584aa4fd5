/*
 * Runs the star-map reading screen, where the player spends stars to read pages of the current
 * book and sees the stat bonuses, job title, remaining stars and progress toward the book's
 * reward. Init loads the user's map data into actorData, nowMap and oldMap, builds every sprite
 * and button, then draws each one once. Each frame, update sends touch to the book display first
 * and reaches the two learn buttons and the return button only when the display does not consume
 * it. A learn click stores the read count in times and queues the shared event, whose
 * callBackEvent reloads the data and redraws the screen when the call succeeded. dispose frees
 * every display object.
 */
package game.scene;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.conf.CJobMap;
import game.data.DJobMap;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.other.OJobBook;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class SAstrolabe extends SBase {

	public String pathString;// 图片路径

	public DJobMap actorData;// 当前角色的星海数据
	public CJobMap nowMap;// 当前卷
	public CJobMap oldMap;// 上一卷
	ISprite backISprite;// 背景
	IButton returnButton;// 返回按钮

	IButton clickOneButton;// 阅读一页
	ISprite buttonText1;

	IButton clickAllButton;// 阅读一章
	ISprite buttonText2;

	ISprite jobISprite;// 职业显示

	ISprite powerISprite;// 属性区
	ISprite startISprite;// 星数显示
	IScrollbar targetBar;// 进度条
	ISprite targetSprite;// 奖励显示
	OJobBook bookDis;// 星海书显示

	public void getNowData() {// 得到当前的星海数据
		actorData = RV.User.jobMapData;
	}

	public void getNowMap() {// 得到当前星海对象

		nowMap = actorData.getMap(actorData.nowBookId());
		// A book holds maxPage * 6 reads. Once the read count reaches that, the book is finished:
		// oldMap keeps it and nowMap moves to the next book. For example, with maxPage 3, 18 reads
		// finish it.
		if (actorData.getNowNum() >= nowMap.maxPage * 6) {// 晋升了，这个书已经看完了
			oldMap = LBase.getJobMapWithID(actorData.nowBookId());
			nowMap = LBase.getJobMapWithID(actorData.nextBookId());

		} else {
			oldMap = null;
		}
	}

	public void updateData() {
		getNowData();// 得到当前的数据，注意，这里的数据必须是本次绘制不变的数据
		getNowMap();
	}

	/**
	 * Written by the button handlers just before the event is queued, and read by both halves of
	 * the event. It must be set before runTask.
	 */
	int times;// 学习次数

	/**
	 * Queued through RV.rTask. event() performs the learn request, and callBackEvent() applies its
	 * result to the screen.
	 */
	RT.Event event = new RT.Event() {
		boolean success;// 是否正确执行

		@Override
		public boolean event() {
			try {
				// The result is kept in success because callBackEvent is a separate call and can
				// only read it from this field. A JSONException counts as failure.
				success = LGameInterface.starMap(nowMap.id, times);
			} catch (JSONException e1) {
				success = false;
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {// success为true表示成功
			// On failure nothing is redrawn, so the screen keeps showing the state from before the
			// click.
			if (success) {// 表示会读书升级了
				updateData();// 更新星海书的数据
				updateTargetBar();// 进度条更新
				getNowData();
				drawClickAllButton();// 重绘全部清理按钮
				drawClickOneButton();// 重绘一个清理按钮
				drawJobSp();// 重绘当前职业
				drawPowerSp();// 重绘加成属性
				drawStartSp();// 重绘星数
				getNowMap();
				bookDis.playIconAnim(times);// 播放奖励动画
				// When the read count lands on a multiple of 12 (12, 24, ...), the full book
				// animation plays; any other count only refreshes the book drawing.
				if (actorData.getNowNum() % 12 == 0) {// 计算那种绘制
					bookDis.playBookAnim();
				} else {
					bookDis.updateBookDraw();
				}
				if (RF.isTeach(4, 2)) {
					RV.teach
							.addTask("属性跟着提升了，离目标也越来越近了，读书果然使人进步~");
				}
			}
			return false;
		}
	};

	// 升级逻辑
	public int getCanLearnMax() {// 返回当前积累能够升级的章节
		// Counts the reads left in the current group of six, then caps that by what the stars pay
		// for at 3 each. Example: 14 reads gives 6 - 2 = 4 reads costing 12 stars; with 7 stars
		// the cap is 7 / 3 = 2. A count that is a multiple of 6 yields a full 6.
		int nowIndex = 6 - actorData.getNowNum() % 6;
		if (RV.User.star < nowIndex * 3) {
			nowIndex = RV.User.star / 3;
		}
		return nowIndex;
	}

	public int getNowBookStatus(int index) {
		int readyPage = getNowUseStar() / 6;
		int readyIndex = getNowUseStar() % 6;
		// Every complete group of six reads adds (id + 1)^2 * 7 to every stat, and the partial
		// group adds the same amount only to the first readyIndex stats. Example: id 1 and 14
		// reads give 2 * 28 = 56, and stats 0 and 1 get 84.
		int sum = (nowMap.id + 1) * readyPage * (nowMap.id + 1) * 7;
		if (index <= readyIndex - 1) {
			sum += (nowMap.id + 1) * (nowMap.id + 1) * 7;
		}
		return sum;
	}

	public int getReadyBookStatus() {
		CJobMap temp;
		int sum = 0;
		for (int i = 0; i < nowMap.id; i++) {
			temp = LBase.getJobMapWithID(i);
			// Each earlier book is fully read, so it contributes its maxPage groups at its own
			// per-group amount, (i + 1)^2 * 7.
			sum += (i + 1) * (i + 1) * temp.maxPage * 7;
		}
		return sum;
	}

	public int getAllStatus(int index) {// 已读完的卷与当前卷的属性加成之和
		int sum = 0;
		sum += getReadyBookStatus();
		sum += getNowBookStatus(index);
		return sum;
	}

	public String getJobName(int index) {
		String[] jobNameString = RV.jobConf.get(RV.User.storyId);
		return jobNameString[index];
	}

	public void initBack() {// 初始化背景图
		backISprite = new ISprite(RF.LoadRes(pathString + "back.jpg"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(5);
	}

	public void initClickOneButton() {// 初始化一个点击按钮
		clickOneButton = new IButton(
				RF.LoadRes(pathString + "button_0.png"),
				RF.LoadRes(pathString + "button_1.png"), "   ", null,
				true);
		clickOneButton.setX(67);
		clickOneButton.setY(652);
		clickOneButton.setZ(30);
		buttonText1 = new ISprite(clickOneButton.width(), 20,
				IColor.Transparent());
		buttonText1.drawText(IColor.White().TColor() + "\\s[16]消耗：3\\b[res/JobMap/star.png]", 0, 0, 2,
				IColor.CreatColor(125, 125, 125));

		buttonText1.updateBitmap();
		buttonText1.x = 67 + 20;
		buttonText1.y = 700;
		buttonText1.setZ(31);
	}

	public void drawClickOneButton() {// 重绘点击按钮
		ISprite temp = clickOneButton.getSprite();
		temp.clearBitmap();
		String buttonString = "学习";
		int x = temp.width / 2 - IFont.GetWidth(buttonString, 18) / 2;
		int y = temp.height / 2 - IFont.GetHeight(buttonString, 18) / 2;
		temp.drawText("\\c[255,255,255]\\s[18]" + buttonString, x, y,
				2, RF.gc1());

		temp.updateBitmap();
	}

	public void initCilickAllButton() {// 初始化全部点击按钮
		clickAllButton = new IButton(
				RF.LoadRes(pathString + "button_0.png"),
				RF.LoadRes(pathString + "button_1.png"), "   ", null,
				true);
		clickAllButton.setX(305);
		clickAllButton.setY(652);
		clickAllButton.setZ(30);
		buttonText2 = new ISprite(clickAllButton.width(), 20,
				IColor.Transparent());

		buttonText2.x = 305 + 20;
		buttonText2.y = 700;
		buttonText2.setZ(31);
	}

	public void drawClickAllButton() {// 重绘全部点击按钮，这里是跟卷有关
		ISprite temp = clickAllButton.getSprite();
		temp.clearBitmap();
		int max = getCanLearnMax();// 获得当前能够学习的页
		int disMax;
		// The label never reads "0", so with too few stars it still shows one read and a cost of
		// 3.
		if (max == 0) {
			disMax = 1;
		} else {
			disMax = max;
		}
		String buttonString = "学习" + disMax + "章";
		int x = temp.width / 2 - IFont.GetWidth(buttonString, 18) / 2;
		int y = temp.height / 2 - IFont.GetHeight(buttonString, 18) / 2;
		temp.drawText("\\c[255,255,255]\\s[18]" + buttonString, x, y,
				2, RF.gc1());

		// tag holds the real count, which can be 0. updateAllButton reads it to block the request
		// and show a toast instead.
		clickAllButton.tag = max;// 绑定输入
		temp.updateBitmap();
		buttonText2.clearBitmap();
		buttonText2.drawText(IColor.White().TColor() + "\\s[16]消耗："
				+ disMax * 3 + "\\b[res/JobMap/star.png]", 0, 0, 2, IColor.CreatColor(
						125, 125, 125));
		buttonText2.updateBitmap();

	}

	public void initReturnButton() {// 初始化返回按钮
		returnButton = new IButton(
				RF.LoadRes("bag/backButton_0.png"),
				RF.LoadRes("bag/backButton_1.png"));
		returnButton.setX(30);
		returnButton.setY(24);
		returnButton.setZ(20);
		returnButton.click = new ISound("sound/close.wav", 60);
	}

	public boolean updateReturnButton() {
		if (returnButton != null) {
			returnButton.update();
			if (returnButton.isClick()) {
				// After a click, the scene swap happens in the transition's end callback. This
				// scene is disposed there, before SMain replaces it.
				RF.sceneStart2(new IPlane.OnEndWait() {
					// 场景2加载事件
					@Override
					public void endDo(IPlane e) {
						SAstrolabe.this.dispose();
						IVal.scene = new SMain();
					}
				});
				// Lets the caller stop processing this frame. update currently ignores the value.
				return true;// 表明需要停止所有继续操作了
			}
		}
		return false;
	}

	public void initStartSP() {// 初始化星数显示
		startISprite = new ISprite(123, 26, IColor.Transparent());
		startISprite.x = 330;
		startISprite.y = 103 + 2;
		startISprite.setZ(20);
	}

	public void drawStartSp() {// 重绘星数
		startISprite.clearBitmap();// 清除范围
		String disString = "剩余星数：" + RV.User.star;
		// Right-aligns the text with a 5-pixel margin, so the width grows leftward as the star
		// count gains digits.
		int x = startISprite.width - IFont.GetWidth(disString, 16) - 5;
		int y = 5;
		startISprite.drawText("\\c[255,255,255]\\s[16]" + disString, x, y, 0,
				null);
		startISprite.updateBitmap();
	}

	public void initPowerSp() {// 初始化属性加成显示区
		powerISprite = new ISprite(246, 97, IColor.Transparent());
		powerISprite.x = 14;
		powerISprite.y = 141;
		powerISprite.setZ(20);
	}

	public void drawPowerSp() {// 绘制加成属性
		int i;
		powerISprite.clearBitmap();// 清除范围
		String[] statusString = new String[6];
		int[] realStatus = new int[6];
		String abliityString = "";
		String sString = null;
		int abSum = 0;// 属性总加成
		for (i = 0; i < 6; i++) {// 每个属性的加成
			// The total shown in the header is the plain sum of the six per-stat bonuses.
			realStatus[i] = getAllStatus(i);
			abSum = abSum + realStatus[i];
			statusString[i] = DStatus.statusName[i] + ":+" + realStatus[i];
		}

		abliityString = "星实力总加成:" + abSum;
		int x = powerISprite.width / 2 - IFont.GetWidth(abliityString, 16) / 2;
		int y = 3;
		sString = RF.colorToString(RF.getDefColorText());
		powerISprite.drawText("\\c[" + sString + "]\\s[16]" + abliityString, x, y, 0, null);

		for (i = 0; i < statusString.length; i++) {
			// Lays the six stats out in two columns and three rows. For example, stat 3 goes to x
			// = 135, y = 48.
			x = i % 2 * 120 + 15;
			y = i / 2 * 20 + 28;
			powerISprite.drawText("\\c[" + sString + "]\\s[14]" + statusString[i], x,
					y, 0, null);
		}
		powerISprite.updateBitmap();
	}

	public void initJobSP() {// 初始化职业显示
		jobISprite = new ISprite(184, 46, IColor.Transparent());
		jobISprite.x = 273;
		jobISprite.y = 140;
		jobISprite.setZ(20);
	}

	public void drawJobSp() {// 重绘当前职业
		jobISprite.clearBitmap();// 清除范围
		jobISprite.drawBitmap(
				RF.LoadRes(pathString + "back_job.png"),
				0, 0, true);
		String jobNameString = "当前职称："
				+ getJobName(RV.User.jobLevel);
		int x = jobISprite.width / 2 - IFont.GetWidth(jobNameString, 16) / 2;
		int y = 10;
		jobISprite.drawText("\\c[255,255,255]\\s[15]" + jobNameString, x, y, 0,
				null);
		jobISprite.updateBitmap();
	}

	public int getNowMaxStar() {
		// This is the bar's maximum, matching the read count at which getNowMap treats the book as
		// finished.
		return nowMap.maxPage * 6;
	}

	public int getNowUseStar() {
		// Right after a book is finished (oldMap), nowMap is the next book with none read.
		return oldMap != null ? 0 : actorData.getNowNum();
	}

	public void initTargetBar() {// 初始化目标条
		targetBar = new IScrollbar(
				RF.LoadRes(pathString + "bar_0.png"),
				RF.LoadRes(pathString + "bar_1.png"), getNowUseStar(),
				getNowMaxStar());
		targetBar.setX(264);
		targetBar.setY(210);
		targetBar.setZ(20);

		int width = targetBar.getBack().width;
		int height = targetBar.getBack().height;

		targetSprite = new ISprite(width, height + 5, IColor.Transparent());
		targetSprite.setXY(targetBar.getX(), 190);
		targetSprite.setZ(50);
	}

	public void updateTargetBar() {// 更新目标条
		targetBar.setValue(getNowUseStar(), getNowMaxStar());
		targetBar.update();
		targetSprite.clearBitmap();
		String disString = null;// 把奖励显示一下先
		disString = "达成奖励：";
		// A code of 1 means the reward is a job title, looked up by nowMap.event. Any other code
		// treats event as a stat type that gains 50%.
		if (nowMap.code == 1) {// 显示为一个职业名字
			disString = disString + "升为" + getJobName(nowMap.event);
		} else {
			String nn = RF.typeForName(nowMap.event);
			disString = disString + nn + "属性增加50%";
		}
		int x = targetSprite.width / 2 - IFont.GetWidth(disString, 16) / 2;
		int y = targetSprite.height / 2 - IFont.GetHeight(disString, 16) / 2;
		targetSprite.drawText("\\c[255,255,255]\\s[16]" + disString, x, y, 0,
				null);
		targetSprite.updateBitmap();
	}

	@Override
	public void Init() {
		// Data must be loaded before the init methods run, because initTargetBar reads nowMap and
		// actorData.
		updateData();
		// Must be set before initBack and the other init methods, which all load images relative
		// to this path.
		pathString = "JobMap/";
		initBack();// 初始化背景
		initReturnButton();
		initClickOneButton();
		initCilickAllButton();
		initJobSP();
		initPowerSp();
		initStartSP();
		initTargetBar();
		bookDis = new OJobBook(this);

		// The draw calls follow every init call, because each one fills a sprite or button created
		// above.
		updateTargetBar();// 绘制一次目标条
		drawClickAllButton();
		drawClickOneButton();
		drawJobSp();
		drawPowerSp();
		drawStartSp();

		if (RF.isTeach(4, 1)) {
			RV.teach.addTask("这里储存着所有能供你提升的书籍。");
			RV.teach
			.addTask("当这一本书读完的时候，你就会获得\\c[218,6,96]达成奖励\\c[20,5,5]，达到某些职称才能继续行程。");
			RV.teach
			.addTask("点击\\c[218,6,96]学习\\c[20,5,5]，消耗\\c[218,6,96]三颗星星\\c[20,5,5]学习这一章的内容。",
					clickOneButton);
		}
	}

	@Override
	public void update() {
		// Input reaches the buttons only when neither the shared touch handler nor the book
		// display has taken it this frame.
		if (!RF.updateTouch()) {
			if (!bookDis.update()) {
				updateAllButton();
				updateButton();
				if (updateReturnButton()) {

				}
			}
		}
	}

	public void updateButton() {// 更新一个按钮
		if (clickOneButton != null) {
			clickOneButton.update();
			if (clickOneButton.isClick()) {
				// A single read always costs 3 stars. No star check happens here, so the outcome
				// is left to the request.
				times = 1;
				RV.rTask.runTask(event);
			}
		}
	}

	public void updateAllButton() {// 更新全部按钮
		if (clickAllButton != null) {
			clickAllButton.update();
			if (clickAllButton.isClick()) {
				// The count comes from the tag set in drawClickAllButton, so it reflects the stars
				// and reads at the last redraw.
				times = (Integer) clickAllButton.tag;
				if (times == 0) {
					MainActivity.ShowToast("没有足够的星星来学习");
				} else {
					RV.rTask.runTask(event);
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Each field is released and then nulled, so calling dispose a second time skips every
		// block.
		if (backISprite != null) {// 背景
			backISprite.dispose();
			backISprite = null;
		}
		if (clickOneButton != null) {
			clickOneButton.dispose();
			clickOneButton = null;
		}
		if (clickAllButton != null) {
			clickAllButton.dispose();
			clickAllButton = null;
		}
		if (jobISprite != null) {
			jobISprite.dispose();
			jobISprite = null;
		}
		if (powerISprite != null) {
			powerISprite.dispose();
			powerISprite = null;
		}
		if (returnButton != null) {// 返回按钮
			returnButton.dispose();
			returnButton = null;
		}
		if (startISprite != null) {
			startISprite.dispose();
			startISprite = null;
		}
		if (targetBar != null) {
			targetBar.dispose();
			targetBar = null;
		}
		if (targetSprite != null) {
			targetSprite.dispose();
			targetSprite = null;
		}
		if (bookDis != null) {
			bookDis.dispose();
			bookDis = null;
		}
		if (buttonText1 != null) {
			buttonText1.dispose();
			buttonText1 = null;
		}
		if (buttonText2 != null) {
			buttonText2.dispose();
			buttonText2 = null;
		}

	}

}
