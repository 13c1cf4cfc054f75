/*
 * Tests the user centre screens, first for a registered user started by name and then for a guest.
 * Each test seeds the server through its HTTP routes or ExampleGameActivity.server, opens the user
 * centre, and waits with Flow.idleUntil for asynchronous replies to reach the views. The
 * ConfigManager switches are written by reflection, and reset sets both back to 1 and forgets the
 * accounts so no test affects the next. The personal-centre test runs with native graphics so the
 * pixels of the cropped head photo can be checked.
 */
package com.fenrelia.platform.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.db.operates.AddressOperator;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.platform.ui.usercenter.activity.ChargeHistoryActivity;
import com.fenrelia.platform.ui.usercenter.activity.MessageDetailActivity;
import com.fenrelia.platform.ui.usercenter.activity.MessageListActivity;
import com.fenrelia.platform.ui.usercenter.activity.PersonalCenterActivity;
import com.fenrelia.platform.ui.usercenter.activity.UserCenterActivity;
import com.fenrelia.platform.ui.utils.HeadPhotoUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;
import com.fenrelia.platform.ui.utils.SettingPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The user centre and what it leads to (profile, personal details, messages, charge history), for
 * a registered user the SDK logs in and for a guest, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Up to eight digits of nanoTime after "uc", so each run uses a new account.
	 */
	private final String name = "uc" + System.nanoTime() % 100000000;

	@After
	public void reset() throws Exception {
		Flow.forgetAccounts();
		// Sets both switches back to 1 so a guest test's 0 does not carry over.
		hide("needHidePayModule", 1);
		hide("needHideGameCenter", 1);
	}

	/** The header comes from getUserInfo; the provinces land in the address database. */
	@Test
	public void userCenterShowsTheProfile() throws Exception {
		Activity game = Flow.startGameAs(name, "pass1234");
		// Seeds the profile before the centre loads; sex 0 is expected to show the women icon.
		server("NewSdkKuGou/updateUserInfo&UserName=" + name + "&Signature=hi&Sex=0&Birthday=1990-5-12");
		// Two messages, so the unread count shows 2.
		ExampleGameActivity.server.addMessage(name, 1, "a", "1");
		ExampleGameActivity.server.addMessage(name, 1, "b", "2");
		UserCenterActivity uc = userCenter(game);
		// The signature arrives with the profile reply, so the other fields are filled by then.
		Flow.idleUntil(() -> "hi".equals(text(uc, "library_user_center_personal_sign")));
		assertEquals(name, text(uc, "library_user_center_account"));
		// age subtracts only the years, so the expected value ignores month and day.
		assertEquals(age(1990) + "岁", text(uc, "library_user_center_age"));
		assertEquals("2", text(uc, "library_user_center_email_message_numbers"));
		assertEquals(ResourceUtils.getDrawable(uc, "library_person_women"),
				shadowOf(((ImageView) view(uc, "library_user_center_sex")).getDrawable()).getCreatedFromResId());
		// ky_platform shows both rows (1)
		assertEquals(View.VISIBLE, view(uc, "library_user_center_cost_record").getVisibility());
		assertEquals(View.VISIBLE, view(uc, "library_user_center_hot_game").getVisibility());
		// Provinces download separately; once the prefs flag is set, the address database holds 34
		// rows.
		Flow.idleUntil(() -> SettingPrefs.isDownloadProvinceAndCity(uc));
		assertEquals(34, AddressOperator.getInstance().query(null, null, null).size());
	}

	/** A guest has no profile header but the activation row; 0 in ky_platform hides pay and game centre. */
	@Test
	public void guestUserCenter() throws Exception {
		Activity game = Flow.startGame();
		// The switches are set after the game starts but before the user centre opens, and the
		// centre reflects them.
		hide("needHidePayModule", 0);
		hide("needHideGameCenter", 0);
		UserCenterActivity uc = userCenter(game);
		assertEquals(View.GONE, view(uc, "library_user_center_personal_information").getVisibility());
		assertEquals(View.VISIBLE, view(uc, "library_user_center_temporary_account").getVisibility());
		assertEquals(View.GONE, view(uc, "library_user_center_cost_record").getVisibility());
		assertEquals(View.GONE, view(uc, "library_user_center_hot_game").getVisibility());
	}

	/** Gender, signature, birthday (none set before), area and head photo; leaving saves them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the photo made round
	public void personalCenterChangesTheDetails() throws Exception {
		UserCenterActivity uc = userCenter(Flow.startGameAs(name, "pass1234"));
		// The test waits for the province download so the area picker has rows.
		Flow.idleUntil(() -> SettingPrefs.isDownloadProvinceAndCity(uc));
		Flow.tap(uc, "library_user_center_personal_information");
		PersonalCenterActivity pc = Flow.nextScreen(PersonalCenterActivity.class);
		Flow.idleUntil(() -> name.equals(text(pc, "library_tv_account")));
		// A new account shows the first gender label, and one tap changes it to the other.
		assertEquals("男", text(pc, "library_tv_gender"));
		Flow.tap(pc, "library_img_gender_modify");
		assertEquals("女", text(pc, "library_tv_gender"));
		touch(pc, "library_layout_signature");
		((EditText) view(dialog(), "library_personal_sign_dialog_txt")).setText("new sign");
		click(dialog(), "library_btn_sure");
		assertEquals("new sign", text(pc, "library_tv_signature"));
		touch(pc, "library_layout_birthday");
		// Year, month and day are chosen as successive steps in the same list.
		pick("1990", "5", "12");
		assertEquals("1990年5月12日", text(pc, "library_tv_birthday"));
		touch(pc, "library_layout_adress");
		pick("河北", "保定");
		assertEquals("河北保定", text(pc, "library_tv_adress"));

		Flow.tap(pc, "library_layout_header");
		click(dialog(), "library_changer_account_button"); // from the gallery
		// The gallery is started for a result; returning a content URI makes the screen start a
		// crop on that same URI.
		Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals(photo, crop.getData());
		// A 200x200 opaque square in one colour, returned as the crop's data extra.
		Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		square.eraseColor(0xff3366cc);
		shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
		// The head photo is stored for the current user.
		assertNotNull(HeadPhotoUtils.getHeadPhoto(UserManager.getInstance().getCurrentUserInternal()));
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) view(pc, "library_img_head_photo")).getDrawable()).getBitmap();
		assertEquals(0, shown.getPixel(0, 0) >>> 24); // a round photo: the corner is clear
		// The centre keeps the square's colour.
		assertEquals(0xff3366cc, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		Flow.tap(pc, "library_layer_back_image");
		// The personal centre finishes with a result, and the test hands it to the user centre by
		// hand.
		shadowOf(uc).receiveResult(pc.getIntent(), shadowOf(pc).getResultCode(), shadowOf(pc).getResultIntent());
		assertEquals("new sign", text(uc, "library_user_center_personal_sign"));
		assertEquals(age(1990) + "岁", text(uc, "library_user_center_age"));
		// Saving reaches the server asynchronously, so the test polls getUserInfo; the changed
		// gender is expected as sex 0.
		Flow.idleUntil(() -> server("NewSdkKuGou/getUserInfo&UserName=" + name)
				.contains("\"signature\":\"new sign\",\"sex\":\"0\",\"birthday\":\"1990-5-12\""));
		assertTrue(server("NewSdkKuGou/getUserInfo&UserName=" + name).contains("\"province\":\"河北\",\"city\":\"保定\""));
	}

	/** Pages of 20; reading or deleting an unread message lowers the user centre's count once. */
	@Test
	public void messagesListOpenAndDelete() throws Exception {
		Activity game = Flow.startGameAs(name, "pass1234");
		// Titles 1 to 25, all unread.
		for (int i = 1; i <= 25; i++) {
			ExampleGameActivity.server.addMessage(name, 1, "title " + i, "text " + i);
		}
		UserCenterActivity uc = userCenter(game);
		Flow.idleUntil(() -> "25".equals(text(uc, "library_user_center_email_message_numbers")));
		Flow.tap(uc, "library_user_center_email_message_framelayout");
		MessageListActivity list = Flow.nextScreen(MessageListActivity.class);
		ListView rows = (ListView) view(list, "library_listView");
		Flow.idleUntil(() -> rows.getAdapter().getCount() == 21); // 20 and the footer
		assertFalse(rows.getAdapter().isEnabled(20)); // a tap on the footer row goes to its label alone
		// Tapping the footer label loads the next page.
		Flow.tap(list, "library_loading_tips");
		Flow.idleUntil(() -> rows.getAdapter().getCount() == 25); // the last page drops the footer

		// Row 0 holds the newest message, title 25.
		MessageDetailActivity detail = open(list, rows, 0);
		assertEquals("title 25", text(detail, "library_msg_title"));
		// Opening an unread message lowers the count from 25 to 24.
		Flow.idleUntil(() -> "24".equals(text(uc, "library_user_center_email_message_numbers")));
		Flow.tap(list, "library_layer_right_image"); // edit: rows get a delete icon
		// Deletes row 1, which is title 24 and still unread, using its delete icon; the count
		// drops to 23.
		rows.getAdapter().getView(1, null, rows).findViewById(id("library_img_delete")).performClick();
		Flow.idleUntil(() -> rows.getAdapter().getCount() == 24);
		assertEquals("23", text(uc, "library_user_center_email_message_numbers"));
		detail = open(list, rows, 0); // read already: the count stays
		// The detail's right button leaves the count as it is.
		Flow.tap(detail, "library_layer_right_image");
		assertEquals("23", text(uc, "library_user_center_email_message_numbers"));
		// Deleting from the detail finishes it with a result, which is handed to the list by hand
		// and leaves 23 rows.
		Flow.tap(detail, "library_dele_msg_btn");
		Flow.idleUntil(detail::isFinishing);
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(23, rows.getAdapter().getCount());
		// Pagesize 30 returns every message, so the deleted title 25 must be gone while title 22
		// remains.
		assertTrue(server("message/messageslist&UserName=" + name + "&Pagesize=30").contains("title 22"));
		assertTrue(!server("message/messageslist&UserName=" + name + "&Pagesize=30").contains("title 25"));
	}

	/** Only paid orders are listed; a guest may not look; no orders gives the empty view. */
	@Test
	public void chargeHistoryListsPaidOrders() throws Exception {
		UserCenterActivity guest = userCenter(Flow.startGame());
		Flow.tap(guest, "library_user_center_cost_record");
		// A guest gets this toast and no screen opens.
		assertEquals("非正式帐号，不能查看消费记录", ShadowToast.getTextOfLatestToast());
		UserCenterActivity uc = userCenter(Flow.startGameAs(name, "pass1234"));
		Flow.tap(uc, "library_user_center_cost_record");
		ChargeHistoryActivity none = Flow.nextScreen(ChargeHistoryActivity.class);
		// With no orders the empty view shows.
		Flow.idleUntil(() -> view(none, "library_tv_empty_of_listview").getVisibility() == View.VISIBLE);

		String paid = server("Recharge/Recharge&UserName=" + name + "&Money=600&ChargeType=34&GameId=101");
		// Extracts the order's tn from the JSON reply with a regex and marks that order paid.
		ExampleGameActivity.server.markPaid(paid.replaceAll(".*\"tn\":\"(\\w+)\".*", "$1"));
		server("Recharge/Recharge&UserName=" + name + "&Money=900&ChargeType=34&GameId=101"); // not paid
		Flow.tap(uc, "library_user_center_cost_record");
		ChargeHistoryActivity history = Flow.nextScreen(ChargeHistoryActivity.class);
		ListView rows = (ListView) view(history, "library_listView");
		// Only the paid order is listed.
		Flow.idleUntil(() -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		// A Money of 600 shows as 6.
		assertEquals("6", ((TextView) row.findViewById(id("library_tv_money"))).getText().toString());
		// This label is the expected text for ChargeType 34.
		assertEquals("银联", ((TextView) row.findViewById(id("library_tv_type"))).getText().toString());
	}

	private static UserCenterActivity userCenter(Activity game) {
		KYPlatform.enterUserCenter(game);
		return Flow.nextScreen(UserCenterActivity.class);
	}

	private static MessageDetailActivity open(MessageListActivity list, ListView rows, int position) {
		// Passes the position as the id too.
		rows.performItemClick(null, position, position);
		MessageDetailActivity detail = Flow.nextScreen(MessageDetailActivity.class);
		// The title loads asynchronously, so the test waits for it.
		Flow.idleUntil(() -> text(detail, "library_msg_title").length() > 0);
		return detail;
	}

	/** Picks rows of the open picker dialog's list by their text, one step after another. */
	private static void pick(String... rows) {
		ListView list = (ListView) view(dialog(), "library_personal_information_dialog_listView");
		for (String row : rows) {
			int i = 0;
			// Compares each item with the wanted text; a missing text runs the loop past the end.
			while (!row.equals(list.getAdapter().getItem(i))) {
				i++;
			}
			list.performItemClick(null, i, i);
		}
	}

	private static void click(Object screen, String name) {
		view(screen, name).performClick();
		// Idling after the click lets the dialog's handlers update the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The rows of the personal centre react to a finger lifted on them. */
	private static void touch(Activity screen, String name) {
		long now = SystemClock.uptimeMillis();
		view(screen, name).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Sets a ky_platform switch (1 shows, 0 hides) as if the game's file said so. */
	private static void hide(String field, int value) throws Exception {
		Field f = ConfigManager.class.getDeclaredField(field);
		f.setAccessible(true);
		// Writes the private int field on the ConfigManager instance.
		f.setInt(ConfigManager.getInstance(), value);
	}

	private static String server(String route) {
		try {
			URL url = new URL(ExampleGameActivity.server.getBaseUrl() + "/index.php?r=" + route);
			return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int age(int year) {
		// Current year minus year.
		return Calendar.getInstance().get(Calendar.YEAR) - year;
	}

	private static Dialog dialog() {
		// The most recently shown dialog, which is the one each step has just opened.
		return ShadowDialog.getLatestDialog();
	}

	private static int id(String name) {
		return ResourceUtils.getId(RuntimeEnvironment.getApplication(), name);
	}

	private static View view(Object screen, String name) {
		// Dialog and Activity each have their own findViewById, so the object's class chooses
		// which one to call.
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id(name)) : ((Activity) screen).findViewById(id(name));
	}

	private static String text(Object screen, String name) {
		return ((TextView) view(screen, name)).getText().toString();
	}
}
