/*
 * Builds a sliding side menu: a background, a toggle button, a name tab and three tiles, each
 * drawn from a petuse item id with its icon, its name and the count held in the player's bag.
 * update() is polled each frame, and a touch release on the toggle or the name tab, while no slide
 * is running, slides the toggle, background and tiles left to open or right to close. Opening also
 * closes any other open menu in the shared list given to setOtherMenu. isMove blocks new toggles
 * until the background's slide ends, and status records closed (0) or open (1).
 */
package game.other;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.conf.CItemBase;
import game.data.DBag;
import game.logic.LBase;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

// 主菜单类
public class OMenu {
	
	/**
	 * Set true when a slide starts and cleared only by the background's end-slide callback; update
	 * ignores taps while it is true.
	 */
	public boolean isMove;
	
	/**
	 * 0 缩回状态
	 * 1 展开状态
	 */
	public int status;
	
	public ISprite menuButton; // 用来关闭,打开窗口的库存button
	
	ISprite nameButton; // 放道具名称的button
	
	ISprite buttonBack; // 窗口背景
	
	public List<ISprite> buttonSp; // 窗口里面的元素
	
	int z;
	
	int x;
	
	int y;
	
	/**
	 * Item ids for the tiles; makeSelfButton reads indexes 0 to 2, so at least three entries are
	 * required.
	 */
	int ids[];
	
	/**
	 * Shared list of sibling menus, which may contain this menu; null means opening this one
	 * leaves the others alone.
	 */
	List<OMenu> otherMenus;
	
	/**
	 * The background is built first because setButtonList places tiles relative to buttonBack;
	 * with x = 300 the background sits at 295 and the tiles at 320, 425 and 530.
	 */
	public OMenu(int x,int y,int z,int ids[],String menuName,String backName,String nameName) {
		initButtonBack(x, y, z, backName);
		initNameButton(x, y, z, nameName);
		initMenuButton(x, y, z,menuName);
		this.ids = ids;
		buttonSp = makeSelfButton(ids); // 生成自己的
		setButtonList(x, y, z+1, buttonSp);
		status = 0;
	}
	
	public void setOtherMenu(List<OMenu> list) {
		this.otherMenus = list;
	}
	
	// 展开
	public void moveOut() {
		// Each part moves left by the background width minus 22, so 22 px of the menu stays where
		// it was; all parts get the same distance and the same slide argument so they stay
		// aligned.
		menuButton.slideTo(menuButton.x - (buttonBack.width - 22), menuButton.y, 10);
		buttonBack.slideTo(buttonBack.x - (buttonBack.width - 22), buttonBack.y, 10);
		for(int i = 0;i < buttonSp.size();i++) {
			buttonSp.get(i).slideTo(
					buttonSp.get(i).x - (buttonBack.width - 22),
					buttonSp.get(i).y,10);
		}
		isMove = true;
		status = 1;
		// Only the background reports the end of the slide, and the other parts are taken to
		// finish with it.
		buttonBack.setOnEndSlide(new IPlane.OnEndSlide() {
			
			@Override
			public void endDo(IPlane sp) {
				OMenu.this.isMove = false;
			}
		});
	}
	
	// 收回
	public void moveIn() {
		// Mirrors moveOut by the same offset, so an open then a close returns every part to its
		// start.
		menuButton.slideTo(menuButton.x + (buttonBack.width - 22), menuButton.y, 10);
		buttonBack.slideTo(buttonBack.x + (buttonBack.width - 22), buttonBack.y, 10);
		for(int i = 0;i < buttonSp.size();i++) {
			buttonSp.get(i).slideTo(
					buttonSp.get(i).x + (buttonBack.width - 22)
					,buttonSp.get(i).y,10);
		}
		status = 0;
		isMove = true;
		buttonBack.setOnEndSlide(new IPlane.OnEndSlide() {
			
			@Override
			public void endDo(IPlane sp) {
				OMenu.this.isMove = false;
			}
		});
	}
	
	public void update() {
		if(this.menuButton != null) {
			// A tap counts only on the frame the global touch-up flag is set.
			if((menuButton.isSelected() && IInput.OnTouchUp || 
			  // 按住道具名称也会收缩和展开
			   this.nameButton.isSelected() && IInput.OnTouchUp )
			   && !this.isMove) {
				// Clears the shared flag so other code that reads it later does not act on the
				// same release.
				IInput.OnTouchUp = false;
				// 关闭状态，打开的时候，需要判断其他窗口是否处于打开状态，如果是打开状态要将其他窗口关闭掉
				if(this.status == 0) { // 关闭状态
					this.moveOut();
					// 将其他元素关闭掉
					if(otherMenus != null) {
						for(int i = 0;i < otherMenus.size() ;i++) {
							// This menu is skipped because the list may hold it and it has just
							// been opened.
							if(otherMenus.get(i) != this) {
								if(otherMenus.get(i).status == 1) { // 如果是打开状态，那么将其关闭
									otherMenus.get(i).moveIn();
								}
							}
						}
					}
				} else if(this.status == 1) { // 展开状态，关闭的时候，只需要关闭自己
					this.moveIn();
				}
			}
		}
	}
	
