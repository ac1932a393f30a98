package tv.miroro.basis.rxjava;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Runs tasks on a named thread, now or after a delay. A task can be cancelled through the returned
 * Disposable, or all at once through the CompositeDisposable it was added to.
 */
public class RxExecutor {
    private static final String TAG = "RxExecutor";

    /**
     * Errors that no subscriber can receive any more (for example a task failing after it was
     * disposed) are logged instead of crashing the app.
     */
    public static void initRxJavaPlugins() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e(TAG, "undeliverable error", throwable);
            }
        });
    }

    public static Disposable post(CompositeDisposable disposables, EventThread thread, Runnable task) {
        return postDelayed(disposables, thread, 0, TimeUnit.MILLISECONDS, task);
    }

    public static Disposable postDelayed(CompositeDisposable disposables, EventThread thread, long delay,
                                         TimeUnit unit, final Runnable task) {
        Disposable disposable = Completable.timer(delay, unit, EventThread.getScheduler(thread))
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
        if (disposables != null) {
            disposables.add(disposable);
        }
        return disposable;
    }
}
