/*
 * Checks that asking the browser helper for music, after init with an activity, starts an activity
 * carrying the music player's playback action.
 */
package androidx.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
	@Test
	public void browseMusicStartsTheMusicPlayer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Browser.init(activity);
		Browser.browseMusic();
		// The shadow records started activities instead of launching them, so the intent can be
		// read back here.
		assertEquals("com.android.music.PLAYBACK_VIEWER", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
