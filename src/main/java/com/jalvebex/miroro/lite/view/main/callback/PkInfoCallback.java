/*
 * Logs a PK response, extracts its "PKInfo" object into a DanmuPKInfoVo and passes it to the
 * subclass's onPkInfo. Nothing is delivered when the data has no "PKInfo" key or it parses to
 * null, and result-code callbacks do nothing. The room id is only stored for subclasses.
 */
package com.jalvebex.miroro.lite.view.main.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

public abstract class PkInfoCallback extends DefaultKSHttpCallback {
    private static final String TAG = "PKHttpCallback";
    protected String roomId;

    public PkInfoCallback(String roomId) {
        super();
        this.roomId = roomId;
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        AppLogger.logJson(TAG, data);
        JSONObject jo = JSON.parseObject(data);
        if (jo != null && jo.containsKey("PKInfo")) {
            DanmuPKInfoVo pkInfoVo = JSON.parseObject(jo.getString("PKInfo"), DanmuPKInfoVo.class);
            if (pkInfoVo != null) {
                // Logs how many specialMoment entries arrived, counting a missing list as 0.
                AppLogger.logValue(TAG, "" + (pkInfoVo.specialMoment != null ? pkInfoVo.specialMoment.size() : 0));
                onPkInfo(pkInfoVo);
            }
        }
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {

    }

    public abstract void onPkInfo(DanmuPKInfoVo pkInfo);
}
