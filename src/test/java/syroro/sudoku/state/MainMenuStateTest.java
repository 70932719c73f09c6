/*
 * Drives the real program through the Menus helper to check three things: the main menu's quit
 * question, the menu music and tap effects, and that an open sub-menu survives recreating the
 * activity. Each test waits on game state by polling and stops its host at the end.
 */
package syroro.sudoku.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;

import androidx.ui.Button;
import androidx.util.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import syroro.sudoku.original.full.R;
import syroro.sudoku.state.mainMenuState.ProfileMenuState;
import syroro.sudoku.state.mainMenuState.StatsMenuState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuStateTest {
	/**
	 * Reads a static field of SoundManager by name through reflection, so the tests can reach its
	 * private music player and sound pool.
	 */
	static Object sound(String name) {
		return Menus.getStatic(SoundManager.class, name);
	}

	/** Job 8: BACK on the main menu asks; No stays, Yes ends the activity. */
	@Test
	public void backOnMainMenuAsksBeforeQuitting() {
		Menus m = new Menus(false);
		m.host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// No closes the question, and the 300 ms run gives the game time to take that in before
		// the checks.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		m.host.run(300);
		assertFalse(ask.isShowing());
		assertFalse(m.host.activity().isFinishing());
		assertTrue(m.menuReady());

		m.host.key(KeyEvent.KEYCODE_BACK);
		ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// This time Yes is tapped, and the activity must then be finishing.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		m.host.run(300);
		assertTrue(m.host.activity().isFinishing());
		m.host.stop();
	}

	/** Job 9: music plays on the menus, and menu taps play the select and back effects. */
	@Test
	public void menusPlayMusicAndSelectAndBackEffects() throws Exception {
		Menus m = new Menus(false);
		// The music player field may still be null when the menu first takes taps, so it is polled
		// for up to 20 s.
		m.until("music", 20000, () -> sound("bgPlayer") != null);
		ShadowMediaPlayer music = shadowOf((MediaPlayer) sound("bgPlayer"));
		assertTrue(((MediaPlayer) sound("bgPlayer")).isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
		// Music plays looping, started, at full left volume.
		assertEquals(1f, music.getLeftVolume(), 0f);

		ShadowSoundPool effects = shadowOf((SoundPool) sound("soundPool"));
		m.tapMenu(MainMenuState.ID_BUTTON_STATS);
		m.until("select effect", 10000, () -> effects.wasResourcePlayed(R.raw.sfx_menu_select));
		// With no profile yet, Stats opens the name entry first, and its last pop-up button backs
		// out. That tap, not the Stats tap, must play the back effect.
		Button[] p = Menus.popUp(m.ready(ProfileMenuState.class));
		assertFalse(effects.wasResourcePlayed(R.raw.sfx_menu_back));
		m.tap(p[p.length - 1]);
		m.until("back effect", 10000, () -> effects.wasResourcePlayed(R.raw.sfx_menu_back));
		m.host.stop();
	}

	/** Job 10: an activity recreated while a sub-menu is open comes back to that sub-menu. */
	@Test
	public void recreateWithSubMenuOpenReopensIt() {
		Menus m = new Menus(false);
		// On first use, Stats asks for a name; "RE" is typed and confirmed, which then opens the
		// stats sub-menu.
		m.firstUse(MainMenuState.ID_BUTTON_STATS, "RE");
		m.ready(StatsMenuState.class);
		// After recreate, the second ready() shows that the stats sub-menu is open again, and BACK
		// must then lead back to the main menu buttons.
		m.host.recreate();
		m.ready(StatsMenuState.class);
		m.host.key(KeyEvent.KEYCODE_BACK);
		m.waitMenu();
		m.host.stop();
	}
}
