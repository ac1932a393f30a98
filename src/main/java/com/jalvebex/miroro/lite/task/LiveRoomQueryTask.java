/*
 * Polls every 5 seconds which of the given rooms are still live and reports the offline ones to
 * the caller. onTick fills the inherited roomIds and sends those ids to MiroroApi.getOnlineRoomIds
 * with this object as callback. RoomSetListener then works out the offline set and calls
 * onRoomsOffline, which forwards it to the listener passed to start. The querying flag stops a
 * tick from sending while a request is pending, and it is cleared on success, failure or timer
 * stop.
 */
package com.jalvebex.miroro.lite.task;

import android.text.TextUtils;

import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.timer.listener.RoomSetListener;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 房间状态查询任务
 */
public class LiveRoomQueryTask extends RoomSetListener implements IntervalListener
{
    private static final LiveRoomQueryTask instance = new LiveRoomQueryTask();
    private boolean querying = false;
    private List<NavListItemVo> liveItems;
    private RoomSetListener listener;

    public static LiveRoomQueryTask getInstance()
    {
        return instance;
    }

    private LiveRoomQueryTask()
    {
    }

    public void start(List<NavListItemVo> items, RoomSetListener l)
    {
        stop();

        listener = l;
        liveItems = items;
        // The interval and unit must stay the same here and in stop().
        TimerTaskManager.getInstance().registerListener(5, TimeUnit.SECONDS, this);
    }

    public void stop()
    {
        listener = null;
        liveItems = null;
        TimerTaskManager.getInstance().unregisterListener(5, TimeUnit.SECONDS, this);
    }

    @Override
    public void onStart2(long initialDelay, TimeUnit unit)
    {

    }

    @Override
    public void onStop(long initialDelay, TimeUnit unit)
    {
        // Clearing the flag here lets a later start() poll again even if the last response never
        // arrived.
        querying = false;
    }

    @Override
    public void onTick(long recurring, TimeUnit unit, Long count)
    {
        if (querying || AppUtils.isEmpty(liveItems))
        {
            return;
        }

        // roomIds is cleared so the offline check compares only against this request's ids.
        roomIds.clear();

        querying = true;
        StringBuilder builder = new StringBuilder();
        // Null items are skipped. roomIds is a set, so targetKeys "a", "a", "b" give roomIds {a,
        // b} but the query string "a,a,b".
        for (NavListItemVo item : liveItems)
        {
            if (item == null)
            {
                continue;
            }
            String roomId = item.targetKey;
            roomIds.add(roomId);
            builder.append(roomId).append(",");
        }

        if (!TextUtils.isEmpty(builder))
        {
            // Drops the trailing comma, so "a,b," becomes "a,b". If every item was null, an empty
            // string is sent and roomIds stays empty, so no offline callback follows.
            builder.deleteCharAt(builder.length() - 1);
        }

        MiroroApi.getOnlineRoomIds(builder.toString(), this);
    }

    @Override
    public void onResultWithData(String responseBodyString, String message, String data)
    {
        // The superclass computes the offline set and calls onRoomsOffline before querying is
        // cleared.
        super.onResultWithData(responseBodyString, message, data);
        querying = false;
    }

    @Override
    public void onResultWithCode(String responseBodyString, int httpCode, String message)
    {
        querying = false;
    }

    @Override
    public void onRoomsOffline(Set<String> offlineRooms)
    {
        // The field is read once, so a stop() between the check and the call cannot null it.
        RoomSetListener l = listener;
        if (l != null)
        {
            l.onRoomsOffline(offlineRooms);
        }

        if (!AppUtils.isEmpty(offlineRooms))
        {
            AppLogger.logValue("TimerLiveQueryTask", "onGetLiveRoom offline:" + offlineRooms);
        }
    }
}
