/*
 * Drives the floating toolbar end to end: it starts a game, shows a toolbar anchored right-middle,
 * and takes the indicator and panel as the last two views in the shadow window manager. touch
 * builds each event at a screen point, shifts it into the indicator's window coordinates,
 * dispatches it, and then advances the main looper by one second so animations finish before the
 * next assertion. The test keeps the indicator's WindowManager.LayoutParams object and reads it
 * live, so its x follows every move and snap.
 */
package com.fenrelia.platform.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.usercenter.activity.RegisterByPhoneActivity;
import com.fenrelia.platform.ui.usercenter.activity.UserCenterActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The floating toolbar a game creates: a tap toggles the panel, a drag moves the indicator and
 * snaps it to the nearer side, and the panel's buttons open the centres (for a guest).
 */
@RunWith(RobolectricTestRunner.class)
public class ToolBarTest {

	@Test
	public void tapDragAndPanelButtons() {
		Activity game = Flow.startGame();
		new ToolBar(game, ToolBar.RIGHT_MID).show();
		idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
		// Assumes the indicator and then the panel were the last two windows added; any window
		// added after them would shift these indexes.
		View indicator = windows.get(windows.size() - 2), panel = windows.get(windows.size() - 1);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) indicator.getLayoutParams();
		// right is the indicator's starting x at the right edge, and y sits 10 pixels inside its
		// top so every drag stays on one row.
		int right = at.x, y = at.y + 10;
		// show() leaves the panel open, so the first tap closes it.
		assertEquals(View.VISIBLE, panel.getVisibility());
		tap(indicator);
		assertEquals(View.GONE, panel.getVisibility());
		tap(indicator);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// A third tap closes the panel again, so the drag below starts with the panel hidden.
		tap(indicator);

		// a drag along x alone, left of the middle: follows the finger, then snaps left
		touch(indicator, MotionEvent.ACTION_DOWN, right + 10, y);
		// The down event grabbed the indicator 10 pixels right of its x, so a move to 110 places x
		// at 110 - 10 = 100.
		touch(indicator, MotionEvent.ACTION_MOVE, 110, y);
		assertEquals(100, at.x);
		touch(indicator, MotionEvent.ACTION_UP, 110, y);
		// On release, x 100 lies left of the middle, so the indicator snaps to 0 and the panel
		// stays hidden.
		assertEquals(0, at.x);
		assertEquals(View.GONE, panel.getVisibility());
		// right of the middle: snaps right
		touch(indicator, MotionEvent.ACTION_DOWN, 10, y);
		touch(indicator, MotionEvent.ACTION_MOVE, 210, y);
		touch(indicator, MotionEvent.ACTION_UP, 210, y);
		assertEquals(right, at.x);

		// Reopens the panel so that its buttons can be clicked.
		tap(indicator);
		click(panel, "library_img_user_center");
		assertEquals(UserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(panel, "library_img_game_center");
		// The game-centre button shows this toast instead of starting a screen.
		assertEquals("游戏中心不可用", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		click(panel, "library_iv_score_center");
		// Only a new toast is checked for the score centre, not its text.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		click(panel, "library_iv_game_forum");
		Intent forum = nextStarted();
		assertEquals(RegisterByPhoneActivity.class.getName(), forum.getComponent().getClassName());
		// For a guest, the forum button opens phone registration with from_key 8.
		assertEquals(8, forum.getIntExtra("from_key", 0));
	}

	/**
	 * A down and an up at the same point, 10 pixels inside the indicator's corner, with no move
	 * between them, so the indicator sees a tap and not a drag.
	 */
	private static void tap(View indicator) {
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) indicator.getLayoutParams();
		touch(indicator, MotionEvent.ACTION_DOWN, at.x + 10, at.y + 10);
		touch(indicator, MotionEvent.ACTION_UP, at.x + 10, at.y + 10);
	}

	/** A touch at screen point (rawX, rawY), given to the indicator in its window's coordinates. */
	private static void touch(View indicator, int action, int rawX, int rawY) {
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) indicator.getLayoutParams();
		// The event is built at the screen point. offsetLocation subtracts the window origin, so
		// getX/getY become window-relative while the raw coordinates stay on screen, which is what
		// the drag logic uses.
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		event.offsetLocation(-at.x, -at.y);
		indicator.dispatchTouchEvent(event);
		// Advancing the looper after every event lets snap animations settle before the test reads
		// at.x.
		idle();
	}

	private static void click(View panel, String id) {
		// The name is resolved to an id in the panel's own context; idling afterwards lets any
		// toast or activity start from the click be recorded.
		panel.findViewById(ResourceUtils.getId(panel.getContext(), id)).performClick();
		idle();
	}

	private static Intent nextStarted() {
		// Each call takes the oldest started intent that no earlier call has taken, so calls see
		// screens in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper a second on, so the panel's animations end. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
