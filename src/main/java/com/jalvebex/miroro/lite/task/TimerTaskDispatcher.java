/*
 * Relays a 5-minute timer from TimerTaskManager to one replaceable IntervalListener. start drops
 * any earlier listener and registration before registering with a delay and period of 5 minutes.
 * stop clears the listener and unregisters with the same values, after which callbacks go nowhere.
 */
package com.jalvebex.miroro.lite.task;

import java.util.concurrent.TimeUnit;

public class TimerTaskDispatcher implements IntervalListener
{

    private static TimerTaskDispatcher instance = new TimerTaskDispatcher();
    private IntervalListener listener;

    private TimerTaskDispatcher()
    {
    }

    public static TimerTaskDispatcher getInstance()
    {
        return instance;
    }

    public void start(IntervalListener l)
    {
        stop();
        listener = l;
        TimerTaskManager.getInstance().registerListener(5, 5, TimeUnit.MINUTES, this);
    }

    public void stop()
    {
        listener = null;
        TimerTaskManager.getInstance().unregisterListener(5, 5, TimeUnit.MINUTES, this);
    }

    @Override
    public void onStart2(long initialDelay, TimeUnit unit)
    {
        // Each callback reads the field once, so a concurrent stop() cannot null it between the
        // check and the call.
        IntervalListener l = listener;
        if (l != null)
        {
            l.onStart2(initialDelay, unit);
        }
    }

    @Override
    public void onTick(long recurring, TimeUnit unit, Long count)
    {
        IntervalListener l = listener;
        if (l != null)
        {
            l.onTick(recurring, unit, count);
        }
    }

    @Override
    public void onStop(long initialDelay, TimeUnit unit)
    {
        IntervalListener l = listener;
        if (l != null)
        {
            l.onStop(initialDelay, unit);
        }
    }
}
