/*
 * Tests the online menu against a GameServer on port 8765 through OnlinePlayer, whose static
 * helpers send raw requests (get), give this device's id (id) and read fields by name (field).
 * Requests sent straight to the server set up each case: an add with the name "." only marks the
 * device as having played today, while a real name and play time adds a ranked row. The tests wait
 * on the dialog's step names, READY, READY_TRY_AGAIN and READY_RANK, rather than on fixed times.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static syroro.sudoku.state.OnlinePlayer.*;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.ui.Button;
import standin.GameServer;
import syroro.sudoku.SudokuServer.RankRecord;
import syroro.sudoku.original.full.R;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.OnlinePlayer;
import syroro.sudoku.state.PlayState;

/** The online menu against the stand-in server: Start, Rankings, errors and the trial's limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineMenuStateTest {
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

	private OnlinePlayer open(boolean lite) throws Exception {
		player = new OnlinePlayer(lite);
		player.openOnline("AB");
		return player;
	}

	@Test
	public void secondStartTheSameDaySaysComeBackTomorrow() throws Exception {
		server = GameServer.start(8765);
		open(false);
		// the placeholder the game sends when it downloads the day's puzzle
		get("add?deviceID=" + id() + "&name=.&locale=xx_XX&puzzledate=0&playtime=0&hintcount=0&db=1");
		player.tap(START);
		player.untilStep("READY_TRY_AGAIN");
		assertEquals(player.string(R.string.online_tomorrow), player.message());
		assertTrue(player.host.current() instanceof MainMenuState);
	}

	@Test
	public void rankingsSayPlayFirstThenShowTheBoardBestFirst() throws Exception {
		server = GameServer.start(8765);
		open(false).tap(RANKINGS);
		player.untilStep("READY_TRY_AGAIN");
		assertEquals(player.string(R.string.online_play_1st), player.message());
		player.tap(BACK_ICON);
		player.untilStep("READY");

		get("add?deviceID=" + id() + "&name=.&locale=xx_XX&puzzledate=0&playtime=0&hintcount=0&db=1");
		get("add?deviceID=" + id() + "&name=AB&locale=en_US&puzzledate=0&playtime=3725&hintcount=1&db=1");
		get("add?deviceID=7&name=ZED&locale=de_DE&puzzledate=0&playtime=50&hintcount=0&db=1");
		get("add?deviceID=8&name=AMY_LEE&locale=fr&puzzledate=0&playtime=400&hintcount=0&db=1");
		// AB's real score of 3725 seconds replaces the placeholder. Ranked by time, ZED at 50,
		// AMY_LEE at 400 and AB at 3725 give three rows, so 3725 shows as 01:02:05 and 400 as
		// 00:06:40, with the underscore drawn as a space and the locale shown as a country.
		player.tap(RANKINGS);
		player.untilStep("READY_RANK");
		Object board = field(player.dialog(), "rankiBGUI");
		player.until("board drawn", 10000, () -> ((List<?>) field(board, "rec")).size() == 3);
		@SuppressWarnings("unchecked")
		List<RankRecord> rows = (List<RankRecord>) field(board, "rec");
		String shown = "";
		for (RankRecord r : rows) {
			shown += r.rank + " " + r.name + " " + r.flag + " " + r.time + "\n";
		}
		assertEquals("1. ZED GERMANY 00:00:50\n2. AMY LEE FRANCE 00:06:40\n3. AB UNITED_STATES 01:02:05\n", shown);

		// back from the board: the choices fade in again and work
		player.tap(RANK_BACK);
		player.untilStep("READY");
		Object choices = field(player.dialog(), "popUpUI");
		Object back = field(player.dialog(), "okBackUI");
		player.until("choices shown", 5000, () -> ((syroro.sudoku.ui.MainMenu.DialogButton) choices).isFadeInStop()
				&& ((syroro.sudoku.ui.MainMenu.OkBackButton) back).isFadeInStop());
		player.tap(RANKINGS);
		player.untilStep("READY_RANK");
	}

	@Test
	public void serverDownGivesErrorWithTryAndQuit() throws Exception {
		// No server is started yet, so every request fails and the dialog shows the error with Try
		// and Quit.
		Button[] popUp = (Button[]) field(open(false).dialog(), "popUp");
		player.tap(RANKINGS);
		player.untilStep("READY_TRY_AGAIN");
		assertEquals(player.string(R.string.online_error), player.message());
		assertEquals(player.string(R.string.online_quit), popUp[3].getText());
		player.tap(QUIT);
		player.untilStep("READY");
		assertEquals(player.string(R.string.online_start), popUp[0].getText());

		player.tap(START);
		player.untilStep("READY_TRY_AGAIN");
		assertEquals(player.string(R.string.online_error), player.message());
		assertEquals(player.string(R.string.online_try), popUp[0].getText());
		// Once the server is up, Try starts the game, and isvalid answering 1 shows that the
		// download marked this device for the day.
		server = GameServer.start(8765);
		player.startGame(TRY);
		assertEquals("1\n", get("isvalid?deviceID=" + id()));
	}

	@Test
	public void trialAllowsTwoDownloadsThenOnlyRankings() throws Exception {
		// Each pass starts a new server, whose empty record map lets the same device download
		// again; the two passes use up the trial's downloads.
		for (int day = 0; day < 2; day++) {
			server = GameServer.start(8765);
			if (day == 0) {
				open(true);
			} else {
				player.openOnline("AB");
			}
			player.startGame(START);
			player.leaveGame();
			server.stop();
		}
		server = GameServer.start(8765);
		get("add?deviceID=" + id() + "&name=AB&locale=en_US&puzzledate=0&playtime=300&hintcount=0&db=1");
		// The ranked score gives Rankings a row to show, while Start stays disabled.
		player.openOnline("AB");
		Button[] popUp = (Button[]) field(player.dialog(), "popUp");
		// Start is drawn at half strength and does nothing
		assertFalse(popUp[0].isEnable());
		assertEquals(Boolean.FALSE, popUp[0].getParameter());
		player.tap(START);
		player.host.run(500);
		assertEquals("READY", player.step());
		player.tap(RANKINGS);
		player.untilStep("READY_RANK");
	}

	/** The ranking download alone, from a small local server, keeps a name with non-ASCII letters. */
	@Test
	public void rankingKeepsNamesWithNonAsciiLetters() throws Exception {
		// Two ranking lines in the server's format, one name holding an accented letter, encoded
		// as UTF-8.
		byte[] reply = "1 JOS\u00c9 0 fr_FR 50\n2 AMY 0 en_US 60\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back for the client's base
		// address.
		com.sun.net.httpserver.HttpServer local = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/getscore", ex -> {
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		local.start();
		try {
			syroro.sudoku.SudokuServer.init("http://127.0.0.1:" + local.getAddress().getPort() + "/");
			// getRanking must return the reply's lines unchanged, accent included.
			org.junit.Assert.assertArrayEquals(new String(reply).split("\n"), syroro.sudoku.SudokuServer.getRanking());
		} finally {
			local.stop(0);
		}
	}
}
