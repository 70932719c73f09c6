/*
 * Base for the game states, sharing the preferences and the surface size through static fields
 * across every subclass. On resume it resumes the preloader, starts the music and reinitialises
 * the TimeManager. On pause it pauses the preloader.
 */
package syroro.sudoku;

import android.content.SharedPreferences;

import androidx.game.GameState;
import androidx.util.SoundManager;
import androidx.util.time.TimeManager;

public abstract class SudokuState implements GameState
{
	protected static SharedPreferences sPrefer = null;
	
	protected static int surfaceWidth;
	protected static int surfaceHeight;
	
	public static void init(SharedPreferences pref)
	{
		sPrefer = pref;
	}
	
	@Override
	public void resume()
	{
		SudokuPreloader.resume();
		SoundManager.playMusic(SudokuDefine.musicID, true);
		TimeManager.init();
	}
	
	@Override
	public void pause()
	{
		SudokuPreloader.pause();
	}
	
	@Override
	public void setSurfaceSize(int width, int height)
	{
		surfaceWidth = width;
		surfaceHeight = height;
	}
}
