/*
 * Shows a modal panel for feeding up to six bag jewels into one target jewel, which raises its
 * experience. The six slots hold jewel keys in list, where an empty string marks an empty slot,
 * and updateItems redraws the slot sprites from that list. Slots are filled one at a time through
 * a bag selector or all at once with the select button. The go button runs the go event through
 * RV.rTask, and when it succeeds the event clears the slots, reloads the target and redraws the
 * icon and experience bar. dispose releases every sprite and then calls end with null.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DBag;
import game.data.DJewel;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBagSelectEX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OJewelGroup {
	public OEndDo end;
	/**
	 * nowindex is the slot being filled, kept as a field because the selector callback runs later;
	 * nowSelect and nowIndex are the zero-based position of the target jewel.
	 */
	int nowindex,nowSelect,nowIndex;
	DJewel data;
	ISprite maskSprite,backISprite,draw;
	ISprite[] sprites;
	IScrollbar bar;
	IButton selectButton,goButton,closeButton;
	LItemDis itemDisplay;
	List<String> list;
	SBagSelectEX<String> oSelectEX;
	int[] expMax;
	/**
	 * event() sends the request and stores the outcome in success. callBackEvent() then acts on it. If
	 * groupJw throws, success is set to false.
	 */
	RT.Event go=new RT.Event() {
		boolean success;
		
		@Override
		public boolean event() {
			// comma-separated keys of the selected jewels
			String ones="";
			for(int i=0;i<OJewelGroup.this.list.size();i++) {
				if(OJewelGroup.this.list.get(i).length()>0) {
					ones=ones+OJewelGroup.this.list.get(i)+",";
				}
			}
			// Drops the trailing comma. The go button starts this event only after it finds at
			// least one filled slot, so the string is never empty here.
			ones=ones.substring(0,ones.length()-1);
			try {
				// Both positions are sent one-based.
				this.success=LGameInterface.groupJw(OJewelGroup.this.nowSelect+1, OJewelGroup.this.nowIndex+1, ones);
			} catch (JSONException e1) {
				this.success=false;
				e1.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if(this.success) {
				RF.flash(IColor.White(), 30);
				IAudio.PalyerSE("music/system/gem.wav", 60);
				
				MainActivity.ShowToast("合成成功");
				// Clears all six slots, because the consumed jewels are no longer in the bag.
				for(int i=0;i<OJewelGroup.this.sprites.length;i++) {
					OJewelGroup.this.list.set(i,"");
				}
				OJewelGroup.this.data=RV.User.jewelMap.findJewel(""+(OJewelGroup.this.nowSelect+1),OJewelGroup.this.nowIndex+1);
				OJewelGroup.this.itemDisplay.dispose();
				// Rebuilds the target icon with the same position and Z as the constructor, so it
				// shows the reloaded jewel.
				OJewelGroup.this.itemDisplay=new LItemDis(false,true, OJewelGroup.this.data.finidCof(),null, false, 1, false, false,null, OJewelGroup.this.backISprite.x+(OJewelGroup.this.backISprite.width-78)/2, OJewelGroup.this.backISprite.y+140, 3003);
				OJewelGroup.this.updateItems();
				OJewelGroup.this.updateBar();
				return false;
			}
			return false;
		}
	};
	
	public OJewelGroup(DJewel jewel,int nowSelect,int nowIndex) {
		this.data=jewel;
		this.nowSelect=nowSelect;
		this.nowIndex=nowIndex;
		this.maskSprite=RF.MakerMask(3000);
		this.maskSprite.visible=true;
		this.backISprite=new ISprite(RF.LoadRes("jewel/group/back.png"));
		this.backISprite.x=240-this.backISprite.width/2;
		this.backISprite.y=400-this.backISprite.height/2;
		this.backISprite.setZ(3001);
		
		this.closeButton=new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		this.closeButton.setX((this.backISprite.x+this.backISprite.width-this.closeButton.width())+5);
		this.closeButton.setY((this.backISprite.y+this.closeButton.height())-38);
		this.closeButton.setZ(3002);
		this.closeButton.click=new ISound("sound/close.wav",60);
		
		itemDisplay=new LItemDis(false,true, this.data.finidCof(),null, false, 1, false, false,null, backISprite.x+(backISprite.width-78)/2, backISprite.y+140, 3003);
		this.list=new ArrayList<String>();
		// Six slots with matching empty keys; updateItems creates the sprites on its first call.
		this.sprites=new ISprite[6];
		for(int i=0;i<sprites.length;i++) {
			list.add("");
		}
		updateItems();
		// experience needed for each level
		this.expMax=new int[]{
			30,90,270,810,2430,7290,21870,65610,999999
		};
		// Each cap is three times the one before it. A level 1 jewel with 12 exp shows 12 of 30.
		this.bar=new IScrollbar(RF.LoadRes("jewel/group/bar_0.png"),RF.LoadRes("jewel/group/bar_1.png"), data.exp, this.expMax[this.data.getLevel()-1]);
		this.bar.setX(backISprite.x+(backISprite.width-bar.width()) / 2);
		this.bar.setY(backISprite.y + 230);
		this.bar.setZ(3010);
		
		// Text layer 5 pixels taller than the bar, placed 2 pixels above it, for the exp label.
		draw=new ISprite(bar.width(),bar.height()+5, IColor.Transparent());
		draw.x=bar.getX();
		draw.y=bar.getY()-2;
		draw.setZ(3015);
		
		updateBar();
		
		this.selectButton=new IButton(RF.LoadRes("jewel/group/button_select_0.png"), RF.LoadRes("jewel/group/button_select_1.png"));
		this.selectButton.setX(this.backISprite.x+230);
		this.selectButton.setY(this.backISprite.y+540);
		this.selectButton.setZ(3012);
		
		this.goButton=new IButton(RF.LoadRes("jewel/group/button_go_0.png"), RF.LoadRes("jewel/group/button_go_1.png"));
		this.goButton.setX(this.backISprite.x+60);
		this.goButton.setY(this.backISprite.y+540);
		this.goButton.setZ(3012);
	}
	
	public void updateBar() {
		this.draw.clearBitmap();
		// Below level 9 the bar shows the value against the level's cap, for example 50 / 90 at
		// level 2. At level 9 and above it is drawn full and the label reads -- / --. The label is
		// centred by its measured width.
		if(this.data.getLevel()<9) {
			this.bar.setValue(this.data.exp,this.expMax[this.data.getLevel()-1]);
			int w=IFont.GetWidth(this.data.exp+" / "+this.expMax[this.data.getLevel()-1],16);
			this.draw.drawText("\\s[16]\\c[255,255,255]"+this.data.exp+" / "+this.expMax[this.data.getLevel()-1], (this.draw.width-w)/2, 0, 2, IColor.Black());
		}else {
			this.bar.setValue(100, 100);
			int w=IFont.GetWidth("-- / --",16);
			this.draw.drawText("\\s[16]\\c[255,255,255]-- / --",(this.draw.width-w)/2, 0,2,IColor.Black());
		}
		this.bar.update();
		this.draw.updateBitmap();
	}
	
	private void updateItems() {
		for(int i=0;i<sprites.length;i++) {
			if(sprites[i]==null)sprites[i]=new ISprite(78, 78, IColor.Transparent());
			sprites[i].clearBitmap();
			// A key is looked up in the bag. If it is found, the slot shows the jewel with the
			// remove icon; if the slot is empty or the key is not in the bag, it shows the empty
			// slot background.
			if(this.list.get(i).length()>0) {
				String key=this.list.get(i);
				DJewel jw=null;
				for(int j=0;j<RV.User.bag.jewelBag.size();j++) {
					DJewel jj=RV.User.bag.jewelBag.get(j);
					if(key.equals(jj.key)) {
						jw=jj;
						break;
					}
				}
				if(jw!=null) {
					LItemDis.drawItemInSP(0, 0, jw.finidCof(), false, 0, false, sprites[i]);
					sprites[i].drawBitmap(RF.LoadRes("jewel/group/button_Sub.png"), 0, 5, true);
				}else {
					sprites[i].drawBitmap(RF.LoadRes("jewel/jewel_back.png"), 3, 3, true);
				}
			}else {
				sprites[i].drawBitmap(RF.LoadRes("jewel/jewel_back.png"), 3, 3, true);
			}
			sprites[i].updateBitmap();
			// The slots form a grid of 3 columns and 2 rows, 114 pixels apart across and 100
			// pixels down. Slot 4 lands at column 1, row 1, offset (150,420).
			sprites[i].x=backISprite.x+36+(i%3)*114;
			sprites[i].y=backISprite.y+320+(i/3)*100;
			sprites[i].setZ(i+3050);
		}
	}
	
	public boolean update() {
		// An open selector takes the input; the panel's own buttons are handled only when it is
		// absent or its update returns false.
		if(this.oSelectEX==null || !this.oSelectEX.update()) {
			this.selectButton.update();
			if(this.selectButton.isClick()) {
				// Clears every slot, then copies the keys of the first bag jewels into slots in
				// order, stopping after six. A bag of 10 fills slots 0 to 5.
				int num=0;
				for(int i=0;i<sprites.length;i++) {
					list.set(i,"");
				}
				for(int i=0;i<RV.User.bag.jewelBag.size();i++) {
					list.set(i,RV.User.bag.jewelBag.get(i).key);
					num++;
					if(num>=6)break;
				}
				updateItems();
				return true;
			}
			goButton.update();
			if(goButton.isClick()) {
				int num=0;
				for(int i=0;i<sprites.length;i++) {
					if(list.get(i).length()>0) {
						num++;
					}
				}
				if(num<=0) {
					MainActivity.ShowToast("请选择合成宝石");
					return true;
				}
				// Returns at once; the grant and its refresh happen in the go event's callbacks.
				RV.rTask.runTask(this.go);
				return true;
			}
			this.closeButton.update();
			if(this.closeButton.isClick()) {
				this.dispose();
			}else {
				for(int i=0;i<sprites.length;i++) {
					// Consumes the touch-up so one release acts on only one slot. Tapping a filled
					// slot empties it, and tapping an empty slot opens a selector to fill it.
					if(sprites[i].isSelected() && IInput.OnTouchUp) {
						IInput.OnTouchUp=false;
						this.nowindex=i;
						if(list.get(i).length()>0) {
							list.set(this.nowindex, "");
							updateItems();
						}else {
							// Passes the current key list to the selector, and the callback writes
							// the chosen key into the slot stored in nowindex.
							this.oSelectEX=new SBagSelectEX<String>(DBag.itemType.jewel,list);
							this.oSelectEX.end=new SBagSelectEX.endDo() {
								
								@Override
								public void Do(Object obj) {
									OJewelGroup.this.oSelectEX=null;
									if(obj!=null) {
										DJewel jw=(DJewel)obj;
										OJewelGroup.this.list.set(OJewelGroup.this.nowindex, jw.key);
										updateItems();
									}
								}
							};
						}
					}
				}
			}
		}
		return true;
	}
	
	public void dispose() {
		for(int i=0;i<sprites.length;i++) {
			sprites[i].dispose();
		}
		this.bar.dispose();
		this.maskSprite.dispose();
		this.backISprite.dispose();
		this.closeButton.dispose();
		this.itemDisplay.dispose();
		this.draw.dispose();
		this.selectButton.dispose();
		this.goButton.dispose();
		// Sends null to the owner; OJewelDis uses this to clear its grouping panel and reload its
		// jewel.
		if(this.end!=null)this.end.endDo(null);
	}
}
