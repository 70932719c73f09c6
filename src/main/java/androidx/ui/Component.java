/*
 * Base of the UI toolkit: holds bounds, enable, focus and visibility flags, a parent container,
 * D-pad neighbours and listener lists, and draws through a pluggable UI delegate. Focus is a chain
 * of parent focus fields up to the root: requestFocus sets each link from the component upward,
 * and isFocusOwner checks every link. Hiding, disabling or making a component unfocusable drops it
 * from its parent's focus.
 */
package androidx.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;

import androidx.ui.event.FocusListener;
import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;

import java.util.ArrayList;
import java.util.List;

public class Component<E extends Component.UI> {
	/**
	 * Renderer for a component; setComponent copies the component's state into these fields just
	 * before each draw.
	 */
	public static abstract class UI {
		protected boolean enabled, focused;
		protected int x, y, w, h;
		protected Object parameter;
		
		public void setComponent(Component<?> comp) {
			this.x = comp.x;
			this.y = comp.y;
			this.w = comp.w;
			this.h = comp.h;
			this.enabled = comp.enable;
			this.focused = comp.isFocusOwner();
			this.parameter = comp.parameter;
		}

		public abstract void draw(Canvas canvas);
	}

	protected int x, y, w, h;
	protected boolean enable = true, focusable = true, visible = true;
	protected Object parameter;
	/**
	 * The container whose focus field may point at this component; null for a root.
	 */
	protected Container<?> parent;

	/**
	 * Targets for D-pad navigation, read by getNextComponent; null means there is no neighbour in
	 * that direction.
	 */
	protected Component<?> nextUp, nextDown, nextLeft, nextRight;

	protected List<KeyListener> keyListener;
	protected List<TouchListener> touchListener;
	protected List<FocusListener> focusListener;

	protected E ui;
	
	public Component() {
		keyListener = new ArrayList<KeyListener>(2);
		touchListener = new ArrayList<TouchListener>(2);
		focusListener = new ArrayList<FocusListener>(2);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public void setBounds(int x, int y, int w, int h) {
		setLocation(x, y);
		setSize(w, h);
	}

	/**
	 * Bounds are half-open: with x=10 and w=5, 10 to 14 are inside and 15 is not.
	 */
	public boolean contains(int x, int y) {
		return x >= this.x && x < this.x + w && y >= this.y && y < this.y + h;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean en) {
		enable = en;
		// Giving up the parent's focus keeps a disabled component from staying focus owner.
		if (!enable && parent != null && parent.focus == this)
			parent.setFocusOwner(null);
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focus) {
		focusable = focus;
		if (!focusable && parent != null && parent.focus == this)
			parent.setFocusOwner(null);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
		if (!v && parent != null && parent.focus == this)
			parent.setFocusOwner(null);
	}

	public Object getParameter() {
		return parameter;
	}

	public void setParameter(Object param) {
		parameter = param;
	}

	public Container<?> getParent() {
		return parent;
	}

	public boolean isFocusOwner() {
		Component<?> c = this;
		// Example: a button in a panel under a root is owner only if the panel's focus is the
		// button and the root's focus is the panel; a component with no parent counts as owner.
		for (Container<?> p = c.parent; p != null; c = p, p = c.parent) {
			if (p.focus != c) {
				return false;
			}
		}
		return true;
	}

	public void requestFocus() {
		// Disabled, unfocusable or hidden components ignore the request, and one without a parent
		// changes nothing.
		if (enable && focusable && visible) {
			if (parent != null) {
				parent.setFocusOwner(this);
				parent.requestFocus();
			}
		}
	}

	public Component<?> getNextComponent(int code) {
		Component<?> next = null;
		// Codes other than the four D-pad directions give null.
		switch (code) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				next = nextDown;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				next = nextLeft;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				next = nextRight;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				next = nextUp;
				break;
		}
		return next;
	}

	public void setNextComponent(int code, Component<?> comp) {
		switch (code) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				nextDown = comp;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				nextLeft = comp;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				nextRight = comp;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				nextUp = comp;
				break;
		}
	}

	public void addKeyListener(KeyListener l) {
		keyListener.add(l);
	}

	public void removeKeyListener(KeyListener l) {
		keyListener.remove(l);
	}

	public KeyListener[] getKeyListeners() {
		return keyListener.toArray(new KeyListener[keyListener.size()]);
	}

	public void addTouchListener(TouchListener l) {
		touchListener.add(l);
	}

	public void removeTouchListener(TouchListener l) {
		touchListener.remove(l);
	}

	public TouchListener[] getTouchListeners() {
		return touchListener.toArray(new TouchListener[touchListener.size()]);
	}
	
	public void addFocusListener(FocusListener l) {
		focusListener.add(l);
	}
	
	public void removeFocusListener(FocusListener l) {
		focusListener.remove(l);
	}
	
	public FocusListener[] getFocusListeners() {
		return focusListener.toArray(new FocusListener[focusListener.size()]);
	}
	
	public void draw(Canvas canvas) {
		// getClipBounds returns a fresh Rect, so intersect may shrink it freely; components
		// outside the clip are skipped, and ui must be set for any component that is drawn.
		if (visible && canvas.getClipBounds().intersect(x, y, x + w, y + h)) {
			ui.setComponent(this);
			ui.draw(canvas);
		}
	}

	protected boolean isConsumeDirectKey(int code) {
		return false;
	}

	public void setUI(E ui) {
		this.ui = ui;
	}
}
