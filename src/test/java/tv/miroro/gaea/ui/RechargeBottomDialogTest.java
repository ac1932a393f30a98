/*
 * Shows RechargeBottomDialog with a balance of "120", a minimum of 100 coins and a list of
 * amounts, then pays through QQ. payByQq chooses QQ from a popup, taps recharge and builds
 * WXPayEntryActivity with the intent the QQ call started, which carries the answer back. The QQ
 * answer comes from OpenApiFactory.setPayResultForTest, which qqAbsent() clears after each test.
 */
package tv.miroro.gaea.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.wxapi.WXPayEntryActivity;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.RechargeItem;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recharge sheet: amounts from at least the minimum, paid by QQ through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeBottomDialogTest {

    @After
    public void qqAbsent() {
        // Clears the QQ answer after every test so one test's result cannot reach the next.
        OpenApiFactory.setPayResultForTest(null);
    }

    private static ArrayList<RechargeItem> items(int... amounts) {
        ArrayList<RechargeItem> items = new ArrayList<>();
        for (int amount : amounts) {
            RechargeItem item = new RechargeItem();
            item.amount = amount;
            // The price is the amount divided by 10 with integer division: 100 gives "10" and 980
            // gives "98".
            item.price = String.valueOf(amount / 10);
            items.add(item);
        }
        return items;
    }

    /** Logs in and shows the sheet as a room would, with a balance of 120 and 100 coins at least. */
    private static RechargeBottomDialog show(ArrayList<RechargeItem> items) {
        AppTest.login("13800000003", "123456");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayUserParam user = new PayUserParam();
        user.uid = "10003";
        RechargeBottomDialog sheet = RechargeBottomDialog.newInstance("120", items, 100, "1003",
                "{\"_fromView\":\"16\",\"_fromPos\":\"34\"}", user);
        sheet.show(host.getSupportFragmentManager(), "recharge");
        // idle() lets the fragment transaction run, so getDialog() and its views exist when the
        // caller reads them.
        AppTest.idle();
        return sheet;
    }

    private static String text(RechargeBottomDialog sheet, int id) {
        return ((TextView) sheet.getDialog().findViewById(id)).getText().toString();
    }

    /** Picks QQ from the pay types, taps recharge and hands the answer QQ opens back to the app. */
    private static void payByQq(RechargeBottomDialog sheet) {
        sheet.getDialog().findViewById(R.id.tv_recharge_type).performClick();
        // The pay-type choice is shown in a popup window; its tv_2 row is QQ, as the next line
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_2).performClick();
        assertEquals(sheet.getString(R.string.gaea_qq), text(sheet, R.id.tv_recharge_type));
        sheet.getDialog().findViewById(R.id.tv_torecharge).performClick();
        // The QQ call leaves a started intent on the application; the helper waits for it before
        // taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WXPayEntryActivity is built with the QQ answer too, so both pay services return through
        // the same entry screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    private static JSONObject lastOrder() {
        List<JSONObject> orders = server().orders();
        return orders.get(orders.size() - 1);
    }

    @Test
    public void qqCancelComesBackByBroadcastAndCancelsTheOrder() {
        OpenApiFactory.setPayResultForTest(-1);
        // 60 is below the minimum of 100, so the list starts with an amount the sheet should not
        // choose.
        RechargeBottomDialog sheet = show(items(60, 100, 300, 980));
        assertEquals(sheet.getString(R.string.gaea_balance_cout, "120"), text(sheet, R.id.tv_count));
        // The chosen recharge is 100 coins for "10", so the 60 entry was skipped and the minimum
        // was taken.
        assertEquals(sheet.getString(R.string.gaea_recharge_cout, "100", "10"), text(sheet, R.id.tv_recharge_count));
        payByQq(sheet);
        waitFor(() -> sheet.getString(R.string.gaea_on_pay_canceled).equals(ShadowToast.getTextOfLatestToast()));
        // The order becomes "canceled" only after the toast, so this needs its own wait.
        waitFor(() -> "canceled".equals(lastOrder().getString("state")));
        assertEquals(100, lastOrder().getIntValue("coins"));
        assertEquals("10.00", lastOrder().getString("amount"));
        // The order records 100 coins, 10.00 and payType 11 for QQ.
        assertEquals(11, lastOrder().getIntValue("payType"));
    }

    @Test
    public void qqSuccessSetByTheTestIsPaid() {
        OpenApiFactory.setPayResultForTest(0);
        RechargeBottomDialog sheet = show(items(100, 300, 980));
        payByQq(sheet);
        waitFor(() -> sheet.getString(R.string.gaea_on_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a success answer the order is still "paying" on the server.
        assertEquals("paying", lastOrder().getString("state"));
    }

    @Test
    public void tooFewAmountsLeaveNothingToPay() {
        // With only 100 and 300 listed, tapping recharge creates no new order.
        RechargeBottomDialog sheet = show(items(100, 300));
        int orders = server().orders().size();
        sheet.getDialog().findViewById(R.id.tv_torecharge).performClick();
        AppTest.idle();
        assertEquals(orders, server().orders().size());
    }
}
