package com.jalvebex.miroro.lite.view.main.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.DanmuPKInfoVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

/**
 * Extracts the "PKInfo" object for a room and passes it to onPkInfo. Error codes are ignored.
 */
public abstract class PkInfoCallback extends DefaultKSHttpCallback {
    private static final String TAG = "PKHttpCallback";
    protected String roomId;

    public PkInfoCallback(String roomId) {
        super();
        this.roomId = roomId;
    }

    @Override
    public void onResultWithData(String tag, String url, String result) {
        AppLogger.logJson(TAG, result);
        JSONObject jo = JSON.parseObject(result);
        // Responses without "PKInfo", or where it does not parse, produce no callback.
        if (jo != null && jo.containsKey("PKInfo")) {
            DanmuPKInfoVo pkInfoVo = JSON.parseObject(jo.getString("PKInfo"), DanmuPKInfoVo.class);
            if (pkInfoVo != null) {
                // Logs how many special moments arrived, or 0 when the list is null.
                AppLogger.logValue(TAG, "" + (pkInfoVo.specialMoment != null ? pkInfoVo.specialMoment.size() : 0));
                onPkInfo(pkInfoVo);
            }
        }
    }

    @Override
    public void onResultWithCode(String tag, int statusCode, String result) {

    }

    public abstract void onPkInfo(DanmuPKInfoVo pkInfo);
}
