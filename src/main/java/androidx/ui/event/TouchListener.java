/*
 * Four touch callbacks for press, release, drag and cancel, each receiving the component and the
 * MotionEvent and returning a boolean.
 */
package androidx.ui.event;

import android.view.MotionEvent;

import androidx.ui.Component;

public interface TouchListener
{
	boolean touchPressed(Component<?> cmp, MotionEvent event);

	boolean touchReleased(Component<?> cmp, MotionEvent event);

	boolean touchDragged(Component<?> cmp, MotionEvent event);

	boolean touchCanceled(Component<?> cmp, MotionEvent event);
}
