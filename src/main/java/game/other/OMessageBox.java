/*
 * Shows a modal dialog over a full-screen mask: a 312×238 panel centred on a 480×800 layout
 * holding a title, a message and OK and cancel buttons, with an optional close button. All parts
 * zoom in together when the box is built. update() is polled each frame: OK sets status 1, and
 * cancel or close sets 2. Each of these disposes every sprite and then calls end if it is set.
 * update returns digFlag, which turns false on dispose, when end is null, and true otherwise.
 */
package game.other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.root.RF;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息框类
 */
public class OMessageBox {
	
	/**
	 * -1 创建
	 * 1 确定
	 * 2 取消
	 */
	public int status;
	
	ISprite back; // 消息框背景
	
	public ISprite messageBox; // 消息框
	
	public IButton okButton; // 确认按钮
	
	public IButton canleButton; // 取消按钮
	
	public IButton closeButton; // 关闭按钮
	
	public ISprite titleISprite; // 标题
	
	public ISprite msgISprite;
	
	/**
	 * Runs after dispose; OK passes status (1), and cancel and close pass null.
	 */
	public OEndDo end;
	
	public Object tag;
	
	public List<Object> zoomList;
	
	/**
	 * True from construction until dispose.
	 */
	public boolean digFlag;
	
	public void initBack() {
		back = RF.MakerMask(9999);
	}
	
	
	/**
	 * The panel must exist before the title, message and buttons because they are positioned from
	 * messageBox, and the OK button must exist before the cancel button because cancel uses
	 * okButton's size.
	 */
	public OMessageBox(String title,String msg,String okMsg,String canleMsg) {
		this.initBack();
		digFlag = true;
		back.visible = true;
		drawMessageBox();
		drawTitle(title);
		drawMsg(msg);
		drawOkButton(okMsg);
		drawCanleButton(canleMsg);
		status = -1;
		startZoom(); // 开始缩放效果
	}
	
	// 缩放
	public void startZoom() {
		zoomList = new ArrayList<Object>();
		zoomList.add(messageBox);
		zoomList.add(canleButton);
		zoomList.add(closeButton);
		zoomList.add(okButton);
		zoomList.add(titleISprite);
		zoomList.add(msgISprite);
		RF.windowsZoom(zoomList);
	}
	
	// 显示关闭按钮
	public void showCloseButton() {
		// Meant to be called after construction; it sits 40 px from the panel's right edge and 22
		// px below its top, at z 10005, above the other parts at 10000 to 10001.
		closeButton = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		closeButton.setZ(10005);
		closeButton.setX(messageBox.x + messageBox.width - 40);
		closeButton.setY(messageBox.y+22);
		closeButton.click = new ISound("sound/close.wav",60);
	}
	
	// 绘制消息框
	public void drawMessageBox() {
		messageBox = new ISprite(IBitmap.CBitmap(312, 238));
		// Centres the panel: (480 - 312) / 2 = 84 and (800 - 238) / 2 = 281.
		messageBox.x = (480 - messageBox.width) / 2;
		messageBox.y = (800 - messageBox.height) / 2;
		messageBox.setZ(10000);
		messageBox.drawBitmap(RF.LoadRes("messageBox/back.png"), 0, 0, true);
	}
	
	// 绘制标题
	public void drawTitle(String title) {
		titleISprite = new ISprite(IBitmap.CBitmap(212, 30));
		// Centres the title strip over the panel: 84 + 156 - 106 = 134.
		titleISprite.x = (messageBox.x + messageBox.width / 2 - titleISprite.width / 2);
		titleISprite.y = (messageBox.y + 10);
		int ox = titleISprite.width / 2 - IFont.GetWidth(title, 20) / 2;
		titleISprite.drawText("\\s[20]\\c[255,255,255]"+title, ox, 0, 2,RF.gc1());
		titleISprite.setZ(10001);
	}
	
