package game.story;

/**
 * Base of the story commands made by IEventMaker. IMain calls Init once, then Update each frame
 * until IsFinish is true.
 */
public class IEventBase {
	/** A true result makes IMain end the frame at once. */
	public boolean Init()
	{
		return false;
	}

	public void Update()
	{
	}

	/** Commands that do not wait finish at once. */
	public boolean Finish()
	{
		return true;
	}

	public boolean IsFinish()
	{
		return Finish();
	}
}
