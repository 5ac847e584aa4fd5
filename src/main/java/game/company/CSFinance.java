/*
 * Shows the company finance screen: three investment offers with go buttons, the user's and the
 * company's contribution totals, and today's investment count against its daily cap. Init builds
 * the sprites and calls updateDraw, then update polls touch, the two title bars, the close button
 * and the offer buttons each frame. Pressing an offer stores its tag in type and hands the shared
 * event to RV.rTask. event() calls LCompany.invest and keeps the result, and callBackEvent()
 * refreshes the title bars and the text only when the investment succeeded.
 */
package game.company;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.logic.LCompany;
import game.other.OTitle;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class CSFinance extends SBase
{
	ISprite back;
	IButton close;
	ISprite draw1,draw2;
	OTitle money,gem;
	ISprite[] block;
	IButton[] buttons;
	/**
	 * Tag of the last pressed offer; it is written in update before runTask, so event() passes the
	 * chosen offer to LCompany.invest.
	 */
	int type;
	
	RT.Event event=new RT.Event()
	{
		// Carries invest's result from event() to callBackEvent(). It is reset to false first, so
		// a thrown JSONException reads as a failed investment and nothing is redrawn.
		boolean success;
		@Override
		public boolean event()
		{
			success=false;
			try
			{
				success=LCompany.invest(type);
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent()
		{
			if(success)
			{
				MainActivity.ShowToast("投资成功");
				gem.updateDrawBackSP();
				money.updateDrawBackSP();
				updateDraw();
			}
			return false;
		}
	};
	
	@Override
	public void Init()
	{
		back=new ISprite(RF.LoadRes("company/finance/back.png"));
		back.setZ(1);
		
		close=new IButton(RF.LoadRes("jewel/backButton_0.png"),RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click=new ISound("sound/close.wav",60);
		
		money=new OTitle(150,75,10,1,null,true);
		gem=new OTitle(310,75,10,2,null,true);
		
		draw1=new ISprite(240, 200, IColor.Transparent());
		draw1.setZ(10);
		draw1.x=50;
		draw1.y=170;
		
		draw2=new ISprite(240, 50, IColor.Transparent());
		draw2.setZ(10);
		draw2.x=235;
		draw2.y=745;
		
		// Must run after draw1 and draw2 exist; it reads RV.nowCompany and the staff entry keyed
		// by RV.User.akey.
		updateDraw();

		block=new ISprite[3];
		buttons=new IButton[3];
		
		// The last argument becomes the card's tag and so the invest type (2, 3, 1 in screen
		// order); num is only the contribution figure printed on the card.
		block[0]=drawBlock("back2","20 \\b[res/gem_1.png]",50,2);
		block[1]=drawBlock("back3","100 \\b[res/gem_1.png]",180,3);
		block[2]=drawBlock("back1","8000\\b[res/gold_1.png]",10,1);
		
		for(int i=0;i<block.length;i++)
		{
			block[i].x=35;
			// Cards overlap by 10 px: with the 168 px card height the stride is 158, giving y 250,
			// 408 and 566; each go button sits 80 px lower, at 330, 488 and 646.
			block[i].y=250+(i*(block[i].height-10));
			block[i].setZ(20);
			buttons[i]=new IButton(RF.LoadRes("company/finance/button_go_0.png"),RF.LoadRes("company/finance/button_go_1.png"));
			buttons[i].setZ(25);
			buttons[i].setX(330);
			buttons[i].setY(250+(i*(block[i].height-10))+80);
			buttons[i].tag=block[i].tag;
		}
	}
	
	private void updateDraw()
	{
		draw1.clearBitmap();
		draw1.drawText("\\s[18]个人贡献："+RV.nowCompany.staffs.get(RV.User.akey).money, 0, 0, 2, IColor.Black());
		draw1.drawText("\\s[18]公司总贡献："+RV.nowCompany.money, 0, 35, 2, IColor.Black());
		draw1.updateBitmap();
		
		draw2.clearBitmap();
		// The cap is finance level plus one, the same bound update enforces; at level 2 it reads
		// "x / 3".
		String str="今日已投资："+RV.User.company_get_times+" / "+(RV.nowCompany.level.get("finance").intValue()+1);
		int w=IFont.GetWidth(str, 18);
		// Right-aligns the text with a 20 px margin by measuring its width at size 18.
		draw2.drawText("\\s[18]"+str, draw2.width-w-20, 0, 2, IColor.Black());
		draw2.updateBitmap();
	}
	
	private ISprite drawBlock(String back,String str,int num,int tag)
	{
		ISprite sp=new ISprite(412, 168, IColor.Transparent());
		sp.drawBitmap(RF.LoadRes("company/finance/"+back+".png"), 0, 0, true);
		sp.drawText("\\s[22]可获得"+num+"贡献值", 30, 115);
		sp.drawText("\\s[15]"+str, 310, 127, 2, IColor.Black());
		sp.tag=tag;
		return sp;
	}
	
	@Override
	public void update()
	{
		// Each earlier handler that reports true ends the frame, so input used by touch handling
		// or a title bar never reaches the buttons.
		if(RF.updateTouch())return;
		if(gem.update())return;
		if(money.update())return;

		close.update();
		if(close.isClick())
		{
			dispose();
			IVal.scene=new CSMain();
			return;
		}
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].update();
			if(buttons[i].isClick())
			{
				// Blocks the press locally once today's count reaches the cap, before any task is
				// queued.
				if(RV.User.company_get_times>=RV.nowCompany.level.get("finance").intValue()+1)
				{
					MainActivity.ShowToast("投资已达最大次数");
					return;
				}
				type=(Integer) buttons[i].tag;
				RV.rTask.runTask(event);
				return;
			}
		}
	}

	@Override
	public void dispose()
	{
		// Releases every sprite and button; the arrays are nulled afterwards, so update must not
		// run after this.
		back.dispose();
		close.dispose();
		draw1.dispose();
		draw2.dispose();
		gem.dispose();
		money.dispose();
		for(int i=0;i<block.length;i++)
		block[i].dispose();
		block=null;
		for(int i=0;i<buttons.length;i++)
		buttons[i].dispose();
		buttons=null;
	}

}
