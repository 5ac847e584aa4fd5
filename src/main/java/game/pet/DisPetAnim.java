/*
 * Shows one pet wandering a background scene. The pet is placed only where its scaled rectangle
 * has opaque corners in a mask bitmap, and its zoom grows with y between the background's top and
 * footer lines. A petLogic action (stand, run or happy) drives the frames for a fixed frame count,
 * then replaces itself with a random next action. Pets with status 0 show the death frame and get
 * no action. A bar above the pet reports "add" or "save" through end when tapped, and culture()
 * plays star and heart overlays that follow the pet.
 */
package game.pet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import meltera.rt.IAnim;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.conf.CPet;
import game.conf.CPetBack;
import game.data.DPet;
import game.logic.LBase;
import game.other.OEndDo;
import game.root.RF;
import game.root.RV;

import java.util.Random;

public class DisPetAnim {

	/**
	 * Must be set before a help bar can be tapped, because update calls it without a null check.
	 */
	public OEndDo end;
	public IAnim opAnim;
	public IAnim xinAnim;

	public DPet pet;
	private CPet petConf;
	private CPetBack back;

	public Bitmap runBmp[];
	public Bitmap standBmp[];
	public Bitmap funBmp[];
	public Bitmap dieBmp[];
	/**
	 * Placement mask: a spot is used only when all four corners of the pet's scaled rectangle are
	 * non-transparent in it.
	 */
	public Bitmap useBitmap;

	// 宠物头上提示信息
	private ISprite help;

	public IAnim petAnim;

	public boolean isAction;
	private petLogic petAction;

	int funTime;
	int standTime;

	public DisPetAnim(DPet pet, Bitmap usebmp) {
		this.pet = pet;
		petConf = LBase.getPetConfWithID(pet.id);
		String basePath = "pet/petAnim/anim_" + pet.id;

		runBmp = new Bitmap[petConf.frun];
		for (int i = 0; i < runBmp.length; i++)
			runBmp[i] = RF.cacheBitmapR(basePath + "/run_" + i + ".png");
		standBmp = new Bitmap[petConf.fstand];
		for (int i = 0; i < standBmp.length; i++)
			standBmp[i] = RF.cacheBitmapR(basePath + "/stand_" + i
					+ ".png");
		funBmp = new Bitmap[petConf.fhappy];
		for (int i = 0; i < funBmp.length; i++)
			funBmp[i] = RF
					.cacheBitmapR(basePath + "/happy_" + i + ".png");

		dieBmp = new Bitmap[1];
		dieBmp[0] = RF.cacheBitmapR(basePath + "/death_" + 0 + ".png");
		back = LBase.getPetBackWithId(RV.User.usePetBackGround);
		useBitmap = usebmp;
		// petAnim must exist before makePoint, which reads its sprite size to build the test
		// rectangle.
		petAnim = new IAnim((pet.status == 0) ? dieBmp : standBmp, 8);
		Point p = makePoint();
		float z = getZoom(p.y);
		petAnim.sanim.zoomY = petAnim.sanim.zoomX = z;
		petAnim.sanim.x = p.x;
		petAnim.sanim.y = p.y;
		petAnim.isLoop = true;
		petAnim.statr();
		// A status 0 pet keeps the single death frame and gets no action, so it never moves.
		if (pet.status != 0)
			petAction = getNextAction();
		opAnim = new IAnim(new Bitmap[] { RF.LoadRes("petHome/star_0.png"),
				RF.LoadRes("petHome/star_1.png"), RF.LoadRes("petHome/star_2.png") }, 9);
		opAnim.setPlaytimes(5);
		opAnim.setSpeed(6);
		opAnim.sanim.visible = false;
		xinAnim = new IAnim(new Bitmap[] {  RF.LoadRes("petHome/xin_0.png"),
				RF.LoadRes("petHome/xin_1.png"), RF.LoadRes("petHome/xin_2.png") }, 9);
		xinAnim.setPlaytimes(5);
		xinAnim.setSpeed(6);
		xinAnim.sanim.visible = false;
		drawTalk();
	}

	/**
	 * With a nonzero status, a new action starts at once and restarts the animation. With status
	 * 0, the old action is kept, but update skips it.
	 */
	public void updateDate(DPet data) {
		pet = data;
		// 如果宠物已濒死，在下次更新时动作就不在调用
		if (pet.status != 0)
			petAction = getNextAction();
		// 重画喊话
		drawTalk();
	}

