/*
 * Declares the skin contract for the sudoku play screen: the widget painters for the tool, number
 * pad, pen, pause and grid buttons, the pause dialog and the board background, plus getters for
 * those pieces and for sound and loading-animation ids. Each painter follows the ActiveUI cycle:
 * init stores the context and theme and calls active, which loads images through abstract
 * resource-id methods; deactive drops them and isActive tests one of the loaded fields. Background
 * draws every focusable cell from a SudokuTable, using the int[] {row, column, flags} parameter
 * carried by each cell component. PauseDialog keeps a millisecond clock that drives its fade-in,
 * hold and fade-out across draw calls.
 */
package syroro.sudoku.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.graphics.TextDrawer;
import androidx.util.time.TimeCounter;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuTable;
import syroro.sudoku.state.PlayState;

/**
 * Holds the skin's abstract painters as nested classes, and the getters a skin implementation
 * supplies, including the PauseText strings and the sound ids.
 */
public interface Play
{
    // UI
    interface ActiveUI
    {
        /**
         * init is the one-time setup; active and deactive then load and release graphics, and
         * isActive reports which of the two was called last by checking a field that active fills.
         */
        public abstract void  init       (Context ctx, int theme);
        public abstract void  active     ();
        public abstract void  deactive   ();
        public abstract boolean isActive ();
    }
     
     /**
      * Keeps four image slots per state, indexed by getIconIndexFromID; filling them is left to
      * subclasses, since init only calls the abstract active.
      */
     abstract class ToolButton extends Button.UI implements ActiveUI
     {
        /**
         * Index 0 pause, 1 solve, 2 hints, 3 erase, matching getIconIndexFromID.
         */
        protected Drawable[] nor = new Drawable[4];
        protected Drawable[] sel = new Drawable[4];
        protected Drawable[] dis = new Drawable[4];
        
        @Override
        public void init(Context ctx, int theme)
        {
            active();
        }
        
        /**
         * Maps a tool id to its slot in nor, sel and dis; any other id gives -1, which would throw
         * if used to index those arrays.
         */
        protected int getIconIndexFromID(int icnID)
        {
        	switch (icnID)
        	{
        		case PlayState.TOOL_ID_PAUSE:
        			return 0;
        		case PlayState.TOOL_ID_SOLVE:
        			return 1;
        		case PlayState.TOOL_ID_HINTS:
        			return 2;
        		case PlayState.TOOL_ID_ERASE:
        			return 3;
        		default:
        			return -1;
        	}
        }
     }
     
     /**
      * Ten number pad images per state, loaded from the colour set or the plain set depending on
      * colorMode.
      */
     abstract class NumPadButton extends Button.UI implements ActiveUI
     {
        protected Drawable[] nor = new Drawable[10];
        protected Drawable[] sel = new Drawable[10];
        protected Drawable[] dis = new Drawable[10];
        
        /**
         * Kept from init so that later active calls can reload the same theme's images.
         */
        private Context ctx;
        private int     theme;
        protected int padW, padH;
        
        /**
         * Read only inside active, so a change takes effect on the next active call (or on init if
         * set first).
         */
        protected boolean colorMode;
        public void      setColorMode(boolean col) { colorMode = col; }
        
        @Override
        public void init(Context ctx, int theme)
        {
            this.ctx = ctx;
            this.theme = theme;
            // active must run before the size is read, because padW and padH come from the first
            // loaded image.
            active();
            
            // get dimension
            padW = nor[0].getIntrinsicWidth();
            padH = nor[0].getIntrinsicHeight();
        }
        
        /**
         * Loads ten images for each of the normal, selected and disabled states, asking the
         * subclass for a resource id per theme and pad index 0..9.
         */
        @Override
        public void active()
        {
            Resources res = ctx.getResources();
            if (colorMode)
            {
                for (int i = 0; i < nor.length; i++)
                {
                    nor[i] = res.getDrawable(getIDColNormal (theme, i));
                    sel[i] = res.getDrawable(getIDColSelect (theme, i));
                    dis[i] = res.getDrawable(getIDColDisable(theme, i));
                }
            }
            else
            {
                for (int i = 0; i < nor.length; i++)
                {
                    nor[i] = res.getDrawable(getIDPadNormal (theme, i));
                    sel[i] = res.getDrawable(getIDPadSelect (theme, i));
                    dis[i] = res.getDrawable(getIDPadDisable(theme, i));
                }
            }
            // Dithering is switched off on every loaded image, whichever set was chosen.
            for (int i = 0; i < nor.length; i++)
            {
                nor[i].setDither(false);
                sel[i].setDither(false);
                dis[i].setDither(false);
            }
        }
        
        /**
         * Drops all thirty images; padW and padH stay as measured so size queries still work while
         * inactive.
         */
        @Override
        public void deactive()
        {
            for (int i = 0; i < nor.length; i++)
            {
                nor[i] = null;
                sel[i] = null;
                dis[i] = null;
            }
        }
        
        @Override
        public boolean isActive()
        {
            // Only slot 0 is checked; active and deactive always fill or clear all slots together.
            return nor[0] != null;
        }
        
        public int getWidth () { return padW; }
        public int getHeight() { return padH; }
        
        // *** abstract resource ids ***
        protected abstract int getIDPadNormal (int theme, int btnID);
        /**
         * Each id method receives the theme given to init and the pad index 0..9.
         */
        protected abstract int getIDPadSelect (int theme, int btnID);
        protected abstract int getIDPadDisable(int theme, int btnID);
        protected abstract int getIDColNormal (int theme, int btnID);
        protected abstract int getIDColSelect (int theme, int btnID);
        protected abstract int getIDColDisable(int theme, int btnID);
        // ********************************************************************************
     }

