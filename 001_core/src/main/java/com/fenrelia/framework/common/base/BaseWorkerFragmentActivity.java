/*
 * Splits an activity's work between one background looper thread and the main thread through
 * message codes. A subclass posts a what to the background handler, does the slow work in
 * handleBackgroundMessage, then posts a result to the UI handler for handleUiMessage. Each
 * activity gets its own thread, named after its class.
 */
package com.fenrelia.framework.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Activity with two handlers: a background thread that runs handleBackgroundMessage (network
 * work goes there) and the main thread that runs handleUiMessage (view updates go there). Both
 * exist once onCreate has run; the background thread quits in onDestroy.
 */
public class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread backgroundThread;

	private Handler backgroundHandler;

	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The thread and both handlers exist before super.onCreate runs, so anything that runs
		// during it can already send messages.
		backgroundThread = new HandlerThread(getClass().getSimpleName());
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleUiMessage(msg);
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit drops any messages still queued, and a background message sent after onDestroy is
		// never handled.
		backgroundThread.quit();
	}

	/**
	 * 后台线程处理消息
	 */
	protected void handleBackgroundMessage(Message msg) {
	}

	/**
	 * UI线程处理消息
	 */
	protected void handleUiMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		uiHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		uiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected void removeUiMessages(int what) {
		uiHandler.removeMessages(what);
	}

	/**
	 * Work sent here runs one message at a time on the single background thread, so two background
	 * messages never run at the same time.
	 */
	protected void sendBackgroundMessage(Message msg) {
		backgroundHandler.sendMessage(msg);
	}

	protected void sendEmptyBackgroundMessage(int what) {
		backgroundHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		backgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected void removeBackgroundMessages(int what) {
		backgroundHandler.removeMessages(what);
	}
}
