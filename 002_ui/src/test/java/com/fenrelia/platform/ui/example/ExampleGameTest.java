/*
 * Starts the example game with no signed-in account and checks that the user in event 1 is not
 * registered.
 */
package com.fenrelia.platform.ui.example;

import static org.junit.Assert.assertEquals;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.ui.Flow;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game on a new device: the sign-on stand-in has no account, so the SDK makes a
 * guest account and the game gets event 1 with that user.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

	@Test
	public void newDeviceEntersAsGuest() {
		Flow.startGame();
		// Index 1 of the pair from awaitEvent is the bundle; its extra_user holds the user the SDK
		// made.
		User user = (User) ((Bundle) Flow.awaitEvent(1)[1]).getSerializable("extra_user");
		assertEquals(false, user.isRegistered());
	}
}
