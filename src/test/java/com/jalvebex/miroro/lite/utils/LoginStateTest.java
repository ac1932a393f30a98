/*
 * Tests the saved login. A number registered with the code the server texted can log out and log
 * in again with the same password, landing on the same uid. A profile object written straight into
 * the key-value store reads back as a logged-in user with its uid and nickname. Each test starts
 * logged out.
 */
package com.jalvebex.miroro.lite.utils;

import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.view.mine.LoginCallback;
import com.jalvebex.miroro.lite.view.mine.LoginManager;
import com.jalvebex.miroro.lite.view.mine.LogoutCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The saved login as the app reads it back, and the password hashes of register and login. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    @Before
    public void loggedOut() {
        LoginManager.getInstance().logout();
    }

    @Test
    public void registeredPasswordLogsInAgainAfterLogout() {
        final String phone = "13900000077";
        // Both callbacks are empty because the test reads the code from the server rather than
        // from the answer.
        MiroroApi.sendSms(phone, StatusCodes.smsRegister, 86, new DefaultKSHttpCallback() {
            @Override
            public void onResultWithCode(String raw, int code, String message) {
            }

            @Override
            public void onResultWithData(String raw, String message, String data) {
            }
        });
        // The server keeps the code it sent for each phone, so registering needs no real SMS.
        waitFor(() -> server().smsCode(phone) != null);
        // as RegisterDialog sends it
        MiroroApi.register(phone, server().smsCode(phone), Md5Utils.md5("secret7"), "Neo", "male", 86,
                new LoginCallback());
        // LoginCallback saves the login when the answer arrives, which is what makes isLoggedIn
        // true.
        waitFor(AppUtils::isLoggedIn);
        long uid = AppUtils.getLoginUid();
        assertEquals("Neo", server().user(uid).getString("nickname"));
        assertEquals("Neo", AppUtils.getNickname());

        MiroroApi.logout(new LogoutCallback());
        waitFor(() -> !AppUtils.isLoggedIn());
        // -1 is what getLoginUid gives when no login is saved.
        assertEquals(-1, AppUtils.getLoginUid());

        // as LoginDialog sends it
        AppTest.login(phone, "secret7");
        // Getting the same uid means the login found the registered account. That shows register's
        // Md5Utils hash and login's MD5Digest hash of the password agree.
        assertEquals(uid, AppUtils.getLoginUid());
    }

    @Test
    public void profileSavedAsObjectReadsBackAsLoggedIn() {
        UserFullVo full = new UserFullVo();
        full.token = "t1";
        full.user = new UserVo();
        full.user.uid = 42;
        full.user.nickname = "Ann";
        // The profile and the token go in one commit under the key that AppUtils reads back, as
        // the three asserts below confirm.
        KvPreferences.getDefault().put("DISK_CACHE_KEY_LOGIN", full).put("token", full.token).commit2();
        assertTrue(AppUtils.isLoggedIn());
        assertEquals(42, AppUtils.getLoginUid());
        assertEquals("Ann", AppUtils.getNickname());
    }
}
