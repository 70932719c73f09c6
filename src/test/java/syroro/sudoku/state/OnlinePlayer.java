package syroro.sudoku.state;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import androidx.ui.Button;

import host.GameHost;

/**
 * A player of the online menu and an online game, for tests: taps at the places the menus and the
 * play screen draw their buttons, and reads what the game shows from its state.
 */
public class OnlinePlayer {
	public static final String SERVER = "http://localhost:8765/";
	/** Taps: main-menu Online; online Start, Rankings, back icon; Try, Quit; ranking back. */
	public static final int[] ONLINE = { 91, 718 }, START = { 240, 398 }, RANKINGS = { 240, 542 },
			BACK_ICON = { 72, 674 }, TRY = { 240, 538 }, QUIT = { 240, 634 }, RANK_BACK = { 48, 678 };

	public final GameHost host;

	public OnlinePlayer(boolean lite) {
		host = new GameHost(lite).start();
		assertTrue("main menu", host.waitFor("MainMenuState", 60000));
	}

	/** A private field of o (or of its super classes). */
	public static Object field(Object o, String name) {
		return Menus.field(o, name);
	}

	/** Runs the game until the condition holds; fails after ms. */
	public void until(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " in " + host.state() + " " + dialog() + " " + step());
			}
			host.run(50);
		}
	}

	public void tap(int[] at) {
		host.tap(at[0], at[1]);
		host.run(50);
	}

	/** The open main-menu dialog, or null. */
	public Object dialog() {
		Object s = host.current();
		return s instanceof MainMenuState ? field(s, "currSubState") : null;
	}

	/** The open dialog's step name, or "" when none. */
	public String step() {
		Object d = dialog();
		return d == null ? "" : String.valueOf(field(d, "subStep"));
	}

	public void untilStep(String step) {
		until("step " + step, 30000, () -> step().equals(step));
	}

	/** Opens the online menu, entering the player's name first when the game asks for it. */
	public void openOnline(String name) {
		Object menu = host.current();
		// the menu takes touches once it is set up; until then a tap is lost, so tap again
		until("main menu", 30000, () -> field(menu, "context") != null);
		for (int i = 0; i < 10 && dialog() == null; i++) {
			tap(ONLINE);
			for (int t = 0; t < 30 && dialog() == null; t++) {
				host.run(50);
			}
		}
		untilStep("READY");
		if (dialog().getClass().getSimpleName().equals("ProfileMenuState")) {
			for (char ch : name.toCharArray()) {
				int k = ch - 'A';
				host.tap(66 + 58 * (k % 7), 403 + 66 * (k / 7));
			}
			host.run(100);
			tap(new int[] { 432, 698 });
			until("online menu", 30000, () -> dialog() != null
					&& dialog().getClass().getSimpleName().equals("OnlineMenuState") && step().equals("READY"));
		}
	}

	/** Starts the day's online game from the online menu and waits until it can be played. */
	public PlayState startGame(int[] button) {
		tap(button);
		until("online game", 30000, () -> host.current() instanceof PlayState && ready());
		return (PlayState) host.current();
	}

	/** The online game takes input on its board. */
	public boolean ready() {
		Object p = host.current();
		return (Integer) field(p, "loadingStep") == 2 && !(Boolean) field(p, "ignoreInput")
				&& field(p, "currBG") == field(p, "bg");
	}

	/** Waits for the play screen's question and taps answer 0 (Yes) or 1 (No) where it is drawn. */
	public void answer(int i) {
		Button[] b = (Button[]) field(host.current(), "pButton");
		until("question", 30000, () -> b[1].isEnable());
		tap(new int[] { b[i].getX() + b[i].getWidth() / 2, b[i].getY() + b[i].getHeight() / 2 });
	}

	/** BACK, then Yes to leaving the online game. */
	public void leaveGame() {
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		answer(0);
		until("main menu", 30000, () -> host.current() instanceof MainMenuState);
	}

	/** The message the online menu shows, or null. */
	public String message() {
		Button[] popUp = (Button[]) field(dialog(), "popUp");
		return popUp[2].isVisible() ? popUp[2].getText() : null;
	}

	/** The deviceID the game sends, as it writes it into a request. */
	public static String id() {
		return String.valueOf(androidx.util.DeviceUtil.getDeviceID());
	}

	public String string(int id) {
		return host.activity().getString(id);
	}

	/** A GET to the stand-in, as the game sends it; returns the reply. */
	public static String get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
	}
}
