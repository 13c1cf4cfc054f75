/*
 * Tests the account screens reached from the user centre: each test starts the example game as a
 * registered user, moves through the screens with Flow taps, and checks the outcome on screen, in
 * toasts, in the game's recorded events, and through the server's routes called over HTTP. name
 * and phone come from nanoTime for each test instance, so repeated runs do not collide on the
 * server, and reset forgets the stored accounts after every test. Helpers find views by resource
 * name, write text straight into fields, and send a lone ACTION_UP to rows that respond to a
 * lifted finger.
 */
package com.fenrelia.platform.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.usercenter.activity.BindPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.GetPasswordActivity;
import com.fenrelia.platform.ui.usercenter.activity.LoginActivity;
import com.fenrelia.platform.ui.usercenter.activity.ModifyPasswordActivity;
import com.fenrelia.platform.ui.usercenter.activity.PersonalCenterActivity;
import com.fenrelia.platform.ui.usercenter.activity.ResetPasswordActivity;
import com.fenrelia.platform.ui.usercenter.activity.UserCenterActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

/**
 * Account screens reached from the user centre: password change, phone binding, change of account
 * and forgotten password, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Up to eight digits of nanoTime after "ac", so each run registers a new name.
	 */
	private final String name = "ac" + System.nanoTime() % 100000000;
	/**
	 * For non-negative nanoTime the suffix runs from 10000000 to 99999999, so the phone number has
	 * 11 digits.
	 */
	private final String phone = "139" + (10000000 + System.nanoTime() % 90000000);

	@After
	public void reset() {
		Flow.forgetAccounts();
	}

	/** A wrong old password is refused on the screen; after the change only the new one logs in. */
	@Test
	public void modifyPassword() {
		UserCenterActivity uc = userCenter(Flow.startGameAs(name, "pass1234"));
		touch(personalCenter(uc), "library_layout_modify_password");
		ModifyPasswordActivity modify = Flow.nextScreen(ModifyPasswordActivity.class);
		// The repeat field gets the new password; a wrong original password must produce the tip
		// text before any change is made.
		type(modify, "library_original_password", "wrong123");
		type(modify, "library_repet_password", "newpw123");
		Flow.tap(modify, "library_summit_modify_user_password_button");
		assertEquals("您输入的旧密码不正确", text(modify, "library_modify_user_password_tips"));
		type(modify, "library_original_password", "pass1234");
		Flow.tap(modify, "library_summit_modify_user_password_button");
		// The test waits for the success layout so the change has reached the server before anyone
		// logs in again.
		Flow.idleUntil(() -> view(modify, "library_summit_successed_layout").getVisibility() == View.VISIBLE);
		LoginActivity login = changeAccount(uc);
		// The old password now fails, and login returns false because a toast came and no event
		// did.
		assertFalse(login(login, "pass1234"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(login(login, "newpw123"));
	}

	/** A code from Sms/Send binds the phone (a wrong one is refused); a new code unbinds it. */
	@Test
	public void bindAndUnbindPhone() {
		PersonalCenterActivity pc = personalCenter(userCenter(Flow.startGameAs(name, "pass1234")));
		touch(pc, "library_layout_bind_phone");
		BindPhoneActivity bind = Flow.nextScreen(BindPhoneActivity.class);
		type(bind, "library_et_phone_number", phone);
		String code = code(bind, "library_btn_get_auth_code");
		// Chooses a code that is sure to differ from the real one: 000001 when the real code is
		// 000000, otherwise 000000.
		type(bind, "library_et_auth_code", code.equals("000000") ? "000001" : "000000");
		Flow.tap(bind, "library_btn_confirm");
		Flow.idleUntil(() -> "验证码错误".equals(text(bind, "library_tv_result")));
		Flow.tap(bind, "library_btn_continue");
		type(bind, "library_et_auth_code", code);
		Flow.tap(bind, "library_btn_confirm");
		Flow.idleUntil(() -> "恭喜你成功绑定手机号码！".equals(text(bind, "library_tv_result")));
		// Asks the server directly whether the binding happened.
		assertTrue(server("mobile/CheckIsBindMobile&UserName=" + name).contains(phone));

		touch(pc, "library_layout_bind_phone");
		BindPhoneActivity unbind = Flow.nextScreen(BindPhoneActivity.class);
		// On a second visit the screen shows the bound phone, and the confirm button carries the
		// unbind label.
		assertEquals(phone, text(unbind, "library_tv_phone_number"));
		assertEquals("取消手机绑定", text(unbind, "library_btn_confirm"));
		type(unbind, "library_et_auth_code", code(unbind, "library_btn_get_auth_code"));
		// The screen's private backgroundThread is read by reflection so the test can hold and
		// release its looper.
		ShadowLooper worker = shadowOf(((HandlerThread) ReflectionHelpers.getField(unbind, "backgroundThread")).getLooper());
		worker.pause(); // the screen's worker thread waits until the tap has been handled
		Flow.tap(unbind, "library_btn_confirm");
		worker.idle(); // the unbind request
		shadowOf(Looper.getMainLooper()).runOneTask(); // its first word to the screen: wait, so no second tap
		worker.unPause();
		// Checked before the worker's remaining tasks run, so the screen is caught between request
		// and result.
		assertEquals(View.VISIBLE, view(unbind, "library_loadingView").getVisibility());
		Flow.idleUntil(() -> "您已成功解除手机号码绑定！".equals(text(unbind, "library_tv_result")));
		// After the unbind, the server no longer lists the phone for this name.
		assertFalse(server("mobile/CheckIsBindMobile&UserName=" + name).contains(phone));
	}

	/** Stored accounts can be picked and deleted; the login sends event 3; a guest is asked first. */
	@Test
	public void changeAccount() {
		String other = name + "b";
		// A login as other comes first, so two accounts are stored and the later login as name is
		// the current one.
		Flow.startGameAs(other, "pass5678");
		LoginActivity login = changeAccount(userCenter(Flow.startGameAs(name, "pass1234")));
		// The login screen fills in the current user's name.
		assertEquals(name, text(login, "library_login_username"));
		Flow.tap(login, "library_account_select");
		ListView users = (ListView) view(ShadowDialog.getLatestDialog(), "library_all_user_list");
		assertEquals(2, users.getAdapter().getCount());
		// row finds other's position; picking it fills that account's stored password.
		users.performItemClick(null, row(users, other), 0);
		assertEquals("pass5678", text(login, "library_login_password"));
		Flow.tap(login, "library_account_select");
		view(ShadowDialog.getLatestDialog(), "library_all_user_but").performClick(); // edit
		// getView builds name's row so its delete button can be clicked even though the list has
		// not been laid out.
		users.getAdapter().getView(row(users, name), null, users).findViewById(id("library_all_user_del_button")).performClick();
		// Only other is left among the stored accounts.
		assertEquals(1, UserManager.getInstance().getAllRegistedUsers().size());
		Flow.tap(login, "library_start_login_button");
		// The login uses other's filled-in details and sends event 3, whose Bundle holds the user
		// under extra_user.
		assertEquals(other, ((User) ((Bundle) Flow.awaitEvent(3)[1]).getSerializable("extra_user")).getNickName());

		// With no stored accounts, the next start makes a guest.
		Flow.forgetAccounts();
		UserCenterActivity guest = userCenter(Flow.startGame());
		Flow.tap(guest, "library_user_center_changer_account");
		// A guest first gets a confirmation dialog; confirming opens login with from_key 3 and
		// finishes the user centre.
		view(ShadowDialog.getLatestDialog(), "library_changer_account_button").performClick();
		assertEquals(3, Flow.nextScreen(LoginActivity.class).getIntent().getIntExtra("from_key", 0));
		assertTrue(guest.isFinishing());
	}

	/** Account and its bound phone get a code; the password is reset; the new one logs in. */
	@Test
	public void forgottenPassword() {
		Activity game = Flow.startGameAs(name, "pass1234");
		server("Sms/Send&Mobile=" + phone); // the account's phone, bound earlier
		// Binds the phone through the server route, using the code the server has just issued,
		// without going through the bind screen.
		server("mobile/BindMobile&UserName=" + name + "&Mobile=" + phone
				+ "&SmsCheckCode=" + ExampleGameActivity.server.getSmsCode(phone));
		LoginActivity login = changeAccount(userCenter(game));
		Flow.tap(login, "library_login_forgot_password");
		GetPasswordActivity get = Flow.nextScreen(GetPasswordActivity.class);
		// The forgotten-password screen fills in the current account.
		assertEquals(name, text(get, "library_get_password_accout"));
		type(get, "library_get_password_phone", phone);
		type(get, "library_get_Dynamic_password_edittext", code(get, "library_get_Dynamic_password"));
		Flow.tap(get, "library_summit_get_password_back_button");
		ResetPasswordActivity reset = Flow.nextScreen(ResetPasswordActivity.class);
		assertEquals(View.VISIBLE, view(get, "library_layout_bind_phone").getVisibility()); // for a return by back
		// The new password goes into the field whose id is named for a phone number.
		type(reset, "library_login_phone_number", "newpw123");
		Flow.tap(reset, "library_summit_get_password_back_button");
		Flow.idleUntil(() -> view(reset, "library_layout_login_success").getVisibility() == View.VISIBLE);
		Flow.tap(reset, "library_summit_get_password_button"); // back to login
		LoginActivity again = Flow.nextScreen(LoginActivity.class);
		// The old password is refused after the reset, and the new one logs in.
		assertFalse(login(again, "pass1234"));
		assertTrue(login(again, "newpw123"));
	}

	/**
	 * Opens the user centre and, for a registered user, lets its profile request (which stores the
	 * user again) end, as a person looking at the screen would.
	 */
	private static UserCenterActivity userCenter(Activity game) {
		KYPlatform.enterUserCenter(game);
		UserCenterActivity uc = Flow.nextScreen(UserCenterActivity.class);
		User user = UserManager.getInstance().getCurrentUserInternal();
		// A guest passes at once. A registered user is waited on until the unread-mails value is
		// non-empty, which marks the profile reply as arrived.
		Flow.idleUntil(() -> !user.isRegistered() || user.getUnreadmails().length() > 0);
		return uc;
	}

	private PersonalCenterActivity personalCenter(UserCenterActivity uc) {
		Flow.tap(uc, "library_user_center_personal_information");
		PersonalCenterActivity pc = Flow.nextScreen(PersonalCenterActivity.class);
		// The account label is filled asynchronously, so the test waits for it.
		Flow.idleUntil(() -> name.equals(text(pc, "library_tv_account")));
		return pc;
	}

	private static LoginActivity changeAccount(UserCenterActivity uc) {
		Flow.tap(uc, "library_user_center_changer_account");
		return Flow.nextScreen(LoginActivity.class);
	}

	/** Logs in as this test's user; true when the game heard of it, false when a toast refused it. */
	private boolean login(LoginActivity login, String password) {
		type(login, "library_login_username", name);
		type(login, "library_login_password", password);
		// Counting events and clearing toasts first means either outcome, a new event or a toast,
		// shows up as new.
		int events = ExampleGameActivity.events.size();
		ShadowToast.reset();
		Flow.tap(login, "library_start_login_button");
		Flow.idleUntil(() -> ShadowToast.getLatestToast() != null || ExampleGameActivity.events.size() > events);
		// True only if an event arrived; a toast alone means the login was refused.
		return ExampleGameActivity.events.size() > events;
	}

	/** Taps the get-code button and returns the code the server sent once the screen says so. */
	private String code(Activity screen, String button) {
		ShadowToast.reset();
		Flow.tap(screen, button);
		// The screen confirms the send with a toast, and by then the server has issued the code.
		Flow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		String code = ExampleGameActivity.server.getSmsCode(phone);
		// The toast text is the failure message, so a failed send reports what the screen said.
		assertNotNull(ShadowToast.getTextOfLatestToast(), code);
		return code;
	}

	private static int row(ListView users, String nickName) {
		int i = 0;
		// A matching row must exist; the loop has no bound of its own.
		while (!nickName.equals(((User) users.getAdapter().getItem(i)).getNickName())) {
			i++;
		}
		return i;
	}

	private static void touch(Activity screen, String name) {
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (1, 1), with no DOWN before it, is what these rows respond to.
		view(screen, name).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String server(String route) {
		try {
			// Appends index.php?r= and the route, which carries its own & parameters, to the
			// server's base URL.
			URL url = new URL(ExampleGameActivity.server.getBaseUrl() + "/index.php?r=" + route);
			return new String(url.openStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			// Any failure is rethrown unchecked so the tests need not declare it.
			throw new RuntimeException(e);
		}
	}

	private static void type(Activity screen, String name, String text) {
		((TextView) view(screen, name)).setText(text);
	}

	private static int id(String name) {
		return ResourceUtils.getId(RuntimeEnvironment.getApplication(), name);
	}

	private static View view(Object screen, String name) {
		// Dialog and Activity each have their own findViewById, so the object's class chooses
		// which one to call.
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id(name)) : ((Activity) screen).findViewById(id(name));
	}

	private static String text(Activity screen, String name) {
		return ((TextView) view(screen, name)).getText().toString();
	}
}
