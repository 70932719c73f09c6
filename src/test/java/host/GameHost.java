package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.game.GameView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import syroro.sudoku.SudokuDefine;
import syroro.sudoku.original.SudokuOriginalLite;
import syroro.sudoku.original.full.R;
import syroro.sudoku.original.full.SudokuOriginal;

/**
 * Runs one of the two programs under Robolectric as a player would: the activity with its game
 * view on a 480x800 surface, its game loop on its own thread, and touches, keys, shakes and
 * lifecycle changes sent to it. Time passes in real time; the main looper is run meanwhile.
 */
public class GameHost {
	private static final long STEP = 10;
	/** The host whose game loop runs: a test that failed before stopping it must not leave it running. */
	private static GameHost live;

	private final Class<? extends Activity> program;
	private ActivityController<? extends Activity> controller;
	private Dialog shownDialog;
	private boolean finishShown;

	public GameHost(boolean lite) {
		program = lite ? SudokuOriginalLite.class : SudokuOriginal.class;
	}

	/** Starts the program and its surface, from savedState when not null. */
	public GameHost start(Bundle savedState) {
		// Each start is a new process of the program: the trial's constructor sets lite again, and
		// the game loop of an earlier one, which shares the static timer, is gone.
		if (live != null && live != this) {
			live.holder().destroy();
		}
		live = this;
		SudokuDefine.lite = false;
		// Robolectric's media player plays any raw sound for an hour: on completing a looping track it
		// can restart it in a tight loop inside the main looper, and the game loops its music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		controller = Robolectric.buildActivity(program).create(savedState).start();
		if (savedState != null) {
			controller.restoreInstanceState(savedState);
		}
		controller.postCreate(savedState).resume().visible();
		holder().create();
		return this;
	}

	public GameHost start() {
		return start(null);
	}

	public Activity activity() {
		return controller.get();
	}

	public GameView view() {
		return (GameView) activity().findViewById(R.id.view);
	}

	public HostSurfaceView.Holder holder() {
		return (HostSurfaceView.Holder) view().getHolder();
	}

	public GameState current() {
		return view().getThread().getCurrentState();
	}

	/** The simple class name of the current game state. */
	public String state() {
		GameState s = current();
		return s == null ? "null" : s.getClass().getSimpleName();
	}

	/** Lets the game run for ms milliseconds. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			SystemClock.sleep(0);
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the named state is current, for at most ms; true if it was reached. */
	public boolean waitFor(String stateName, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!state().equals(stateName)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(60);
		touch(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
	}

	public void touch(MotionEvent event) {
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(int keyCode) {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(30);
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Two accelerometer samples 150 ms apart, far enough apart to count as a shake. */
	public void shake() {
		SensorManager sm = (SensorManager) activity().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		float[][] samples = { { 0, 0, 9.8f }, { 25, 0, 9.8f }, { 0, 0, 9.8f } };
		for (float[] v : samples) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(acc).setValues(v).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			run(150);
		}
	}

	/** As when the player leaves the program: Android saves its instance state on the way. */
	public void pause() {
		controller.pause().saveInstanceState(new Bundle());
		holder().destroy();
	}

	public void resume() {
		controller.resume();
		holder().create();
	}

	/** The activity recreated from its saved instance state. */
	public void recreate() {
		Bundle saved = new Bundle();
		controller.pause();
		holder().destroy();
		controller.stop().saveInstanceState(saved).destroy();
		start(saved);
	}

	public void stop() {
		controller.pause();
		holder().destroy();
		controller.stop().destroy();
	}

	public void shot(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Bitmap frame = holder().frame();
		try (OutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * What the program brought up outside its surface since the last call, a line each: a dialog
	 * now showing that was not before, each activity it started, and its finishing.
	 */
	public List<String> outside() {
		List<String> lines = new ArrayList<>();
		Dialog showing = showingDialog();
		if (showing != null && showing != shownDialog) {
			lines.add("dialog: " + describe(showing));
		}
		shownDialog = showing;
		for (Intent i; (i = shadowOf(activity()).getNextStartedActivity()) != null;) {
			lines.add("opens: " + i.getAction() + " " + i.getDataString());
		}
		if (activity().isFinishing() && !finishShown) {
			finishShown = true;
			lines.add("finished");
		}
		return lines;
	}

	/** The program's latest dialog if it is showing, else null. */
	private static Dialog showingDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static String describe(Dialog d) {
		if (!(d instanceof AlertDialog)) {
			return String.valueOf(shadowOf(d).getTitle());
		}
		AlertDialog a = (AlertDialog) d;
		ShadowAlertDialog s = shadowOf(a);
		return s.getTitle() + " / " + s.getMessage() + " [" + a.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
				+ " | " + a.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]";
	}

	/** Presses the showing dialog's positive (yes) or negative (no) button. */
	public void answer(boolean yes) {
		Dialog d = showingDialog();
		if (!(d instanceof AlertDialog)) {
			throw new IllegalStateException("no dialog is showing");
		}
		((AlertDialog) d).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Executes one script command (see Launch) and returns the current state's name. */
	public String exec(String command, File shots) throws IOException {
		String[] a = command.trim().split("\\s+");
		switch (a[0]) {
			case "wait":
				run(Long.parseLong(a[1]));
				break;
			case "tap":
				tap(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
				run(50);
				break;
			case "key":
				key(KeyEvent.keyCodeFromString("KEYCODE_" + a[1]));
				run(50);
				break;
			case "shot":
				shot(new File(shots, a[1] + ".png"));
				break;
			case "pause":
				pause();
				break;
			case "resume":
				resume();
				run(50);
				break;
			case "recreate":
				recreate();
				run(50);
				break;
			case "shake":
				shake();
				break;
			case "answer":
				answer(a[1].equals("yes"));
				run(50);
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + command);
		}
		return state();
	}
}
