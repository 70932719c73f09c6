/*
 * Runs the main menu screen: a set of buttons over a background, plus submenu states that take
 * over input, updates and the background once a button is chosen. A press disables all buttons,
 * fades the menu out and calls doAction. Its loader thread activates the chosen SubMenuState,
 * waits for the background fade-out, enters the submenu and only then publishes it as
 * currSubState. While a submenu is current, update() polls it. A submenu that returns itself sends
 * control back to the menu or on to its next submenu. Any other returned GameState starts a screen
 * fade-out and is handed to the caller. The static init(MainMenu) must run before any instance is
 * built.
 */
package syroro.sudoku.state;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;
import androidx.util.graphics.ColorFader;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuActivity;
import syroro.sudoku.SudokuDefine;
import syroro.sudoku.SudokuState;
import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.mainMenuState.ArcadeMenuState;
import syroro.sudoku.state.mainMenuState.BonusMenuState;
import syroro.sudoku.state.mainMenuState.GuideMenuState;
import syroro.sudoku.state.mainMenuState.OnlineMenuState;
import syroro.sudoku.state.mainMenuState.PlayLvMenuState;
import syroro.sudoku.state.mainMenuState.ProfileMenuState;
import syroro.sudoku.state.mainMenuState.RateMenuState;
import syroro.sudoku.state.mainMenuState.StatsMenuState;
import syroro.sudoku.ui.MainMenu;

public class MainMenuState extends SudokuState {
    /**
     * Base for the screens opened from the main menu. Every input method returns false while
     * notReady() is true and otherwise forwards to currBG, so subclasses must assign currBG before
     * they report ready. nextSubID is set by the owning menu before enter() and read back once the
     * submenu finishes: -1 returns to the main menu, and any other value names the submenu to open
     * next.
     */
    public static abstract class SubMenuState extends SudokuState {
        protected int nextSubID;
        protected Container<?> currBG;

        public abstract void enter();

        protected abstract boolean notReady();

        protected abstract void back();

        public int getNextSubMenuID() {
            return nextSubID;
        }

        public void setNextSubMenuID(int id) {
            nextSubID = id;
        }


        @Override
        public boolean keyPressed(Component<?> source, int keyCode, KeyEvent keyEvent) {
            if (notReady())
                return false;

            return currBG.keyPressed(currBG, keyCode, keyEvent);
        }


        @Override
        public boolean keyReleased(Component<?> source, int keyCode, KeyEvent event) {
            if (notReady())
                return false;
            // Back calls back() and still forwards the release to currBG, so the background also
            // receives the key.
            if (keyCode == KeyEvent.KEYCODE_BACK)
                back();
            return currBG.keyReleased(currBG, keyCode, event);
        }

        @Override
        public boolean touchPressed(Component<?> source, MotionEvent motionEvent) {
            if (notReady())
                return false;

            return currBG.touchPressed(currBG, motionEvent);
        }


        @Override
        public boolean touchReleased(Component<?> source, MotionEvent motionEvent) {
            if (notReady())
                return false;

            return currBG.touchReleased(currBG, motionEvent);
        }


        @Override
        public boolean touchDragged(Component<?> source, MotionEvent motionEvent) {
            if (notReady())
                return false;

            return currBG.touchDragged(currBG, motionEvent);
        }


        @Override
        public boolean touchCanceled(Component<?> source, MotionEvent motionEvent) {
            if (notReady())
                return false;

            return currBG.touchCanceled(currBG, motionEvent);
        }


        /**
         * Submenus save nothing of their own; MainMenuState.save records only which submenu was
         * open.
         */
        @Override
        public void save(Bundle map) {
        }

        @Override
        public void restore(Bundle map) {
        }
    }

    private static final String MAINMENU_SUBSTATE = "mainmenu_substate";

    /**
     * Button IDs are consecutive from 0 and serve as indexes into menus and subMenuState and as
     * the action passed to doAction.
     */
    public static final int ID_BUTTON_PLAY = 0;
    public static final int ID_BUTTON_ARCADE = ID_BUTTON_PLAY + 1;
    public static final int ID_BUTTON_ONLINE = ID_BUTTON_ARCADE + 1;
    public static final int ID_BUTTON_STATS = ID_BUTTON_ONLINE + 1;
    public static final int ID_BUTTON_BONUS = ID_BUTTON_STATS + 1;
    public static final int ID_BUTTON_GUIDE = ID_BUTTON_BONUS + 1;
    public static final int ID_BUTTON_RATE = ID_BUTTON_GUIDE + 1;

