/*
 * Pays with a prepaid card in two server rounds. pay creates a Shenzhou order, and startPayDialog
 * opens ShenzhouPayDlg for result with the returned bill. onActivityResult reads the card serial,
 * password, bill and type back, and submitCredentials sends them along with the stored base, trade
 * and user params. The host must forward onActivityResult to this handler, since it is the only
 * path to the second round. Failures in the order round are reported with channel 1 and those
 * after the dialog with channel 4.
 */
package tv.miroro.gaea.constants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvebex.miroro.http.ReportCallback;

import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.ui.ShenzhouPayDlg;

/**
 * 神州付
 */

public class ShenzhouPayStrategy implements PayHandler {

    private Activity activity;
    private PayHandler.PayCallback callback;
    /**
     * These three are saved in pay and reused by submitCredentials, so they must stay set until
     * the card round finishes; release does not clear them.
     */
    private PayTradeParam tradeParam;
    private PayUserParam userParam;
    private AppPayParam baseParam;

    /**
     * Filled from the dialog result in onActivityResult and read only by submitCredentials.
     */
    private String sn;
    private String password;
    private String bill;
    /**
     * Card type returned by the card dialog, "0" until set
     */
    private String payType = "0";

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(final AppPayParam param, PayProductParam payProductParam, PayTradeParam tradeParam, PayUserParam userParam, final PayHandler.PayCallback payCallback) {
        this.callback = payCallback;
        this.baseParam = param;
        this.tradeParam = tradeParam;
        this.userParam = userParam;
        // Unlike the other handlers, this order call passes no pay config or channel number.
        PayApi.createShenzhouOrder(param, payProductParam, tradeParam, userParam, new ReportCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String raw, JSONObject obj) {
                if (obj == null) {
                    // This round reports through the payCallback argument captured by the closure,
                    // not through the field.
                    if (payCallback != null) {
                        payCallback.onPayFailure(1, 0);
                    }
                } else {
                    int code = obj.optInt("code", -1);
                    String data = obj.optString("data", "");
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        startPayDialog(data);
                    } else {
                        if (payCallback != null) {
                            payCallback.onPayFailure(1, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (payCallback != null) {
                    payCallback.onPayFailure(1, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 is the request code startPayDialog uses; any other code is ignored here.
        if (requestCode == 10086) {
            // 0 is Activity.RESULT_CANCELED, so backing out of the dialog reports cancel on
            // channel 4.
            if (resultCode == 0) {
                if (callback != null) {
                    callback.onPayCancel(4);
                }
            } else if (data == null || data.getExtras() == null) {
                if (callback != null) {
                    callback.onPayFailure(4, -1);
                }
            } else {
                sn = data.getExtras().getString("strsn");
                password = data.getExtras().getString("strpass");
                bill = data.getExtras().getString("bill");
                // Bundle.getString returns null for a missing extra, so payType can become null
                // here.
                payType = data.getExtras().getString("strtype");
                // Serial and password must both be non-empty; bill and payType are passed on
                // without a check.
                if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(password)) {
                    submitCredentials();
                } else {
                    if (callback != null) {
                        callback.onPayFailure(4, -1);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        activity = null;
        this.callback = null;
    }


    private void startPayDialog(String data) {
        Intent intent = new Intent(activity, ShenzhouPayDlg.class);
        Bundle bundle = new Bundle();
        bundle.putString("bill", data);
        intent.putExtras(bundle);
        // The result comes back through onActivityResult with request code 10086.
        activity.startActivityForResult(intent, 10086);
    }

    private void submitCredentials() {
        PayApi.submitShenzhouCard(bill, sn, password, payType, baseParam, tradeParam, userParam, new ReportCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String raw, JSONObject obj) {
                if (obj == null) {
                    if (callback != null) {
                        callback.onPayFailure(4, -1);
                    }
                } else {
                    // The code is read as a string, so a numeric 200 in the reply still compares
                    // equal as "200".
                    String code = obj.optString("code", "");
                    handleResultCode(code);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callback != null) {
                    callback.onPayFailure(4, -1);
                }
            }
        });
    }

    /**
     * Maps the submit reply code: "200" to success, "107" or "104" to failure 2, "915" to failure
     * 1, and any other code, including a missing one, to failure -1.
     */
    private void handleResultCode(String code) {
        if ("200".equals(code)) {
            if (callback != null) {
                callback.onPaySuccess(4);
            }
        } else if ("107".equals(code) || "104".equals(code)) {
            if (callback != null) {
                callback.onPayFailure(4, 2);
            }
        } else if ("915".equals(code)) {
            if (callback != null) {
                callback.onPayFailure(4, 1);
            }
        } else {
            if (callback != null) {
                callback.onPayFailure(4, -1);
            }
        }
    }
}
