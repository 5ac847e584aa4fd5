/*
 * Shows a PVP victory dialog with a dark mask, a backing panel, a rotating light behind it, a row
 * with two rank values, a line of reward text, a looping arrow animation and an OK button. The
 * constructor places every sprite relative to the panel and then draws the texts. The owner calls
 * update each frame until it returns false. That happens once OK has been clicked, which disposes
 * everything and notifies end.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.root.RF;

public class OPvpSuccess {

	/**
	 * Stays true while the dialog is shown; dispose sets it false, and update returns it so the
	 * owner knows when to stop.
	 */
	boolean isdig=true;
	// 黑幕
 	ISprite	zzISprite;
 	IAnim upAnim;
	
	ISprite backISprite;
	
	ISprite changeSprite,getISprite;
	
	ISprite roteISprite;
	
	IButton OKbutton;
	
	/**
	 * Optional callback; dispose calls endDo(null) on it when it is set.
	 */
	public OEndDo end;
	
	public OPvpSuccess(int mc1, int mc2, String getString) {
		
		// Order matters: initBack must run before the sprites placed against backISprite, and
		// initChangeSprite must run before initGetIsprite and initAnim, which read changeSprite's
		// position.
		initZZ();
		
		initBack();
		
		initChangeSprite();
		
		initGetIsprite();
		
		initRoteIsprite();
		
		initButton();
		
		initAnim();
		
		drawChangeSprite(mc1, mc2);
		
		drawGetSptite(getString);
	}
	
 	public void initAnim(){
 		
 		Bitmap[] bmp = new Bitmap[4];
 		
 		for (int i = 0; i < bmp.length; i++) {
			
 			bmp[i] = RF.LoadRes("levelUp/b_arrow_"+i+".png");
		}
 		
 		upAnim = new IAnim(bmp,10004);
 		
 		upAnim.isLoop = true;
 		
 		// Centers the animation's first frame over changeSprite, so the arrow sits between the two
 		// rank columns.
 		upAnim.setXY(changeSprite.x+changeSprite.width/2-upAnim.sanim.width/2,changeSprite.y+changeSprite.height/2- upAnim.sanim.height/2);
 		
 		upAnim.statr();
 		upAnim.setSpeed(5);
 	}
	
	public boolean update(){
		
		if(upAnim!=null) upAnim.update();
		
		updateOkButton();
		
		return isdig;
	}
	
	// 初始化变名次精灵
	public void initChangeSprite(){
		
		changeSprite  = new ISprite(329,48,IColor.Transparent());
		changeSprite.x = backISprite.x+backISprite.width/2 - changeSprite.width/2;
		changeSprite.y = backISprite.y + 210;
		changeSprite.setZ(10001);
	}
	
	// 绘制变名次精灵
	public void drawChangeSprite(int lv1, int lv2){
		changeSprite.clearBitmap();
		String nowMcString = "名次：" + lv1;
		String tarString = "名次：" + lv2;
		// The 329-pixel sprite is split into quarters: the first rank is centered on x=82 (329/4)
		// and the second on x=246 (164+82); each number is drawn 60 pixels right of its label.
		int x = changeSprite.width/4 - IFont.GetWidth(nowMcString, 18)/2;
		int y = changeSprite.height/2 - IFont.GetHeight(tarString, 18)/2;
		changeSprite.drawText("\\c[241,241,241]\\s[18]名次", x, y, 2, new IColor(81, 74, 73));
		changeSprite.drawText("\\c[241,241,241]\\s[18]"+lv1, x+60, y, 0, null);
		x = changeSprite.width/2 + changeSprite.width/4 - IFont.GetWidth(tarString, 18)/2;
		changeSprite.drawText("\\c[241,241,241]\\s[18]名次", x, y, 2, new IColor(81, 74, 73));
		changeSprite.drawText("\\c[241,241,241]\\s[18]"+lv2, x+60, y, 0, null);
		changeSprite.updateBitmap();
	}
	
	// 初始化 旋转光
	public void initRoteIsprite(){
		roteISprite = new ISprite(RF.LoadRes("PVP/PVPwin/anmi.png"));
		roteISprite.x = backISprite.x+backISprite.width/2 - roteISprite.width/2;
		// The fixed negative y lets the light overflow the top edge; z 9999 keeps it above the
		// mask (9998) and below the panel (10000).
		roteISprite.y = -38;
		roteISprite.setZ(9999);
		
		roteISprite.startRotate(1f);
	}
	
	// 绘制 获得奖励
	public void drawGetSptite(String disString){
		getISprite.clearBitmap();
		int x = getISprite.width/2 - IFont.GetWidth(disString, 18)/2;
		int y = getISprite.height/2 - IFont.GetHeight(disString, 18)/2;
		getISprite.drawText("\\c[241,241,241]\\s[18]"+disString, x, y, 0, null);
		getISprite.updateBitmap();
	}
	
	// 初始化 获得奖励
	public void initGetIsprite(){
		getISprite = new ISprite(329,55,IColor.Transparent());
		getISprite.x = changeSprite.x;
		// Reward text sits 47 pixels below the rank row and shares its x.
		getISprite.y = changeSprite.y+47;
		getISprite.setZ(10001);
	}
	
	// 初始化黑幕
	public void initZZ(){
		zzISprite = RF.MakerMask(9998);
		zzISprite.visible = true;
	}
	
	// 初始化背板
	public void initBack(){
		backISprite = new  ISprite(RF.LoadRes("PVP/PVPwin/back.png"));
		int x = 480/2 - backISprite.width/2;
		int y = 150;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(10000);
	}
	
	// 初始化 ok按钮
	public void initButton(){
		OKbutton = new IButton(RF.LoadRes("PVP/PVPwin/button_ok_0.png"), RF.LoadRes("PVP/PVPwin/button_ok_1.png"));
		OKbutton.setX(backISprite.x + backISprite.width/2 - OKbutton.width()/2);
		// Centered horizontally, with its bottom edge 20 pixels above the panel's bottom edge.
		OKbutton.setY(backISprite.y + backISprite.height-OKbutton.height()-20);
		OKbutton.setZ(10002);
	}
	
	// 更新 OK 按钮
	public void updateOkButton(){
		if(OKbutton!=null){
			OKbutton.update();
			if(OKbutton.isClick()){
				dispose();
			}
		}
	}
	
	/**
	 * The null checks let it release whatever was built; it ends by clearing isdig and notifying
	 * end.
	 */
	public void dispose(){

		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}

		if (changeSprite != null) {
			changeSprite.dispose();
			changeSprite = null;
		}

		if (getISprite != null) {
			getISprite.dispose();
			getISprite = null;
		}

		if (OKbutton != null) {
			OKbutton.dispose();
			OKbutton = null;
		}
		
		if(upAnim!=null){
			upAnim.dispose();
			upAnim = null;
		}
		
		if (zzISprite != null) {
			zzISprite.dispose();
			zzISprite = null;
		}
		
		if (roteISprite != null) {
			roteISprite.dispose();
			roteISprite = null;
		}
		
		isdig = false;
		
		if(end!=null)end.endDo(null);
	}
}
