/*
 * Runs a queue of tutorial steps, each pairing a message with an action the player must take: tap
 * anywhere, tap a given sprite, viewport or button, tap a marked circle region, or drag. Callers
 * queue steps with the addTask overloads and call update every frame. When no step is active,
 * findNowDoTime takes the head of the queue, lifts the target above a full-screen mask, places the
 * hand pointer and starts the message. When the step's input arrives, next puts the target's saved
 * z back and hides the overlays. After the last step it also fades the message out and advances
 * the saved tutorial counter for index.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class LTeach {
	/**
	 * One queued step. type decides which other fields are read: 0 tap anywhere, 1 uses p, 2 uses
	 * b, 3 uses x, y and the zoom values, and 4 and 5 need a touch-move. z keeps the target's z
	 * from before it is lifted, so next can put it back.
	 */
	public class titem {
		public int type;
		public String msg;
		public int z;
		public int x, y;
		public float zoomx, zoomy;
		public IPlane p;
		public IButton b;
		public String name;
	}

	/**
	 * Slot in RV.saveData.teachIndex that is incremented when the last queued step completes.
	 */
	public int index;
	List<titem> task = new ArrayList<titem>();
	/**
	 * Step now waiting for input; null between steps, which is what makes update pick the next
	 * one.
	 */
	titem dotitem;
	/**
	 * Set by findNowDoTime for types 1 and 2 so that the following update starts the hand
	 * animation at handX/handY.
	 */
	boolean isMove;
	float handX, handY;
	/**
	 * Frames for update to skip before doing anything else; set to 35 so the 30-frame hand and
	 * mask fades finish before any input is tested.
	 */
	int wait;
	/**
	 * The mask at z 100000 lies below lifted targets (100010) and below the loop, arrow and hand
	 * sprites (100001 and up).
	 */
	ISprite maskSprite = RF.MakerMask(100000);
	Bitmap backBitmap ;
	LTeachMessage message;
	/**
	 * coypSp is a screen-space copy of a target that lies inside a viewport; it is used there
	 * instead of changing the target's own z.
	 */
	ISprite loop,arrow,hard,hard2,hard3,coypSp;
	public LTeach() {
		maskSprite.visible = false;
		backBitmap = RF.LoadRes("teach/teach_back.png");
		message = new LTeachMessage(backBitmap, 110001);
		message.setY(330);
		loop = new ISprite(RF.LoadRes("teach/loop.png"));
		loop.setZ(100001);
		loop.visible = false;
		
		arrow = new ISprite(RF.LoadRes("teach/arrow.png"));
		arrow.setZ(100002);
		// Centres the arrow on the 480-pixel-wide screen that these files lay out against.
		arrow.x = (480 - arrow.width) / 2;
		arrow.y = 100;
		arrow.visible = false;
		
		// Hand that rocks by 7 and then -7 in a loop, with 40-frame waits; used for tap steps.
		hard = new ISprite(RF.LoadRes("teach/hand.png"));
		hard.setZ(100050);
		hard.visible = false;
		hard.actionLoop = true;
		hard.addAction(IPlane.action.rotate,7,40);
		hard.addAction(IPlane.action.wait,40);
		hard.addAction(IPlane.action.rotate,-7,40);
		hard.addAction(IPlane.action.wait,40);
		
		hard2 = new ISprite(RF.LoadRes("teach/hand.png"));
		hard2.setZ(100042);
		hard2.visible = false;
		hard2.actionLoop = true;
		// Second hand slides from y 100 to y 300, 80 px right of the arrow, to show a drag for
		// type 4.
		hard2.addAction(IPlane.action.move,arrow.x+80,100,arrow.x+80,300,60);
		hard2.addAction(IPlane.action.wait,60);
		
		hard3 = new ISprite(RF.LoadRes("teach/hand.png"));
		hard3.setZ(100043);
		hard3.visible = false;
		hard3.actionLoop = true;
		// Third hand zigzags between x 30 and x 450 from y 300 down to y 700, then returns to the
		// top; it is shown for type 5.
		hard3.addAction(IPlane.action.move,30,300,450,400,20);
		hard3.addAction(IPlane.action.wait,20);
		hard3.addAction(IPlane.action.move,450,400,30,500,20);
		hard3.addAction(IPlane.action.wait,20);
		hard3.addAction(IPlane.action.move,30,500,450,600,20);
		hard3.addAction(IPlane.action.wait,20);
		hard3.addAction(IPlane.action.move,450,600,30,700,20);
		hard3.addAction(IPlane.action.wait,20);
		hard3.addAction(IPlane.action.move,30,700,30,300,20);
		hard3.addAction(IPlane.action.wait,20);
	}

	/**
	 * Returns true only when the queue is empty and no step is active. Order matters: the wait
	 * countdown comes first, then the finish check, then the message animation, which blocks all
	 * input tests. After that come the pending hand animation, and finally either choosing a step
	 * or testing its input.
	 */
	public boolean update() {
		
		if (wait > 0) {
			wait--;
			return false;
		}
		
		if (task.size() <= 0 && dotitem == null) {
			return true;
			
		}
		// The message returns true while it fades or types. A tap during typing is used up there
		// (it draws the rest of the text and clears OnTouchUp) and does not complete the step.
		if (message.update())
			return false;

		if (isMove) {
			wait = 35;
			IAudio.PalyerSE("sound/line1.wav", 60);
			hard.x = handX;
			hard.y = handY;
			hard.scale(2, 2, 1, 1, 30);
			hard.fade(0, 1, 30);
			maskSprite.fade(0, 1, 30);
			isMove = false;
		}

		if (dotitem == null) {
			findNowDoTime();
		} else {

			if (dotitem.type == 0) {// Click
				// The flag is cleared so the same release is not seen again by later readers of
				// OnTouchUp.
				if (IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
					next();
				}
			} else if (dotitem.p != null && dotitem.type == 1) {// ISprite
				if (dotitem.p instanceof ISprite) {
					ISprite sp = (ISprite) dotitem.p;
					if (sp.isSelected() && IInput.OnTouchUp)
						next();
				} else if (dotitem.p instanceof IViewport) {
					IViewport sp = (IViewport) dotitem.p;
					if (sp.IsIn() && IInput.OnTouchUp)
						next();
				}
			} else if (dotitem.b != null && dotitem.type == 2) {// Button

				if (dotitem.b.getBack().isSelected() && IInput.OnTouchUp)
					next();

			} else if (dotitem.type == 3) {// LOOP
				if (loop.isSelected() && IInput.OnTouchUp)
					next();

			} else if (dotitem.type == 4) {
				if (IInput.OnTouchMove)
					next();

			} else if (dotitem.type == 5) {
				if (IInput.OnTouchMove)
					next();

			}

		}

		return false;
	}

	/**
	 * Only called by update when dotitem is null and the queue is not empty, so task.get(0) always
	 * has an item.
	 */
	public void findNowDoTime() {

		dotitem = task.get(0);
		maskSprite.visible = true;
		maskSprite.opacity = 0;
		if (dotitem.p != null && dotitem.type == 1) {// ISprite
			// The message sits at y 330 when the target is above 200 or below 500, and otherwise
			// at 660, keeping the box away from the target. For example, a target at y 350 puts
			// the message at 660.
			if((dotitem.p.y > 500 || dotitem.p.y<200))
				message.setY(330);
			else message.setY(660);
			
			if (dotitem.p instanceof ISprite) {
				ISprite sp = (ISprite) dotitem.p;
				if(sp.viewport!=null){
					IViewport vp = sp.viewport;
					if(coypSp !=null){
						coypSp.dispose();
						coypSp = null;
					}
					coypSp = coypSprite(sp);
					// The hand goes to the lower-right corner of the target in screen coordinates,
					// found by adding the viewport position and its ox/oy scroll. For example,
					// vp.x 0, ox 0, sp.x 100 and width 60 give handX 150.
					handX = vp.x + vp.ox + sp.x + sp.width-10;
					handY = vp.y + vp.oy + sp.y + sp.height-20;
				}else{
					// Without a viewport, the sprite itself is lifted to 100010 above the mask,
					// and its corner uses its zoom.
					sp.setZ(100010);
					handX = sp.x + sp.width*sp.zoomX -10;
					handY = sp.y + sp.height*sp.zoomY -10;
				}
				

			} else if (dotitem.p instanceof IViewport) {
				IViewport sp = (IViewport) dotitem.p;
				
				sp.setZ(100010);
				handX = sp.x + sp.width -10;
				handY = sp.y + sp.height -10;
			}
			isMove = true;
			hard.mirror = false;
			hard.opacity = 0;
			hard.visible = true;
		} else if (dotitem.b != null && dotitem.type == 2) {// Button
			// The button's y is turned into a screen value when it lies in a viewport, before the
			// message position is chosen.
			float y = dotitem.b.getY();
			if(dotitem.b.getBack().viewport!=null){
				y += dotitem.b.getBack().viewport.y +dotitem.b.getBack().viewport.oy;
			}
			if((y > 500 || y <200))
				message.setY(330);
			else message.setY(660);
			
			
			

			if(dotitem.b.getBack().viewport!=null){
				IViewport vp = dotitem.b.getBack().viewport;
				if(coypSp !=null){
					coypSp.dispose();
					coypSp = null;
				}
				coypSp = coypSprite(dotitem.b.getBack());
				// For buttons the hand sits to the left (x minus hand width plus 10) and is
				// mirrored.
				handX = vp.x + vp.ox + dotitem.b.getX() -hard.width + 10;
				handY = vp.y + vp.oy + dotitem.b.getY() + dotitem.b.height()-20;
			}else{
				handX = dotitem.b.getX() -hard.width + 10;
				handY = dotitem.b.getY() + dotitem.b.height()-20;
				dotitem.b.setZ(100010);
			}
			isMove = true;
			hard.opacity = 0;
			hard.mirror = true;
			hard.visible = true;
		}else if (dotitem.type == 3) {
			loop.x = dotitem.x;
			loop.y = dotitem.y;
			if((loop.y > 500 || loop.y <200))
				message.setY(330);
			else message.setY(660);
			loop.zoomX = dotitem.zoomx;
			loop.zoomY = dotitem.zoomy;
			// A circle step places the hand at the circle's centre at once, with no isMove
			// animation, and shows no mask.
			hard.x = (int) (loop.x + loop.width * loop.zoomX / 2);
			hard.y = (int) (loop.y + loop.height * loop.zoomY / 2);
			maskSprite.visible = false;
			loop.visible = true;
			hard.visible = true;
		}else if (dotitem.type == 4) {
			message.setY(600);
			arrow.visible = true;
			maskSprite.visible = false;
			hard2.visible = true;
		}else if (dotitem.type == 5) {
			message.setY(660);
			maskSprite.visible = true;
			hard3.visible = true;
		}

		// The literal backslash-n becomes a line break in LTeachMessage's markup.
		message.talk("教学：\\n" + dotitem.msg);
		// The step is removed only after use, so task.size() in next counts only the steps still
		// to come.
		task.remove(0);

	}

	public void next() {
		
		
		// The z is restored for any step with p or b set, whatever its type.
		if (dotitem.p != null) {// ISprite
			
			if (dotitem.p instanceof ISprite) {
				ISprite sp = (ISprite) dotitem.p;
				sp.setZ(dotitem.z);
				
			} else if (dotitem.p instanceof IViewport) {
				IViewport sp = (IViewport) dotitem.p;
				sp.setZ(dotitem.z);
			}

		}
		if (dotitem.b != null ) {// Button
			dotitem.b.setZ(dotitem.z);
		}
		
		
		if (dotitem.type == 4) {
			hard2.visible = false;
			arrow.visible = false;
		}
		if (dotitem.type == 5) {
			hard3.visible = false;
		}
		
		

		dotitem = null;
		// Last step done: the counter is saved here, so the tutorial is marked complete only after
		// its final action.
		if (task.size() <= 0) {
			message.fadeOut();
			RV.saveData.teachIndex[index]++;
			RV.saveData.save();
		}
		
		loop.visible = false;
		maskSprite.visible = false;
		arrow.visible = false;
		hard.visible = false;
		// The copy is hidden but kept until the next copy or dispose frees it.
		if(coypSp !=null){
			coypSp.visible = false;
		}
		
	}

	public void addTask(String msg) {
		titem t = new titem();
		t.type = 0;
		t.msg = msg;
		t.p = null;
		task.add(t);
	}
	
	/**
	 * The boolean is ignored; this overload only selects type 4.
	 */
	public void addTask(String msg,boolean b) {
		titem t = new titem();
		t.type = 4;
		t.msg = msg;
		task.add(t);
	}

	public void addTask(String msg, IPlane p) {
		titem t = new titem();
		t.type = 1;
		t.msg = msg;
		t.p = p;
		// The target's z is recorded now so that next can undo the lift to 100010.
		t.z = p.z;
		task.add(t);
	}

	public void addTask(String msg, IButton b) {
		titem t = new titem();
		t.type = 2;
		t.msg = msg;
		t.b = b;
		t.z = b.getZ();
		task.add(t);
	}
	/**
	 * Any type number is accepted; 4 and 5 get their drag hints, and types without a branch only
	 * show the message.
	 */
	public void addTask(String msg,int type) {
		titem t = new titem();
		t.type = type;
		t.msg = msg;
		task.add(t);
	}
	/**
	 * Type 3 marks a circle region at x,y scaled by zx,zy; the player must tap the loop sprite.
	 */
	public void addTask(String msg, int x, int y,float zx, float zy) {
		titem t = new titem();
		t.type = 3;
		t.msg = msg;
		t.x = x;
		t.y = y;
		t.zoomx = zx;
		t.zoomy = zy;
		task.add(t);
	}

	public void dispose() {
		maskSprite.disposeMin();
		hard.dispose();
		hard2.dispose();
		hard3.dispose();
		loop.dispose();
		arrow.dispose();
		if(coypSp !=null){
			coypSp.dispose();
			coypSp = null;
		}
		backBitmap.recycle();
		backBitmap = null;
	}

	
	/**
	 * Builds a transparent sprite the same size as sp, with sp's bitmap drawn at 0,0. It gets sp's
	 * screen position (viewport position plus ox/oy offset), sp's zoom and z 100010, and no
	 * viewport, so it draws above the mask.
	 */
	public ISprite coypSprite(ISprite sp){
		ISprite s = new ISprite(sp.width, sp.height,IColor.Transparent());
		s.setZ(100010);
		s.drawBitmap(sp.getBitmap(), 0, 0,false);
		s.updateBitmap();
		if (sp.viewport != null) {
			s.x = sp.viewport.x + sp.viewport.ox +sp.x;
			s.y = sp.viewport.y + sp.viewport.oy +sp.y ;
		} else {
			s.x = sp.x ;
			s.y = sp.y ;
		}
		s.zoomX = sp.zoomX;
		s.zoomY = sp.zoomY;
		
		return s;
		
	}
	
}
