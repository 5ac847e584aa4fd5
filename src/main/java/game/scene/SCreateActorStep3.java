/*
 * Runs the third character-creation step: one card per boyfriend config sits in a horizontally
 * scrolling viewport, the player swipes between cards, then taps finish. Init sets nowSelect to
 * the config matching the chosen kind and lays the cards out around it. Each frame, update first
 * applies dragging and snapping. It then polls the back, previous-step and finish buttons in that
 * order, stopping once one of them replaces the scene. Finish runs createActor as a task, whose
 * callback opens the story scene on success.
 */
package game.scene;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CBoy;
import game.logic.Llogin;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建角色------3
 * 
 */
public class SCreateActorStep3 extends SBase {

	ISprite backISprite;
	IButton backButton; // 返回按钮
	List<ISprite> boySprites;
	/**
	 * 0 means no pending swipe, 1 means a swipe toward the next card, 2 means a swipe toward the
	 * previous card.
	 */
	int dir = 0; // 滑动方向
	/**
	 * 1-based index into RV.boyConf, so its sprite is boySprites.get(nowSelect - 1); it stays at
	 * its default 0 if no config matches in Init.
	 */
	int nowSelect; // 当前选择的男友角色
	/**
	 * True while a snap slide runs; any card's end-of-slide callback clears it, and it blocks
	 * choosing a new target.
	 */
	boolean isMove; // 是否正在移动
	String pathString;
	ISprite pointSprite;
	ISprite nowSelectSprite;
	IButton lastButton; // 上一步
	IButton overButton; // 完成
	IViewport spViewport;

	@Override
	public void Init() {
		// 文件路径
		pathString = "actorSelect/creatActor/";
		// 当前选择
		for (int i = 0; i < RV.boyConf.size(); i++) {
			CBoy boyData = RV.boyConf.get(i);
			if (RV.DActorTransfUse.nowKindef == boyData.jobId) {
				nowSelect = i + 1;
				break;
			}
		}
		boySprites = new ArrayList<ISprite>();
		// viewport
		initViewPort();
		// 背景
		initBackSp();
		initBackButton();
		// 初始化主要角色
		initEle();
		initLastButton();
		initOverButton();
	}

	// 初始化Viewport
	public void initViewPort() {
		spViewport = new IViewport(0, 218, 480, 469);
		spViewport.dir = IViewport.Dir.Horizontal;
		spViewport.setZ(35);
		spViewport.isAutoMove = true;
	}

