/*
 * Checks list panes, which stack their children along one axis and stretch them across the other.
 * The pane's length grows and shrinks with its children. Focus goes to the first child added,
 * moves with the d-pad, and passes on when the focused child is removed.
 */
package androidx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListPaneTest {
	@Test
	public void stacksChildrenAcrossThePaneMovesFocusWithDpadAndClosesUpOnRemove() {
		ListPane list = new ListPane();
		list.setUI(new Caller.Fill(Color.BLUE));
		// Height starts at 0 and is expected to become the sum of the children's heights, 30 + 20
		// + 40 = 90.
		list.setBounds(10, 10, 100, 0);
		Button red = (Button) list.add(Caller.button(new Caller.Label(Color.RED), 30, 30));
		Button green = (Button) list.add(Caller.button(new Caller.Label(Color.GREEN), 60, 20));
		Button yellow = (Button) list.add(Caller.button(new Caller.Label(Color.YELLOW), 10, 40));
		assertEquals(90, list.getHeight());
		Bitmap bmp = Caller.frame(list);
		// The buttons are 30, 60 and 10 wide, yet x 105 (pane 10 to 110) shows each colour, so
		// children fill the pane's width. Red covers y 10 to 40, green 40 to 60, yellow 60 to 100.
		assertEquals(Color.RED, bmp.getPixel(105, 25));
		assertEquals(Color.GREEN, bmp.getPixel(105, 45));
		assertEquals(Color.YELLOW, bmp.getPixel(105, 95));

		assertSame(red, list.getFocusOwner());
		Caller.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(green, list.getFocusOwner());
		Caller.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		// The second down is already on the last child, so focus stays on yellow.
		Caller.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(yellow, list.getFocusOwner());
		Caller.key(list, KeyEvent.KEYCODE_DPAD_UP);
		assertSame(green, list.getFocusOwner());

		list.remove(green);
		// Removing the focused child passes focus to the one after it.
		assertSame(yellow, list.getFocusOwner());
		// 30 + 40 = 70: yellow moves up to y 40 to 80, and y 95 now lies below the pane on the
		// white frame.
		assertEquals(70, list.getHeight());
		bmp = Caller.frame(list);
		assertEquals(Color.YELLOW, bmp.getPixel(105, 45));
		assertEquals(Color.WHITE, bmp.getPixel(105, 95));

		ListPane row = new ListPane(ListPane.Layout.HORIZONTAL);
		row.setUI(new Caller.Fill(Color.BLUE));
		// Width 0 grows to 30 + 60 = 90, and each 10 px high child is stretched to the pane's 50,
		// so red covers x 0 to 30 and y 200 to 250.
		row.setBounds(0, 200, 0, 50);
		red = (Button) row.add(Caller.button(new Caller.Label(Color.RED), 30, 10));
		green = (Button) row.add(Caller.button(new Caller.Label(Color.GREEN), 60, 10));
		assertEquals(90, row.getWidth());
		bmp = Caller.frame(row);
		assertEquals(Color.RED, bmp.getPixel(29, 249));
		assertEquals(Color.GREEN, bmp.getPixel(30, 200));
		Caller.key(row, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame(green, row.getFocusOwner());
		row.remove(red);
		assertEquals(60, row.getWidth());
		// With red gone, green slides to the start of the row.
		assertEquals(0, green.getX());
	}

	@Test
	public void dpadOnAnUnfocusedPaneStartsFromTheEndItPointsToAndSkipsDisabledChildren() {
		ListPane list = new ListPane();
		list.setBounds(0, 0, 100, 0);
		// Zero-width buttons still stack 20 px each, since the pane sets their width.
		Component<?> first = list.add(Caller.button(new Caller.Label(Color.RED), 0, 20));
		list.add(Caller.button(new Caller.Label(Color.GREEN), 0, 20)).setEnable(false);
		Component<?> last = list.add(Caller.button(new Caller.Label(Color.BLUE), 0, 20));
		// Without a focus owner, the d-pad key chooses where focus starts.
		list.setFocusOwner(null);
		// Up starts from the last child.
		Caller.key(list, KeyEvent.KEYCODE_DPAD_UP);
		assertSame(last, list.getFocusOwner());
		list.setFocusOwner(null);
		Caller.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(first, list.getFocusOwner());
		// Down from the first child skips the disabled middle child.
		Caller.key(list, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(last, list.getFocusOwner());
	}
}