     /**
      * Drives four animations as a small state machine in currAni: 0 and 2 are resting states, 1
      * is entered from 0 by press, and 3 from 2. Release finishes the transition (1 to 2, 3 to 0);
      * cancel rolls it back (1 to 0, 3 to 2).
      */
     abstract class PenButton extends Button.UI implements ActiveUI
     {
        private   Context           ctx;
        /**
         * Filled by the subclass in initAnimate; active recreates all four each time it runs.
         */
        protected AnimateGraphics[] ani = new AnimateGraphics[4];
        protected int               currAni;
        /**
         * Playback position and running flag per animation, saved by deactive and restored by
         * active, so the pen looks the same after a deactive/active pair.
         */
        private   int[]             pos = new int[4];
        private   boolean[]         run = new boolean[4];
        
        /**
         * ctx must be stored before active, which hands it to initAnimate.
         */
        public void init(Context ctx, int theme)
        {
            this.ctx = ctx;
            active();
            
            // The button's parameter decides its starting state: the write tool rests in state 0,
            // every other tool in state 2.
            if ((Integer)parameter == PlayState.TOOL_ID_WRITE)
            {
                currAni = 0;
            }
            else
            {
                currAni = 2;
            }
            
            // Starting and then seeking to the full duration shows the resting animation at its
            // final frame.
            ani[  currAni].start();
            ani[  currAni].seekTo (ani[currAni].getDuration());
        }
        
        public void active()
        {
            for (int i = 0; i < ani.length; i++)
            {
                // Fresh objects are created so that initAnimate always fills empty slots after a
                // deactive.
                ani[i] = new AnimateGraphics();
            }
            
            initAnimate(ctx);
            
            // On the first call pos is all 0 and run all false, so each animation ends up stopped
            // at position 0 until init picks and seeks the resting one.
            for (int i = 0; i < ani.length; i++)
            {
                ani[i].setDither(false);
                ani[i].start();
                ani[i].seekTo   (pos[i]);
                if (run[i] == false)
                {
                    ani[i].stop();
                }
            }
        }
        
        public void deactive()
        {
            for (int i = 0; i < ani.length; i++)
            {
                pos[i] = ani[i].getCurrentPosition();
                run[i] = ani[i].isRunning();
                
                ani[i] = null;
            }
        }
        
        public boolean isActive()
        {
            return ani[0] != null;
        }
        
        /**
         * Only the resting states react; pressing during a transition (1 or 3) does nothing.
         */
        public void press()
        {
            switch (currAni)
            {
                case 0:
                    currAni = 1;
                    break;
                case 2:
                    currAni = 3;
                    break;
                default:
                    return;
            }
            ani[currAni].start();
        }

        /**
         * The next animation is seeked to the position reached by the pressed one, continuing from
         * where it is now.
         */
        public void release()
        {
            switch (currAni)
            {
                case 1:
                    currAni = 2;
                    ani[  currAni].start();
                    // For example, if ani[1] stopped at 120 ms, ani[2] resumes from 120 ms.
                    ani[  currAni].seekTo (ani[1].getCurrentPosition());
                    break;
                case 3:
                    currAni = 0;
                    ani[  currAni].start();
                    ani[  currAni].seekTo (ani[3].getCurrentPosition());
                    break;
            }
        }
        
        /**
         * Rolls back a press by playing the resting animation from the mirrored point, so the
         * reversal starts from the same visual state.
         */
        public void cancel()
        {
            switch (currAni)
            {
                case 1:
                    currAni = 0;
                    ani[  currAni].start();
                    // With ani[0] lasting 300 ms and ani[1] at 100 ms, ani[0] is sought to 200 ms,
                    // leaving 100 ms to undo 100 ms of press.
                    ani[  currAni].seekTo (ani[0].getDuration() - ani[1].getCurrentPosition());
                    break;
                case 3:
                    currAni = 2;
                    ani[  currAni].start();
                    ani[  currAni].seekTo (ani[2].getDuration() - ani[3].getCurrentPosition());
                    break;
            }
        }
        
        // iface
        protected abstract void initAnimate(Context ctx);
     }
     
     /**
      * Only the fade and highlight contract is fixed here; all drawing belongs to the subclass.
      */
     abstract class PauseButton extends Button.UI implements ActiveUI
     {
         public abstract void      highlightFadeIn (Component<?> target);
         public abstract void      highlightFadeOut();
         public abstract boolean   isHighlightFadeInStop();
         public abstract boolean   isHighlightFadeOutStop();
         public abstract void      fadeIn ();
         public abstract void      fadeOut();
         public abstract boolean   isFadeInStop ();
         public abstract boolean   isFadeOutStop();
         public abstract Paint     getFont();
     }
     
     /**
      * Paints the pause dialog over a background drawn by drawBG, either as a statistics table
      * when the parameter is a Parameter or as centered text when it is a String.
      */
     abstract class PauseDialog extends Container.UI implements ActiveUI
     {
        // data
        public static class Parameter
        {
            /**
             * time1 and time2 fill the first two rows as given; use1 and use2 are turned into text
             * for the third and fourth rows.
             */
            public boolean timeAttack;
            public String  time1;
            public String  time2;
            public int     use1;
            public int     use2;
        }
        
        private Context   ctx;
        /**
         * The same component cast to a container, so draw can inspect child 0, whose visible and
         * enabled flags start and end the display.
         */
        private Container<?> comp;
        private boolean   ready;
        /**
         * Milliseconds since the fade started: 0 hides the content, 1..499 fade in, 500 holds,
         * 500..999 fade out, and reaching 1000 wraps back to 0.
         */
        private int       time = 0;
        /**
         * Multi-line writer used only for String parameters; init fixes its alignment and line
         * width once.
         */
        private TextDrawer txt = new TextDrawer();
        
        protected Drawable hilightBG;
        protected Drawable solveIcon;
        protected Drawable hintsIcon;
        
        /**
         * Keeps a container-typed reference so draw need not cast on every frame.
         */
        @Override
        public void setComponent(Component<?> comp)
        {
            super.setComponent(comp);
            this.comp = (Container<?>)comp;
        }
        
