/*
 * Hosts the game: sets up a title-less window from a subclass layout, finds the game view and its
 * thread, and forwards lifecycle callbacks and key events to that thread. Subclasses supply the
 * layout, view ID, start state, a lookup from saved ID to state, and the scaling flag.
 */
package androidx.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.util.Browser;
import androidx.util.DeviceUtil;
import androidx.util.SoundManager;

public abstract class GameActivity extends Activity {
	protected GameThread gameThread;
	protected GameView gameView;
	
	/**
	 * Set by every constructor call, so the static exit and market helpers act on the most
	 * recently constructed activity.
	 */
	private static GameActivity gameAct;
	
	public GameActivity() {
		gameAct = this;
	}
	
	public static void exit() {
		gameAct.finish();
	}
	
	/**
	 * Opens a market search through an ACTION_VIEW intent; any exception, such as no app being
	 * able to handle it, is ignored.
	 */
	public static void openAndroidMarket() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://search?q=pub:\"Example Publisher\""));
			gameAct.startActivity(i);
		} catch (Exception e) {
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getMainLayout());
		Browser.init(this);
        DeviceUtil.init(this);
        SoundManager.init(this);
		gameView = findViewById(getGameViewID());
		gameThread = gameView.getThread();

		// A saved bundle carries the ID that GameThread.onSaveInstanceState stored under
		// GAME_STATE_ID.
		if (savedInstanceState == null) {
			gameThread.onRestore(getStartState());
		} else {
			// we are being restored: resume the previous state
			gameThread.onRestore(getState(savedInstanceState.getInt(GameState.GAME_STATE_ID), savedInstanceState));
		}
	}
	
	@Override
	protected void onResume() {
		gameThread = gameView.getThread();
		gameThread.setEnableScaling(isEnableScaling());
		super.onResume();
		gameThread.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		gameThread.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
        SoundManager.stop();
		super.onPause();
		gameThread.onPause();
	}

	@Override
	protected void onDestroy() {
        gameView.clear();
		super.onDestroy();
		gameThread.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return gameThread.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return gameThread.onKeyUp(keyCode, msg);
	}
	
	protected abstract GameState getStartState();
	protected abstract GameState getState(int state, Bundle savedInstanceState);
	protected abstract int getGameViewID();
	protected abstract int getMainLayout();
	protected abstract boolean isEnableScaling();
}
