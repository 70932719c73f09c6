/*
 * Runs the main menu's level-selection pop-up. It is a dialog with up to four level buttons and a
 * back button in the last slot: slot 0 resumes a saved game, and slots 1 to 3 start easy, medium
 * or hard. enter resets and lays out the buttons. After that, update advances a Step state machine
 * on each call, waiting on the fades of the shared MainMenu UI pieces: background in, items in,
 * ready, then either a highlight on the chosen level or items out and background out. The
 * listeners set in init only disable buttons and change subStep; the next GameState is built in
 * update once the highlight fade ends.
 */
package syroro.sudoku.state.mainMenuState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;

import syroro.sudoku.SudokuGenerator.Difficulty;
import syroro.sudoku.SudokuTable;
import syroro.sudoku.state.LoadingState;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.PlayState;
import syroro.sudoku.ui.MainMenu;

public class PlayLvMenuState extends MainMenuState.SubMenuState {
    /**
     * Phases of the pop-up animation. update moves to the next phase when a fade it waits on
     * finishes, and only READY makes notReady return false.
     */
    private enum Step { NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, SELECT_IN, SELECT_OUT, READY };
    /**
     * The container holds every button and uses the dialog box as its UI; setSubmenuPlayLv hands
     * it to the superclass through currBG.
     */
    private Container<MainMenu.DialogBox> popUpBG = new Container<MainMenu.DialogBox>();
    /**
     * Slots 0 to 3 are level buttons using the dialog-button UI, and slot 4, the last, is back
     * with the OK/back UI.
     */
    private Button[] popUp = new Button[5];
    private MainMenu.DialogBox popUpBGUI;
    private MainMenu.DialogButton popUpUI;
    private MainMenu.OkBackButton okBackUI;
    private String[] levelsTxt;
    private Step subStep;
    /**
     * Saved game found by initVal, or null when none of the three difficulties has one; null is
     * what leaves slot 0 without text and hidden.
     */
    private SudokuTable resumeTable;
    private Difficulty resumeDiff;
    /**
     * Index of the chosen level slot, read in SELECT_OUT: 0 resumes, and 1, 2 or 3 start easy,
     * medium or hard.
     */
    private int nextStateArgs;
    private int sfxMenu, sfxBack;

    public PlayLvMenuState(MainMenu mainMenuUI) {
        for (int i = 0; i < popUp.length; i++)
            popUp[i] = new Button();
        this.popUpBGUI = mainMenuUI.getDialogBox();
        this.popUpUI = mainMenuUI.getDialogButton();
        this.okBackUI = mainMenuUI.getOkBackButton();
        this.levelsTxt = mainMenuUI.getLevelsText();
        this.subStep = Step.NONE;
        this.sfxMenu = mainMenuUI.getSoundMenuSelect();
        this.sfxBack = mainMenuUI.getSoundBackSelect();
    }

    @Override
    public int getID() {
        return MainMenuState.ID_BUTTON_PLAY;
    }

    public void enter() {
        // initVal resets and lays out the buttons before the background fade begins.
        initVal();
        this.popUpBGUI.fadeIn();
        this.subStep = Step.BG_IN;
    }

