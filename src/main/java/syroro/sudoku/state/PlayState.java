/*
 * Runs one Sudoku game screen. It builds a 9x9 grid of buttons, a nine-key number pad, five tool
 * buttons and a two-button pause dialog, wires their listeners to a SudokuTable, and draws and
 * updates them each frame. Loading runs on background threads that end by setting loadingStep to
 * 2, and input, update() and layout work wait for that value before acting. Input goes to currBG,
 * which is the board container or the pause dialog. Dialog choices are stored in pauseCmd and
 * acted on in update() after the button fades finish, while completeStep tracks play, win, loss
 * and leaving. The static init(Play) must run before any instance is built, because a field
 * initializer reads playUI.
 */
package syroro.sudoku.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.game.GameState;
import androidx.ui.Button;
import androidx.ui.ButtonGroup;
import androidx.ui.Component;
import androidx.ui.Container;
import androidx.ui.event.ActionListener;
import androidx.ui.event.FocusListener;
import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;
import androidx.util.DeviceUtil;
import androidx.util.SoundManager;
import androidx.util.graphics.AnimateGraphics;
import androidx.util.graphics.ColorFader;
import androidx.util.time.TimeCounter;
import androidx.util.time.TimeManager;

import syroro.sudoku.SudokuDefine;
import syroro.sudoku.SudokuGenerator;
import syroro.sudoku.SudokuPreloader;
import syroro.sudoku.SudokuServer;
import syroro.sudoku.SudokuState;
import syroro.sudoku.SudokuTable;
import syroro.sudoku.player.Options;
import syroro.sudoku.player.Profile;
import syroro.sudoku.state.mainMenuState.StatsMenuState;
import syroro.sudoku.ui.Play;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayState extends SudokuState
{
	/**
	 * Arcade variants. A null mode means a normal or custom game. Both values switch the counter
	 * to count down and require confirmation before solve or hints are used.
	 */
	public enum Arcade
	{
		TIME_ATTACK,
		NINE_COLORS,
	}

	/**
	 * Cap for the clock, 99:59:59 in milliseconds: 356400000 + 3540000 + 59000 = 359999000.
	 * update() clamps to it and timePenalty() never adds past it.
	 */
	private static final int		MAXIMUM_TIME = 99 * 3600000 + 59 * 60000 +59 * 1000;
	/**
	 * Tool IDs index toolBttn and are also each tool button's parameter. The write button's
	 * parameter toggles between TOOL_ID_WRITE and TOOL_ID_NOTES to select pen or notes mode.
	 * TOOL_ID_MAX equals 5 and is the array length, so NOTES is only ever a parameter value, never
	 * an index.
	 */
	public static final int			TOOL_ID_PAUSE = 0;
	public static final int			TOOL_ID_SOLVE = 1;
	public static final int			TOOL_ID_HINTS = 2;
	public static final int			TOOL_ID_ERASE = 3;
	public static final int			TOOL_ID_WRITE = 4;
	public static final int			TOOL_ID_NOTES = 5;
	public static final int			TOOL_ID_MAX = 5;
	
	/**
	 * Bit flags kept in the third element of each grid button's int[] parameter. They combine, so
	 * a wrong cell holding the focused digit carries 0x1 | 0x4 = 5.
	 */
	public static final int			HILIGHT_WRONG_ANS = 0x1;
	public static final int			HILIGHT_DUPLICATE = 0x2;
	public static final int			HILIGHT_SAME_NUMS = 0x4;

	/**
	 * Shared by every instance and read by the pauseTxt field initializer, so it must be set
	 * before a PlayState is constructed.
	 */
	private static Play				playUI;

	public static void init(Play ui)
	{
		playUI = ui;
	}

	/**
	 * Stays null for normal and custom games. save() and restore() encode it as -1, 1 or 2.
	 */
	private Arcade					mode;
	private SudokuTable				table;
	/**
	 * A null difficulty marks a custom game. In that case the solve tool is enabled only when the
	 * grid is full, leaving needs confirmation, and a win submits a score.
	 */
	private SudokuGenerator.Difficulty		diff;
	private Container<Play.Background> bg;
	private Container<Play.PauseDialog> pauseBG;
	/**
	 * The container that receives input. It is null before the welcome text ends and after save(),
	 * and otherwise bg or pauseBG.
	 */
	private Container<?>			currBG;
	private Button					toolBttn[];
	private ButtonGroup				gridGrp;
	/**
	 * Indexed [column][row]. Each button's parameter is int[]{x, y, flags}, and the highlight and
	 * solve code change the flags element in place.
	 */
	private Button					gridBttn[][];
	private ButtonGroup				numGrp;
	private Button					numBttn[];
	/**
	 * Two pause-dialog buttons. Each button's index is the pauseCmd value it sets.
	 */
	private Button					pButton[];
	
	/**
	 * The timer is non-null while solve() is revealing answers, and save() spins until the task
	 * clears it. Clearing timerRun makes the task check the remaining cells without sounds or
	 * pauses.
	 */
	private volatile Timer			timer;
	private volatile boolean		timerRun;
	
	private Play.GridButton		gridUI;
	private Play.NumPadButton		numUI;
	private Play.Background		bgUI;
	private Play.PauseDialog		pauseUI;
	private Play.PauseButton		pBttnUI;
	private Play.PenButton		penUI;
	private Play.ToolButton		toolUI;
	
	private KeyListener				gridKey;
	private FocusListener			gridFocus;
	private ActionListener			numAct;
	/**
	 * Non-null while a resize thread is pending, so that only one runs at a time.
	 */
	private Thread					sizeThread;
	/**
	 * The handle returned by DeviceUtil.addShakeListener. resume() adds it back and the exit paths
	 * remove it.
	 */
	private Object					shakeListen;

	/**
	 * Blocks every key and touch forward, and also stops the clock in update(). updateFocus is
	 * never changed in this class and gates focusGained.
	 */
	private boolean					ignoreInput = false;
	private boolean					updateFocus = true;
	/**
	 * Progress: 0 playing, 1 won, 2 lost. A tap after the result adds 2, giving 3 or 4. Back after
	 * the result sets 5.
	 */
	private int						completeStep = 0;
	
	private TimeCounter				counter = new TimeCounter();
	private ColorFader				fadeIn = new ColorFader();
	private ColorFader				fadeOut = new ColorFader();
	
	private int						nextStateID = StateManager.ID_STATE_NONE;
	private int						solveCnt = 0;
	private int						hintsCnt = 0;

	/**
	 * Set to -1 when no dialog choice is pending, or to 0 or 1 for the pressed button until
	 * update() handles it.
	 */
	private int						pauseCmd = -1;
	private String					pauseTxt[] = playUI.getPauseText();
	
	/**
	 * Set to 0 until init's thread finishes, 1 after deactive(), and 2 when ready. loadingTime is
	 * -1 when idle, or otherwise milliseconds since loading began, capped at 250 to scale the
	 * spinner.
	 */
	private volatile int			loadingStep = 0;
	private int						loadingTime = -1;
	
	private boolean					showWelcome = true;
	/**
	 * Controls when Profile.play() is counted. checkFirstTime() does it on the first player action
	 * and then clears this flag.
	 */
	private boolean					playFirstTime = false;
	/**
	 * These three flags make the first use of solve on a full grid, solve on a partial grid, and
	 * hints go through a confirmation dialog before acting.
	 */
	private boolean					checkSolveAll = true;
	private boolean					checkSolveUse = false;
	private boolean					checkHintsUse = false;
	/**
	 * Selects which question the yes/no dialog asks and what update() does after it closes: 1
	 * hints, 2 solve, 3 solve a full grid, -1 leave a custom game, -2 resend a score, -3 restart
	 * after a shake, 0 nothing.
	 */
	private int						useHelpLevel;	

	/**
	 * The yes/no message that was open at save(). resume() reopens it, or opens the stats dialog
	 * when it is null.
	 */
	private String					lastMsg;
	private boolean					keepLoading;
	private AnimateGraphics			load = new AnimateGraphics();
	
	/**
	 * Takes a preloaded puzzle and wraps it in a new SudokuTable built from it. Components are
	 * only built when the preloader returns a table, but diff is set either way.
	 */
	public void loadDifficulty(SudokuGenerator.Difficulty newDiff, boolean arcade)
	{
		table = SudokuPreloader.getSudoku(newDiff, arcade);
		if (table != null)
		{
			table = new SudokuTable(table);
			newComponent();
		}
		diff = newDiff;

		playFirstTime = true;
	}
	
	/**
	 * A null difficulty means a custom puzzle, so both help confirmations are turned on. Otherwise
	 * the timer, counters, focus and pen mode are read back from preferences by loadResume(null).
	 */
	public void setTable(SudokuTable newTable, SudokuGenerator.Difficulty newDiff)
	{
		table = newTable;
		diff = newDiff;

		newComponent();
		playFirstTime = true;
		
		if (newDiff == null)
		{
			checkSolveUse = true;
			checkHintsUse = true;
		}
		else
		{
			loadResume(null);
		}
	}

	public void setArcadeMode(Arcade arcade)
	{
		mode = arcade;
		
		// Both modes count down, using setTime(20, 0) on the counter.
		if (mode == Arcade.TIME_ATTACK || mode == Arcade.NINE_COLORS)
		{
			counter.setMode(TimeCounter.Mode.DECREASE);
			counter.setTime(20, 0);
		}
		
		if (mode !=  null)
		{
			checkSolveUse = true;
			checkHintsUse = true;
		}
	}
	
	@Override
	public int getID()
	{
		return StateManager.ID_STATE_PLAY;
	}
	
	/**
	 * Starts the loading animation, then builds the rest on a max-priority thread. Until that
	 * thread sets loadingStep to 2, update() only grows loadingTime and paint() shows the spinner.
	 * A puzzle must already be set through loadDifficulty, setTable or restore, because the thread
	 * uses bg and the UI objects that newComponent() creates.
	 */
	@Override
	public void init(Context context)
	{
		load.init(context, playUI.getLoadingAniID());
		load.setDither(false);
		load.start();

		Thread thread;
		
		thread = new Thread("PlayInitThread")
		{
			@Override
			public void run()
			{
				keepLoading = true;
				if (diff != null)
				{
					// Custom games get no shake listener. In other games, a shake while the board
					// is current asks the question at pauseTxt[8] with level -3, and confirming it
					// restarts.
					shakeListen = DeviceUtil.addShakeListener(new ActionListener()
					{
						@Override
						public void actionPerformed(Component<?> source)
						{
							if (currBG != null && currBG != pauseBG)
							{
								useHelpLevel = -3;	//reset
								popupPause(pauseTxt[8]);
							}
						}
					});
				}

				// Options may not be loaded when play starts directly, so they are loaded once
				// here.
				Options opt = Options.getOptions();
				if (opt == null)
				{
					Options.load();
					opt = Options.getOptions();
				}

				int id = opt.getThemeID();
				if (mode == Arcade.NINE_COLORS)
				{
					bgUI.setColorMode(true);
					numUI.setColorMode(true);
				}
				// bg must be sized before setBoundsComponent(), which places the number pad from
				// the bottom of bg.
				bg.setSize(surfaceWidth, surfaceHeight);

				bgUI.setShowTime(opt.isShowClock());
				bgUI.setShowWarn(opt.isShowWarning());
				bgUI.setComponent(bg);
				bgUI.setTable(table);
				penUI.setComponent(toolBttn[TOOL_ID_WRITE]);
				
				numUI.init(context, id);
				gridUI.init(context, id);
				bgUI.init(context, id);
				penUI.init(context, id);
				toolUI.init(context, id);
				pauseUI.init(context, id);
				pBttnUI.init(context, id);

				// Bounds come first so that the UIs draw into laid-out buttons. Focus is then
				// picked before the notes are refreshed.
				setBoundsComponent();
				setUIComponent();
				setFirstFocus();
				bgUI.refreshNote();
				
				// fadeIn goes from opaque black (alpha 255) to transparent over 500 ms, and
				// fadeOut does the reverse. paint() draws both over the board.
				fadeIn.setStart(255, 0, 0, 0);
				fadeIn.setStop(0, 0, 0, 0);
				fadeIn.setDuration(500);

				fadeOut.setStart(0, 0, 0, 0);
				fadeOut.setStop(255, 0, 0, 0);
				fadeOut.setDuration(500);
				fadeIn.start();

				// Setting step 2 last means input and update() start only after everything above
				// is ready.
				loadingStep = 2;
				loadingTime = -1;
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		loadingTime = 0;
		
		TimeManager.init();
	}
	
	/**
	 * Spins until deactive() has set loadingStep to 1. Each UI step is skipped once deactive()
	 * clears keepLoading, so a quick deactivate cuts the reactivation short.
	 */
	@Override
	public synchronized void active()
	{
		Thread thread = new Thread("PlayActiveThread")
		{
			@Override
			public void run()
			{
				keepLoading = true;
				while (loadingStep < 1);
				if (!numUI.isActive() && keepLoading)
					numUI.active();
				if (!gridUI.isActive() && keepLoading)
					gridUI.active();
				if (!bgUI.isActive() && keepLoading)
					bgUI.active();
				if (!penUI.isActive() && keepLoading)
					penUI.active();
				if (!toolUI.isActive() && keepLoading)
					toolUI.active();
				if (!pauseUI.isActive() && keepLoading)
					pauseUI.active();
				if (!pBttnUI.isActive() && keepLoading)
					pBttnUI.active();
				if (keepLoading)
				{
					bgUI.refreshNote();
					fadeIn.start();
				}

				// Step 2 is set even when keepLoading was cleared. This releases the spin in
				// deactive().
				loadingStep = 2;
				loadingTime = -1;
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		loadingTime = 0;
	}
	
	@Override
	public synchronized void deactive()
	{
		// Clearing keepLoading stops a running activation thread early, and the spin waits for
		// that thread to finish with step 2 before dropping back to step 1.
		keepLoading = false;
		while (loadingStep != 2);
		loadingStep = 1;
		loadingTime = -1;
		// Each UI is deactivated after loadingStep drops to 1, so a later active() thread waits at
		// its spin until init has finished.
		numUI.deactive();
		gridUI.deactive();
		bgUI.deactive();
		penUI.deactive();
		toolUI.deactive();
		pauseUI.deactive();
		pBttnUI.deactive();
	}
	
	@Override
	public synchronized boolean isActive()
	{
		// The background UI's state is used for the whole screen.
		return bgUI.isActive();
	}
	
	//new created component
	private void newComponent()
	{
		bg = new Container<Play.Background>();
		bg.setParameter(counter);
		
		toolBttn = new Button[TOOL_ID_MAX];
		gridBttn = new Button[9][9];
		
		numBttn = new Button[9];
		gridGrp = new ButtonGroup();
		numGrp = new ButtonGroup();
		
		int i, j, nxny = gridBttn.length;
		
		for (i=0; i<toolBttn.length; i++)
		{
			toolBttn[i] = new Button();
			toolBttn[i].setFocusable(false);
			bg.add(toolBttn[i]);
		}
		// Each parameter equals the button's index. Only the write button's parameter changes
		// later.
		toolBttn[TOOL_ID_PAUSE].setParameter(TOOL_ID_PAUSE);
		toolBttn[TOOL_ID_SOLVE].setParameter(TOOL_ID_SOLVE);
		toolBttn[TOOL_ID_HINTS].setParameter(TOOL_ID_HINTS);
		toolBttn[TOOL_ID_ERASE].setParameter(TOOL_ID_ERASE);
		toolBttn[TOOL_ID_WRITE].setParameter(TOOL_ID_WRITE);
		
		// Rows form the outer loop, so the grid children run row by row: child 5 is (0,0) and
		// child 14 is (0,1). Each cell starts with HILIGHT_WRONG_ANS if the table already marks it
		// failed.
		for (j=0; j<nxny; j++)
			for (i=0; i<nxny; i++)
			{
				gridBttn[i][j] = new Button();
				gridBttn[i][j].setParameter(new int[] {i, j, table.isFail(i, j) ? HILIGHT_WRONG_ANS: 0});
				bg.add(gridGrp.add(gridBttn[i][j]));
			}
		// Links D-pad moves to neighbouring cells. Each loop skips the edge that has no neighbour
		// in that direction.
		for (j=1; j<gridBttn[0].length; j++)
			for (i=0; i<gridBttn.length; i++)
			{
				gridBttn[i][j].setNextComponent(KeyEvent.KEYCODE_DPAD_UP, gridBttn[i][j-1]);
			}
		for (j=0; j<gridBttn[0].length-1; j++)
			for (i=0; i<gridBttn.length; i++)
			{
				gridBttn[i][j].setNextComponent(KeyEvent.KEYCODE_DPAD_DOWN, gridBttn[i][j+1]);
			}
		for (j=0; j<gridBttn[0].length; j++)
			for (i=1; i<gridBttn.length; i++)
			{
				gridBttn[i][j].setNextComponent(KeyEvent.KEYCODE_DPAD_LEFT, gridBttn[i-1][j]);
			}
		for (j=0; j<gridBttn[0].length; j++)
			for (i=0; i<gridBttn.length-1; i++)
			{
				gridBttn[i][j].setNextComponent(KeyEvent.KEYCODE_DPAD_RIGHT, gridBttn[i+1][j]);
			}
		// Edge cells link to themselves, so pressing UP on (4,0) keeps focus on (4,0) instead of
		// leaving the grid.
		for (i=0; i<gridBttn.length; i++)
		{
			gridBttn[i][0].setNextComponent(KeyEvent.KEYCODE_DPAD_UP, gridBttn[i][0]);
		}
		for (i=0; i<gridBttn.length; i++)
		{
			gridBttn[i][gridBttn[0].length-1].setNextComponent(KeyEvent.KEYCODE_DPAD_DOWN, gridBttn[i][gridBttn[0].length-1]);
		}
		for (j=0; j<gridBttn[0].length; j++)
		{
			gridBttn[0][j].setNextComponent(KeyEvent.KEYCODE_DPAD_LEFT, gridBttn[0][j]);
		}
		for (j=0; j<gridBttn[0].length; j++)
		{
			gridBttn[gridBttn.length-1][j].setNextComponent(KeyEvent.KEYCODE_DPAD_RIGHT, gridBttn[gridBttn.length-1][j]);
		}
		
		// Buttons carry digits 1 to 9, and index = digit - 1. Tool and number buttons are set
		// unfocusable, so grid cells are the only bg children solve() treats as cells.
		for (i=0; i<numBttn.length; i++)
		{
			numBttn[i] = new Button();
			numBttn[i].setParameter(i+1);
			numBttn[i].setFocusable(false);
			bg.add(numGrp.add(numBttn[i]));
		}
		
		// The pause buttons start hidden and disabled. update() makes them visible and then
		// enables them once the fades finish.
		pauseBG = new Container<Play.PauseDialog>();
		pButton = new Button[2];
		for (i=0; i<pButton.length; i++)
		{
			pButton[i] = new Button();
			pButton[i].setEnable(false);
			pButton[i].setFocusable(false);
			pButton[i].setParameter(i);
			pButton[i].setVisible(false);
			pauseBG.add(pButton[i]);
		}

		// Keys 1 to 9 map to numBttn[key - KEYCODE_1], so KEYCODE_5 maps to numBttn[4] and digit
		// 5. A press is consumed only when that pad key is enabled, and its release runs the same
		// action as tapping the button.
		gridKey = new KeyListener()
		{
			@Override
			public boolean keyPressed(Component<?> source, int key, KeyEvent event)
			{
				if (key >= KeyEvent.KEYCODE_1 && key <= KeyEvent.KEYCODE_9)
					return numBttn[key - KeyEvent.KEYCODE_1].isEnable();
				return false;
			}
	
			@Override
			public boolean keyReleased(Component<?> source, int key, KeyEvent event)
			{
				if (key >= KeyEvent.KEYCODE_1 && key <= KeyEvent.KEYCODE_9 && 
					numBttn[key - KeyEvent.KEYCODE_1].isEnable())
				{
					numAct.actionPerformed(numBttn[key - KeyEvent.KEYCODE_1]);
					return true;
				}
				return false;
			}
		};
		
		// Focusing a clue, hint or confirmed cell disables the pad, while any other cell enables
		// it and syncs its selection. Highlights are recomputed in both cases. Losing focus with
		// no new owner disables the pad.
		gridFocus = new FocusListener()
		{
			@Override
			public void focusGained(Component<?> source, Component<?> opposite)
			{
				if (updateFocus)
				{
					int para[] = (int[]) source.getParameter();
					if (table.isClue(para[0], para[1]) || table.isHint(para[0], para[1]) || table.isOkay(para[0], para[1]))
						setNumPadEnable(false);
					else
					{
						setNumPadEnable(true);
						updateNumPad(para[0], para[1]);
					}
					updateHighLight(para[0], para[1]);
				}
			}
	
			@Override
			public void focusLost(Component<?> source, Component<?> opposite)
			{
				if (opposite == null)
					setNumPadEnable(false);
			}
		};
		
		// In pen mode, notes are cleared, tapping the digit already in the cell empties it, and
		// tapping another digit writes it. In notes mode, a cell holding a digit has that digit
		// replaced by a note of the tapped digit, and an empty cell toggles the note. The table's
		// fail mark is then cleared, and a full grid may start solve().
		numAct = new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				checkFirstTime();
				int num = (Integer)source.getParameter();
				int para[] = (int[]) bg.getFocusOwner().getParameter();
				// The write button's parameter tells which mode is active.
				int cmd = (Integer) toolBttn[TOOL_ID_WRITE].getParameter();
				
				if (cmd == TOOL_ID_WRITE)
				{
					table.clearNote(para[0], para[1]);
					if (table.getGrid(para[0], para[1]) == num)
						table.clearGrid(para[0], para[1]);
					else
						table.fillGrid(para[0], para[1], num);
					updateHighLight(para[0], para[1]);
				}
				else
				{
					if (table.getGrid(para[0], para[1]) != 0)
					{
						table.clearGrid(para[0], para[1]);
						table.addNote(para[0], para[1], num);
						updateHighLight(para[0], para[1]);
					}
					else if (table.isNote(para[0], para[1], num))
						table.eraseNote(para[0], para[1], num);
					else
						table.addNote(para[0], para[1], num);
				}
				updateNumPad(para[0], para[1]);
				if (table.isFail(para[0], para[1]))
					table.clearFail(para[0], para[1]);
				
				testAutoSolve();
				
				SoundManager.playSound(playUI.getSoundWrite());
			}
		};
		
		toolBttn[TOOL_ID_PAUSE].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				popupPause(null);
			}
		});
		toolBttn[TOOL_ID_SOLVE].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				solve();
			}
		});
		toolBttn[TOOL_ID_HINTS].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				hints();
			}
		});
		toolBttn[TOOL_ID_ERASE].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				erase();
			}
		});
		// Toggles between pen and notes mode, and then reselects the pad to show either the digit
		// or the notes.
		toolBttn[TOOL_ID_WRITE].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				int para = (Integer) source.getParameter();
				source.setParameter(para == TOOL_ID_WRITE? TOOL_ID_NOTES: TOOL_ID_WRITE);
				updateNumPad();
			}
		});
		// pressed records whether this listener began the press. The pen animation finishes on a
		// release inside the button and cancels on a release outside.
		toolBttn[TOOL_ID_WRITE].addTouchListener(new TouchListener()
		{
			private boolean pressed = false;
			
			@Override
			public boolean touchPressed(Component<?> source, MotionEvent event)
			{
				if (source.contains((int)event.getX(), (int)event.getY()))
				{
					pressed = true;
					penUI.press();
				}
				else
					return false;
				return true;
			}
	
			@Override
			public boolean touchReleased(Component<?> source, MotionEvent event)
			{
				if (pressed)
				{
					pressed = false;
					if (source.contains((int)event.getX(), (int)event.getY()))
						penUI.release();
					else
						penUI.cancel();
					return true;
				}
				return false;
			}
	
			@Override
			public boolean touchDragged(Component<?> source, MotionEvent event)
			{
				return false;
			}

			@Override
			public boolean touchCanceled(Component<?> source, MotionEvent event)
			{
				penUI.cancel();
				return true;
			}
		});
		
		for (j=0; j<gridBttn[0].length; j++)
			for (i=0; i<gridBttn.length; i++)
			{
				gridBttn[i][j].addKeyListener(gridKey);
				gridBttn[i][j].addFocusListener(gridFocus);
			}
		for (i=0; i<numBttn.length; i++)
			numBttn[i].addActionListener(numAct);
		
		// Stores the choice and blocks input. update() acts once the highlight fade-in stops.
		pButton[0].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				pBttnUI.highlightFadeIn(source);
				pauseCmd = 0;
				ignoreInput = true;
			}
		});
		pButton[1].addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(Component<?> source)
			{
				pBttnUI.highlightFadeIn(source);
				pauseCmd = 1;
				ignoreInput = true;
			}
		});
		
		// Plays the select sound on a press inside the button, but returns false so the button's
		// own handling still runs.
		TouchListener touchL = new TouchListener()
		{
			@Override
			public boolean touchPressed(Component<?> source, MotionEvent event)
			{
				if (source.contains((int)event.getX(), (int)event.getY()))
					SoundManager.playSound(playUI.getSoundMenuSelect());
				return false;
			}
			
			@Override
			public boolean touchDragged(Component<?> source, MotionEvent event)
			{
				return false;
			}
			
			@Override
			public boolean touchCanceled(Component<?> source, MotionEvent event)
			{
				return false;
			}
			
			@Override
			public boolean touchReleased(Component<?> source, MotionEvent event)
			{
				return false;
			}
		};
		
		for (Button t: toolBttn)
			t.addTouchListener(touchL);
		for (Button p: pButton)
			p.addTouchListener(touchL);
		
		bgUI = playUI.getBackground();
		toolUI = playUI.getToolButton();
		penUI = playUI.getPenButton();
		gridUI = playUI.getGridButton();
		numUI = playUI.getNumPadButton();
		pauseUI = playUI.getPauseDialog();
		pBttnUI = playUI.getPauseButton();
	}
	
	//set all component bounds
	private void setBoundsComponent()
	{
		int i, j, nx, ny, nw, nh;
		
		bgUI.setComponent(bg);
		
		int offsetH = bgUI.getDialogOffset();
		
		if (offsetH > -56)
		{
			nx = 76;
			ny = 90;
			for (i=0; i<TOOL_ID_SOLVE; i++)
			{
				toolBttn[i].setBounds(nx, ny, 72, 72);
				nx += 76;
			}
			nx += 12;
			for (i=TOOL_ID_SOLVE; i<TOOL_ID_ERASE; i++)
			{
				toolBttn[i].setBounds(nx, ny, 72, 72);
				nx += 76;
			}
			nx += 12;
			for (i=TOOL_ID_ERASE; i<TOOL_ID_MAX; i++)
			{
				toolBttn[i].setBounds(nx, ny, 72, 72);
				nx += 76;
			}
		}
		else
		{
			nx = 176;
			// The compact row sits at offsetH + 124 and never above 4. For example, offsetH -60
			// gives y=64, and offsetH -200 gives 4.
			ny = offsetH + 124;
			if (ny < 4)
			{
				ny = 4;
			}
			for (i=0; i<TOOL_ID_SOLVE; i++)
			{
				toolBttn[i].setBounds(nx, ny, 54, 54);
				nx += 57;
			}
			nx += 9;
			for (i=TOOL_ID_SOLVE; i<TOOL_ID_ERASE; i++)
			{
				toolBttn[i].setBounds(nx, ny, 54, 54);
				nx += 57;
			}
			nx += 9;
			for (i=TOOL_ID_ERASE; i<TOOL_ID_MAX; i++)
			{
				toolBttn[i].setBounds(nx, ny, 54, 54);
				nx += 57;
			}
		}
		
		// Cells are 52 px from x=3 and y=185+offsetH, with 3 px extra after every third column and
		// row. The ninth column ends at 3 + 468 + 6 = 477.
		nw = 52; nh = 52;
		nx = 3; ny = 185 + offsetH;
		for (j=0; j<gridBttn[0].length; j++)
		{
			for (i=0; i<gridBttn.length; i++)
			{
				gridBttn[i][j].setBounds(nx, ny, nw, nh);
				nx += nw;
				if ((i+1) % 3 == 0)
					nx += 3;
			}
			nx = 3; ny += nh;
			if ((j+1) % 3 == 0)
				ny += 3;
		}

		// The pad sits 3 px above the bottom of bg. If that is above 666+offsetH, it is pushed
		// down and shrunk to fill the rest. With offsetH 0, a bg height of 720 and a key height of
		// 80, ny would be 637, so it becomes 666 with a height of 54.
		nw = numUI.getWidth(); nh = numUI.getHeight();
		nx = 3; ny = bg.getHeight() - nh - 3;
		if (ny < 666 + offsetH)
		{
			ny = 666 + offsetH;
			nh = bg.getHeight() - ny;
		}
		for (i=0; i<numBttn.length; i++)
		{
			numBttn[i].setBounds(nx, ny, nw, nh);
			nx += nw;
		}
	}
	
	//update pause dialog button message
	private void setPauseButton()
	{
		while (loadingStep < 1);

		Paint font = pBttnUI.getFont();
		Rect rect = new Rect();
		int offY = pauseUI.getDialogOffset() + 116;
		
		for (int i=0; i<pButton.length; i++)
		{
			font.getTextBounds(pauseTxt[i], 0, pauseTxt[i].length(), rect);
			pButton[i].setText(pauseTxt[i]);
			pButton[i].setBounds(48, offY, rect.right+64, 64);
			offY += 64;
		}
		if (!playFirstTime)
			pButton[0].setText(pauseTxt[2]);
	}

	//update pause dialog button message (yes no dialog)
	private void setYesNoButton(String msg)
	{
		while (loadingStep < 1);

		int yesID;
		Paint font = pBttnUI.getFont();
		Rect rect = new Rect();
		int offY = pauseUI.getDialogOffset() + 296;
		
		// Counts lines by newlines and lowers the buttons 10 px for each line past three, so
		// "a\nb\nc\nd" shifts them by 10.
		int i, line = 1;
		for (i=msg.length()-1; i>=0; i--)
			if (msg.charAt(i) == '\n')
				line++;
		if (line > 3)
			offY += (line - 3) * 10;
		
		// Identity comparison works because callers pass the array elements themselves. Message 9
		// uses labels 10 and 11, and every other message uses labels 3 and 4.
		if (msg == pauseTxt[9])
			yesID = 9+1;
		else
			yesID = 3;
			
		for (i=0; i<pButton.length; i++)
		{
			font.getTextBounds(pauseTxt[i+yesID], 0, pauseTxt[i+yesID].length(), rect);
			// Centres each button on a 480 px wide layout. Width is text plus 64, so offX = (480 -
			// w)/2 - 32 puts the middle at 240.
			int offX = (480 - rect.right)/2 - 32;
			pButton[i].setText(pauseTxt[i+yesID]);
			pButton[i].setBounds(offX, offY, rect.right+64, 64);
			offY += 80;
		}
	}

	//set button focus
	private void setFirstFocus()
	{
		int nxny = gridBttn.length;
		int min = Math.min(3, 3);
		int max = nxny - min;
		
		Component<?> focus = bg.getFocusOwner();
		if (focus != null)
		{
			int para[] = (int[])focus.getParameter();
			if (para[0] >= min && para[0] < max &&
				para[1] >= min && para[1] < max)
				return;
		}
		
		int rx, ry, fill = 0;
		
		for (int j=min; j<max; j++)
			for (int i=min; i<max; i++)
				if (table.isClue(i, j) || table.isHint(i, j) || table.isOkay(i, j))
					fill++;
		
		if (fill == nxny)
		{
			rx = min + (int)(Math.random() * (max - min));
			ry = min + (int)(Math.random() * (max - min));
			bg.setFocusOwner(gridBttn[rx][ry]);
		}
		else
		{
			do
			{
				rx = min + (int)(Math.random() * (max - min));
				ry = min + (int)(Math.random() * (max - min));
			}
			while (table.isClue(rx, ry) || table.isHint(rx, ry) || table.isOkay(rx, ry));
			bg.setFocusOwner(gridBttn[rx][ry]);
		}
	}
	
	//add ui to component (draw component)
	private void setUIComponent()
	{
		int i, j;
		for (i=0; i<toolBttn.length; i++)
			toolBttn[i].setUI(toolUI);
		
		// The write button overrides the shared tool UI with the pen UI, so this assignment must
		// follow the loop.
		toolBttn[TOOL_ID_WRITE].setUI(penUI);
		
		for (j=0; j<gridBttn[0].length; j++)
			for (i=0; i<gridBttn.length; i++)
				gridBttn[i][j].setUI(gridUI);
		for (i=0; i<numBttn.length; i++)
			numBttn[i].setUI(numUI);
		for (i=0; i<pButton.length; i++)
			pButton[i].setUI(pBttnUI);
		bg.setUI(bgUI);
		pauseBG.setUI(pauseUI);
	}
	
	//enable and disable num pad with check
	private void setNumPadEnable(boolean enable)
	{
		for (int i=0; i<numBttn.length; i++)
			numBttn[i].setEnable(enable);

		if (!enable)
			for (Button b: numBttn)
				b.setSelected(false);

		boolean canErase = false;
		Component<?> f = bg.getFocusOwner();
		if (f != null)
		{
			int para[] = (int[])f.getParameter();
			canErase = !table.isClue(para[0], para[1]) &&
				!table.isHint(para[0], para[1]) &&
				!table.isOkay(para[0], para[1]) &&
				(table.isNote(para[0], para[1]) || table.getGrid(para[0], para[1]) != 0);
		}
		
		toolBttn[TOOL_ID_HINTS].setEnable(enable);
		toolBttn[TOOL_ID_ERASE].setEnable(enable? canErase: false);
		
		if (diff == null)
			toolBttn[TOOL_ID_SOLVE].setEnable(isComplete());
	}
	
	//check for duplicate numbers and highlight them
	private void updateHighLight(int x, int y)
	{
		int num = table.getGrid(x, y);
		if (num != 0)
		{
			for (int j=0; j<gridBttn[0].length; j++)
				for (int i=0; i<gridBttn.length; i++)
				{
					int para[] = (int[])gridBttn[i][j].getParameter();
					
					if (table.getGrid(i, j) == num)
						para[2] |= HILIGHT_SAME_NUMS;
					else
						para[2] &= ~HILIGHT_SAME_NUMS;
				}
		}
		else
		{
			for (int j=0; j<gridBttn[0].length; j++)
				for (int i=0; i<gridBttn.length; i++)
				{
					int para[] = (int[])gridBttn[i][j].getParameter();
					
					para[2] &= ~HILIGHT_SAME_NUMS;
				}
		}
		
		for (int j=0; j<gridBttn[0].length; j++)
			for (int i=0; i<gridBttn.length; i++)
			{
				int para[] = (int[])gridBttn[i][j].getParameter();
				
				para[2] &= ~HILIGHT_DUPLICATE;
			}

		List<SudokuTable.Point> dupList = table.isDuplicate(x, y);
		for (SudokuTable.Point dup: dupList)
		{
			int para[] = (int[])gridBttn[dup.x][dup.y].getParameter();
			para[2] |= HILIGHT_DUPLICATE;
		}
	}

	//update num pad's button selection for the focused cell
	private void updateNumPad()
	{
		Component<?> f = bg.getFocusOwner();
		if (f != null)
		{
			int para[] = (int[])f.getParameter();
			updateNumPad(para[0], para[1]);
		}
	}
	
	//update num pad's button selection for the given cell
	private void updateNumPad(int x, int y)
	{
		int num = table.getGrid(x, y);
		
		if (num != 0 || TOOL_ID_WRITE == (Integer)toolBttn[TOOL_ID_WRITE].getParameter())
		{
			for (Button b: numBttn)
				b.setSelected(false);
			if (num != 0)
				numBttn[num-1].setSelected(true);
		}
		else
		{
			for (int i=1; i<=9; i++)
				numBttn[i-1].setSelected(table.isNote(x, y, i));
		}

		toolBttn[TOOL_ID_ERASE].setEnable(!table.isClue(x, y) &&
										  !table.isHint(x, y) &&
										  !table.isOkay(x, y) &&
										  (table.isNote(x, y) || num != 0));
		
		if (diff == null)
			toolBttn[TOOL_ID_SOLVE].setEnable(isComplete());
	}

	/**
	 * Reports only that no cell is 0, not that the digits are correct. The break leaves just the
	 * inner loop, but the result stays false.
	 */
	private boolean isComplete()
	{
		boolean complete = true;
		for (int j=0; j<9; j++)
			for (int i=0; i<9; i++)
				if (table.getGrid(i, j) == 0)
				{
					complete = false;
					break;
				}
		return complete;
	}
	
	/**
	 * Starts solve() only when every cell is filled and none is marked failed, so a full grid with
	 * a known wrong cell waits for another edit.
	 */
	private void testAutoSolve()
	{
		if (isComplete())
		{
			boolean notFail = true;
			int nxny = gridBttn.length;
			
			for (int j=0; j<nxny; j++)
				for (int i=0; i<nxny; i++)
				{
					if (table.isFail(i, j))
					{
						notFail = false;
						break;
					}
				}
			
			if (notFail)
				solve();
		}
	}

	//check the filled cells one by one and mark right and wrong answers
	private void solve()
	{
		final boolean playNormal;
		boolean fullCheck;
		boolean complete = isComplete();
		
		playNormal = (diff != null && mode == null);
		// Only arcade and custom games with a full grid check fully. Wrong cells found there are
		// made editable again.
		fullCheck = playNormal? false: complete;
		
		if (checkSolveAll)
		{
			if (complete)
			{
				useHelpLevel = 3;
				popupPause(pauseTxt[6]);
				return;
			}
			else if (checkSolveUse)
			{
				useHelpLevel = 2;
				popupPause(pauseTxt[5]);
				return;
			}
		}
		// Re-arming checkSolveAll makes the next full-grid solve ask again, while checkSolveUse
		// stays cleared once confirmed.
		checkSolveAll = true;

		checkFirstTime();
		if (!complete)
		{
			if (!playNormal)
				timePenalty(120);
			Profile.getProfile().useSolve();
			solveCnt++;
		}
		ignoreInput = true;
		
		timerRun = true;
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			// nextIndex is the next bg index, emptyCount counts empty cells and wrongCount counts wrong
			// cells. Each 250ms tick stops after the first cell that plays a sound, which reveals
			// the answers one by one.
			int nextIndex = 0, emptyCount = 0, wrongCount = 0;
			public void run()
			{
				while (true)
				{
					Component<?> comp = bg.getComponent(nextIndex);
					// After the last child the pass ends and the focus listener runs again to
					// refresh the pad. A result is chosen only when no cell was empty. No wrong
					// cells means a win. Wrong cells in normal play count one more solve use.
					// Otherwise the game is lost with step 2.
					if (++nextIndex == bg.getComponentCount())
					{
						timer.cancel();
						timer = null;
						ignoreInput = false;
						
						Component<?> focus = bg.getFocusOwner();
						if (focus != null)
							gridFocus.focusGained(focus, focus);
						
						if (emptyCount == 0)
						{
							if (wrongCount == 0)
							{
								completeStep = 1;
								bgUI.popUpWin();
								SoundManager.stopMusic();
								SoundManager.playSound(playUI.getSoundWinning(), new ActionListener()
								{
									@Override
									public void actionPerformed(Component<?> source)
									{
										SoundManager.playMusic(SudokuDefine.musicID, true);
									}
								});
								
								// Normal games record the time and total help uses, and drop the
								// saved puzzle for this difficulty.
								if (playNormal)
								{
									Profile.getProfile().complete(counter.getTime(),
																  solveCnt + hintsCnt);
									clearResume(diff);
								}
							}
							else if (playNormal)
							{
								Profile.getProfile().useSolve();
								solveCnt++;
							}
							else
							{
								completeStep = 2;
								bgUI.popUpLose();
							}
						}
						break;
					}
					
					if (comp.isFocusable())
					{
						int para[] = (int[]) comp.getParameter();
						byte grid = table.getGrid(para[0], para[1]);
						byte puzz = table.getPuzzle(para[0], para[1]);
						
						// Empty cells are counted silently, so the loop moves on within the same
						// tick.
						if (grid == 0)
						{
							emptyCount++;
						}
						else if (grid == puzz)
						{
							// Only correct digits the player entered are newly confirmed and cost
							// a tick. With three such cells and one wrong cell, the reveal takes
							// four ticks of 250 ms before the final pass.
							if (!table.isClue(para[0], para[1]) &&
								!table.isHint(para[0], para[1]) &&
								!table.isOkay(para[0], para[1]))
							{
								table.setAsOkay(para[0], para[1]);
								
								if (comp.isFocusOwner())
									setNumPadEnable(false);
								// when stopped, keep checking without waiting for the next tick
								if (timerRun)
								{
									SoundManager.playSound(playUI.getSoundRight());
									break;
								}
							}
						}
						else if (grid != puzz)
						{
							if (fullCheck)
								table.setAsEdit(para[0], para[1]);
							para[2] |= HILIGHT_WRONG_ANS;
							table.setAsFail(para[0], para[1]);
							wrongCount++;
							if (timerRun)
							{
								SoundManager.playSound(playUI.getSoundWrong());
								break;
							}
						}
					}
				}
			}
		}, 250, 250);
	}
	
	//fill the focused cell with the correct answer
	private void hints()
	{
		if (checkHintsUse)
		{
			useHelpLevel = 1;
			popupPause(pauseTxt[5]);
		}
		else
		{
			checkFirstTime();
			if (diff != null && mode == null)
			{
				Profile.getProfile().useHints();
			}
			else
			{
				timePenalty(90);
			}
			hintsCnt++;
	
			int para[] = (int[]) bg.getFocusOwner().getParameter();
			
			table.fillGrid(para[0], para[1], table.getPuzzle(para[0], para[1]));
			table.setAsHint(para[0], para[1]);
			if (table.isFail(para[0], para[1]))
				table.clearFail(para[0], para[1]);
			updateHighLight(para[0], para[1]);
			setNumPadEnable(false);
			
			testAutoSolve();
			
			SoundManager.playSound(playUI.getSoundRight());
		}
	}
	
	//erase current number
	private void erase()
	{
		checkFirstTime();
		int para[] = (int[])bg.getFocusOwner().getParameter();
		int num = table.getGrid(para[0], para[1]);
		if (num == 0)
		{
			table.clearNote(para[0], para[1]);
			bgUI.clearNote(para[0], para[1]);
		}
		else
		{
			table.clearGrid(para[0], para[1]);
			updateHighLight(para[0], para[1]);
			if (table.isFail(para[0], para[1]))
				table.clearFail(para[0], para[1]);
		}
		updateNumPad(para[0], para[1]);
		SoundManager.playSound(playUI.getSoundErase());
	}
	
	//first time play game
	private void checkFirstTime()
	{
		if (playFirstTime)
		{
			playFirstTime = false;
			if (diff != null && mode == null)
				Profile.getProfile().play();
		}
	}
	
	//popup pause dialog
	private void popupPause(String msg)
	{
		if (msg == null)
		{
			Play.PauseDialog.Parameter param = new Play.PauseDialog.Parameter();
			
			param.timeAttack = counter.getMode() == TimeCounter.Mode.DECREASE;
			// The counter holds milliseconds, so its value is divided by 1000 before formatting.
			param.time1 = StatsMenuState.timeFormat((int) counter.getTime() / 1000);
			param.time2 = StatsMenuState.timeFormat(Profile.getProfile().getBestTime());
			param.use1 = hintsCnt;
			param.use2 = solveCnt;

			pauseBG.setParameter(param);
			pauseUI.fadeIn();
			setPauseButton();
		}
		else
		{
			pauseBG.setParameter(msg);
			pauseUI.fadeIn();
			setYesNoButton(msg);
		}
		for (Button p: pButton)
		{
			p.setEnable(false);
			p.setVisible(false);
		}
		
		currBG = pauseBG;
	}

	/**
	 * Adds the penalty when counting up and subtracts it when counting down, clamping to the range
	 * 0 to MAXIMUM_TIME. For example, 30 s left minus 90 s gives 0.
	 */
	private void timePenalty(int sec)
	{
		long t = counter.getTime();
		
		if (counter.getMode() == TimeCounter.Mode.INCREASE)
		{
			t += sec*1000;
			if (t > MAXIMUM_TIME)
				t = MAXIMUM_TIME;
		}
		else
		{
			t -= sec*1000;
			if (t < 0)
				t = 0;
		}

		counter.setTime(t);
	}
	
	/**
	 * Starts the button fades. update() then fades out the dialog and applies useHelpLevel or
	 * reopens a pending question.
	 */
	private void backToPlayGame()
	{
		pBttnUI.fadeOut();
		pBttnUI.highlightFadeOut();
		for (Button p: pButton)
			p.setEnable(false);
	}
	
	private void backToMainMenu()
	{
		// A won custom game submits its score on leaving; if that fails it asks pauseTxt[9] with
		// help level -2, as a tap on the win does. Otherwise it must confirm with pauseTxt[7]. If
		// a dialog is open, it is closed first, and update() reopens it with that question after
		// the fade-out.
		if (diff == null)
		{
			if (completeStep == 1)
			{
				if (!submitOrAskAgain())
				{
					completeStep = 3;
					ignoreInput = false;
				}
			}
			else
			{
				useHelpLevel = -1;
				
				if (currBG == pauseBG)
				{
					for (Button p: pButton)
						p.setEnable(false);
					pBttnUI.highlightFadeOut();
					pBttnUI.fadeOut();
					return;
				}

				popupPause(pauseTxt[7]);
				ignoreInput = false;
			}
		}
		else
		{
			// Non-custom games leave at once, and the rate-dialog flag is copied from the options.
			nextStateID = StateManager.ID_STATE_MAINMENU;
			ignoreInput = true;
	
			Options opt = Options.getOptions();
			if (opt.isNeedRate())
				SudokuDefine.needShowRateDialog = true;
			else
				SudokuDefine.needShowRateDialog = false;
			fadeOut.start();
		}
	}
	
	/**
	 * A won custom game's score is sent and the game fades out to the main menu. If sending
	 * fails, the win popup is hidden and pauseTxt[9] asks with help level -2. Returns whether the
	 * score was sent.
	 */
	private boolean submitOrAskAgain()
	{
		if (submit())
		{
			nextStateID = StateManager.ID_STATE_MAINMENU;
			ignoreInput = true;
			fadeOut.start();
			return true;
		}
		bgUI.hidePopUp();
		useHelpLevel = -2;
		popupPause(pauseTxt[9]);
		return false;
	}
	
	/**
	 * Sends the device ID, profile name, locale, the literal "0", the counter in whole seconds and
	 * the hint count, and returns the result of SudokuServer.submitScore.
	 */
	private boolean submit()
	{
		return SudokuServer.submitScore(DeviceUtil.getDeviceID(),
										Profile.getProfile().getName(),
										playUI.getLocaleCode(),
										"0",
										(int) (counter.getTime() / 1000),
										hintsCnt);
	}
	
	@Override
	public boolean keyPressed(Component<?> source, int key, KeyEvent event)
	{
		// Keys pass through only when loading is done, input is not blocked, a container is
		// current, and the game is still in play.
		if (loadingStep == 2 && !ignoreInput && currBG != null)
		{
			if (completeStep == 0)
				return currBG.keyPressed(currBG, key, event);
		}
		return false;
	}
	
	@Override
	public boolean keyReleased(Component<?> source, int key, KeyEvent event)
	{
		if (loadingStep == 2 && !ignoreInput && currBG != null)
		{
			// In a dialog, Back presses the first button of the stats dialog or the second button
			// of a yes/no question. Elsewhere it leaves, and after a win or loss step 5 sends
			// update() straight to the main menu (step 3 of a failed submit keeps its question).
			if (key == KeyEvent.KEYCODE_BACK && completeStep < 3)
			{
				ignoreInput = true;
				
				if (currBG == pauseBG)
				{
					int i = 0;
					if (!(pauseBG.getParameter() instanceof Play.PauseDialog.Parameter))
						i = 1;
					pBttnUI.highlightFadeIn(pButton[i]);
					pauseCmd = i;
					ignoreInput = true;
				}
				else
				{
					backToMainMenu();
					if (completeStep == 1 || completeStep == 2)
						completeStep = 5;
				}
			}
			else if (key == KeyEvent.KEYCODE_MENU && completeStep == 0 && currBG != pauseBG)
			{
				popupPause(null);
			}
			
			return currBG.keyReleased(currBG, key, event);
		}
		return false;
	}
	
	@Override
	public boolean touchPressed(Component<?> source, MotionEvent event)
	{
		if (loadingStep == 2 && !ignoreInput && currBG != null)
		{
			// The first tap after a result adds 2, so a win becomes 3 and a loss becomes 4. A won
			// custom game tries to submit, while any other game fades out and update() picks the
			// next state. Touches then reach currBG only during play or while a dialog is up.
			if (completeStep == 1 || completeStep == 2)
			{
				completeStep += 2;
				if (completeStep == 3 && diff == null)
				{
					submitOrAskAgain();
				}
				else
				{
					ignoreInput = true;
					fadeOut.start();
				}
			}

			if (completeStep == 0 || currBG != bg)
				return currBG.touchPressed(currBG, event);
		}
		return false;
	}

	@Override
	public boolean touchReleased(Component<?> source, MotionEvent event)
	{
		if (loadingStep == 2 && !ignoreInput && currBG != null)
			return currBG.touchReleased(currBG, event);
		return false;
	}

	@Override
	public boolean touchDragged(Component<?> source, MotionEvent event)
	{
		if (loadingStep == 2 && !ignoreInput && currBG != null)
			return currBG.touchDragged(currBG, event);
		return false;
	}

	@Override
	public boolean touchCanceled(Component<?> source, MotionEvent event)
	{
		if (loadingStep == 2 && !ignoreInput && currBG != null)
			return currBG.touchCanceled(currBG, event);
		return false;
	}

	@Override
	public void resume()
	{
		super.resume();
		
		// A finished game gives input straight to the board, except a custom win at step 3 that is
		// waiting to resubmit. Otherwise a thread waits for a nonzero surface size and reopens the
		// saved question, or the stats dialog, before restoring ignoreInput.
		if (completeStep != 0 && !(completeStep == 3 && diff == null))
		{
			currBG = bg;
		}
		else
		{
			final boolean ignore = ignoreInput;
			
			ignoreInput = true;
			Thread thread = new Thread("PopUpThread")
			{
				public void run()
				{
					while (surfaceWidth == 0 || surfaceHeight == 0);
					
					pauseUI.setSize(surfaceWidth, surfaceHeight);
					popupPause(lastMsg);
					lastMsg = null;
					ignoreInput = ignore;
				}
			};
			thread.start();
		}
		
		if (shakeListen != null)
			DeviceUtil.addShakeListener(shakeListen);
		
		// Normal games read their timer, counters, focus and pen mode back from preferences.
		loadResume(null);
	}
	
	@Override
	public void save(Bundle map)
	{
		// Keeps clearing timerRun until the solve task has finished and set timer to null, so the
		// saved table holds the whole result.
		while (timer != null)
			timerRun = false;
		if (shakeListen != null)
			DeviceUtil.removeShakeListener(shakeListen);

		saveResume(map);
		
		map.putInt(RESUME_STEP, completeStep);
		map.putInt(RESUME_USE_LV, useHelpLevel);
		if (currBG == pauseBG && !(pauseBG.getParameter() instanceof Play.PauseDialog.Parameter))
			lastMsg = (String) pauseBG.getParameter();
		else
			lastMsg = null;
		// The open message is stored as its index in pauseTxt, found by identity, or as -1 when
		// none is open.
		int i, lastMsgID = -1;
		for (i=0; i<pauseTxt.length; i++)
			if (pauseTxt[i] == lastMsg)
			{
				lastMsgID = i;
				break;
			}
		map.putInt(RESUME_MSG, lastMsgID);
		// A null currBG stops input forwarding until resume() or the welcome logic sets it again.
		currBG = null;
		if (bgUI.isWelcomeTextShow())
			bgUI.hideWelcomeText();
		map.putBoolean(RESUME_S_ALL, checkSolveAll);
		map.putBoolean(RESUME_S_USE, checkSolveUse);
		map.putBoolean(RESUME_H_USE, checkHintsUse);

		if (diff == null)
		{
			// Difficulty is encoded as 1 to 3 and mode as 1 or 2, with -1 for null. restore() maps
			// any other value back to null.
			map.putInt(RESUME_DIFF, -1);
		}
		else
		{
			switch (diff)
			{
			case EASY:
				map.putInt(RESUME_DIFF, 1);
				break;
			case MEDIUM:
				map.putInt(RESUME_DIFF, 2);
				break;
			case HARD:
				map.putInt(RESUME_DIFF, 3);
				break;
			}
		}

		if (mode == null)
		{
			map.putInt(RESUME_MODE, -1);
		}
		else
		{
			switch (mode)
			{
			case TIME_ATTACK:
				map.putInt(RESUME_MODE, 1);
				break;
			case NINE_COLORS:
				map.putInt(RESUME_MODE, 2);
				break;
			}
		}
		
		SudokuTable.save(map, RESUME_PREFIX, table);
	}
	
	/**
	 * Order matters: the table is loaded before newComponent() builds cells from it, and
	 * loadResume(map) needs those cells to restore focus. The counter's mode is not saved, so it
	 * is set again for arcade games.
	 */
	@Override
	public void restore(Bundle map)
	{
		completeStep = map.getInt(RESUME_STEP);
		useHelpLevel = map.getInt(RESUME_USE_LV);
		int lastMsgID = map.getInt(RESUME_MSG);
		lastMsg = lastMsgID == -1? null: pauseTxt[lastMsgID];
		checkSolveAll = map.getBoolean(RESUME_S_ALL);
		checkSolveUse = map.getBoolean(RESUME_S_USE);
		checkHintsUse = map.getBoolean(RESUME_H_USE);
		switch (map.getInt(RESUME_DIFF))
		{
		case 1:
			diff = SudokuGenerator.Difficulty.EASY;
			break;
		case 2:
			diff = SudokuGenerator.Difficulty.MEDIUM;
			break;
		case 3:
			diff = SudokuGenerator.Difficulty.HARD;
			break;
		default:
			diff = null;
			break;
		}
		
		switch (map.getInt(RESUME_MODE))
		{
		case 1:
			mode = Arcade.TIME_ATTACK;
			break;
		case 2:
			mode = Arcade.NINE_COLORS;
			break;
		default:
			mode = null;
			break;
		}
		
		table = SudokuTable.load(map, RESUME_PREFIX);

		newComponent();
		if (completeStep == 1)
			bgUI.popUpWin();
		else if (completeStep == 2)
			bgUI.popUpLose();
		currBG = bg;
		
		loadResume(map);

		bgUI.hideWelcomeText();
		showWelcome = false;
		if (mode == Arcade.TIME_ATTACK || mode == Arcade.NINE_COLORS)
			counter.setMode(TimeCounter.Mode.DECREASE);
	}

	/**
	 * Keys 1647 to 1653 go to SharedPreferences for normal games and to the Bundle otherwise. The
	 * prefix plus a difficulty ordinal plus "_" names each difficulty's saved puzzle.
	 */
	private static final String RESUME_PREFIX			= "resume_"; 
	private static final String RESUME_STEP				= "resume_complete_step"; 
	private static final String RESUME_USE_LV			= "resume_use_level"; 
	private static final String RESUME_MSG				= "resume_msg"; 
	private static final String RESUME_S_ALL			= "resume_solve_all"; 
	private static final String RESUME_S_USE			= "resume_solve_use"; 
	private static final String RESUME_H_USE			= "resume_hints_use"; 
	private static final String RESUME_DIFF				= "resume_diff"; 
	private static final String RESUME_MODE				= "resume_mode"; 
	private static final String RESUME_TIMER			= "resume_time";
	private static final String RESUME_SOLVE			= "resume_solve";
	private static final String RESUME_HINTS			= "resume_hints";
	private static final String RESUME_FIRST			= "resume_first";
	private static final String RESUME_POS_X			= "resume_pos_x";
	private static final String RESUME_POS_Y			= "resume_pos_y";
	private static final String RESUME_TOOLS			= "resume_tools";
	
	/**
	 * Normal games store this puzzle under its difficulty and null under the other two. After a
	 * result, all three are cleared. Progress values go to preferences and are committed. Other
	 * games write the same values into the Bundle, or nothing when it is null. A focused cell must
	 * exist.
	 */
	private void saveResume(Bundle map)
	{
		if (diff != null && mode == null)
		{
			SudokuGenerator.Difficulty[] diffs = {SudokuGenerator.Difficulty.EASY,
												  SudokuGenerator.Difficulty.MEDIUM,
												  SudokuGenerator.Difficulty.HARD};

			if (completeStep > 0)
				for (SudokuGenerator.Difficulty d: diffs)
					SudokuTable.save(RESUME_PREFIX + d.ordinal() + "_", null);
			else
				for (SudokuGenerator.Difficulty d: diffs)
					SudokuTable.save(RESUME_PREFIX + d.ordinal() + "_", diff == d? table: null);
			
			int p[] = (int[]) bg.getFocusOwner().getParameter();
			
			SharedPreferences.Editor ed = sPrefer.edit();

			ed.putLong(RESUME_TIMER, counter.getTime());
			ed.putInt(RESUME_SOLVE, solveCnt);
			ed.putInt(RESUME_HINTS, hintsCnt);
			ed.putBoolean(RESUME_FIRST, playFirstTime);
			ed.putInt(RESUME_POS_X, p[0]);
			ed.putInt(RESUME_POS_Y, p[1]);
			ed.putInt(RESUME_TOOLS, (Integer)toolBttn[TOOL_ID_WRITE].getParameter());
			
			ed.commit();
		}
		else if (map != null)
		{
			int p[] = (int[]) bg.getFocusOwner().getParameter();
			
			map.putLong(RESUME_TIMER, counter.getTime());
			map.putInt(RESUME_SOLVE, solveCnt);
			map.putInt(RESUME_HINTS, hintsCnt);
			map.putBoolean(RESUME_FIRST, playFirstTime);
			map.putInt(RESUME_POS_X, p[0]);
			map.putInt(RESUME_POS_Y, p[1]);
			map.putInt(RESUME_TOOLS, (Integer)toolBttn[TOOL_ID_WRITE].getParameter());
		}
	}
	
	/**
	 * Mirrors saveResume(). Missing preference values default to 0, false and pen mode. Focus is
	 * restored by scanning bg's children backwards for the int[] matching the saved coordinates.
	 */
	private void loadResume(Bundle map)
	{
		if (diff != null && mode == null)
		{
			counter.setTime(sPrefer.getLong(RESUME_TIMER, 0));
			solveCnt = sPrefer.getInt(RESUME_SOLVE, 0);
			hintsCnt = sPrefer.getInt(RESUME_HINTS, 0);
			playFirstTime = sPrefer.getBoolean(RESUME_FIRST, false);
			int p[] = {sPrefer.getInt(RESUME_POS_X, 0), sPrefer.getInt(RESUME_POS_Y, 0)};
			
			for (int i=bg.getComponentCount()-1; i>=0; i--)
			{
				Object para = bg.getComponent(i).getParameter();
				if (para instanceof int[])
				{
					int q[] = (int[]) para;
					if (q[0] == p[0] && q[1] == p[1])
					{
						bg.getComponent(i).requestFocus();
						break;
					}
				}
			}
			
			toolBttn[TOOL_ID_WRITE].setParameter(sPrefer.getInt(RESUME_TOOLS, TOOL_ID_WRITE));
		}
		else if (map != null)
		{
			counter.setTime(map.getLong(RESUME_TIMER));
			solveCnt = map.getInt(RESUME_SOLVE);
			hintsCnt = map.getInt(RESUME_HINTS);
			playFirstTime = map.getBoolean(RESUME_FIRST);
			int p[] = {map.getInt(RESUME_POS_X), map.getInt(RESUME_POS_Y)};
			
			for (int i=bg.getComponentCount()-1; i>=0; i--)
			{
				Object para = bg.getComponent(i).getParameter();
				if (para instanceof int[])
				{
					int q[] = (int[]) para;
					if (q[0] == p[0] && q[1] == p[1])
					{
						bg.getComponent(i).requestFocus();
						break;
					}
				}
			}
			
			toolBttn[TOOL_ID_WRITE].setParameter(map.getInt(RESUME_TOOLS));
		}
	}
	
	public static SudokuTable getResumeTable(SudokuGenerator.Difficulty diff)
	{
		return SudokuTable.load(RESUME_PREFIX + diff.ordinal() + "_");
	}

	public static void clearResume(SudokuGenerator.Difficulty diff)
	{
		SudokuTable.save(RESUME_PREFIX + diff.ordinal() + "_", null);
	}
	
	/**
	 * Cycles EASY to MEDIUM to HARD to EASY. The loading call may return a LoadingState or a ready
	 * PlayState, and either one receives the same arcade mode.
	 */
	private GameState nextArcade()
	{
		GameState nextG = null;

		switch (diff)
		{
		case EASY:
			nextG = LoadingState.getLoadingState(SudokuGenerator.Difficulty.MEDIUM, true);
			break;
		case MEDIUM:
			nextG = LoadingState.getLoadingState(SudokuGenerator.Difficulty.HARD, true);
			break;
		case HARD:
			nextG = LoadingState.getLoadingState(SudokuGenerator.Difficulty.EASY, true);
			break;
		}
		
		if (nextG instanceof LoadingState)
			((LoadingState) nextG).setArcadeMode(mode);
		else
			((PlayState) nextG).setArcadeMode(mode);
		
		return nextG;
	}
	
	@Override
	public GameState update()
	{
		TimeManager.update();
		
		// While loading, only loadingTime advances. Capping it at 250 keeps the spinner at full
		// size.
		if (loadingStep != 2)
		{
			if (loadingTime >= 0)
			{
				loadingTime += TimeManager.getDeltaTime();
				if (loadingTime > 250)
					loadingTime = 250;//Max!
			}
			return null;
		}
		
		fadeIn.fade();
		fadeOut.fade();

		if (bgUI.isWelcomeTextShow())
		{
			if (bgUI.isWelcomeTextEnd())
			{
				bgUI.hideWelcomeText();
				currBG = bg;
			}
		}
		else
		{
			// The clock runs only on the board during play with input open. A count-down that goes
			// below 0 is clamped to 0 and ends in a loss.
			if (currBG == bg && completeStep == 0 && !ignoreInput)
			{
				counter.update();
				long msec = counter.getTime();
				if (msec > MAXIMUM_TIME)
					counter.setTime(MAXIMUM_TIME);
				else if (msec < 0)
				{
					counter.setTime(0);
					completeStep = 2;
					bgUI.popUpLose();
				}
			}
			else if (fadeIn.isFadeEnd() && showWelcome)
			{
				// After the first fade-in, the welcome text is shown if no container is current
				// yet. The branch above then makes the board current when the text ends.
				if (currBG == null)
					bgUI.showWelcomeText();
				showWelcome = false;
			}
		}
		
		if (currBG == pauseBG)
		{
			// Runs the dialog in order: a pending choice is handled first. After that, a finished
			// dialog fade-in shows the buttons, a finished button fade-in enables them, a finished
			// button fade-out fades the dialog, and a finished dialog fade-out applies the pending
			// help action.
			if (pauseCmd != -1 && pBttnUI.isHighlightFadeInStop())
			{
				if (pauseBG.getParameter() instanceof Play.PauseDialog.Parameter)
				{
					switch (pauseCmd)
					{
					case 0:
						backToPlayGame();
						break;
					case 1:
						backToMainMenu();
						break;
					}
				}
				else
				{
					boolean doExit;
					
					// With level -3, button 0 exits and the restart below follows. With level -2,
					// button 0 resends the score and exits only on success, while button 1 exits
					// without sending. With level -1, button 0 leaves. For positive levels, button
					// 1 cancels the help.
					if (useHelpLevel == -3)
					{
						if (pauseCmd == 0)
							doExit = true;
						else
							doExit = false;
						if (pauseCmd == 1)
							useHelpLevel = 0;
					}
					else if (useHelpLevel == -2)
					{
						if ((pauseCmd == 0 && submit()) || pauseCmd == 1)
							doExit = true;
						else
							doExit = false;
					}
					else if (useHelpLevel == -1)
					{
						if (pauseCmd == 0)
							doExit = true;
						else
							doExit = false;
						if (pauseCmd == 1)
							useHelpLevel = 0;
					}
					else if (pauseCmd == 1)
					{
						useHelpLevel = 0;
						doExit = false;
					}
					else
					{
						doExit = false;
					}
					
					if (doExit)
					{
						nextStateID = StateManager.ID_STATE_MAINMENU;
						ignoreInput = true;
						fadeOut.start();
					}
					else
						backToPlayGame();
				}
				pauseCmd = -1;
			}
			else if (!pButton[0].isVisible() && pauseUI.isFadeInStop())
			{
				pBttnUI.fadeIn();
				for (Button button: pButton)
					button.setVisible(true);
			}
			else if (!pButton[0].isEnable() && pBttnUI.isFadeInStop())
			{
				for (Button button: pButton)
					button.setEnable(true);
			}
			else if (pButton[0].isVisible() && pBttnUI.isFadeOutStop())
			{
				pauseUI.fadeOut();
				for (Button button: pButton)
					button.setVisible(false);
			}
			else if (pauseUI.isFadeOutStop())
			{
				ignoreInput = false;
				// Levels -2 and -1 reopen their question here. This happens after a failed resend,
				// or after backToMainMenu() closed another dialog first.
				if (useHelpLevel == -2)
					popupPause(pauseTxt[9]);
				else if (useHelpLevel == -1)
					popupPause(pauseTxt[7]);
				else
				{
					switch (useHelpLevel)
					{
					case 1:
						checkHintsUse = false;
						hints();
						break;
					case 2:
						checkSolveUse = false;
						solve();
						break;
					case 3:
						checkSolveAll = false;
						solve();
						break;
					}
					useHelpLevel = 0;
					currBG = bg;
				}
			}
		}
		if (fadeOut.isFadeEnd())
		{
			// Step 5 leads to the main menu. Steps 3 and 4 lead to the next arcade puzzle, the
			// main menu for a custom game, or a new puzzle of the same difficulty. Any other step
			// saves progress first.
			if (completeStep == 5)
			{
				if (shakeListen != null)
					DeviceUtil.removeShakeListener(shakeListen);
				return new MainMenuState();
			}
			else if (completeStep > 2)
			{
				if (shakeListen != null)
					DeviceUtil.removeShakeListener(shakeListen);
				
				return (mode != null)? nextArcade(): (diff == null)? new MainMenuState(): LoadingState.getLoadingState(diff, false);
			}
			else
			{
				saveResume(null);
				if (useHelpLevel == -3)
				{
					if (shakeListen != null)
						DeviceUtil.removeShakeListener(shakeListen);

					if (mode == null)
					{
						// A shake restart in normal play rebuilds the same puzzle with only the
						// clues kept, and starts it as a first play.
						PlayState play = new PlayState();
						
						play.diff = diff;
						play.table = new SudokuTable(table);
						for (int j=0; j<9; j++)
							for (int i=0; i<9; i++)
							{
								play.table.clearFail(i, j);
								play.table.clearHint(i, j);
								play.table.clearNote(i, j);
								play.table.clearOkay(i, j);
								
								if (!play.table.isClue(i, j))
									play.table.clearGrid(i, j);
							}
						play.playFirstTime = true;
						play.newComponent();
						
						return play;
					}
					else
						return nextArcade();
				}
			}
			if (nextStateID == StateManager.ID_STATE_MAINMENU)
			{
				if (shakeListen != null)
					DeviceUtil.removeShakeListener(shakeListen);
				return new MainMenuState();
			}
		}
		return null;
	}
	
	@Override
	public void paint(Canvas canvas)
	{
		// While loading, the screen is black and the spinner scales by loadingTime/250, so 125
		// gives 0.5. Afterwards the spinner shrinks as the fade-in position goes from 0 to 250 and
		// is skipped at scale 0.
		int cx = surfaceWidth/2, cy = surfaceHeight/2;
		float sc;
		
		if (loadingStep != 2)
		{
			canvas.drawRGB(0, 0, 0);
			sc = loadingTime / 250.0f;
		}
		else
		{
			bg.draw(canvas);
			pauseBG.draw(canvas);

			fadeIn.draw(canvas);
			fadeOut.draw(canvas);
			
			sc = (250 - Math.min(fadeIn.getPosition(), 250)) / 250.0f;
		}
		
		if (sc != 0)
		{
			canvas.save();
			canvas.translate(cx, cy);
			canvas.scale(sc, sc);
			canvas.translate(-cx, -cy);
			load.update();
			load.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void setSurfaceSize(final int width, final int height)
	{
		super.setSurfaceSize(width, height);

		int lw = load.getWidth(), lh = load.getHeight();
		// Keeps the spinner centred for every surface size, even while a resize thread is already
		// pending.
		load.setAllBounds((width - lw)/2, (height - lh)/2, lw, lh);

		// Only one resize thread runs at a time, and it waits for loading to finish before
		// re-laying out for the size set last.
		if (sizeThread != null)
			return;

		sizeThread = new Thread("PlaySizeThread")
		{
			@Override
			public void run()
			{
				while (loadingStep != 2);
				
				bg.setSize(surfaceWidth, surfaceHeight);
				bgUI.setSize(surfaceWidth, surfaceHeight);
				pauseBG.setSize(surfaceWidth, surfaceHeight);
				pauseUI.setSize(surfaceWidth, surfaceHeight);
				setBoundsComponent();
				
				// The labels are compared by identity to tell which dialog layout is showing, and
				// that layout is rebuilt for the new size.
				if (pButton[1].getText() == pauseTxt[1])
					setPauseButton();
				else if (pButton[1].getText() == pauseTxt[4])
					setYesNoButton((String)pauseBG.getParameter());
				
				sizeThread = null;
			}
		};
		sizeThread.start();
	}
}
