/*
 * Callback receiving a component with its previous and current integer values.
 */
package androidx.ui.event;

import androidx.ui.Component;

public interface ChangeListener
{
	void valueChange(Component<?> cmp, int oldValue, int curValue);
}
