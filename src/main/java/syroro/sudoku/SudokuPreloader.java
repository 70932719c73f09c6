/*
 * Keeps a small stock of ready puzzles per difficulty, held in memory and mirrored to preferences
 * through SudokuTable.save and load. Stock comes from bundled raw resource files, whose used
 * indices are tracked per difficulty in a preference bitmask. Outside lite mode it also comes from
 * a background thread that runs SudokuGenerator until every slot is filled or it is paused. init
 * runs first, then the host calls resume and pause, and getSudoku hands puzzles out. In lite mode
 * no thread starts, and the last slot row is reserved for arcade play.
 */
package syroro.sudoku;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import androidx.util.Mathematics;

import syroro.sudoku.SudokuGenerator.Difficulty;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SudokuPreloader {

	private static final int MAX_TABLE = 3;
	private static final String LASTLOAD_KEY = "lastload_";
	private static final String PRELOAD_KEY = "preload_";
	private static Thread thread;
	private static SudokuGenerator gen;
	private static int priority;
	/**
	 * Indexed [slot][difficulty ordinal]; a null entry is an empty slot.
	 */
	private static SudokuTable tables[][] = new SudokuTable[MAX_TABLE][3];
	private static SharedPreferences sPref;
	private static SudokuActivity activ;
	private static volatile boolean pause;
	private static Difficulty targetDiff;

	public static void init(SharedPreferences pref, SudokuActivity activity) {
		thread = null;
		gen = null;
		priority = Thread.NORM_PRIORITY;

		for (int i = 0; i < tables.length; i++)
			for (int j = 0; j < tables[i].length; j++)
				tables[i][j] = null;
		targetDiff = null;
		sPref = pref;
		activ = activity;
		checkFirstTime();
	}

	/**
	 * Reads MAX_TABLE puzzles from the raw resource at getTableID(diff) + id, so each difficulty's
	 * files need consecutive resource ids. Each puzzle is nine lines of nine digits, a separator
	 * line, nine clue lines and another separator. The puzzles go into a shuffled order of slots
	 * and are saved. A read error ends the loop silently, and puzzles already placed are kept.
	 */
	private static void loadTableFromRes(Difficulty diff, int id, int oldID) {
		int rand[] = Mathematics.getShuffle(MAX_TABLE);
		int tab = activ.getTableID(diff);
		final InputStream stream = activ.getResources().openRawResource(tab + id);
		InputStreamReader reader = new InputStreamReader(stream);
		LineNumberReader lineReader = new LineNumberReader(reader);
		try {
			byte puzz[][] = new byte[9][9];
			byte clue[][] = new byte[9][9];
			for (int k = 0; k < MAX_TABLE; k++) {
				int i = rand[k];
				int j = diff.ordinal();
				for (int y = 0; y < 9; y++) {
					String line = lineReader.readLine();
					for (int x = 0; x < 9; x++) {
						puzz[y][x] = (byte) (line.charAt(x) - '0');
					}
				}
				lineReader.readLine();
				for (int y = 0; y < 9; y++) {
					String line = lineReader.readLine();
					for (int x = 0; x < 9; x++) {
						clue[y][x] = (byte) (line.charAt(x) - '0');
					}
				}
				lineReader.readLine();
				tables[i][j] = new SudokuTable(3, 3);
				tables[i][j].setPuzzle(puzz);
				tables[i][j].setClue(clue);
				SudokuTable.save(diff.name() + "_" + i + "_", tables[i][j]);
			}
		} catch (Exception e) {
		}
		try {
			lineReader.close();
		} catch (Exception e) {
		}
		Editor ed = sPref.edit();
		// Marks file id as used: with oldID 0b0101 and id 1, the stored map becomes 0b0111.
		ed.putInt(PRELOAD_KEY + diff.ordinal(), oldID | 1 << id);
		ed.commit();
	}

	/**
	 * Runs only for a difficulty with no stored map yet, filling it from one randomly picked
	 * resource file.
	 */
	private static void checkFirstTime() {
		Difficulty diffs[] = { Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD };
		for (int j = 0; j < diffs.length; j++) {
			if (sPref.getInt(PRELOAD_KEY + diffs[j].ordinal(), -1) == -1) {
				int id = (int) (activ.getMaxTablePerDiff() * Math.random());
				loadTableFromRes(diffs[j], id, 0);
			}
		}
	}

	private static boolean checkTableRes(Difficulty diff) {
		boolean result = true;
		int map = sPref.getInt(PRELOAD_KEY + diff.ordinal(), -1);
		int max = activ.getMaxTablePerDiff();
		int bit = 0;
		int id = -1;
		int i;
		for (i = 0; i < max; i++) {
			bit |= 1 << i;
		}
		if (map == -1) {
			id = (int) (max * Math.random());
		} else if (map == bit) {
		} else {
			int count = 0;
			// Tries up to 1024 random indices for an unused file, then falls back to the lowest
			// unused one; for example, map 0b101 with max 3 always ends at id 1.
			do {
				id = (int) (max * Math.random());
				count++;
			} while (((1 << id) & map) != 0 && count < 1024);
			if (((1 << id) & map) != 0) {
				for (i = 0; i < max; i++) {
					if (((1 << i) & map) == 0) {
						id = i;
						break;
					}
				}
			}
		}
		// A full map leaves id at -1. The generator is then pointed at this difficulty through
		// targetDiff, and false tells the caller nothing was loaded now.
		if (id == -1) {
			targetDiff = diff;
			result = false;
		} else {
			loadTableFromRes(diff, id, map);
		}
		return result;

	}

	/**
	 * Fills empty slots from saved preferences and counts stock per difficulty, then tops up from
	 * resources. With no difficulty given, it returns false only outside lite mode, when some
	 * difficulty still has nothing. For a given difficulty, false means none is available right
	 * now.
	 */
	public static boolean checkPreload(Difficulty diff) {
		boolean result = true;
		Difficulty diffs[] = { Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD };
		int lvN[] = new int[diffs.length];
		int i, j;
		for (i = 0; i < tables.length; i++)
			for (j = 0; j < diffs.length; j++) {
				if (tables[i][j] == null) {
					tables[i][j] = SudokuTable.load(diffs[j].name() + "_" + i + "_");
				}
				if (tables[i][j] != null) {
					lvN[j]++;
				}
			}

		if (diff == null) {
			if (SudokuDefine.lite) {
				for (j = 0; j < diffs.length; j++) {
					// Lite mode reloads from the lowest file index already used, so it restores
					// the same bundled set whenever a difficulty holds fewer than MAX_TABLE - 1
					// puzzles.
					if (lvN[j] < tables.length - 1) {
						int id;
						int map = sPref.getInt(PRELOAD_KEY + diffs[j].ordinal(), -1);
						int max = activ.getMaxTablePerDiff();
						for (i = 0; i < max; i++) {
							if (((1 << i) & map) != 0) {
								id = i;
								loadTableFromRes(diffs[j], id, map);
								break;
							}
						}
					}
				}
			} else {
				for (j = 0; j < diffs.length; j++) {
					if (lvN[j] == 0)
						if (checkTableRes(diffs[j])) {
							lvN[j] = MAX_TABLE;
						}
				}
				if (lvN[0] == 0 || lvN[1] == 0 || lvN[2] == 0) {
					result = false;
				}
			}
		} else {
			int lvID = diff.ordinal();
			if (lvN[lvID] == 0) {
				if (SudokuDefine.lite)
					result = false;
				else
					result = checkTableRes(diff);
			}
		}
		return result;
	}

	/**
	 * Outside lite mode this is always true. In lite mode it is true when the arcade row still
	 * holds a puzzle in one of its first two columns.
	 */
	public static boolean canPlayMoreArcade() {
		boolean result = true;
		if (SudokuDefine.lite) {
			for (int j = 0; j < tables[MAX_TABLE - 1].length - 1; j++) {
				if (tables[MAX_TABLE - 1][j] != null) {
					return true;
				}
			}
			return false;
		}
		return result;
	}

	/**
	 * The thread checks pause after generate returns, drops that result and exits.
	 */
	public static void pause() {
		SudokuGenerator g = gen;
		if (g != null) {
			pause = true;
			g.cancel();
		}
	}

	/**
	 * Does nothing while a thread is alive. Otherwise it restocks from storage and resources and,
	 * outside lite mode, starts generation if any slot is empty.
	 */
	public static void resume() {
		if (thread == null) {
			checkPreload(null);
			if (!SudokuDefine.lite && !isAllCompleted())
				generate();
		}
	}

	private static void generate() {
		pause = false;
		thread = new Thread("PreloadThread") {

			@Override
			public void run() {
				Log.e(getClass().getName(), "SudokuPreloader: Thread start [" + getId() + "]");
				Difficulty diffs[] = { Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD };
				gen = new SudokuGenerator(SudokuDefine.nx, SudokuDefine.ny);
				while (true) {
					for (int i = 0; i < tables.length; i++) {
						for (int j = 0; j < diffs.length; j++) {
							// While targetDiff is set, only that difficulty is generated. It
							// clears after one puzzle of it is stored, reopening all difficulties.
							if (tables[i][j] == null && (targetDiff == null || targetDiff == diffs[j])) {
								gen.generate(diffs[j]);
								if (pause)
									break;
								tables[i][j] = new SudokuTable(SudokuDefine.nx, SudokuDefine.ny);
								tables[i][j].setPuzzle(gen.getPuzzle());
								tables[i][j].setClue(gen.getClue());
								if (targetDiff == diffs[j])
									targetDiff = null;
								SudokuTable.save(diffs[j].name() + "_" + i + "_", tables[i][j]);
							}
						}
						if (pause)
							break;
					}
					if (pause || isAllCompleted())
						break;
				}
				gen = null;
				thread = null;
				Log.e(getClass().getName(), "SudokuPreloader: Thread " + (pause ? "cancel" : "end"));
			}
		};
		thread.setPriority(priority);
		thread.start();
	}

	private static boolean isAllCompleted() {
		for (int i = 0; i < tables.length; i++)
			for (int j = 0; j < tables[i].length; j++) {
				if (tables[i][j] == null) {
					return false;
				}
			}
		return true;
	}

	/**
	 * The priority is kept, so a thread started later uses it too.
	 */
	public static void runBackground() {
		priority = Thread.NORM_PRIORITY;
		if (thread != null)
			thread.setPriority(priority);
	}

	public static void speedGenerate() {
		priority = Thread.MAX_PRIORITY;
		if (thread != null)
			thread.setPriority(priority);
	}

	/**
	 * Outside lite mode, this takes the first stocked puzzle of the difficulty, empties its slot
	 * and saved copy, and starts generation if no thread runs. It returns null when nothing is
	 * stocked. Lite arcade play takes from the reserved last row, trying difficulties in order.
	 */
	public static SudokuTable getSudoku(Difficulty diff, boolean arcade) {
		int lv = diff.ordinal();
		SudokuTable table;
		if (!SudokuDefine.lite) {
			for (int i = 0; i < tables.length; i++) {
				if (tables[i][lv] != null) {
					table = tables[i][lv];
					tables[i][lv] = null;
					SudokuTable.save(diff.name() + "_" + i + "_", null);
					if (thread == null)
						generate();
					return table;
				}
			}
			if (thread == null)
				generate();
			return null;
		} else {
			Difficulty diffs[] = { Difficulty.EASY, Difficulty.MEDIUM, Difficulty.HARD };
			if (arcade) {
				for (int i = 0; i < diffs.length; i++)
					if (tables[MAX_TABLE - 1][i] != null) {
						table = tables[MAX_TABLE - 1][i];
						tables[MAX_TABLE - 1][i] = null;
						SudokuTable.save(diffs[i].name() + "_" + (MAX_TABLE - 1) + "_", null);
						return table;
					}
				return null;
			} else {
				// Lite normal play hands out puzzles without removing them, rotating a saved index
				// per difficulty: 0 gives 1 and 1 wraps to 0, so only slots 0 and 1 are used.
				int last = sPref.getInt(LASTLOAD_KEY + lv + "_", 0);
				table = tables[last][lv];
				last++;
				if (last == MAX_TABLE - 1)
					last = 0;
				Editor ed = sPref.edit();
				ed.putInt(LASTLOAD_KEY + lv + "_", last);
				ed.commit();
				return table;
			}
		}
	}
}
