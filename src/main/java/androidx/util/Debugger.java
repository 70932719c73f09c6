/*
 * Two debug overlays: init sets the text color, update is meant to run each frame and reads
 * TimeManager's delta time, and draw paints the text. FPS averages the last ten frame deltas, and
 * Mem shows Runtime heap sizes.
 */
package androidx.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import androidx.util.time.TimeManager;

public class Debugger
{
	public static class FPS
	{
		private Paint font = new Paint();
		private int timer = 0;
		private int[] buff = new int[10];
		private int curr = 0;
		private Matrix matrix = new Matrix();
		private float[] values = new float[9];
		private String fps = "- fps";

		public void init(int col)
		{
			font.setAntiAlias(true);
			font.setColor(col);
			font.setTextAlign(Align.RIGHT);
			font.setTextSize(24);
			font.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}
		
		public void update()
		{
			// fps is recomputed only when timer is zero, roughly once a second; ten deltas summing
			// to 500 ms give 10000/500 = 20 fps, while an all-zero buffer shows "- fps".
			if (timer == 0)
			{
				int sumDT = 0;

				for (int i = 0; i < buff.length; i++)
					sumDT += buff[i];

				if (sumDT == 0)
				{
					fps = "- fps";
				}
				else
				{
					fps = Math.round(10000f / sumDT) + " fps";
				}
			}

			int dt = (int) TimeManager.getDeltaTime();
			timer += dt;
			
			if (timer >= 1000)
				timer = 0;

			buff[curr++] = dt;
			
			if (curr >= 10)
				curr = 0;
		}
		
		public void draw(Canvas canvas)
		{
			canvas.getMatrix(matrix);
			matrix.getValues(values);
			
			float x;
			
			// values[0] is the x scale; dividing the width by it keeps the right-aligned text near
			// the right edge of a scaled canvas.
			if (values[0] == 0)
				x = canvas.getWidth();
			else
				x = canvas.getWidth() / values[0];
			
			canvas.drawText(fps, x - 20, 40, font);
		}
	}
	
	public static class Mem
	{
		private Paint font = new Paint();
		private int timer = 0;
		private String maxMem = "", totalMem = "", freeMem = "";
	
		public void init(int col)
		{
			font.setAntiAlias(true);
			font.setColor(col);
			font.setTextSize(24);
			font.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));	
		}	
	
		public void update()
		{
			// Figures refresh when timer is zero, then again after the deltas add up to 5000 ms;
			// 1048576 bytes make one MB.
			if (timer == 0)
			{
				Runtime rt = Runtime.getRuntime();
				maxMem   = String.format("%.2f MB", rt.maxMemory()   / 1048576f);
				totalMem = String.format("%.2f MB", rt.totalMemory() / 1048576f);
				freeMem  = String.format("%.2f MB", rt.freeMemory()  / 1048576f);
			}
	
			timer += TimeManager.getDeltaTime();
			if (timer >= 5000)
				timer = 0;
		}
	
		public void draw(Canvas canvas)
		{
			// The shared Paint switches alignment, so labels start at x 20 and values end at x
			// 220.
			font.setTextAlign(Align.LEFT);
	
			canvas.drawText("Heap",  20,  40, font);
			canvas.drawText("Total", 20,  80, font);
			canvas.drawText("Free",  20, 120, font);
	
			font.setTextAlign(Align.RIGHT);
	
			canvas.drawText(maxMem,   220,  40, font);
			canvas.drawText(totalMem, 220,  80, font);
			canvas.drawText(freeMem,  220, 120, font);
		}
	}	
}
