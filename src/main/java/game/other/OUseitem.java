/*
 * Runs a modal quantity picker for an item. It shows a masked dialog with a title, an item card, a
 * slider knob, min and max buttons, an optional price line, and OK and close buttons. The caller
 * calls update() each frame: it handles min and max, then OK or close, and only if neither fired
 * does it drag the knob and recompute nowNum from the knob's x. OK sets status 1 and reports
 * nowNum through end; close sets status 2 and reports null. Both dispose all sprites first, so the
 * object must not be updated afterwards.
 */
package game.other;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CChip;
import game.conf.CItemBase;
import game.root.RF;
import game.root.RV;

public class OUseitem
{
	/**
	 * Callback that receives the result; when it is null, closing only disposes the dialog.
	 */
	public OEndDo end;
	/**
	 * 0 while the dialog is open, 1 after OK, 2 after close.
	 */
	public int status;
	public int maxNum;

	/**
	 * -1 hides the price line and centres the OK button; 0 to 3 select the currency icon drawn
	 * after the total.
	 */
	int priceType;
	int price;

	public int nowNum;

	ISprite back;
	ISprite numback;
	ISprite pos;
	ISprite mask;
	ISprite msgBack;

	/**
	 * True from construction until dispose.
	 */
	boolean digflag;
	IButton close;
	IButton okButton;
	ISprite priceISprite;

	IButton min;
	IButton max;

	/**
	 * Screen x of the two ends of the slider track, 173 px apart; the knob's x is clamped between
	 * them.
	 */
	float baseX;
	float maxX;
	boolean posSelect;

	/**
	 * Layers are fixed: the mask is at z 9999, the dialog back at 10001 and every control at
	 * 10002, so controls draw over the frame, which draws over the mask.
	 */
	public OUseitem(int max, CItemBase bean, String TitleString, int priceType,
			int price)
	{
		this.maxNum = max;
		mask = RF.MakerMask(9999);
		mask.visible = true;
		back = new ISprite(312, 238, IColor.Transparent());
		back.drawBitmap(RF.LoadRes("bag/selectNum/back.png"), 0, 0, true);
		back.x = 240 - back.width / 2;
		back.y = 400 - back.height / 2;

		// Centres the title: half the back's width minus half the text width at size 24.
		int x = back.width / 2 - IFont.GetWidth(TitleString, 24) / 2;
		int y = 9;
		back.drawText("\\c[255,255,255]\\s[24]" + TitleString, x, y, 2,
				new IColor(235, 146, 177));
		back.setZ(10001);
		back.updateBitmap();

		pos = new ISprite(RF.LoadRes("bag/selectNum/select_point.png"));
		pos.x = back.x + 62;
		pos.y = back.y + 148;

		pos.setZ(10002);
		baseX = back.x + 62;
		maxX = back.x + 235;
		digflag = true;

		numback = new ISprite(26, 21, IColor.Transparent());

		numback.x = pos.x + pos.width / 2 - numback.width / 2;

		numback.y = pos.y - numback.height;
		numback.setZ(10002);

		close = new IButton(
				RF.LoadRes("bag/selectNum/button_close_0.png"),
				RF.LoadRes("bag/selectNum/button_close_1.png"),
				"", null, true);
		close.setX(back.x + back.width - (float) close.width());
		close.setY(back.y + (float) close.height() - 40);
		close.setZ(10002);
		close.click = new ISound("sound/close.wav", 60);
		status = 0;
		this.priceType = priceType;
		this.price = price;
		String SnameString = bean.nameString;
		String msgString = bean.msgString;
		String iconString = bean.icon;

		// For chips, the literal marker "\num" in the description is replaced with needNum; the
		// regex needs four backslashes in source to match one.
		if (bean instanceof CChip)
		{
			msgString = msgString.replaceAll("\\\\num", (((CChip) bean).needNum)
					+ "");
		}
		// drawOkButton must run before initPriceSprite, which takes its y and z from the OK
		// button.
		drawItem(SnameString, msgString, iconString);
		drawMinButton();
		drawMaxButton();
		drawOkButton("", priceType);
		initPriceSprite();
		drawPriceSP(priceType, price);
		// With no price, the knob starts at the right end, so the first updatePos yields maxNum.
		if (priceType == -1)
		{
			pos.x = maxX;
		}

		// When this tutorial check holds, the quantity starts at maxNum and a tutorial task
		// pointing at the OK button is registered.
		if (RF.isTeach(0, 15))
		{
			nowNum = maxNum;
			RV.teach.addTask("点击\\c[210,20,20]确认\\c[57,58,63]。",
					okButton);
		}
	}

