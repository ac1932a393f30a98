/*
 * Turns a successful response's data into a list of ad items and hands it to the subclass. The
 * data must be a JSON object with a non-empty "advertList" array; otherwise onAdListLoaded is
 * never called.
 */
package com.jalvebex.miroro.lite.view.main.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.AdItemVo;

import java.util.ArrayList;
import java.util.List;

public abstract class AdCallback extends DefaultKSHttpCallback {
    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        JSONObject jo = JSON.parseObject(data);
        if (jo != null && jo.containsKey("advertList")) {
            JSONArray array = jo.getJSONArray("advertList");
            if (array != null && array.size() > 0) {
                List<AdItemVo> adList = new ArrayList<>(array.size());
                for (int i = 0, count = array.size(); i < count; i++) {
                    // Each element is taken as JSON text and parsed on its own into an AdItemVo,
                    // so the list keeps the array's order and size.
                    adList.add(JSON.parseObject(array.getString(i), AdItemVo.class));
                }
                onAdListLoaded(adList);
            }
        }
    }

    public abstract void onAdListLoaded(List<AdItemVo> ads);
}
