/*
 * Contract for one screen of the game, driven by GameThread: init when it becomes current, update
 * then paint each frame, and key and touch events in between.
 */
package androidx.game;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.Component;
import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;

public interface GameState extends KeyListener, TouchListener {
	public static final String GAME_STATE_ID = "game_state_id";
	
	public void init(Context context);
	/**
	 * Returns the state to switch to after this frame's paint, or null to stay.
	 */
	public GameState update();
	public void paint(Canvas canvas);
	
    public void active();
    public boolean isActive();
	public void deactive();
	public void resume();
	public void pause();
	public void restore(Bundle map);
	public void save(Bundle map);
	public void setSurfaceSize(int width, int height);
	
	public boolean keyPressed(Component<?> source, int code, KeyEvent event);
	public boolean keyReleased(Component<?> source, int code, KeyEvent event);
	
	public boolean touchPressed(Component<?> source, MotionEvent event);
	public boolean touchReleased(Component<?> source, MotionEvent event);
	public boolean touchDragged(Component<?> source, MotionEvent event);
	public boolean touchCanceled(Component<?> source, MotionEvent event);
	
	/**
	 * Saved under GAME_STATE_ID and handed back to GameActivity.getState on restore.
	 */
	public int getID();
}
