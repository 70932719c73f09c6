/*
 * Checks each difficulty's puzzle with a small solver kept in the test: fits tests a digit against
 * the cell's row, column and 3x3 box, and solutions counts completions by backtracking.
 */
package syroro.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Generated puzzles: a valid solution, givens taken from it, one solution only, the record text. */
public class SudokuGeneratorTest {
	private static boolean fits(byte[][] g, int x, int y, int v) {
		for (int i = 0; i < 9; i++)
			if (g[y][i] == v || g[i][x] == v || g[y / 3 * 3 + i / 3][x / 3 * 3 + i % 3] == v)
				return false;
		return true;
	}

	/** Solutions of g, counted up to 2. */
	private static int solutions(byte[][] g) {
		// Fills the first empty cell in row-major order with each fitting digit and recurses,
		// stopping once two solutions are found; a full grid counts as one.
		for (int n = 0; n < 81; n++) {
			int x = n % 9, y = n / 9;
			if (g[y][x] == 0) {
				int count = 0;
				for (byte v = 1; v <= 9 && count < 2; v++)
					if (fits(g, x, y, v)) {
						g[y][x] = v;
						count += solutions(g);
						g[y][x] = 0;
					}
				return count;
			}
		}
		return 1;
	}

	@Test
	public void eachDifficultyGivesValidUniquePuzzleAndItsRecord() {
		// Allowed given counts by difficulty ordinal: ordinal 0 needs 34 to 39 givens, and ordinal
		// 2 needs 22 to 27.
		int[] fewest = { 34, 28, 22 }, most = { 39, 33, 27 };
		for (SudokuGenerator.Difficulty d : SudokuGenerator.Difficulty.values()) {
			SudokuGenerator g = new SudokuGenerator(3, 3);
			g.generate(d);
			byte[][] p = g.getPuzzle(), c = g.getClue();
			int givens = 0;
			for (int y = 0; y < 9; y++)
				for (int x = 0; x < 9; x++) {
					byte v = p[y][x];
					// Cleared first so that fits does not see the cell's own digit as a clash.
					p[y][x] = 0;
					assertTrue("solution valid", v >= 1 && v <= 9 && fits(p, x, y, v));
					p[y][x] = v;
					assertTrue("given from the solution", c[y][x] == 0 || c[y][x] == v);
					if (c[y][x] != 0)
						givens++;
				}
			assertTrue(d + " givens " + givens, givens >= fewest[d.ordinal()] && givens <= most[d.ordinal()]);
			byte[][] work = new byte[9][];
			for (int y = 0; y < 9; y++)
				work[y] = c[y].clone();
			assertEquals("one solution", 1, solutions(work));
			assertEquals(1, solutions(p));
			// The -1 limit keeps empty trailing parts. The record is nine solution rows, a line of
			// nine '=', nine clue rows, and then another such line at index 19.
			String[] lines = g.toString().split("\n", -1);
			for (int y = 0; y < 9; y++) {
				StringBuilder sp = new StringBuilder(), sc = new StringBuilder();
				for (int x = 0; x < 9; x++) {
					sp.append(p[y][x]);
					sc.append(c[y][x]);
				}
				assertEquals(sp.toString(), lines[y]);
				assertEquals(sc.toString(), lines[10 + y]);
			}
			assertEquals("=========", lines[9]);
			assertEquals("=========", lines[19]);
		}
	}
}
