package com.jalvebex.miroro.constants;

/**
 * Times in ms: the horn fires at bangTime, the server clock read currentTime.
 */
public class AutoBang {
    public long bangTime;
    public long currentTime;
    public boolean isDone;
}
