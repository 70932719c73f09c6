/*
 * Two callbacks for focus gain and loss, each receiving two components.
 */
package androidx.ui.event;

import androidx.ui.Component;

public interface FocusListener
{
	void focusGained(Component<?> cmp, Component<?> focusCmp);

	void focusLost(Component<?> cmp, Component<?> focusCmp);
}
