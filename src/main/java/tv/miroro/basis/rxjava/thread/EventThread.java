package tv.miroro.basis.rxjava.thread;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The thread a task or an event subscriber runs on.
 */
public enum EventThread {
    /**
     * The main thread: work is posted to the main Looper.
     */
    MAIN_THREAD,
    /**
     * RxJava's io pool, for blocking work.
     */
    IO;

    public static Scheduler getScheduler(EventThread thread) {
        if (thread == IO) {
            return Schedulers.io();
        }
        return AndroidSchedulers.mainThread();
    }
}
