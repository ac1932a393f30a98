/*
 * Sends viewing feedback for the room playing on the slide page. While started, each 5-second tick
 * sends a logType 5 record for the current room, with the time since the last tick and source 1.
 * On a room switch, sendSlideFeedback sends one batch with a leave record (source 2) for the
 * previous room and a logType 10 enter record for the new one. It then stops the timer, and
 * ticking resumes only after start is called again. position, navItem, lastTime and state are
 * shared by both paths.
 */
package com.jalvebex.miroro.lite.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.AppLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 滑动页面用户行为反馈定时任务
 */
public class SlideFeedbackTask implements IntervalListener
{

    private static SlideFeedbackTask instance = new SlideFeedbackTask();

    private int position;
    private NavListItemVo navItem;//当前播放的房间
    /**
     * Holds the start time or last tick time in milliseconds and is the base of every duration;
     * stop() resets it to 0.
     */
    private long lastTime = 0;
    /**
     * Not reset by stop(), so the value carries into the next room's leave records until start or
     * setState changes it.
     */
    private int state = 0;
    /**
     * These objects are reused and cleared on every fill. The buffer holds references to them, so
     * it is serialized right after filling.
     */
    private JSONArray logBuffer = new JSONArray();
    private JSONObject leaveParams = new JSONObject();
    private JSONObject enterParams = new JSONObject();

    private SlideFeedbackTask()
    {
    }

    public static SlideFeedbackTask getInstance()
    {
        return instance;
    }

    public void start(int pos, int lastState, @NonNull NavListItemVo item)
    {
        stop();
        position = pos;
        state = lastState;
        lastTime = System.currentTimeMillis();
        navItem = item;
        TimerTaskManager.getInstance().registerListener(5, 5, TimeUnit.SECONDS, this);
    }

    public void stop()
    {
        navItem = null;
        lastTime = 0;
        position = 0;
        TimerTaskManager.getInstance().unregisterListener(5, 5, TimeUnit.SECONDS, this);
    }

    public void setState(int newState)
    {
        state = newState;
    }

    public int getState()
    {
        return state;
    }

    public void sendSlideFeedback(int type, int newState, @NonNull NavListItemVo item, List<NavListItemVo> roomList)
    {
        // The previous room's values are copied first because stop() clears navItem, position and
        // lastTime.
        long last = lastTime;
        NavListItemVo tempItem = navItem;
        int tempPos = position;

        stop();

        // A last tick at 6000 ms and a switch at 8000 ms give 2000. With no previous room no leave
        // record is written, so the large duration from a lastTime of 0 is never sent.
        long duration = System.currentTimeMillis() - last;
        logBuffer.clear();
        //写入上一个直播间的离开日志
        if (tempItem != null)
        {
            fillLeaveParams(tempItem, tempPos, duration, 2);
            logBuffer.add(leaveParams);
        }

        // The enter record is always sent, even with no previous room. It uses newState while the
        // state field stays unchanged.
        fillEnterParams(tempItem, item, roomList, type, newState);
        logBuffer.add(enterParams);

        String logs = logBuffer.toJSONString();
        AppLogger.logValue("TimerFeedTask", "feedbackForSlide : " + logs);
        MiroroApi.sendFeedback(logs);
    }

    @Override
    public void onStart2(long initialDelay, TimeUnit unit)
    {

    }

    @Override
    public void onTick(long recurring, TimeUnit unit, Long count)
    {
        long now = System.currentTimeMillis();
        long duration = now - lastTime;
        // lastTime moves forward before the room check, so ticks at 5000 and 10000 ms report 5000.
        lastTime = now;

        if (navItem == null)
        {
            return;
        }

        logBuffer.clear();

        fillLeaveParams(navItem, position, duration, 1);
        logBuffer.add(leaveParams);

        String events = logBuffer.toJSONString();
        MiroroApi.sendFeedback(events);
    }

    @Override
    public void onStop(long initialDelay, TimeUnit unit)
    {

    }

    private void fillLeaveParams(@NonNull NavListItemVo item, int pos, long duration, int source)
    {
        leaveParams.clear();

        leaveParams.put("logType", 5);

        leaveParams.put("duration", duration);
        leaveParams.put("type", pos);
        leaveParams.put("state", state);
        leaveParams.put("source", source);//1:定时 2:切换房间

        // Room fields are added only when meta exists. sc comes from getSc() here but from
        // meta._sc in enter records.
        if (item.meta != null)
        {
            leaveParams.put("sc", item.getSc());
            leaveParams.put("roomCreatorUid", item.meta.creatorUid);
            leaveParams.put("profession", item.meta.professional);
            leaveParams.put("gameId", item.meta.gameId);
            leaveParams.put("gameName", item.meta.gameName);
            leaveParams.put("roomId", item.meta.roomId);
        }
    }

    private void fillEnterParams(NavListItemVo tempItem, @NonNull NavListItemVo item, List<NavListItemVo> roomList, int type, int newState)
    {
        enterParams.clear();

        enterParams.put("logType", 10);
        enterParams.put("type", type);
        enterParams.put("state", newState);

        if (item.meta != null)
        {
            enterParams.put("inSc", item.meta._sc);
            enterParams.put("inRoomId", item.meta.roomId);
        }

        if (tempItem != null && tempItem.meta != null)
        {
            enterParams.put("outSc", tempItem.meta._sc);
            enterParams.put("outRoomId", tempItem.meta.roomId);
        }

        // A null or empty list adds no roomIdList key. Targets "r1", null, "r2" give "r1,r2".
        if (AppUtils.isEmpty(roomList))
        {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (NavListItemVo temp : roomList)
        {
            if (temp == null)
            {
                continue;
            }
            builder.append(temp.targetKey);
            builder.append(",");
        }

        if (!TextUtils.isEmpty(builder))
        {
            builder.deleteCharAt(builder.length() - 1);
        }

        // A list of only null items leaves the builder empty, so the key is left out.
        if (!TextUtils.isEmpty(builder))
        {
            enterParams.put("roomIdList", builder.toString());
        }
    }
}
