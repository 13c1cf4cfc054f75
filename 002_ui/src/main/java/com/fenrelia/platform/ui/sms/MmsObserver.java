/*
 * Lazily builds one process-wide observer on the combined mms-sms provider, including descendant
 * URIs, with zero delay. Every change there reaches listeners with type 3 on the next handler
 * turn.
 */
package com.fenrelia.platform.ui.sms;

import android.content.Context;
import android.net.Uri;

import com.fenrelia.platform.ui.api.KYPlatform;

public class MmsObserver extends DelayedContentObserver {

    private static String TAG = MmsObserver.class.getSimpleName();

    public MmsObserver(Context context) {
        super(context);
    }

    /**
     * 注册观察者监听短信变化
     */
    public void register() {
        context.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, instance);
    }

    private static MmsObserver instance;

    public synchronized static MmsObserver getInstance() {
        if (instance == null) {
            // Falls back to KYPlatform.getContext() when init was not called first.
            init(KYPlatform.getContext());
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new MmsObserver(context);
            instance.setDelay(0);
            instance.register();
        }
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected int getType() {
        return 3;
    }
}