        public void init(Context ctx, int theme)
        {
            this.ctx = ctx;
            active();
            
            // Centred both ways, so the position passed to drawText in draw is the middle of the
            // text block.
            txt.setTextHorizontalAlign(TextDrawer.HorizontalAlign.CENTER);
            txt.setTextVerticalAlign  (TextDrawer.VerticalAlign.MIDDLE );
            txt.setLineWidth(420.0f);
        }
        
        /**
         * Loads the row highlight and the two icons through the subclass's resource ids; ctx must
         * already be set by init.
         */
        public void active()
        {
            Resources res = ctx.getResources();
            
            hilightBG = res.getDrawable(getHilightBGID());
            solveIcon = res.getDrawable(getSolveIconID());
            hintsIcon = res.getDrawable(getHintsIconID());
            
            hilightBG.setDither(false);
            solveIcon.setDither(false);
            hintsIcon.setDither(false);
        }
        
        public void deactive()
        {
            hilightBG = null;
            solveIcon = null;
            hintsIcon = null;
        }
        
        public boolean isActive()
        {
            // hilightBG is the first field loaded and cleared, so it stands for all three
            // drawables.
            return hilightBG != null;
        }
        
        /**
         * Stores the size in fields inherited from the container painter; layout in draw uses
         * fixed coordinates plus getDialogOffset.
         */
        public  void  setSize(int width, int height)
        {
            this.w = width;
            this.h = height;
        }
        
        /**
         * Resets the clock so draw starts a new fade-in; it waits for isFadeInStop before
         * advancing time.
         */
        public  void  fadeIn ()
        {
            time  = 0;
            ready = false;
        }
        public  abstract void  fadeOut();
        public  abstract boolean   isFadeInStop ();
        public  abstract boolean   isFadeOutStop();
        
        @Override
        public void draw(Canvas canvas)
        {
            final int FADE_TIME = 500;
            
            // With no parameter nothing is drawn, not even the background.
            if (parameter == null) return;

            drawBG(canvas);
            
            // calculate time
            if (ready)
            {
                // Once ready, time only moves when it is already in the fade-out half, or when
                // child 0 is visible but disabled, which begins the fade-out. For example, at 500
                // with child 0 enabled the dialog holds still.
                if (time > FADE_TIME || comp.getComponent(0).isVisible() && !comp.getComponent(0).isEnable())
                {
                    // After wrapping to 0, ready stays true, so the next fade-out again waits for
                    // child 0 to become disabled.
                    time += TimeManager.getDeltaTime();
                    if (time >= FADE_TIME * 2)
                    {
                        time = 0;
                    }
                }
            }
            else
            {
                if (isFadeInStop() && time <= FADE_TIME)
                {
                    // A single frame delta of 500 ms or more is dropped rather than added, so a
                    // long stall does not skip the whole fade-in.
                    long dt = TimeManager.getDeltaTime();
                    if (dt < FADE_TIME)
                    {
                        time += dt;
                    }
                    if (time >= FADE_TIME)
                    {
                        time = FADE_TIME;
                        // ready is set only when child 0 is visible and enabled at the end of the
                        // fade-in; otherwise time sits at 500 and this check repeats each frame.
                        if (comp.getComponent(0).isVisible() && comp.getComponent(0).isEnable())
                        {
                            ready = true;
                        }
                    }
                }
            }
            // At time 0 only the background shows; this covers the first frame after fadeIn and
            // the frame after the fade-out wraps.
            if (time == 0) return;
            
            int itemsAlpha, titleAlpha;
            // Vertical shift supplied by the subclass, added to every y coordinate below.
            int offH = getDialogOffset();
            
            // Fade in: titleAlpha (title, message) ramps over the first 250 ms and itemsAlpha (items,
            // icons) over the second. At time 375, itemsAlpha = round(125 / 250 * 255) = 128 and
            // titleAlpha = 255.
            if (time < FADE_TIME)
            {
                itemsAlpha = Math.round(Math.max(time - (FADE_TIME >> 1), 0)
                        / (float)(FADE_TIME >> 1) * 255.0f);
                titleAlpha = Math.round(Math.min(time, FADE_TIME >> 1)
                        / (float)(FADE_TIME >> 1) * 255.0f);
            }
            else
            {
                // Fade out: itemsAlpha falls from 255 at 500 to 0 at 750 and is clamped to 0 after
                // that; at 625 it is 128. Title and message use the same value.
                itemsAlpha = Math.round(Math.max((FADE_TIME + (FADE_TIME >> 1)) - time, 0)
                        / (float)(FADE_TIME >> 1) * 255.0f);
                titleAlpha = itemsAlpha;
            }
            
            // ===============================
            if (parameter instanceof Parameter)
            {
                // Half the highlight width, so each bar can be drawn symmetrically about x = 240.
                int hlw = hilightBG.getIntrinsicWidth () / 2;
                int hlh = hilightBG.getIntrinsicHeight();
                Parameter para = (Parameter)parameter;
                int   i;
                // This local shadows the TextDrawer field txt inside this branch; the message
                // branch below uses the field. getText() must return at least five entries, since
                // pData needs four slots and labels[4] reads txt[4].
                String[] txt = getText();
                String[] labels = new String[txt.length];
                
                // Passing null picks the subclass's font for the table rather than for a message.
                Paint fnt = getItemsFont(null);
                Paint ttl = getTitleFont();
                
                // One fewer than the labels because labels[0] is the title and has no value.
                String[] pData = new String[labels.length - 1];
                pData[0] = para.time1;
                pData[1] = para.time2;
                pData[2] = ""+para.use1;
                pData[3] = ""+para.use2;
                
                // labels[0] is the title and labels[1..4] label the four rows beside pData[0..3]. Time
                // attack takes its first row label from txt[2] instead of txt[1].
                if (para.timeAttack)
                {
                    labels[0] = txt[0];
                    labels[1] = txt[2];
                    labels[2] = txt[3];
                    labels[3] = txt[4];
                    labels[4] = txt[4];
                }
                else
                {
                    labels[0] = txt[0];
                    labels[1] = txt[1];
                    labels[2] = txt[3];
                    labels[3] = txt[4];
                    labels[4] = txt[4];
                }
                
                // fnth is the cap height of the items font, taken from the bounds of "M" (top is
                // negative above the baseline).
                Rect rect = new Rect();
                fnt.getTextBounds("M", 0, 1, rect);
                int fnth = -rect.top;
                
                if (time < FADE_TIME)
                {
                    // During fade-in the bars widen from the centre over the first 250 ms, for
                    // example half width at time 125, while staying fully opaque; during fade-out
                    // they keep full width and fade instead.
                    hlw = Math.round(hlw *
                            (Math.min(time, FADE_TIME >> 1) /
                                    (float)(FADE_TIME >> 1)));
                    hilightBG.setAlpha(0xFF);
                    fnt.setAlpha(itemsAlpha);
                    // isFadeTitle lets a subclass keep the title opaque during both fades.
                    if (isFadeTitle()) ttl.setAlpha(titleAlpha);
                    else               ttl.setAlpha(0xFF);
                    solveIcon.setAlpha(itemsAlpha);
                    hintsIcon.setAlpha(itemsAlpha);
                }
                else
                {
                    hilightBG.setAlpha(itemsAlpha);
                    fnt.setAlpha(itemsAlpha);
                    if (isFadeTitle()) ttl.setAlpha(itemsAlpha);
                    else               ttl.setAlpha(0xFF);
                    solveIcon.setAlpha(itemsAlpha);
                    hintsIcon.setAlpha(itemsAlpha);
                }
                ttl.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labels[0], 240, offH + 71, ttl);
                // Rows start 252 px below the offset and are 48 px apart, so their tops sit at
                // offset + 252, 300, 348 and 396.
                offH += 252;
                for (i = 0; i < 4; i++, offH += 48)
                {
                    hilightBG.setBounds(240 - hlw, offH, 240 + hlw, offH + hlh);
                    hilightBG.draw     (canvas);
                    
                    fnt.setTextAlign(Paint.Align.RIGHT);
                    // Labels end at x 242 and values start at x 250, leaving a gap around the
                    // centre. The baseline (hlh + fnth) / 2 below the row top centres capital
                    // letters in the bar, e.g. 30 for a 40 px bar and a 20 px cap height.
                    canvas.drawText(labels[i + 1], 242, offH + (hlh + fnth) / 2, fnt);
                    fnt.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(pData[i], 250, offH + (hlh + fnth) / 2, fnt);
                }
                // The loop leaves offH at offset + 444; going back 96 puts it at the third row's
                // top, offset + 348.
                offH -= 96;
                
                int icw = solveIcon.getIntrinsicWidth ();
                int ich = solveIcon.getIntrinsicHeight();
                int iy;
                
                // Icons are right-aligned to end 12 px left of centre and centred vertically in
                // the bar: the hints icon on the third row (use1) and the solve icon one row lower
                // (use2).
                hintsIcon.setBounds((240 - icw) - 12, offH + (hlh - ich) / 2,
                        (240    ) - 12, offH + (hlh - ich) / 2 + ich);
                hintsIcon.draw     (canvas);
                iy  = (hlh - ich) / 2 + 48;
                solveIcon.setBounds((240 - icw) - 12, offH + iy, (240) - 12, offH + iy + ich);
                solveIcon.draw     (canvas);
            }
            else
            {
                // Any non-Parameter value is cast to String, so the parameter must be one of the
                // two types.
                String msg = (String)parameter;
                Paint fnt = getItemsFont(msg);
                fnt.setAlpha(titleAlpha);
                fnt.setTextAlign(Paint.Align.CENTER);
                // l counts lines as newlines plus one, e.g. "a\nb\nc" gives 3.
                int l = 1;

                for (int i = msg.length() - 1; i >= 0; i--)
                {
                    if (msg.charAt(i) == '\n')
                    {
                        l++;
                    }
                }
                // Beyond three lines each extra line takes 6 px off the line height: 5 lines use
                // 48 - 12 = 36 px.
                if (l > 3)
                {
                    txt.setLineHeight(48 - ((l - 3) * 6));
                }
                else
                {
                    txt.setLineHeight(48);
                }
                // Drawn centred at x 240 and 196 px below the offset, using the TextDrawer field
                // set up in init.
                txt.drawText(canvas, msg, 240, offH + 196, fnt);
            }
        }
        
