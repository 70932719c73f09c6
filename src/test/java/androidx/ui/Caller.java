package androidx.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.ui.event.KeyListener;
import androidx.ui.event.TouchListener;
import androidx.util.time.TimeManager;

import java.util.ArrayList;
import java.util.List;

/** What a program built on the library does with a component: plain UIs, touches, keys and frames. */
class Caller {
	/** Fills the component's bounds with one colour. */
	static class Fill extends Container.UI {
		final int color;

		Fill(int color) {
			this.color = color;
		}

		@Override
		public void draw(Canvas canvas) {
			Paint p = new Paint();
			p.setColor(color);
			canvas.drawRect(x, y, x + w, y + h, p);
		}

		@Override
		public void drawDecorated(Canvas g) {
		}
	}

	/** Fills a button with its colour (darker while selected) and records the labels drawn. */
	static class Label extends Button.UI {
		final int color;
		final List<String> drawn = new ArrayList<>();

		Label(int color) {
			this.color = color;
		}

		@Override
		public void draw(Canvas canvas) {
			Paint p = new Paint();
			p.setColor(selected ? Color.DKGRAY : color);
			canvas.drawRect(x, y, x + w, y + h, p);
			drawn.add(text);
		}
	}

	/** A scroll pane drawn with a grey background, red bars and a black corner; records the thumbs. */
	static class Bars extends ScrollPane.UI {
		int[] hBar, vBar;

		@Override
		public void draw(Canvas canvas) {
			fill(canvas, Color.LTGRAY, x, y, x + w, y + h);
		}

		@Override
		public void drawDecorated(Canvas g) {
		}

		@Override
		public void drawScrollBarH(Canvas canvas, int from, int to) {
			hBar = new int[] {from, to};
			fill(canvas, Color.RED, from, visRectH, to, visRectH + barSize);
		}

		@Override
		public void drawScrollBarV(Canvas canvas, int from, int to) {
			vBar = new int[] {from, to};
			fill(canvas, Color.RED, visRectW, from, visRectW + barSize, to);
		}

		@Override
		public void drawScrollCorner(Canvas canvas) {
			fill(canvas, Color.BLACK, visRectW, visRectH, w, h);
		}

		private static void fill(Canvas canvas, int color, int l, int t, int r, int b) {
			Paint p = new Paint();
			p.setColor(color);
			canvas.drawRect(l, t, r, b, p);
		}
	}

	static Button button(Button.UI ui, int w, int h) {
		Button b = new Button();
		b.setUI(ui);
		b.setSize(w, h);
		return b;
	}

	/** One frame 20 ms (real time, which TimeManager keeps) after the last, drawn on a white 480x800 bitmap. */
	static Bitmap frame(Component<?> c) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		TimeManager.update();
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		c.draw(canvas);
		return bmp;
	}

	static boolean press(Component<?> c, int x, int y) {
		return touch(c, MotionEvent.ACTION_DOWN, x, y);
	}

	static boolean drag(Component<?> c, int x, int y) {
		return touch(c, MotionEvent.ACTION_MOVE, x, y);
	}

	static boolean release(Component<?> c, int x, int y) {
		return touch(c, MotionEvent.ACTION_UP, x, y);
	}

	static void tap(Component<?> c, int x, int y) {
		press(c, x, y);
		release(c, x, y);
	}

	private static boolean touch(Component<?> c, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		boolean used = false;
		for (int i = c.touchListener.size() - 1; i >= 0; i--) {
			TouchListener l = c.touchListener.get(i);
			if (action == MotionEvent.ACTION_DOWN) used |= l.touchPressed(c, e);
			else if (action == MotionEvent.ACTION_MOVE) used |= l.touchDragged(c, e);
			else used |= l.touchReleased(c, e);
		}
		e.recycle();
		return used;
	}

	/** A fresh key press and release sent to the component's key listeners; true if the press was used. */
	static boolean key(Component<?> c, int code) {
		long t = SystemClock.uptimeMillis();
		boolean used = false;
		for (int i = c.keyListener.size() - 1; i >= 0; i--) {
			used |= c.keyListener.get(i).keyPressed(c, code, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		}
		for (int i = c.keyListener.size() - 1; i >= 0; i--) {
			KeyListener l = c.keyListener.get(i);
			l.keyReleased(c, code, new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
		}
		return used;
	}
}
