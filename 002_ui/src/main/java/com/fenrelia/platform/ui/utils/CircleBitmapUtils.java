/*
 * Crops a bitmap to a centred circle by drawing an anti-aliased disc on a new square canvas and
 * then painting the source into it with SRC_IN.
 */
package com.fenrelia.platform.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleBitmapUtils {

	/**
	 * Returns a new square bitmap holding the largest centred circle of the given one; the corners
	 * are transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// For a 300x200 source, size is 200, left is 50 and top is 0, so the middle square
		// (50,0)-(250,200) is drawn onto the 200x200 output.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// Only the pixels inside the circle drawn above keep the source image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
