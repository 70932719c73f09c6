/*
 * Shadows SurfaceView so that getHolder returns a Holder that draws into two ARGB bitmaps of WIDTH
 * x HEIGHT. The host calls create, which marks the surface valid and reports creation and then
 * size to every callback, and destroy, which reports destruction before marking it invalid. A
 * drawer locks a canvas on the back bitmap and posts it, while frame and frames read the shown
 * bitmap and the post count from other threads.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Gives each SurfaceView a surface of WIDTH x HEIGHT whose frames are drawn into bitmaps, which
 * Robolectric's own holder does not; the host creates, changes and destroys it.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder implements SurfaceHolder {
		/**
		 * Copy-on-write lets a callback add or remove callbacks while create or destroy is
		 * iterating over the set.
		 */
		private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
		private Bitmap drawing = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private Bitmap shown = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private volatile boolean valid;
		private volatile boolean sized;
		private int frames;
		private long lastPost;

		public void create() {
			valid = true;
			for (Callback c : callbacks) {
				c.surfaceCreated(this);
			}
			// Set only after every surfaceCreated has run, so a getSurfaceFrame call made during
			// surfaceCreated still returns an empty Rect.
			sized = true;
			for (Callback c : callbacks) {
				c.surfaceChanged(this, android.graphics.PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			}
		}

		public void destroy() {
			for (Callback c : callbacks) {
				c.surfaceDestroyed(this);
			}
			valid = false;
		}

		/** The last whole frame posted, copied. */
		public synchronized Bitmap frame() {
			return shown.copy(Bitmap.Config.ARGB_8888, false);
		}

		public synchronized int frames() {
			return frames;
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		@Override public Surface getSurface() { return null; }

		@Override
		public Canvas lockCanvas() {
			return valid ? new Canvas(drawing) : null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Like a display's refresh, posting waits for the next 60 Hz frame.
			long wait = lastPost + 16 - System.currentTimeMillis();
			// Posts are spaced at least 16 ms apart: a last post at 1000 with now at 1010 gives a
			// 6 ms sleep, while at 1016 or later there is no sleep. An interrupt only cuts the
			// sleep short, and the frame is posted anyway.
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
			lastPost = System.currentTimeMillis();
			post();
		}

		/**
		 * Swapping makes the bitmap just drawn the shown one, so the next lockCanvas draws over
		 * the frame from two posts back. The lock stops frame from copying in the middle of a
		 * swap.
		 */
		private synchronized void post() {
			Bitmap b = shown;
			shown = drawing;
			drawing = b;
			frames++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return sized ? new Rect(0, 0, WIDTH, HEIGHT) : new Rect();
		}
	}
}
