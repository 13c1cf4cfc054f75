/*
 * Shared base for the cmd-based stat requests. It fixes the stat endpoint and request type 1, and
 * leaves each subclass to fill only its own parameters.
 */
package com.fenrelia.platform.ui.diagnostics.stat;

import android.content.Context;

import com.fenrelia.platform.ui.diagnostics.StatisticsRequest;

public abstract class StatRequestBase extends StatisticsRequest {

    public StatRequestBase(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return "http://stats.example/index.php?r=stat/index";
    }

    public int getRequestType() {
        return 1;
    }

}
