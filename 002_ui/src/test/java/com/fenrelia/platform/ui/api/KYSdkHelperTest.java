/*
 * Runs a single-player game session end to end through KYSdkHelper under Robolectric, against the
 * StandInServer that ExampleGameActivity shares, reached through the ky.server system property.
 * Static SDK state is reset by reflection first. The SDK is then started twice through init, with
 * a context whose raw config reports GameType 1. Each event code and bundle goes into the events
 * map, which later steps poll with Flow.idleUntil. The steps must stay in order: the account name
 * read after the first init is the value that the statistics, ranking and score-task checks all
 * compare against.
 */
package com.fenrelia.platform.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrelia.framework.utils.ResourceUtil;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.Account;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByMobileCardActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeResultActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A single-player game (GameType 1 in its own ky_platform) runs through KYSdkHelper: local account,
 * enter-game statistics, location, ranking, recharge (event 8), score task (event 9) and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class KYSdkHelperTest {

	/**
	 * Keyed by event code, so a second event with the same code replaces the first bundle and only
	 * the latest one per code is kept; the listener built in init fills it and the waits for codes
	 * 8 and 9 read it.
	 */
	private final Map<Integer, Bundle> events = new HashMap<Integer, Bundle>();

	@Test
	public void singlePlayerGame() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Reuses a server the example game may already have started in this JVM, so both classes
		// see one set of recorded stats and orders.
		if (ExampleGameActivity.server == null) {
			ExampleGameActivity.server = new StandInServer(0);
		}
		// Set before the first init so that every SDK request in this test goes to this server's
		// base URL.
		final StandInServer server = ExampleGameActivity.server;
		System.setProperty("ky.server", server.getBaseUrl());
		// The SDK's location singleton keeps the first context of the JVM: start it afresh.
		staticField(com.fenrelia.platform.core.internal.manager.LocationManager.class, "instance").set(null, null);

		// Local account, kept on external storage: a restart on another device id still finds it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		init(app);
		final String name = KYSdkHelper.getAccount().getUserName();
		// The config file has to exist before exit, because the second init can only find the
		// account by reading it back.
		assertTrue(new File(UserManager.SINGLE_GAME_USER_CONFIG_FILE).exists());
		KYSdkHelper.exit(false);
		// The device id changes between the two inits, yet the same user name must come back,
		// which shows the account is read from the stored file rather than rebuilt from the id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("another-device");
		init(app);
		assertEquals(name, KYSdkHelper.getAccount().getUserName());

		KYSdkHelper.sendEnterGameStatics();
		// The wait needs the route, the user name and type 1 all to match, so a stat left by
		// another player or an earlier run cannot satisfy it.
		Flow.idleUntil(() -> server.getStats().stream().anyMatch(stat -> "Game/EnterStat".equals(stat.get("r"))
				&& name.equals(stat.get("UserName")) && "1".equals(stat.get("type"))));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// The fix is given only as the shadow's last known GPS location, so requestLocation must
		// read it from there.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		KYSdkHelper.requestLocation();
		// The wait keys on latitude 31.23; the longitude is then compared with a delta of 0, which
		// holds only if the SDK passes the double through unchanged.
		Flow.idleUntil(() -> KYSdkHelper.getLocation() != null && KYSdkHelper.getLocation().getLatitude() == 31.23);
		assertEquals(121.47, KYSdkHelper.getLocation().getLongitude(), 0);

		// A one-element array because the lambda can only capture an effectively final local; the
		// callback writes its result into slot 0 and the wait polls that slot for a non-null
		// value.
		final String[] ranking = new String[1];
		KYSdkHelper.getRankingList(70, name, "hero", result -> ranking[0] = result);
		Flow.idleUntil(() -> ranking[0] != null);
		// The whole ranking text is the assertion message, so a failure shows what came back
		// instead of the account name.
		assertTrue(ranking[0], ranking[0].contains(name));

		// Recharge by phone card: no Kubi in the chooser; the order the server marks paid gives event 8.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KYSdkHelper.enterRechargeCenter(game);
		RechargeSelectActivity select = Flow.nextScreen(RechargeSelectActivity.class);
		// The Kubi row is INVISIBLE rather than GONE, so it still takes its place in the layout.
		assertEquals(View.INVISIBLE, view(select, "library_charge_kubi_layout").getVisibility());
		Flow.tap(select, "library_selected_charge_by_mobile_card_caseCMMButton");
		final RechargeByMobileCardActivity card = Flow.nextScreen(RechargeByMobileCardActivity.class);
		((GridView) view(card, "library_gridview")).performItemClick(null, 1, 1);
		Flow.idleUntil(() -> ((TextView) view(card, "library_tv_currency_num")).getText().toString().contains("获得游戏币"));
		((EditText) view(card, "library_et_number")).setText("1234567890123");
		((EditText) view(card, "library_et_password")).setText("9876543210");
		Flow.tap(card, "library_btn_summit");
		// Confirms the dialog opened by the submit; the result screen only opens after this OK.
		ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(app, "library_common_dialog_btn_ok")).performClick();
		Activity result = Flow.nextScreen(RechargeResultActivity.class);
		// markPaid must return true for the order id the result screen was started with, which
		// shows the server knows that order.
		assertTrue(server.markPaid(result.getIntent().getStringExtra("orderId")));
		// Gives the main looper 10 s of clock, as RechargeTest.poll does, so the result screen's
		// next check can run and see the paid order before the wait for event 8.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Flow.idleUntil(() -> events.containsKey(8));

		// Score task: the app centre's dialog; confirming comes back as event 9 with the account name.
		KYSdkHelper.showScoreTaskDialog(game, "每日任务", "完成三局");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成三局", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.idleUntil(() -> events.containsKey(9));
		// The bundle for event 9 carries an Account under extra_user; its name must be the one
		// created at the start of the test.
		assertEquals(name, ((Account) events.get(9).getSerializable("extra_user")).getUserName());

		// The score receiver must be registered for this action with RECEIVER_NOT_EXPORTED, and
		// only after the confirm above.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(receiver ->
				receiver.getIntentFilter().hasAction("com.fenrelia.sdk_action101") && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
		// exit(false) unregisters the score receiver.
		KYSdkHelper.exit(false);
		// Only the action is checked here, so any receiver still listening for it after exit fails
		// the test.
		assertFalse(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(receiver -> receiver.getIntentFilter().hasAction("com.fenrelia.sdk_action101")));
	}

	/** The SDK keeps the last fix in a static holder, which outlives this test: drop it. */
	@After
	public void forgetFix() throws Exception {
		((Map<?, ?>) staticField(KYPlatformCore.class, "mObjHolder").get(null)).clear();
	}

	/**
	 * getDeclaredField finds only fields declared on owner itself, not inherited ones;
	 * setAccessible lets callers read and set private statics, passing null as the instance.
	 */
	private static Field staticField(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Starts the SDK as a single-player game does. */
	private void init(Application app) {
		// Every event lands in the events map, keyed by code. Both inits go through here, so the
		// second start sees the same provider values.
		KYSdkHelper.init(singleGame(app), (code, data) -> events.put(code, data), new DynamicParamsProvider() {
			public String getRoleName() {
				return "hero";
			}

			public int getServerId() {
				return 1;
			}

			public String createNewOrderId() {
				// nanoTime makes each order id differ within the run, so orders from the two inits
				// and the recharge cannot collide.
				return "single" + System.nanoTime();
			}

			public String getExtension1() {
				return "";
			}

			public String getExtension2() {
				return "";
			}
		});
	}

	/**
	 * The game's context: its own res/raw ky_platform (the run has one resource APK, so this is the
	 * SDK's one with GameType 1), read by name as the SDK reads it.
	 */
	private static Context singleGame(final Application app) {
		// Built from the app's own assets, metrics and configuration, so everything but
		// openRawResource behaves exactly as the app's resources do.
		Resources res = app.getResources();
		final Resources own = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				String xml = ResourceUtil.getFileFromRaw(app, id);
				// Only the exact text <GameType>0</GameType> is replaced; a raw file without it is
				// returned unchanged. The bytes use the platform default charset.
				return new ByteArrayInputStream(xml.replace("<GameType>0</GameType>", "<GameType>1</GameType>").getBytes());
			}
		};
		// Wrapping the application leaves every other call going to it unchanged.
		return new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				// Returning the wrapper itself means SDK code that calls getApplicationContext
				// keeps the patched resources instead of reaching the plain application.
				return this;
			}

			@Override
			public Resources getResources() {
				return own;
			}
		};
	}

	private static View view(Activity activity, String id) {
		// The id is looked up by name at run time; findViewById returns null when the view is not
		// in this activity's hierarchy.
		return activity.findViewById(ResourceUtils.getId(activity, id));
	}
}
