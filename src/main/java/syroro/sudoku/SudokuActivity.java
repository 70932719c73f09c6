/*
 * Game activity base that routes state creation to StateManager. On create, it gives the profile,
 * options, saved-state, table and preloader helpers the activity's private preference store, and
 * gives the server its address, all before the base class starts. Concrete subclasses supply where
 * the bundled puzzle files are and how many exist per difficulty. On resume it reloads profile and
 * options, then sets music and sound volume to full or silent from the options.
 */
package syroro.sudoku;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.game.GameActivity;
import androidx.game.GameState;
import androidx.util.SoundManager;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.StateManager;

public abstract class SudokuActivity extends GameActivity {

	@Override
	protected GameState getState(int id, Bundle data) {
		return StateManager.getState(id, data);
	}

	/**
	 * @return first state of game
	 */
	@Override
	protected GameState getStartState() {
		return StateManager.getStartState();
	}

	/**
	 * this method returns the raw resource id of the first table file for a difficulty
	 * 
	 * @param diff
	 *            - the Difficulty of table
	 * @return raw resource id
	 */
	protected abstract int getTableID(Difficulty diff);

	protected abstract int getMaxTablePerDiff();

	@Override
	protected void onCreate(Bundle state) {

		SharedPreferences sPref = getPreferences(MODE_PRIVATE);
		Resources res = getResources();
		
		Profile.init(sPref);
		Options.init(sPref);
		SudokuState.init(sPref);
		SudokuTable.init(sPref);
		// The preloader may read bundled puzzles here on first run, calling getTableID and
		// getMaxTablePerDiff, so both must work before super.onCreate.
		SudokuPreloader.init(sPref, this);
		SudokuServer.init(res.getString(SudokuDefine.serverURL));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(state);

	}

	@Override
	protected boolean isEnableScaling() {
		return true;
	}

	@Override
	protected void onResume() {
		Profile.load();
		Options.load();
		super.onResume();

		Options opt = Options.getOptions();
		SoundManager.setMusicVolume(opt.isPlayMusic() ? 1f : 0f);
		SoundManager.setSoundVolume(opt.isPlaySound() ? 1f : 0f);

	}
}
