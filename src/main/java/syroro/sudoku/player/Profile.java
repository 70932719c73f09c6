/*
 * Keeps the player's name and play statistics in SharedPreferences through one static Profile
 * instance. init must come first, then load or reset creates the instance that getProfile, save
 * and the counters work on. play, useSolve and useHints each bump one counter and write only that
 * key at once, while complete updates several totals and saves the whole profile. Times are kept
 * in whole seconds, and -1 means no completed game has been recorded yet.
 */
package syroro.sudoku.player;

import android.content.SharedPreferences;

public class Profile
{
	private static final String
	PLAYER_NAME = "player_name", TOTAL_SOLV = "player_totalSolv",
	TOTAL_PLAY  = "player_totalPlay", TOTAL_PASS = "player_totalComp",
	TOTAL_HINT = "player_totalHint", TOTAL_USES = "player_totalUses",
	SUM_TIME = "player_sumTime", BEST_TIME = "player_bestTime", WORST_TIME = "player_worstTime";
	
	private static SharedPreferences sPrefer;
	private static Profile profile;
	
	public static void init(SharedPreferences pref)
	{
		sPrefer = pref;
	}
	
	public static boolean load()
	{
		profile = new Profile();
		return profile.load(sPrefer);
	}
	
	public static void save()
	{
		profile.save(sPrefer);
	}
	
	public static void reset()
	{
		profile = new Profile();
		profile.save(sPrefer);
	}
	
	public static void clear()
	{
		profile = null;
		SharedPreferences.Editor ed = sPrefer.edit();
		ed.remove(PLAYER_NAME);
		ed.remove(TOTAL_PLAY);
		ed.remove(TOTAL_PASS);
		ed.remove(TOTAL_SOLV);
		ed.remove(TOTAL_HINT);
		ed.remove(TOTAL_USES);
		ed.remove(SUM_TIME);
		ed.remove(BEST_TIME);
		ed.remove(WORST_TIME);
		ed.commit();
	}
	
	public static Profile getProfile()
	{
		return profile;
	}
	
	//===================================

	// Save data
	
	private String  name      = null;
	private int totalPlay = 0,
			    totalComp = 0,
			    totalSolv = 0,
			    totalHint = 0,
			    totalUses = 0;
	private long sumTime   = 0L;
	/**
	 * Both start at -1 as the "no time yet" marker that complete checks.
	 */
	private int bestTime  = -1,
			    worstTime = -1;

	private Profile()
	{
	}
	
	/**
	 * The stored name decides whether a profile exists: with no name, nothing else is read, every
	 * field keeps its default and false is returned.
	 */
	private boolean load(SharedPreferences pref)
	{
		boolean loaded = false;
		name = pref.getString(PLAYER_NAME, null);
		
		if(name != null)
		{
			totalPlay = pref.getInt(TOTAL_PLAY, 0);
			totalComp = pref.getInt(TOTAL_PASS, 0);
			totalSolv = pref.getInt(TOTAL_SOLV, 0);
			totalHint = pref.getInt(TOTAL_HINT, 0);
			totalUses = pref.getInt(TOTAL_USES, 0);
			sumTime   = pref.getLong(SUM_TIME, 0L);
			bestTime  = pref.getInt(BEST_TIME, -1);
			worstTime = pref.getInt(WORST_TIME, -1);
			loaded = true;
		}
		return loaded;
	}
	
	private void save(SharedPreferences pref)
	{
		SharedPreferences.Editor ed = pref.edit();
		ed.putString(PLAYER_NAME, name);
		ed.putInt(TOTAL_PLAY, totalPlay);
		ed.putInt(TOTAL_PASS, totalComp);
		ed.putInt(TOTAL_SOLV, totalSolv);
		ed.putInt(TOTAL_HINT, totalHint);
		ed.putInt(TOTAL_USES, totalUses);
		ed.putLong(SUM_TIME, sumTime);
		ed.putInt(BEST_TIME, bestTime);
		ed.putInt(WORST_TIME, worstTime);
		ed.commit();
	}
	
	//===================================

	public String getName()
	{
		return name;
	}
	
	public int getTotalPlayed()
	{
		return totalPlay;
	}

	public int getTotalCompleted()
	{
		return totalComp;
	}
	
	public int getTotalSolve()
	{
		return totalSolv;
	}
	
	public int getTotalHints()
	{
		return totalHint;
	}

	/**
	 * Average help uses per completed game, for example 7 uses over 2 completions gives 3.5, and 0
	 * when nothing is completed.
	 */
	public float getAverageUses()
	{
		return totalComp == 0? 0f : (float) totalUses / totalComp;
	}

	/**
	 * Integer mean of the seconds, for example 300 over 3 completions gives 100. It returns -1
	 * when there are no completions or the summed time is 0.
	 */
	public int getAverageTime()
	{
		return (totalComp != 0 && sumTime != 0) ? (int) (sumTime / totalComp) : -1;
	}

	public int getBestTime()
	{
		return bestTime;
	}

	public int getWorstTime()
	{
		return worstTime;
	}

	//===================================

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Commits only the play counter, so other fields changed in memory are not written here.
	 */
	public void play()
	{
		totalPlay++;
		
		SharedPreferences.Editor ed = sPrefer.edit();
		ed.putInt(TOTAL_PLAY, totalPlay);
		ed.commit();
	}
	
	public void useSolve()
	{
		totalSolv++;
		
		SharedPreferences.Editor ed = sPrefer.edit();
		ed.putInt(TOTAL_SOLV, totalSolv);
		ed.commit();
	}
	
	public void useHints()
	{
		totalHint++;
		
		SharedPreferences.Editor ed = sPrefer.edit();
		ed.putInt(TOTAL_HINT, totalHint);
		ed.commit();
	}
	
	/**
	 * useTime is taken as milliseconds and truncated to seconds, for example 125500 gives 125. The
	 * first completion sets both best and worst to 125, and a later 90 lowers best to 90 while
	 * worst stays 125. The whole profile, including any unsaved name, is then committed.
	 */
	public void complete(long useTime, int useHelp)
	{
		totalComp++;
		totalUses += useHelp;

		int secTime = (int) (useTime / 1000L);
		sumTime += secTime;

		if (bestTime == -1)
			bestTime = secTime;
		else if (bestTime > secTime)
			bestTime = secTime;
		if (worstTime == -1)
			worstTime = secTime;
		else if (worstTime < secTime)
			worstTime = secTime;

		save(sPrefer);
	}
}
