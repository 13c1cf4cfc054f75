/*
 * Drives the managers the way the screens do, against a server started for each test; the
 * ky.server property sends every KGHttpClient request to it. Listeners record their outcome in the
 * shared field out, and each test reads it right after the call, so the tests rely on the listener
 * having run before the manager call returns. The server's getSmsCode, markPaid and setKubi read
 * or change its state between steps.
 */
package com.fenrelia.platform.core.internal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.AppInfo;
import com.fenrelia.platform.core.api.entity.BasePayRequestParams;
import com.fenrelia.platform.core.api.entity.KubiPayRequestParams;
import com.fenrelia.platform.core.api.entity.MobilePayRequestParams;
import com.fenrelia.platform.core.api.entity.PayCheckRequestParams;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.*;
import com.fenrelia.stubs.server.StandInServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts, phones, pay and game info through the managers, as the screens call them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowTest {
    /**
     * Merchant id, app id and key shared by every request; with these, SignUtil.getSign hashes
     * "12key".
     */
    private static final int MID = 1;
    private static final long APP = 2;
    private static final String KEY = "key";
    private StandInServer server;
    /** What the last listener reported: null for success, else its message. */
    private String out;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, stopped in stopServer, so no accounts, codes or balances
        // carry over from one test to the next.
        server = new StandInServer(0);
        // Set before any request, because KGHttpClient reads the property on every call.
        System.setProperty("ky.server", server.getBaseUrl());
        KYPlatformCore.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Creates a temporary account and returns its nick name, or null when creation failed.
     */
    private String guest() {
        UserManager.getInstance().createTempUser(MID, APP, 3, 4, 5, KEY, "imei", new OnTempUserCreateListener() {
            public void onSuccess(User user) { out = user.getNickName(); }
            public void onFailed(String message) { out = null; }
        });
        // If no listener ran, this returns whatever out held before.
        return out;
    }

    /**
     * Returns null on success and the failure message otherwise.
     */
    private String login(String name, String password) {
        UserManager.getInstance().login(name, password, MID, APP, KEY, KYPlatformCore.getVersionCode(), 0, 0L, new OnLoginListener() {
            public void onSuccess(User user) { out = null; }
            public void onFailed(String message) { out = message; }
        });
        return out;
    }

    /**
     * Fills the fields that every payment request shares and returns the same object; the out
     * order id is "o" plus the amount, so 1000 gives "o1000".
     */
    private <T extends BasePayRequestParams> T pay(T p, String user, int money, int chargeType) {
        p.setMerchantId(MID);
        p.setAppId(APP);
        p.setAppKey(KEY);
        p.setGameId(4);
        p.setUserName(user);
        p.setMoney(money);
        p.setChargeType(chargeType);
        p.setOutOrderId("o" + money);
        p.setRole("role");
        return p;
    }

    @Test
    public void guestAccountIsMadeAndLogsIn() {
        // The second assertion checks that a guest can log in with an empty password.
        String name = guest();
        assertTrue(name.length() > 0);
        assertNull(login(name, ""));
    }

    @Test
    public void guestUpdatesSignatureAlone() {
        String name = guest();
        // Only the signature "hi" is given; the other profile values are left empty, null or zero.
        UserManager.getInstance().updateUserInfo(MID, APP, KEY, name, "", "hi", 1, null, null, null, 0, 0L, new OnUpdateUserInfoListener() {
            public void onSuccess() { out = null; }
            public void onFailed(String message) { out = message; }
        });
        assertNull(out);
    }

    @Test
    public void tokenLoginKeepsTheTokensAppId() {
        // Source 1 with token app id 7; the test expects 7 to come back on the User.
        UserManager.getInstance().login("bob", "token", MID, APP, KEY, KYPlatformCore.getVersionCode(), 1, 7L, new OnLoginListener() {
            public void onSuccess(User user) { out = "" + user.getKugouTokenAppId(); }
            public void onFailed(String message) { out = message; }
        });
        assertEquals("7", out);
    }

    @Test
    public void repeatedLocationRequestReachesTheListenerOnce() {
        final int[] calls = {0};
        BDLocationListener listener = new BDLocationListener() {
            public void onReceiveLocation(BDLocation location) { calls[0]++; }
            public void onReceivePoi(BDLocation location) { }
        };
        LocationManager locations = LocationManager.getInstance(RuntimeEnvironment.getApplication());
        // Both requests are made before the looper runs, so exactly one callback shows that the
        // repeated request was not delivered twice.
        locations.requestLocation(listener);
        locations.requestLocation(listener);
        // Runs the main looper's queued work, so any posted callback is delivered before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        locations.stop();
        assertEquals(1, calls[0]);
    }

    @Test
    public void registeredNameLogsInAndWrongPasswordFails() {
        // onRecommendRegisterName signals a taken name; here it would set out to "taken" and fail
        // the assertion.
        UserManager.getInstance().register(MID, APP, "alice", "", "secret1", 4, 5, KEY, "imei", 0, "", 0L, new OnRegisterListener() {
            public void onSuccess(User user) { out = null; }
            public void onFailed(String message, String code) { out = message; }
            public void onRecommendRegisterName(ArrayList<String> names) { out = "taken"; }
        });
        assertNull(out);
        assertNull(login("alice", "secret1"));
        // The server's failure text is compared exactly.
        assertEquals("密码错误", login("alice", "secret2"));
    }

    @Test
    public void smsCodeBindsPhoneAndWrongCodeIsRefused() {
        String name = guest(), phone = "13800000000";
        UserManager.getInstance().requestValidateCode(MID, APP, KEY, name, 1, phone, new OnRequestValidateCodeListener() {
            public void onSuccess() { }
            public void onFailed(String message, String code) { }
        });
        // Reads the code the server issued for this phone, as the user would read it from the SMS.
        String code = server.getSmsCode(phone);
        OnBindPhoneListener bound = new OnBindPhoneListener() {
            public void onSuccess() { out = null; }
            public void onFailed(String message) { out = message; }
        };
        // Prefixing "x" makes the code wrong while keeping the real code for the next call.
        UserManager.getInstance().bindPhone(MID, APP, KEY, name, phone, "x" + code, bound);
        assertEquals("验证码错误", out);
        UserManager.getInstance().bindPhone(MID, APP, KEY, name, phone, code, bound);
        assertNull(out);
        // Confirms the binding by reading the phone number back.
        UserManager.getInstance().checkUserBindedPhone(MID, APP, KEY, name, new OnCheckUserBindedPhoneListener() {
            public void onSuccess(String phoneNum) { out = phoneNum; }
            public void onFailed(String message) { out = null; }
        });
        assertEquals(phone, out);
    }

    @Test
    public void cardRechargeWaitsUntilMarkedPaid() {
        // The check below reuses amount 1000 and charge type 28, so it describes the same payment.
        MobilePayRequestParams card = pay(new MobilePayRequestParams(), guest(), 1000, 28);
        card.setPhoneCardType("1");
        card.setPhoneCardId("1234");
        card.setPhoneCardPwd("5678");
        PayManager.payByMobileCard(card, new OnMobilePayListener() {
            public void onSuccess(String orderId) { out = orderId; }
            public void onFailed(String message) { out = null; }
        });
        PayCheckRequestParams check = pay(new PayCheckRequestParams(), card.getUserName(), 1000, 28);
        // out holds the order id from onSuccess, or null if the card payment failed.
        check.setOrderId(out);
        OnPayCheckListener checked = new OnPayCheckListener() {
            public void onSuccess() { out = "paid"; }
            public void onWaiting() { out = "waiting"; }
            public void onFailed(String message) { out = message; }
        };
        PayManager.checkPay(check, checked);
        // An unpaid order reports onWaiting, not onFailed.
        assertEquals("waiting", out);
        // Marks the order paid on the server between the two checks.
        assertTrue(server.markPaid(check.getOrderId()));
        PayManager.checkPay(check, checked);
        assertEquals("paid", out);
    }

    @Test
    public void kubiPaymentWithoutBalanceIsRefused() {
        // A fresh guest has no Kubi, so the first payment of 5 has to be refused.
        KubiPayRequestParams kubi = pay(new KubiPayRequestParams(), guest(), 5, 0);
        kubi.setPassword("");
        OnKubiPayListener paid = new OnKubiPayListener() {
            public void onSuccess() { out = null; }
            public void onFailed(String message) { out = message; }
        };
        PayManager.payByKubi(kubi, paid);
        assertEquals("酷币余额不足", out);
        // A balance equal to the amount of 5 is enough for the second payment.
        server.setKubi(kubi.getUserName(), 5);
        PayManager.payByKubi(kubi, paid);
        assertNull(out);
    }

    @Test
    public void gameInfoPointsAtTheForumPage() {
        GameManager.requestGameInfo(MID, APP, KEY, 4, new OnRequestGameInfoListener() {
            public void onSuccess(AppInfo info) { out = info.getBbsUrl(); }
            public void onFailed(String message) { out = message; }
        });
        // Passing out as the message shows its value if the assertion fails.
        assertTrue(out, out.startsWith(server.getBaseUrl() + "/index.php?r="));
    }
}
