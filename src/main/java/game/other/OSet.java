/*
 * Shows a settings dialog with music and sound toggles, a group-number label and a link button.
 * The constructor lays everything out over the centered panel. update is called each frame; it
 * flips a toggle on a released touch over its switch and saves the choice at once. Clicking close
 * disposes the sprites and fires end; clicking the link button opens the configured web address
 * and makes update return false.
 */
package game.other;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.root.RF;
import game.root.RV;

public class OSet {
	ISprite zz=RF.MakerMask(999),back;
	IButton close,sns;
	ISprite draw,musicSwitch,soundSwitch;
	/**
	 * Switch images: the saved music and sound values, 0 or 1, index this array directly.
	 */
	Bitmap bs[];
	public OEndDo end;
	public OSet(){
		zz.visible=true;
		back=new ISprite(RF.LoadRes("self/set/back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close=new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x+back.width-38);
		close.setY(back.y+10);
		close.click=new ISound("sound/close.wav",60);
		
		draw=new ISprite(back.width,back.height,IColor.Transparent());
		draw.x=back.x;
		draw.y=back.y;
		draw.setZ(1002);
		draw.clearBitmap();
		draw.drawText("\\s[20]"+RF.gc4().TColor()+"音乐", 95, 80);
		draw.drawText("\\s[20]"+RF.gc4().TColor()+"音效", 250, 80);
		draw.drawText("\\s[20]"+RF.gc4().TColor()+"官方QQ群："+RV.severConf.qqqun, 15, 225);
		draw.updateBitmap();
		
		bs=new Bitmap[]{
			RF.LoadRes("self/set/sw_0.png"),
			RF.LoadRes("self/set/sw_1.png")
		};
		
		musicSwitch=new ISprite(bs[RV.saveData.music]);
		musicSwitch.setZ(1004);
		musicSwitch.x=back.x+20;
		musicSwitch.y=back.y+80;
		
		soundSwitch=new ISprite(bs[RV.saveData.sound]);
		soundSwitch.setZ(1004);
		soundSwitch.x=back.x+180;
		soundSwitch.y=back.y+80;
		
		sns=new IButton(
			RF.LoadRes("self/set/button_sns_0.png"),
			RF.LoadRes("self/set/button_sns_1.png")
		);
		sns.setZ(1005);
		sns.setX(back.x+(back.width-sns.width())/2);
		sns.setY(back.y+140);
	}
	public boolean update(){
		boolean isdig=true;
		sns.update();
		if(sns.isClick()){
			MainActivity.OpenUrl(RV.severConf.web);
			return false;
		}
		close.update();
		if(close.isClick())
			dispose();
		
		// Clearing OnTouchUp consumes the release so it is not handled again; the else-if lets
		// only one switch change per touch.
		if(this.musicSwitch.isSelected()&& IInput.OnTouchUp){
			IInput.OnTouchUp=false;
			RV.saveData.music=RV.saveData.music==1?0:1;
			RV.saveData.save();
			// Restarts the background music at volume 0 when it is off or 75 when it is on.
			IAudio.StartBGM("music/bgm_map.mp3",RV.saveData.music*75);
			this.musicSwitch.setBitmap(bs[RV.saveData.music]);
			
		}else if(this.soundSwitch.isSelected()&& IInput.OnTouchUp){
			RV.saveData.sound=RV.saveData.sound==1?0:1;
			RV.saveData.save();
			IInput.OnTouchUp=false;
			this.soundSwitch.setBitmap(bs[RV.saveData.sound]);
		}
		return isdig;
	}
	public void dispose(){
		zz.dispose();
		back.dispose();
		close.dispose();
		sns.dispose();
		draw.dispose();
		musicSwitch.dispose();
		soundSwitch.dispose();
		if(end!=null){
			end.endDo(null);
			end=null;
		}
		
		// The bitmaps are recycled only after musicSwitch and soundSwitch, which show them, are disposed.
		bs[0].recycle();
		bs[1].recycle();
		bs=null;
	}

}
