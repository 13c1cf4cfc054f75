/*
 * Wraps a SharedPreferences file that is opened once in the constructor; reads come from its
 * in-memory copy.
 */
package com.fenrelia.framework.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private preferences file; each write uses commit, so it is on disk when the
 * call returns.
 */
public class PreferenceOpenHelper {

	private final SharedPreferences preferences;

	public PreferenceOpenHelper(Context context, String prefname) {
		preferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously, so each call costs a disk write on the calling thread.
		preferences.edit().putInt(key, value).commit();
	}
}
