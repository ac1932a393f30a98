package tv.miroro.zues;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler that passes its messages to a callback; without a looper it runs on the main thread.
 */
public class CallbackHandler extends Handler {

    public CallbackHandler(Handler.Callback callback) {
        this(Looper.getMainLooper(), callback);
    }

    public CallbackHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    /**
     * Drops the pending callbacks and messages with this token, or all of them for null.
     */
    public void clear(Object token) {
        removeCallbacksAndMessages(token);
    }
}
