/*
 * Checks how the alpha drawable handles its bounds: with zero width it draws nothing, and once
 * given real bounds it scales its bitmap to fill them.
 */
package androidx.util.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlphaDrawableTest {
	/** The drawable drawn on a white 40x40 bitmap. */
	private static Bitmap drawn(AlphaDrawable d) {
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		d.draw(canvas);
		return bmp;
	}

	@Test
	public void emptyBoundsDrawNothingAndLaterBoundsScaleTheImage() {
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		AlphaDrawable d = new AlphaDrawable(red);
		// Left equals right, so the bounds are empty and the white stays.
		d.setBounds(5, 5, 5, 25);
		assertEquals(Color.WHITE, drawn(d).getPixel(6, 10));
		d.setBounds(5, 5, 25, 25);
		// The 10x10 image is scaled to 20x20 at 5 to 25, so 20,20 falls inside.
		assertEquals(Color.RED, drawn(d).getPixel(20, 20));
	}
}
