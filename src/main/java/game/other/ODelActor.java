/*
 * Modal confirmation dialog for deleting a character: a title, a message, a tappable text field,
 * and OK and cancel buttons. Tapping the field opens system text input, and the returned text is
 * redrawn and stored in textString. OK succeeds only when the text equals the required phrase and
 * then passes 1 to end; cancel passes 0. Both then dispose the dialog, which clears digFlag so
 * update returns false from then on.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.root.RF;

public class ODelActor {

	ISprite mask, backISprite, titleISprite, msgISprite, textISprite;
	IButton oKButton, canleButton;
	public boolean digFlag;
	public String textString;
	public OEndDo end;

	public ODelActor(String titString, String msgString, String okString,
			String canleString) {

		// The mask at 9999 sits just under the dialog at 10000 and its contents at 10001, covering
		// screens drawn at lower layers.
		mask = RF.MakerMask(9999);
		mask.visible = true;
		backISprite = new ISprite(312, 238, IColor.Transparent());
		backISprite.drawBitmap(RF.LoadRes("actorSelect/delActor/back.png"), 0, 0,
				true);
		// Centres the 312x238 panel on the point (240, 400) of the 480x800 screen.
		backISprite.x = 240 - backISprite.width / 2;
		backISprite.y = 400 - backISprite.height / 2;
		backISprite.setZ( 10000);

		textISprite = new ISprite(200, 30, IColor.Transparent());
		int width = backISprite.width / 2 - textISprite.width / 2;
		textISprite.x = backISprite.x + width;
		textISprite.y = backISprite.y + 140;
		textISprite.setZ( 10001);

		digFlag = true;
		drawTitle(titString);
		drawMsg(msgString);
		drawOkButton(okString);
		drawCanleButton(canleString);
		drawText("");

		textString = "";
	}

	public void drawText(String msg) {
		textString = msg;

		textISprite.clearBitmap();

		textISprite.drawBitmap(RF.LoadRes("actorSelect/delActor/inputText.png"), 0,
				0, true);

		// Centres the text horizontally in the 200 px field; empty text gives x = 100.
		int width = textISprite.width / 2 - IFont.GetWidth(msg, 16) / 2;

		textISprite.drawText("\\c[255,255,255]\\s[16]" + msg, width, 2, false, 16);

		textISprite.updateBitmap();
	}

	// 画标题
	public void drawTitle(String title) {

		titleISprite = new ISprite(IBitmap.CBitmap(212, 30));

		titleISprite.x = backISprite.x + 20;
		titleISprite.y = backISprite.y + 15;
		titleISprite.drawText(title, 0, 0, IColor.Black(), 20);
		titleISprite.setZ( 10001);

	}

	// 画内容

	public void drawMsg(String msg) {

		msgISprite = new ISprite(IBitmap.CBitmap(280, 160));

		msgISprite.x = backISprite.x + 25;
		msgISprite.y = backISprite.y + 60;

		String str = "\\s[13]" + RF.gc4().TColor() + msg;

		msgISprite.drawText(str, 0, 0, true, 260);
		msgISprite.setZ( 10001);

	}

	// 画确定按钮

	public void drawOkButton(String okmsg) {

		oKButton = new IButton(RF.LoadRes("actorSelect/delActor/button_ok_0.png"),
				RF.LoadRes("actorSelect/delActor/button_ok_1.png"), "  ", null, false);
		// OK sits two button widths plus 20 px left of the panel's right edge, leaving room for
		// cancel, which sits 10 px in from that edge.
		oKButton.setX(backISprite.x + backISprite.width - oKButton.width() * 2
				- 20);
		oKButton.setY(backISprite.y + backISprite.height
				- oKButton.height() - 10);
		oKButton.setZ( 10001);

		int width = oKButton.width() / 2 - IFont.GetWidth(okmsg, 15) / 2;

		oKButton.getText().drawText("\\s[15]\\c[0,0,0]" + okmsg, width, 8, 2,
				IColor.White());

	}

	// 画取消按钮

	public void drawCanleButton(String canlemsg) {

		canleButton = new IButton(
				RF.LoadRes("actorSelect/delActor/button_cancel_0.png"),
				RF.LoadRes("actorSelect/delActor/button_cancel_1.png"), "  ",
				null, false);

		canleButton.setX(backISprite.x + backISprite.width
				- canleButton.width() - 10);

		canleButton.setY(backISprite.y + backISprite.height
				- canleButton.height() - 10);

		canleButton.setZ( 10001);

		canleButton.click = new ISound("sound/close.wav", 60);

		int width = canleButton.width() / 2 - IFont.GetWidth(canlemsg, 15) / 2;

		canleButton.getText().drawText("\\s[15]\\c[0,0,0]" + canlemsg, width,
				8, 2, IColor.White());

	}

	public void updateOkButton() {
		oKButton.update();
		if (oKButton.isClick()) {
			// The typed text must match the required phrase exactly; anything else, including
			// empty text, only shows a toast.
			if (textString.equals("我要删除")) {

				// end is called before dispose and is not null-checked, so it must be set before
				// the first update.
				end.endDo(1);

				dispose();

			} else {

				MainActivity.ShowToast("输入错误，请输入我要删除");

			}

		}
	}

	public void canleButtonUpdate() {
		canleButton.update();
		if (canleButton.isClick()) {
			end.endDo(0);
			dispose();

		}
	}

	public void dispose() {
		if (mask != null) {
			mask.dispose();
			mask = null;
		}
		if (backISprite != null) {
			backISprite.dispose();
			backISprite = null;
		}

		if (oKButton != null) {
			oKButton.dispose();
			oKButton = null;
		}
		if (canleButton != null) {
			canleButton.dispose();
			canleButton = null;
		}
		if (titleISprite != null) {
			titleISprite.dispose();
			titleISprite = null;
		}
		if (msgISprite != null) {
			msgISprite.dispose();
			msgISprite = null;
		}
		if (textISprite != null) {
			textISprite.dispose();
			textISprite = null;
		}

		digFlag = false;
	}

	public void updateText() {

		// The field reacts only to a touch release on it; the input callback later redraws it
		// through drawText.
		if (textISprite != null && (textISprite.isSelected())
				&& IInput.OnTouchUp) {

			IInput.OnTouchUp = false;

			MainActivity.InputText("", new MainActivity.inputOver() {
				@Override
				public void endInput(String s) {
					drawText(s);

				}
			}, 1);
		}
	}

	/**
	 * Returns false once the dialog has been disposed. The null checks are needed because a click
	 * on OK disposes the dialog part-way through this same call.
	 */
	public boolean update() {
		if (!digFlag)
			return false;
		if (oKButton != null) {
			updateOkButton();
		}
		if (canleButton != null) {
			canleButtonUpdate();
		}

		updateText();

		return true;

	}
}
