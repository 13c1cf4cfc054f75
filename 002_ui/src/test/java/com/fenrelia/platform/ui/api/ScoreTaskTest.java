/*
 * Checks KYPlatform's app centre, score centre and score-task dialog after a game started through
 * Flow.startGame. Toasts are counted from a baseline taken after start-up, and the nickname from
 * event 1 is the value that event 9 must echo back.
 */
package com.fenrelia.platform.ui.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.ui.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app centre and score centre open the app-centre stand-in; the score task dialog needs a title
 * and a message, and confirming it comes back to the game as event 9 with the user's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTaskTest {

	@Test
	public void appCentreScoreCentreAndScoreTask() {
		Activity game = Flow.startGame();
		String user = ((User) ((Bundle) Flow.awaitEvent(1)[1]).getSerializable("extra_user")).getNickName();
		// Baseline taken after start-up, so toasts shown while the game started are not counted.
		int toasts = ShadowToast.shownToastCount();
		KYPlatform.enterAppCenter(game);
		KYPlatform.enterScoreCenter(game);
		// Each of the two calls must add exactly one toast, and the last one says the game centre
		// is unavailable.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("游戏中心不可用", ShadowToast.getTextOfLatestToast());

		// An empty title is refused with a toast before any dialog is built, as is a null message
		// below.
		KYPlatform.showScoreTaskDialog(game, "", "完成三局");
		assertEquals("请输入对话框标题", ShadowToast.getTextOfLatestToast());
		KYPlatform.showScoreTaskDialog(game, "每日任务", null);
		assertEquals("请输入对话框内容", ShadowToast.getTextOfLatestToast());

		KYPlatform.showScoreTaskDialog(game, "每日任务", "完成三局");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("每日任务", shadowOf(dialog).getTitle().toString());
		assertEquals("完成三局", shadowOf(dialog).getMessage().toString());
		// Confirming is what sends event 9; the wait reads the bundle from the {code, bundle}
		// pair.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(user, ((User) ((Bundle) Flow.awaitEvent(9)[1]).getSerializable("extra_user")).getNickName());
	}
}
