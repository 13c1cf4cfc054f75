/*
 * Gives activities a toast that works from any thread and a way to close the soft keyboard. The
 * toast helper checks the calling thread and, off the main thread, posts to a main-looper handler.
 */
package com.fenrelia.framework.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base activity with toast and soft-keyboard helpers.
 */
public class BaseFragmentActivity extends Activity {

	/**
	 * Bound to the main looper when the activity is constructed, so posts from worker threads run
	 * on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a short toast. May be called from any thread; off the main thread the toast is posted
	 * to it.
	 */
	protected void showToast(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput(Activity activity) {
		// With no focused view there is no window token, and the keyboard is left as it is.
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
