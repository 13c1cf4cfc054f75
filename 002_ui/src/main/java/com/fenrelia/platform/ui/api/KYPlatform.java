/*
 * Static facade through which a host game initialises the platform, runs the enter-game login flow
 * and opens the SDK's screens. init keeps the application Context and the event listener,
 * initialises the core, the app centre and KugouSDK, and registers a receiver for score-task
 * broadcasts. Almost every other entry point throws until KYPlatformCore reports that it is
 * initialised. enterGame picks one of three login paths from the latest saved user and runs the
 * network call on a new thread. The outcome is reported through sendEvent, which posts to a
 * main-looper Handler, so the listener always runs on the UI thread. The static flag mEnteringGame
 * blocks a second enterGame while one is still pending.
 */
package com.fenrelia.platform.ui.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kugou.sdk.api.KugouSDK;
import com.kugou.sdk.api.entity.AppInfo;
import com.kugou.sdk.api.entity.KugouToken;
import com.kugou.sdk.api.entity.UserInfo;
import com.kugou.sdk.api.interfaces.OnSSOListener;
import com.kugou.sdk.api.utils.UserInfoKeeper;
import com.fenrelia.appcenter.AppCenterSDK;
import com.fenrelia.framework.common.base.BaseBroadcastReceiver;
import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.core.api.interfaces.OnLoginListener;
import com.fenrelia.platform.core.api.interfaces.OnRegisterListener;
import com.fenrelia.platform.core.api.interfaces.OnTempUserCreateListener;
import com.fenrelia.platform.core.api.util.CoreAPIUtil;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.StaticsManagerCore;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.common.BaseCommonTitleFragmentActivity;
import com.fenrelia.platform.ui.diagnostics.StatisticsTaskLauncher;
import com.fenrelia.platform.ui.forum.activity.GameForumActivity;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.usercenter.activity.LoginActivity;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.UserCenterActivity;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import java.util.ArrayList;

public class KYPlatform {
    /**
     * Message.what value that sendEvent posts and that mHandler dispatches; any other value is
     * ignored by the default branch.
     */
    private static final int MSG_UI_SEND_EVENT = 1;