    public void init(Context context) {
        this.popUpBGUI.init(context);
        this.popUpUI.init(context);
        this.okBackUI.init(context);

        this.popUpBG.setUI(this.popUpBGUI);
        // Every slot except the last gets the level-button UI.
        for (int i = 0; i < this.popUp.length - 1; i++)
            this.popUp[i].setUI(this.popUpUI);
        this.popUp[this.popUp.length - 1].setUI(this.okBackUI);
        for (int i = 0; i < this.popUp.length; i++)
            this.popUpBG.add(this.popUp[i]);

        ActionListener popL = new ActionListener() {
            public void actionPerformed(Component<?> source) {
                // The parameter is the slot index set by initVal; this listener is only attached
                // to slots 0 to 3, so it never meets the back slot's null parameter.
                PlayLvMenuState.this.nextStateArgs = (Integer) source.getParameter();
                PlayLvMenuState.this.popUpUI.highlightFadeIn(source);
                // Every button, back included, is disabled so no second choice or back can start
                // while the highlight fades in.
                for (Button pop: PlayLvMenuState.this.popUp)
                    pop.setEnable(false);
                PlayLvMenuState.this.subStep = Step.SELECT_IN;
            }
        };
        TouchListener touchL = new TouchListener() {
            public boolean touchPressed(Component<?> source, MotionEvent event) {
                // Sound plays only when the press lands inside the button: the back slot uses the
                // back sound, every other slot the menu sound.
                if (source.contains((int)event.getX(), (int)event.getY()))
                    SoundManager.playSound(source == PlayLvMenuState.this.popUp[PlayLvMenuState.this.popUp.length - 1] ?  PlayLvMenuState.this.sfxBack :  PlayLvMenuState.this.sfxMenu);
                return false;
            }
            public boolean touchReleased(Component<?> source, MotionEvent event) { return false; }
            public boolean touchDragged(Component<?> source, MotionEvent event) { return false; }
            public boolean touchCanceled(Component<?> source, MotionEvent event) { return false; }
        };
        for (int i = 0; i < this.popUp.length - 1; i++) {
            this.popUp[i].addActionListener(popL);
            this.popUp[i].addTouchListener(touchL);
        }
        this.popUp[this.popUp.length - 1].addActionListener(new ActionListener() {
           public void actionPerformed(Component<?> source) {
               PlayLvMenuState.this.back();
           }
        });
        this.popUp[this.popUp.length - 1].addTouchListener(touchL);
    }

    private void initVal() {
        // Difficulties are tried in this order and the first one with a saved table wins, so with
        // saves for both medium and hard, medium is resumed.
        Difficulty[] diffs = { Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD };
        this.resumeTable = null;
        for (Difficulty diff: diffs) {
            this.resumeTable = PlayState.getResumeTable(diff);
            if (this.resumeTable  != null) {
                this.resumeDiff = diff;
                break;
            }
        }

        // Each slot is reset to disabled, unfocusable and hidden, with its index as parameter.
        // setSubmenuPlayLv then shows the laid-out slots, and ITEM_IN enables them.
        for (int i = 0; i < this.popUp.length; i++) {
            this.popUp[i].setEnable(false);
            this.popUp[i].setFocusable(false);
            this.popUp[i].setParameter(Integer.valueOf(i));
            this.popUp[i].setVisible(false);
        }
        this.popUp[this.popUp.length - 1].setParameter(null);

        this.setSubmenuPlayLv();
    }

    public synchronized void active() {
        // Each UI is activated only when it is not already active, so repeated calls do not
        // reactivate it.
        if (!this.popUpBGUI.isActive())
            this.popUpBGUI.active();
        if (!this.popUpUI.isActive())
            this.popUpUI.active();
        if (!this.okBackUI.isActive())
            this.okBackUI.active();
    }
    public synchronized void deactive() {
        this.popUpBGUI.deactive();
        this.popUpUI.deactive();
        this.okBackUI.deactive();
    }
    public synchronized boolean isActive() {
        // Reports the dialog box's state alone, not the button UIs'.
        return (this.popUpBGUI.isActive());
    }

