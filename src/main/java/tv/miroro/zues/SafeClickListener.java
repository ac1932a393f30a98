package tv.miroro.zues;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that follows the previous one within MIN_INTERVAL ms, so a double tap acts once.
 */
public abstract class SafeClickListener implements OnViewClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