    /**
     * Application context saved by init. It stays null until init runs, which is why getContext
     * throws before then.
     */
    private static Context mContext;
    /**
     * Listener given to init. Events from sendEvent and sendEventNow all go to it; dispatch does
     * not check it for null because init refuses a null listener.
     */
    private static OnPlatformEventListener mOnPlatformEventListener;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when sendEvent is
     * called from the login worker threads.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UI_SEND_EVENT:
                    int eventCode = msg.arg1;
                    Bundle data = (Bundle) msg.obj;
                    // The Bundle is the one the caller passed and is changed in place: any
                    // "extra_user" entry is replaced with the object from copySimpleUser, so the
                    // listener never receives the original User instance.
                    if (data != null) {
                        User user = (User) data.getSerializable("extra_user");
                        if(user != null){
                            User newUser = user.copySimpleUser();
                            data.putSerializable("extra_user", newUser);
                        }
                    }
                    // arg1 carries the event code set by obtainMessage in sendEvent. A null data
                    // Bundle skips the copy and is passed on as null.
                    mOnPlatformEventListener.onEventOccur(eventCode, data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when enterGame accepts a request and cleared by each login path once its worker call
     * returns, or by checkInit. It is written from worker threads and read on the caller's thread.
     */
    private static boolean mEnteringGame;

    private KYPlatform() {
    }

    /**
     * 获取当前SDK对应的版本名称
     *
     */
    public static String getVersionName() {
        return KYPlatformCore.getVersionName();
    }

    public static int getVersionCode() {
        return KYPlatformCore.getVersionCode();
    }

    /**
     * Throws a RuntimeException on a null listener or provider before any state is touched. The
     * ConfigManager values read below are taken only after KYPlatformCore has been initialised
     * with the provider, so this order must stay.
     */
    public static void init(Context context, OnPlatformEventListener eventListener,
                            DynamicParamsProvider dynamicParamsProvider) {
        if (eventListener == null) {
            throw new RuntimeException("eventListener can't be null.");
        }
        if (dynamicParamsProvider == null) {
            throw new RuntimeException("dynamicParamsProvider can't be null.");
        }

        // Keeps the application context rather than the argument, so an Activity passed to init is
        // not held by this static field.
        mContext = context.getApplicationContext();
        mOnPlatformEventListener = eventListener;
        KYPlatformCore.getInstance().init(context, dynamicParamsProvider);
        // 初始化广播
        initScoreResultReceiver();

        // These values are passed positionally to AppCenterSDK.init, so their order must match
        // that method's parameter list.
        int activityOrientation = ConfigManager.getInstance().getActivityOrientation();
        boolean isFullScreen = ConfigManager.getInstance().isFullScreen();
        int gameId = ConfigManager.getInstance().getGameId();
        int channelId = ConfigManager.getInstance().getChannelId();
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        int serverId = ConfigManager.getInstance().getServerId();
        String appkey = ConfigManager.getInstance().getAppKey();
        String appCenterPath = UserManager.APP_CENTER_PATH;
        String sign = CoreAPIUtil.getEncryptStr();
        AppCenterSDK.init(context, appCenterPath, activityOrientation, isFullScreen, gameId, channelId, merchantId, appId,
                serverId, appkey, KYPlatformCore.getVersionCode(), sign);

        // 初始化酷狗SDK
        String appKey = ConfigManager.getInstance().getAppKey();
        // appId from the block above is reused here. KugouSDK gets the application context, not
        // the caller's context.
        String code = ConfigManager.getInstance().getCode();
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setCode(code);
        KugouSDK.init(mContext, appInfo);

        // Startup statistics start last, after the core, the app centre and KugouSDK are all
        // initialised.
        StatisticsTaskLauncher.launchStartup(context);
    }

    /**
     * When killProcess is true, the core and the app centre are shut down and the current process
     * is killed. When it is false, only the score receiver is unregistered.
     */
    public static void exit(boolean killProcess) {
        // 是否杀掉进程
        if (killProcess) {
            KYPlatformCore.getInstance().exit();
            AppCenterSDK.exit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // 取消注册的积分广播
        if (receiver != null && mContext != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    /**
     * 返回SDK初始化时保存的应用Context
     *
     */
    public static Context getContext() {
        // Throws rather than returning null, so callers such as DeviceUtil.getImei(getContext())
        // fail at once when used before init.
        if (mContext == null) {
            throw new RuntimeException("mContext can't be null.");
        }
        return mContext;
    }

    public static boolean isInitialize() {
        // The initialised state lives in KYPlatformCore; this class keeps no flag of its own for
        // it.
        return KYPlatformCore.getInstance().isInitialize();
    }

    private static void checkInit() {
        if (!isInitialize()) {
            // Clears the enter-game flag before throwing, so a failed check never leaves
            // enterGame's duplicate guard set.
            mEnteringGame = false;
            throw new RuntimeException("sdk还没有初始化.");
        }
    }

    /** Section : External entrance */

    public static void sendEvent(int eventCode, Bundle data) {
        if (isInitialize()) {
            // Asynchronous: the method returns before the listener runs. It can be called from any
            // thread because delivery always happens on the main looper.
            mHandler.obtainMessage(MSG_UI_SEND_EVENT, eventCode, 0, data).sendToTarget();
        } else {
            throw new RuntimeException("sdk还没有初始化.");
        }
    }

    public static void sendEventNow(int eventCode, Bundle data) {
        if (isInitialize()) {
            // Synchronous: the listener runs on the calling thread, and the "extra_user" copy that
            // mHandler makes is skipped.
            mOnPlatformEventListener.onEventOccur(eventCode, data);
        } else {
            throw new RuntimeException("sdk还没有初始化.");
        }
    }

    /**
     * 获得当前登录的用户
     *
     */
    public static User getCurrentUser() {
        // Throws if the SDK is not initialised; otherwise it returns whatever UserManager holds as
        // the current user.
        checkInit();
        return UserManager.getInstance().getCurrentUser();
    }

    /**
     * 如果用户从来没有登录过，将尝试酷狗单点登录，失败则使用游客身份进入游戏。
     * 如果用户曾经以游客身份进入过游戏，将尝试酷狗单点登录并绑定酷狗账号，失败则继续以游客身份登录。
     * 若用户是通过正式的账号登录过，则将自动使用保存的账号信息登录，登录不成功将跳转到登录界面。
     * 此方法成功和失败的回调都是通过sendEvent方法，成功的事件码为 1，失败的事件码为 2。
     *
     */
    public static boolean enterGame(final Activity activity) {
        // Returns false when offline or when a login is already pending, and in those cases no
        // event is sent. true only means a login path has started; its result arrives later as an
        // event.
        checkInit();

        // 检测网络是否连接
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Toast.makeText(activity, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 用户正在登录游戏中，防止重复登录
        if (mEnteringGame) {
            return false;
        }

        // Set before dispatching. Each path clears it after its worker thread's call returns, or
        // after a successful bind in bindKugouAccount.
        mEnteringGame = true;
        // Installs the crash reporter the first time a login is attempted; later calls return
        // early inside setSDKExceptionCrashHandler.
        setSDKExceptionCrashHandler();

        // Three-way choice. A null user means nothing is saved, so the code tries SSO and falls
        // back to a temp user. An unregistered user gets SSO plus binding, with a fallback to the
        // saved temp login. A registered user goes to autoLogin.
        User user = UserManager.getInstance().getLatestUserData();
        if (user == null) {
            // 从来没有登录过的新用户
            startSSOWithoutAccount();
            return true;
        }

        if (!user.isRegistered()) {
            // 已经以游客身份登录过的老用户
            startSSOWithTempAccount(user);
            return true;
        }

        // 使用注册账号登录过的老用户。已经成功登录过的用户，自动登录
        autoLogin(user, activity);
        return true;
    }

    /**
     * Chooses the credential from the saved user. An empty password logs in with the saved token,
     * login type 1 and the token's own app id. Otherwise it logs in with the password, type 0 and
     * 0L. All values are read on the caller's thread before the worker starts.
     */
    private static void autoLogin(final User user, final Activity activity) {
        final String userName = user.getNickName();
        final String password = user.getPassword();
        final int merchantid = ConfigManager.getInstance().getMerchantId();
        final long appId = ConfigManager.getInstance().getAppId();
        final String appKey = ConfigManager.getInstance().getAppKey();
        final int SdkVersionCode = KYPlatform.getVersionCode();
        final long tAppId = user.getKugouTokenAppId();
        final String kugouToken = user.getKugouToken();
        // On success the user is saved as the latest login before the success event. On failure
        // the failure event is sent first, then LoginActivity is opened with the before-enter-game
        // marker.
        final OnLoginListener listener = new OnLoginListener() {
            @Override
            public void onSuccess(User user) {
                AppCenterSDK.setUserName(user.getNickName());

                // 保存最近登录成功的用户
                DeviceUtil.saveUser(user);
                enterGameSuccess(user);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
                // 自动登录失败，跳转到登录界面让用户重新登录
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("from_key", BaseCommonTitleFragmentActivity.FROM_BEFORE_ENTER_GAME_LOGIN);
                activity.startActivity(intent);
            }
        };

        // The login call runs off the caller's thread. The flag is cleared when UserManager.login
        // returns, whether or not the listener has fired by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(password)) {
                    // 密码为空时使用保存的酷狗token登录
                    UserManager.getInstance().login(userName, kugouToken, merchantid, appId, appKey, SdkVersionCode,
                            1, tAppId, listener);
                } else {
                    // 使用保存的账号和密码登录
                    UserManager.getInstance().login(userName, password, merchantid, appId, appKey, SdkVersionCode,
                            0, 0L, listener);
                }
                mEnteringGame = false;
            }
        }).start();
    }

    /**
     * Path for a device with no saved user. A completed SSO logs in with its token; any SSO error,
     * whatever its code, creates a temp user instead.
     */
    private static void startSSOWithoutAccount() {
        KugouSDK.startSingleSignOn(new OnSSOListener() {
            @Override
            public void onComplete(KugouToken token, Bundle data) {
                loginByToken(token, data);
            }

            @Override
            public void onError(int errorCode) {
                createTempUser();
            }
        });
    }

    /**
     * Path for a saved guest. A completed SSO tries to bind the guest to that account; an SSO
     * error logs the guest in again with its saved name and password.
     */
    private static void startSSOWithTempAccount(final User user) {
        KugouSDK.startSingleSignOn(new OnSSOListener() {
            @Override
            public void onComplete(KugouToken token, Bundle data) {
                bindKugouAccount(token, data, user);
            }

            @Override
            public void onError(int errorCode) {
                loginByTempUser(user);
            }
        });
    }

    /**
     * Config values are read on the caller's thread and the IMEI inside the worker. Unlike the
     * other success paths, the new temp user is not passed to DeviceUtil.saveUser here.
     */
    private static void createTempUser() {
        final int merchantId = ConfigManager.getInstance().getMerchantId();
        final long appId = ConfigManager.getInstance().getAppId();
        final int channelId = ConfigManager.getInstance().getChannelId();
        final int gameId = ConfigManager.getInstance().getGameId();
        final int serverId = ConfigManager.getInstance().getServerId();
        final String appKey = ConfigManager.getInstance().getAppKey();
        final OnTempUserCreateListener createUserListener = new OnTempUserCreateListener() {
            @Override
            public void onSuccess(User tempUser) {
                enterGameSuccess(tempUser);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imei = DeviceUtil.getImei(getContext());
                UserManager.getInstance().createTempUser(merchantId, appId, channelId, gameId, serverId, appKey, imei, createUserListener);
                mEnteringGame = false;
            }
        }).start();
    }

