package com.jalvebex.miroro.lite.event;

/**
 * Posted by the photo viewer: false while its own video plays, so the live video pauses; true
 * when it stops.
 */
public class VideoVisibilityEvent {
    private final boolean visible;

    public VideoVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
