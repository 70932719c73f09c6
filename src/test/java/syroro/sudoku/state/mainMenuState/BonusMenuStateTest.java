/*
 * Checks the bonus menu's pop-up. Rows 0 to 3 are check boxes for clock, music, sound and warning,
 * 5 shows the theme name between the arrows at 6 and 7, 8 renames, 9 resets and 10 carries the
 * reset question. Options and Profile are loaded again after changes, so the asserts read what was
 * kept and not only what the menu holds.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.ui.Button;
import androidx.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.original.full.R;
import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;
import syroro.sudoku.state.PlayState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusMenuStateTest {
	/**
	 * Reads a static volume field of SoundManager by name; the music and sound boxes are expected
	 * to set these to 0 or 1 at once.
	 */
	static float volume(String name) {
		return (Float) Menus.getStatic(SoundManager.class, name);
	}

	/** Job 5: the check boxes and theme arrows change the options, which are kept. */
	@Test
	public void checkBoxesAndThemeArrowsChangeOptionsAndAreKept() throws Exception {
		Menus m = new Menus(false);
		Activity a = m.host.activity();
		m.firstUse(MainMenuState.ID_BUTTON_BONUS, "DI");
		Button[] p = Menus.popUp(m.ready(BonusMenuState.class));
		for (int i = 0; i < 4; i++) {
			assertTrue("on by default: " + i, p[i].isSelected());
		}
		m.tap(p[0]);
		m.tap(p[1]);
		m.tap(p[2]);
		assertEquals(0f, volume("bgmVol"), 0f);
		assertEquals(0f, volume("sfxVol"), 0f);
		// The next-theme arrow moves from theme 0 to theme 1.
		m.tap(p[7]);
		assertEquals(a.getString(R.string.bonus_theme_1), p[5].getText());
		m.host.key(KeyEvent.KEYCODE_BACK);
		m.waitMenu();

		// Recreating the activity and reloading the options proves the choices were written out.
		m.host.recreate();
		Options.load();
		Options o = Options.getOptions();
		assertFalse(o.isShowClock() || o.isPlayMusic() || o.isPlaySound());
		assertTrue(o.isShowWarning());
		assertEquals(1, o.getThemeID());
		m.waitMenu();
		m.tapMenu(MainMenuState.ID_BUTTON_BONUS);
		p = Menus.popUp(m.ready(BonusMenuState.class));
		assertFalse(p[0].isSelected());
		assertTrue(p[3].isSelected());
		assertEquals(a.getString(R.string.bonus_theme_1), p[5].getText());
		m.tap(p[6]);
		m.tap(p[1]);
		assertEquals(a.getString(R.string.bonus_theme_0), p[5].getText());
		assertEquals(1f, volume("bgmVol"), 0f);
		m.host.stop();
	}

	/** Job 5: rename goes through the keyboard and back; reset asks, No keeps, Yes clears all but the name. */
	@Test
	public void renameAndResetAskThenClearStatsAndSavedGameButKeepName() {
		Menus m = new Menus(false);
		m.firstUse(MainMenuState.ID_BUTTON_PLAY, "EVA");
		// Starting an easy game and leaving it leaves a saved game, which the reset must later
		// remove.
		m.tap(Menus.popUp(m.ready(PlayLvMenuState.class))[1]);
		m.leaveGame();
		m.tap(Menus.popUp(m.ready(RateMenuState.class))[1]);
		m.waitMenu();
		// Adds one completed game, so the reset has a count to clear.
		Profile.getProfile().complete(65000, 1);
		assertNotNull(PlayState.getResumeTable(Difficulty.EASY));

		m.tapMenu(MainMenuState.ID_BUTTON_BONUS);
		BonusMenuState bonus = m.ready(BonusMenuState.class);
		Button[] p = Menus.popUp(bonus);
		m.tap(p[8]);
		// The backspace removes the last letter of "EVA" and X is added, giving "EVX".
		m.type("\bX");
		Button[] keys = Menus.popUp(m.ready(ProfileMenuState.class));
		m.tap(keys[keys.length - 2]);
		assertEquals(bonus, m.ready(BonusMenuState.class));
		assertEquals("EVX", Profile.getProfile().getName());

		m.tap(p[9]);
		// While the question is shown, p[10] holds No and p[9] acts as Yes; tapping No keeps the
		// one completed game.
		m.until("reset question", 30000, () -> p[10].getText() != null && p[10].isEnable());
		m.tap(p[10]);
		m.until("bonus rows again", 30000, () -> p[10].getText() == null && p[0].isEnable());
		assertEquals(1, Profile.getProfile().getTotalCompleted());

		m.tap(p[9]);
		m.until("reset question", 30000, () -> p[10].getText() != null && p[10].isEnable());
		m.tap(p[9]);
		m.until("bonus rows again", 30000, () -> p[10].getText() == null && p[0].isEnable());
		// Reloading shows that the cleared values were saved; a best time of -1 means no time is
		// recorded.
		Profile.load();
		assertEquals(0, Profile.getProfile().getTotalCompleted());
		assertEquals(-1, Profile.getProfile().getBestTime());
		assertEquals("EVX", Profile.getProfile().getName());
		assertNull(PlayState.getResumeTable(Difficulty.EASY));
		m.host.stop();
	}
}
