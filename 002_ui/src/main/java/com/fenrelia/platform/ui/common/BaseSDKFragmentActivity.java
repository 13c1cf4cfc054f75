/*
 * Base fragment activity that refuses to start before the platform core is initialized, throwing a
 * RuntimeException instead. Otherwise it applies the SDK theme, an optional full-screen flag and
 * the configured orientation, then calls super.onCreate.
 */
package com.fenrelia.platform.ui.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenrelia.framework.common.base.BaseFragmentActivity;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.ActivityOrientation;
import com.fenrelia.platform.core.internal.manager.ConfigManager;
import com.fenrelia.platform.ui.utils.ResourceUtils;

public abstract class BaseSDKFragmentActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (KYPlatformCore.getInstance().isInitialize()) {
            // Theme and window flags are applied before super.onCreate so that they are in place
            // before any view is inflated.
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
                // Any configured orientation other than PORTRAIT falls through to landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            super.onCreate(savedInstanceState);
        } else {
            throw new RuntimeException("sdk还没有初始化.");
        }
    }

}
