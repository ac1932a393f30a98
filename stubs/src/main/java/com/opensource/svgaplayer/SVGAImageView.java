// Stand-in for SVGAPlayer's SVGAImageView (animation renderer). It draws nothing: once started with
// an entity it counts the entity's loops (frames / fps each), reports each one through onRepeat, and
// reports onFinished when it is stopped.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward,
        Forward
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private boolean animating;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onRepeat();
            }
            if (animating) {
                handler.postDelayed(this, loopMillis());
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setFillMode(FillMode fillMode) {
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        stopAnimation();
        animating = true;
        handler.postDelayed(loop, loopMillis());
    }

    public void stopAnimation() {
        handler.removeCallbacks(loop);
        if (animating) {
            animating = false;
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    private long loopMillis() {
        return videoItem.getFrames() * 1000L / videoItem.getFPS();
    }
}
