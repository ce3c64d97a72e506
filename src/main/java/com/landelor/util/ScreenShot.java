/*
 * Captures what an activity's window currently shows as an ARGB_8888 bitmap.
 */
package com.landelor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShot {

	/** Draws the activity's window content into a new bitmap. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Both sizes are clamped to at least 1 because createBitmap rejects zero. A decor view not
		// yet laid out, at 0x0, gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
