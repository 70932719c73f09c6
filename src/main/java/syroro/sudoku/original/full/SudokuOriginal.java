/*
 * Concrete Sudoku activity that supplies this package's resources to the shared SudokuActivity
 * framework. Its constructor sets the background music and server URL on SudokuDefine, then gives
 * each game state (logo, loading, main menu, play) its UI implementation. The overridden methods
 * tell the base class which layout, view, per-difficulty table resource and per-difficulty table
 * count to use.
 */
package syroro.sudoku.original.full;

import syroro.sudoku.SudokuActivity;
import syroro.sudoku.SudokuDefine;
import syroro.sudoku.SudokuGenerator;
import syroro.sudoku.original.ui.LoadingUI;
import syroro.sudoku.original.ui.LogoUI;
import syroro.sudoku.original.ui.MainMenuUI;
import syroro.sudoku.original.ui.PlayUI;
import syroro.sudoku.state.LoadingState;
import syroro.sudoku.state.LogoState;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.PlayState;

public class SudokuOriginal extends SudokuActivity
{
	public SudokuOriginal()
	{
		SudokuDefine.musicID = R.raw.music_bg;
		SudokuDefine.serverURL = R.string.online_url;
		
		// Each state receives its UI here, in the constructor, so they are set before the base
		// activity runs.
		LogoState.init(new LogoUI());
		LoadingState.init(new LoadingUI());
		MainMenuState.init(new MainMenuUI(this));
		PlayState.init(new PlayUI(this));
	}

	@Override
	protected int getMainLayout()
	{
		return R.layout.main;
	}

	@Override
	protected int getGameViewID()
	{
		return R.id.view;
	}

	@Override
	protected int getTableID(SudokuGenerator.Difficulty diff)
	{
		int tableID;
		switch(diff)
		{
		case EASY:
			tableID = R.raw.table_easy_0;
			break;
		case MEDIUM:
			tableID = R.raw.table_medi_0;
			break;
		case HARD:
			tableID = R.raw.table_hard_0;
			break;
		// Any difficulty not listed falls back to 0 rather than a table resource.
		default:
			tableID = 0;
			break;
		}
		return tableID;
	}
	
	@Override
	protected int getMaxTablePerDiff()
	{
		return 5;
	}
}
