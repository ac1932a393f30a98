package tv.miroro.gaea;

import android.text.TextUtils;

import com.jalvebex.miroro.http.ReportCallback;
import com.jalvebex.miroro.lite.api.net.HttpClient;
import com.jalvebex.miroro.lite.api.net.ServerConfig;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;

/**
 * The pay server's requests, on the pay host. Every answer with a JSON body goes to onSuccess,
 * whatever its code, since the callers read the code themselves; onFailure gets the rest.
 */
public class PayApi {

    /**
     * A recharge of amount coins for price (money); data {tradeNo, amount}.
     */
    public static void createOrder(ReportCallback callback, int amount, String price, String roomId, String fromView, String fromPos) {
        Map<String, Object> params = fromParams(roomId, fromView, fromPos);
        params.put("amount", amount);
        params.put("price", price);
        post("api/pay/recharge/create.htm", params, callback);
    }

    /**
     * The channel's order for the trade; data holds what the channel's app needs to pay it.
     */
    public static void createOrder(AppPayParam baseParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, String payConfig, int channel, ReportCallback callback) {
        Map<String, Object> params = orderParams(baseParam, tradeParam, userParam);
        params.put("payType", channel);
        params.put("package", payConfig);
        post("api/pay/order/create.htm", params, callback);
    }

    /**
     * A phone-card order for the trade; data is the bill the card is charged to.
     */
    public static void createShenzhouOrder(AppPayParam baseParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, ReportCallback callback) {
        Map<String, Object> params = orderParams(baseParam, tradeParam, userParam);
        params.put("payType", 4);
        post("api/pay/shenzhou/create.htm", params, callback);
    }

    /**
     * Charges the card to the bill; the answer's code "200" means paid.
     */
    public static void submitShenzhouCard(String bill, String sn, String password, String cardType, AppPayParam baseParam, PayTradeParam tradeParam, PayUserParam userParam, ReportCallback callback) {
        Map<String, Object> params = orderParams(baseParam, tradeParam, userParam);
        params.put("bill", bill);
        params.put("cardNo", sn);
        params.put("cardPassword", password);
        params.put("cardType", cardType);
        post("api/pay/shenzhou/submit.htm", params, callback);
    }

    /**
     * Buys count units of the noble level with the user's points; code 101900 is too few points.
     */
    public static void payNobleByPoint(ReportCallback callback, String level, String count, String roomId, String fromView, String fromPos) {
        post("api/pay/noble/pay-by-point.htm", nobleParams(level, count, roomId, fromView, fromPos), callback);
    }

    /**
     * An order for count units of the noble level; data {tradeNo, amount}.
     */
    public static void createNobleOrder(ReportCallback callback, String level, String count, String roomId, String fromView, String fromPos) {
        post("api/pay/noble/create.htm", nobleParams(level, count, roomId, fromView, fromPos), callback);
    }

    /**
     * Tells the server what the pay channel reported for the trade.
     */
    public static void notifyOrder(String result, AppPayParam baseParam, PayTradeParam tradeParam, PayUserParam userParam) {
        Map<String, Object> params = orderParams(baseParam, tradeParam, userParam);
        params.put("result", result);
        post("api/pay/order/notify.htm", params, null);
    }

    public static void cancelOrder(String tradeNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("tradeNo", tradeNo);
        post("api/pay/order/cancel.htm", params, null);
    }

    private static Map<String, Object> fromParams(String roomId, String fromView, String fromPos) {
        Map<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("_fromView", fromView);
        params.put("_fromPos", fromPos);
        return params;
    }

    private static Map<String, Object> nobleParams(String level, String count, String roomId, String fromView, String fromPos) {
        Map<String, Object> params = fromParams(roomId, fromView, fromPos);
        params.put("level", level);
        params.put("count", count);
        return params;
    }

    private static Map<String, Object> orderParams(AppPayParam baseParam, PayTradeParam tradeParam, PayUserParam userParam) {
        Map<String, Object> params = fromParams(null, tradeParam.fromView, tradeParam.fromPos);
        params.put("appId", baseParam.appId);
        params.put("channel", baseParam.channel);
        params.put("version", baseParam.version);
        params.put("platform", baseParam.platform);
        params.put("tradeNo", tradeParam.tradeNo);
        params.put("amount", tradeParam.amount);
        params.put("uid", userParam.uid);
        return params;
    }

    private static void post(String path, Map<String, Object> params, ReportCallback callback) {
        HttpClient.postAsync(ServerConfig.getPayHost() + path, params, callback == null ? null : new Callback(callback));
    }

    private static class Callback extends DefaultKSHttpCallback {
        private final ReportCallback callback;

        Callback(ReportCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onResultWithData(String responseBodyString, String message, String data) {
            callback.onSuccess(responseBodyString, parse(responseBodyString));
        }

        @Override
        public void onResultWithCode(String responseBodyString, int httpCode, String message) {
            JSONObject json = parse(responseBodyString);
            if (json != null && json.has("code")) {
                callback.onSuccess(responseBodyString, json);
            } else {
                callback.onFailure(httpCode, message);
            }
        }

        private static JSONObject parse(String body) {
            if (!TextUtils.isEmpty(body)) {
                try {
                    return new JSONObject(body);
                } catch (JSONException ignored) {
                }
            }
            return null;
        }
    }
}
