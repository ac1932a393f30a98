/*
 * Has one shared instance whose release stops the heartbeat task and then the timed chat task; it
 * holds no state beyond that instance.
 */
package com.jalvebex.miroro.lite.manager;

import com.jalvebex.miroro.lite.task.HeartBeatTask;
import com.jalvebex.miroro.lite.task.TimerDanmuTask;

/**
 * The room session's polling: heartbeat and chat.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void release() {
        HeartBeatTask.getInstance().stop();
        TimerDanmuTask.getInstance().stop();
    }
}
