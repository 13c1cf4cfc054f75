/*
 * Statistics request whose only parameter of its own is cmd set to 5; everything else comes from
 * StatRequestBase.
 */
package com.fenrelia.platform.ui.diagnostics.stat;

import android.content.Context;

import java.util.Hashtable;

/**
 * Adds nothing but the cmd parameter to the shared stat URL.
 */
public class Cmd5StatRequest extends StatRequestBase {

    public Cmd5StatRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Hashtable<String, String> params) {
        params.put("cmd", "5");
    }

}
