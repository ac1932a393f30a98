/*
 * Handles the answer to a request for a single timeline item. It parses the JSON body into a
 * paging breakpoint, count, comment permission type and the first item. Then it hands these to
 * onTimelineResult, but only when that item's id matches the id given at construction or no item
 * came back.
 */
package com.jalvebex.miroro.lite.view.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

import java.util.List;

public abstract class TimelineDetailHttpCallback extends DefaultKSHttpCallback {
    private long timelineId;
    public TimelineDetailHttpCallback(long timelineId) {
        this.timelineId = timelineId;
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {

    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        // A body that does not parse is logged and otherwise ignored; no result callback runs.
        JSONObject rootJson = null;
        try {
            rootJson = JSON.parseObject(data);
        } catch (Exception e) {
            AppLogger.logTagged("TimelineDetailHttpCallback", "parseJson Error");
        }
        if (rootJson == null) {
            return;
        }
        String breakpoint = rootJson.getString("breakpoint");
        // fastjson's getIntValue gives 0 when the key is absent.
        int count = rootJson.getIntValue("count");
        // 404 stands as the permission type when the key is absent; a present key, even one
        // holding 0, replaces it.
        int permissionType = 404;
        if (rootJson.containsKey("commentPermissionType")) {
            permissionType = rootJson.getIntValue("commentPermissionType");
        }
        List<TimelineVo> ds = JSONArray.parseArray(rootJson.getString("items"), TimelineVo.class);
        TimelineVo timelineVo = null;
        // Only the first item is used; an absent or empty items array passes null on.
        if (!AppUtils.isEmpty(ds)) {
            timelineVo = ds.get(0);
        }
        if (timelineVo != null) {
            // An item whose id differs from the requested one is dropped without any callback.
            if (timelineVo.getTimelineId() != timelineId) {
                return;
            }
        }
        onTimelineResult(permissionType, breakpoint, count, timelineVo);
    }

    protected abstract void onTimelineResult(int commentPermissionType, String breakpoint, int count,
                                             TimelineVo timelineVo);
}
