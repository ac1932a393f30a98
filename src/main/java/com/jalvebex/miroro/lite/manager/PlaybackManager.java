/*
 * Has one shared instance whose release empties the play url caches, first the one in PlayUrlTask
 * and then PlayUrlCache, and keeps no other state of its own.
 */
package com.jalvebex.miroro.lite.manager;

import com.jalvebex.miroro.lite.api.cache.PlayUrlCache;
import com.jalvebex.miroro.lite.task.PlayUrlTask;

/**
 * The play urls fetched and chosen for the rooms.
 */
public class PlaybackManager {
    private static final PlaybackManager instance = new PlaybackManager();

    public static PlaybackManager getInstance() {
        return instance;
    }

    public void release() {
        PlayUrlTask.getInstance().clearCache();
        PlayUrlCache.getInstance().clear();
    }
}
