/*
 * Typewriter dialog box in its own 480x800 viewport. talk turns markup codes in the text into
 * single control characters. update then draws one character on each speed+1 call, handling line
 * breaks, colour and size changes, player-name insertion and a draw-all switch. A tap during
 * typing draws the rest at once. pointText previews the next character at the pen position, and pt
 * is a bobbing marker shown when typing ends. update returns true while fading or typing.
 */
package game.logic;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

public class LTeachMessage {

	public IViewport viewport;
	public ISprite talkBack, talkDraw,pointText,pt;
	public String showText,makeText;
	/**
	 * dx, dy are the pen position in talkDraw pixels; speed is the number of idle calls between
	 * characters.
	 */
	public int dx, dy,speedTmp,speed;
	IColor color; 
	private int fontSize;
	boolean isDrawAll;// true = 一次繪製完剩餘對話
	public LTeachMessage(Bitmap bmp, int z) {
		viewport = new IViewport(0, 0, 480, 800);
		viewport.setZ(z);

		talkBack = new ISprite(bmp, viewport);
		talkBack.setZ(1);
		talkBack.y = 0;
		talkBack.x = (480 - talkBack.width) / 2;
		talkBack.opacity = 0;

		// The drawing surface is 30 px smaller than the box and inset by 15 px on each side.
		talkDraw = new ISprite(
				IBitmap.CBitmap(talkBack.width - 30, talkBack.height - 30),
				viewport);
		talkDraw.setZ(2);

		talkDraw.y = talkBack.y + 15;
		talkDraw.x = talkBack.x + 15;
		talkDraw.opacity = 0;


		pointText = new ISprite(IBitmap.CBitmap(50,50),viewport);
		pointText.setZ(8004);
		pointText.opacity = 0.8f;
		pointText.zoomX = 0.8f;
		pointText.zoomY = 0.8f;

		
		
		Bitmap bit = RF.LoadRes("teach/pt.png");
		
		pt = new ISprite(bit, viewport);
		
		pt.setZ(3);
		float x = talkBack.x + talkBack.width - 40;
		float y = talkBack.y + talkBack.height - 20;
		pt.x = x;
		pt.y = y;
		// pt bobs 10 px up and back down in the box's lower-right corner, taking 80 frames per
		// loop.
		pt.addAction(IPlane.action.move, x, y - 10, 20);
		pt.addAction(IPlane.action.wait, 20);
		pt.addAction(IPlane.action.move, x, y, 20);
		pt.addAction(IPlane.action.wait, 20);
		pt.actionLoop = true;
		pt.visible = false;
		

		wait = 0;
		// Starting as out makes the first talk fade the box in.
		out = true;
	}

	public void setY(int y) {
		// Moving the viewport moves every sprite of the box together.
		viewport.y = y;
	}

	public void talk(String msg) {//開始對話
		pt.visible = false;
		pt.opacity = 1;
		
		
		makeText = msg;
		// Literal \P and \p are swapped for the player name before markup parsing.
		makeText = makeText.replace("\\P", RV.User.name);
		makeText = makeText.replace("\\p", RV.User.name);
		
		fontSize = 20;
		talkDraw.paint.setTextSize(20);
		talkDraw.paint.setColor(RF.gc3().CColor());
		talkDraw.clearBitmap();
		talkDraw.updateBitmap();
		showText = TextAnalysis(makeText);
		dx = 0;
		dy = 0;
		isDrawAll = false;
		color = RF.gc3();
		speed = 3;
		speedTmp = speed;
		// The box fades in only when hidden, so talks that follow each other keep it in place.
		if(out)fadeIn();
	}
	
	boolean out;

	public void fadeIn() {//滑入
		// Setting wait makes update return true for the whole 20-frame slide.
		int t = wait = 20; 
		talkBack.fade(0, 1, t);
		// The box slides up from 30 px below its resting place; talkDraw moves the same way with
		// its 15 px inset.
		talkBack.slide(talkBack.x, +30, talkBack.x, 0, t);
		talkDraw.fade(0, 1, t);
		talkDraw.slide(talkDraw.x, +30+15, talkDraw.x, 15, t);
		out = false;
	}

	public void fadeOut() {//退出
		int t = wait = 20; 
		talkBack.fade(1, 0, t);
		talkBack.slide(talkBack.x,0 , talkBack.x, +30, t);
		talkDraw.fade(1, 0, t);
		talkDraw.slide(talkDraw.x,0+15 , talkDraw.x, +30+15, t);
		pt.fadeTo(0, t);
		out = true;
	}

	int wait;

