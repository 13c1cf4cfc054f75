/*
 * Exercises each recharge path of KYPlatform's recharge centre under Robolectric. The paths are: a
 * guest who registers first, a phone card whose order is polled, Alipay, UnionPay through its
 * bridge activity, a Kubi balance, and fixed-amount mode. Most tests start with center, which
 * signs a fresh KugouSDK user in, starts the game and opens RechargeSelectActivity. open then
 * picks a method and gets past the bind-phone prompt on the first pick of the test. confirm
 * submits a form, notice reads a failure, and success is shown by event 8. The After hook signs
 * out and puts Alipay and UnionPay back to unpaid and cancel.
 */
package com.fenrelia.platform.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPay;
import com.fenrelia.platform.core.api.entity.PayRecord;
import com.fenrelia.platform.core.api.entity.UnionPayRequestParams;
import com.fenrelia.platform.core.internal.activity.UPPayBridgeActivity;
import com.fenrelia.platform.core.internal.manager.PayManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByAliOrUnionActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByKubiActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeByMobileCardActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeResultActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.usercenter.activity.BindPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.ChargeHistoryActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.kugou.sdk.api.KugouSDK;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Recharge jobs: the game calls enterRechargeCenter, the user picks a method and pays on its screen
 * against the stand-in server and the billing stand-ins (unpaid unless the test says otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	/**
	 * The account center signed in; the Kubi tests use it to set that user's balance on the
	 * server.
	 */
	private String user;
	/**
	 * JUnit makes a new instance for each test method, so every test expects the bind prompt on
	 * its first pick.
	 */
	private boolean askedToBind;

	@After
	public void reset() {
		// Signing out with nulls means the next test starts as a guest unless it calls center.
		KugouSDK.signIn(null, null);
		AlixPay.setPaid(false);
		PayActivity.setPayResult("cancel");
	}

	@Test
	public void guestRegistersFirstThenIsAskedToBindAPhone() {
		// No sign-in happened first, so the game enters as a guest, and the recharge centre sends
		// the guest to register.
		Activity game = Flow.startGame();
		KYPlatform.enterRechargeCenter(game);
		Flow.nextScreen(RechargeSelectActivity.class);
		Activity byPhone = Flow.nextScreen(RegisterByPhoneActivity.class);
		assertEquals(2, byPhone.getIntent().getIntExtra("from_key", 0));
		Flow.tap(byPhone, "library_tv_register_by_account");
		Activity register = Flow.nextScreen(RegisterActivity.class);
		// The time modulo 100000000 keeps at most 8 digits, so the name differs between runs:
		// 1234567890123 ms gives jg67890123.
		type(register, "library_login_username", "jg" + System.currentTimeMillis() % 100000000);
		type(register, "library_login_password", "abc12345");
		((CheckBox) view(register, "library_agree_kugou_license")).setChecked(true);
		Flow.tap(register, "library_summit_register_button");
		Activity center = Flow.nextScreen(RechargeSelectActivity.class);
		// After registering, the centre reopens, and its tips bar names the newly registered user.
		assertTrue(text(center, "library_common_tips_bar_content_text").contains(KYPlatform.getCurrentUser().getNickName()));
		// This is the first pick of the test, so it goes through open and meets the bind prompt.
		Activity ali = open(center, "library_selected_charge_by_alibaba_button", RechargeByAliOrUnionActivity.class);
		assertEquals(11, ali.getIntent().getIntExtra("activity_index_key", 0));
		// asked a moment ago: no prompt this time
		Flow.tap(center, "library_selected_charge_exchange_kubi_button");
		// Tapped directly rather than through open, because askedToBind is already set and no
		// prompt is expected.
		Flow.nextScreen(RechargeByKubiActivity.class);
	}

	@Test
	public void phoneCardChecksEndAtTheTimeoutThenAQueryAgainSucceedsIntoHistory() {
		Activity card = open(center(0), "library_selected_charge_by_mobile_card_caseCMMButton", RechargeByMobileCardActivity.class);
		Flow.tap(card, "library_btn_use_telecom");
		// A 4-digit card number is refused by the format check with a toast, and no dialog opens.
		fillCard(card, "1234");
		Flow.tap(card, "library_btn_summit");
		assertEquals("请检查您输入的格式是否正确", ShadowToast.getTextOfLatestToast());
		type(card, "library_et_number", "12345678");
		// With an 8-digit number, the confirm dialog shows the telecom card at 20 yuan, giving 200
		// game coins.
		assertTrue(confirm(card).startsWith("充值卡类型：中国电信\n充值金额：20元\n您将获得：200"));
		Activity result = Flow.nextScreen(RechargeResultActivity.class);
		// Each poll advances 10 s, so checks 1 to 17 fall at 10 s to 170 s, and every one must
		// still report waiting.
		for (int i = 1; i < 18; i++) { // checks at 10 s ... 170 s: still waiting
			assertNull(poll(result));
		}
		// the 18th check goes out as the countdown ends and answers 'waiting' after it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		checks().idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idle();
		// Once the checks run out, the button reads "重新查询" and nothing is left queued on the check
		// looper.
		assertEquals("重新查询", text(result, "library_btn_check_result"));
		assertEquals(Duration.ZERO, checks().getNextScheduledTaskTime());
		Flow.tap(result, "library_btn_check_result");
		// The order is marked paid after the re-query is tapped, so the next poll must show
		// success rather than waiting.
		assertTrue(ExampleGameActivity.server.markPaid(result.getIntent().getStringExtra("orderId")));
		assertEquals("恭喜您，充值成功！", poll(result));
		Flow.awaitEvent(8);
		// The history screen is built fresh, and the wait covers its list loading in the
		// background.
		final ListView list = (ListView) view(Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get(), "library_listView");
		Flow.idleUntil(() -> list.getAdapter().getCount() > 0);
		PayRecord record = (PayRecord) list.getAdapter().getItem(0);
		assertEquals(1, list.getAdapter().getCount());
		// Exactly one record: the phone-card payment of 20.
		assertEquals("手机充值卡 20", record.getPayType() + " " + record.getMoney());
	}

	@Test
	public void alipayUnpaidFailsAndPaidSucceeds() {
		// Alipay counts as installed only once a package with this name is known to the package
		// manager.
		assertFalse(PayManager.isMobileSecurePayInstalled(RuntimeEnvironment.getApplication()));
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		assertTrue(PayManager.isMobileSecurePayInstalled(RuntimeEnvironment.getApplication()));
		Activity ali = open(center(0), "library_selected_charge_by_alibaba_button", RechargeByAliOrUnionActivity.class);
		// An 11-digit custom amount is refused with a toast asking for an amount, and no dialog
		// opens.
		type(ali, "library_et_custom_num", "99999999999");
		Flow.tap(ali, "library_btn_sure");
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		pickAmount(ali, 1, "200");
		// AlixPay is still unpaid here, so confirming ends in the cancel notice and the form is
		// shown again.
		confirm(ali);
		assertEquals("支付宝交易失败：用户中途取消支付操作", notice());
		assertEquals(View.VISIBLE, view(ali, "library_scrollView").getVisibility());
		AlixPay.setPaid(true);
		confirm(ali);
		// The same screen is confirmed a second time once AlixPay reports paid, and event 8
		// follows.
		Flow.awaitEvent(8);
		assertEquals("恭喜你，充值成功！", text(ali, "library_tv_result"));
	}

	@Test
	public void unionPayCancelBringsTheFormBackAndSuccessPays() {
		// union ends up holding the screen of the last method in the loop, which the steps after
		// the loop reuse.
		Activity center = center(0), union = null;
		// Each method is paired with the card type its request must carry: empty for the bank
		// button, 02 for the line card, 01 for the memory card.
		String[][] methods = { { "library_selected_charge_bank_button", "" },
				{ "library_selected_charge_line_card_button", "02" }, { "library_selected_charge_memory_card_button", "01" } };
		for (String[] method : methods) {
			union = open(center, method[0], RechargeByAliOrUnionActivity.class);
			// Position 0 on these screens must preview 100 coins.
			pickAmount(union, 0, "100");
			// PayActivity still answers cancel here, so every method ends in the cancel notice
			// with its form back.
			confirm(union);
			assertEquals(method[1], unionPay(union).getCardtype());
			assertEquals("用户取消了支付！", notice());
			assertEquals(View.VISIBLE, view(union, "library_scrollView").getVisibility());
		}
		confirm(union);
		Activity bridge = Flow.nextScreen(UPPayBridgeActivity.class);
		// The bridge is left before the pay screen opens, so handBack delivers the bridge's own
		// result to the form.
		bridge.onBackPressed(); // left before the pay screen: no result comes back
		handBack(union, bridge);
		assertEquals(View.VISIBLE, view(union, "library_scrollView").getVisibility());
		// Only now does the pay screen report success, so this last round alone produces event 8.
		PayActivity.setPayResult("success");
		confirm(union);
		unionPay(union);
		Flow.awaitEvent(8);
		assertEquals("恭喜你，充值成功！", text(union, "library_tv_result"));
	}

	@Test
	public void kubiPaysWithinTheBalance() {
		Activity center = center(0);
		// The balance is set after center has signed the user in, so the server knows the name.
		ExampleGameActivity.server.setKubi(user, 50);
		Activity kubi = open(center, "library_selected_charge_exchange_kubi_button", RechargeByKubiActivity.class);
		// The balance is loaded in the background, and the screen shows it as a decimal.
		Flow.idleUntil(() -> text(kubi, "library_kubi_num").equals("50.0"));
		type(kubi, "library_et_custom_num", "99999999999");
		Flow.tap(kubi, "library_btn_sure");
		assertEquals("亲，您当前的酷狗酷币余额不足以兑换", ShadowToast.getTextOfLatestToast());
		// Position 5 costs more than the balance, so it is refused with the same toast and no coin
		// preview is awaited.
		pickAmount(kubi, 5, null);
		assertEquals("亲，您当前的酷狗酷币余额不足以兑换", ShadowToast.getTextOfLatestToast());
		pickAmount(kubi, 1, "200");
		confirm(kubi);
		Flow.awaitEvent(8);
		Flow.tap(kubi, "library_btn_continue_to_recharge");
		// The balance falls from 50.0 to 30.0, so the 200-coin pick at position 1 cost 20 Kubi.
		Flow.idleUntil(() -> text(kubi, "library_kubi_num").equals("30.0"));
	}

	@Test
	public void fixedAmountIsFilledInAndPhoneCardsAreRefused() {
		// A positive amount makes center use the fixed-amount overload, which fixes the amount at
		// 30.
		Activity center = center(30);
		assertEquals("充值金额：30元", text(center, "library_common_tips_bar_money_num"));
		Flow.tap(center, "library_selected_charge_by_mobile_card_caseCMMButton");
		assertEquals("您目前处于定额支付模式，暂不支持电话充值卡兑换", ShadowToast.getTextOfLatestToast());
		String server = System.getProperty("ky.server");
		// Nothing listens on port 1 of the loopback address, so the coin preview request fails
		// while the screen opens.
		System.setProperty("ky.server", "http://127.0.0.1:1"); // server away: the exchange fails
		Activity union = open(center, "library_selected_charge_bank_button", RechargeByAliOrUnionActivity.class);
		assertEquals("充值金额：30元", text(union, "library_tv_recharge_money_num"));
		Flow.idleUntil(() -> text(union, "library_tv_currency_num").equals("网络异常，请检查网络连接！"));
		System.setProperty("ky.server", server);
		// The sure button stays visible after the failure, so tapping it asks for the preview
		// again once the server is back.
		assertEquals(View.VISIBLE, view(union, "library_btn_sure").getVisibility());
		Flow.tap(union, "library_btn_sure");
		Flow.idleUntil(() -> text(union, "library_tv_currency_num").contains("300"));
		assertEquals("充值类型：银联充值\n充值金额：30元", confirm(union));
		Activity bridge = Flow.nextScreen(UPPayBridgeActivity.class);
		// The UnionPay request carries 3000 for 30 yuan, a factor of 100.
		assertEquals(3000, ((UnionPayRequestParams) bridge.getIntent().getSerializableExtra("request_params")).getMoney());
		ExampleGameActivity.server.setKubi(user, 50);
		Activity kubi = open(center, "library_selected_charge_exchange_kubi_button", RechargeByKubiActivity.class);
		Flow.idleUntil(() -> text(kubi, "library_tv_currency_num").contains("300"));
		// The Kubi path in fixed mode previews the same 300 coins and shows its own confirm text.
		assertEquals("兑换类型:酷狗酷币兑换\n充值金额：30元", confirm(kubi));
		Flow.awaitEvent(8);
	}

	/** Signs a new account in through sign-on, enters the game and opens the recharge centre. */
	private Activity center(int money) {
		// nanoTime gives every call a user the server has not seen, with a token derived from the
		// name.
		user = "j" + System.nanoTime();
		KugouSDK.signIn(user, "token-" + user);
		Activity game = Flow.startGame();
		// Zero or less opens the centre without a fixed amount.
		if (money > 0) {
			KYPlatform.enterRechargeCenter(game, money);
		} else {
			KYPlatform.enterRechargeCenter(game);
		}
		return Flow.nextScreen(RechargeSelectActivity.class);
	}

	/** Picks a method; the first pick meets the bind-phone prompt, which is put off ("稍后绑定"). */
	private <T extends Activity> T open(Activity center, String method, Class<T> screen) {
		Flow.tap(center, method);
		// Set before waiting for the prompt, so a later open in the same test goes straight to the
		// method screen.
		if (!askedToBind) {
			askedToBind = true;
			Activity bind = Flow.nextScreen(BindPhoneActivity.class);
			assertEquals(View.VISIBLE, view(bind, "library_btn_later_on").getVisibility());
			Flow.tap(bind, "library_btn_later_on");
		}
		return Flow.nextScreen(screen);
	}

	/** 20 yuan (the first telecom card value), then the card number and an 8-digit password. */
	private static void fillCard(Activity card, String number) {
		// Position 0 is the first amount on the card screen, and its preview must read 200 coins.
		pickAmount(card, 0, "200");
		type(card, "library_et_number", number);
		type(card, "library_et_password", "87654321");
	}

	/** Taps an amount in the grid and waits for the coin preview, if one is expected. */
	private static void pickAmount(final Activity screen, int position, final String coins) {
		((GridView) view(screen, "library_gridview")).performItemClick(null, position, position);
		// Null means no preview is expected, as when a pick is refused with a toast.
		if (coins != null) {
			Flow.idleUntil(() -> text(screen, "library_tv_currency_num").equals("获得游戏币：" + coins));
		}
	}

	/** Submits the form and confirms the dialog; returns the dialog's message. */
	private static String confirm(Activity screen) {
		Flow.tap(screen, "library_btn_summit");
		// The latest dialog is the one the submit just opened; its message is read before OK is
		// clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(id("library_dialog_message_tv"))).getText().toString();
		dialog.findViewById(id("library_common_dialog_btn_ok")).performClick();
		return message;
	}

	/** Waits for the notice dialog that follows a failed payment and returns its message. */
	private static String notice() {
		// The notice comes after the payment answers, so the wait continues until the latest
		// dialog is showing.
		Flow.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id("library_dialog_message_tv"))).getText().toString();
	}

	/** Runs the UnionPay bridge and the stand-in pay screen, handing each result back; returns the request. */
	private static UnionPayRequestParams unionPay(Activity screen) {
		Activity bridge = Flow.nextScreen(UPPayBridgeActivity.class);
		// Gives work the bridge posts on the main looper 200 ms of clock before the pay screen is
		// expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Activity pay = Flow.nextScreen(PayActivity.class);
		// The pay screen must be started with a non-empty tn extra.
		assertFalse(pay.getIntent().getStringExtra("tn").isEmpty());
		// Results go back in reverse order of the starts: the pay screen's to the bridge first,
		// then the bridge's to the form.
		handBack(bridge, pay);
		handBack(screen, bridge);
		return (UnionPayRequestParams) bridge.getIntent().getSerializableExtra("request_params");
	}

	private static void handBack(Activity caller, Activity callee) {
		// Passes the callee's start intent, result code and result data to the caller as its
		// activity result, then runs the main looper so the caller's reaction happens before the
		// next assertion.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the result screen's clock run to its next check (10 s) and waits for the server's answer:
	 * the result text once shown, or null while the screen still waits with its next check queued.
	 */
	private static String poll(final Activity result) {
		// Taken before the clock moves, so the wait watches the looper that holds this screen's
		// checks.
		final ShadowLooper next = checks();
		final View shown = view(result, "library_layout_recharge_success");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Done either when success is shown, or when the check looper has queued a check later
		// than now, meaning this check answered waiting and queued the next one.
		Flow.idleUntil(() -> shown.getVisibility() == View.VISIBLE
				|| next.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		if (shown.getVisibility() == View.VISIBLE) {
			return text(result, "library_tv_result");
		}
		// With no success shown, the waiting layout must be the one visible.
		assertEquals(View.VISIBLE, view(result, "library_layout_waitting_result").getVisibility());
		return null;
	}

	/** The result screen checks on its own background thread, named after it. */
	private static ShadowLooper checks() {
		Looper checks = null;
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Only live threads count, so a looper left by the result screen of an earlier test is
			// skipped; if several match, the last one found wins.
			if (looper.getThread().isAlive() && looper.getThread().getName().equals("RechargeResultActivity")) {
				checks = looper;
			}
		}
		return shadowOf(checks);
	}

	private static int id(String name) {
		// Ids are resolved by name against the application, so every screen shares the same
		// lookup.
		return ResourceUtils.getId(RuntimeEnvironment.getApplication(), name);
	}

	private static View view(Activity screen, String name) {
		return screen.findViewById(id(name));
	}

	private static String text(Activity screen, String name) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) view(screen, name)).getText().toString();
	}

	private static void type(Activity screen, String name, String text) {
		((EditText) view(screen, name)).setText(text);
	}
}
