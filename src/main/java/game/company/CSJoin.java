/*
 * Lists companies a user can apply to join, plus buttons to create or search for one. The
 * constructor stores the list and builds everything in selfInit, since Init is empty: one card and
 * one apply button per DCompany inside a vertically scrolling viewport. update lets the create or
 * find overlay, when open, and then viewport dragging take input first, then handles the close,
 * create, find and apply presses. An apply press checks the staff cap, remembers the button in
 * selectButton and runs getCp through RV.rTask. getCp calls LCompany.auditCompany and disables
 * that button on success.
 */
package game.company;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DCompany;
import game.logic.LCompany;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CSJoin extends SBase
{

	ISprite back;
	IButton close,creat,find;
	List<IButton> buttons;
	List<DCompany> data;
	List<ISprite> blocks;
	IViewport viewport;
	COCreat coCreat;
	COFind coFind;
	public CSJoin(List<DCompany> data)
	{
		this.data=data;
		// data must be set before selfInit, which loops over it to build the cards.
		selfInit();
	}
	
	@Override
	public void Init()
	{
		
	}
	
	public void selfInit()
	{
		back=new ISprite(RF.LoadRes("company/none/back.png"));
		back.setZ(1);
		close=new IButton(RF.LoadRes("jewel/backButton_0.png"),RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click=new ISound("sound/close.wav",60);
		
		viewport=new IViewport(28f, 130f, 435, 560);
		viewport.setZ(10);
		viewport.dir=IViewport.Dir.Vertical;
		viewport.isAutoMove=true;
		blocks=new ArrayList<ISprite>();
		buttons=new ArrayList<IButton>();
		Bitmap[] bmp=new Bitmap[3];
		bmp[0]=RF.LoadRes("company/none/button_get_0.png");
		bmp[1]=RF.LoadRes("company/none/button_get_1.png");
		// The grayscale copy becomes each button's disabled image, shown once getCp disables a
		// button after a successful application.
		bmp[2]=IBitmap.toGrayscale(bmp[0],false);
		for(int i=0;i<data.size();i++)
		{
			ISprite sp=drawCompanyBolck(data.get(i),viewport);
			sp.setZ(10+i);
			// Rows are one card height plus 10 px apart; each button uses the same stride offset
			// by 60 px, so it lines up inside its own card.
			sp.y=10+(i*(sp.height+10));
			blocks.add(sp);
			IButton bt=new IButton(bmp[0],bmp[1],"",viewport,false);
			bt.setEnableBitmap(bmp[2]);
			bt.setZ(12+i);
			bt.setX(320);
			bt.setY(60+(i*(sp.height+10)));
			// The button carries its DCompany, so the click handler and getCp can read the company
			// without an index.
			bt.tag=data.get(i);
			buttons.add(bt);
		}
		creat=new IButton(RF.LoadRes("company/none/button_creat_0.png"),RF.LoadRes("company/none/button_creat_1.png"));
		creat.setZ(50);
		creat.setX(80);
		creat.setY(715);
		
		find=new IButton(RF.LoadRes("company/none/button_find_0.png"),RF.LoadRes("company/none/button_find_1.png"));
		find.setZ(50);
		find.setX(300);
		find.setY(715);
	}
	
	public static ISprite drawCompanyBolck(DCompany d,IViewport viewport)
	{
		Bitmap back=RF.LoadRes("company/none/block.png");
		// Draws the block image onto a blank bitmap of the same size, so the text below is drawn
		// onto the card and not onto the loaded block image.
		Bitmap cm= IBitmap.CBitmap(back.getWidth(),back.getHeight());
		ISprite sp=new ISprite(cm,viewport);
		sp.drawBitmap(back, 0, 0, true);
		sp.drawText("\\s[18]等级"+d.level.get("main"), 13, 10,2,RF.gc1());
		sp.drawText("\\s[18]"+d.name, 95, 10,2,RF.gc4());
		sp.drawText(RF.gc4().TColor()+"\\s[16]"+d.declaration, 10, 40);
		sp.drawText("\\s[18]"+d.staffs.get(d.boss_akey).name, 80, 64,2,RF.gc4());
		int size=d.staffs.size();
		int intValue=d.level.get("person");
		// maximum staff count per "person" level
		int[] AllTax=new int[]{20, 30, 45, 60, 80,100,120,150,180,220};
		String str="员工数："+size+"/"+AllTax[intValue];
		int w=IFont.GetWidth(str, 16);
		// Right-aligned with a 10 px margin, measured at the size-16 font used to draw it.
		sp.drawText(RF.gc4().TColor()+"\\s[16]"+str, sp.width-10-w, 10);
		return sp;
	}
	
	@Override
	public void update()
	{
		if(RF.updateTouch())return;
		// An open overlay that reports true takes the whole frame, so the list beneath ignores
		// touches.
		if(coCreat!=null)if(coCreat.update())return;
		if(coFind!=null)if(coFind.update())return;
		if(viewport.updateMove())return;

		close.update();
		if(close.isClick())
		{
			// Disposal and the switch to SMain wait for the transition's end callback, so this
			// scene stays drawn while the transition runs.
			RF.sceneStart2(new IPlane.OnEndWait()
			{
				@Override
				public void endDo(IPlane e)
				{
					CSJoin.this.dispose();
					IVal.scene=new SMain();
				}
			});
			return;
		}
		creat.update();
		if(creat.isClick())
		{
			coCreat=new COCreat();
			coCreat.end=new OEndDo()
			{
				@Override
				public void endDo(Object obj)
				{
					coCreat=null;
					// A non-null result means a company was created, so the screen moves on to
					// CSMain; null only closes the overlay.
					if(obj!=null)
					{
						CSJoin.this.dispose();
						IVal.scene=new CSMain();
					}
				}
			};
			return;
		}
		find.update();
		if(find.isClick())
		{
			coFind=new COFind();
			coFind.end=new OEndDo()
			{
				@Override
				public void endDo(Object obj)
				{
					coFind=null;
				}
			};
			return;
		}
		
		for(int i=0;i<buttons.size();i++)
		{
			buttons.get(i).update();
			if(buttons.get(i).isClick())
			{
				selectButton=buttons.get(i);
				DCompany data=(DCompany) selectButton.tag;
				int size=data.staffs.size();
				int intValue=data.level.get("person");
				int[] AllTax=new int[]{20, 30, 45, 60, 80,100,120,150,180,220};
				// Uses the same cap table as the card label, so a full company is refused locally
				// without a request.
				if(size>=AllTax[intValue])
				{
					MainActivity.ShowToast("公司员工已满");
					return;
				}
				RV.rTask.runTask(getCp);
				return;
			}
		}
	}
	
	/**
	 * Set in update just before runTask; both getCp methods read the company and the button from
	 * it.
	 */
	IButton selectButton;
	RT.Event getCp=new RT.Event()
	{
		boolean success;
		@Override
		public boolean event()
		{
			// Reset so that a JSONException leaves the result false and the button stays enabled.
			success=false;
			try
			{
				DCompany data=(DCompany) selectButton.tag;
				success=LCompany.auditCompany(data.cid);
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
				MainActivity.ShowToast("已成功发送申请");
				// Disabling the button stops repeat applications to the same company and switches
				// it to the grayscale image.
				selectButton.setEnable(false);
			}
			return false;
		}
	};
	
	@Override
	public void dispose()
	{
		// Frees the cards and buttons before their viewport.
		back.dispose();
		close.dispose();
		for(int i=0;i<blocks.size();i++)
			blocks.get(i).dispose();
		for(int i=0;i<buttons.size();i++)
			buttons.get(i).dispose();
		viewport.dispose();
		creat.dispose();
		find.dispose();
	}

}
