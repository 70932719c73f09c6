/*
 * Puts a 300x300 container of three buttons behind a 100x100 scroll pane at (10,10). The pane is
 * scrolled by dragging and by moving focus with the d-pad, and the checks read the content's
 * position, the bar thumbs recorded by Bars, and frame pixels. The content's x and y are negative
 * scroll offsets, clamped between 0 and 300 minus the visible size. Scrolling toward a focused
 * child animates over several frames, so settle draws frames until it stops.
 */
package androidx.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollPaneTest {
	/**
	 * The same content container is shared by pane and settle, whose loop compares its position
	 * between frames.
	 */
	private final Container<Container.UI> inner = new Container<>();
	private final Caller.Bars bars = new Caller.Bars();

	/** A 300x300 cyan container with a red, a green and a blue button, seen through a 100x100 pane at (10,10). */
	private ScrollPane pane(boolean vBar, boolean hBar) {
		inner.setUI(new Caller.Fill(Color.CYAN));
		inner.setBounds(0, 0, 300, 300);
		inner.add(Caller.button(new Caller.Label(Color.RED), 40, 40));
		inner.add(Caller.button(new Caller.Label(Color.GREEN), 30, 30)).setLocation(70, 70);
		inner.add(Caller.button(new Caller.Label(Color.BLUE), 40, 40)).setLocation(250, 250);
		ScrollPane pane = new ScrollPane(inner, vBar, hBar);
		pane.setUI(bars);
		pane.setBounds(10, 10, 100, 100);
		return pane;
	}

	/** Frames until the content stops moving; returns the last one. */
	private Bitmap settle(ScrollPane pane) {
		Bitmap bmp;
		int x, y, n = 0;
		do {
			x = inner.getX();
			y = inner.getY();
			bmp = Caller.frame(pane);
		} while ((x != inner.getX() || y != inner.getY()) && ++n < 500);
		return bmp;
	}

	@Test
	public void scrollsByDraggingShowsThePlaceOnTheBarsAndBringsTheFocusedChildIntoView() {
		ScrollPane pane = pane(true, true);
		// With both bars shown, 5 px of each side go to the bars, leaving 95.
		assertEquals(95, pane.getVisibleRectWidth());
		assertEquals(95, pane.getVisibleRectHeight());
		Bitmap bmp = Caller.frame(pane);
		assertEquals(Color.CYAN, bmp.getPixel(60, 60));
		// The vertical bar lies at x 105 to 110 and the corner at 105 to 110 on both axes.
		assertEquals(Color.RED, bmp.getPixel(107, 20));
		assertEquals(Color.BLACK, bmp.getPixel(107, 107));
		// Thumb length 95 * 95 / 300 is about 30, starting at 0 at the top.
		assertArrayEquals(new int[] {0, 30}, bars.vBar);

		Caller.press(pane, 60, 60);
		Caller.drag(pane, 60, 60);
		// Moving 20 left and 30 up scrolls the content by the same amounts.
		Caller.drag(pane, 40, 30);
		assertEquals(-20, inner.getX());
		assertEquals(-30, inner.getY());
		Caller.drag(pane, -2000, -2000);
		Caller.release(pane, -2000, -2000);
		// The drag overshoots and is clamped at 300 - 95 = 205 on each axis.
		assertEquals(-205, inner.getX());
		assertEquals(-205, inner.getY());
		bmp = Caller.frame(pane);
		// The blue button (250 to 290) at offset -205 shows at 45 to 85 in the pane, 55 to 95 on
		// screen.
		assertEquals(Color.BLUE, bmp.getPixel(75, 75));
		// Thumb start 205 * 95 / 300 is about 65, and it ends at the track end, 95.
		assertArrayEquals(new int[] {65, 95}, bars.hBar);
		assertArrayEquals(new int[] {65, 95}, bars.vBar);

		Caller.press(pane, 20, 20);
		Caller.drag(pane, 20, 20);
		Caller.drag(pane, 2000, 2000);
		Caller.release(pane, 2000, 2000);
		assertEquals(0, inner.getX());

		// The green button reaches under both bars until it is focused.
		Caller.key(pane, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Right from the red button focuses the green one, at index 1.
		assertSame(inner.getComponent(1), inner.getFocusOwner());
		bmp = settle(pane);
		// Green spans 70 to 100 but only 95 px show, so the pane scrolls 5 to bring it fully into
		// view; pixel 104 is the last visible one.
		assertEquals(-5, inner.getX());
		assertEquals(-5, inner.getY());
		assertEquals(Color.GREEN, bmp.getPixel(104, 104));
		Caller.key(pane, KeyEvent.KEYCODE_DPAD_DOWN);
		bmp = settle(pane);
		// Blue's right edge at 290 needs 290 - 95 = 195.
		assertEquals(-195, inner.getX());
		assertEquals(Color.BLUE, bmp.getPixel(104, 104));
	}

	@Test
	public void dragStartedOutsideIsIgnoredAndAnAxisWithoutBarFitsTheChild() {
		ScrollPane pane = pane(true, false);
		assertTrue(inner.getWidth() <= 100);
		// Without a horizontal bar nothing takes height, so the full 100 is visible, and the
		// content is fitted to the pane's width.
		assertEquals(100, pane.getVisibleRectHeight());
		// x 200 is outside the pane (10 to 110), so the press is not used and neither are the
		// drags that follow, which leave the content where it was.
		assertFalse(Caller.press(pane, 200, 60));
		assertFalse(Caller.drag(pane, 200, 60));
		assertFalse(Caller.drag(pane, 100, 0));
		assertEquals(0, inner.getY());
		Caller.press(pane, 60, 60);
		Caller.drag(pane, 60, 60);
		// Moving 60 up and left scrolls only vertically to -60, since x has no bar to scroll with.
		Caller.drag(pane, 0, 0);
		assertEquals(0, inner.getX());
		assertEquals(-60, inner.getY());
	}
}
