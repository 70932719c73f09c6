package syroro.sudoku;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SudokuTable class is the basic data structure class of the puzzle board.
 * 
 * The SudokuTable class has,
 * a puzzle data,
 * a user input data,
 * flag bits data.
 * 
 *
 */
public class SudokuTable
{
	/**
	 * Point data class.
	 * if field size < 126, you can use byte.
	 *
	 */
	public static class Point
	{
		/** X position. */
		public int x;
		/** Y position. Y increase downwards */
		public int y;
		
		/** Initializes */
		public Point() {}
		/**
		 * Initializes with position.
		 * @param x X position
		 * @param y Y position
		 */
		public Point(int x, int y)
		{
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Bits combined in each flag cell. All five set make 31, which is stored as the single
	 * character '0' + 31 = 'O'.
	 */
	private static final int FLAG_CLUE = 1;
	private static final int FLAG_HINT = 2;
	private static final int FLAG_FAIL = 4;
	private static final int FLAG_OKAY = 8;
	private static final int FLAG_EDIT = 16;
	
	/** Number of columns in the field. */
	private int nx;
	/** Number of rows in the field. */
	private int ny;
	/** Puzzle data */
	private byte puzz[][];
	/** Current values from user input */
	private byte grid[][];
	/** Flag bits associate with each cell. */
	private byte flag[][];
	/** Bitmap of note values. value is 1 - 9. */
	private short note[][];
	/**
	 * Must be set through init before load(String) or save(String, SudokuTable) is called.
	 */
	private static SharedPreferences sPrefer = null;

	
	public static void init(SharedPreferences pref)
	{
		sPrefer = pref;
	}
	
	/**
	 * The size keys have no save-name prefix, so every saved table shares one stored size.
	 */
	private static final String TABLE_NX = "table_nx";
	private static final String TABLE_NY = "table_ny";
	private static final String TABLE_LV = "table_lv";
	private static final String TABLE_PUZZ = "table_puzz_";
	private static final String TABLE_GRID = "table_grid_";
	private static final String TABLE_FLAG = "table_flag_";
	private static final String TABLE_NOTE = "table_note_";
	
	/**
	 * Returns null if nothing is marked as saved under this name, or if the strings do not fit the
	 * stored size.
	 */
	public static SudokuTable load(String save)
	{
		boolean okay = sPrefer.getBoolean(save + TABLE_LV, false);
		if(!okay) return null;
		
		// The default of 3 gives a 9x9 board.
		int nx = sPrefer.getInt(TABLE_NX, 3);
		int ny = sPrefer.getInt(TABLE_NY, 3);
		
		String puzz = sPrefer.getString(save + TABLE_PUZZ, "");
		String grid = sPrefer.getString(save + TABLE_GRID, "");
		String flag = sPrefer.getString(save + TABLE_FLAG, "");
		String note = sPrefer.getString(save + TABLE_NOTE, "");
		
		return stringsToTable(nx, ny, puzz, grid, flag, note);
	}
	
	public static void save(String save, SudokuTable table)
	{
		SharedPreferences.Editor ed = sPrefer.edit();
		
		if(table == null)
		{
			// Only the marker is cleared. The stored strings stay, but load ignores them while the
			// marker is false.
			ed.putBoolean(save + TABLE_LV, false);
			ed.commit();
		}
		else
		{
			ed.putInt(TABLE_NX, table.nx);
			ed.putInt(TABLE_NY, table.ny);
			
			ed.putBoolean(save + TABLE_LV, true);
			
			String str[] = tableToStrings(table);
			
			ed.putString(save + TABLE_PUZZ, str[0]);
			ed.putString(save + TABLE_GRID, str[1]);
			ed.putString(save + TABLE_FLAG, str[2]);
			ed.putString(save + TABLE_NOTE, str[3]);
			
			ed.commit();
		}
	}
	
	/**
	 * Returns null if any of the four strings is missing.
	 */
	public static SudokuTable load(Bundle data, String save)
	{
		int nx = data.getInt(TABLE_NX, 3);
		int ny = data.getInt(TABLE_NY, 3);
		
		String puzz = data.getString(save + TABLE_PUZZ);
		String grid = data.getString(save + TABLE_GRID);
		String flag = data.getString(save + TABLE_FLAG);
		String note = data.getString(save + TABLE_NOTE);
		
		if(puzz == null || grid == null || flag == null || note == null) return null;
		
		return stringsToTable(nx, ny, puzz, grid, flag, note);
	}
	
	/**
	 * Overwrites the unprefixed size keys in data.
	 */
	public static void save(Bundle data, String save, SudokuTable table)
	{
		data.putInt(TABLE_NX, table.nx);
		data.putInt(TABLE_NY, table.ny);
		
		String str[] = tableToStrings(table);
		
		data.putString(save + TABLE_PUZZ, str[0]);
		data.putString(save + TABLE_GRID, str[1]);
		data.putString(save + TABLE_FLAG, str[2]);
		data.putString(save + TABLE_NOTE, str[3]);
	}
	
	/**
	 * Convert strings data to the inside of the SudokuTable class.
	 * 
	 * @param nx
	 * Number of columns in the field. 
	 * @param ny
	 * Number of rows in the field.
	 * @param puzz
	 * Puzzle data.
	 * @param grid
	 * Current values from user input.
	 * @param flag
	 * Flag bits associate with each cell.
	 * @param note
	 * Bitmap of note values. value is 1 - 9.
	 * @return
	 * Converted data.
	 * If there is an error, the return value is null.
	 */
	private static SudokuTable stringsToTable(int nx, int ny, String puzz, String grid, String flag, String note)
	{
		// For nx = ny = 3, puzz, grid and flag hold 81 characters each and note holds 729, nine
		// per cell. Cells run row by row, one character each.
		int nxny = nx * ny;
		int idx = 0;
		int nCells = nxny * nxny;
		SudokuTable table = new SudokuTable(nx, ny);
		
		if(puzz.length() != nCells)
		{
			table = null;
		}
		else if(grid.length() != nCells)
		{
			table = null;
		}
		else if(flag.length() != nCells)
		{
			table = null;
		}
		else if(note.length() != nCells * nxny)
		{
			table = null;
		}
		else
		{
			for(int y=0; y<table.puzz.length; y++)
			{
				for(int x=0; x<table.puzz[y].length; x++)
				{
					// Each value is read as a single digit. tableToStrings writes puzz and grid
					// with append(byte), so a value of 10 or more takes two characters and fails
					// the length check here.
					table.puzz[y][x] = (byte)(puzz.charAt(idx) - '0');
					table.grid[y][x] = (byte)(grid.charAt(idx) - '0');
					table.flag[y][x] = (byte)(flag.charAt(idx) - '0');
					table.note[y][x] = 0;
					for(int i=1; i<=nxny; i++)
					{
						// Any character other than '0' marks note i. tableToStrings writes the
						// digit i itself, so notes 1 and 4 are stored as "100400000".
						if(note.charAt(idx * nxny + (i - 1)) != '0')
						{
							table.addNote(x, y, i);
						}
					}
					idx++;
				}
			}
		}
		
		return table;
	}
	
	/**
	 * Convert the SudokuTable structure to string.
	 * 
	 * @param table The SudokuTable structure.
	 * @return Converted string.
	 */
	public static String[] tableToStrings(SudokuTable table)
	{
		int nxny = table.nx * table.ny;
		int nCells = nxny * nxny;
		StringBuilder puzz = new StringBuilder(nCells);
		StringBuilder grid = new StringBuilder(nCells);
		StringBuilder flag = new StringBuilder(nCells);
		StringBuilder note = new StringBuilder(nCells * nxny);
		
		for(int y=0; y<table.puzz.length; y++)
		{
			for(int x=0; x<table.puzz[y].length; x++)
			{
				puzz.append(table.puzz[y][x]);
				grid.append(table.grid[y][x]);
				flag.append((char)('0' + table.flag[y][x]));
				
				for(int i=1; i<=nxny; i++)
				{
					if(table.isNote(x, y, i))
					{
						note.append(i);
					}
					else
					{
						note.append(0);
					}
				}
			}
		}
		
		return new String[]{puzz.toString(), grid.toString(), flag.toString(), note.toString()};
	}
	
	/**
	 * Initializes
	 * @param nx
	 * Number of columns in the field.
	 * @param ny
	 * Number of rows in the field.
	 */
	public SudokuTable(int nx, int ny)
	{
		this.nx = nx;
		this.ny = ny;
		
		// The board side is nx*ny, and every array is indexed [y][x].
		puzz = new byte[nx*ny][nx*ny];
		grid = new byte[nx*ny][nx*ny];
		flag = new byte[nx*ny][nx*ny];
		// Note value v uses bit 1 << v, so values 1-9 take bits 1 to 9 (up to 512) and bit 0 stays
		// unused.
		note = new short[nx*ny][nx*ny];
	}
	
	/**
	 * copy SudokuTable
	 * @param table SudokuTable
	 */
	public SudokuTable(SudokuTable table)
	{
		// Deep copy: the new table shares no arrays with the source.
		this(table.nx, table.ny);
		
		for(int y=0; y<puzz.length; y++)
		{
			for(int x=0; x<puzz[y].length; x++)
			{
				puzz[y][x] = table.puzz[y][x];
				grid[y][x] = table.grid[y][x];
				flag[y][x] = table.flag[y][x];
				note[y][x] = table.note[y][x];
			}
		}
	}
	
	/**
	 * Return the number of columns in the field.
	 * @return Number of columns
	 */
	public int getNumWidth() { return nx; }
	
	/**
	 * Return the number of rows in the field.
	 * @return Number of rows
	 */
	public int getNumHeight() { return ny; }
	
	
	/**
	 * Get the puzzle value.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Puzzle value
	 */
	public byte getPuzzle(int x, int y) { return puzz[y][x]; }
	/**
	 * Set puzzle.
	 * @param puzzle Puzzle data.
	 */
	public void setPuzzle(byte[][] puzzle)
	{
		// puzzle must be at least as large as the board in both dimensions.
		for(int y=0; y<puzz.length; y++)
		{
			for(int x=0; x<puzz[y].length; x++)
			{
				puzz[y][x] = puzzle[y][x];
			}
		}
	}
	/**
	 * Copy the clues into the grid and mark non-empty cells as clues.
	 * @param clue Clue data
	 */
	public void setClue(byte[][] clue)
	{
		// Cells whose clue is 0 keep their existing flags, so an earlier clue flag on such a cell
		// stays set.
		for(int y=0; y<grid.length; y++)
		{
			for(int x=0; x<grid[y].length; x++)
			{
				grid[y][x] = clue[y][x];
				if(clue[y][x] != 0) setAsClue(x, y);
			}
		}
	}
	
	/**
	 * Get the user input value.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return User input value.
	 */
	public byte getGrid(int x, int y) { return grid[y][x]; }
	
	/**
	 * Fill a cell with a value.
	 * @param x Position X.
	 * @param y Position Y.
	 * @param val Value.
	 */
	public void fillGrid(int x, int y, int val) { grid[y][x] = (byte)val; }
	
	/**
	 * Clear cell.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearGrid(int x, int y) { grid[y][x] = 0; }
	
	
	/**
	 * If the cell has clue, you can find the truth.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Is clue??
	 */
	public boolean isClue(int x, int y) { return (flag[y][x] & FLAG_CLUE) != 0; }
	
	/**
	 * Set as the clue.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void setAsClue(int x, int y) { flag[y][x] |= FLAG_CLUE; }
	
	/**
	 * Clear clue flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearClue(int x, int y) { flag[y][x] &= ~FLAG_CLUE; }
	
	/**
	 * Is it used as a hint?
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Is hint?
	 */
	public boolean isHint(int x, int y) { return (flag[y][x] & FLAG_HINT) != 0; }
	
	/**
	 * Set to use as a hint.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void setAsHint(int x, int y) { flag[y][x] |= FLAG_HINT; }
	
	/**
	 * Clear hint flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearHint(int x, int y) { flag[y][x] &= ~FLAG_HINT; }
	
	/**
	 * Check if the cell has any note.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Has a note?
	 */
	public boolean isNote(int x, int y) { return note[y][x] != 0; }
	
	/**
	 * Check if a note value is set.
	 * @param x Position X.
	 * @param y Position Y. 
	 * @param val Note value (1-9).
	 * @return Is the note set?
	 */
	public boolean isNote(int x, int y, int val) { return (note[y][x] & (1 << val)) != 0; }
	
	/**
	 * Add a note value.
	 * @param x Position X.
	 * @param y Position Y.
	 * @param val Note value (1-9).
	 */
	public void addNote(int x, int y, int val) { note[y][x] |= 1 << val; }
	
	/**
	 * Erase a note value.
	 * @param x Position X.
	 * @param y Position Y.
	 * @param val Note value (1-9).
	 */
	public void eraseNote(int x, int y, int val) { note[y][x] &= ~(1 << val); }
	
	/**
	 * Clear all note value.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearNote(int x, int y) { note[y][x] = 0; }
	
	/**
	 * Check if the user's input value is wrong.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Is the wrong?
	 */
	public boolean isFail(int x, int y) { return (flag[y][x] & FLAG_FAIL) != 0; }
	
	/**
	 * If the user input value is wrong, turn on the flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void setAsFail(int x, int y) { flag[y][x] |= FLAG_FAIL; }
	
	/**
	 * Clear fail flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearFail(int x, int y) { flag[y][x] &= ~FLAG_FAIL; }
	
	/**
	 * If the input of the user is correct, check the flag.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Is okay??
	 */
	public boolean isOkay(int x, int y) { return (flag[y][x] & FLAG_OKAY) != 0; }
	
	/**
	 * If the input of the user is correct, turn on the flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void setAsOkay(int x, int y) { flag[y][x] |= FLAG_OKAY; }
	
	/**
	 * Clear okay flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearOkay(int x, int y) { flag[y][x] &= ~FLAG_OKAY; }
	
	/**
	 * Check if under editing.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return Is under editing?
	 */
	public boolean isEdit(int x, int y) { return (flag[y][x] & FLAG_EDIT) != 0; }

	/**
	 * Set as under editing
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void setAsEdit(int x, int y) { flag[y][x] |= FLAG_EDIT; }
	
	/**
	 * Clear edit flag.
	 * @param x Position X.
	 * @param y Position Y.
	 */
	public void clearEdit(int x, int y) { flag[y][x] &= ~FLAG_EDIT; }
	
	
	// It's used to check whether a value matches the situation.
	/**
	 * Check the input values.
	 * @param x Position X.
	 * @param y Position Y.
	 * @return List of duplicate points.
	 */
	public List<Point> isDuplicate(int x, int y)
	{
		// Lists every other cell in the same column, row or box that holds the same value. An
		// empty cell gives an empty list.
		List<Point> list = new ArrayList<Point>();
		int val = grid[y][x];
		
		if(val == 0) return list;
		
		for(int i=0; i<grid.length; i++)
		{
			if(grid[i][x] == val)
			{
				if(i != y)
				{
					list.add(new Point(x, i));
				}
			}
		}
		
		for(int i=0; i<grid.length; i++)
		{
			if(grid[y][i] == val)
			{
				if(i != x)
				{
					list.add(new Point(i, y));
				}
			}
		}
		
		// A box is nx columns wide and ny rows tall. For example, x = 7 with nx = 3 gives px = 6.
		int px = (x / nx) * nx;
		int py = (y / ny) * ny;
		
		// cells sharing the row or column were already listed above
		for(int i=py; i<py+ny; i++)
		{
			for(int j=px; j<px+nx; j++)
			{
				if(grid[i][j] == val)
				{
					if(i != y
					&& j != x)
					{
						list.add(new Point(j, i));
					}
				}
			}
		}
		
		return list;
	}
}
