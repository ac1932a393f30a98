/*
 * Listens for global layout passes and runs whichever Runnable was last set on each pass, doing
 * nothing while none is set.
 */
package tv.miroro.record.live.widget;

import android.view.ViewTreeObserver;

public class LayoutRunnableListener implements ViewTreeObserver.OnGlobalLayoutListener {
    protected Runnable runnable;
    public void setRunnable(Runnable runnable){
        this.runnable = runnable;
    }
    @Override
    public void onGlobalLayout() {
        if(runnable != null){
            runnable.run();
        }
    }
}
