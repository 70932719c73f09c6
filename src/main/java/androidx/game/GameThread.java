/*
 * Runs the game loop on its own thread: each pass asks the current state for a successor, paints
 * the current state onto the locked surface canvas, and switches states if a successor was
 * returned. The activity calls the lifecycle and input methods, and each of them goes to the
 * single current state. Optional scaling maps the screen to a fixed logical size for both painting
 * and touch.
 */
package androidx.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
	private SurfaceHolder holder;
	private Context context;
	private GameState state;
	private boolean running;
	private boolean bScale = false;
	/**
	 * Ratio of screen pixels to logical pixels; draw multiplies by it and touch coordinates are
	 * divided by it.
	 */
	private float invScale = 1; // useful only when bScale = true
	
	public GameThread(SurfaceHolder surfaceHolder, Context context) {
		super("GameThread");
		this.holder = surfaceHolder;
		this.context = context;
		this.state = null;
		setPriority(NORM_PRIORITY + 1);
	}

	@Override
	public void run() {
		if (!state.isActive()) {
			state.active();
		}
		while (running) {
			Canvas canvas = null;
			try {
				// The successor is applied only after painting, so a new state first paints on the
				// next pass; exceptions are logged and the loop carries on.
				GameState s = state.update();
				canvas = holder.lockCanvas(null);
			    draw(canvas);
				if (s != null) {
					onRestore(s);
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), "GameThread: " + e);
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		if (state != null) {
			state.deactive();
			System.gc();
		}
	}

	/**
	 * Deactivates the old state, initialises the new one and, once the surface has a nonzero size,
	 * passes that size through the scaling logic.
	 */
	public void onRestore(GameState newState) {
		if (state != null) {
			state.deactive();
		}
	    System.gc();
		state = newState;
		state.init(context);
		Rect r = holder.getSurfaceFrame();
		if (r.right != 0 && r.bottom != 0) {
			setSurfaceSize(r.right, r.bottom);
		} 
	}
	
	public void onResume() {
		state.resume();
	}
	
	public void onSaveInstanceState(Bundle savedState) {
		savedState.putInt(GameState.GAME_STATE_ID, state.getID());
		state.save(savedState);
	}

	public void onPause() {
		state.pause();
	}

	/**
	 * Clearing running ends the loop after its current pass; with state cleared, the final
	 * deactivate in run is skipped.
	 */
	public void onDestroy() {
		running = false;
		state = null;
	    System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return state.keyPressed(null, keyCode, msg);
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return state.keyReleased(null, keyCode, msg);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Example: with invScale 0.6667, a touch at x=100 becomes 150 in logical space.
		if (bScale) {
			float ex = event.getX() / invScale;
			float ey = event.getY() / invScale;
			event.setLocation(ex, ey);
		}
		
		boolean res = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				res = state.touchCanceled(null, event);
				break;
			case MotionEvent.ACTION_DOWN:
				res = state.touchPressed(null, event);
				break;
			case MotionEvent.ACTION_MOVE:
				res = state.touchDragged(null, event);
				break;
			case MotionEvent.ACTION_UP:
				res = state.touchReleased(null, event);
				break;
		}
		return res;
	}

	public void draw(Canvas canvas) {
		if (bScale) {
			canvas.scale(invScale, invScale);
		}
		state.paint(canvas);
	}
	
	public boolean isEnableScaling() {
		return bScale;
	}
	
	public void setEnableScaling(boolean enable) {
		bScale = enable;
	}
	
	public void setSurfaceSize(int width, int height) {
		Log.e("Sudoku", "width = " + width + " height = " + height);
		// The shorter side is always treated as the width.
		if (width > height) {
			int tmp = width;
			width = height;
			height = tmp;
		}
		
		if (bScale) {
			if (width < height) { // portrait
				// Example: a 320x480 surface gives invScale 0.6667, width 480 and height
				// round(480/0.6667)=720.
				invScale = width / 480.f;
				width = 480;
				height = Math.round(height / invScale);
			} else { // width == height after the swap above
				// Only these three heights are adjusted; any other square size is divided by 480
				// unchanged.
				switch (height) {
					case 442:
						height += 38;
						break;
					case 295:
						height += 25;
						break;
					case 221:
						height += 19;
						break;
				}
				invScale = height / 480.f;
				height = 442;
				width = Math.round(width / invScale);
			}
		}
		
		state.setSurfaceSize(width, height);
	}
	
	public GameState getCurrentState() {
		return state;
	}
	
	public void setCurrentState(GameState state) {
		this.state = state;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void setRunning(boolean run) {
		running = run;
	}
}
