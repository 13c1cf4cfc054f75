/*
 * Exercises KYPlatform's public calls end to end: the login branches of enterGame, the current
 * user and welcome toast, statistics, the ranking list's need for a location, the score broadcast
 * receiver and the crash handler. Results are read from events recorded by ExampleGameActivity and
 * from requests collected by ExampleGameActivity.server. Sign-in, stored accounts and location
 * state all outlive a test, so reset clears them after each one.
 */
package com.fenrelia.platform.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.usercenter.activity.LoginActivity;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.kugou.sdk.api.KugouSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The calls a game makes on KYPlatform, against the stand-in server and sign-on stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KYPlatformTest {

	@After
	public void reset() {
		// Signing in with nulls clears the signed-in account, so the next test starts signed out.
		KugouSDK.signIn(null, null);
		// Removes every stored account under ROOT_PATH, children first, so a later test starts as
		// a new device.
		wipe(new File(UserManager.ROOT_PATH));
		forgetLocation();
	}

	/** Location state is static: forgets the fix and the client (with its context) a test left. */
	private static void forgetLocation() {
		try {
			// Nulling the static instance and clearing mObjHolder drops the location client and
			// the context it holds, so the next test builds them anew.
			Field field = com.fenrelia.platform.core.internal.manager.LocationManager.class.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
			field = KYPlatformCore.class.getDeclaredField("mObjHolder");
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void wipe(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			wipe(files[i]);
		}
		file.delete();
	}

	/** Calls enterGame once it is accepted and returns the user of the event with this code. */
	private static User enter(Activity game, int code) {
		// Cleared first, because awaitEvent would otherwise match an event from an earlier entry.
		ExampleGameActivity.events.clear();
		// Called again on every idle loop until it returns true.
		Flow.idleUntil(() -> KYPlatform.enterGame(game));
		Bundle data = (Bundle) Flow.awaitEvent(code)[1];
		return (User) data.getSerializable("extra_user");
	}

	private static Map<String, String> awaitStat(String route, String key, String value) {
		Map<String, String>[] found = new Map[1];
		Flow.idleUntil(() -> {
			for (Map<String, String> s : ExampleGameActivity.server.getStats()) {
				// getOrDefault with an empty string lets stats that lack the key be skipped; the
				// loop keeps the last match, not the first.
				if (route.equals(s.get("r")) && s.getOrDefault(key, "").contains(value)) {
					found[0] = s;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void enterGameTakesEveryBranch() {
		// the device keeps its accounts on the SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity game = Flow.startGame();
		// Reads the user from the enter event that startGame already waited for; on a fresh device
		// that user is a guest.
		String guest = ((User) ((Bundle) Flow.awaitEvent(1)[1]).getSerializable("extra_user")).getNickName();
		// same device again: the guest logs in
		User user = enter(game, 1);
		assertEquals(guest, user.getNickName());
		assertFalse(user.isRegistered());
		// the guest signs in to the sign-on service: bound to that account
		KugouSDK.signIn("g_bound", "token1");
		user = enter(game, 1);
		assertEquals("g_bound", user.getNickName());
		assertTrue(user.isRegistered());
		// a registered user: auto login
		assertEquals("g_bound", enter(game, 1).getNickName());
		// a new device with a signed-in account: token login
		new File(UserManager.CONFIG_FILE).delete();
		KugouSDK.signIn("g_token", "token2");
		user = enter(game, 1);
		assertEquals("g_token", user.getNickName());
		assertTrue(user.isRegistered());
		// a stored password the server refuses: event 2, then login
		DeviceUtil.saveUser(new User("g_token", "g_token", "wrong", 1));
		enter(game, 2);
		assertEquals(4, Flow.nextScreen(LoginActivity.class).getIntent().getIntExtra("from_key", 0));
		// no network
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(KYPlatform.enterGame(game));
		assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentUserAndWelcome() {
		KugouSDK.signIn("g_welcome", "token3");
		// The account is signed in before the game starts, so the game enters as g_welcome.
		Activity game = Flow.startGame();
		assertEquals("g_welcome", KYPlatform.getCurrentUser().getNickName());
		KYPlatform.showWelcomeDialog(game);
		// The welcome is a toast with a custom view, so its text is read from
		// library_welcom_tips_text.
		TextView tips = (TextView) ShadowToast.getLatestToast().getView()
				.findViewById(ResourceUtils.getId(game, "library_welcom_tips_text"));
		assertEquals("欢迎g_welcome来到酷狗游戏！", tips.getText().toString());
	}

	@Test
	public void statisticsCarryTheCurrentUser() {
		Flow.startGame();
		String name = KYPlatform.getCurrentUser().getNickName();
		StaticsParams params = new StaticsParams();
		params.setStaticsTypeId(5);
		KYPlatform.sendStatics(params);
		KYPlatform.sendEnterGameStatics();
		// Both requests must carry the nickname the game entered with as UserName.
		assertEquals(name, awaitStat("Game/Stat", "StatTypeId", "5").get("UserName"));
		awaitStat("Game/EnterStat", "UserName", name);
	}

	@Test
	public void rankingNeedsALocationFix() {
		forgetLocation();
		Flow.startGame();
		String[] result = new String[1];
		OnReceiveRankListListener listener = r -> result[0] = r;
		KYPlatform.getRankingList(120, "g_rank", "hero", listener);
		Flow.idleUntil(() -> result[0] != null);
		// Without any location, the listener gets the location-failure message.
		assertEquals("请求位置信息失败", result[0]);

		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.66);
		fix.setLongitude(104.06);
		fix.setTime(System.currentTimeMillis());
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Enables the network provider and gives it a last known location for the client to pick
		// up.
		location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// the client reads the device's fix again after its 5 s scan span
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		result[0] = null;
		KYPlatform.getRankingList(120, "g_rank", "hero", listener);
		Flow.idleUntil(() -> result[0] != null);
		// The answer must echo account, role and score 120 as JSON; the assertion message shows
		// the answer on failure.
		assertTrue(result[0], result[0].contains("\"account\":\"g_rank\",\"role\":\"hero\",\"score\":120"));
	}

	@Test
	public void exitUnregistersTheScoreReceiver() {
		Flow.startGame();
		// The action is the fixed prefix plus the game id, which matches what the SDK's receiver
		// listens for.
		Intent award = new Intent("com.fenrelia.sdk_action" + ConfigManager.getInstance().getGameId());
		award.putExtra("username", "g_award");
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(award);
		// Event 9 carries a user named from the broadcast's username extra.
		User user = (User) ((Bundle) Flow.awaitEvent(9)[1]).getSerializable("extra_user");
		assertEquals("g_award", user.getNickName());
		// other apps can't send it
		assertTrue(shadowOf((android.app.Application) app).getRegisteredReceivers().stream().anyMatch(receiver ->
				receiver.getIntentFilter().hasAction(award.getAction()) && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
		// exit(false) must unregister the receiver, so the same intent no longer finds one.
		KYPlatform.exit(false);
		assertFalse(shadowOf((android.app.Application) app).hasReceiverForIntent(award));
	}

	@Test
	public void crashHandlerReportsAnSdkException() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before the SDK starts, so the SDK's handler finds it as the one to pass
		// exceptions on to.
		final Throwable[] game = new Throwable[1]; // the game's own handler, there before the SDK's
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> game[0] = ex);
		try {
			Flow.startGame();
			Flow.startGame(); // entering again keeps the game's handler next in line
			// an SDK exception that no one catches, on a game thread
			Thread crash = new Thread(() -> KYPlatform.sendStatics(null));
			crash.start();
			// join waits until the thread, including its uncaught-exception handling, has
			// finished.
			crash.join();
			Map<String, String> stat = awaitStat("stat/index", "errorlog", "at com.fenrelia.platform.ui.api.KYPlatform.sendStatics");
			// cmd 8 and an errorlog holding the trace mark the crash report, and the game's
			// handler must still receive the same exception.
			assertEquals("8", stat.get("cmd"));
			assertTrue(stat.get("errorlog").startsWith("java.lang.RuntimeException: StaticsParams"));
			assertTrue(game[0] instanceof RuntimeException);
		} finally {
			// Restored so later tests run with the process's original handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
