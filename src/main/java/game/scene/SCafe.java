/*
 * Runs the cafe scene: Init starts the map music and builds a back button plus five list buttons.
 * The first list button is a placeholder; the other four show remaining tries from RV.User.cofe
 * against the VIP level's task limit. update returns to SMain through a transition on close. For
 * buttons 1 to 4 it opens an OCofeChoose dialog that takes input until it ends, and a non-null
 * result replaces the scene with a double battle.
 */
package game.scene;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.battle.SBattleStartDouble;
import game.other.OCofeChoose;
import game.other.OEndDo;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SCafe extends SBase
{
	ISprite back;
	IButton close;
	List<IButton> list;
	@Override
	public void Init() 
	{
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music*75);
		back=new ISprite(RF.LoadRes("cafe/back.png"));
		back.setZ(1);
		
		close=new IButton(RF.LoadRes("cafe/backButton_0.png"),RF.LoadRes("cafe/backButton_1.png"));
		close.setZ(5);
		close.setX(20);close.setY(26);
		
		list=new ArrayList<IButton>();
		
		String[] strs={"金币","宠物兑换券","装备兑换券","宝石"};
		
		// Buttons sit 135 px apart from y=98, e.g. i=2 at 368; for i of 1 or more, entry i-1 of
		// strs and cofe belongs to button i.
		for(int i=0;i<5;i++)
		{
			IButton b=new IButton(RF.LoadRes("cafe/list"+i+"_0.png"), RF.LoadRes("cafe/list"+i+"_1.png"),"", null, true);
			b.setZ(i+6);
			b.setX(28);b.setY(i*135+98);
			int w;
			String str;
			if(i==0)
			{
				str="演唱会施工中.... ";
				w=IFont.GetWidth(str, 16);
				b.getSprite().drawText("\\s["+16+"]演唱会施工中....", 
						b.getSprite().width-w-10, 100, 2, 
						IColor.Black());
			}
			else
			{
				str="剩余次数："+RV.User.cofe[i-1]+"/"+RV.vipConf.get(RV.User.vipLevel).task;
				// Right-aligns the text 15 px from the sprite's right edge.
				w=IFont.GetWidth(str, 16);
				b.getSprite().drawText("\\s["+16+"]"+str, 
						b.getSprite().width-w-15, 78, 2, 
						IColor.Black());
				
				str="通关后可获得大量"+strs[i-1];
				w=IFont.GetWidth(str, 16);
				b.getSprite().drawText("\\s["+16+"]"+str, 
						b.getSprite().width-w-15, 100, 2, 
						IColor.Black());
			}
			list.add(b);
		}
	}
	
	OCofeChoose oCofeChoose;
	
	@Override
	public void update() 
	{
		if(!RF.updateTouch())
		{
			// An open dialog whose update returns true takes the whole frame.
			if(oCofeChoose!=null&&oCofeChoose.update())return;
			close.update();
			if(close.isClick())
			{
				RF.sceneStart2(new IPlane.OnEndWait() 
				{
					@Override
					public void endDo(IPlane e) 
					{
						SCafe.this.dispose();
						IVal.scene=new SMain();
					}
				});
				return;
			}
			
			for(int i=0;i<list.size();i++)
			{
				list.get(i).update();
				if(list.get(i).isClick())
				{
					if(i==0)
					{
						MainActivity.ShowToast("敬请期待");
						return;
					}
					else if(i>0&&RV.User.cofe[i-1]<=0)
					{
						// With no tries left for category i-1 a toast is shown and no dialog
						// opens.
						MainActivity.ShowToast("挑战次数不足");
						return;
					}
					oCofeChoose=new OCofeChoose(i-1);
					oCofeChoose.enddo=new OEndDo() 
					{
						@Override
						public void endDo(Object obj) 
						{
							oCofeChoose=null;
							if(obj!=null)
							{
								SCafe.this.dispose();
								String[] acts={"e45_任务竞争者_40","e45_任务竞争者_260","e45_任务竞争者_1100"};
								// obj is an int[] whose element 1 selects one of the three
								// opponent strings, so it has to be 0 to 2.
								int[] ints=(int[])obj;
								IVal.scene=new SBattleStartDouble(null,2,RF.pvpStringToActor(acts[ints[1]]),obj);
							}
						}
					};
					// Stops polling the remaining buttons once a dialog has opened this frame.
					break;
				}
			}
		}
	}
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(int i=0;i<list.size();i++)
		{
			list.get(i).dispose();
		}
		list.clear();
	}
}
