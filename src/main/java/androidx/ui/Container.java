/*
 * Implements a container that holds child components in a list whose order is both the drawing
 * order and, reversed, the hit-testing order. It also tracks one focused child. Focus is set
 * through setFocusOwner, which fires focusLost on the old holder before focusGained on the new
 * one. The container registers itself as its own key and touch listener. Key presses go to the
 * focused child's listeners first; arrow keys then move focus among the children. Touch events are
 * shifted into container-local coordinates, broadcast to every enabled, visible child, and shifted
 * back.
 */
package androidx.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器基类，提供基本的容器操作、组件查找和焦点管理
 *
 * @param <E> - 指定Container UI类型
 */
public class Container<E extends Container.UI> extends Component<E> implements KeyListener,TouchListener {

    /**
     * 容器抽象UI类
     */
    public static abstract class UI extends Component.UI {
        /**
         * 绘制当前UI的装饰部分，子组件的绘制不在其中
         * @param g - 绘图上下文
         */
        public abstract void drawDecorated(Canvas g);
    }

    /** 子组件列表 */
    protected List<Component<?>> childs = new ArrayList<>();

    /**  焦点组件 */
    protected Component<?> focus;

    /**
     * 构造容器，自已作为键盘侦听器和触摸侦听器加入
     */
    public Container() {
        // Registering itself means a parent container, which forwards events to its focused
        // child's listener list, reaches this container's own dispatch logic.
        addKeyListener(this);
        addTouchListener(this);
    }

    /**
     * 添加子组件。
     * 如果当前容器还没有焦点组件，并且子组件可用，可获焦，并可见，子组件会被设置焦点。
     * 如果添加子组件时，子组件已有父组件，它会自动调用父组件的remove方法，从父组件中先删除自已。
     * @param comp - 要加入的子组件
     * @return  返回加入的组件
     */
    public Component<?> add(Component<?> comp) {
        // A component already in this list is ignored, so adding it twice does not create a
        // duplicate entry or fire focus events again.
        if (!childs.contains(comp)) {
            // Removing it from the old parent first keeps a component in at most one child list.
            // The old parent also moves its own focus away if it held this component, so its
            // focusLost comes before the focusGained below.
            if (comp.parent != null) comp.parent.remove(comp);
            // Only the first eligible child added to a container without a focus gets the focus.
            if (this.focus == null && comp.enable && comp.focusable && comp.visible) setFocusOwner(comp);
            comp.parent=this;
            childs.add(comp);
        }
        return comp;
    }

    /**
     * 从容器中删除指定组件。
     * 如果此组件被设置焦点，它会自动找寻新的焦点组件。
     * 它将清除被删除子组件的父组件指向。
     *
     * @param comp - 要删除的子组件
     */
    public void remove(Component<?> comp) {
        // findNextFocus(comp, 0) is called while comp is still in the list, so its own index is
        // skipped. With children [A,B,C] and B removed, focus goes to C, or to A if C is not
        // eligible, or is cleared.
        if (this.focus == comp) {
            setFocusOwner(findNextFocus(comp, 0));
        }
        comp.parent=null;
        childs.remove(comp);
    }

    /**
     * 删除所有子组件。
     */
    public void removeAll() {
        // Focus is cleared first so the focused child receives focusLost before the list is
        // emptied.
        setFocusOwner(null);
        for(Component<?> child : childs) child.parent=null;
        childs.clear();
    }

    /**
     * 得到子组件实际个数
     * @return 返回子组件实际个数
     */
    public int getComponentCount() {
        return childs.size();
    }

    /**
     * 返回指定索引位置的子组件
     *
     * @param index - 子组件索引
     * @return  返回子组件
     */
    public Component<?> getComponent(int index) {
        return childs.get(index);
    }

    /**
     * 返回所有子组件的数组副本。
     * @return  返回组件数组
     */
    public Component<?>[] getComponents() {
        return childs.toArray(new Component<?>[childs.size()]);
    }

