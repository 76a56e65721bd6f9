/*
 * Checks the login-storage contract with Robolectric. MUtil.saveUserData writes the login result,
 * phone number and password into SpUtils under fixed keys. MUtil.getSession builds a cookie pair
 * from the stored session_ID. SpUtils.clearLocalSharedPreferences removes the login but keeps the
 * first-launch flag. A second test checks that each call to MUtil.getBleReportPath yields a fresh
 * path that can be created.
 */
package com.obvera.mh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvera.mh.model.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void loginIsStoredUnderTheKeysStartupReadsAndLogoutClearsIt() {
        // getSession gives null while no session_ID is stored, and gives null again once the store
        // is cleared at the end.
        assertNull(MUtil.getSession());

        LoginResult.Data data = new LoginResult.Data();
        // user_id is an int, yet it is read back below as the string "10001" under main_user_id,
        // so saveUserData stores it as text.
        data.user_id = 10001;
        data.is_inited = true;
        data.zc_username = "zc-user";
        data.zc_password = "zc-pass";
        // saveUserData takes no session, so the id is put directly; getSession then returns it
        // prefixed as "session_id=abc123".
        SpUtils.put("session_ID", "abc123");
        SpUtils.put("is_not_first_launch", true);
        MUtil.saveUserData(data, "13800000000", "secret");

        // StartPageActivity and LoginFragment read these back.
        assertEquals("10001", SpUtils.get("main_user_id", ""));
        assertEquals("zc-user", SpUtils.get("zc_username", ""));
        assertEquals("zc-pass", SpUtils.get("zc_password", ""));
        assertEquals("13800000000", SpUtils.get("username", ""));
        assertEquals("secret", SpUtils.get("password", ""));
        assertEquals("session_id=abc123", MUtil.getSession());

        SpUtils.clearLocalSharedPreferences();
        assertNull(MUtil.getSession());
        assertEquals("", SpUtils.get("zc_username", ""));
        // Login keys fall back to their defaults after the clear, but the first-launch flag keeps
        // its true value.
        assertTrue(SpUtils.get("is_not_first_launch", false));
    }

    @Test
    public void eachNightsReportGetsItsOwnFile() {
        String first = MUtil.getBleReportPath(RuntimeEnvironment.getApplication());
        String second = MUtil.getBleReportPath(RuntimeEnvironment.getApplication());
        assertNotEquals(first, second);
        // A true result shows the generated path can be created in the Robolectric application's
        // storage.
        assertTrue(FileUtils.createFileByDeleteOldFile(first));
    }
}