        // iface
        protected abstract void    drawBG             (Canvas graph);
        /**
         * Abstract layout and look hooks for the subclass; getText must give at least five
         * strings, as the table branch reads txt[0..4].
         */
        public abstract int     getDialogWidth     ();
        public abstract int     getDialogHeight    ();
        public abstract int     getDialogOffset    ();
        protected abstract int     getSolveIconID     ();
        protected abstract int     getHintsIconID     ();
        protected abstract int     getHilightBGID     ();
        protected abstract boolean isFadeTitle        ();
        protected abstract Paint   getItemsFont       (String msg);
        protected abstract Paint   getTitleFont       ();
        protected abstract String[]getText            ();
        // ********************************************************************************
     }
     
     /**
      * Draws the board: the timer, the focus marker, the digit or note image of each cell, and the
      * correct, wrong and duplicate effects, reading cell state from the SudokuTable and from each
      * cell component's int[] parameter.
      */
     abstract class Background extends Container.UI implements ActiveUI
     {
        private Context  ctx;
        protected boolean  colorMode;
        /**
         * Extra offset for the timer, set in setSize from the dialog offset.
         */
        protected int      timeX, timeY;
        
        public void setColorMode(boolean col) { colorMode = col; }
        
        // ==================================================================================
        protected int      timeW, timeH, timeC;
        /**
         * Unlike the other image arrays, timer is not loaded in this class; init reads it right
         * after initGraphicsBG.
         */
        protected Drawable[] timer = new Drawable[11]; // index 10 is the colon
        /**
         * Each of these five arrays is indexed by cell value 0..9 and reloaded from the colour or
         * plain set by active.
         */
        private Drawable[] clue  = new Drawable[10];
        private Drawable[] grid  = new Drawable[10];
        private Drawable[] hint  = new Drawable[10];
        private Drawable[] wrng  = new Drawable[10];
        private Drawable[] note  = new Drawable[10];
        /**
         * Per-cell bitmask of the note digits already painted into bi[i][j]: bit n means note n is
         * in the bitmap. Notes 2 and 5 give (1 << 2) | (1 << 5) = 36.
         */
        private short[][ ] biVal;
        /**
         * Per-cell overlay bitmaps onto which the note digit images are composited, so a cell with
         * notes is drawn as one image.
         */
        private Drawable[][] bi;
        
        protected AnimateGraphics sele;
        /**
         * One effect instance per cell, each copied from a prototype loaded in init; corr entries
         * become null once their effect has played.
         */
        protected AnimateGraphics[][] corr;
        protected AnimateGraphics[][] wron;
        protected AnimateGraphics[][] dupl;
        private int seleW, seleH;
        private int corrW, corrH;
        private int wronW, wronH;
        protected boolean      showTime = true, showWarn = true;
        public  void         setShowTime(boolean show) { showTime = show; }
        public  void         setShowWarn(boolean show) { showWarn = show; }
        protected SudokuTable       table;
        /**
         * Must be called before init, because active fills the 9 x 9 arrays created here, and init
         * fills corr, wron and dupl cell by cell.
         */
        public  void         setTable(SudokuTable table)
        {
            int nxny = 9;
            this.table = table;
            biVal = new short[nxny][nxny];
            bi    = new Drawable[nxny][nxny];
            dupl  = new AnimateGraphics[nxny][nxny];
            wron  = new AnimateGraphics[nxny][nxny];
            corr  = new AnimateGraphics[nxny][nxny];
        }
        
        protected int    theme;
        protected Container<?> container;
        
        /**
         * Order matters: active loads the cell images, initGraphicsBG must have filled timer
         * before its sizes are read, and the effect arrays from setTable are then filled.
         */
        public void init(Context ctx, int theme)
        {
            this.ctx = ctx;
            this.theme = theme;
            active();
            
            // Timer digit width and height come from timer[0], and the colon width from timer[10].
            initGraphicsBG(ctx, theme);
            
            // animate
            timeW = timer[0].getIntrinsicWidth ();
            timeH = timer[0].getIntrinsicHeight();
            timeC = timer[10].getIntrinsicWidth();
            
            // A single selection effect, started once and advanced in drawFocus.
            sele = new AnimateGraphics();
            sele.init(ctx, getFXSelection(theme));
            sele.setDither(false);
            sele.start ();
            seleW = sele.getWidth ();
            seleH = sele.getHeight();
            
            // Each cell gets its own copy so each can play and finish on its own; the
            // correct-effect copies are not started here, drawEffectCorrect starts them when
            // needed.
            AnimateGraphics aniCorr = new AnimateGraphics();
            aniCorr.init(ctx, getFXCorrect(theme));
            aniCorr.setDither(false);
            for (int j = 0; j < corr[0].length; j++)
            {
                for (int i = 0; i < corr.length  ; i++)
                {
                    corr[i][j] = new AnimateGraphics(aniCorr);
                }
            }
            corrW = aniCorr.getWidth ();
            corrH = aniCorr.getHeight();
            
            AnimateGraphics aniWron = new AnimateGraphics();
            aniWron.init(ctx, getFXWrong(theme));
            aniWron.setDither(false);
            for (int j = 0; j < wron[0].length; j++)
            {
                for (int i = 0; i < wron.length  ; i++)
                {
                    wron[i][j] = new AnimateGraphics(aniWron);
                }
            }
            wronW = aniWron.getWidth ();
            wronH = aniWron.getHeight();
            // Wrong effects begin hidden; drawEffectWrong shows one when its cell fails.
            for (int j = 0; j < wron[0].length; j++)
            {
                for (int i = 0; i < wron.length  ; i++)
                {
                    wron[i][j].setVisible(false);
                }
            }
            
            AnimateGraphics aniDupl = new AnimateGraphics();
            aniDupl.init(ctx, getFXDuplicate(theme));
            aniDupl.setDither(false);
            // The duplicate prototype is started before copying, and drawEffectWarn only updates
            // the copies, never starts them.
            aniDupl.start();
            for (int j = 0; j < dupl[0].length; j++)
            {
                for (int i = 0; i < dupl.length  ; i++)
                {
                    dupl[i][j] = new AnimateGraphics(aniDupl);
                }
            }
        }
        
        /**
         * Loads the ten images for each of the five cell kinds from either the colour or the plain
         * set, then rebuilds empty note overlays for all 81 cells.
         */
        public void active()
        {
            Bitmap source;
            int bitW, bitH;
            int pixels[];
            Bitmap bitmap;
            
            Resources res = ctx.getResources();
            
            if (colorMode)
            {
                for (int i = 0; i < clue.length; i++)
                {
                    clue[i] = res.getDrawable(getClueColorID(theme, i));
                    grid[i] = res.getDrawable(getGridColorID(theme, i));
                    hint[i] = res.getDrawable(getHintColorID(theme, i));
                    wrng[i] = res.getDrawable(getEditColorID(theme, i));
                    note[i] = res.getDrawable(getNoteColorID(theme, i));
                }
            }
            else
            {
                for (int i = 0; i < clue.length; i++)
                {
                    clue[i] = res.getDrawable(getClueImageID(theme, i));
                    grid[i] = res.getDrawable(getGridImageID(theme, i));
                    hint[i] = res.getDrawable(getHintImageID(theme, i));
                    wrng[i] = res.getDrawable(getEditImageID(theme, i));
                    note[i] = res.getDrawable(getNoteImageID(theme, i));
                }
            }
            
            // set dither
            for (int i = 0; i < clue.length; i++)
            {
                clue[i].setDither(false);
                grid[i].setDither(false);
                hint[i].setDither(false);
                wrng[i].setDither(false);
                note[i].setDither(false);
            }
            
            // reset bitmap
            source = ((BitmapDrawable)note[0]).getBitmap();
            bitW   = source.getWidth ();
            bitH   = source.getHeight();
            // A new int array is all zeros, so each overlay starts fully transparent at the size
            // of note[0].
            pixels = new int[bitW * bitH];
            for (int j = 0; j < bi[0].length; j++)
            {
                for (int i = 0; i < bi.length  ; i++)
                {
                    // Each cell gets its own mutable ARGB bitmap, because note digits are later
                    // written into it pixel by pixel.
                    bitmap = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, bitW, 0, 0, bitW, bitH);
                    bi[i][j] = new BitmapDrawable(res, bitmap);
                    bi[i][j].setDither(false);
                    // Clearing the mask alongside the blank bitmap lets drawDigit and refreshNote
                    // paint the current notes again from the table.
                    biVal[i][j]  = 0;
                }
            }
        }
        
        /**
         * Releases the cell images and overlays, but keeps biVal and the effect animations; the
         * next active resets biVal.
         */
        public void deactive()
        {
            for (int i = 0; i < clue.length; i++)
            {
                clue[i] = null;
                grid[i] = null;
                hint[i] = null;
                wrng[i] = null;
                note[i] = null;
            }
            for (int j = 0; j < bi[0].length; j++)
            {
                for (int i = 0; i < bi.length  ; i++)
                {
                    bi[i][j] = null;
                }
            }
        }
        
        public boolean isActive()
        {
            return clue[0] != null;
        }
        
        /**
         * Adds notes that the table now has but the overlay lacks; it never removes a note, which
         * only drawDigit and clearNote do.
         */
        public void refreshNote()
        {
            int nxny = 9;
            int i, j, o;
            for (o =    container.getComponentCount()-1; o >= 0; o--)
            {
                Component<?>  comp = container.getComponent(o);
                if (comp.isFocusable())
                {
                    // component ready
                    int[] par = (int[])comp.getParameter();
                    i = par[0];
                    j = par[1];
                    int bx = comp.getX ();
                    int by = comp.getY ();
                    int bw = comp.getWidth ();
                    int bh = comp.getHeight();
                    
                    // Only cells the table marks as noted are checked, for digits 1..9.
                    if (table.isNote(i, j))
                    {
                        for (int n = 1; n <= nxny; n++)
                        {
                            final boolean old = (biVal[i][j] & (1 << n)) != 0,
                                    now = table.isNote(i, j, n);
                            Bitmap src, des;
                            int x, y;
                            
                            src = ((BitmapDrawable)note[n]).getBitmap();
                            des = ((BitmapDrawable)bi[i][j]).getBitmap();
                            // For a new note, each pixel of the note image whose alpha is not zero
                            // is copied into the overlay at the same place, so digits laid out in
                            // different parts of the cell do not overwrite each other.
                            if (!old && now)
                            {
                                biVal[i][j] |= 1 << n;
                                for (y = src.getHeight() - 1; y >= 0; y--) for (x = src.getWidth() - 1; x >= 0; x--)
                                {
                                    int ARGB = src.getPixel(x, y);
                                    if ((ARGB & 0xFF000000) != 0)
                                    {
                                        des.setPixel(x, y, ARGB);
                                    }
                                }
                                bi[i][j].setBounds(bx, by, bx + bw, by + bh);
                            }   // check different - combine
                        } // throw noted to bitmap
                    } // if i j is note
                    
                } // if is focusable
            }
        }
        
        /**
         * Empties the cell's overlay and mask at once, so any note set in the table later is
         * painted again from scratch.
         */
        public void clearNote(int i, int j)
        {
            biVal[i][j] = 0;
            ((BitmapDrawable)bi[i][j]).getBitmap().eraseColor(0);
        }
        
        public  void         setSize(int width, int height)
        {
            this.w = width;
            this.h = height;
            
            int offH = getDialogOffset();
            // When the offset is -78 or lower, the timer moves 154 px left and 4 px down;
            // otherwise it keeps its default place.
            timeX = (offH > -78) ? 0    :    -154  ;
            timeY = (offH > -78) ? 0    :    4     ;
        }
        
        /**
         * Pop-up and welcome-text hooks the subclass implements.
         */
        public  abstract void      hideWelcomeText   ();
        public  abstract void      showWelcomeText   ();
        public  abstract boolean   isWelcomeTextEnd  ();
        public  abstract boolean   isWelcomeTextShow ();
        public  abstract void      popUpLose         ();
        public  abstract void      popUpWin          ();
        public  abstract void      hidePopUp         ();
        public  abstract int  getDialogOffset   ();
        
        // *** Component ***
        @Override
        public void  setComponent(Component<?> comp)
        {
            super.setComponent(comp);
            this.container = (Container<?>)comp;
        }
        
        // *** On draw ***
        protected void drawTime(Canvas canvas)
        {
            if (showTime)
            {
                int px, py;

                // The parameter must be a TimeCounter; each of its three fields is drawn as two
                // digits, so each is expected to stay within 0..99.
                TimeCounter cntr = (TimeCounter)parameter;
                final int[] t = cntr.getLongTime();
                // Centres six digits, two colons and seven 1 px gaps in 480 px: with 20 px digits
                // and an 8 px colon, the width is 143 and px = (480 - 143) / 2 = 168.
                px = timeX + (480 - ((timeW * 6) + (timeC * 2) + 7)) / 2;
                py = timeY + 9;

                // The tens digit indexes timer by value / 10 and the units digit by value % 10.
                timer[t[0] / 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[0] / 10].draw(canvas);
                px += timeW + 1;
                timer[t[0] % 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[0] % 10].draw(canvas);
                px += timeW + 1;
                timer[10       ].setBounds(px, py, px      + timeC, py + timeH); // colon
                timer[10       ].draw(canvas);
                px += timeC + 1;
                timer[t[1] / 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[1] / 10].draw(canvas);
                px += timeW + 1;
                timer[t[1] % 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[1] % 10].draw(canvas);
                px += timeW + 1;
                timer[10       ].setBounds(px, py, px      + timeC, py + timeH); // colon
                timer[10       ].draw(canvas);

                px += timeC + 1;
                timer[t[2] / 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[2] / 10].draw(canvas);
                px += timeW + 1;
                timer[t[2] % 10].setBounds(px, py, px      + timeW, py + timeH);
                timer[t[2] % 10].draw(canvas);
            } // drawTime
        }
        
        /**
         * Advances the selection effect each frame and centres it on whichever component holds
         * focus; nothing is drawn without a focus owner.
         */
        protected void drawFocus(Canvas canvas)
        {
            // draw focus
            Component<?> focus = container.getFocusOwner();
            if (focus != null)
            {
                int bx = focus.getX     ();
                int by = focus.getY     ();
                int bw = focus.getWidth ();
                int bh = focus.getHeight();
                
                sele.update();
                // For a 50 px cell and a 70 px effect, the effect starts 10 px left of the cell.
                sele.setBounds((bx + ((bw - seleW) / 2)), (by + ((bh - seleH) / 2)), seleW, seleH);
                sele.draw(canvas);
            }
        }
        
        /**
         * Picks one image per cell in this order: an edit cell whose wrong effect is visible and
         * stopped shows its puzzle value in the wrong style; hint or correct cells use the hint
         * image; clues use the clue image; an empty cell shows its notes; anything else uses the
         * plain digit image.
         */
        protected void drawDigit(Canvas canvas)
        {
            for (int o = container.getComponentCount()-1; o >= 0; o--)
            {
                Component<?>  comp = container.getComponent(o);
                if (comp.isFocusable())
                {
                    // component ready
                    int[] par = (int[])comp.getParameter();
                    int i = par[0];
                    int j = par[1];
                    int val = table.getGrid(i, j);

                    int bx = comp.getX ();
                    int by = comp.getY ();
                    int bw = comp.getWidth ();
                    int bh = comp.getHeight();
                    
                    if (table.isEdit  (i,j) && wron[i][j].isVisible() && wron[i][j].isStop())
                    {
                        // Edit cell 
                        val = table.getPuzzle(i, j);
                        wrng[val].setBounds(bx, by, bx + bw, by + bh);
                        wrng[val].draw     (canvas);
                    }
                    else if (table.isHint(i,j) || table.isOkay(i,j))
                    {
                        // hint / okay
                        hint[val].setBounds(bx, by, bx + bw, by + bh);
                        hint[val].draw     (canvas);
                    }
                    else if (table.isClue(i,j))
                    {
                        // clue
                        clue[val].setBounds(bx, by, bx + bw, by + bh);
                        clue[val].draw     (canvas);
                    }
                    else if (val == 0)
                    {
                        // note
                        {
                            int ARGB;
                            int x;
                            int y;
                            int nxny = 9;
                            // Brings the overlay in line with the table both ways: notes that were
                            // removed have their opaque pixels cleared to transparent, and new
                            // notes are copied in.
                            for (int n = 1; n <= nxny; n++)
                            {
                                final boolean old = (biVal[i][j] & (1 << n)) != 0,
                                        now = table.isNote(i, j, n);
                                Bitmap src, des;

                                src = ((BitmapDrawable)note[n]).getBitmap();
                                des = ((BitmapDrawable)bi[i][j]).getBitmap();
                                // Removal clears every pixel that the note image covers, so two
                                // note images drawn over the same pixels would both lose them.
                                if (old && !now)
                                {
                                    biVal[i][j] &= ~(1 << n);
                                    for (y = src.getHeight() - 1; y >= 0; y--) for (x = src.getWidth() - 1; x >= 0; x--)
                                    {
                                        ARGB = src.getPixel(x, y);
                                        if ((ARGB & 0xFF000000) != 0)
                                        {
                                            des.setPixel(x, y, 0);
                                        }
                                    }
                                    bi[i][j].setBounds(bx, by, bx + bw, by + bh);
                                }
                                else if (!old && now)
                                {
                                    biVal[i][j] |= 1 << n;
                                    for (y = src.getHeight() - 1; y >= 0; y--) for (x = src.getWidth() - 1; x >= 0; x--)
                                    {
                                        ARGB = src.getPixel(x, y);
                                        if ((ARGB & 0xFF000000) != 0)
                                        {
                                            des.setPixel(x, y, ARGB);
                                        }
                                    }
                                    bi[i][j].setBounds(bx, by, bx + bw, by + bh);
                                }
                            }
                            // An empty mask means no notes, and the overlay is not drawn.
                            if (biVal[i][j] != 0)
                            {
                                bi[i][j].draw(canvas);
                            }
                        }
                    } // note
                    else
                    {
                        // digit
                        grid[val].setBounds(bx, by, bx + bw, by + bh);
                        grid[val].draw     (canvas);
                    }
                } // if is focusable
            }
        }
        
        /**
         * Plays the correct effect once over each hint or correct cell; when it reaches its full
         * duration the cell's entry is set to null, so it never plays again until init rebuilds
         * the array.
         */
        protected void drawEffectCorrect(Canvas canvas)
        {
            int o;
            int i;
            int j;
            for (o   = container.getComponentCount() - 1; o >= 0; o--)
            {
                Component<?>  comp = container.getComponent(o);
                if (comp.isFocusable())
                {
                    // component ready
                    int[] par = (int[])comp.getParameter();
                    i = par[0];
                    j = par[1];
                    
                    if (table.isHint(i, j) || table.isOkay(i, j))
                    {
                        if (corr[i][j] != null)
                        {
                            int bx, by, bw, bh;
                            
                            bx = comp.getX ();
                            by = comp.getY ();
                            bw = comp.getWidth ();
                            bh = comp.getHeight();

                            // A stopped effect is started and a running one is advanced, one step
                            // per draw.
                            if (corr[i][j].isStop())
                            {
                                corr[i][j].start();
                            }
                            else
                            {
                                corr[i][j].update();
                            }
                            corr[i][j].setBounds((bx + ((bw - corrW) / 2)), (by + ((bh - corrH) / 2)), corrW, corrH);
                            corr[i][j].draw     (canvas);
                            if (corr[i][j].getCurrentPosition() == corr[i][j].getDuration()) corr[i][j] = null;
                        }
                    }
                } // if is focusable
            }
        }
        
        /**
         * Keeps each cell's wrong effect in step with table.isFail: it is shown and started when
         * the cell starts failing, advanced while it fails, and hidden when it stops.
         */
        protected void drawEffectWrong  (Canvas canvas)
        {
            int o;
            int i;
            int j;
            for (o   = container.getComponentCount() - 1; o >= 0; o--)
            {
                Component<?>  comp = container.getComponent(o);
                if (comp.isFocusable())
                {
                    // component ready
                    int[] par = (int[])comp.getParameter();
                    i = par[0];
                    j = par[1];
                    
                    // restart request flag
                    if ((par[2] & PlayState.HILIGHT_WRONG_ANS) != 0)
                    {
                        // The flag is a one-shot request: it is cleared in the component's own
                        // parameter array, so it only restarts the effect once.
                        par[2] = (par[2] & (~PlayState.HILIGHT_WRONG_ANS));
                        wron[i][j].start();
                    }
                    // The restart above may have just run, and the effect is still checked here
                    // against the table.
                    if (wron[i][j].isVisible())
                    {
                        if (table.isFail(i, j))
                        {
                            wron[i][j].update();
                        }
                        else
                        {
                            wron[i][j].setVisible(false);
                        }
                    }
                    else
                    {
                        if (table.isFail(i, j))
                        {
                            wron[i][j].setVisible(true);
                            wron[i][j].start();
                        }
                    }
                    if (wron[i][j].isVisible())
                    {
                        int bx, by, bw, bh;
                        
                        bx = comp.getX ();
                        by = comp.getY ();
                        bw = comp.getWidth ();
                        bh = comp.getHeight();
                        
                        wron[i][j].setBounds((bx + ((bw - wronW) / 2)), (by + ((bh - wronH) / 2)), wronW, wronH);
                        wron[i][j].draw     (canvas);
                    }
                    
                } // if is focusable
            }
        }
        
        /**
         * Draws the duplicate effect over every cell whose parameter carries the duplicate flag,
         * except the focused cell and except when warnings are turned off.
         */
        protected void drawEffectWarn   (Canvas canvas)
        {
            int o;
            int i;
            int j;
            for (o   = container.getComponentCount() - 1; o >= 0; o--)
            {
                Component<?>  comp = container.getComponent(o);
                if (comp.isFocusable())
                {
                    // component ready
                    int[] par = (int[])comp.getParameter();
                    i = par[0];
                    j = par[1];
                    
                    if (showWarn && !comp.isFocusOwner())
                    {
                        int bx, by, bw, bh;
                        
                        bx = comp.getX ();
                        by = comp.getY ();
                        bw = comp.getWidth ();
                        bh = comp.getHeight();
                        
                        // draw when the duplicate flag is set
                        if ((par[2] & PlayState.HILIGHT_DUPLICATE) != 0)
                        {
                            // All cells share the timing of one started prototype, and each copy
                            // is only advanced here.
                            dupl[i][j].update();
                            dupl[i][j].setBounds(bx, by, bw, bh);
                            dupl[i][j].draw     (canvas);
                        }
                    }
                    
                } // if is focusable
            }
        }
        
        // iface
        protected abstract void    drawBG             (Canvas graph);
        /**
         * Must load timer, as init measures it right after this call.
         */
        protected abstract void    initGraphicsBG     (Context ctx, int theme);
        
        /**
         * Each image id method receives the theme and a cell value 0..9; the Image set is used
         * when colorMode is false and the Color set when it is true.
         */
        protected abstract int  getClueImageID     (int theme, int btnID);
        protected abstract int  getGridImageID     (int theme, int btnID);
        protected abstract int  getHintImageID     (int theme, int btnID);
        protected abstract int  getEditImageID     (int theme, int btnID);
        protected abstract int  getNoteImageID     (int theme, int btnID);
        protected abstract int  getClueColorID     (int theme, int btnID);
        protected abstract int  getGridColorID     (int theme, int btnID);
        protected abstract int  getHintColorID     (int theme, int btnID);
        protected abstract int  getEditColorID     (int theme, int btnID);
        protected abstract int  getNoteColorID     (int theme, int btnID);
        
        /**
         * Ids of the animations loaded in init as the selection, wrong, duplicate and correct
         * effects.
         */
        protected abstract int  getFXSelection     (int theme);
        protected abstract int  getFXWrong         (int theme);
        protected abstract int  getFXDuplicate     (int theme);
        protected abstract int  getFXCorrect       (int theme);
        // ********************************************************************************
     }
     
     // iface
    public String    getLocaleCode();
    /**
     * The strings the skin provides for the pause dialog, alongside the painter getters below.
     */
    public String[]  getPauseText  ();
    public Background   getBackground   ();
    public ToolButton   getToolButton   ();
    public NumPadButton getNumPadButton ();
    public PenButton    getPenButton    ();
    public GridButton   getGridButton   ();
    public PauseButton  getPauseButton  ();
    public PauseDialog  getPauseDialog  ();
    // ********************************************************************************
     
    public int getSoundMenuSelect();
    /**
     * Each sound getter returns an id for the given game event.
     */
    public int getSoundBackSelect();
    public int getSoundWrite     ();
    public int getSoundErase     ();
    public int getSoundWrong     ();
    public int getSoundRight     ();
    public int getSoundWinning   ();
    
    /**
     * Id of the animation used while the game is loading.
     */
    public int getLoadingAniID();
     
     // no-op implementation
     abstract class GridButton  extends Button.UI implements ActiveUI
     {
        public void      init(Context ctx, int theme) { }
        public void      active() { }
        public void      deactive() { }
        /**
         * Always reports inactive, because this painter never loads anything.
         */
        public boolean   isActive() { return false; }
        public void      draw(Canvas canvas) { }
     }
}
