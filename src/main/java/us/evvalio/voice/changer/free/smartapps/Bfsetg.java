/*
 * Runs a live wallpaper whose engine starts a thread in its constructor. Every 30 seconds that
 * thread locks the surface and lets the renderer draw. It then scales the canvas by the renderer's
 * factors for the current bitmap, draws the bitmap at the renderer's offsets and steps frameIndex.
 * onDestroy interrupts the thread, which ends the loop.
 */
package us.evvalio.voice.changer.free.smartapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class Bfsetg extends WallpaperService {


	@Override
	public Engine onCreateEngine() {
		return new FrameEngine();
	}

	class FrameEngine extends Engine {

		/**
		 * Milliseconds between redraws, so 30000 is 30 seconds.
		 */
		private final int frameDuration = 30000;

		private Thread animThread;
		private ScreenScaler renderer;
		private int[] frameIds;
		private int frameIndex = 0;

		public FrameEngine() {
			renderer = new ScreenScaler(getApplicationContext(), getResources());
			frameIds = new int[] { R.drawable.ic_launcher };

			// Draws the current frame and moves to the next one, until onDestroy interrupts it
			animThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							drawFrame();
							advanceFrame();
							Thread.sleep(frameDuration);
						}
					} catch (Exception e) {
						// stop animating on interruption or drawing failure
					}
				}
			});
			animThread.start();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			animThread.interrupt();
		}

		private void advanceFrame() {
			frameIndex++;
			// With one entry in frameIds the index goes 0, then 1, then wraps back to 0, so the
			// same drawable is drawn every time.
			if (frameIndex >= frameIds.length)
				frameIndex = 0;
		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null)
					renderFrame(c);
			} finally {
				// Unlocks only a canvas that was actually locked, and still unlocks it if
				// renderFrame throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}

		private void renderFrame(Canvas canvas) {
			// The bitmap is decoded again on every redraw; nothing is kept between frames.
			final Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					frameIds[frameIndex]);

			renderer.draw(canvas);

			final PointF scale = renderer.getScaleFactors(bmp.getWidth(),
					bmp.getHeight());
			// The offsets passed to drawBitmap below go through this scale as well.
			canvas.scale(scale.x, scale.y);
			final Point offsets = renderer.getCenteredOffset(scale,
					bmp.getWidth(), bmp.getHeight());
			canvas.drawBitmap(bmp, offsets.x, offsets.y, null);

		}

	}

}
