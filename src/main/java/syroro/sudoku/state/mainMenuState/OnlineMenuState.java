/*
 * Runs the online submenu as a per-frame state machine: update() moves the Step value forward once
 * the dialog, button and ranking UIs report that a fade has finished, and paint() drives and draws
 * those animations. Picking one of the two options starts a worker thread. The thread asks
 * SudokuServer whether online play is available, then fetches either a puzzle table (option 0) or
 * the ranking (option 1). The thread and update() share the online* fields. connectResult() turns
 * the outcome into a PlayState, the ranking view, or a message with back or try-again buttons.
 * back() acts only in the three READY steps.
 */
package syroro.sudoku.state.mainMenuState;

import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.util.DeviceUtil;
import androidx.util.SoundManager;

import syroro.sudoku.SudokuDefine;
import syroro.sudoku.SudokuServer;
import syroro.sudoku.SudokuTable;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.PlayState;
import syroro.sudoku.ui.MainMenu;

public class OnlineMenuState extends MainMenuState.SubMenuState {
    private int sfxMenu;
    private int sfxBack;
    private String[] onlineTxt;

    private enum Step {
        NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, SELECT_IN, SELECT_OUT, RANKINGS_IN, RANKINGS_OUT, TRY_AGAINS_IN, TRY_AGAINS_OUT, WAIT_CONNECT_IN, WAIT_CONNECT_OUT, READY, READY_RANK, READY_TRY_AGAIN
    }

    private MainMenu.DialogBox popUpBGUI;
    private MainMenu.DialogButton popUpUI;
    private MainMenu.OkBackButton okBackUI;
    private MainMenu.RankingBox rankiBGUI;
    private MainMenu.OkBackButton rankBUI;

    private Container<MainMenu.DialogBox> popUpBG = new Container<MainMenu.DialogBox>();
    /**
     * Fixed roles by index: 0 and 1 are the two option buttons, 2 is a message label with no
     * listeners, and 3 (popUp.length - 1) is the back button drawn with okBackUI. While
     * connecting, popUp[0] is reused as a full-dialog status label.
     */
    private Button[] popUp = new Button[4];
    private Container<MainMenu.RankingBox> rankiBG;
    private Button rankB;

    /**
     * Preference key that counts the puzzle tables downloaded in the lite build; initVal()
     * compares it against 2.
     */
    private static final String ONLINE_LITE_N = "online_lite_n";
    private boolean canOnline;

    private String[] onlineRank;
    private SudokuTable onlineTable;
    /**
     * Availability code from SudokuServer.checkAvailable. It is -1 until the worker has answered.
     * Option 0 proceeds only on 0, and option 1 only on 1.
     */
    private int onlineAva;
    /**
     * Volatile because the worker thread clears it while update() polls it every frame.
     */
    private volatile boolean onlineConnect;

    /**
     * Index of the chosen option, taken from the pressed button's Integer parameter: 0 requests a
     * table to play, 1 requests the ranking.
     */
    private int nextStateArgs;

    private Step subStep;
    private Thread onlineThread;

    public OnlineMenuState(MainMenu mainMenuUI) {
        for (int i = 0; i < popUp.length; i++) {
            popUp[i] = new Button();
        }
        rankiBG = new Container<MainMenu.RankingBox>();
        rankB = new Button();

        popUpBGUI = mainMenuUI.getDialogBox();
        popUpUI = mainMenuUI.getDialogButton();
        okBackUI = mainMenuUI.getOkBackButton();
        rankiBGUI = mainMenuUI.getRankingBox();
        // rankBUI comes from the same getter as okBackUI, and both are initialised, activated and
        // faded separately.
        rankBUI = mainMenuUI.getOkBackButton();

        onlineTxt = mainMenuUI.getOnlineText();

        subStep = Step.NONE;

        sfxMenu = mainMenuUI.getSoundMenuSelect();
        sfxBack = mainMenuUI.getSoundBackSelect();
    }

    public int getID() {
        return MainMenuState.ID_BUTTON_ONLINE;
    }