	/**
	 * 在宠物头上喊话：若状态为濒死就显示保存，若剩余生命不足，显示增加生命
	 */
	private void drawTalk() {
		// Disposes the old bar first so repeated calls never leave two bars on screen.
		if (help != null) {
			help.dispose();
			help = null;
		}
		// 剩余生命不足时，创建增加生命按钮
		if (pet.lifeTime > 0 && pet.lifeTime < 172800
				&& pet.status != 0) {
			help = new ISprite(238, 32, IColor.Transparent());
			help.drawBitmap(RF.LoadRes("petHome/bar_add.png"), 0, 0, true);
			help.drawText("\\s[18]剩余生命：" + pet.getLife(), 20, 5, 2, IColor.Black());
			help.drawBitmap(RF.LoadRes("button_add_0.png"), help.width
					- 50, 5, true);
			help.updateBitmap();
			help.setZ(9);
			help.tag = "add";
		} else if (pet.status == 0) {
			help = new ISprite(238, 53, IColor.Transparent());
			help.drawBitmap(RF.LoadRes("petHome/bar_save.png"), 0, 0, true);
			help.drawText("\\s[18]爱宠已濒死", 20, 5, 2, IColor.Black());
			help.drawText("\\s[16]" + pet.getDie() + "后死亡", 20, 25, 2,
					IColor.Black());
			help.drawBitmap(RF.LoadRes("petHome/save.png"), help.width
					- 76, 10, true);
			help.updateBitmap();
			help.setZ(9);
			help.tag = "save";
		}
	}

	private float getZoom(float y) {
		// Interpolates linearly from minZoom at topy to maxZoom at footery. Example: topy 300,
		// footery 700, zooms 0.5 to 1.0 and y 500 give bz 0.5 and zoom 0.75. The division is in
		// float because y is a float.
		int dheight = back.footery - back.topy;
		float bz = (y - back.topy) / dheight;
		return back.minZoom + (back.maxZoom - back.minZoom) * bz;
	}

	private Point makePoint() {

		// Retries random points until one passes inPoint, so the mask must contain an opaque area
		// that fits the pet at that zoom; x is drawn from 0 to 479.
		while (true) {
			Random rand = new Random();
			int x = rand.nextInt(480);
			int y = back.topy + rand.nextInt(back.footery - back.topy);
			float zoom = getZoom(y);
			int width = (int) (petAnim.sanim.width * zoom);
			int height = (int) (petAnim.sanim.height * zoom);
			Rect rect = new Rect(x, y, x + width, y + height);
			if (inPoint(rect))
				return new Point(x, y);
		}

	}

