/*
 * Checks the time counter: how one millisecond total splits into hours, minutes, seconds and
 * milliseconds, and into minutes and seconds. It also checks that update adds or subtracts
 * TimeManager's frame delta, depending on the mode.
 */
package androidx.util.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The play clock's counter: breakdowns, the three ways to set it, and counting either way. */
public class TimeCounterTest {
	@Test
	public void breaksTimeIntoFieldsFromEachSetter() {
		TimeCounter c = new TimeCounter();
		c.setTime(1, 2, 5, 42);
		// 1 h + 2 min + 5 s + 42 ms = 3600000 + 120000 + 5000 + 42 = 3725042 ms.
		assertEquals(3725042, c.getTime());
		assertArrayEquals(new int[] { 1, 2, 5, 42 }, c.getLongTime());
		// The short form folds hours into minutes (62) and drops the milliseconds.
		assertArrayEquals(new int[] { 62, 5 }, c.getShortTime());
		c.setTime(20, 0);
		assertEquals(1200000, c.getTime());
		assertArrayEquals(new int[] { 0, 20, 0, 0 }, c.getLongTime());
		c.setTime(99 * 3600000L + 59 * 60000 + 59999);
		assertArrayEquals(new int[] { 99, 59, 59, 999 }, c.getLongTime());
		// 99 h 59 min gives 99 * 60 + 59 = 5999 minutes in the short form.
		assertArrayEquals(new int[] { 5999, 59 }, c.getShortTime());
	}

	@Test
	public void countsUpOrDownByTheFrameDeltaAndPastZero() throws InterruptedException {
		TimeCounter up = new TimeCounter(), down = new TimeCounter(TimeCounter.Mode.DECREASE);
		assertEquals(TimeCounter.Mode.INCREASE, up.getMode());
		assertEquals(TimeCounter.Mode.DECREASE, down.getMode());
		down.setTime(0, 0, 0, 10);
		TimeManager.init();
		Thread.sleep(40);
		TimeManager.update();
		long d = TimeManager.getDeltaTime();
		// The delta is measured in real time, so it is at least the 40 ms slept.
		assertTrue(d >= 40);
		up.update();
		down.update();
		assertEquals(d, up.getTime());
		assertEquals("no clamp at zero", 10 - d, down.getTime());
		down.setMode(TimeCounter.Mode.INCREASE);
		down.update();
		// The delta is unchanged without another TimeManager.update, so adding it back gives 10 -
		// d + d = 10.
		assertEquals(10, down.getTime());
	}
}