    public void enter() {
        // Resets buttons, layout and the results of any earlier connection before the background
        // fade-in starts.
        initVal();
        popUpBGUI.fadeIn();
        subStep = Step.BG_IN;
    }

    public void init(Context context) {
        popUpBGUI.init(context);
        popUpUI.init(context);
        okBackUI.init(context);
        popUpBG.setUI(popUpBGUI);

        // Every button except the last shares popUpUI; the last button uses okBackUI, so it draws
        // in the back-button style.
        int i;
        for (i = 0; i < popUp.length - 1; i++) {
            popUp[i].setUI(popUpUI);
        }

        popUp[popUp.length - 1].setUI(okBackUI);

        rankiBGUI.init(context);
        rankBUI.init(context);
        rankiBG.setUI(rankiBGUI);
        rankB.setUI(rankBUI);

        for (i = 0; i < popUp.length; i++) {
            popUpBG.add(popUp[i]);
        }

        rankiBG.add(rankB);

        // Shared by both option buttons. It records which option was pressed and drops the
        // previous results, so the worker starts from -1/null. It also disables every button so
        // that a second press cannot start another request during the highlight.
        ActionListener popL = new ActionListener() {
            public void actionPerformed(Component<?> source) {
                nextStateArgs = (Integer) source.getParameter();
                onlineTable = null;
                onlineRank = null;
                onlineAva = -1;
                popUpUI.highlightFadeIn(source);

                for (Button pop : popUp) {
                    pop.setEnable(false);
                }

                subStep = Step.SELECT_IN;
            }
        };

        TouchListener touchL = new TouchListener() {
            public boolean touchPressed(Component<?> source, MotionEvent event) {
                // A sound plays only when the press lands inside the component; the back button
                // and the ranking back button get sfxBack, all others sfxMenu. Each callback
                // returns false.
                if (source.contains((int) event.getX(), (int) event.getY())) {
                    int sfx;
                    if (source == popUp[popUp.length - 1]
                            || source == rankB) {
                        sfx = sfxBack;
                    } else {
                        sfx = sfxMenu;
                    }

                    SoundManager.playSound(sfx);
                }
                return false;
            }

            public boolean touchReleased(Component<?> source, MotionEvent event) {
                return false;
            }

            public boolean touchDragged(Component<?> source, MotionEvent event) {
                return false;
            }

            public boolean touchCanceled(Component<?> source, MotionEvent event) {
                return false;
            }
        };

        // Only the two option buttons get the select listener; popUp[2] is a plain message label.
        for (i = 0; i < 2; i++) {
            popUp[i].addActionListener(popL);
            popUp[i].addTouchListener(touchL);
        }

        ActionListener bck = new ActionListener() {
            public void actionPerformed(Component<?> source) {
                back();
            }
        };

        popUp[popUp.length - 1].addActionListener(bck);
        rankB.addActionListener(bck);
        popUp[popUp.length - 1].addTouchListener(touchL);
        rankB.addTouchListener(touchL);
    }

    private void initVal() {
        // The non-lite build always allows online play; the lite build allows it while the stored
        // counter is below 2, so two successful downloads turn it off. This is evaluated only
        // here, on enter().
        canOnline = !SudokuDefine.lite || sPrefer.getInt(ONLINE_LITE_N, 0) < 2;

        for (int i = 0; i < popUp.length; i++) {
            popUp[i].setEnable(false);
            popUp[i].setFocusable(false);
            // Each button's parameter is its index, which popL reads back as nextStateArgs.
            popUp[i].setParameter(Integer.valueOf(i));
            popUp[i].setVisible(false);
        }

        popUp[popUp.length - 1].setParameter(null);

        if (!canOnline) {
            // When online play is blocked, option 0 carries Boolean false instead of its index.
            // update() reapplies this wherever it re-enables the buttons.
            popUp[0].setParameter(Boolean.valueOf(false));
        }

        rankB.setEnable(false);
        rankB.setFocusable(false);
        rankB.setVisible(false);

        setSubmenuOnline();

        onlineConnect = false;
        onlineThread = null;
        onlineTable = null;
        onlineRank = null;
        onlineAva = -1;
    }

