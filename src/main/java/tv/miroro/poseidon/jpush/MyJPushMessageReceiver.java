/*
 * Receives JPush results for tag, alias and mobile-number operations. Each callback logs, forwards
 * the result to the TagAliasResultHandler singleton, then calls the superclass method.
 */
package tv.miroro.poseidon.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import tv.miroro.push.PushLog;

/**
 * 处理Tag、Alias和手机号操作的回调
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * The leading space separates the tag from text concatenated before it in the log line.
     */
    private static String TAG = " jiguang";

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushLog.logInfo(TAG + " 收到信消息");
        // The result reaches the shared handler before the superclass sees it; the other callbacks
        // below keep the same order.
        TagAliasResultHandler.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushLog.logInfo(TAG + " 收到信消息");
        TagAliasResultHandler.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Only the alias callback logs the whole JPushMessage, through its toString.
        PushLog.logInfo(TAG + " 收到信消息" + jPushMessage.toString());
        TagAliasResultHandler.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushLog.logInfo(TAG + " 收到信消息");
        TagAliasResultHandler.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
