/*
 * Draws the frame-rate and memory overlays on a white 300x150 bitmap. Each one is compared with
 * text drawn in the same font, or with regions that must or must not stay white. Real sleeps and
 * TimeManager.update give the frame counter its timing. The comparisons rely on pixel-exact native
 * graphics.
 */
package androidx.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.util.time.TimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebuggerTest {
	private static Bitmap draw(Consumer<Canvas> overlay) {
		Bitmap bmp = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		overlay.accept(canvas);
		return bmp;
	}

	/** The overlay's lettering: bold sans serif, 24 px, black. */
	private static Consumer<Canvas> text(String s, Paint.Align align, int x, int y) {
		return canvas -> {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.BLACK);
			p.setTextAlign(align);
			p.setTextSize(24);
			p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			canvas.drawText(s, x, y, p);
		};
	}

	/**
	 * True when no pixel in the half-open rectangle differs from white.
	 */
	private static boolean blank(Bitmap bmp, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (bmp.getPixel(x, y) != Color.WHITE) return false;
		return true;
	}

	@Test
	public void fpsAndMemoryOverlaysDrawTheirFigures() throws InterruptedException {
		TimeManager.init();
		Debugger.FPS fps = new Debugger.FPS();
		fps.init(Color.BLACK);
		fps.update();
		// After one update there is no measured interval yet, and the figure shows as "-",
		// right-aligned at x 280 on baseline 40.
		assertTrue(draw(fps::draw).sameAs(draw(text("- fps", Paint.Align.RIGHT, 280, 40))));
		// The overlay keeps real time: ten frames of a little over 100 ms give about 10 fps.
		for (int i = 0; i < 11; i++) {
			Thread.sleep(100);
			TimeManager.update();
			fps.update();
		}
		Bitmap shownFps = draw(fps::draw);
		boolean figure = false;
		// Any whole figure from 4 to 11 is accepted, to allow for sleeps running long on a busy
		// machine.
		for (int n = 4; n <= 11; n++) figure |= shownFps.sameAs(draw(text(n + " fps", Paint.Align.RIGHT, 280, 40)));
		assertTrue(figure && !blank(shownFps, 150, 15, 300, 45));

		Debugger.Mem mem = new Debugger.Mem();
		mem.init(Color.BLACK);
		// Before its first update, the memory overlay draws nothing right of x 100.
		assertTrue(blank(draw(mem::draw), 100, 0, 300, 150));
		mem.update();
		Bitmap shown = draw(mem::draw);
		// The top line is "Heap" at the left and the maximum heap in MB (bytes / 1048576, two
		// decimals) right-aligned at 220; only the top 55 rows are compared.
		Bitmap heap = draw(text("Heap", Paint.Align.LEFT, 20, 40).andThen(text(
				String.format("%.2f MB", Runtime.getRuntime().maxMemory() / 1048576f), Paint.Align.RIGHT, 220, 40)));
		assertTrue(Bitmap.createBitmap(shown, 0, 0, 300, 55).sameAs(Bitmap.createBitmap(heap, 0, 0, 300, 55)));
		// Two more lines below must draw something, without checking their figures.
		assertFalse(blank(shown, 120, 60, 220, 85));
		assertFalse(blank(shown, 120, 100, 220, 125));
	}
}