    /**
     * Reactivates only the UIs that are inactive, then recenters the ranking box on x = 240 (half
     * of the 480-wide layout) and the dialog's vertical middle.
     */
    public synchronized void active() {
        if (!popUpBGUI.isActive()) {
            popUpBGUI.active();
        }
        if (!popUpUI.isActive()) {
            popUpUI.active();
        }
        if (!okBackUI.isActive()) {
            okBackUI.active();
        }
        if (!rankiBGUI.isActive()) {
            rankiBGUI.active();
        }
        if (!rankBUI.isActive()) {
            rankBUI.active();
        }
        int cx = 240;
        int cy = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() / 2;
        rankiBGUI.setParentCenter(cx, cy);
    }

    public synchronized void deactive() {
        popUpBGUI.deactive();
        popUpUI.deactive();
        okBackUI.deactive();
        rankiBGUI.deactive();
        rankBUI.deactive();
    }

    public synchronized boolean isActive() {
        return popUpBGUI.isActive();
    }

    /**
     * Lays out the default menu: two option buttons centered in the dialog, the label hidden, and
     * the back button as an icon. Also places the ranking back button.
     */
    private void setSubmenuOnline() {
        // The two rows span 96 + 144 = 240 pixels, so this centers them. With offset 100 and
        // height 400, the rows start at 180 and 324 and the last ends at 420, leaving 80 above and
        // below.
        int offY = popUpBGUI.getDialogOffset() + (popUpBGUI.getDialogHeight() - 240) / 2;
        Paint font = popUpUI.getFont();
        Rect rect = new Rect();

        for (int i = 0; i < 2; i++) {
            font
                    .getTextBounds(onlineTxt[i], 0, onlineTxt[i]
                                                               .length(), rect);

            // Button width is the text width plus 64 padding, centered in 480. For a text 200
            // wide: wT = 264, xT = 108.
            int wT = 64 + rect.right;
            int xT = (480 - wT) / 2;
            popUp[i].setBounds(xT, offY, wT, 96);
            popUp[i].setText(onlineTxt[i]);
            popUp[i].setVisible(true);
            offY += 144;
        }

        popUp[2].setBounds(0, 0, 0, 0);
        popUp[2].setText(null);
        popUp[2].setVisible(false);
        popUp[popUp.length - 1].setText(null);
        popUp[popUp.length - 1].setVisible(true);
        setBackBounds();

        int cx = 240;
        int cy = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() / 2;
        rankiBGUI.setParentCenter(cx, cy);
        int bw = rankBUI.getBackWidth();
        int bh = rankBUI.getBackHeight();
        int bx = (surfaceWidth - rankiBGUI.getDialogWidth()) / 2 + 8;
        int by = cy + rankiBGUI.getDialogHeight() / 2 - 8 - bh;
        // The ranking back button sits 8 pixels inside the ranking box's bottom-left corner. Its
        // bounds grow by 32 on every side to enlarge the touch area without moving the drawn icon.
        rankB.setBounds(bx - 32, by - 32, bw + 64, bh + 64);
        // Makes the dialog container the current background again; connectResult() switches this
        // to rankiBG for the ranking.
        currBG = popUpBG;
    }

