/*
 * Drives a file browser over a temporary folder by tapping and with the d-pad, and reads back the
 * labels each frame draws. The up button and every entry button share two recording Label UIs, so
 * the entries drawn in one frame, in draw order, show the listing. A change of folder animates, so
 * each check draws frames until the listing matches. The checks cover folders before files,
 * sorting by name, hiding the dot file, and filtering by extension.
 */
package androidx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileBrowserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One Label serves every entry button, so its drawn list collects all entry labels of a frame;
	 * the other serves only the up button.
	 */
	private final Caller.Label up = new Caller.Label(Color.YELLOW), entries = new Caller.Label(Color.LTGRAY);

	private final FileBrowser.UI ui = new FileBrowser.UI() {
		@Override
		public void draw(Canvas canvas) {
		}

		@Override
		public void drawDecorated(Canvas g) {
		}

		@Override
		public Button.UI getGoUpButtonUI() {
			return up;
		}

		@Override
		public Container.UI getListPaneUI() {
			return new Caller.Fill(Color.WHITE);
		}

		@Override
		public ScrollPane.UI getScrollPaneUI() {
			return new Caller.Bars();
		}

		@Override
		public Button.UI getFileButtonUI() {
			return entries;
		}
	};

	/** A folder with sub/inner.txt, a.txt, b.txt, c.png and a hidden file, shown in a 200x300 browser. */
	private FileBrowser browser(String[] exts) throws IOException {
		// The files are created out of order, so the expected order a.txt, b.txt, c.png comes from
		// the browser and not from creation order.
		for (String name : new String[] {"b.txt", "c.png", "a.txt", ".hidden"}) folder.newFile(name);
		folder.newFolder("sub");
		folder.newFile("sub/inner.txt");
		FileBrowser browser = new FileBrowser(folder.getRoot(), exts);
		browser.setUI(ui);
		browser.setBounds(0, 0, 200, 300);
		return browser;
	}

	/** Frames until the entries shown are the expected ones (a folder change slides in). */
	private void shows(FileBrowser browser, String... names) {
		List<String> shown = new ArrayList<>();
		// Up to 100 frames of 20 ms give the slide-in time to finish; the list is cleared before
		// each frame so only that frame's labels count.
		for (int i = 0; i < 100 && !shown.equals(List.of(names)); i++) {
			entries.drawn.clear();
			up.drawn.clear();
			Caller.frame(browser);
			shown = new ArrayList<>(entries.drawn);
		}
		assertEquals(List.of(names), shown);
		// The up button's label is expected to be the current folder's absolute path.
		assertEquals(List.of(browser.getCurrentDirectory().getAbsolutePath()), up.drawn);
	}

	@Test
	public void listsAFolderOpensASubFolderGoesUpAndGivesTheFileChosen() throws IOException {
		FileBrowser browser = browser(null);
		shows(browser, "sub", "a.txt", "b.txt", "c.png");
		// Rows appear to be 28 px tall below the up button's row, so y 42 is the middle of the
		// first entry, the sub folder.
		Caller.tap(browser, 100, 28 + 14);
		shows(browser, "inner.txt");
		assertEquals(new File(folder.getRoot(), "sub"), browser.getCurrentDirectory());
		Caller.tap(browser, 14, 14);
		shows(browser, "sub", "a.txt", "b.txt", "c.png");
		// Back at the folder the browser was given, going up further is disabled.
		assertFalse(browser.getGoUpButton().isEnable());
		assertNull(browser.getSelectedFile());
		// Row 3 (y 84 to 112) is b.txt: rows 1 and 2 are sub and a.txt.
		Caller.tap(browser, 100, 28 * 3 + 14);
		assertEquals(new File(folder.getRoot(), "b.txt"), browser.getSelectedFile());
	}

	@Test
	public void extensionFilterHidesOtherFilesAndDpadOpensTheFocusedFolderAndGoesBackToIt() throws IOException {
		// The upper-case "TXT" is expected to match the .txt files, and c.png drops out of the
		// listing.
		FileBrowser browser = browser(new String[] {"TXT"});
		shows(browser, "sub", "a.txt", "b.txt");
		Caller.key(browser, KeyEvent.KEYCODE_DPAD_DOWN);
		Caller.key(browser, KeyEvent.KEYCODE_DPAD_RIGHT);
		shows(browser, "inner.txt");
		Caller.key(browser, KeyEvent.KEYCODE_DPAD_LEFT);
		shows(browser, "sub", "a.txt", "b.txt");
		assertEquals(folder.getRoot(), browser.getCurrentDirectory());
		// After going back up, focus rests on the entry for the folder that was just left.
		assertEquals("sub", ((Button) browser.getFocusOwner()).getText());
	}
}
