/*
 * Drives the arcade menu through Menus. First use registers a name and opens the menu, whose
 * pop-up holds time attack at 0, nine colours at 1 and back at 2. One test plays time attack to a
 * loss, then returns through the rate dialog to start nine colours; the other checks the trial's
 * choices against SudokuPreloader.canPlayMoreArcade.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.ui.Button;
import androidx.util.time.TimeCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;
import syroro.sudoku.state.PlayState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcadeMenuStateTest {
	/** Job 3: time attack counts down from 20:00 and loses at 0; nine colours starts its game. */
	@Test
	public void timeAttackCountsDownToLossAndNineColoursStarts() {
		Menus m = new Menus(false);
		m.firstUse(MainMenuState.ID_BUTTON_ARCADE, "TA");
		m.tap(Menus.popUp(m.ready(ArcadeMenuState.class))[0]);
		PlayState game = m.game();
		assertEquals(PlayState.Arcade.TIME_ATTACK, Menus.field(game, "mode"));
		TimeCounter clock = (TimeCounter) Menus.field(game, "counter");
		long start = clock.getTime();
		// 20 * 60000 is 1,200,000, so the first reading must fall within the minute just below
		// twenty minutes.
		assertTrue("from 20:00: " + start, start <= 20 * 60000 && start > 19 * 60000);
		// Waiting for a drop of more than 500 below the start shows that the clock moves down.
		m.until("clock counts down", 10000, () -> clock.getTime() < start - 500);
		// Stands in for the twenty minutes: the clock is near its end.
		clock.setTime(1500);
		m.until("lose popup", 20000, () -> (int) Menus.field(game, "completeStep") == 2);

		m.leaveGame();
		// The rate dialog follows the first game left; its second button closes it and goes back
		// to the menu.
		m.tap(Menus.popUp(m.ready(RateMenuState.class))[1]);
		m.waitMenu();
		m.tapMenu(MainMenuState.ID_BUTTON_ARCADE);
		m.tap(Menus.popUp(m.ready(ArcadeMenuState.class))[1]);
		assertEquals(PlayState.Arcade.NINE_COLORS, Menus.field(m.game(), "mode"));
		m.host.stop();
	}

	/** Job 3: in the trial the arcade choices are open exactly when canPlayMoreArcade says so. */
	@Test
	public void trialArcadeChoicesFollowTheArcadeLimit() {
		Menus m = new Menus(true);
		m.firstUse(MainMenuState.ID_BUTTON_ARCADE, "LI");
		ArcadeMenuState arcade = m.ready(ArcadeMenuState.class);
		Button[] p = Menus.popUp(arcade);
		boolean more = SudokuPreloader.canPlayMoreArcade();
		assertEquals(more, p[0].isEnable());
		assertEquals(more, p[1].isEnable());
		assertTrue("back always works", p[2].isEnable());
		// A disabled choice must do nothing: after a tap and a further run of the host, the arcade
		// menu is still the open sub-menu, so no game began.
		if (!more) {
			m.tap(p[0]);
			m.host.run(1000);
			assertEquals(arcade, m.sub());
		}
		m.host.stop();
	}
}
