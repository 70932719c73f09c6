/*
 * Plays the sudoku board through the Board helper's taps, keys and pixel reads to check each
 * play-screen behaviour. It covers new games per level, cursor moves, digits and notes, erase,
 * hints and solve checks, the win, the duplicate and clock options, pausing, resuming, shaking,
 * recreating and themes. State is read from PlayState and SudokuTable fields, and drawing is
 * checked by counting pixels that pass small colour tests. Each test makes its own Board, which
 * the @After method stops.
 */
package syroro.sudoku.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syroro.sudoku.state.Board.ERASE;
import static syroro.sudoku.state.Board.HINTS;
import static syroro.sudoku.state.Board.PAUSE;
import static syroro.sudoku.state.Board.SOLVE;
import static syroro.sudoku.state.Board.WRITE;

import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.SudokuTable;

/** The play screen's jobs, each played through the real program from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayStateTest {
	/**
	 * Holds the running test's Board; it is null until a test makes one, which is why stop()
	 * checks it.
	 */
	private Board b;

	@After
	public void stop() {
		if (b != null)
			b.stop();
	}

	/**
	 * Colour test for the cursor: red over 200, green between 100 and 200, blue under 90. rgb(255,
	 * 150, 0) passes, and rgb(255, 255, 0) fails on green.
	 */
	private static boolean orange(int c) {
		return Color.red(c) > 200 && Color.green(c) > 100 && Color.green(c) < 200 && Color.blue(c) < 90;
	}

	@Test
	public void newGameAtEachLevelShowsGivensAfterLoadingAndRefillsTheSlot() {
		b = new Board(false);
		// The preloader's puzzle slots, indexed [slot][level], which the test empties and then
		// watches refill.
		SudokuTable[][] tables = (SudokuTable[][]) Menus.getStatic(SudokuPreloader.class, "tables");
		// New-game rows 1 to 3 give levels 0 to 2; only the last row is set up to have no puzzle
		// ready.
		for (int row = 1; row <= 3; row++) {
			int lv = row - 1;
			if (row == 3) {
				// the generator idle, no hard puzzle ready and every table file used
				assertTrue(b.until(() -> Menus.getStatic(SudokuPreloader.class, "thread") == null, 60000));
				for (int i = 0; i < 3; i++) {
					tables[i][lv] = null;
					SudokuTable.save("HARD_" + i + "_", null);
				}
				((android.content.SharedPreferences) Menus.getStatic(SudokuPreloader.class, "sPref")).edit()
						.putInt("preload_" + lv, 31).commit();
			}
			b.mainButton(0);
			b.tap(b.menu()[row]);
			if (row == 3) {
				// With no hard puzzle ready, the loading screen must show and still be current a
				// second later.
				assertTrue("loading screen", b.host.waitFor("LoadingState", 10000));
				b.host.run(1000);
				assertEquals("LoadingState", b.host.state());
				b.host.pause(); // the generator runs again when the program comes back
				b.host.resume();
			}
			boolean loading = false, welcome = false;
			// Polls every 20 ms for up to 30 s, noting whether the loading screen was ever
			// current, until the welcome banner shows.
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !welcome; b.host.run(20)) {
				loading |= b.host.state().equals("LoadingState");
				welcome = b.host.current() instanceof PlayState
						&& ((syroro.sudoku.ui.Play.Background) Board.get(b.play(), "bgUI")).isWelcomeTextShow();
			}
			assertTrue("welcome banner " + row + b.host.state(), welcome);
			if (row < 3)
				assertFalse("no loading screen with a puzzle ready", loading);
			b.ready();
			// Row 1 gives difficulty ordinal 0, row 3 gives 2.
			assertEquals(lv, ((Enum<?>) Board.get(b.play(), "diff")).ordinal());
			SudokuTable t = b.table();
			int givens = 0;
			// Every clue must show its puzzle value and be drawn with over 20 ink pixels, and
			// every other cell must be empty.
			for (int n = 0; n < 81; n++) {
				int x = n % 9, y = n / 9;
				if (t.isClue(x, y)) {
					givens++;
					assertEquals(t.getPuzzle(x, y), t.getGrid(x, y));
					assertTrue("given drawn", b.pixels(x, y, Board::ink) > 20);
				} else {
					assertEquals(0, t.getGrid(x, y));
				}
			}
			// 17 is the fewest givens a sudoku with a single solution can have.
			assertTrue(givens >= 17);
			int[] e = b.emptyCell(0, 0);
			assertEquals("empty cell blank", 0, b.pixels(e[0], e[1], Board::ink));
			// Starting the game used a puzzle from this level, and all three slots of the level
			// must be filled again within 60 s.
			assertTrue("slot refilled", b.until(() -> tables[0][lv] != null && tables[1][lv] != null && tables[2][lv] != null, 60000));
			b.key(KeyEvent.KEYCODE_BACK);
			assertTrue(b.host.waitFor("MainMenuState", 10000));
		}
	}

	@Test
	public void cursorFollowsTouchAndDpad() {
		b = new Board(false);
		b.play(1);
		b.tap(b.cell(1, 2));
		// Only the first two values of focus(), column and row, are compared.
		assertArrayEquals(new int[] { 1, 2 }, java.util.Arrays.copyOf(b.focus(), 2));
		assertTrue("cursor drawn", b.until(() -> cursorAt(1, 2), 3000));
		// From (1, 2), right and then down twice gives (2, 4).
		b.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		b.key(KeyEvent.KEYCODE_DPAD_DOWN);
		b.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertArrayEquals(new int[] { 2, 4 }, java.util.Arrays.copyOf(b.focus(), 2));
		assertTrue(b.until(() -> cursorAt(2, 4) && !cursorAt(1, 2), 3000));
		b.tap(b.cell(0, 0));
		// Left and up from (0, 0) would leave the board, so the focus stays put.
		b.key(KeyEvent.KEYCODE_DPAD_LEFT);
		b.key(KeyEvent.KEYCODE_DPAD_UP);
		assertArrayEquals("stops at the border", new int[] { 0, 0 }, java.util.Arrays.copyOf(b.focus(), 2));
	}

	private boolean cursorAt(int x, int y) {
		androidx.ui.Button c = b.cell(x, y);
		// Counts cursor-coloured pixels in a box 2 px larger than the cell on each side; over 50
		// means the cursor is drawn there.
		return b.pixels(c.getX() - 2, c.getY() - 2, c.getWidth() + 4, c.getHeight() + 4, PlayStateTest::orange) > 50;
	}

	@Test
	public void writeDigitByPadAndKeyTogglesAndGivensStay() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0);
		b.tap(b.cell(e[0], e[1]));
		b.tap(b.pad(4));
		assertEquals(4, b.table().getGrid(e[0], e[1]));
		assertTrue("digit drawn", b.pixels(e[0], e[1], Board::blue) > 20);
		b.key(KeyEvent.KEYCODE_7);
		assertEquals(7, b.table().getGrid(e[0], e[1]));
		// Writing the digit the cell already holds clears it, and no blue digit pixels remain.
		b.key(KeyEvent.KEYCODE_7);
		assertEquals("same digit clears", 0, b.table().getGrid(e[0], e[1]));
		assertEquals(0, b.pixels(e[0], e[1], Board::blue));
		int[] c = b.clueCell();
		int given = b.table().getGrid(c[0], c[1]);
		b.tap(b.cell(c[0], c[1]));
		assertFalse("pad off on a given", b.pad(1).isEnable());
		// The digits tried always differ from the given: the pad tap uses 1, or 2 when the given
		// is 1, and the key uses 9, or 8 when the given is 9. KEYCODE_0 + 9 is KEYCODE_9 because
		// Android's digit key codes run in order.
		b.tap(b.pad(given == 1 ? 2 : 1));
		b.key(KeyEvent.KEYCODE_0 + (given == 9 ? 8 : 9));
		assertEquals(given, b.table().getGrid(c[0], c[1]));
	}

	@Test
	public void notesModeWritesNotesAndSwitchesBackToDigits() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0);
		b.tap(b.cell(e[0], e[1]));
		b.tap(b.tool(WRITE));
		// The WRITE tool switches into notes mode; mode() is polled for up to 3 s.
		assertTrue("notes mode", b.until(() -> b.mode() == PlayState.TOOL_ID_NOTES, 3000));
		b.tap(b.pad(2));
		b.key(KeyEvent.KEYCODE_5);
		SudokuTable t = b.table();
		// Pad 2 and key 5 both add notes, and the cell's digit stays 0.
		assertTrue(t.isNote(e[0], e[1], 2) && t.isNote(e[0], e[1], 5) && !t.isNote(e[0], e[1], 3));
		assertEquals(0, t.getGrid(e[0], e[1]));
		assertTrue("notes drawn", b.pad(2).isSelected() && b.pixels(e[0], e[1], Board::blue) > 0);
		b.key(KeyEvent.KEYCODE_5);
		assertFalse("same note again removes it", t.isNote(e[0], e[1], 5));
		b.tap(b.tool(WRITE));
		assertTrue("write mode", b.until(() -> b.mode() == PlayState.TOOL_ID_WRITE, 3000));
		// Back in write mode, a digit replaces the cell's notes.
		b.key(KeyEvent.KEYCODE_8);
		assertEquals(8, t.getGrid(e[0], e[1]));
		assertFalse("a digit clears the notes", t.isNote(e[0], e[1]));
	}

	@Test
	public void eraseRemovesDigitThenNotes() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0), f = b.emptyCell(e[0] + 1, e[1]);
		b.write(e[0], e[1], 6);
		// Erase is on while the focused cell holds a digit, and off once that digit is erased.
		assertTrue(b.tool(ERASE).isEnable());
		b.tap(b.tool(ERASE));
		assertEquals(0, b.table().getGrid(e[0], e[1]));
		assertFalse("nothing left to erase", b.tool(ERASE).isEnable());
		b.tap(b.cell(f[0], f[1]));
		b.tap(b.tool(WRITE));
		assertTrue(b.until(() -> b.mode() == PlayState.TOOL_ID_NOTES, 3000));
		b.key(KeyEvent.KEYCODE_1);
		b.key(KeyEvent.KEYCODE_3);
		// One erase tap removes both notes and their drawing.
		b.tap(b.tool(ERASE));
		assertFalse(b.table().isNote(f[0], f[1]));
		assertEquals(0, b.pixels(f[0], f[1], Board::blue));
	}

	private long time() {
		// The game's TimeCounter: in normal play it counts up, and in the arcade modes used below
		// it counts down.
		return ((androidx.util.time.TimeCounter) Board.get(b.play(), "counter")).getTime();
	}

	/**
	 * Colour test for a hinted or confirmed digit: green over 100, red under 60, blue under 80.
	 */
	private static boolean green(int c) {
		return Color.green(c) > 100 && Color.red(c) < 60 && Color.blue(c) < 80;
	}

	/**
	 * Colour test for the wrong-cell mark: red over 180 and green under 60.
	 */
	private static boolean red(int c) {
		return Color.red(c) > 180 && Color.green(c) < 60;
	}

	/** Arcade from the main menu: row 0 time attack, 1 nine colours. */
	private PlayState arcade(int row) {
		// Main-menu button 1 opens the arcade list; the row picks the mode, and ready() waits for
		// the board.
		b.mainButton(1);
		b.tap(b.menu()[row]);
		return b.ready();
	}

	@Test
	public void hintFillsFocusedCellAndAsksAndCostsTimeInArcade() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0);
		b.tap(b.cell(e[0], e[1]));
		b.tap(b.tool(HINTS));
		SudokuTable t = b.table();
		// In normal play, a hint writes the cell's puzzle value at once, with no question.
		assertEquals(t.getPuzzle(e[0], e[1]), t.getGrid(e[0], e[1]));
		assertTrue(t.isHint(e[0], e[1]) && b.pixels(e[0], e[1], PlayStateTest::green) > 20);
		assertFalse("a hinted cell is fixed", b.pad(1).isEnable());
		b.key(KeyEvent.KEYCODE_BACK);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		arcade(0);
		int[] a = b.emptyCell(0, 0);
		b.tap(b.cell(a[0], a[1]));
		long before = time();
		b.tap(b.tool(HINTS));
		// In time attack the hint asks first, and the cell stays empty until Yes.
		assertTrue("asks first", b.until(b::paused, 3000));
		assertEquals(0, b.table().getGrid(a[0], a[1]));
		b.answer(0);
		assertTrue(b.until(() -> b.table().getGrid(a[0], a[1]) != 0, 10000));
		assertEquals(b.table().getPuzzle(a[0], a[1]), b.table().getGrid(a[0], a[1]));
		// The countdown drops, so the cost is before minus after. Up to 3 s over 90 s is allowed
		// for the time the test itself runs.
		long cost = before - time();
		assertTrue("90 s off the countdown: " + cost, cost >= 90000 && cost < 93000);
	}

	/** Writes the solution into every empty cell, the last one at (x, y). */
	private void fillAllBut(int x, int y) {
		SudokuTable t = b.table();
		// Skips cells that already equal their puzzle value, givens included, and the cell at (x,
		// y). With (-1, -1) no cell is skipped that way, so every empty or wrong cell gets its
		// puzzle value.
		for (int n = 0; n < 81; n++)
			if (t.getGrid(n % 9, n / 9) != t.getPuzzle(n % 9, n / 9) && (n % 9 != x || n / 9 != y))
				b.write(n % 9, n / 9, t.getPuzzle(n % 9, n / 9));
	}

	@Test
	public void solveRevealsCellsOneByOneMarksWrongAndFullGridIsChecked() {
		b = new Board(false);
		b.play(1);
		SudokuTable t = b.table();
		// r gets its right digit and w a wrong one: puzzle % 9 + 1 turns 9 into 1 and any other d
		// into d + 1.
		int[] r = b.emptyCell(0, 0), w = b.emptyCell(r[0] + 1, r[1]);
		b.write(r[0], r[1], t.getPuzzle(r[0], r[1]));
		b.write(w[0], w[1], t.getPuzzle(w[0], w[1]) % 9 + 1);
		b.tap(b.tool(SOLVE));
		assertFalse("no question in normal play", b.paused());
		// Solve asks nothing in normal play, and input stays off while it checks the cells.
		assertTrue("checking", (Boolean) Board.get(b.play(), "ignoreInput"));
		int seen = 0;
		boolean oneByOne = false;
		// Each pass checks once, with a 1 ms limit, whether input is back on. Meanwhile it counts
		// how many of the two cells are marked, in 20 ms steps.
		while (b.until(() -> !(Boolean) Board.get(b.play(), "ignoreInput"), 1) == false) {
			int marked = (t.isOkay(r[0], r[1]) ? 1 : 0) + (t.isFail(w[0], w[1]) ? 1 : 0);
			// A moment with exactly one of the two cells marked shows that the cells are revealed
			// one at a time.
			oneByOne |= marked == 1;
			seen = Math.max(seen, marked);
			b.host.run(20);
		}
		assertTrue("one at a time", oneByOne);
		assertTrue(t.isOkay(r[0], r[1]) && t.isFail(w[0], w[1]));
		androidx.ui.Button wc = b.cell(w[0], w[1]);
		// The red mark is counted over a 52 × 52 box from the cell's top-left corner and must
		// cover over 100 pixels.
		assertTrue("wrong cell marked", b.pixels(wc.getX(), wc.getY(), 52, 52, PlayStateTest::red) > 100);
		assertTrue("right cell shown right", b.pixels(r[0], r[1], PlayStateTest::green) > 20);
		b.write(w[0], w[1], t.getPuzzle(w[0], w[1]));
		fillAllBut(-1, -1);
		// Filling the last cell makes the game ask before it checks the full grid; Yes leads to
		// the win.
		assertTrue("a full grid asks to be checked", b.until(b::paused, 5000));
		b.answer(0);
		assertTrue("won", b.until(() -> (Integer) Board.get(b.play(), "completeStep") == 1, 60000));
	}

	@Test
	public void winShowsPopupPlaysSoundCountsStatsAndTapStartsNextGame() throws Exception {
		b = new Board(false);
		// Level 2 is the medium game, as the MEDIUM resume check and the ordinal 1 below show.
		PlayState first = b.play(2);
		fillAllBut(-1, -1);
		b.answer(0);
		// A non-empty effect-player list is taken as the win sound having played.
		java.util.List<?> fx = (java.util.List<?>) Menus.getStatic(androidx.util.SoundManager.class, "fxPlayer");
		assertTrue("win sound", b.until(() -> !fx.isEmpty(), 60000));
		assertTrue(b.until(() -> (Integer) Board.get(first, "completeStep") == 1, 10000));
		assertEquals("win popup", 1, Board.get(Board.get(first, "bgUI"), "showPop"));
		syroro.sudoku.player.Profile p = syroro.sudoku.player.Profile.getProfile();
		// The profile counts one game played and one completed, with a best time recorded.
		assertTrue(p.getTotalPlayed() == 1 && p.getTotalCompleted() == 1 && p.getBestTime() > 0);
		assertEquals("no saved game left", null, PlayState.getResumeTable(syroro.sudoku.SudokuGenerator.Difficulty.MEDIUM));
		b.host.run(1500);
		// A tap on the win screen 1.5 s after the win starts a new PlayState at the same level,
		// with completeStep back at 0.
		b.host.tap(240, 400);
		assertTrue(b.until(() -> b.host.current() != first && b.host.current() instanceof PlayState, 20000));
		b.ready();
		assertEquals("same level", 1, ((Enum<?>) Board.get(b.play(), "diff")).ordinal());
		assertEquals(0, Board.get(b.play(), "completeStep"));
	}

	/**
	 * Colour test for the duplicate tint: red over 225, with green and blue both between 150 and
	 * 220.
	 */
	private static boolean tint(int c) {
		return Color.red(c) > 225 && Color.green(c) > 150 && Color.green(c) < 220 && Color.blue(c) > 150 && Color.blue(c) < 220;
	}

	/**
	 * Writes the digit of a clue in its row into the first empty cell that has such a clue, so the
	 * clue becomes a duplicate. It asserts the HILIGHT_DUPLICATE bit in index 2 of that clue
	 * cell's parameter and returns how many tint pixels the clue cell shows. It throws if no empty
	 * cell has a clue in its row.
	 */
	private int duplicateTint() {
		SudokuTable t = b.table();
		for (int n = 0; n < 81; n++) {
			int x = n % 9, y = n / 9;
			if (t.getGrid(x, y) == 0)
				for (int i = 0; i < 9; i++)
					if (t.isClue(i, y)) {
						b.write(x, y, t.getGrid(i, y));
						assertTrue((((int[]) b.cell(i, y).getParameter())[2] & PlayState.HILIGHT_DUPLICATE) != 0);
						return b.pixels(i, y, PlayStateTest::tint);
					}
		}
		throw new AssertionError();
	}

	@Test
	public void duplicateWarningMarksOtherCellsOnlyWithWarningsOn() {
		b = new Board(false);
		b.play(1);
		// With warnings on the clue is tinted. With them off the flag is still asserted inside
		// duplicateTint, but no tint is drawn.
		assertTrue("marked", duplicateTint() > 200);
		b.key(KeyEvent.KEYCODE_BACK);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		syroro.sudoku.player.Options.getOptions().setShowWarning(false);
		b.play(2);
		assertEquals("not marked", 0, duplicateTint());
	}

	/**
	 * Counts ink pixels in the top 40 px band across the 480 px width.
	 */
	private int clockPixels() {
		return b.pixels(0, 0, 480, 40, Board::ink);
	}

	@Test
	public void clockCountsOnlyWhileBoardIsActiveAndShowsWhenOptionOn() {
		b = new Board(false);
		b.play(1);
		long t0 = time();
		b.host.run(1500);
		// The clock counts while the board is active: 1.5 s of running adds at least 1 s.
		assertTrue(time() - t0 >= 1000);
		assertTrue("clock shown", clockPixels() > 100);
		b.tap(b.tool(PAUSE));
		assertTrue(b.until(() -> b.pauseButton(0).isEnable(), 10000));
		long t1 = time();
		b.host.run(1500);
		// While paused, the time must not move at all.
		assertEquals("stopped while paused", t1, time());
		b.answer(0);
		b.ready();
		b.host.run(1200);
		assertTrue(time() - t1 >= 1000);
		b.key(KeyEvent.KEYCODE_BACK);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		// With the clock option off, the band shows no ink in the next game.
		syroro.sudoku.player.Options.getOptions().setShowClock(false);
		b.play(2);
		assertEquals("clock hidden", 0, clockPixels());
	}

	@Test
	public void pauseMenuResumesAsksAndLeavesSavingTheGame() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0);
		b.write(e[0], e[1], 5);
		b.tap(b.tool(PAUSE));
		assertTrue(b.until(b::paused, 3000));
		assertTrue(Board.get(b.play(), "pauseBG") instanceof androidx.ui.Container
				&& ((androidx.ui.Container<?>) Board.get(b.play(), "pauseBG")).getParameter() instanceof syroro.sudoku.ui.Play.PauseDialog.Parameter);
		b.answer(0);
		b.ready();
		// The MENU key pauses just as the pause tool does, and Yes resumes.
		b.key(KeyEvent.KEYCODE_MENU);
		assertTrue("MENU pauses", b.until(b::paused, 3000));
		b.answer(0);
		b.ready();
		// Pausing and resuming the activity brings the game back paused.
		b.host.pause();
		b.host.resume();
		assertTrue("paused on coming back", b.until(b::paused, 5000));
		b.answer(0);
		b.ready();
		// A shake asks a question, and No keeps the board as it was.
		b.host.shake();
		assertTrue("question", b.until(b::paused, 3000));
		b.answer(1);
		b.ready();
		assertEquals("no keeps the board", 5, b.table().getGrid(e[0], e[1]));
		b.tap(b.tool(PAUSE));
		// No in the pause dialog leaves to the main menu, and the game is saved as the EASY resume
		// table.
		b.answer(1);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		SudokuTable saved = PlayState.getResumeTable(syroro.sudoku.SudokuGenerator.Difficulty.EASY);
		assertEquals("saved", 5, saved.getGrid(e[0], e[1]));
	}

	@Test
	public void resumeLineRestoresDigitsNotesTimeAndTool() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0), f = b.emptyCell(e[0] + 1, e[1]);
		b.write(e[0], e[1], 3);
		b.tap(b.cell(f[0], f[1]));
		b.tap(b.tool(WRITE));
		assertTrue(b.until(() -> b.mode() == PlayState.TOOL_ID_NOTES, 3000));
		b.key(KeyEvent.KEYCODE_6);
		b.host.run(1500);
		b.tap(b.tool(PAUSE));
		b.answer(1);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		// The time stored on leaving must be over 1 s after the 1.5 s run, and the resumed clock
		// must start from at least this value.
		long saved = ((android.content.SharedPreferences) Menus.getStatic(syroro.sudoku.SudokuState.class, "sPrefer")).getLong("resume_time", 0);
		b.mainButton(0);
		androidx.ui.Button[] m = b.menu();
		assertTrue("resume line", m[0].isVisible());
		b.tap(m[0]);
		b.ready();
		SudokuTable t = b.table();
		assertEquals(3, t.getGrid(e[0], e[1]));
		assertTrue(t.isNote(f[0], f[1], 6));
		assertTrue(time() >= saved && saved > 1000);
		assertEquals(PlayState.TOOL_ID_NOTES, b.mode());
	}

	@Test
	public void shakeAsksAndYesRestartsWithGivensOrNextArcadePuzzle() {
		b = new Board(false);
		PlayState first = b.play(1);
		SudokuTable t = b.table();
		int[] e = b.emptyCell(0, 0), f = b.emptyCell(e[0] + 1, e[1]);
		b.write(e[0], e[1], 2);
		b.tap(b.cell(f[0], f[1]));
		b.tap(b.tool(WRITE));
		b.key(KeyEvent.KEYCODE_4);
		// Shake and then Yes gives a new PlayState whose grid holds only the givens, with no
		// notes.
		b.host.shake();
		b.answer(0);
		assertTrue(b.until(() -> b.host.current() != first, 10000));
		b.ready();
		SudokuTable n = b.table();
		for (int i = 0; i < 81; i++) {
			int x = i % 9, y = i / 9;
			assertEquals(t.isClue(x, y) ? t.getGrid(x, y) : 0, n.getGrid(x, y));
			assertFalse(n.isNote(x, y));
		}
		b.key(KeyEvent.KEYCODE_BACK);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		// In time attack, shake and then Yes gives a new PlayState in the same mode at difficulty
		// ordinal 1.
		PlayState a = arcade(0);
		b.host.shake();
		b.answer(0);
		assertTrue(b.until(() -> b.host.current() != a && b.host.current() instanceof PlayState, 20000));
		b.ready();
		assertEquals(PlayState.Arcade.TIME_ATTACK, Board.get(b.play(), "mode"));
		assertEquals("next puzzle", 1, ((Enum<?>) Board.get(b.play(), "diff")).ordinal());
	}

	@Test
	public void backOnBoardLeavesToMainMenu() {
		b = new Board(false);
		b.play(3);
		b.key(KeyEvent.KEYCODE_BACK);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
	}

	@Test
	public void recreateAndPauseResumeKeepTheGame() {
		b = new Board(false);
		b.play(1);
		int[] e = b.emptyCell(0, 0), f = b.emptyCell(e[0] + 1, e[1]);
		b.write(e[0], e[1], 9);
		b.tap(b.cell(f[0], f[1]));
		b.host.run(1200);
		long t0 = time();
		// Pausing and resuming the activity asks on return; Yes resumes with the time, the digit
		// and the write tool kept.
		b.host.pause();
		b.host.resume();
		b.answer(0);
		b.ready();
		assertTrue("time kept over a pause", time() >= t0);
		assertEquals(9, b.table().getGrid(e[0], e[1]));
		assertEquals("write tool kept", PlayState.TOOL_ID_WRITE, b.mode());
		b.tap(b.cell(f[0], f[1]));
		b.tap(b.tool(WRITE));
		assertTrue(b.until(() -> b.mode() == PlayState.TOOL_ID_NOTES, 3000));
		b.key(KeyEvent.KEYCODE_2);
		b.host.run(1200);
		long t1 = time();
		assertTrue(t1 > 1000);
		// After recreate and Yes, the notes tool, the note 2 and the time are still there.
		b.host.recreate();
		b.answer(0);
		b.ready();
		assertEquals(9, b.table().getGrid(e[0], e[1]));
		assertTrue(b.table().isNote(f[0], f[1], 2));
		assertEquals(PlayState.TOOL_ID_NOTES, b.mode());
		assertTrue("time kept", time() >= t1);
	}

	@Test
	public void theme2DrawsBoardAndPadWithItsImages() {
		b = new Board(false);
		// Theme ID 1 is the second theme, and it is saved before the game starts.
		syroro.sudoku.player.Options.getOptions().setThemeID(1);
		syroro.sudoku.player.Options.save();
		b.play(1);
		int[] e = b.emptyCell(0, 0);
		// An empty cell of theme 2 must show over 500 pixels of exactly rgb(252, 250, 232).
		assertTrue("theme 2 cell", b.pixels(e[0], e[1], c -> c == Color.rgb(252, 250, 232)) > 500);
		androidx.ui.Button p = b.pad(5);
		// The pad key's top 40 px must show over 300 pixels within 11 of rgb(20, 130, 120) on each
		// channel.
		assertTrue("theme 2 pad", b.pixels(p.getX(), p.getY(), p.getWidth(), 40, c -> Math.abs(Color.red(c) - 20) < 12
				&& Math.abs(Color.green(c) - 130) < 12 && Math.abs(Color.blue(c) - 120) < 12) > 300);
	}

	@Test
	public void nineColoursCountdownSurvivesRecreate() {
		b = new Board(false);
		arcade(1);
		// Recreating right after nine colours starts asks on return; after Yes the countdown must
		// still run down.
		b.host.recreate();
		b.answer(0);
		b.ready();
		long t0 = time();
		b.host.run(1500);
		// Over the 1.5 s run the time must drop by more than 1 s.
		assertTrue("counts down", time() < t0 - 1000);
	}

	@Test
	public void resumedGameWithoutSavedToolComesBackInWriteMode() {
		b = new Board(false);
		b.play(1);
		b.tap(b.tool(PAUSE));
		b.answer(1);
		assertTrue(b.host.waitFor("MainMenuState", 10000));
		((android.content.SharedPreferences) Menus.getStatic(syroro.sudoku.SudokuState.class, "sPrefer")).edit()
				.remove("resume_tools").commit();
		// The saved tool was removed above, so the resumed game must come back with the write
		// tool.
		b.mainButton(0);
		b.tap(b.menu()[0]);
		b.ready();
		assertEquals(PlayState.TOOL_ID_WRITE, b.mode());
	}
}
