/*
 * Checks the live wallpaper service Bfsetg and the ScreenScaler arithmetic on the 480x800 mdpi
 * screen fixed by @Config. AttachedSurface shadows the surface holder, so the engine's drawing
 * lands in a canvas that records each call. A latch lets the test wait for the first frame posted
 * from the engine's thread. The scaler tests pin down the scale factors and centred offsets chosen
 * for images smaller or larger than the screen.
 */
package us.evvalio.voice.changer.free.smartapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = WallpaperTest.AttachedSurface.class)
public class WallpaperTest {

	/** Robolectric never attaches the engine's surface: this hands it a canvas that notes what is drawn. */
	@Implements(className = "com.android.internal.view.BaseSurfaceHolder", isInAndroidSdk = false)
	public static class AttachedSurface {
		/**
		 * Synchronized because the engine draws off the test thread; entries read like "fill
		 * ff000000".
		 */
		static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Count of one: the first unlockCanvasAndPost releases the waiting test.
		 */
		static final CountDownLatch posted = new CountDownLatch(1);

		@Implementation
		protected Canvas lockCanvas() {
			return new Canvas() {
				@Override
				public void drawColor(int color) {
					drawn.add("fill " + Integer.toHexString(color));
				}

				@Override
				public void scale(float x, float y) {
					drawn.add("scale " + x + " " + y);
				}

				@Override
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
					drawn.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + left + " " + top);
				}
			};
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
			posted.countDown();
		}
	}

	@Test
	public void offeredAsLiveWallpaperAndDrawsTheIconCentredOnBlack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer the wallpaper action, and it must require
		// BIND_WALLPAPER.
		assertEquals(1, found.size());
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// WallpaperInfo parses the service's wallpaper meta-data, which needs GET_META_DATA above;
		// construction fails if that XML is missing or malformed.
		assertEquals(Bfsetg.class.getName(), new WallpaperInfo(context, found.get(0)).getServiceName());

		// Called by hand because nothing binds the service here; the engine is expected to draw
		// from then on.
		Robolectric.setupService(Bfsetg.class).onCreateEngine();

		// Waiting for the post ensures the first frame is recorded in full. The offsets come from
		// (480−48)/2 = 216 and (800−48)/2 = 376.
		assertTrue("no frame drawn", AttachedSurface.posted.await(5, TimeUnit.SECONDS));
		// The 48x48 icon centred on the 480x800 screen.
		assertEquals(Arrays.asList("fill ff000000", "scale 1.0 1.0", "48x48 at 216.0 376.0"), AttachedSurface.drawn);
	}

	private static void assertScale(float x, float y, PointF scale) {
		// The 1e-6 tolerance allows for float division.
		assertEquals(x, scale.x, 1e-6);
		assertEquals(y, scale.y, 1e-6);
	}

	@Test
	public void scalesDownOnlyTheAxisThatIsOverTheScreen() {
		// A null second argument is enough for the two methods tested here.
		ScreenScaler scaler = new ScreenScaler(RuntimeEnvironment.getApplication(), null);

		// Exactly the screen size: no axis is over, so both factors stay 1.
		assertScale(1, 1, scaler.getScaleFactors(480, 800));
		// 960 is over 480, so x = 480/960 = 0.5; a height of 100 is under 800, so y stays 1.
		assertScale(0.5f, 1, scaler.getScaleFactors(960, 100));
		// 1600 is over 800, so y = 800/1600 = 0.5.
		assertScale(1, 0.5f, scaler.getScaleFactors(100, 1600));
		// Both over: the axis with the larger whole ratio, 1000/480 = 2 against 1200/800 = 1.
		assertScale(0.48f, 1, scaler.getScaleFactors(1000, 1200));
		// Both over by the same whole ratio, 2: the height.
		assertScale(1, 0.5f, scaler.getScaleFactors(960, 1600));
	}

	@Test
	public void centresTheScaledImage() {
		ScreenScaler scaler = new ScreenScaler(RuntimeEnvironment.getApplication(), null);

		// Unscaled 101x100: x = (480−101)/2 = 189.5, truncated to 189, and y = (800−100)/2 = 350.
		assertEquals(new Point(189, 350), scaler.getCenteredOffset(new PointF(1, 1), 101, 100));
		// At 0.5 the 960 width becomes 480 and fills the screen, so x is 0.
		assertEquals(new Point(0, 350), scaler.getCenteredOffset(new PointF(0.5f, 1), 960, 100));
		// 900 is taller than the 800 screen with no scaling, so y = (800−900)/2 = −50; offsets can
		// be negative.
		assertEquals(new Point(0, -50), scaler.getCenteredOffset(new PointF(1, 1), 480, 900));
	}
}
