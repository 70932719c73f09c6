/*
 * Shows a zooming loading animation until a puzzle of the wanted difficulty is preloaded, then
 * hands over to a PlayState. getLoadingState skips this screen when that puzzle is already ready.
 * Otherwise init starts the animation and asks the preloader to generate faster, and each update
 * polls SudokuPreloader through waitNextState. Once a PlayState is built, the animation shrinks
 * back before the state is returned and the preloader is sent back to background work. save and
 * restore carry the difficulty and arcade mode across a Bundle as small integer codes.
 */
package syroro.sudoku.state;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Component;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.SudokuState;
import syroro.sudoku.ui.Loading;

public class LoadingState extends SudokuState {
    /**
     * Shared by all instances and set by the static init. The per-state init reads the animation
     * id from it, so the static init must run first.
     */
    private static Loading loadUI;

    private static final String
            LOADING_DIFF = "loading_diff",
            LOADING_MODE = "loading_mode";

    private Difficulty diff;
    private PlayState.Arcade mode;

    private AnimateGraphics load = new AnimateGraphics();
    /**
     * PlayState chosen once a puzzle is ready. It stays null while waiting, and its being set is
     * what switches update from growing to shrinking.
     */
    private GameState nextState;
    /**
     * Drives the zoom. It grows toward 500 while waiting and falls back to 0 afterwards, and paint
     * divides it by 500 to get the scale.
     */
    private int timeCount;

    public static void init(Loading ui) {
        loadUI = ui;
    }

    public static GameState getLoadingState(Difficulty diff, boolean resume) {
        // A null difficulty always goes through the loading screen, since only waitNextState picks
        // among the ready levels.
        if (diff != null && SudokuPreloader.checkPreload(diff)) {
            PlayState play = new PlayState();
            play.loadDifficulty(diff, resume);
            return play;
        }
        LoadingState loading = new LoadingState();
        loading.loadDifficulty(diff, resume);
        return loading;
    }

    /**
     * The resume flag is not kept here; waitNextState later passes mode != null in its place.
     */
    public void loadDifficulty(Difficulty diff, boolean resume) {
        this.diff = diff;
    }

    public void setArcadeMode(PlayState.Arcade mode) {
        this.mode = mode;
    }

    @Override
    public int getID() {
        return StateManager.ID_STATE_LOADING;
    }

    @Override
    public void init(Context context) {
        nextState = null;
        timeCount = 0;
        load.init(context, loadUI.getLoadingAniID());
        load.setDither(false);
        load.start();
        
        SudokuPreloader.speedGenerate();
        
        TimeManager.init();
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

    /**
     * Codes are EASY 1, MEDIUM 2, HARD 3 and mode TIME_ATTACK 1, NINE_COLORS 2, with -1 for none;
     * restore must use the same numbers.
     */
    @Override
    public void save(Bundle map) {
        if (diff == null) {
            map.putInt(LOADING_DIFF, -1);
        }
        else switch (diff) {
            case EASY:
                map.putInt(LOADING_DIFF, 1);
                break;

            case MEDIUM:
                map.putInt(LOADING_DIFF, 2);
                break;

            case HARD:
                map.putInt(LOADING_DIFF, 3);
                break;
        }
        
        if (mode == null) {
            map.putInt(LOADING_MODE, -1);
        }
        else switch (mode) {
            case TIME_ATTACK:
                map.putInt(LOADING_MODE, 1);
                break;
                
            case NINE_COLORS:
                map.putInt(LOADING_MODE, 2);
                break;
        }
    }

    @Override
    public void restore(Bundle map) {
        SudokuPreloader.speedGenerate();
        
        // Bundle.getInt gives 0 for a missing key, so an absent entry or -1 falls to the default
        // and becomes null.
        switch (map.getInt(LOADING_DIFF)) {
            case 1:
                diff = Difficulty.EASY;
                break;

            case 2:
                diff = Difficulty.MEDIUM;
                break;

            case 3:
                diff = Difficulty.HARD;
                break;

            default:
                diff = null;
        }
        
        switch (map.getInt(LOADING_MODE)) {
            case 1:
                mode = PlayState.Arcade.TIME_ATTACK;
                break;
                
            case 2:
                mode = PlayState.Arcade.NINE_COLORS;
                break;
                
            default:
                mode = null;
        }
    }

    private void waitNextState() {
        // With no difficulty asked for, the first ready level wins, checked in the order EASY,
        // MEDIUM, HARD. If none is ready, nextState stays null and the next update tries again.
        if (diff == null) {
            if (SudokuPreloader.checkPreload(Difficulty.EASY)) {
                PlayState play = new PlayState();
                // resume is true exactly when an arcade mode is set.
                play.loadDifficulty(Difficulty.EASY, mode != null);
                play.setArcadeMode(mode);
                nextState = play;
            } else if (SudokuPreloader.checkPreload(Difficulty.MEDIUM)) {
                PlayState play = new PlayState();
                play.loadDifficulty(Difficulty.MEDIUM, mode != null);
                play.setArcadeMode(mode);
                nextState = play;
            } else if (SudokuPreloader.checkPreload(Difficulty.HARD)) {
                PlayState play = new PlayState();
                play.loadDifficulty(Difficulty.HARD, mode != null);
                play.setArcadeMode(mode);
                nextState = play;
            }
        } else if (SudokuPreloader.checkPreload(diff)) {
            PlayState play = new PlayState();
            play.loadDifficulty(diff, mode != null);
            play.setArcadeMode(mode);
            nextState = play;
        }
    }

    @Override
    public GameState update() {
        TimeManager.update();
        
        if (nextState == null) {
            // Grows by frame time and is capped at 500, so the later shrink takes at most 500. For
            // example, at 16 per frame the cap is reached on the 32nd frame.
            timeCount += TimeManager.getDeltaTime();
            if (timeCount > 500) {
                timeCount = 500;
            }
            waitNextState();
        } else {
            // wait
            timeCount -= TimeManager.getDeltaTime();
            // Only once the animation has fully shrunk is the preloader returned to background
            // work and the PlayState handed back. Returning null keeps this state.
            if (timeCount < 0) {
                timeCount = 0;
                SudokuPreloader.runBackground();
                return nextState;
            }
        }

        return null;
    }

    @Override
    public void paint(Canvas canvas) {
        canvas.drawRGB(0, 0, 0);

        final int x = surfaceWidth / 2;
        final int y = surfaceHeight / 2;

        // The scale is 0 at the start and end and 1 at the cap. For example, a timeCount of 250
        // draws the animation at half size.
        final float sc = timeCount / 500.0f;

        // Translating, scaling, then translating back scales about the surface centre rather than
        // the top-left corner.
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(sc, sc);
        canvas.translate(-x, -y);

        // The animation is advanced in paint rather than update, so it moves only as often as
        // frames are drawn.
        load.update();
        load.draw(canvas);
        
        canvas.restore();
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        super.setSurfaceSize(width, height);

        int w = load.getWidth();
        int h = load.getHeight();

        // Centres the animation at its own size. For example, a 480-wide surface and a 120-wide
        // animation give x = 180.
        load.setAllBounds((width - w) / 2, (height - h) / 2, w, h);
    }

}
