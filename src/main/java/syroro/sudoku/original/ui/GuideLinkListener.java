/*
 * Click handler that opens the guide URL string resource in a web browser, using the static
 * context held by MainMenuUI.
 */
package syroro.sudoku.original.ui;

import androidx.ui.Component;
import androidx.ui.event.ActionListener;
import androidx.util.Browser;

import syroro.sudoku.original.full.R;

class GuideLinkListener implements ActionListener
{
	final MainMenuUI.GuideBoxUI guideBoxUI;

	GuideLinkListener(MainMenuUI.GuideBoxUI ui)
	{
		guideBoxUI = ui;
	}
	
	@Override
	public void actionPerformed(Component<?> source)
	{
		Browser.browseWeb(MainMenuUI.context.getResources().getString(R.string.guide_link_url));
	}
}
