/*
 * Runs the main menu's profile-name pop-up. An on-screen keyboard of letters, space and backspace
 * edits a name of at most eight characters; OK saves it to the player profile, while back leaves
 * without saving. init must run before enter, because it builds the popUp array that initVal
 * walks: keyboard keys first, then OK, then back. As in the level menu, update steps through Step
 * as the shared UI fades finish. The keyboard listener copies each edit into the String array held
 * as the container's parameter, and getID and back both use goBackTo, which initVal derives from
 * the stored name.
 */
package syroro.sudoku.state.mainMenuState;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.ButtonGroup;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.Keyboard;
import androidx.ui.event.ActionListener;
import androidx.ui.event.TouchListener;
import androidx.util.SoundManager;

import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.ui.MainMenu;

public class ProfileMenuState extends MainMenuState.SubMenuState {
    private enum Step { NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, READY };
    private Container<MainMenu.ProfileBox> popUpBG = new Container<MainMenu.ProfileBox>();
    private Button[] popUp;
    private MainMenu.ProfileBox popUpBGUI;
    private MainMenu.KeyboardButton popUpUI;
    private MainMenu.OkBackButton okBackUI;
    private String[] profileTx;
    private Step subStep;
    private Keyboard keyBoard;
    /**
     * Set to -1 when the stored name is empty, when nextSubID is ID_BUTTON_MAX, or when a theme
     * state ID is set and Options.load returns false; otherwise it is nextSubID as it was on
     * entry.
     */
    private int goBackTo;
    /**
     * Name being edited; initVal makes it non-null, and the keyboard listener keeps it to eight
     * characters.
     */
    private String name;
    private int themeStateID;
    private int sfxMenu, sfxBack, sfxWarn;

    public ProfileMenuState(MainMenu mainMenuUI) {
        this.popUpBGUI = mainMenuUI.getProfileBox();
        this.popUpUI = mainMenuUI.getKeyboardButton();
        this.okBackUI = mainMenuUI.getOkBackButton();
        this.profileTx = mainMenuUI.getProfileText();
        this.subStep = Step.NONE;

        this.keyBoard = new Keyboard(new ActionListener() {
            public void actionPerformed(Component<?> source) {
                // Each key's parameter is its character; '\b' is the backspace key at the end of
                // the last row.
                char ch = (Character) source.getParameter();
                // Backspace on an empty name, or a ninth character, plays the warning sound and
                // leaves the name unchanged.
                if (ch == '\b') {
                    if (ProfileMenuState.this.name.length() > 0)
                        ProfileMenuState.this.name = ProfileMenuState.this.name.substring(0, ProfileMenuState.this.name.length() - 1);
                    else
                        SoundManager.playSound(ProfileMenuState.this.sfxWarn);
                } else {
                    // Names are limited to 8 characters.
                    if (ProfileMenuState.this.name.length() < 8)
                        ProfileMenuState.this.name += ch;
                    else
                        SoundManager.playSound(ProfileMenuState.this.sfxWarn);
                }
                ((String[]) ProfileMenuState.this.popUpBG.getParameter())[1] = ProfileMenuState.this.name;
                // Slot 1 of the container's parameter array now holds the new name, and validateOK
                // keeps OK enabled only while that name is non-empty.
                ProfileMenuState.this.validateOK();
            }
        });
        // Keys are 58 by 66 pixels, and the four rows of seven make 28 keys: A to Z, space and
        // backspace.
        this.keyBoard.setButtonSize(58, 66);
        this.keyBoard.setUI(this.popUpUI);
        this.keyBoard.add(new char[] {'A', 'B', 'C', 'D', 'E', 'F', 'G'});
        this.keyBoard.add(new char[] {'H', 'I', 'J', 'K', 'L', 'M', 'N'});
        this.keyBoard.add(new char[] {'O', 'P', 'Q', 'R', 'S', 'T', 'U'});
        this.keyBoard.add(new char[] {'V', 'W', 'X', 'Y', 'Z', ' ', '\b'});

        this.themeStateID = mainMenuUI.getThemeStateID();
        this.sfxMenu = mainMenuUI.getSoundMenuSelect();
        this.sfxBack = mainMenuUI.getSoundBackSelect();
        this.sfxWarn = mainMenuUI.getSoundWarnSelect();
    }

