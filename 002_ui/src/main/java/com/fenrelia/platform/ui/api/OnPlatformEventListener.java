/*
 * Callback that receives platform event codes together with an optional data bundle.
 */
package com.fenrelia.platform.ui.api;

import android.os.Bundle;

public interface OnPlatformEventListener {

	public void onEventOccur(int code, Bundle data);
}
