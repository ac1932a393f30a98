/*
 * Lazily created singleton that holds the app context and a message callback, no-op by default,
 * and starts JPush through initPush.
 */
package tv.miroro.poseidon.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import io.reactivex.disposables.CompositeDisposable;

import tv.miroro.poseidon.MessageCallback;
import tv.miroro.zues.utils.AppUtils;

/**
 * Push Manager
 */
public class PushManager {
    public static int mode = 1;

    public static boolean initialized = false;

    private final String tagName = getClass().getSimpleName();
    /**
     * Captured once, when the singleton is constructed.
     */
    private Context context = AppUtils.getAppContext();//应用上下文
    private static PushManager instance;
    public MessageCallback callback = MessageCallback.NONE;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Creates the instance on first use; the second null check inside the lock keeps two racing
     * threads from both constructing one.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initializes JPush
     */
    public void initPush() {
        // Starts JPush with the application context stored at construction.
        JPushInterface.init(context);
    }
}
