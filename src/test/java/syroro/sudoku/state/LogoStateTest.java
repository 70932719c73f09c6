/*
 * Checks that the logo state the activity starts in returns no next state from update() while the
 * surface has no size, and returns one once a size is set. The test calls update() itself instead
 * of waiting on the game thread.
 */
package syroro.sudoku.state;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.game.GameState;
import androidx.game.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import syroro.sudoku.original.full.R;
import syroro.sudoku.original.full.SudokuOriginal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoStateTest {
	/** The game thread may run the logos before the surface has a size: they wait for it, then play out. */
	@Test
	public void logosWaitForTheSurfaceSizeThenEndInTheMainMenu() throws InterruptedException {
		// Every media source the program opens reports a length of one hour (3600000 ms) and
		// prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		SudokuOriginal a = Robolectric.buildActivity(SudokuOriginal.class).setup().get();
		// Right after setup, the state the game thread holds is the logo state.
		GameState logo = ((GameView) a.findViewById(R.id.view)).getThread().getCurrentState();
		// Twenty polls 20 ms apart must give at least 400 ms with no next state.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			assertNull("no main menu before the surface size", logo.update());
		}
		logo.setSurfaceSize(480, 800);
		GameState next = null;
		// Polls every 20 ms for up to 1000 rounds, about 20 s, and stops at the first non-null
		// state.
		for (int i = 0; i < 1000 && next == null; i++) {
			Thread.sleep(20);
			next = logo.update();
		}
		assertNotNull(next);
	}
}
