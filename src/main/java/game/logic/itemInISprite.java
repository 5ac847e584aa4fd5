/*
 * Shows an item's name and description as a tip when a touch is released inside an 80-by-80 square
 * placed at a fixed offset from a sprite, with a prefix added to dress item titles.
 */
package game.logic;

import android.graphics.RectF;

import cedong.game.venus.MainActivity;

import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.conf.CDress;
import game.conf.CItemBase;

public class itemInISprite {
	private ISprite sp;
	private float spX,spY;
	public RectF rect;
	public CItemBase data;
	
	public itemInISprite(int x, int y, int width, int heigth,
			CItemBase itemData, ISprite sp) {
		super();
		this.data = itemData;
		this.sp = sp;
		this.spX = x;
		this.spY = y;
	}

	public void update(){
		int x = IInput.TouchXG(),
			y = IInput.TouchYG();
		if(IInput.OnTouchUp){
			// The square's position adds the stored offset, the sprite position and, when a
			// viewport is set, the viewport's position and scroll offset.
			float nowx = spX + sp.x + (sp.viewport!=null?sp.viewport.x + sp.viewport.ox:0),
				  nowy = spY + sp.y + (sp.viewport!=null?sp.viewport.y + sp.viewport.oy:0);
			rect = new RectF(nowx,nowy,nowx+80,nowy+80);
			if(rect.contains(x, y)){
				IInput.OnTouchUp = false;
				String title = data.nameString;
				if(data instanceof CDress){
					title = "时装 - "+title;
				}
				MainActivity.ShowTips(title,data.msgString);
			}
		}
	}
}
