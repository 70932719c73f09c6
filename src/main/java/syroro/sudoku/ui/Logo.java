package syroro.sudoku.ui;

/**
 * The logo UI interface.
 */
public interface Logo {

	/**
	 * The logo animation ID.
	 * 
	 * @return logo animation ID.
	 */
	int getLogoListID();

	/**
	 * The logo sound effect.
	 * 
	 * @return logo sound effect.
	 */
	int getLogoSoundFX();

}
