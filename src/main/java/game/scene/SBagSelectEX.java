/*
 * Shows a full-screen picker over one category of the player's bag, lets the user tap a slot, and
 * hands the chosen entry to the `end` callback. The constructor builds the layers in a fixed
 * order, then drawItem fills itemList from the bag list that matches `type`, skipping entries
 * listed in keyStrings, and slot 0 starts selected so the detail panel and select frame have a
 * target. The caller polls update() each frame: tapping a slot moves the frame and redraws the
 * detail text, and the choose button passes the slot's tag to end.Do. Back and choose both finish
 * with dispose(). For chips, keyStrings holds DChip counts already taken, and a quantity dialog
 * decides how many to return.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CChip;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.conf.CPet;
import game.data.DBag;
import game.data.DChip;
import game.data.DDress;
import game.data.DEquip;
import game.data.DItemBase;
import game.data.DJewel;
import game.data.DPet;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OUseitem;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of keys and of the object given to end.Do; the chip paths cast it to
 * DChip.
 */
public class SBagSelectEX<T> 
{
	IViewport itemViewport;
	int max;
	List<LItemDis> itemList;
	ISprite selectISprite;
	int nowSelectItemIndex;
	ISprite msgISprite;
	IButton backButton;
	ISprite backISprite;
	
	DBag.itemType type;
	
	ISprite barISprite;
	
	/**
	 * Counts slots added by the main loop of drawItem, empty padding slots included; read by
	 * drawBarISprite.
	 */
	int nowDisSize;
	boolean isEnd;
	/**
	 * Entries to hide (dress, equip, jewel and pet keys compared with equals) or, for chips, DChip
	 * records whose num is subtracted in countLeft; null hides nothing.
	 */
	List<T> keyStrings;
	
	IButton equipButton;
	
