// Stand-in for DanmakuFlameMaster's DanmakuView (danmaku renderer). Nothing scrolls: the items the
// app adds are kept in time order, each is reported shown through the callback on the main thread
// when its time comes (while started, not paused), and the latest ones, as many as the line limit
// of type 1 allows (3 when unset), are drawn one under another with the context's cache stuffer.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<BaseDanmaku> shown = new ArrayList<>();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private long startTime;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Ignored: no frame rate is ever drawn, unlike the library's view, which can overlay it.
     */
    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        danmakus = parser.getDanmakus();
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        started = true;
        paused = false;
        startTime = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startTime : 0;
    }

    public void addDanmaku(final BaseDanmaku item) {
        if (!prepared) {
            return;
        }
        danmakus.addItem(item);
        if (config.mProxy != null) {
            config.mProxy.prepareDrawing(item, false);
        }
        config.mCacheStuffer.measure(item, paint, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started && !paused && danmakus != null && danmakus.items().contains(item)) {
                    shown.add(item);
                    if (callback != null) {
                        callback.danmakuShown(item);
                    }
                    invalidate();
                }
            }
        }, Math.max(0, item.getTime() - getCurrentTime()));
    }

    /**
     * The flag is ignored: the item store and the list of shown items are always both cleared.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (danmakus == null) {
            return;
        }
        for (BaseDanmaku item : danmakus.items()) {
            if (config.mProxy != null) {
                config.mProxy.releaseResource(item);
            }
            config.mCacheStuffer.releaseResource(item);
        }
        danmakus.clear();
        shown.clear();
        invalidate();
    }

    /**
     * Only stops items from being reported, unlike the library, which halts its timer:
     * getCurrentTime keeps running, and an item whose time passes while paused is never shown.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    public void hide() {
        danmakuVisible = false;
        invalidate();
    }

    public void release() {
        removeAllDanmakus(true);
        if (config != null) {
            config.mCacheStuffer.clearCaches();
        }
        prepared = false;
        started = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!danmakuVisible || config == null) {
            return;
        }
        Integer lines = config.maximumLines.get(1);
        int count = Math.min(shown.size(), lines == null ? 3 : lines);
        float top = 0;
        for (BaseDanmaku item : shown.subList(shown.size() - count, shown.size())) {
            config.mCacheStuffer.drawDanmaku(item, canvas, 0, top, paint);
            top += item.paintHeight;
        }
    }
}