    /**
     * A null user returns at once without sending any event.
     */
    private static void loginByTempUser(final User user) {
        if (user == null) {
            return;
        }
        final int merchantId = ConfigManager.getInstance().getMerchantId();
        final long appId = ConfigManager.getInstance().getAppId();
        final String appKey = ConfigManager.getInstance().getAppKey();
        final String nickName = user.getNickName();
        final String password = user.getPassword();
        final OnLoginListener loginListener = new OnLoginListener() {
            @Override
            public void onSuccess(User user) {
                enterGameSuccess(user);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Login type 0 with token app id 0L, the same password-login form as autoLogin's
                // password branch.
                UserManager.getInstance().login(nickName, password, merchantId, appId, appKey, KYPlatformCore.getVersionCode(),
                        0, 0L, loginListener);
                mEnteringGame = false;
            }
        }).start();
    }

    /**
     * The SSO Bundle supplies the user name and the access token stands in as the password with
     * login type 1. The token app id here is the configured appId, whereas autoLogin uses the id
     * saved on the user.
     */
    private static void loginByToken(KugouToken token, Bundle data) {
        final UserInfo userInfo = UserInfoKeeper.convertBundleToUserInfo(data);
        final int merchantId = ConfigManager.getInstance().getMerchantId();
        final long appId = ConfigManager.getInstance().getAppId();
        final String appKey = ConfigManager.getInstance().getAppKey();
        final String userName = userInfo.getUserName();
        final String password = token.getAccessToken();
        final OnLoginListener loginListener = new OnLoginListener() {
            @Override
            public void onSuccess(User user) {
                // 保存最近登录成功的用户
                DeviceUtil.saveUser(user);

                enterGameSuccess(user);
            }

            @Override
            public void onFailed(String errorMsg) {
                enterGameFailed(errorMsg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the flag is cleared once this call returns.
                UserManager.getInstance().login(userName, password, merchantId, appId, appKey, KYPlatformCore.getVersionCode(),
                        1, appId, loginListener);
                mEnteringGame = false;
            }
        }).start();
    }

    /**
     * Registers the SSO identity under the guest's nickname to bind them. Both a failure and a
     * name-recommendation reply fall back to loginByTempUser, which starts its own thread and
     * clears the flag itself.
     */
    private static void bindKugouAccount(KugouToken token, Bundle data, final User user) {
        // 使用register方法将临时用户绑定到用户的酷狗账号下，失败时继续以临时用户登录
        final UserInfo userInfo = UserInfoKeeper.convertBundleToUserInfo(data);
        final int merchantId = ConfigManager.getInstance().getMerchantId();
        final long appId = ConfigManager.getInstance().getAppId();
        final String appKey = ConfigManager.getInstance().getAppKey();
        final int gameId = ConfigManager.getInstance().getGameId();
        final int serverId = ConfigManager.getInstance().getServerId();
        // Read on the calling thread; getContext throws if init has not run.
        final String imei = DeviceUtil.getImei(getContext());
        final String userName = userInfo.getUserName();
        final String password = token.getAccessToken();
        final OnRegisterListener onRegisterListener = new OnRegisterListener() {
            @Override
            public void onSuccess(User newUser) {
                // Only a successful bind saves the new user and clears the flag here, because the
                // register thread does not clear it itself.
                DeviceUtil.saveUser(newUser);
                enterGameSuccess(newUser);
                mEnteringGame = false;
            }

            @Override
            public void onFailed(final String errorMsg, String errorCode) {
                loginByTempUser(user);
            }

            @Override
            public void onRecommendRegisterName(ArrayList<String> names) {
                loginByTempUser(user);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Arguments are positional and must match UserManager.register's order; the
                // guest's nickname is read inside the worker from the captured user.
                UserManager.getInstance().register(merchantId, appId, userName, user.getNickName(), password,
                        gameId, serverId, appKey, imei, 1, "", appId, onRegisterListener);
            }
        }).start();
    }

    /**
     * Every successful path ends here. It sends ENTER_GAME_SUCCESS with the user, then a
     * TYPE_LOGIN statistics report. That report takes its nickname from UserManager's current
     * user, not from the user passed in.
     */
    private static void enterGameSuccess(User user) {
        int eventCode = IEventCode.ENTER_GAME_SUCCESS;
        Bundle data = new Bundle();
        data.putSerializable("extra_user", user);
        // The app centre names the user in the score broadcast (event 9), on every enter-game path.
        AppCenterSDK.setUserName(user.getNickName());

        // mHandler will swap "extra_user" for its copySimpleUser result before the listener sees
        // it.
        KYPlatform.sendEvent(eventCode, data);

        // 进入游戏成功后，向后台上传统计情况
        StaticsParams statics=new StaticsParams();
        statics.setStaticsTypeId(StaticsParams.TYPE_LOGIN);
        KYPlatform.sendStatics(statics);
    }

    /**
     * Failure event with the message under "extra_error_message"; a null message is stored as it
     * is.
     */
    private static void enterGameFailed(String errorMsg) {
        int eventCode = IEventCode.ENTER_GAME_FAILED;
        Bundle data = new Bundle();
        data.putString("extra_error_message", errorMsg);
        KYPlatform.sendEvent(eventCode, data);
    }

    /**
     * 显示 自定义的居中欢迎对话框
     *
     */
    public static void showWelcomeDialog(Activity activity) {

        // Throws before init. The greeting's width is 80% of the screen width, for example 1080 px
        // gives 864. The cast below requires the text view's parent in the layout to be a
        // LinearLayout.
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        int layoutId = ResourceUtils.getLayoutId(activity, "library_welcome_popwindow");
        View contentView = inflater.inflate(layoutId, null);
        TextView tv = (TextView) contentView.findViewById(ResourceUtils
                .getId(activity, "library_welcom_tips_text"));
        int[] wh = DeviceUtil.getScreenSize(activity);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.width = (int) (wh[0] * 0.8);

        User user = UserManager.getInstance().getCurrentUser();
        String tips;
        // Only a registered current user gets a greeting with their nickname; a guest or no user
        // gets the generic text.
        if (user != null && user.isRegistered()) {
            tips = "欢迎" + user.getNickName() + "来到酷狗游戏！";
        } else {
            tips = "酷狗游戏-欢迎您到来！";
        }
        tv.setText(tips);

        // Custom-view Toast shown near the top centre, offset 50 px down, for the short duration.
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
    }

    public static void enterRechargeCenter(Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        Intent intent = new Intent(activity, RechargeSelectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 外部调用充值指定金额元宝接口
     *
     */
    public static void enterRechargeCenter(Activity activity, int moneyNum) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        // Same screen as the overload above, but the Intent from createIntent carries the
        // requested amount.
        Intent intent = RechargeSelectActivity.createIntent(activity, moneyNum);
        activity.startActivity(intent);
    }

    public static void enterUserCenter(Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        Intent intent = new Intent(activity, UserCenterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 注册账号
     */
    public static void enterRegister(final Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        Intent intent = new Intent(activity, RegisterByPhoneActivity.class);

        // The from_key marker tells the register screen whether a user is already in the game: a
        // current user means after entering, none means before.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            intent.putExtra("from_key", BaseCommonTitleFragmentActivity.FROM_AFTER_ENTER_GAME_REGISTER);
        } else {
            intent.putExtra("from_key", BaseCommonTitleFragmentActivity.FROM_BEFORE_ENTER_GAME_REGISTER);
        }
        activity.startActivity(intent);
    }

    public static void enterAppCenter(Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        AppCenterSDK.enterAppCenter(activity);
    }

    public static void enterScoreCenter(Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }

        // Opens the same app centre as enterAppCenter.
        AppCenterSDK.enterAppCenter(activity);
    }

    public static void enterGameForum(Activity activity) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        Intent intent = new Intent(activity, GameForumActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 根据传入的参数，发送统计报告
     *
     */
    public static void sendStatics(StaticsParams params) {
        // A null params object throws because it is checked outside the try. Any failure while
        // gathering values or sending is caught and printed, so a statistics error never reaches
        // the caller.
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        if (params == null) {
            throw new RuntimeException("StaticsParams 不能为null.");
        }
        try {
            final int merchantid = ConfigManager.getInstance().getMerchantId();
            final long appId = ConfigManager.getInstance().getAppId();

            final String appKey = ConfigManager.getInstance().getAppKey();
            final int gameId = ConfigManager.getInstance().getGameId();
            final int serverId = ConfigManager.getInstance().getServerId();
            final String nickname = UserManager.getInstance().getCurrentUser().getNickName();
            final int channelId = ConfigManager.getInstance().getChannelId();
            final int staticsTypeId = params.getStaticsTypeId();
            final String imei = DeviceUtil.getImei(getContext());
            // Always sent through the enter-game-success report; only the type id taken from
            // params changes what is reported.
            StaticsManagerCore.sendEnterGameSuccessStatics(merchantid, appId, appKey, gameId, serverId, nickname,
                    staticsTypeId, channelId, imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送进入游戏的统计报告
     *
     */
    public static void sendEnterGameStatics() {
        // Same failure handling as sendStatics, but it sends the configured game type instead of a
        // statistics type id.
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        try {
            final int merchantid = ConfigManager.getInstance().getMerchantId();
            final long appId = ConfigManager.getInstance().getAppId();
            final String appKey = ConfigManager.getInstance().getAppKey();
            final int gameId = ConfigManager.getInstance().getGameId();
            final int serverId = ConfigManager.getInstance().getServerId();
            final String nickname = UserManager.getInstance().getCurrentUser().getNickName();
            final int channelId = ConfigManager.getInstance().getChannelId();
            final String imei = DeviceUtil.getImei(getContext());
            final int gameType = ConfigManager.getInstance().getGameType();
            StaticsManagerCore.sendEnteredGameStatics(merchantid, appId, appKey, gameId, serverId, nickname, gameType,
                    channelId, imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param score   用户的成绩
     * @param account 用户的账号
     * @param role    用户的角色
     *
     */
    public static void getRankingList(int score, String account, String role, final OnReceiveRankListListener listener) {
        // When offline it shows a toast through the application context and returns without ever
        // calling the listener. The listener may be null, in which case the result is dropped.
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        final int gameid = ConfigManager.getInstance().getGameId();
        // A new main-looper Handler per call, so handleResult always runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                if (listener != null) {
                    listener.handleResult(result);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on the worker thread. Its string result, which may be null, is
                // passed to the listener unchanged.
                String result = KYPlatformCore.requestGameRankList(score, account, role, gameid);
                Message message = new Message();
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    public static void showScoreTaskDialog(Activity activity, String title, String message) {
        if (!isInitialize()) {
            throw new RuntimeException("sdk还没有初始化.");
        }
        // An empty title or message shows a toast and returns without a dialog.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(activity, "请输入对话框标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(activity, "请输入对话框内容", Toast.LENGTH_SHORT).show();
            return;
        }
        AppCenterSDK.showScoreTaskDialog(activity, title, message);
    }

    /**
     * Assigned in init and unregistered in exit.
     */
    private static ScoreAwardReceiver receiver;

    private static void initScoreResultReceiver() {
        receiver = new ScoreAwardReceiver();
        IntentFilter filter = new IntentFilter();
        long gameId = ConfigManager.getInstance().getGameId();
        // Action names are scoped by game id; for example game id 1001 gives
        // "com.fenrelia.sdk_action1001". onReceive rebuilds the same string from ConfigManager, so
        // both sides must read the same id.
        String action = "com.fenrelia.sdk_action" + gameId;
        filter.addAction(action);
        // Only the game's own process (the app centre) sends this; Android 13 and later can keep
        // other apps from sending it.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private static class ScoreAwardReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Base handling runs before the action is checked.
            super.onReceive(context, intent);
            String action = intent.getAction();
            long gameid = ConfigManager.getInstance().getGameId();
            // A matching broadcast becomes COMPLETE_SCORE_TASK_SUCCESS, with a User that carries
            // only the "username" extra as its nickname. It is delivered through sendEvent on the
            // main thread.
            if (action.equals("com.fenrelia.sdk_action" + gameid)) {
                String username = intent.getStringExtra("username");
                Bundle bundle = new Bundle();
                User user = new User();
                user.setNickName(username);
                bundle.putSerializable("extra_user", user);
                KYPlatform.sendEvent(IEventCode.COMPLETE_SCORE_TASK_SUCCESS, bundle);
            }
        }
    }

    /**
     * Reports the crash when it involves SDK code, then passes it to the handler that was the
     * default before installation, so the usual crash behaviour still follows.
     */
    private static class SDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handleException(ex);
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * The default handler captured at install time; SDKUncaughtExceptionHandler delegates to it.
     */
    private static Thread.UncaughtExceptionHandler mDefaultHandler;

    private static void setSDKExceptionCrashHandler() {
        // Installed once: a second install would make the handler its own previous handler.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof SDKUncaughtExceptionHandler) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new SDKUncaughtExceptionHandler());
    }

    /**
     * A null Throwable is ignored. The report and whether it involves SDK code are logged, and
     * only SDK-related crashes are sent on.
     */
    private static void handleException(Throwable ex) {
        if (ex != null) {
            String crashReport = DeviceUtil.getCrashReport(ex);
            LogUtil.d("exception", crashReport);

            boolean crashedBysSDK = crashedBysSDK(crashReport);
            LogUtil.d("exception", crashedBysSDK + "");
            if (crashedBysSDK) {
                StatisticsTaskLauncher.reportCrash(mContext, crashReport);
            }
        }
    }

    /**
     * Plain substring match anywhere in the report, so a single SDK frame anywhere in the trace
     * counts. For example, a report containing "com.kugou.sdk.api.KugouSDK" returns true, while
     * one with only host-game frames returns false. An empty or null report returns false.
     */
    private static boolean crashedBysSDK(String crashReport) {
        String sdkPackageNames[] = new String[]{
                "com.fenrelia.platform.ui",
                "com.fenrelia.platform.core",
                "com.fenrelia.framework",
                "com.fenrelia.appcenter",
                "com.kugou.download",
                "com.kugou.sdk"
        };
        if (!TextUtils.isEmpty(crashReport)) {
            for (String name : sdkPackageNames) {
                if (crashReport.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
