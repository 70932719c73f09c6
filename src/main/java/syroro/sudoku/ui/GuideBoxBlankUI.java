/*
 * Draws a guide box action button only while it is pressed. Word-line content (String[][]) gets a
 * translucent white rounded rectangle, and Drawable content draws itself. GuideBox.update sets
 * each button's page content as its parameter.
 */
package syroro.sudoku.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.ui.Button;

/** The UI of the guide box action buttons; draws only while pressed. */
class GuideBoxBlankUI extends Button.UI {
	private Paint p;
	private RectF r;
	final MainMenu.GuideBox guideBox;
	GuideBoxBlankUI(MainMenu.GuideBox guideBox){
		this.guideBox = guideBox;
	}
	@Override
	public void draw(Canvas canvas) {
		if (pressed) {
			if (parameter instanceof String[][]) {
				// The Paint and RectF are created on the first pressed draw and then reused.
				if (p == null) {
					p = new Paint();
					p.setAntiAlias(true);
					p.setColor(0x30ffffff);
					r = new RectF();
				}
				// The highlight extends 8 px past each side horizontally but sits 8 px inside the
				// top and bottom.
				r.left = x - 8;
				r.top = y + 8;
				r.right = x + w + 8;
				r.bottom = y + h - 8;
				canvas.drawRoundRect(r, 8, 8, p);
			} else if (parameter instanceof Drawable) {
				((Drawable) parameter).draw(canvas);
			}
		}
	}
}
