/*
 * Receives JPush broadcasts and branches on the intent action. Most actions are only logged. The
 * notification-opened action parses the notification's extra and message id through PushParser
 * into a PushMessage. It then opens the room through RoomIntents, marked as coming from a
 * notification. Every exception raised while handling is caught and logged, so onReceive never
 * propagates one.
 */
package tv.miroro.poseidon.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import tv.miroro.poseidon.PushMessage;
import tv.miroro.poseidon.RoomIntents;
import tv.miroro.push.PushLog;
import tv.miroro.push.PushParser;

/**
 * Handle jpush's intent
 */
public class JPushChannelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.logInfo("jiguang 收到新消息");
        // getExtras returns null when the intent has no extras; the getString calls below then
        // throw, and the catch block handles it.
        try {
            Bundle bundle = intent.getExtras();

            // Each branch compares the action with a JPush constant; unmatched actions fall
            // through to the final logging branch.
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                PushLog.logInfo("jiguang[JPushChannelReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                PushLog.logInfo("jiguang[JPushChannelReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // Custom messages are only logged; no PushMessage or activity comes from them.
                handleCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                PushLog.logInfo("jiguang[JPushChannelReceiver] 接收到NOTIFICATION消息");
                String notifactionId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                PushLog.logInfo("jiguang通知的ID: " + notifactionId + ", extra = " + extra);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                PushLog.logInfo("jiguang[JPushChannelReceiver] NOTIFICATION_OPENED 用户点击打开了通知");
                String notifactionId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

                // The extra JSON and the notification's message id are combined into one
                // PushMessage.
                PushMessage info = PushParser.parsePushData(extra, notifactionId);

                // A null result from the parser means nothing is started for this tap.
                if (info != null) {
                    PushLog.logError("jiguang 跳转info是" + info.toString());
                    Intent intent1 = RoomIntents.createRoomIntent(context, info);
                    // Added after createRoomIntent so the opened screen can tell a notification
                    // tap from other launches of the same URI.
                    intent1.putExtra("isNotification", true);
                    context.startActivity(intent1);
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                PushLog.logInfo("jiguang[JPushChannelReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                PushLog.logInfo("jiguang[JPushChannelReceiver]" + intent.getAction() + " 连接状态改变 " + "连接状态" + connected);
            } else {
                PushLog.logInfo("jiguang[JPushChannelReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Logs a fixed text without the exception, so a null bundle, a parse failure and a
            // failed startActivity all look the same in the log.
            PushLog.logError("jiguang 推送消息解析失败");
        }

    }

    /**
     * Reads the custom payload and id and only logs the payload.
     */
    private void handleCustomMessage(Context context, Bundle bundle) {
        String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String id = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        PushLog.logInfo("jiguang 自定义消息内容 = " + msg);
    }
}
