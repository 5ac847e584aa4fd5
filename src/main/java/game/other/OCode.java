/*
 * Shows a modal dialog where the player types an activation code and redeems it for items. The
 * constructor builds a mask, a panel centred in a 480x800 area, a close button, a text box and a
 * get button. update runs each frame: tapping the text box opens the platform text input, get
 * sends the code through codeEvent, and a successful reply opens an OGetItem that then takes over
 * input.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.List;

import org.json.JSONException;

public class OCode {
	public OEndDo end;
	ISprite maskSprite;
	ISprite back;
	IButton close;
	IButton get;
	
	ISprite text;
	
	String code;
	public OCode(){
		maskSprite = RF.MakerMask(999);
		maskSprite.visible = true;
		
		back = new ISprite(RF.LoadRes("self/code/back.png"));
		back.setZ(1000);
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x+back.width-38);
		close.setY(back.y+10);
		close.click = new ISound("sound/close.wav",60);
		
		code = "";
		text = new ISprite(146, 30, IColor.Transparent());
		text.x = back.x+30;
		text.y = back.y+70;
		text.setZ(1003);
		updateText();
		
		get = new IButton(RF.LoadRes("self/code/button_get_0.png"), RF.LoadRes("self/code/button_get_1.png"));
		get.setX(back.x+210);
		get.setY(back.y+70);
		get.setZ(1004);
	}
	private void updateText(){
		text.clearBitmap();
		text.drawBitmap(RF.LoadRes("self/code/text.png"), 0, 0, true);
		int w = IFont.GetWidth(code, 16);
		text.drawText("\\s[16]"+code, (text.width-w)/2, 5);
		text.updateBitmap();
	}
	OGetItem gItem;
	public boolean update(){
		// While the reward popup's update returns true, the dialog's own controls are not polled.
		if(gItem!=null){
			if(gItem.update()){
				return true;
			}
		}
		close.update();
		
		if(close.isClick()){
			dispose();
		}else{
			//检测是否点击控件
			if(text.isSelected()&&IInput.OnTouchUp){
				// Clears the touch-up flag so the same tap is not handled again by later code.
				IInput.OnTouchUp = false;
				//点击
				MainActivity.InputText("请输入激活码", new MainActivity.inputOver() {
					public void endInput(String inputString) {
						code = inputString;
						updateText();
					}
				}, 1);
			}
			get.update();
			if(get.isClick()){
				//领取激活码奖励
				if(code.length()<=0){
					MainActivity.ShowToast("请输入激活码");
				}else{
					RV.rTask.runTask(codeEvent);
				}
			}
		}
		return true;
	}
	RT.Event codeEvent = new RT.Event() {
		List<DItemTransf> get;
		@Override
		public boolean event() {
			get = null;
			try {
				// A JSONException leaves get null, so the callback opens no reward popup.
				get = LGameInterface.cCode(code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(get!=null){
				gItem = new OGetItem(get, "激活码领取成功");	
			}
			return false;
		}
	};
	public void dispose(){
		text.dispose();
		close.dispose();
		back.dispose();
		maskSprite.dispose();
		get.dispose();
		text.dispose();
		// end is cleared after it is notified, so a later dispose does not call it a second time.
		if(end!=null){
			end.endDo(null);
			end=null;
		}
	}
}
