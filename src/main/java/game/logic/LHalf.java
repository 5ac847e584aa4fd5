/*
 * Builds a layered figure from four sprites: a body, separate leg and arm layers, and an
 * expression layer. All four are scaled by zoom from bitmaps that must already be in the shared
 * cache. The constructor reads the expression offset and the leg/arm file prefix from the body
 * file name. update is meant to run once per frame: it steps the expression through a five-frame
 * blink cycle and alternates a slight scale pulse on the body and arm. The position, depth,
 * opacity and move calls keep all the layers aligned.
 */
package game.logic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import java.util.HashMap;

public class LHalf {
	
	ISprite halfBase;
	ISprite exp;
	ISprite arm;
	ISprite leg;
	int baseX;
	int baseY;
	HashMap<String,Bitmap> cache;
	IViewport viewport;
	float zoom;
	boolean isdispose;
	String basepath;
	
	/**
	 * Blink timers counted in update calls: time1 holds the resting frame, then time2 spaces the
	 * steps through the other frames.
	 */
	int time1;
	int time2;
	
	int max1;
	int max2;
	int index;
	Bitmap bmps[];
	
	/**
	 * Frames left until the next scale pulse toggle; it starts at 0, so the first update starts a
	 * pulse at once.
	 */
	int standbyTime;
	boolean Reply;
	
	public LHalf(String path,int type,IViewport viewport,float zoom,HashMap<String, Bitmap> cache2) {
		this.viewport = viewport;
		this.zoom = zoom;
		this.cache = cache2;
		// The file name without directory and extension is split on "_", as in "dir/x_10_20.png",
		// which gives name "x_10_20", baseX 10, baseY 20 and basepath "dir".
		int sindex = path.lastIndexOf("/");
		int eindex = path.lastIndexOf(".");
		String name = path.substring(sindex + 1,eindex);
		String[] args = name.split("_");
		this.baseX = Integer.valueOf(args[1]);
		this.baseY = Integer.valueOf(args[2]);
		Bitmap bmp = cache2.get(path);
		halfBase = new ISprite(
				IBitmap.CBitmap((int)(bmp.getWidth() * zoom),
						(int)(bmp.getHeight() * zoom)),viewport);
		halfBase.drawBitmapRect(bmp,
				new Rect(0, 0, halfBase.width, halfBase.height),true);
		this.basepath = path.substring(0, sindex);		
		
		// Leg and arm bitmaps share the body's prefix with suffixes _1 and _2 in the same
		// directory; a missing cache entry makes getWidth fail.
		Bitmap bmplegs = cache.get(basepath + "/" + args[0] + "_1.png");
		leg = new ISprite(
				IBitmap.CBitmap((int)(bmplegs.getWidth() * zoom),
						(int)(bmplegs.getHeight() * zoom)),viewport);
		leg.drawBitmapRect(bmplegs,
				new Rect(0,0, leg.width, leg.height),true);
		
		Bitmap bmpArm = cache.get(basepath + "/" + args[0] +"_2.png");
		arm = new ISprite(
				IBitmap.CBitmap((int)(bmpArm.getWidth() * zoom),
						(int)(bmpArm.getHeight() * zoom)),viewport);
		arm.drawBitmapRect(bmpArm,
				new Rect(0, 0, arm.width, arm.height),true);
 				
		
		// exp must exist before setX/setY, since they place exp at the zoomed base offset and
		// record that spot in oldX/oldY.
		setExp(type,false);
		this.setX(0);
		this.setY(0);
		halfBase.visible = true;
		exp.visible = true;
		this.max2 = 5;
		this.max1 = 150;
		this.time1 = max1;
		this.time2 = max2;
		index = 0;
	}
	
	public void setExp(int type,boolean isChange){
		changeExp(type);
	}
	
	public void changeExp(int type) {
		bmps = null;
		
		// Frames run 0,1,2,1,0, so the blink plays forward and then back.
		bmps = new Bitmap[5];

		for (int i = 0; i < 3; i++) {
			bmps[i] = cache.get(basepath + "/exp" + type + "_" + i + ".png");
		}
		bmps[3] = bmps[1];
		bmps[4] = bmps[0];
		if (exp == null) {
			exp = new ISprite(IBitmap.CBitmap(
					(int) (bmps[0].getWidth() * zoom),
					(int) (bmps[0].getHeight() * zoom)), viewport);
			exp.setBitmap(bmps[0]);
			exp.x = halfBase.x + baseX;
			exp.y = halfBase.y + baseY;
			
		} else {
			exp.setBitmap(bmps[0]);
		}
		exp.opacity = halfBase.opacity;
	}
	
