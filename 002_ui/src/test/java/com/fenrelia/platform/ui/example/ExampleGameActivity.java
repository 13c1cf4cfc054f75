/*
 * Plays the game's part for the UI tests. onCreate makes sure one StandInServer exists per JVM and
 * points ky.server at it. It then clears the shared event list, installs a screen printer, starts
 * KYPlatform with an event listener and a params provider, and enters the game. The server and
 * event list are static, so they outlive each activity: tests read the recorded {code, bundle}
 * pairs after any restart, and KYSdkHelperTest can reuse the same server. Every start clears the
 * list, so each run of onCreate begins with no events.
 */
package com.fenrelia.platform.ui.example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.api.OnPlatformEventListener;
import com.fenrelia.stubs.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: starts the stand-in server, points the SDK at it (ky.server), initialises the
 * SDK and enters the game. It prints every event the SDK sends and every screen it opens.
 */
public class ExampleGameActivity extends Activity {

	/**
	 * Created only once per JVM by the first onCreate that finds it null, then reused by every
	 * later start.
	 */
	public static StandInServer server;

	/** Events received, in order, as {code, bundle}. */
	public static final List<Object[]> events = new ArrayList<Object[]>();

	/**
	 * A single shared instance, so the removal in onCreate finds the object registered by an
	 * earlier start.
	 */
	private static final ScreenPrinter printer = new ScreenPrinter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (server == null) {
			try {
				server = new StandInServer(0);
			} catch (Exception e) {
				// onCreate cannot throw checked exceptions, so a failure to start the server is
				// rethrown unchecked and fails the launch.
				throw new RuntimeException(e);
			}
		}
		System.setProperty("ky.server", server.getBaseUrl());
		// Cleared before init, so events from a previous start of the game cannot satisfy a wait
		// made after this one.
		events.clear();
		// Once per application, however often the game is started.
		getApplication().unregisterActivityLifecycleCallbacks(printer);
		// Adding the printer right after removing the same instance leaves exactly one
		// registration, however many times the game starts.
		getApplication().registerActivityLifecycleCallbacks(printer);
		KYPlatform.init(this, new OnPlatformEventListener() {
			@Override
			public void onEventOccur(int code, Bundle data) {
				// data may be null, or may hold no user; only then is the name left out of the
				// printed line.
				User user = data == null ? null : (User) data.getSerializable("extra_user");
				System.out.println("event " + code + (user == null ? "" : " user " + user.getNickName()));
				// Kept in arrival order as {code, data}, so index 1 of each entry is the bundle.
				events.add(new Object[] { code, data });
			}
		}, new DynamicParamsProvider() {
			// Counts the orders made by this provider; a new provider, and so a new count, comes
			// with each onCreate.
			private int orders;

			public String getRoleName() {
				return "hero";
			}

			public int getServerId() {
				return 1;
			}

			public String createNewOrderId() {
				// Milliseconds plus the count keep two orders made in the same millisecond apart:
				// at 1000 ms the first two ids are game10001 and game10002.
				return "game" + System.currentTimeMillis() + (++orders);
			}

			public String getExtension1() {
				return "";
			}

			public String getExtension2() {
				return "";
			}
		});
		// Called after init, so the listener and provider are already in place when the game is
		// entered.
		KYPlatform.enterGame(this);
	}

	private static class ScreenPrinter implements Application.ActivityLifecycleCallbacks {
		/**
		 * Only creation is printed, once per activity, by its simple class name; the other
		 * callbacks do nothing.
		 */
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			System.out.println("screen " + activity.getClass().getSimpleName());
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}
}
