package syroro.sudoku.state;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import androidx.ui.Button;
import androidx.ui.Component;

import java.util.function.BooleanSupplier;

import host.GameHost;
import syroro.sudoku.SudokuTable;

/**
 * Plays the program through GameHost as a player would: menu buttons, cells, pad and tools are
 * tapped at the centre of the bounds the game gave them. Reads game state by reflection.
 */
class Board {
	static final int PAUSE = 0, SOLVE = 1, HINTS = 2, ERASE = 3, WRITE = 4;
	final GameHost host;

	Board(boolean lite) {
		host = new GameHost(lite).start();
		assertTrue("main menu", until(() -> host.state().equals("MainMenuState")
				&& ((Button[]) get(host.current(), "menus"))[0].isEnable(), 60000));
	}

	static Object get(Object o, String name) {
		return Menus.field(o, name);
	}

	boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			host.run(50);
		}
		return true;
	}

	void tap(Component<?> c) {
		host.tap(c.getX() + c.getWidth() / 2f, c.getY() + c.getHeight() / 2f);
		host.run(50);
	}

	void key(int code) {
		host.key(code);
		host.run(50);
	}

	Object sub() {
		return get(host.current(), "currSubState");
	}

	/** Waits for the current sub-menu to accept input and returns its buttons. */
	Button[] menu() {
		assertTrue("sub-menu ready " + (host.current() instanceof MainMenuState && sub() != null ? sub().getClass().getSimpleName() + get(sub(), "subStep") : host.state()), until(() -> host.current() instanceof MainMenuState && sub() != null
				&& String.valueOf(get(sub(), "subStep")).equals("READY"), 20000));
		return (Button[]) get(sub(), "popUp");
	}

	/** Taps a main-menu button, first giving the player name "A" if the game asks for it. */
	void mainButton(int id) {
		// back from a game, the main menu may first ask to rate the game: not now
		until(() -> !syroro.sudoku.SudokuDefine.needShowRateDialog && get(host.current(), "preload") == null, 10000);
		if (sub() != null && sub().getClass().getSimpleName().equals("RateMenuState")) {
			Button[] r = menu();
			tap(r[r.length - 1]);
			until(() -> sub() == null, 10000);
		}
		for (int i = 0; i < 4 && sub() == null; i++) {
			until(() -> ((Button[]) get(host.current(), "menus"))[0].isEnable()
					&& ((syroro.sudoku.ui.MainMenu.Background) get(host.current(), "menusBGUI")).isFadeInStop(), 20000);
			tap(((Button[]) get(host.current(), "menus"))[id]);
			until(() -> sub() != null, 3000);
		}
		Button[] b = menu();
		if (sub().getClass().getSimpleName().equals("ProfileMenuState")) {
			host.tap(65, 400); // the keyboard's A
			until(() -> b[b.length - 2].isEnable(), 3000);
			tap(b[b.length - 2]);
			menu();
		}
	}

	/** From the main menu, row of the level menu (1 easy, 2 medium, 3 hard, 0 resume) to the board. */
	PlayState play(int row) {
		mainButton(0);
		tap(menu()[row]);
		return ready();
	}

	/** Waits until the board takes input after the welcome banner. */
	PlayState ready() {
		boolean ok = until(() -> host.current() instanceof PlayState && ready(play()), 30000);
		assertTrue("board ready " + host.state() + (host.current() instanceof PlayState ? " " + get(play(), "loadingStep") + " " + (get(play(), "currBG") == get(play(), "bg")) + get(play(), "ignoreInput") + ((Component<?>) get(play(), "bg")).getWidth() : ""), ok);
		return play();
	}

	boolean ready(PlayState p) {
		return (Integer) get(p, "loadingStep") == 2 && get(p, "currBG") == get(p, "bg")
				&& !(Boolean) get(p, "ignoreInput") && ((Component<?>) get(p, "bg")).getWidth() > 0;
	}

	PlayState play() {
		return (PlayState) host.current();
	}

	SudokuTable table() {
		return (SudokuTable) get(play(), "table");
	}

	Button cell(int x, int y) {
		return ((Button[][]) get(play(), "gridBttn"))[x][y];
	}

	int[] focus() {
		return (int[]) ((androidx.ui.Container<?>) get(play(), "bg")).getFocusOwner().getParameter();
	}

	Button tool(int id) {
		return ((Button[]) get(play(), "toolBttn"))[id];
	}

	Button pad(int digit) {
		return ((Button[]) get(play(), "numBttn"))[digit - 1];
	}

	Button pauseButton(int i) {
		return ((Button[]) get(play(), "pButton"))[i];
	}

	int mode() {
		return (Integer) tool(WRITE).getParameter();
	}

	boolean paused() {
		return get(play(), "currBG") == get(play(), "pauseBG");
	}

	/** Waits for the pause dialog's buttons and taps button i (0 resume/yes, 1 menu/no). */
	void answer(int i) {
		assertTrue("dialog buttons", until(() -> paused() && pauseButton(i).isEnable(), 10000));
		tap(pauseButton(i));
	}

	/** An editable empty cell, searched from (x0, y0) row by row. */
	int[] emptyCell(int x0, int y0) {
		SudokuTable t = table();
		for (int n = 0; n < 81; n++) {
			int x = (x0 + n) % 9, y = (y0 + (x0 + n) / 9) % 9;
			if (t.getGrid(x, y) == 0 && !t.isClue(x, y))
				return new int[] { x, y };
		}
		throw new AssertionError("no empty cell");
	}

	int[] clueCell() {
		for (int n = 0; n < 81; n++)
			if (table().isClue(n % 9, n / 9))
				return new int[] { n % 9, n / 9 };
		throw new AssertionError("no clue");
	}

	/** Taps cell (x, y) and writes digit d with its key. */
	void write(int x, int y, int d) {
		tap(cell(x, y));
		key(KeyEvent.KEYCODE_0 + d);
	}

	/** Pixels of the last frame inside cell (x, y), 8 px in from its edges, that match. */
	int pixels(int x, int y, java.util.function.IntPredicate match) {
		Button c = cell(x, y);
		return pixels(c.getX() + 8, c.getY() + 8, c.getWidth() - 16, c.getHeight() - 16, match);
	}

	int pixels(int x0, int y0, int w, int h, java.util.function.IntPredicate match) {
		host.run(150);
		Bitmap f = host.holder().frame();
		int n = 0;
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++)
				if (match.test(f.getPixel(x, y)))
					n++;
		return n;
	}

	/** A given's digit. */
	static boolean ink(int c) {
		return Color.red(c) + Color.green(c) + Color.blue(c) < 200;
	}

	/** A written digit or note (blue). */
	static boolean blue(int c) {
		return Color.red(c) < 100 && Color.blue(c) > 120;
	}

	void stop() {
		host.stop();
	}
}
