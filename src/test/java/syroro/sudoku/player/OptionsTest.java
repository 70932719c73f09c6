/*
 * Runs Options through its static lifecycle on a private preferences file. init binds the file,
 * load reports whether options were ever saved and otherwise leaves defaults, save stores them,
 * clear drops the current options and their stored values but not the rate flag, and reset stores
 * defaults again so that load succeeds.
 */
package syroro.sudoku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void optionsAreDefaultsUntilSavedThenKeptAndClearKeepsRateFlag() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
		Options.init(prefs);
		assertFalse("never saved", Options.load());
		Options o = Options.getOptions();
		assertTrue(o.isShowClock() && o.isPlayMusic() && o.isPlaySound() && o.isShowWarning() && o.isNeedRate());
		assertEquals(0, o.getThemeID());

		o.setShowClock(false);
		o.setPlaySound(false);
		o.setThemeID(1);
		o.setNeedRate(false);
		Options.save();
		assertTrue(Options.load());
		o = Options.getOptions();
		assertFalse(o.isShowClock() || o.isPlaySound() || o.isNeedRate());
		assertTrue(o.isPlayMusic() && o.isShowWarning());
		assertEquals(1, o.getThemeID());

		Options.clear();
		assertNull(Options.getOptions());
		assertFalse(Options.load());
		assertTrue("defaults again", Options.getOptions().isShowClock());
		// clear keeps option_rate, so the false value saved earlier is still stored.
		assertFalse("rate flag survives clear", prefs.getBoolean("option_rate", true));

		// reset writes the defaults, including needRate true, so load succeeds afterwards.
		Options.reset();
		assertTrue(Options.load());
		assertTrue(Options.getOptions().isNeedRate());
	}
}
