/*
 * Shared flags, the sizes given to new tables, and resource ids such as the server address string
 * read at startup.
 */
package syroro.sudoku;

public class SudokuDefine {

	public static boolean lite = false;
	public static final int nx = 3;
	public static final int ny = 3;
	public static int musicID = 0;
	public static int serverURL = 0;
	public static boolean needShowRateDialog = false;

}
