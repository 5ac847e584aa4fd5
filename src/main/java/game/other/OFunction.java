/*
 * Shows a centred pop-up on a 480x800 layout: a glow, a particle burst and the given icon over a
 * mask. For the first 60 update() calls touches are discarded, so the tap that opened it cannot
 * also close it. After that, a touch-up disposes every part and calls end with null.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.root.RF;

public class OFunction {
	ISprite back;
	ISprite light;
	IParticle particle;
	ISprite icon;
	ISprite maskSprite;
	int wait = 0;
	public OEndDo end;
	public OFunction(String iconname) {
		maskSprite = RF.MakerMask(19989);
		maskSprite.visible = true;
		back = new ISprite(RF.LoadRes("function/back.png"));
		back.setZ(20000);
		back.setXY((480 - back.width) / 2,
				(800 - back.height) / 2);
		light = new ISprite(RF.LoadRes("function/p3.png"));
		light.setZ(19990);
		light.setXY((480 - light.width) / 2,
				(800 - light.height) / 2);

		particle = new IParticle(new Bitmap[] {
				RF.LoadRes("function/pb1.png"),
				RF.LoadRes("function/pm1.png"),
				RF.LoadRes("function/pm2.png") }, 30, 40, 1,
				null);
		particle.radii = 170;
		particle.x = light.x + light.width / 2 - 15;
		particle.y = light.y + light.height / 2 - 15;
		particle.setZ(19995);

		icon = new ISprite(RF.LoadRes(iconname));
		icon.setZ(20010);
		icon.setXY((480 - icon.width) / 2,
				(800 - icon.height) / 2 + 10);
		wait = 60;
	}

	public boolean update() {
		if (wait > 0) {
			wait--;
			IInput.OnTouchUp = false;
		}
		particle.update();
		// Clearing the shared flag stops later readers in the same frame from seeing this touch.
		if (IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			dispose();
		}
		return true;
	}

	public void dispose() {
		back.dispose();
		maskSprite.dispose();
		light.dispose();
		particle.dispose();
		icon.dispose();
		if (end != null) {
			end.endDo(null);
		}
	}
}
