/*
 * Pays through the QQ wallet open API on channel 11. pay creates a server order, and
 * sendPayRequest fills an open-API pay request from the reply and sends it. The outcome comes back
 * as a local broadcast, which the receiver registered in setActivity turns into PayCallback
 * events. setActivity must run before pay, since it builds the api used by sendPayRequest and
 * registers the receiver. The static appId, replaced by setConfig, is read when setActivity builds
 * the api, so setConfig has to come first to take effect.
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

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayConfigs;
import tv.miroro.gaea.PayHandler;
import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.QPayConfig;
import tv.miroro.zues.utils.Logger;

/**
 * QQ钱包支付服务
 */

public class QPayStrategy implements PayHandler {

    /**
     * Shared by every instance. It is used to build the api, as the fallback when the reply has no
     * qpayAppId, and in the callback scheme.
     */
    public static String appId = "YOUR_QQ_APP_ID";

    /**
     * A null config is ignored and the current appId stays.
     */
    public static void setConfig(QPayConfig config) {
        if (config != null) {
            QPayStrategy.appId = config.appId;
        }
    }

    private Activity activity;
    private PayCallback callback;
    /**
     * Created in setActivity and used by sendPayRequest; pay before setActivity leaves it null.
     */
    private com.tencent.mobileqq.openpay.api.IOpenApi api;
    private BroadcastReceiver receiver;

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        // The api is bound to whatever appId holds at this moment; later setConfig calls do not
        // reach it.
        api = com.tencent.mobileqq.openpay.api.OpenApiFactory.getInstance(activity, appId);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int kaspayMethod = intent.getIntExtra("kaspay_method", -1);
                // Only broadcasts tagged with kaspay_method 11 are handled. The same three actions
                // tagged 3 belong to the WeChat handler, and untagged ones read as -1 and are
                // ignored.
                if (kaspayMethod == 11 && !TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.kascendpay.success":
                            Logger.debug("QPayStrategy", "KASPAY_SUCCESS");
                            if (callback != null) {
                                callback.onPaySuccess(11);
                            }
                            break;
                        case "com.kascendpay.failed":
                            Logger.debug("QPayStrategy", "KASPAY_FAILED");
                            if (callback != null) {
                                callback.onPayFailure(11, -1);
                            }
                            break;
                        case "com.kascendpay.canceled":
                            Logger.debug("QPayStrategy", "KASPAY_CANCELED");
                            if (callback != null) {
                                callback.onPayCancel(11);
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
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app through
        // it arrive here.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void pay(final AppPayParam baseParam, final PayProductParam param, final PayTradeParam tradeParam, final PayUserParam userParam, final PayCallback payCallback) {
        this.callback = payCallback;
        // Channel 11 selects QQ wallet on the server; any failure up to sending the request is
        // reported as (11, 0).
        PayApi.createOrder(baseParam, param, tradeParam, userParam, PayConfigs.getPayConfig(activity), 11, new ReportCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String raw, JSONObject obj) {
                if (obj == null) {
                    if (callback != null) {
                        callback.onPayFailure(11, 0);
                    }
                } else {
                    Logger.debug("QPayStrategy", obj.toString());
                    int code = obj.optInt("code", -1);
                    String data = obj.optString("data", "");
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        // The trade number goes along to become the request's serial number.
                        sendPayRequest(tradeParam.tradeNo, data);
                    } else {
                        if (callback != null) {
                            callback.onPayFailure(11, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                if (callback != null) {
                    callback.onPayFailure(11, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        // The null check lets release run twice: the second call skips the unregister, which would
        // otherwise need the already cleared activity.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        activity = null;
        callback = null;
        api = null;
    }

    /**
     * Fields start from defaults. If orderInfo is not valid JSON, the catch keeps them, leaving
     * tokenId, nonce, bargainorId and sig null, and the checkParams test below decides the
     * outcome.
     */
    private void sendPayRequest(String payOrder, String orderInfo) {
        String curAppId = appId, qPayTokenId = null, qPayPubAcc = "", qPayPubAccHint = "", qPayNonce = null, qPayBargainorId = null, qPaySig = null;
        String qPaySigType = "HMAC-SHA1";
        long qPayTimeStamp = 0L;
        try {
            JSONObject retObj = new JSONObject(orderInfo);
            // optString and optLong return the given fallback when a key is missing, so a partial
            // reply still fills every field.
            curAppId = retObj.optString("qpayAppId", appId);
            qPayTokenId = retObj.optString("qpayTokenId", "");
            qPayPubAcc = retObj.optString("qpayPubAcc", "");
            qPayPubAccHint = retObj.optString("qpayPubAccHint", "");
            qPayNonce = retObj.optString("qpayNonce", "");
            qPayTimeStamp = retObj.optLong("qpayTimeStamp", 0L);
            qPayBargainorId = retObj.optString("qpayBargainorId", "");
            qPaySig = retObj.optString("qpaySig");
            qPaySigType = retObj.optString("qpaySigType", "HMAC-SHA1");
        } catch (JSONException e) {
            Logger.error("QPayStrategy", "", e);
        }
        com.tencent.mobileqq.openpay.data.pay.PayApi req = new com.tencent.mobileqq.openpay.data.pay.PayApi();
        req.appId = curAppId;
        // The scheme is built from the static appId, not from curAppId taken from the reply.
        req.callbackScheme = "qwallet" + appId;
        req.tokenId = qPayTokenId;
        req.serialNumber = payOrder;
        req.pubAcc = qPayPubAcc;
        req.pubAccHint = qPayPubAccHint;
        req.nonce = qPayNonce;
        req.timeStamp = qPayTimeStamp;
        req.bargainorId = qPayBargainorId;
        req.sig = qPaySig;
        req.sigType = qPaySigType;
        // onPayStart and the send through api happen only when req.checkParams() returns true. Otherwise
        // failure 3 is reported and nothing is sent.
        if (req.checkParams()) {
            if (callback != null) {
                callback.onPayStart();
            }
            api.execApi(req);
        } else {
            if (callback != null) {
                callback.onPayFailure(11, 3);
            }
        }
    }
}