	public int getZ() {
		return halfBase.z;
	}
	/**
	 * Stacking from bottom to top is leg, body, arm, expression.
	 */
	public void setZ(int z) {
		this.halfBase.setZ(z + 1);
		this.exp.setZ(z + 3);
		
		this.leg.setZ(z);
		this.arm.setZ(z + 2);
		
	}
	public int getWidth() {
		return this.halfBase.width;
	}
	public int getHeight() {
		return this.halfBase.height;
	}
	public void dispose() {
		bmps = null;
		halfBase.disposeMin();
		exp.disposeMin();
		leg.disposeMin();
		arm.disposeMin();
		isdispose = true;
	}
	public void update() {
		if (!isdispose) {
			
			if(exp != null){
				exp.opacity = halfBase.opacity;
			}
			
			if (time1 > 0) {
				time1--;
			}
			
			if (time1 == 0) {
				if (time2 > 0) {
					time2--;
				}

				// Each blink frame lasts 5 updates. After frame index 4 the cycle returns to 0 and
				// rests 150 updates. time2 stays 0 here, so the next cycle takes its first step as
				// soon as the rest ends.
				if (time2 == 0) {
					index++;
					if (index == 5) {
						index = 0;
						time1 = max1;
					} else {
						time2 = max2;
					}
					exp.setBitmap(bmps[index]);

				}
			}
			
			if (standbyTime == 0) {
				float maxS= 1.02f;
				float minS = 1.01f;
				// Shifting by half the growth keeps the scale centered. For example, a leg width
				// of 200 at 1.01 gives 200*0.01/2 = 1, so x0 = leg.x - 1. The leg is never scaled
				// and serves as the anchor.
				float x0 = leg.x - leg.width * (minS - 1)/2;
				float y0 = leg.y - leg.height * (minS - 1)/2;
				float y1 = leg.y - leg.height * (minS - 1)/2;
				
				if (Reply) {
					halfBase.scaleTo(1, 1, 60);
					halfBase.slideTo(leg.x, leg.y, 60);
					// Each 60-frame tween fits the 60-update wait, so states alternate without
					// overlapping.
					exp.slideTo(this.oldX, this.oldY, 60);
					
					arm.scaleTo(1,1, 60);
					arm.slideTo(leg.x, leg.y, 60);
						
				} else {
					halfBase.scaleTo(minS, minS, 60);
					halfBase.slideTo(x0, y0, 60);
					exp.slideTo(this.oldX, this.oldY + ((y0 - leg.y)/2)* zoom, 60);
					
					arm.scaleTo(minS,maxS, 60);
					arm.slideTo(x0, y1,60);
				}
				Reply = !Reply ;

				standbyTime = 60;
			}else{
				standbyTime --;
			}
		}

	}
	
	public float getX(){
		return halfBase.x;
	}
	/**
	 * The expression's resting position, recorded by setX, setY and move, which the pulse slides
	 * back to.
	 */
	float oldX;
	float oldY;
	float oldZoom;	
	public void setX(float x){
		halfBase.x = x;
		exp.x = halfBase.x + this.baseX * zoom;
		this.oldX = exp.x;
		
		leg.x = x;
		arm.x = x;
	}
	
	public float getY(){
		return halfBase.y;
	}
	public void setY(float y){
		halfBase.y = y;
		exp.y = halfBase.y + this.baseY * zoom;
		this.oldY = exp.y;
		
		leg.y = y;
		arm.y = y;
	}
	
	public float getOpacity(){
		return halfBase.opacity;
	}
	public void setOpacity(float o){
		halfBase.opacity = o;
		exp.opacity = o;
		arm.opacity = o;
		leg.opacity = o;
	}
	
	/**
	 * exp is not faded here; update copies the body's opacity onto it every frame.
	 */
	public void fade(float so, float eo, int frame) {
		halfBase.fade(so, eo, frame);
		leg.fade(so, eo, frame);
		arm.fade(so, eo, frame);
		
	}
	
	public void move(float sx, float sy,float ex,float ey,int frame){
		halfBase.slide(sx, sy, ex, ey, frame);
		// The expression follows the same path, shifted by the zoomed base offset.
		exp.slide(baseX * zoom + sx, baseY * zoom + sy, baseX * zoom + ex, baseY * zoom + ey, frame);
		this.oldX = baseX * zoom + ex;
		this.oldY = baseY * zoom + ey;
		leg.slide(sx, sy, ex, ey, frame);
		arm.slide(sx, sy, ex, ey, frame);
	}
	
}