	/**
	 * Order matters: the viewport must exist before drawItem places slot sprites in it, and
	 * drawItem must run before updateMsgIsprite and initSelectIsprite, which read itemList at
	 * index 0.
	 */
	public SBagSelectEX(DBag.itemType type,List<T> keys)
	{
		this.type=type;
		nowSelectItemIndex=0;
		itemList=new ArrayList<LItemDis>();
		nowSelectItemIndex=0;
		keyStrings=keys;
		initBackISprite();
		initViewPort();
		initBackButton();
		initBar();
		initMsgIsprite();
		drawItem();
		updateMsgIsprite(itemList.get(nowSelectItemIndex).msgISprite);
		initSelectIsprite(nowSelectItemIndex);
		initEquipButton();
		drawEquipButton();
		isEnd=false;
	}
	public void initEquipButton()
	{
		equipButton=new IButton(RF.LoadRes("bag/button_user_0.png"), 
				RF.LoadRes("bag/button_user_1.png"),"  ",null,true);
		equipButton.setX(340);
		equipButton.setY(721);
		equipButton.setZ(5030);
		
		ISprite temp=equipButton.getSprite();
		
		String equipString="选择";
		// Centres the label: half the sprite width minus half the text width at size 16, e.g. a
		// 120 px sprite and 32 px text give x=44.
		int x=(temp.width/2)-(IFont.GetWidth(equipString,16)/2);
		int y=14;
		temp.drawText("\\c[255,255,255]\\s["+16+"]"+equipString,x,y,2,RF.gc1());
		temp.updateBitmap();
	}
	public void drawEquipButton() 
	{
		// A null tag marks an empty slot, so the choose button is hidden when nothing can be
		// picked.
		if(itemList.get(nowSelectItemIndex).msgISprite.tag==null)
		{
			equipButton.setVisible(false);
		}
		else
		{
			equipButton.setVisible(true);
		}
	}
	public void initViewPort()
	{
		itemViewport=new IViewport(35,166,420,480);
		itemViewport.setZ(5016);
		itemViewport.isAutoMove=true;
		itemViewport.dir=IViewport.Dir.Vertical;
	}
	public void initBackButton()
	{
		backButton=new IButton(RF.LoadRes("bag/backButton_0.png"),RF.LoadRes("bag/backButton_1.png"));
		backButton.setX(20);
		backButton.setY(23);
		backButton.setZ(5020);
		backButton.click=new ISound("sound/close.wav",60);
	}
	public void initBar()
	{
		// For the other types max is set later, in drawItem.
		if(type==DBag.itemType.equip)max=RV.User.bag.equipMax;
		if(type==DBag.itemType.dress)max=RV.User.bag.dressMax;
		barISprite=new ISprite(236,30,IColor.Transparent());
		barISprite.x=37;
		barISprite.y=126;
		barISprite.setZ(5025);
	}
	public void drawBarISprite()
	{
		String disString=nowDisSize+"/"+RV.User.bag.equipMax;
		int x=(barISprite.width/2)-(IFont.GetWidth(disString,16)/2);
		int y=1;
		barISprite.drawText("\\c[255,255,255]\\s["+16+"]"+disString,x,y,2,RF.gc1());
		barISprite.updateBitmap();
	}
	public void initMsgIsprite()
	{
		msgISprite=new ISprite(400,150,IColor.Transparent());
		msgISprite.x=40;
		msgISprite.y=685;
		msgISprite.setZ(5050);
	}
	public void updateMsgIsprite(ISprite temp)
	{
		msgISprite.clearBitmap();
		// A null tag gets placeholder text for an empty slot.
		if(temp.tag==null)
		{
			String nameDisString="没有物品";
			String msgString="这是一个空的物品栏。";
			msgISprite.drawText("\\c[255,255,255]\\s["+18+"]"+nameDisString,0,0,0,IColor.White());
			msgISprite.drawText("\\c[228,99,120]\\s["+14+"]"+msgString,0,35,true,260);
			msgISprite.updateBitmap();
		}
		else
		{
			String nameString;
			String msgString;
			if(type==DBag.itemType.pet)
			{
				DPet pet=(DPet)temp.tag;
				CPet petC=LBase.getPetConfWithID(pet.id);
				// A non-empty custom pet name wins over the configured name.
				if(pet.nameString.length()>0)
				{
					nameString=pet.nameString;
				}
				else
				{
					nameString=petC.nameString;
				}
				msgString=petC.msgString;
				msgISprite.drawText("\\c[228,99,120]\\s["+14+"]"+nameString,0,0,0,IColor.White());
			}
			else
			{
				DItemBase tempData=(DItemBase)temp.tag;
				CItemBase baseData=tempData.findConf(tempData.id, type);
				nameString=baseData.nameString;
				msgString=baseData.msgString;
				if(type==DBag.itemType.chip)
				{
					CChip chipTemp=LBase.getCChipWithID(tempData.id);
					String placeString=chipTemp.needNum+"";
					// replaceAll takes a regex; the Java literal becomes the pattern \\num, which
					// matches a backslash followed by "num" in the description and puts needNum in
					// its place.
					msgString=msgString.replaceAll("\\\\num", placeString);
				}
				if(type==DBag.itemType.jewel)
				{
					CJewel jewelTemp=LBase.getJewelWithId(tempData.id);
					String placeString=jewelTemp.num+"";
					msgString=msgString.replaceAll("\\\\num", placeString);
				}
				if(type==DBag.itemType.equip)
				{
					DEquip dataDEquip=(DEquip)tempData;
					int rank=dataDEquip.rank;
					int level=dataDEquip.level;
					
					Bitmap rankBmp=RF.LoadRes("rank_"+rank+".png");
					
					// The level suffix is added here, and the name is drawn at x=22 to leave room
					// for the rank icon drawn at 0,0.
					nameString=nameString+" ";
					nameString=nameString+"(等级:"+level+")";
					
					msgISprite.drawBitmap(rankBmp, 0, 0, true);
					msgISprite.drawText("\\c[255,255,255]\\s["+18+"]"+nameString,22,0,0,IColor.White());
					
					msgString=msgString+"\\n";
					// Appends each of the first six status values that is non-zero, e.g.
					// status[0]=12 adds statusName[0]+"：+12  ".
					for(int i=0;i<6;i++)
					{
						if(dataDEquip.realStatus.status[i]!=0)
						{
							String statusString;
							statusString=DStatus.statusName[i]+"："+"+"+dataDEquip.realStatus.status[i]+"  ";
							msgString=msgString+statusString;
						}
					}
				}
				else
				{
					msgISprite.drawText("\\c[255,255,255]\\s["+18+"]"+nameString,0,0,0,IColor.White());
				}
			}
			msgISprite.drawText("\\c[228,99,120]\\s["+14+"]"+msgString,0,28,true,290);
			msgISprite.updateBitmap();
		}
	}
	/**
	 * Quantity dialog for chips; while it is set and its update returns true, update() returns
	 * before reaching the panel's own input.
	 */
	OUseitem ouser;
	public void updateEquipButton()
	{
		if(equipButton!=null)
		{
			equipButton.update();
			if(equipButton.isClick())
			{
				// Chips open a quantity dialog, bounded by the slot's displayed count, instead of
				// returning the entry at once.
				if(type==DBag.itemType.chip)
				{
					DChip dataTemp=(DChip)itemList.get(nowSelectItemIndex).msgISprite.tag;
					ouser=new OUseitem(dataTemp.num,dataTemp.findConf(dataTemp.id,DBag.itemType.chip), "选择碎片",-1,0);
					ouser.end=new OEndDo() 
					{
						@Override
						public void endDo(Object obj) 
						{
							// Clearing ouser hands input back to the panel; a null obj leaves the
							// panel open.
							ouser=null;
							if(obj!=null)
							{
								int num=(Integer)obj;
								DChip chip=(DChip)itemList.get(nowSelectItemIndex).msgISprite.tag;
								// Returns a new DChip with the chosen count, not the displayed
								// copy.
								DChip c=new DChip(chip.id, num);
								if(end!=null)
								{
									end.Do(c);
									// Nulling end means the callback fires at most once.
									end=null;
								}
								SBagSelectEX.this.dispose();
							}
						}
					};
				}
				else
				{
					@SuppressWarnings("unchecked")
					T retunObj=(T) itemList.get(nowSelectItemIndex).msgISprite.tag;
					if(end!=null)
					{
						end.Do(retunObj);
						end=null;
					}
					dispose();
				}
			}
		}
	}
	public void initSelectIsprite(int index)
	{
		// The frame lives in itemViewport, so it shares the slot sprites' coordinates and scrolls
		// with them.
		selectISprite=new ISprite(RF.LoadRes("bag/select_block.png"),itemViewport);
		selectISprite.x=itemList.get(index).msgISprite.x;
		selectISprite.y=itemList.get(index).msgISprite.y;
		selectISprite.setZ(5020);
	}
	public void updateSelectISprite(int index)
	{
		selectISprite.x=itemList.get(index).msgISprite.x;
		selectISprite.y=itemList.get(index).msgISprite.y;
	}
	public void initBackISprite()
	{
		backISprite=new ISprite(480,800,IColor.Transparent());
		backISprite.x=0;
		backISprite.y=0;
		backISprite.setZ(5015);
		backISprite.drawBitmap(RF.LoadRes("bag/back.jpg"), 0, 0, true);
	}
	/**
	 * Linear scan that stops at the first key equal to the given one; a null keyStrings hides
	 * nothing.
	 */
	public boolean isNotDis(String key)
	{
		boolean result=false;
		if(keyStrings!=null)
		{
			for(int i=0;i<keyStrings.size();i++)
			{
				if(key.equals(keyStrings.get(i)))
				{
					result=true;
					break;
				}
			}
		}
		if(result)return true;
		return false;
	}
	/**
	 * Finds the first DChip in keyStrings with the same id and returns the count left, clamped at
	 * zero: bag 5 and taken 3 give 2, taken 7 gives 0, which hides the slot. With no match the
	 * full count is returned.
	 */
	public int countLeft(DChip item)
	{
		if(item==null)return 0;
		if(keyStrings!=null)
		{
			for(int i=0;i<keyStrings.size();i++)
			{
				DChip c=(DChip)keyStrings.get(i);
				if(item.id==c.id)
				{
					return Math.max(0,item.num-c.num);
				}
			}
		}
		return item.num;
	}
	public void drawItem()
	{
		// flag records the category for the filters below; item (4) and petuse (6) have no filter.
		int flag=0;
		List<?> itemBases = null;
		if(type==DBag.itemType.dress) 
		{
			itemBases=RV.User.bag.dressBag;
			max=RV.User.bag.dressMax;
			flag=1;
		}
		if(type==DBag.itemType.equip) 
		{
			itemBases=RV.User.bag.equipBag;
			max=RV.User.bag.equipMax;
			flag=2;
		}
		if(type==DBag.itemType.chip) 
		{
			itemBases=RV.User.bag.chipBag;
			max=RV.User.bag.chipMax;
			flag=3;
		}
		if(type==DBag.itemType.item) 
		{
			itemBases=RV.User.bag.itemBag;
			max=RV.User.bag.itemMax;
			flag=4;
		}
		if(type==DBag.itemType.jewel) 
		{
			itemBases=RV.User.bag.jewelBag;
			max=RV.User.bag.jewelMax;
			flag=5;
		}
		if(type==DBag.itemType.petuse) 
		{
			itemBases=RV.User.bag.petuseBag;
			max=RV.User.bag.petuseMax;
			flag=6;
		}
		if(type==DBag.itemType.pet) 
		{
			itemBases=RV.User.pets;
			max=RV.User.petMax;
			flag=7;
		}
		int index = 0;
		
		// The loop runs over the larger of capacity and list size; with max 20 and 12 entries it
		// runs 20 times, and the indexes past the list become empty slots.
		int usemax;
		if(max>=itemBases.size())
		{
			usemax=max;
		}
		else
		{
			usemax=itemBases.size();
		}
		for(int i=0;i<usemax;i++)
		{
			// Position uses index rather than i, so skipped entries leave no gaps: five columns 82
			// px apart, 3 px in; index 7 gives x=2*82+3=167, y=82.
			int x=(index%5)*82+3;
			int y=(index/5)*82;
			int z=5016;
			DChip chipShow=null;
			if(flag==1&&i<itemBases.size())
			{
				DDress tempDress=(DDress)itemBases.get(i);
				if(isNotDis(tempDress.key))continue;
			}
			if(flag==2&&i<itemBases.size())
			{
				DEquip tempEquip=(DEquip)itemBases.get(i);
				if(isNotDis(tempEquip.oneKey))continue;
			}
			if(flag==3&&i<itemBases.size())
			{
				DChip tempcChip=(DChip)itemBases.get(i);
				int f=countLeft(tempcChip);
				if(f==0)continue;
				// The reduced count goes into a copy; the bag's own DChip object keeps its count.
				chipShow=new DChip(tempcChip.id,f);
			}
			if(flag==5&&i<itemBases.size())
			{
				DJewel tempJewel=(DJewel)itemBases.get(i);
				if(isNotDis(tempJewel.key))continue;
			}
			if(flag==7&&i<itemBases.size())
			{
				DPet tempPet=(DPet)itemBases.get(i);
				if(isNotDis(tempPet.key))continue;
				// The pet currently in use is hidden as well.
				if(tempPet.key.equals(RV.User.usePet))continue;
			}
			
			LItemDis itemTemp;
			// Indexes past the end of the list yield empty slots with a null tag.
			if(i<=itemBases.size()-1)
			{
				if(flag==7)
				{
					DPet baseItem=(DPet) itemBases.get(i);
					CPet dataTemp=LBase.getPetConfWithID(baseItem.id);
					itemTemp=new LItemDis(false, true,dataTemp, itemViewport, false, 0, false, false, null, x, y, z);
					index++;
					itemTemp.msgISprite.tag=baseItem;
				}
				else
				{
					DItemBase baseItem=flag==3?chipShow:(DItemBase) itemBases.get(i);
					CItemBase dataTemp=baseItem.findConf(baseItem.id,type);
					if(flag==3)
					{
						DChip chip=(DChip)baseItem;
						itemTemp=new LItemDis(false, true,dataTemp, itemViewport, true,chip.num, true, false, null, x, y, z);
					}
					else
					{
						itemTemp=new LItemDis(false, true,dataTemp, itemViewport, false, 0, false, false, null, x, y, z);
					}
					index++;
					itemTemp.msgISprite.tag=baseItem;
				}
			}
			else
			{
				itemTemp=new LItemDis(true, true,null, itemViewport,false,0,false,false,null,x,y,z);
				index++;
				itemTemp.msgISprite.tag=null;
			}
			nowDisSize++;
			itemList.add(itemTemp);
		}
		// Reached when every iteration was skipped, e.g. all entries hidden and the list holding
		// at least max entries; a grid of max empty slots is built instead.
		if(itemList.size()==0)
		{
			for(int i=0;i<max;i++)
			{
			//画空槽
				int x=(i%5)*82+3;
				int y=(i/5)*82;
				int z=16;
				LItemDis itemTemp=new LItemDis(true, true,null,itemViewport,false,0, false,false,
						null,x,y,z);
				itemTemp.msgISprite.tag=null;
				itemList.add(itemTemp);
			}
			return;
		}
	}
	public void updateSelect()
	{
		for(int i=0;i<itemList.size();i++)
		{
			if(itemList.get(i).isSelected())
			{
				// Clearing the touch-up flag stops the same release from acting on other slots in
				// this pass.
				if(IInput.OnTouchUp)
				{
					IInput.OnTouchUp=false;
					nowSelectItemIndex=i;
					updateSelectISprite(i);
					updateMsgIsprite(itemList.get(i).msgISprite);
					drawEquipButton();
				}
			}
		}
	}
	// Returns true while the panel stays open, false once it has ended or the back button was clicked.
	public boolean update()
	{
		if(!isEnd)
		{
			// While the chip dialog's update returns true, the panel's own buttons are not polled.
			if(ouser!=null&&ouser.update())
			{
				return true;
			}
			updateEquipButton();
			updateSelect();
			if(!updateBackButton())return true;
			return false;
		}
		return false;
	}

	public boolean updateBackButton() 
	{
		boolean clicked=false;
		if(backButton.isClick())
		{
			dispose();
			clicked=true;
		}
		return clicked;
	}

	/**
	 * Setting isEnd makes later update() calls return false without touching the disposed objects.
	 */
	public void dispose() 
	{
		backButton.dispose();
		backISprite.dispose();
		barISprite.dispose();
		if(equipButton!=null)
		{
			equipButton.dispose();
		}
		
		for(int i=0;i<itemList.size();i++)
		{
			itemList.get(i).dispose();
		}
		itemViewport.dispose();
		msgISprite.dispose();
		selectISprite.dispose();
		isEnd=true;
	}
	
	/**
	 * Receives the chosen entry once, from updateEquipButton or the chip dialog's result.
	 */
	public interface endDo<T>
	{
		public void Do(T obj);
	}
	public endDo end;
}
