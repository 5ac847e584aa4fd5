/*
 * Shows one item slot as a sprite. The slot can be a new 78x78 sprite or a caller's sprite placed
 * at x, y, z. The constructor draws its layers in order: background, level frame and icon, chip
 * overlay, then count. A static variant draws the same layers at an offset inside a shared sprite.
 * update turns a tap release on the slot into a tip popup built from the item's data.
 */
package game.logic;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CChip;
import game.conf.CDress;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.root.RF;

public class LItemDis {
	public ISprite msgISprite;
	public CItemBase itemData;
	/**
	 * isEnpty draws only the optional background; the item, overlay and count are skipped.
	 */
	public LItemDis(boolean isEnpty,boolean isBack,CItemBase itemData,
			IViewport viewport,boolean isDrawNum,int num,boolean isLockStar,boolean isInIsprite,ISprite sp,float x,float y,int z){
		
		this.itemData = itemData;
		if(!isInIsprite){
			msgISprite = new ISprite(IBitmap.CBitmap(78, 78), viewport);
			msgISprite.x = x;
			msgISprite.y = y;
			msgISprite.setZ(z);
		}else{		
			msgISprite = sp;
			msgISprite.x = x;
			msgISprite.y = y;
			msgISprite.setZ(z);
		}

		
		if(isBack){			
			drawEnptry();
		}
		if(!isEnpty){
			drawItem(itemData,isBack);
			if(isLockStar){
				drawChip();
			}
			
			if(isDrawNum){
				drawNum(num);
			}
		}
		
		

	}	
	
	/**
	 * Unlike the constructor path, this always draws the level frame. It returns an 80x80 region
	 * record at x, y for the caller to hit-test.
	 */
	public static itemInISprite drawItemInSP(int x,int y,CItemBase Data,boolean isDrawNum,int num,boolean isLockStar,ISprite sp){
		
		int level = Data.lv;
		String pathString = Data.icon;
		// CDress items always use the level-5 frame, whatever their lv.
		if (Data instanceof CDress) {
			sp.drawBitmap(RF.cacheBitmapA("item_lv_5.png"), x, y, false);
		}else{
			sp.drawBitmap(RF.cacheBitmapA("item_lv_" + level + ".png"), x, y, false);
		}
		
		
		sp.drawBitmap(RF.cacheBitmapR("icon/" + pathString + ".png"), x + 3, y + 3, false);

		if(isLockStar){
			sp.drawBitmap(RF.cacheBitmapA("bag/chip_top.png"), x+3, y+3, false);
		}

		if(isDrawNum){
			String numString = ""+num;
			// The count is right- and bottom-aligned with a 10-pixel margin inside an 80-pixel
			// cell. For example, a text width of 16 gives x + 54.
			sp.drawText("\\s[14]\\c[255,255,255]"+ numString, x + 80 - IFont.GetWidth(numString, 14) - 10,
					y + 80 - IFont.GetHeight(numString, 14) - 10, 2, IColor.Black());
		}
		
		sp.updateBitmap();
		
		return new itemInISprite(x, y, 80, 80, Data, sp);
	}
	
	
	public void drawEnptry() {
		msgISprite.drawBitmap(RF.cacheBitmapA("bag/item_back.png"), 3, 3, false);
		msgISprite.updateBitmap();
	}
	
	public void drawItem(CItemBase itemData,boolean isBack){
		int level = itemData.lv;
		String pathString = itemData.icon;
		if (isBack) {
			if (itemData instanceof CDress) {

				msgISprite.drawBitmap(RF.cacheBitmapA("item_lv_5.png"), 0, 0, false);
			}else{
				msgISprite.drawBitmap(RF.cacheBitmapA("item_lv_" + level + ".png"), 0, 0, false);
			}			
		}
		
		// An id of -1 shows a placeholder image instead of an icon.
		if (itemData.id == -1) {	
			msgISprite.drawBitmap(RF.LoadRes("character/unload.png"), 3, 3, false);			
		} else {
			msgISprite.drawBitmap(RF.cacheBitmapR("icon/" + pathString + ".png"), 3,3, false);
		}
		msgISprite.updateBitmap();
	}
	
	public void drawChip() {
		msgISprite.drawBitmap(RF.cacheBitmapA("bag/chip_top.png"), 3, 3, false);
		msgISprite.updateBitmap();
	}
	
	public void drawNum(int num) {		
		
		String numString = ""+num;
		

			// The same alignment is used against the sprite's own size: width 78 and text width 16
			// give x = 52.
			msgISprite.drawText("\\s[14]\\c[255,255,255]"+ numString, msgISprite.width - IFont.GetWidth(numString, 14) - 10,
					msgISprite.height - IFont.GetHeight(numString, 14) - 10, 2, IColor.Black());
		
		msgISprite.updateBitmap();
		
		
	}
	
	
	public void update() {
		if (msgISprite != null && msgISprite.isSelected()) {// 选中时
			if (IInput.OnTouchUp) {
				String titleString = itemData.nameString;
				String msgString = itemData.msgString;
				if(itemData instanceof CChip){
					CChip chip = (CChip) itemData;
					// The regex matches the literal marker "\num" in the message and replaces it
					// with the needed count. Jewels do the same with their own num below.
					msgString = msgString.replaceAll("\\\\num", chip.needNum + "");
				}
				
				if(itemData instanceof CDress){
					titleString = "时装 - " + titleString;
				}
				
				if(itemData instanceof CJewel){
					CJewel jewel = (CJewel) itemData;
					msgString = msgString.replaceAll("\\\\num", jewel.num + "");
				}
				
				MainActivity.ShowTips(titleString,msgString);
				
				// Clearing the release flag stops other handlers from acting on the same tap
				// within this frame.
				IInput.OnTouchUp = false;
				IAudio.PalyerSE("sound/link.wav", 60);
			}
		}
		

	}
	
	public boolean isSelected(){
		return msgISprite != null ? msgISprite.isSelected() : false;
	}
	
	public void dispose(){
		if(msgISprite != null)
			msgISprite.dispose();
	}
	
	
}
