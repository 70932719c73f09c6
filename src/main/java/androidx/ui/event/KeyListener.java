/*
 * Key press and release callbacks taking the component, key code and KeyEvent, each returning a
 * boolean.
 */
package androidx.ui.event;

import android.view.KeyEvent;

import androidx.ui.Component;

public interface KeyListener
{
	boolean keyPressed(Component<?> cmp, int keyCode, KeyEvent event);

	boolean keyReleased(Component<?> cmp, int keyCode, KeyEvent event);
}
