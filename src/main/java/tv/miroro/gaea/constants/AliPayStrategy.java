/*
 * Pays through Alipay in three steps. pay asks the server to create an order on channel 1, and
 * startAlipay pulls the order string out of the reply and runs the Alipay SDK on a worker thread.
 * handleResult then turns the SDK result status into PayCallback events on the UI thread.
 * setActivity must be called before pay, because order creation reads the pay config from the
 * activity and the SDK task is built with it. The callback field is shared by every step, and each
 * event is guarded by a null check on it.
 */
package tv.miroro.gaea.constants;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.model.AlipayResult;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.Logger;

/**
 * 支付宝支付
 */

public class AliPayStrategy implements PayHandler {

    private Activity activity;
    private PayCallback callback;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(final AppPayParam baseParam, final PayProductParam param, final PayTradeParam tradeParam, final PayUserParam userParam, final PayCallback callback) {
        // Kept in the field because startAlipay and handleResult report through it after the
        // server reply arrives.
        this.callback = callback;
        // Channel 1 tells the server which payment method the order is for; every event below
        // reports the same 1.
        int payChannel = 1;
        PayApi.createOrder(baseParam, param, tradeParam, userParam, PayConfigs.getPayConfig(activity), payChannel, new ReportCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String raw, JSONObject obj) {
                // A null body, a non-zero code, empty data or a request failure all end the same
                // way, as failure (1, 0), and onPayStart is never called.
                if (obj == null) {
                    if (callback != null) {
                        callback.onPayFailure(1, 0);
                    }
                } else {
                    int code = obj.optInt("code", -1);
                    String data = obj.optString("data", "");
                    // Only a reply such as {"code":0,"data":"..."} with non-empty data goes on;
                    // {"code":2} or a missing code (read as -1) fails.
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        startAlipay(data);
                    } else {
                        if (callback != null) {
                            callback.onPayFailure(1, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callback != null) {
                    callback.onPayFailure(1, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        activity = null;
        callback = null;
    }

    /**
     * The data string is itself JSON whose alipayPackage entry is the order string handed to the
     * SDK.
     */
    private void startAlipay(String info) {
        AppLogger.debugLog("PayStrategy 服务器返回的订单信息 " + info);
        String orderInfo = "";
        try {
            JSONObject orderObj = new JSONObject(info);
            // getString throws when the key is missing; the catch leaves orderInfo empty, so the
            // check below reports failure.
            orderInfo = orderObj.getString("alipayPackage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.onPayFailure(1, 0);
            }
            return;
        } else {
            if (callback != null) {
                // onPayStart fires only once a non-empty order string exists, just before the SDK
                // is launched.
                callback.onPayStart();
            }
        }
        AppLogger.debugLog("PayStrategyAli pay orderinfo:" + orderInfo);
        final String payInfo = orderInfo;

        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on its own thread
        // rather than the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                handleResult(result);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleResult(final String result) {
        Logger.debug("PayStrategy", "result = " + result);
        // Called from the worker thread, so events are posted to the UI thread before the callback
        // is touched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlipayResult ret = new AlipayResult(result);
                // AlipayResult parses the raw string; status 6001 maps to cancel, 6002 to failure
                // -2, 8000 to pending, 9000 to success, and anything else to failure -1.
                if ("6001".equals(ret.resultStatus)) {
                    if (callback != null) {
                        callback.onPayCancel(1);
                    }
                } else if ("6002".equals(ret.resultStatus)) {
                    if (callback != null) {
                        callback.onPayFailure(1, -2);
                    }
                } else if ("8000".equals(ret.resultStatus)) {
                    if (callback != null) {
                        callback.onPayPending();
                    }
                } else if ("9000".equals(ret.resultStatus)) {
                    if (callback != null) {
                        callback.onPaySuccess(1);
                    }
                } else {
                    if (callback != null) {
                        callback.onPayFailure(1, -1);
                    }
                }
            }
        });
    }
}