	public boolean update() {//更新
		if (wait > 0) {
			wait--;
			return true;
		}

		if (showText != null && showText.length() > 0) {
			// Countdown per character: with speed 3 the counter goes 3, 2, 1, 0, so a character is
			// drawn on every fourth call.
			if (speedTmp <= 0) {
				speedTmp = speed;
				if (IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
					isDrawAll = true;
					pointText.visible = false;
				}
				// Each pass takes one character. Without isDrawAll the loop stops after it, so
				// control codes also use up a tick.
				while (showText.length() > 0) {
					String min = showText.substring(0, 1);
					showText = showText.substring(1, showText.length());

					char c = min.toCharArray()[0];
					// Code 200 is a line break: dy grows by the line height times IVal.Space.
					if (c == 200) {
						dy += IFont.GetHeight(min, talkDraw.paint) * IVal.Space;
						dx = 0;
					} else if (c == 201) {
						
						// Code 201 cuts the [r,g,b] argument off the text and uses it as the new
						// colour; 202 does the same for a font size.
						String[] returnS = TextToTemp(
								showText, "[", "]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
						color = new IColor(returnS[0]);
						showText = returnS[1];
					} else if (c == 202) {
						
						String[] returnS = TextToTemp(
								showText, "[", "]","\\[([0-9]+)]");
						fontSize = Integer.parseInt(returnS[0]);
						talkDraw.paint.setTextSize( Integer.parseInt(returnS[0]));
						showText = returnS[1];
					}else if (c == 300) {
						// Code 300 puts the player name in front of the remaining text and ends
						// this tick, so the name is typed one character at a time.
						showText = RV.User.name + showText;
						break;
						
					}else if (c == 301) {
						isDrawAll = true;
					} else {
						talkDraw.drawText(min, dx, dy, color,fontSize);
						if (showText.length() > 0) {
							String next_m = showText.substring(0, 1);
							int next_w = IFont.GetWidth(next_m,fontSize);
							dx += IFont.GetWidth(min, fontSize);
							
							// Wraps when the next character would reach 30 px from talkDraw's
							// right edge.
							if (dx + next_w >= talkDraw.width - 30) {
								dx = 0;
								dy += IFont.GetHeight(min, fontSize)
										* IVal.Space;
							}
						}
						pointText.x = talkDraw.x + dx  + 4;
						pointText.y = talkDraw.y + dy  + 4;
					}
						
					if (!isDrawAll)
						break;
				}
				pointText.visible = true;
				pointText.clearBitmap();
				// Shows the next printable character at the pen, 4 px in, as a preview.
				String s = findNextText();
				pointText.drawText(s,0,0, RF.gc2(), 20.0f);
				pointText.updateBitmap();
				
				
				talkDraw.updateBitmap();
				return true;
			} else {
				speedTmp--;
				return true;
			}
		}
		
		// Once typing ends, pt follows the box's visibility and update reports done.
		pt.visible = talkBack.visible;
		return false;
	}
	
	
	/**
	 * Scans a copy of the remaining text, skips control codes and their bracket arguments, and
	 * returns the first printable character, or an empty string. On a line-break code it moves
	 * pointText to the start of the next line.
	 */
	public String findNextText(){
		String s = "";
		String sn = new String(showText);
		while (sn.length() > 0) {
			String min = sn.substring(0, 1);
			sn = sn.substring(1, sn.length());

			char c = min.toCharArray()[0];
			if (c == 200) {
				pointText.x = talkDraw.x + 0  + 4;
				pointText.y = talkDraw.y + dy + IFont.GetHeight(min, talkDraw.paint)* IVal.Space + 4;
			} else if (c == 201 || c == 202) {
				String[] returnS = TextToTemp(
						sn, "[", "]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				sn = returnS[1];
			}else if (c == 300 || c == 301) {
				
			}else {
				s = min;
				break;
			}
		}
		return s;
	}
	
	
	/**
	 * Splits a bracket argument off the text. tmp is the text between the first s and the first e,
	 * and the remainder starts after tmp plus both delimiters. For example, "[255,0,0]abc" gives
	 * "255,0,0" and "abc", with spaces removed and full-width commas made plain.
	 */
	private String[] TextToTemp(String mainText, String s, String e,String rex) {
		String tmp = mainText.substring(mainText.indexOf(s) + 1,
				mainText.indexOf(e));
		String s1 = mainText.substring(tmp.length() + s.length() + e.length(),
				mainText.length());

		String temp_e = tmp.replaceAll(rex, "$1");
		temp_e = temp_e.replaceAll(" ", "");
		temp_e = temp_e.replaceAll("，", ",");
		String[] returnS = new String[2];
		returnS[0] = temp_e;
		returnS[1] = s1;
		return returnS;
	}
	
	private String TextAnalysis(String str){//定義范本字元
		String s = new String(str);
		s = ISprite.toRegular(s);
		// Codes: \N or \n to 200, \C[r,g,b] to 201 with its bracket, \S[n] to 202 with its
		// bracket, \P or \p to 300, and \~ to 301.
		s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
		s = s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]",
				CharToAScII(201) + "[$1]");
		s = s.replaceAll("\\\\[Ss]\\[([0-9]+)]",
				CharToAScII(202) + "[$1]");
		s = s.replaceAll("\\\\[Pp]", CharToAScII(300));
		s = s.replaceAll("\\\\~", CharToAScII(301));
		return s;
	}
	
	private String CharToAScII(int num){
		return String.valueOf((char) num);
	}

}
