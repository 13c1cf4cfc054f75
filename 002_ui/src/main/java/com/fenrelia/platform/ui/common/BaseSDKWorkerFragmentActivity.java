/*
 * Worker-activity base that, like BaseSDKFragmentActivity, applies the SDK theme, full-screen flag
 * and orientation only once the platform core is initialized. It closes itself when the
 * back-to-game broadcast arrives, through a receiver registered in onCreate and unregistered in
 * onDestroy. It also carries the current User across instance-state saves under the key "user", so
 * UserManager gets the user back when the activity is recreated.
 */
package com.fenrelia.platform.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenrelia.framework.common.base.BaseWorkerFragmentActivity;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.ui.utils.ResourceUtils;

public class BaseSDKWorkerFragmentActivity extends BaseWorkerFragmentActivity {
    private BackToGameReceiver receiver;

    /**
     * Being an inner class lets finish() act on the enclosing activity; any other action is
     * ignored.
     */
    class BackToGameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null
                    && action.equals("com.fenrelia.platform.KY_ACTION_BACK_TO_GAME")) {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        receiver = new BackToGameReceiver();
        IntentFilter filter = new IntentFilter(
                "com.fenrelia.platform.KY_ACTION_BACK_TO_GAME");
        // Registered before the initialization check; unregistered again when onCreate throws.
        registerReceiver(receiver, filter);

        // The user is restored before the init check and before super.onCreate, so UserManager
        // already holds it when subclass setup runs. A bundle without the key leaves the current
        // user unchanged.
        if (savedInstanceState != null) {
            User user = (User) savedInstanceState.getSerializable("user");
            if (user != null) {
                UserManager.getInstance().setCurrentUser(user);
            }
        }

        if (KYPlatformCore.getInstance().isInitialize()) {
            setTheme(ResourceUtils.getStyle(getApplicationContext(),
                    "library_SdkTheme"));
            if (ConfigManager.getInstance().isFullScreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // orientation 1 means portrait
            if (ConfigManager.getInstance().getActivityOrientation() == ActivityOrientation.PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            super.onCreate(savedInstanceState);
        } else {
            unregisterReceiver(receiver);
            throw new RuntimeException("sdk还没有初始化.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no user is current, which makes the restore in onCreate a no-op.
        final User user = UserManager.getInstance().getCurrentUserInternal();
        if (user != null) {
            outState.putSerializable("user", user);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }
}
