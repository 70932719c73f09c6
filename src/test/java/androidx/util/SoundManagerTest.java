/*
 * Checks that initialising the sound manager a second time releases the background music player
 * that the first one started.
 */
package androidx.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import syroro.sudoku.original.full.R;
import syroro.sudoku.state.Menus;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Test
	public void initAgainReleasesTheMusicThatPlays() {
		// Every source reports one hour of length, so the music is still playing when checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SoundManager.init(activity);
		SoundManager.playMusic(R.raw.music_bg, false);
		// Reads the manager's static bgPlayer field to reach the player it created.
		MediaPlayer music = (MediaPlayer) Menus.getStatic(SoundManager.class, "bgPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		SoundManager.init(activity);
		// END is the shadow's state after the player is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
