/*
 * Stores the player's settings (clock, music, sound, warnings, theme, rate prompt) in
 * SharedPreferences through one static Options instance. init must be called first with the
 * preferences, and then load or reset must run before getOptions or save, since both create the
 * instance that the others use. Setters change only memory, so changes are kept only once save
 * writes them. clear drops the instance and removes the stored keys.
 */
package syroro.sudoku.player;

import android.content.SharedPreferences;

public class Options
{
	private static final String
	SHOW_CLOCK = "option_clock", PLAY_MUSIC = "option_music",
	PLAY_SOUND = "option_sound", SHOW_WARNS = "option_warns",
	SHOW_THEME = "option_theme", SHOW_RATE  = "option_rate";
	
	private static SharedPreferences sPrefer;
	private static Options options;
	
	public static void init(SharedPreferences pref)
	{
		sPrefer = pref;
	}
	
	/**
	 * Always builds a fresh instance with defaults and then overwrites it from storage, so an
	 * earlier unsaved change is lost.
	 */
	public static boolean load()
	{
		options = new Options();
		return options.load(sPrefer);
	}
	
	public static void save()
	{
		options.save(sPrefer);
	}
	
	/**
	 * Writes all default values at once, so a later load returns true.
	 */
	public static void reset()
	{
		options = new Options();
		options.save(sPrefer);
	}

	public static void clear()
	{
		options = null;
		SharedPreferences.Editor ed = sPrefer.edit();
		ed.remove(SHOW_CLOCK);
		ed.remove(PLAY_MUSIC);
		ed.remove(PLAY_SOUND);
		ed.remove(SHOW_WARNS);
		ed.remove(SHOW_THEME);
		ed.commit();
	}
	
	public static Options getOptions()
	{
		return options;
	}

	//===================================

	// Save data

	private boolean clock    = true,
			        music    = true,
			        sound    = true,
			        warns    = true,
			        needRate = true;
			
	private int theme  = 0;

	private Options()
	{}
	
	/**
	 * The theme key marks whether options were ever saved: if it is missing (read as -1), every
	 * field keeps its default and false is returned. For example, a stored theme 2 gives loaded
	 * true and theme 2. A stored theme of -1 would also count as never saved.
	 */
	private boolean load(SharedPreferences pref)
	{
		boolean loaded = true;
		
		int check = pref.getInt(SHOW_THEME, -1);
		
		if(check == -1)
			loaded = false;
		else
		{
			clock = pref.getBoolean(SHOW_CLOCK, true);
			music = pref.getBoolean(PLAY_MUSIC, true);
			sound = pref.getBoolean(PLAY_SOUND, true);
			warns = pref.getBoolean(SHOW_WARNS, true);
			needRate = pref.getBoolean(SHOW_RATE, true);
			theme = check;
		}
		
		return loaded;
	}
	
	/**
	 * Writes all six keys in one editor and commits them together.
	 */
	private void save(SharedPreferences pref)
	{
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(SHOW_CLOCK, clock);
		ed.putBoolean(PLAY_MUSIC, music);
		ed.putBoolean(PLAY_SOUND, sound);
		ed.putBoolean(SHOW_WARNS, warns);
		ed.putInt(SHOW_THEME, theme);
		ed.putBoolean(SHOW_RATE, needRate);
		ed.commit();
	}
	
	//===================================

	public boolean isShowClock()
	{
		return clock;
	}

	public void setShowClock(boolean show)
	{
		clock = show;
	}

	public boolean isPlayMusic()
	{
		return music;
	}

	public void setPlayMusic(boolean play)
	{
		music = play;
	}

	public boolean isPlaySound()
	{
		return sound;
	}

	public void setPlaySound(boolean play)
	{
		sound = play;
	}
	
	public boolean isShowWarning()
	{
		return warns;
	}
	
	public void setShowWarning(boolean show)
	{
		warns = show;
	}
	
	public int getThemeID()
	{
		return theme;
	}
	
	public void setThemeID(int id)
	{
		theme = id;
	}

	public boolean isNeedRate() {
		return needRate;
	}

	public void setNeedRate(boolean needRate) {
		this.needRate = needRate;
	}
}
