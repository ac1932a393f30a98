/*
 * Pays through WeChat on channel 3. setActivity creates and registers the WeChat API object under
 * the static appId and registers a local receiver. pay asks the server for an order, and
 * startWxPay builds a PayReq from the reply and sends it. The outcome arrives as a local broadcast
 * tagged with method 3, which the receiver turns into PayCallback events. setConfig must run
 * before setActivity, because the API object is created with the appId current at that moment;
 * release unregisters the receiver and clears the API object.
 */
package tv.miroro.gaea.constants;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.WeChatConfig;

/**
 * 微信支付
 */

public class WeChatPayStrategy implements PayHandler {


    /**
     * Shared by every instance. It is used to register the API and as the appId of each PayReq.
     */
    public static String appId = "YOUR_WECHAT_APP_ID";

    /**
     * Goes into each PayReq as partnerId.
     */
    public static String partnerId = "YOUR_WECHAT_PARTNER_ID";

    /**
     * A null config is ignored; otherwise appId and partnerId are replaced together.
     */
    public static void setConfig(WeChatConfig config) {
        if (config != null) {
            WeChatPayStrategy.appId = config.appId;
            WeChatPayStrategy.partnerId = config.partnerId;
        }
    }

    private Activity activity;
    private PayHandler.PayCallback callback;
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
    private BroadcastReceiver receiver;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        // Built from the application context and registered under the current appId before any
        // request is sent.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WeChatPayStrategy.appId);
        wxApi.registerApp(WeChatPayStrategy.appId);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int kaspayMethod = intent.getIntExtra("kaspay_method", -1);
                // Only broadcasts tagged with kaspay_method 3 are handled; the same actions tagged
                // 11 are left to the QQ wallet handler.
                if (kaspayMethod == 3 && !TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.kascendpay.success":
                            AppLogger.debugLog("PayStrategyKASPAY_SUCCESS");
                            if (callback != null) {
                                callback.onPaySuccess(3);
                            }
                            break;
                        case "com.kascendpay.failed":
                            AppLogger.debugLog("PayStrategyKASPAY_FAILED");
                            if (callback != null) {
                                callback.onPayFailure(3, -1);
                            }
                            break;
                        case "com.kascendpay.canceled":
                            AppLogger.debugLog("PayStrategyKASPAY_CANCELED");
                            if (callback != null) {
                                callback.onPayCancel(3);
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kascendpay.success");
        filter.addAction("com.kascendpay.failed");
        filter.addAction("com.kascendpay.canceled");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void pay(final AppPayParam baseParam, final PayProductParam param, final PayTradeParam tradeParam, final PayUserParam userParam, final PayCallback callback) {
        this.callback = callback;
        // Channel 3 selects WeChat on the server, while failures in this round are reported with
        // channel 1.
        PayApi.createOrder(baseParam, param, tradeParam, userParam, PayConfigs.getPayConfig(activity), 3, new ReportCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String raw, JSONObject obj) {
                AppLogger.debugLog("PayStrategy 请求服务器" + raw);
                if (obj == null) {
                    if (callback != null) {
                        callback.onPayFailure(1, 0);
                    }
                } else {
                    int code = obj.optInt("code", -1);
                    String data = obj.optString("data", "");
                    // Needs code 0 and non-empty data; anything else, a null body or a request
                    // failure gives failure (1, 0).
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        startWxPay(data);
                    } else {
                        if (callback != null) {
                            callback.onPayFailure(1, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                AppLogger.debugLog("JSInterface 支付" + msg);
                if (callback != null) {
                    callback.onPayFailure(1, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debugLog("JSInterface onActivityResult返回了" + requestCode);
    }

    @Override
    public void release() {
        // The null check lets release run twice without unregistering through a cleared activity.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        activity = null;
        callback = null;
        wxApi = null;
    }

    /**
     * The first missing key throws and ends reading, so later fields keep their empty defaults;
     * the request is still built and sent.
     */
    private void startWxPay(String info) {
        String appid = "", tradePackage = "", sign = "", noncestr = "", timestamp = "";
        try {
            JSONObject orderObj = new JSONObject(info);
            // The "tenpayPrepayid" value is held in appid and goes to req.prepayId. req.appId takes the
            // static app id instead.
            appid = orderObj.getString("tenpayPrepayid");
            tradePackage = orderObj.getString("tenpayPackage");
            sign = orderObj.getString("tenpaySign");
            noncestr = orderObj.getString("noncestr");
            timestamp = orderObj.getString("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
        req.appId = WeChatPayStrategy.appId;
        req.partnerId = WeChatPayStrategy.partnerId;
        req.prepayId = appid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        // The package value is prefixed with "Sign=", so a tenpayPackage of "abc" becomes
        // "Sign=abc".
        req.packageValue = "Sign=" + tradePackage;
        req.sign = sign;
        // onPayStart fires before the request goes out, whatever sendReq returns; the result
        // arrives later through the receiver.
        if (callback != null) {
            callback.onPayStart();
        }
        wxApi.sendReq(req);
    }
}
