/*
 * Groups buttons around one tracked selection. Toggleable buttons get an action listener that
 * moves the selection and stops the selected button from being toggled off; other buttons get a
 * focus listener so that selection follows focus. One shared touch listener lets a drag move the
 * parent's focus across buttons and then settles it through requestFocus on release.
 */
package androidx.ui;

import android.view.MotionEvent;

import androidx.ui.event.ActionListener;
import androidx.ui.event.FocusListener;
import androidx.ui.event.TouchListener;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup {
	private Button selection;
	private List<Button> buttons;
	/**
	 * A single instance serves every button, so its pressed and focus fields are shared across the
	 * whole group.
	 */
	private TouchListener touchL = new TouchListener() {
		private boolean pressed, beOldFocus = true;
		private Component<?> oldFocus = null;

		@Override
		public boolean touchPressed(Component<?> source, MotionEvent event) {
			int px = (int) event.getX();
			int py = (int) event.getY();
			if (source.contains(px, py))
				pressed = true;
			return pressed;
		}

		@Override
		public boolean touchReleased(Component<?> source, MotionEvent event) {
			boolean res = true;
			if (pressed) {
				// If a drag moved focus, the remembered owner is put back and focus is then
				// requested for the dragged-to component, so the change goes through requestFocus
				// rather than the direct field writes made while dragging.
				if (!beOldFocus) {
					Component<?> draggedFocus = source.parent.focus;
					source.parent.focus = oldFocus;
					if (draggedFocus != null)
						draggedFocus.requestFocus();
					beOldFocus = true;
					oldFocus = null;
				}
				pressed = false;
			} else {
				res = false;
			}
			return res;
		}

		@Override
		public boolean touchDragged(Component<?> source, MotionEvent event) {
			boolean res = true;
			if (pressed) {
				int px = (int) event.getX();
				int py = (int) event.getY();
				if (source.contains(px, py)) {
					if (source.focusable && source.parent != null) {
						// The pre-drag owner is recorded only on the first move into a button.
						if (beOldFocus) {
							beOldFocus = false;
							oldFocus = source.parent.focus;
						}
						source.parent.focus = source;
					}
					((Button)source).pressed = true;
				} else {
					((Button)source).pressed = false;
				}
			} else {
				res = false;
			}
			return res;
		}

		@Override
		public boolean touchCanceled(Component<?> source, MotionEvent event) {
			return touchReleased(source, event);
		}
	};
	private ActionListener actionL = new ActionListener() {
		@Override
		public void actionPerformed(Component<?> source) {
			Button b = (Button)source;
			// Example: with A selected, clicking B selects B and clears A; clicking B again
			// toggles it off, and the branch below turns it back on.
			if (b.selected) {
				if (selection != b && selection != null)
					selection.selected = false;
				selection = b;
			} else if (b == selection) {
				b.selected = true;
			}
		}		
	};
	private FocusListener focusL = new FocusListener() {
		@Override
		public void focusGained(Component<?> source, Component<?> opposite) {
			// Coming from outside the group clears every selection first.
			if (!buttons.contains(opposite)) {
				for (Button b : buttons) {
					b.selected = false;
				}
			}
			((Button)source).selected = true;
		}

		@Override
		public void focusLost(Component<?> source, Component<?> opposite) {
			if (buttons.contains(opposite)) {
				((Button)source).selected = false;
			}
		}		
	};

	public ButtonGroup() {
		buttons = new ArrayList<Button>();
	}

	public Button add(Button b) {
		buttons.add(b);
		b.touchListener.add(touchL);
		if (b.toggleable) {
			b.actionListener.add(actionL);
		} else {
			b.focusListener.add(focusL);
		}
		// The first selected button added becomes the selection; a selected button added after
		// that is cleared.
		if (selection == null) {
			if (b.selected) {
				selection = b;
			}
		} else if (b.selected) {
			b.selected = false;
		}
		return b;
	}

	public void remove(Button b) {
		buttons.remove(b);
		b.touchListener.remove(touchL);
		if (b.toggleable) {
			b.actionListener.remove(actionL);
		} else {
			b.focusListener.remove(focusL);
		}
		if (selection == b) {
			selection = null;
		}
	}
	
	public void clearSelection() {
		if (selection != null)
			selection.selected = false;
		selection = null;
	}
	
	public Button getSelection() {
		return selection;
	}
	
	/**
	 * select must be non-null, and membership in the group is not checked.
	 */
	public void setSelection(Button select) {
		selection = select;
		for (Button b : buttons) {
			b.selected = false;
		}
		selection.selected = true;
	}
}
