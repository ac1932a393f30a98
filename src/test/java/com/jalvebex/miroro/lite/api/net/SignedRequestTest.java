/*
 * Tests requests as MiroroApi sends them to the test server. Every host getter must resolve to the
 * saved base URL, and a request made after login must carry token, uid, time and signature fields.
 * A 401 answer must clear the login and show the login dialog. A 602 answer is retried once after
 * the clock is read again, and a second 602 reaches the caller. Answer records the code the app's
 * callback got and waits for it, and each test starts logged out.
 */
package com.jalvebex.miroro.lite.api.net;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.mine.LoginDialog;
import com.jalvebex.miroro.lite.view.mine.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Requests as MiroroApi sends them: the Custom host set, signing with the token, 401 and 602 answers. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    /**
     * The path the server is told to fail with 602 in the retry test.
     */
    private static final String SUBSCRIBE = "api/subscriber/subscribe.htm";

    /** The code the app's callback was handed, 0 for success. */
    static class Answer extends DefaultKSHttpCallback {
        /**
         * Volatile because it is set on a network thread and polled by waitFor on the test thread.
         * Null means no answer has come yet.
         */
        volatile Integer code;

        @Override
        public void onResultWithData(String raw, String message, String data) {
            // 0 marks success, which keeps it apart from every HTTP or app error code.
            code = 0;
        }

        @Override
        public void onResultWithCode(String raw, int httpCode, String message) {
            code = httpCode;
        }

        Answer await() {
            // Fails the test after 30 s if neither callback has run.
            waitFor(() -> code != null);
            return this;
        }
    }

    @Before
    public void loggedOut() {
        // Runs before each test so a login left by an earlier test does not carry over.
        LoginManager.getInstance().logout();
    }

    @Test
    public void customSetPointsEveryHostAtSavedBase() {
        List<String> hosts = Arrays.asList(ServerConfig.getApiHost(), ServerConfig.getBeeHost(),
                ServerConfig.getWebHost(), ServerConfig.getChatHost(), ServerConfig.getStatHost(),
                ServerConfig.getPayHost(), ServerConfig.getJaHost(), ServerConfig.getLuckHost(),
                ServerConfig.getLiteApiHost());
        // All nine getters must equal the one base URL, since TestApp saved the Custom set
        // pointing there.
        assertEquals(Collections.nCopies(hosts.size(), server().baseUrl()), hosts);
    }

    @Test
    public void signedRequestCarriesTokenAfterLogin() {
        AppTest.login("13800000001", "123456");
        MiroroApi.sendFeedback("slow stream");
        waitFor(() -> !server().received("feedback").isEmpty());
        JSONObject sent = server().received("feedback").get(0);
        assertEquals(AppUtils.getToken(), sent.getString("token"));
        // 10001 is the uid the server holds for this phone number. It is also the follower checked
        // in the 602 test.
        assertEquals(Long.valueOf(10001), sent.getLong("viewerUid"));
        assertNotNull(sent.getString("_t"));
        assertNotNull(sent.getString("_sign"));
    }

    @Test
    public void answer401ClearsTokenAndAsksToLogIn() {
        // Starts an activity so the login dialog has a screen to appear on.
        Robolectric.buildActivity(Activity.class).setup();
        AppTest.login("13800000001", "123456");
        // the server ends the session behind the app's back
        Answer logout = new Answer();
        MiroroApi.logout(logout);
        logout.await();

        Answer answer = new Answer();
        MiroroApi.subscribe("1002", 10002, answer);
        // The 401 reaches the caller as its code, and by then the app has already cleared the
        // token, as the next lines check.
        assertEquals(401, (int) answer.await().code);
        assertEquals("", AppUtils.getToken());
        assertFalse(AppUtils.isLoggedIn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
    }

    @Test
    public void answer602ResetsClockAndIsSentOnceMore() {
        AppTest.login("13800000001", "123456");
        int clockReads = server().received("timestamp").size();
        // With a count of 1, only the first try gets 602, so the app's one retry succeeds. Further
        // down, a count of 2 covers both the try and its retry.
        server().answerNext(SUBSCRIBE, 602, 1);
        Answer answer = new Answer();
        MiroroApi.subscribe("1003", 10003, answer);
        assertEquals(0, (int) answer.await().code);
        // Shows the retried request reached the server and took effect, because user 10001 now
        // follows 10003.
        assertTrue(server().follows(10001).contains(10003L));
        // the clock was reset and read again from the lite API host (a request of the app's own may
        // read it at the same moment)
        assertTrue(server().received("timestamp").size() > clockReads);

        // only once: a second 602 in a row reaches the caller
        server().answerNext(SUBSCRIBE, 602, 2);
        // Both the try and its single retry get 602, so the callback is handed 602.
        Answer again = new Answer();
        MiroroApi.subscribe("1003", 10003, again);
        assertEquals(602, (int) again.await().code);
    }
}
