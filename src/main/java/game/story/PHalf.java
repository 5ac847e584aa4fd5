/*
 * Draws a half-body character portrait from four sprites kept in step: leg at the given z, body
 * one above, arm two above and expression three above. Positions, opacity, fades and moves apply
 * to all four, with the expression offset by baseX and baseY. update, called per frame, plays an
 * expression cycle and, unless setZoom set a zoom other than 1, a slow breathing pulse. move
 * pauses both effects for its duration.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;

public class PHalf {
	ISprite halfBase,leg,arm;
	ISprite exp;
	int index;//索引
	int max1;//最大间隔时间
	int max2;//间隔切换时间
	int time1;//间隔时间
	int time2;//间隔切换时间
	Bitmap[] bmps;
	int baseX,baseY;
	boolean isdispose;
	boolean Reply;
	String basepath;
	
	int standbyTime;
	
	boolean isZoom;
	IViewport viewport;
	int waitF;
	/**
	 * The file name's last segment must be prefix_x_y. For dir/a_40_60.png the expression sits at
	 * (40,60) from the body, and the leg and arm load from dir/a_1.png and dir/a_2.png.
	 */
	public PHalf(String half,int expImg,IViewport viewport) {
		this.viewport = viewport;
		int fp = half.lastIndexOf("/");
		int ep = half.lastIndexOf(".");
		String[] s2=half.substring(fp+1,ep).split("_");
		baseX = Integer.valueOf(s2[1]);
		baseY = Integer.valueOf(s2[2]);
		Bitmap bmp = RF.LoadPark(half);
		halfBase = new ISprite(bmp,viewport);
		basepath=half.substring(0, fp);
		leg = new ISprite(RF.LoadPark(basepath+"/"+s2[0]+"_1.png"),viewport);
		arm = new ISprite(RF.LoadPark(basepath+"/"+s2[0]+"_2.png"),viewport);
		setExp(expImg,false);
		setX(0);
		setY(0);
		halfBase.visible=true;
		exp.visible=true;
		max2=5;
		max1=150;
		time1=max1;
		time2=max2;
		index=0;
	}
	public void setExp(int expName,boolean isB) {
		changeExp(expName);
	}
	/**
	 * Loads exp{n}_0..2 from the portrait's folder and mirrors frames 1 and 0 into slots 3 and 4,
	 * giving the sequence 0,1,2,1,0.
	 */
	public void changeExp(int expName){
		if (bmps!=null) {
			for (int i = 0; i < bmps.length; i++) {
				bmps[i].recycle();
			}
			bmps=null;
		}
		bmps=null;
		bmps=new Bitmap[5];
		for (int i = 0; i < 3; i++) {
			bmps[i]=RF.LoadPark(basepath+"/exp"+expName+"_"+i+".png");
		}
		bmps[3]=bmps[1];
		bmps[4]=bmps[0];
		if (exp==null) {
			exp=new ISprite(bmps[0],viewport);
			exp.x=halfBase.x+baseX;
			exp.y=halfBase.y+baseY;
		}else{
			exp.changelBitmap(bmps[0]);
		}
		exp.opacity=halfBase.opacity;
	}
	public int getZ(){
		return halfBase.z;
	}
	public void setZ(int z){
		halfBase.setZ(z+1);
		exp.setZ(z+3);
		leg.setZ(z);
		arm.setZ(z+2);
	}

	public int getWidth() {
		return halfBase.width;
	}
	public int getHeight() {
		return halfBase.height;
	}
	public void dispose() {
		bmps=null;
		halfBase.dispose();
		exp.dispose();
		leg.dispose();
		arm.dispose();
		isdispose=true;
	}
	public void update() {
		if (isdispose) {
			return;
		}
		// Set by move, so the animation waits until the slide ends.
		if (waitF>0) {
			waitF--;
			return;
		}
		if (time1>0) {
			time1--;
		}
		// After 150 idle frames the index steps every 5 frames through slots 1 to 4. Reaching 5
		// wraps to frame 0 and restarts the 150-frame wait.
		if (time1==0) {
			if (time2>0) {
				time2--;
			}
			if (time2==0) {
				index++;
				if (index==5) {
					index=0;
					time1=max1;
				}else{
					time2=max2;
				}
				exp.setBitmap(bmps[index]);
			}
		}
		if (isZoom) {
			return;
		}
		// Every 61 frames the body and arm alternate between normal size and a slight zoom while
		// the leg stays put, and the expression moves 1 px with them. For a 200 px wide leg, the
		// zoomed body shifts left by 200*0.01/2=1 px to stay centred.
		if (standbyTime==0) {
			float zoom=1.01f;
			float zoom2=1.02f;
			float cx=leg.x-leg.width*(zoom-1)/2;
			float cy=leg.y-leg.height*(zoom-1)/2;
			float cy2=leg.y-leg.height*(zoom-1)/2;
			if (Reply) {
				halfBase.scaleTo(1, 1, 120);
				halfBase.slideTo(leg.x, leg.y, 120);
				exp.slideTo(leg.x+baseX, leg.y+baseY+0, 60);
				arm.scaleTo(1, 1, 120);
				arm.slideTo(leg.x, leg.y, 120);
			}else {
				halfBase.scaleTo(zoom, zoom, 120);
				halfBase.slideTo(cx, cy, 120);
				exp.slideTo(leg.x+baseX, leg.y+baseY+1, 60);
				arm.scaleTo(zoom, zoom2, 120);
				arm.slideTo(cx, cy2, 120);
			}
			Reply=!Reply;
			standbyTime=60;
		}else {
			standbyTime--;
		}
	}
	public float getX() {
		return halfBase.x;
	}
	public void setX(float x) {
		halfBase.x=x;
		exp.x=x+baseX;
		oldX=exp.x;
		leg.x=x;
		arm.x=x;
	}
	public float getY() {
		return halfBase.y;
	}
	float oldX,oldY;
	public void setY(float y) {
		halfBase.y=y;
		exp.y=y+baseY;
		oldY=exp.y;
		leg.y=y;
		arm.y=y;
	}
	public float getOpacity(){
		return halfBase.opacity;
	}
	public void setOpacity(float o){
		halfBase.opacity=o;
		exp.opacity=o;
		arm.opacity=o;
		leg.opacity=o;
	}
	float oldZoom;
	
	public void fade(float so, float eo, int frame) {
		halfBase.fade(so, eo, frame);
		leg.fade(so, eo, frame);
		arm.fade(so, eo, frame);
		exp.fade(so, eo, frame);
	}
	public void move(float sx,float sy,float ex,float ey,int frame) {
		halfBase.slide(sx, sy, ex, ey, frame);
		exp.slide(sx+baseX, sy+baseY, ex+baseX, ey+baseY, frame);
		leg.slide(sx, sy, ex, ey, frame);
		arm.slide(sx, sy, ex, ey, frame);
		waitF=frame;
	}
	public void setZoom(float x,float y,float zoom){
		leg.stopAnim();
		leg.x=x;
		leg.y=y;
		leg.zoomY=leg.zoomX=zoom;
		arm.stopAnim();
		arm.x=x;
		arm.y=y;
		arm.zoomY=arm.zoomX=zoom;
		halfBase.stopAnim();
		halfBase.x=x;
		halfBase.y=y;
		halfBase.zoomY=halfBase.zoomX=zoom;
		exp.stopAnim();
		exp.x=baseX*zoom+x;
		exp.y=baseY*zoom+y;
		exp.zoomY=exp.zoomX=zoom;
		// Any zoom other than 1 stops the breathing pulse; the expression offset is scaled so it
		// stays in place on the scaled body.
		isZoom=zoom!=1?true:false;
	}
}
