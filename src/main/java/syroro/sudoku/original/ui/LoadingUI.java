/*
 * Gives the loading state the drawable resource for its loading animation.
 */
package syroro.sudoku.original.ui;

import syroro.sudoku.original.full.R;
import syroro.sudoku.ui.Loading;

public class LoadingUI implements Loading
{
	@Override
	public int getLoadingAniID()
	{
		return R.drawable.online_loading_ani;
	}
}
