/*
 * Stacks child components in a single row or column. add places a new child after the existing
 * ones and grows the pane by its length, and remove shrinks it. Every setSize re-runs validate,
 * which lays the children out end to end and stretches them across the pane's other dimension.
 * findNextFocus picks the child that receives focus when the d-pad enters the pane, preferring the
 * near end for the direction of travel and, inside a parent, only children whose edge lies within
 * the parent's visible area.
 */
package androidx.ui;

import android.view.KeyEvent;

public class ListPane extends Container<Container.UI> {
    public static enum Layout {
        HORIZONTAL,
        VERTICAL
    }

    private final Layout layout;

    public ListPane() {
        this(Layout.VERTICAL);
    }

    public ListPane(Layout layout) {
        this.layout = layout;
    }

    @Override
    public Component<?> add(Component<?> comp) {
        // The new child's offset is the sum of the current children's lengths and it takes the
        // pane's cross size; setSize, and with it validate, runs before super.add.
        if (layout == Layout.HORIZONTAL) {
            int x = 0;
            int w = comp.getWidth();

            for (int i = childs.size() - 1; i >= 0; i--)
                x += childs.get(i).w;

            comp.setLocation(x, 0);
            comp.setSize(w, h);
            setSize(x + w, h);
        } else {
            int y = 0;
            int h = comp.getHeight();

            for (int i = childs.size() - 1; i >= 0; i--)
                y += childs.get(i).h;

            comp.setLocation(0, y);
            comp.setSize(w, h);
            setSize(w, y + h);
        }

        return super.add(comp);
    }

    @Override
    public void remove(Component<?> comp) {
        // Shrinks only along the layout axis and only when comp is actually a child; example: a
        // vertical pane 120 high that loses a 40-high child becomes 80 high.
        if (comp.parent == this) setSize(layout == Layout.HORIZONTAL ? w - comp.w : w, layout == Layout.VERTICAL ? h - comp.h : h);
        super.remove(comp);
        // The pane shrinks by the removed child's length; re-layout closes the gap it left.
        validate();
    }

    @Override
    public void setSize(int w, int h) {
        // Any resize re-lays the children, so each child's cross dimension follows the pane.
        super.setSize(w, h);
        validate();
    }

    // key codes: 19 up, 20 down, 21 left, 22 right
    @Override
    protected Component<?> findNextFocus(Component<?> oldFocus, int keyCode) {
        Component<?> newFocus = null;

        // With a previous focus the Container search is used; the branches below only handle focus
        // entering the pane.
        if (oldFocus != null) {
            newFocus = super.findNextFocus(oldFocus, keyCode);
        } else if (parent == null) {
            // on root ListPane
            if ((layout == Layout.HORIZONTAL && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ||
                 layout == Layout.VERTICAL   && keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                for (int i = childs.size() - 1; i >= 0; i--) {
                    Component<?> child = childs.get(i);

                    if (child.enable && child.focusable && child.visible) {
                        newFocus = child;
                        break;
                    }
                }
            } else if ((layout == Layout.HORIZONTAL && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                       (layout == Layout.VERTICAL   && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {

                for (int i = 0; i < childs.size(); i++) {
                    Component<?> child = childs.get(i);

                    if (child.enable && child.focusable && child.visible) {
                        newFocus = child;
                        break;
                    }
                }
            }
        } else {
            if (layout == Layout.HORIZONTAL) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Moving left into a nested pane picks the last eligible child whose right
                    // edge, in parent coordinates, stays within the parent's width or a
                    // ScrollPane's visible width.
                    int pw = parent instanceof ScrollPane ?
                            ((ScrollPane) parent).visRectW : parent.w;

                    for (int i = childs.size() - 1; i >= 0; i--) {
                        Component<?> child = childs.get(i);

                        if (child.enable && child.focusable && child.visible &&
                                x + child.x + child.w <= pw) {
                            newFocus = child;
                            break;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Example: a pane at x = -50 with 40-wide children skips the ones at 0 and 40
                    // (edges -50 and -10) and chooses the one at 80 (edge 30).
                    for (int i = 0; i < childs.size(); i++) {
                        Component<?> child = childs.get(i);

                        if (child.enable && child.focusable && child.visible &&
                                x + child.x >= 0) {
                            newFocus = child;
                            break;
                        }
                    }
                }
            } else {
                // Up and down mirror left and right using heights; a key across the layout axis
                // leaves newFocus null.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int ph = parent instanceof ScrollPane ?
                            ((ScrollPane) parent).visRectH : parent.h;

                    for (int i = childs.size() - 1; i >= 0; i--) {
                        Component<?> child = childs.get(i);

                        if (child.enable && child.focusable && child.visible &&
                                y + child.y + child.h <= ph) {
                            newFocus = child;
                            break;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    for (int i = 0; i < childs.size(); i++) {
                        Component<?> child = childs.get(i);

                        if (child.enable && child.focusable && child.visible &&
                                y + child.y >= 0) {
                            newFocus = child;
                            break;
                        }
                    }
                }
            }
        }

        return newFocus;
    }

    /**
     * Uses each child's own length in list order starting from 0, and leaves the pane's own size
     * unchanged.
     */
    public void validate() {
        if (layout == Layout.HORIZONTAL) {
            int x = 0;

            for (int i = 0; i < childs.size(); i++) {
                Component<?> child = childs.get(i);
                int chW = child.getWidth();

                child.setLocation(x, 0);
                child.setSize(chW, h);
                x += chW;
            }
        } else {
            int y = 0;

            for (int i = 0; i < childs.size(); i++) {
                Component<?> child = childs.get(i);
                int chH = child.getHeight();

                child.setLocation(0, y);
                child.setSize(w, chH);
                y += chH;
            }
        }
    }
}
