/*
 * Checks that a user set as current is written to external storage and comes back unchanged as the
 * latest user, while the stored file keeps the password out of plain text.
 */
package com.fenrelia.platform.core.internal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.internal.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

	@Test
	public void currentUserIsSavedAndReadBackAsLatest() {
		// UserManager writes accounts to external storage, so the storage must read as mounted
		// before the user is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserManager.getInstance().setCurrentUser(new User("u1001", "Tester", "secret9", User.REGISTED_USER));

		User latest = UserManager.getInstance().getLatestUserData();
		assertEquals("u1001", latest.getUserName());
		assertEquals("Tester", latest.getNickName());
		assertEquals("secret9", latest.getPassword());
		// The file on the SD card does not hold the password as plain text.
		byte[] stored = FileUtil.readFile(UserManager.USER_DATA_PATH + "u1001.ud");
		assertFalse(new String(stored).contains("secret9"));
	}
}