    @Override
    public int getID() {
        return this.goBackTo;
    }

    public void enter() {
        initVal();
        this.popUpBGUI.fadeIn();
        this.subStep = Step.BG_IN;
    }

    public void init(Context context) {
        Button[] keys = this.keyBoard.getButtons();
        ButtonGroup grp = new ButtonGroup();
        for (Button key: keys)
            grp.add(key);
        // Keyboard keys followed by the OK and back buttons.
        this.popUp = new Button[keys.length + 2];
        int i = 0;
        for ( ; i < keys.length; i++)
            this.popUp[i] = keys[i];
        this.popUp[keys.length + 0] = new Button();
        this.popUp[keys.length + 1] = new Button();

        this.popUpBGUI.init(context);
        this.popUpUI.init(context);
        this.okBackUI.init(context);
        this.popUpBG.setUI( this.popUpBGUI );
        // Keys use the keyboard UI; the last two slots, OK and back, use the OK/back UI.
        for (i = 0; i < this.popUp.length - 2; i++)
            this.popUp[i].setUI(this.popUpUI);
        this.popUp[this.popUp.length - 2].setUI(this.okBackUI);
        this.popUp[this.popUp.length - 1].setUI(this.okBackUI);
        // Buttons are added to the container from back down to the first key, the reverse of the
        // array order.
        for (i = this.popUp.length - 1; i >= 0; i--)
            this.popUpBG.add(this.popUp[i]);

        TouchListener touchL = new TouchListener() {
            public boolean touchPressed(Component<?> source, MotionEvent event) {
                // The back button alone plays the back sound; OK and every key play the menu
                // sound, and only when the press is inside the button.
                if (source.contains((int)event.getX(), (int)event.getY()))
                    SoundManager.playSound(source == ProfileMenuState.this.popUp[ProfileMenuState.this.popUp.length - 1] ?  ProfileMenuState.this.sfxBack :  ProfileMenuState.this.sfxMenu);
                return false;
            }
            public boolean touchReleased(Component<?> source, MotionEvent event) { return false; }
            public boolean touchDragged(Component<?> source, MotionEvent event) { return false; }
            public boolean touchCanceled(Component<?> source, MotionEvent event) { return false; }
        };
        for (i = 0; i < this.popUp.length; i++)
            this.popUp[i].addTouchListener(touchL);
        this.popUp[this.popUp.length - 2].addActionListener(new ActionListener() {
            public void actionPerformed(Component<?> source) {
                // Presses are ignored unless READY, so a press during a fade does nothing.
                if (ProfileMenuState.this.subStep != Step.READY)
                    return;
                ProfileMenuState.this.popUpUI.fadeOut();
                ProfileMenuState.this.okBackUI.fadeOut();
                for (Button pop: ProfileMenuState.this.popUp)
                    pop.setEnable(false);
                // validateOK refreshes OK's enabled flag and parameter from the name after the
                // loop above disabled it.
                ProfileMenuState.this.validateOK();
                ProfileMenuState.this.subStep = Step.ITEM_OUT;

                // Only OK writes the name into the profile and saves it; back leaves the profile
                // unchanged.
                Profile.getProfile().setName(ProfileMenuState.this.name);
                Profile.save();
            }
        });
        this.popUp[this.popUp.length - 1].addActionListener(new ActionListener() {
           public void actionPerformed(Component<?> source) {
               ProfileMenuState.this.back();
           }
        });
    }

    private void initVal() {
        // popUp is created in init, so this loop needs init to have run first.
        for (int i = 0; i < this.popUp.length; i++) {
            this.popUp[i].setEnable(false);
            this.popUp[i].setVisible(false);
        }
        this.popUp[this.popUp.length - 1].setParameter(null);

        this.name = Profile.getProfile().getName();
        // A missing profile name is treated as empty.
        if (this.name == null)
            this.name = "";
        this.goBackTo = (this.name.length() == 0) ? -1 : this.nextSubID;
        // Options.load is only called when themeStateID is not -1, because of the short-circuit.
        if (this.goBackTo == MainMenuState.ID_BUTTON_MAX || (this.themeStateID != -1 && !Options.load()))
            this.goBackTo = -1;
        this.validateOK();

        // Slot 0 holds profileTx[0] and slot 1 the live name; the keyboard listener overwrites
        // slot 1 on every key.
        this.popUpBG.setParameter(new String[] { this.profileTx[0], this.name } );
        this.setSubmenuProfile();
    }

