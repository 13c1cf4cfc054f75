/*
 * Covers the registration flows on a device with mounted external storage and an SMS inbox given
 * by the Inbox provider. mount prepares both before each test and clears MmsObserver's static
 * instance so the observer is built against this test's inbox; reset signs out of the sign-on SDK,
 * turns restart-on-account-change off, and deletes the stored-account folder. requestCode drives
 * the phone screen until its SMS wait ends, and the tests then type the server's code themselves.
 * The restart test runs the main looper one task at a time so it can check the game's events at
 * the moment the process is killed.
 */
package com.fenrelia.platform.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.sms.MmsObserver;
import com.fenrelia.platform.ui.usercenter.activity.LoginActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterSetPasswordActivity;
import com.fenrelia.platform.ui.usercenter.activity.UserCenterActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.kugou.sdk.api.KugouSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Registration: by phone with an SMS code, by user name with recommended names, and changing
 * account by registering when the game restarts on an account change.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** The SDK keeps the latest account on external storage; a device with a card mounted. */
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Inbox under the sms authority, so queries made there return its single row.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ReflectionHelpers.setStaticField(MmsObserver.class, "instance", null); // watches this test's inbox
	}

	@After
	public void reset() throws Exception {
		// Signs out of the SDK sign-on that the restart test sets.
		KugouSDK.signIn(null, null);
		restartOnAccountChange(0);
		// Deletes the account folder recursively so the next test starts with no stored accounts.
		delete(new File(UserManager.ROOT_PATH));
	}

	/** A guest registers a phone: the code comes by SMS (here the monitor times out and it is typed). */
	@Test
	public void guestRegistersByPhone() {
		Activity game = Flow.startGame();
		// Event 1 carries the guest user created when the game started.
		User guest = user(Flow.awaitEvent(1));
		KYPlatform.enterRegister(game);
		RegisterByPhoneActivity byPhone = Flow.nextScreen(RegisterByPhoneActivity.class);
		// Entry from the game uses from_key 7, and backing out sends event 6.
		assertEquals(7, byPhone.getIntent().getIntExtra("from_key", 0));
		Flow.tap(byPhone, "library_layer_back_image");
		Flow.awaitEvent(6);

		KYPlatform.enterRegister(game);
		// For non-negative nanoTime this gives 1380000 followed by 1000 to 9999, an 11-digit
		// phone.
		String phone = "1380000" + (1000 + System.nanoTime() % 9000);
		RegisterSetPasswordActivity setPsd = requestCode(Flow.nextScreen(RegisterByPhoneActivity.class), phone);
		assertEquals("", setPsd.getIntent().getStringExtra("validate_code")); // not the older SMS's code
		// The code the server issued for this phone, read directly from the server.
		String code = ExampleGameActivity.server.getSmsCode(phone);
		check(setPsd, "library_agree_kugou_license");
		type(setPsd, "library_et_input_validate_code", code);
		type(setPsd, "library_et_input_psd", "abc");
		Flow.tap(setPsd, "library_btn_register");
		// A password that is too short is refused with a toast before any request is sent.
		assertEquals("请输入格式正确的密码！", ShadowToast.getTextOfLatestToast());
		type(setPsd, "library_et_input_psd", "abc123");
		// A wrong code passes the screen's checks but the server refuses it, so the test waits for
		// its toast.
		type(setPsd, "library_et_input_validate_code", "0");
		Flow.tap(setPsd, "library_btn_register");
		Flow.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(setPsd, "library_et_input_validate_code", code);
		Flow.tap(setPsd, "library_btn_register");
		User user = user(Flow.awaitEvent(7));
		assertEquals(phone, user.getNickName());
		// The new account has the guest's token.
		assertEquals(guest.getToken(), user.getToken());
	}

	/** A taken user name brings recommended names; picking one fills the field and registers. */
	@Test
	public void takenNameBringsRecommendedNames() {
		Activity game = Flow.startGame();
		User guest = user(Flow.awaitEvent(1));
		KYPlatform.enterRegister(game);
		Flow.tap(Flow.nextScreen(RegisterByPhoneActivity.class), "library_tv_register_by_account");
		RegisterActivity register = Flow.nextScreen(RegisterActivity.class);
		// The guest's own nickname is already taken, so the server replies with recommended names
		// in a popup.
		type(register, "library_login_username", guest.getNickName());
		type(register, "library_login_password", "abc123");
		check(register, "library_agree_kugou_license");
		Flow.tap(register, "library_summit_register_button");
		Flow.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(ResourceUtils.getId(register, "library_recommend_username_list"));
		// Builds the first recommendation row and clicks its button; the expected suggestion is
		// the name with 1 appended.
		names.getAdapter().getView(0, null, names)
				.findViewById(ResourceUtils.getId(register, "library_recommend_name_button")).performClick();
		assertEquals(guest.getNickName() + "1", text(register, "library_login_username"));
		Flow.tap(register, "library_summit_register_button");
		User user = user(Flow.awaitEvent(7));
		assertEquals(guest.getNickName() + "1", user.getNickName());
		assertEquals(guest.getToken(), user.getToken());
	}

	/**
	 * Changing account by registering, by user name and then by phone, with restart on: events 3
	 * and 4 reach the game before the process is killed, and the game is launched again.
	 */
	@Test
	public void changeAccountByRegisterTellsGameBeforeRestart() throws Exception {
		// Signs in with an id built from nanoTime, so the game starts as that sign-on account.
		KugouSDK.signIn("sso" + System.nanoTime() % 100000, "token");
		// The game is the package's launcher, which the restart starts again.
		ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), ExampleGameActivity.class);
		// Registers the game with a MAIN/LAUNCHER filter so the restart's launch intent resolves
		// to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
		for (int round = 0; round < 2; round++) {
			// First the sign-on account enters; after the restart, the account registered in round 0.
			Activity game = Flow.startGame();
			// Restart is turned on in each round, after the game has started.
			restartOnAccountChange(1);
			KYPlatform.enterUserCenter(game);
			Flow.tap(Flow.nextScreen(UserCenterActivity.class), "library_user_center_changer_account");
			Flow.tap(Flow.nextScreen(LoginActivity.class), "library_start_reg_imdi_button");
			RegisterByPhoneActivity byPhone = Flow.nextScreen(RegisterByPhoneActivity.class);
			String name;
			Activity screen;
			// Round 0 registers by user name; round 1 registers by phone through requestCode.
			if (round == 0) {
				Flow.tap(byPhone, "library_tv_register_by_account");
				screen = Flow.nextScreen(RegisterActivity.class);
				name = "new" + System.nanoTime() % 100000;
				type(screen, "library_login_username", name);
				type(screen, "library_login_password", "abc123");
			} else {
				// The phone number doubles as the expected nickname.
				name = "1390000" + (1000 + System.nanoTime() % 9000);
				screen = requestCode(byPhone, name);
				type(screen, "library_et_input_validate_code", ExampleGameActivity.server.getSmsCode(name));
				type(screen, "library_et_input_psd", "abc123");
			}
			check(screen, "library_agree_kugou_license");
			Flow.tap(screen, round == 0 ? "library_summit_register_button" : "library_btn_register");
			// Registration raises a dialog, and its OK button goes ahead.
			ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(screen, "library_common_dialog_btn_ok"))
					.performClick();
			// One main-thread task at a time: when the process is killed, 3 and 4 must be with the game.
			long end = System.currentTimeMillis() + 10000;
			while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < end) {
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(20);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			// Events 3 and 4 follow the first event, and 4 carries the newly registered name.
			assertEquals(3, ExampleGameActivity.events.size());
			assertEquals(3, ExampleGameActivity.events.get(1)[0]);
			assertEquals(4, ExampleGameActivity.events.get(2)[0]);
			assertEquals(name, user(ExampleGameActivity.events.get(2)).getNickName());
			assertEquals(ExampleGameActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			// Clears the kill record so round 1's loop waits for its own kill.
			ShadowProcess.clearKilledProcesses();
		}
	}

	/**
	 * Types the phone, asks for the code and lets the SMS monitor run out while the inbox changes;
	 * returns the password screen.
	 */
	private static RegisterSetPasswordActivity requestCode(RegisterByPhoneActivity byPhone, String phone) {
		type(byPhone, "library_et_register_input_phone_num", phone);
		Flow.tap(byPhone, "library_btn_request_validate_code");
		Flow.idleUntil(() -> {
			RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// peek leaves the intent in place so Flow.nextScreen can take it.
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return Flow.nextScreen(RegisterSetPasswordActivity.class);
	}

	/** The device's SMS inbox: its newest message is a code SMS from a minute ago. */
	public static class Inbox extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] {"_id", "thread_id", "address", "date", "type", "body", "status", "read"});
			// A single received, unread row, always dated one minute before the query, so it is
			// older than any code request.
			rows.addRow(new Object[] {1, 1, "10690000", System.currentTimeMillis() - 60000, 1, "【酷狗游戏-手机注册】验证码：1234", 0, 0});
			return rows;
		}

		public String getType(Uri uri) {
			// Writes and type lookups change nothing; only query gives data.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void restartOnAccountChange(int value) throws Exception {
		// Sets the private int field by reflection: 1 turns restart on and 0 turns it off.
		Field field = ConfigManager.class.getDeclaredField("needRestartWhenAccountChanged");
		field.setAccessible(true);
		field.setInt(ConfigManager.getInstance(), value);
	}

	/** The stored accounts live in a folder that outlasts the test; remove them. */
	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children are deleted before their folder so the folder is empty when it goes.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	private static User user(Object[] event) {
		// Event payloads are a Bundle in slot 1 that holds the User under extra_user.
		return (User) ((Bundle) event[1]).getSerializable("extra_user");
	}

	private static void type(Activity activity, String id, String text) {
		((EditText) activity.findViewById(ResourceUtils.getId(activity, id))).setText(text);
	}

	private static String text(Activity activity, String id) {
		return ((EditText) activity.findViewById(ResourceUtils.getId(activity, id))).getText().toString();
	}

	/**
	 * Ticks the licence box that registration requires.
	 */
	private static void check(Activity activity, String id) {
		((CheckBox) activity.findViewById(ResourceUtils.getId(activity, id))).setChecked(true);
	}
}
