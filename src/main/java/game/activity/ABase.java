/*
 * Common lifecycle for activity panels: init with the owning scene, per-frame update, dispose.
 */
package game.activity;

import game.scene.SActivity;

public abstract class ABase {
	
	public abstract void dispose();
	
	public abstract boolean update();

	public abstract void init(SActivity main);

}
