/*
 * Shows a rules panel over a dark mask with a close button. The owner calls update each frame
 * until it returns false, which follows a click on close and the disposal of all three sprites.
 */
package game.other;

import meltera.rt.IButton;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.root.RF;

/**规则窗体*/
public class ORules {
	
	boolean isdig=true;
	
	// 黑幕
	ISprite zzISprite;
	
	ISprite backISprite;
	
	IButton closeButton;
	
	public ORules(){
		
		initZZ();
		
		initBack();
		
		initCloseButton();
	}
	
	// 黑幕
	public void initZZ(){
		zzISprite = RF.MakerMask(9999);
		zzISprite.x = 0;
		zzISprite.y = 0;
		zzISprite.visible = true;
	}
	
	// 背板
	public void initBack(){
		backISprite = new ISprite(RF.LoadRes("recycle/back_rules.png"));
		backISprite.x = 480/2 - backISprite.width/2;
		// Centers the panel on a 480x800 screen.
		backISprite.y = 800/2 - backISprite.height/2;
		backISprite.setZ(10000);
	}
	
	// close按钮
	public void initCloseButton(){
		
		closeButton = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		// Puts the button's right edge 10 pixels past the panel's right edge.
		closeButton.setX(backISprite.x + backISprite.width - closeButton.width()+10);
		closeButton.setY(backISprite.y + 5);
		closeButton.setZ(10001);
		closeButton.click = new ISound("sound/close.wav",60);
	}
	
	// 更新close按钮
	public void updateCloseButton(){
		
		if(closeButton!=null){
			
			closeButton.update();
			
			if(closeButton.isClick()){
				dispose();
			}
		}
	}
	
	public boolean update(){
		
		updateCloseButton();
		
		return isdig;
	}
	
	// 释放
	public void dispose(){
		
		zzISprite.dispose();
		backISprite.dispose();
		closeButton.dispose();
		
		isdig = false;
	}
}
