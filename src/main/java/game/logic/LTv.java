/*
 * Scrolling ticker. When no line exists or the current one has stopped moving, update takes the
 * next string from the shared RV.tvs queue. It draws that string into a sprite clipped by a 264x30
 * viewport over the TV image and slides it from x 480 until it is fully past the left edge. The TV
 * frame shows only while a line runs, and particles update only then.
 */
package game.logic;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

public class LTv {
	ISprite back,draw;
	IViewport viewport;
	IParticle particle;
	public LTv() {
		back = new ISprite(RF.LoadRes("main/tv.png"));
		back.setZ(100);
		back.y = 130;
		back.x = 50;
		back.visible = false;
		
		viewport = new IViewport(70,124, 264, 30);
		viewport.setZ(101);
		
		particle = new IParticle(
		new Bitmap[] { RF.LoadRes("particle/grain2.png") }, 3, 60, 0,null);
		particle.rect = new RectF(back.x, back.y, back.width+back.x, back.height+back.y);
		particle.setZ(102);
	}
	
	public void update(){
		if(back.visible)
			particle.update();
		
		// isAnim turns false when the slide ends, so the next queued line starts on the same call.
		if(draw==null||!draw.isAnim()){
			back.visible = false;
			makeTV();
		}
		
	}
	
	public void makeTV(){
		if(RV.tvs.size()>0){
			if(draw!=null){
				draw.dispose();
				draw = null;
			}
			back.visible = true;
			
			int speed;
			String str = RV.tvs.get(0);
			Paint p = new Paint();
			p.setTextSize(16);
			int w = IFont.GetWidth(str, p);
			// Sprite width is the text width at size 16 plus 30 px of margin.
			draw = new ISprite(IBitmap.CBitmap(w+30, 50),viewport);
			draw.setZ(101);
			draw.drawText("\\c[255,255,255]\\s[16]"+str, 0, 11);
			draw.x = 480;
			// Lines narrower than 480 slide over 500; wider ones get one extra unit per extra
			// pixel, so width 700 gives 720.
			if(draw.width<480)speed = 500;
			else speed = draw.width-480+500;
			
			draw.slideTo(-draw.width, 0, speed);
			
			
			RV.tvs.remove(0);
		}
		
		
		
		
	}
	
	public void dispose(){
		back.dispose();
		viewport.dispose();
		particle.dispose();
		if(draw!=null){
			draw.dispose();
		}
	}
	
	
}
