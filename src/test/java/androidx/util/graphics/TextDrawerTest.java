package androidx.util.graphics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawerTest {
	/** Whether any pixel of the columns [from, to) is dark. */
	private static boolean inked(Bitmap bmp, int from, int to) {
		for (int x = from; x < to; x++)
			for (int y = 0; y < bmp.getHeight(); y++)
				if (Color.red(bmp.getPixel(x, y)) < 128) return true;
		return false;
	}

	@Test
	public void aShortLineAlignedRightEndsAtX() {
		Bitmap bmp = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);
		TextDrawer txt = new TextDrawer();
		txt.setTextHorizontalAlign(TextDrawer.HorizontalAlign.RIGHT);
		txt.setLineWidth(280);
		txt.drawText(canvas, "Hello there", 200, 0, paint);
		assertTrue(inked(bmp, 100, 200));
		assertFalse(inked(bmp, 203, 300));
	}
}
