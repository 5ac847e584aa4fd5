package meltera.rt;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sound from the APK assets. Channels: BGM and BGS loop (one track each), SE and voice play once
 * (a new one replaces the old), PlaySePool overlaps through a SoundPool. Volumes are 0-100.
 * A file that cannot be opened is skipped.
 */
public class IAudio
{
	private static MediaPlayer bgm, bgs, se, voice;
	private static String bgmName, bgsName;
	private static int bgmVolume, bgsVolume;
	// Fade-out frames left and in all; 0 means no fade.
	private static int bgmFade, bgmFadeAll, bgsFade, bgsFadeAll;
	private static SoundPool pool;
	private static HashMap<String, Integer> poolIds;
	// Pool sounds still loading, with the volume to play them at once loaded.
	private static ConcurrentHashMap<Integer, Integer> poolWaiting;
	// Players paused by AudioStop.
	private static ArrayList<MediaPlayer> paused = new ArrayList<MediaPlayer>();

	public static void Init()
	{
		if (pool != null)
			return;
		poolIds = new HashMap<String, Integer>();
		poolWaiting = new ConcurrentHashMap<Integer, Integer>();
		pool = new SoundPool.Builder().setMaxStreams(8).build();
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			public void onLoadComplete(SoundPool p, int id, int status)
			{
				Integer v = poolWaiting.remove(id);
				if (status == 0 && v != null)
					p.play(id, v / 100f, v / 100f, 1, 0, 1);
			}
		});
	}

	/**
	 * Opens, prepares and starts an asset; null when it cannot be opened.
	 */
	private static MediaPlayer open(String path, boolean loop, int volume)
	{
		MediaPlayer mp = null;
		try
		{
			AssetFileDescriptor fd = IVal.context.getAssets().openFd(path);
			mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.prepare();
		}
		catch (IOException e)
		{
			if (mp != null)
				mp.release();
			return null;
		}
		mp.setLooping(loop);
		mp.setVolume(volume / 100f, volume / 100f);
		mp.start();
		return mp;
	}

	private static void release(MediaPlayer mp)
	{
		if (mp != null)
			mp.release();
	}

	/**
	 * Steps fades; called once a frame.
	 */
	public static void update()
	{
		if (bgmFade > 0)
		{
			bgmFade--;
			if (bgmFade == 0)
				StopBGM();
			else
				bgm.setVolume(bgmVolume / 100f * bgmFade / bgmFadeAll, bgmVolume / 100f * bgmFade / bgmFadeAll);
		}
		if (bgsFade > 0)
		{
			bgsFade--;
			if (bgsFade == 0)
				StopBGS();
			else
				bgs.setVolume(bgsVolume / 100f * bgsFade / bgsFadeAll, bgsVolume / 100f * bgsFade / bgsFadeAll);
		}
	}

	public static void PalyerSE(String name, int v)
	{
		release(se);
		se = open(name, false, v);
	}

	public static void StopSE()
	{
		release(se);
		se = null;
	}

	public static void PlaySePool(String name, int v)
	{
		Integer id = poolIds.get(name);
		if (id != null)
		{
			pool.play(id, v / 100f, v / 100f, 1, 0, 1);
			return;
		}
		try
		{
			AssetFileDescriptor fd = IVal.context.getAssets().openFd(name);
			id = pool.load(fd, 1);
			fd.close();
			poolIds.put(name, id);
			poolWaiting.put(id, v);
		}
		catch (IOException e)
		{
		}
	}

	public static void PalyerVoice(String name, int v)
	{
		release(voice);
		voice = open(name, false, v);
	}

	public static void StopVoice()
	{
		release(voice);
		voice = null;
	}

	/**
	 * The track already playing keeps playing and only takes the new volume (a fade is
	 * cancelled).
	 */
	public static void StartBGM(String name, int v)
	{
		if (bgm != null && name.equals(bgmName))
		{
			bgmFade = 0;
			bgm.setVolume(v / 100f, v / 100f);
		}
		else
		{
			StopBGM();
			bgm = open(name, true, v);
			bgmName = name;
		}
		bgmVolume = v;
	}

	public static void StopBGM()
	{
		release(bgm);
		bgm = null;
		bgmName = null;
		bgmFade = 0;
	}

	/**
	 * Fades the BGM out over time seconds, then stops it.
	 */
	public static void BgmFade(int time)
	{
		if (bgm != null)
			bgmFade = bgmFadeAll = time * IVal.FPS + 1;
	}

	public static void StartBGS(String name, int v)
	{
		if (bgs != null && name.equals(bgsName))
		{
			bgsFade = 0;
			bgs.setVolume(v / 100f, v / 100f);
		}
		else
		{
			StopBGS();
			bgs = open(name, true, v);
			bgsName = name;
		}
		bgsVolume = v;
	}

	public static void StopBGS()
	{
		release(bgs);
		bgs = null;
		bgsName = null;
		bgsFade = 0;
	}

	public static void BgsFade(int time)
	{
		if (bgs != null)
			bgsFade = bgsFadeAll = time * IVal.FPS + 1;
	}

	/**
	 * Pauses whatever is playing (e.g. the battle pause menu).
	 */
	public static void AudioStop()
	{
		for (MediaPlayer mp : new MediaPlayer[] { bgm, bgs, se, voice })
		{
			if (mp != null && mp.isPlaying())
			{
				mp.pause();
				paused.add(mp);
			}
		}
		pool.autoPause();
	}

	/**
	 * Resumes what AudioStop paused, unless it was stopped or replaced meanwhile.
	 */
	public static void AudioStart()
	{
		for (MediaPlayer mp : paused)
		{
			if (mp == bgm || mp == bgs || mp == se || mp == voice)
				mp.start();
		}
		paused.clear();
		pool.autoResume();
	}
}
