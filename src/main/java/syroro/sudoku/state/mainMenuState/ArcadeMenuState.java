/*
 * Runs the arcade sub-menu: a dialog background holding arcade mode buttons and a back button,
 * driven by a small step machine. enter() resets and lays out the buttons and starts the
 * background fade; update() then moves BG_IN to ITEM_IN to READY as each fade finishes. back()
 * runs ITEM_OUT, BG_OUT, then NONE, while pressing a mode button runs SELECT_IN and SELECT_OUT and
 * hands control to a loading or play state set to the chosen mode. The dialog, button and
 * back-button UIs come from the shared MainMenu, and init(Context) attaches them and the listeners
 * to the buttons.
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

import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.state.LoadingState;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.PlayState;
import syroro.sudoku.ui.MainMenu;

public class ArcadeMenuState extends MainMenuState.SubMenuState {
	
	//main attributes
	private Container<MainMenu.DialogBox> popUpBG = new Container<MainMenu.DialogBox>();
	/**
	 * The last slot is the back button; the earlier slots are mode buttons whose parameter is
	 * their index.
	 */
	private Button[] popUp = new Button[3];

	private MainMenu.DialogBox popUpBGUI;
	private MainMenu.DialogButton popUpUI;
	private MainMenu.OkBackButton okBackUI;
	private String[] arcadeTxt;
	
	private int sfxMenu;
	private int sfxBack;

	//inner private-class/enum
	private enum Step {NONE, BG_IN, BG_OUT, ITEM_IN, ITEM_OUT, SELECT_IN, SELECT_OUT, READY}
	private Step subStep;
	/**
	 * Index of the pressed mode button: 0 selects TIME_ATTACK, any other value NINE_COLORS.
	 */
	private int nextStateArgs;
	
	public ArcadeMenuState(MainMenu mainMenuUI) {
		//init buttons and uis
		for (int i = 0; i < popUp.length; ++i)
			popUp[i] = new Button();
		popUpBGUI = mainMenuUI.getDialogBox();
		popUpUI = mainMenuUI.getDialogButton();
		okBackUI = mainMenuUI.getOkBackButton();
		arcadeTxt = mainMenuUI.getArcadeText();
		subStep = Step.NONE;
	
		//load sounds
		sfxMenu = mainMenuUI.getSoundMenuSelect();
		sfxBack = mainMenuUI.getSoundBackSelect();
	}

	@Override
	public int getID() {
		return MainMenuState.ID_BUTTON_ARCADE;
	}

	@Override
	public void enter() {
		initVal();
		popUpBGUI.fadeIn();
		subStep = Step.BG_IN;
	}
	
	@Override
	public void init(Context context) {
		popUpBGUI.init(context);
		popUpUI.init(context);
		okBackUI.init(context);
		//add uis to popUp
		popUpBG.setUI(popUpBGUI);
		for (int i = 0; i < popUp.length - 1; ++i)
			popUp[i].setUI(popUpUI);
		popUp[popUp.length - 1].setUI(okBackUI);
		for (int i = 0; i < popUp.length; ++i)
			popUpBG.add(popUp[i]);
		//popUp listener
		ActionListener popL = new ActionListener() {
			public void actionPerformed(Component<?> source) {
				//set args and start the selection highlight
				nextStateArgs = (Integer) source.getParameter();
				// update() waits in SELECT_IN until this highlight fade ends.
				popUpUI.highlightFadeIn(source);
				// Disabling every button stops a second press while the selection animates.
				for (Button pop:popUp) pop.setEnable(false);
				subStep = Step.SELECT_IN;
			}
		};
		//inner touch listener
		TouchListener touchL = new TouchListener() {
			public boolean touchPressed(Component<?> source, MotionEvent event) {
				//if it's touched
				if (source.contains((int) event.getX(), (int) event.getY())) {
					//check if it's ok button
					SoundManager.playSound((source == popUp[popUp.length - 1])? sfxBack : sfxMenu);
				}
				return false;
			}
			public boolean touchReleased(Component<?> source, MotionEvent event) {return false;}
			public boolean touchDragged(Component<?> source, MotionEvent event) {return false;}
			public boolean touchCanceled(Component<?> source, MotionEvent event) {return false;}
		};
		for (int i = 0; i < popUp.length - 1; ++i) {
			popUp[i].addActionListener(popL);
			popUp[i].addTouchListener(touchL);
		}
		//add listener to ok
		popUp[popUp.length - 1].addActionListener(new ActionListener() {
			public void actionPerformed(Component<?> source) {
				back();
			}
		});
		popUp[popUp.length - 1].addTouchListener(touchL);
	}
	
	private void initVal() {
		for (int i = 0; i < popUp.length; ++i) {
			popUp[i].setEnable(false);
			popUp[i].setFocusable(false);
			popUp[i].setParameter(i);
			popUp[i].setVisible(false);
		}
		// Only mode buttons carry an index; the back button's action ignores its parameter.
		popUp[popUp.length - 1].setParameter(null);
		//mark arcade buttons as unavailable when no more arcade plays are allowed
		if (!SudokuPreloader.canPlayMoreArcade()) {
			for (int i = 0; i < popUp.length - 1; ++i)
				popUp[i].setParameter(false);
		}
		//set bg and pos
		setSubmenuArcade();
	}
	
	@Override
	public synchronized void active() {
		if (!popUpBGUI.isActive()) popUpBGUI.active();
		if (!popUpUI.isActive()) popUpUI.active();
		if (!okBackUI.isActive()) okBackUI.active();
	}

	@Override
	public synchronized void deactive() {
		popUpBGUI.deactive();
		popUpUI.deactive();
		okBackUI.deactive();
	}
	
	@Override
	public synchronized boolean isActive() {
		return popUpBGUI.isActive();
	}
	
	private void setSubmenuArcade() {
		// Centres a 240-pixel block in the dialog; with offset 100 and height 400, offY starts at
		// 180, and two 96-high buttons spaced 144 apart fill 180 to 420.
		int offY = popUpBGUI.getDialogOffset() + (popUpBGUI.getDialogHeight() - 240) / 2;
		Paint font = popUpUI.getFont();
		Rect rect = new Rect();
		int i;
		for (i = 0; i < arcadeTxt.length; ++i) {
			font.getTextBounds(arcadeTxt[i], 0, arcadeTxt[i].length(), rect);
			// Each button is its text width plus 64 pixels of padding, centred in a 480-wide
			// layout: text 200 wide gives wT 264 and xT 108.
			int wT = rect.right + 64;
			int xT = (480 - wT) / 2;
			popUp[i].setBounds(xT, offY, wT, 96);
			popUp[i].setText(arcadeTxt[i]);
			popUp[i].setVisible(true);
			offY += 144;
		}
		// Unused mode slots are hidden when there are fewer texts than mode buttons.
		for (i = arcadeTxt.length; i < popUp.length - 1; ++i)
			popUp[i].setVisible(false);
		popUp[popUp.length - 1].setText(null);
		popUp[popUp.length - 1].setVisible(true);
		//calc back bounds
		setBackBounds();
    	
		currBG = popUpBG;
	}
	
	private void setBackBounds() {
		int bw = okBackUI.getBackWidth();
		int bh = okBackUI.getBackHeight();
		// The back image sits 32 pixels inside the dialog's bottom-left corner.
		int bx = (surfaceWidth - popUpBGUI.getDialogWidth()) / 2 + 32;
		int by = popUpBGUI.getDialogOffset() + popUpBGUI.getDialogHeight() - 32 - bh;
		// The touch area grows by 32 pixels on every side of the back image.
		popUp[popUp.length - 1].setBounds(bx - 32, by - 32, bw + 64, bh + 64);
	}
	
	@Override
	protected boolean notReady() {
		return subStep != Step.READY;
	}
	
	@Override
	protected void back() {
		popUpUI.fadeOut();
		okBackUI.fadeOut();
		for (Button pop:popUp) pop.setEnable(false);
		subStep = Step.ITEM_OUT;
	}
	
	@Override
	public GameState update() {
		switch (subStep) {
		// NONE keeps this state current; animating steps break and return null below.
		case NONE: return this;

		case BG_IN:
			if (popUpBGUI.isFadeInStop()) {
				popUpUI.fadeIn();
				okBackUI.fadeIn();
				for (Button pop:popUp) pop.setVisible(true);
				subStep = Step.ITEM_IN;
			}
			break;

		case ITEM_IN: 
			if (popUpUI.isFadeInStop()) {
				// Mode buttons are enabled only while more arcade plays are allowed; the next line
				// re-enables back regardless.
				for (Button pop:popUp) pop.setEnable(SudokuPreloader.canPlayMoreArcade());
				popUp[popUp.length - 1].setEnable(true);
				subStep = Step.READY;
			}
			break;

		case ITEM_OUT:
			if (popUpUI.isFadeOutStop()) {
				popUpBGUI.fadeOut();
				for (Button pop:popUp) pop.setVisible(false);
				subStep = Step.BG_OUT;
			}
			break;

		case BG_OUT: 
			if (popUpBGUI.isFadeOutStop())
				subStep = Step.NONE;
			break;
			
		case SELECT_IN: 
			if (popUpUI.isHighlightFadeInStop())
				subStep = Step.SELECT_OUT;
			break;
		
		case SELECT_OUT: 
			// The step is cleared so this state is idle after handing over.
			subStep = Step.NONE;
			//determine arcade mode
			PlayState.Arcade mode;
			if (nextStateArgs == 0) mode = PlayState.Arcade.TIME_ATTACK;
			else mode = PlayState.Arcade.NINE_COLORS;
			GameState state = LoadingState.getLoadingState(null, true);
			// getLoadingState may return either a LoadingState or a PlayState, so the mode is set
			// on whichever comes back.
			if (state instanceof LoadingState) ((LoadingState) state).setArcadeMode(mode);
			else ((PlayState) state).setArcadeMode(mode);
			
			return state;			
		}
		
		return null;
	}

	@Override
	public void paint(Canvas canvas) {
		// The UI animations advance here, so the fade checks in update() depend on paint being
		// called each frame.
		popUpBGUI.update();
		popUpUI.update();
		okBackUI.update();
		popUpBG.draw(canvas);
		// The highlight is drawn after the container so it appears on top of the buttons.
		popUpUI.drawHilight(canvas);
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		popUpBG.setSize(width, height);
		popUpBGUI.setSize(width, height);
	}
}
