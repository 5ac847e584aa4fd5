/*
 * Shows an informational activity with no rewards: a title and description panel, a background,
 * and an overlay with cof.msg2 and the time left until the end time. init only builds the sprites.
 * The overlay is first drawn by update, which redraws it on the first call and then once every 31
 * calls, and always returns false.
 */
package game.activity;

import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.conf.CActivity;
import game.root.RF;
import game.root.RV;
import game.scene.SActivity;

public class AType3 extends ABase {
	
	CActivity.actItem cof;
	
	public AType3(CActivity.actItem cof){
		this.cof = cof;
	}
	
	ISprite backSprite;
	ISprite textSprite;
	ISprite draw;
	//初始化
	public void init(SActivity main){
		initTextSprite();
		backSprite = new ISprite(RF.LoadRes("activity/type3/back.png"));
		backSprite.setZ(20);
		backSprite.x = 25;
		backSprite.y = 365;
		draw = new ISprite(backSprite.width,backSprite.height,IColor.Transparent());
		draw.x = backSprite.x;
		draw.y = backSprite.y;
		draw.setZ(25);
	}
	
	//更新倒计时显示
	private void updateDraw(){
		draw.clearBitmap();
		draw.drawText("\\s[20]"+cof.msg2,220, 100, 2,IColor.Black());
		// RF.makerTimeAll formats the remaining seconds, and the text is right-aligned with a 10
		// px margin.
		String str=RF.makerTimeAll(cof.eTime-RV.time)+"后结束";
		int w = IFont.GetWidth(str, 18);
		draw.drawText("\\s[16]\\c[0,0,0]"+str, draw.width-w-10, 370);
		draw.updateBitmap();
	}
	
	//初始化文本框
	public void initTextSprite(){
		textSprite = new ISprite(428,118,IColor.Transparent());
		textSprite.x = 27;
		textSprite.y = 248;
		textSprite.setZ(15);
		String nameString = cof.name;
		String msgString = cof.msg;
		int drawX = textSprite.width/2-IFont.GetWidth(nameString, 18)/2;
		int drawY = 7;
		textSprite.drawText("\\c[210,70,8]\\s[18]" + nameString, drawX,drawY, 0, null);
		String colString = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+colString+"]\\s[15]" + msgString, 14,33, 0, null,true,400);
		textSprite.updateBitmap();
	}
	
	/**
	 * Starts at zero so the first update draws the overlay at once.
	 */
	int wait=0;
	//更新数据
	public boolean update(){
		if(wait<=0){
			updateDraw();
			wait=30;
		}else wait--;
		return false;
	}
	
	//资源回收
	public void dispose(){
		backSprite.dispose();
		textSprite.dispose();
		draw.dispose();
	}
	
}
