/*
 * Checks the name prompt that the first menu tap opens. The last pop-up button goes back, and the
 * one before it is OK, which stays disabled until a name is typed.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.ui.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileMenuStateTest {
	/** Job 1: the first menu tap asks for a name; back without one returns, OK saves it and goes on. */
	@Test
	public void firstMenuTapAsksForNameThenOpensChosenMenu() {
		Menus m = new Menus(false);
		m.tapMenu(MainMenuState.ID_BUTTON_STATS);
		Button[] p = Menus.popUp(m.ready(ProfileMenuState.class));
		Button ok = p[p.length - 2];
		assertFalse("OK needs a name", ok.isEnable());
		m.tap(p[p.length - 1]);
		m.waitMenu();
		assertNull(Profile.getProfile().getName());

		m.tapMenu(MainMenuState.ID_BUTTON_PLAY);
		ProfileMenuState profile = m.ready(ProfileMenuState.class);
		// The leading backspace on an empty name does nothing, and only eight characters are kept,
		// so the H is dropped.
		m.type("\bAB CDEFGH");
		assertEquals("AB CDEFG", Menus.field(profile, "name"));
		// Two backspaces remove G and F before X is added.
		m.type("\b\bX");
		assertEquals("AB CDEX", Menus.field(profile, "name"));
		assertTrue(ok.isEnable());
		m.tap(ok);
		m.ready(PlayLvMenuState.class);
		assertEquals("AB CDEX", Profile.getProfile().getName());
		// Loading the profile again shows that the name was saved.
		Profile.load();
		assertEquals("kept", "AB CDEX", Profile.getProfile().getName());
		m.host.stop();
	}
}
