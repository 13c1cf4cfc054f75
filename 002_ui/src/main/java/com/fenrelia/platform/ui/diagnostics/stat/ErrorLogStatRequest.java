/*
 * Stat request that sends cmd "8" with the error text under "errorlog", and overrides the request
 * type to 2 instead of the base's 1.
 */
package com.fenrelia.platform.ui.diagnostics.stat;

import android.content.Context;

import java.util.Hashtable;

public class ErrorLogStatRequest extends StatRequestBase {

    private String errorLog;

    public ErrorLogStatRequest(Context context, String errorStr) {
        super(context);
        errorLog = errorStr;
    }

    @Override
    public void fillParams(Hashtable<String, String> params) {
        params.put("cmd", "8");
        // Hashtable rejects null values, so a null errorStr throws NullPointerException here.
        params.put("errorlog", errorLog);
    }

    @Override
    public int getRequestType() {
        return 2;
    }

}
