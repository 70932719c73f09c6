package syroro.sudoku.ui;

/**
 * The loading UI interface.
 */
public interface Loading {

	/**
	 * The loading animation ID.
	 * 
	 * @return loading animation ID.
	 */
	int getLoadingAniID();

}
