/*
 * Looks up two drawables by resource name through ResourceUtils and loads them from the given
 * Context's resources, so callers need no generated R ids.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
	
	public static Drawable getBackgroundDrawable(Context mContext) {
		int id = ResourceUtils.getDrawableId(mContext, "library_common_background");
		return mContext.getResources().getDrawable(id);
	}
	
	public static Drawable getChangerAccountPressedDrawable(Context mContext) {
		int id = ResourceUtils.getDrawableId(mContext, "library_kupay_user_center_changer_account_pressed");
		return mContext.getResources().getDrawable(id);
	}
}
