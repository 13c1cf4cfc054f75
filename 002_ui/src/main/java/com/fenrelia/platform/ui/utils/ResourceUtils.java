/*
 * Each public method is a one-line wrapper that fixes the resource type passed to getIdentifier.
 * Pairs such as getId and getViewId, or getLayout and getLayoutId, pass the same type and return
 * the same id.
 */
package com.fenrelia.platform.ui.utils;

import android.content.Context;

/**
 * Finds resources by name in the context's package, so this code does not depend on a generated R
 * class. Every method returns the int id, or 0 when no resource has that name.
 */
public class ResourceUtils {

	private static int getIdentifier(Context context, String name, String type) {
		// The package comes from the context, so for example getLayout(ctx, "main") looks up
		// layout/main in that package only.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * getId and getViewId both search type id, which is the id findViewById expects.
	 */
	public static int getId(Context context, String name) { return getIdentifier(context, name, "id"); }

	public static int getViewId(Context context, String name) { return getIdentifier(context, name, "id"); }

	public static int getLayout(Context context, String name) { return getIdentifier(context, name, "layout"); }

	public static int getLayoutId(Context context, String name) { return getIdentifier(context, name, "layout"); }

	public static int getDrawable(Context context, String name) { return getIdentifier(context, name, "drawable"); }

	public static int getDrawableId(Context context, String name) { return getIdentifier(context, name, "drawable"); }

	public static int getString(Context context, String name) { return getIdentifier(context, name, "string"); }

	public static int getStringId(Context context, String name) { return getIdentifier(context, name, "string"); }

	public static int getStyle(Context context, String name) { return getIdentifier(context, name, "style"); }

	public static int getStyleId(Context context, String name) { return getIdentifier(context, name, "style"); }

	public static int getColorId(Context context, String name) { return getIdentifier(context, name, "color"); }
}
