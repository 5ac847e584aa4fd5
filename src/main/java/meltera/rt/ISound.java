package meltera.rt;

/**
 * A button's click sound: an asset path and a volume (0-100), played as a sound effect.
 */
public class ISound
{
	private String path;
	private int volume;

	public ISound(String path, int volume)
	{
		this.path = path;
		this.volume = volume;
	}

	public void play()
	{
		IAudio.PalyerSE(path, volume);
	}
}
