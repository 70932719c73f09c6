/*
 * Reads the stats board, plays one move of an easy game and reads the board again. The board's
 * rows come as StatRecord values held as the parameter of the pop-up container.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import androidx.ui.Button;
import androidx.ui.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuTable;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;
import syroro.sudoku.state.PlayState;
import syroro.sudoku.ui.MainMenu.StatsBox.StatRecord;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsMenuStateTest {
	static StatRecord[] board(Menus m) {
		return (StatRecord[]) ((Container<?>) Menus.field(m.ready(StatsMenuState.class), "popUpBG")).getParameter();
	}

	/** Job 4: the stats board shows the profile's numbers, and a game played raises them. */
	@Test
	public void statsBoardCountsAGamePlayed() {
		Menus m = new Menus(false);
		m.firstUse(MainMenuState.ID_BUTTON_STATS, "CY");
		StatRecord[] rows = board(m);
		assertEquals("0", rows[0].val);
		assertEquals("0", rows[1].val);
		// -1 is the value when no best time exists, so the row must show its formatted form.
		assertEquals(StatsMenuState.timeFormat(-1), rows[7].val);
		m.host.key(KeyEvent.KEYCODE_BACK);
		m.waitMenu();

		m.tapMenu(MainMenuState.ID_BUTTON_PLAY);
		m.tap(Menus.popUp(m.ready(PlayLvMenuState.class))[1]);
		PlayState game = m.game();
		// A first digit written in an empty cell counts the game as played.
		SudokuTable t = (SudokuTable) Menus.field(game, "table");
		Button empty = null;
		for (Button[] row : (Button[][]) Menus.field(game, "gridBttn")) {
			for (Button cell : row) {
				// Each grid button's parameter is its {x, y} cell; the scan keeps the first cell
				// that is not a clue, so the digit goes into an empty cell.
				int[] xy = (int[]) cell.getParameter();
				if (empty == null && !t.isClue(xy[0], xy[1])) {
					empty = cell;
				}
			}
		}
		m.tap(empty);
		// The first number button writes a digit into the selected cell.
		m.tap(((Button[]) Menus.field(game, "numBttn"))[0]);
		m.leaveGame();
		m.tap(Menus.popUp(m.ready(RateMenuState.class))[1]);
		m.waitMenu();
		m.tapMenu(MainMenuState.ID_BUTTON_STATS);
		// Row 0 rises from 0 to 1 after the game.
		assertEquals("1", board(m)[0].val);
		m.host.stop();
	}
}
