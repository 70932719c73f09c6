/*
 * Checks slide bars set by touch, by drag and by arrow keys. Values are clamped to the range, with
 * the vertical maximum at the top, and the change listener hears an old and new value for each
 * change. Track draws the value as a blue fill, so frames show it.
 */
package androidx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideBarTest {
	/** A grey track filled blue up to the value: from the left, or from the bottom when vertical. */
	static class Track extends SlideBar.UI {
		@Override
		public void draw(Canvas canvas) {
			Paint p = new Paint();
			p.setColor(Color.GRAY);
			canvas.drawRect(x, y, x + w, y + h, p);
			p.setColor(Color.BLUE);
			// The filled fraction: value 19 in 10 to 20 gives 0.9, which fills 90 of 100 px.
			float f = (val - min) / (float) (max - min);
			if (orient == SlideBar.Orientation.HORIZONTAL) canvas.drawRect(x, y, x + w * f, y + h, p);
			else canvas.drawRect(x, y + h - h * f, x + w, y + h, p);
		}
	}

	private final List<String> heard = new ArrayList<>();

	private SlideBar bar(SlideBar bar) {
		bar.setUI(new Track());
		// Records each change as "old>new", so a key press that changes nothing adds no entry.
		bar.addChangeListener((c, oldValue, newValue) -> heard.add(oldValue + ">" + newValue));
		return bar;
	}

	@Test
	public void valueFollowsTouchAndArrowKeysWithinRangeAndTheListenerHearsEachChange() {
		Container<Container.UI> root = new Container<>();
		root.setBounds(0, 0, 480, 800);
		SlideBar bar = (SlideBar) root.add(bar(new SlideBar(10, 20)));
		bar.setBounds(20, 10, 100, 20);
		root.add(Caller.button(new Caller.Label(Color.RED), 100, 20)).setLocation(20, 40);

		// x 70 is 50 px into the bar at 20 to 120, half of it, so 10 + 0.5 * 10 = 15.
		Caller.press(root, 70, 20);
		assertEquals(15, bar.getValue());
		// Dragging past the right edge clamps to the maximum, 20.
		Caller.drag(root, 500, 20);
		Caller.release(root, 500, 20);
		assertEquals(20, bar.getValue());
		// Right at the maximum changes nothing; left lowers the value by one, and focus moved to
		// the bar when it was pressed.
		Caller.key(root, KeyEvent.KEYCODE_DPAD_RIGHT);
		Caller.key(root, KeyEvent.KEYCODE_DPAD_LEFT);
		assertSame(bar, root.getFocusOwner());
		assertEquals(19, bar.getValue());
		assertEquals(List.of("10>15", "15>20", "20>19"), heard);
		Bitmap bmp = Caller.frame(root);
		// 90% of 100 px from x 20 fills to 110: 105 is blue and 115 is grey.
		assertEquals(Color.BLUE, bmp.getPixel(105, 20));
		assertEquals(Color.GRAY, bmp.getPixel(115, 20));
	}

	@Test
	public void verticalBarHasItsMaximumAtTheTopForTouchAndKeysAndARangeChangeClampsTheValue() {
		SlideBar bar = bar(new SlideBar(SlideBar.Orientation.VERTICAL));
		bar.setBounds(0, 0, 20, 100);
		Caller.press(bar, 10, 25);
		// The range is expected to be 0 to 100 here: 25 px from the top of a 100 px bar gives 100
		// - 25 = 75.
		assertEquals(75, bar.getValue());
		Caller.key(bar, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(76, bar.getValue());
		Caller.key(bar, KeyEvent.KEYCODE_DPAD_DOWN);
		Caller.key(bar, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(74, bar.getValue());
		Caller.press(bar, 10, 50);
		// Dragging above the top clamps to 100.
		Caller.drag(bar, 10, -50);
		assertEquals(100, bar.getValue());
		// Up at the maximum is not used, so key reports false.
		assertFalse(Caller.key(bar, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(Color.BLUE, Caller.frame(bar).getPixel(10, 1));
		// Narrowing the range pulls the value down to the new maximum, and the listener hears that
		// too.
		bar.setRange(0, 50);
		assertEquals(50, bar.getValue());
		assertEquals(List.of("0>75", "75>76", "76>75", "75>74", "74>50", "50>100", "100>50"), heard);
	}
}
