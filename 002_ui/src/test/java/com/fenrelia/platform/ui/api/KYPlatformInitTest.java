/*
 * Runs KYPlatform.init on the test application with a no-op event listener and fixed dynamic
 * params, pointing its requests at ExampleGameActivity.server, then checks isInitialize.
 */
package com.fenrelia.platform.ui.api;

import static org.junit.Assert.assertTrue;

import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;
import com.fenrelia.platform.ui.example.ExampleGameActivity;
import com.fenrelia.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Initialising the SDK with the shipped ky_platform config leaves it initialised. */
@RunWith(RobolectricTestRunner.class)
public class KYPlatformInitTest {

	@Test
	public void initWithShippedConfig() throws Exception {
		// init sends the startup statistics: to the stand-in, never to the real host.
		if (ExampleGameActivity.server == null) {
			ExampleGameActivity.server = new StandInServer(0);
		}
		// This is set before init so the startup requests use this server's base URL.
		System.setProperty("ky.server", ExampleGameActivity.server.getBaseUrl());
		// The listener ignores every event, because only the initialised flag is checked.
		KYPlatform.init(RuntimeEnvironment.getApplication(), (code, data) -> { }, new DynamicParamsProvider() {
			public String getRoleName() { return "hero"; }
			public int getServerId() { return 1; }
			public String createNewOrderId() { return "game1"; }
			public String getExtension1() { return ""; }
			public String getExtension2() { return ""; }
		});
		assertTrue(KYPlatform.isInitialize());
	}
}
