/*
 * Drives the account dialogs on the started main screen, with each step followed by idle: password
 * and SMS login, registering, resetting a password, choosing an area code and logging out from
 * settings. All field helpers act on Robolectric's latest dialog, so when one dialog replaces
 * another they follow the new one. After each test, a dialog still open is closed, and tests that
 * log in call logout at the end so the next one starts with no session. The server creates the SMS
 * codes, which tests read back through smsCode.
 */
package com.jalvebex.miroro.lite.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.KvPreferences;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

import static com.jalvebex.miroro.lite.AppTest.idle;
import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account dialogs as LoginManager shows them on the started main screen: a user types and
 * taps, the stand-in server keeps the accounts and makes the SMS codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * The main screen is started anew for each test, and the side-menu checks read its drawer and
     * nickname.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = AppTest.startMain().get();
    }

    @After
    public void closeDialog() {
        // Closes a dialog left open by a test that failed partway. Otherwise the next test's
        // helpers would reach into it as the latest dialog.
        if (dialog() != null && dialog().isShowing()) {
            dialog().dismiss();
            idle();
        }
    }

    /**
     * Robolectric's most recently created dialog, which may be closed already.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T view(int id) {
        return dialog().findViewById(id);
    }

    private static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Each click is followed by idle, so the work the click posts runs before the next step reads
     * anything.
     */
    private static void click(int id) {
        view(id).performClick();
        idle();
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private DrawerLayout drawer() {
        return main.findViewById(R.id.drawer_layout);
    }

    @Test
    public void passwordLoginStoresTheSessionAndTheSideMenuFollows() {
        LoginManager.getInstance().showLogin();
        idle();
        Dialog login = dialog();
        type(R.id.edt_phone, "13800000001");
        type(R.id.edt_pwd, "123456");
        // The login button stays disabled until the agreement is ticked, even with both fields
        // filled in.
        assertFalse("login needs the agreement ticked", view(R.id.btn_login).isEnabled());
        click(R.id.tv_agreement);
        assertTrue(view(R.id.btn_login).isEnabled());
        click(R.id.btn_login);
        waitFor(() -> !login.isShowing());

        assertTrue(AppUtils.isLoggedIn());
        // The stored session is JSON whose user.uid identifies the account that logged in.
        assertEquals(10001, JSON.parseObject(KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN"))
                .getJSONObject("user").getLongValue("uid"));
        assertEquals("Luna", ((TextView) main.findViewById(R.id.tv_my_nickname)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.START));

        // showing the login again logs out first, and the side menu locks
        LoginManager.getInstance().showLogin();
        idle();
        assertFalse(AppUtils.isLoggedIn());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));
        click(R.id.btn_close);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheButtonWorksAgain() {
        LoginManager.getInstance().showLogin();
        idle();
        type(R.id.edt_phone, "13800000002");
        type(R.id.edt_pwd, "654321");
        click(R.id.tv_agreement);
        click(R.id.btn_login);
        // The server's error reaches the user as a toast. The dialog stays open and the button
        // takes clicks again, so the retry below works.
        waitFor(() -> "Wrong phone number or password".equals(toast()));
        assertFalse(AppUtils.isLoggedIn());
        assertTrue(dialog().isShowing());
        assertTrue(view(R.id.btn_login).isClickable());

        type(R.id.edt_pwd, "123456");
        click(R.id.btn_login);
        waitFor(AppUtils::isLoggedIn);
        // Logs out so that later tests start without a session.
        LoginManager.getInstance().logout();
    }

    @Test
    public void smsLoginWithTheServersCode() {
        LoginManager.getInstance().showLogin();
        idle();
        click(R.id.tv_fun_other2);
        // With an empty phone field, the send-code tap only shows the phone hint toast.
        type(R.id.edt_phone, "");
        click(R.id.tv_send_code);
        assertEquals(main.getString(R.string.mine_login_hint_input_phone), toast());

        type(R.id.edt_phone, "13800000003");
        click(R.id.tv_send_code);
        // The code exists only once the server has handled the request, so it is awaited before
        // being read.
        waitFor(() -> server().smsCode("13800000003") != null);
        type(R.id.edt_code, server().smsCode("13800000003"));
        click(R.id.tv_agreement);
        Dialog login = dialog();
        click(R.id.btn_login);
        waitFor(() -> !login.isShowing());
        assertTrue(AppUtils.isLoggedIn());
        assertEquals(10003, JSON.parseObject(KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN"))
                .getJSONObject("user").getLongValue("uid"));
        LoginManager.getInstance().logout();
    }

    @Test
    public void codeCountdownRunsFrom59ThenFreesTheButton() {
        // Puts virtual time in place of RxJava's computation scheduler, so the countdown moves
        // only when the test moves the clock. The wait triggers due actions until the first tick
        // shows "59s".
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            LoginManager.getInstance().showLogin();
            idle();
            click(R.id.tv_fun_other2);
            type(R.id.edt_phone, "13800000002");
            click(R.id.tv_send_code);
            waitFor(() -> {
                clock.triggerActions();
                return "59s".equals(text(R.id.tv_send_code));
            });
            assertFalse(view(R.id.tv_send_code).isEnabled());
            // 59 − 57 gives "2s". One more second then restores the send label and enables the
            // button, so the countdown never shows a label for 1s.
            clock.advanceTimeBy(57, TimeUnit.SECONDS);
            idle();
            assertEquals("2s", text(R.id.tv_send_code));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
            assertEquals(main.getString(R.string.mine_login_send_code), text(R.id.tv_send_code));
            assertTrue(view(R.id.tv_send_code).isEnabled());
            click(R.id.btn_close);
        } finally {
            // Restores the real schedulers even when an assertion above fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void registerWithTheServersCodeThenLogInByPassword() {
        LoginManager.getInstance().showLogin();
        idle();
        click(R.id.tv_fun_other1);
        type(R.id.edt_phone, "13900000001");
        click(R.id.tv_send_code);
        waitFor(() -> server().smsCode("13900000001") != null);
        type(R.id.edt_code, server().smsCode("13900000001"));
        // Next stays disabled until the agreement is ticked, even with phone and code filled in.
        assertFalse(view(R.id.btn_next).isEnabled());
        click(R.id.tv_agreement);
        click(R.id.btn_next);
        ViewFlipper steps = view(R.id.view_flipper);
        waitFor(() -> steps.getDisplayedChild() == 1);

        type(R.id.edt_nickname, "Nova");
        // Passwords of 5 and 21 characters each get the password_length toast and no account; the
        // 6-character "abcdef" is accepted below.
        for (String tooShortOrLong : new String[]{"12345", "123456789012345678901"}) {
            type(R.id.edt_pwd, tooShortOrLong);
            click(R.id.btn_register);
            assertEquals(main.getString(R.string.password_length), toast());
        }
        assertFalse(AppUtils.isLoggedIn());
        type(R.id.edt_pwd, "abcdef");
        ((RadioButton) view(R.id.rb_female)).setChecked(true);
        Dialog register = dialog();
        click(R.id.btn_register);
        waitFor(() -> !register.isShowing());
        // The new uid is read from the stored session, then used to look up on the server the
        // nickname and gender that were sent.
        long uid = JSON.parseObject(KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN"))
                .getJSONObject("user").getLongValue("uid");
        assertEquals("Nova", server().user(uid).getString("nickname"));
        assertEquals("female", server().user(uid).getString("gender"));

        // Showing the login again logs the new account out, so the password login below is a fresh
        // one.
        LoginManager.getInstance().showLogin();
        idle();
        assertFalse(AppUtils.isLoggedIn());
        type(R.id.edt_phone, "13900000001");
        type(R.id.edt_pwd, "abcdef");
        click(R.id.tv_agreement);
        click(R.id.btn_login);
        waitFor(AppUtils::isLoggedIn);
        assertEquals("Nova", ((TextView) main.findViewById(R.id.tv_my_nickname)).getText().toString());
        LoginManager.getInstance().logout();
    }

    @Test
    public void registeringAKnownPhoneOffersThePasswordLogin() {
        LoginManager.getInstance().showLogin();
        idle();
        click(R.id.tv_fun_other1);
        type(R.id.edt_phone, "13800000001");
        click(R.id.tv_send_code);
        // A phone that is already registered gets a SweetAlertDialog instead of a code. Confirming
        // it leads back to the password login form.
        waitFor(() -> dialog() instanceof SweetAlertDialog);
        assertEquals(main.getString(R.string.this_phonenum_hava_regist_1), text(R.id.zues_dialog_content));
        click(R.id.zues_dialog_confirm);
        assertNotNull(view(R.id.btn_login));
        assertEquals(View.VISIBLE, view(R.id.ll_pwd).getVisibility());
        click(R.id.btn_close);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        LoginManager.getInstance().showLogin();
        idle();
        click(R.id.tv_reset_pwd);
        type(R.id.edt_phone, "13800000004");
        click(R.id.tv_send_code);
        waitFor(() -> server().smsCode("13800000004") != null);
        type(R.id.edt_code, server().smsCode("13800000004"));
        click(R.id.btn_next);
        // The flipper's second child is the new-password step, reached only after the code is
        // accepted.
        ViewFlipper steps = view(R.id.view_flipper);
        waitFor(() -> steps.getDisplayedChild() == 1);
        type(R.id.edt_pwd, "secret99");
        Dialog reset = dialog();
        click(R.id.btn_reset);
        waitFor(() -> !reset.isShowing());

        // After the reset dialog closes, the fields are looked up in whichever dialog is now the
        // latest.
        type(R.id.edt_phone, "13800000004");
        type(R.id.edt_pwd, "secret99");
        click(R.id.tv_agreement);
        click(R.id.btn_login);
        waitFor(AppUtils::isLoggedIn);
        LoginManager.getInstance().logout();
    }

    @Test
    public void areaCodeChosenFromTheServersList() {
        LoginManager.getInstance().showLogin();
        idle();
        assertEquals("+86", text(R.id.tv_country_code));
        click(R.id.tv_country_code);
        // The area-code tap only records an intent, so the test builds AreaCodeActivity from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, started).setup().get();
        RecyclerView list = areas.findViewById(R.id.rv_areas);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        idle();
        assertTrue(areas.isFinishing());
        assertEquals("+852", text(R.id.tv_country_code));
        // The choice is stored as 852, then removed so that later tests see +86 again.
        assertEquals(852, KvPreferences.getDefault().getInt("DISK_CACHE_KEY_AREA_CODE", 0));
        KvPreferences.getDefault().remove2("DISK_CACHE_KEY_AREA_CODE").commit2();
        click(R.id.btn_close);
    }

    @Test
    public void logoutFromSettingsEndsTheSession() {
        // Quit in settings shows a confirm dialog, and btn_confirm is clicked in that latest
        // dialog.
        AppTest.login("13800000002", "123456");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        settings.findViewById(R.id.rl_content_quit).performClick();
        idle();
        click(R.id.btn_confirm);
        waitFor(() -> !AppUtils.isLoggedIn());
        // Logging out removes the stored session, locks the drawer and finishes settings.
        assertNull(KvPreferences.getDefault().getString("DISK_CACHE_KEY_LOGIN"));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));
        assertTrue(settings.isFinishing());
    }
}