    /**
     * A null text means the back button is drawn as an icon in the dialog's bottom-left corner,
     * inset 32, with 32 pixels of extra touch area. With text, it becomes a centered text button
     * placed one row (96) below the bottom of the label popUp[2].
     */
    private void setBackBounds() {
        String txt = popUp[popUp.length - 1].getText();

        if (txt == null) {
            int bw = rankBUI.getBackWidth();
            int bh = rankBUI.getBackHeight();
            int bx = (surfaceWidth - popUpBGUI.getDialogWidth()) / 2 + 32;
            int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight()
                    - 32 - bh;
            popUp[popUp.length - 1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
        } else {
            int offY = popUp[2].getY() + popUp[2].getHeight();
            Paint font = popUpUI.getFont();
            Rect rect = new Rect();
            font.getTextBounds(txt, 0, txt.length(), rect);

            int wT = 64 + rect.right;
            int xT = (480 - wT) / 2;
            popUp[popUp.length - 1].setBounds(xT, offY + 96, wT, 96);
        }
    }

    /**
     * In READY the whole submenu fades out. In READY_RANK the default layout is rebuilt under the
     * fading ranking box. In READY_TRY_AGAIN the buttons fade out or, when the back button carries
     * text, it is highlighted first; TRY_AGAINS_OUT finishes each case.
     */
    protected void back() {
        switch (subStep) {
            case READY:
                popUpUI.fadeOut();
                okBackUI.fadeOut();

                for (Button pop : popUp) {
                    pop.setEnable(false);
                }

                subStep = Step.ITEM_OUT;
                break;
            case READY_RANK:
                rankiBGUI.fadeOut();
                rankBUI.fadeOut();
                rankB.setEnable(false);
                popUp[popUp.length - 1].setText(null);
                setSubmenuOnline();
                subStep = Step.RANKINGS_OUT;
                break;
            case READY_TRY_AGAIN:
                for (Button pop : popUp) {
                    pop.setEnable(false);
                }

                if (popUp[popUp.length - 1].getText() == null) {
                    popUpUI.fadeOut();
                    okBackUI.fadeOut();
                } else {
                    popUpUI.highlightFadeIn(popUp[popUp.length - 1]);
                }

                subStep = Step.TRY_AGAINS_OUT;
        }
    }

    /**
     * True during every fade and while waiting for the server, which lets callers ignore input
     * until a READY step is reached.
     */
    protected boolean notReady() {
        switch (subStep) {
            case READY:
            case READY_RANK:
            case READY_TRY_AGAIN:
                return false;
        }
        return true;
    }

    /**
     * Chooses the message. Option 0 with code 1 shows onlineTxt[3], and option 1 with code 0 shows
     * onlineTxt[5]. A missing table or ranking shows onlineTxt[6]. Otherwise the option succeeded.
     * A PlayState is returned only for a successful option 0; every other path returns null and
     * sets the next step.
     */
    private GameState connectResult() {
        String txt = null;

        if (nextStateArgs == 0
                && onlineAva == 1) {
            txt = onlineTxt[3];
        } else if (nextStateArgs == 1
                && onlineAva == 0) {
            txt = onlineTxt[5];
        } else if (nextStateArgs == 0 && onlineTable == null
                || nextStateArgs == 1 && onlineRank == null) {
            txt = onlineTxt[6];
        }

        if (txt != null) {
            int i;
            for (i = 0; i < popUp.length - 1; i++) {
                popUp[i].setVisible(false);
            }

            popUp[2].setText(txt);
            popUp[2].setVisible(true);

            Button[] bs;
            int offY;

            // Compares by reference with the array element assigned above, so it matches only the
            // onlineTxt[6] branch.
            if (txt == onlineTxt[6]) {
                // The label takes the dialog height minus 240, and the two retry rows of 96 follow
                // it. With offset 100 and height 400, the label covers 100–260 and the buttons
                // start at 260 and 356.
                popUp[2].setBounds(0, popUpBGUI.getDialogOffset(), 480,
                        popUpBGUI.getDialogHeight() - 240);
                Paint font = popUpUI.getFont();
                Rect rect = new Rect();
                offY = popUp[2].getY() + popUp[2].getHeight();
                // The retry button is the option that failed, so pressing it goes back through
                // popL with the same parameter and starts a new request. The back button gets
                // onlineTxt[8] as text, which back() and TRY_AGAINS_OUT use to pick the
                // highlighted exit.
                bs = (new Button[]{
                        popUp[nextStateArgs
                                              ],
                        popUp[popUp.length - 1]});

                for (i = 0; i < 2; i++) {
                    font.getTextBounds(onlineTxt[i + 7], 0, onlineTxt[i + 7]
                                                                      .length(), rect);

                    int wT = 64 + rect.right;
                    int xT = (480 - wT) / 2;
                    bs[i].setBounds(xT, i * 96 + offY, wT, 96);
                    bs[i].setText(onlineTxt[i + 7]);
                    bs[i].setVisible(true);
                }
            } else {
                // The "not available" messages fill the whole dialog, with only the back icon
                // below.
                popUp[2].setBounds(0, popUpBGUI.getDialogOffset(), 480,
                        popUpBGUI.getDialogHeight());
                popUp[popUp.length - 1].setText(null);
                popUp[popUp.length - 1].setVisible(true);
                setBackBounds();
            }
            popUpUI.fadeIn();
            okBackUI.fadeIn();
            subStep = Step.TRY_AGAINS_IN;
        } else {
            if (nextStateArgs == 0) {
                // If the worker finished before the status label was shown, SELECT_OUT skipped it;
                // the label is shown here so the screen does not stay empty while play starts.
                if (popUp[0].getText() != onlineTxt[2]) {
                    popUp[0].setBounds(0, popUpBGUI.getDialogOffset(), 480,
                            popUpBGUI.getDialogHeight());
                    popUp[0].setParameter(Integer.valueOf(0));
                    popUp[0].setText(onlineTxt[2]);

                    popUp[0].setVisible(true);
                    for (int i = 1; i < popUp.length; i++) {
                        popUp[i].setVisible(false);
                    }

                    popUpUI.fadeIn();
                    okBackUI.fadeIn();
                }
                PlayState state = new PlayState();
                state.setTable(onlineTable, null);
                return state;
            } else {
                // The ranking container receives the fetched entries and becomes the current
                // background; RANKINGS_IN then fades in its back button.
                rankiBG.setParameter(onlineRank);
                rankB.setVisible(true);
                currBG = rankiBG;
                rankiBGUI.fadeIn();
                subStep = Step.RANKINGS_IN;
            }
        }
        return null;
    }

    /**
     * Returns this only in NONE, which holds before enter() and after the background has faded
     * out. Every other step returns null unless connectResult() produced a PlayState.
     */
    public GameState update() {
        GameState next;

        switch (subStep) {
            case NONE:
                return this;
            case BG_IN:
                if (popUpBGUI.isFadeInStop()) {
                    popUpUI.fadeIn();
                    okBackUI.fadeIn();
                    for (Button pop : popUp) {
                        pop.setVisible(true);
                    }

                    subStep = Step.ITEM_IN;
                }
                break;
            case ITEM_IN:
                // Buttons accept input only after their fade-in ends; option 0 is then limited
                // again by canOnline.
                if (popUpUI.isFadeInStop()) {
                    for (Button pop : popUp) {
                        pop.setEnable(true);
                    }

                    popUp[0].setEnable(canOnline);

                    if (!canOnline) {
                        popUp[0].setParameter(Boolean.valueOf(false));
                    }

                    subStep = Step.READY;
                }
                break;
            case BG_OUT:
                if (popUpBGUI.isFadeOutStop()) {
                    subStep = Step.NONE;
                }
                break;
            case ITEM_OUT:
                if (popUpUI.isFadeOutStop()) {
                    popUpBGUI.fadeOut();
                    for (Button pop : popUp) {
                        pop.setVisible(false);
                    }

                    subStep = Step.BG_OUT;
                }
                break;
            case SELECT_IN:
                // The worker starts only after the pressed button's highlight has finished fading
                // in, while the menu fades out around it.
                if (popUpUI.isHighlightFadeInStop()) {
                    popUpUI.highlightFadeOut();
                    popUpUI.fadeOut();
                    okBackUI.fadeOut();

                    // The worker thread writes onlineAva, onlineTable, onlineRank and
                    // onlineConnect, and update() reads them on later frames. onlineConnect is set
                    // before the worker starts, so SELECT_OUT never sees false before the request
                    // has ended.
                    onlineThread = new Thread() {
                        public void run() {
                            // A table is fetched only when option 0 gets code 0, and the ranking
                            // only when option 1 gets code 1. In every other case the worker
                            // leaves the result null.
                            onlineAva = SudokuServer.checkAvailable(DeviceUtil
                                    .getDeviceID());
                            System.out.println("onlineava" + onlineAva);
                            if (nextStateArgs == 0) {
                                if (onlineAva == 0) {
                                    onlineTable = SudokuServer.getSudokuTable();

                                    if (onlineTable != null) {
                                        // The lite counter is raised as soon as a table arrives,
                                        // before the score submission, so a failed submission
                                        // still uses up one of the two downloads.
                                        if (SudokuDefine.lite) {
                                            SharedPreferences.Editor ed = sPrefer

                                                    .edit();
                                            ed.putInt(ONLINE_LITE_N, sPrefer
                                                    .getInt(ONLINE_LITE_N, 0) + 1);
                                            ed.commit();
                                        }

                                        // If this placeholder submission fails, the table is
                                        // discarded and connectResult() shows the try-again
                                        // layout.
                                        boolean up = SudokuServer.submitScore(
                                                DeviceUtil.getDeviceID(), ".",
                                                "xx_XX", "0", 0, 0);

                                        if (!up) {
                                            onlineTable = null;
                                        }
                                    }
                                }
                            } else if (onlineAva == 1) {
                                onlineRank = SudokuServer.getRanking();
                            } else {
                                onlineRank = null;
                            }
                            // Cleared last, so when update() sees false, onlineAva and the result
                            // fields already hold their final values.
                            onlineConnect = false;
                            onlineThread = null;
                        }
                    };
                    onlineConnect = true;
                    onlineThread.start();
                    subStep = Step.SELECT_OUT;
                }
                break;
            case SELECT_OUT:
                if (popUpUI.isHighlightFadeOutStop()) {
                    // Still connecting: popUp[0] becomes a full-dialog, disabled status label
                    // (onlineTxt[2] for a table, onlineTxt[4] for the ranking). If the worker has
                    // already finished, the result is handled at once.
                    if (onlineConnect) {
                        String txt;
                        if (nextStateArgs == 0) {
                            txt = onlineTxt[2];
                        } else {
                            txt = onlineTxt[4];
                        }

                        popUp[0].setBounds(0, popUpBGUI.getDialogOffset(), 480,
                                popUpBGUI.getDialogHeight());
                        popUp[0].setEnable(false);
                        popUp[0].setParameter(Integer.valueOf(0));
                        popUp[0].setText(txt);
                        popUp[0].setVisible(true);
                        for (int i1 = 1; i1 < popUp.length; i1++) {
                            popUp[i1].setVisible(false);
                        }

                        popUpUI.fadeIn();
                        okBackUI.fadeIn();
                        subStep = Step.WAIT_CONNECT_IN;
                    } else {
                        next = connectResult();

                        if (next != null) {
                            return next;
                        }
                    }
                }
                break;
            case RANKINGS_IN:
                // The back button's fade-in starts only after the ranking box has faded in. Once
                // it ends, the dialog buttons are hidden so that only the ranking remains.
                if (rankBUI.isFadeInStop()) {
                    rankB.setEnable(true);
                    for (Button pop : popUp) {
                        pop.setVisible(false);
                    }

                    subStep = Step.READY_RANK;
                } else if (rankiBGUI.isFadeInStop()) {
                    rankBUI.fadeIn();
                }
                break;
            case RANKINGS_OUT:
                // Waits only for the ranking back button to fade out. The default layout was
                // already rebuilt in back(), and here the menu fades back in, ready for input.
                if (rankBUI.isFadeOutStop()) {
                    rankB.setVisible(false);
                    setSubmenuOnline();
                    popUpUI.fadeIn();
                    okBackUI.fadeIn();
                    for (Button pop : popUp) {
                        pop.setEnable(true);
                    }

                    popUp[0].setEnable(canOnline);

                    if (!canOnline) {
                        popUp[0].setParameter(Boolean.valueOf(false));
                    }

                    subStep = Step.READY;
                }
                break;
            case TRY_AGAINS_IN:
                if (popUpUI.isFadeInStop()) {
                    for (Button pop : popUp) {
                        // Only text buttons narrower than 480 become enabled, so full-width labels
                        // stay inert, and so do buttons that setSubmenuOnline() emptied or hid.
                        if ((pop.getText() != null) && (pop.getWidth() < 480)) {
                            pop.setEnable(true);
                        }
                    }

                    if (popUp[0].isEnable()) {
                        popUp[0].setEnable(canOnline);
                    }

                    if (!canOnline) {
                        popUp[0].setParameter(Boolean.valueOf(false));
                    }

                    // The back button is always enabled, including when it is an icon with null
                    // text.
                    popUp[popUp.length - 1].setEnable(true);
                    subStep = Step.READY_TRY_AGAIN;
                }
                break;
            case TRY_AGAINS_OUT:
                // Icon back: wait for the fade-out, then rebuild the menu. Text back: after its
                // highlight finishes, fade everything out; after the highlight fades out, clear
                // its text and rebuild the menu.
                if (popUp[popUp.length - 1].getText() == null) {
                    if (popUpUI.isFadeOutStop()) {
                        setSubmenuOnline();
                        popUpUI.fadeIn();
                        okBackUI.fadeIn();
                        subStep = Step.ITEM_IN;
                    }
                } else if (popUpUI.isHighlightFadeInStop()) {
                    popUpUI.highlightFadeOut();
                    popUpUI.fadeOut();
                    okBackUI.fadeOut();
                } else if (popUpUI.isHighlightFadeOutStop()) {
                    popUp[popUp.length - 1].setText(null);
                    setSubmenuOnline();
                    popUpUI.fadeIn();
                    okBackUI.fadeIn();
                    subStep = Step.ITEM_IN;
                }
                break;
            case WAIT_CONNECT_IN:
                // Waits for the worker and for the status label's fade-in. For the two "not
                // available" outcomes the label fades out first, so the message appears on a
                // cleared dialog.
                if (!onlineConnect) {
                    if (popUpUI.isFadeInStop()) {
                        if (nextStateArgs == 0
                                && onlineAva == 1
                                || nextStateArgs == 1
                                && onlineAva == 0) {
                            popUpUI.fadeOut();
                            okBackUI.fadeOut();
                        }

                        subStep = Step.WAIT_CONNECT_OUT;
                    }
                }
                break;
            case WAIT_CONNECT_OUT:
                // A success or failure result is handled at once, without waiting for a fade-out.
                // Only the two "not available" outcomes wait for popUpUI to finish fading out.
                if (nextStateArgs == 0
                        && onlineAva != 1
                        || nextStateArgs == 1
                        && onlineAva != 0
                        || popUpUI.isFadeOutStop()) {
                    next = connectResult();

                    if (next != null) {
                        return next;
                    }
                }

        }

        return null;
    }

    /**
     * The UIs' update() calls advance the fades and highlights that the update() state machine
     * polls; drawing them first would show each frame one step behind. The ranking container is
     * drawn last, on top of the dialog.
     */
    public void paint(Canvas canvas) {
        popUpBGUI.update();
        popUpUI.update();
        okBackUI.update();
        rankiBGUI.update();
        rankBUI.update();

        popUpBG.draw(canvas);
        popUpUI.drawHilight(canvas);
        rankiBG.draw(canvas);
    }

    /**
     * Only the two containers and their box UIs receive the new size; the buttons keep the bounds
     * given by the layout methods.
     */
    public void setSurfaceSize(int width, int height) {
        popUpBG.setSize(width, height);
        popUpBGUI.setSize(width, height);
        rankiBG.setSize(width, height);
        rankiBGUI.setSize(width, height);
    }
}