	public void drawItem(String nameString, String msgString, String iconString)
	{
		msgBack = new ISprite(back.width - 38, 75, IColor.Transparent());
		msgBack.x = back.x + 18;
		msgBack.y = back.y + 62;
		msgBack.setZ(10002);
		msgBack.drawBitmap(RF.LoadRes("bag/item_back.png"), 0, 0, true);

		msgBack.drawBitmap(
				RF.LoadPark("icon/" + iconString + ".png"), 3, 3, true);

		msgBack.drawText("\\c[0,0,0]\\s[16]" + nameString, 80, 5, 0,
				IColor.White());
		msgBack.drawText("\\c[0,0,0]\\s[14]" + msgString, 80, 35, 0,
				IColor.White(), true, msgBack.width - 10);

		msgBack.updateBitmap();
	}

	public void updateMaxButton()
	{
		if (max != null)
		{
			max.update();
			if (max.isClick())
			{
				pos.x = maxX;
				// The value set here is provisional: updatePos later in the same update recomputes
				// it from the knob x, now maxX, which gives maxNum again.
				nowNum = maxNum;
				drawPriceSP(priceType, price);
			}
		}
	}

	public void updateMinButton()
	{
		if (min != null)
		{
			min.update();
			if (min.isClick())
			{
				// The updatePos that follows in the same frame turns this 0 into 1, because a knob
				// at baseX computes 0 and is raised to 1.
				pos.x = baseX;
				nowNum = 0;
				drawPriceSP(priceType, price);
			}
		}
	}

	public void updatePos()
	{
		// A drag starts only when the touch goes down on the knob; after that the knob follows the
		// finger until touch up.
		if (pos.isSelected() && IInput.OnTouchDown)
		{
			posSelect = true;
		}

		if (IInput.OnTouchUp == true)
		{
			// Consumes the touch-up flag so other handlers in this frame do not see the release.
			IInput.OnTouchUp = false;
			posSelect = false;
		}

		if (posSelect)
		{
			pos.x = IInput.TouchXG();
		}

		if (pos.x < baseX)
			pos.x = baseX;

		if (pos.x > maxX)
			pos.x = maxX;

		// Maps the knob position linearly to a count and truncates it. With maxNum 10 and the knob
		// 86.5 px right of baseX: 10 * 86.5 / 173 = 5.
		nowNum = (int) (maxNum * 1.0f * (pos.x - baseX) / ((maxX - baseX) * 1.0f));
		// The slider never reports 0; its minimum is 1.
		if (nowNum <= 0)
		{
			nowNum = 1;
		}
		updateNumback(nowNum);
		drawPriceSP(priceType, price);
	}

	/**
	 * Always returns true; the outcome is read from status and the end callback.
	 */
	public boolean update()
	{
		updateMaxButton();
		updateMinButton();
		// Short-circuit: close is not polled in a frame where OK fired, and the knob is not
		// touched after either button disposed the sprites.
		if (!updateOKButton() && !updateCloseButton())
		{
			updatePos();
		}
		return true;
	}

	public boolean updateOKButton()
	{
		okButton.update();
		if (okButton.isClick())
		{
			status = 1;
			// Disposes before calling back, so the callback runs with the dialog already torn
			// down.
			this.dispose();
			if (end != null)
			{
				end.endDo(nowNum);
			}
			return true;
		}
		return false;
	}

	public boolean updateCloseButton()
	{
		close.update();
		if (close.isClick())
		{
			status = 2;
			this.dispose();
			if (end != null)
			{
				end.endDo(null);
			}
			return true;
		}
		return false;
	}