    public synchronized void active() {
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
        return (this.popUpBGUI.isActive());
    }

    private void setSubmenuProfile() {
        int bw = this.okBackUI.getBackWidth(), bh = this.okBackUI.getBackHeight(), ow = this.okBackUI.getOkWidth();
        // Back sits 8 pixels in from the dialog's left and bottom edges. OK's x mirrors back's
        // from the right edge, less half the combined OK and back widths: a surface 480 wide, a
        // dialog 464 wide and both widths 80 give back x 16 and OK x 384. Both bounds extend 32
        // pixels on every side.
        int bx = (this.surfaceWidth - this.popUpBGUI.getDialogWidth()) / 2 +  8;
        int by = this.popUpBGUI.getDialogOffset() + this.popUpBGUI.getDialogHeight() - 8  -  bh;
        this.popUp[this.popUp.length - 1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
        bx = this.surfaceWidth - bx  -  (ow + bw) / 2;
        this.popUp[this.popUp.length - 2].setBounds(bx - 32, by - 32, bw + 64, bh + 64);

        this.currBG = this.popUpBG;
    }

    private void validateOK() {
        // OK is enabled exactly when the name has at least one character. Its parameter is read
        // after setEnable, so it mirrors the new flag as a Boolean.
        this.popUp[this.popUp.length - 2].setEnable(this.name.length() != 0);
        this.popUp[this.popUp.length - 2].setParameter(Boolean.valueOf(this.popUp[this.popUp.length - 2].isEnable()));
    }

    protected boolean notReady() {
        return  (this.subStep != Step.READY);
    }

    protected void back() {
        // As with OK, back is ignored until READY.
        if (this.subStep != Step.READY)
            return;
        this.popUpUI.fadeOut();
        this.okBackUI.fadeOut();
        for (Button pop: this.popUp)
            pop.setEnable(false);
        this.validateOK();
        // nextSubID, a superclass field, takes the target that initVal chose.
        this.nextSubID = this.goBackTo;
        this.subStep = Step.ITEM_OUT;
    }

    public GameState update() {
        switch (this.subStep) {
        case NONE:
            // NONE returns this state; every other step returns null.
            return this;
        case BG_IN:
            if (this.popUpBGUI.isFadeInStop()) {
                this.popUpUI.fadeIn();
                this.okBackUI.fadeIn();
                for (Button pop: this.popUp)
                    pop.setVisible(true);
                this.subStep = Step.ITEM_IN;
            }
            break;
        case BG_OUT:
            if (this.popUpBGUI.isFadeOutStop())
                this.subStep = Step.NONE;
            break;
        case ITEM_IN:
            if (this.popUpUI.isFadeInStop()) {
                for (Button pop: this.popUp)
                    pop.setEnable(true);
                // The loop above enabled every button; validateOK then disables OK again while the
                // name is empty.
                this.validateOK();
                this.subStep = Step.READY;
            }
            break;
        case ITEM_OUT:
            if (this.popUpUI.isFadeOutStop()) {
                // The background fades only after the keys and OK/back have finished fading.
                this.popUpBGUI.fadeOut();
                for (Button pop: this.popUp)
                    pop.setVisible(false);
                this.subStep = Step.BG_OUT;
            }
            break;
        default:
            break;
        }
        return null;
    }

    public void paint(Canvas canvas) {
        // The UI animations are updated on every paint before the container is drawn.
        this.popUpBGUI.update();
        this.popUpUI.update();
        this.okBackUI.update();
        this.popUpBG.draw(canvas);
    }

    public void setSurfaceSize(int width, int height) {
        this.popUpBG.setSize(width, height);
        this.popUpBGUI.setSize(width, height);
        // The point is half the width across and 160 plus half the keyboard height below the
        // dialog offset: width 480, offset 40 and a keyboard 264 high give (240, 332).
        this.keyBoard.setLocation(width / 2, this.popUpBGUI.getDialogOffset() + 160 + this.keyBoard.getHeight() / 2);
    }
}
