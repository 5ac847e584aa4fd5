package meltera.rt;

/**
 * Touch and key state, fed by the activity. Touch positions are screen pixels.
 */
public class IInput {

	public static float TouchX, TouchY;
	/** Where the finger went down; drag code re-anchors it. */
	public static float TouchDX, TouchDY;
	public static boolean OnTouchUp, OnTouchDown, OnTouchMove;
	public static boolean BackButton;

	/** Touch x in game pixels. */
	public static int TouchXG()
	{
		return (int) ((TouchX - IVal.SceneDX) * IVal.SZoomFX);
	}

	/** Touch y in game pixels. */
	public static int TouchYG()
	{
		return (int) ((TouchY - IVal.SceneDY) * IVal.SZoomFY);
	}

	public static boolean OnTouchClick()
	{
		return OnTouchUp;
	}
}
