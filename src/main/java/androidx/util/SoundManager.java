/*
 * Static audio control with one looping MediaPlayer for music, a SoundPool for short effects whose
 * samples are loaded lazily and cached, and per-call MediaPlayers for effects that report
 * completion. init must run before any other call and may be rerun, releasing the previous music
 * player and pool. fxStream and fxPlayer are shared with timer and worker threads and are changed
 * under the class lock.
 */
package androidx.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;

import androidx.ui.event.ActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SoundManager
{
	static Activity activity;
	/** At most this many pool streams play at once. */
	private static final int MAX_STREAMS = 10;
	private static volatile Timer timer;
	private static MediaPlayer bgPlayer;
	static List<MediaPlayer> fxPlayer;
	private static SoundPool soundPool;
	static float sfxVol;
	private static float bgmVol;
	/**
	 * When false, playMusic(int) starts nothing; checkMusicPlayer clears it if the system music
	 * app's process is visible.
	 */
	private static boolean musicBG;
	/**
	 * Maps a resource ID passed to playSound to the sample ID from SoundPool.load, so each
	 * resource is loaded once per pool.
	 */
	private static HashMap<Integer, Integer> soundMap;
	/** Stream IDs of the pool sounds started last, at most as many as the pool plays at once. */
	private static List<Integer> fxStream;

	public static void init(Activity activity)
	{
		musicBG = true;
		bgmVol  = 1;
		sfxVol  = 1;
		if (bgPlayer != null)
			bgPlayer.release();
		bgPlayer = null;
		fxPlayer = new ArrayList<MediaPlayer>();
		fxStream = new ArrayList<Integer>();

		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		// The map is replaced along with the pool because its sample IDs belong to the released
		// pool.
		soundMap  = new HashMap<Integer, Integer>();
		SoundManager.activity = activity;
	}

	private static void checkMusicPlayer()
	{ // check background music playing or not
		// Reset to true first, so music plays unless the scan finds the music process at visible
		// importance; the loop stops at the first matching process.
		musicBG = true;

		ActivityManager tasksManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> listApp = tasksManager.getRunningAppProcesses();
		for (RunningAppProcessInfo app : listApp)
		{
			if (!"com.android.music".equalsIgnoreCase(app.processName))
				continue;

			if (app.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)
				musicBG = false;
			break;
		}
	}

	public static void setMusicVolume(float vol)
	{
		bgmVol = vol;

		if (bgPlayer != null)
			bgPlayer.setVolume(bgmVol, bgmVol);
	}

	public static synchronized void setSoundVolume(float vol)
	{
		sfxVol = vol;

		for (Integer streamID : fxStream)
			soundPool.setVolume(streamID, sfxVol, sfxVol);
		
		// Completions and new players change the list under the same lock, so it holds still here.
		for (int i = fxPlayer.size() - 1; i >= 0; i--)
			fxPlayer.get(i).setVolume(sfxVol, sfxVol);
	}

	public static void playMusic(final int bgmID, boolean checkMusic)
	{
		if (!checkMusic)
		{
			playMusic(bgmID);
		}
		else
		{
			// A checked call made within a second of the previous one cancels that call's pending
			// start.
			if (timer != null)
				timer.cancel();
			
			final Timer musicTimer = timer = new Timer();
			musicTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					checkMusicPlayer();
					playMusic(bgmID);
					// Only this task's own timer ends here; a newer call's timer keeps its start.
					musicTimer.cancel();
					if (timer == musicTimer)
						timer = null;
				}
			}, 1000);
		}
	}

	private static void playMusic(int bgmID)
	{
		// Any current track is released before the new one is created, so starting a track
		// replaces the previous one.
		stopMusic();

		if (musicBG)
		{
			// create returns null on failure, in which case no music plays and bgPlayer stays
			// null.
			bgPlayer = MediaPlayer.create(activity, bgmID);
			
			if (bgPlayer != null)
			{
				bgPlayer.setLooping(true);
				bgPlayer.setVolume(bgmVol, bgmVol);
				bgPlayer.start();
			}
		}
	}

	public static void stopMusic()
	{
		if (bgPlayer != null)
		{
			bgPlayer.release();
			bgPlayer = null;
		}
	}

	public static void playSound(int sfxID)
	{
		int soundID;
		
		// The first request for a resource starts an asynchronous load, which the retrying timer
		// below waits out.
		if (soundMap.containsKey(sfxID))
		{
			soundID = soundMap.get(sfxID);
		}
		else
		{
			soundID = soundPool.load(activity, sfxID, 1);
			soundMap.put(sfxID, soundID);
		}

		final Timer fxTimer = new Timer();	// 사운드가 준비 될 때까지 기다려준다
		final SoundPool pool = soundPool;
		
		fxTimer.schedule(new TimerTask()
		{
			int tries;

			@Override
			public void run()
			{
				// play returns 0 while the sample is still loading, so retry every 50 ms until it
				// succeeds, for at most 5 s. A pool released by a later init never plays.
				int streamID = pool.play(soundID, sfxVol, sfxVol, 1, 0, 1);
				if (streamID != 0)
				{
					synchronized (SoundManager.class)
					{
						fxStream.add(streamID);
						// With 10 IDs held, an eleventh add removes the first, leaving the newest
						// 10.
						if (fxStream.size() > MAX_STREAMS)
							fxStream.remove(0);
					}
				}
				if (streamID != 0 || ++tries >= 100)
					fxTimer.cancel();
			}
		}, 10, 50);
	}

	public static void playSound(final int sfxID, final ActionListener l)
	{
		// The player is created on its own thread, and the listener is called on completion or at
		// once when create fails, so it fires in both cases.
		Thread thread = new Thread("SoundThread:" + sfxID)
		{
			@Override
			public void run()
			{
				final MediaPlayer player = MediaPlayer.create(activity, sfxID);
				
				if (player != null)
				{
					player.setOnCompletionListener(new OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							l.actionPerformed(null);
							mp.release();
							synchronized (SoundManager.class)
							{
								fxPlayer.remove(mp);
							}
						}
					});
					player.setVolume(sfxVol, sfxVol);
					player.start();
					
					synchronized (SoundManager.class)
					{
						fxPlayer.add(player);
					}
				}
				else
				{
					l.actionPerformed(null);
				}
			}
		};
		thread.start();
	}

	public static synchronized void stopSound()
	{
		for (Integer streamID : fxStream)
			soundPool.stop(streamID);
		fxStream.clear();
		
		// Iterating backwards lets each release be followed by remove(i) without shifting entries
		// not yet visited.
		for (int i = fxPlayer.size() - 1; i >= 0; i--)
		{
			fxPlayer.get(i).release();
			fxPlayer.remove(i);
		}
	}

	public static void stop()
	{
		stopMusic();
		stopSound();
	}
}
