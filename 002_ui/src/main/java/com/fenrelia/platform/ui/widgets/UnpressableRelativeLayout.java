/*
 * A RelativeLayout that never enters the pressed state, because setPressed ignores its argument.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {

	public UnpressableRelativeLayout(Context context) {
		super(context, null, 0);
	}

	public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public UnpressableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Dropping each call keeps pressed-state drawables on this layout from showing when it is
		// tapped.
		return;
	}

}