	// 绘制信息
	public void drawMsg(String msg) {
		msgISprite = new ISprite(IBitmap.CBitmap(290, 160));
		msgISprite.x = (messageBox.x + 25);
		msgISprite.y = (messageBox.y + 60);
		String c = RF.colorToString(RF.getDefColorText());
		msgISprite.drawText("\\s[18]\\c["+c+"]" + msg, 0, 0, true, 240);
		msgISprite.setZ(10001);
	}
	
	// 绘制确定按钮
	public void drawOkButton(String okmsg) {
		okButton = new IButton(RF.LoadRes("messageBox/button_ok_0.png"),
				RF.LoadRes("messageBox/button_ok_1.png"),"  ",null,false);
		// OK ends 10 px before cancel; with a 100 px button, OK is at 84 + 312 - 220 = 176 and
		// cancel at 286.
		okButton.setX(messageBox.x + messageBox.width - okButton.width() * 2 - 20);
		okButton.setY(messageBox.y + messageBox.height - okButton.height() - 10);
		okButton.setZ(10001);
		okButton.getText().drawText("\\s[15]\\c[255,255,255]" + okmsg, okButton.width() / 2 - IFont.GetWidth(okmsg, 15) / 2, 12, 2, RF.gc1());
	}
	
	// 绘制取消按钮
	public void drawCanleButton(String canlemsg) {
		canleButton = new IButton(RF.LoadRes("messageBox/button_cancel_0.png"),
				RF.LoadRes("messageBox/button_cancel_1.png"),"  ",null,false);
		canleButton.setX(messageBox.x + messageBox.width - okButton.width() - 10);
		canleButton.setY(messageBox.y + messageBox.height - okButton.height() - 10);
		canleButton.setZ(10001);
		canleButton.getText().drawText("\\s[15]\\c[255,255,255]" + canlemsg, canleButton.width() / 2 - IFont.GetWidth(canlemsg, 15) / 2, 12, 2,RF.gc2());
		// Empty cancel text makes a single-button box: cancel is hidden and OK takes its slot.
		if(canlemsg.equals("")) {
			canleButton.setVisible(false);
			okButton.setX(canleButton.getX());
		}
		canleButton.click = new ISound("sound/close.wav",60);
	}
	
	// 确定按钮的update
	public void okButtonUpdate() {
		okButton.update();
		if(okButton.isClick()) {
			status = 1;
			// dispose nulls the buttons before end runs, so the remaining checks in this frame's
			// update skip them.
			this.dispose();
			if(end != null) {
				end.endDo(status);
			}
		}
	}
	
	/**
	 * 取消按钮的update; the close button ends the box the same way.
	 * */
	public void canleButtonUpdate(IButton button) {
		// Shared by the cancel and close buttons, which both end the box with status 2.
		button.update();
		if(button.isClick()) {
			status = 2;
			this.dispose();
			if(end != null) {
				end.endDo(null);
			}
		}
	}
	
	// 销毁
	public void dispose() {
		// Each field is null-checked and then cleared, so a second dispose does nothing more than
		// reset digFlag.
		if(back != null) {
			back.dispose();
			back = null;
		}
		if(messageBox != null) {
			messageBox.dispose();
			messageBox = null;
		}
		if(okButton != null) {
			okButton.dispose();
			okButton = null;
		}
		if(canleButton != null) {
			canleButton.dispose();
			canleButton = null;
		}
		if(titleISprite != null) {
			titleISprite.dispose();
			titleISprite = null;
		}
		if(msgISprite != null) {
			msgISprite.dispose();
			msgISprite = null;
		}
		if(closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}
		this.digFlag = false;
	}
	
	/**
	 * Buttons are checked in the order OK, cancel, close; once one of them disposes the box, the
	 * later null checks skip the rest.
	 */
	public boolean update() {
		if(okButton != null) {
			okButtonUpdate();
		}
		if(canleButton != null) {
			canleButtonUpdate(canleButton);
		}
		if(closeButton != null) {
			canleButtonUpdate(closeButton);
		}
		// 如果end为空那么返回消息结束标记，否则返回true
		return end == null ? digFlag : true;
	}
	
}
