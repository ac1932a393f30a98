package com.jalvebex.miroro.lite.manager;

import com.jalvebex.miroro.lite.task.LiveRoomQueryTask;
import com.jalvebex.miroro.lite.task.SlideFeedbackTask;
import com.jalvebex.miroro.lite.task.TimerTaskDispatcher;

/**
 * The feed's timed tasks: the live-state check, the periodic refresh and the slide feedback.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    public static TaskManager getInstance() {
        return instance;
    }

    public void release() {
        LiveRoomQueryTask.getInstance().stop();
        TimerTaskDispatcher.getInstance().stop();
        SlideFeedbackTask.getInstance().stop();
    }
}
