/*
 * Walks the guide's eight pages with the next and previous buttons, opens the link on the last
 * page, and checks that the link's button leaves the pop-up container when the guide closes. In
 * the pop-up, index 0 is the page label, 1 previous, 2 next and 3 the way out.
 */
package syroro.sudoku.state.mainMenuState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.ui.Button;
import androidx.ui.Container;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import syroro.sudoku.original.full.R;
import syroro.sudoku.state.MainMenuState;
import syroro.sudoku.state.Menus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideMenuStateTest {
	/**
	 * Taps a page button and waits until the label reads the expected page and previous is
	 * enabled, then runs the host 600 more before returning.
	 */
	static void turn(Menus m, Button page, String label) {
		m.tap(page);
		Button[] p = Menus.popUp(m.sub());
		m.until("page " + label, 20000, () -> label.equals(p[0].getText()) && p[1].isEnable());
		m.host.run(600);
	}

	/**
	 * Job 6: eight pages turned with next and previous, labelled n/8; the last page's logo opens
	 * the link, and leaving the guide takes the link away: no hidden hit area stays behind.
	 */
	@Test
	public void guidePagesTurnLastLogoOpensLinkAndLeavingRemovesIt() {
		Menus m = new Menus(false);
		Activity a = m.host.activity();
		m.firstUse(MainMenuState.ID_BUTTON_GUIDE, "GU");
		GuideMenuState guide = m.ready(GuideMenuState.class);
		Button[] p = Menus.popUp(guide);
		assertEquals("1/8", p[0].getText());
		for (int page = 2; page <= 8; page++) {
			turn(m, p[2], page + "/8");
		}
		assertFalse("no page after the last", p[2].isEnable());
		turn(m, p[1], "7/8");
		turn(m, p[2], "8/8");

		// The link buttons are kept in a list apart from the page buttons; the first one is the
		// last page's logo.
		List<?> links = (List<?>) Menus.field(Menus.field(guide, "popUpBGUI"), "acts");
		m.tap((Button) links.get(0));
		m.until("browser opened", 20000, () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + a.getString(R.string.guide_link_url), view.getDataString());

		Container<?> box = (Container<?>) Menus.field(guide, "popUpBG");
		// On the last page the container holds every page button plus the one link, which is one
		// more than p.length.
		assertEquals("page buttons and the link", p.length + 1, box.getComponentCount());
		m.tap(p[3]);
		m.waitMenu();
		assertEquals("page buttons only", p.length, box.getComponentCount());
		m.host.stop();
	}
}