	public void initButtonBack(int x,int y,int z,String buttonBackName) {
		buttonBack = new ISprite(RF.LoadRes(buttonBackName));
		buttonBack.setXY(x - 5, y + 2);
		buttonBack.setZ(z);
	}
	
	public void initMenuButton(int x,int y,int z,String menuName) {	
		menuButton = new ISprite(RF.LoadRes(menuName));
		// Z order is background z, tiles z + 1, name tab z + 2, toggle z + 3, so the toggle is
		// drawn on top.
		menuButton.setXY(x - 21, y + 1);
		menuButton.setZ(z + 3);
	}
	
	public void initNameButton(int x,int y,int z,String nameName) {
		nameButton = new ISprite(RF.LoadRes(nameName));
		nameButton.setXY(x,y);
		nameButton.setZ(z + 2);
	}
	
	// 这里要填充按钮
	public void setButtonList(int x,int y,int z,List<ISprite> tempList) {
		// 循环位置
		for(int i = 0;i < 3;i++) {
			// Only the first three entries are placed, 105 px apart, starting 25 px right of and 6
			// px below the background's current position.
			float buttonX = this.buttonBack.x + 25 + i * 105;
			float buttonY = this.buttonBack.y + 6;
			tempList.get(i).setXY(buttonX, buttonY);
			tempList.get(i).setZ(z);
		}
	}
	
	/**
	 * 更新菜单按钮
	 * */
	public List<ISprite> updateButtonList() {
		// Rebuilds the tiles from the same ids so the counts follow the bag; placement uses the
		// background's current x, so an open menu stays open. The old list's sprites are disposed,
		// and callers must use the returned list.
		for(int i = 0;i < buttonSp.size();i++) {
			buttonSp.get(i).dispose();
		}
		buttonSp.clear();
		buttonSp = null;
		buttonSp = makeSelfButton(ids);
		setButtonList(0,0,this.buttonBack.z + 1, buttonSp);
		return buttonSp;
	}
	
	
	// 生成itemic和名称
	private List<ISprite> makeSelfButton(int ids[]) {
		List<ISprite> tempSp = new ArrayList<ISprite>();
		for(int i = 0;i < 3;i++) {
			int id = ids[i];
			CItemBase pb = LBase.findConfWithId(id, DBag.itemType.petuse);
			int num = getPetuseNum(id);
			// LItemDis is used only to render msgISprite, and it is disposed once that bitmap has
			// been drawn onto the tile.
			LItemDis ib = new LItemDis(false, false, pb, null, true, num,
					false, false, null, 0, 0, 0);
			ISprite msgSp = ib.msgISprite;
			// The tile is 20 px taller than the icon so the name fits below it; with width 100 and
			// text width 48 the name starts at x = 26.
			ISprite nameSp = new ISprite(msgSp.width,msgSp.height+20,IColor.Transparent());
			Bitmap bitmap = msgSp.getBitmap();
			nameSp.drawBitmap(bitmap, 0,0,true);
			String name = pb.nameString;
			int x = nameSp.width / 2 - IFont.GetWidth(name, 16) / 2;
			String txtColor = RF.colorToString(RF.getDefColorText());
			nameSp.drawText("\\c["+txtColor+"]\\s[16]" + name, x, msgSp.height-10, 0, null);
			nameSp.updateBitmap();
			ib.dispose();
			tempSp.add(nameSp);
		}
		return tempSp;
	}
	
	public int getPetuseNum(int id) {
		int num = 0;
		// The whole bag is scanned, so if an id appears twice the last entry's num wins; an absent
		// id gives 0.
		for(int i = 0;i < RV.User.bag.petuseBag.size();i++) {
			if(RV.User.bag.petuseBag.get(i).id == id) {
				num = RV.User.bag.petuseBag.get(i).num;
			}
		}
		return num;
	}
	

	/**
	 * After this menuButton is null, so later update calls do nothing.
	 */
	public void dispose() {
		if(buttonBack != null) {
			buttonBack.dispose();
			buttonBack = null;
		}
		if(menuButton != null) {
			menuButton.dispose();
			menuButton = null;
		}
		if(nameButton != null) {
			nameButton.dispose();
			nameButton = null;
		}
		for(int i = 0;i < buttonSp.size();i++) {
			buttonSp.get(i).dispose();
		}
		buttonSp.clear();
	}
	
}
