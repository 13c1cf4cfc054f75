/*
 * Drives whole SDK flows under Robolectric: starting the example game, registering and re-entering
 * as a user, wiping stored accounts, and stepping from one screen to the next. Every wait goes
 * through idleUntil, which alternates short sleeps for worker threads with idling the main looper.
 * Event checks read ExampleGameActivity.events, which is never cleared here.
 */
package com.fenrelia.platform.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnRegisterListener;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Test support: runs the example game and the screens it opens the way a device would, waiting for
 * the SDK's worker threads and main-thread messages.
 */
public class Flow {

	/** Starts the example game (server, init, enterGame) and waits for the enter-game event. */
	public static Activity startGame() {
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// awaitEvent does not clear the list, so an event 1 that was already recorded satisfies it
		// at once.
		awaitEvent(1);
		return game;
	}

	/**
	 * Starts the game as a registered user: the account the game entered with is registered on the
	 * stand-in server under name and password, then the game starts again and the SDK logs in as
	 * that user. The SDK keeps accounts on external storage, so the card is mounted first.
	 */
	public static Activity startGameAs(String name, String password) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		startGame();
		ConfigManager c = ConfigManager.getInstance();
		// A taken name arrives through onRecommendRegisterName and fails the test, just as any
		// other failure does.
		UserManager.getInstance().register(c.getMerchantId(), c.getAppId(), name,
				UserManager.getInstance().getCurrentUserInternal().getNickName(), password, c.getGameId(),
				c.getServerId(), c.getAppKey(), "", 0, "", 0L, new OnRegisterListener() {
					public void onSuccess(User user) {
					}

					public void onFailed(String errorMsg, String errorCode) {
						fail(errorMsg);
					}

					public void onRecommendRegisterName(ArrayList<String> names) {
						fail(name + " is taken");
					}
				});
		return startGame();
	}

	/** Deletes the accounts the SDK stored on external storage (they outlive a test's device). */
	public static void forgetAccounts() {
		delete(new File(UserManager.ROOT_PATH));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		// Children go first because File.delete does not remove a non-empty directory; listFiles
		// gives null for a plain or missing file, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// fail() throws AssertionError, which is an Error, so it passes the catch below
			// unchanged; exceptions from the condition or from the sleep are wrapped in
			// RuntimeException.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// The sleep lets background threads make progress, and idle then runs whatever
				// they posted to the main thread.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for an event with this code and returns its data (the bundle may be null). */
	public static Object[] awaitEvent(final int code) {
		final Object[][] found = new Object[1][];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Returns the first recorded event with this code; event[0] must be an Integer and
				// event[1] holds the data.
				for (Object[] event : ExampleGameActivity.events) {
					if ((Integer) event[0] == code) {
						found[0] = event;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Waits for the next screen the SDK starts and opens it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextScreen(Class<T> screen) {
		final Intent[] started = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call sees each
				// started screen only once.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (!screen.getName().equals(started[0].getComponent().getClassName())) {
			fail("expected " + screen.getSimpleName() + " but " + started[0].getComponent() + " was started");
		}
		// setup runs create, start and resume with the SDK's own intent, so extras such as
		// from_key reach the screen.
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	/** Taps the view with this resource name. */
	public static void tap(Activity activity, String id) {
		// getIdentifier gives 0 for an unknown resource name.
		View view = activity.findViewById(ResourceUtils.getId(RuntimeEnvironment.getApplication(), id));
		if (view == null) {
			fail("no view " + id + " on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		// Idling afterwards runs anything the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
