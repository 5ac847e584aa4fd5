/*
 * Shows a modal level-up panel that compares the old and new level, power and stats. The
 * constructor builds it in a fixed order because later pieces are placed from earlier ones: the
 * frame positions the status canvas, and the canvas positions the arrow animations. The caller
 * polls update() each frame, and it returns true while the panel stays open. Clicking OK runs
 * dispose(), which frees every sprite, fires endFun once and makes update() return false. If the
 * new level unlocks a function, an OFunction runs over the panel and takes over update() until it
 * reports done.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.data.DFunction;
import game.data.DStatus;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class OLevelUp {
	ISprite backISprite;
	/**
	 * Callback invoked at most once, from dispose, after all sprites are freed.
	 */
	public interface endDoLevelup {
		public void endDo();
	}
	ISprite animSprite;//动画组件
	ISprite maskSprite;
	boolean isdig = true;//界面是否展示
	/**
	 * Assigned by the caller after construction; dispose calls it and then clears it.
	 */
	public endDoLevelup endFun;
	IButton oKButton;//ok按钮
	ISprite statusSprite;//状态精灵
	IAnim levelUpAnim;//升级箭头动画
	/**
	 * Six small arrow animations built in initAnim, one per stat row.
	 */
	List<IAnim> levelUpList = new ArrayList<IAnim>();
	IParticle levelUpParticle;
	/**
	 * Non-null only while an unlock sequence runs; its end callback sets it back to null.
	 */
	OFunction function;

	/**
	 * 初始化粒子效果
	 */
	public void initParticle() {
		Bitmap[] bmp = { RF.LoadRes(""), RF.LoadRes("") };
		this.levelUpParticle = new IParticle(bmp, 20, 5, 1, null);
		this.levelUpParticle.radii = 40;
	}

	public OLevelUp(int oldlevel, int newlevel, int[] oldPowed,
			int[] newPowed) {
		// initBack must run before initStatusPrite, and initStatusPrite before initAnim, because
		// each reads the position of the sprite built before it.
		initzz();
		initBack();
		initStatusPrite();
		drawStatusSp(oldlevel, newlevel, oldPowed, newPowed);
		initAnim();
		initAnimSp();
		initOkButton();
		// Playback volume is the saved sound setting multiplied by 80.
		IAudio.PalyerSE("music/system/levelup.wav", RV.saveData.sound * 80);
		// When the new level unlocks a function, its key is added to RV.showButton and an
		// OFunction is started, which update() serves before the panel itself.
		DFunction fd = RF.getFunctions(newlevel);
		if (fd != null) {
			RV.showButton.add(fd.key);
			function = new OFunction(fd.path);
			function.end = new OEndDo() {
				
				@Override
				public void endDo(Object obj) {
					// Clearing the field hands update() back to the OK button and the arrow
					// animations.
					function = null;
				}
			};
		}
	}

	/**
	 * 产生一层遮罩
	 */
	public void initzz() {
		// The mask sits at z 9999 and every other part is layered above it: light +1, frame +2,
		// status and button +4, arrows +5.
		maskSprite = RF.MakerMask(9999);
		maskSprite.x = 0;
		maskSprite.y = 0;
		maskSprite.visible = true;
	}

	/**
	 * 画出背景框
	 */
	public void initBack() {
		backISprite = new ISprite(RF.LoadRes("levelUp/back.png"));
		// Centres the frame on point (240, 400); for example, a 400-pixel-wide image gets x = 240
		// - 200 = 40.
		int x = 240 - backISprite.width / 2;
		int y = 400 - backISprite.height / 2;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(9999 + 2);
	}

	/**
	 * 画出确定按钮
	 */
	public void initOkButton() {
		oKButton = new IButton(RF.LoadRes("levelUp/button_ok_0.png"), RF.LoadRes("levelUp/button_ok_1.png"),
				"   ", null, true);
		// The button is centred horizontally on x 240 at a fixed y of 630.
		int x = 240 - oKButton.width() / 2;
		int y = 630;
		oKButton.setX(x);
		oKButton.setY(y);
		oKButton.setZ(9999 + 4);
	}

	/**
	 * 释放所有资源
	 */
	public void dispose() {
		// Each reference is nulled after disposal, so updateOkbutton skips a freed button and a
		// second dispose call leaves these fields alone.
		if (maskSprite != null) {
			maskSprite.dispose();
			maskSprite = null;
		}
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}
		if (oKButton != null) {
			oKButton.dispose();
			oKButton = null;
		}
		if (statusSprite != null) {
			statusSprite.dispose();
			statusSprite = null;
		}
		if (animSprite != null) {
			animSprite.dispose();
			animSprite = null;
		}
		if (levelUpAnim != null) {
			levelUpAnim.dispose();
			levelUpAnim = null;
		}
		for (int i = 0; i < levelUpList.size(); i++) {
			levelUpList.get(i).dispose();
		}
		levelUpList.clear();

		// Because endFun is nulled after the call, it fires at most once even if dispose runs
		// again.
		if (endFun != null) {
			endFun.endDo();
			endFun = null;
		}
		// With isdig false, the next update() returns false, telling the caller the panel is
		// finished.
		isdig = false;
	}

	/**
	 * 更新点击事件
	 */
	public void updateOkbutton() {
		if (oKButton != null && oKButton.isClick()) {
			this.dispose();
		}
	}

	/**
	 * 更新界面
	 */
	public boolean update() {
		// While an OFunction exists and its update returns true, the panel freezes and reports
		// true. Otherwise the button and arrows advance, and isdig tells whether the panel is
		// still open.
		if (function == null || !function.update()) {
			this.updateOkbutton();
			if (levelUpAnim != null) {
				levelUpAnim.update();
			}
			for (int i = 0; i < levelUpList.size(); i++) {
				levelUpList.get(i).update();
			}
			return isdig;
		}
		return true;
	}

	/**
	 * 初始化状态精灵
	 */
	public void initStatusPrite() {
		// Transparent 332x600 canvas placed 42,103 inside the frame; it reads backISprite, so
		// initBack must come first.
		statusSprite = new ISprite(332, 600, IColor.Transparent());
		statusSprite.x = backISprite.x + 42;
		statusSprite.y = backISprite.y + 103;
		statusSprite.setZ(9999 + 4);
	}

	/**
	 * 绘制状态属性
	 * 
	 */
	public void drawStatusSp(int oldlv, int newlv, int[] oldStu, int[] newStu) {
		statusSprite.clearBitmap();
		int x = 0;
		int y = 0;
		String oldlevelString = oldlv + "";
		// Old values are centred on column x 125 and new values on x 280; text 30 pixels wide at
		// size 20 gets x = 125 - 15 = 110.
		x = 125 - IFont.GetWidth(oldlevelString, 20) / 2;
		y = 90;
		statusSprite.drawText("\\c[247,218,197]\\s[20]" + oldlevelString, x, y,
				2, new IColor(125, 52, 51));
		String newlevelString = newlv + "";
		x = 280 - IFont.GetWidth(newlevelString, 20) / 2;
		statusSprite.drawText("\\c[247,218,197]\\s[20]" + newlevelString, x, y,
				2, new IColor(125, 52, 51));
		String oldPoString = oldStu[0] + "";
		x = 125 - IFont.GetWidth(oldPoString, 20) / 2;
		y = 128;
		statusSprite.drawText("\\c[247,218,197]\\s[20]" + oldPoString, x, y, 2,
				new IColor(125, 52, 51));
		String NewPoString = newStu[0] + "";
		x = 280 - IFont.GetWidth(NewPoString, 20) / 2;
		statusSprite.drawText("\\c[247,218,197]\\s[20]" + NewPoString, x, y, 2,
				new IColor(125, 52, 51));
		// Index 0 holds the power drawn above; from index 1 each entry is a stat row labelled by
		// DStatus.statusName[i - 1], so newStu must be at least as long as oldStu. Row i sits at y
		// = 185 + (i - 1) * 40, for example i = 3 gives 265.
		for (int i = 1; i < oldStu.length; i++) {
			String nameString = DStatus.statusName[i - 1] + "：";
			x = 25;
			y = 185 + (i - 1) * 40;
			statusSprite.drawText("\\c[255,255,255]\\s[16]" + nameString, x, y, 0,
					null);
			String oldStatusString = oldStu[i] + "";
			x = 125 - IFont.GetWidth(oldStatusString, 16) / 2;
			statusSprite.drawText("\\c[255,255,255]\\s[16]" + oldStatusString, x, y, 0,
					null);
			String newStatusString = newStu[i] + "";
			x = 280 - IFont.GetWidth(newStatusString, 16) / 2;
			statusSprite.drawText("\\c[255,255,255]\\s[16]" + newStatusString, x, y, 0,
					null);
		}
		// The drawn text reaches the screen only after this call.
		statusSprite.updateBitmap();
	}

	/**
	 * 初始化动画精灵
	 */
	public void initAnimSp() {
		animSprite = new ISprite(RF.LoadRes("levelUp/light.png"));
		animSprite.x = 240 - animSprite.width / 2;
		animSprite.y = 400 - animSprite.height / 2;
		animSprite.setZ(9999 + 1);
		// Rotating light centred on (240, 400), drawn just above the mask and behind the frame.
		animSprite.startRotate(1);
	}

	/**
	 * 绘制动画精灵
	 */
	public void initAnim() {
	
		// The large arrow uses the four frames b_arrow_0 to b_arrow_3, loops, and sits at offset
		// 189,113 from the status canvas.
		Bitmap[] bmp2 = new Bitmap[4];
		int i;
		for (i = 0; i < 4; i++) {
			bmp2[i] = RF.LoadRes("levelUp/b_arrow_" + i + ".png");
		}

		levelUpAnim = new IAnim(bmp2, 9999 + 5);
		levelUpAnim.isLoop = true;
		levelUpAnim.setXY(statusSprite.x + 189, statusSprite.y + 113);
		levelUpAnim
				.statr();
		levelUpAnim.setSpeed(5);

		Bitmap[] bmps = new Bitmap[4];
		int j = 0;
		for (j = 0; j < 4; j++) {
			bmps[j] = RF.LoadRes("levelUp/m_arrow_" + j + ".png");
		}

		// Six looping small arrows share one frame array. Each y matches a stat row drawn by
		// drawStatusSp (canvas y + 185 + i * 40); the count stays six however many stats there
		// are.
		for (i = 0; i < 6; i++) {
			IAnim tempAnim = new IAnim(bmps, 9999 + 5);
			tempAnim.isLoop = true;
			tempAnim.setSpeed(5);
			// Centres each small arrow under the large one; a large arrow at x 300 and width 40
			// with a small arrow width of 20 gives 300 + 20 - 10 = 310.
			float x = levelUpAnim.sanim.x + levelUpAnim.sanim.width / 2- tempAnim.sanim.width / 2;
			float y = statusSprite.y + 185 + i * 40;
			tempAnim.setXY(x, y);
			tempAnim.statr();
			levelUpList.add(tempAnim);
		}
	}

}
