package syroro.sudoku.state;

import static org.junit.Assert.fail;

import android.view.KeyEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.Component;
import androidx.util.graphics.ColorFader;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import host.GameHost;
import syroro.sudoku.state.mainMenuState.ProfileMenuState;

/**
 * Drives the main menu through a GameHost as a player would: it taps a button where it is drawn
 * and waits, by polling, until a menu or dialog is ready for input.
 */
public class Menus {
	public final GameHost host;

	/** Starts a program and runs it until the main menu takes taps. */
	public Menus(boolean lite) {
		host = new GameHost(lite).start();
		until("main menu", 90000, this::menuReady);
	}

	public void until(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("not reached: " + what + " (state " + host.state() + ")");
			}
			host.run(50);
		}
	}

	/** A static field of c, private or not. */
	public static Object getStatic(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name + " in " + o.getClass());
	}

	public static Button[] popUp(Object subMenu) {
		return (Button[]) field(subMenu, "popUp");
	}

	public MainMenuState menu() {
		GameState s = host.current();
		return s instanceof MainMenuState ? (MainMenuState) s : null;
	}

	/** The open sub-menu, or null on the button layer or outside the main menu. */
	public MainMenuState.SubMenuState sub() {
		MainMenuState m = menu();
		return m == null ? null : (MainMenuState.SubMenuState) field(m, "currSubState");
	}

	/** The main menu's own buttons take taps: no sub-menu is open and the buttons are enabled. */
	public boolean menuReady() {
		MainMenuState m = menu();
		// The buttons get their bounds once the surface size has reached the state.
		Button[] menus = m == null ? null : (Button[]) field(m, "menus");
		return m != null && sub() == null && menus[0].isEnable() && menus[5].getWidth() > 0
				&& ((ColorFader) field(m, "fadeIn")).isFadeEnd() && !((ColorFader) field(m, "fadeOut")).isFading();
	}

	/** Waits until the sub-menu of that class is open and takes input, and returns it. */
	public <T extends MainMenuState.SubMenuState> T ready(Class<T> type) {
		until(type.getSimpleName() + " ready", 60000, () -> {
			MainMenuState.SubMenuState s = sub();
			return type.isInstance(s) && !s.notReady();
		});
		return type.cast(sub());
	}

	public void waitMenu() {
		until("main menu buttons", 60000, this::menuReady);
	}

	/** Taps the middle of a component, where the player sees it. */
	public void tap(Component<?> c) {
		host.tap(c.getX() + c.getWidth() / 2f, c.getY() + c.getHeight() / 2f);
		host.run(50);
	}

	public void tapMenu(int buttonId) {
		tap(((Button[]) field(menu(), "menus"))[buttonId]);
	}

	/** Types on the name keyboard: A-Z, space, and \b for delete. */
	public void type(String text) {
		Button[] keys = popUp(ready(ProfileMenuState.class));
		for (char ch : text.toCharArray()) {
			for (Button key : keys) {
				if (Character.valueOf(ch).equals(key.getParameter())) {
					tap(key);
				}
			}
		}
	}

	/** First use: a main-menu button asks for the name; it is typed and confirmed with OK. */
	public void firstUse(int buttonId, String name) {
		tapMenu(buttonId);
		type(name);
		Button[] p = popUp(ready(ProfileMenuState.class));
		tap(p[p.length - 2]);
	}

	/** Waits until a game is current and its board takes input, and returns it. */
	public PlayState game() {
		until("game takes input", 90000, () -> {
			GameState s = host.current();
			return s instanceof PlayState && (int) field(s, "loadingStep") == 2
					&& !(boolean) field(s, "ignoreInput") && field(s, "currBG") == field(s, "bg");
		});
		return (PlayState) host.current();
	}

	/** Leaves the game with BACK for the main menu. */
	public void leaveGame() {
		game();
		host.key(KeyEvent.KEYCODE_BACK);
		until("main menu after the game", 60000, () -> menu() != null);
	}
}
