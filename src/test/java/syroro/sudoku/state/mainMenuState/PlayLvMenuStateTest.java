/*
 * Checks the level menu, where index 0 is a resume line that stays hidden until a game is saved,
 * and 1 to 3 start easy, medium and hard. It starts an easy game, copies its grid, leaves through
 * the rate dialog and then resumes, expecting the same grid back.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.SudokuTable;
import syroro.sudoku.original.full.R;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;
import syroro.sudoku.state.PlayState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayLvMenuStateTest {
	/**
	 * Copies the 81 cells row by row: index i maps to column i % 9 and row i / 9, so i = 10 is
	 * column 1, row 1.
	 */
	static byte[] grid(PlayState game) {
		SudokuTable t = (SudokuTable) Menus.field(game, "table");
		byte[] g = new byte[81];
		for (int i = 0; i < 81; i++) {
			g[i] = t.getGrid(i % 9, i / 9);
		}
		return g;
	}

	/** Job 2: the level menu lists the levels, starts one, and offers a resume line once a game is saved. */
	@Test
	public void levelMenuStartsEasyGameAndResumesItOnceSaved() {
		Menus m = new Menus(false);
		Activity a = m.host.activity();
		m.firstUse(MainMenuState.ID_BUTTON_PLAY, "ANNA");
		Button[] p = Menus.popUp(m.ready(PlayLvMenuState.class));
		assertFalse("no resume line without a saved game", p[0].isVisible());
		assertEquals(a.getString(R.string.lv_easy), p[1].getText());
		assertEquals(a.getString(R.string.lv_medium), p[2].getText());
		assertEquals(a.getString(R.string.lv_hard), p[3].getText());
		m.tap(p[1]);
		PlayState game = m.game();
		assertEquals(Difficulty.EASY, Menus.field(game, "diff"));
		// A level game carries no arcade mode.
		assertNull(Menus.field(game, "mode"));
		byte[] started = grid(game);

		m.leaveGame();
		// The rate dialog comes first after a game; No closes it without opening anything.
		Button[] rate = Menus.popUp(m.ready(RateMenuState.class));
		m.tap(rate[1]);
		m.waitMenu();
		// No activity was started, so No did not open the market.
		assertNull(shadowOf(a).getNextStartedActivity());

		m.tapMenu(MainMenuState.ID_BUTTON_PLAY);
		p = Menus.popUp(m.ready(PlayLvMenuState.class));
		assertTrue(p[0].isVisible());
		assertEquals(a.getString(R.string.lv_resume), p[0].getText());
		m.tap(p[0]);
		game = m.game();
		assertEquals(Difficulty.EASY, Menus.field(game, "diff"));
		// Equal grids show that resume brought back the saved table instead of making a new one.
		assertArrayEquals("the saved game comes back", started, grid(game));
		m.host.stop();
	}
}
