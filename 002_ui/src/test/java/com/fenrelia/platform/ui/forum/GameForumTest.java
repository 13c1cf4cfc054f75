/*
 * Opens the game forum with the server out of reach by pointing ky.server at a port nothing
 * listens on, and waits for the retry view. The real address is restored in a finally block, so
 * the retry and later tests reach the server again. After the retry, the URL the WebView loads is
 * matched against a pattern built from the server address and the nickname from event 1.
 */
package com.fenrelia.platform.ui.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.ui.Flow;
import com.fenrelia.platform.ui.api.KYPlatform;
import com.fenrelia.platform.ui.forum.activity.GameForumActivity;
import com.fenrelia.platform.ui.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.regex.Pattern;

/**
 * enterGameForum opens the forum: with the server away the retry view shows; retry asks game/gameInfo
 * for the forum address and the WebView loads it with the user's name, sign and sdk_plat=1.
 */
@RunWith(RobolectricTestRunner.class)
public class GameForumTest {

	@Test
	public void forumRetriesThenLoadsWithTheUser() throws Exception {
		Activity game = Flow.startGame();
		String user = ((User) ((Bundle) Flow.awaitEvent(1)[1]).getSerializable("extra_user")).getNickName();
		String server = System.getProperty("ky.server");
		// Binding to port 0 gets a free port, and closing the socket leaves a port with nothing
		// listening, so connections to it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Only the part after the last colon is replaced, so scheme and host stay the same and
		// just the port changes.
		System.setProperty("ky.server", server.substring(0, server.lastIndexOf(':') + 1) + closed.getLocalPort());
		final GameForumActivity forum;
		try {
			KYPlatform.enterGameForum(game);
			forum = Flow.nextScreen(GameForumActivity.class);
			Flow.idleUntil(() -> view(forum, "library_layout_result").getVisibility() == View.VISIBLE);
		} finally {
			// Restored even when the wait fails, so other tests in the JVM do not inherit the dead
			// port.
			System.setProperty("ky.server", server);
		}
		// The retry runs with ky.server back at the real server, which is why it can fetch the
		// forum address.
		Flow.tap(forum, "library_btn_again");
		final WebView web = (WebView) view(forum, "library_wv_game_forum");
		Flow.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// Pattern.quote makes the fixed prefix literal, so its dots and question mark match
		// themselves; the password may be any run without an ampersand, and the sign must be
		// exactly 32 lowercase hex digits.
		assertTrue(url, url.matches(Pattern.quote(server + "/index.php?r=bbs/index&gameid=101&sdk_username=" + user
				+ "&sdk_password=") + "[^&]*&sdk_sign=[0-9a-f]{32}&sdk_plat=1"));
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(ResourceUtils.getId(activity, id));
	}
}
