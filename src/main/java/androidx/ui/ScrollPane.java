/*
 * Scrollable viewport that shows one child component through a clipped visible rectangle and adds
 * horizontal and vertical bars when the child outgrows it. validate sizes the visible rectangle
 * and the offset limits whenever the pane is resized. Key and touch input is forwarded to the
 * child with coordinates shifted into pane space, and a handled key or touch press triggers
 * checkVisibleFocus. That method sets per-axis distances that draw then consumes frame by frame,
 * moving the child until its focused component fits, while unhandled drags pan the child directly.
 * The UI subclass receives a snapshot of the pane's sizes before painting.
 */
package androidx.ui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.util.time.TimeManager;

public class ScrollPane extends Container<ScrollPane.UI>{
    /**
     * The single scrolled component; its x and y act as the scroll offset, and dragging keeps them
     * between maxOffX/maxOffY and 0.
     */
    private Component<?> child;
    
    private final boolean hScrollBar, vScrollBar;

    /**
     * Set when a press lands outside the pane; release, drag and cancel then return false without
     * reaching the child. It starts true, so no gesture is handled before a press inside the pane.
     */
    private boolean ignoreDrag = true;
    /**
     * startDrag becomes true on the first unhandled drag event, whose coordinates go into
     * startX/startY; each later drag moves the child by the change since the previous event.
     * Release and cancel clear it.
     */
    private boolean startDrag;
    private int startX, startY;
    
    /**
     * Size of the area the child is drawn in: the pane size, minus barSize on an axis when the bar
     * running across it is shown.
     */
    protected int visRectW, visRectH;
    
    /**
     * Distance in pixels the child must move on each axis to bring the focus into view, set by
     * checkVisibleFocus; draw turns it into per-frame steps and zeroes it once the focus fits.
     */
    private int moveSpeedX, moveSpeedY;
    /**
     * True from a key press along an axis with a visible bar until the next key release; it
     * doubles the animation speed.
     */
    private boolean movePress;
    /**
     * True while draw still has to move the child toward the focused component.
     */
    private boolean moveTask;
    
    private boolean vBarShow, hBarShow;
    
    protected int barSize = 5;
    
    /**
     * Most negative offset the child may take on each axis, the visible size minus the child size;
     * a child 150 wide in a 95-wide view gives -55.
     */
    private int maxOffX, maxOffY;
    
    public ScrollPane(Component<?> child){
        this(child, true, true);
    }
    
    /**
     * vsBar and hsBar allow the vertical and horizontal bars; on an axis whose bar is not allowed,
     * the child is shrunk to fit instead of scrolling.
     */
    public ScrollPane(Component<?> child, boolean vsBar, boolean hsBar){
        this.child = child;
        
        hScrollBar = hsBar;
        vScrollBar = vsBar;
        
        child.setLocation(0, 0);
        add(child);
    }
    
    /**
     * Repeats until a pass changes nothing, because showing one bar narrows the other dimension
     * and can make that axis overflow too; each flag lets an axis react only once. Example: pane
     * 100x100, barSize 5, child 150x98. The first pass shows the horizontal bar, making the
     * visible height 95, and then 98 > 95 shows the vertical bar, making the visible width 95. The
     * second pass changes nothing, leaving maxOffX -55 and maxOffY -3.
     */
    public void validate(){
        hBarShow = false;
        vBarShow = false;
        
        boolean flagV = false, flagH = false;
        
        int setW = child.w, setH = child.h;
        visRectW = w; visRectH = h;
        
        do{
            boolean change = false;
            if(setW > visRectW && !flagH){
                if(hScrollBar){
                    visRectH = h - barSize;
                    hBarShow = true;
                } else {
                    setW = visRectW;
                }
                flagH = true;
                change = true;
            }
            
            if(setH > visRectH && !flagV){
                if(vScrollBar){
                    visRectW = w - barSize;
                    vBarShow = true;
                } else {
                    setH = visRectH;
                }
                flagV = true;
                change = true;
            }
            
            if(!change){
                break;
            }
        } while(true);
        
        // The child is resized only when a disallowed bar forced a clamp.
        if(setW != child.w || setH != child.h){
            child.setSize(setW, setH);
        }
        
        maxOffX = visRectW - setW;
        maxOffY = visRectH - setH;
    }
    
