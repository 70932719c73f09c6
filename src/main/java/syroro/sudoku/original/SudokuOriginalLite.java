/*
 * Subclass of SudokuOriginal whose constructor turns on the global lite flag.
 */
package syroro.sudoku.original;

import syroro.sudoku.SudokuDefine;
import syroro.sudoku.original.full.SudokuOriginal;

public class SudokuOriginalLite extends SudokuOriginal
{
	public SudokuOriginalLite()
	{
		SudokuDefine.lite = true;
	}
}
