package tv.miroro.poseidon.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import tv.miroro.push.PushLog;

/**
 * Receives the results of tag, alias and mobile-number operations from MyJPushMessageReceiver.
 * The app sets none of them itself, so a result is only logged: a zero error code is a success.
 */
public class TagAliasResultHandler {
    private static TagAliasResultHandler instance;

    public static synchronized TagAliasResultHandler getInstance() {
        if (instance == null) {
            instance = new TagAliasResultHandler();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("tag", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("check tag", jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("alias", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("mobile number", jPushMessage);
    }

    private void logResult(String operation, JPushMessage jPushMessage) {
        if (jPushMessage == null) {
            return;
        }
        if (jPushMessage.getErrorCode() == 0) {
            PushLog.logInfo(" jiguang " + operation + " 操作成功 sequence=" + jPushMessage.getSequence());
        } else {
            PushLog.logError(" jiguang " + operation + " 操作失败 errorCode=" + jPushMessage.getErrorCode()
                    + " sequence=" + jPushMessage.getSequence());
        }
    }
}
