/*
 * Tests SudokuPreloader's puzzle cache through its private static fields, read by reflection. The
 * tables field holds slots as [slot][difficulty ordinal], thread is the generator thread, and the
 * preference preload_<ordinal> is a bit mask of the table files read for a level. Each test starts
 * an activity whose onCreate sets the preloader up, and stopGenerator pauses it and joins the
 * thread so no generation runs on into the next test.
 */
package syroro.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.SudokuGenerator.Level;
import syroro.sudoku.original.SudokuOriginalLite;
import syroro.sudoku.original.full.SudokuOriginal;

/** The puzzle cache: table files, the slots, taking a puzzle, and the trial's fixed slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SudokuPreloaderTest {
	private SharedPreferences pref;

	private static Field declared(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object field(String name) throws Exception {
		return declared(SudokuPreloader.class, name).get(null);
	}

	/** Creates the program's activity, whose onCreate sets the preloader up. */
	private SudokuTable[][] start(Class<? extends Activity> program) throws Exception {
		// The flag is static and the trial activity turns it on, so it is cleared before every
		// start and again after each test.
		SudokuDefine.lite = false;
		Activity a = Robolectric.buildActivity(program).create().get();
		pref = a.getPreferences(0);
		return (SudokuTable[][]) field("tables");
	}

	@After
	public void stopGenerator() throws Exception {
		SudokuPreloader.pause();
		Thread t = (Thread) field("thread");
		if (t != null)
			t.join(20000);
		SudokuDefine.lite = false;
	}

	private static void valid(SudokuTable t) {
		for (int n = 0; n < 81; n++) {
			int x = n % 9, y = n / 9;
			assertTrue(t.getPuzzle(x, y) >= 1 && t.getPuzzle(x, y) <= 9);
			assertEquals(t.isClue(x, y) ? t.getPuzzle(x, y) : 0, t.getGrid(x, y));
		}
	}

	@Test
	public void firstStartFillsSlotsFromOneFileAndTakingOneRefillsIt() throws Exception {
		SudokuTable[][] tables = start(SudokuOriginal.class);
		for (Difficulty d : Difficulty.values()) {
			int used = pref.getInt("preload_" + d.ordinal(), -1);
			// Exactly one bit set means one file was read; a value below 32 keeps it among the
			// five bits that the value 31 fills further down.
			assertEquals("one file used", 1, Integer.bitCount(used));
			assertTrue(used < 32);
			for (int i = 0; i < 3; i++) {
				valid(tables[i][d.ordinal()]);
				assertNotNull("saved", SudokuTable.load(d.name() + "_" + i + "_"));
			}
		}
		SudokuTable first = tables[0][1];
		// Taking a medium puzzle hands out the slot 0 object itself and empties both the slot and
		// its saved copy. It then starts the generator thread, which is given up to 60 s to refill
		// both.
		assertSame(first, SudokuPreloader.getSudoku(Difficulty.MEDIUM, false));
		assertNull(tables[0][1]);
		assertNull("saved copy cleared", SudokuTable.load("MEDIUM_0_"));
		Thread gen = (Thread) field("thread");
		assertNotNull("generator started", gen);
		gen.join(60000);
		valid(tables[0][1]);
		assertNotNull(SudokuTable.load("MEDIUM_0_"));
	}

	@Test
	public void emptyLevelReadsAnUnusedFileUntilAllAreUsed() throws Exception {
		SudokuTable[][] tables = start(SudokuOriginal.class);
		int used = pref.getInt("preload_2", -1);
		for (int i = 0; i < 3; i++) {
			tables[i][2] = null;
			SudokuTable.save("HARD_" + i + "_", null);
		}
		// With every hard slot and saved copy gone, checkPreload reads one more unused file: the
		// mask gains a bit and keeps the old one, so for example 0b00100 could become 0b00110.
		assertTrue(SudokuPreloader.checkPreload(Difficulty.HARD));
		int now = pref.getInt("preload_2", -1);
		assertEquals("another file", 2, Integer.bitCount(now));
		assertEquals(used, now & used);
		assertNotNull(tables[0][2]);
		for (int i = 0; i < 3; i++) {
			tables[i][2] = null;
			SudokuTable.save("HARD_" + i + "_", null);
		}
		// The value 31 marks all five files as read, so checkPreload fails, records HARD in
		// targetDiff and leaves the slots empty.
		pref.edit().putInt("preload_2", 31).commit();
		assertFalse("no file left", SudokuPreloader.checkPreload(Difficulty.HARD));
		assertEquals(Difficulty.HARD, field("targetDiff"));
		assertNull(tables[0][2]);
	}

	@Test
	public void trialReusesTwoSlotsAndSpendsTheArcadeSlot() throws Exception {
		SudokuTable[][] tables = start(SudokuOriginalLite.class);
		assertTrue(SudokuDefine.lite);
		SudokuTable a = tables[0][0], b = tables[1][0];
		// In the trial, easy takes cycle through slots 0 and 1 without emptying them and start no
		// generator. An arcade take returns slot 2 and empties it; after a second arcade take,
		// canPlayMoreArcade is false and tables[2][1] is still null.
		assertSame(a, SudokuPreloader.getSudoku(Difficulty.EASY, false));
		assertSame(b, SudokuPreloader.getSudoku(Difficulty.EASY, false));
		assertSame("slots 0, 1, 0", a, SudokuPreloader.getSudoku(Difficulty.EASY, false));
		assertSame("kept", a, tables[0][0]);
		assertNull("no generator in the trial", field("thread"));
		assertTrue(SudokuPreloader.canPlayMoreArcade());
		assertSame(tables[2][0], SudokuPreloader.getSudoku(Difficulty.HARD, true));
		assertNull(tables[2][0]);
		SudokuPreloader.getSudoku(Difficulty.HARD, true);
		assertFalse("arcade spent", SudokuPreloader.canPlayMoreArcade());
		assertNull("not refilled", tables[2][1]);
	}

	/**
	 * Pause while the generator thread is in generate: the stand-in generator's cancel lets the
	 * thread go on before pause returns, and the cancelled puzzle must not fill the slot.
	 */
	@Test
	public void pauseDuringGenerationLeavesTheSlotEmpty() throws Exception {
		SudokuTable[][] tables = start(SudokuOriginal.class);
		CountDownLatch generating = new CountDownLatch(1), cancelled = new CountDownLatch(1);
		// generate signals the test and then blocks until cancel counts down. cancel releases it
		// and joins the preloader's thread for up to 20 s, so that thread finishes with the null
		// result inside pause.
		SudokuGenerator stub = new SudokuGenerator(3, 3) {
			@Override
			public Level generate(Difficulty diff) {
				generating.countDown();
				try {
					cancelled.await();
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			public void cancel() {
				try {
					Thread t = (Thread) field("thread");
					cancelled.countDown();
					t.join(20000);
				} catch (Exception e) {
				}
			}
		};
		// The thread's first save, after its first puzzle, hands it the stand-in generator.
		Field prefs = declared(SudokuTable.class, "sPrefer");
		SharedPreferences real = (SharedPreferences) prefs.get(null);
		Thread test = Thread.currentThread();
		// Any preferences call made off the test thread sets the preloader's gen field to stub
		// before forwarding the call to the real preferences; calls from the test thread pass
		// straight through.
		prefs.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SharedPreferences.class },
				(p, m, args) -> {
					if (Thread.currentThread() != test)
						declared(SudokuPreloader.class, "gen").set(null, stub);
					return m.invoke(real, args);
				}));
		// Slot 1 of easy is emptied and slot 0 is taken, so the thread has two puzzles to make.
		// The assertions expect slot 0 to be refilled with a real puzzle, whose save installs
		// stub, and slot 1 to be left empty by the cancelled puzzle.
		tables[1][0] = null;
		SudokuPreloader.getSudoku(Difficulty.EASY, false);
		assertTrue(generating.await(60, TimeUnit.SECONDS));
		SudokuPreloader.pause();
		assertNull(tables[1][0]);
		valid(tables[0][0]);
	}
}