    /**
     * Not a button but one past the last one. It is the index and action ID of the profile
     * submenu, which opens in place of the chosen one when no profile name is set or options fail
     * to load.
     */
    public static final int ID_BUTTON_MAX = ID_BUTTON_RATE + 1;


    /**
     * Shared UI resources for every instance, set through init(MainMenu); the constructor reads
     * from it, so that call must come first.
     */
    private static MainMenu mainMenuUI;

    public static void init(MainMenu mm) {
        mainMenuUI = mm;
    }

    private Container<MainMenu.Background> menusBG = new Container<MainMenu.Background>();
    /**
     * One button per ID from Play to Rate, seven in all.
     */
    private Button[] menus = new Button[ID_BUTTON_RATE + 1];

    private MainMenu.Background menusBGUI;
    private MainMenu.MenuButton menusUI;
    private ColorFader fadeIn;
    private ColorFader fadeOut;

    private SubMenuState[] subMenuState;
    /**
     * Written by the loader thread in doAction and read by update and the input methods, hence
     * volatile; it is null while the main buttons take input.
     */
    private volatile SubMenuState currSubState;
    private SubMenuState themeState;

    /**
     * Non-null while a submenu is loading; doAction starts no second loader until the running one
     * clears it.
     */
    private Thread preload;

    private Context context;
    private GameState nextState;

