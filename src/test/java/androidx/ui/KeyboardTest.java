/*
 * Builds a small keyboard, puts its keys into a 480x800 root container, and taps them through the
 * root's touch listeners. It checks what the keys show and what reaches the key listener. A shift
 * key uppercases only the next letter. Caps lock keeps letters uppercase until it is tapped again.
 */
package androidx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTest {
	private final List<String> typed = new ArrayList<>();
	/**
	 * Records the label of each key press the keyboard reports; the shift and caps lock taps are
	 * not expected to appear here.
	 */
	private final Keyboard keyboard = new Keyboard(source -> typed.add(((Button) source).getText()));
	private final Container<Container.UI> root = new Container<>();

	private void tap(char ch) {
		Button b = keyboard.getButton(ch);
		// The offset of 5 lands inside the 40x40 key rather than on its corner or in the 4 px gap.
		Caller.tap(root, b.getX() + 5, b.getY() + 5);
	}

	/** The labels a frame shows: every key drawn, none with a control character. */
	private List<String> shown(Caller.Label ui) {
		ui.drawn.clear();
		Caller.frame(root);
		// Shift keys draw a null label; every other label must start with a printable character,
		// so control codes such as BACK_SPACE are never drawn as text.
		for (String s : ui.drawn) assertTrue(s == null || s.charAt(0) > ' ');
		return ui.drawn;
	}

	@Test
	public void shiftUppercasesTheNextKeyAndCapsLockUntilReleased() {
		Caller.Label ui = new Caller.Label(Color.LTGRAY);
		keyboard.setButtonSize(40, 40);
		keyboard.setSpace(4, 4);
		keyboard.setUI(ui);
		keyboard.add(new char[] {'a', 'b', Keyboard.BACK_SPACE});
		keyboard.add(new char[] {Keyboard.CAPS_LOCK, Keyboard.SHIFT_L, Keyboard.SPACE, Keyboard.SHIFT_R});
		keyboard.setLocation(240, 400);
		root.setBounds(0, 0, 480, 800);
		for (Button b : keyboard.getButtons()) root.add(b);
		// Seven keys: three in the first row and four in the second.
		assertEquals(7, shown(ui).size());

		tap(Keyboard.SHIFT_L);
		// Tapping either shift selects both.
		assertTrue(keyboard.getButton(Keyboard.SHIFT_R).isSelected());
		assertTrue(shown(ui).containsAll(List.of("A", "B")));
		Button shift = keyboard.getButton(Keyboard.SHIFT_L);
		// Label draws a selected button in dark grey, so the shift key's pixel shows its selected
		// state.
		assertEquals(Color.DKGRAY, Caller.frame(root).getPixel(shift.getX() + 5, shift.getY() + 5));
		tap('a');
		assertFalse(keyboard.isShiftDown());
		assertTrue(shown(ui).containsAll(List.of("a", "b")));
		assertNull(shift.getText());
		tap('b');

		tap(Keyboard.CAPS_LOCK);
		tap('a');
		tap('b');
		assertTrue(shown(ui).containsAll(List.of("A", "B")));
		tap(Keyboard.CAPS_LOCK);
		assertTrue(shown(ui).containsAll(List.of("a", "b")));
		// Only the first letter after shift is upper case, then both letters while caps lock is
		// on.
		assertEquals(List.of("A", "b", "A", "B"), typed);
	}
}
