/*
 * Starts the full program and the trial through GameHost and checks that each reaches
 * MainMenuState within 60 s with SudokuDefine.lite set to match. The full run must also have
 * posted a frame.
 */
package host;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuDefine;

/** Both programs start through the logo and loading screens to the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void fullGameReachesMainMenu() {
		GameHost host = new GameHost(false).start();
		assertTrue(host.waitFor("MainMenuState", 60000));
		// Runs the host 50 ms at a time, at most 200 times or about 10 s, until the surface has
		// posted its first frame.
		for (int i = 0; i < 200 && host.holder().frames() == 0; i++) {
			host.run(50);
		}
		assertTrue(!SudokuDefine.lite && host.holder().frames() > 0);
		host.stop();
	}

	@Test
	public void trialReachesMainMenu() {
		GameHost host = new GameHost(true).start();
		assertTrue(host.waitFor("MainMenuState", 60000));
		assertTrue(SudokuDefine.lite);
		host.stop();
	}
}
