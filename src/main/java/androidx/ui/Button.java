/*
 * A push or toggle button that fires its action listeners when a press, made with the centre D-pad
 * key or a touch inside its bounds, ends in a release. It registers itself as its own key, touch
 * and focus listener and tracks a pressed flag; toggleable buttons flip selected just before
 * firing.
 */
package androidx.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.event.ActionListener;
import androidx.ui.event.FocusListener;
import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;

import java.util.ArrayList;
import java.util.List;

public class Button extends Component<Button.UI> implements KeyListener, TouchListener, FocusListener {
	protected String text;
	protected boolean pressed, selected;
	protected final boolean toggleable;
	protected List<ActionListener> actionListener;

	/**
	 * Drawing delegate that snapshots text, pressed and selected from the button each time
	 * setComponent is called.
	 */
	public static abstract class UI extends Component.UI {
		protected String text;
		protected boolean pressed, selected;

		@Override
		public void setComponent(Component<?> comp) {
			super.setComponent(comp);
			Button b = (Button)comp;
			text = b.text;
			pressed = b.pressed;
			selected = b.selected;
		}
	}

	public Button() {
		this(null, false);
	}

	public Button(String t) {
		this(t, false);
	}

	public Button(boolean t) {
		this(null, t);
	}

	public Button(String t, boolean tg) {
		text = t;
		toggleable = tg;
		actionListener = new ArrayList<ActionListener>(2);
		addKeyListener(this);
		addTouchListener(this);
		addFocusListener(this);
	}

	protected void doAction() {
		// Listeners are called in reverse order of registration.
		for (int i = actionListener.size() - 1; i >= 0; --i) {
			actionListener.get(i).actionPerformed(this);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String txt) {
		text = txt;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean sel) {
		selected = sel;
	}

	public void addActionListener(ActionListener l) {
		actionListener.add(l);
	}

	public void removeActionListener(ActionListener l) {
		actionListener.remove(l);
	}

	public ActionListener[] getActionListeners() {
		return actionListener.toArray(new ActionListener[actionListener.size()]);
	}

	public boolean keyPressed(Component<?> source, int code, KeyEvent event) {
		// Any other key clears a pending press and is not consumed.
		pressed = (code == KeyEvent.KEYCODE_DPAD_CENTER);
		return pressed;
	}

	public boolean keyReleased(Component<?> source, int code, KeyEvent event) {
		boolean res = false;
		// The centre key is consumed even when no press was pending.
		if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
			res = true;
			if (pressed) {
				if (toggleable) {
					selected = !selected;
				}
				doAction();
				pressed = false;
			}
		}
		return res;
	}

	public boolean touchPressed(Component<?> source, MotionEvent event) {
		pressed = contains((int)event.getX(), (int)event.getY());
		return pressed;
	}

	public boolean touchReleased(Component<?> source, MotionEvent event) {
		boolean res = true;
		// A release inside the bounds is consumed even without a pending press; a release outside
		// returns false.
		if (contains((int)event.getX(), (int)event.getY())) {
			if (pressed) {
				if (toggleable) {
					selected = !selected;
				}
				doAction();
				pressed = false;
			}
		} else {
			res = false;
		}
		return res;
	}

	public boolean touchDragged(Component<?> source, MotionEvent event) {
		boolean res = false;
		// Once a drag leaves the bounds, pressed stays false for the rest of the gesture, since it
		// is only rechecked while true.
		if (pressed) {
			pressed = contains((int)event.getX(), (int)event.getY());
			res = pressed;
		}
		return res;
	}

	public boolean touchCanceled(Component<?> source, MotionEvent event) {
		boolean res = false;
		if (pressed) {
			pressed = false;
			res = true;
		}
		return res;
	}

	public void focusGained(Component<?> source, Component<?> opposite) {}

	/**
	 * Dropping the press means a release after focus has moved away fires nothing.
	 */
	public void focusLost(Component<?> source, Component<?> opposite) {
		pressed = false;
	}
}
