/*
 * Tests the static Profile with a private preferences file that setUp binds. Times are passed in
 * milliseconds and reported in whole seconds, with -1 for an average that has none, and load
 * succeeds only after a named profile has been saved.
 */
package syroro.sudoku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE);
		Profile.init(prefs);
	}

	@Test
	public void completedGamesSetBestWorstAverageTimesAndUses() {
		Profile.reset();
		Profile p = Profile.getProfile();
		assertEquals(-1, p.getAverageTime());
		assertEquals(0f, p.getAverageUses(), 0f);
		// 65999 ms truncates to 65 s.
		p.complete(65999, 3);
		assertEquals(65, p.getBestTime());
		assertEquals(65, p.getWorstTime());
		p.complete(30000, 0);
		p.complete(100000, 2);
		assertEquals(30, p.getBestTime());
		assertEquals(100, p.getWorstTime());
		// The average of 65, 30 and 100 s is 195 / 3 = 65, and the average uses are (3 + 0 + 2) /
		// 3 = 5/3.
		assertEquals(65, p.getAverageTime());
		assertEquals(5f / 3, p.getAverageUses(), 1e-6);
		assertEquals(3, p.getTotalCompleted());
		// A zero-second game keeps the average at "none".
		Profile.reset();
		// 999 ms truncates to 0 s.
		Profile.getProfile().complete(999, 0);
		assertEquals(-1, Profile.getProfile().getAverageTime());
		assertEquals(0, Profile.getProfile().getBestTime());
	}

	@Test
	public void profileLoadsOnlyWithANameAndCountersAreStored() {
		assertFalse(Profile.load());
		assertNull(Profile.getProfile().getName());
		Profile.reset();
		assertFalse("saved without a name", Profile.load());

		Profile.getProfile().setName("ZOE");
		Profile.save();
		Profile p = Profile.getProfile();
		p.play();
		p.useHints();
		p.useSolve();
		// play, useHints, useSolve and complete each reach storage without another save, since
		// load afterwards sees their counts.
		p.complete(42000, 2);
		assertTrue(Profile.load());
		p = Profile.getProfile();
		assertEquals("ZOE", p.getName());
		assertEquals(1, p.getTotalPlayed());
		assertEquals(1, p.getTotalHints());
		assertEquals(1, p.getTotalSolve());
		assertEquals(42, p.getBestTime());

		// play() stores its counter alone: a name not yet saved is not written with it.
		p.setName("YVES");
		p.play();
		assertTrue(Profile.load());
		assertEquals("ZOE", Profile.getProfile().getName());
		assertEquals(2, Profile.getProfile().getTotalPlayed());

		// clear leaves getProfile null; load then fails and leaves a fresh profile with zero
		// counts.
		Profile.clear();
		assertNull(Profile.getProfile());
		assertFalse(Profile.load());
		assertEquals(0, Profile.getProfile().getTotalPlayed());
	}
}
