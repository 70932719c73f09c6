/*
 * Runs the options submenu of the main menu as a per-frame state machine over one container of
 * eleven buttons. The first four toggle the clock, music, sound and warning options. Arrow buttons
 * cycle the theme. Two action buttons either leave toward another submenu or open a confirmation
 * dialog that resets the profile. enter() starts the background fade-in, and update() is polled
 * each frame to advance subStep as each fade reports stopped, enabling buttons only in the READY
 * steps. The back button's text doubles as a mode flag: null means the main layout, non-null means
 * the dialog layout.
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

import syroro.sudoku.SudokuGenerator;
import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.PlayState;
import syroro.sudoku.ui.MainMenu;

public class BonusMenuState extends MainMenuState.SubMenuState {
	private Container<MainMenu.DialogBox> popUpBG;
	/**
	 * Slots 0-3 are option toggles, 4 a label, 5 the theme name, 6 and 7 the left and right
	 * arrows, 8 and 9 the action buttons, and 10 the back button; the dialog layout reuses 4, 9
	 * and 10.
	 */
	private Button[] popUp;
	private MainMenu.DialogBox popUpBGUI;
	private MainMenu.BonusItem popUpUI;
	private MainMenu.OkBackButton okBackUI;
	private String[] bonusTxt;
	private String[] themeTxt;
	/**
	 * Index into themeTxt, always kept in 0..themeMax-1 by the arrow handler's wrap-around.
	 */
	private int themeNow;
	private int themeMax;
	private Step subStep;
	/**
	 * -1 means no theme submenu exists, so the theme button stays disabled and gets no extra
	 * listener.
	 */
	private int themeStateID;
	private int sfxMenu;
	private int sfxBack;
	/**
	 * Integer parameter of the last action button pressed: 0 leaves through ID_BUTTON_MAX,
	 * anything else opens the dialog or, inside it, performs the reset.
	 */
	private int nextStateArgs;

	public BonusMenuState(MainMenu mainMenuUI) {
		super();
		popUpBG = new Container<MainMenu.DialogBox>();
		// Only the first four buttons use the true constructor flag, and their isSelected() value
		// is read as the option's on/off state.
		popUp = new Button[11];
		for (int iL = 0; iL < 4; ++iL)
			popUp[iL] = new Button(true);
		for (int iL = 4; iL < popUp.length; ++iL)
			popUp[iL] = new Button();
		popUpBGUI = mainMenuUI.getDialogBox();
		popUpUI = mainMenuUI.getBonusItem();
		okBackUI = mainMenuUI.getOkBackButton();
		bonusTxt = mainMenuUI.getBonusText();
		themeTxt = mainMenuUI.getThemeText();
		themeMax = themeTxt.length;
		subStep = Step.NONE;
		themeStateID = mainMenuUI.getThemeStateID();
		sfxMenu = mainMenuUI.getSoundMenuSelect();
		sfxBack = mainMenuUI.getSoundBackSelect();
	}

	@Override
	public int getID() {
		return MainMenuState.ID_BUTTON_BONUS;
	}
	@Override
	public void enter() {
		// Layout must be rebuilt before the fade starts because initVal hides, disables and
		// repositions every button.
		initVal();
		popUpBGUI.fadeIn();
		subStep = Step.BG_IN;
	}

	@Override
	public void init(Context context) {
		popUpBGUI.init(context);
		popUpUI.init(context);
		okBackUI.init(context);

		popUpBG.setUI(popUpBGUI);
		for (int iL = 0; iL < popUp.length -1; ++iL)
			popUp[iL].setUI(popUpUI);
		popUp[popUp.length -1].setUI(okBackUI);

		for (int iL = 0; iL < popUp.length; ++iL)
			popUpBG.add(popUp[iL]);

		// Dispatches on the parameter type that setSubmenuBonus assigned: Byte for toggles,
		// Boolean for arrows, Integer for action buttons. The String[] parameters of slots 4 and 5
		// match no branch, so those clicks do nothing here.
		ActionListener popL = new ActionListener() {
			public void actionPerformed(Component<?> source) {
				Object para = source.getParameter();
				if (para instanceof Byte) {
					int id = (Byte)para;
					boolean sel = ((Button)source).isSelected()?true:false;
					Options opt = Options.getOptions();
					switch(id) {
					case 0:
						opt.setShowClock(sel);
						break;
					case 1:
						opt.setPlayMusic(sel);
						break;
					case 2:
						opt.setPlaySound(sel);
						break;
					case 3:
						opt.setShowWarning(sel);
						break;
					}
					// Only music and sound also change the live volume, to 1.0 or 0.0, so the
					// option takes effect without a restart.
					switch(id) {
					case 1:
						SoundManager.setMusicVolume((sel?1.0f:0.0f));
						break;
					case 2:
						SoundManager.setSoundVolume((sel?1.0f:0.0f));
						break;
					}
				} else if (para instanceof Boolean) {
					// Wraps in both directions, e.g. with themeMax 3, left from 0 gives -1 + 3 = 2
					// and right from 2 gives 3, reset to 0.
					if ((Boolean)para) {
						++themeNow;
						if (themeNow >= themeMax)
							themeNow = 0;
					} else {
						--themeNow;
						if (themeNow < 0)
							themeNow += themeMax;
					}
					popUp[5].setText(themeTxt[themeNow]);
					Options.getOptions().setThemeID(themeNow);
				} else if (para instanceof Integer) {
					// Buttons are disabled until update() leaves SELECT_IN, so a second press
					// cannot start another selection.
					nextStateArgs = (Integer)para;
					popUpUI.highlightFadeIn(source);
					for (Button pop: popUp)
						pop.setEnable(false);
					subStep = Step.SELECT_IN;
				}
			}
		};
		TouchListener touchL = new TouchListener() {
			public boolean touchPressed(Component<?> source, MotionEvent ev) {
				if (source == popUp[5]) {
					// only the inner part of the theme button, between the arrows, plays a sound
					int x = source.getX(), y = source.getY(), w = source.getWidth(), h = source.getHeight();
					// The arrows overlap the theme button by 24 pixels on each side, so the bounds
					// are narrowed for the hit test only and restored right after.
					source.setBounds(x + 24, y, w - 48, h);
					if (source.contains((int)ev.getX(), (int)ev.getY()))
						SoundManager.playSound(sfxMenu);
					source.setBounds(x, y, w, h);
				} else {
					if (source.contains((int)ev.getX(), (int)ev.getY()))
						SoundManager.playSound((source == popUp[popUp.length -1])?sfxBack:sfxMenu);
				}
				return false;
			}
			public boolean touchReleased(Component<?> source, MotionEvent ev) {
				return false;
			}
			public boolean touchDragged(Component<?> source, MotionEvent ev) {
				return false;
			}
			public boolean touchCanceled(Component<?> source, MotionEvent ev) {
				return false;
			}
		};

		// Every button except back shares both listeners; back gets its own action listener that
		// calls back().
		for (int iL = 0; iL < popUp.length -1; ++iL) {
			popUp[iL].addActionListener(popL);
			popUp[iL].addTouchListener(touchL);
		}
		popUp[popUp.length -1].addActionListener(new ActionListener(){
			public void actionPerformed(Component<?> source) {
				back();
			}
		});
		popUp[popUp.length -1].addTouchListener(touchL);
		// Slot 5 thus carries two action listeners; popL ignores it, and this one saves options
		// and fades out toward the theme submenu.
		if (themeStateID != -1)
			popUp[5].addActionListener(new ActionListener(){
				public void actionPerformed(Component<?> source) {
					Options.save();
					popUpUI.fadeOut();
					okBackUI.fadeOut();
					for (int iL = 0; iL < 4; ++iL)
						popUp[iL].setSelected(false);
					for (Button pop: popUp)
						pop.setEnable(false);
					subStep = Step.ITEM_OUT;
					nextSubID = themeStateID;
				}
			});
	}
	/**
	 * Resets visibility, enablement and focus for all buttons; toggles are refilled from Options
	 * later, in ITEM_IN, after the fade-in.
	 */
	private void initVal() {
		for (int iL = 0; iL < 4; ++iL)
			popUp[iL].setSelected(false);
		themeNow = Options.getOptions().getThemeID();
		popUp[5].setText(themeTxt[themeNow]);
		for (int iL = 0; iL < popUp.length; ++iL) {
			popUp[iL].setEnable(false);
			popUp[iL].setFocusable(false);
			popUp[iL].setVisible(false);
		}
		// Clears the back button's parameter so it is not left carrying the Integer 1 given to
		// slot 9 while the dialog is shown.
		popUp[popUp.length -1].setParameter(null);
		setSubmenuBonus();
	}
	@Override
	public synchronized void active() {
		// Each UI is activated only if it is not already active, so repeated calls are harmless.
		if (!popUpBGUI.isActive())
			popUpBGUI.active();
		if (!popUpUI.isActive())
			popUpUI.active();
		if (!okBackUI.isActive())
			okBackUI.active();
	}
	@Override
	public synchronized void deactive() {
		popUpBGUI.deactive();
		popUpUI.deactive();
		okBackUI.deactive();
	}
	@Override
	public synchronized boolean isActive() {
		// Activity is judged by the dialog background alone.
		return popUpBGUI.isActive();
	}

	/**
	 * Lays out all buttons from the current font metrics. Example with a dialog offset of 100:
	 * toggles sit at y 168, 216, 264 and 312, the theme row at 420 after a 60-pixel gap, slot 8
	 * ends at 372, and slot 9 ends at 480.
	 */
	private void setSubmenuBonus() {
		final int pw = 480;
		int offY = popUpBGUI.getDialogOffset() + 68;
		Paint font = popUpUI.getFont();
		Rect rect = new Rect();
		int txtID = 0, popID = 0;
		for (int iL = 0; iL < 4; ++iL, ++txtID, ++popID) {
			font.getTextBounds(bonusTxt[txtID], 0, bonusTxt[txtID].length(), rect);
			popUp[popID].setBounds(60, offY, rect.right + 72, 48);
			popUp[popID].setParameter(new Byte((byte)iL));
			popUp[popID].setText(bonusTxt[txtID]);
			popUp[popID].setVisible(true);
			offY += 48;
		}
		offY += 60;
		font.getTextBounds(bonusTxt[txtID], 0, bonusTxt[txtID].length(), rect);
		// The label gets a String[0] parameter, so ITEM_IN never enables it.
		popUp[popID].setBounds(60, offY, rect.right + 8, 48);
		popUp[popID].setParameter(new String[0]);
		popUp[popID].setText(bonusTxt[txtID]);
		popUp[popID].setVisible(true);
		int offX = popUp[popID].getX() + popUp[popID].getWidth();
		++txtID; ++popID;
		int themeMaxW = 0;
		for (int iL = 0; iL < themeTxt.length; ++iL) {
			font.getTextBounds(themeTxt[iL], 0, themeTxt[iL].length(), rect);
			if (themeMaxW < rect.right + 8)
				themeMaxW = rect.right + 8;
		}
		// Width fits the widest theme name, so the arrows do not move when the text changes.
		popUp[popID].setBounds(offX + 48, offY, themeMaxW, 48);
		popUp[popID].setParameter(new String[2]);
		popUp[popID].setVisible(true);
		++popID;

		// Both arrows are 96 wide and centered 24 pixels before the theme button's left edge and
		// its right edge, which creates the overlaps handled in touchPressed.
		popUp[popID].setBounds(offX - 24, offY, 96, 48);
		popUp[popID].setParameter(Boolean.valueOf(false));
		popUp[popID].setVisible(true);
		++popID;
		offX += popUp[popID - 2].getWidth() + 48;
		popUp[popID].setBounds(offX - 24, offY, 96, 48);
		popUp[popID].setParameter(Boolean.valueOf(true));
		popUp[popID].setVisible(true);
		++popID;

		// Both action buttons are centered in the 480-wide panel.
		for (int iL = 0; iL < 2; ++iL, ++txtID, ++popID) {
			font.getTextBounds(bonusTxt[txtID], 0, bonusTxt[txtID].length(), rect);
			int wT = rect.right + 48;
			int xT = (pw - wT) / 2;
			popUp[popID].setBounds(xT, offY, wT, 48);
			popUp[popID].setParameter(new Integer(iL));
			popUp[popID].setText(bonusTxt[txtID]);
			popUp[popID].setVisible(true);
			offY += 48;
		}
		// Slot 8 moves left to x 60 and up one row into the gap below the toggles; slot 9 drops 12
		// pixels.
		popUp[popID -2].setLocation(60, popUp[popID - 2].getY() - 48);
		popUp[popID -1].setLocation(popUp[popID - 1].getX(), popUp[popID - 1].getY() + 12);

		// Null text marks the main layout; setBackBounds and SELECT_OUT both test it.
		popUp[popUp.length -1].setText(null);
		popUp[popUp.length -1].setVisible(true);
		setBackBounds();
		currBG = popUpBG;
	}
	private void setBackBounds() {
		if (popUp[popUp.length -1].getText() == null) {
			int bw = okBackUI.getBackWidth(), bh = okBackUI.getBackHeight();
			int bx = (surfaceWidth - popUpBGUI.getDialogWidth()) / 2 + 32;
			int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 32 - bh;
			// The hit area extends 32 pixels beyond the back graphic on every side.
			popUp[popUp.length -1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
		}
	}
	/**
	 * Hides everything, then shows slot 4 as the message box and reuses slots 9 and 10 as confirm
	 * and cancel. Slot 9 keeps its Integer 1 parameter, so pressing it runs the reset through
	 * SELECT_OUT.
	 */
	private void setWarnDialog() {
		int pw = 480;
		for (Button pop: popUp)
			pop.setVisible(false);
		int offY = popUpBGUI.getDialogOffset() + 24;
		// The box leaves 240 pixels of the dialog height below it; the buttons begin 12 pixels
		// above its bottom and take two 80-pixel rows.
		int boxH = popUpBGUI.getDialogHeight() - 240;
		popUp[4].setBounds(0, offY, pw, boxH);
		popUp[4].setText(bonusTxt[7]);
		popUp[4].setVisible(true);
		offY += boxH - 12;

		Paint font = popUpUI.getFont();
		Rect rect = new Rect();
		for (int iL = 0; iL < 2; ++iL) {
			font.getTextBounds(bonusTxt[iL + 8], 0, bonusTxt[iL + 8].length(), rect);
			int wT = rect.right + 64;
			int xT = (pw - wT) / 2;
			popUp[popUp.length - 2 + iL].setBounds(xT, offY, wT, 80);
			popUp[popUp.length - 2 + iL].setText(bonusTxt[iL + 8]);
			popUp[popUp.length - 2 + iL].setVisible(true);
			offY += 80;
		}
	}
	@Override
	protected void back() {
		// Ignored in every step except READY and READY_WARN. In READY_WARN it highlights the
		// cancel button and returns to the main layout through WARNINGS_OUT.
		switch(subStep) {
		case READY:
			Options.save();
			popUpUI.fadeOut();
			okBackUI.fadeOut();
			for (int iL = 0; iL < 4; ++iL)
				popUp[iL].setSelected(false);
			for (Button pop: popUp)
				pop.setEnable(false);
			subStep = Step.ITEM_OUT;
			break;
		case READY_WARN:
			for (Button pop: popUp)
				pop.setEnable(false);
			popUpUI.highlightFadeIn(popUp[popUp.length -1]);
			subStep = Step.WARNINGS_OUT;
			break;
		}
	}

	@Override
	protected boolean notReady() {
		return (subStep == Step.READY) ? false : ((subStep == Step.READY_WARN) ? false : true);
	}

	@Override
	public GameState update() {
		// Returns this only in NONE; every other step returns null after at most one transition
		// per frame.
		switch(subStep) {
		default:
			break;
		case NONE:
			return this;
		case BG_IN:
			if (popUpBGUI.isFadeInStop()) {
				popUpUI.fadeIn();
				okBackUI.fadeIn();
				for (Button pop: popUp)
					pop.setVisible(true);
				subStep = Step.ITEM_IN;
			}
			break;
		case BG_OUT:
			if (popUpBGUI.isFadeOutStop())
				subStep = Step.NONE;
			break;
		case ITEM_IN:
			if (popUpUI.isFadeInStop()) {
				for (Button pop: popUp) {
					Object para = pop.getParameter();
					// Slots 4 and 5 hold String[] parameters and stay disabled; slot 5 is enabled
					// only when a theme submenu exists.
					if (!(para instanceof String[]))
						pop.setEnable(true);
				}
				if (themeStateID != -1)
					popUp[5].setEnable(true);
				{
					Options opt = Options.getOptions();
					popUp[0].setSelected(opt.isShowClock());
					popUp[1].setSelected(opt.isPlayMusic());
					popUp[2].setSelected(opt.isPlaySound());
					popUp[3].setSelected(opt.isShowWarning());
				}
				subStep = Step.READY;
			}
			break;
		case ITEM_OUT:
			if (popUpUI.isFadeOutStop()) {
				popUpBGUI.fadeOut();
				for (Button pop: popUp)
					pop.setVisible(false);
				subStep = Step.BG_OUT;
			}
			break;
		case SELECT_IN:
			if (popUpUI.isHighlightFadeInStop()) {
				popUpUI.highlightFadeOut();
				popUpUI.fadeOut();
				okBackUI.fadeOut();
				for (int iL = 0; iL < 4; ++iL)
					popUp[iL].setSelected(false);
				for (Button pop: popUp)
					pop.setEnable(false);
				// Action 0 saves options and leaves; any other value goes on to SELECT_OUT.
				if (nextStateArgs == 0) {
					Options.save();
					nextSubID = MainMenuState.ID_BUTTON_MAX;
					subStep = Step.ITEM_OUT;
				} else {
					subStep = Step.SELECT_OUT;
				}
			}
			break;
		case SELECT_OUT:
			if (popUpUI.isHighlightFadeOutStop()) {
				// Here a null text means the main layout, so the dialog opens; otherwise the
				// confirm button of the dialog was pressed.
				if (popUp[popUp.length -1].getText() == null) {
					setWarnDialog();
					popUpUI.fadeIn();
					okBackUI.fadeIn();
					subStep = Step.WARNINGS_IN;
				} else {
					// The profile is reset but keeps its name. The saved resumes for all three
					// difficulties are cleared, and then the main layout returns.
					String name = Profile.getProfile().getName();
					Profile.reset();
					Profile.getProfile().setName(name);
					Profile.save();
					PlayState.clearResume(SudokuGenerator.Difficulty.EASY);
					PlayState.clearResume(SudokuGenerator.Difficulty.MEDIUM);
					PlayState.clearResume(SudokuGenerator.Difficulty.HARD);
					setSubmenuBonus();
					popUpUI.fadeIn();
					okBackUI.fadeIn();
					subStep = Step.ITEM_IN;
				}
			}
			break;
		case WARNINGS_IN:
			if (popUpUI.isFadeInStop()) {
				popUp[popUp.length -2].setEnable(true);
				popUp[popUp.length -1].setEnable(true);
				subStep = Step.READY_WARN;
			}
			break;
		case WARNINGS_OUT:
			// The first check starts the highlight fade-out and item fade; the layout is rebuilt
			// once the highlight fade-out reports stopped.
			if (popUpUI.isHighlightFadeInStop()) {
				popUpUI.highlightFadeOut();
				popUpUI.fadeOut();
				okBackUI.fadeOut();
			} else if (popUpUI.isHighlightFadeOutStop()) {
				setSubmenuBonus();
				popUpUI.fadeIn();
				okBackUI.fadeIn();
				subStep = Step.ITEM_IN;
			}
			break;
		}

		return null;
	}
	@Override
	public void paint(Canvas g) {
		// Animations are advanced here, not in update(), so fades progress only while painting
		// happens.
		popUpBGUI.update();
		popUpUI.update();
		okBackUI.update();
		popUpBG.draw(g);
		popUpUI.drawHilight(g);
	}
	@Override
	public void setSurfaceSize(int width, int height) {
		// Resizes the container and dialog to the surface. setBackBounds reads surfaceWidth when
		// the layout is next rebuilt.
		popUpBG.setSize(width, height);
		popUpBGUI.setSize(width, height);
	}

	/**
	 * The normal flow is BG_IN, ITEM_IN, READY, then ITEM_OUT, BG_OUT, NONE. Action buttons detour
	 * through SELECT_IN and SELECT_OUT, and the dialog through WARNINGS_IN, READY_WARN and
	 * WARNINGS_OUT.
	 */
	private static enum Step {
		NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, SELECT_IN, SELECT_OUT, WARNINGS_IN, WARNINGS_OUT, READY, READY_WARN;
	}
}
