package meltera.rt;

/**
 * Touch and key state, fed by the activity. Touch positions are screen pixels.
 */
public class IInput {

	public static float TouchX, TouchY;
	/** Where the finger went down; drag code re-anchors it. */
	public static float TouchDX, TouchDY;
	/** OnTouchDown holds while the finger is down; OnTouchUp is a release that no reader took yet. */
	public static boolean OnTouchUp, OnTouchDown, OnTouchMove;
	public static boolean BackButton;
	/** Frames that the release has been kept; the activity sets 0 with each release. */
	public static int UpFrames;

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

	/**
	 * The end of a frame. A release that no reader consumed is kept for one more frame, so that a
	 * reader which steps aside (a tutorial step leaves its target's tap to the scene) hands it on;
	 * then it goes, so that a tap made while the game ignored input is not replayed later.
	 */
	public static void endFrame()
	{
		if (OnTouchUp && ++UpFrames > 1)
		{
			OnTouchUp = false;
		}
	}
}