	public void updateNumback(int num)
	{
		if (numback != null)
		{
			numback.clearBitmap();
			numback.drawBitmap(
					RF.LoadRes("bag/selectNum/num_bar.png"), 0, 0, true);
			// Centres the number in the 26x21 badge, then re-anchors the badge above the knob's
			// current x.
			int x = numback.width / 2
					- IFont.GetWidth(num + "", 14) / 2;
			int y = numback.height / 2
					- IFont.GetHeight(num + "", 14) / 2;
			numback.drawText("\\c[0,0,0]\\s[14]" + num, x, y);

			numback.updateBitmap();
			numback.x = pos.x + pos.width / 2 - numback.width / 2;
			numback.y = pos.y - numback.height;
		}
	}

	public void drawMinButton()
	{
		min = new IButton(
				RF.LoadRes("bag/selectNum/button_min_0.png"),
				RF.LoadRes("bag/selectNum/button_min_1.png"));
		min.setX(back.x + 20);
		min.setY(back.y + 145);
		min.setZ(10002);
	}

	public void drawMaxButton()
	{
		max = new IButton(
				RF.LoadRes("bag/selectNum/button_max_0.png"),
				RF.LoadRes("bag/selectNum/button_max_1.png"));
		max.setX(back.x + 255);
		max.setY(back.y + 145);
		max.setZ(10002);
	}

	public void drawOkButton(String okmsg, int priceType)
	{
		okButton = new IButton(
				RF.LoadRes("bag/selectNum/button_ok_0.png"),
				RF.LoadRes("bag/selectNum/button_ok_1.png"), "  ", null,
				false);
		// The OK button sits at the right edge when a price line shares its row, and is centred
		// otherwise.
		if (priceType != -1)
		{
			okButton.setX(back.x + back.width - okButton.width() - 15);
		}
		else
		{
			okButton.setX(back.x + back.width / 2 - okButton.width() / 2);
		}
		okButton.setY(back.y + back.height - okButton.height() - 10);
		okButton.setZ(10002);
		okButton.getText().drawText(
				"\\s[15]\\c[0,0,0]" + okmsg,
				okButton.width() / 2 - IFont.GetWidth(okmsg, 15) / 2, 8, 2,
				IColor.White());
	}

	public void initPriceSprite()
	{
		priceISprite = new ISprite(200, 30, IColor.Transparent());
		priceISprite.x = back.x + 15;
		priceISprite.y = okButton.getY() + 3;
		priceISprite.setZ(okButton.getZ());
	}

	public void drawPriceSP(int priceType, int price)
	{

		if (priceType != -1)
		{
			String typeString = "";
			if (priceType == 0)
			{
				typeString = "\\b[res/gem_1.png]";
			}
			if (priceType == 1)
			{
				typeString = "\\b[res/gold_1.png]";
			}

			if (priceType == 2)
			{
				typeString = "\\b[res/petMoney_1.png]";
			}
			if (priceType == 3)
			{
				typeString = "\\b[res/equipMoney_1.png]";
			}

			priceISprite.clearBitmap();

			// nowNum * price is computed as an int before concatenation: 3 items at price 20 give
			// "售价：60" followed by the icon tag. Any priceType other than 0 to 3 leaves the icon
			// empty.
			String diString = "售价：" + (nowNum * price + typeString);

			String colString = RF.colorToString(RF
					.getDefColorText());

			priceISprite.drawText("\\c[" + colString + "]\\s[16]" + diString,
					0, 2, 0, null);

			priceISprite.updateBitmap();
		}

	}

	/**
	 * Each field is null-checked, so dispose also works on a partly built dialog; status is left
	 * unchanged.
	 */
	public void dispose()
	{
		if (back != null)
			back.dispose();

		if (mask != null)
			mask.dispose();

		if (close != null)
			close.dispose();

		if (pos != null)
			pos.dispose();

		if (okButton != null)
			okButton.dispose();

		if (numback != null)
			numback.dispose();

		if (max != null)
			max.dispose();

		if (min != null)
			min.dispose();

		if (msgBack != null)
			msgBack.dispose();

		if (priceISprite != null)
			priceISprite.dispose();
		digflag = false;
	}
}
