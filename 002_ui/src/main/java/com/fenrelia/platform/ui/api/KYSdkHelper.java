/*
 * Static entry point the game calls into. init stores the application context and event listener,
 * starts the core platform and the app-centre SDK with values read from ConfigManager, and
 * registers a receiver for score-task broadcasts. Every other entry point except the version,
 * location, isInitialize and exit calls throws a RuntimeException until the core reports it is
 * initialised, so init must run first. Events reach the game's OnPlatformEventListener either
 * directly on the caller's thread or queued onto the main looper through mHandler. Ranking lookups
 * run on a new thread and hand their string result back on the main thread.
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.fenrelia.appcenter.AppCenterSDK;
import com.fenrelia.framework.common.base.BaseBroadcastReceiver;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.Account;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.core.api.util.CoreAPIUtil;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.StaticsManagerCore;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.pay.activity.RechargeSelectActivity;
import com.fenrelia.platform.ui.utils.DeviceUtil;
import com.fenrelia.platform.ui.utils.NetworkUtils;

public class KYSdkHelper {

    /**
     * Application context taken in init and null before it; used to register the receiver, show
     * toasts, check the network and read the IMEI.
     */
    private static Context mContext = null;
    /**
     * Non-null once init has run, because init rejects a null listener; read by sendEventNow and
     * by mHandler.
     */
    private static OnPlatformEventListener mOnPlatformEventListener;//KY平台事件监听器

    /**
     * Score-task receiver created in init; exit unregisters it when mContext is also set.
     */
    private static ScoreAwardReceiver receiver;

    public static String getSdkVersionName() {
        return KYPlatformCore.getVersionName();
    }

    public static int getSdkVersionCode() {
        return KYPlatformCore.getVersionCode();
    }
    /**
     * 获取用户信息
     */
    public static Account getAccount() {
        // The account comes from UserManager, which the core set up during init.
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        return UserManager.getInstance().getAccount();
    }

    public static BDLocation getLocation(){
        return KYPlatformCore.getLocation();
    }

    public static void requestLocation(){
        KYPlatformCore.requestLocation();
    }

    /**
     * Both the listener and the provider must be non-null, and a null context fails at
     * getApplicationContext. mContext must be set before initScoreResultReceiver registers on it.
     * The ConfigManager values passed to AppCenterSDK are read only after the core has been
     * initialised with the provider.
     */
    public static void init(Context context, OnPlatformEventListener eventListener, DynamicParamsProvider dynamicParamsProvider) {
        if(eventListener==null) throw new RuntimeException("eventListener can't be null.");
        if(dynamicParamsProvider ==null) throw new RuntimeException("dynamicParamsProvider can't be null.");

        // The application context is kept instead of the one passed in, so the static field never
        // holds on to an Activity.
        KYSdkHelper.mContext = context.getApplicationContext();
        KYSdkHelper.mOnPlatformEventListener = eventListener;

        KYPlatformCore.getInstance().init(context, dynamicParamsProvider);
        // Passes the current account's user name to the app-centre SDK before AppCenterSDK.init
        // runs below.
        AppCenterSDK.setUserName(UserManager.getInstance().getAccount().getUserName());

        initScoreResultReceiver();

        int screenOrientation = ConfigManager.getInstance().getActivityOrientation();
        boolean isFullscreen = ConfigManager.getInstance().isFullScreen();
        int gameId = ConfigManager.getInstance().getGameId();
        int channelId = ConfigManager.getInstance().getChannelId();
        int merchantId = ConfigManager.getInstance().getMerchantId();
        long appId = ConfigManager.getInstance().getAppId();
        int serverId = ConfigManager.getInstance().getServerId();
        String appKey = ConfigManager.getInstance().getAppKey();

        String apiKey = CoreAPIUtil.getEncryptStr();
        AppCenterSDK.init(context, UserManager.APP_CENTER_PATH, screenOrientation, isFullscreen,
                gameId, channelId, merchantId, appId, serverId, appKey, KYPlatformCore.getVersionCode(),apiKey);

    }

    /**
     * The action embeds the game id, so with game id 1001 the filter matches
     * "com.fenrelia.sdk_action1001" and broadcasts for any other game id are not delivered.
     */
    private static void initScoreResultReceiver() {
        receiver = new ScoreAwardReceiver();
        IntentFilter filter = new IntentFilter();
        long gameId = ConfigManager.getInstance().getGameId();
        filter.addAction("com.fenrelia.sdk_action" + gameId);
        // Only the game's own process (the app centre) sends this; Android 13 and later can keep
        // other apps from sending it.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
    /**
     * Turns a matching broadcast's "username" extra into an Account that holds only that name. It
     * forwards the account as COMPLETE_SCORE_TASK_SUCCESS under the "extra_user" key through
     * sendEvent, which throws if the core is not initialised.
     */
    private static class ScoreAwardReceiver extends BaseBroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            /**判断游戏id**/
            long gameid = ConfigManager.getInstance().getGameId();
            // Rebuilds the expected action from the current game id; any other action is ignored.
            if (action.equals("com.fenrelia.sdk_action" + gameid))  {

                String username = intent.getStringExtra("username");

                Bundle data = new Bundle();
                Account acc = new Account();
                acc.setUserName(username);
                data.putSerializable("extra_user", acc);
                // 通知积分任务奖励事件
                KYSdkHelper.sendEvent(IEventCode.COMPLETE_SCORE_TASK_SUCCESS, data);
            }
        }
    }

    public static boolean isInitialize() {
        return KYPlatformCore.getInstance().isInitialize();
    }

    /**
     * 发送游戏调用数据到平台
     * (延迟发送)
     */
    public static void sendEvent(int eventCode, Bundle data)
    {
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        // Posts to mHandler on the main looper, so the listener runs later on the main thread
        // whatever thread calls this. arg1 carries the event code and obj the bundle.
        mHandler.obtainMessage(MSG_UI_SEND_EVENT, eventCode, 0, data).sendToTarget();
    }

    /**
     * 发送游戏调用数据到平台
     * (立即发送)
     */
    public static void sendEventNow(int eventCode, Bundle data)
    {
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        // Calls the listener synchronously on the calling thread, unlike sendEvent.
        mOnPlatformEventListener.onEventOccur(eventCode, data);
    }

    /**
     * 上传游戏进入情况
     */
    public static void sendEnterGameStatics()
    {
        //进入游戏数据上报
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");

        // 上传游戏进入数据
        try {
            // Any exception while collecting the values or reporting them is printed and
            // swallowed, so the caller never sees it; the init check above still throws because it
            // sits outside the try. The game id is sent as the enter id.
            int merchantid = ConfigManager.getInstance().getMerchantId();
            long appid = ConfigManager.getInstance().getAppId();
            String key = ConfigManager.getInstance().getAppKey();
            int enterid = ConfigManager.getInstance().getGameId();
            int serverid = ConfigManager.getInstance().getServerId();
            String username = UserManager.getInstance().getAccount().getUserName();
            int channelid = ConfigManager.getInstance().getChannelId();
            String imei = DeviceUtil.getImei(mContext);

            int gameType = ConfigManager.getInstance().getGameType();

            StaticsManagerCore.sendEnteredGameStatics(merchantid, appid, key, enterid, serverid, username,
                    gameType,
                    channelid, imei);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void enterRechargeCenter(Activity activity)
    {
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        // Opens the recharge screen with no preset amount.
        activity.startActivity(new Intent(activity, RechargeSelectActivity.class));
    }

    public static void enterRechargeCenter(Activity activity, int moneyNum)
    {
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");

        // Same screen, with moneyNum preset through RechargeSelectActivity.createIntent.
        activity.startActivity(RechargeSelectActivity.createIntent(activity, moneyNum));
    }

    /**
     * 退出KYSDK
     * @param isKillProcess true-杀死进程
     */
    public static void exit(boolean isKillProcess)
    {
        // With isKillProcess, the core and the app-centre SDK are shut down before the current
        // process is killed.
        if(isKillProcess)
        {
            KYPlatformCore.getInstance().exit();
            AppCenterSDK.exit();

            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if(receiver!=null){
            if(mContext!=null) {
                mContext.unregisterReceiver(receiver);
            }
        }
    }

    public static void getRankingList(final int score, final String account, final String role , final OnReceiveRankListListener slistener){

        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");

        // 检查网络连接
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            // Without a connection, the user only sees a toast and the listener is never called.
            Toast.makeText(mContext, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        final int gameid = ConfigManager.getInstance().getGameId();
        // A new handler on the main looper is made for each call, so handleResult runs on the main
        // thread; if the listener is null, the result is dropped.
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                String result = (String)msg.obj;
                if(slistener !=null){
                    slistener.handleResult(result);
                }
            }
        };
        // Each call starts a fresh thread for the blocking rank request and posts its string
        // result to the handler above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = KYPlatformCore.requestGameRankList(score,account,role,gameid);
                Message message = new Message();
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A null or empty title or message shows a toast and returns without opening the dialog.
     */
    public static void showScoreTaskDialog(Activity activity,String title,String message){
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        // 检查标题
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(activity, "请输入对话框标题", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查内容
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(activity, "请输入对话框内容", Toast.LENGTH_SHORT).show();
            return;
        }
        AppCenterSDK.showScoreTaskDialog(activity, title, message);
    }

    public static void enterAppCenter(Activity activity){
        if(!isInitialize()) throw new RuntimeException("sdk还没有初始化.");
        AppCenterSDK.enterAppCenter(activity);
    }

    private static final int MSG_UI_SEND_EVENT = 1;
    /**
     * Static main-looper handler created when the class loads, so it already exists before init.
     * Only MSG_UI_SEND_EVENT is handled; other message codes are ignored.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_SEND_EVENT:
                    final int eventCode = msg.arg1;
                    final Bundle bundle = (Bundle) msg.obj;
                    mOnPlatformEventListener.onEventOccur(eventCode, bundle);
                    break;
            }
        }
    };

}