    public MainMenuState() {
        for (int i = 0; i < menus.length; ++i) {
            menus[i] = new Button();
        }

        menusBGUI = mainMenuUI.getBackground();
        menusUI = mainMenuUI.getMenuButton();

        fadeIn = new ColorFader();
        fadeOut = new ColorFader();

        // Eight slots: indexes 0 to 6 hold the button submenus, and index ID_BUTTON_MAX holds the
        // profile menu.
        subMenuState = new SubMenuState[ID_BUTTON_MAX + 1];
        subMenuState[ID_BUTTON_PLAY] = new PlayLvMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_ARCADE] = new ArcadeMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_ONLINE] = new OnlineMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_STATS] = new StatsMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_BONUS] = new BonusMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_GUIDE] = new GuideMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_RATE] = new RateMenuState(mainMenuUI);
        subMenuState[ID_BUTTON_MAX] = new ProfileMenuState(mainMenuUI);

        // May be null, which init and deactive check before using it.
        themeState = mainMenuUI.getThemeState();
    }

    @Override
    public int getID() {
        return StateManager.ID_STATE_MAINMENU;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Submenus and UI resources are initialised before the buttons are laid out, because
        // setBoundsComponent reads the button sizes from menusUI.
        for (SubMenuState s : subMenuState) {
            s.init(context);
        }
        if (themeState != null) {
            themeState.init(context);
        }
        menusBGUI.init(context);
        menusUI.init(context);
        menusBG.setUI(menusBGUI);

        for (int i = 0; i < menus.length; ++i) {
            menus[i].setUI(menusUI);
        }
        active();

        for (int i = menus.length - 1; i >= 0; --i) {
            menus[i].setFocusable(false);
            // Each button's parameter is its ID, which the action listener reads back to learn
            // which button fired.
            menus[i].setParameter(i);
            menusBG.add(menus[i]);
        }
        setBoundsComponent();

        ActionListener menuL = new ActionListener() {
            @Override
            public void actionPerformed(Component<?> source) {
                // All buttons are disabled at once so a second press cannot start another action;
                // update enables them again when the menu has faded back in.
                for (Button menu : menus) {
                    menu.setEnable(false);
                }
                menusBGUI.fadeOut();
                menusUI.fadeOut();

                int action;
                int nextSub;
                // Without a profile name, or when a theme state exists and Options.load() returns
                // false, the profile menu opens first and keeps the pressed button's ID as its
                // next submenu. For example, pressing Stats with no profile gives doAction(7, 3).
                if (Profile.getProfile().getName() != null &&
                        (mainMenuUI.getThemeStateID() == -1 || // no theme state
                        Options.load())) {
                    action = (int) source.getParameter();
                    nextSub = -1;
                } else {
                    action = ID_BUTTON_MAX;
                    nextSub = (int) source.getParameter();
                }
                doAction(action, nextSub);
            }

        };

        TouchListener touchL = new TouchListener() {
            @Override
            public boolean touchPressed(Component<?> source, MotionEvent motionEvent) {
                // The select sound plays only when the press lands inside the button, and the
                // listener returns false in every case.
                if (source.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
                    SoundManager.playSound(mainMenuUI.getSoundMenuSelect());
                return false;
            }


            @Override
            public boolean touchReleased(Component<?> source, MotionEvent motionEvent) {
                return false;
            }


            @Override
            public boolean touchDragged(Component<?> source, MotionEvent motionEvent) {
                return false;
            }


            @Override
            public boolean touchCanceled(Component<?> source, MotionEvent motionEvent) {
                return false;
            }
        };


        for (Button menu : menus) {
            menu.addActionListener(menuL);
            menu.addTouchListener(touchL);
        }

        // fadeIn moves its first component from 255 to 0 and fadeOut moves it the other way, each
        // over a duration of 500. Only fadeIn starts here; update starts fadeOut when a submenu
        // returns another game state.
        fadeIn.setStart(255, 0, 0, 0);
        fadeIn.setStop(0, 0, 0, 0);
        fadeIn.setDuration(500);

        fadeOut.setStart(0, 0, 0, 0);
        fadeOut.setStop(255, 0, 0, 0);
        fadeOut.setDuration(500);

        fadeIn.start();

        TimeManager.init();
    }

    @Override
    public synchronized void active() {
        // The checks avoid reactivating UI that is already active; a current submenu is
        // reactivated and given the surface size again.
        if (!menusBGUI.isActive()) {
            menusBGUI.active();
        }
        if (!menusUI.isActive()) {
            menusUI.active();
        }

        if (currSubState != null && !currSubState.isActive()) {
            currSubState.active();
            currSubState.setSurfaceSize(surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public synchronized void deactive() {
        menusBGUI.deactive();
        menusUI.deactive();

        for (SubMenuState s : subMenuState) {
            s.deactive();
        }

        if (themeState != null) {
            themeState.deactive();
        }
    }

    @Override
    public synchronized boolean isActive() {
        // Activity is judged by the background UI alone.
        return menusBGUI.isActive();
    }

    private void doAction(final int action, final int nextSub) {

        // Guide hides the logo, and update shows it again when Guide returns to the menu.
        if (action == ID_BUTTON_GUIDE) {
            menusBGUI.hideLogo();
        }

        if (preload == null) {
            preload = new Thread("LoadSubMenuThread") {

                @Override
                public void run() {
                    SubMenuState subMenu;
                    // An action equal to the theme state ID selects themeState; any other action
                    // indexes subMenuState, so it must lie between 0 and ID_BUTTON_MAX.
                    if (action == mainMenuUI.getThemeStateID())
                        subMenu = themeState;
                    else
                        subMenu = subMenuState[action];
                    if (!subMenu.isActive()) {
                        subMenu.active();
                    }


                    // Spins until the background fade-out finishes, so the submenu is entered only
                    // after the main menu has gone.
                    while (!menusBGUI.isFadeOutStop()) {
                    }

                    subMenu.setNextSubMenuID(nextSub);
                    subMenu.setSurfaceSize(surfaceWidth, surfaceHeight);
                    subMenu.enter();

                    // preload is cleared first, so a submenu that ends at once can start the
                    // next one.
                    preload = null;

                    // Published last, so update and input reach the submenu only after enter() has
                    // run.
                    currSubState = subMenu;

                    // The background container holds the current submenu as its parameter;
                    // clearCurrentSub sets it back to null.
                    menusBG.setParameter(currSubState);
                }
            };
            preload.start();
        }
    }

    private void setBoundsComponent() {
        // Play
        int bw = menusUI.getWidth(ID_BUTTON_PLAY);
        int bh = menusUI.getHeight(ID_BUTTON_PLAY);
        // Each hit box is 64 taller than its image, with 32 added above and 32 below. For Play on
        // a 480x800 surface with a 100x40 image, bx = 360 and by = 565, which gives bounds (360,
        // 533, 100, 104). Positions are measured from the right or bottom edge or from a fixed x,
        // so they move with the surface size.
        int bx = surfaceWidth - 20 - bw;
        int by = surfaceHeight - 195 - bh;
        menus[ID_BUTTON_PLAY].setBounds(bx, by - 32, bw, bh + 64);

        // Arcade
        bw = menusUI.getWidth(ID_BUTTON_ARCADE);
        bh = menusUI.getHeight(ID_BUTTON_ARCADE);
        bx = 243;
        by = surfaceHeight - 97 - bh;
        menus[ID_BUTTON_ARCADE].setBounds(bx, by - 32, bw, bh + 64);

        // Online
        bw = menusUI.getWidth(ID_BUTTON_ONLINE);
        bh = menusUI.getHeight(ID_BUTTON_ONLINE);
        bx = 16;
        by = surfaceHeight - 112;
        menus[ID_BUTTON_ONLINE].setBounds(bx, by - 32, bw, bh + 64);
        // Stats
        bw = menusUI.getWidth(ID_BUTTON_STATS);
        bh = menusUI.getHeight(ID_BUTTON_STATS);
        // Stats is centred horizontally on x = 212.
        bx = 212 - bw / 2;
        by = surfaceHeight - 305;
        menus[ID_BUTTON_STATS].setBounds(bx, by - 32, bw, bh + 64);

        // Bonus
        bw = menusUI.getWidth(ID_BUTTON_BONUS);
        bh = menusUI.getHeight(ID_BUTTON_BONUS);
        bx = surfaceWidth - 27 - bw;
        by = surfaceHeight - 316 - bh;
        menus[ID_BUTTON_BONUS].setBounds(bx, by - 32, bw, bh + 64);

        //Guide
        bw = menusUI.getWidth(ID_BUTTON_GUIDE);
        bh = menusUI.getHeight(ID_BUTTON_GUIDE);
        bx = 5;
        by = surfaceHeight - 428;
        menus[ID_BUTTON_GUIDE].setBounds(bx, by - 32, bw, bh + 64);
    }


    @Override
    public boolean keyPressed(Component<?> source, int keyCode, KeyEvent keyEvent) {
        return currSubState != null ?
                currSubState.keyPressed(source, keyCode, keyEvent) : menusBG.keyPressed(menusBG, keyCode, keyEvent);
    }


    @Override
    public boolean keyReleased(Component<?> source, int keyCode, KeyEvent keyEvent) {
        if (currSubState != null) {
            return currSubState.keyReleased(source, keyCode, keyEvent);
        } else {
            // Back on the main menu asks before quitting. Yes calls SudokuActivity.exit(), No only
            // closes the dialog, and the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                new AlertDialog.Builder(context).setNegativeButton(mainMenuUI.getStringOptionNo(), null).setPositiveButton(mainMenuUI.getStringOptionYes(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SudokuActivity.exit();
                            }
                        }).
                        setMessage(mainMenuUI.getStringQuitMessage()).
                        setTitle(mainMenuUI.getStringQuitTitle()).
                        show();
                return true;
            } else {
                return menusBG.keyReleased(menusBG, keyCode, keyEvent);
            }
        }
    }


    @Override
    public boolean touchPressed(Component<?> source, MotionEvent motionEvent) {
        return currSubState != null ?
                currSubState.touchPressed(source, motionEvent) : menusBG.touchPressed(menusBG, motionEvent);
    }


    @Override
    public boolean touchReleased(Component<?> source, MotionEvent motionEvent) {
        return currSubState != null ?
                currSubState.touchReleased(source, motionEvent) : menusBG.touchReleased(menusBG, motionEvent);
    }


    @Override
    public boolean touchDragged(Component<?> source, MotionEvent motionEvent) {
        return currSubState != null ?
                currSubState.touchDragged(source, motionEvent) : menusBG.touchDragged(menusBG, motionEvent);
    }


    @Override
    public boolean touchCanceled(Component<?> source, MotionEvent motionEvent) {
        return currSubState != null ?
                currSubState.touchCanceled(source, motionEvent) : menusBG.touchCanceled(menusBG, motionEvent);
    }


    @Override
    public void save(Bundle map) {
        // -1 means no submenu. The profile menu is also stored as -1, so restore never reopens it.
        if (currSubState == null) {
            map.putInt(MAINMENU_SUBSTATE, -1);
        } else {
            int id = currSubState.getID();
            if (id == ID_BUTTON_MAX) {
                id = -1;
            }
            map.putInt(MAINMENU_SUBSTATE, id);
        }
    }


    @Override
    public void restore(Bundle map) {
        int id = map.getInt(MAINMENU_SUBSTATE);
        // Restoring a submenu replays a button press: the buttons are disabled, the menu fades out
        // and the submenu loads with no follow-up submenu.
        if (id != -1) {
            // setSurfaceSize activates the UI and lays out the buttons before loading begins.
            setSurfaceSize(surfaceWidth, surfaceHeight);
            for (Button menu : menus) {
                menu.setEnable(false);
            }
            menusBGUI.fadeOut();
            menusUI.fadeOut();

            doAction(id, -1);
        }
    }


    private void clearCurrentSub() {
        currSubState.deactive();
        currSubState = null;
        menusBG.setParameter(null);
        System.gc();
    }


    @Override
    public GameState update() {
        TimeManager.update();
        fadeIn.fade();
        fadeOut.fade();
        GameState next = null;
        // A pending rate request opens the rate submenu once the opening fade-in has ended. The
        // flag is then cleared and the option saved, so the request is not repeated.
        if (fadeIn.isFadeEnd() && SudokuDefine.needShowRateDialog) {
            menusBGUI.fadeOut();
            menusUI.fadeOut();
            doAction(ID_BUTTON_RATE, -1);
            SudokuDefine.needShowRateDialog = false;
            Options opt = Options.getOptions();
            opt.setNeedRate(false);
            Options.save();
        } else if (fadeOut.isFadeEnd()) {
            next = nextState;
        } else {

            if (currSubState == null) {
                // All buttons are enabled and disabled together, so menus[0] stands for all of
                // them; they return once the background has faded in.
                if (!menus[0].isEnable() &&
                        menusBGUI.isFadeInStop()) {
                    for (Button b : menus) {
                        b.setEnable(true);
                    }
                }
            } else if (nextState == null) {
                GameState subResult = currSubState.update();
                if (subResult != null) {
                    // A submenu that returns itself has finished. Any other non-null result is a
                    // new game state to switch to after the fade-out.
                    if (subResult == currSubState) {
                        int nextSub = currSubState.getNextSubMenuID();
                        if (nextSub == -1) {
                            menusBGUI.fadeIn();
                            menusUI.fadeIn();
                            if (currSubState == subMenuState[ID_BUTTON_GUIDE]) {
                                menusBGUI.showLogo();
                            }
                            clearCurrentSub();
                        } else {
                            final SubMenuState lastCurr = currSubState;
                            clearCurrentSub();
                            final int themeStateID = mainMenuUI.getThemeStateID();
                            // Leaving the profile menu with a theme state present and options not
                            // loaded opens the theme state, which keeps nextSub as its own
                            // follow-up. A target that is the theme or profile menu receives the
                            // finished submenu's ID as its follow-up, and any other target opens
                            // with none.
                            if (lastCurr instanceof ProfileMenuState &&
                                    nextSub != -1 &&
                                    themeStateID != -1 &&
                                    !Options.load())
                                doAction(themeStateID, nextSub);
                            else if (nextSub == mainMenuUI.getThemeStateID() || nextSub == ID_BUTTON_MAX) {
                                doAction(nextSub, lastCurr.getID());
                            } else
                                doAction(nextSub, -1);
                        }
                    } else {
                        fadeOut.start();
                        nextState = subResult;
                    }
                }

            }

            menusBGUI.update();
            menusUI.update();
        }
        return next;
    }


    @Override
    public void paint(Canvas canvas) {
        // The screen is cleared to black, then the background container and its buttons are drawn,
        // then both fade overlays on top.
        canvas.drawRGB(0, 0, 0);
        menusBG.draw(canvas);

        fadeIn.draw(canvas);
        fadeOut.draw(canvas);
    }


    @Override
    public void setSurfaceSize(int width, int height) {
        // active() and setBoundsComponent read surfaceWidth and surfaceHeight, so they run after
        // the super call.
        super.setSurfaceSize(width, height);

        active();
        menusBG.setSize(width, height);
        menusBGUI.setSize(width, height);
        setBoundsComponent();
    }

}
