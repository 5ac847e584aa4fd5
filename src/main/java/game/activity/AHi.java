/*
 * A restaurant activity panel that shows rules text, a background, and a claim button. The button
 * is enabled only when RV.User.hi equals 1. Clicking it queues the run task. The task's event
 * calls getFood, and its callback disables the button and shows a toast only on success.
 */
package game.activity;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

import org.json.JSONException;

public class AHi extends ABase{
	
	ISprite textSprite;
	ISprite backSprite;
	IButton getButton;
	
	SActivity scene;
	
	public void init(SActivity main) {
		scene=main;
		
		initTextSprite();

		backSprite=new ISprite(RF.LoadRes("activity/hi/back.png"));
		backSprite.setZ(20);
		backSprite.x=25;
		backSprite.y=365;
		
		getButton = new IButton(RF.LoadRes("activity/hi/get0.png"), RF.LoadRes("activity/hi/get1.png"));
		
		// The disabled look is a grayscale copy of the normal image.
		getButton.setEnableBitmap(IBitmap.toGrayscale(RF.LoadRes("activity/hi/get0.png"), true));
		// Centred on the background width, then shifted 32 pixels right.
		getButton.setX((backSprite.width-getButton.width())/2 +32);
		getButton.setY(720);
		getButton.setEnable(RV.User.hi==1);
		getButton.setZ(25);
	}
	
	public void initTextSprite()
	{
		textSprite = new ISprite(428,118,IColor.Transparent());
		textSprite.x=27;
		textSprite.y=248;
		textSprite.setZ(15);
		
		String name = "餐  厅";
		String context = 
				"1、每天中午12:00-14:00   下午18:00-20:00\\n   晚上21:00-22:00\\n"+
						"2、在制定时间可以来餐厅就餐，领取50点体力。";
		
		// Centres the title: half the sprite width minus half the text width.
		int x = textSprite.width/2-IFont.GetWidth(name, 18)/2;
		int y = 7;
		
		textSprite.drawText("\\c[210,70,8]\\s[18]"+name, x, y, 0, null);
		
		x=14;
		y=33;
		String col = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+col+"]\\s[15]"+context, x, y, 0, null,true,400);
		
		textSprite.updateBitmap();
	}

	@Override
	public void dispose() {
		textSprite.dispose();
		backSprite.dispose();
		getButton.dispose();
	}

	@Override
	public boolean update() {
		getButton.update();
		// Each click queues another request, and the button stays enabled until one succeeds.
		if(getButton.isClick())
		{
			RV.rTask.runTask(run);
		}
		return false;
	}
	
	RT.Event run = new RT.Event() {
		boolean  success;
		@Override
		public boolean event() {
			try {
				// On a JSON failure, success keeps its previous value, which is false until a
				// claim has succeeded.
				success = LGameInterface.getFood();
			} catch (JSONException t) {
				t.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if(success){
				getButton.setEnable(false);
				MainActivity.ShowToast("成功领取50点体力");
			}
			return false;
		}
	};
}
