/*
 * Converts dp values to pixels.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;

public class DensityUtils {

	/**
	 * Converts dp to whole pixels for the screen's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}
}
