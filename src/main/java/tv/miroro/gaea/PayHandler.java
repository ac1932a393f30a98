package tv.miroro.gaea;

import android.app.Activity;
import android.content.Intent;

import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.gaea.model.PayProductParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;

/**
 * One pay channel. setActivity comes first, then pay; release when done.
 */
public interface PayHandler {

    void setActivity(Activity activity);

    void pay(AppPayParam baseParam, PayProductParam productParam, PayTradeParam tradeParam, PayUserParam userParam, PayCallback callback);

    /**
     * The host activity hands on every result it gets.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    /**
     * channel is the pay type (1 Alipay, 3 WeChat, 4 phone card, 11 QQ).
     */
    interface PayCallback {
        /**
         * The channel's own screen takes over.
         */
        void onPayStart();

        /**
         * Paid, but the channel has not confirmed it yet.
         */
        void onPayPending();

        void onPaySuccess(int channel);

        /**
         * code: 0 order error, 1 amount, -2 network, 2 card, others a failed payment.
         */
        void onPayFailure(int channel, int code);

        void onPayCancel(int channel);
    }
}
