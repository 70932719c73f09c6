package androidx.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private GameThread thread;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		thread = new GameThread(holder, context);
		setFocusable(true);
	}

	public GameThread getThread() {
		return thread;
	}

	/**
	 * Ends the game loop and waits for it; called when the activity is destroyed.
	 */
	public void clear() {
		getHolder().removeCallback(this);
		stopThread();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.onTouchEvent(event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!thread.isRunning() && thread.getState() == Thread.State.NEW) {
			thread.setRunning(true);
			thread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThread();
		// A Thread cannot start twice: the next surface gets a new thread that goes on with the
		// same state.
		GameThread next = new GameThread(holder, getContext());
		next.setCurrentState(thread.getCurrentState());
		next.setEnableScaling(thread.isEnableScaling());
		thread = next;
	}

	private void stopThread() {
		thread.setRunning(false);
		boolean retry = thread.isAlive();
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
