/*
 * Turns a push payload string into a PushMessage in three layers. parsePushData unwraps the outer
 * JSON, buildPushMessage reads the message fields from the inner JSON text, and parseExtra reads
 * the avatar from the nested extra JSON. Only parsePushData returns null, when the content is
 * empty or the outer JSON is invalid. The inner layers always return an object, with default field
 * values when parsing fails.
 */
package tv.miroro.push;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.poseidon.PushMessage;

public class PushParser {
    public static PushMessage parsePushData(String content, String msgId) {
        if (TextUtils.isEmpty(content)) {
            PushLog.logError(" jiguang   第一层rootTAG转换出错 content为空");
            return null;
        }
        PushLog.logInfo(" jiguang  第一层rootTAG转换 原始content = " + content);
        PushMessage pushMessage = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
            // optString gives "" for a missing key, which leads to the fallback below.
            String pushContent = jsonObject.optString("pushContent");
            if (pushContent != null && !pushContent.equals("")) {
                PushLog.logInfo(" jiguang  使用正式结构里的数据");
            } else {
                // Payloads sent by the push script carry the data under a different key
                PushLog.logInfo(" jiguang  使用推送脚本结构里的数据");
                // If neither key is present, pushContent is empty and buildPushMessage returns a
                // blank message.
                pushContent = jsonObject.optString("AndroidPushContent");
            }
            PushLog.logInfo(" jiguang  第一层rootTAG转换 剥离出 content = "+pushContent);
            pushMessage = buildPushMessage(pushContent, msgId);
        } catch (JSONException e) {
            // An outer parse failure leaves pushMessage null.
            e.printStackTrace();
        }
        return pushMessage;
    }

    public static PushMessage buildPushMessage(String content,String msgId) {
        PushMessage message = new PushMessage();
        // Returns an empty message instead of null, so callers of this method never get null.
        if (content == null || content.length() <= 0) {
            PushLog.logError(" jiguang  json内容转换出错 content为空");
            return message;
        }
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(content);
            // msgId is set only after the inner JSON parses, so a parse failure returns a message
            // without its id.
            message.msgId = msgId;
            message.targetKey = jsonobj.optString("targetKey");
            // optLong yields 0 when the key is missing or not numeric.
            message.type = jsonobj.optLong("type");
            message.title = jsonobj.optString("title");
            message.content =jsonobj.optString("content");
            message.targetTitle = jsonobj.optString("targetTitle");
            message.liveType = jsonobj.optLong("liveType");
            message.displayStyle = jsonobj.optLong("displayStyle");
            message.timestamp = jsonobj.optLong("timestamp");

            // optString also returns a nested object as JSON text, so extra can be either a nested
            // object or a string holding JSON.
            String extra = jsonobj.optString("extra");
            if (extra != null && !extra.equals("")) {
                message.extra = parseExtra(extra);
            }

            PushLog.logInfo(" jiguang  第三层转换后"+message.toString());

        } catch (JSONException e) {
            PushLog.logInfo(" jiguang  第三层转换失败"+e.getMessage());
        }
        return message;
    }

    private static PushMessage.PushExtra parseExtra(String extra){
        PushMessage.PushExtra pushExtra = new PushMessage.PushExtra();
        if (extra == null || extra.equals("")) {
            PushLog.logError(" jiguang  json内容 extra为空 "+ extra);
            return pushExtra;
        }
        JSONObject object = null;
        try {
            // If extra is not valid JSON, the returned PushExtra keeps a null avatar.
            object = new JSONObject(extra);
            pushExtra.avatar = object.optString("avatar");
        } catch (JSONException e) {
            PushLog.logInfo(" jiguang  avatar转换失败e="+e);
        }
        return  pushExtra;
    }

}