	/**
	 * Returns true only when all four corner pixels have nonzero alpha. Any exception from
	 * getPixel, such as a corner outside the bitmap, is swallowed and yields false.
	 */
	private boolean inPoint(Rect r) {
		try {
			int width = useBitmap.getWidth();
			int height = useBitmap.getHeight();
			if (r.left <= width && r.right <= width && r.top <= height
					&& r.bottom <= height) {
				int color1 = useBitmap.getPixel(r.left, r.top);
				if (Color.alpha(color1) > 0) {
					int color2 = useBitmap.getPixel(r.right, r.top);
					if (Color.alpha(color2) > 0) {
						int color3 = useBitmap.getPixel(r.left, r.bottom);
						if (Color.alpha(color3) > 0) {
							int color4 = useBitmap.getPixel(r.right, r.bottom);
							if (Color.alpha(color4) > 0) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception E) {
		}
		return false;
	}

	/**
	 * 播放宠物培养动画。
	 */

	public void culture() {
		
		// Each call restarts both overlays at five plays and speed 6; update then keeps their
		// positions in step with the pet.
		opAnim.statr();
		opAnim.setSpeed(6);
		opAnim.setPlaytimes(5);
		opAnim.sanim.visible = true;
		opAnim.sanim.x = petAnim.sanim.x;
		opAnim.sanim.y = petAnim.sanim.y;
		
		xinAnim.statr();
		xinAnim.setSpeed(6);
		xinAnim.setPlaytimes(5);
		xinAnim.sanim.visible = true;
		// The heart sits 30 px inside the right edge of the pet's scaled width and 40 px above the
		// pet.
		xinAnim.sanim.x = (int) (petAnim.sanim.x + petAnim.sanim.width * petAnim.sanim.zoomX) - 30;
		xinAnim.sanim.y = petAnim.sanim.y - 40;
	}

	public void update() {
		petAnim.update();
		opAnim.update();
		xinAnim.update();
		opAnim.sanim.x =  petAnim.sanim.x;
		opAnim.sanim.y = petAnim.sanim.y;
		xinAnim.sanim.x = (int) (petAnim.sanim.x + petAnim.sanim.width * petAnim.sanim.zoomX) - 30;
		xinAnim.sanim.y = petAnim.sanim.y - 40;
		if (help != null) {
			// Centres the bar on the pet's scaled width and places it 20 px above the pet.
			help.x = petAnim.sanim.x
					+ (petAnim.sanim.width * petAnim.sanim.zoomX - help.width)
					/ 2;
			help.y = petAnim.sanim.y - help.height - 20;
			if (help.isSelected()) {
				// The release is consumed, and the bar's tag, "add" or "save", is passed to end.
				if (IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
					end.endDo(help.tag);
				}
			}
		}

		if (pet.status != 0 && petAction != null) {
			petAction.update();
			// finishAction replaces petAction, so the next frame updates the new action.
			if (petAction.isFinish())
				petAction.finishAction();
		}
	}

	public boolean isSelect() {
		boolean back = false;
		// A hit consumes the touch-up flag, so later handlers in the frame do not see the same
		// release.
		if (petAnim.sanim.isSelected() && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			return true;
		}
		return back;
	}

	public void dispose() {
		petAnim.disposeMin();
		if (opAnim != null)
			opAnim.dispose();
		xinAnim.dispose();
		if (help != null)
			help.dispose();
	}

	public void setRun() {
		petAnim.setBitmaps(runBmp, false);
		petAnim.setSpeed(5);
		petAnim.isLoop = true;
		petAnim.statr();
	}

	public void setStand() {
		petAnim.setBitmaps(standBmp, false);
		petAnim.setSpeed(6);
		petAnim.isLoop = true;
		petAnim.statr();
	}

	public void setFun() {
		petAnim.setBitmaps(funBmp, false);
		petAnim.setSpeed(4);
		petAnim.isLoop = true;
		petAnim.statr();

	}

	public void move() {
	}

	public void stand() {
	}

	public void fun() {
	}

	/**
	 * rNum spans 0 to 80. Values 0 to 15 give stand (16 of 81), 16 to 65 give run and 66 to 80
	 * give happy, both only when status is above 2; lower statuses always stand.
	 */
	private petLogic getNextAction() {
		Random rand = new Random();
		int rNum = rand.nextInt(81);
		if (rNum <= 15)
			return new standAction();
		else if (rNum > 15 && rNum <= 65) {
			if (pet.status > 2)
				return new runAction();
			else
				return new standAction();
		} else if (rNum > 65 && rNum <= 80) {
			if (pet.status >= 3)
				return new funAction();
			else
				return new standAction();
		} else
			return new standAction();
	}
	
	public static Bitmap getPetBitmap(DPet pet){
		if(pet == null)
			return null;
		Bitmap bmp = null;
		String basePath = "pet/petAnim/anim_" + pet.id;
		bmp =  RF.LoadPark(basePath + "/stand_0.png");
		return bmp;
	}
	
	public static ISprite getPetSprite(DPet pet){
		if(pet == null)
			return null;
		ISprite  sp = null;
		String basePath = "pet/petAnim/anim_" + pet.id;
		if(pet.status == 0){
			sp = new ISprite(RF.LoadPark(basePath + "/death_0.png"));
		}else{
			sp = new ISprite(RF.LoadPark(basePath + "/stand_0.png"));
		}
		// Scaled to half size; a status 0 pet shows its death frame instead of the standing one.
		sp.zoomX = sp.zoomY = 0.5f;
		return sp;
	}

	/**
	 * init runs from this constructor, before subclass fields such as wait are assigned, so init
	 * must not read them.
	 */
	private abstract class petLogic {
		public petLogic() {
			init();
		}

		public abstract void init();

		public abstract void update();

		public abstract boolean isFinish();

		public abstract void finishAction();
	}

	private class standAction extends petLogic {
		int wait = 180;

		public void init() {
			setStand();
		}

		public void update() {
			wait--;
		}

		public boolean isFinish() {
			if (wait <= 0)
				return true;
			return false;
		}

		public void finishAction() {
			petAction = getNextAction();
		}
	}

	private class runAction extends petLogic {
		int wait = 120;

		public void init() {
			setRun();
			Point p = makePoint();
			// The slide lasts 120 frames, matching wait, so the action ends as the pet arrives.
			// mirror is set when the target lies to the right.
			petAnim.sanim.slideTo(p.x, p.y, 120);
			petAnim.sanim.mirror = p.x > petAnim.sanim.x;
		}

		public void update() {
			// Zoom is recomputed every frame from the current y, so the pet rescales while it
			// slides.
			float z = getZoom(petAnim.sanim.y);
			petAnim.sanim.zoomY = petAnim.sanim.zoomX = z;
			wait--;
		}

		public boolean isFinish() {
			if (wait <= 0)
				return true;
			return false;
		}

		public void finishAction() {
			petAction = getNextAction();
		}
	}

	private class funAction extends petLogic {
		int wait = 180;

		public void init() {
			setFun();
		}

		public void update() {
			wait--;
		}

		public boolean isFinish() {
			if (wait <= 0)
				return true;
			return false;
		}

		public void finishAction() {
			petAction = getNextAction();
		}
	}
}
