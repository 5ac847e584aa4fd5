/*
 * Scene that only builds a level-up overlay in Init and updates it each frame; its end callback
 * does nothing.
 */
package game.scene;

import weldavan.game.scene.SBase;

import game.other.OLevelUp;
import game.root.RF;

public class SNull extends SBase {

	OLevelUp levelUp;
	@Override
	public void Init() {
		levelUp = RF.makeLevelUp();
		levelUp.endFun = new OLevelUp.endDoLevelup() {
			
			@Override
			public void endDo() {
				
				
			}
		};
	}
	@Override
	public void update() {
		levelUp.update();
	}

	@Override
	public void dispose() {

	}

}
