/*
 * Slider holding an integer value between a minimum and a maximum, moved by the arrow keys along
 * its orientation or by the position of a press or drag on it. The bar registers itself as its own
 * key, touch and focus listener. Each handler that changes the value reports the old and new
 * values to the change listeners through doChange. The pressed flag tracks an active key or touch
 * interaction and is copied into the UI, together with the range and value, before drawing.
 */
package androidx.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.event.ChangeListener;
import androidx.ui.event.FocusListener;
import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;

import java.util.ArrayList;
import java.util.List;

public class SlideBar extends Component<SlideBar.UI> implements KeyListener, TouchListener, FocusListener{
    /**
     * True from a key or touch press until its release, a cancel or focus loss; a release returns
     * true only when this was set, so each release pairs with a handled press.
     */
    protected boolean pressed;
    
    protected final Orientation orient;
    
    private int min, max;
    private int val;
    
    protected List<ChangeListener> changeListener;
    
    public SlideBar(){
        this(Orientation.HORIZONTAL, 0, 100);
    }
    
    public SlideBar(Orientation orientation){
        this(orientation, 0, 100);
    }
    
    public SlideBar(int min, int max){
        this(Orientation.HORIZONTAL, min, max);
    }
    
    public SlideBar(Orientation orientation, int min, int max){
        orient = orientation;
        this.min = min;
        this.max = max;
        
        // The value starts at the minimum of the range.
        val = min;
        
        changeListener = new ArrayList<ChangeListener>(2);
        
        addKeyListener(this);
        addTouchListener(this);
        addFocusListener(this);
    }
    
    /**
     * Listeners are told in reverse order of adding.
     */
    protected void doChange(int oldVal, int newVal){
        for(int i = changeListener.size() - 1; i >= 0; i--){
            changeListener.get(i).valueChange(this, oldVal, newVal);
        }
    }
    
    public Orientation getOrientation(){
        return orient;
    }
    
    public int getMinimum(){
        return min;
    }
    
    public int getMaximum(){
        return max;
    }
    
    /**
     * A value outside the new range is pulled to the nearer end, and listeners are told only if
     * that moved it.
     */
    public void setRange(int min, int max){
        this.min = min;
        this.max = max;
        
        int old = val;
        
        if(val < min){
            val = min;
        } else if(val > max){
            val = max;
        }
        
        if(old != val){
            doChange(old, val);
        }
    }
    
    public int getValue(){
        return val;
    }
    
    /**
     * Stores the value as given, with no clamping to the range; listeners hear only a real change.
     */
    public void setValue(int val){
        int old = this.val;
        this.val = val;
        
        if(old != val){
            doChange(old, val);
        }
    }
    
    public void addChangeListener(ChangeListener l){
        changeListener.add(l);
    }
    
    public void removeChangeListener(ChangeListener l){
        changeListener.remove(l);
    }
    
    public ChangeListener[] getChangeListeners(){
        return changeListener.toArray(new ChangeListener[changeListener.size()]);
    }
    
    /**
     * Claims the two arrow keys along the orientation: left/right when horizontal, up/down when
     * vertical.
     */
    @Override
    protected boolean isConsumeDirectKey(int keyCode){
        if(orient == Orientation.HORIZONTAL){
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                   keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            return keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                   keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        }
    }
    
    /**
     * One step per key press; on a vertical bar down decreases the value, so the top means
     * maximum. pressed is set even at a limit, but true is returned only when the value changed.
     */
    @Override
    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent event){
        int old = val;
        
        if(orient == Orientation.HORIZONTAL){
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                pressed = true;
                
                if(val > min){
                    val--;
                }
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                pressed = true;
                
                if(val < max){
                    val++;
                }
            }
        } else {
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                pressed = true;
                
                if(val > min){
                    val--;
                }
            } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                pressed = true;
                
                if(val < max){
                    val++;
                }
            }
        }
        
        if(old != val){
            doChange(old, val);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent event){
        if(pressed){
            pressed = false;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Clamps the point into the bar's bounds, then maps its position linearly onto the range.
     * Horizontal example: x 10, w 200 and range 0..100 with a touch at 60 give round(50/200*100) =
     * 25. Vertically the bottom edge maps to min: y 0 and h 100 with a touch at 25 give
     * round(75/100*100) = 75.
     */
    private void touch(MotionEvent event){
        int px = (int)event.getX(), py = (int)event.getY();
        
        if(px < x){
            px = x;
        } else if(px > x + w){
            px = x + w;
        }
        if(py < y){
            py = y;
        } else if(py > y + h){
            py = y + h;
        }
        
        int old = val;
        
        if(orient == Orientation.HORIZONTAL){
            val = min + Math.round((px - x) / (float)w * (max - min));
        } else {
            val = min + Math.round((y + h - py) / (float)h * (max - min));
        }
        
        if(old != val){
            doChange(old, val);
        }
    }
    
    @Override
    public boolean touchPressed(Component<?> source, MotionEvent event){
        // Only a press on the bar starts an interaction; later drags are followed even outside it,
        // clamped to the nearest end.
        pressed = contains((int)event.getX(), (int)event.getY());
        
        if(pressed){
            touch(event);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean touchReleased(Component<?> source, MotionEvent event){
        if(pressed){
            pressed = false;
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean touchDragged(Component<?> source, MotionEvent event){
        if(pressed){
            touch(event);
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public boolean touchCanceled(Component<?> source, MotionEvent event){
        // Always reports the cancel as handled and drops any press.
        pressed = false;
        return true;
    }
    
    @Override
    public void focusGained(Component<?> source, Component<?> opposite){
    }
    
    @Override
    public void focusLost(Component<?> source, Component<?> opposite){
        // Clears pressed so that a press does not stay active after focus moves away.
        pressed = false;
    }
    
    public static enum Orientation{
        HORIZONTAL, VERTICAL
    }
    
    /**
     * Drawing delegate: setComponent copies the bar's orientation, range, value and pressed state
     * before drawing.
     */
    public static abstract class UI extends Component.UI{
        protected int val;
        protected Orientation orient;
        protected int min, max;
        
        protected boolean pressed;
        
        @Override
        public void setComponent(Component<?> comp){
            super.setComponent(comp);
            
            SlideBar slide = (SlideBar)comp;
            orient = slide.orient;
            pressed = slide.pressed;
            min = slide.min;
            max = slide.max;
            val = slide.val;
        }
    }
}