	// 初始化back精灵
	public void initBackSp() {
		backISprite = new ISprite(RF.LoadRes(pathString + "step_3/back.png"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(5);
	}

	// 初始化返回按钮
	public void initBackButton() {
		backButton = new IButton(RF.LoadRes(pathString + "button_back_0.png"), RF.LoadRes(pathString
				+ "button_back_1.png"));
		backButton.setZ(35);
		backButton.setX(33);
		backButton.setY(24);

	}

	// 初始化上一步按钮
	public void initLastButton() {
		lastButton = new IButton(RF.LoadRes(pathString + "button_fallback_0.png"),
				RF.LoadRes(pathString + "button_fallback_1.png"));
		lastButton.setX(30);
		lastButton.setY(730);
		lastButton.setZ(35);
	}

	// 初始化完成按钮
	public void initOverButton() {
		overButton = new IButton(RF.LoadRes(pathString + "button_over_0.png"), RF.LoadRes(pathString
				+ "button_over_1.png"));
		overButton.setZ(35);
		overButton.setX(350);
		overButton.setY(730);
	}

	// 更新当前选择的精灵
	public void updateNowSelect() {

		// Offsets the marker 30 px per position, e.g. nowSelect 3 gives pointSprite.x + 60.
		nowSelectSprite.x = pointSprite.x + (nowSelect - 1) * 30;
		nowSelectSprite.y = pointSprite.y + 5;
	}

	/**
	 * Clamped at the last config, e.g. with 4 configs and nowSelect 4 it returns 4.
	 */
	public int GetNext() {
		int next = nowSelect + 1;
		if (next > RV.boyConf.size())
			next = RV.boyConf.size();
		return next;
	}

	public int GetLast() {
		int last = nowSelect - 1;
		if (last < 1)
			last = 1;
		return last;
	}

	// 获取当前职业存不存在
	public boolean haveJob(int jobId) {
		for (int i = 0; i < RV.actorDefaultCharacters.size(); i++) {
			if (jobId == RV.actorDefaultCharacters.get(i).id) {
				return true;
			}
		}
		return false;
	}

	// 初始化主要精灵
	public void initEle() {
		// Cards are spaced wu = 258 px apart, relative to the selection at baseX, e.g. with
		// nowSelect 2 card 1 goes to 97 - 258 = -161 and card 3 to 355, before drawEle's shrink
		// offset.
		int baseX = 97, baseY = 15;
		ISprite tempsp;
		int wu = 258;

		for (int i = 0; i < RV.boyConf.size(); i++) {
			int index = i + 1;
			float zoomX = 0.8f;
			int point = index - nowSelect;
			if (index == nowSelect) {
				zoomX = 1.0f;

			}
			tempsp = drawEle(i + 1, baseX + wu * point, baseY, zoomX);
			boySprites.add(tempsp);
		}
	}

	// 更新返回按钮
	public boolean updateBackButton() {
		if (backButton != null) {
			backButton.update();
			if (backButton.isClick()) {
				// Disposed before the scene is replaced, so this scene's sprites and buttons are
				// released.
				dispose();
				IVal.scene = new SActorSelect();
				return true;
			}
		}
		return false;

	}

	// 更新上一步
	public boolean updateLastButton() {
		if (lastButton != null) {
			lastButton.update();
			if (lastButton.isClick()) {
				dispose();
				IVal.scene = new SCreateActorStep2();
				return true;
			}
		}
		return false;
	}

	// 完成
	public void updateOverButton() {
		if (overButton != null) {
			overButton.update();
			if (overButton.isClick()) {
				// Only the config whose jobId equals the chosen kind can be created.
				if (isCanCreate()) {
					RV.rTask.runTask(createActor);
				} else {
					MainActivity.ShowToast("该男友还不能选择哦。");
				}
			}
		}
	}

	// 更新移动
	public void updateMove() {

		int baseX = 97, baseY = 15, wu = 258;

		// 当前触摸
		if (IInput.OnTouchMove && dir == 0) {
			// Drag distance since the last frame; resetting TouchDX next makes each frame count
			// only new movement.
			int len = (int) (IInput.TouchX - IInput.TouchDX);
			for (int i = 0; i < boySprites.size(); i++) {
				boySprites.get(i).x += len;
			}
			IInput.TouchDX = IInput.TouchX;
			// A target is picked once per gesture, while no slide runs, when one step exceeds 20
			// px or the selected card leaves the 30..240 x range; a nonzero dir then stops the
			// dragging until release.
			if (Math.abs(len) > 20 && isMove == false || boySprites.get(nowSelect - 1).x <= 30 && isMove == false
					|| boySprites.get(nowSelect - 1).x >= 240 && isMove == false) {
				if (len < 0) {
					nowSelect = GetNext();
					dir = 1;
				} else {
					nowSelect = GetLast();
					dir = 2;
				}
			}
		}

		if (dir != 0 && IInput.OnTouchUp == true) {
			IInput.OnTouchUp = false;
			isMove = true;
			int point;
			for (int i = 0; i < boySprites.size(); i++) {
				int index = i + 1;
				float zoomX = 0.8f, zoomY = 0.8f;
				point = index - nowSelect;
				if (index == nowSelect) {
					zoomX = 1.0f;
					zoomY = 1.0f;
				}

				// Cards at or after the selection get an extra x shift of width*1.8*(1-zoom)/2,
				// e.g. 322*1.8*0.2/2 ≈ 58 px at zoom 0.8; earlier cards get none. Y shifts by
				// 466*0.2/2 ≈ 46 px.
				float xx = nowSelect > index ? 0 : 1.8f;

				boySprites
						.get(i)
						.slideTo(
								(int) (boySprites.get(i).width * xx * (1 - zoomX) / 2 + (baseX + wu * point)),
								(int) (boySprites.get(i).height * (1 - zoomY) / 2 + baseY),
								10);

				boySprites.get(i).setOnEndSlide(new IPlane.OnEndSlide() {

					@Override
					public void endDo(IPlane sprite) {

						isMove = false;

					}
				});

				// Zoom changes at once, around the card's current center, while the slide carries
				// the position.
				this.SetZoomWithCenter(boySprites.get(i), zoomX);
			}

			// Clearing dir lets the next touch start a new gesture.
			dir = 0;
		}

	}

	// 绘制元素
	public ISprite drawEle(int jobKindID, int x, int y, float size) {

		ISprite tempsp = new ISprite(IBitmap.CBitmap(322, 466), spViewport);
		CBoy boyData = RV.boyConf.get(jobKindID - 1);
		// A card has a portrait when it is open or has a filePath, and only if its job exists in
		// RV.actorDefaultCharacters. Locked cards get the back_pro overlay. Open cards other than
		// the chosen kind get back_enable plus a job icon. Other cards get back_notUse.
		if (boyData.open || (!boyData.open && boyData.filePath.length() > 0)) {
			if (this.haveJob(boyData.jobId)) {

				tempsp.drawBitmap(RF.LoadPark("boys/" + boyData.filePath + ".png"), 0, 0, true);
				if (!boyData.open) {
					tempsp.drawBitmap(RF.LoadRes(pathString + "step_3/back_pro.png"), 0, 0, true);
				} else if (boyData.jobId != RV.DActorTransfUse.nowKindef) {
					tempsp.drawBitmap(RF.LoadRes(pathString + "step_3/back_enable.png"), 0, 0, true);
					tempsp.drawBitmap(RF.LoadPark("boys/job_" + boyData.jobId + ".png"), 0, 0, true);
				}
			}
		} else {
			tempsp.drawBitmap(RF.LoadRes(pathString + "step_3/back_notUse.png"), 0, 0, true);
		}

		// Shrunken cards are shifted by 10% of each dimension, half the 20% shrink, e.g. 32 px and
		// 46 px for 322x466.
		if (size == 1.0f) {
			tempsp.y = y;
			tempsp.x = x;
		} else {

			tempsp.y = (int) (y + tempsp.height * 0.1f);
			tempsp.x = (int) (x + tempsp.width * 0.1f);
		}

		tempsp.zoomX = size;
		tempsp.zoomY = size;

		tempsp.setZ(35);

		return tempsp;
	}

	public void zoomActionWithCenter() {

	}

	// 以中心点缩放
	public void SetZoomWithCenter(ISprite sprite, float zoom) {
		// Keeps the center fixed, e.g. x=100, width 322, zoom 0.8 to 1.0: center 228, new x = 228
		// - 161 = 67.
		if (sprite.zoomX != zoom) {
			int movex = (int) (sprite.x + (sprite.width * sprite.zoomX) / 2);
			int movey = (int) (sprite.y + (sprite.height * sprite.zoomY) / 2);
			sprite.zoomX = zoom;
			sprite.zoomY = zoom;
			int afterx = (int) (movex - (sprite.width * sprite.zoomX) / 2);
			int aftery = (int) (movey - (sprite.height * sprite.zoomY) / 2);
			sprite.x = afterx;
			sprite.y = aftery;
		}
	}

	public boolean isCanCreate() {
		CBoy boyData = RV.boyConf.get(nowSelect - 1);
		if (boyData.jobId == RV.DActorTransfUse.nowKindef) {

			return true;
		}
		return false;
	}

	/**
	 * event() does the work and callBackEvent reads its created flag. nowStory is set before
	 * creatActor, and the game interface starts only if creation succeeded, using the actor at
	 * RV.nowSelectLoc. An exception forces created to false.
	 */
	RT.Event createActor = new RT.Event() {
		boolean created;

		@Override
		public boolean event() {
			try {
				RV.DActorTransfUse.nowStory = RV.boyConf.get(nowSelect - 1).id;
				created = Llogin.creatActor();
				if (created) {
					created = Llogin.startGameInterface(RV.player.actors[RV.nowSelectLoc].akey);
				}

			} catch (Exception e) {
				created = false;
				MainActivity.ShowToast("角色创建失败");
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (created) {
				SCreateActorStep3.this.dispose();
				IVal.scene = new SStory(null, 2);

			} else {
				MainActivity.ShowToast("角色创建失败");
			}
			return false;
		}
	};

	/**
	 * Button checks stop at the first one that switched scene, so a disposed scene is not polled
	 * again.
	 */
	@Override
	public void update() {

		updateMove();
		if (!updateBackButton()) {
			if (!updateLastButton()) {
				updateOverButton();
			}
		}
	}

	@Override
	public void dispose() {
		backButton.dispose();
		backISprite.dispose();
		for (int i = 0; i < boySprites.size(); i++) {
			if (boySprites.get(i) != null) {
				boySprites.get(i).dispose();
			}

		}
		spViewport.dispose();

		lastButton.dispose();
		overButton.dispose();
		if (pointSprite != null)
			pointSprite.dispose();
		if (nowSelectSprite != null)
			nowSelectSprite.dispose();

	}

}
