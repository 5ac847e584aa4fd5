/*
 * Runs one weather effect in a viewport: particle-based lightning, rain or snow, a petal effect,
 * or a looping sunshine animation. Init must run before SetWeatherType, since it loads the bitmaps
 * and creates the particle that types 1 to 3 set up. After that, update is called each frame and
 * dispose frees the effect.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.RectF;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IParticle;
import meltera.rt.IViewport;

import game.logic.LPetal;
import game.root.RF;

public class PWeather {
	/**
	 * The frame set handed to the particle for the current type.
	 */
	private Bitmap[] bitmap= null;
	private Bitmap[] snowBitmaps;
	private Bitmap[] rainBitmaps;
	private Bitmap[] stormBitmaps;
	private IParticle particle;
	private IAnim sunshine;
	/**
	 * Blank 10x10 frame that seeds the particle before any type is chosen.
	 */
	private Bitmap null_bitmap;
	private IViewport viewpoint;
	/**
	 * 0 means no effect, so update does nothing.
	 */
	private int type;
	private LPetal petal;
	public PWeather(int t,int m, int x, int y,IViewport ov){
		type= t;
		viewpoint= ov;
		null_bitmap= IBitmap.CBitmap(10,10);
	}
	private void rain_init(){//初始化雨
		rainBitmaps= new Bitmap[]{
				RF.LoadRes("light/rain.png")
		};
	}
	private void snow_init(){//初始化雪
		snowBitmaps= new Bitmap[]{
				RF.LoadRes("light/snow.png")
		};
	}
	private void storm_init(){//初始化闪电
		stormBitmaps= new Bitmap[]{
				RF.LoadRes("light/g1.png"),
				RF.LoadRes("light/g2.png"),
				RF.LoadRes("light/g3.png")
		};
	}
	/**
	 * Types: 1 lightning, 2 rain, 3 snow, 4 petals, 5 nothing, 6 and 7 sunshine, with 7 mirrored.
	 * A type outside 1 to 7 clears the effect.
	 */
	public void SetWeatherType(int ptype){
		// Frees the previous petal or sunshine first, so switching types does not stack effects.
		if(petal!=null){petal.dispose();petal=null;}
		if(sunshine!=null){sunshine.dispose();sunshine=null;}
		if(ptype<=0||ptype>7){
			type=0;
			bitmap=null;
			if(petal!=null)petal.dispose();
			if(sunshine!=null)sunshine.dispose();
		}else{
			type= ptype;
			int max=10;
			int time=60;
			if(type==1){//闪电
				max=20;
				time=120;
				particle.dir=0;
				bitmap= stormBitmaps;
			}else if(type==2){//雨点
				bitmap= rainBitmaps;
				max=80;
				time=60;
				// Matches the 960 height of the particle rect set in Init.
				particle.line= 960;
				particle.dir=1;
			}else if(type==3){//雪
				max=40;
				time=120;
				particle.dir=1;
				particle.line= 960;
				bitmap= snowBitmaps;
			}else if(type==4){//花瓣
				bitmap= null;
				petal= new LPetal(40,10,viewpoint);
			}else if(type==5){//无效果
				
			}else if(type==6||type==7){//阳光，7为镜像
				// Loads frames title/sunshine/1.png to 22.png.
				Bitmap[] bmps= new Bitmap[22];
				for(int i=0;i<bmps.length;i++){
					bmps[i]= RF.LoadRes(new StringBuilder("title/sunshine/").append((i+1)).append(".png").toString());
				}
				sunshine= new IAnim(bmps,71);
				sunshine.isLoop=true;
				sunshine.setSpeed(10);
				sunshine.sanim.opacity= 0f;
				sunshine.statr();
				sunshine.isLoop= true;
				// Waits, fades in fully while zooming to 1.5, waits, then fades to half while
				// zooming back to 1.
				sunshine.sanim.addAction(IPlane.action.wait, 90);
				sunshine.sanim.addAction(IPlane.action.fade, 1f, 90);
				sunshine.sanim.addAction(IPlane.action.zoom, 1.5f, 1.5f, 90);
				sunshine.sanim.addAction(IPlane.action.wait, 90);
				sunshine.sanim.addAction(IPlane.action.fade, 0.5f, 90);
				sunshine.sanim.addAction(IPlane.action.zoom, 1.0f, 1.0f, 90);
				sunshine.sanim.mirror= (type==7)?true:false;
			}else{
				bitmap= null;
			}
			// The particle is reconfigured only when a frame set was chosen.
			if(bitmap!=null){
				particle.changeParticle(bitmap, max, time ,0,viewpoint);
			}
		}
	}
	public void Init(){
		storm_init();
		snow_init();
		rain_init();
		// The bitmaps are loaded first, and the particle starts with one blank frame over a
		// 540x960 area.
		particle= new IParticle(new Bitmap[]{this.null_bitmap},1,1,0,viewpoint);
		particle.rect= new RectF(0,0,540,960);
	}
	public void update(){
		if(this.type!=0){
			if(particle!=null)
				particle.update();
			if(petal!=null)
				petal.update();
			if(sunshine!=null)
				sunshine.update();
		}
	}
	public void dispose(){
		// The bitmaps are recycled only when the particle exists, that is, after Init has run.
		if(particle!=null){
			this.null_bitmap.recycle();
			null_bitmap=null;
			rainBitmaps[0].recycle();
			rainBitmaps=null;
			snowBitmaps[0].recycle();
			snowBitmaps=null;
			stormBitmaps[0].recycle();
			stormBitmaps[1].recycle();
			stormBitmaps[2].recycle();
			stormBitmaps=null;
			particle.dispose();
			particle= null;
		}
		if(petal!=null)petal.dispose();
		if(sunshine!=null)sunshine.dispose();
	}
}
