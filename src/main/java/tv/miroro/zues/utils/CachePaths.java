package tv.miroro.zues.utils;

import tv.miroro.zues.config.PathConfig;

public class CachePaths {
    /**
     * Where downloaded images are kept; the settings screen counts and clears it.
     */
    public static String imageCacheDir = PathConfig.IMAGE_CACHE_DIR;
}