    /**
     * Works out how far the child must move so that the focus of a Container child lies fully
     * inside the visible rectangle; a positive value moves the child right or down. An axis is
     * skipped when its bar is hidden or when the focus is not smaller than the view. Example:
     * visible width 95 and a focus 20 wide at pane x 90. Since 90 > 75, moveSpeedX = 75 - 90 =
     * -15.
     */
    public void checkVisibleFocus(){
        if(child instanceof Container){
            Component<?> focus = ((Container)child).focus;
            
            if(focus != null){
                if(hBarShow && focus.w < visRectW){
                    int minX = child.x + focus.x;
                    
                    if(minX < 0){
                        moveSpeedX = -minX;
                    } else if(minX > (visRectW - focus.w)){
                        moveSpeedX = (visRectW - focus.w) - minX;
                    } else {
                        moveSpeedX = 0;
                    }
                }
                
                if(vBarShow && focus.h < visRectH){
                    int minY = child.y + focus.y;
                    
                    if(minY < 0){
                        moveSpeedY = -minY;
                    } else if(minY > (visRectH - focus.h)){
                        moveSpeedY = (visRectH - focus.h) - minY;
                    } else {
                        moveSpeedY = 0;
                    }
                }
                
                if(moveSpeedX == 0 && moveSpeedY == 0){
                    moveTask = false;
                } else {
                    moveTask = true;
                }
            }
        }
    }
    
    public int getVisibleRectWidth(){
        return visRectW;
    }
    
    public int getVisibleRectHeight(){
        return visRectH;
    }
    
    /**
     * Every resize recomputes the bars, the visible size and the offset limits.
     */
    @Override
    public void setSize(int w, int h){
        super.setSize(w, h);
        validate();
    }
    
    @Override
    public void draw(Canvas canvas){
        // moveTask is set true only by checkVisibleFocus after it has confirmed that the child is
        // a Container, so the cast below holds.
        if(moveTask){
            Component<?> focus = ((Container)child).focus;
            
            if(focus == null){
                moveTask = false;
            } else {
                long dt = TimeManager.getDeltaTime();
                
                // The step stays proportional to the distance found by checkVisibleFocus, which is
                // not updated while moving, so the move runs at a constant rate and takes about a
                // quarter second, or half that while a key is held. Example: a distance of 40 and
                // a 16 ms frame give 40*4*0.016 = 2.56, rounded to 3 pixels.
                float realSpeedX = (moveSpeedX * 4) * (dt / 1000f);
                float realSpeedY = (moveSpeedY * 4) * (dt / 1000f);
                
                int intSpeedX = 0, intSpeedY = 0;
                
                if(movePress){
                    realSpeedX *= 2;
                    realSpeedY *= 2;
                }
                
                // A step under one pixel is raised to one so the move always progresses; the step
                // is then cut so the focus edge lands exactly on the view edge instead of passing
                // it.
                if(hBarShow && moveSpeedX != 0){
                    if(Math.abs(realSpeedX) < 1f){
                        if(realSpeedX > 0){
                            intSpeedX = 1;
                        } else {
                            intSpeedX = -1;
                        }
                    } else {
                        intSpeedX = Math.round(realSpeedX);
                    }
                    
                    int minX = child.x + focus.x;
                    if(intSpeedX > 0){
                        if(minX + intSpeedX > 0){
                            intSpeedX = -minX;
                        }
                    } else {
                        if(minX + intSpeedX < (visRectW - focus.w)){
                            intSpeedX = (visRectW - focus.w) - minX;
                        }
                    }
                }
                
                if(vBarShow && moveSpeedY != 0){
                    if(Math.abs(realSpeedY) < 1f){
                        if(realSpeedY > 0){
                            intSpeedY = 1;
                        } else {
                            intSpeedY = -1;
                        }
                    } else {
                        intSpeedY = Math.round(realSpeedY);
                    }
                    
                    int minY = child.y + focus.y;
                    if(intSpeedY > 0){
                        if(minY + intSpeedY > 0){
                            intSpeedY = -minY;
                        }
                    } else {
                        if(minY + intSpeedY < (visRectH - focus.h)){
                            intSpeedY = (visRectH - focus.h) - minY;
                        }
                    }
                }
                
                child.setLocation(child.getX() + intSpeedX, child.getY() + intSpeedY);
                
                // An axis whose focus now lies inside the view stops; the task ends after a frame
                // in which neither axis moved.
                int minX = child.x + focus.x, minY = child.y + focus.y;
                
                if(minX >= 0 && minX <= visRectW - focus.w){
                    moveSpeedX = 0;
                }
                if(minY >= 0 && minY <= visRectH - focus.h){
                    moveSpeedY = 0;
                }
                
                if(intSpeedX == 0 && intSpeedY == 0){
                    moveTask = false;
                }
            }
        }
        // Paint order: the UI's draw, then the child clipped to the visible rectangle in pane
        // coordinates, then the bars, the corner where both bars meet, and the decorations on top.
        if(visible){
            ui.setComponent(this);
            ui.draw(canvas);
            
            canvas.save();
            canvas.translate(x, y);
            canvas.clipRect(0, 0, visRectW, visRectH);
            child.draw(canvas);
            canvas.restore();
            
            canvas.save();
            canvas.translate(x, y);
            if(hBarShow){
                // Thumb length is the visible fraction of the child, and its start follows the
                // offset fraction child.x/maxOffX. Example: view 95 and child 150 give len =
                // round(95/150*95) = 60. At offset -55 the start is 1*(95-60) = 35, so the thumb
                // spans 35 to 95.
                int len = Math.round(visRectW / (float)child.w * visRectW);
                int from = Math.round(child.x / (float)maxOffX * (visRectW - len));
                
                ui.drawScrollBarH(canvas, from, from + len);
            }
            if(vBarShow){
                int len = Math.round(visRectH / (float)child.h * visRectH);
                int from = Math.round(child.y / (float)maxOffY * (visRectH - len));
                
                ui.drawScrollBarV(canvas, from, from + len);
            }
            if(hBarShow && vBarShow){
                ui.drawScrollCorner(canvas);
            }
            
            ui.drawDecorated(canvas);
            canvas.restore();
        }
    }
    
