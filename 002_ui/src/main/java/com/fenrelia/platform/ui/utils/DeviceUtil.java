/*
 * Gathers small helpers for the UI: device details taken from SignUtil, screen size, stack-trace
 * text, JSON from a map, a nickname switch that turns logging on, and saving or clearing the
 * current user through UserManager. getDeviceId depends on KYPlatformCore already holding a
 * context.
 */
package com.fenrelia.platform.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.platform.core.api.KYPlatformCore;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.manager.UserManager;
import com.fenrelia.platform.core.internal.util.SignUtil;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class DeviceUtil {

	/**
	 * The nickname that, typed on the login page, turns SDK logging on.
	 */
	private static final String LOG_SWITCH_NAME = "*#kysdklog#*";

	public static String getImei(Context context) {
		return SignUtil.getImei(context);
	}

	public static String getModel() {
		return SignUtil.getModel();
	}

	public static int getNetType(Context context) {
		return SignUtil.getNetType(context);
	}

	/**
	 * The id getImei gives, read through the context the SDK was initialised with.
	 */
	public static String getDeviceId() {
		// Reads the context from KYPlatformCore, so the SDK must have been initialised first.
		return getImei(KYPlatformCore.getInstance().getContext());
	}

	/**
	 * Returns {width, height} of the activity's display in pixels.
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * The throwable's stack trace with its causes, as printStackTrace writes it.
	 */
	public static String getCrashReport(Throwable ex) {
		StringWriter writer = new StringWriter();
		// printStackTrace writes the trace, its causes and any suppressed exceptions into the
		// StringWriter, which then holds the whole report.
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String toJson(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static boolean isLogEnabled(String nickName) {
		// This is an exact, case-sensitive match; a null nickname gives false.
		return LOG_SWITCH_NAME.equals(nickName);
	}

	public static void enableLog(Context context) {
		// Turns debug logging on through LogUtil for every later log call.
		LogUtil.setDebug(true);
	}

	/**
	 * Keeps the user as the current one and as the latest stored user, which auto-login and the
	 * login page's account list read back.
	 */
	public static void saveUser(User user) {
		UserManager.getInstance().setCurrentUser(user);
	}

	/**
	 * Forgets the current user in memory before a restart; stored accounts stay, so the restarted
	 * game logs in again as the latest stored user.
	 */
	public static void logout() {
		UserManager.getInstance().setCurrentUser(null);
	}
}