    private void setSubmenuPlayLv() {
        // Rows are 96 pixels high; n counts the level rows shown.
        int n = (this.resumeTable == null) ? 3 : 4;
        // The block of n rows is centred in the dialog: with a dialog height of 480 and n = 4, the
        // first row sits (480 - 384) / 2 = 48 below the dialog offset.
        int offY = this.popUpBGUI.getDialogOffset() + (this.popUpBGUI.getDialogHeight() - n * 96) / 2;
        Paint font = this.popUpUI.getFont();
        Rect rect = new Rect();

        // Without a game to resume, the first (resume) slot is laid out above the visible area.
        offY -= (n == 3) ? 96 : 0;
        // With n = 3 and a dialog height of 480, offY starts at offset + 96 - 96, so rows 1 to 3
        // take the centred positions 96, 192 and 288 below the offset. levelsTxt must not hold
        // more entries than the four level slots.
        for (int i = 0; i < this.levelsTxt.length; i++) {
            font.getTextBounds(this.levelsTxt[i], 0, this.levelsTxt[i].length(), rect);
            // Width is the text's measured right edge plus 32 pixels on each side, centred on a
            // 480-pixel width: a text 200 wide gives wT 264 and xT 108.
            int wT = rect.right + 64;
            int xT = (480 - wT) / 2;
            this.popUp[i].setBounds(xT, offY, wT, 96);
            this.popUp[i].setText(this.levelsTxt[i]);
            this.popUp[i].setVisible(true);
            offY += 96;
        }
        // Clearing the resume text is what makes update hide slot 0 in BG_IN.
        if (n == 3)
            this.popUp[0].setText(null);
        this.popUp[this.popUp.length - 1].setText(null);
        this.popUp[this.popUp.length - 1].setVisible(true);
        setBackBounds();
        this.currBG = this.popUpBG;
    }
    private void setBackBounds() {
        int bw = this.okBackUI.getBackWidth(), bh = this.okBackUI.getBackHeight();
        // The back button sits 32 pixels in from the dialog's left and bottom edges, and its
        // bounds then extend 32 pixels past its drawn size on every side.
        int bx = (this.surfaceWidth - this.popUpBGUI.getDialogWidth()) / 2 +  32;
        int by = this.popUpBGUI.getDialogOffset() + this.popUpBGUI.getDialogHeight() - 32  -  bh;
        this.popUp[this.popUp.length - 1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
    }

    protected boolean notReady() {
        return  (this.subStep != Step.READY);
    }

    protected void back() {
            // Only the button fades start here; the background fade begins in update once ITEM_OUT
            // sees them finish.
            this.popUpUI.fadeOut();
            this.okBackUI.fadeOut();
            for (Button pop: this.popUp)
                pop.setEnable(false);
            this.subStep = Step.ITEM_OUT;
    }

    public GameState update() {
        GameState state = this;
        switch (this.subStep) {
        case NONE:
            // NONE returns this state itself; SELECT_OUT returns the new state, and every other
            // step returns null.
            return (state);
        case BG_IN:
            if (this.popUpBGUI.isFadeInStop()) {
                this.popUpUI.fadeIn();
                this.okBackUI.fadeIn();
                for (Button pop: this.popUp)
                    pop.setVisible(true);
                // The loop above made slot 0 visible; it is hidden again when there is nothing to
                // resume.
                if (this.popUp[0].getText() == null)
                    this.popUp[0].setVisible(false);
                this.subStep = Step.ITEM_IN;
            }
            break;
        case BG_OUT:
            if (this.popUpBGUI.isFadeOutStop())
                this.subStep = Step.NONE;
            break;
        case ITEM_IN:
            if (this.popUpUI.isFadeInStop()) {
                // Buttons become clickable only once the item fade has finished.
                for (Button pop: this.popUp)
                    pop.setEnable(true);
                this.subStep = Step.READY;
            }
            break;
        case ITEM_OUT:
            if (this.popUpUI.isFadeOutStop()) {
                // The background fades out only after the items are gone.
                this.popUpBGUI.fadeOut();
                for (Button pop: this.popUp)
                    pop.setVisible(false);
                this.subStep = Step.BG_OUT;
            }
            break;
        case SELECT_IN:
            if (this.popUpUI.isHighlightFadeInStop())
                this.subStep = Step.SELECT_OUT;
            break;
        case SELECT_OUT:
            // subStep goes back to NONE first, so the new state is produced only once.
            this.subStep = Step.NONE;
            // Slot 0 resumes the saved game, the others start a new one.
            if (this.nextStateArgs == 0) {
                PlayState play = new PlayState();
                play.setTable(this.resumeTable, this.resumeDiff);
                state = play;
            } else {
                // Slots 1 to 3 map to easy, medium and hard.
                Difficulty diff = null;
                switch(this.nextStateArgs) {
                    case 1: diff = Difficulty.EASY; break;
                    case 2: diff = Difficulty.MEDIUM; break;
                    case 3: diff = Difficulty.HARD; break;
                }
                state = LoadingState.getLoadingState(diff, false);
            }
            return (state);
        default:
            break;
        }
        return null;
    }

    public void paint(Canvas canvas) {
        // The three UIs are updated on every paint, ahead of drawing the container and, last, the
        // selection highlight on top.
        this.popUpBGUI.update();
        this.popUpUI.update();
        this.okBackUI.update();
        this.popUpBG.draw(canvas);
        this.popUpUI.drawHilight(canvas);
    }

    public void setSurfaceSize(int width, int height) {
        // Only the container and dialog box are resized; button positions come from initVal, using
        // surfaceWidth and the dialog metrics.
        this.popUpBG.setSize(width, height);
        this.popUpBGUI.setSize(width, height);
    }
}
