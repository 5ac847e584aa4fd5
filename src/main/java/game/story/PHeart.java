/*
 * Shows a 0..300 score as a bar with a tinted block, a percentage label and a glow that pulses
 * once the bar is full. setScore pops up a centred score image and adds to score. After 30 update
 * calls the image flies to the corner and setValue animates the bar to the new total. update must
 * run every frame for the countdown and the bar animation.
 */
package game.story;

import android.graphics.Paint;
import android.graphics.PointF;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.RF;

public class PHeart {
	ISprite hrNow;
	ISprite block;
	IScrollbar bar;
	ISprite light;
	ISprite draw;
	/**分数*/
	int score=0;
	public int waitHeart=0;
	public PHeart(int x, int y, int z) {
		bar=new IScrollbar(RF.LoadRes("mission/message/score_back.png"), RF.LoadRes("mission/message/score_top.png"), 0, 300);
		bar.setX(x);
		bar.setY(y);
		bar.setZ(z);
		bar.dir=3;
		bar.setOpactiy(0);
		
		block=new ISprite(RF.LoadRes("mission/message/score_block.png"));
		block.x=x;
		block.y=y;
		block.setZ(z+10);
		block.opacity=0;
		
		draw=new ISprite(IBitmap.CBitmap(bar.width(), bar.height()));
		draw.setZ(z+5);
		draw.x=x;
		draw.y=y;
		draw.opacity=0;
		
		light=new ISprite(RF.LoadRes("mission/message/score_block.png"));
		light.x=x;
		light.y=y;
		light.setZ(z+20);
		light.visible=false;
		light.opacity=0;
		
		setValue(0);
	}
	
	public void setValue(int v){
		// At the cap the glow starts a looping 20-frame grow-and-fade pulse; this happens once,
		// since it checks visibility first.
		if(v>=300){
			v=300;
			if(!light.visible){
				light.visible=true;
				light.actionLoop=true;
				PointF p=RF.GetCenterPoint(light.x, light.y, light.width, light.height, 1.2f, 1.2f);
				light.addAction(IPlane.action.move, light.x, light.y, p.x, p.y, 20);
				light.addAction(IPlane.action.zoom, 1, 1, 1.2f, 1.2f, 20);
				light.addAction(IPlane.action.fade, 1, 0, 20);
				light.addAction(IPlane.action.wait, 20);
			}
		}
		if(v>0){
			// The first non-zero value fades the whole meter in from its hidden start.
			if(draw.opacity==0){
				bar.setFade(1, 40);
				block.fadeTo(1, 40);
				draw.fadeTo(1, 40);
				light.fadeTo(1, 40);
			}
		}
		// Tint runs from 0.5 at zero to 1.0 at 300; for example, 150 gives 0.75.
		float va=v*1.0f/600;
		block.shadeColorTo(0.5f+va, 0.5f+va, 0.5f+va, 20);
		bar.valueAnimTo(v, 20);
		bar.getTop().shadeColorTo(0.5f+va, 0.5f+va, 0.5f+va, 20);
		updateDrawText();
	}
	public void update(){
		if(waitHeart>0){
			waitHeart--;
			if(waitHeart==0){
				// Set to -1 so the fly-away and bar update run once per setScore.
				waitHeart=-1;
				hrNow.scaleTo(0.1f, 0.1f, 20);
				hrNow.slideTo(440, 15, 20);
				hrNow.fadeTo(0, 25);
				setValue(score);
			}
		}
		bar.update();
	}
	
	public void setScore(int type,int value){
		if(hrNow!=null){
			hrNow.dispose();
		}
		if(type>0){
			IAudio.PalyerSE("sound/gw"+type+".mp3",60);
		}
		hrNow=new ISprite(RF.LoadRes("mission/message/score_"+type+".png"));
		hrNow.setZ(8005);
		hrNow.visible=true;
		hrNow.opacity=0;
		hrNow.zoomX=1;
		hrNow.zoomY=1;
		hrNow.fadeTo(1, 8);
		hrNow.setXY((480-hrNow.width)/2, (800-hrNow.height)/2);
		score+=value;
		if(score>300){
			score=300;
		}
		waitHeart=30;
	}
	
	public void updateDrawText(){
		draw.clearBitmap();
		// The label shows score, not the value passed to setValue, as a whole percent; for
		// example, 150 gives 50%.
		int vr=score*100/300;
		Paint p = new Paint();
		p.setTextSize(18);
		p.setTypeface(IVal.fontABCType);
		int w=IFont.GetWidth(vr+"%",p);
		draw.drawText("\\s[18]"+vr+"%", (bar.width()-w)/2, 20, 2, IColor.Black());
		draw.updateBitmap();
	}
	
	public void dispose(){
		bar.dispose();
		block.dispose();
		draw.dispose();
		light.dispose();
		if(hrNow!=null)
			hrNow.dispose();
	}
}
