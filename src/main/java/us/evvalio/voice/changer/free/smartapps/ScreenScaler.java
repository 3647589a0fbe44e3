package us.evvalio.voice.changer.free.smartapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

// ###
// Simple ScreenScaler - Encapsulates screen/graphics map 
// Supports centering and determining scale
// ####		
class ScreenScaler {

	private Point offset; // Screen offsets (if need bigger screen then
	// background image)
	private Point screenSize; // Screen size
	private Bitmap background; // background bitmap

	/**
	 * Screen size is read once here from the default display. Later changes, such as rotation, are
	 * not picked up.
	 */
	public ScreenScaler(Context context, Resources resources) {

		// determine canvas size 
		
		screenSize = new Point();
		offset = new Point(0, 0); // Generally 0 for now		

		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display d = w.getDefaultDisplay();
		screenSize.x = d.getWidth();
		screenSize.y = d.getHeight();

	}

	/**
	 * With no background bitmap, the whole canvas is filled black.
	 */
	public void draw(Canvas canvas) {
		if (background != null)
			canvas.drawBitmap(background, offset.x, offset.y, null);
		else
			canvas.drawColor(Color.BLACK);
	}

	/*
	 * Get screen width
	 */
	public int getScreenWidth() {
		return screenSize.x;
	}

	/*
	 * Get screen height
	 */
	public int getScreenHeight() {
		return screenSize.y;
	}

	/*
	 * Get screen offset (when bitmap > screen size) Point offsets
	 * 
	 * Center's new offset to width/height
	 */
	public Point getCenteredOffset(PointF scale, int width, int height) {
		Point newOffset = new Point();
		// The cast happens before halving, so the result is truncated. Screen 480, width 100 and
		// scale 1 give (480 - 100) / 2 = 190. A scaled size larger than the screen gives a
		// negative offset.
		newOffset.x = (int) (getScreenWidth() - width * scale.x) / 2;
		newOffset.y = (int) (getScreenHeight() - height * scale.y) / 2;
		return newOffset;
	}

	/*
	 * getScaleFactors(w,h) - return scale factor
	 */
	public PointF getScaleFactors(int width, int height) {
		// At most one axis is scaled below; the other always stays 1.
		PointF scale = new PointF(1, 1); // no scaling by default
		boolean overWidth = (getScreenWidth() < width);
		boolean overHeight = (getScreenHeight() < height);

		// Integer division picks the axis. A 480x800 screen and a 1000x1200 image give 2 > 1, so
		// only x is scaled, to 480/1000 = 0.48. Ratios that truncate to the same whole number take
		// the height branch.
		if (overWidth && overHeight) // Both need scale
		{
			// Scale along the dimension that exceeds the screen the most
			if ((width / getScreenWidth()) > (height / getScreenHeight())) {
				// need smaller scale for width
				scale.x = getScreenWidth() / (float) width;
				scale.y = 1;
			} else {
				scale.x = 1;
				scale.y = getScreenHeight() / (float) height;
			}
		} else if (overWidth) // needs x at least
		{
			scale.x = getScreenWidth() / (float) width;
			scale.y = 1;
		} else if (overHeight) {
			scale.x = 1;
			scale.y = getScreenHeight() / (float) height;
		}

		return scale;

	}

}
