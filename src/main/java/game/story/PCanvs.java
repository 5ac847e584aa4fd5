/*
 * Holds the drawable state of a story scene inside one 480x800 viewport: pictures, animations,
 * half-images, the tips banner, message, choice box, weather and the PHeart gauge. Update moves
 * all of them forward once per frame. Screen shake is computed in UpdateShack and applied as a
 * random offset by updateViewPort. A flash is a full-screen sprite whose opacity updateFalsh
 * brings down to zero. Dispose releases everything and sets isDispose, so later Update calls do
 * nothing.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.scene.SStory;

import java.util.Random;

public class PCanvs {
	public IViewport viewport;
	public ISprite[] pics;
	public IAnim[]  anims;
	public ISprite  tips;
    public PHalf[]  halfs;
    private ISprite flashSprite;
    private Bitmap  nBitmap;
	public PMessage message;
	public PChoice  pChoice;
	private PWeather weather;
	public  PHeart  ht;
	private Random  rand;
	private float   ShakePower;
	private float   ShakeSpeed;
	private float   ShakeDuration;
	float   oldVpX;
	float   oldVpY;
	private int     FlashDuration;
	private float   Shake;
	private float   ShakeDirection;
	boolean StartShake;
	int socre;
	 
	/**
	 * Looks the file up in the scene's cache and loads it with RF.LoadPark only on a miss, storing
	 * the result for the next call.
	 */
	public Bitmap getCache(String fName){
		Bitmap cBitmap=main.cache.get(fName);
		if(cBitmap==null){
			cBitmap=RF.LoadPark(fName,2);
			main.cache.put(fName, cBitmap);
		}		
		return cBitmap;
	}
	public void setTips(String name,String text){
		tips.clearBitmap();
		tips.drawBitmap(RF.LoadRes("mission/story/tips.png"), 0, 0, true);
		name=ISprite.toRegular(name);
		text=ISprite.toRegular(text);
		tips.drawText("\\s[18]"+name, 25, 10, 2, IColor.Black());
		tips.drawText("\\s[18]"+text, 25, 40, 2, IColor.Black());
		tips.updateBitmap();
		tips.visible=true;
		tips.opacity=1.0f;
		tips.pauseAnim();
		// The banner is 74 pixels high, so y -74 sits just above the top edge. The queued actions
		// run in order: a move from that position, a 400 wait, a move back to -74, then a fade to
		// 0.
		tips.addAction(IPlane.action.move, 0, -74, 0, 15, 50);
		tips.addAction(IPlane.action.wait, 400);
		tips.addAction(IPlane.action.move, 0, -74, 50);
		tips.addAction(IPlane.action.fade, 0, 50);
		
	}
	public void Update(){
		if(isDispose)return;
		for(int i=0; i<anims.length; i++){
			if(anims[i]!=null)anims[i].update();
		}
		ht.update();
		pChoice.Update();
		// UpdateShack must run before updateViewPort, which applies the Shake value just computed.
		UpdateShack();
		updateFalsh();
		UpdateWeather();
		updateViewPort();
		message.updateDraw();
		for(int i=0; i<halfs.length; i++){
			if(halfs[i]!=null)halfs[i].update();
		}
	}
	public void updateViewPort(){
		int tt;
		// Once Shake is 0, the saved origin is restored a single time, guarded by StartShake.
		if(Shake==0){
			if(StartShake){
				StartShake=false;
				viewport.ox=oldVpX;
				viewport.oy=oldVpY;
			}
			return ;
		}
		// Each axis gets +Shake or -Shake according to the parity of a random draw: with origin 0
		// and Shake 3, ox is either 3 or -3.
		tt=rand.nextInt(10);
		viewport.ox=oldVpX+(tt%2==0?Shake:(Shake*-1));
		tt=rand.nextInt(10);
		viewport.oy=oldVpY+(tt%2==0?Shake:(Shake*-1));
	}
	boolean isDispose;
	SStory main;
	public PCanvs(SStory story){
		main=story;
		nBitmap=IBitmap.CBitmap(1, 1);
		rand=new Random();
		flashSprite=new ISprite(IBitmap.CBitmap(10, 10));
		// Z 8599 puts the flash above the tips banner at 100; StatFlash stretches its 10x10 bitmap
		// by 48 and 80 to 480x800.
		flashSprite.setZ(8599);
		viewport=new IViewport(0,0, 480, 800);
		pics=new ISprite[50];
		anims=new IAnim[100];
		tips=new ISprite(480,74,IColor.Transparent());
		tips.setZ(100);
		halfs=new PHalf[50];
		message=new PMessage();
		pChoice=new PChoice();
		ht=new PHeart(380,10,8000);
		// ShakeInit reads viewport and WeatherInit passes it on, so both must come after the
		// viewport is created.
		ShakeInit();
	    FlashInit();
	    WeatherInit();
	    socre=0;
	}
	/**
	 * Sets isDispose so that Update returns at once, since the arrays and parts are null after
	 * this.
	 */
	public void Dispose(){
		int i;
		for(i=0; i<pics.length; i++)
			if(pics[i]!=null){pics[i].dispose();pics[i]=null;}
		pics=null;
		for(i=0; i<halfs.length; i++)
			if(halfs[i]!=null){halfs[i].dispose();halfs[i]=null;}
		halfs=null;
		for(i=0; i<anims.length; i++)
			if(anims[i]!=null){anims[i].dispose();anims[i]=null;}
		anims=null;
		flashSprite.dispose(); flashSprite=null;
		pChoice.Dispose(); pChoice=null;
		weather.dispose(); weather=null;
		nBitmap.recycle(); nBitmap=null;
		viewport.dispose();
		message.dispose();
		message=null;
		isDispose=true;
		ht.dispose();
		tips.dispose();
		ht=null;
	}
	/**
	 * Disposes only the pictures. Anims, halfs, message and ht stay, while shake, flash, weather
	 * and choice restart from scratch.
	 */
	public void Clear(){
		int i;
		for(i=0; i<pics.length; i++)
			if(pics[i]!=null){pics[i].dispose();pics[i]=null;}
		ShakeInit();
	    FlashInit();
		weather.dispose();
		weather = null;
		WeatherInit();
		pChoice.Dispose();
		pChoice=new PChoice();
		flashSprite.opacity=0.0f;
	}
	public void FadeOut()
	{
		for(int i=0; i<pics.length; i++){
		   if(pics[i]!=null)pics[i].fadeTo(0,30);
		}
	    pChoice.CloseChoice();
	}
	/**  ******************************** 震动函数 ******************************* */
	private void ShakeInit()
	{
	    // The current viewport origin becomes the rest position.
	    oldVpX = viewport.ox;
	    oldVpY = viewport.oy;
	    ShakePower = 0f;
	    ShakeSpeed = 0f;
	    ShakeDuration = 0f;
	    ShakeDirection = 1.0f;
	    Shake = 0f;
	}
	/**  ******************************** 闪光函数 ******************************* */
	public void FlashInit() { FlashDuration = 0; }

	/**  ******************************** 震动1 ******************************* */
	/**震动视图
	*@param PPower 功率
	*@param PSpeed 速度
	*@param PDuration 持续时间
	*/
	public void StartShack(int PPower, int PSpeed, int PDuration)
	{
	    ShakePower = PPower;
	    ShakeSpeed = PSpeed;
	    ShakeDuration = PDuration;
	    oldVpX = viewport.ox;
	    oldVpY = viewport.oy;
	    // StartShake lets updateViewPort put the origin back once the shake ends. A PDuration of
	    // -1 shakes without end, since UpdateShack never counts it down.
	    StartShake=true;
	}

	/**  ******************************** 天气 ******************************* */
	/**
	* 使用指定的天气类型开始天气变化
	* @param weatherType
	*/
	public void StartWeather(int weatherType)
	{
	    WeatherInit();
	    weather.SetWeatherType(weatherType);
	}
	/**  ******************************** 天气2 ******************************* */
	/**在每帧中调用*/
	public void UpdateWeather() { weather.update(); }
	public void WeatherInit()
	{
	    if (weather != null) {
	        weather.dispose();
	        weather = null;
	    }
	    weather = new PWeather(0,40,0, 0, viewport);
	    weather.Init();
	}
	private void updateFalsh(){
		if(FlashDuration>=1){
		      float d = FlashDuration*1.0f;
		      // Multiplying by (d-1)/d while d counts down gives a straight fade: duration 3 from
		      // opacity 1 gives 0.667, 0.333, then 0.
		      flashSprite.opacity=(flashSprite.opacity*(d - 1)) / d;
		      FlashDuration--;
		 }
	}
	/** ******************************** 闪光1 ******************************* */
	/**开启屏幕闪光
	*@param color 颜色
	*@param duration 持续时间
	*/
	public void StatFlash(IColor color, int duration)
	{
	     flashSprite.zoomX=48.0F;
	     flashSprite.zoomY=80.0F;
	     flashSprite.drawRect(new Rect(0,0,10,10), color);
	     flashSprite.updateBitmap();
	     flashSprite.opacity=1;
	     flashSprite.visible=true;
		 FlashDuration=duration;
	}
    public void UpdateShack()
    {
    	// Runs while frames are left, while the offset is not back at 0, or without end for a
    	// duration of -1.
    	if (ShakeDuration >= 1.0f || Shake != 0 || ShakeDuration == -1.0F)
    	{
        // Power 5 and speed 2 give a step of 1 per frame: the offset climbs to 11, passes 10
        // (twice the power) and turns, then falls until it passes -10.
        float delta = (ShakePower * ShakeSpeed * ShakeDirection) / 10.0f;
        // The offset drops to 0 when a step on the last frame would cross zero.
        if ((ShakeDuration!=-1.0f&&ShakeDuration <= 1.0f)&&(Shake * (Shake + delta) < 0.0f))
            Shake = 0f;
        else
             Shake += delta;
        // The direction flips when the offset is beyond twice the power, so the
        // swing turns back.
        if (Shake > ShakePower * 2) ShakeDirection = -1.0f;
        if (Shake < -ShakePower * 2) ShakeDirection = 1.0f;
        if (ShakeDuration >= 1.0f) ShakeDuration -= 1.0f;
        // An offset that lands on exactly 0 with frames left is nudged to 1, since updateViewPort
        // treats a 0 offset as stopped and restores the origin.
        if (Shake == 0.0f && ShakeDuration >= 1.0f)  Shake = 1.0f;
    	}
    }
}
