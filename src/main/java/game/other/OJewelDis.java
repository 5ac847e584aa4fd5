/*
 * Shows a modal detail panel for one jewel and reports the player's choice to the owner through
 * end. The constructor builds the layered sprites and buttons and paints the jewel's details once,
 * and the owner must then call update each frame. update routes input first to an open bag
 * selector or grouping panel, and only when neither takes it does it handle the delete, exchange,
 * group and close buttons. On delete, exchange or close, the panel disposes itself and calls end
 * once, then clears it so it cannot fire again.
 */
package game.other;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CJewel;
import game.data.DBag;
import game.data.DJewel;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RV;
import game.scene.SBagSelectEX;

import java.util.ArrayList;

public class OJewelDis {
	public OEndDo end;
	int nSelect,nIndex;
	DJewel data;
	ISprite draw,backISprite,maskSprite,point;
	IButton del,exchange,group,closeButton;
	SBagSelectEX<String> select;
	OJewelGroup oGroup;
	
	public OJewelDis(DJewel jw,int select,int index) {
		this.data=jw;
		this.nSelect=select;
		this.nIndex=index;
		// Z values 2000 to 2007 stack the mask, background, close button, text layer, the three
		// buttons and the pointer in that order.
		this.maskSprite=RF.MakerMask(2000);
		this.maskSprite.visible=true;
		this.backISprite=new ISprite(RF.LoadRes("jewel/dis/back.png"));
		// Centres the background on the point (240,400).
		this.backISprite.x=240-this.backISprite.width/2;
		this.backISprite.y=400-this.backISprite.height/2;
		this.backISprite.setZ(2001);
		
		this.closeButton=new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		// Puts the close button at the background's right edge plus 5 pixels, and 38 pixels above
		// one button height below the top.
		this.closeButton.setX((this.backISprite.x+this.backISprite.width-this.closeButton.width())+5);
		this.closeButton.setY((this.backISprite.y+this.closeButton.height())-38);
		this.closeButton.setZ(2002);
		this.closeButton.click=new ISound("sound/close.wav",60);
		
		// Transparent layer the same size as the background, holding the text and icon that
		// updateDraw repaints.
		this.draw=new ISprite(this.backISprite.width,this.backISprite.height,IColor.Transparent());
		this.draw.setZ(2003);
		this.draw.x=this.backISprite.x;
		this.draw.y=this.backISprite.y;
		
		updateDraw();
		
		this.del=new IButton(RF.LoadRes("jewel/dis/button_del_0.png"),RF.LoadRes("jewel/dis/button_del_1.png"));
		this.del.setZ(2004);
		this.del.setX(this.backISprite.x+15);
		this.del.setY(this.backISprite.y+245);
		
		this.exchange=new IButton(RF.LoadRes("jewel/dis/button_exchange_0.png"),RF.LoadRes("jewel/dis/button_exchange_1.png"));
		this.exchange.setZ(2005);
		this.exchange.setX(this.backISprite.x+143);
		this.exchange.setY(this.backISprite.y+245);
		
		this.group=new IButton(RF.LoadRes("jewel/dis/button_group_0.png"),RF.LoadRes("jewel/dis/button_group_1.png"));
		this.group.setZ(2006);
		this.group.setX(this.backISprite.x+271);
		this.group.setY(this.backISprite.y+245);
		
		this.point=new ISprite(RF.cacheBitmapA("point.png"));
		this.point.setZ(2007);
		this.point.x=this.group.getX()-10;
		this.point.y=this.group.getY()-10;
	}
	
	/**
	 * Repaints from the config that finidCof returns for the current data, so it must run again
	 * whenever data is replaced.
	 */
	public void updateDraw() {
		this.draw.clearBitmap();
		CJewel cof=data.finidCof();
		LItemDis.drawItemInSP(18, 64, cof, false, -1, false, draw);
		this.draw.drawText("\\s[18]\\c[0,0,0]"+cof.nameString, 118, 78);
		this.draw.drawText("\\s[16]\\c[0,0,0]"+RF.typeForName(cof.type)+" + "+cof.num, 118,100);
		// The regex matches a literal backslash followed by num, so a template holding that token
		// shows the jewel's number, such as 5.
		this.draw.drawText("\\s[16]\\c[0,0,0]"+cof.msgString.replaceAll("\\\\num", cof.num+""), 18,190);
		this.draw.updateBitmap();
	}
	
	public boolean update() {
		// select.update runs only while a selector exists, and if it returns true the panel skips
		// its own buttons; oGroup is checked the same way. OJewelGroup.update always returns true,
		// so this panel stays idle until the grouping panel ends.
		if((this.select==null || !this.select.update()) && (this.oGroup==null || !this.oGroup.update())) {
			this.point.visible=RV.User.bag.jewelBag.size()>0;
			this.del.update();
			if(this.del.isClick()) {
				this.dispose();
				if(this.end!=null) {
					// Delete sends code 1 with the current jewel; exchange sends code 0 with the
					// selected object; close sends null.
					Object[] obj={1,this.data};
					this.end.endDo(obj);
					this.end=null;
				}
			}else {
				this.exchange.update();
				if(this.exchange.isClick()) {
					// Opens a jewel selector with an empty list. A null result only closes the
					// selector and keeps this panel open.
					this.select=new SBagSelectEX<String>(DBag.itemType.jewel, new ArrayList<String>());
					this.select.end=new SBagSelectEX.endDo() {
						
						@Override
						public void Do(Object obj) {
							if(obj==null)OJewelDis.this.select=null;
							else {
								OJewelDis.this.dispose();
								OJewelDis.this.select=null;
								Object[] objs={0,obj};
								if(OJewelDis.this.end!=null) {
									OJewelDis.this.end.endDo(objs);
									OJewelDis.this.end=null;
								}
							}
						}
					};
				}else {
					this.group.update();
					if(this.group.isClick()) {
						this.oGroup=new OJewelGroup(this.data, this.nSelect, this.nIndex);
						this.oGroup.end=new OEndDo() {
							
							@Override
							public void endDo(Object obj) {
								OJewelDis.this.oGroup=null;
								// Grouping may have changed the jewel, so it is reloaded with
								// one-based keys. For example, nSelect 0 and nIndex 2 look up
								// ("1", 3).
								OJewelDis.this.data=RV.User.jewelMap.findJewel(""+(OJewelDis.this.nSelect+1),OJewelDis.this.nIndex+1);
								OJewelDis.this.updateDraw();
							}
						};
					}
					if(this.closeButton.isClick()) {
						this.dispose();
						if(this.end!=null) {
							this.end.endDo(null);
							this.end=null;
						}
					}
				}
			}
		}
		return true;
	}
	
	public void dispose() {
		this.maskSprite.dispose();
		this.backISprite.dispose();
		this.closeButton.dispose();
		
		this.del.dispose();
		this.exchange.dispose();
		this.draw.dispose();
		this.group.dispose();
		this.point.disposeMin();
	}
}
