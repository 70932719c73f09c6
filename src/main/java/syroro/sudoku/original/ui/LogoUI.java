/*
 * Gives the logo state its logo drawable list and sound effect resources.
 */
package syroro.sudoku.original.ui;

import syroro.sudoku.original.full.R;
import syroro.sudoku.ui.Logo;

public class LogoUI implements Logo
{
	@Override
	public int getLogoListID()
	{
		return R.drawable.logo_list;
	}

	@Override
	public int getLogoSoundFX()
	{
		return R.raw.sfx_logo;
	}
}