    /**
     * 计算足够容纳所有子组件的最小容器范围，调整容器本身的位置和大小，并相应平移子组件。
     */
    public void pack() {
        // Child coordinates are relative to this container. The container is moved to the
        // children's bounding box and the children are shifted back by the same amount, so they
        // stay at the same on-screen position.
        if (!childs.isEmpty()) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (int i = childs.size()-1; i >= 0; i--) {
                Component<?> child = childs.get(i);

                if (minX > child.x) minX = child.x;
                if (minY > child.y) minY = child.y;
                if (maxX < child.x + child.w) maxX = child.x + child.w;
                if (maxY < child.y + child.h) maxY = child.y + child.h;
            }
            
            // Example: children at (10,20) 30x40 and (50,5) 10x10 give min (10,5) and max (60,60).
            // The container moves by (10,5) and becomes 50x55. The children end up at (0,15) and
            // (40,0).
            setBounds(x+minX, y+minY, maxX - minX, maxY - minY);

            for(int i = childs.size()-1; i >= 0; i--) {
                Component<?> child = childs.get(i);
                child.setLocation(child.x - minX, child.y - minY);
            }
        } else
            setSize(0, 0);
    }

    /**
     * 重载contains，首先判断本容器是否含此点，如果不含再依次按 Z 顺序查找子组件，找到将立即返回。
     *
     * @param px - 要测试的x点坐标
     * @param py - 要测试的y点坐标
     * @return 如果容器本身或其中的子组件含此 (px,py) 点，就返回true，否则返回false
     */
    public boolean contains(int px, int py) {
        // Children are tested after subtracting this container's origin, because their positions
        // are local to it, as in draw's translate. The loop runs from the last child, which is
        // drawn on top.
        if (!super.contains(px, py)) {
            // 查找子组件
            px -= x; py -= y;
            for (int i = childs.size() - 1; i >= 0; i--) {
                if (childs.get(i).contains(px, py)) return true;
            }
            return false;
        } else return true;
    }

    /**
     * 获取当前容器中被设置焦点的组件。
     * 如果设置焦点的组件是个容器，它会递归到更深层的焦点组件。
     * 也就是说，返回的是最终被设置了焦点的组件。
     *
     * @return 最终被设置了焦点的组件
     */
    public Component<?> getFocusOwner() {
        // A nested container that holds focus is asked for its own owner, so the result is the
        // deepest focused leaf, or a container that has no focus of its own.
        return(focus instanceof Container<?>)?((Container<?>)focus).getFocusOwner():focus;
    }

    /**
     * 给指定子组件设置焦点。
     * 如果新的焦点组件值是null，或者不是可用，可获焦点，及可见组件，焦点将被清除。
     * 如果焦点组件改变，失去焦点和获得焦点事件依次被发送到 Focus Listeners 侦听器中。
     *
     * @param comp - 要设置焦点的组件
     * @return 先前的焦点组件，没有则是null
     */
    public Component<?> setFocusOwner(Component<?> comp) {
        Component<?> old=focus;
        // An ineligible component, such as a disabled, unfocusable or hidden one, is treated like
        // null and clears the focus rather than being ignored.
        if (comp != null && comp.enable && comp.focusable && comp.visible) focus = comp;
        else focus = null;
        if (focus != old) {
            if (old != null) {
                // Listeners are called from the last registered to the first. focusLost receives
                // the new owner, which may be null, and focusGained receives the previous one.
                for (int i = old.focusListener.size()-1; i >= 0; i--) old.focusListener.get(i).focusLost(old, focus); 
            }
            if (focus != null) {
                for (int i = focus.focusListener.size()-1; i >= 0; i--) focus.focusListener.get(i).focusGained(focus, old);
            }
        }
        // The previous owner is returned even when nothing changed.
        return old;
    }

    /**
     * 首先绘制自已的 UI 部分，然后循环绘制所有子组件，最后绘制装饰部分。
     * @param g - 绘图上下文
     */
    public void draw(Canvas g) {
        if (!visible) return;

        // Order matters: the container's own UI is painted first, then the children in list order
        // on top, then the decoration last so it overlays the children.
        if (ui !=null) {
        	ui.setComponent(this);
        	ui.draw(g);
        }
        g.save();
        // Children store coordinates relative to this container, so the canvas is translated by
        // x,y and restored afterwards to keep the UI's decoration in the parent's coordinate
        // space.
        g.translate(x, y);
        for(Component<?> child : childs) {
            child.draw(g);
        }
        g.restore();
        if (ui != null) ui.drawDecorated(g);
    }
    
    /**
     * 总是返回true，以支持方向键的获焦点功能。
     */
    protected boolean isConsumeDirectKey(int keyCode) {
        // When a child that is itself a container holds focus, this makes the parent's keyPressed
        // return right after forwarding. The nested container then moves its own focus, and the
        // parent does not move focus as well.
        return true;
    }
    
    /**
     * 内部函数，在当前容器组件中查找下一个可获焦的组件，查找到末尾后从头继续。
     *
     * @param oldFocus - 原来的焦点组件，null表示从头开始查找
     * @param keyCode - Key code
     * @return 返回找到的组件，没有可获焦点组件时返回 null
     */
    protected Component<?> findNextFocus(Component<?> oldFocus, int keyCode) {
        // The search is circular. It runs from after oldFocus to the end, then from the start up
        // to before oldFocus. If oldFocus is null or not in the list, curr is -1 and the first
        // loop scans the whole list. The old focus itself is never returned.
        int curr = childs.indexOf(oldFocus);
        int size=childs.size();

        for(int i=curr+1; i < size; i++) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.focusable && child.visible) {
                return child;
            }
        }

        for(int i = 0; i < curr; i++) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.focusable && child.visible) {
                return child;
            }
        }
        return null;
    }

    /**
     * 由键盘侦听器实现，处理按键按下事件。
     * 它会首先将事件传给焦点组件，如果焦点组件 {@link #isConsumeDirectKey}不消费方向键，它会根据当前方向按键来移动焦点，方向键连续触发的时间间隔必需不小于250毫秒。
     * 如果焦点组件未设置，按方向键将调用{@link #findNextFocus}方法来设置焦点。
     * @param source - 键盘源引用
     * @param keyCode - 按键代码
     * @param event - 键盘事件参数
     * @return 如果事件被某个消息使用，返回true，否则为false
     */
    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent event) {
        boolean keyPress = false;
        if (focus != null) {
            // The focused child's listeners run first. If the focused child consumes direction
            // keys, the container does no arrow navigation of its own.
            for (int i = focus.keyListener.size()-1; i >= 0; i--) {
                keyPress |= focus.keyListener.get(i).keyPressed(focus, keyCode, event);
            }
            if (focus.isConsumeDirectKey(keyCode)) return keyPress;
        }

        // Any arrow key returns true from here on, even when focus does not move, so an arrow
        // never reaches further handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || 
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            
            long down = event.getDownTime();
            long time = event.getEventTime();
            // Equal down and event times identify the first event of a press, which always moves
            // focus. A repeat arriving less than 250 after the last accepted move is swallowed, so
            // holding a key moves focus at most once per 250 interval.
            if (down == time) {
                pressTime = time;
            } else if (time - pressTime < 250) return true;
            else pressTime = pressTime + time - pressTime;
            
            if (this.focus == null) this.setFocusOwner(findNextFocus(null, keyCode));
            else {
            	// The focused component's getNextComponent takes priority. Its answer is used only
            	// if eligible, and an ineligible answer leaves focus unchanged without falling
            	// back to list order.
            	Component<?> newFocus = focus.getNextComponent(keyCode);
                if (newFocus != null) {
                    if (newFocus.enable && newFocus.focusable && newFocus.visible)
                        setFocusOwner(newFocus);
                } else {
                    // Fallback by list order: up and left scan toward index 0, down and right
                    // toward the end. There is no wrap-around, so focus stays put at either end.
                    int curr = childs.indexOf(focus);
                    int size = childs.size();
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        while (curr > 0) {
                            if (--curr < 0) curr = 0;
                            newFocus = childs.get(curr);
                            if (newFocus.enable && newFocus.focusable && newFocus.visible) break;
                            newFocus=null;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        while (curr < size-1) {
                            if (++curr > size-1) curr = size-1;
                            newFocus = childs.get(curr);
                            if (newFocus.enable && newFocus.focusable && newFocus.visible) break;
                            newFocus=null;
                        }
                        break;
                    }

                    if (newFocus != null) setFocusOwner(childs.get(curr));
                }
            }
            return true;
        }
        
        return keyPress;
    }
    
    /**
     * Time of the last arrow-key event that was allowed to move focus, used for the 250 repeat
     * limit.
     */
    private long pressTime;

    /**
     * 由键盘侦听器实现，处理按键松开事件。
     * 它将把键盘消息送到焦点组件的键盘侦听器。
     *
     * @param source - 键盘源引用
     * @param keyCode - 按键代码
     * @param event - 键盘事件参数
     * @return 如果事件被某个消息使用，返回true，否则为false
     */
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent event) {
        boolean keyRelease = false;
        if (focus != null) {
            // Unlike keyPressed, a release is only forwarded to the focused child; nothing is done
            // when no child holds focus.
            for (int i = focus.keyListener.size()-1; i >= 0; i--) keyRelease |= focus.keyListener.get(i).keyReleased(focus, keyCode, event);
            return keyRelease;
        } else return keyRelease;
    }

    /**
     * 由触摸侦听器实现，将按下事件传入当前容器的各个子组件进行侦听。
     * 当子组件包含触摸坐标时，将自动设置其为容器的焦点组件。
     *
     * @param source - 触摸源组件（可以是自已或更低级的子组件）
     * @param event - 触摸事件参数
     * @return 如果事件被某个消息使用，返回true，否则为false
     */
    public boolean touchPressed(Component<?> source, MotionEvent event) {
        // 将事件坐标转换为容器内坐标后分发给子组件
        event.offsetLocation(-x, -y);
        // Every enabled, visible child receives the event regardless of where it lies, so each
        // child's listeners must check the coordinates themselves.
        boolean touchPress=false;
        for(int i = childs.size() - 1; i >= 0; i--) {
        	Component<?> child = childs.get(i);
            if ( child.enable && child.visible) {
                for (int l=child.touchListener.size()-1; l >= 0; l--) touchPress |= child.touchListener.get(l).touchPressed(child, event);
            }
        }

        // The local coordinates are read before the offset is undone. The MotionEvent object is
        // shared with the caller, so it must be restored to the caller's coordinates before
        // returning.
        int px = (int)event.getX(),py = (int)event.getY();
        // 恢复事件坐标，并查找包含触摸点的子组件设置焦点
        event.offsetLocation(x, y);
        // Scanning from the last child focuses the topmost focusable child under the touch point.
        // Only one child is chosen, and finding one marks the event as used.
        for(int i = childs.size()-1; i >= 0; i--) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.focusable && child.visible && child.contains(px, py)) {
                setFocusOwner(child);
                touchPress = true;
                break;
            }
        }

        return touchPress;
    }

    /**
     * 由触摸侦听器实现，将松开事件传入当前容器的各个子组件进行侦听。
     *
     * @param source - 触摸源组件（可以是自已或更低级的子组件）
     * @param event - 触摸事件参数
     * @return 如果事件被某个消息使用，返回true，否则为false
     */
    public boolean touchReleased(Component<?> source, MotionEvent event) {
        // The event is shifted into container-local coordinates for the children, then shifted
        // back. The same pattern is used for drag and cancel.
        event.offsetLocation(-x, -y);
        boolean touchRelease = false;
        for(int i = childs.size()-1; i >= 0; i--) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.visible) {
                for (int l=child.touchListener.size()-1; l >= 0; l--) touchRelease |= child.touchListener.get(l).touchReleased(child, event);
            }
        }
        event.offsetLocation(x, y);
        return touchRelease;
    }

    /**
     * 由触摸侦听器实现，将拖动事件传入当前容器的各个子组件进行侦听。
     *
     * @param source - 触摸源组件（可以是自已或更低级的子组件）
     * @param event - 触摸事件参数
     * @return 如果事件被某个消息使用，返回true，否则为false
     */
    public boolean touchDragged(Component<?> source, MotionEvent event) {
        event.offsetLocation(-x, -y);
        boolean touchDrag = false;
        for(int i = childs.size()-1; i >= 0; i--) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.visible) {
                for (int l=child.touchListener.size()-1; l >= 0; l--) touchDrag |= child.touchListener.get(l).touchDragged(child, event);
            }
        }
        event.offsetLocation(x, y);
        return touchDrag;
    }

    /**
     * 触摸取消事件只是将此事件向子组件枚举传递，不专门指向某个子组件。
     */
    public boolean touchCanceled(Component<?> source, MotionEvent event) {
        event.offsetLocation(-x, -y);
        boolean touchCancel = false;
        for(int i = childs.size()-1; i >= 0; i--) {
        	Component<?> child = childs.get(i);
            if (child.enable && child.visible) {
                for (int l=child.touchListener.size()-1; l >= 0; l--) touchCancel |= child.touchListener.get(l).touchCanceled(child, event);
            }
        }
        event.offsetLocation(x, y);
        return touchCancel;
    }
}
