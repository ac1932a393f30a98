/*
 * Reaches PayActivity as the main screen's recharge entry starts it, then checks the screen and
 * each way out of it. The checks cover the amount and pay types, WeChat when it is not installed,
 * and Alipay ending canceled or succeeding. They also cover the recharge dialog starting the same
 * screen, and the screen closing without a user. Pay-type row 0 is WeChat and row 1 is Alipay, as
 * checkoutShowsAmountAndPayTypes asserts. Alipay's outcome comes from
 * PayTask.setResultStatusForTest, which unpaid() clears after each test.
 */
package tv.miroro.gaea.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.view.dialog.RechargeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tv.miroro.gaea.model.PayTradeParam;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recharge checkout as the side menu's recharge entry opens it, paid through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void unpaid() {
        // Clears the Alipay status after every test so a success set in one test cannot reach the
        // next.
        PayTask.setResultStatusForTest(null);
    }

    /** Logs in, opens the side menu's recharge entry and starts the screen it asks for. */
    private static PayActivity openCheckout() {
        AppTest.login("13800000001", "123456");
        MainActivity main = AppTest.startMain().get();
        main.findViewById(R.id.ll_recharge).performClick();
        // The intent the side menu actually started is reused, so the checkout gets the extras
        // MainActivity put in it, such as fromView "13".
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, next).setup().get();
    }

    private static void payWith(PayActivity pay, int row) {
        ListView types = pay.findViewById(R.id.pay_types);
        types.getChildAt(row).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
    }

    @Test
    public void checkoutShowsAmountAndPayTypes() {
        PayActivity pay = openCheckout();
        // The checkout opened from the side menu starts at an amount of "0.00".
        assertEquals("0.00", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        ListView types = pay.findViewById(R.id.pay_types);
        // Exactly two pay types are listed, WeChat first and Alipay second.
        assertEquals(2, types.getCount());
        assertEquals(pay.getString(R.string.gaea_weixin), ((TextView) types.getChildAt(0).findViewById(R.id.tv_top)).getText().toString());
        assertEquals(pay.getString(R.string.gaea_ali_pay), ((TextView) types.getChildAt(1).findViewById(R.id.tv_top)).getText().toString());
    }

    @Test
    public void weChatReportsNotInstalled() {
        PayActivity pay = openCheckout();
        int orders = server().orders().size();
        payWith(pay, 0);
        // idle() runs queued main-thread work so the alert for a missing WeChat is showing before
        // it is read.
        AppTest.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(pay.getString(R.string.gaea_pay_wx_dlg_info_content), shadowOf(dialog).getMessage().toString());
        // The order count is unchanged, so no order is created when WeChat is reported as not
        // installed.
        assertEquals(orders, server().orders().size());
    }

    @Test
    public void alipayCreatesOrderAndEndsUnpaid() {
        PayActivity pay = openCheckout();
        // Counts payNotify requests first, so get(notices) below is this payment's notice.
        final int notices = server().received("payNotify").size();
        payWith(pay, 1);
        final String canceled = pay.getString(R.string.gaea_on_pay_canceled);
        // With no status set, Alipay ends with the canceled toast.
        waitFor(() -> canceled.equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = server().orders();
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals(1, order.getIntValue("payType"));
        // The order is made for the logged-in user 10001 and carries fromView "13" from the side
        // menu intent.
        assertEquals(10001, order.getLongValue("uid"));
        assertEquals("13", order.getString("fromView"));
        waitFor(() -> server().received("payNotify").size() > notices);
        // A canceled Alipay payment is reported with result "-1".
        assertEquals("-1", server().received("payNotify").get(notices).getString("result"));
        // After a cancel the checkout stays open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void alipaySuccessSetByTheTestIsPaid() {
        // The status is set before the checkout opens; with it the payment ends in the success
        // toast below.
        PayTask.setResultStatusForTest("9000");
        PayActivity pay = openCheckout();
        payWith(pay, 1);
        waitFor(pay::isFinishing);
        assertEquals(pay.getString(R.string.gaea_on_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(666, shadowOf(pay).getResultCode());
        // On success the result intent returns the incoming fromView as "_fromView", here "13".
        assertEquals("13", shadowOf(pay).getResultIntent().getStringExtra("_fromView"));
    }

    @Test
    public void rechargeDialogOpensTheCheckoutFromItsOwnView() {
        // A bare FragmentActivity is enough to host RechargeDialog, which is a dialog fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RechargeDialog.newInstance().show(host.getSupportFragmentManager(), "recharge");
        AppTest.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_recharge).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // The recharge dialog starts the same checkout with its own fromView, "58", rather than
        // the side menu's "13".
        assertEquals("58", next.<PayTradeParam>getParcelableExtra("tradeparam").fromView);
    }

    @Test
    public void missingUserCloses() {
        // A PayTradeParam with no user extra makes the checkout finish during setup().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("tradeparam", new PayTradeParam());
        assertTrue(Robolectric.buildActivity(PayActivity.class, intent).setup().get().isFinishing());
    }
}
