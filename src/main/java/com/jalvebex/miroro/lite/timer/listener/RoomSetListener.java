/*
 * HTTP callback that finds which requested rooms are offline. Subclasses fill roomIds before a
 * request, and a successful reply listing live ids yields the remaining ids through
 * onRoomsOffline. Failed replies are ignored.
 */
package com.jalvebex.miroro.lite.timer.listener;

import com.alibaba.fastjson.JSON;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.bean.NavListItemUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 包含房间ID列表的http通用回调
 */
public abstract class RoomSetListener extends DefaultKSHttpCallback
{
    protected Set<String> roomIds = new LinkedHashSet<>();


    @Override
    public void onResultWithData(String responseBodyString, String message, String data)
    {
        // With no requested ids, nothing is parsed and onRoomsOffline is not called.
        if (AppUtils.isEmpty(roomIds))
        {
            return;
        }

        // The reply data is parsed as a JSON array of id strings.
        List<String> liveIds = JSON.parseArray(data, String.class);

        // Offline ids are the requested ids minus the live ones, so {a, b, c} with live [b] gives
        // {a, c}. The HashSet does not keep request order.
        Set<String> offlineIds = new HashSet<>(roomIds);

        if (!AppUtils.isEmpty(liveIds))
        {
            for (String id : liveIds)
            {
                offlineIds.remove(id);
            }
        }

        if (AppUtils.isDebugEnabled() && !AppUtils.isEmpty(offlineIds))
        {
            AppLogger.debugLog("allRoomIds : " + NavListItemUtils.join(roomIds) + ", liveRoomIds : " + NavListItemUtils.join(liveIds) + ", offlineRoomIds : " + NavListItemUtils.join(offlineIds));
        }

        onRoomsOffline(offlineIds);
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message)
    {

    }

    public abstract void onRoomsOffline(Set<String> offlineRooms);
}
