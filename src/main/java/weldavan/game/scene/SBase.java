package weldavan.game.scene;

/**
 * Base of every scene. The constructor calls Init(), so a scene's sprites exist as soon as "new"
 * returns (before the subclass's own field initialisers run). The frame loop calls update() and
 * then runAction() on IVal.scene every frame.
 */
public abstract class SBase
{
	public interface SceneAction
	{
		public void doAction();
	}

	private SceneAction action;

	public SBase()
	{
		Init();
	}

	public abstract void Init();

	public abstract void update();

	public abstract void dispose();

	/**
	 * Defers a to the frame loop: it runs once, after the scene is fully built.
	 */
	protected void setAction(SceneAction a)
	{
		action = a;
	}

	/**
	 * Runs the pending action once, then forgets it.
	 */
	public void runAction()
	{
		if (action != null)
		{
			SceneAction a = action;
			action = null;
			a.doAction();
		}
	}
}
