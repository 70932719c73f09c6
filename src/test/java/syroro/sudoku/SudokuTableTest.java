/*
 * Checks SudokuTable on a board of 3x3 boxes: isDuplicate, the separate layers of solution,
 * givens, entries, notes and the fail, hint and okay flags, the copy constructor, and round trips
 * through preferences and a Bundle. sample builds a fixed board that two of the tests use.
 */
package syroro.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The board's rules: duplicates, clues, copies, and saving to preferences and bundles. */
@RunWith(RobolectricTestRunner.class)
public class SudokuTableTest {
	private static Set<String> points(List<SudokuTable.Point> list) {
		Set<String> s = new TreeSet<>();
		// Each point is keyed "x,y", and add returns false if isDuplicate listed the same cell
		// twice.
		for (SudokuTable.Point p : list)
			assertTrue("listed once", s.add(p.x + "," + p.y));
		return s;
	}

	private static SudokuTable sample() {
		SudokuTable t = new SudokuTable(3, 3);
		byte[][] puzz = new byte[9][9], clue = new byte[9][9];
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				puzz[y][x] = (byte) ((x + y * 3 + y / 3) % 9 + 1);
		clue[0][0] = puzz[0][0];
		clue[8][8] = puzz[8][8];
		t.setPuzzle(puzz);
		t.setClue(clue);
		t.fillGrid(4, 4, 7);
		t.setAsFail(4, 4);
		t.setAsHint(2, 3);
		t.setAsOkay(2, 3);
		t.addNote(5, 6, 1);
		t.addNote(5, 6, 9);
		return t;
	}

	@Test
	public void duplicatesAreOtherCellsOfRowColumnAndBoxWithTheSameDigit() {
		SudokuTable t = new SudokuTable(3, 3);
		t.fillGrid(4, 4, 5);
		assertTrue(t.isDuplicate(4, 4).isEmpty());
		t.fillGrid(4, 0, 5); // column
		t.fillGrid(8, 4, 5); // row
		t.fillGrid(3, 5, 5); // box only
		t.fillGrid(5, 4, 5); // row and box: listed once
		t.fillGrid(0, 0, 5); // elsewhere
		t.fillGrid(3, 3, 6); // other digit in the box
		assertEquals(new TreeSet<>(List.of("4,0", "8,4", "3,5", "5,4")), points(t.isDuplicate(4, 4)));
		assertTrue("an empty cell has none", t.isDuplicate(1, 1).isEmpty());
	}

	@Test
	public void cluesCopiesAndFlagsStayApart() {
		SudokuTable t = sample();
		assertTrue(t.isClue(0, 0) && t.isClue(8, 8) && !t.isClue(1, 0));
		assertEquals(t.getPuzzle(0, 0), t.getGrid(0, 0));
		assertEquals(0, t.getGrid(1, 0));
		assertTrue(t.isHint(2, 3) && t.isOkay(2, 3) && !t.isFail(2, 3));
		t.clearOkay(2, 3);
		assertTrue(t.isHint(2, 3) && !t.isOkay(2, 3));
		// Edits to the copy c must leave t unchanged, so the copy holds its own grid, notes and
		// flags.
		SudokuTable c = new SudokuTable(t);
		c.fillGrid(4, 4, 1);
		c.eraseNote(5, 6, 9);
		c.clearFail(4, 4);
		assertEquals(7, t.getGrid(4, 4));
		assertTrue(t.isNote(5, 6, 9) && t.isFail(4, 4));
		assertTrue(c.isNote(5, 6, 1) && !c.isNote(5, 6, 9) && !c.isNote(5, 6, 2));
		c.clearNote(5, 6);
		assertFalse(c.isNote(5, 6));
		byte[][] none = new byte[9][9];
		t.setClue(none);
		assertTrue("a zero clue keeps the clue flag", t.isClue(0, 0));
		assertEquals(0, t.getGrid(0, 0));
	}

	private static void assertSame(SudokuTable a, SudokuTable b) {
		// Two tables count as equal here when the four strings from tableToStrings match index by
		// index.
		for (int i = 0; i < 4; i++)
			assertEquals(SudokuTable.tableToStrings(a)[i], SudokuTable.tableToStrings(b)[i]);
	}

	@Test
	public void savedTablesLoadBackAndClearedOrBrokenOnesDoNot() {
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);
		SudokuTable.init(pref);
		SudokuTable t = sample();
		String[] s = SudokuTable.tableToStrings(t);
		// s[3] holds nine characters per cell, one per note digit, with cells in row-major order.
		// Cell (5, 6) starts at (6*9+5)*9 = 531, and its notes 1 and 9 read "100000009".
		assertEquals("100000009", s[3].substring((6 * 9 + 5) * 9, (6 * 9 + 5) * 9 + 9));
		assertNull(SudokuTable.load("a_"));
		SudokuTable.save("a_", t);
		SudokuTable l = SudokuTable.load("a_");
		assertSame(t, l);
		assertTrue(l.isFail(4, 4) && l.isHint(2, 3) && l.isOkay(2, 3) && l.isClue(8, 8));
		SudokuTable.save("a_", null);
		assertNull(SudokuTable.load("a_"));
		SudokuTable.save("b_", t);
		// Dropping the first character of the saved grid string makes its length wrong, so load
		// returns null rather than a partial table.
		pref.edit().putString("b_table_grid_", s[1].substring(1)).commit();
		assertNull("wrong length", SudokuTable.load("b_"));

		Bundle bundle = new Bundle();
		assertNull(SudokuTable.load(bundle, "r_"));
		SudokuTable.save(bundle, "r_", t);
		assertSame(t, SudokuTable.load(bundle, "r_"));
		// An empty note string in the bundle likewise makes load return null.
		bundle.putString("r_table_note_", "");
		assertNull(SudokuTable.load(bundle, "r_"));
	}
}
