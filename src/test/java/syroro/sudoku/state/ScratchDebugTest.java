package syroro.sudoku.state;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchDebugTest {
	@Test
	public void debug() throws Exception {
		Menus m = new Menus(false);
		Object b = ((androidx.ui.Button[]) Menus.field(m.menu(), "menus"))[3]; System.out.println("menu ready " + m.menuReady() + " " + ((androidx.ui.Button) b).getX() + "," + ((androidx.ui.Button) b).getY() + " " + ((androidx.ui.Button) b).getWidth());
		m.tapMenu(MainMenuState.ID_BUTTON_STATS);
		for (int i = 0; i < 40; i++) {
			m.host.run(500);
			Object bg = Menus.field(m.menu(), "menusBGUI");
			Object f = Menus.field(bg, "fadeIO");
			System.out.println(i + " sub=" + m.sub() + " preload=" + Menus.field(m.menu(), "preload") + " alpha=" + Menus.field(f, "currentAlpha") + " t=" + Menus.field(f, "time")
				+ " ready=" + (m.sub() == null ? "-" : !m.sub().notReady()) + " frames=" + m.host.holder().frames());
			if (m.sub() != null && !m.sub().notReady()) break;
		}
		m.host.shot(new java.io.File("/work/gen/issue4/shots/debug.png"));
	}
}
