/*
 * Base popup that, on each showAsDropDown, passes the anchor's screen bounds to the subclass for
 * sizing, applies the subclass's animation and arrow, shows the window and then calls onShow. The
 * platform dismiss listener is routed to the abstract onDismiss, so every dismissal reaches the
 * subclass.
 */
package com.fenrelia.platform.ui.widgets;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popup that shows the content view its subclass sets below an anchor. The subclass sizes it in
 * onMeasureAndLayout, and gets onShow/onDismiss around each showing.
 */
public abstract class KGPopupWindow extends PopupWindow {
	/**
	 * Kept only so getScreenHeight can read the screen height.
	 */
	private Activity mActivity;

	public KGPopupWindow(Activity activity) {
		super(activity);
		mActivity = activity;
		// Focusable so the content takes touches and a touch outside or the back key dismisses it.
		setFocusable(true);
		// A later setOnDismissListener call would replace this one, and onDismiss would then stop
		// being called.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				KGPopupWindow.this.onDismiss();
			}
		});
	}

	protected abstract void populateActionItems(ArrayList<ActionItem> actionItems);

	/**
	 * Called before each showing with the anchor's bounds on screen; sizes the popup, for example
	 * through setWidgetSpecs.
	 */
	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected abstract void showArrow();

	protected abstract void prepareAnimationStyle();

	protected abstract void onShow();

	protected abstract void onDismiss();

	public View findViewById(int id) {
		// The content view must be set before this is called.
		return getContentView().findViewById(id);
	}

	/**
	 * Makes the popup as tall as its content but no taller than maxHeight, and either as wide as
	 * the screen or as wide as its content.
	 */
	protected void setWidgetSpecs(int maxHeight, boolean fillWidth) {
		View contentView = getContentView();
		// Width is left unconstrained while height is capped: content 800 px tall with maxHeight
		// 500 measures at most 500, and the min keeps the window at 500 even if the view reports
		// more.
		contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
		setWidth(fillWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
		setHeight(Math.min(contentView.getMeasuredHeight(), maxHeight));
	}

	protected int getScreenHeight() {
		return mActivity.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		// Size and animation style are applied before super shows the window, because PopupWindow
		// reads them at the moment it is shown.
		onMeasureAndLayout(anchorRect, getContentView());
		prepareAnimationStyle();
		showArrow();
		super.showAsDropDown(anchor, xoff, yoff);
		onShow();
	}
}
