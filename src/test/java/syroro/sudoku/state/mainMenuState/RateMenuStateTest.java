/*
 * Checks the rate dialog: leaving the first game opens it, with button 0 to accept and button 1 to
 * decline. After accepting, a second game started from the resume line and then left brings no
 * dialog.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateMenuStateTest {
	/** Job 7: leaving the first game opens the rate dialog, once; it survives a recreate; Yes opens the market. */
	@Test
	public void firstGameLeftOpensRateDialogOnceAndYesOpensMarket() {
		Menus m = new Menus(false);
		m.firstUse(MainMenuState.ID_BUTTON_PLAY, "BO");
		m.tap(Menus.popUp(m.ready(PlayLvMenuState.class))[1]);
		m.leaveGame();
		m.ready(RateMenuState.class);
		// Recreating the activity while the dialog is open must bring the dialog back.
		m.host.recreate();
		Button[] p = Menus.popUp(m.ready(RateMenuState.class));
		m.tap(p[0]);
		m.until("market opened", 30000, () -> shadowOf(m.host.activity()).peekNextStartedActivity() != null);
		Intent market = shadowOf(m.host.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Only the scheme of the opened address is checked.
		assertEquals("market", market.getData().getScheme());
		m.waitMenu();

		m.tapMenu(MainMenuState.ID_BUTTON_PLAY);
		m.tap(Menus.popUp(m.ready(PlayLvMenuState.class))[0]);
		m.leaveGame();
		m.waitMenu();
		m.host.run(1500);
		// No sub-menu after the wait means the dialog was not offered again.
		assertNull("asked only once", m.sub());
		m.host.stop();
	}
}
