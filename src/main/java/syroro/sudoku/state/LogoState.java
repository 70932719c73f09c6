/*
 * Plays the startup logo sequence, then moves to the main menu with music. init reads a raw text
 * list of drawable names, turning plain entries into images and "-ani" entries into prebuilt
 * animations. initAnimate then builds slot 0 as a backdrop from the first entry, lasting as long
 * as all the other logos together, and the other slots are shown one after another. update starts
 * each logo when the previous one stops and seeks the backdrop to keep it in step. Nothing
 * advances until setSurfaceSize has started the backdrop.
 */
package syroro.sudoku.state;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Component;
import androidx.util.SoundManager;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuDefine;
import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.SudokuState;
import syroro.sudoku.ui.Logo;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class LogoState extends SudokuState {
    private static int logoListID = 0;
    private static int logoSfxID = 0;

    /**
     * Each plain image logo lasts fadeTime + showTime + fadeTime, which is 2000 with these values.
     */
    private static int fadeTime = 500, showTime = 1000;

    private List<Object> logos = new ArrayList<Object>();
    private AnimateGraphics[] anis;
    private int currentLogo;

    private boolean started;

    /**
     * Backdrop position at which the current logo began. Each advance adds the finished logo's
     * duration and seeks the backdrop there.
     */
    private int startTime = 0;

    public static void init(Logo ui) {
        logoListID = ui.getLogoListID();
        logoSfxID = ui.getLogoSoundFX();
    }

    @Override
    public int getID() {
        return StateManager.ID_STATE_LOGO;
    }

    @Override
    public void init(Context context) {
        Resources res = context.getResources();
        String pkName = context.getPackageName();
        InputStreamReader reader =
                new InputStreamReader(res.openRawResource(logoListID));
        LineNumberReader lineReader = new LineNumberReader(reader);

        try {
            String line = lineReader.readLine();
            // Reading stops at the end of the resource or at the first empty line. Any exception
            // also ends it, and the logos read so far are kept.
            while (line != null && line.length() > 0) {
                int id;

                if (line.indexOf("-ani") == -1) {
                    id = res.getIdentifier("@" + line, "drawable", pkName);
                    logos.add(res.getDrawable(id));
                } else {
                    AnimateGraphics ani = new AnimateGraphics();
                    // For animation entries, only the first whitespace-separated word is the
                    // resource name; the rest of the line is ignored.
                    id =
                            res.getIdentifier("@" + line.split("\\s+")[0],
                                    "drawable", pkName);
                    ani.init(context, id, true);
                    logos.add(ani);
                }

                line = lineReader.readLine();
            }
            lineReader.close();
        } catch (Exception e) {
        }

        initAnimate(context);
        TimeManager.init();
    }

    private void initAnimate(Context context) {
        anis = new AnimateGraphics[logos.size()];
        currentLogo = 0;

        anis[0] = new AnimateGraphics();
        Object      logo0   = logos.get(0);
        // Sums every entry's length, then takes off one image slot, since the backdrop's own entry
        // is not shown as a logo. For example, three images give 6000 - 2000 = 4000.
        int         logo0Time = 0;
        for (Object logo : logos) {
            if (logo instanceof Drawable) {
                logo0Time += (fadeTime * 2 + showTime); 
            } else {
                logo0Time += ((AnimateGraphics)logo).getDuration();
            }
        }
        logo0Time -= (fadeTime * 2 + showTime);
        // Five segments lasting 500, fadeTime, logo0Time, fadeTime and 500. update waits for the
        // first two to end before starting logo 1, so the long middle segment spans the later
        // logos.
        anis[0].add((Drawable)logo0, 500, 0.0f);
        anis[0].add((Drawable)logo0, fadeTime, 0.0f);
        anis[0].add((Drawable)logo0, logo0Time, 1.0f);
        anis[0].add((Drawable)logo0, fadeTime, 1.0f);
        anis[0].add((Drawable)logo0, 500, 0.0f);
        anis[0].build(context);

        for (int i = 1; i < logos.size(); i++) {
            Object logo = logos.get(i);

            if (logo instanceof Drawable) {
                anis[i] = new AnimateGraphics();
                // Each image logo gets segments of fadeTime, showTime and fadeTime plus a
                // zero-length closing segment, 2000 in all.
                anis[i].add((Drawable)logo, fadeTime, 0.0f);
                anis[i].add((Drawable)logo, showTime, 1.0f);
                anis[i].add((Drawable)logo, fadeTime, 1.0f);
                anis[i].add((Drawable)logo, 0, 0.0f);
                
                anis[i].build(context);
            } else {
                // Animation entries are used as init built them, without rewrapping.
                anis[i] = (AnimateGraphics)logo;
            }
        }
    }

    @Override
    public void active() {
    }

    @Override
    public void deactive() {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent e) {
        return false;
    }

    @Override
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent e) {
        return false;
    }

    @Override
    public boolean touchPressed(Component<?> source, MotionEvent e) {
        return false;
    }

    @Override
    public boolean touchReleased(Component<?> source, MotionEvent e) {
        return false;
    }

    @Override
    public boolean touchDragged(Component<?> source, MotionEvent e) {
        return false;
    }

    @Override
    public boolean touchCanceled(Component<?> source, MotionEvent e) {
        return false;
    }

    @Override
    public void save(Bundle map) {
    }

    @Override
    public void restore(Bundle map) {
    }

    @Override
    public void resume() {
        // Only the preloader is resumed here.
        SudokuPreloader.resume();
    }

    @Override
    public GameState update() {
        TimeManager.update();
        
        // Every animation is updated each frame, including ones not yet started. The backdrop's
        // position is what drives the first advance.
        for (int i = 0; i < anis.length; i++) {
            anis[i].update();
        }

        if (currentLogo == 0) {
            // At 500 + fadeTime the backdrop has finished its opening segments. Seeking to exactly
            // that point drops any overshoot from frame timing before logo 1 starts with the sound
            // effect.
            if (anis[0].getCurrentPosition() >= fadeTime + 500) {
                startTime = 500 + fadeTime;
                anis[0].seekTo(startTime);
                
                currentLogo++;
                anis[currentLogo].start();
                SoundManager.playSound(logoSfxID);
            }
        } else if (anis[currentLogo].isStop() && currentLogo < anis.length - 1) {
           // The last logo never triggers an advance. The backdrop is seeked to the sum of
           // durations so far; for example, 1000 + 2000 = 3000 after a first image logo.
           startTime += anis[currentLogo].getDuration();
           anis[0].seekTo(startTime);
            
            currentLogo++;
            anis[currentLogo].start();
        }

        // The sequence ends when the backdrop stops, not the last logo. Until the first surface
        // size has started it, the backdrop is stopped too, so the state waits for that.
        if (started && anis[0].isStop()) {
            SoundManager.playMusic(SudokuDefine.musicID, true);
            return new MainMenuState();
        }

        return null;
    }

    @Override
    public void paint(Canvas canvas) {
        canvas.drawRGB(0, 0, 0);
        // The backdrop is drawn first, then the logos on top in list order.
        for (int i = 0; i < anis.length; i++) {
            anis[i].draw(canvas);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        super.setSurfaceSize(width, height);
        // Only the first surface size starts the backdrop; later size changes just lay out the
        // bounds again.
        if (!started) {
            started = true;
            anis[0].start();
        }

        // The backdrop fills the surface, and every other slot is centred at its own size. For
        // example, a 200-wide logo on a 480-wide surface sits at x = 140.
        anis[0].setBounds(0, 0, width, height);
        for (int i = 1; i < anis.length; i++) {
            int w = anis[i].getWidth();
            int h = anis[i].getHeight();
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            anis[i].setAllBounds(x, y, w, h);
        }
    }
}
