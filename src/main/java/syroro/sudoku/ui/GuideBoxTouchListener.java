/*
 * Plays the guide box's action sound when a press starts inside the component this listener is
 * attached to. GuideBox.update adds one instance to each action button it builds. Release, drag
 * and cancel do nothing.
 */
package syroro.sudoku.ui;

import android.view.MotionEvent;

import androidx.ui.Component;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;

/** Plays the guide box action sound when an action button is pressed. */
class GuideBoxTouchListener implements TouchListener{
	final MainMenu.GuideBox guideBox;
	GuideBoxTouchListener(MainMenu.GuideBox guideBox){
		this.guideBox = guideBox;
	}
	@Override
	public boolean touchPressed(Component<?> source, MotionEvent event) {
		// The event coordinates are truncated to int for the hit test, and a press outside the
		// bounds plays nothing.
		if (source.contains((int) event.getX(), (int) event.getY())) {
			SoundManager.playSound(guideBox.getActionSound());
		}
		return false;
	}

	@Override
	public boolean touchReleased(Component<?> source, MotionEvent event) {
		return false;
	}

	@Override
	public boolean touchDragged(Component<?> source, MotionEvent event) {
		return false;
	}

	@Override
	public boolean touchCanceled(Component<?> source, MotionEvent event) {
		return false;
	}
}
