/*
 * Opens NoblePayActivity with a level-1 offer of two durations, paying by points or by WeChat, and
 * checks the activity's result and the server's records. The two durations are 1 month at 30.00 or
 * 3000 points and 3 months at 90.00 or 9000 points. open builds the intent after logging in,
 * payWith taps a pay-type row then the pay button, and confirm taps the latest dialog's confirm
 * button. The tests use pay-type row 2 for points and row 0 for WeChat. The WeChat answer is set
 * through WXAPIFactory.setPayResultForTest and cleared after each test.
 */
package tv.miroro.gaea.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.AppTest;
import com.jalvebex.miroro.lite.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.gaea.model.NobleParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

import static com.jalvebex.miroro.lite.AppTest.server;
import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The noble purchase, by points on the stand-in server and by cash through the pay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NoblePayActivityTest {

    @After
    public void weChatAbsent() {
        // Clears the WeChat result after every test, so a value one test sets cannot change the
        // next test's outcome.
        WXAPIFactory.setPayResultForTest(null);
    }

    /**
     * Builds one duration option whose name comes from its count, so item("3", ...) is named "3
     * months". Price and points stay strings, as ItemParam holds them.
     */
    private static NobleParam.ItemParam item(String count, String price, String points) {
        NobleParam.ItemParam item = new NobleParam.ItemParam();
        item.count = count;
        item.name = count + " months";
        item.price = price;
        item.points = points;
        return item;
    }

    /** Logs the user in and opens the purchase of noble level 1 for one or three months. */
    private static NoblePayActivity open(String phone, long uid) {
        AppTest.login(phone, "123456");
        NobleParam noble = new NobleParam();
        noble.level = "1";
        noble.productName = "Knight";
        noble.fromView = "12";
        noble.items = new ArrayList<>();
        // The order of the items is the order of the duration buttons: child 1 of
        // ll_product_duration_group is the 3-month item used in pointsBuyTheChosenDuration.
        noble.items.add(item("1", "30.00", "3000"));
        noble.items.add(item("3", "90.00", "9000"));
        PayUserParam user = new PayUserParam();
        user.uid = String.valueOf(uid);
        // The extras go under "userParam" and "nobleParam"; missingOrEmptyParamsClose shows what
        // happens when they are empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoblePayActivity.class)
                .putExtra("userParam", user).putExtra("nobleParam", noble);
        // setup() runs the activity through create, start and resume, so its views exist for the
        // clicks that follow.
        return Robolectric.buildActivity(NoblePayActivity.class, intent).setup().get();
    }

    private static void payWith(NoblePayActivity pay, int row) {
        ((ListView) pay.findViewById(R.id.pay_types)).getChildAt(row).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
    }

    private static void confirm() {
        // Assumes the last tap opened a dialog and that this dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.zues_dialog_confirm).performClick();
    }

    @Test
    public void pointsBuyTheChosenDuration() {
        NoblePayActivity pay = open("13800000004", 10004);
        ((ViewGroup) pay.findViewById(R.id.ll_product_duration_group)).getChildAt(1).performClick();
        ((ListView) pay.findViewById(R.id.pay_types)).getChildAt(2).performClick();
        // After choosing the 3-month child and pay-type row 2, the amount label shows 9000 through
        // gaea_point_bi, so the chosen duration sets the point price.
        assertEquals(pay.getString(R.string.gaea_point_bi, "9000"), ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        // The balance is read before paying so the deduction can be checked as a difference:
        // points - 9000 after the purchase.
        long points = server().user(10004).getLongValue("points");
        pay.findViewById(R.id.tv_pay).performClick();
        confirm();
        // Waits for the purchase to finish, because it completes only after the activity hears
        // back from the server.
        waitFor(pay::isFinishing);
        // On a points purchase the activity returns result code 666 and the chosen count, "3", as
        // payCount.
        assertEquals(666, shadowOf(pay).getResultCode());
        assertEquals("3", shadowOf(pay).getResultIntent().getStringExtra("payCount"));
        assertEquals(points - 9000, server().user(10004).getLongValue("points"));
        assertEquals("1", server().user(10004).getString("nobleLevel"));
    }

    @Test
    public void pointsRefusedWithoutEnoughPointsOfferRecharge() {
        NoblePayActivity pay = open("13800000001", 10001);
        payWith(pay, 2);
        // The first confirm dialog is kept so the wait below can tell the next SweetAlertDialog
        // apart from it.
        final Dialog ask = ShadowDialog.getLatestDialog();
        confirm();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog() != ask);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.zues_dialog_content);
        // The second dialog's content is the gaea_point_not_enough message.
        assertEquals(pay.getString(R.string.gaea_point_not_enough), content.getText().toString());
        assertEquals(0, server().user(10001).getLongValue("points"));
        // Confirming the not-enough dialog finishes this screen and starts PayActivity, the
        // recharge screen.
        confirm();
        assertTrue(pay.isFinishing());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void weChatAnswerComesBackByBroadcast() {
        // The WeChat answer of -1 is set before the screen opens, and the toast it produces below
        // is gaea_on_pay_failed.
        WXAPIFactory.setPayResultForTest(-1);
        NoblePayActivity pay = open("13800000002", 10002);
        // Counts payNotify requests now, so get(notices) below is the notice for this payment.
        final int notices = server().received("payNotify").size();
        payWith(pay, 0);
        // The WeChat call leaves a started intent on the application; the test waits for it before
        // taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building WXPayEntryActivity with that intent hands the answer back; the failure toast
        // then shows on the pay screen, which is a different activity.
        Robolectric.buildActivity(com.jalvebex.miroro.lite.wxapi.WXPayEntryActivity.class, answer).setup();
        waitFor(() -> pay.getString(R.string.gaea_on_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> orders = server().orders();
        // Takes the newest order as the last one in server().orders().
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("noble", order.getString("kind"));
        // No duration was tapped, so the order uses the first item's price, 30.00. payType 3 is
        // what the WeChat row records.
        assertEquals("30.00", order.getString("amount"));
        assertEquals(3, order.getIntValue("payType"));
        waitFor(() -> server().received("payNotify").size() > notices);
        // The notice sent for the -1 WeChat answer carries result "1".
        assertEquals("1", server().received("payNotify").get(notices).getString("result"));
    }

    @Test
    public void missingOrEmptyParamsClose() {
        // Empty items and a PayUserParam with no uid are enough for the screen to close.
        NobleParam empty = new NobleParam();
        empty.items = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoblePayActivity.class)
                .putExtra("userParam", new PayUserParam()).putExtra("nobleParam", empty);
        // Only create() runs, so the activity already marks itself finishing during creation.
        assertTrue(Robolectric.buildActivity(NoblePayActivity.class, intent).create().get().isFinishing());
    }
}
