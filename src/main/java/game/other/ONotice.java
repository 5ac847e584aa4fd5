/*
 * Shows a scrollable announcement window built from the text in RV.notice over a fading mask, and
 * closes through either a close or an OK button. The constructor measures the text to size a
 * sprite inside a vertical viewport, then zooms the window parts in. The caller calls update each
 * frame; a click on either button disposes every element and then calls end, if set.
 */
package game.other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class ONotice
{
	private ISprite backISprite;
	private IButton closeButton;//关闭

	private IViewport msgViewport;//消息内容
	private ISprite textISprite;//显示信息内容
	private ISprite backzz;//背景遮罩
	private IButton okButton;//确认按钮
	public OEndDo end;

	public ONotice()
	{
		backzz = RF.MakerMask(99);
		backzz.x = 0;
		backzz.y = 0;
		backzz.fade(0, 1, 20);
		backzz.visible = true;

		backISprite = new ISprite(370, 610, IColor.Transparent());
		backISprite.x = 240-backISprite.width/2;
		backISprite.y = 400-backISprite.height/2;
		backISprite.setZ(100);
		backISprite.drawBitmap(RF.LoadRes("notice/back.png"), 0, 0, true);

		closeButton = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));//关闭按钮
		closeButton.setX(backISprite.x+330);
		closeButton.setY(backISprite.y+8);
		closeButton.setZ(101);
		closeButton.click = new ISound("sound/close.wav", 70);

		float vx=backISprite.x+backISprite.width/2-175;
		float vy=backISprite.y+50;
		msgViewport = new IViewport(vx , vy, 350, 490);
		msgViewport.dir = IViewport.Dir.Vertical;
		msgViewport.isAutoMove = true;
		msgViewport.setZ(101);

		if(RV.notice==null)
		{
			RV.notice="公告获取失败";
		}
		// 按每行文字宽度估算内容高度
		String[] temp = RV.notice.split("\\\\n");
		int msgHeight = 0;
		for (int i = 0; i < temp.length; i++)
		{
			// Each segment gets one 27-pixel line, plus 27 for every full 340 pixels of its
			// stripped width. A segment 700 wide adds 27 + 2 × 27 = 81.
			msgHeight += 27;
			int w = IFont.GetWidth(TextAnalysis(temp[i]), 18);
			int h = w / 340 * 27;
			msgHeight += h;
		}
		textISprite = new ISprite(IBitmap.CBitmap(340,msgHeight),msgViewport);
		textISprite.x=msgViewport.width/2-textISprite.width/2;
		textISprite.y=5;
		String textCol= RF.colorToString(RF.getDefColorText());
		textISprite.drawText("\\s[18]"+"\\c["+textCol+"]"+RV.notice,10,10, true, 330);
		textISprite.updateBitmap();

		okButton = new IButton(RF.LoadRes("notice/button_ok_0.png"), RF.LoadRes("notice/button_ok_1.png"), " ", null, false);
		okButton.setX(240 - okButton.width() / 2);
		okButton.setY(backISprite.y + backISprite.height - okButton.height()-5);
		okButton.setZ(101);

		StartZoom();
	}

	public void StartZoom()
	{
		zoomList = new ArrayList<Object>();
		zoomList.add(backISprite);
		zoomList.add(closeButton);//关闭按钮
		zoomList.add(textISprite);//显示信息内容
		zoomList.add(okButton);//确认按钮

		// The mask and the viewport are not in the zoom list.
		RF.windowsZoom(zoomList);
	}

	private List<Object> zoomList;

	public boolean update()
	{
		// Scrolling swallows the frame, so the buttons are not checked while the text is moving.
		if(msgViewport != null && msgViewport.updateMove())
		{
			return true;
		}

		if(closeButton != null)
		{
			closeButton.update();
			if(closeButton.isClick())
			{
				dispose();
				if(end != null)
				{
					end.endDo(null);
				}
				return true;
			}
		}

		if(okButton != null)
		{
			okButton.update();
			if(okButton.isClick())
			{
				dispose();
				if(end != null)
				{
					end.endDo(null);
				}
			}
		}
		// Returns true on every path, including after a button has closed the window.
		return true;
	}

	/**
	 * 释放资源
	 */
	public void dispose()
	{
		if(backzz != null)
		{
			backzz.dispose();
			backzz = null;
		}
		if(okButton != null)
		{
			okButton.dispose();
			okButton = null;
		}
		if(backISprite != null)
		{
			backISprite.dispose();
			backISprite = null;
		}
		if(msgViewport != null)
		{
			msgViewport.dispose();
			msgViewport = null;
		}
		if(closeButton != null)
		{
			closeButton.dispose();
			closeButton = null;
		}
		if(textISprite!=null)
		{
			textISprite.dispose();
			textISprite=null;
		}
	}


	/**
	 * Runs the text through toRegular, then removes \c[r,g,b] colour codes and \s[n] size codes,
	 * so the width is measured on visible characters only.
	 */
	private String TextAnalysis(String str)
	{
		String s = new String(str);
		s = ISprite.toRegular(s).replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", "").replaceAll("\\\\[Ss]\\[([0-9]+)]", "");
		return s;
	}
}
