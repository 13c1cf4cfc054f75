/*
 * Passes context and theme straight to Dialog and adds no behaviour of its own.
 */
package com.fenrelia.framework.common.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog; subclasses set their own content.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
