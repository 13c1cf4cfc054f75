/* Stand-in for the app-centre (game hall) product (can't be had here). Its hall screens are not
 * here, so enterAppCenter only says so. showScoreTaskDialog shows the title and message; confirming
 * sends the broadcast "com.fenrelia.sdk_action" + gameId with the extra "username", which the
 * platform's score receiver turns into event 9. */
package com.fenrelia.appcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public class AppCenterSDK {
	private static int sGameId;
	private static String sUserName;

	public static void init(Context context, String path, int orientation, boolean fullScreen, int gameId,
			int channelId, int merchantId, long appId, int serverId, String appKey, int sdkVersionCode, String sign) {
		sGameId = gameId;
	}

	public static void exit() {
		sUserName = null;
	}

	public static void setUserName(String userName) {
		sUserName = userName;
	}

	public static void enterAppCenter(Activity activity) {
		Toast.makeText(activity, "游戏中心不可用", Toast.LENGTH_SHORT).show();
	}

	public static void showScoreTaskDialog(final Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task counts as done for the user name set last.
						Intent intent = new Intent("com.fenrelia.sdk_action" + sGameId);
						intent.putExtra("username", sUserName);
						activity.sendBroadcast(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
