/*
 * Plays the day's online game against a local game server on port 8765, through OnlinePlayer taps
 * at fixed screen places. One test solves the downloaded puzzle with one hint and checks the score
 * the server then lists. The other writes one digit, backs out and checks that no score reaches
 * the server. The @After method stops the host and the server after each test, even a failed one,
 * skipping whichever was never made.
 */
package syroro.sudoku.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syroro.sudoku.state.OnlinePlayer.*;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.view.KeyEvent;
import androidx.ui.Button;
import standin.GameServer;
import syroro.sudoku.SudokuTable;
import syroro.sudoku.original.full.R;

/** The day's online game against the stand-in server: download, play, submit or leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayStateOnlineTest {
	private GameServer server;
	private OnlinePlayer player;

	@After
	public void stopAll() {
		if (player != null) {
			player.host.stop();
		}
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Setup for a test that needs neither the online dialog nor the start time: server up, player
	 * named AB, the day's game started and playable.
	 */
	private PlayState download() throws Exception {
		server = GameServer.start(8765);
		player = new OnlinePlayer(false);
		player.openOnline("AB");
		return player.startGame(START);
	}

	/** Taps the cell in column x, row y of the board. */
	private void tapCell(int x, int y) {
		// Cells are 52 px apart, with 3 px more after each block of three, from x 3 and y 185; +26
		// aims at the middle. Column 4 is tapped at x 3 + 208 + 3 + 26 = 240.
		player.host.tap(3 + 52 * x + 3 * (x / 3) + 26, 185 + 52 * y + 3 * (y / 3) + 26);
	}

	private long time(PlayState play) {
		// The game's TimeCounter, read by reflection.
		return ((androidx.util.time.TimeCounter) field(play, "counter")).getTime();
	}

	@Test
	public void dayGameDownloadsPlaysWithHelpAndSubmitsTheWin() throws Exception {
		// Set up by hand instead of through download(), so the online dialog and the start time
		// are taken before the game starts.
		server = GameServer.start(8765);
		player = new OnlinePlayer(false);
		player.openOnline("AB");
		Object online = player.dialog();
		long started = System.currentTimeMillis();
		PlayState play = player.startGame(START);
		Button[] popUp = (Button[]) field(online, "popUp");
		// While the game loaded, the online dialog showed the downloading text in its first pop-up
		// button.
		assertEquals("the downloading screen was shown", player.string(R.string.online_dl_puzz), popUp[0].getText());

		// the day's puzzle is the game's board; solve stays off until the grid is full
		String quiz = get("getquiz");
		SudokuTable table = (SudokuTable) field(play, "table");
		Button[] tools = (Button[]) field(play, "toolBttn");
		assertFalse(tools[PlayState.TOOL_ID_SOLVE].isEnable());
		player.host.tap(200, 126);
		player.host.run(300);
		assertTrue(player.ready());

		// a hint asks first and costs 90 seconds
		int first = quiz.indexOf('0');
		tapCell(first % 9, first / 9);
		player.host.tap(276, 126);
		player.answer(0);
		player.until("hint", 10000, () -> player.ready() && table.getGrid(first % 9, first / 9) != 0);
		assertEquals(quiz.charAt(81 + first) - '0', table.getGrid(first % 9, first / 9));
		// The 90 s hint cost is added to the counting-up clock.
		assertTrue(time(play) >= 90000);

		for (int i = 0; i < 81; i++) {
			if (quiz.charAt(i) == '0' && i != first) {
				tapCell(i % 9, i / 9);
				// Pad keys are 53 px apart from x 29, so the solution digit 5 is tapped at x 29 +
				// 4 × 53 = 241.
				player.host.tap(29 + 53 * (quiz.charAt(81 + i) - '1'), 751);
			}
		}
		// the full grid is checked after asking, then the win is shown; a tap submits it
		player.answer(0);
		player.until("win", 40000, () -> (Integer) field(play, "completeStep") == 1);
		// Seconds are read when the win shows, before the tap that submits them, so they can be
		// compared with what the server stores.
		long seconds = time(play) / 1000;
		player.host.tap(240, 400);
		player.until("main menu", 30000, () -> player.host.current() instanceof MainMenuState);
		long elapsed = (System.currentTimeMillis() - started) / 1000;

		String[] board = get("getscore").split("\n");
		String[] row = board[0].split(" ");
		// The first score line must start with 1, the name AB, 1 and the default locale, followed
		// by the submitted seconds. The next line stays "-".
		assertEquals("1 AB 1 " + Locale.getDefault(), row[0] + " " + row[1] + " " + row[2] + " " + row[3]);
		assertEquals(seconds, Long.parseLong(row[4]));
		// The time is at least the 90 s hint cost, and at most that plus the wall-clock time the
		// whole game took.
		assertTrue(seconds >= 90 && seconds <= 90 + elapsed);
		assertEquals("-", board[1]);
	}

	@Test
	public void leavingTheGameMidwayAsksFirstAndSubmitsNothing() throws Exception {
		PlayState play = download();
		String quiz = get("getquiz");
		int cell = quiz.indexOf('0');
		tapCell(cell % 9, cell / 9);
		player.host.tap(29 + 53 * (quiz.charAt(81 + cell) - '1'), 751);

		player.host.key(KeyEvent.KEYCODE_BACK);
		// No to the leave question must return to the same PlayState object, still playable.
		player.answer(1);
		player.until("game again", 10000, () -> player.ready());
		assertTrue(player.host.current() == play);

		player.leaveGame();
		// Nothing was submitted, so the score list still starts with two "-" lines. The server
		// answers 1 for this device's ID.
		assertEquals("-\n-\n", get("getscore").substring(0, 4));
		assertEquals("1\n", get("isvalid?deviceID=" + id()));
	}
}
