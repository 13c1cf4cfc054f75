/*
 * Callback that is given the raw string result of a ranking-list request.
 */
package com.fenrelia.platform.ui.api;

public interface OnReceiveRankListListener {

    public void handleResult(String result);
}
