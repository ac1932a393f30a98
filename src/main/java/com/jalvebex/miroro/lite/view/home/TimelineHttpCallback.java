package com.jalvebex.miroro.lite.view.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.List;

/**
 * Parses a timeline page answer into its breakpoint, total count and item list, and passes them to
 * onTimelineResult. The id given at construction is passed back unchanged, so the caller can check
 * the answer against the user it now shows.
 */
public abstract class TimelineHttpCallback extends DefaultKSHttpCallback {
    private long timelineId;
    public TimelineHttpCallback(long timelineId) {
        this.timelineId = timelineId;
    }

    /**
     * Failures do nothing here; a subclass overrides this to react to them.
     */
    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message) {

    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data) {
        JSONObject root = null;
        try {
            root = JSON.parseObject(data);
        } catch (Exception e) {
            AppLogger.logTagged("TimelineHttpCallback", "parseJson Error");
        }
        // A body that fails to parse, or parses to null, ends handling here; onTimelineResult is
        // not called.
        if (root == null) {
            return;
        }
        String breakpoint = root.getString("breakpoint");
        // A missing count reads as 0, which the page treats as empty.
        int count = root.getIntValue("count");
        List<TimelineVo> ds = JSONArray.parseArray(root.getString("items"), TimelineVo.class);
        // The list may be null when the items key is missing; HomeFragment.showTimeline handles
        // null.
        onTimelineResult(timelineId, breakpoint, count, ds);
    }

    public abstract void onTimelineResult(long timelineId, String breakpoint, int count, List<TimelineVo> timeline);
}