    @Override
    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent event){
        if(!moveTask){
            boolean keyPress = false;
            
            // An arrow key along an axis with a visible bar makes draw move twice as fast until a
            // key is released.
            if(hBarShow && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
                movePress = true;
            }
            if(vBarShow && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)){
                movePress = true;
            }
            
            // Listeners run from last added to first, and |= calls every one even after one of
            // them returns true.
            if(child.enable && child.visible){
                for(int i = child.keyListener.size() - 1; i >= 0; i--){
                    keyPress |= child.keyListener.get(i).keyPressed(child, keyCode, event);
                }
            }
            
            // A handled key may have moved focus, so the new focus is scrolled into view.
            if(keyPress){
                checkVisibleFocus();
            }
            return keyPress;
        } else {
            // Keys are consumed while the focus scroll animation runs
            return true;
        }
    }
    
    @Override
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent event){
        // Any key release ends the faster scrolling, whichever key was pressed.
        movePress = false;
        boolean keyRelease = false;
        
        if(child.enable && child.visible){
            for(int i = child.keyListener.size() - 1; i >= 0; i--){
                keyRelease |= child.keyListener.get(i).keyReleased(child, keyCode, event);
            }
        }
        
        return keyRelease;
    }
    
    @Override
    public boolean touchPressed(Component<?> source, MotionEvent event){
        float px = event.getX(), py = event.getY();
        
        // The hit test compares the event's coordinates, in the parent's space, with the pane's
        // bounds; a miss makes the whole gesture ignored.
        if(px < x || px >= x + w || py < y || py >= y + h){
            ignoreDrag = true;
            return false;
        } else {
            ignoreDrag = false;
        }
        
        boolean touchPress = false;
        
        // Shift the event into pane-local coordinates for the child's listeners; it is shifted
        // back afterwards so the caller sees the original position.
        event.offsetLocation(-x, -y);
        
        if(child.enable && child.visible){
            for(int l = child.touchListener.size() - 1; l >= 0; l--){
                touchPress |= child.touchListener.get(l).touchPressed(child, event);
            }
        }
        
        // A press the child handled may have changed focus, so it is scrolled into view.
        if(touchPress){
            checkVisibleFocus();
        }
        
        event.offsetLocation(x, y);
        
        return touchPress;
    }
    
    @Override
    public boolean touchReleased(Component<?> source, MotionEvent event){
        if(ignoreDrag){
            return false;
        }
        
        startDrag = false;
        boolean touchRelease = false;
        
        event.offsetLocation(-x, -y);
        
        if(child.enable && child.visible){
            for(int l = child.touchListener.size() - 1; l >= 0; l--){
                touchRelease |= child.touchListener.get(l).touchReleased(child, event);
            }
        }
        
        event.offsetLocation(x, y);
        
        return touchRelease;
    }
    
    @Override
    public boolean touchDragged(Component<?> source, MotionEvent event){
        if(ignoreDrag){
            return false;
        }
        
        boolean touchDrag = false;
        
        event.offsetLocation(-x, -y);
        
        if(child.enable && child.visible){
            for(int l = child.touchListener.size() - 1; l >= 0; l--){
                touchDrag |= child.touchListener.get(l).touchDragged(child, event);
            }
        }
        
        event.offsetLocation(x, y);
        
        // A drag that the child handles is not used for panning. Otherwise the first unhandled
        // drag only records its position. startX and startY are read after the offset is restored,
        // so they are in parent coordinates, which is harmless because only their differences are
        // used.
        if(touchDrag){
            return true;
        } else if(startDrag){
            int offSetX = child.getX(), offSetY = child.getY();
            
            if(hBarShow){
                int oldX = startX;
                startX = (int)event.getX();
                int dx = startX - oldX;
                
                offSetX += dx;
                
                // Example: at offset -50 with maxOffX -55, dragging 10 pixels left gives -60,
                // which is clamped to -55.
                if(offSetX > 0){
                    offSetX = 0;
                } else if(offSetX < maxOffX){
                    offSetX = maxOffX;
                }
            }
            
            if(vBarShow){
                int oldY = startY;
                startY = (int)event.getY();
                int dy = startY - oldY;
                
                offSetY += dy;
                
                if(offSetY > 0){
                    offSetY = 0;
                } else if(offSetY < maxOffY){
                    offSetY = maxOffY;
                }
            }
            
            child.setLocation(offSetX, offSetY);
        } else {
            startDrag = true;
            startX = (int)event.getX();
            startY = (int)event.getY();
        }
        
        // Returns true even when no listener handled the drag, because the pane itself used it.
        return true;
    }
    
    @Override
    public boolean touchCanceled(Component<?> source, MotionEvent event){
        if(ignoreDrag){
            return false;
        }
        
        // A cancel ends panning in the same way as a release and is still forwarded to the child.
        startDrag = false;
        boolean touchCancel = false;
        
        event.offsetLocation(-x, -y);
        
        if(child.enable && child.visible){
            for(int l = child.touchListener.size() - 1; l >= 0; l--){
                touchCancel |= child.touchListener.get(l).touchCanceled(child, event);
            }
        }
        
        event.offsetLocation(x, y);
        
        return touchCancel;
    }
    
    /**
     * Drawing delegate: setComponent copies the pane's visible size and bar thickness into these
     * fields before each draw. The bar methods receive from and to as pixel positions along the
     * visible width or height, with the canvas already translated to the pane's origin.
     */
    public abstract static class UI extends Container.UI{
        protected int visRectW, visRectH;
        protected int barSize;
        
        @Override
        public void setComponent(Component<?> comp){
            super.setComponent(comp);
            
            ScrollPane pane = (ScrollPane)comp;
            visRectW = pane.visRectW;
            visRectH = pane.visRectH;
            barSize = pane.barSize;
        }
        
        public abstract void drawScrollBarH(Canvas canvas, int from, int to);
        public abstract void drawScrollBarV(Canvas canvas, int from, int to);
        public abstract void drawScrollCorner(Canvas canvas);
    }
}
