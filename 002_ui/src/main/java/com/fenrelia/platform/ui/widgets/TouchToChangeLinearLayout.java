/*
 * A LinearLayout that restyles its tagged children while one finger touches it. Children are found
 * by the tags "title", "content", "more" and "editmore", and any tag that is missing is skipped.
 * focusView gives the pressed look, white text and the pressed background, on down and on move.
 * resumeView restores black text and the normal background on up or cancel. The two "more" icons
 * show the plain image while pressed and the pressed-named image once released.
 */
package com.fenrelia.platform.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrelia.platform.ui.utils.ResourceUtils;

/***
 * 当手指触摸的时候：
 * 文字显示白色、背景显示按下状态、More按钮显示特殊图片；
 * 当松开的时候:
 * 文字显示黑色、背景恢复、More按钮显示特殊图片;
 *
 */
public class TouchToChangeLinearLayout extends LinearLayout {
	public TouchToChangeLinearLayout(Context context) {
		super(context);
	}

	public TouchToChangeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up the children on every call, including each move event, so children that were added
	 * or replaced later are still found.
	 */
	public void focusView() {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");

		if (tvTitle != null) {
			tvTitle.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (tvContent != null) {
			tvContent.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (ivIconMore != null) {
			ivIconMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "library_common_button_photo"));
		}
		if (ivEditIconMore != null) {
			ivEditIconMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "library_common_button_photo"));
		}

		// Replaces whatever background was set before, including one from XML.
		setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "library_common_button_background_pressed")));
	}

	/**
	 * Reverses focusView; both up and cancel restore the same state.
	 */
	public void resumeView(int action) {
		TextView tvTitle = (TextView) findViewWithTag("title");
		TextView tvContent = (TextView) findViewWithTag("content");
		ImageView ivIconMore = (ImageView) findViewWithTag("more");
		ImageView ivEditIconMore = (ImageView) findViewWithTag("editmore");

		if (tvTitle != null) {
			tvTitle.setTextColor(getResources().getColor(android.R.color.black));
		}
		if (tvContent != null) {
			tvContent.setTextColor(getResources().getColor(android.R.color.black));
		}
		if (ivIconMore != null) {
			ivIconMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "library_common_button_photo_pressed"));
		}
		if (ivEditIconMore != null) {
			ivEditIconMore.setImageResource(ResourceUtils.getDrawableId(getContext(), "library_common_button_photo_pressed"));
		}

		setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "library_common_background")));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only single-pointer events are handled; with two or more fingers the method returns
		// false and leaves the current look unchanged.
		int pointCount = ev.getPointerCount();
		if(pointCount == 1){
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				focusView();
				break;
			case MotionEvent.ACTION_UP:
				resumeView(ev.getAction());
				break;
			case MotionEvent.ACTION_CANCEL:
				resumeView(ev.getAction());
				break;
			default:
				break;
			}
			// Returning true consumes the down event, so the move, up and cancel events of the
			// same gesture are delivered here as well.
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every event to the superclass unchanged, because the switch holds only a default
		// case.
		int action = ev.getAction();
		switch (action) {
		default:
			return super.dispatchTouchEvent(ev);
		}
	}
}
